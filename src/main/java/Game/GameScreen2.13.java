/*
 * Turns key presses into actions for one game screen and keeps its list cursors and building state
 * in step. processEngineEvents reads held keys from the enclosing GameScreen through holder, moves
 * the ListMenu selection, and passes the selected kind to dispatchAction. dispatchAction either
 * opens another menu or rebuilds the SelectionList and restarts scrolling. The fields
 * selectedIndex, scrollOffset, baseTime, frameTicks and scrollDirection form one shared 1-based
 * cursor over whichever Vector is active, with 0 meaning the list is empty. The building lists are
 * searched and pruned by id, while activation keeps scrollOffset3, frameCounter and the per-type
 * bonus fields matched to which entries are on.
 */
package Game;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Every key query and key reset goes through the GameScreen stored in holder, so this object only
 * works alongside that owner.
 */
final class GameScreen2 implements unnamed.Listener, CommandListener {

    private Canvas canvas;
    private Date startDate;
    private String firstOptionText;
    unnamed.Hud hud;
    private int currentLevelId;
    private int budget;
    private String nameText;
    private String statusText;
    private String hint;
    /**
     * Both dirty and built are cleared by clearState.
     */
    private boolean dirty;
    private boolean built;
    private int capacity;
    /**
     * activateSelected compares this with items.size() - scrollOffset3 to decide whether an entry
     * that is already on may be toggled.
     */
    private int limit;
    private int direction;
    /**
     * Count of entries in items whose stackable flag is on. activateSelected raises it when an
     * entry turns on and lowers it when one turns off, and removeBuildingById lowers it when an
     * active entry is deleted.
     */
    private int scrollOffset3;
    private int scrollAnchor;
    /**
     * Set to true when activateSelected turns an entry on, and to false when it turns one off.
     */
    private boolean selectionChanged;
    private GameStateScreen panel;
    private Command okCommand;
    private Command backCommand;
    private Requirements requirements;
    private unnamed.Button2 buttonMain;
    private unnamed.Button2 bodyIcon;
    private unnamed.Button2 breastplateSprite;
    private unnamed.Button2 buttonBarracks;
    private unnamed.Button2 buttonFarm;
    private unnamed.Button2 bootSprite;
    private unnamed.Button2 badgeSprite;
    private unnamed.Button2 armedSprite;
    private unnamed.Button2 buttonCannon;
    private unnamed.Button2 buttonTrap;
    private long lastTickTime2;
    /**
     * Raised by 8 while an active type-7 entry exists and lowered by 8 when that entry goes off or
     * is removed. defaultPhase records whether the 8 is currently added.
     */
    private int frameCounter;
    private boolean flagK;
    private int spriteVariant;
    private int selectedX;
    /**
     * bonus1 to bonus8 hold the value of the active entry of types 1 to 8, or 0 when no entry of
     * that type is on.
     */
    private int bonus1;
    private int bonus2;
    private int bonus3;
    private int bonus4;
    private int bonus5;
    private int bonus6;
    private int bonus7;
    private int bonus8;
    /**
     * items, armorList, accessoryList and dropEvents hold GameStateScreen entries that are looked
     * up by their price field.
     */
    private Vector items;
    private Vector events;
    private Vector armorList;
    private Vector accessoryList;
    private Vector dropEvents;
    private boolean flagL;
    private unnamed.Button2 bannerSprite1;
    private unnamed.Button2 altShoulderSprite;
    private unnamed.Button2 altHelmetSprite;
    private unnamed.Button2 altBreastplateSprite;
    private unnamed.Button2 altGloveSprite;
    private unnamed.Button2 altLegedSprite;
    private unnamed.Button2 altBootSprite;
    private unnamed.Button2 altArmedSprite;
    private unnamed.Button2 altSwordSprite;
    private unnamed.Button2 altShieldSprite;
    private long elapsedMs;
    private int returnScreen;
    private int nextScreen;
    private int coinCount;
    private int experience;
    private int keyCount;
    private int coinCount2;
    private int ammoCount;
    private int gemCount;
    private int agility;
    private int boostCount;
    private int moveCount;
    private boolean flagN;
    private unnamed.ListMenu animation;
    private Vector iconList;
    private unnamed.Button2 locMenuTopSprite;
    private SelectionList menu;
    private unnamed.Button iconPicture;
    private unnamed.Button cancelButton;
    private unnamed.Button confirmButton;
    private unnamed.Button upPicture;
    private unnamed.Button cancelButton2;
    private unnamed.Button downPicture;
    private unnamed.Button option73;
    private int screenId;
    /**
     * Either 1 or 0, showing whether a type-7 entry has added its 8 to frameCounter.
     */
    private int defaultPhase;
    /**
     * Records the state chosen through startBuild before event 60 is sent.
     */
    private int pendingState;
    private Vector buildQueue;
    /**
     * Holds ChatMessage entries, which are matched by channel rather than by price.
     */
    private Vector detailEntries;
    private long lastTickMs;
    boolean busy;
    TextPanel messageBox;
    /**
     * 1-based cursor into the active list, running from 1 to list.size(). The value 0 means the
     * list was empty when the cursor was last set.
     */
    private int selectedIndex;
    private int scrollOffset;
    private int frameTicks;
    private int scrollDirection;
    private long baseTime;
    private int animState2;
    private boolean demoMode;
    private Vector backpackA;
    private Vector backpackB;
    /**
     * List mode chosen by dispatchAction. Cases 7, 9, 11, 12 and 13 set it to 0, 1, 3, 4 and 5.
     */
    private int mode2;
    private Vector bagList;
    private int currentItemId;
    private Selection currentSlot;
    private int tally;
    /**
     * Value 0 puts the cursor on backpackA and value 1 on backpackB; see cases 15 and 16 of
     * dispatchAction.
     */
    private int filterMode;
    private String savedName;
    private boolean tutorialDone;
    private boolean animating;
    /**
     * Tells the removers which list screen 7 is showing. Value 1 means items, 2 means
     * accessoryList and 3 means dropEvents, and only that list's removal clamps the cursor.
     */
    private int listKind;
    /**
     * Records which command pair cases 23 and 24 last placed in the menu, so the same pair is
     * never rebuilt twice in a row.
     */
    private int cmdKind;
    private int listIndex;
    private unnamed.ListScroller buttonStyle;
    private int lastChoice;
    private String inputText;
    private int boxWidth;
    private int boxHeight;
    private int contentHeight;
    private int contentOffset;
    private Vector categories;
    private Vector activeItems;
    /**
     * While screenId is 35, tab 2 lets negative action codes open activeItems entries in a
     * ListScroller.
     */
    private int detailTab;
    private final GameScreen holder;

