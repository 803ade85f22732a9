/*
 * Plays music tracks, one player per channel, kept in players under the channel number. loadMidi
 * replaces the channel's track with a MIDI resource at the set volume; playMidi starts it, repeating
 * until stopped when loops is 0 or less; stopMidi stops and frees it. Failures of the media
 * system are printed and leave the channel silent.
 */
package Game;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class MidiPlayer {
    Hashtable players = new Hashtable();
    int volume = 100;

    void loadMidi(String path, int channel) {
        stopMidi(channel);
        try {
            InputStream in = getClass().getResourceAsStream(path);
            MidiEntry entry = new MidiEntry();
            entry.player = Manager.createPlayer(in, "audio/midi");
            entry.player.realize();
            players.put(new Integer(channel), entry);
            setVolume(channel, volume);
        } catch (Exception e) {
            System.out.println("loadMidi: " + e);
        }
    }

    void playMidi(int channel, int loops) {
        MidiEntry entry = (MidiEntry) players.get(new Integer(channel));
        if (entry == null || entry.player == null || entry.player.getState() == Player.STARTED) {
            return;
        }
        try {
            entry.player.setLoopCount(loops > 0 ? loops : -1);
            entry.player.start();
        } catch (Exception e) {
            System.out.println("playMidi: " + e);
        }
    }

    void stopMidi(int channel) {
        MidiEntry entry = (MidiEntry) players.remove(new Integer(channel));
        if (entry == null || entry.player == null) {
            return;
        }
        try {
            entry.player.stop();
        } catch (Exception e) {
        }
        entry.player.close();
    }

    void setVolume(int channel, int level) {
        MidiEntry entry = (MidiEntry) players.get(new Integer(channel));
        if (entry == null || entry.player == null) {
            return;
        }
        VolumeControl control = (VolumeControl) entry.player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(level);
        }
    }
}
