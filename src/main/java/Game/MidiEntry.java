/*
 * The player of one MidiPlayer channel.
 */
package Game;

import javax.microedition.media.Player;

final class MidiEntry {
    Player player;
}
