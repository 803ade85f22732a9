/*
 * Loads the assets and saved data for a game screen: clothing lists parsed from per-slot XML
 * files, bitmap fonts and images read entry by entry from pack resources, and player data kept in
 * two MIDP record stores. The pack loaders share the sequential ImageLoader cursor, so each must
 * read its pack's entries in the order they were written and close it before the next pack is
 * opened. The account store holds the nick name, the password and saved names. The settings store
 * holds twelve fixed slots that loadSettings reads back, clamping out-of-range values and
 * appending any slots a shorter store lacks. All record access maps slots to record ids by their
 * position in the record enumeration.
 */
package Game;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.Button2;
import unnamed.ImageLoader;
import unnamed.KeyValue;
import unnamed.ListMenu;
import unnamed.Listener;
import unnamed.MenuNode;
import unnamed.NetworkClient;
import unnamed.RecordList;
import unnamed.RecordStoreList;
import unnamed.XmlReader;

/**
 * Most fields are screen state that the save and load methods below copy to and from the two
 * record stores.
 */
final class GameScreen2
implements Listener, CommandListener {
    private Canvas canvas;
    private Font font;
    private Calendar calendar;
    /**
     * Persisted as settings slot 6; when it is null at save time it is first filled from
     * generateSessionKey.
     */
    private String statusText;
    NetworkClient hud;
    private String nickName;
    /**
     * Written to the account store only while flagB is true; loadGame also derives titleText from
     * its length.
     */
    private String password;
    private String titleText;
    private String title;
    private String title2;
    private String captionA;
    private Button2 breastplateSprite;
    private int frameCounter;
    private int bonus5;
    private int bonus6;
    private ListMenu animation;
    /**
     * Name of the account store, whose slots are nick name, password, then one record per saved
     * name.
     */
    private String primaryStoreName;
    /**
     * Name of the settings store with twelve positional slots.
     */
    private String secondaryStoreName;
    /**
     * Holds RecordStore objects; readRecord casts the element at the index it is given.
     */
    private RecordStoreList dataStores2;
    private Button option57;
    /**
     * Must be allocated before loadPunchImages, whose loop reads one pack entry per array slot.
     */
    private Image[] icons;
    private Image backgroundImage2;
    private Button2 buildingPart;
    /**
     * The sixteen clothing vectors are only appended to by loadClothing, so each must exist before
     * loadAllClothing runs, and a second run would duplicate their entries.
     */
    private Vector breastplatesMen;
    private Vector helmetsMen;
    private Vector leggingsMen;
    private Vector bootsMen;
    private Vector maleShoulders;
    private Vector armsMen;
    private Vector maleSwords;
    private Vector maleShields;
    private Vector breastplatesWomen;
    private Vector femaleHelmets;
    private Vector femaleLegeds;
    private Vector bootsWomen;
    private Vector femaleShoulders;
    private Vector armsWomen;
    private Vector femaleSwords;
    private Vector femaleShields;
    /**
     * Saved as a single byte, so values outside -128..127 wrap; for example 200 is stored and read
     * back as -56.
     */
    private int delta;
    private boolean flagA;
    /**
     * Besides being settings slot 2, decides whether saveGame stores the real password or an empty
     * string.
     */
    private boolean flagB;
    private boolean flagC;
    /**
     * Stored through Codec.encodeInt, so unlike the one-byte fields it is not cut to a byte.
     */
    int coins;
    /**
     * loadSettings accepts only 0, 1 or 2 from storage and falls back to 0.
     */
    private int captionId;
    boolean autoSave;
    /**
     * Stored as an int; loadSettings replaces any value outside 50..1000 with 800.
     */
    private int level;
    /**
     * Stored as an int; loadSettings replaces any value outside 10..200 with 80.
     */
    private int mapY;
    private boolean debugEnabled;
    private GameScreen currentStage;
    /**
     * Saved after the first two account records; loadGame appends to it without clearing and skips
     * empty entries.
     */
    private Vector savedNames;
    /**
     * InventoryItem entries whose ids go to settings slot 5 as one byte each; their count is also
     * the record length loadSettings requires before it accepts stored ids.
     */
    private Vector categories;

    /**
     * Parses the XML resource named by string2 and appends one ClothingItem per clothes element
     * under the man node when bl is true, or under the woman node otherwise. The vector is not
     * cleared first. If the gender node is absent nothing is added, but the reader and stream are
     * still closed.
     */
    private void loadClothing(String string2, boolean bl, Vector vector) {
        DataInputStream dataInputStream = this.openResource(String.valueOf(string2) + ".xml");
        XmlReader xmlReader = new XmlReader(dataInputStream);
        MenuNode menuNode = xmlReader.parseRoot();
        MenuNode menuNode2 = null;
        MenuNode menuNode3 = xmlReader.nextChild(menuNode, null, bl ? "man" : "woman");
        if (menuNode3 != null) {
            // Feeding the previous match back in steps through the clothes siblings in turn; the
            // loop ends when nextChild returns null.
            while ((menuNode2 = xmlReader.nextChild(menuNode3, menuNode2, "clothes")) != null) {
                KeyValue keyValue;
                ClothingItem clothingItem = new ClothingItem(this);
                KeyValue keyValue2 = menuNode2.findAttribute("id");
                // Any exception while reading or parsing, such as non-numeric text, sets id to 0,
                // because id is a primitive with no null state.
                try {
                    clothingItem.id = Integer.parseInt(keyValue2.getValue());
                }
                catch (Exception exception) {
                    clothingItem.id = 0;
                }
                keyValue = menuNode2.findAttribute("main");
                // The remaining attributes are Integer objects, so a failure is kept as null
                // rather than 0, which lets callers tell an absent value from a zero.
                try {
                    clothingItem.mainId = Integer.valueOf(keyValue.getValue());
                }
                catch (Exception exception) {
                    clothingItem.mainId = null;
                }
                keyValue = menuNode2.findAttribute("pal");
                try {
                    clothingItem.palette = Integer.valueOf(keyValue.getValue());
                }
                catch (Exception exception) {
                    clothingItem.palette = null;
                }
                keyValue = menuNode2.findAttribute("item");
                try {
                    clothingItem.itemId = Integer.valueOf(keyValue.getValue());
                }
                catch (Exception exception) {
                    clothingItem.itemId = null;
                }
                keyValue = menuNode2.findAttribute("palind");
                try {
                    clothingItem.paletteIndex = Integer.valueOf(keyValue.getValue());
                }
                catch (Exception exception) {
                    clothingItem.paletteIndex = null;
                }
                // Items are appended in document order, so a list index follows the order of
                // clothes elements in the file.
                vector.addElement(clothingItem);
            }
        }
        // Both are closed after the loop whether or not the gender node was found; only a failure
        // of the stream's close is ignored.
        xmlReader.close();
        try {
            dataInputStream.close();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Fills the sixteen clothing vectors, parsing each of the eight files twice, once for the man
     * node and once for the woman node. An exception from loadClothing propagates and stops the
     * remaining loads.
     */
    private void loadAllClothing() {
        this.loadClothing("breastplates", true, this.breastplatesMen);
        this.loadClothing("breastplates", false, this.breastplatesWomen);
        this.loadClothing("helmets", true, this.helmetsMen);
        this.loadClothing("helmets", false, this.femaleHelmets);
        this.loadClothing("legeds", true, this.leggingsMen);
        this.loadClothing("legeds", false, this.femaleLegeds);
        this.loadClothing("boots", true, this.bootsMen);
        this.loadClothing("boots", false, this.bootsWomen);
        this.loadClothing("shoulders", true, this.maleShoulders);
        this.loadClothing("shoulders", false, this.femaleShoulders);
        this.loadClothing("armeds", true, this.armsMen);
        this.loadClothing("armeds", false, this.armsWomen);
        this.loadClothing("swords", true, this.maleSwords);
        this.loadClothing("swords", false, this.femaleSwords);
        this.loadClothing("shields", true, this.maleShields);
        this.loadClothing("shields", false, this.femaleShields);
    }

    /**
     * Consumes four consecutive entries from the open pack at the current ImageLoader position (an
     * image, a block passed on unchanged, a five-byte-per-entry table and a final block) and
     * registers them with BitmapFont under index n. The caller must have opened the pack and
     * positioned the cursor, as loadBattleGui does with seek.
     */
    private void loadTileset(int n) {
        int n2;
        byte[] byArray3 = ImageLoader.readNext();
        Image image = Image.createImage(byArray3, 0, byArray3.length);
        byte[] byArray4 = ImageLoader.readNext();
        byte[] byArray5 = ImageLoader.readNext();
        // Table: entry count at byte 1, then 5-byte entries (slot, four values) from byte 2
        short[] sArray = new short[(n2 = byArray5[1] & 255) * 4];
        int n3 = 0;
        while (n3 < n2 * 5) {
            byte by = byArray5[n3 + 2];
            // Masking with 0xFF maps the signed byte onto 0..255, so a stored 0xC8 becomes slot
            // 200 rather than -56.
            short s = (short)(0xFF & by);
            by = byArray5[n3 + 1 + 2];
            sArray[s << 2] = (short)(0xFF & by);
            by = byArray5[n3 + 2 + 2];
            sArray[(s << 2) + 1] = (short)(0xFF & by);
            by = byArray5[n3 + 3 + 2];
            sArray[(s << 2) + 2] = (short)(0xFF & by);
            by = byArray5[n3 + 4 + 2];
            sArray[(s << 2) + 3] = (short)(0xFF & by);
            n3 += 5;
        }
        byte[] byArray6 = ImageLoader.readNext();
        BitmapFont.loadFont(byArray4, sArray, byArray6, image, n);
    }

    // Joins pack entries 2n and 2n+1 into one array
    private byte[] readPackEntry(String string, int n) {
        byte[] byArray = null;
        try {
            this.loadResource(string);
            // Both entry sizes are read before seeking so one array can hold the pair back to
            // back; for n = 3 it reads entries 6 and 7, and the second starts at an offset equal
            // to the first's size.
            int n2 = ImageLoader.entrySize(n << 1);
            int n3 = ImageLoader.entrySize((n << 1) + 1);
            byArray = new byte[n3 + n2];
            ImageLoader.seek(n << 1);
            ImageLoader.read(byArray, 0);
            // No seek comes between the two reads, so the second call takes the entry that follows
            // 2n.
            ImageLoader.read(byArray, n2);
            ImageLoader.close();
            // Asks for garbage collection once the pack is closed, as every loader here does, so
            // pack memory can be reclaimed before the next allocation.
            System.gc();
            return byArray;
        }
        catch (Exception exception) {
            // On failure the result is null if the error came before allocation, or a partly
            // filled array if it came during the reads.
            return byArray;
        }
    }

    /**
     * Decodes one image per icons slot from punch.pak in entry order; if a decode fails, earlier
     * slots keep their new images and later ones keep their old values.
     */
    private void loadPunchImages() {
        try {
            this.loadResource("punch.pak");
            for (int i = 0; i < this.icons.length; ++i) {
                byte[] byArray = ImageLoader.readNext();
                this.icons[i] = Image.createImage(byArray, 0, byArray.length);
            }
            ImageLoader.close();
            System.gc();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Loads two bitmap fonts from battle_gui.pak into BitmapFont slots 2 and 3; failures are
     * swallowed, so a missing pack leaves those slots as they were.
     */
    private void loadBattleGui() {
        try {
            this.loadResource("battle_gui.pak");
            // Skips the first two entries; each loadTileset then consumes four, so slot 2 comes
            // from entries 2 to 5 and slot 3 from entries 6 to 9.
            ImageLoader.seek(2);
            this.loadTileset(2);
            // Spacing is set right after each font is loaded, with the slot number as the second
            // argument.
            BitmapFont.setSpacing(2, 2);
            this.loadTileset(3);
            BitmapFont.setSpacing(2, 3);
            ImageLoader.close();
            System.gc();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Replaces backgroundImage2 with the first image in the numbered pack, e.g. n = 3 opens
     * building_back3.pak; on failure it logs the exception and keeps the previous image.
     */
    private void loadBuildingBack(int n) {
        try {
            this.loadResource("building_back" + n + ".pak");
            byte[] byArray = ImageLoader.readNext();
            this.backgroundImage2 = Image.createImage(byArray, 0, byArray.length);
            ImageLoader.close();
            System.gc();
            return;
        }
        catch (Exception exception) {
            System.out.println("loadBuildingBack: " + exception);
            return;
        }
    }

    /**
     * Builds buildingPart from three entries of the numbered pack: an image, a block handed to the
     * Button2 constructor with 1, and frame data passed to loadFrames with 2.
     */
    private void loadBuildingBackPart(int n) {
        try {
            byte[] byArray;
            this.loadResource("building_back_part" + n + ".pak");
            Image image = Image.createImage(byArray = ImageLoader.readNext(), 0, byArray.length);
            byte[] byArray2 = ImageLoader.readNext();
            // buildingPart is assigned before loadFrames, so if the third entry fails to load the
            // field holds a Button2 without those frames.
            this.buildingPart = new Button2(image, byArray2, 1);
            byArray = ImageLoader.readNext();
            this.buildingPart.loadFrames(byArray, 2);
            ImageLoader.close();
            System.gc();
        } catch (Exception exception) {
            System.out.println("loadBuildingBackPart: " + exception);
        }
    }

    /**
     * Returns record id n from the store at index n2 of dataStores2; the record id comes first in
     * the arguments. Any failure, such as a bad index, an element that is not a RecordStore or a
     * missing record id, yields null.
     */
    private byte[] readRecord(int n, int n2) {
        byte[] byArray;
        try {
            RecordStore recordStore = (RecordStore)this.dataStores2.elementAt(n2);
            byArray = recordStore.getRecord(n);
        }
        catch (Exception exception) {
            byArray = null;
        }
        return byArray;
    }

    // Record layout: nick name, password (empty unless remembered), then the saved names
    private void saveGame() {
        try {
            int n;
            // Opening with create set to true means a first save starts from an empty store and
            // takes the append-only branch below.
            RecordStore recordStore = RecordStore.openRecordStore(this.primaryStoreName, true);
            if (recordStore.getNumRecords() > 0) {
                RecordList recordList = new RecordList();
                // Record ids are collected so slot positions can be mapped to ids; reusing records
                // by position relies on the enumeration giving the same order each time, which
                // loadGame depends on as well.
                RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
                if (recordEnumeration != null) {
                    while (recordEnumeration.hasNextElement()) {
                        n = recordEnumeration.nextRecordId();
                        recordList.addItem(new Integer(n));
                    }
                }
                int size = recordList.size();
                // After the two header slots are subtracted below, n2 is the count of existing
                // name records: with 5 records and 4 names, n2 is 3, so names 0 to 2 overwrite
                // records 2 to 4 and the fourth name is appended. The max with 2 keeps n2 from
                // going negative when fewer than two records exist.
                int n2 = size > 2 ? size : 2;
                if (size > 0) {
                    n = (Integer)recordList.elementAt(0);
                    byte[] byArray = Codec.encode(this.nickName);
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byte[] byArray = Codec.encode(this.nickName);
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                // The password record is always written, so turning flagB off replaces a stored
                // password with an empty string instead of leaving the old one.
                if (size > 1) {
                    n = (Integer)recordList.elementAt(1);
                    byte[] byArray = Codec.encode(this.flagB ? this.password : "");
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byte[] byArray = Codec.encode(this.flagB ? this.password : "");
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                n2 -= 2;
                // Records past the current number of names are not modified by this loop.
                for (int i = 0; i < this.savedNames.size(); ++i) {
                    String string = (String)this.savedNames.elementAt(i);
                    if (i < n2) {
                        n = (Integer)recordList.elementAt(i + 2);
                        byte[] byArray = Codec.encode(string);
                        recordStore.setRecord(n, byArray, 0, byArray.length);
                        continue;
                    }
                    byte[] byArray = Codec.encode(string);
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
            } else {
                byte[] byArray = Codec.encode(this.nickName);
                recordStore.addRecord(byArray, 0, byArray.length);
                byte[] byArray2 = Codec.encode(this.flagB ? this.password : "");
                recordStore.addRecord(byArray2, 0, byArray2.length);
                for (n = 0; n < this.savedNames.size(); ++n) {
                    String string;
                    byArray = Codec.encode(string = (String)this.savedNames.elementAt(n));
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
            }
            return;
        }
        catch (Exception exception) {
            // Any store error ends the save silently, and records already written stay written.
            return;
        }
    }

    /**
     * Reads the nick name, password and saved names back by position from the account store.
     * titleText becomes one asterisk per password character, so a five-character password shows as
     * five asterisks. Fields whose slots do not exist keep their current values.
     */
    private void loadGame() {
        try {
            int n;
            RecordStore recordStore = RecordStore.openRecordStore(this.primaryStoreName, true);
            if (recordStore.getNumRecords() > 0) {
                RecordList recordList = new RecordList();
                RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
                if (recordEnumeration != null) {
                    while (recordEnumeration.hasNextElement()) {
                        n = recordEnumeration.nextRecordId();
                        recordList.addItem(new Integer(n));
                    }
                }
                int size = recordList.size();
                if (size > 0) {
                    this.nickName = Codec.decode(recordStore.getRecord(((Integer)recordList.elementAt(0)).intValue()));
                }
                if (size > 1) {
                    this.password = Codec.decode(recordStore.getRecord(((Integer)recordList.elementAt(1)).intValue()));
                    StringBuffer stringBuffer = new StringBuffer(this.password.length());
                    for (int i = 0; i < this.password.length(); ++i) {
                        stringBuffer.append("*");
                    }
                    this.titleText = stringBuffer.toString();
                }
                // Slots after the first two hold names; decoded null or empty strings are skipped
                // rather than added.
                if ((n = size - 2) > 0) {
                    for (int i = 0; i < n; ++i) {
                        byte[] byArray = recordStore.getRecord(((Integer)recordList.elementAt(i + 2)).intValue());
                        String string = Codec.decode(byArray);
                        if (string == null || string.equals("")) continue;
                        // Appended to savedNames without clearing it first, so calling loadGame
                        // twice duplicates the list.
                        this.savedNames.addElement(string);
                    }
                }
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    // Settings are kept as twelve records in a fixed order
    private void saveSettings() {
        try {
            int n;
            byte[] byArray;
            RecordStore recordStore = RecordStore.openRecordStore(this.secondaryStoreName, true);
            // An empty store gets all twelve records appended in slot order: delta, flagA, flagB,
            // coins, flagC, category ids, statusText, captionId, autoSave, level, mapY,
            // debugEnabled.
            if (recordStore.getNumRecords() <= 0) {
                byArray = new byte[]{(byte)this.delta};
                recordStore.addRecord(byArray, 0, byArray.length);
                byArray = new byte[]{(byte)(this.flagA ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
                byArray = new byte[]{(byte)(this.flagB ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
                byArray = Codec.encodeInt(this.coins);
                recordStore.addRecord(byArray, 0, byArray.length);
                byArray = new byte[]{(byte)(this.flagC ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
                // One byte per category, holding its id cast to byte.
                byArray = new byte[this.categories.size()];
                for (n = 0; n < byArray.length; ++n) {
                    byArray[n] = (byte)((InventoryItem)this.categories.elementAt(n)).id;
                }
                recordStore.addRecord(byArray, 0, byArray.length);
                if (this.statusText == null) {
                    this.statusText = GameScreen2.generateSessionKey();
                }
                byArray = Codec.encode(this.statusText);
                recordStore.addRecord(byArray, 0, byArray.length);
                byArray = new byte[]{(byte)this.captionId};
                recordStore.addRecord(byArray, 0, byArray.length);
                byArray = new byte[]{(byte)(this.autoSave ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
                byArray = Codec.encodeInt(this.level);
                recordStore.addRecord(byArray, 0, byArray.length);
                byArray = Codec.encodeInt(this.mapY);
                recordStore.addRecord(byArray, 0, byArray.length);
                byArray = new byte[]{(byte)(this.debugEnabled ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
            } else {
                // For an existing store each slot is overwritten if present and appended if not;
                // once one slot is missing all later ones are too, so the appends land in the
                // right positions and a shorter store is extended to twelve.
                RecordList recordList = new RecordList();
                RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
                if (recordEnumeration != null) {
                    while (recordEnumeration.hasNextElement()) {
                        n = recordEnumeration.nextRecordId();
                        recordList.addItem(new Integer(n));
                    }
                }
                int size = recordList.size();
                if (size > 0) {
                    n = (Integer)recordList.elementAt(0);
                    byArray = new byte[]{(byte)this.delta};
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = new byte[]{(byte)this.delta};
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 1) {
                    n = (Integer)recordList.elementAt(1);
                    byArray = new byte[]{(byte)(this.flagA ? 1 : 0)};
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = new byte[]{(byte)(this.flagA ? 1 : 0)};
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 2) {
                    n = (Integer)recordList.elementAt(2);
                    byArray = new byte[]{(byte)(this.flagB ? 1 : 0)};
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = new byte[]{(byte)(this.flagB ? 1 : 0)};
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 3) {
                    n = (Integer)recordList.elementAt(3);
                    byArray = Codec.encodeInt(this.coins);
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = Codec.encodeInt(this.coins);
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 4) {
                    n = (Integer)recordList.elementAt(4);
                    byArray = new byte[]{(byte)(this.flagC ? 1 : 0)};
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = new byte[]{(byte)(this.flagC ? 1 : 0)};
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 5) {
                    n = (Integer)recordList.elementAt(5);
                    byArray = new byte[this.categories.size()];
                    for (int i = 0; i < byArray.length; ++i) {
                        byArray[i] = (byte)((InventoryItem)this.categories.elementAt(i)).id;
                    }
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = new byte[this.categories.size()];
                    for (int i = 0; i < byArray.length; ++i) {
                        byArray[i] = (byte)((InventoryItem)this.categories.elementAt(i)).id;
                    }
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                // An existing slot 6 is rewritten only when statusText is null, so a value already
                // stored stays unchanged on later saves.
                if (size > 6) {
                    if (this.statusText == null) {
                        n = (Integer)recordList.elementAt(6);
                        this.statusText = GameScreen2.generateSessionKey();
                        byArray = Codec.encode(this.statusText);
                        recordStore.setRecord(n, byArray, 0, byArray.length);
                    }
                } else {
                    if (this.statusText == null) {
                        this.statusText = GameScreen2.generateSessionKey();
                    }
                    byArray = Codec.encode(this.statusText);
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 7) {
                    n = (Integer)recordList.elementAt(7);
                    byArray = new byte[]{(byte)this.captionId};
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = new byte[]{(byte)this.captionId};
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 8) {
                    n = (Integer)recordList.elementAt(8);
                    byArray = new byte[]{(byte)(this.autoSave ? 1 : 0)};
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = new byte[]{(byte)(this.autoSave ? 1 : 0)};
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 9) {
                    n = (Integer)recordList.elementAt(9);
                    byArray = Codec.encodeInt(this.level);
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = Codec.encodeInt(this.level);
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 10) {
                    n = (Integer)recordList.elementAt(10);
                    byArray = Codec.encodeInt(this.mapY);
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = Codec.encodeInt(this.mapY);
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
                if (size > 11) {
                    n = (Integer)recordList.elementAt(11);
                    byArray = new byte[]{(byte)(this.debugEnabled ? 1 : 0)};
                    recordStore.setRecord(n, byArray, 0, byArray.length);
                } else {
                    byArray = new byte[]{(byte)(this.debugEnabled ? 1 : 0)};
                    recordStore.addRecord(byArray, 0, byArray.length);
                }
            }
        }
        catch (Exception exception) {}
    }

    /**
     * Reads the twelve settings slots by position into fields, validating some, and appends any
     * slot the store lacks using that field's current value. An empty store is handed to
     * saveSettings, which writes all twelve slots from the current fields.
     */
    private void loadSettings() {
        try {
            int n;
            byte[] byArray;
            RecordStore recordStore = RecordStore.openRecordStore(this.secondaryStoreName, true);
            if (recordStore.getNumRecords() <= 0) {
                this.saveSettings();
                return;
            }
            RecordList recordList = new RecordList();
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
            if (recordEnumeration != null) {
                while (recordEnumeration.hasNextElement()) {
                    n = recordEnumeration.nextRecordId();
                    recordList.addItem(new Integer(n));
                }
            }
            int size = recordList.size();
            if (size > 0) {
                byArray = recordStore.getRecord((Integer)recordList.elementAt(0));
                // Stored as one byte, so delta is read back as a signed value in -128..127.
                this.delta = byArray[0];
            } else {
                byArray = new byte[]{(byte)this.delta};
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 1) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(1)).intValue());
                // Booleans are true only for an exact 1; any other byte reads as false.
                this.flagA = byArray[0] == 1;
            } else {
                byArray = new byte[]{(byte)(this.flagA ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 2) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(2)).intValue());
                this.flagB = byArray[0] == 1;
            } else {
                byArray = new byte[]{(byte)(this.flagB ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 3) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(3)).intValue());
                // coins is decoded from offset 0 of the record with Codec.decodeInt, matching
                // encodeInt in saveSettings.
                this.coins = Codec.decodeInt(byArray, 0);
            } else {
                byArray = Codec.encodeInt(this.coins);
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 4) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(4)).intValue());
                this.flagC = byArray[0] == 1;
            } else {
                byArray = new byte[]{(byte)(this.flagC ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 5) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(5)).intValue());
                // Stored ids are applied only when their count equals the current categories size;
                // otherwise the current list is kept unchanged.
                if (byArray.length == this.categories.size()) {
                    InventoryItem inventoryItem;
                    n = 0;
                    this.categories.removeAllElements();
                    for (int i = 0; i < byArray.length; ++i) {
                        inventoryItem = new InventoryItem(byArray[i], GameScreen2.iconLabel(byArray[i]));
                        // Valid ids run from 1 to 22; the first out-of-range byte stops the loop,
                        // and populateCategories is then called after the list was cleared and
                        // partly refilled.
                        if (inventoryItem.id <= 0 || inventoryItem.id > 22) {
                            n = 1;
                            break;
                        }
                        this.categories.addElement(inventoryItem);
                    }
                    if (n != 0) {
                        this.populateCategories();
                    }
                }
                // Runs whenever slot 5 exists, even when the stored ids were rejected, and then
                // selects index 1 of animation.
                this.pushCategoriesToEngine();
                this.animation.setSelectedIndex(1);
            } else {
                byArray = new byte[this.categories.size()];
                for (int i = 0; i < byArray.length; ++i) {
                    byArray[i] = (byte)((InventoryItem)this.categories.elementAt(i)).id;
                }
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 6) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(6)).intValue());
                // The decoded statusText is used without any check.
                this.statusText = Codec.decode(byArray);
            } else {
                if (this.statusText == null) {
                    this.statusText = GameScreen2.generateSessionKey();
                }
                byArray = Codec.encode(this.statusText);
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 7) {
                byArray = recordStore.getRecord((Integer)recordList.elementAt(7));
                // captionId accepts only 0 to 2; a stored 5, for example, becomes 0.
                this.captionId = byArray[0] >= 0 && byArray[0] <= 2 ? (int)byArray[0] : 0;
            } else {
                byArray = new byte[]{(byte)this.captionId};
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 8) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(8)).intValue());
                this.autoSave = byArray[0] == 1;
            } else {
                byArray = new byte[]{(byte)(this.autoSave ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 9) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(9)).intValue());
                this.level = Codec.decodeInt(byArray, 0);
                // A stored level of 20 is below 50 and becomes 800, while 1000 itself is kept.
                if (this.level < 50 || this.level > 1000) {
                    this.level = 800;
                }
            } else {
                byArray = Codec.encodeInt(this.level);
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 10) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(10)).intValue());
                this.mapY = Codec.decodeInt(byArray, 0);
                // Same pattern as level: 10 to 200 is accepted, and anything else, such as 250,
                // becomes 80.
                if (this.mapY < 10 || this.mapY > 200) {
                    this.mapY = 80;
                }
            } else {
                byArray = Codec.encodeInt(this.mapY);
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            if (size > 11) {
                byArray = recordStore.getRecord(((Integer)recordList.elementAt(11)).intValue());
                this.debugEnabled = byArray[0] == 1;
            } else {
                byArray = new byte[]{(byte)(this.debugEnabled ? 1 : 0)};
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            return;
        }
        catch (Exception exception) {
            // A failure stops loading where it happened, so fields for earlier slots are updated
            // and later ones keep their previous values.
            return;
        }
    }

}