    /**
     * Handles one input poll. Left or 4 moves the ListMenu back, right or 6 moves it forward, and
     * fire or 5 dispatches the current kind. The three checks run in this order, and each branch
     * calls resetKeys before it acts. Fire only dispatches when consumeSelectionChange returns
     * true.
     */
    private void processEngineEvents() {
        if (GameScreen.isLeftHeld(holder) || GameScreen.isKey4Held(holder)) {
            GameScreen.resetKeys(holder);
            animation.selectPrevious();
        }

        if (GameScreen.isRightHeld(holder) || GameScreen.isKey6Held(holder)) {
            GameScreen.resetKeys(holder);
            animation.selectNext();
        }

        if (GameScreen.isFireHeld(holder) || GameScreen.isKey5Held(holder)) {
            GameScreen.resetKeys(holder);
            if (animation.consumeSelectionChange()) {
                dispatchAction(animation.getSelectedKind());
            }
        }
    }

    /**
     * Codes 1 to 24 are fixed actions. Any code without a case, such as 0, 8 or any negative
     * value, falls to default, where negative values stand for list entries and are read according
     * to screenId.
     */
    private void dispatchAction(int action) {
        switch (action) {
            case 1:
                openMenu(8);
                return;

            case 2:
                listKind = 1;
                openMenu(7);
                return;

            case 3:
                openMenu(9);
                sendEvent(100);
                return;

            case 4:
                openMenu(13);
                return;

            case 5:
                openMenu(16);
                return;

            case 6:
                openMenu(17);
                return;

            case 7:
                // Cases 7, 9, 11, 12 and 13 each empty the SelectionList first and then set mode2
                // for the new list view.
                menu.clear();
                mode2 = 0;
                return;

            case 9:
                menu.clear();
                if (animating) {
                    menu.addItem(confirmButton);
                }
                selectedIndex = 0;
                // The cursor starts on the first entry (1) of accessoryList, or 0 when the list is
                // empty. The lines that follow restart the scroll animation from the current time.
                selectedIndex = (accessoryList.size() > 0) ? 1 : 0;
                scrollOffset = 0;
                baseTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                elapsedMs = 0L;
                mode2 = 1;
                return;

            case 10:
                menu.clear();
                return;

            case 11:
                menu.clear();
                selectedIndex = 0;
                selectedIndex = (backpackA.size() > 0) ? 1 : 0;
                scrollOffset = 0;
                baseTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                elapsedMs = 0L;
                mode2 = 3;
                return;

            case 12:
                menu.clear();
                selectedIndex = 0;
                selectedIndex = (backpackB.size() > 0) ? 1 : 0;
                scrollOffset = 0;
                baseTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                elapsedMs = 0L;
                mode2 = 4;
                return;

            case 13:
                menu.clear();
                selectedIndex = 0;
                // Unlike the other list cases, this one starts the cursor on the last entry. A
                // bagList of 4 gives selectedIndex 4, and an empty bag gives 0.
                selectedIndex = bagList.size() > 0 ? bagList.size() : 0;
                scrollOffset = 0;
                baseTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                mode2 = 5;
                return;

            case 14:
                openMenu(18);
                return;

            case 15:
                // Selecting the filter that is already active does nothing. Otherwise menu 20 is
                // opened first, unless tutorialDone is set or screen 20 is already showing. After
                // that the cursor moves to the start of backpackA.
                if (filterMode == 0) return;
                if (!tutorialDone && screenId != 20) {
                    openMenu(20);
                }
                filterMode = 0;
                selectedIndex = (backpackA.size() > 0) ? 1 : 0;
                scrollOffset = 0;
                baseTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                return;

            case 16:
                // Mirrors case 15, but switches to filter 1 and moves the cursor to backpackB.
                if (filterMode == 1) return;
                if (!tutorialDone && screenId != 20) {
                    openMenu(20);
                }
                filterMode = 1;
                selectedIndex = (backpackB.size() > 0) ? 1 : 0;
                scrollOffset = 0;
                baseTime = System.currentTimeMillis();
                frameTicks = 0;
                scrollDirection = 1;
                return;

            case 17:
                openMenu(21);
                return;
            case 18:
                openMenu(24);
                return;
            case 19:
                openMenu(25);
                return;
            case 20:
                openMenu(27);
                return;
            case 21:
                openMenu(28);
                return;
            case 22:
                openMenu(29);
                return;

            case 23:
                // The cmdKind guard stops a repeated press from clearing and refilling the same
                // command pair. When the menu is built, the cursor returns to position 0.
                if (cmdKind == 1) return;
                cmdKind = 1;
                menu.clear();
                menu.addItem(cancelButton2);
                menu.addItem(option73);
                menu.resetCursor(0);
                return;

            case 24:
                if (cmdKind == 2) return;
                cmdKind = 2;
                menu.clear();
                menu.addItem(downPicture);
                menu.addItem(option73);
                menu.resetCursor(0);
                return;

            // Other values are list entries encoded as negative indices
            default:
                // On screen 23 the code is an entry number with its sign flipped, so action -3
                // selects listIndex 3. The input text and content scroll are cleared, busy is set,
                // and event 25 is sent after lastChoice has been recorded.
                if (screenId == 23) {
                    listIndex = -action;
                    inputText = "";
                    contentHeight = 0;
                    contentOffset = 0;
                    resetTimers();
                    lastChoice = listIndex;
                    sendEvent(25);
                    return;
                }

                // On screen 11, codes -1 to -9 start the build state with the same number, for
                // example -4 gives startBuild(4). The exceptions are -10, which starts 12, and
                // -11, which starts 10. Every listed code then opens menu 11, and any other code
                // is ignored.
                if (screenId == 11) {
                    switch (action) {
                        case -10:
                            resetTimers();
                            startBuild(12);
                            openMenu(11);
                            return;
                        case -11:
                            resetTimers();
                            startBuild(10);
                            openMenu(11);
                            return;
                        case -9:
                            resetTimers();
                            startBuild(9);
                            openMenu(11);
                            return;
                        case -8:
                            resetTimers();
                            startBuild(8);
                            openMenu(11);
                            return;
                        case -1:
                            resetTimers();
                            startBuild(1);
                            openMenu(11);
                            return;
                        case -5:
                            resetTimers();
                            startBuild(5);
                            openMenu(11);
                            return;
                        case -4:
                            resetTimers();
                            startBuild(4);
                            openMenu(11);
                            return;
                        case -3:
                            resetTimers();
                            startBuild(3);
                            openMenu(11);
                            return;
                        case -2:
                            resetTimers();
                            startBuild(2);
                            openMenu(11);
                            return;
                        case -7:
                            resetTimers();
                            startBuild(7);
                            openMenu(11);
                            return;
                        case -6:
                            resetTimers();
                            startBuild(6);
                            openMenu(11);
                            return;
                    }
                    return;
                }

                if (screenId == 35 && detailTab == 2) {
                    // Entry codes here are offset by one, so action -1 maps to index 0 and action
                    // -3 to index 2. A null activeItems or an out-of-range index leaves
                    // buttonStyle unchanged.
                    int index = -action - 1;

                    if (activeItems != null && index >= 0 && index < activeItems.size()) {
                        // Reset scroll state
                        contentHeight = 0;
                        contentOffset = 0;

                        Unit unit = (Unit) activeItems.elementAt(index);
                        String text = unit.name;

                        // Count how many lines the text wraps into
                        int lines = unnamed.BitmapFont.countWrappedLines(0, text, boxWidth);
                        int lineHeight = unnamed.BitmapFont.getLineHeight(0);
                        // The total height is the wrapped line count times the font line height.
                        // For example, 3 lines at 12 pixels give 36.
                        int height = lines * lineHeight;

                        // Create a new ListScroller with the item text
                        buttonStyle = new unnamed.ListScroller(
                            new unnamed.NamedEntry[] {
                                new unnamed.NamedEntry(text, boxWidth, height)
                            },
                            true
                        );
                        // The viewport takes the box size, while the entry itself keeps the full
                        // text height, so text taller than boxHeight stays scrollable.
                        buttonStyle.setViewport(boxWidth, boxHeight);
                    }
                }
                return;
        }
    }

