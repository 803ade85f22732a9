/*
 * Builds the screen's graphics, sounds and help texts from bundled resources, and formats times
 * for display. Most loaders share one sequence: loadResource opens a pak, each
 * ImageLoader.readBytes call returns its next entry, and ImageLoader.release ends the read, so the
 * order of reads must match the pak layout. Optional palettes come from readPackEntry and
 * overwrite the image bytes from offset 8 onward before Image.createImage decodes them. Sprites
 * are Button objects fed an image, frame data and animation data. XmlReader parses beasts.xml and
 * sounds.xml into the lookup tables, and calendar plus coins feed the clock formatters.
 */
package Game;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.Cipher;
import unnamed.Effect;
import unnamed.ImageLoader;
import unnamed.KeyValue;
import unnamed.ListMenu;
import unnamed.Listener;
import unnamed.MenuNode;
import unnamed.NetworkClient;
import unnamed.SpriteSheet;
import unnamed.XmlReader;

/**
 * Holds the fonts, images, sprites and lookup tables that the loader methods below fill in place.
 */
final class GameScreen2 implements Listener, CommandListener {

    private Canvas canvas;

    private Font font;
    private Font fontSmallBold;
    private Font fontMedium;
    private Font fontMediumBold;
    private Font fontLarge;
    private Font fontLargeBold;

    private Date startDate;
    private Calendar calendar;

    private int frameCount;

    private Image backgroundImage;
    private Image overlayImage;

    NetworkClient hud;

    private String hint;
    private String title;
    private String caption;
    private int pageIndex;
    private int gold;
    private int limit;
    private int scrollOffset;
    private int selectedIndex;

    private Battlefield chatPanel;
    private int capacity;
    /**
     * Filled only by reloadHearSprites with the same Button objects held in spriteMap, each
     * inserted at the front.
     */
    private Vector actionList1;
    private int direction;
    /**
     * Read by index as SaveRecord elements; name, title, level, gold and id of each record drive
     * reloadHearSprites.
     */
    private EntryComparator hearList;
    /**
     * Maps a record id, as an Integer, to its Button; cleared and rebuilt by reloadHearSprites.
     */
    private Hashtable spriteMap;

    /**
     * Preallocated; its length decides how many entries loadQuestIcons reads from icons_quest.pak.
     */
    private Image[] iconImages;
    /**
     * Replaced by loadBeast only when a matching beast with a main pak is found; otherwise it
     * keeps its previous value.
     */
    private Button bannerSprite1;
    private ListMenu animation;

    SpriteSheet skin;
    private SpriteSheet barSkin;
    /**
     * Filled from icons_shop.pak at the end of loadGui; its length sets how many entries are read.
     */
    private Image[] digitImages;
    private Image guiImage;
    /**
     * The guiImages arrays are preallocated, and their lengths decide how many gui.pak entries
     * loadGui consumes, so a length that differs from the pak shifts every later read.
     */
    private Image[] guiImages;
    private Image[] guiImagesB;
    private Image[] guiImagesC;
    private Image[] guiImagesD;
    private Image[] guiImagesE;
    private Image extraImage;
    private Image background;

    private Effect effect;

    /**
     * Track id to track name, filled from the tracks section of sounds.xml.
     */
    private Hashtable soundNames;
    /**
     * Location type id to track id, both as Integers, filled from the locationtypes section of
     * sounds.xml.
     */
    private Hashtable locationTracks;

    // time offset in minutes added by formatDateTime
    int coins;

    /**
     * Selects the font pair in applyFontSet: 1 is medium, 2 is large, and 0 or any other value is
     * the small pair.
     */
    private int captionId;

    /**
     * Copied into chatPanel.animated by loadSmiles, which decides whether smiley animation entries
     * are loaded or skipped.
     */
    private boolean debugEnabled;

    private Image[] mailIcons;

    /**
     * Shared by loadFaq and loadChatRules, so it holds whichever text was loaded last.
     */
    private String bodyText;

    /**
     * Rebuilt by loadSmiles with one ActionImage per smiley, made from its first code.
     */
    private Vector messageTemplates;

