/*
 * Static helpers route key input, painting and pak storage work for a game screen whose state
 * lives in the private fields of GameScreen2. processInput lets the busy flag, an active animator
 * and a visible message box consume keys first. Prompts that ask for a choice are answered by
 * message box type, and the event code is always passed on to handleKey afterwards. saveInRMS and
 * clearPakInRMS keep PakEntry records in two record stores, a data store and an index store, each
 * held at element 0 of its own RecordStoreList. Loading, saving and clearing triggered from
 * prompts run on new threads, so the input path does not block on them.
 */
package Game;
import java.io.DataInputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.Listener;
import unnamed.MenuNode;
import unnamed.OptionList;
import unnamed.PakEntry;
import unnamed.RecordStoreList;

final class GameScreen2 implements Listener, CommandListener {

    private Canvas canvas;

    private Font font;

    private Date startDate;

    private int screenId;

    private Image buildingFacesImage;

    private String messageText;

    private String hint;

    private String nameText;

    private int capacity;

    private int itemOffset;

    private int hitRate;

    private int delayTicks;

    private int direction;

    private int pendingAdFlag;

    private OptionList hearList;

    private BattleResult battleResult;

    private Vector items;

    private int frameCount;

    private int bonus3;

    private String resourcePrefix;

    private Hashtable cache;

    private String dataStorePrefix;
    /**
     * Element 0 of this list is the data record store that saveInRMS and clearPakInRMS work on;
     * its name is dataStorePrefix, which clearPakInRMS deletes.
     */
    private RecordStoreList dataStores;

    private String indexStorePrefix;
    /**
     * Element 0 of this list is the index record store that pairs with the data store; each
     * PakEntry's indexRecord points into it, and its name is indexStorePrefix.
     */
    private RecordStoreList dataStores2;

    /**
     * Emptied together with the cache when the stores are wiped, so nothing queued refers to
     * deleted records.
     */
    private Vector downloadQueue;

    private int scrollOffset3;

    private int gold;

    private MenuNode optionsNode;

    private int lastEventCode;

    boolean busy;

    MessageBox messageBox;

    private Animator animator;

    private Vector entries;

    private Loader loader;

    private int loadMode;

    private final AppHolder appHolder;