    /**
     * Empties buildQueue and stores pendingState before event 60 is sent, so both are already
     * updated when the event goes out.
     */
    private void startBuild(int state) {
        buildQueue.removeAllElements();
        pendingState = state;
        sendEvent(60);
    }

    /**
     * Moves the cursor toward entry 1 and stops there. An empty list or a cursor already at 1
     * leaves everything unchanged, including the animation timers.
     */
    private void scrollUp(Vector list) {
        if (list.size() <= 0 || selectedIndex <= 1) return;
        selectedIndex--;
        baseTime = System.currentTimeMillis();
        frameTicks = 0;
        scrollDirection = 1;
    }

    /**
     * Moves the cursor toward list.size() and stops there. With 5 entries, a cursor at 5 stays at
     * 5 and the timers are not restarted.
     */
    private void scrollDown(Vector list) {
        if (list.size() <= 0 || selectedIndex >= list.size()) return;
        selectedIndex++;
        baseTime = System.currentTimeMillis();
        frameTicks = 0;
        scrollDirection = 1;
    }

    /**
     * Sets busy and zeroes lastTickMs. Every entry selection on screens 11 and 23 calls this
     * before acting.
     */
    private void resetTimers() {
        lastTickMs = 0L;
        busy = true;
    }

    /**
     * Returns the category label with one space on each side. Codes with no case give an empty
     * string.
     */
    private static String iconLabel(int code) {
        String text = "";
        switch (code) {
            case 1:
                text = " " + Texts.text58 + " ";
                break;
            case 2:
                text = " " + Texts.text59 + " ";
                break;
            case 3:
                text = " " + Texts.text60 + " ";
                break;
            case 4:
                text = " " + Texts.text61 + " ";
                break;
            case 5:
                text = " " + Texts.text62 + " ";
                break;
            case 6:
                text = " " + Texts.text63 + " ";
                break;
            case 17:
                text = " " + Texts.text70 + " ";
                break;
            case 18:
                text = " " + Texts.text74 + " ";
                break;
            case 19:
                text = " " + Texts.text77 + " ";
                break;
            case 20:
                text = " " + Texts.text89 + " ";
                break;
            case 21:
                text = " " + Texts.text103 + " ";
                break;
            case 22:
                text = " " + Texts.text105 + " ";
                break;
        }
        return text;
    }