    /**
     * Returns null if any read fails, after printing the exception. For example, with sex 3 and
     * isMale true, entry 0 of pers3.pak is copied into the image from pers1.pak; with sex 0 or 1
     * the base image is used unchanged.
     */
    private Button loadPersSprite(int sex, boolean isMale) {
        Button sprite = null;
        try {
            byte[] palette = null;

            // Variant 1 is the base pak itself, so a palette is fetched only for higher values,
            // and it is fetched before the base pak is opened.
            if (sex > 1) {
                if (isMale) {
                    palette = readPackEntry("pers" + sex + ".pak", 0);
                } else {
                    palette = readPackEntry("woman" + sex + ".pak", 0);
                }
            }

            // The base pak always comes from variant 1; only its colours differ between variants.
            if (isMale) {
                loadResource("pers1.pak");
            } else {
                loadResource("woman1.pak");
            }

            // Entries are read in this order: image, frame table, animation data, then sixteen
            // per-frame entries, one for each of the sixteen slots given to the Button.
            byte[] spriteData = ImageLoader.readBytes();

            if (palette != null) {
                System.arraycopy(palette, 0, spriteData, 8, palette.length);
            }

            Image image = Image.createImage(spriteData, 0, spriteData.length);
            byte[] frames = ImageLoader.readBytes();

            sprite = null;
            sprite = new Button(image, frames, 16);

            byte[] animateData = ImageLoader.readBytes();
            sprite.setFrames(animateData);

            for (int i = 0; i < 16; i++) {
                byte[] frameData = ImageLoader.readBytes();
                sprite.setFrame(i, frameData);
            }

            // Ends the pak read and hints a collection so the raw byte arrays can be freed before
            // the next load.
            ImageLoader.release();
            System.gc();

        } catch (Exception e) {
            System.out.println("loadResForPers: " + e);
        }

        return sprite;
    }

    /**
     * Finds the first beast element in beasts.xml whose id equals beastType and builds
     * bannerSprite1 from its pak. A missing or non-numeric id counts as 0, so a beastType of 0
     * matches such an entry.
     */
    private void loadBeast(int beastType) {
        DataInputStream xml = openResource("beasts.xml");
        XmlReader reader = new XmlReader(xml);
        MenuNode root = reader.root();
        MenuNode beastsNode = reader.nextChild(root, null, "beasts"), beastNode = null;
        String main = null;
        String pal = null;
        int animSize = 1;
        int palInd = 0;

        if (beastsNode != null) {
            boolean hasNode = true;
            while (hasNode) {
                beastNode = reader.nextChild(beastsNode, beastNode, "beast");
                if (beastNode != null) {
                    KeyValue attr = beastNode.findAttribute("id");
                    int id = 0;
                    try {
                        id = Integer.parseInt(attr.getValue());
                    } catch (Exception e) {
                    }
                    if (id == beastType) {
                        attr = beastNode.findAttribute("main");
                        main = attr.getValue();
                        attr = beastNode.findAttribute("pal");
                        pal = attr.getValue();

                        // An empty pal attribute means no recolouring, just like a missing one.
                        if (pal != null && pal.equals("")) {
                            pal = null;
                        }

                        attr = beastNode.findAttribute("item");
                        try {
                            Integer.parseInt(attr.getValue());
                        } catch (Exception e) {
                        }

                        // palind and animsize fall back to 0 and 1 when missing or not numeric.
                        attr = beastNode.findAttribute("palind");
                        try {
                            palInd = Integer.parseInt(attr.getValue());
                        } catch (Exception e) {
                            palInd = 0;
                        }

                        attr = beastNode.findAttribute("animsize");
                        animSize = 1;
                        try {
                            animSize = Integer.parseInt(attr.getValue());
                        } catch (Exception e) {
                            animSize = 1;
                        }
                        // Stops at the first match, so a later duplicate id is ignored.
                        hasNode = false;
                    }
                } else {
                    hasNode = false;
                }
            }
        }
        reader.close();

        try {
            xml.close();
        } catch (Exception e) {
        }

        // With no match, main stays null and nothing is loaded or replaced.
        if (main != null) {
            try {
                byte[] palette = null;

                // Palette index 1 means the base colours. For example, pal "2" with palind 3 reads
                // entry 2 of beast2.pak.
                if (pal != null && palInd > 1) {
                    palette = readPackEntry("beast" + pal + ".pak", palInd - 1);
                }

                loadResource("beast" + main + ".pak");
                byte[] spriteData = ImageLoader.readBytes();

                if (palette != null) {
                    System.arraycopy(palette, 0, spriteData, 8, palette.length);
                }

                Image image = Image.createImage(spriteData, 0, spriteData.length);
                byte[] frames = ImageLoader.readBytes();

                bannerSprite1 = null;
                bannerSprite1 = new Button(image, frames, 16);
                byte[] animateData = ImageLoader.readBytes();
                // Unlike loadPersSprite, the animation data is paired with the animsize value from
                // the XML.
                bannerSprite1.setFrames(animateData, animSize);

                for (int i = 0; i < 16; i++) {
                    byte[] frameData = ImageLoader.readBytes();
                    bannerSprite1.setFrame(i, frameData);
                }

                ImageLoader.release();
                System.gc();

            } catch (Exception e) {
                System.out.println("loadResForBeasts: " + e);
            }
        }
    }

