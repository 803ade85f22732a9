/*
 * One entry of the message history: its id (id), the id whose icon it shows (modelId),
 * sender, recipient and text, and its time as a "[yyyy.mm.dd hh:mm]" stamp in local time. The game
 * argument is accepted but not stored.
 */
package Game;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

final class ChatMessage {
    int id;
    int modelId;
    String sender;
    String recipient;
    String message;
    String timestamp;
    Image icon;

    public ChatMessage(GameScreen2 game, int id, int modelId, long time, String sender, String recipient, String message) {
        this.id = id;
        this.modelId = modelId;
        this.sender = sender;
        this.recipient = recipient;
        this.message = message;
        Date date = new Date();
        date.setTime(time);
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(date);
        StringBuffer buffer = new StringBuffer("[");
        buffer.append(calendar.get(Calendar.YEAR));
        buffer.append('.');
        appendTwoDigits(buffer, calendar.get(Calendar.MONTH) + 1);
        buffer.append('.');
        appendTwoDigits(buffer, calendar.get(Calendar.DAY_OF_MONTH));
        buffer.append(' ');
        appendTwoDigits(buffer, calendar.get(Calendar.HOUR_OF_DAY));
        buffer.append(':');
        appendTwoDigits(buffer, calendar.get(Calendar.MINUTE));
        buffer.append(']');
        this.timestamp = buffer.toString();
    }

    private static void appendTwoDigits(StringBuffer buffer, int n) {
        if (n < 10) {
            buffer.append('0');
        }
        buffer.append(n);
    }
}
