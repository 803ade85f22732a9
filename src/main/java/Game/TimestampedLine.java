/*
 * Holds a line with an icon id, sender, text and a stamp of the form [year.month.day hour:minute].
 * The stamp is built from a millisecond time in the device's default time zone. The id argument is
 * not stored.
 */
package Game;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class TimestampedLine {
    int iconId;
    String sender;
    String text;
    String stamp;
    Image icon;

    public TimestampedLine(GameScreen2 game, int id, int iconId, long time, String sender, String text) {
        this.iconId = iconId;
        this.sender = sender;
        this.text = text;
        Date date;
        (date = new Date()).setTime(time);
        Calendar calendar;
        (calendar = Calendar.getInstance(TimeZone.getDefault())).setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY runs from 0 to 23, so the stamp uses 24-hour time.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        StringBuffer buffer;
        (buffer = new StringBuffer("[")).append(year);
        buffer.append('.');
        // Month, day, hour and minute are padded to two digits, so month 3 and minute 7 print as
        // 03 and 07; the year is printed as it is.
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