    /**
     * Builds a single-frame Button from elixir_effect<type>.pak; type 3 passes animation size 2
     * and every other type passes 1. Returns null on failure.
     */
    private Button loadElixirEffect(int type) {
        Button sprite = null;
        try {
            loadResource("elixir_effect" + type + ".pak");
            byte[] spriteData = ImageLoader.readBytes();
            Image image = Image.createImage(spriteData, 0, spriteData.length);
            byte[] frames = ImageLoader.readBytes();

            sprite = new Button(image, frames, 1);
            byte[] animateData = ImageLoader.readBytes();
            if (type == 3) {
                sprite.setFrames(animateData, 2);
            } else {
                sprite.setFrames(animateData, 1);
            }

            byte[] frameData = ImageLoader.readBytes();
            sprite.setFrame(0, frameData);

            ImageLoader.release();
            System.gc();

        } catch (Exception e) {
            System.out.println("loadResForBeasts: " + e);
        }

        return sprite;
    }

    /**
     * Rebuilds spriteMap and actionList1 from hearList in two passes: first each record gets its
     * palette, then each record gets a Button built from its pak and level.
     */
    private void reloadHearSprites(boolean isMale) {
        Button sprite;

        actionList1.removeAllElements();
        spriteMap.clear();

        SaveRecord hear;
        byte[] spriteData = null;
        for (int i = 0; i < hearList.size(); i++) {
            hear = (SaveRecord) hearList.elementAt(i);
            // Only records with a non-empty title get a palette, taken from entry gold - 1 of that
            // title's pak, for example title "4" with gold 2 reads entry 1 of hear4.pak. Records
            // without a title keep whatever data they already hold.
            if (hear.title != null && !hear.title.equals("")) {
                if (isMale) {
                    hear.data = readPackEntry("hear" + hear.title + ".pak", hear.gold - 1);
                } else {
                    hear.data = readPackEntry("hear_w" + hear.title + ".pak", hear.gold - 1);
                }
            }
        }

        String fName = "";
        byte[] data = null;
        byte[] animation = null;
        byte[] frames = null;
        int level = -1;

        // The second pass keeps one pak open while consecutive records share a name, so ordering
        // hearList by name avoids reopening the same pak.
        for (int i = 0; i < hearList.size(); i++) {
            hear = (SaveRecord) hearList.elementAt(i);

            if (!hear.name.equals(fName)) {
                try {
                    ImageLoader.release();
                    // Resetting the cached level forces the seek below after switching paks, even
                    // if the new record has the same level.
                    level = -1;
                    fName = hear.name;

                    if (isMale) {
                        loadResource("hear" + fName + ".pak");
                    } else {
                        loadResource("hear_w" + fName + ".pak");
                    }
                } catch (Exception e) {
                }
            }

            // Each level occupies three consecutive entries, so level 3 seeks to entry 6 and reads
            // entries 6, 7 and 8. The three arrays are reused while consecutive records share a
            // level.
            if (level != hear.level - 1) {

                level = hear.level - 1;

                ImageLoader.seek(level * 3);

                data = ImageLoader.readBytes();
                animation = ImageLoader.readBytes();
                frames = ImageLoader.readBytes();
            }

            spriteData = null;

            if (hear.data != null) {
                // The palette goes into a copy, because data is cached and may be reused unchanged
                // by the next record with the same level.
                spriteData = new byte[data.length];
                System.arraycopy(data, 0, spriteData, 0, data.length);
                System.arraycopy(hear.data, 0, spriteData, 8, hear.data.length);
            }

            Image image;

            if (spriteData != null) {
                image = Image.createImage(spriteData, 0, spriteData.length);
            } else {
                image = Image.createImage(data, 0, data.length);
            }

            // The second entry of the level goes to the constructor and the third to setFrames.
            sprite = new Button(image, animation, 16);
            sprite.setFrames(frames);

            // A duplicate id replaces the earlier sprite in the map.
            spriteMap.put(new Integer(hear.id), sprite);
        }
        ImageLoader.release();

        // Each element is inserted at index 0, so actionList1 holds the reverse of the Hashtable's
        // enumeration order, which the Hashtable itself determines.
        Enumeration e = spriteMap.elements();
        while (e.hasMoreElements()) {
            sprite = (Button) e.nextElement();
            actionList1.insertElementAt(sprite, 0);
        }
    }

