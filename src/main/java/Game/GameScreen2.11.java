/*
 * Prepares the state of one numbered screen of a game interface, with all the work done in
 * enterState. Each case empties the shared menu, refills it with that screen's buttons and puts
 * the cursor back on the first one. It then resets the common scroll timers and sets selectedIndex
 * against the list the screen shows. Some cases also load image packs, compute a text box from
 * skin region sizes, rebuild the command list in animation, or call sendEvent with a
 * screen-specific number. The collections, buttons, skin, clock, menu and animation fields must
 * already hold objects before enterState runs, because the cases dereference them without checks.
 */
package Game;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.Button2;
import unnamed.ImageLoader;
import unnamed.ListMenu;
import unnamed.ListScroller;
import unnamed.Listener;
import unnamed.PaletteEffect;
import unnamed.SpriteSheet;

/**
 * Acts as both a Listener and a CommandListener, keeping every screen's buttons, lists and timers
 * in fields so that enterState can switch screens by reusing them instead of rebuilding them.
 */
final class GameScreen2 implements Listener, CommandListener {

    /**
     * Holds the region sizes from which the text box cases derive boxX, boxY, boxWidth and
     * boxHeight.
     */
    SpriteSheet skin;

    /**
     * Set by the catalog screen to 3 when catalogEntries has more than one entry and to 1
     * otherwise.
     */
    private int delayTicks;
    /**
     * Its frameRate field is added as a vertical offset in every box calculation.
     */
    private final GameScreen clock;
    private Canvas canvas;
    private Font font;
    private int screenId;
    private int activeOption;
    /**
     * Is 1-based, with 0 meaning the list is empty, so selectedIndex n refers to element n - 1.
     */
    private int selectedIndex;
    /**
     * When not zero on entry to screen 10 or 27, is treated as the id of a record to select, and
     * is then set back to 0 so the request applies once.
     */
    private int scrollOffset;
    private int activeCount;
    private int savedFocus;
    private int hitDamage;
    private int healAmount;
    private int bonusRewardA;
    private int bonusRewardB;
    private long lastTickTime2;
    private long scrollStartTime;
    private long elapsedMs;
    private int scrollOffset2;
    private int scrollOffset3;
    /**
     * The box fields and the two content fields are recomputed on entry to screens 23, 28, 34, 35
     * and 37, so they only describe the screen most recently entered.
     */
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int contentHeight;
    private int contentOffset;
    private int frameTicks;
    private int frameCounter;
    private int scrollDirection;
    private int animState2;
    private int inputLength;
    private int mode;
    private int mode3;
    private int worldId;
    private int lastChoice;
    /**
     * Stays 1 while a type 7 item has been applied, and frameCounter moves by 8 when it changes.
     */
    private int defaultPhase;
    private int tabIndex;
    private int agilityPoints;
    private int countD;
    private int countF;
    private int shieldHp;
    private int armorHp;
    private int buttonIndex;
    private int subState;
    private int capacity;
    private int budget;
    private int bonus3;
    private int cmdKind;
    private int lastItemKind;
    private int mapSeed;
    private int filterMode;
    private int itemCounter;
    private int pageCount;
    private String footerText;
    private String messageText;
    private String titleText;
    private String title;
    private String title2;
    private String captionA;
    private String nameText;
    private String inputText;
    private String firstOptionText;
    private String statusText;
    private boolean flagK;
    private boolean tutorialDone;
    private boolean autoBattle;
    private Date startDate;

    private Button labelButton1;
    private Button labelButton2;
    private Button labelButton3;
    private Button labelButton4;
    private Button labelButton5;
    private Button option3;
    private Button option9;
    private Button option10;
    private Button option11;
    private Button option12;
    private Button option13;
    private Button option14;
    private Button option15;
    private Button option16;
    private Button option17;
    private Button option18;
    private Button option19;
    private Button option20;
    private Button option21;
    private Button option22;
    private Button option23;
    private Button option24;
    private Button option25;
    private Button option26;
    private Button option27;
    private Button option30;
    private Button option31;
    private Button option32;
    private Button option33;
    private Button option34;
    private Button option51;
    private Button option52;
    private Button option57;
    private Button option58;
    private Button option62;
    private Button option67;
    private Button option76;
    private Button option79;
    private Button option77;
    private Button option73;
    private Button option75;