    /**
     * Rebuilds each label from its code, so existing Category objects pick up the current Texts
     * values without being recreated.
     */
    private void refreshCategoryLabels() {
        for (int i = 0; i < categories.size(); i++) {
            Category p = (Category) categories.elementAt(i);
            p.text = iconLabel(p.code);
        }
    }

    /**
     * The order added here becomes the menu order once pushCategoriesToEngine runs. Code 4 has a
     * label in iconLabel but is not added, and 22 is placed before 21.
     */
    private void populateCategories() {
        categories.removeAllElements();
        Category p = new Category(1, iconLabel(1));
        categories.addElement(p);
        p = new Category(2, iconLabel(2));
        categories.addElement(p);
        p = new Category(3, iconLabel(3));
        categories.addElement(p);
        p = new Category(5, iconLabel(5));
        categories.addElement(p);
        p = new Category(6, iconLabel(6));
        categories.addElement(p);
        p = new Category(17, iconLabel(17));
        categories.addElement(p);
        p = new Category(18, iconLabel(18));
        categories.addElement(p);
        p = new Category(19, iconLabel(19));
        categories.addElement(p);
        p = new Category(20, iconLabel(20));
        categories.addElement(p);
        p = new Category(22, iconLabel(22));
        categories.addElement(p);
        p = new Category(21, iconLabel(21));
        categories.addElement(p);
    }