    /**
     * Reads the level-th triple of entries (image, frame table, animation) from the given pak,
     * applying the palette if one is passed. Any failure returns null silently.
     */
    private Button loadSprite(String fileName, int level, byte[] palette) {
        Button sprite = null;

        try {
            loadResource(fileName);

            // Three entries per level: level 2 skips six entries.
            ImageLoader.skip(level * 3);

            byte[] spriteData = ImageLoader.readBytes();
            if (palette != null) {
                System.arraycopy(palette, 0, spriteData, 8, palette.length);
            }

            Image image = Image.createImage(spriteData, 0, spriteData.length);
            byte[] frames = ImageLoader.readBytes();
            sprite = new Button(image, frames, 16);

            byte[] animateData = ImageLoader.readBytes();
            sprite.setFrames(animateData);
            ImageLoader.release();
            System.gc();
        } catch (Exception e) {
        }

        return sprite;
    }

    /**
     * Same layout and steps as loadSprite, but a failure is printed before null is returned.
     */
    private Button loadClothesSprite(String fileName, int level, byte[] palette) {
        Button sprite = null;
        try {
            loadResource(fileName);

            ImageLoader.skip(level * 3);

            byte[] spriteData = ImageLoader.readBytes();
            if (palette != null) {
                System.arraycopy(palette, 0, spriteData, 8, palette.length);
            }
            Image image = Image.createImage(spriteData, 0, spriteData.length);
            byte[] frames = ImageLoader.readBytes();

            sprite = new Button(image, frames, 16);
            byte[] animateData = ImageLoader.readBytes();
            sprite.setFrames(animateData);

            ImageLoader.release();
            System.gc();
        } catch (Exception e) {
            System.out.println("loadClothes ex: " + e);
        }

        return sprite;
    }

    /**
     * Loads clothes whose animation data sits in the same pak.
     */
    private Button loadClothes(String fileNameBase, int level, byte[] palette, boolean fResOnly) {
        return loadClothesAnim(fileNameBase, level, palette, fResOnly, false, 0);
    }