    private Button confirmButton;
    private Button confirmButton2;

    private Button equipButton;
    private Button dropButton;
    private Button buyButton;
    private Button iconPicture;
    private Button leftEntry;

    private Button dialogB;
    private Button effectTwo;
    private Button effectSix;
    private Button cancelButton2;
    private Button equipSlotButton;

    private GameStateScreen panel;
    private GameStateScreen selectedEntry;
    private ListScroller buttonStyle;
    private ListMenu animation;
    private SelectionList menu;

    private Image background2;
    private Image cursorImage2;
    private Image[] flagIcons;
    private PaletteEffect palette;
    private SpriteSheet barSkin2;
    TextPanel messageBox;
    private Button2 statusSprite;
    private Button2 bossSprite;
    private Battlefield chatPanel;

    private Vector items;
    private Vector catalogEntries;
    private Vector allItems;
    private Vector filteredItems;
    private Vector entryList;
    private Vector listEntries;
    private Vector entries2;
    private Vector chatList;
    private Vector achievements;
    private Vector badgeEntries;
    private Vector buildQueue;
    private Vector questEntries;
    private Vector friendList;
    private Vector dropEvents;
    private Vector armorList;
    private Vector iconList;
    private Vector bagList;
    private Vector categories;

    private String[] languageCodes;