    /**
     * Replaces the ListMenu contents with one item per category, keeping the vector's order. The
     * codes passed in are the same action codes that dispatchAction handles.
     */
    private void pushCategoriesToEngine() {
        animation.clear();
        for (int i = 0; i < categories.size(); i++) {
            Category p = (Category) categories.elementAt(i);
            animation.addItem(p.code, p.text);
        }
    }

    private void loadIcons(Hashtable[] tables) {
        iconList.removeAllElements();
        for (int i = 0; i < tables.length; i++) {
            Progress icon = new Progress(this, tables[i]);
            // Slots in the table are 1-based, while image indices start at 0. Slot 1 therefore
            // loads image 0 from icons_buildings.
            int slot = icon.slot - 1;
            icon.icon = loadIconImage("icons_buildings", slot);
            iconList.addElement(icon);
        }
        // The cursor starts on the first icon, or 0 when the tables array is empty.
        selectedIndex = (iconList.size() > 0) ? 1 : 0;
    }

    /**
     * The steps run in a fixed order. The hud stops receiving and reset runs, then spriteVariant
     * and flagK are set before they are passed to loadPersSprite and reloadHearSprites, and menu 4
     * opens last.
     */
    private void startNewGame() {
        hud.stopReceiving();
        reset();
        spriteVariant = 1;
        selectedX = 0;
        flagK = true;
        buttonMain = null;
        locMenuTopSprite = null;
        buttonMain = loadPersSprite(spriteVariant, flagK);
        reloadHearSprites(flagK);
        openMenu(4);
    }

