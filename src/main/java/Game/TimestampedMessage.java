/*
 * Holds a message header: id, read flag, sender name and id, relation, and a stamp. The stamp has
 * the same format as TimestampedLine's but is built after shifting the time by the game's
 * timeOffsetMinutes.
 */
package Game;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimestampedMessage {
    public int id;
    public boolean read;
    public String senderName;
    public String stamp;
    public int senderId;
    public int relation;

    public TimestampedMessage(GameScreen2 game, int id, boolean read, String senderName, long time, int senderId, byte relation) {
        this.id = id;
        this.read = read;
        this.senderName = senderName;
        this.senderId = senderId;
        // The byte relation is widened to int.
        this.relation = relation;
        // An offset of 120 minutes adds 7,200,000 ms and moves the stamp two hours later, while a
        // negative offset moves it earlier. The long constant keeps the product in long
        // arithmetic.
        Date date;
        (date = new Date()).setTime(time + game.timeOffsetMinutes * 60000L);
        Calendar calendar;
        (calendar = Calendar.getInstance(TimeZone.getDefault())).setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        StringBuffer buffer;
        (buffer = new StringBuffer("[")).append(year);
        buffer.append('.');
        // Fields below 10 get a leading zero, so month 3 prints as 03; the year is not padded.
        if (month < 10) {
            buffer.append('0');
        }

        buffer.append(month);
        buffer.append('.');
        if (day < 10) {
            buffer.append('0');
        }

        buffer.append(day);
        buffer.append(' ');
        if (hour < 10) {
            buffer.append('0');
        }

        buffer.append(hour);
        buffer.append(':');
        if (minute < 10) {
            buffer.append('0');
        }

        buffer.append(minute);
        buffer.append(']');
        this.stamp = buffer.toString();
    }
}