    /**
     * Clothes paks store four entries per level: image, frame table, an extra entry and animation.
     * fResOnly chooses which of the last two becomes the animation, and fLoadAniAure takes the
     * animation from a separate <base>_anim.pak instead.
     */
    private Button loadClothesAnim(String fileNameBase, int level, byte[] palette, 
            boolean fResOnly, boolean fLoadAniAure, int animSize) {
        Button sprite = null;
        try {
            loadResource(fileNameBase + ".pak");

            // Shift by 2 multiplies by four, so level 3 skips twelve entries.
            ImageLoader.skip(level << 2);

            byte[] spriteData = ImageLoader.readBytes();
            if (palette != null) {
                System.arraycopy(palette, 0, spriteData, 8, palette.length);
            }
            Image image = Image.createImage(spriteData, 0, spriteData.length);
            byte[] frames = ImageLoader.readBytes();
            sprite = new Button(image, frames, 16);

            // with a separate _anim.pak the frames are loaded from there instead
            if (!fLoadAniAure) {
                if (!fResOnly) {
                    // Without fResOnly the extra entry is skipped and the fourth entry becomes the
                    // animation; with it, the third entry is used.
                    ImageLoader.skip(1);
                }

                byte[] animateData = ImageLoader.readBytes();
                sprite.setFrames(animateData);
            }
            ImageLoader.release();
            System.gc();
        } catch (Exception e) {
            System.out.println("loadClothes ex: " + e);
        }

        // This step runs even if the main pak failed; the anim pak is then opened and released
        // without touching a sprite.
        if (fLoadAniAure) {
            try {
                loadResource(fileNameBase + "_anim.pak");
                if (sprite != null) {
                    // animSize here is an entry count to skip in the anim pak, for example 2 reads
                    // its third entry.
                    ImageLoader.skip(animSize);
                    sprite.setFrames(ImageLoader.readBytes());
                }
                ImageLoader.release();
                System.gc();
            } catch (Exception d) {
                System.out.println("loadClothes anim pak ex: " + d);
            }
        }
        return sprite;
    }