    /**
     * Each finder scans its list in order and returns the first entry whose price equals id, or
     * null when nothing matches.
     */
    private GameStateScreen findTowerById(int id) {
        GameStateScreen pItem = null;
        for (int i = 0; i < armorList.size(); i++) {
            pItem = (GameStateScreen) armorList.elementAt(i);
            if (pItem.price == id) {
                return pItem;
            }
        }
        return null;
    }

    private GameStateScreen findBarracksById(int id) {
        GameStateScreen pItem = null;
        for (int i = 0; i < items.size(); i++) {
            pItem = (GameStateScreen) items.elementAt(i);
            if (pItem.price == id) {
                return pItem;
            }
        }
        return null;
    }

    private GameStateScreen findFarmById(int id) {
        GameStateScreen pItem = null;
        for (int i = 0; i < accessoryList.size(); i++) {
            pItem = (GameStateScreen) accessoryList.elementAt(i);
            if (pItem.price == id) {
                return pItem;
            }
        }
        return null;
    }

    private GameStateScreen findMineById(int id) {
        GameStateScreen pItem = null;
        for (int i = 0; i < dropEvents.size(); i++) {
            pItem = (GameStateScreen) dropEvents.elementAt(i);
            if (pItem.price == id) {
                return pItem;
            }
        }
        return null;
    }

