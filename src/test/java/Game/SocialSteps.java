/*
 * Steps of the chat, mail and player screens as a user takes them (shared by their tests),
 * and Peer: a second player logged in to the stand-in server through the project's own
 * NetworkClient, recording every message the server sends it.
 */
package Game;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.Listener;
import unnamed.NetworkClient;

final class SocialSteps {
    private SocialSteps() {
    }

    /** The chat (tab code 3, event 100), once the players in it are listed. */
    static void openChat(final Emulator emu, final int users) throws Exception {
        PlaceSteps.tab(emu, 3);
        emu.waitForScreen(9);
        emu.waitUntil(users + " users in the chat", () -> chat(emu).entries.size() == users);
    }

    static Battlefield chat(Emulator emu) throws Exception {
        return (Battlefield) emu.get("chatPanel");
    }

    /** The chat's user list (menu action 5), down to the user of this name. */
    static void chooseUser(final Emulator emu, String name) throws Exception {
        if (emu.screenId() != 10) {
            PlaceSteps.menu(emu, 5);
            emu.waitForScreen(10);
        }
        Vector users = chat(emu).entries;
        for (int i = 0; i < users.size(); i++) {
            if (((ItemRecord) users.elementAt(i)).name.equals(name)) {
                while (chat(emu).selectedIndex != i + 1) {
                    emu.pressAction(chat(emu).selectedIndex < i + 1 ? Canvas.DOWN : Canvas.UP);
                }
                return;
            }
        }
        throw new AssertionError("no user " + name + "; " + emu.describe());
    }

    /** The text typed into the form on screen and confirmed with OK. */
    static void type(Emulator emu, String text) throws Exception {
        emu.waitForForm();
        emu.setText(0, text);
        emu.command(Texts.toolbarOk);
    }

    /** Waits until the canvas is back in front of the form. */
    static void backOnCanvas(final Emulator emu) throws Exception {
        emu.waitUntil("back on the game screen", () -> emu.current() == emu.screen);
    }

    /** The text of the chat lines (title and text) shown so far. */
    static List<String> lines(Emulator emu) throws Exception {
        Battlefield chat = chat(emu);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < chat.getCursor(); i++) {
            SaveState line = (SaveState) chat.itemAt(i);
            lines.add(line.title + line.text);
        }
        return lines;
    }

    /** A second player: logged in through NetworkClient with event 2, then ready (event 5). */
    static final class Peer implements Listener {
        final NetworkClient client = new NetworkClient(this);
        private final List<Object[]> received = new ArrayList<Object[]>();
        int id;

        static Peer logIn(Emulator emu, String nick, String password) throws Exception {
            final Peer peer = new Peer();
            if (peer.client.connect("127.0.0.1", emu.serverPort) != 0) {
                throw new AssertionError("no connection");
            }
            peer.send(2, 0, 1, 1, nick, 2, password, 3, (byte) 1, 4, (byte) 0, 5, (byte) 0, 6, "ru", 7, "176x220");
            peer.id = (Integer) GameTestCase.at(peer.waitFor(emu, 3), 0);
            peer.send(5);
            peer.waitFor(emu, 71);
            return peer;
        }

        void send(int event, Object... keyValue) {
            Hashtable table = new Hashtable();
            for (int i = 0; i < keyValue.length; i += 2) {
                table.put(new Byte(((Integer) keyValue[i]).byteValue()), keyValue[i + 1]);
            }
            client.send(event, table);
        }

        /** Every table received with this message id so far. */
        List<Hashtable> got(int message) {
            List<Hashtable> tables = new ArrayList<Hashtable>();
            synchronized (received) {
                for (Object[] entry : received) {
                    if ((Integer) entry[0] == message) {
                        tables.add((Hashtable) entry[1]);
                    }
                }
            }
            return tables;
        }

        /** Waits for a message with this id that holds this value (any message with the id when null). */
        Hashtable waitFor(Emulator emu, final int message, final Object value) throws Exception {
            final Hashtable[] found = new Hashtable[1];
            emu.waitUntil("the second player to get message " + message + " with " + value, () -> {
                for (Hashtable table : got(message)) {
                    if (value == null || table.contains(value)) {
                        found[0] = table;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        Hashtable waitFor(Emulator emu, int message) throws Exception {
            return waitFor(emu, message, null);
        }

        public void handle(int command, Hashtable args) {
            synchronized (received) {
                received.add(new Object[] { new Integer(command), args });
            }
        }

        public void finish() {
        }

        void close() {
            client.close();
        }
    }
}