    /**
     * Switches on the screen number. Numbers without a case, such as 6, 22 and 26, fall through
     * the switch and leave every field unchanged. The method never assigns screenId itself, so
     * case 11 compares against whatever value it had before the call.
     */
    private void enterState(int i) {
        switch (i) {
            // Offers only two label buttons and resets the active option index.
            case 4: {
                activeOption = 0;
                menu.clear();
                menu.addItem(labelButton3);
                menu.addItem(labelButton2);
                menu.resetCursor(0);
                break;
            }
            case 5: {
                activeOption = 0;
                break;
            }
            // Item screen: seven actions, and the cursor starts on the first item when any exist.
            case 7: {
                menu.clear();
                menu.addItem(option3);
                menu.addItem(equipButton);
                menu.addItem(dropButton);
                menu.addItem(labelButton1);
                menu.addItem(option9);
                menu.addItem(option10);
                menu.addItem(option11);
                menu.resetCursor(0);
                selectedIndex = items.size() > 0 ? 1 : 0;

                // This group of four resets is repeated in most cases and restarts the scrolling
                // text animation from the current time in a forward direction.
                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                defaultPhase = 0;
                frameCounter = 0;
                scrollOffset3 = 0;
                // Applies each stackable item through loadEquipment and rebuilds scrollOffset3
                // from 0. Each stackable item adds 2 minus the count that countActiveOfType
                // returns for its type. For example, a count of 3 gives -(3 - 1) + 1 = -1, and a
                // count of 1 gives +1.
                for (int n = 0; n < items.size(); n++) {
                    GameStateScreen shopItem2 = (GameStateScreen) items.elementAt(n);
                    if (shopItem2.stackable) {
                        scrollOffset3 -= countActiveOfType(shopItem2.type) - 1;
                        loadEquipment(shopItem2.type, flagK, shopItem2.value, false, false, 0);
                        shopItem2.stackable = true;
                        scrollOffset3++;
                        int i6 = shopItem2.type;
                        // Inside this branch stackable is already true, so defaultPhase takes
                        // groupId, and frameCounter becomes groupId times 8, so groupId 2 gives
                        // 16.
                        if (i6 == 7) {
                            defaultPhase = !shopItem2.stackable ? 0 : shopItem2.groupId;
                            frameCounter = defaultPhase << 3;
                        }
                        lastTickTime2 = 0;
                    }
                }
                break;
            }
            // Icon list screen: two actions, and the cursor starts on the first icon when the list
            // is not empty.
            case 8: {
                menu.clear();
                menu.addItem(option16);
                menu.addItem(option17);
                menu.resetCursor(0);
                selectedIndex = iconList.size() > 0 ? 1 : 0;

                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                break;
            }
            // Sets filterMode to -1 each time the screen is entered, so the filter chosen on an
            // earlier visit does not carry over.
            case 9: {
                menu.clear();
                menu.addItem(labelButton4);
                menu.addItem(labelButton5);
                menu.addItem(option67);
                menu.resetCursor(0);
                filterMode = -1;
                break;
            }
            case 10: {
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                // Defaults to the first record. The search below moves the cursor to the record
                // whose id matches scrollOffset. For example, a match at position 3 gives
                // selectedIndex 4, and no match keeps 1.
                selectedIndex = chatPanel.entries.size() == 0 ? 0 : 1;
                if (scrollOffset == 0) {
                    break;
                }
                for (int i6 = 0; i6 < chatPanel.entries.size(); i6++) {
                    ItemRecord record2 = (ItemRecord) chatPanel.entries.elementAt(i6);
                    if (record2.id == scrollOffset) {
                        selectedIndex = i6 + 1;
                        break;
                    }
                }
                // Reached only after the search, whether or not it matched, so an unknown id is
                // dropped as well.
                scrollOffset = 0;
                break;
            }
            case 11: {
                // Timers, event 63 and the command list are reset only when arriving from another
                // screen. Entering screen 11 again keeps the running animation state.
                if (screenId != 11) {
                    resetTimers();
                    sendEvent(63);
                    animation.clear();
                }
                menu.clear();
                menu.addItem(option12);
                menu.addItem(option13);
                menu.resetCursor(0);
                selectedIndex = buildQueue.size() > 0 ? 1 : 0;

                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                break;
            }
            // Rebuilds armorList from scratch out of the non-stackable items, zeroing their count
            // and durability before they are listed.
            case 12: {
                resetTimers();
                menu.clear();
                menu.addItem(option14);
                menu.addItem(option15);
                menu.resetCursor(0);
                armorList.removeAllElements();
                for (int n = 0; n < items.size(); n++) {
                    GameStateScreen shopItem11 = (GameStateScreen) items.elementAt(n);
                    if (!shopItem11.stackable) {
                        shopItem11.count = 0;
                        shopItem11.durability = 0;
                        armorList.addElement(shopItem11);
                    }
                }
                // Computed after the rebuild, so an inventory with only stackable items gives 0.
                selectedIndex = armorList.size() > 0 ? 1 : 0;
                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                sendEvent(65);
                break;
            }
            // Achievement screen with a single action.
            case 13: {
                menu.clear();
                menu.addItem(option18);
                menu.resetCursor(0);
                selectedIndex = achievements.size() > 0 ? 1 : 0;

                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                break;
            }
            // Badge screen with two actions; screen 32 shows the same list with only the first of
            // them.
            case 14: {
                menu.clear();
                menu.addItem(option19);
                menu.addItem(option20);
                menu.resetCursor(0);
                selectedIndex = badgeEntries.size() > 0 ? 1 : 0;

                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                break;
            }
            // Battle screen: loads four image packs, reapplies equipment, and builds the six
            // battle commands.
            case 15: {
                autoBattle = false;
                // Each pack has its own try block, so a failure in one still lets the next packs
                // load. The first two failures are silent, and the next two are printed.
                try {
                    byte[] bytes;
                    loadResource("battle_gui.pak");
                    // Setting the field to null before constructing its replacement means the old
                    // sheet is no longer reachable while the new image is decoded. The same
                    // pattern is used for flagIcons and both sprites.
                    barSkin2 = null;
                    // The readNext calls run in a fixed sequence after loadResource, and that
                    // sequence alone decides which byte array becomes the image and which becomes
                    // the sheet data.
                    barSkin2 = new SpriteSheet(Image.createImage(bytes = ImageLoader.readNext(), 0, bytes.length), ImageLoader.readNext());
                    loadTileset(2);
                    BitmapFont.setSpacing(2, 2);
                    loadTileset(3);
                    BitmapFont.setSpacing(2, 3);
                    flagIcons = null;
                    flagIcons = new Image[3];
                    // Reads exactly three images, one per slot of flagIcons. A failure partway
                    // through leaves the later slots null.
                    for (int i7 = 0; i7 < flagIcons.length; i7++) {
                        byte[] bs = ImageLoader.readNext();
                        flagIcons[i7] = Image.createImage(bs, 0, bs.length);
                    }
                    ImageLoader.release();
                    System.gc();
                } catch (Exception exception) {
                }
                try {
                    byte[] bytes;
                    loadResource("selecter_battle.pak");
                    statusSprite = null;
                    statusSprite = new Button2(Image.createImage(bytes = ImageLoader.readNext(), 0, bytes.length), ImageLoader.readNext(), 0);
                    bytes = ImageLoader.readNext();
                    statusSprite.load(bytes);
                    ImageLoader.release();
                    System.gc();
                } catch (Exception exception) {
                }
                try {
                    // The file name carries the map number, so mapSeed 3 opens battle_back3.pak.
                    loadResource(new StringBuffer("battle_back").append(mapSeed).append(".pak").toString());
                    byte[] bs = ImageLoader.readNext();
                    background2 = Image.createImage(bs, 0, bs.length);
                    ImageLoader.release();
                    System.gc();
                } catch (Exception exception) {
                    System.out.println(new StringBuffer("loadBattleBack: ").append(exception).toString());
                }
                try {
                    byte[] bytes;
                    loadResource("super_punch.pak");
                    bossSprite = null;
                    palette = null;
                    bytes = ImageLoader.readNext();
                    bossSprite = new Button2(Image.createImage(bytes, 0, bytes.length), ImageLoader.readNext(), 0);
                    bytes = ImageLoader.readNext();
                    bossSprite.load(bytes);
                    palette = new PaletteEffect();
                    bytes = ImageLoader.readNext();
                    // The palette is applied to bossSprite after its data is loaded, so it needs
                    // the sprite built just above.
                    palette.apply(bytes, 1, bossSprite);
                    ImageLoader.release();
                    System.gc();
                } catch (Exception exception) {
                    System.out.println(new StringBuffer("loadSuperPunch: ").append(exception).toString());
                }
                loadPunchImages();
                menu.clear();
                bonusRewardA = 0;
                bonusRewardB = 0;
                // For a stackable item of type 7 while defaultPhase is 0, frameCounter gains 8 and
                // defaultPhase becomes 1. Every later type 7 item leaves both unchanged, so the
                // bonus is added once per entry.
                for (int i5 = 0; i5 < items.size(); i5++) {
                    GameStateScreen shopItem27 = (GameStateScreen) items.elementAt(i5);
                    if (shopItem27.stackable) {
                        loadEquipment(shopItem27.type, flagK, shopItem27.value, false, false, 0);
                        if (shopItem27.type == 7) {
                            if (defaultPhase == 0) {
                                if (shopItem27.stackable) {
                                    frameCounter += 8;
                                    defaultPhase = 1;
                                }
                            } else if (!shopItem27.stackable) {
                                frameCounter -= 8;
                                defaultPhase = 0;
                            }
                            defaultPhase = shopItem27.stackable ? 1 : 0;
                        }
                        lastTickTime2 = 0;
                    }
                }
                menu.resetCursor(0);
                hitDamage = 0;
                healAmount = 0;
                animation.clear();
                // Labels are padded with a space on each side. Command 9 also shows activeCount,
                // so a count of 4 reads as the label followed by "(4) ".
                animation.addItem(7, new StringBuffer().append(" ").append(Texts.battleCommand7Label).append(" ").toString());
                animation.addItem(9, new StringBuffer().append(" ").append(Texts.battleCommand9Label).append("(").append(activeCount).append(") ").toString());
                animation.addItem(10, new StringBuffer().append(" ").append(Texts.battleCommand10Label).append(" ").toString());
                animation.addItem(11, new StringBuffer().append(" ").append(Texts.battleCommand11Label).append(" ").toString());
                animation.addItem(12, new StringBuffer().append(" ").append(Texts.battleCommand12Label).append(" ").toString());
                animation.addItem(13, new StringBuffer().append(" ").append(Texts.battleCommand13Label).append(" ").toString());
                // A new bag list is created on every battle entry, and selection starts at 0.
                bagList = new Vector();
                selectedIndex = 0;

                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                elapsedMs = 0;
                // Battle timing starts from zero elapsed milliseconds with animState2 at 2.
                animState2 = 2;
                break;
            }
            case 16: {
                menu.clear();
                menu.addItem(option21);
                menu.addItem(option22);
                menu.resetCursor(0);
                selectedIndex = friendList.size() > 0 ? 1 : 0;

                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                break;
            }
            // The four buttons are disabled before they are added, so this screen always opens
            // with them unavailable until later code enables them.
            case 17: {
                menu.clear();
                buyButton.enabled = false;
                labelButton1.enabled = false;
                equipSlotButton.enabled = false;
                option75.enabled = false;
                menu.addItem(buyButton);
                menu.addItem(option75);
                menu.addItem(equipSlotButton);
                menu.addItem(labelButton1);
                menu.addItem(option23);
                menu.addItem(option24);
                menu.addItem(option25);
                menu.addItem(option26);
                menu.addItem(option27);
                menu.addItem(option32);
                menu.addItem(option76);
                menu.resetCursor(0);
                // Reapplies equipment in the same way as the battle screen, including the one-time
                // 8-step bump of frameCounter for the first type 7 item.
                for (int n = 0; n < items.size(); n++) {
                    GameStateScreen shopItem37 = (GameStateScreen) items.elementAt(n);
                    if (shopItem37.stackable) {
                        loadEquipment(shopItem37.type, flagK, shopItem37.value, false, false, 0);
                        if (shopItem37.type == 7) {
                            if (defaultPhase == 0) {
                                if (shopItem37.stackable) {
                                    frameCounter += 8;
                                    defaultPhase = 1;
                                }
                            } else if (!shopItem37.stackable) {
                                frameCounter -= 8;
                                defaultPhase = 0;
                            }
                            defaultPhase = shopItem37.stackable ? 1 : 0;
                        }
                        lastTickTime2 = 0;
                    }
                }
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                // The store screen and screen 33 both start at subState 1.
                subState = 1;
                break;
            }
            case 18: {
                menu.clear();
                menu.addItem(option30);
                menu.addItem(option31);
                menu.resetCursor(0);

                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                // Reuses the existing chatList when there is one and creates it only on the first
                // visit. Either way it starts empty.
                if (chatList != null) {
                    chatList.removeAllElements();
                } else {
                    chatList = new Vector();
                }
                selectedIndex = 0;

                sendEvent(82);
                break;
            }
            case 19: {
                menu.clear();
                tabIndex = 0;
                // Both counters start from the full budget, and countF starts at 1.
                agilityPoints = budget;
                countD = budget;
                countF = 1;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                break;
            }
            case 20: {
                // Runs only while tutorialDone is set and then clears it, so a second entry does
                // nothing until the flag is set again.
                if (tutorialDone) {
                    menu.clear();
                    scrollOffset2 = 0;
                    scrollStartTime = System.currentTimeMillis();
                    frameTicks = 0;
                    scrollDirection = 1;
                    selectedIndex = 0;

                    animation.clear();
                    animation.addItem(15, new StringBuffer().append(" ").append(Texts.slotLabel).append(" ").append(1).append(" ").toString());
                    animation.addItem(16, new StringBuffer().append(" ").append(Texts.slotLabel).append(" ").append(2).append(" ").toString());
                    animation.addItem(3, new StringBuffer().append(" ").append(Texts.slotCommand3Label).append(" ").toString());
                    // When lastItemKind is positive, the selection moves forward one entry, and
                    // the action is dispatched only if animation reports a change.
                    if (lastItemKind > 0) {
                        animation.selectNext();
                        if (animation.consumeSelectionChange()) {
                            dispatchAction(animation.getSelectedKind());
                        }
                    }
                    tutorialDone = false;
                }
                break;
            }
            // Selects the first entry without checking whether any list has entries.
            case 21: {
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                selectedIndex = 1;
                break;
            }
            case 23: {
                loadPunchImages();
                inputText = "";
                animation.clear();
                // Adds one entry per unit of budget, with negative kinds. For example, budget 3
                // gives kinds -1, -2 and -3 labelled 1, 2 and 3, and budget 0 or less adds
                // nothing.
                for (int n = 0; n < budget; n++) {
                    animation.addItem(-(n + 1), new StringBuffer().append(" ").append(Texts.numberedEntryLabel).append(" ").append(n + 1).append(" ").toString());
                }
                // The box is fitted inside a 176 by 220 area. With region widths 5, 5 and 8 for
                // regions 0, 1 and 28, boxX is 7 and boxWidth is 176 - 18 - 4 = 154.
                boxX = 0 + skin.getRegionWidth(0) + 2;
                // With frameRate 20 and heights 4, 6, 10 and 12 for regions 2, 3, 4 and 5, boxY is
                // 42 and boxHeight is 220 - 20 - 8 - 10 - 12 - 12 - 4 = 154.
                boxY = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4) + 2;
                boxWidth = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
                boxHeight = 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5) - 4;
                contentHeight = 0;
                contentOffset = 0;
                resetTimers();
                lastChoice = 1;
                sendEvent(25);
                break;
            }
            case 24: {
                menu.clear();
                menu.addItem(option51);
                menu.addItem(option52);
                menu.resetCursor(0);
                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                // With more than one catalog entry, the first is selected and delayTicks is 3.
                // Otherwise every element of allItems is copied into filteredItems, because
                // delayTicks was just set to 1.
                if (catalogEntries.size() > 1) {
                    delayTicks = 3;
                    selectedIndex = 1;
                    break;
                } else {
                    delayTicks = 1;
                    filteredItems.removeAllElements();
                    if (allItems.size() > 0) {
                        for (int n = 0; n < allItems.size(); n++) {
                            // Elements of allItems must be SmsMessage instances, or the cast
                            // throws a ClassCastException.
                            SmsMessage catalogItem6 = (SmsMessage) allItems.elementAt(n);
                            if (delayTicks == 1) {
                                filteredItems.addElement(catalogItem6);
                            }
                        }
                    }
                    selectedIndex = filteredItems.size() != 0 ? 1 : 0;
                }
                break;
            }
            case 25: {
                menu.clear();
                menu.addItem(option33);
                menu.addItem(confirmButton);
                menu.addItem(option34);
                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                selectedIndex = entryList.size() == 0 ? 0 : 1;

                // The mail icons are loaded before the timers reset and event 45 is sent.
                loadMailIcons();
                resetTimers();
                sendEvent(45);
                break;
            }
            case 27: {
                menu.clear();
                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                // Reselects an Entity by id the same way screen 10 reselects records, then clears
                // scrollOffset.
                selectedIndex = entries2.size() == 0 ? 0 : 1;

                if (scrollOffset == 0) {
                    break;
                }
                for (int i4 = 0; i4 < entries2.size(); i4++) {
                    Entity entity2 = (Entity) entries2.elementAt(i4);
                    if (entity2.id == scrollOffset) {
                        selectedIndex = i4 + 1;
                        break;
                    }
                }
                scrollOffset = 0;
                break;
            }
            case 28: {
                boxX = 0 + skin.getRegionWidth(0) + 2;
                boxY = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4) + 2;
                boxWidth = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
                boxHeight = 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5) - 4;
                contentHeight = 0;
                contentOffset = 0;
                menu.clear();
                // buttonIndex must be a valid index into languageCodes, or the array access throws
                // an ArrayIndexOutOfBoundsException before the FAQ loads.
                loadFaq(languageCodes[buttonIndex]);
                break;
            }
            case 29: {
                questEntries.removeAllElements();
                menu.clear();
                // option58 is offered only when armorHp is zero or more, so a negative value
                // removes it and the menu has five entries instead of six.
                if (armorHp >= 0) {
                    menu.addItem(option58);
                }
                menu.addItem(iconPicture);
                menu.addItem(leftEntry);
                menu.addItem(option62);
                menu.addItem(labelButton1);
                menu.addItem(option57);
                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                selectedIndex = entryList.size() == 0 ? 0 : 1;

                // Entering this screen always sets mode and lastChoice to 1 before event 77 is
                // sent.
                mode = 1;
                resetTimers();
                lastChoice = 1;
                sendEvent(77);
                break;
            }
            case 30: {
                menu.clear();
                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                selectedIndex = listEntries.size() == 0 ? 0 : 1;
                break;
            }
            case 31: {
                menu.clear();
                menu.addItem(dialogB);
                menu.addItem(effectTwo);
                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                selectedIndex = categories.size() == 0 ? 0 : 1;

                // The category message is shown on every entry, after the list selection is set.
                messageBox.show(Texts.categoryScreenMessage);
                break;
            }
            case 32: {
                menu.clear();
                menu.addItem(option19);
                menu.resetCursor(0);
                selectedIndex = badgeEntries.size() > 0 ? 1 : 0;
                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                break;
            }
            case 33: {
                menu.clear();
                // confirmButton2 and labelButton1 are added and enabled only when shieldHp is
                // within budget and there are drop events. For example, shieldHp 5 with budget 10
                // and 2 events gives five entries. Otherwise there are three, and those two
                // buttons keep whatever enabled state they had.
                if (shieldHp <= budget && dropEvents.size() > 0) {
                    menu.addItem(confirmButton2);
                    menu.addItem(labelButton1);
                    confirmButton2.enabled = true;
                    labelButton1.enabled = true;
                }
                menu.addItem(effectSix);
                menu.addItem(option79);
                menu.addItem(option77);
                menu.resetCursor(0);

                scrollOffset2 = 0;
                scrollStartTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                subState = 1;
                break;
            }
            case 34: {
                boxX = 0 + skin.getRegionWidth(0) + 2;
                // Leaves out regions 3 and 4 compared with screen 23. With the numbers above, boxY
                // is 26 and boxHeight is 220 - 20 - 8 - 6 - 12 - 4 = 170.
                boxY = 0 + clock.frameRate + skin.getRegionHeight(2) + 2;
                boxWidth = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
                boxHeight = 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - 4;
                contentHeight = 0;
                contentOffset = 0;
                menu.clear();
                // Indexes languageCodes with buttonIndex in the same way as the FAQ screen.
                loadChatRules(languageCodes[buttonIndex]);
                break;
            }
            case 35: {
                buttonStyle = null;
                // same box as the chat rules screen, shifted right by 34 pixels
                boxX = 0 + skin.getRegionWidth(0) + 2 + 34;
                boxY = 0 + clock.frameRate + skin.getRegionHeight(2) + 2;
                // The width shrinks by the same 34, so the right edge of the box is the same as on
                // the chat rules screen.
                boxWidth = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4 - 34;
                boxHeight = 220 - clock.frameRate - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - 4;
                contentHeight = 0;
                contentOffset = 0;
                menu.clear();
                // Clears buttonStyle and sets mode3 to 1 on every entry.
                mode3 = 1;
                break;
            }
            case 36: {
                activeOption = 0;
                break;
            }
            case 37: {
                menu.clear();
                menu.addItem(cancelButton2);
                menu.addItem(option73);
                menu.resetCursor(0);
                // Clears the selected entry and footer, and saves inputLength in savedFocus before
                // editing starts.
                cmdKind = 1;
                selectedEntry = null;
                footerText = "";
                savedFocus = inputLength;
                // pushState is called before clear, so whatever it records is taken from the
                // command list as it stood on entry.
                animation.pushState();
                animation.clear();
                animation.addItem(23, new StringBuffer().append(" ").append(Texts.inputCommand23Label).append(" ").toString());
                animation.addItem(24, new StringBuffer().append(" ").append(Texts.inputCommand24Label).append(" ").toString());
                boxX = 0 + skin.getRegionWidth(0) + 2;
                boxY = 0 + clock.frameRate + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4) + 2;
                boxWidth = 176 - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
                // This height is measured from boxY, but it expands to the same value as screen
                // 23: 220 - 42 - 4 - 6 - 12 - 2 = 154 with the numbers above.
                boxHeight = 220 - boxY - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - 2;
                contentHeight = 0;
                contentOffset = 0;
                break;
            }
            // Only empties the menu, leaving every other field as it was.
            case 38: {
                menu.clear();
                break;
            }
        }
    }

}