    /**
     * Matches ChatMessage entries on channel rather than price; it returns null when nothing
     * matches.
     */
    private ChatMessage findUpgradeById(int id) {
        ChatMessage p2 = null;
        for (int i = 0; i < detailEntries.size(); i++) {
            p2 = (ChatMessage) detailEntries.elementAt(i);
            if (p2.channel == id) {
                return p2;
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with this price. If that entry was on, it also lowers
     * scrollOffset3 and clears the sprite for its type, and type 7 additionally withdraws its 8
     * from frameCounter.
     */
    private void removeBuildingById(int id) {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                GameStateScreen pItem = (GameStateScreen) items.elementAt(i);
                if (pItem.price == id) {
                    items.removeElementAt(i);
                    if (pItem.stackable) {
                        scrollOffset3--;
                        switch (pItem.type) {
                            case 1:
                                breastplateSprite = null;
                                break;
                            case 2:
                                buttonBarracks = null;
                                break;
                            case 3:
                                buttonFarm = null;
                                break;
                            case 4:
                                bootSprite = null;
                                break;
                            case 5:
                                badgeSprite = null;
                                break;
                            case 6:
                                armedSprite = null;
                                break;
                            case 7:
                                buttonCannon = null;
                                frameCounter -= 8;
                                defaultPhase = 0;
                                break;
                            case 8:
                                buttonTrap = null;
                                break;
                        }
                    }
                    break;
                }
            }
            // The cursor is clamped only while screen 7 shows this list. With 5 entries and the
            // cursor at 5, removing one entry moves the cursor to 4, and removing the last entry
            // sets it to 0.
            if (screenId == 7 && listKind == 1) {
                if (items.size() > 0) {
                    if (selectedIndex > items.size()) {
                        selectedIndex = items.size();
                    }
                } else {
                    selectedIndex = 0;
                }
            }
        }
    }

    /**
     * Unlike the other removers, this one clamps the cursor whatever screen is showing. An id with
     * no match removes nothing, but the clamp still runs.
     */
    private void removeUpgradeById(int id) {
        if (detailEntries.size() > 0) {
            for (int i = 0; i < detailEntries.size(); i++) {
                ChatMessage p2 = (ChatMessage) detailEntries.elementAt(i);
                if (p2.channel == id) {
                    detailEntries.removeElementAt(i);
                    break;
                }
            }
            if (detailEntries.size() > 0) {
                if (selectedIndex > detailEntries.size()) {
                    selectedIndex = detailEntries.size();
                }
            } else {
                selectedIndex = 0;
            }
        }
    }

    private void removeFarmById(int id) {
        if (accessoryList.size() > 0) {
            for (int i = 0; i < accessoryList.size(); i++) {
                GameStateScreen pItem = (GameStateScreen) accessoryList.elementAt(i);
                if (pItem.price == id) {
                    accessoryList.removeElementAt(i);
                    break;
                }
            }
            if (screenId == 7 && listKind == 2) {
                if (accessoryList.size() > 0) {
                    if (selectedIndex > accessoryList.size()) {
                        selectedIndex = accessoryList.size();
                    }
                } else {
                    selectedIndex = 0;
                }
            }
        }
    }

    private void removeMineById(int id) {
        if (dropEvents.size() > 0) {
            for (int i = 0; i < dropEvents.size(); i++) {
                GameStateScreen pItem = (GameStateScreen) dropEvents.elementAt(i);
                if (pItem.price == id) {
                    dropEvents.removeElementAt(i);
                    break;
                }
            }
            if (screenId == 7 && listKind == 3) {
                if (dropEvents.size() > 0) {
                    if (selectedIndex > dropEvents.size()) {
                        selectedIndex = dropEvents.size();
                    }
                } else {
                    selectedIndex = 0;
                }
            }
        }
    }

    private void removeTowerById(int id) {
        if (armorList.size() > 0) {
            for (int i = 0; i < armorList.size(); i++) {
                GameStateScreen pItem = (GameStateScreen) armorList.elementAt(i);
                if (pItem.price == id) {
                    armorList.removeElementAt(i);
                    break;
                }
            }
            // armorList clamps the cursor only on screen 12, and it does not check listKind.
            if (screenId == 12) {
                if (armorList.size() > 0) {
                    if (selectedIndex > armorList.size()) {
                        selectedIndex = armorList.size();
                    }
                } else {
                    selectedIndex = 0;
                }
            }
        }
    }

    /**
     * Turns an active entry off by clearing its type's sprite and its stackable flag. It returns
     * true only if the entry was on. scrollOffset3 is not changed here, so each caller adjusts it.
     */
    private boolean toggleBuilding(GameStateScreen pItem) {
        boolean bl = false;
        if (pItem.stackable) {
            bl = true;
            switch (pItem.type) {
                case 1:
                    breastplateSprite = null;
                    break;
                case 2:
                    buttonBarracks = null;
                    break;
                case 3:
                    buttonFarm = null;
                    break;
                case 4:
                    bootSprite = null;
                    break;
                case 5:
                    badgeSprite = null;
                    break;
                case 6:
                    armedSprite = null;
                    break;
                case 7:
                    buttonCannon = null;
                    break;
                case 8:
                    buttonTrap = null;
                    break;
            }
            pItem.stackable = false;
        }
        return bl;
    }

    /**
     * Counting also switches off every active entry of this type. For example, two active type-3
     * entries return 2 and are both off afterwards.
     */
    private int countActiveOfType(int type) {
        int count = 0;
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                GameStateScreen pItem = (GameStateScreen) items.elementAt(i);
                if (pItem.type == type && toggleBuilding(pItem)) {
                    count++;
                }
            }
        }
        return count;
    }

    private void activateSelected() {
        if (selectedIndex > 0) {
            // The cursor is 1-based, so cursor 1 maps to element 0. A cursor of 0 means the list
            // is empty and nothing is done.
            GameStateScreen pItem = (GameStateScreen) items.elementAt(selectedIndex - 1);
            panel = pItem;
            // An entry that is already on is not toggled when items.size() - scrollOffset3 has
            // reached limit, and Texts.text1 is shown instead.
            if (pItem.stackable && items.size() - scrollOffset3 >= limit) {
                messageBox.show(Texts.text1);
            } else {
                boolean bl = true;
                // If toggleBuilding returns false, the entry was off and is turned on here, but
                // only if its sortOrder fits within budget.
                if (!toggleBuilding(pItem)) {
                    if (pItem.sortOrder <= budget) {
                        // Turning an entry on first switches off the other entries of its type and
                        // removes them from the count. For example, with scrollOffset3 at 3 and
                        // one other type-2 entry on, the count drops to 2 and then returns to 3.
                        int count = countActiveOfType(pItem.type);
                        scrollOffset3 -= count;
                        loadEquipment(pItem.type, flagK, pItem.value, false, false, 0);
                        pItem.stackable = true;
                        scrollOffset3++;
                        selectionChanged = true;
                    } else {
                        // When the entry costs more than budget, nothing changes: no event is sent
                        // and lastTickTime2 is kept.
                        bl = false;
                    }
                } else {
                    selectionChanged = false;
                    scrollOffset3--;
                }
                if (bl) {
                    sendEvent(33);
                    // frameCounter gets +8 only when defaultPhase goes from 0 to 1, and -8 only
                    // when it goes from 1 to 0. The next line then sets defaultPhase to match
                    // stackable.
                    if (pItem.type == 7) {
                        if (defaultPhase == 0) {
                            if (pItem.stackable) {
                                frameCounter += 8;
                                defaultPhase = 1;
                            }
                        } else if (!pItem.stackable) {
                            frameCounter -= 8;
                            defaultPhase = 0;
                        }
                        defaultPhase = pItem.stackable ? 1 : 0;
                    }
                    lastTickTime2 = 0L;
                }
            }
            // The bonus update runs on every path, including the limit message and the over-budget
            // case, so it always matches the entry's current state.
            switch (pItem.type) {
                case 1:
                    bonus1 = pItem.stackable ? pItem.value : 0;
                    break;
                case 2:
                    bonus2 = pItem.stackable ? pItem.value : 0;
                    break;
                case 3:
                    bonus3 = pItem.stackable ? pItem.value : 0;
                    break;
                case 4:
                    bonus4 = pItem.stackable ? pItem.value : 0;
                    break;
                case 5:
                    bonus5 = pItem.stackable ? pItem.value : 0;
                    break;
                case 6:
                    bonus6 = pItem.stackable ? pItem.value : 0;
                    break;
                case 7:
                    bonus7 = pItem.stackable ? pItem.value : 0;
                    break;
                case 8:
                    bonus8 = pItem.stackable ? pItem.value : 0;
                    break;
            }
        }
    }

    /**
     * Searches backpackA by id, while findSubItem searches backpackB. Both return the first match
     * or null.
     */
    private Selection findMainItem(int id) {
        Selection item = null;
        for (int i = 0; i < backpackA.size(); i++) {
            item = (Selection) backpackA.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private Selection findSubItem(int id) {
        Selection item = null;
        for (int i = 0; i < backpackB.size(); i++) {
            item = (Selection) backpackB.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Clears the alternate sprites, counters, flags and both backpacks. The building lists,
     * categories and cursor are left as they are.
     */
    private void clearState() {
        altShoulderSprite = null;
        altHelmetSprite = null;
        altBreastplateSprite = null;
        altGloveSprite = null;
        altLegedSprite = null;
        altBootSprite = null;
        altArmedSprite = null;
        altSwordSprite = null;
        altShieldSprite = null;
        bannerSprite1 = null;
        coinCount = 0;
        experience = 0;
        keyCount = 0;
        coinCount2 = 0;
        ammoCount = 0;
        gemCount = 0;
        agility = 0;
        boostCount = 0;
        moveCount = 0;
        tally = 0;
        currentSlot = null;
        currentItemId = 0;
        dirty = false;
        built = false;
        flagL = false;
        flagN = false;
        backpackA.removeAllElements();
        backpackB.removeAllElements();
    }

    /**
     * animState2 is set before clearState runs. In demo mode the fixed, non-scrolling Texts.text11
     * is shown. Otherwise Texts.text12 is shown, with savedName appended when one exists. Keys are
     * reset last.
     */
    private void showIntro() {
        animState2 = 5;
        clearState();
        if (demoMode) {
            messageBox.showText(Texts.text11, 88, 110, 117, 110, 3, true, 3);
            messageBox.scrollable = false;
            messageBox.align = 1;
        } else {
            String s = Texts.text12;
            if (savedName != null) {
                s = s + savedName;
            }
            messageBox.showTextWithGap(s, 2);
        }
        GameScreen.resetKeys(holder);
    }
}