    /**
     * Runs in layers: the busy flag, then the animator, then the message box each get a chance at
     * the keys, but none of them returns early, so handleKey still receives event.code on every
     * call.
     */
    static void processInput(GameScreen2 screen, UiEvent event) {
        // While busy, held keys are discarded from the holder but processing continues below.
        if (screen.busy) {
            AppHolder.clearKeys(screen.appHolder);
        }
        // An active animator takes the input first, and its keys are then cleared so the message
        // box below sees none of them.
        if (screen.animator.active) {
            screen.animator.handleInput();
            AppHolder.clearKeys(screen.appHolder);
        }
        if (screen.messageBox.visible) {
            if (!screen.messageBox.hasChoice) {
                screen.messageBox.handleInput();
            } else {
                // Prompts that ask for a choice are answered by message box type
                switch (screen.messageBox.type) {
                    // Types 1 and 2 share the same yes/no handler.
                    case 1:
                        screen.handleYesNoPrompt();
                        break;
                    case 2:
                        screen.handleYesNoPrompt();
                        break;
                    case 3:
                        // On confirm, loadMode is set to 2 and progress to -1 before the
                        // LoaderTask thread starts, so both values are in place when the loader
                        // runs.
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            screen.loadMode = 2;
                            screen.resetState();
                            Loader loader = screen.loader;
                            loader.progress = -1;
                            new Thread(new LoaderTask(loader)).start();
                        }
                        // Cancel only hides the box; no state is reset and no thread is started.
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 4:
                        screen.messageBox.handleInput();
                        break;
                    case 5:
                        screen.handleChoicePrompt();
                        break;
                    // Types 6, 7, 8, 9, 13 and 14 all follow one pattern: confirm hides the box,
                    // resets state and opens a fixed screen id, while cancel just hides the box.
                    case 6:
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            screen.resetState();
                            screen.openScreen(34);
                        }
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 7:
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            screen.resetState();
                            screen.openScreen(67);
                        }
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 8:
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            screen.resetState();
                            screen.openScreen(69);
                        }
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 9:
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            screen.resetState();
                            screen.openScreen(57);
                        }
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 10:
                        screen.messageBox.handleInput();
                        break;
                    // Type 11 ignores input here; its keys are still cleared below because its
                    // type is not 10.
                    case 11:
                        break;
                    case 12:
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            // A new item is allowed only while the count past itemOffset is below
                            // capacity; for example, 10 items with offset 2 and capacity 8 give 8,
                            // which is not below 8, so LIMIT_REACHED is shown instead of screen
                            // 62.
                            if (screen.items.size() - screen.itemOffset < screen.capacity) {
                                screen.openScreen(62);
                            } else {
                                screen.messageBox.show(Texts.LIMIT_REACHED);
                            }
                        }
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        // Both flags are cleared before handleInput, so the box's own handler
                        // never sees the confirm or cancel already acted on above.
                        AppHolder.setConfirmPressed(screen.appHolder, false);
                        AppHolder.setCancelPressed(screen.appHolder, false);
                        screen.messageBox.handleInput();
                        break;
                    case 13:
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            screen.resetState();
                            screen.openScreen(37);
                        }
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 14:
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            screen.resetState();
                            screen.openScreen(135);
                        }
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        break;
                    // Confirm starts a SaveTask thread after resetState; cancel just hides the
                    // box.
                    case 15:
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            screen.resetState();
                            new Thread(new SaveTask(screen)).start();
                        }
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        break;
                    // Same as type 15, but the background thread runs a ClearTask.
                    case 16:
                        if (AppHolder.isConfirmPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                            screen.resetState();
                            new Thread(new ClearTask(screen)).start();
                        }
                        if (AppHolder.isCancelPressed(screen.appHolder)) {
                            AppHolder.clearKeys(screen.appHolder);
                            screen.messageBox.visible = false;
                        }
                        break;
                    default:
                        screen.messageBox.handleInput();
                        break;
                }
            }
            // Type 10 boxes leave keys in the holder; every other visible box clears them after
            // handling.
            if (screen.messageBox.type != 10) {
                AppHolder.clearKeys(screen.appHolder);
            }
        }
        // Recorded before handleKey so the last event code is already stored when the key is
        // dispatched.
        screen.lastEventCode = event.code;
        screen.handleKey(event.code);
    }

    /**
     * Drawing is delegated wholly to the instance's draw method.
     */
    static void paint(GameScreen2 screen, Graphics graphics, UiEvent event) {
        screen.draw(graphics, event);
    }

    static AppHolder getAppHolder(GameScreen2 screen) {
        return screen.appHolder;
    }

    static Vector getEntries(GameScreen2 screen) {
        return screen.entries;
    }

    /**
     * The cache is cleared and loadPakIndex is called first; only the entries found in cache after
     * that call are processed. With removeAll set, the stored records of kind-1 entries are
     * deleted. Otherwise, entries missing from the returned index are copied from jar resources
     * into the stores. Storage size is refreshed at the end in both branches.
     */
    static void saveInRMS(GameScreen2 screen, boolean removeAll) {
        try {
            screen.cache.clear();
            Hashtable index = screen.loadPakIndex();

            if (removeAll) {
                if (screen.cache.size() > 0) {
                    Enumeration e = screen.cache.elements();
                    while (e.hasMoreElements()) {
                        PakEntry entry = (PakEntry) e.nextElement();
                        if (entry.kind == 1) {
                            // An entry with no index record (0 or less) has nothing stored, so it
                            // is skipped.
                            if (entry.indexRecord <= 0) continue;

                            try {
                                RecordStore ds = (RecordStore) screen.dataStores.elementAt(0);
                                RecordStore dsIndex = (RecordStore) screen.dataStores2.elementAt(0);

                                // Each record is first overwritten with an empty array and then
                                // deleted, data and index together; a failure on one entry is
                                // swallowed, and the loop moves on to the next entry.
                                byte[] empty = new byte[0];
                                ds.setRecord(entry.dataRecord, empty, 0, 0);
                                dsIndex.setRecord(entry.indexRecord, empty, 0, 0);

                                ds.deleteRecord(entry.dataRecord);
                                dsIndex.deleteRecord(entry.indexRecord);
                            } catch (Exception e2) {
                            }
                        }
                    }
                }
            } else if (screen.cache.size() > 0) {
                Enumeration e = screen.cache.elements();
                while (e.hasMoreElements()) {
                    PakEntry entry = (PakEntry) e.nextElement();
                    // Only entries whose fileName is not a key of the index are read and stored,
                    // so entries already indexed are not written twice.
                    if (!index.containsKey(entry.fileName)) {
                        try {
                            // The resource path is resourcePrefix followed by the entry's
                            // fileName, loaded through the class loader of this class.
                            DataInputStream dis = new DataInputStream(screen.getClass()
                                    .getResourceAsStream(screen.resourcePrefix + entry.fileName));

                            byte[] data = new byte[dis.available()];
                            dis.readFully(data);
                            dis.close();

                            // Both record ids are zeroed before saving, so saveToRecordStore works
                            // from an entry that points at no existing records.
                            entry.indexRecord = 0;
                            entry.dataRecord = 0;

                            screen.saveToRecordStore(entry, data);
                        } catch (Exception e2) {
                            // A failing entry is logged and skipped; the other entries are still
                            // processed.
                            System.out.println("saveInRMS " + e2);
                        }
                    }
                }
            }

            // Called after either branch; any exception outside the per-entry handlers skips this
            // call silently.
            screen.updateStorageSize();
        } catch (Exception e) {
        }
    }

    /**
     * Wipes both pak record stores and rebuilds from nothing. The store references are read from
     * element 0 before the lists are emptied, because they are needed afterwards to close the
     * stores.
     */
    static void clearPakInRMS(GameScreen2 screen) {
        try {
            RecordStore indexStore = (RecordStore) screen.dataStores2.elementAt(0);
            RecordStore dataStore = (RecordStore) screen.dataStores.elementAt(0);

            screen.dataStores.removeAllElements();
            screen.dataStores2.removeAllElements();

            // The stores are closed before deleteRecordStore is called, since MIDP refuses to
            // delete a record store that is still open.
            indexStore.closeRecordStore();
            dataStore.closeRecordStore();

            RecordStore.deleteRecordStore(screen.dataStorePrefix);
            RecordStore.deleteRecordStore(screen.indexStorePrefix);

            // Cache and download queue are emptied only after both deletions succeed; if any step
            // throws, the rest is skipped and the error is printed.
            screen.cache.clear();
            screen.downloadQueue.removeAllElements();

            // Runs last, after both stores are deleted and the in-memory state is empty.
            screen.restoreMissingRecords();
        } catch (Exception e) {
            System.out.println("clearPakInRMS " + e);
        }
    }

    /**
     * Static entry point that other code can call to run refreshState on the given screen.
     */
    static void runRefresh(GameScreen2 screen) {
        screen.refreshState();
    }
}