    /**
     * The reads must follow gui.pak's fixed order: two tilesets, a cursor sheet wrapped in a
     * ListMenu, the skin sheet, then the image groups sized by the preallocated arrays. Any
     * exception ends loading silently and leaves later fields unset.
     */
    private void loadGui() {
        try {
            loadResource("gui.pak");

            // Each tileset is followed by a BitmapFont.setSpacing call with the matching index.
            loadTileset(0);
            BitmapFont.setSpacing(2, 0);

            loadTileset(1);
            BitmapFont.setSpacing(2, 1);

            byte[] cursorData = ImageLoader.readBytes();
            Image image = Image.createImage(cursorData, 0, cursorData.length);
            byte[] frames = ImageLoader.readBytes();
            SpriteSheet cursor = new SpriteSheet(image, frames);
            animation = new ListMenu(cursor, 0);

            cursorData = ImageLoader.readBytes();
            image = Image.createImage(cursorData, 0, cursorData.length);
            frames = ImageLoader.readBytes();
            skin = new SpriteSheet(image, frames);

            for (int at = 0; at < guiImages.length; at++) {
                byte[] imageData = ImageLoader.readBytes();
                guiImages[at] = Image.createImage(imageData, 0, imageData.length);
            }

            byte[] imageData = ImageLoader.readBytes();
            guiImage = Image.createImage(imageData, 0, imageData.length);

            for (int at = 0; at < guiImagesB.length; at++) {
                imageData = ImageLoader.readBytes();
                guiImagesB[at] = Image.createImage(imageData, 0, imageData.length);
            }

            for (int at = 0; at < guiImagesC.length; at++) {
                imageData = ImageLoader.readBytes();
                guiImagesC[at] = Image.createImage(imageData, 0, imageData.length);
            }

            for (int at = 0; at < guiImagesD.length; at++) {
                imageData = ImageLoader.readBytes();
                guiImagesD[at] = Image.createImage(imageData, 0, imageData.length);
            }

            imageData = ImageLoader.readBytes();
            extraImage = Image.createImage(imageData, 0, imageData.length);

            for (int at = 0; at < guiImagesE.length; at++) {
                imageData = ImageLoader.readBytes();
                guiImagesE[at] = Image.createImage(imageData, 0, imageData.length);
            }

            imageData = ImageLoader.readBytes();
            background = Image.createImage(imageData, 0, imageData.length);
            ImageLoader.release();
            System.gc();

            // icons
            loadResource("icons_shop.pak");

            for (int at = 0; at < digitImages.length; at++) {
                byte[] bs = ImageLoader.readBytes();
                digitImages[at] = Image.createImage(bs, 0, bs.length);
            }

            ImageLoader.release();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Builds barSkin from the first two entries of statistics.pak, an image and its frame table;
     * failures leave barSkin unchanged.
     */
    private void loadStatistics() {
        try {
            loadResource("statistics.pak");

            byte[] bs = ImageLoader.readBytes();
            Image image = Image.createImage(bs, 0, bs.length);

            bs = ImageLoader.readBytes();

            barSkin = new SpriteSheet(image, bs);

            ImageLoader.release();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Reads one icon per slot of iconImages; a failure partway leaves the remaining slots as they
     * were.
     */
    private void loadQuestIcons() {
        try {
            loadResource("icons_quest.pak");
            for (int i = 0; i < iconImages.length; i++) {
                byte[] bs = ImageLoader.readBytes();
                iconImages[i] = Image.createImage(bs, 0, bs.length);
            }

            ImageLoader.release();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the chat panel's emoticon trie and the template list, then fills both from
     * animsmiles.pak. Each smiley is read as a static image, a sprite image, a frame table, two
     * animation entries and a text of codes.
     */
    private void loadSmiles() {
        chatPanel.animated = debugEnabled;
        chatPanel.emoticonTrie = null;
        chatPanel.emoticonTrie = new TrieNode();
        messageTemplates.removeAllElements();

        try {
            loadResource("animsmiles.pak");
            int length = ImageLoader.entryCount() / 5;

            for (int i = 0; i < length; i++) {
                byte[] bs = null;

                bs = ImageLoader.readBytes();
                Image smiles = Image.createImage(bs, 0, bs.length);
                bs = ImageLoader.readBytes();
                Image image1 = Image.createImage(bs, 0, bs.length);

                bs = ImageLoader.readBytes();
                Button sprite;
                sprite = new Button(image1, bs, 1);

                // When animation is off, its two entries are skipped so the following code text is
                // still read at the right position.
                if (chatPanel.animated) {
                    bs = ImageLoader.readBytes();
                    sprite.setFrames(bs);
                    bs = ImageLoader.readBytes();
                    sprite.setFrame(0, bs);
                } else {
                    ImageLoader.skip(2);
                }

                bs = ImageLoader.readBytes();

                // one emoticon code per line; the first one is also offered as a template
                String allEm = BitmapFont.decodeText(bs), en;
                // Splits the decoded text at each newline: "ab\ncd\n" inserts "ab" and "cd" into
                // the trie, both mapped to the same image and sprite, and only "ab" becomes a
                // template.
                int pos0 = -1;
                boolean first = true;
                while ((pos0 = allEm.indexOf("\n")) >= 0 || !allEm.equals("")) {
                    en = allEm.substring(0, pos0);
                    chatPanel.emoticonTrie.insert(en, 0, smiles, sprite);
                    if (first) {
                        first = false;
                        messageTemplates.addElement(new ActionImage(en, smiles, sprite));
                    }
                    allEm = allEm.substring(pos0 + 1, allEm.length());
                }
            }

            ImageLoader.release();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Fills soundNames and locationTracks from /res/sounds/sounds.xml. The maps are not cleared
     * first, so a repeated id overwrites the earlier value.
     */
    private void loadSounds() {
        DataInputStream xml = new DataInputStream(getClass().getResourceAsStream("/res/sounds/sounds.xml"));
        XmlReader reader = new XmlReader(xml);
        MenuNode root = reader.root();
        MenuNode trackNode = null;

        MenuNode tracksNode = reader.nextChild(root, null, "tracks");
        if (tracksNode != null) {
            while ((trackNode = reader.nextChild(tracksNode, trackNode, "track")) != null) {
                KeyValue attr = trackNode.findAttribute("id");
                int id = 0;
                try {
                    id = Integer.parseInt(attr.getValue());
                } catch (Exception e) {
                }
                // Tracks with a missing, non-numeric or non-positive id are skipped.
                if (id > 0) {
                    attr = trackNode.findAttribute("name");
                    soundNames.put(new Integer(id), attr.getValue());
                }
            }
        }

        MenuNode typesNode = reader.nextChild(root, null, "locationtypes");
        if (typesNode != null) {
            MenuNode typeNode = null;
            while ((typeNode = reader.nextChild(typesNode, typeNode, "type")) != null) {
                KeyValue attr = typeNode.findAttribute("id");
                int id = 0;
                try {
                    id = Integer.parseInt(attr.getValue());
                } catch (Exception e) {
                }

                attr = typeNode.findAttribute("track");
                int track = 0;
                try {
                    track = Integer.parseInt(attr.getValue());
                } catch (Exception e) {
                }

                // A location type is kept only when both its id and its track parse to positive
                // numbers.
                if (id > 0 && track > 0) {
                    locationTracks.put(new Integer(id), new Integer(track));
                }
            }
        }
        reader.close();

        try {
            xml.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads one image per slot of mailIcons from icons_mail.pak; a failure stops the loop and
     * leaves the rest unchanged.
     */
    private void loadMailIcons() {
        try {
            loadResource("icons_mail.pak");
            for (int i = 0; true && (i < mailIcons.length); i++) {
                byte[] bs = ImageLoader.readBytes();
                mailIcons[i] = Image.createImage(bs, 0, bs.length);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads /faq_<language>.txt byte by byte into a buffer sized by available(), then decodes it
     * into bodyText, so "en" reads /faq_en.txt. Errors are printed and bodyText keeps its old
     * value.
     */
    private void loadFaq(String language) {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/faq_" + language + ".txt"));
        try {
            byte[] bs = new byte[dis.available()];
            int value;
            int index = 0;
            while ((value = dis.read()) >= 0) {
                bs[index++] = (byte) value;
            }
            bodyText = BitmapFont.decodeText(bs);
            dis.close();
        } catch (Exception e) {
            System.out.println("loadFAQ error: " + e);
        }
    }

    /**
     * Same steps as loadFaq, but for /chat_<language>.txt; both write bodyText.
     */
    private void loadChatRules(String language) {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/chat_" + language + ".txt"));
        try {
            byte[] bs = new byte[dis.available()];
            int value;
            int index = 0;
            while ((value = dis.read()) >= 0) {
                bs[index++] = (byte) value;
            }
            bodyText = BitmapFont.decodeText(bs);
            dis.close();
        } catch (Exception e) {
            System.out.println("loadChatRules error: " + e);
        }
    }

    /**
     * Joins a random long, two fixed numbers and the microedition.platform property with
     * underscores. It encrypts the UTF bytes of that string with Cipher and returns the result as
     * text, so each call gives a different key.
     */
    private static String generateSessionKey() {

        String seed = "" + GameMidlet.random.nextLong() + "_"
                + 176 + "_"
                + 220 + "_"
                + System.getProperty("microedition.platform");
        byte[] buffer = new Cipher(ClothesItem2.utfBytes(seed)).encrypt();
        return Cipher.toText(buffer);
    }

    /**
     * Sets the chat panel's label and text fonts from captionId, then has the panel refresh its
     * emoticons and reset its scroll to 0 after the font change.
     */
    private void applyFontSet() {
        switch (captionId) {
            default:
            case 0:
                chatPanel.labelFont = font;
                chatPanel.textFont = fontSmallBold;
                break;
            case 1:
                chatPanel.labelFont = fontMedium;
                chatPanel.textFont = fontMediumBold;
                break;
            case 2:
                chatPanel.labelFont = fontLarge;
                chatPanel.textFont = fontLargeBold;
                break;
        }
        chatPanel.refreshEmoticons(false);
        chatPanel.resetScroll(0);
    }

    /**
     * Reads the calendar field, which must already be set; hour 9 and minute 5 give "09:05".
     */
    private String formatClock() {
        int time = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        StringBuffer sb = new StringBuffer();
        if (time < 10) {
            sb.append('0');
        }
        sb.append(time);
        sb.append(':');
        if (minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes);

        return sb.toString();
    }

    /**
     * Shifts the time by coins minutes before formatting: coins 180 adds 10,800,000 ms. A local
     * Calendar in the default zone shadows the field, so the shared calendar is left untouched.
     */
    private String formatDateTime(long timeMilis) {
        Date date = new Date();
        timeMilis += coins * 60000L;
        date.setTime(timeMilis);
        Calendar calendar;
        calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so the 1 added here makes March print as 03.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // Produces year.month.day hour:minute:second, with every field after the year padded to
        // two digits.
        StringBuffer sb = new StringBuffer("" + year);
        sb.append('.');

        if (month < 10) {
            sb.append('0');
        }
        sb.append(month);
        sb.append('.');
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day);
        sb.append(' ');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        sb.append(':');
        if (minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes);
        sb.append(':');
        if (seconds < 10) {
            sb.append('0');
        }
        sb.append(seconds);
        String s = sb.toString();

        return s;
    }
}
