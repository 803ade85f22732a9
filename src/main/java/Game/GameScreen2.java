/*
 * Holds the state of a screen controller for a MIDP (javax.microedition.lcdui) game: fonts,
 * images, sprites, buttons, forms, lists, text fields, counters, timers and many Vectors and
 * Hashtables. The constructor first gives every field a default, then
 * builds six proportional fonts and hands two of them to the Battlefield in chatPanel. It then
 * calls loadLanguage(), getClientVersion() and getPartner(), splits the version text into three
 * numbers, and seeds settingsRows with fourteen strings. Because the class implements
 * CommandListener and unnamed.Listener, the LCDUI commands it holds and the other listener source
 * can call back into it.
 */
package Game;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import unnamed.Button;
import unnamed.ImageLoader;
import unnamed.Listener;
import unnamed.NetworkClient;
import unnamed.PakEntry;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import unnamed.KeyValue;
import unnamed.MenuNode;
import unnamed.XmlReader;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import unnamed.BitmapFont;
import unnamed.AnimatedSprite;
import unnamed.ListMenu;
import unnamed.RecordList;
import unnamed.RecordStoreList;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import javax.microedition.rms.RecordStoreFullException;
import unnamed.Cipher;
import unnamed.SpriteSheet;
import unnamed.ListScroller;
import unnamed.Palette;
import unnamed.Tile;
import unnamed.NamedEntry;
import unnamed.ClipStack;

/**
 * Final and package-private, so it cannot be subclassed and only classes in package Game can
 * create it; each instance stays tied to one GameScreen through the final screen field.
 */
final class GameScreen2 implements unnamed.Listener, CommandListener {
    /**
     * Shared GameScreen that holds the last paint time and key state; its headerHeight value is used
     * here as the height of the header box on the list screens.
     */
    /**
     * Its headerHeight field is added as a vertical offset in every box calculation.
     */
    /**
     * Supplies the last paint time for the animation and headerHeight, which drawFrame uses as the
     * top offset of its header.
     */
    /**
     * Supplies the paint timestamps for animation and the header height via headerHeight.
     */
    /**
     * Its headerHeight value is used throughout as the height of the header strip.
     */
    private final GameScreen screen;
    private Canvas canvas;
    /**
     * Font set on the Graphics at the start of drawRows, so the rows of kinds 20 and 21, which use
     * graphics.drawString, measure and draw with it.
     */
    private Font font;
    private Font fontSmallPlain;
    private Font fontMedium;
    private Font fontMediumPlain;
    private Font fontLarge;
    private Font fontLargePlain;
    /**
     * Reset on every drawScreen to the paint time plus timeOffsetMinutes minutes; calendar is set from it
     * right after.
     */
    /**
     * clockDate is stamped once, at construction. calendar is built for the device's default time
     * zone, so any date it yields follows local time rather than UTC.
     */
    private Date clockDate;
    private Calendar calendar;
    /**
     * Persisted as settings slot 6; when it is null at save time it is first filled from
     * generateSessionKey.
     */
    private String deviceId;
    private int frameCount;
    private boolean paused;
    private long lastTickTime;
    private Image backgroundImage;
    private Image cursorImage;
    private Image cursorImage2;
    /**
     * Drawn centred on its own on screen 3.
     */
    private Image logoImage;
    /**
     * Network client; connectToServer leaves it null when neither host connects, and reset sets it to
     * null after closing it.
     */
    /**
     * Package-visible and left null by the constructor, so it holds nothing until other code in
     * Game assigns it.
     */
    unnamed.NetworkClient networkClient;
    private String serverHostName;
    private String serverIpAddress;
    /**
     * The same port is used for both connection attempts in connectToServer.
     */
    private int hostPort;
    /**
     * Compared with the owner id of a kind-10 row; together with a disabled tile it switches that
     * row's label to font 0 instead of font 1.
     */
    /**
     * Starts at -1, unlike most int counters here, which start at 0 or 100.
     */
    private int ownPlayerId;
    /**
     * playerLevel and playerDamage are the two numbers printed on the stats page.
     */
    private int playerLevel;
    private String playerName;
    private String nickName;
    /**
     * Written to the account store only while savePassword is true; loadAccount also derives maskedPassword from
     * its length.
     */
    private String password;
    private String confirmPasswordText;
    private String maskedPassword;
    private String maskedConfirmPassword;
    private int partnerId;
    private String oldPassword;
    private String maskedOldPassword;
    private String newPassword;
    private String maskedNewPassword;
    private String repeatedNewPassword;
    private String maskedRepeatedNewPassword;
    /**
     * Added to baseHealth to give the maximum shown on the player health bar.
     */
    private int healthBonus;
    private int baseHealth;
    /**
     * Player's current health value; the death branch of the animation clamps it to 0 when it
     * drops to 0 or below.
     */
    /**
     * Counter of the ownPlayerId side: raised by heals and lowered by damage in applyHit, which
     * never leaves it below zero.
     */
    private int playerHealth;
    /**
     * Maximum of the second player bar; that bar is always drawn as 0 out of this value.
     */
    private int limitCount;
    private int level2;
    private int playerExp;
    /**
     * playerExpFrom and playerExpTo bound the band the first stats bar fills across; playerExp is the position
     * inside it.
     */
    private int playerExpFrom;
    private int playerExpTo;
    /**
     * Chooses style 2 instead of 0 for the player health bar.
     */
    private boolean built;
    /**
     * Both dirty and built are cleared by clearBattleState.
     */
    /**
     * When set, flagIcons[0] is drawn at the top-left of the player side.
     */
    private boolean dirty;
    /**
     * When set, flagIcons[2] is drawn, shifted right past flagIcons[0] when that icon is also
     * shown.
     */
    private boolean hasSpear;
    private int playerDamage;
    /**
     * Selects the score that screen 11 measures and draws in its header.
     */
    private int money;
    /**
     * activateSelected compares this with items.size() - wornCount to decide whether an entry
     * that is already on may be toggled.
     */
    private int bagCapacity;
    /**
     * Upper bound printed beside the accessory count on screen 7, view 2.
     */
    private int goodsLimit;
    /**
     * Count of entries in items whose worn flag is on. activateSelected raises it when an
     * entry turns on and lowers it when one turns off, and removeWearableById lowers it when an
     * active entry is deleted.
     */
    private int wornCount;
    private int discardAmount;
    /**
     * Set to true when activateSelected turns an entry on, and to false when it turns one off.
     */
    private boolean itemWorn;
    private ListPanel chosenItem;
    /**
     * While true, screen 16 shows no countdown.
     */
    private boolean isGhost;
    /**
     * mainForm and nameField are package-visible and never assigned in the constructor, so both
     * are null until something in Game sets them. form, choiceList and the two Commands are
     * private and are also not built here.
     */
    Form mainForm;
    private Form form;
    TextField nameField;
    private List choiceList;
    private Command okCommand;
    private Command backCommand;
    /**
     * Scrolling panel painted by screen 9, which also reads its count, heights and scroll position
     * for the header and scroll bar.
     */
    private Battlefield chatPanel;
    private int moderatorLevel;
    /**
     * Base body animation of the player figure; its getStepAt/getFrame results pick the frames for
     * every player layer.
     */
    private unnamed.AnimatedSprite playerBodySprite;
    private unnamed.AnimatedSprite hairSprite;
    private unnamed.AnimatedSprite breastplateSprite;
    private unnamed.AnimatedSprite helmetSprite;
    private unnamed.AnimatedSprite leggingsSprite;
    private unnamed.AnimatedSprite bootSprite;
    private unnamed.AnimatedSprite shoulderSprite;
    private unnamed.AnimatedSprite armedSprite;
    private unnamed.AnimatedSprite swordSprite;
    private unnamed.AnimatedSprite shieldSprite;
    private unnamed.AnimatedSprite buttonExtra;
    /**
     * Filled only by reloadHearSprites with the same Button objects held in hairSpritesById, each
     * inserted at the front.
     */
    private Vector hairSprites;
    /**
     * Zero means no start time yet; drawCharacterScreen sets it on its first call, and later calls pass
     * the time elapsed since then to playerBodySprite.update.
     */
    /**
     * Paint time at which the current character animation run started. Zero means not started yet,
     * and drawClothesInventory sets it on its first paint.
     */
    /**
     * Time the current player animation state started; 0 until the first paint sets it.
     */
    /**
     * The paint time when the current animation run began; 0 means the run has not started.
     */
    private long playerAnimStart;
    /**
     * Raised by 8 while an active type-7 entry exists and lowered by 8 when that entry goes off or
     * is removed. weaponPhase records whether the 8 is currently added.
     */
    /**
     * Animation sequence handed to playerBodySprite. A restart sets it to weaponPhase times 8.
     */
    /**
     * Player animation state packed as weaponPhase << 3 plus a sub-state from 0 to 7, so phase 1
     * uses states 8 to 15. State 7 of a phase is the one entered when health has reached 0.
     */
    /**
     * The current animation phase. drawStatsPage resets it to weaponPhase times eight after a run
     * ends.
     */
    /**
     * Pose of the ownPlayerId side, packed as pose + (weaponPhase << 3). applyHit uses 1 to 3
     * for attacks, 4 and 5 for hitResult outcomes 1 and 2, and 6 for a damaging hit, and zeroes
     * playerAnimStart with each change.
     */
    private int playerAnimState;
    private boolean playerIsMale;
    /**
     * One-based: it indexes raceImages as race - 1. A value of 1 selects the first pair of
     * messages and any other value selects the second.
     */
    private int race;
    private int hairId;
    /**
     * breastplateModel to shieldModel hold the model of the active entry of types 1 to 8, or 0 when no entry of
     * that type is on.
     */
    /**
     * Values paired with this side's own sprites (playerBodySprite, breastplateSprite, helmetSprite and
     * so on). When a selected slot asks for the same value with the same flip playerIsMale, applySelection
     * shares that sprite instead of loading another.
     */
    private int breastplateModel;
    private int helmetModel;
    private int leggingsModel;
    private int bootModel;
    private int shoulderModel;
    private int armedModel;
    private int swordModel;
    private int shieldModel;
    /**
     * Left pointing at the last hears node found by loadOptions or loadHearSprite, or null when
     * that lookup failed.
     */
    private unnamed.MenuNode hairsNode;
    /**
     * Rebuilt by loadOptions with one OptionEntry per hear element of the chosen gender.
     */
    /**
     * Read by index as SaveRecord elements; name, title, level, gold and id of each record drive
     * reloadHearSprites.
     */
    private EntryComparator hairOptions;
    /**
     * Maps a record id, as an Integer, to its Button; cleared and rebuilt by reloadHearSprites.
     */
    private Hashtable hairSpritesById;
    /**
     * items, repairList, goodsList and presentList hold ListPanel entries that are looked
     * up by their id field.
     */
    private Vector items;
    private Vector achievements;
    /**
     * Preallocated; its length decides how many entries loadQuestIcons reads from icons_quest.pak.
     */
    /**
     * Row icons for kind 5, indexed by each Token's iconIndex; an iconIndex at or past the array length, or a
     * null slot, means the row is drawn with no icon and its text starts at the icon column.
     */
    private Image[] questIcons;
    private Vector repairList;
    /**
     * Its size is the count shown on screen 7, view 2.
     */
    private Vector goodsList;
    private Vector presentList;
    private boolean playerSuperPunch;
    /**
     * Replaced by loadBeast only when a matching beast with a main pak is found; otherwise it
     * keeps its previous value.
     */
    private unnamed.AnimatedSprite altBodySprite;
    private unnamed.AnimatedSprite altHairSprite;
    /**
     * Filled by loadEquipment when thisPlayer is true; the non-alt fields such as
     * breastplateSprite, helmetSprite and leggingsSprite receive the same categories otherwise.
     */
    private unnamed.AnimatedSprite altBreastplateSprite;
    private unnamed.AnimatedSprite altHelmetSprite;
    private unnamed.AnimatedSprite altLeggingsSprite;
    private unnamed.AnimatedSprite altBootSprite;
    private unnamed.AnimatedSprite altShoulderSprite;
    private unnamed.AnimatedSprite altArmedSprite;
    private unnamed.AnimatedSprite altSwordSprite;
    private unnamed.AnimatedSprite altShieldSprite;
    /**
     * Start time of the current opposing animation state, used the same way as playerAnimStart for
     * the player.
     */
    private long altAnimStart;
    /**
     * Opposing animation state, packed like playerAnimState but on altPhase: altPhase << 3 plus a
     * sub-state from 0 to 7.
     */
    /**
     * Pose of the selected slot, packed like playerAnimState but with altPhase above the low three
     * bits; altAnimStart is zeroed whenever it changes.
     */
    private int altAnimState;
    /**
     * Flip state the selected slot's sprites were last built for; a change forces applySelection to
     * reload them.
     */
    private boolean altIsMale;
    private int altRace;
    /**
     * Together with altBreastplateModel, altHelmetModel, altLeggingsModel, altBootModel, altShoulderModel, altArmedModel, altSwordModel,
     * altShieldModel and altRace, holds the slot value each alt sprite was last built for. An unchanged
     * value with an unchanged flip keeps the cached sprite.
     */
    private int altHairModel;
    private int altBreastplateModel;
    private int altHelmetModel;
    private int altLeggingsModel;
    private int altBootModel;
    private int altShoulderModel;
    private int altArmedModel;
    private int altSwordModel;
    private int altShieldModel;
    private Vector monsterList;
    private int altPhase;
    private String cardName;
    private int cardExp;
    private int cardExpTo;
    private int cardExpFrom;
    private int enemyMaxHp;
    /**
     * Opposing side's current value shown against enemyMaxHp; clamped to 0 on the death branch
     * like playerHealth.
     */
    private int enemyHp;
    private int cardLevel;
    private int cardDamage;
    private int cardMonsterId;
    private boolean enemySuperPunch;
    /**
     * skin is package-visible and starts null. barSkin and battleBarSkin are private and also start
     * null.
     */
    private unnamed.ListMenu tabBar;
    /**
     * Sprite sheet whose numbered parts form every frame, bar and border; the widths and heights
     * of its parts drive all of the layout arithmetic below.
     */
    /**
     * Holds the region sizes from which the text box cases derive boxX, boxY, boxWidth and
     * boxHeight.
     */
    /**
     * Skin for the selection highlight: regions 24 and 25 are the left top and bottom corners, 26
     * and 27 the right ones, and region 28 is the vertical edge tile; its width also sets the
     * row's left inset and usable width.
     */
    /**
     * Region sheet for the screen chrome: caps, edges, scroll bar pieces and the highlight frame.
     */
    /**
     * Source of every border, strip and arrow region; its region sizes drive all of the layout
     * arithmetic above.
     */
    unnamed.SpriteSheet skin;
    private unnamed.SpriteSheet barSkin;
    /**
     * Filled from icons_shop.pak at the end of loadGui; its length sets how many entries are read.
     */
    /**
     * Three icons: index 0 follows the high part of an amount, 1 the middle part and 2 the low
     * part.
     */
    /**
     * Small images drawn after the count parts in kind-4 rows: slot 0 after the first part, 1
     * after the second, 2 after the third.
     */
    private Image[] coinIcons;
    /**
     * Icon that takes the clock's place in the soft-key bar while blinking.
     */
    private Image unreadMailIcon;
    /**
     * The guiImages arrays are preallocated, and their lengths decide how many gui.pak entries
     * loadGui consumes, so a length that differs from the pak shifts every later read.
     */
    private Image[] guiImages;
    private Image[] raceImages;
    /**
     * Only slot 0 is used here: the marker drawn for a visible entity in kind-21 rows.
     */
    private Image[] guiImagesC;
    /**
     * Icons chosen by a 1-based number (iconIndex, state or iconIndex minus one) in kinds 15, 21
     * and 22; a number outside the array lands in a caught exception, so the row simply has no
     * icon.
     */
    private Image[] guiImagesD;
    /**
     * Kind-21 icons: slot 1 + rankIcon for a positive rankIcon and slot levelIcon - 1 for a positive levelIcon, so rankIcon = 1 uses
     * slot 2 and levelIcon = 1 uses slot 0.
     */
    /**
     * Icon images for list rows, indexed by levelIcon - 1 and by rankIcon + 1 in drawChatUserList.
     */
    private Image[] guiImagesE;
    /**
     * Optional image drawn at the start of the second line of every kind-22 row; when it is null,
     * the caption starts at the icon column.
     */
    private Image extraImage;
    private Image background;
    /**
     * Text centred in the header box of screen 8.
     */
    private String locationName;
    private int locMenuTopIndex;
    private int travelTargetId;
    private int currentMusicId;
    private Vector buildingList;
    /**
     * Start of the 30 second countdown on screen 16.
     */
    private long arrivalTime;
    /**
     * 0 means the screen 8 animation has not started yet; the first paint that shows the sprite
     * sets it.
     */
    private long animStartTime;
    /**
     * Optional animation drawn above the list on screen 8; it is skipped when null or when it has
     * no frames.
     */
    private unnamed.AnimatedSprite locMenuTopSprite;
    /**
     * Prepended as-is to the name for resources read from storage 1. It must already contain any
     * separator that is needed, because openResource adds none.
     */
    private String resourcePrefix;
    /**
     * Name of the account store, whose slots are nick name, password, then one record per saved
     * name.
     */
    private String accountStoreName;
    /**
     * Name of the settings store with twelve positional slots.
     */
    private String settingsStoreName;
    /**
     * Maps resource names to PakEntry records. openResource casts each value to PakEntry, so
     * storing any other type here would throw ClassCastException on lookup.
     */
    /**
     * Maps a pak file name to its PakEntry; filled from paks.xml first, then updated or extended
     * from stored index records.
     */
    private Hashtable cache;
    private String pakIndexStorePrefix;
    /**
     * Stores whose names start with pakIndexStorePrefix; element 0 holds the index records (type,
     * version, payload record id, file name) that loadPakIndex enumerates and saveToRecordStore
     * patches.
     */
    /**
     * Element 0 of this list is the data record store that saveInRMS and clearPakInRMS work on;
     * its name is pakIndexStorePrefix, which clearPakInRMS deletes.
     */
    private unnamed.RecordStoreList pakIndexStores;
    private String pakDataStorePrefix;
    /**
     * Holds RecordStore objects; readRecord casts the element at the index it is given.
     */
    /**
     * Stores whose names start with pakDataStorePrefix; they receive the raw pak payloads, so the
     * payload id in an index record points into one of these.
     */
    /**
     * Element 0 of this list is the index record store that pairs with the data store; each
     * PakEntry's indexRecord points into it, and its name is pakDataStorePrefix.
     */
    private unnamed.RecordStoreList pakDataStores;
    /**
     * Emptied together with the cache when the stores are wiped, so nothing queued refers to
     * deleted records.
     */
    private Vector downloadQueue;
    private int downloadTotal;
    /**
     * Set when appending a new pak fails because a record store is full.
     */
    private boolean storageFullNotice;
    /**
     * updateStorageSize stores the summed byte size of four record stores here, or 0 if any of
     * them cannot be opened.
     */
    private int storageSize;
    private String outgoingText;
    private int targetId;
    private int muteMinutes;
    /**
     * When not zero on entry to screen 10 or 27, is treated as the id of a record to select, and
     * is then set back to 0 so the request applies once.
     */
    private int idToSelect;
    /**
     * Pop-up menu; while it is open, most screens swap their soft-key labels and draw its items
     * over the screen.
     */
    /**
     * Pop-up menu shared by every sub-screen; its selecting flag decides whether an update method
     * handles its own keys or hands the frame to handleInput.
     */
    private SelectionList menu;
    private unnamed.Button menuSeparator;
    /**
     * These button fields stay null until initOptions has run.
     */
    private unnamed.Button registrationButton;
    private unnamed.Button loginButton;
    private unnamed.Button writeToAllButton;
    private unnamed.Button chatUsersButton;
    private unnamed.Button labelButton6;
    private unnamed.Button moderationButton;
    private unnamed.Button historyButton;
    private unnamed.Button chatWarningButton;
    private unnamed.Button mute1MinuteButton;
    private unnamed.Button mute5MinutesButton;
    private unnamed.Button mute15MinutesButton;
    private unnamed.Button mute30MinutesButton;
    private unnamed.Button mute1HourButton;
    private unnamed.Button mute3HoursButton;
    private unnamed.Button mute12HoursButton;
    private unnamed.Button mute24HoursButton;
    private unnamed.Button chatBanButton;
    private unnamed.Button chatRulesButton;
    private unnamed.Button privateMessageButton;
    private unnamed.Button writeToUserButton;
    private unnamed.Button chatUserMailButton;
    private unnamed.Button playerProfileButton;
    private unnamed.Button clothesButton;
    private unnamed.Button goodsButton;
    private unnamed.Button presentsButton;
    private unnamed.Button dressButton;
    private unnamed.Button discardButton;
    private unnamed.Button itemInfoButton;
    private unnamed.Button shopBuyButton;
    private unnamed.Button shopInfoButton;
    private unnamed.Button repairButton;
    private unnamed.Button sellButton;
    private unnamed.Button enterBuildingButton;
    private unnamed.Button buildingInfoButton;
    private unnamed.Button questInfoButton;
    private unnamed.Button attackButton;
    private unnamed.Button monsterInfoButton;
    private unnamed.Button moveButton;
    private unnamed.Button exitInfoButton;
    private unnamed.Button rewardInfoButton;
    private unnamed.Button paramsButton;
    private unnamed.Button rewardsButton;
    private unnamed.Button perksButton;
    private unnamed.Button wizardsButton;
    private unnamed.Button giftsButton;
    private unnamed.Button levelPagesButton;
    private unnamed.Button battlesButton;
    private unnamed.Button createBattleButton;
    private unnamed.Button joinBattleButton;
    private unnamed.Button openMailButton;
    private unnamed.Button answerMailButton;
    private unnamed.Button deleteMailButton;
    private unnamed.Button playerMailButton;
    private unnamed.Button playerToFriendButton;
    private unnamed.Button playerToEnemyButton;
    private unnamed.Button playerToNeutralButton;
    private unnamed.Button sendSmsButton;
    private unnamed.Button smsInfoButton;
    private unnamed.Button friendsButton;
    private unnamed.Button enemiesButton;
    private unnamed.Button inviteButton;
    private unnamed.Button changeNoteButton;
    private unnamed.Button relationToFriendButton;
    private unnamed.Button relationToEnemyButton;
    private unnamed.Button relationToNeutralButton;
    private unnamed.Button applyItemButton;
    private unnamed.Button pagesHelpButton;
    private unnamed.Button defaultPagesButton;
    private unnamed.Button npcBuyButton;
    private unnamed.Button npcGoodsInfoButton;
    private unnamed.Button giftButton;
    private unnamed.Button profileParamsButton;
    private unnamed.Button profileGiftsButton;
    private unnamed.Button profileBattlesButton;
    private unnamed.Button selectGiftButton;
    private unnamed.Button writeGiftTextButton;
    private unnamed.Button sendGiftButton;
    private unnamed.Button deleteGiftButton;
    private unnamed.Button giftInfoButton;
    /**
     * Shown, prefixed with "v", in the lower right of screen 4's frame.
     */
    private String versionText;
    private int versionMajor;
    private int versionMinor;
    private int versionPatch;
    /**
     * Records the value of the last command drawn.
     */
    /**
     * Id of the screen in use; 27 is the one whose selection follows changes to locationPlayers.
     */
    private int screenId;
    /**
     * Stays 1 while a type 7 item has been applied, and playerAnimState moves by 8 when it changes.
     */
    /**
     * Either 1 or 0, showing whether a type-7 entry has added its 8 to playerAnimState.
     */
    private int weaponPhase;
    /**
     * Index of the highlighted field on screens 4 and 5; on screen 4, value 2 selects the button.
     */
    /**
     * Zero adds no extra layer; a positive value is a one-based index into hairSprites.
     */
    /**
     * Index of the highlighted field in paintPasswordChange: 0, 1 or 2 for the first, second and third
     * bar.
     */
    private int activeOption;
    /**
     * Chooses which of the three stacked tabs gets the arrows and the highlighted label row, from
     * 0 to 2.
     */
    /**
     * Which of the three counter boxes is highlighted, from 0 to 2; any other value highlights
     * none.
     */
    private int tabIndex;
    /**
     * Records the state chosen through requestShopGoods before event 60 is sent.
     */
    private int shopCategory;
    private Vector shopGoods;
    private Vector rewardList;
    /**
     * Holds ChatMessage entries, which are matched by their own id.
     */
    private Vector giftList;
    private Vector opponentStats;
    private Vector exitList;
    private long waitStartTime;
    /**
     * When true, drawScreen ends with the busy overlay over the whole frame.
     */
    /**
     * busy and messageBox are package-visible, so other classes in Game can read the flag and
     * reach the TextPanel directly.
     */
    boolean busy;
    /**
     * Message box painted over any screen while visible; its dialogKind value also fixes the soft-key
     * labels on screens 11 and 17.
     */
    TextPanel messageBox;
    /**
     * Overlay drawn after the message box whenever its shown flag is set.
     */
    private MessagePanel animator;
    private unnamed.AnimatedSprite waitSprite;
    /**
     * On screen 27 this is 1-based, so entry index selectedIndex - 1 is selected, and 0 means the
     * list is empty.
     */
    /**
     * Is 1-based, with 0 meaning the list is empty, so selectedIndex n refers to element n - 1.
     */
    /**
     * 1-based cursor into the active list, running from 1 to list.size(). The value 0 means the
     * list was empty when the cursor was last set.
     */
    /**
     * 1-based index of the selected row: row r is selected when r + 1 equals it, and 0 or less
     * selects nothing and turns off the scroll adjustment.
     */
    /**
     * The 1-based highlighted settings row, which picks the soft-key labels in drawSettings.
     */
    /**
     * On screen 27 this is 1-based, so entry index selectedIndex - 1 is selected, and 0 means the
     * list is empty.
     */
    private int selectedIndex;
    /**
     * Vertical scroll of the list in pixels, added to every row's y; it is zero or negative
     * whenever drawRows has adjusted it, because it only moves rows up.
     */
    private int listScrollOffset;
    /**
     * Horizontal text offset for the selected row, read right after scrollText so that only that
     * row's first line moves sideways.
     */
    /**
     * Horizontal pixel offset of the marquee label, zero or negative. It persists across frames so
     * the scroll carries on.
     */
    /**
     * Horizontal marquee offset of the selected line, never positive: it runs from 0 down to limit
     * - textWidth and back.
     */
    private int marqueeOffset;
    /**
     * Marquee direction: positive while the label moves left, otherwise while it moves back right.
     */
    /**
     * Marquee phase: 1 while the text slides left (and after any selection change), -1 while it
     * returns.
     */
    private int scrollDirection;
    /**
     * Paint time at which the current marquee leg began.
     */
    private long scrollStartTime;
    private long pauseTime;
    private long scrollInterval;
    private int actionCount;
    /**
     * Copied back into enemyHp and enemyMaxHp each time applySelection runs with a non-zero
     * opponentId.
     */
    private int savedW;
    private int savedV;
    private boolean wasPaused;
    private boolean confirmed;
    /**
     * Set when the player's animation or effect has finished; together with enemyDone it gates the
     * next queued action.
     */
    private boolean selfDone;
    /**
     * Set when the opposing animation or effect has finished, or at once when hasSpecial is set
     * but altBodySprite is null, so a missing sprite can't stall the exchange.
     */
    private boolean enemyDone;
    /**
     * Decides which side the damage number appears over and which side's finish clears hitDamage
     * and healAmount.
     */
    private boolean attackTurn;
    private unnamed.AnimatedSprite selectorSprite;
    private unnamed.AnimatedSprite superPunchSprite;
    private unnamed.Palette palette;
    private int choiceIndex;
    /**
     * Battle step: 3 while an exchange is resolving, 1 while selectorSprite shows choiceIndex (not
     * in auto battle), and set to 2 once the queue is empty and fewer than two actions were
     * counted.
     */
    private int choiceCount;
    private boolean autoBattle;
    private boolean battleWon;
    /**
     * Only its width is used here, to size the progress bars of kinds 8 and 9.
     */
    private Image battleBackground;
    /**
     * Bar skin for kinds 8 and 9: regions 7 and 6 draw the track and fill normally, regions 11 and
     * 10 when the row's visible2 flag is set, and regions 0, 1 and 4 shorten the bar width.
     */
    /**
     * Region sheet for the bars drawn by drawFrame.
     */
    private unnamed.SpriteSheet battleBarSkin;
    /**
     * Flags drawn right of the progress bar in kinds 8 and 9: slot 0 for an active row and slot 2
     * for a dead one.
     */
    private Image[] flagIcons;
    private Vector teamOne;
    private Vector teamTwo;
    /**
     * List mode chosen by dispatchAction. Cases 7, 9, 11, 12 and 13 set it to 0, 1, 3, 4 and 5.
     */
    /**
     * Selects what drawBattle paints: 0 is the battle view, 1, 3, 4 and 5 are panels.
     */
    private int battleView;
    /**
     * Number drawn with a minus sign; cleared when the side it is shown over finishes animating.
     */
    private int hitDamage;
    private int healAmount;
    private Vector battleLog;
    private int opponentId;
    private Selection opponentCard;
    /**
     * Must be allocated before loadPunchImages, whose loop reads one pack entry per array slot.
     */
    /**
     * Kind-10 icons indexed by the tile's kind; an index past the end or a null slot leaves the
     * row without an icon.
     */
    /**
     * icons[3] sets the cell size for the icon grid and is also the image shown for every slot of
     * a disabled entry.
     */
    private Image[] icons;
    private int minLevel;
    private int maxLevel;
    private int teamSize;
    private int joinedTeam;
    private int battleMapNumber;
    private int activeSession;
    private int lastSelected;
    private int pendingSession;
    /**
     * Its size is printed in the header of screen 18.
     */
    private Vector chatList;
    /**
     * Value 0 puts the cursor on teamOne and value 1 on teamTwo; see cases 15 and 16 of
     * dispatchAction.
     */
    private int shownTeam;
    /**
     * System time from which drawTimer counts its 30 second window.
     */
    private long turnStartTime;
    private int moneyReward;
    private int expReward;
    /**
     * Gates all handling of the opposing figure (altBodySprite and its layers).
     */
    private boolean hasSpecial;
    private String savedName;
    private boolean joiningLobby;
    private int bagUsesLeft;
    private boolean animating;
    private ListPanel pendingItem;
    /**
     * One-shot effect drawn over the player; advanced from selfEffectStart and dropped when its sequence
     * ends.
     */
    private unnamed.AnimatedSprite selfEffect;
    /**
     * One-shot effect drawn over the opposing figure; advanced from enemyEffectStart.
     */
    private unnamed.AnimatedSprite enemyEffect;
    private long selfEffectStart;
    private long enemyEffectStart;
    /**
     * Its name is shown in the header of screens 12 and 14.
     */
    private ClothesItem currentBuilding;
    private int buildingBackNumber;
    private int buildingPartNumber;
    private Image buildingBack;
    private unnamed.AnimatedSprite buildingPart;
    /**
     * Selects which view screen 7 paints.
     */
    /**
     * Tells the removers which list screen 7 is showing. Value 1 means items, 2 means
     * goodsList and 3 means presentList, and only that list's removal clamps the cursor.
     */
    private int listKind;
    /**
     * Selects which view screens 17 and 33 paint.
     */
    private int subState;
    private int mode;
    /**
     * Records which command pair cases 23 and 24 last placed in the menu, so the same pair is
     * never rebuilt twice in a row.
     */
    private int giftTab;
    private int giftRecipientId;
    private ListPanel selectedGift;
    private String giftText;
    /**
     * The 1-based position in quests of the entry shown by drawImageStrip.
     */
    private int listIndex;
    /**
     * The sixteen clothing vectors are only appended to by loadClothing, so each must exist before
     * loadAllClothing runs, and a second run would duplicate their entries.
     */
    /**
     * Per-gender ClothingItem lists searched by id in loadEquipment; each of the eight
     * categories has a men and a women list.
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
    private Vector leggingsWomen;
    private Vector bootsWomen;
    private Vector femaleShoulders;
    private Vector armsWomen;
    private Vector femaleSwords;
    private Vector femaleShields;
    private MidiPlayer soundManager;
    /**
     * Track id to track name, filled from the tracks section of sounds.xml.
     */
    private Hashtable soundNames;
    /**
     * Location type id to track id, both as Integers, filled from the locationtypes section of
     * sounds.xml.
     */
    private Hashtable locationTracks;
    private Vector settingsRows;
    private boolean soundEnabled;
    /**
     * Saved as a single byte, so values outside -128..127 wrap; for example 200 is stored and read
     * back as -56.
     */
    /**
     * A single value shared by settings rows 2 and 5, each with its own range.
     */
    /**
     * Volume from 0 to 100 in steps of 10; every change is also copied into soundManager.volume and
     * applied to player 1.
     */
    private int soundVolume;
    private boolean vibrationEnabled;
    /**
     * Besides being settings slot 2, decides whether saveAccount stores the real password or an empty
     * string.
     */
    private boolean savePassword;
    private boolean showClothes;
    /**
     * Minutes added to the paint time when the clock is shown.
     */
    /**
     * Stored through ByteIO.encodeInt, so unlike the one-byte fields it is not cut to a byte.
     */
    /**
     * timeOffsetMinutes and keepPacks are package-visible and start at 0 and false.
     * Time offset in minutes, always changed by 60 and shown as whole hours by getOptionValue.
     */
    int timeOffsetMinutes;
    /**
     * loadSettings accepts only 0, 1 or 2 from storage and falls back to 0.
     */
    /**
     * Selects the font pair in applyFontSet: 1 is medium, 2 is large, and 0 or any other value is
     * the small pair.
     */
    /**
     * Font size index: 0 small, 1 medium, 2 large; any other value is treated as 0.
     */
    private int chatFontSize;
    /**
     * When false, restoreMissingRecords copies no missing paks into storage.
     */
    boolean keepPacks;
    /**
     * Stored as an int; loadSettings replaces any value outside 50..1000 with 800.
     */
    /**
     * Both keyRepeatDelay and keyHoldDelay are pushed to midlet.input whenever an option step changes them.
     */
    /**
     * Both keyHoldDelay and keyRepeatDelay are pushed to screen.input whenever an option step changes them.
     */
    private int keyHoldDelay;
    /**
     * Stored as an int; loadSettings replaces any value outside 10..200 with 80.
     */
    private int keyRepeatDelay;
    /**
     * Copied into chatPanel.animated by loadSmiles, which decides whether smiley animation entries
     * are loaded or skipped.
     */
    private boolean animatedSmiles;
    private Timer refreshTimer;
    /**
     * reset sets its active flag.
     */
    private GameTimerTask healthRegenTask;
    private Vector quests;
    private Vector smsCategories;
    /**
     * Emptied by reset.
     */
    private Vector smsOffers;
    private Vector shownSmsOffers;
    private SmsMessage selectedSms;
    private int chosenSmsCategory;
    /**
     * Set by the catalog screen to 3 when smsCategories has more than one entry and to 1
     * otherwise.
     */
    /**
     * Value 3 makes kind 19 list smsCategories as one-line NamedId rows; any other value lists
     * shownSmsOffers as SmsMessage rows.
     */
    /**
     * State of handleSmsInput: 1 browses shownSmsOffers, 2 waits for selectedSms, 3 browses
     * smsCategories.
     */
    private int smsPage;
    private long smsSentTime;
    private Vector mails;
    /**
     * blinkEnabled, blinkStart and blinkPeriod together decide when the icon replaces the clock.
     */
    private boolean blinkEnabled;
    private long blinkStart;
    private long blinkPeriod;
    /**
     * Kind-20 mail icons: slot 1 for a read message and slot 0 for an unread one.
     */
    private Image[] mailIcons;
    private int inputFormKind;
    /**
     * languageIndex picks which of these labels the button on screen 4 shows, so it must stay a
     * valid index into the array.
     */
    private String[] languageLabels;
    private String[] languageCodes;
    /**
     * Index into languageCodes chosen by loadLanguage.
     */
    /**
     * Index into languageCodes chosen by loadLanguage.
     */
    private int languageIndex;
    private int chatMinLevel;
    private int mailMinLevel;
    private int giftMinLevel;
    private int intoGamePrice;
    /**
     * Public, so any class can read or set them; both are false when construction ends.
     */
    public boolean newVersionAnnounced;
    public boolean ready;
    private byte newVersionMajor;
    private byte newVersionMinor;
    private byte newVersionPatch;
    private String newVersionUrl;
    private String newVersionText;
    private unnamed.ListScroller textScroller;
    private Entity selectedPlayer;
    /**
     * Sorted case-insensitively by name; addEntity, removeEntity and findEntity all match entries on id.
     */
    private Vector locationPlayers;
    /**
     * FIFO of LayoutParams entries; one is removed from index 0 and passed to applyHit each time
     * both sides finish.
     */
    private Vector actionQueue;
    private int lastChoice;
    /**
     * Saved after the first two account records; loadAccount appends to it without clearing and skips
     * empty entries.
     */
    private Vector savedNames;
    private String questText;
    /**
     * Shared by loadFaq and loadChatRules, so it holds whichever text was loaded last.
     */
    private String bodyText;
    /**
     * The box fields and the two content fields are recomputed on entry to screens 23, 28, 34, 35
     * and 37, so they only describe the screen most recently entered.
     */
    private int boxX;
    private int boxY;
    private int boxWidth;
    /**
     * The visible height passed to the scroll bar.
     */
    private int boxHeight;
    /**
     * Written on each drawImageStrip paint as grid height plus text height.
     */
    /**
     * Pixel height of the scrolling body text, written during paint as line count times text
     * height. The scroll bar is drawn only when this exceeds the box height.
     */
    private int contentHeight;
    /**
     * The vertical scroll amount added to the grid origin, which moves both the icons and the
     * text.
     */
    /**
     * Vertical offset passed to drawTextBox and to the scroll bar, so text position and thumb
     * position stay in step.
     */
    private int contentOffset;
    private boolean isAdmin;
    private Vector contacts;
    private Vector visitHistory;
    /**
     * Category entries whose codes go to settings slot 5 as one byte each; their count is also
     * the record length loadSettings requires before it accepts stored ids.
     */
    private Vector categories;
    private String npcGreeting;
    private Vector npcGreetingOptions;
    private int npcFaceId;
    private String npcText;
    private Image npcFace;
    private Vector npcOptions;
    /**
     * While screenId is 35, tab 2 lets negative action codes open npcOptions entries in a
     * ListScroller.
     */
    /**
     * Chooses the body layout in paintBuildingDialog: 1 for scrolling text with an icon, 2 for a list of
     * entries, 3 for rows. Any other value draws only the header and the menu.
     */
    private int npcPage;
    /**
     * Rebuilt by loadSmiles with one ActionImage per smiley, made from its first code.
     */
    private Vector smileyTemplates;

    private String captionText;
    private String labelText;
    private int count;
    private int phase;
    private int screenType;
    private int selectionLimit;
    private int delay;
    private int cursorIndex;
    private int lineIndex;
    private int listOffset;
    private int startIndex;
    private int animIndex;
    private String login;
    private int port;
    private String host;
    private String sessionKey;
    private String serverName;
    private String nickname;
    private int retryCount;
    private Form editForm;
    private int scrollLimit;

    private int itemCounter;
    private int pageCount;

    /**
     * Frame height in pixels. Every vertical layout is measured from it, usually by subtracting
     * the bottom bar's skin regions 2, 5 and 3.
     */
    private static final int FRAME_HEIGHT = 220;

    /**
     * Frame width in pixels. Half of it, 88, is the centre x used by the form labels and the
     * wait-screen image.
     */
    private static final int FRAME_WIDTH = 176;

    private int userKind;

    private String userName;

    private int userTimestamp;

    private int createBookCost;

    private int useGoodsCost;

    private int activateBookCost;

    private int applyPerformCost;

    private int bookCloseLoss;

    private int lastEventCode;
    /**
     * Takes the owning GameScreen and the Canvas to draw on. screen is final and is set first. The
     * canvas field is written as null in the default block and receives the argument only near the
     * end, so everything created in between sees no canvas.
     */
    public GameScreen2(GameScreen gameScreen, Canvas canvas) {
        this.screen = gameScreen;
        this.canvas = null;
        this.clockDate = new Date();
        this.calendar = Calendar.getInstance(TimeZone.getDefault());
        this.deviceId = null;
        // frameCount starts at 20 and paused at false; lastTickTime starts at 0L, so the first
        // time difference measured from it would span the whole clock value.
        this.frameCount = 20;
        this.paused = false;
        this.lastTickTime = 0L;
        this.networkClient = null;
        this.serverHostName = "localhost";
        this.serverIpAddress = "127.0.0.1";
        this.hostPort = 19900;
        this.ownPlayerId = -1;
        this.playerLevel = 1;
        this.playerName = "";
        this.nickName = "";
        this.password = "";
        this.confirmPasswordText = "";
        this.maskedPassword = "";
        this.maskedConfirmPassword = "";
        // Default of 1; the result of getPartner() replaces it at the end of the constructor.
        this.partnerId = 1;
        this.oldPassword = "";
        this.maskedOldPassword = "";
        this.newPassword = "";
        this.maskedNewPassword = "";
        this.repeatedNewPassword = "";
        this.maskedRepeatedNewPassword = "";
        this.healthBonus = 0;
        this.baseHealth = 100;
        this.playerHealth = 100;
        this.limitCount = 100;
        this.level2 = 0;
        this.playerExp = 0;
        this.playerExpFrom = 0;
        this.playerExpTo = 100;
        this.built = false;
        this.dirty = false;
        this.hasSpear = false;
        this.playerDamage = 1;
        this.wornCount = 0;
        this.discardAmount = 0;
        this.itemWorn = false;
        this.chosenItem = null;
        this.isGhost = false;
        this.okCommand = null;
        this.backCommand = null;
        // The Battlefield is created here, but its fonts are only assigned after the Font objects
        // exist further down.
        this.chatPanel = new Battlefield();
        this.moderatorLevel = 0;
        this.playerBodySprite = null;
        this.hairSprite = null;
        this.breastplateSprite = null;
        this.helmetSprite = null;
        this.leggingsSprite = null;
        this.bootSprite = null;
        this.shoulderSprite = null;
        this.armedSprite = null;
        this.swordSprite = null;
        this.shieldSprite = null;
        this.buttonExtra = null;
        // Collections are created empty rather than left null, so code that adds to or iterates
        // hairSprites, items, achievements and the like works from the first call.
        this.hairSprites = new Vector();
        this.playerAnimState = 0;
        this.playerIsMale = true;
        this.race = 1;
        this.hairId = 0;
        this.breastplateModel = 0;
        this.helmetModel = 0;
        this.leggingsModel = 0;
        this.bootModel = 0;
        this.shoulderModel = 0;
        this.armedModel = 0;
        this.swordModel = 0;
        this.shieldModel = 0;
        this.hairsNode = null;
        this.hairOptions = new EntryComparator();
        this.hairSpritesById = new Hashtable();
        this.items = new Vector();
        this.achievements = new Vector();
        // Image arrays get fixed slot counts: 4 here, 3 for coinIcons, and 2, 2, 1, 2 and 4 for
        // the guiImages groups. Every slot starts null, and an index past these lengths throws
        // ArrayIndexOutOfBoundsException.
        this.questIcons = new Image[4];
        this.repairList = new Vector();
        this.goodsList = new Vector();
        this.presentList = new Vector();
        this.playerSuperPunch = false;
        this.altBodySprite = null;
        this.altHairSprite = null;
        this.altBreastplateSprite = null;
        this.altHelmetSprite = null;
        this.altLeggingsSprite = null;
        this.altBootSprite = null;
        this.altShoulderSprite = null;
        this.altArmedSprite = null;
        this.altSwordSprite = null;
        this.altShieldSprite = null;
        this.altAnimState = 0;
        this.altIsMale = true;
        this.altRace = 1;
        this.altHairModel = 0;
        this.altBreastplateModel = 0;
        this.altHelmetModel = 0;
        this.altLeggingsModel = 0;
        this.altBootModel = 0;
        this.altShoulderModel = 0;
        this.altArmedModel = 0;
        this.altSwordModel = 0;
        this.altShieldModel = 0;
        this.monsterList = new Vector();
        this.altPhase = 0;
        this.cardName = "";
        this.cardExp = 0;
        this.cardExpTo = 100;
        this.cardExpFrom = 0;
        this.enemyMaxHp = 100;
        this.enemyHp = 100;
        this.cardLevel = 1;
        this.cardDamage = 10;
        this.cardMonsterId = 0;
        this.enemySuperPunch = false;
        this.tabBar = null;
        this.skin = null;
        this.barSkin = null;
        this.coinIcons = new Image[3];
        this.unreadMailIcon = null;
        this.guiImages = new Image[2];
        this.raceImages = new Image[2];
        this.guiImagesC = new Image[1];
        this.guiImagesD = new Image[2];
        this.guiImagesE = new Image[4];
        this.extraImage = null;
        this.background = null;
        this.locationName = "";
        this.currentMusicId = 0;
        this.buildingList = new Vector();
        this.arrivalTime = 0L;
        this.locMenuTopSprite = null;
        // Absolute resource path prefix with a trailing slash, so a file name can be appended
        // directly.
        this.resourcePrefix = "/res/176x220/";
        // instances created and discarded
        new Hashtable();
        new Hashtable();
        new Vector();
        this.accountStoreName = "eldor_main";
        this.settingsStoreName = "eldor_settings";
        // cache starts as an empty Hashtable. Each of the two prefix strings is set right before
        // its own fresh RecordStoreList.
        this.cache = new Hashtable();
        this.pakIndexStorePrefix = "eldor_pak_names";
        this.pakIndexStores = new unnamed.RecordStoreList();
        this.pakDataStorePrefix = "eldor_pak_data";
        this.pakDataStores = new unnamed.RecordStoreList();
        this.downloadQueue = new Vector();
        this.downloadTotal = 0;
        this.storageFullNotice = false;
        this.storageSize = 0;
        this.outgoingText = "";
        this.targetId = 0;
        this.muteMinutes = 0;
        this.idToSelect = 0;
        // menu is built with capacity argument 10. menuSeparator is the only Button created in the
        // constructor, with arguments 0 and null. Every other Button and AnimatedSprite field is set to
        // null and stays null through the constructor.
        this.menu = new SelectionList(10);
        this.menuSeparator = new unnamed.Button(0, null);
        this.registrationButton = null;
        this.loginButton = null;
        this.writeToAllButton = null;
        this.chatUsersButton = null;
        this.labelButton6 = null;
        this.moderationButton = null;
        this.historyButton = null;
        this.chatWarningButton = null;
        this.mute1MinuteButton = null;
        this.mute5MinutesButton = null;
        this.mute15MinutesButton = null;
        this.mute30MinutesButton = null;
        this.mute1HourButton = null;
        this.mute3HoursButton = null;
        this.mute12HoursButton = null;
        this.mute24HoursButton = null;
        this.chatBanButton = null;
        this.chatRulesButton = null;
        this.privateMessageButton = null;
        this.writeToUserButton = null;
        this.chatUserMailButton = null;
        this.playerProfileButton = null;
        this.clothesButton = null;
        this.goodsButton = null;
        this.presentsButton = null;
        this.dressButton = null;
        this.discardButton = null;
        this.itemInfoButton = null;
        this.shopBuyButton = null;
        this.shopInfoButton = null;
        this.repairButton = null;
        this.sellButton = null;
        this.enterBuildingButton = null;
        this.buildingInfoButton = null;
        this.questInfoButton = null;
        this.attackButton = null;
        this.monsterInfoButton = null;
        this.moveButton = null;
        this.exitInfoButton = null;
        this.rewardInfoButton = null;
        this.paramsButton = null;
        this.rewardsButton = null;
        this.perksButton = null;
        this.wizardsButton = null;
        this.giftsButton = null;
        this.levelPagesButton = null;
        this.battlesButton = null;
        this.createBattleButton = null;
        this.joinBattleButton = null;
        this.openMailButton = null;
        this.answerMailButton = null;
        this.deleteMailButton = null;
        this.playerMailButton = null;
        this.playerToFriendButton = null;
        this.playerToEnemyButton = null;
        this.playerToNeutralButton = null;
        this.sendSmsButton = null;
        this.smsInfoButton = null;
        this.friendsButton = null;
        this.enemiesButton = null;
        this.inviteButton = null;
        this.changeNoteButton = null;
        this.relationToFriendButton = null;
        this.relationToEnemyButton = null;
        this.relationToNeutralButton = null;
        this.applyItemButton = null;
        this.pagesHelpButton = null;
        this.defaultPagesButton = null;
        this.npcBuyButton = null;
        this.npcGoodsInfoButton = null;
        this.giftButton = null;
        this.profileParamsButton = null;
        this.profileGiftsButton = null;
        this.profileBattlesButton = null;
        this.selectGiftButton = null;
        this.writeGiftTextButton = null;
        this.sendGiftButton = null;
        this.deleteGiftButton = null;
        this.giftInfoButton = null;
        this.versionMajor = 0;
        this.versionMinor = 0;
        this.versionPatch = 0;
        this.screenId = 0;
        this.weaponPhase = 0;
        this.activeOption = 0;
        this.tabIndex = 0;
        this.shopCategory = 0;
        this.shopGoods = new Vector();
        this.rewardList = new Vector();
        this.giftList = new Vector();
        this.opponentStats = new Vector();
        this.exitList = new Vector();
        // TextPanel and MessagePanel each receive this screen while it is still being built. At
        // this point canvas is still null and none of the six fonts has been assigned yet.
        this.messageBox = new TextPanel(this);
        this.animator = new MessagePanel(this);
        this.waitSprite = null;
        this.selectedIndex = 0;
        this.listScrollOffset = 0;
        this.marqueeOffset = 0;
        // Both scroll direction and direction start at +1. pauseTime and scrollInterval share the
        // same 1000 value, and scrollStartTime starts at 0.
        this.scrollDirection = 1;
        this.scrollStartTime = 0L;
        this.pauseTime = 1000L;
        this.scrollInterval = 1000L;
        this.actionCount = 0;
        this.savedW = 0;
        this.savedV = 0;
        this.wasPaused = false;
        this.confirmed = false;
        this.selfDone = false;
        this.enemyDone = false;
        // attackTurn and autoBattle start true, while battleWon, confirmed, selfDone and enemyDone
        // start false.
        this.attackTurn = true;
        this.selectorSprite = null;
        this.superPunchSprite = null;
        this.palette = null;
        this.choiceIndex = 0;
        this.autoBattle = true;
        this.battleWon = false;
        this.battleBackground = null;
        this.battleBarSkin = null;
        this.flagIcons = null;
        // Created with initial capacity 0, so the first addElement makes the Vector grow its
        // storage before it can hold anything.
        this.teamOne = new Vector(0);
        this.teamTwo = new Vector(0);
        this.battleView = 0;
        this.battleLog = null;
        this.opponentId = 0;
        this.icons = new Image[4];
        this.minLevel = 0;
        this.maxLevel = 0;
        this.teamSize = 0;
        this.joinedTeam = 0;
        this.battleMapNumber = 0;
        this.activeSession = 0;
        this.lastSelected = 0;
        this.pendingSession = 0;
        this.chatList = null;
        this.shownTeam = 0;
        this.turnStartTime = 0L;
        this.moneyReward = 0;
        this.expReward = 0;
        this.hasSpecial = false;
        this.savedName = null;
        // joiningLobby starts true, unlike most flags, which start false.
        this.joiningLobby = true;
        this.bagUsesLeft = 0;
        this.animating = false;
        this.pendingItem = null;
        this.selfEffect = null;
        this.enemyEffect = null;
        // The ClothesItem is built with -1, an empty string and -1, and it also receives this
        // screen before construction has finished.
        this.currentBuilding = new ClothesItem(this, -1, "", -1);
        this.buildingBackNumber = 0;
        this.buildingPartNumber = 0;
        this.buildingBack = null;
        this.buildingPart = null;
        this.giftRecipientId = 0;
        this.selectedGift = null;
        this.giftText = "";
        // Sixteen empty lists in two sets of eight, one set per gender, each in the same slot
        // order: breastplate, helmet, leggings (named leggingsWomen on the female side), boots,
        // shoulders, arms, sword, shield.
        this.breastplatesMen = new Vector();
        this.helmetsMen = new Vector();
        this.leggingsMen = new Vector();
        this.bootsMen = new Vector();
        this.maleShoulders = new Vector();
        this.armsMen = new Vector();
        this.maleSwords = new Vector();
        this.maleShields = new Vector();
        this.breastplatesWomen = new Vector();
        this.femaleHelmets = new Vector();
        this.leggingsWomen = new Vector();
        this.bootsWomen = new Vector();
        this.femaleShoulders = new Vector();
        this.armsWomen = new Vector();
        this.femaleSwords = new Vector();
        this.femaleShields = new Vector();
        // MidiPlayer is created here. soundNames and locationTracks start as empty Hashtables.
        this.soundManager = new MidiPlayer();
        this.soundNames = new Hashtable();
        // instance created and discarded
        new Hashtable();
        this.locationTracks = new Hashtable();
        // Initial capacity 11, but the end of the constructor adds fourteen elements, so the
        // Vector grows once while it is being seeded.
        this.settingsRows = new Vector(11);
        this.soundEnabled = false;
        this.soundVolume = 100;
        this.vibrationEnabled = false;
        this.savePassword = false;
        this.showClothes = true;
        this.timeOffsetMinutes = 0;
        this.chatFontSize = 0;
        this.keepPacks = false;
        this.keyHoldDelay = 800;
        this.keyRepeatDelay = 80;
        this.animatedSmiles = true;
        // A java.util.Timer starts its background thread as soon as it is constructed, even though
        // nothing is scheduled here. healthRegenTask is bound to this screen. A TimerTask can be
        // scheduled only once, so scheduling it again throws IllegalStateException, and a new
        // GameTimerTask is needed after cancelling.
        this.refreshTimer = new Timer();
        this.healthRegenTask = new GameTimerTask(this);
        // Initial capacity of 30 only reserves space; the Vector is still empty.
        this.quests = new Vector(30);
        this.smsCategories = new Vector();
        this.smsOffers = new Vector();
        this.shownSmsOffers = new Vector();
        this.selectedSms = null;
        this.chosenSmsCategory = 0;
        this.smsSentTime = 0L;
        this.mails = new Vector();
        this.blinkEnabled = false;
        this.blinkStart = 0L;
        this.blinkPeriod = 300L;
        this.mailIcons = new Image[2];
        this.inputFormKind = 0;
        // Two arrays of the same length in the same order: "RUS" sits with "ru" and "UZB" with
        // "uz". languageIndex starts at 0, the first pair, so the two arrays must be changed
        // together.
        this.languageLabels = new String[]{"RUS", "UZB"};
        this.languageCodes = new String[]{"ru", "uz"};
        this.languageIndex = 0;
        this.chatMinLevel = 2;
        this.mailMinLevel = 2;
        this.giftMinLevel = 2;
        // intoGamePrice starts at -1, while chatMinLevel, mailMinLevel and giftMinLevel all start at 2.
        this.intoGamePrice = -1;
        this.newVersionAnnounced = false;
        this.ready = false;
        // Byte fields need an explicit cast from the int literal; all three start at 0.
        this.newVersionMajor = (byte) 0;
        this.newVersionMinor = (byte) 0;
        this.newVersionPatch = (byte) 0;
        this.newVersionUrl = "";
        this.newVersionText = "";
        this.textScroller = null;
        this.selectedPlayer = null;
        this.locationPlayers = new Vector();
        this.actionQueue = new Vector();
        this.lastChoice = 0;
        this.savedNames = new Vector(0);
        this.questText = "";
        this.bodyText = "";
        this.isAdmin = false;
        this.contacts = new Vector(0);
        this.visitHistory = new Vector(0);
        this.categories = new Vector(0);
        this.npcGreeting = "";
        this.npcGreetingOptions = null;
        this.npcText = "";
        this.npcFace = null;
        this.npcOptions = null;
        this.npcPage = 0;
        this.smileyTemplates = new Vector();
        // canvas gets the real argument only here. This is after TextPanel, MessagePanel and
        // ClothesItem were created, so none of their constructors could have seen it through this
        // screen.
        this.canvas = canvas;
        // Font.getFont(face, style, size) uses the MIDP constants FACE_PROPORTIONAL = 32,
        // STYLE_BOLD = 1, STYLE_PLAIN = 0, SIZE_SMALL = 8, SIZE_MEDIUM = 0 and SIZE_LARGE = 16.
        // font, fontMedium and fontLarge are therefore bold, at small, medium and large sizes.
        this.font = Font.getFont(32, 1, 8);
        this.fontMedium = Font.getFont(32, 1, 0);
        this.fontLarge = Font.getFont(32, 1, 16);
        // The three fields whose names end in Bold get style 0, STYLE_PLAIN, at sizes 8, 0 and 16.
        // Pick a font by these arguments, not by its name.
        this.fontSmallPlain = Font.getFont(32, 0, 8);
        this.fontMediumPlain = Font.getFont(32, 0, 0);
        this.fontLargePlain = Font.getFont(32, 0, 16);
        // labelFont gets the bold large font and textFont the plain large one. These assignments
        // must come after the getFont calls, or both would receive null.
        this.chatPanel.labelFont = this.fontLarge;
        this.chatPanel.textFont = this.fontLargePlain;
        this.chatPanel.setStep(2);
        // These calls run only after every field has its default. versionText must be set before
        // the parse below reads it, and getPartner() overwrites the partnerId default of 1.
        loadLanguage();
        this.versionText = getClientVersion();
        this.partnerId = getPartner();
        // split the version string "major.minor.patch" into its numbers
        try {
            // Worked example: for "1.2.3", indexOf is 1, so versionMajor = parseInt("1") = 1. The
            // second search starts at index 2 and finds the dot at 3, so versionMinor = 2 and
            // versionPatch = parseInt("3") = 3.
            int indexOf = this.versionText.indexOf(".");
            // Requiring more than 0 rejects both a missing dot (-1) and a leading dot (0). With
            // "12" or ".5", all three levels stay at 0.
            if (indexOf > 0) {
                // parseInt throws NumberFormatException on non-digits, and a null versionText
                // throws NullPointerException. The surrounding catch swallows both, and any value
                // assigned before the failure stays: "1.x.3" leaves versionMajor at 1 and the other
                // two at 0.
                this.versionMajor = Integer.parseInt(this.versionText.substring(0, indexOf));
                int i = indexOf + 1;
                int indexOf2 = this.versionText.indexOf(".", i);
                // With only one dot, as in "1.2", indexOf2 is -1 and versionMinor and versionPatch stay
                // 0. Because the search starts past the first dot, a found index is always at
                // least 2.
                if (indexOf2 > 0) {
                    this.versionMinor = Integer.parseInt(this.versionText.substring(i, indexOf2));
                    this.versionPatch = Integer.parseInt(this.versionText.substring(indexOf2 + 1, this.versionText.length()));
                }
            }
        } catch (Exception unused) {
        }
        // Values are kept only as strings and only by position, indices 0 to 13, so inserting or
        // reordering a line here shifts every later index. Each new String is a distinct object,
        // so compare entries with equals, not with ==, against a literal such as "true".
        this.settingsRows.addElement(new String("false"));
        this.settingsRows.addElement(new String("100"));
        this.settingsRows.addElement(new String("false"));
        this.settingsRows.addElement(new String("true"));
        // Index 4 holds the text "00:00" and index 3 holds "true"; index 1 holds "100", and
        // indices 0 and 2 hold "false".
        this.settingsRows.addElement(new String("00:00"));
        // The Russian word for "Enabled" at index 5 is the only non-ASCII entry, so the source
        // must be compiled with a matching file encoding to keep it intact.
        this.settingsRows.addElement(new String("Включено"));
        // This and the following seven lines fill indices 6 through 13 with empty strings,
        // bringing the Vector to fourteen elements.
        this.settingsRows.addElement(new String(""));
        this.settingsRows.addElement(new String(""));
        this.settingsRows.addElement(new String(""));
        this.settingsRows.addElement(new String(""));
        this.settingsRows.addElement(new String(""));
        this.settingsRows.addElement(new String(""));
        this.settingsRows.addElement(new String(""));
        this.settingsRows.addElement(new String(""));
    }


    /*
     * Paints every screen of a menu-driven game onto a 176 by 220 area and holds the state those
     * screens read. drawScreen stamps the paint time on the shared GameScreen and refreshes the clock,
     * then picks a layout from the command's value. Most list screens share the same parts: a header
     * box, a bordered list drawn by drawRows, a soft-key bar built from skin parts 2, 5 and 3, and an
     * optional pop-up menu drawn on top. After the screen body it adds, in order, the message box, the
     * animator, either a blinking icon or the clock text, and a busy overlay. connectToServer opens the
     * network client, and finish and reset close it and clear the shared lists.
     */

    private final void drawScreen(Graphics graphics, ScreenCommand command) {
        // Every time value below reads this stored paint time, including the clock, the screen 8
        // animation and the blink check, so it must be set before anything else.
        GameScreen.setLastPaintTime(screen, System.currentTimeMillis());
        // Shifts the shown clock by timeOffsetMinutes minutes; for example, timeOffsetMinutes 90 puts clockDate 5,400,000
        // ms after the paint time.
        this.clockDate.setTime(GameScreen.getLastPaintTime(screen) + timeOffsetMinutes * 60000L);
        calendar.setTime(this.clockDate);
        screenId = command.value;
        // Values 1 to 38 select a layout. Any other value paints no body but still gets the
        // overlays after the switch.
        switch (command.value) {
            case 1: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // Clears the full 176 by 220 area to black; 88 and 110 are the centre of that
                // area.
                gfx.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                gfx.setColor(0);
                gfx.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                if (!self.paused) {
                    gfx.drawImage(null, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    int[] offsets = new int[2];
                    int i = 0;
                    offsets[0] = (20 - self.frameCount) * 10;
                    offsets[1] = -offsets[0];
                    ((Image) null).getWidth();
                    int height = ((Image) null).getHeight();
                    for (; i < height; i++) {
                        int offset = offsets[(i + 1) % 2];
                        gfx.setClip(0, 110 - height / 2 + i, FRAME_WIDTH, 1);
                        gfx.drawImage(null, 88 - offset, 110 - height / 2, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            }
            case 2: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // Same clearing as screen 1.
                gfx.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                gfx.setColor(0);
                gfx.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                int topY;
                int bottomY = (topY = 110 - (((Image) null).getHeight() + ((Image) null).getHeight() + 10) / 2) + ((Image) null).getHeight() + 10;
                if (!self.paused) {
                    gfx.drawImage(null, 88, topY, Graphics.TOP | Graphics.HCENTER);
                    gfx.drawImage(null, 88, bottomY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    int[] offsets = new int[2];
                    int i = 0;
                    offsets[0] = (20 - self.frameCount) * 10;
                    offsets[1] = -offsets[0];
                    ((Image) null).getWidth();
                    int height = ((Image) null).getHeight();
                    for (; i < height; i++) {
                        int offset = offsets[i % 2];
                        gfx.setClip(0, topY + i, FRAME_WIDTH, 1);
                        gfx.drawImage(null, 88 - offset, topY, Graphics.TOP | Graphics.HCENTER);
                    }
                    ((Image) null).getWidth();
                    int height2 = ((Image) null).getHeight();
                    for (int j = 0; j < height2; j++) {
                        int offset2 = offsets[(j + 1) % 2];
                        gfx.setClip(0, bottomY + j, FRAME_WIDTH, 1);
                        gfx.drawImage(null, 88 - offset2, bottomY, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            }
            case 3: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                gfx.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                gfx.setColor(0);
                gfx.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                // Anchor 3 is HCENTER|VCENTER, so the image is centred on the point 88, 110.
                gfx.drawImage(self.logoImage, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
                break;
            }
            case 4: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                gfx.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                gfx.setColor(2499093);
                gfx.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                // y1 is the top of the soft-key bar, which stacks skin parts 2, 5 and 3 at the
                // bottom. For example, heights 4, 16 and 4 give y1 = 220 - 24 = 196.
                int y1 = FRAME_HEIGHT - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(5);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y1, FRAME_WIDTH, self.skin, 2);
                int y2 = y1 + self.skin.getRegionHeight(2);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y2, FRAME_WIDTH, self.skin, 5);
                // Each label is centred vertically in the part 5 strip. Both labels switch to the
                // menu's pair while menu.open is true.
                unnamed.BitmapFont.drawTextWithFont(self.menu.selecting ? Texts.toolbarOk : Texts.toolbarExit, 5, y2 + self.skin.getRegionHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 20, 0);
                unnamed.BitmapFont.drawTextWithFont(self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, 171, y2 + self.skin.getRegionHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 24, 0);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y2 + self.skin.getRegionHeight(5), FRAME_WIDTH, self.skin, 3);
                // The side borders, parts 0 and 1, run from the top down to the soft-key bar; left
                // and right are the inner edges between them.
                unnamed.Tile.drawTiledVertical(gfx, 0, 0, y1, self.skin, 0);
                unnamed.Tile.drawTiledVertical(gfx, FRAME_WIDTH - self.skin.getRegionWidth(1), 0, y1, self.skin, 1);
                int left = 0 + self.skin.getRegionWidth(0);
                int right = FRAME_WIDTH - self.skin.getRegionWidth(1);
                // Part 12 rows frame the top and the bottom of the content area.
                unnamed.Tile.drawTiledHorizontal(gfx, left, 0, right, self.skin, 12);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y1 - self.skin.getRegionHeight(12), right, self.skin, 12);
                unnamed.BitmapFont.drawTextWithFont(Texts.toolbarLogin, 88, 25, 17, 1);
                // Each section is a title line, a part 2 row, a field row with end caps 13 and 14
                // and a part 5 fill, then a part 3 row and a 5 pixel gap. Every later y value is
                // built by the same sums.
                int y3 = 25 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y3, right, self.skin, 2);
                int y4 = y3 + self.skin.getRegionHeight(2);
                self.skin.drawRegion(gfx, 13, left, y4);
                self.skin.drawRegion(gfx, 14, right - self.skin.getRegionWidth(14), y4);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.getRegionWidth(13), y4, right - self.skin.getRegionWidth(14), self.skin, 5);
                // A field is highlighted only when activeOption equals its position: 0 here, 1 for
                // the title field and 2 for the button.
                self.drawLabeledBar(gfx, 33, y4, 110, self.activeOption == 0, self.nickName);
                int y5 = y4 + self.skin.getRegionHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y5, right, self.skin, 3);
                int y6 = y5 + (5 + self.skin.getRegionHeight(3));
                unnamed.BitmapFont.drawTextWithFont(Texts.toolbarPassword, 88, y6, 17, 1);
                int y7 = y6 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y7, right, self.skin, 2);
                int y8 = y7 + self.skin.getRegionHeight(2);
                self.skin.drawRegion(gfx, 13, left, y8);
                self.skin.drawRegion(gfx, 14, right - self.skin.getRegionWidth(14), y8);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.getRegionWidth(13), y8, right - self.skin.getRegionWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y8, 110, self.activeOption == 1, self.maskedPassword);
                int y9 = y8 + self.skin.getRegionHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y9, right, self.skin, 3);
                int y10 = y9 + (5 + self.skin.getRegionHeight(3));
                unnamed.BitmapFont.drawTextWithFont(Texts.toolbarLanguage, 88, y10, 17, 1);
                int y11 = y10 + (1 + unnamed.BitmapFont.getLineHeight(1));
                // The button fills x 65 to 111. Part 21 columns sit on each side of it and the end
                // pieces 22 and 23 sit outside those columns; its height is parts 2, 5 and 3
                // together.
                self.skin.drawRegion(gfx, 22, 63 - self.skin.getRegionWidth(22) - self.skin.getRegionWidth(21), y11);
                self.skin.drawRegion(gfx, 23, 113 + self.skin.getRegionWidth(21), y11);
                unnamed.Tile.drawTiledVertical(gfx, 65 - self.skin.getRegionWidth(21), y11, y11 + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(5), self.skin, 21);
                unnamed.Tile.drawTiledVertical(gfx, 111, y11, y11 + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(5), self.skin, 21);
                unnamed.Tile.drawTiledHorizontal(gfx, 65, y11, 111, self.skin, 2);
                int y12 = y11 + self.skin.getRegionHeight(2);
                // The selected button is filled with part 5, otherwise with part 4.
                unnamed.Tile.drawTiledHorizontal(gfx, 65, y12, 111, self.skin, self.activeOption == 2 ? 5 : 4);
                unnamed.BitmapFont.drawTextWithFont(self.languageLabels[self.languageIndex], 88, y12 + self.skin.getRegionHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                unnamed.Tile.drawTiledHorizontal(gfx, 65, y12 + self.skin.getRegionHeight(5), 111, self.skin, 3);
                unnamed.BitmapFont.drawText("v" + self.versionText, right - 5, y1 - self.skin.getRegionHeight(12) - 5, 40);
                // The menu is drawn last so it covers the form; the y passed is the top of the
                // soft-key bar.
                if (self.menu.selecting) {
                    self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                }
                break;
            }
            case 5: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                gfx.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                gfx.setColor(2499093);
                gfx.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
                int y1 = FRAME_HEIGHT - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(5);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y1, FRAME_WIDTH, self.skin, 2);
                int y2 = y1 + self.skin.getRegionHeight(2);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y2, FRAME_WIDTH, self.skin, 5);
                unnamed.BitmapFont.drawTextWithFont(Texts.toolbarBack, 5, y2 + self.skin.getRegionHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 20, 0);
                unnamed.BitmapFont.drawTextWithFont(Texts.toolbarGoOn, 171, y2 + self.skin.getRegionHeight(5) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 24, 0);
                unnamed.Tile.drawTiledHorizontal(gfx, 0, y2 + self.skin.getRegionHeight(5), FRAME_WIDTH, self.skin, 3);
                unnamed.Tile.drawTiledVertical(gfx, 0, 0, y1, self.skin, 0);
                unnamed.Tile.drawTiledVertical(gfx, FRAME_WIDTH - self.skin.getRegionWidth(1), 0, y1, self.skin, 1);
                int left = 0 + self.skin.getRegionWidth(0);
                int right = FRAME_WIDTH - self.skin.getRegionWidth(1);
                unnamed.Tile.drawTiledHorizontal(gfx, left, 0, right, self.skin, 12);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y1 - self.skin.getRegionHeight(12), right, self.skin, 12);
                // Same frame as screen 4, but the title starts at y 12 instead of 25 to make room
                // for four fields, selected by activeOption 0 to 3.
                unnamed.BitmapFont.drawTextWithFont(Texts.toolbarName, 88, 12, 17, 1);
                int y3 = 12 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y3, right, self.skin, 2);
                int y4 = y3 + self.skin.getRegionHeight(2);
                self.skin.drawRegion(gfx, 13, left, y4);
                self.skin.drawRegion(gfx, 14, right - self.skin.getRegionWidth(14), y4);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.getRegionWidth(13), y4, right - self.skin.getRegionWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y4, 110, self.activeOption == 0, self.playerName);
                int y5 = y4 + self.skin.getRegionHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y5, right, self.skin, 3);
                int y6 = y5 + (5 + self.skin.getRegionHeight(3));
                unnamed.BitmapFont.drawTextWithFont(Texts.toolbarLogin, 88, y6, 17, 1);
                int y7 = y6 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y7, right, self.skin, 2);
                int y8 = y7 + self.skin.getRegionHeight(2);
                self.skin.drawRegion(gfx, 13, left, y8);
                self.skin.drawRegion(gfx, 14, right - self.skin.getRegionWidth(14), y8);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.getRegionWidth(13), y8, right - self.skin.getRegionWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y8, 110, self.activeOption == 1, self.nickName);
                int y9 = y8 + self.skin.getRegionHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y9, right, self.skin, 3);
                int y10 = y9 + (5 + self.skin.getRegionHeight(3));
                unnamed.BitmapFont.drawTextWithFont(Texts.toolbarPassword, 88, y10, 17, 1);
                int y11 = y10 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y11, right, self.skin, 2);
                int y12 = y11 + self.skin.getRegionHeight(2);
                self.skin.drawRegion(gfx, 13, left, y12);
                self.skin.drawRegion(gfx, 14, right - self.skin.getRegionWidth(14), y12);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.getRegionWidth(13), y12, right - self.skin.getRegionWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y12, 110, self.activeOption == 2, self.maskedPassword);
                int y13 = y12 + self.skin.getRegionHeight(13);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y13, right, self.skin, 3);
                int y14 = y13 + (5 + self.skin.getRegionHeight(3));
                unnamed.BitmapFont.drawTextWithFont(Texts.toolbarPasswordRep, 88, y14, 17, 1);
                int y15 = y14 + (1 + unnamed.BitmapFont.getLineHeight(1));
                unnamed.Tile.drawTiledHorizontal(gfx, left, y15, right, self.skin, 2);
                int y16 = y15 + self.skin.getRegionHeight(2);
                self.skin.drawRegion(gfx, 13, left, y16);
                self.skin.drawRegion(gfx, 14, right - self.skin.getRegionWidth(14), y16);
                unnamed.Tile.drawTiledHorizontal(gfx, left + self.skin.getRegionWidth(13), y16, right - self.skin.getRegionWidth(14), self.skin, 5);
                self.drawLabeledBar(gfx, 33, y16, 110, self.activeOption == 3, self.maskedConfirmPassword);
                unnamed.Tile.drawTiledHorizontal(gfx, left, y16 + self.skin.getRegionHeight(13), right, self.skin, 3);
                break;
            }
            case 6: {
                drawCharacterScreen(graphics);
                break;
            }
            case 7: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // listKind values other than 1, 2 and 3 paint nothing here, only the overlays.
                switch (self.listKind) {
                    case 1: {
                        self.drawClothesInventory(gfx);
                        break;
                    }
                    case 2: {
                        int y1;
                        boolean menuShown = self.menu.selecting;
                        self.drawTitleBar(gfx, Texts.toolbarOk, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                        // The header box spans the full width and is clock.headerHeight tall; header
                        // text is centred at half that height.
                        self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);
                        // Prints the accessory count against goodsLimit; for example, 3 items with
                        // goodsLimit 10 prints 3/10.
                        unnamed.BitmapFont.drawTextWithFont("" + self.goodsList.size() + "/" + self.goodsLimit, 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                        // The list starts below the header box plus the heights of skin parts 2, 3
                        // and 4.
                        y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                        // The list width leaves out both side borders, the part 28 column and 7
                        // more pixels; screen 9 draws its scroll bar in that space. The height is
                        // what remains above the soft-key bar. Mode 11 selects the row content,
                        // and each row is two font lines plus 4 pixels, so a 10 pixel line gives
                        // 24. -1 is passed as the text offset.
                        self.drawRows(gfx, 0 + self.skin.getRegionWidth(0) + 1, y1, FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5), 11, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self.menu.selecting) {
                            self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                        }
                        break;
                    }
                    case 3: {
                        int y1;
                        boolean menuShown = self.menu.selecting;
                        self.drawTitleBar(gfx, Texts.toolbarOk, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                        self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);
                        y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                        // Same list as view 2, but in mode 12 and with no count in the header.
                        self.drawRows(gfx, 0 + self.skin.getRegionWidth(0) + 1, y1, FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5), 12, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self.menu.selecting) {
                            self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 8: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int rowHeight;
                drawTitleBar(gfx, self.menu.selecting ? Texts.toolbarOk : Texts.toolbarExit, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);

                // Draw header text
                unnamed.BitmapFont.drawTextWithFont(self.locationName, 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);

                // optional animation drawn above the list
                int topSpriteHeight = self.locMenuTopSprite != null && self.locMenuTopSprite.frames != null ? self.locMenuTopSprite.getHeight() : 0;
                int x = 0 + self.skin.getRegionWidth(0);
                // topSpriteHeight pushes the list down by the sprite's height, which leaves a band above the
                // list for the sprite.
                y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4) + topSpriteHeight;

                if (self.locMenuTopSprite != null && self.locMenuTopSprite.frames != null) {
                    // The first paint sets the start time, so frames count from when the animation
                    // first appears rather than from some earlier moment.
                    if (self.animStartTime == 0L) {
                        self.animStartTime = GameScreen.getLastPaintTime(self.screen);
                    }
                    // Picks the frame for the time elapsed since the start; a start at 1,000 and a
                    // paint at 1,750 asks for the frame at 750 ms.
                    int step = self.locMenuTopSprite.getStepAt(0, GameScreen.getLastPaintTime(self.screen) - self.animStartTime, true);
                    int frame = self.locMenuTopSprite.getFrame(0, step);
                    // Anchoring at BOTTOM|LEFT on y1 puts the sprite's bottom edge on the list's
                    // top edge.
                    self.locMenuTopSprite.draw(gfx, frame, x, y1, Graphics.BOTTOM | Graphics.LEFT);
                }

                // The sprite uses the unshifted x; the list is then moved one pixel in from the
                // border, as on the other list screens.
                x++;

                // The height subtracts topSpriteHeight so the list still ends above the soft-key bar. The
                // text offset centres one font line in the row without its 4 pixel padding: a row
                // of 24 and a line of 10 give 20 / 2 - 5 = 5.
                self.drawRows(gfx, x, y1, FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5) - topSpriteHeight, 1, (rowHeight = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4), (rowHeight - 4) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2);
                if (self.menu.selecting) {
                    self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                }
                break;
            }
            case 9: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                drawTitleBar(gfx, self.menu.selecting ? Texts.toolbarOk : Texts.toolbarWrite, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);
                // The header shows chatOnline followed by the panel's count.
                unnamed.BitmapFont.drawTextWithFont(Texts.chatOnline + self.chatPanel.getCount(), 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                gfx.setColor(11184810);
                y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                // The panel paints itself from the list origin and gets the paint time for any
                // time-based drawing.
                self.chatPanel.paint(gfx, 0 + self.skin.getRegionWidth(0) + 1, y1, GameScreen.getLastPaintTime(self.screen));
                clipScreen(gfx);
                // The scroll bar goes in the column the list screens leave free. Its size comes
                // from the panel's view height, content height and current scroll position.
                self.drawScrollBar(gfx, y1, FRAME_WIDTH - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 3, self.chatPanel.getViewHeight(), self.chatPanel.getOffset(), self.chatPanel.getViewHeight(), self.chatPanel.getTotalSize());
                if (self.menu.selecting) {
                    self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                }
                break;
            }
            case 10: {
                drawChatUserList(graphics);
                break;
            }
            case 11: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                String topText;
                String subText;
                // While the message box is shown with dialogKind 12, the soft keys are fixed to toolbarOk
                // and toolbarCancel whatever the menu state.
                if (messageBox.visible && self.messageBox.dialogKind == 12) {
                    self.drawTitleBar(gfx, topText = Texts.toolbarOk, subText = Texts.toolbarCancel, false);
                } else {
                    self.drawTitleBar(gfx, topText = self.menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, subText = self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                }

                // width of the score text
                int width = self.measureScore(self.money);

                // For example, a measured width of 40 places the score at x 88 - 20 = 68.
                self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);
                // score centred in the header
                self.drawScore(gfx, self.money, 88 - width / 2, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2);
                y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                self.drawRows(gfx, 0 + self.skin.getRegionWidth(0) + 1, y1, FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5), 3, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                if (self.menu.selecting) {
                    self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                }
                break;
            }
            case 12: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int listX;
                int listWidth;
                int rowHeight;
                int height;
                String topText;
                String subText;

                // The soft keys show toolbarBack and toolbarMenu only when neither the menu nor the message
                // box is open.
                topText = !self.menu.selecting && !self.messageBox.visible ? Texts.toolbarBack : Texts.toolbarOk;
                subText = !self.menu.selecting && !self.messageBox.visible ? Texts.toolbarMenu : Texts.toolbarCancel;

                // drawFrame returns the y where the list starts, so the list height is measured
                // from there down to the top of the soft-key bar.
                y1 = self.drawFrame(gfx, topText, subText, false);

                self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);

                unnamed.BitmapFont.drawTextWithFont(self.currentBuilding.name, 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);

                listX = 0 + self.skin.getRegionWidth(0) + 1;
                listWidth = FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7;
                rowHeight = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4;
                height = FRAME_HEIGHT - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(5) - y1;

                self.drawRows(gfx, listX, y1, listWidth, height, 4, rowHeight, -1);

                if (self.menu.selecting) {
                    self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                }
                break;
            }
            case 13: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int listX;
                int listWidth;
                int rowHeight;
                int height;
                int textY;

                boolean menuShown = self.menu.selecting;
                drawTitleBar(gfx, Texts.toolbarOk, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);

                self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);

                y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                listX = 0 + self.skin.getRegionWidth(0) + 1;
                listWidth = FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7;
                height = FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5);
                rowHeight = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4;
                // Same centring formula as screen 8, so the row text sits in the middle of each
                // two-line row.
                textY = (rowHeight - 4) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2;
                self.drawRows(gfx, listX, y1, listWidth, height, 5, rowHeight, textY);

                if (self.menu.selecting) {
                    self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                }
                break;
            }
            case 14: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int listX;
                int listWidth;
                int rowHeight;
                int height;
                int textY;

                // Like screen 12, the list starts at the y that drawFrame returns, but here only
                // the menu state picks the soft-key labels.
                y1 = self.drawFrame(gfx, self.menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);

                self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);

                unnamed.BitmapFont.drawTextWithFont(self.currentBuilding.name, 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);

                listX = 0 + self.skin.getRegionWidth(0) + 1;
                listWidth = FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7;
                height = FRAME_HEIGHT - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(5) - y1;
                rowHeight = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4;
                textY = (rowHeight - 4) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2;
                self.drawRows(gfx, listX, y1, listWidth, height, 6, rowHeight, textY);

                if (self.menu.selecting) {
                    self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                }
                break;
            }
            case 15: {
                drawBattle(graphics);
                break;
            }
            case 16: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                int rowHeight;
                boolean menuShown = self.menu.selecting;
                drawTitleBar(gfx, Texts.toolbarOk, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                long currentTimeMillis = System.currentTimeMillis();
                long remaining = 0L;
                // While isGhost, remaining stays 0 and no countdown is drawn.
                if (!self.isGhost) {
                    // Counts down 30 seconds from arrivalTime. For example, 12,500 ms after
                    // loading, remaining is 17,500; after 30 seconds it is clamped to 0.
                    remaining = currentTimeMillis - self.arrivalTime > 30000L ? 0L : 30000L - currentTimeMillis + self.arrivalTime;
                }
                self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);
                if (remaining > 0L) {
                    // Adding 999 rounds up to whole seconds: 17,500 shows 18 and the final 1 ms
                    // still shows 1.
                    unnamed.BitmapFont.drawTextWithFont("" + (remaining + 999L) / 1000L, 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                    gfx.setColor(16711680);
                    // The bar under the number shrinks with the time left. With part 21 width 6
                    // the full width is 176 - 12 - 4 = 160, and 17,500 ms gives 160 * 17500 /
                    // 30000 = 93 pixels. The product stays below 176 * 30000, well within int
                    // range.
                    gfx.fillRect(0 + self.skin.getRegionWidth(21) + 2, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2 + unnamed.BitmapFont.getLineHeight(0) + 1, (FRAME_WIDTH - (self.skin.getRegionWidth(21) << 1) - 4) * (int) remaining / 30000, 4);
                }
                y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                self.drawRows(gfx, 0 + self.skin.getRegionWidth(0) + 1, y1, FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5), 7, (rowHeight = (unnamed.BitmapFont.getLineHeight(0) << 1) + 4), (rowHeight - 4) / 2 - unnamed.BitmapFont.getLineHeight(0) / 2);
                if (self.menu.selecting) {
                    self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                }
                break;
            }
            case 17: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // subState 2, or any value outside 1, 3, 4 and 5, paints only the overlays.
                switch (self.subState) {
                    case 1: {
                        self.drawStatsPage(gfx);
                        break;
                    }
                    case 3: {
                        int y1;
                        boolean menuShown = self.menu.selecting;
                        self.drawTitleBar(gfx, Texts.toolbarOk, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                        self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);
                        unnamed.BitmapFont.drawTextWithFont(Texts.toolbarRewards, 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                        y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                        self.drawRows(gfx, 0 + self.skin.getRegionWidth(0) + 1, y1, FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5), 13, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self.menu.selecting) {
                            self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                        }
                        break;
                    }
                    case 4: {
                        int y1;
                        // With the message box shown at dialogKind 14 the soft keys are fixed, as dialogKind
                        // 12 does on screen 11.
                        if (self.messageBox.visible && self.messageBox.dialogKind == 14) {
                            self.drawTitleBar(gfx, Texts.toolbarOk, Texts.toolbarCancel, false);
                        } else {
                            boolean menuShown = self.menu.selecting;
                            self.drawTitleBar(gfx, Texts.toolbarOk, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                        }
                        self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);
                        unnamed.BitmapFont.drawTextWithFont(Texts.toolbarPresents, 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                        y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                        self.drawRows(gfx, 0 + self.skin.getRegionWidth(0) + 1, y1, FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5), 14, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self.menu.selecting) {
                            self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                        }
                        break;
                    }
                    case 5: {
                        int y1;
                        boolean menuShown = self.menu.selecting;
                        self.drawTitleBar(gfx, Texts.toolbarOk, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                        self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);
                        unnamed.BitmapFont.drawTextWithFont(Texts.toolbarBattles, 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                        y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                        self.drawRows(gfx, 0 + self.skin.getRegionWidth(0) + 1, y1, FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5), 26, (unnamed.BitmapFont.getLineHeight(0) << 1) + 4, -1);
                        if (self.menu.selecting) {
                            self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 18: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                int y1;
                drawTitleBar(gfx, self.menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, self.menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
                self.drawBox(gfx, 1, 0, 0, FRAME_WIDTH, self.screen.headerHeight, 2499093);
                unnamed.BitmapFont.drawTextWithFont("" + self.chatList.size(), 88, 0 + self.screen.headerHeight / 2 - unnamed.BitmapFont.getLineHeight(0) / 2, 17, 0);
                y1 = 0 + self.screen.headerHeight + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                // Rows here are three font lines plus 4 pixels, taller than the two-line rows on
                // the other lists.
                self.drawRows(gfx, 0 + self.skin.getRegionWidth(0) + 1, y1, FRAME_WIDTH - self.skin.getRegionWidth(0) - self.skin.getRegionWidth(1) - self.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - self.screen.headerHeight - (self.skin.getRegionHeight(2) << 1) - self.skin.getRegionHeight(4) - (self.skin.getRegionHeight(3) << 1) - self.skin.getRegionHeight(5), 15, unnamed.BitmapFont.getLineHeight(0) * 3 + 4, -1);
                if (self.menu.selecting) {
                    self.drawMenuItems(gfx, FRAME_WIDTH, FRAME_HEIGHT - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                }
                break;
            }
            case 19: {
                drawCreateBattle(graphics);
                break;
            }
            case 20: {
                drawLobby(graphics);
                break;
            }
            case 21: {
                drawSettings(graphics);
                break;
            }
            case 22: {
                // Uses the same painter as screen 15.
                drawBattle(graphics);
                break;
            }
            case 23: {
                drawImageStrip(graphics);
                break;
            }
            case 24: {
                drawSmsList(graphics);
                break;
            }
            case 25: {
                drawMailList(graphics);
                break;
            }
            case 26: {
                paintUpdateNotice(graphics);
                break;
            }
            case 27: {
                paintUserList(graphics);
                break;
            }
            case 28: {
                paintFaq(graphics);
                break;
            }
            case 29: {
                paintContacts(graphics);
                break;
            }
            case 30: {
                paintHistory(graphics);
                break;
            }
            case 31: {
                paintPageOrder(graphics);
                break;
            }
            case 32: {
                paintMonsterView(graphics);
                break;
            }
            case 33: {
                Graphics gfx = graphics;
                GameScreen2 self = this;
                // Values other than 1, 4 and 5 paint only the overlays.
                switch (self.subState) {
                    case 1:
                        self.paintPlayerView(gfx);
                        break;
                    case 4:
                        self.paintPlayerPresents(gfx);
                        break;
                    case 5:
                        self.paintPlayerBattles(gfx);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 34: {
                paintChatRules(graphics);
                break;
            }
            case 35: {
                paintBuildingDialog(graphics);
                break;
            }
            case 36: {
                paintPasswordChange(graphics);
                break;
            }
            case 37: {
                paintGiftScreen(graphics);
                break;
            }
            case 38: {
                paintBuildingView(graphics);
                break;
            }
            default:
                break;
        }
        // Overlays come after the screen body so they paint over it. The clip is saved and
        // restored around each one, so any clip it sets does not carry over to later drawing.
        if (this.messageBox.visible) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // Until the box reports done, it paints with its text. Once done, it paints only its
            // frame, followed by paintOverlayScreen.
            if (!this.messageBox.isDialog()) {
                this.messageBox.paintWithText(graphics);
            } else {
                this.messageBox.paintFrame(graphics);
                this.paintOverlayScreen(graphics);
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if (this.animator.visible) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            this.animator.paintWithText(graphics);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        // while blinking, the icon replaces the clock in two of every three periods
        int showClock = 1;
        // For example, with blinkPeriod 400 and 900 ms since blinkStart, 900 / 400 = 2 and 2 % 3
        // is not 0, so the icon shows; at 1,300 ms, 3 % 3 = 0 and the clock shows. A blinkStart of
        // 0, or one not yet reached, keeps the clock.
        if (this.blinkEnabled && this.blinkStart != 0L && GameScreen.getLastPaintTime(this.screen) > this.blinkStart && (GameScreen.getLastPaintTime(this.screen) - this.blinkStart) / this.blinkPeriod % 3L != 0L) {
            showClock = 0;
            // flashY is the top of the part 5 strip in the soft-key bar; the icon is centred in
            // that strip at x 88.
            int flashY = FRAME_HEIGHT - this.skin.getRegionHeight(2) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) + this.skin.getRegionHeight(2);
            graphics.drawImage(this.unreadMailIcon, 88, flashY + this.skin.getRegionHeight(5) / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        // The clock is skipped on screens 1, 2 and 3 and whenever the icon has taken its place.
        if (command.value != 1 && command.value != 2 && command.value != 3 && showClock != 0) {
            unnamed.BitmapFont.drawText(this.formatClock(), 88, FRAME_HEIGHT - this.skin.getRegionHeight(2) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) + this.skin.getRegionHeight(2) + this.skin.getRegionHeight(5) / 2 - unnamed.BitmapFont.getTextHeight() / 2, 17);
        }
        // The busy overlay is drawn last, over everything else including the message box.
        if (this.busy) {
            this.drawScrollBar(graphics);
        }
    }

    public final void connectToServer() {
        // Passes this screen as the client's listener.
        this.networkClient = new unnamed.NetworkClient(this);
        try {
            // Tries serverHostName first. Only if that returns non-zero is serverIpAddress tried on the
            // same port, and networkClient is dropped only when both return non-zero, so a zero result
            // counts as connected.
            if (this.networkClient.connect(this.serverHostName, this.hostPort) != 0 && this.networkClient.connect(this.serverIpAddress, this.hostPort) != 0) {
                this.networkClient = null;
            }
        } catch (Exception e) {
            // Any exception while connecting also leaves networkClient null, so null always means there is
            // no connection.
            this.networkClient = null;
        }
    }

    /**
     * Returns the session to its idle state. Input is cleared before anything else, and the shared
     * lists are emptied before menu 4 is opened, so the menu never shows stale items.
     */
    private void reset() {
        GameScreen.resetKeys(this.screen);
        this.healthRegenTask.active = true;
        this.smsOffers.removeAllElements();
        this.chatPanel.clear(true);
        this.openMenu(4);
        this.busy = false;
        // A client left by connectToServer is closed before the reference is dropped; networkClient is already
        // null when no host connected or the session was reset before.
        if (this.networkClient != null) {
            this.networkClient.close();
        }
        this.networkClient = null;
    }

    public final void finish() {
        // The message is handed to the box before reset clears the session state.
        this.messageBox.show(Texts.loginError1);
        this.reset();
    }

    /*
     * Applies incoming server messages to the client-side state of a game screen. Each message arrives
     * as a numeric type plus a Hashtable of parameters keyed by Byte indices, read either through
     * ParamCodec helpers or by direct wrapper casts. The handle method switches on the type and
     * updates fields and Vectors: inventory, quests, chat, the two battle sides, the download queue
     * and more. It also loads icons and sprites, plays music and opens menus. Two conventions run
     * through the cases: clearing busy marks a pending request as answered, and setting selectedIndex
     * from 0 to 1 marks that a list received its first entry.
     */


	/**
	 * Handles one message: msgType selects a case and params carries its parameters. A return
	 * inside a case has the same effect as a break, since nothing follows the switch.
	 */
	public final void handle(int msgType, Hashtable params) {
		// Any exception ends handling of this message. This includes a failed cast or unboxing of
		// a missing key, or an index out of range. Changes already made by the case stay in place.
		try {
			switch (msgType) {
				case 3:
					// A non-positive id means login was refused; every step below is then skipped.
					ownPlayerId = unnamed.ParamCodec.getInt(params, 0);
					if (ownPlayerId > 0) {
						// move the current nick to the front of the saved list
						int index = -1;
						if (savedNames.size() > 0) {
							// Linear search for nickName using equals. Only the first match is
							// used.
							for (int index2 = 0; index2 < savedNames.size(); index2++) {
								String name;
								if ((name = (String) savedNames.elementAt(index2)).equals(nickName)) {
									index = index2;
									break;
								}
							}
						}
						// The name is already saved, so it moves to the front. For example, [a, b,
						// nick] becomes [nick, a, b], and the list keeps no duplicates.
						if (index >= 0) {
							String name = (String) savedNames
									.elementAt(index);
							savedNames.removeElementAt(index);
							savedNames.insertElementAt(name, 0);
						} else {
							// A new name is prepended, so the list grows by one.
							savedNames.insertElementAt(nickName, 0);
						}
						// Persists the reordered name list before the rest of the login is
						// applied.
						saveAccount();

						chatPanel.ownId = ownPlayerId;
						// Direct casts: keys 1, 2, 3, 5, 6, 7, 9, 10, 12 to 16 must be present
						// with exactly these wrapper types. Otherwise the cast or unboxing throws
						// and the rest of the login is skipped.
						playerIsMale = ((Byte) params.get(new Byte((byte) 1)))
								.byteValue() == 0;

						race = ((Byte) params.get(new Byte((byte) 2)))
								.byteValue();
						// The body sprite depends on race and playerIsMale, and the hair sprite on
						// playerIsMale and hairId. Each is loaded right after its byte is read.
						playerBodySprite = loadPersSprite(race, playerIsMale);
						hairId = ((Byte) params.get(new Byte((byte) 3)))
								.byteValue();
						hairSprite = loadHearSprite(playerIsMale, hairId);
						// Every equipment slot defaults to model 1 until inventory message 30
						// replaces them.
						breastplateModel = 1;
						helmetModel = 1;
						leggingsModel = 1;
						bootModel = 1;
						shoulderModel = 1;
						armedModel = 1;
						swordModel = 1;
						shieldModel = 1;

						playerExp = ((Integer) params.get(new Byte(
								(byte) 5)))
								.intValue();
						playerExpFrom = ((Integer) params.get(new Byte((byte) 6)))
								.intValue();
						playerExpTo = ((Integer) params.get(new Byte((byte) 7)))
								.intValue();

						playerName = (String) params.get(new Byte(
								(byte) 8));

						money = ((Integer) params.get(new Byte((byte) 9)))
								.intValue();
						// Sent as a Short and widened to int.
						playerLevel = ((Short) params.get(new Byte((byte) 10)))
								.shortValue();

						bagCapacity = ((Integer) params.get(new Byte((byte) 12)))
								.intValue();
						goodsLimit = ((Integer) params.get(new Byte((byte) 13)))
								.intValue();
						isGhost = ((Boolean) params.get(new Byte((byte) 14)))
								.booleanValue();
						playerHealth = ((Integer) params
								.get(new Byte((byte) 15))).intValue();
						baseHealth = ((Integer) params.get(new Byte(
								(byte) 16)))
								.intValue();
						built = unnamed.ParamCodec.getBoolean(params, 17);
						chatMinLevel = unnamed.ParamCodec.getInt(params, 18);
						mailMinLevel = unnamed.ParamCodec.getInt(params, 19);

						// Optional keys: 20 is read and its value discarded. intoGamePrice and giftMinLevel
						// keep their previous values when keys 21 or 22 are absent.
						if (unnamed.ParamCodec.containsParam(params, 20)) {
							unnamed.ParamCodec.getInt(params, 20);
						}
						if (unnamed.ParamCodec.containsParam(params, 21)) {
							intoGamePrice = unnamed.ParamCodec.getInt(params, 21);
						}
						if (unnamed.ParamCodec.containsParam(params, 22)) {
							giftMinLevel = unnamed.ParamCodec.getInt(params, 22);
						}

						// Deactivates the healthRegenTask while health is below the cap and isGhost is
						// false. For example, 40 < 50 + 5 switches it off. healthBonus here is
						// whatever an earlier message 24 left.
						if (playerHealth < baseHealth + healthBonus
								&& !isGhost) {
							healthRegenTask.active = false;
						}

						// The achievement list is rebuilt with the same four fixed Token entries
						// on every login.
						achievements.removeAllElements();
						Token newItem1 = new Token(1, 0,
								"Убийца скелетов",
								"Убить 10 скелов", "Не принято");
						achievements.addElement(newItem1);
						Token newItem2 = new Token(2, 1,
								"Истребитель скелетов",
								"Убить 30 скелов", "2008.09.10 21:00:10");
						achievements.addElement(newItem2);
						Token newItem3 = new Token(3, 2,
								"Убийца мертвяков",
								"Убить 10 мертвяков", "Не выполнено");
						achievements.addElement(newItem3);
						Token newItem4 = new Token(4, 3,
								"Убийца мертвяков 2",
								"Убить 20 мертвяков",
								"Выполнено 2008.09.10 21:00:10");
						achievements.addElement(newItem4);

						hairSprites.removeAllElements();

						// Before message 16 marks the map ready, login ends here in a menu. Admins
						// get list kind 21 and menu 28; everyone else gets kind 1 and menu 8.
						if (!newVersionAnnounced) {
							fillToolbar();
							if (isAdmin) {
								tabBar.selectByKind(21);
								openMenu(28);
								return;
							}
							tabBar.selectByKind(1);
							openMenu(8);
							return;
						}

						// The map is already known, so the login reply is treated as answered and
						// the newVersionText text area is laid out.
						busy = false;
						int top = 0 + screen.headerHeight;
						// The text area starts 2 pixels right of skin frame 0 and its top offset
						// equals clock.headerHeight.
						int textX = 0 + skin.getRegionWidth(0) + 2;
						// mainHeight is what remains of 220 pixels after skin frames 2, 3 and 5
						// and the top offset. For example, frame heights 20, 20 and 15 with top 10
						// leave 155.
						int mainHeight = FRAME_HEIGHT - skin.getRegionHeight(2)
								- skin.getRegionHeight(3) - skin.getRegionHeight(5) - top;
						unnamed.BitmapFont
								.setArea(textX, top, chatPanel.getViewWidth() - 2,
										mainHeight);

						// The text item's height is its line count times the line height. The
						// scroller therefore knows the full content size, while setViewport limits
						// the visible part to mainHeight.
						int lineCount = unnamed.BitmapFont
								.countLinesWithFont(0, newVersionText);
						int textHeight = lineCount * unnamed.BitmapFont.getLineHeight(0);
						textScroller = new unnamed.ListScroller(new unnamed.Entity[] { new unnamed.NamedEntry(
								newVersionText,
								chatPanel.getViewWidth() - 2, textHeight) }, true);
						textScroller.setViewport(chatPanel.getViewWidth() - 2,
								mainHeight);

						openMenu(26);
						break;
					}
					// Reached only when ownPlayerId is 0 or less.
					return;
				case 4: {
					String text = (String) unnamed.ParamCodec.getParam(
							params, 0);
					// Shows the server text and marks the request answered.
					messageBox.show(text);
					busy = false;
					break;
				}
				case 7: {
					// Key 3 selects the action. True adds an item built from keys 4 to 8, and
					// false removes the item with this id.
					int id = unnamed.ParamCodec.getInt(params, 0);
					String name = unnamed.ParamCodec.getString(
							params, 1);
					short sortOrder = unnamed.ParamCodec.getShort(params, 2);

					boolean hasExtra;
					if (hasExtra = unnamed.ParamCodec.getBoolean(params, 3)) {
						byte kind = unnamed.ParamCodec.getByte(params, 4);
						boolean physical = unnamed.ParamCodec.getBoolean(
								params, 5);
						// Optional keys fall back to level 1, needsEquip 0 and levelNum 0.
						byte level = 1;
						if (unnamed.ParamCodec.containsParam(params, 6)) {
							level = unnamed.ParamCodec.getByte(params, 6);
						}
						int needsEquip = 0;
						if (unnamed.ParamCodec.containsParam(params, 7)) {
							needsEquip = unnamed.ParamCodec.getInt(params, 7);
						}
						int levelNum = 0;
						if (unnamed.ParamCodec.containsParam(params, 8)) {
							levelNum = unnamed.ParamCodec.getInt(params, 8);
						}
						addEntity(id, name, sortOrder, kind,
								physical, level, needsEquip, levelNum);
						return;
					}
					removeEntity(id);
					break;
				}
				case 8: {
					// Sets the online flag of the first entity in locationPlayers with this id. Unknown
					// ids are ignored.
					int entityId = unnamed.ParamCodec.getInt(params, 0);
					boolean isOnline = unnamed.ParamCodec.getBoolean(params,
							1);
					if (locationPlayers.size() > 0) {
						for (int i = 0; i < locationPlayers.size(); i++) {
							Entity entity;
							if ((entity = (Entity) locationPlayers.elementAt(i))
									.id == entityId) {
								entity.online = isOnline;
								return;
							}
						}
					}
					break;
				}
				case 12: {
					// Receives one file. Its id is matched against the queue, and an id not in the
					// queue stores nothing.
					int fileId = unnamed.ParamCodec.getInt(params, 0);
					byte[] data = unnamed.ParamCodec.getByteArray(
							params, 1);
					for (int i = 0; i < downloadQueue.size(); i++) {
						unnamed.PakEntry file;
						if ((file = (unnamed.PakEntry) downloadQueue.elementAt(i))
								.id == fileId) {
							System.out.println(("pak.name = " + file.fileName));
							// The entry leaves the queue before saving, so the progress count
							// below already includes it.
							downloadQueue.removeElementAt(i);
							saveToRecordStore(file, data);
							// Only files whose recordId is positive after saving go into the
							// cache. The cache then lets message 17 skip them next time.
							if (file.dataRecord > 0) {
								cache.put(file.fileName, file);
							}
							// Progress is done/total, where done = downloadTotal minus what is
							// left. For example, 5 queued with 2 left shows 3/5.
							messageBox.showTextCentered(
									(Texts.toolbarUpdating + "\n"
											+ (downloadTotal - downloadQueue.size()) + "/" + downloadTotal),
									11, 88,
									110,
									117,
									110
											- skin.getRegionHeight(2)
											- skin.getRegionHeight(3)
											- skin.getRegionHeight(5));
							break;
						}
					}
					// Runs once the queue is empty, including when the received id matched nothing
					// and the queue was already empty. It refreshes storage size, hides the box,
					// loads clothing and smiles and sends event 5.
					if (downloadQueue.size() == 0) {
						updateStorageSize();
						messageBox.visible = false;
						loadAllClothing();
						loadSmiles();
						sendEvent(5);
					}
					break;
				}
				case 16:
					// Map settings. ready is cleared and newVersionAnnounced set, which changes what the next
					// login reply does.
					newVersionMajor = unnamed.ParamCodec.getByte(params, 0);
					newVersionMinor = unnamed.ParamCodec.getByte(params, 1);
					newVersionPatch = unnamed.ParamCodec.getByte(params, 2);
					newVersionUrl = unnamed.ParamCodec.getString(params, 3);
					newVersionText = unnamed.ParamCodec.getString(params, 4);
					ready = false;
					newVersionAnnounced = true;
					break;
				case 17: {
					// Rebuilds the download queue from three parallel arrays of sizes, names and
					// ids.
					downloadQueue.removeAllElements();
					int[] sizes = unnamed.ParamCodec.getIntArray(params,
							0);
					String[] names = unnamed.ParamCodec.getStringArray(
							params, 1);
					int[] ids = unnamed.ParamCodec.getIntArray(params, 2);
					// Unequal sizes and names lengths, or an empty list, leave the queue empty.
					// ids must be at least as long as names.
					if (sizes.length == names.length && names.length > 0) {
						for (int i = 0; i < names.length; i++) {
							// An uncached name is queued with recordId 0.
							if (!cache.containsKey(names[i])) {
								unnamed.PakEntry pak;
								(pak = new unnamed.PakEntry(ids[i], sizes[i], names[i],
										0)).dataRecord = 0;
								downloadQueue.addElement(pak);
							} else {
								unnamed.PakEntry cachedPak;
								// A cached name is queued again only when the server size is
								// larger. The new entry carries the cached recordId. For example,
								// cached size 100 against server 120 is queued, while 120 against
								// 120 is not.
								if ((cachedPak = (unnamed.PakEntry) cache
										.get(names[i])) == null
										|| cachedPak.version < sizes[i]) {
									unnamed.PakEntry downloadPak;
									(downloadPak = new unnamed.PakEntry(ids[i], sizes[i],
											names[i], 0)).dataRecord = cachedPak.dataRecord;
									downloadQueue.addElement(downloadPak);
								}
							}
						}
					}
					// Only before the map is ready: with nothing to fetch, event 5 is sent at
					// once. Otherwise the total is recorded, 0/N is shown and event 11 is sent.
					if (!newVersionAnnounced) {
						if (downloadQueue.size() == 0) {
							sendEvent(5);
							return;
						}
						downloadTotal = downloadQueue
								.size();
						messageBox.showTextCentered((Texts.toolbarUpdating + "\n" + "0/"
								+ downloadQueue.size()), 11, 88, 110, 117,
								110 - skin.getRegionHeight(2) - skin.getRegionHeight(3)
										- skin.getRegionHeight(5));
						sendEvent(11);
					}
					break;
				}
				case 19:
					// The text parameter is read and discarded before finish runs.
					unnamed.ParamCodec.getString(params, 0);
					finish();
					break;
				case 20: {
					String text = unnamed.ParamCodec.getString(params, 0);
					// Hands the text to the animator's queue.
					animator.enqueue(text);
					break;
				}
				case 21: {
					// Appends a new Quest; message 23 later updates it by position.
					int questId = unnamed.ParamCodec.getInt(params, 0);
					boolean done = unnamed.ParamCodec.getBoolean(params, 1);
					int[] progress = unnamed.ParamCodec.getIntArray(params, 2);
					Quest quest = new Quest(this, questId, done, progress);
					quests.addElement(quest);
					break;
				}
				case 22:
					// Health update. The healthRegenTask is deactivated only when isGhost is false and
					// autoBattle is on; no cap is checked here.
					playerHealth = unnamed.ParamCodec.getInt(params, 0);
					baseHealth = unnamed.ParamCodec.getInt(params, 1);
					built = unnamed.ParamCodec.getBoolean(params, 2);
					if (!isGhost && autoBattle) {
						healthRegenTask.active = false;
						break;
					}
					return;
				case 23: {
					// questIndex is 1-based into quests. An index of 0 or past the end throws and
					// is caught below.
					int questIndex = unnamed.ParamCodec.getInt(params, 0);
					boolean done = unnamed.ParamCodec.getBoolean(params, 1);
					int[] progress = unnamed.ParamCodec.getIntArray(params, 2);
					Quest quest;
					(quest = (Quest) quests.elementAt(questIndex - 1)).done = done;
					quest.progress = progress;
					break;
				}
				case 24: {
					// Stores the counters, then applies the cap rules.
					int spent = unnamed.ParamCodec.getInt(params, 0);
					int bonus = unnamed.ParamCodec.getInt(params, 1);
					int count = unnamed.ParamCodec.getInt(params, 2);
					playerDamage = spent;
					healthBonus = bonus;
					playerHealth = count;
					// Below the cap and not busy, the healthRegenTask is deactivated.
					if (!isGhost && playerHealth < baseHealth + healthBonus) {
						healthRegenTask.active = false;
					}
					// Above the cap, the count is clamped and the healthRegenTask reactivated. For
					// example, base 50, bonus 5 and count 60 become 55 with the healthRegenTask active.
					if (playerHealth > baseHealth + healthBonus) {
						playerHealth = baseHealth + healthBonus;
						healthRegenTask.active = true;
					}
					break;
				}
				case 26:
					busy = false;
					// Stores the text returned for an input request.
					questText = unnamed.ParamCodec.getString(params, 0);
					break;
				case 28: {
					// One entry of a streamed offer list. offerId 0 adds nothing, but isLast still
					// ends the stream.
					int offerId = unnamed.ParamCodec.getInt(params, 0);
					long timestamp = unnamed.ParamCodec.getLong(params, 1);
					String fromName = unnamed.ParamCodec.getString(params, 2);
					String text = unnamed.ParamCodec.getString(params, 3);
					int type = unnamed.ParamCodec.getInt(params, 4);
					boolean isLast = unnamed.ParamCodec.getBoolean(params, 5);
					if (offerId > 0) {
						TimestampedLine offer = new TimestampedLine(this, offerId, type, timestamp, fromName, text);
						boolean found = false;
						// Reuses the icon of an earlier Offer with the same itemId, so each
						// distinct itemId loads its icon once.
						for (int i = 0; i < rewardList.size(); i++) {
							TimestampedLine existing;
							if ((existing = (TimestampedLine) rewardList.elementAt(i)).iconId == offer.iconId) {
								offer.icon = existing.icon;
								found = true;
								break;
							}
						}
						if (!found) {
							offer.icon = loadRewardIcon(offer.iconId);
						}
						rewardList.addElement(offer);
						// The first entry of the list moves the selection from "none" to the first
						// row.
						if (selectedIndex == 0) {
							selectedIndex = 1;
						}
					}
					if (isLast) {
						busy = false;
					}
					break;
				}
				case 30: {
					// Full inventory snapshot. Slot models are zeroed and five lists emptied
					// before the items are rebuilt.
					breastplateModel = 0;
					helmetModel = 0;
					leggingsModel = 0;
					bootModel = 0;
					shoulderModel = 0;
					armedModel = 0;
					swordModel = 0;
					shieldModel = 0;
					Hashtable[] itemTables = unnamed.ParamCodec.getHashtableArray(params, 0);
					wornCount = 0;
					items.removeAllElements();
					goodsList.removeAllElements();
					presentList.removeAllElements();
					rewardList.removeAllElements();
					giftList.removeAllElements();
					for (int i = 0; i < itemTables.length; i++) {
						ListPanel item;
						// Wearable items go to items. Equipped ones are counted and their modelId
						// recorded by slot 1 to 8; other slot numbers are counted but not
						// recorded.
						if ((item = new ListPanel(itemTables[i])).isWearable()) {
							if (item.worn) {
								wornCount++;
								switch (item.type) {
								case 1:
									breastplateModel = item.model;
									break;
								case 2:
									helmetModel = item.model;
									break;
								case 3:
									leggingsModel = item.model;
									break;
								case 4:
									bootModel = item.model;
									break;
								case 5:
									shoulderModel = item.model;
									break;
								case 6:
									armedModel = item.model;
									break;
								case 7:
									swordModel = item.model;
									break;
								case 8:
									shieldModel = item.model;
									break;
								default:
									break;
								}
							}
							// Icons are indexed by modelId - 1, so modelId is 1-based.
							item.icon = loadItemIcon(item.type, item.model - 1);
							items.addElement(item);
						} else {
							// Non-wearable items are routed by slot: 9 and 12 go to goodsList
							// and 10 to presentList. Items in any other slot are dropped.
							switch (item.type) {
							case 9:
								item.icon = loadItemIcon(item.type, item.model - 1);
								goodsList.addElement(item);
								break;
							case 10:
								item.icon = loadItemIcon(item.type, item.model - 1);
								presentList.addElement(item);
								break;
							case 12:
								item.icon = loadItemIcon(item.type, item.model - 1);
								goodsList.addElement(item);
								break;
							default:
								break;
							}
						}
					}
					busy = false;
					break;
				}
				case 31: {
					ListPanel item;
					// A single added item, routed as in message 30 but without equip bookkeeping.
					if ((item = new ListPanel(params)).isWearable()) {
						item.icon = loadItemIcon(item.type, item.model - 1);
						items.addElement(item);
						return;
					}
					if (item.type != 9 && item.type != 12) {
						if (item.type == 10) {
							item.icon = loadItemIcon(item.type, item.model - 1);
							presentList.addElement(item);
						}
						break;
					}
					item.icon = loadItemIcon(item.type, item.model - 1);
					goodsList.addElement(item);
					return;
				}
				case 35: {
					// On success, the id is removed from the first list that holds it, searching
					// the wearables, then the goods, then the presents. The scroll animation then restarts.
					int taskId = unnamed.ParamCodec.getInt(params, 0);
					unnamed.ParamCodec.getInt(params, 1);
					boolean success;
					if (success = unnamed.ParamCodec.getBoolean(params,
							2)) {
						if (findWearableById(taskId) != null) {
							removeWearableById(taskId);
						} else if (findGoodsItemById(taskId) != null) {
							removeGoodsItemById(taskId);
						} else if (findPresentItemById(taskId) != null) {
							removePresentItemById(taskId);
						}
						scrollStartTime = System.currentTimeMillis();
						marqueeOffset = 0;
						scrollDirection = 1;
					}
					// busy is cleared whether or not the removal succeeded.
					busy = false;
					break;
				}
				case 36: {
					// Count update for a wearable or goods entry.
					int taskId36 = unnamed.ParamCodec.getInt(params, 0);
					int newCount = unnamed.ParamCodec.getInt(params, 1);

					ListPanel wearable;
					if ((wearable = findWearableById(
							taskId36)) != null) {
						// The change is logged as "\nname: diff". For example, 10 going to 7
						// appends a line ending in -3.
						int diff = newCount - wearable.count;
						// The count is stored as a short, so values outside the short range wrap.
						wearable.count = (short) newCount;
						if (savedName == null) {
							savedName = "\n" + wearable.name
									+ ": " + diff;
						} else {
							savedName += "\n" + wearable.name
									+ ": " + diff;
						}

						// An entry whose count drops to 0 or below is removed.
						if (newCount <= 0) {
							removeWearableById(taskId36);
						}
						return;
					}

					ListPanel goods;
					if ((goods = findGoodsItemById(taskId36)) != null) {
						// Goods have no change log; count and stackLimit are both set.
						goods.count = (short) newCount;
						goods.stackLimit = goods.count;
						if (newCount <= 0) {
							removeGoodsItemById(taskId36);
						}
					}
					break;
				}
				case 38:
					goBack();
					busy = false;
					break;
				case 40: {
					// One entry of a streamed chat-message list, handled like offers in message 28
					// but keyed by modelId.
					int fromId = unnamed.ParamCodec.getInt(params, 0);
					long timestamp = unnamed.ParamCodec
							.getLong(params, 1);
					String fromName = unnamed.ParamCodec.getString(params,
							2);
					String toName = unnamed.ParamCodec.getString(params, 3);
					String text40 = unnamed.ParamCodec
							.getString(params, 4);
					int type = unnamed.ParamCodec.getInt(params, 5);
					boolean isLast = unnamed.ParamCodec.getBoolean(
							params, 6);
					if (fromId > 0) {
						ChatMessage msg = new ChatMessage(this, fromId,
								type, timestamp, fromName,
								toName, text40);
						boolean found = false;
						for (int i = 0; i < giftList.size(); i++) {
							ChatMessage existing;
							if ((existing = (ChatMessage) giftList
									.elementAt(i)).modelId == msg.modelId) {
								msg.icon = existing.icon;
								found = true;
								break;
							}
						}
						if (!found) {
							// Sender icons come from icon set 10 at modelId - 1, and messages
							// from the same sender share one icon.
							msg.icon = loadItemIcon(
									10,
									msg.modelId - 1);
						}
						giftList.addElement(msg);
						if (selectedIndex == 0) {
							selectedIndex = 1;
						}
					}
					if (isLast) {
						busy = false;
					}
					break;
				}
				case 41:
					// Direct cast: key 0 must be an Integer.
					money = ((Integer) unnamed.ParamCodec.getParam(
							params, 0)).intValue();
					break;
				case 43: {
					// Answer to a purchase or availability check.
					boolean canBuy = unnamed.ParamCodec.getBoolean(params,
							0);
					busy = false;
					// On screen 15, when allowed and the count is positive, the count is zeroed
					// and playerAnimState set to 7 + weaponPhase * 8. For example, phase 2 gives 23.
					if (screenId == 15 && canBuy && playerHealth > 0) {
						playerHealth = 0;
						playerAnimState = 7 + (weaponPhase << 3);
					}
					// A refusal while isGhost was true shows ghostResurection. isGhost then mirrors the
					// answer.
					if (!canBuy && isGhost) {
						messageBox.show(Texts.ghostResurection);
					}
					isGhost = canBuy;
					break;
				}
				case 44: {
					// Catalog entry. The unlock fields are taken only when keys 6, 7 and 8 are all
					// present; otherwise defaults apply.
					int itemId = unnamed.ParamCodec.getInt(params, 0);
					String name44 = unnamed.ParamCodec.getString(params,
							1);
					String desc = unnamed.ParamCodec.getString(params,
							2);
					String effect = unnamed.ParamCodec.getString(params,
							3);
					String material = unnamed.ParamCodec.getString(
							params, 4);
					int phases = unnamed.ParamCodec.getInt(params, 5);
					int unlockLevel = 0;
					String unlockName = "";
					byte unlockType = 1;
					if (unnamed.ParamCodec.containsParam(params,
							6)
							&& unnamed.ParamCodec.containsParam(
									params, 7)
							&& unnamed.ParamCodec.containsParam(
									params, 8)) {
						unlockLevel = unnamed.ParamCodec.getInt(
								params, 6);
						unlockName = unnamed.ParamCodec
								.getString(params, 7);
						unlockType = unnamed.ParamCodec.getByte(
								params, 8);
					}
					// Each positive unlock code is added to smsCategories once; a code already
					// listed is skipped.
					if (unlockLevel > 0) {
						boolean addUnlock = true;
						if (smsCategories.size() != 0) {
							for (int i = 0; i < smsCategories.size(); i++) {
								NamedId unlock;
								if ((unlock = (NamedId) smsCategories
										.elementAt(i)).code == unlockLevel) {
									addUnlock = false;
									break;
								}
							}
						}
						if (addUnlock) {
							NamedId unlock = new NamedId(
									this, unlockLevel,
									unlockName);
							smsCategories.addElement(unlock);
						}
					}
					smsOffers
							.addElement(new SmsMessage(
									phases, itemId, name44, desc,
									effect, material, unlockLevel,
									unlockName, unlockType));
					break;
				}
				case 46: {
					boolean isLastEntry;
					// The end marker carries no entry and only clears busy.
					if (isLastEntry = unnamed.ParamCodec.getBoolean(
							params, 0)) {
						busy = false;
						return;
					}
					int entryId = unnamed.ParamCodec.getInt(
							params, 1);
					String entryText = unnamed.ParamCodec
							.getString(params, 2);
					int entryCount = unnamed.ParamCodec.getInt(
							params, 3);
					long entryDate = unnamed.ParamCodec.getLong(
							params, 4);
					boolean read = unnamed.ParamCodec.getBoolean(
							params, 5);
					byte entryMode = unnamed.ParamCodec.getByte(
							params, 6);
					mails.addElement(new TimestampedMessage(
							this, entryId, read, entryText,
							entryDate, entryCount, entryMode));
					// As in other list messages, the first entry selects row 1.
					if (selectedIndex == 0) {
						selectedIndex = 1;
					}
					break;
				}
				case 49: {
					// An empty text only clears busy. Any other text opens input form 8 prefilled
					// with it.
					String text49 = unnamed.ParamCodec.getString(
							params, 0);
					busy = false;
					if (!text49.equals("")) {
						showInputForm(8, "",
								text49, null, Texts.toolbarBack,
								200, true);
					}
					break;
				}
				case 51: {
					// blinkStart is reset only on an off-to-on change, so repeated "on" messages
					// keep the original start time.
					boolean enabled51 = unnamed.ParamCodec.getBoolean(
							params, 0);
					if (enabled51 && !blinkEnabled) {
						blinkStart = System
								.currentTimeMillis();
					}
					blinkEnabled = enabled51;
					break;
				}
				case 53: {
					// Joins the lines with a newline after each, including the last, and shows the
					// result.
					busy = false;
					String[] texts = unnamed.ParamCodec
							.getStringArray(params, 0);
					StringBuffer sb = new StringBuffer("");
					for (int i = 0; i < texts.length; i++) {
						sb.append(texts[i]);
						sb.append("\n");
					}
					messageBox.show(sb.toString());
					break;
				}
				case 54:
					// Answered immediately with event 55.
					sendEvent(55);
					break;
				case 58:
					busy = false;
					break;
				case 59: {
					// Same fields as message 44, but there is no catalog unlock bookkeeping and
					// the SmsMessage gets a false final argument.
					int itemId = unnamed.ParamCodec.getInt(params, 0);
					String name59 = unnamed.ParamCodec.getString(params, 1);
					String desc = unnamed.ParamCodec.getString(params, 2);
					String effect = unnamed.ParamCodec.getString(params, 3);
					String material = unnamed.ParamCodec.getString(params, 4);
					int phases = unnamed.ParamCodec.getInt(params, 5);
					int unlockLevel = 0;
					String unlockName = "";
					byte unlockType = 1;
					if (unnamed.ParamCodec.containsParam(params, 6)
							&& unnamed.ParamCodec.containsParam(params, 7)
							&& unnamed.ParamCodec.containsParam(params, 8)) {
						unlockLevel = unnamed.ParamCodec.getInt(params, 6);
						unlockName = unnamed.ParamCodec.getString(params, 7);
						unlockType = unnamed.ParamCodec.getByte(params, 8);
					}
					smsOffers.addElement(new SmsMessage(phases, itemId, name59, desc,
							effect, material, unlockLevel, unlockName, unlockType, false));
					break;
				}
				case 61: {
					// Replaces the shop goods. Each entry's shopEntryId comes from key 7 and cost
					// from key 8, both cast directly to Integer.
					Hashtable[] entries61 = (Hashtable[]) unnamed.ParamCodec
							.getParam(params, 0);
					shopGoods.removeAllElements();
					for (int i = 0; i < entries61.length; i++) {
						ListPanel entry;
						(entry = new ListPanel(
								entries61[i]))
								.shopEntryId = ((Integer) unnamed.ParamCodec
								.getParam(
										entries61[i],
										7)).intValue();
						entry.cost = ((Integer) unnamed.ParamCodec.getParam(
								entries61[i], 8)).intValue();
						entry.icon = loadItemIcon(entry.type,
								entry.model - 1);
						shopGoods.addElement(entry);
						// The selection moves to row 1 as soon as the first entry is added.
						if (i == 0) {
							selectedIndex = 1;
						}
					}
					busy = false;
					break;
				}
				case 64: {
					// Each location code adds a ListMenu item with a negative id and a
					// space-padded label. Codes 1 to 9 map to -1 to -9, code 10 to -11 and code 12
					// to -10; other codes add nothing.
					byte[] locations = unnamed.ParamCodec
							.getByteArray(params, 0);
					for (int i = 0; i < locations.length; i++) {
						switch (locations[i]) {
						case 1:
							tabBar.addItem(-1,
									(" " + Texts.goodsBreastplate + " "));
							break;
						case 2:
							tabBar.addItem(-2,
									(" " + Texts.goodsHelmet + " "));
							break;
						case 3:
							tabBar.addItem(-3,
									(" " + Texts.goodsLeged
											+ " "));
							break;
						case 4:
							tabBar.addItem(-4,
									(" " + Texts.goodsBoot
											+ " "));
							break;
						case 5:
							tabBar.addItem(-5,
									(" " + Texts.goodsShoulder
											+ " "));
							break;
						case 6:
							tabBar.addItem(-6,
									(" " + Texts.goodsArmed
											+ " "));
							break;
						case 7:
							tabBar.addItem(-7,
									(" " + Texts.goodsSword
											+ " "));
							break;
						case 8:
							tabBar.addItem(-8,
									(" " + Texts.goodsShield
											+ " "));
							break;
						case 9:
							tabBar.addItem(-9,
									(" " + Texts.goodsElixir
											+ " "));
							break;
						case 10:
							tabBar.addItem(-11,
									(" " + Texts.goodsGift
											+ " "));
							break;
						case 12:
							tabBar.addItem(-10,
									(" " + Texts.goodsRoll
											+ " "));
							break;
						default:
							break;
						}
					}
					busy = false;
					// Building starts at the first code. An empty array throws here after busy was
					// already cleared.
					requestShopGoods(locations[0]);
					break;
				}
				case 66: {
					busy = false;
					// Three parallel arrays update durability. Ids not found in the equipment are
					// skipped.
					int[] ids = unnamed.ParamCodec.getIntArray(params, 0);
					int[] durabilities = unnamed.ParamCodec.getIntArray(params, 1);
					int[] maxDurabilities = unnamed.ParamCodec.getIntArray(params, 2);
					for (int i = 0; i < ids.length; i++) {
						ListPanel item;
						if ((item = findRepairItemById(ids[i])) != null) {
							item.durability = durabilities[i];
							item.count = maxDurabilities[i];
						}
					}
					break;
				}
				case 68: {
					// On success, the equipment piece is removed and the scroll animation
					// restarts; busy is cleared either way.
					int itemId = unnamed.ParamCodec.getInt(params, 0);
					boolean success;
					if (success = unnamed.ParamCodec.getBoolean(params, 1)) {
						removeRepairItemById(itemId);
						scrollStartTime = System.currentTimeMillis();
						marqueeOffset = 0;
						scrollDirection = 1;
					}
					busy = false;
					break;
				}
				case 70: {
					// Result 0 shows nothing and 1 shows the decline text. Any other value shows
					// the named text with chosenItem.name in place of %N%.
					switch (unnamed.ParamCodec.getInt(params, 0)) {
					case 0:
						break;
					case 1:
						messageBox.show(Texts.toolbarRepairErr1);
						break;
					default:
						messageBox.show(unnamed.Button.replaceTag(Texts.toolbarRepairErr2, "%N%", chosenItem.name));
						break;
					}
					busy = false;
					break;
				}
				case 71: {
					// Entering a location. Key 0 must be a Long server timestamp.
					long receivedTimestamp = ((Long) unnamed.ParamCodec
							.getParam(params, 0))
							.longValue();
					arrivalTime = System
							.currentTimeMillis()
							- receivedTimestamp;
					int levelId = unnamed.ParamCodec.getInt(params, 1);
					locationPlayers.removeAllElements();
					// Music changes only when the level differs from the last one. Channel 1 is
					// stopped, and a track is loaded only if the level has a track index and that
					// index has a file name. currentMusicId is updated even when no track was found.
					if (currentMusicId != levelId) {
						soundManager.stopMidi(1);
						Integer trackIndex71;
						String soundFile;
						if ((trackIndex71 = (Integer) locationTracks
								.get(new Integer(levelId))) != null
								&& (soundFile = (String) soundNames
										.get(trackIndex71)) != null) {
							soundManager.loadMidi(
									("/res/sounds/" + soundFile),
									1);
							if (soundEnabled) {
								soundManager.playMidi(1, 0);
							}
						}
						currentMusicId = levelId;
					}
					locationName = (String) unnamed.ParamCodec
							.getParam(params, 2);
					// locMenuTopIndex defaults to 0 when key 5 is absent.
					locMenuTopIndex = 0;
					if (unnamed.ParamCodec.containsParam(params,
							5)) {
						locMenuTopIndex = unnamed.ParamCodec.getInt(
								params, 5);
					}
					loadBuildingList((Hashtable[]) unnamed.ParamCodec
							.getParam(params, 3));
					// animStartTime is reset before the top menu is laid out at locMenuTopIndex.
					animStartTime = 0L;
					loadLocMenuTop(locMenuTopIndex);
					exitList.removeAllElements();
					Hashtable[] entries71 = (Hashtable[]) unnamed.ParamCodec
							.getParam(params, 4);
					// Rebuilds exitList. Each entry's icon is loaded at iconId - 1.
					for (int i = 0; i < entries71.length; i++) {
						ClothesItem item;
						(item = new ClothesItem(this,
								entries71[i]))
								.icon = loadLocateIcon(item.slot - 1);
						exitList.addElement(item);
					}
					// busy is cleared here only when screen 16 is showing.
					if (busy && screenId == 16) {
						busy = false;
					}
					if (storageFullNotice) {
						storageFullNotice = false;
						messageBox.show(Texts.toolbarRmsFull);
					}
					break;
				}
				case 74: {
					// The mob id is passed both as the entry id and as its beast id, and its icon
					// is loaded at beastId - 1.
					int mobId = unnamed.ParamCodec.getInt(params, 0);
					String mobName = unnamed.ParamCodec.getString(params,
							1);
					int countMob = unnamed.ParamCodec.getInt(params, 2);
					TextEntry mobEntry;
					(mobEntry = new TextEntry(mobId,
							mobName, mobId, countMob)).image = loadBeastIcon(mobEntry.beastId - 1);
					monsterList.addElement(mobEntry);
					if (selectedIndex == 0) {
						selectedIndex = 1;
					}
					break;
				}
				case 75:
					busy = false;
					break;
				case 78: {
					// Streamed messages; the end marker only clears busy.
					boolean isLastMessage;
					if ((isLastMessage = unnamed.ParamCodec.getBoolean(
							params, 0))) {
						busy = false;
						return;
					}
					int msgId = unnamed.ParamCodec.getInt(params,
							1);
					int msgType78 = unnamed.ParamCodec.getInt(params,
							2);
					String msgTitle = unnamed.ParamCodec.getString(
							params, 3);
					String msgText = unnamed.ParamCodec.getString(
							params, 4);
					byte msgStatus = unnamed.ParamCodec.getByte(params,
							5);
					LabelItem message;
					(message = new LabelItem()).id = msgId;
					message.iconIndex = msgType78;
					message.label = msgTitle;
					message.caption = msgText;
					message.flag = msgStatus;
					// The category copies the current mode when it is 1 or 2, and is 0 for any
					// other mode.
					switch (mode) {
					case 1:
						message.category = 1;
						break;
					case 2:
						message.category = 2;
						break;
					default:
						message.category = 0;
						break;
					}
					contacts.addElement(message);
					if (selectedIndex == 0) {
						selectedIndex = 1;
					}
					break;
				}
				case 81:
					// A positive session opens menu 20, with joiningLobby set only during that
					// call. 0 or less changes nothing else.
					activeSession = unnamed.ParamCodec.getInt(params,
							0);
					busy = false;
					if (activeSession > 0) {
						shownTeam = 0;
						joiningLobby = true;
						openMenu(20);
						joiningLobby = false;
						break;
					}
					return;
				case 83:
					// Adds a Tile only when chatList exists; the first tile selects row 1.
					if (chatList != null) {
						int sessionId = unnamed.ParamCodec.getInt(params,
								0);
						int minLevel = unnamed.ParamCodec.getInt(params,
								1);
						int maxLevel = unnamed.ParamCodec
								.getInt(params, 2);
						int battleTeamSize = unnamed.ParamCodec.getInt(params,
								3);
						int subIdx83 = unnamed.ParamCodec.getInt(
								params, 4);
						int t83 = unnamed.ParamCodec.getInt(
								params, 5);
						String sessionLabel = unnamed.ParamCodec.getString(
								params, 6);
						int iconNumber = unnamed.ParamCodec.getInt(
								params, 7);
						int p2_83 = unnamed.ParamCodec.getInt(
								params, 8);
						chatList.addElement(new MapEntry(sessionId,
								minLevel, maxLevel, battleTeamSize, subIdx83, t83, sessionLabel, iconNumber, p2_83));
						if (chatList.size() == 1) {
							selectedIndex = 1;
						}
						break;
					}
					return;
				case 85: {
					// Join reply. Error code 0 is success and records balance in teamSize.
					busy = false;
					int sessionId = unnamed.ParamCodec.getInt(params, 0);
					int side = unnamed.ParamCodec.getInt(params, 1);
					int errCode = unnamed.ParamCodec.getInt(params, 2);
					int balance = unnamed.ParamCodec.getInt(params, 3);
					if (errCode == 0) {
						teamSize = balance;
						// With a session already active, the player's Selection is added only when
						// sessionId matches it. Side 0 goes to teamOne and side 1 to teamTwo,
						// and selection moves to row 1 only if the matching side is the shown
						// filter.
						if (activeSession > 0) {
							if (sessionId == activeSession) {
								if (side == 0) {
									Selection selection = new Selection(
											ownPlayerId, playerName,
											playerLevel, false, false, playerIsMale,
											race, hairId,
											playerHealth, baseHealth);
									teamOne.addElement(selection);
									if (shownTeam == 0
											&& selectedIndex == 0) {
										selectedIndex = 1;
									}
									return;
								}
								if (side == 1) {
									Selection selection = new Selection(
											ownPlayerId, playerName,
											playerLevel, false, false, playerIsMale,
											race, hairId,
											playerHealth, baseHealth);
									teamTwo.addElement(selection);
									if (shownTeam == 1
											&& selectedIndex == 0) {
										selectedIndex = 1;
									}
									return;
								}
							}
							break;
						}
						// With no active session, a reply for pendingSession joins it. It records
						// the side, adds the player's card, makes the session active and opens
						// menu 20 with filter 0.
						if (sessionId == pendingSession) {
							joinedTeam = side;
							if (side == 0) {
								Selection selection = new Selection(
										ownPlayerId, playerName,
										playerLevel, false, false, playerIsMale,
										race, hairId,
										playerHealth, baseHealth);
								teamOne.addElement(selection);
								activeSession = sessionId;
								shownTeam = 0;
								joiningLobby = true;
								openMenu(20);
								joiningLobby = false;
								return;
							}
							if (side == 1) {
								Selection selection = new Selection(
										ownPlayerId, playerName,
										playerLevel, false, false, playerIsMale,
										race, hairId,
										playerHealth, baseHealth);
								teamTwo.addElement(selection);
								activeSession = sessionId;
								shownTeam = 0;
								joiningLobby = true;
								openMenu(20);
								joiningLobby = false;
								return;
							}
						}
						break;
					}
					boolean removeSession = false;
					// Codes 2, 3 and 5 show their own texts. Any other non-zero code shows battleJoinErr1
					// and also removes that session.
					switch (errCode) {
					case 2:
						messageBox.show(Texts.battleJoinErr2);
						break;
					case 3:
						messageBox.show(Texts.battleJoinErr3);
						break;
					case 5:
						messageBox.show(Texts.battleJoinErr5);
						break;
					default:
						messageBox.show(Texts.battleJoinErr1);
						removeSession = true;
						break;
					}
					if (removeSession) {
						// Removes only the first Tile whose sessionId matches. chatList must not
						// be null here.
						for (int i = 0; i < chatList.size(); i++) {
							MapEntry session;
							if ((session = (MapEntry) chatList
									.elementAt(i)).id == sessionId) {
								chatList.removeElementAt(i);
								// Removing the last session resets the selection to none.
								if (chatList.size() == 0) {
									selectedIndex = 0;
									return;
								}
								break;
							}
						}
					}
					break;
				}
				case 86: {
					// Another participant's card. It is added only when unitId is 0 and sessionId
					// matches the active session. Side 0 goes to teamOne and side 1 to
					// teamTwo, with other sides ignored.
					int sessionId = unnamed.ParamCodec.getInt(params, 0);
					int side = unnamed.ParamCodec.getInt(params, 1);
					int unitId = unnamed.ParamCodec.getInt(params, 2);
					int ownerId = unnamed.ParamCodec.getInt(params, 3);
					int participantLevel = unnamed.ParamCodec.getInt(params, 4);
					String participantName = unnamed.ParamCodec.getString(
							params, 5);
					boolean isMale = unnamed.ParamCodec.getBoolean(
							params, 6);
					// The points value defaults to 0 when key 7 is absent.
					int maxHealth = 0;
					if (unnamed.ParamCodec.containsParam(params, 7)) {
						maxHealth = unnamed.ParamCodec.getInt(params,
								7);
					}
					if (unitId == 0 && sessionId == activeSession) {
						if (side == 0) {
							Selection selection = new Selection(ownerId, participantName,
									participantLevel, false, false, isMale, 0, 0, 0,
									maxHealth);
							teamOne.addElement(selection);
							if (shownTeam == 0 && selectedIndex == 0) {
								selectedIndex = 1;
							}
							return;
						}
						if (side == 1) {
							Selection selection = new Selection(ownerId, participantName,
									participantLevel, false, false, isMale, 0, 0, 0,
									maxHealth);
							teamTwo.addElement(selection);
							if (shownTeam == 1 && selectedIndex == 0) {
								selectedIndex = 1;
							}
						}
					}
					break;
				}
				case 88: {
					// Removes a card from the active session: teamOne is searched first, then
					// teamTwo.
					int sessionId = unnamed.ParamCodec.getInt(params, 0);
					int cardId = unnamed.ParamCodec.getInt(params, 1);

					if (sessionId == activeSession) {
						boolean found88 = false;
						for (int i = 0; i < teamOne.size(); i++) {
							Selection card;
							if ((card = (Selection) teamOne
									.elementAt(i)).id == cardId) {
								found88 = true;
								teamOne.removeElementAt(i);
								break;
							}
						}
						if (!found88) {
							for (int i = 0; i < teamTwo.size(); i++) {
								Selection card;
								if ((card = (Selection) teamTwo
										.elementAt(i)).id == cardId) {
									teamTwo.removeElementAt(i);
									// Removing the current item from teamTwo ends the special
									// state and sets choiceCount to 2.
									if (opponentId == cardId) {
										hasSpecial = false;
										choiceCount = 2;
										return;
									}
									break;
								}
							}
						}
					}
					break;
				}
				case 89: {
					int sessionId;
					// Round start for the active session. The change log is cleared, state reset,
					// the healthRegenTask activated, pending battle events dropped and menu 15 opened.
					if ((sessionId = unnamed.ParamCodec.getInt(
							params, 0)) == activeSession) {
						battleMapNumber = unnamed.ParamCodec.getInt(
								params, 1);
						bagUsesLeft = unnamed.ParamCodec.getInt(
								params, 2);
						savedName = null;
						clearBattleState();
						healthRegenTask.active = true;
						actionQueue.removeAllElements();
						actionCount = 0;
						openMenu(15);
					}
					break;
				}
				case 90: {
					int sessionId;
					// Full card description for the active session, with stats read from keys 6 to
					// 17.
					if ((sessionId = unnamed.ParamCodec.getInt(
							params, 0)) == activeSession) {
						int side = unnamed.ParamCodec.getInt(
								params, 1);
						int cardId = unnamed.ParamCodec.getInt(
								params, 2);
						String participantName = unnamed.ParamCodec.getString(
								params, 3);
						int participantLevel = unnamed.ParamCodec.getInt(
								params, 4);
						boolean isMale = unnamed.ParamCodec.getBoolean(
								params, 5);
						int bodyId = unnamed.ParamCodec.getInt(
								params, 6);
						int participantHairId = unnamed.ParamCodec.getInt(
								params, 7);
						int health = unnamed.ParamCodec.getInt(
								params, 8);
						int maxHealth = unnamed.ParamCodec.getInt(
								params, 9);
						int breastplateId = unnamed.ParamCodec.getInt(
								params, 10);
						int helmetId = unnamed.ParamCodec.getInt(
								params, 11);
						int leggingsId = unnamed.ParamCodec.getInt(
								params, 12);
						int bootsId = unnamed.ParamCodec.getInt(
								params, 13);
						int shouldersId = unnamed.ParamCodec.getInt(
								params, 14);
						int armsId = unnamed.ParamCodec.getInt(
								params, 15);
						int swordId = unnamed.ParamCodec.getInt(
								params, 16);
						int shieldId = unnamed.ParamCodec.getInt(
								params, 17);
						// Key 18 is read and its value discarded.
						unnamed.ParamCodec.getBoolean(params, 18);
						boolean hasPrice = unnamed.ParamCodec.getBoolean(
								params, 19);
						int price = 0;
						if (hasPrice) {
							price = unnamed.ParamCodec.getInt(params,
									20);
						}
						// A negative price counts as no price. For example, hasPrice true with
						// price -1 leaves the card without a beast.
						if (hasPrice && price < 0) {
							hasPrice = false;
						}
						int ppp = 0;
						if (unnamed.ParamCodec.containsParam(params, 21)) {
							ppp = unnamed.ParamCodec.getInt(params, 21);
						}
						int color = unnamed.ParamCodec.getInt(params, 22);

						Selection selection = new Selection(cardId, participantName,
								participantLevel, false, false, isMale, bodyId,
								participantHairId, health, maxHealth, breastplateId, helmetId, leggingsId, bootsId,
								shouldersId, armsId, swordId, shieldId, ppp, color);
						if (hasPrice) {
							selection.hasBeast = true;
							selection.beastId = price;
						}
						// A priced card reuses the icon of a card with the same beastId, searching
						// teamOne and then teamTwo. Only when neither has one is the icon
						// loaded at price - 1.
						if (hasPrice) {
							// reuse an already loaded icon of the same beast
							boolean foundIcon = false;
							for (int i = 0; i < teamOne.size(); i++) {
								Selection existing;
								if ((existing = (Selection) teamOne
										.elementAt(i)).hasBeast
										&& existing.beastId == selection.beastId
										&& existing.icon != null) {
									selection.icon = existing.icon;
									foundIcon = true;
									break;
								}
							}
							if (!foundIcon) {
								for (int i = 0; i < teamTwo.size(); i++) {
									Selection existing;
									if ((existing = (Selection) teamTwo
											.elementAt(i)).hasBeast
											&& existing.beastId == selection.beastId
											&& existing.icon != null) {
										selection.icon = existing.icon;
										foundIcon = true;
										break;
									}
								}
							}
							if (!foundIcon) {
								selection.icon = loadBeastIcon(price - 1);
							}
						} else {
							// Unpriced cards use one of the two fallback icons, chosen by isMale.
							selection.icon = guiImages[isMale ? 0
									: 1];
						}
						// side 0 goes to teamOne; any other value goes to teamTwo.
						if (side == 0) {
							teamOne.addElement(selection);
							return;
						}
						teamTwo.addElement(selection);
					}
					break;
				}
				case 91: {
					int sessionId;
					// Action choice for the active session. A reply for the player's own card sets
					// confirmed, and any other card sets opponentId, savedW and savedV.
					if ((sessionId = unnamed.ParamCodec.getInt(
							params, 0)) == activeSession) {
						int cardId = unnamed.ParamCodec.getInt(
								params, 1);
						boolean hasSpecial91 = unnamed.ParamCodec
								.getBoolean(params, 2);
						int opponentHealth = unnamed.ParamCodec.getInt(
								params, 3);
						int opponentMaxHealth = unnamed.ParamCodec.getInt(
								params, 4);
						if (cardId == ownPlayerId) {
							confirmed = hasSpecial91;
							actionCount++;
						} else {
							opponentId = cardId;
							actionCount++;
							savedW = opponentHealth;
							savedV = opponentMaxHealth;
						}
						// Two replies of either kind trigger applySelection, unless choiceCount is
						// 3. For example, own card then opponent gives counts 1 and 2, then it
						// applies and resets to 0. While choiceCount is 3 the count keeps growing.
						if (actionCount >= 2 && choiceCount != 3) {
							applySelection();
							actionCount = 0;
						}
					}
					break;
				}
				case 93: {
					int sessionId;
					if ((sessionId = unnamed.ParamCodec.getInt(
							params, 0)) == activeSession) {
						int index2 = unnamed.ParamCodec.getInt(
								params, 1);
						int armor2 = unnamed.ParamCodec.getInt(
								params, 2);
						int cardCount = unnamed.ParamCodec.getInt(
								params, 3);
						int attack2 = unnamed.ParamCodec.getInt(
								params, 4);
						int bounty = unnamed.ParamCodec.getInt(
								params, 5);
						boolean isLastInBatch = unnamed.ParamCodec
								.getBoolean(params, 6);
						// Optional keys 7 to 10 default to 0 or false.
						int missType = 0;
						boolean missResult = false;
						int damage = 0;
						int slotIndex = 0;
						if (unnamed.ParamCodec.containsParam(params, 7)) {
							missType = unnamed.ParamCodec.getInt(params,
									7);
						}
						if (unnamed.ParamCodec.containsParam(params, 8)) {
							missResult = unnamed.ParamCodec.getBoolean(
									params, 8);
						}
						if (unnamed.ParamCodec.containsParam(params, 9)) {
							damage = unnamed.ParamCodec.getInt(params,
									9);
						}
						if (unnamed.ParamCodec.containsParam(params, 10)) {
							slotIndex = unnamed.ParamCodec.getInt(params,
									10);
						}
						// An event with cardCount 0 or less is dropped.
						if (cardCount > 0) {
							LayoutParams job = new LayoutParams(this, index2,
									armor2, cardCount, attack2, bounty,
									isLastInBatch, missType, missResult,
									damage, slotIndex);

							// While choiceCount is 3, events only queue. Otherwise an empty queue
							// plays the event at once. A non-empty queue appends the event and
							// plays the oldest one, so order is kept: with queue [a] and new b, a
							// plays and [b] remains.
							if (choiceCount != 3) {
								if (actionQueue.size() == 0) {
									applyHit(job.actorId, job.targetId,
											job.attackPose, job.outcome, job.damage,
											job.visible, job.heal, job.resolution,
											job.firstEffect, job.secondEffect);
									return;
								}
								actionQueue.addElement(job);
								job = (LayoutParams) actionQueue
										.elementAt(0);
								actionQueue.removeElementAt(0);
								applyHit(job.actorId, job.targetId,
										job.attackPose, job.outcome, job.damage,
										job.visible, job.heal, job.resolution,
										job.firstEffect, job.secondEffect);
								return;
							}
							actionQueue.addElement(job);
						}
					}
					break;
				}
				case 94: {
					int sessionId;
					// End of battle for the active session. In demo mode, reward B is added to
					// playerExp and reward A to money.
					if ((sessionId = unnamed.ParamCodec.getInt(
							params, 0)) == activeSession) {
						battleWon = unnamed.ParamCodec.getBoolean(
								params, 1);
						if (battleWon) {
							moneyReward = unnamed.ParamCodec.getInt(
									params, 2);
							expReward = unnamed.ParamCodec.getInt(
									params, 3);
							playerExp += expReward;
							money += moneyReward;
						}
						// autoBattle is set in every case. showBattleResult runs only when choiceCount is
						// not 3.
						autoBattle = true;
						if (choiceCount != 3) {
							showBattleResult();
						}
					}
					break;
				}
				case 95: {
					// Card flags update. The card is looked up with findSubItem first, then
					// findMainItem.
					int cardId = unnamed.ParamCodec.getInt(params, 0);
					int handCount = unnamed.ParamCodec.getInt(params, 1);
					int category = unnamed.ParamCodec.getInt(params, 2);
					boolean glowing = unnamed.ParamCodec.getBoolean(
							params, 3);
					boolean nullified = unnamed.ParamCodec.getBoolean(
							params, 4);
					boolean stolen = unnamed.ParamCodec.getBoolean(
							params, 5);
					Selection updated;
					if ((updated = findSubItem(cardId)) == null) {
						updated = findMainItem(cardId);
					}
					if (updated != null) {
						updated.handCount = handCount;
						updated.category = category;
						updated.visible2 = glowing;
						updated.active = nullified;
						updated.dead = stolen;
					}
					// For the player's own card, the flags are also copied into dirty, built and
					// hasSpear.
					if (cardId == ownPlayerId) {
						dirty = nullified;
						built = glowing;
						hasSpear = stolen;
					}
					break;
				}
				case 96:
					// On screen 35, the clock is reset and the screen returns to list kind 1 and
					// menu 8.
					if (screenId == 35) {
						GameScreen.resetKeys(screen);
						fillToolbar();
						tabBar.selectByKind(1);
						openMenu(8);
					}
					activeSession = unnamed.ParamCodec.getInt(params,
							0);
					// busy is cleared only when the new session id is 0.
					if (activeSession == 0) {
						busy = false;
						break;
					}
					return;
				case 97: {
					// Overwrites playerLevel, baseHealth, playerExpFrom and playerExpTo with no cap check.
					int newLevel = unnamed.ParamCodec.getInt(params, 0);
					int newMaxHealth = unnamed.ParamCodec.getInt(params, 1);
					int progressMin = unnamed.ParamCodec.getInt(params, 2);
					int progressMax = unnamed.ParamCodec.getInt(params, 3);
					playerLevel = newLevel;
					baseHealth = newMaxHealth;
					playerExpFrom = progressMin;
					playerExpTo = progressMax;
					break;
				}
				case 98: {
					// Sets nullified and glowing on the card, searching findSubItem and then
					// findMainItem. An unknown id is ignored.
					int cardId = unnamed.ParamCodec.getInt(params, 0);
					boolean pulled = unnamed.ParamCodec.getBoolean(params,
							1);
					boolean clicked = unnamed.ParamCodec.getBoolean(params,
							2);
					Selection card;
					if ((card = findSubItem(cardId)) == null) {
						card = findMainItem(cardId);
					}
					if (card != null) {
						card.active = pulled;
						card.visible2 = clicked;
					}
					break;
				}
				case 99:
					// Ends the special state; a later message 91 can then apply a selection again.
					hasSpecial = false;
					choiceCount = 2;
					break;
				case 101: {
					// Direct casts: keys 0 to 2 must be Integer, String and Byte, and key 4 must
					// be an Integer. The value of key 3 is not used.
					int idVal101 = ((Integer) params
							.get(new Byte((byte) 0))).intValue();
					String text101 = (String) params
							.get(new Byte((byte) 1));
					byte levelValue101 = ((Byte) params
							.get(new Byte((byte) 2))).byteValue();
					params.get(new Byte((byte) 3));
					((Integer) params.get(new Byte((byte) 4))).intValue();
					int clothesID101 = 0;
					if (unnamed.ParamCodec.containsParam(params, 5)) {
						clothesID101 = unnamed.ParamCodec.getInt(
								params, 5);
					}
					int presentationID101 = 0;
					if (unnamed.ParamCodec.containsParam(params, 6)) {
						presentationID101 = unnamed.ParamCodec.getInt(
								params, 6);
					}

					chatPanel.addEntry(idVal101, text101,
							levelValue101, clothesID101, presentationID101);

					// When both exist, the entity's kind is copied into the new panel entry's
					// kind.
					Entity entity = findEntity(idVal101);
					ItemRecord record = chatPanel.findEntry(idVal101);
					if (entity != null && record != null) {
						record.kind = entity.kind;
					}
					break;
				}
				case 103: {
					// Removes the panel entry with this id.
					int idVal103 = ((Integer) params
							.get(new Byte((byte) 0))).intValue();

					chatPanel.removeEntry(idVal103);
					break;
				}
				case 105: {
					// Chat line. The sender is looked up in the panel first, and as an entity only
					// when the panel has no entry.
					int idFromVal105 = ((Integer) params
							.get(new Byte((byte) 0))).intValue();
					int idToVal105 = ((Integer) params
							.get(new Byte((byte) 1))).intValue();
					byte typeVal105 = ((Byte) params
							.get(new Byte((byte) 2))).byteValue();
					String textVal105 = (String) params
							.get(new Byte((byte) 3));

					ItemRecord fromItem = chatPanel
							.findEntry(idFromVal105);

					Entity fromEntity = null;
					if (fromItem == null) {
						fromEntity = findEntity(idFromVal105);
					}

					ItemRecord toItem = null;
					Entity toEntity = null;

					// The receiver is looked up only for type 1 messages, again panel first, then
					// entity.
					if (typeVal105 == 1 && (toItem = chatPanel
							.findEntry(idToVal105)) == null) {
						toEntity = findEntity(idToVal105);
					}

					chatPanel.addMessage(idFromVal105,
							idToVal105, typeVal105, textVal105,
							fromItem, fromEntity, toItem, toEntity);
					break;
				}
				case 106: {
					// Only the byte at key 0 is kept; key 1 is read and discarded.
					byte idVal106 = unnamed.ParamCodec.getByte(params, 0);
					unnamed.ParamCodec.getInt(params, 1);

					moderatorLevel = idVal106;
					break;
				}
				case 109: {
					boolean isLastContact;
					// Contact list stream; the end marker only clears busy.
					if (isLastContact = unnamed.ParamCodec.getBoolean(params, 0)) {
						busy = false;
						return;
					}
					String contactName = unnamed.ParamCodec.getString(params, 1);
					int minutesAgo = unnamed.ParamCodec.getInt(params, 2);
					long lastSeen = unnamed.ParamCodec.getLong(params, 3);
					String seenText = Texts.toolbarDisable;
					// 0 minutes shows "now" and 1 to 59 shows minutes. 60 or more shows whole
					// hours, so 135 gives 2. A negative value keeps the long-ago text.
					if (minutesAgo == 0) {
						seenText = Texts.chatOnline;
					} else if (minutesAgo > 0 && minutesAgo < 60) {
						seenText = unnamed.Button.replaceTag(Texts.toolbarSilensInMin, "%", "" + minutesAgo);
					} else if (minutesAgo >= 60) {
						seenText = unnamed.Button.replaceTag(Texts.toolbarSilensInHour, "%", "" + (minutesAgo / 60));
					}
					String dateText = formatDateTime(lastSeen);
					TextTriple contact = new TextTriple(this, contactName, seenText, dateText);
					visitHistory.addElement(contact);
					if (selectedIndex == 0) {
						selectedIndex = 1;
					}
					break;
				}
				case 110: {
					// Only kind 0 is handled. The status is copied to both the entity and the
					// panel entry, each if found.
					int itemId110 = unnamed.ParamCodec.getInt(params, 0);
					int kind110 = unnamed.ParamCodec.getInt(params, 1);
					int status110 = unnamed.ParamCodec.getInt(params, 2);
					if (kind110 == 0) {
						Entity entity = findEntity(itemId110);
						ItemRecord record = chatPanel.findEntry(itemId110);
						if (entity != null) {
							entity.status = status110;
						}
						if (record != null) {
							record.status = status110;
						}
					}
					break;
				}
				case 121: {
					// A positive beastType opens a unit view; 0 or less only clears busy.
					int beastType;
					if ((beastType = unnamed.ParamCodec.getInt(
							params, 0)) > 0) {
						int beastLevel = unnamed.ParamCodec.getInt(params, 1);
						int beastDamage = unnamed.ParamCodec.getInt(params, 2);
						int beastHealth = unnamed.ParamCodec.getInt(
								params, 3);
						int beastMaxHealth = unnamed.ParamCodec.getInt(
								params, 4);
						unnamed.ParamCodec.getInt(params, 5);
						unnamed.ParamCodec.getInt(params, 6);
						String beastName = unnamed.ParamCodec.getString(
								params, 7);
						// Equipment counters and part sprites are cleared before the new view.
						// altBodySprite is not cleared here.
						altBreastplateModel = 0;
						altHelmetModel = 0;
						altLeggingsModel = 0;
						altBootModel = 0;
						altShoulderModel = 0;
						altArmedModel = 0;
						altSwordModel = 0;
						altShieldModel = 0;
						altHairSprite = null;
						altBreastplateSprite = null;
						altHelmetSprite = null;
						altLeggingsSprite = null;
						altBootSprite = null;
						altShoulderSprite = null;
						altArmedSprite = null;
						altSwordSprite = null;
						altShieldSprite = null;
						cardName = beastName;
						loadBeast(beastType);
						altAnimState = 0;
						enemyHp = beastHealth;
						enemyMaxHp = beastMaxHealth;
						// Level, damage and beast type are kept in fields that the player view of
						// message 123 also uses.
						cardLevel = beastLevel;
						cardDamage = beastDamage;
						cardMonsterId = beastType;
						// Beast types 1 and 2 equip slots 7 and 8 with a model number equal to the
						// beast type.
						if (beastType == 1) {
							loadEquipment(7, true, 1, true, true, 0);
							loadEquipment(8, true, 1, true, true, 0);
						} else if (beastType == 2) {
							loadEquipment(7, true, 2, true, true, 0);
							loadEquipment(8, true, 2, true, true, 0);
						}
						busy = false;
						reopenMenu(32);
						return;
					}
					busy = false;
					break;
				}
				case 123: {
					int playerId;
					// A positive id opens another player's view; otherwise only busy is cleared.
					if ((playerId = unnamed.ParamCodec.getInt(
							params, 0)) > 0) {
						idToSelect = playerId;
						byte viewedBodyId = unnamed.ParamCodec.getByte(
								params, 1);
						boolean gender = unnamed.ParamCodec.getBoolean(
								params, 2);
						int viewedHealth = unnamed.ParamCodec.getInt(params,
								3);
						int viewedMaxHealth = unnamed.ParamCodec.getInt(params,
								4);
						short viewedLevel = unnamed.ParamCodec.getShort(
								params, 5);
						int viewedDamage = unnamed.ParamCodec.getInt(
								params, 6);
						String viewedName = unnamed.ParamCodec.getString(
								params, 7);
						byte viewedHairId = unnamed.ParamCodec.getByte(
								params, 8);
						cardExp = unnamed.ParamCodec.getInt(params,
								9);
						cardExpFrom = unnamed.ParamCodec.getInt(
								params, 10);
						cardExpTo = unnamed.ParamCodec.getInt(params, 11);
						altBreastplateModel = unnamed.ParamCodec.getInt(
								params, 12);
						altHelmetModel = unnamed.ParamCodec.getInt(
								params, 13);
						altLeggingsModel = unnamed.ParamCodec.getInt(
								params, 14);
						altBootModel = unnamed.ParamCodec.getInt(
								params, 15);
						altShoulderModel = unnamed.ParamCodec.getInt(
								params, 16);
						altArmedModel = unnamed.ParamCodec.getInt(
								params, 17);
						altSwordModel = unnamed.ParamCodec.getInt(
								params, 18);
						altShieldModel = unnamed.ParamCodec.getInt(
								params, 19);
						altPhase = unnamed.ParamCodec.getInt(params, 20);
						altRace = viewedBodyId;
						altHairModel = viewedHairId;
						// All part sprites are cleared first, so parts the player lacks do not
						// carry over from the previous view.
						altBodySprite = null;
						altHairSprite = null;
						altBreastplateSprite = null;
						altHelmetSprite = null;
						altLeggingsSprite = null;
						altBootSprite = null;
						altShoulderSprite = null;
						altArmedSprite = null;
						altSwordSprite = null;
						altShieldSprite = null;
						cardName = viewedName;
						altBodySprite = loadPersSprite(viewedBodyId,
								gender);
						altAnimState = 0;
						enemyHp = viewedHealth;
						enemyMaxHp = viewedMaxHealth;
						cardLevel = viewedLevel;
						cardDamage = viewedDamage;
						// Each part is loaded only when its model id is positive.
						if (altHairModel > 0) {
							altHairSprite = loadHearSprite(gender,
									altHairModel);
						}
						if (altBreastplateModel > 0) {
							loadEquipment(1, gender,
									altBreastplateModel, false, true, 0);
						}
						if (altHelmetModel > 0) {
							loadEquipment(2, gender, altHelmetModel,
									false, true, 0);
						}
						if (altLeggingsModel > 0) {
							loadEquipment(3, gender,
									altLeggingsModel, false, true, 0);
						}
						if (altBootModel > 0) {
							loadEquipment(4, gender,
									altBootModel, false, true, 0);
						}
						if (altShoulderModel > 0) {
							loadEquipment(5, gender, altShoulderModel,
									false, true, 0);
						}
						if (altArmedModel > 0) {
							loadEquipment(6, gender, altArmedModel,
									false, true, 0);
						}
						if (altShieldModel > 0) {
							loadEquipment(8, gender,
									altShieldModel, false, true, 0);
						}
						// Slot 7 is loaded last and sets altAnimState to altPhase * 8. For example,
						// level 2 gives 16.
						if (altSwordModel > 0) {
							altAnimState = altPhase << 3;
							loadEquipment(7, gender,
									altSwordModel, false, true, 0);
						}
						busy = false;
						reopenMenu(33);
						return;
					}
					busy = false;
					break;
				}
				case 125:
					// npcGreeting and npcText get the same text here. Message 134 updates only
					// npcText, so npcGreeting keeps this value.
					npcFaceId = unnamed.ParamCodec.getInt(params, 0);
					npcGreeting = npcText = unnamed.ParamCodec.getString(
							params, 1);
					npcFace = loadBuildingFaceIcon(npcFaceId - 1);
					busy = false;
					break;
				case 126: {
					// The category is added to both npcOptions and npcGreetingOptions, creating either
					// list on first use.
					int catId = unnamed.ParamCodec.getInt(params, 0);
					String catName = unnamed.ParamCodec.getString(
							params, 1);
					Unit category = new Unit(catId, catName);
					if (npcOptions == null) {
						npcOptions = new Vector();
					}
					if (npcGreetingOptions == null) {
						npcGreetingOptions = new Vector();
					}
					npcOptions.addElement(category);
					npcGreetingOptions.addElement(category);
					break;
				}
				case 128: {
					// Same as message 61, except the icons are food icons at modelId - 1.
					Hashtable[] entries128 = (Hashtable[]) unnamed.ParamCodec
							.getParam(params, 0);
					shopGoods.removeAllElements();
					for (int i = 0; i < entries128.length; i++) {
						ListPanel entry;
						(entry = new ListPanel(
								entries128[i]))
								.shopEntryId = ((Integer) unnamed.ParamCodec
								.getParam(
										entries128[i],
										7)).intValue();
						entry.cost = ((Integer) unnamed.ParamCodec.getParam(
								entries128[i], 8)).intValue();
						entry.icon = loadFoodIcon(entry.model - 1);

						shopGoods.addElement(entry);
						if (i == 0) {
							selectedIndex = 1;
						}
					}
					busy = false;
					break;
				}
				case 131:
					// Clears the stored form texts and shows the confirmation text.
					busy = false;
					oldPassword = null;
					maskedOldPassword = null;
					newPassword = null;
					maskedNewPassword = null;
					repeatedNewPassword = null;
					maskedRepeatedNewPassword = null;
					messageBox.show(Texts.chPassOk);
					break;
				case 133: {
					// Adds the category to npcOptions only; npcGreetingOptions is left unchanged.
					int catId133 = unnamed.ParamCodec.getInt(
							params, 0);
					String catName133 = unnamed.ParamCodec.getString(
							params, 1);
					Unit category133 = new Unit(catId133, catName133);
					if (npcOptions == null) {
						npcOptions = new Vector();
					}
					npcOptions.addElement(category133);
					break;
				}
				case 134:
					npcFaceId = unnamed.ParamCodec.getInt(params, 0);
					npcText = unnamed.ParamCodec
							.getString(params, 1);
					npcFace = loadBuildingFaceIcon(npcFaceId - 1);
					busy = false;
					break;
				case 136: {
					// On success, an upgrade with this id is removed if present and the scroll
					// animation restarts.
					int taskId2 = unnamed.ParamCodec.getInt(
							params, 0);
					boolean success136;
					if (success136 = unnamed.ParamCodec.getBoolean(
							params, 1)) {
						if (findReceivedPresentById(taskId2) != null) {
							removeReceivedPresentById(taskId2);
						}
						scrollStartTime = System.currentTimeMillis();
						marqueeOffset = 0;
						scrollDirection = 1;
					}
					busy = false;
					break;
				}
				case 138:
					// On success, the background and background part are loaded before menu 38
					// opens.
					if (unnamed.ParamCodec.getBoolean(params, 0)) {
						buildingBackNumber = unnamed.ParamCodec.getInt(
								params, 1);
						buildingPartNumber = unnamed.ParamCodec.getInt(
								params, 2);
						loadBuildingBack(buildingBackNumber);
						loadBuildingBackPart(buildingPartNumber);
						busy = false;
						openMenu(38);
						break;
					}
					busy = false;
					break;
				case 140: {
					// An entry is added only when itemId or status is positive, and it gets an
					// icon only when itemId is positive.
					int taskId3 = unnamed.ParamCodec.getInt(
							params, 0);
					int time = unnamed.ParamCodec
							.getInt(params, 1);
					int itemId = unnamed.ParamCodec.getInt(
							params, 2);
					int status = unnamed.ParamCodec.getInt(
							params, 3);
					boolean last140 = unnamed.ParamCodec.getBoolean(
							params, 4);
					if (itemId > 0 || status > 0) {
						SpriteFrame focused = new SpriteFrame(
								this, taskId3, time, itemId, status);
						if (itemId > 0) {
							focused.image = loadBeastIcon(itemId - 1);
						}
						opponentStats.addElement(focused);
						if (selectedIndex == 0) {
							selectedIndex = 1;
						}
					}
					// busy stays set until the entry flagged last arrives.
					if (last140) {
						busy = false;
					}
					return;
				}
				// Unknown message types are ignored.
				default:
					return;
			}
		} catch (Exception e1) {
			// Logs the message type and the exception, then returns normally.
			System.out
					.println(("GetNetMessage: msgType=" + msgType + "\n" + e1));
		}
	}

    /*
     * Builds numbered events for the server and runs the MIDP forms used for text entry. sendEvent
     * packs the current screen state (selections, typed text, chosen ids) into a Hashtable keyed by
     * Byte positions and passes it to networkClient.send. commandAction reads what the user typed into
     * nameField, using inputFormKind to decide where it goes, stores it, sometimes fires sendEvent,
     * and then shows the game canvas again. The show…Form helpers must run before that, because they
     * set inputFormKind and build the mainForm and nameField that commandAction reads. loadResource
     * loads a cached pack entry's image, either by resource name or from pack data.
     */

	/**
	 * Each case fills positions 0, 1, 2… of the table from fields set by earlier screens. The
	 * table is sent even when a case adds nothing, so the server can receive an empty table.
	 */
	public final void sendEvent(int eventId) {
		Hashtable params = new Hashtable();
		switch(eventId) {
		// Event 1 sends the account fields plus device details (platform properties, total memory,
		// canvas size) at positions 0 to 17, with the status text at 18.
		case 1:
			params.put(new Byte((byte)0), new Integer(this.partnerId));
			params.put(new Byte((byte)1), this.nickName);
			String text = playerName;
			params.put(new Byte((byte)2), text);
			params.put(new Byte((byte)3), this.password);
			params.put(new Byte((byte)4), System.getProperty("microedition.platform"));
			params.put(new Byte((byte)5), System.getProperty("microedition.configuration"));
			params.put(new Byte((byte)6), System.getProperty("microedition.profiles"));
			params.put(new Byte((byte)7), new Integer((int)Runtime.getRuntime().totalMemory()));
			params.put(new Byte((byte)8), new Integer(this.screen.getWidth()));
			params.put(new Byte((byte)9), new Integer(this.screen.getHeight()));
			// The level values are narrowed to byte, so values above 127 wrap around; for example
			// 200 is sent as -56.
			params.put(new Byte((byte)10), new Byte((byte)this.versionMajor));
			params.put(new Byte((byte)11), new Byte((byte)this.versionMinor));
			params.put(new Byte((byte)12), new Byte((byte)this.versionPatch));
			// The flag is sent inverted: playerIsMale true sends 0, false sends 1.
			params.put(new Byte((byte)13), new Byte((byte)(playerIsMale ? 0 : 1)));
			params.put(new Byte((byte)14), new Byte((byte)race));
			// hairId is overwritten with activeOption first, so it keeps the value that was
			// sent.
			this.hairId = activeOption;
			params.put(new Byte((byte)15), new Byte((byte)this.hairId));
			params.put(new Byte((byte)16), this.languageCodes[this.languageIndex]);
			// A fixed literal string, not the canvas width and height sent at positions 8 and 9.
			params.put(new Byte((byte)17), "176x220");
			// Hashtable does not accept null values, so position 18 is added only when deviceId
			// exists.
			if (this.deviceId != null)
				params.put(new Byte((byte)18), this.deviceId);
			break;
		case 2:
			// Event 2 is the shorter form of event 1: account fields, levels, language and the
			// fixed string, with the optional status at 8.
			params.put(new Byte((byte)0), new Integer(this.partnerId));
			params.put(new Byte((byte)1), this.nickName);
			params.put(new Byte((byte)2), this.password);
			params.put(new Byte((byte)3), new Byte((byte)this.versionMajor));
			params.put(new Byte((byte)4), new Byte((byte)this.versionMinor));
			params.put(new Byte((byte)5), new Byte((byte)this.versionPatch));
			params.put(new Byte((byte)6), this.languageCodes[this.languageIndex]);
			params.put(new Byte((byte)7), "176x220");
			if (this.deviceId != null)
				params.put(new Byte((byte)8), this.deviceId);
			break;
		case 11:
			// An empty download queue sends an array of length 0.
			int[] ids = new int[downloadQueue.size()];

			for(int i = 0; i < ids.length; ++i)
				ids[i] = ((PakEntry)downloadQueue.elementAt(i)).id;

			params.put(new Byte((byte)0), ids);
			break;
		case 14:
			// With no battle result the event still goes out, with an empty table.
			if (selectedSms != null) {
				params.put(new Byte((byte)0), new Integer(selectedSms.group));

				text = selectedSms.prefix;

				// Prefix and body are joined with one space; prefix "A" and body "B" give "A B".
				params.put(new Byte((byte)1), new StringBuffer().append(text).append(" ").append(selectedSms.body).toString());
			}
			break;
		case 18:
			if (selectedPlayer != null) {
				// lastChoice is written into the stage's kind before sending, so the local object
				// holds the same kind the server receives.
				selectedPlayer.kind = (byte)lastChoice;
				params.put(new Byte((byte)0), new Integer(selectedPlayer.id));
				params.put(new Byte((byte)1), new Byte(selectedPlayer.kind));
				if (selectedPlayer instanceof LabelItem) {
					// A LabelItem leaves the quest list, and selectedIndex is clamped to the new
					// size; with 3 entries and index 3, removing one leaves size 2 and index 2.
					contacts.removeElement(selectedPlayer);
					if (selectedIndex > contacts.size()) {
						selectedIndex = contacts.size();
					}
				} else if (selectedPlayer instanceof Entity) {
					// For any other stage, the chat panel's entry with this id is given the new
					// kind.
					chatPanel.setEntryStyle(selectedPlayer.id, selectedPlayer.kind);
				}
			}
			break;
		case 25:
			params.put(new Byte((byte)0), new Integer(this.lastChoice));
			break;
		case 33:
			params.put(new Byte((byte)0), new Integer(this.chosenItem.id));
			params.put(new Byte((byte)1), new Boolean(itemWorn));
			break;
		case 34:
			params.put(new Byte((byte)0), new Integer(this.chosenItem.id));
			params.put(new Byte((byte)1), new Integer(this.discardAmount));
			break;
		case 37:
			params.put(new Byte((byte)0), new Integer(giftRecipientId));
			params.put(new Byte((byte)1), new Integer(selectedGift.id));
			params.put(new Byte((byte)2), giftText);
			break;
		case 39:
			// Position 0 is sent only for a positive choice; 0 or a negative value sends an empty
			// table.
			if (lastChoice > 0) {
				params.put(new Byte((byte)0), new Integer(lastChoice));
			}
			break;
		case 42:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			break;
		case 47:
			params.put(new Byte((byte)0), new Integer(targetId));
			params.put(new Byte((byte)1), outgoingText);
			break;
		case 48:
			params.put(new Byte((byte)0), new Integer(targetId));
			break;
		case 50:
			params.put(new Byte((byte)0), new Integer(targetId));
			break;
		case 52:
			if (selectedSms != null) {
				// Timers are reset only when a battle result exists, and before its group is
				// added.
				resetTimers();
				params.put(new Byte((byte)0), new Integer(selectedSms.group));
			}
			break;
		case 56:
			if (contacts.size() > 0) {
				// The index must lie in 1..size; selectedIndex 1 reads element 0.
				if (selectedIndex > 0 && selectedIndex <= contacts.size()) {
					LabelItem entry = (LabelItem)contacts.elementAt(selectedIndex-1);
					params.put(new Byte((byte)0), new Byte(entry.flag));
					params.put(new Byte((byte)1), new Integer(entry.id));

					text = entry.caption;

					params.put(new Byte((byte)2), text);
				}
			}
			break;
		case 57:
			if (contacts.size() > 0 && selectedIndex > 0 && selectedIndex <= contacts.size()) {
				LabelItem entry = (LabelItem)contacts.elementAt(selectedIndex-1);

				text = entry.caption;

				params.put(new Byte((byte)0), text);
			} else {
				// With no valid selection busy is cleared, and the event is still sent with an
				// empty table.
				busy = false;
			}
			break;
		case 60:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			params.put(new Byte((byte)1), new Byte((byte)shopCategory));
			break;
		case 62:
			int queueWeight = -1;
			// -1 means nothing is selected; otherwise the shopEntryId of the selected shop goods entry
			// is sent.
			if (selectedIndex > 0) {
				queueWeight = ((ListPanel) shopGoods.elementAt(selectedIndex-1)).shopEntryId;
			}

			params.put(new Byte((byte)0), new Integer(queueWeight));
			params.put(new Byte((byte)1), new Integer(currentBuilding.id));
			break;
		case 63:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			break;
		case 65:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			break;
		case 67:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			params.put(new Byte((byte)1), new Integer(chosenItem.id));
			break;
		case 69:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			params.put(new Byte((byte)1), new Integer(chosenItem.id));
			params.put(new Byte((byte)2), new Integer(chosenItem.durability));
			break;
		case 72:
			params.put(new Byte((byte)0), new Integer(travelTargetId));
			break;
		case 73:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			break;
		case 76:
			// Both branches put 0 at position 0, the target id at 1 and currentBuilding's id at 2, then
			// reset timers.
			if (screenId == 14) {
				if (selectedIndex > 0 && selectedIndex <= monsterList.size()) {
					TextEntry badge = (TextEntry)monsterList.elementAt(selectedIndex-1);
					params.put(new Byte((byte)0), new Integer(0));
					params.put(new Byte((byte)1), new Integer(badge.id));
					params.put(new Byte((byte)2), new Integer(currentBuilding.id));
					resetTimers();
				}
			} else if (screenId == 32) {
				params.put(new Byte((byte)0), new Integer(0));
				params.put(new Byte((byte)1), new Integer(cardMonsterId));
				params.put(new Byte((byte)2), new Integer(currentBuilding.id));
				resetTimers();
			}
			break;
		case 77:
			params.put(new Byte((byte)0), new Integer(lastChoice));
			break;
		case 80:
			// Both backpack vectors are emptied before the request goes out, whatever the reply
			// turns out to be.
			teamOne.removeAllElements();
			teamTwo.removeAllElements();
			params.put(new Byte((byte)0), new Integer(minLevel));
			params.put(new Byte((byte)1), new Integer(maxLevel));
			params.put(new Byte((byte)2), new Integer(teamSize));
			params.put(new Byte((byte)3), new Integer(currentBuilding.id));
			break;
		case 84:
			teamOne.removeAllElements();
			teamTwo.removeAllElements();
			params.put(new Byte((byte)0), new Integer(pendingSession));
			params.put(new Byte((byte)1), new Integer(2));
			break;
		case 87:
			params.put(new Byte((byte)0), new Integer(activeSession));
			// The session is read and then cleared, so sending 87 again at once sends 0.
			activeSession = 0;
			break;
		case 92:
			params.put(new Byte((byte)0), new Integer(activeSession));
			// choiceIndex is zero-based and is sent one-based. Position 2 holds the pending item's
			// id, or 0 when there is none. pendingItem is cleared afterwards.
			params.put(new Byte((byte)1), new Integer(choiceIndex + 1));
			if (pendingItem == null) {
				params.put(new Byte((byte)2), new Integer(0));
			} else {
				params.put(new Byte((byte)2), new Integer(pendingItem.id));
			}

			pendingItem = null;
			break;
		case 104:
			params.put(new Byte((byte)0), new Integer(targetId));
			params.put(new Byte((byte)1), outgoingText);
			break;
		case 107:
			params.put(new Byte((byte)0), new Integer(0));
			params.put(new Byte((byte)1), new Integer(targetId));
			params.put(new Byte((byte)2), new Integer(muteMinutes));
			break;
		case 108:
			params.put(new Byte((byte)0), new Integer(targetId));
			break;
		case 120:
			TextEntry selectedBadge = (TextEntry)monsterList.elementAt(selectedIndex - 1);
			params.put(new Byte((byte)0), new Integer(selectedBadge.id));
			break;
		case 122:
			params.put(new Byte((byte)0), new Integer(targetId));
			break;
		case 124:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			break;
		case 127:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			break;
		case 129:
			// Same rule as event 62: -1 when nothing is selected, otherwise the selected entry's
			// shopEntryId.
			queueWeight = -1;
			if (selectedIndex > 0) {
				queueWeight = ((ListPanel) shopGoods.elementAt(selectedIndex-1)).shopEntryId;
			}

			params.put(new Byte((byte)0), new Integer(queueWeight));
			params.put(new Byte((byte)1), new Integer(currentBuilding.id));
			break;
		case 130:
			params.put(new Byte((byte)0), oldPassword);
			params.put(new Byte((byte)1), newPassword);
			break;
		case 132:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			params.put(new Byte((byte)1), new Integer(lastChoice));
			break;
		case 135:
			params.put(new Byte((byte)0), new Integer(lastChoice));
			break;
		case 137:
			params.put(new Byte((byte)0), new Integer(currentBuilding.id));
			break;
		case 139:
			if (lastChoice > 0) {
				params.put(new Byte((byte)0), new Integer(lastChoice));
			}
			break;
		default:
			break;
		}

		// Reached for every event id, including the default case.
		networkClient.send(eventId, params);
	}

	/**
	 * The list's own commands are matched by identity first; every other command is dispatched on
	 * its MIDP command type.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			// The list's listener is detached before mainForm is shown again.
			choiceList.setCommandListener(null);
			Display display;

			(display = Display.getDisplay(screen.midlet)).setCurrent(mainForm);
		} else if (command == okCommand) {
			if (choiceList.getSelectedIndex() >= 0) {
				String selected;
				// Choosing a different nickname clears the stored password and its masked text;
				// picking the same name keeps both.
				if (!(selected = choiceList.getString(choiceList.getSelectedIndex())).equals(nickName)) {
					nickName = selected;
					password = "";
					maskedPassword = "";
				}

				choiceList.setCommandListener(null);
				mainForm.setCommandListener(null);
				Display display = Display.getDisplay(screen.midlet);
				// Full-screen mode is set before the canvas is shown, both here and in the other
				// paths back to the canvas.
				this.canvas.setFullScreenMode(true);
				display.setCurrent(this.canvas);
			}
		} else {
			switch (command.getCommandType()) {
			// Command.OK. accepted stays true unless the input is rejected; a rejected input
			// leaves the form on screen so the user can correct it.
			case Command.OK:
				boolean accepted = true;

				switch (inputFormKind) {
				case 1:
					// A blank or whitespace-only entry is rejected, but the untrimmed text is what
					// gets stored.
					if (!nameField.getString().trim().equals("")) {
						nickName = nameField.getString();
					} else
						accepted = false;
					break;
				case 2:
					if (!nameField.getString().trim().equals("")) {
						playerName = nameField.getString();
					} else {
						accepted = false;
					}
					break;
				// The password is stored as typed, and an empty value is allowed; maskedPassword gets
				// one '*' per character, so "abc" gives "***".
				case 3:
					password = nameField.getString();
					// masked copy of the entered text for display
					StringBuffer masked = new StringBuffer(password.length());

					for(int i = 0; i < password.length(); ++i)
						masked.append("*");

					maskedPassword = masked.toString();
					break;
				case 4:
					confirmPasswordText = nameField.getString();
					masked = new StringBuffer(confirmPasswordText.length());

					for(int i = 0; i < confirmPasswordText.length(); ++i)
						masked.append("*");

					maskedConfirmPassword = masked.toString();
					break;
				case 5:
					// Newlines become spaces and the ends are trimmed. States 5 and 6 both send
					// event 104, while state 7 sends event 47.
					outgoingText = Button.replaceTag(nameField.getString(), "\n", " ").trim();
					if (!outgoingText.equals("")) {
						sendEvent(104);
					} else {
						accepted = false;
					}
					break;
				case 6:
					outgoingText = Button.replaceTag(nameField.getString(), "\n", " ").trim();
					if (!outgoingText.equals("")) {
						sendEvent(104);
					} else {
						accepted = false;
					}
					break;
				case 7:
					outgoingText = Button.replaceTag(nameField.getString(), "\n", " ").trim();
					if (!outgoingText.equals("")) {
						sendEvent(47);
					} else {
						accepted = false;
					}
					break;
				case 9:
					// The caption is written into the selected entry before event 56 reads it back
					// from the list.
					if (contacts.size() > 0) {
						if (selectedIndex > 0 && selectedIndex <= contacts.size()) {
							LabelItem entry;

							(entry = (LabelItem)contacts.elementAt(selectedIndex-1)).caption = nameField.getString();
							sendEvent(56);
						}
					}
					break;
				case 10:
					oldPassword = nameField.getString();
					masked = new StringBuffer(oldPassword.length());

					for(int i = 0; i < oldPassword.length(); ++i)
						masked.append("*");

					maskedOldPassword = masked.toString();
					break;
				case 11:
					newPassword = nameField.getString();
					masked = new StringBuffer(newPassword.length());

					for(int i = 0; i < newPassword.length(); ++i)
						masked.append("*");

					maskedNewPassword = masked.toString();
					break;
				case 12:
					repeatedNewPassword = nameField.getString();
					masked = new StringBuffer(repeatedNewPassword.length());

					for(int i = 0; i < repeatedNewPassword.length(); ++i)
						masked.append("*");

					maskedRepeatedNewPassword = masked.toString();
					break;
				case 13:
					// State 13 only stores the cleaned footer text; event 37 sends it later.
					giftText = Button.replaceTag(nameField.getString(), "\n", " ").trim();
					if (giftText.equals("")) {
						accepted = false;
					}
				}

				if (accepted) {
					Display display = Display.getDisplay(screen.midlet);
					this.canvas.setFullScreenMode(true);
					display.setCurrent(this.canvas);
				}
				break;

			// Command.HELP shows the secondary form that showMessageForm builds.
			case Command.HELP:
				Display display;
				(display = Display.getDisplay(screen.midlet)).setCurrent(form);
				break;
			// Command.EXIT. In state 8 the selected message is marked read only if its id
			// equals targetId, and then the unread scan runs. Every path returns to the canvas.
			case Command.EXIT:
				switch (inputFormKind) {
				case 8:
					if (mails.size() > 0) {
						if (selectedIndex > 0 && selectedIndex <= mails.size()) {
							TimestampedMessage message;
							if ((message = (TimestampedMessage)mails.elementAt(selectedIndex-1)).id == targetId) {
								message.read = true;
							}
						}
					}

					boolean unread = false;

					for(int i = 0; i < mails.size(); ++i) {
						TimestampedMessage other;
						if (!(other = (TimestampedMessage)mails.elementAt(i)).read) {
							unread = true;
							break;
						}
					}

					blinkEnabled = unread;
				}

				display = Display.getDisplay(screen.midlet);
				this.canvas.setFullScreenMode(true);
				display.setCurrent(this.canvas);
				return;
			// Command.ITEM builds a fresh list of saved names each time; nothing happens when
			// there are none.
			case Command.ITEM:
				int size = 0;

				if ((size = savedNames.size()) > 0) {
					choiceList = new List(Texts.toolbarProfiles, List.IMPLICIT);

					for(int i = 0; i < size; ++i) {
						String name = (String)savedNames.elementAt(i);

						choiceList.append(name, null);
					}

					// okCommand is the list's select command, so choosing a name calls back into
					// the first branch above.
					okCommand = new Command(Texts.toolbarSelect, Command.ITEM, 1);
					backCommand = new Command(Texts.toolbarBack, Command.EXIT, 1);
					choiceList.setCommandListener(this);
					choiceList.setSelectCommand(okCommand);
					choiceList.addCommand(backCommand);
					(display = Display.getDisplay(screen.midlet)).setCurrent(choiceList);
				}
				break;
			}
		}
	}

	/**
	 * Replaces mainForm on each call. maxSize applies only to the editable field, and a null
	 * okLabel or cancelLabel leaves that command out.
	 */
	private void showInputForm(int state, String formTitle, String text, String okLabel, String cancelLabel, int maxSize, boolean readOnly) {
		inputFormKind = state;
		Display display = Display.getDisplay(screen.midlet);
		mainForm = new Form(formTitle);

		if (!readOnly) {
			nameField = new TextField("", text, maxSize, TextField.ANY);
			mainForm.append(nameField);
		} else {
			StringItem stringItem = new StringItem("", text);
			mainForm.append(stringItem);
		}

		if (okLabel != null) {
			mainForm.addCommand(new Command(okLabel, Command.OK, 0));
		}

		if (cancelLabel != null) {
			mainForm.addCommand(new Command(cancelLabel, Command.EXIT, 0));
		}

		mainForm.setCommandListener(this);
		display.setCurrent(mainForm);
	}

	private void showPasswordForm(int state, String formTitle, String text, String okLabel, String cancelLabel, int maxSize) {
		inputFormKind = state;
		Display display = Display.getDisplay(screen.midlet);
		mainForm = new Form(formTitle);
		// A masked field with its capacity fixed at 15 characters.
		nameField = new TextField("", text, 15, TextField.PASSWORD);
		mainForm.append(nameField);

		mainForm.addCommand(new Command(okLabel, Command.OK, 0));
		mainForm.addCommand(new Command(cancelLabel, Command.EXIT, 0));
		mainForm.setCommandListener(this);
		display.setCurrent(mainForm);
	}

	/**
	 * Builds an editable mainForm with a 200-character field and a HELP command, plus a second
	 * form of image items that MenuListener handles; commandAction shows that second form on HELP.
	 * Items of any other type are skipped.
	 */
	private void showMessageForm(int state, String formTitle, String text, String okLabel, String cancelLabel, String helpLabel, Vector smiles, int maxSize) {
		inputFormKind = state;
		Display display = Display.getDisplay(screen.midlet);
		mainForm = new Form(formTitle);
		nameField = new TextField("", text, 200, TextField.ANY);
		mainForm.append(nameField);

		mainForm.addCommand(new Command(okLabel, Command.OK, 0));
		mainForm.addCommand(new Command(cancelLabel, Command.EXIT, 0));
		mainForm.addCommand(new Command(helpLabel, Command.HELP, 0));
		mainForm.setCommandListener(this);
		form = new Form("");

		MenuListener menuListener = new MenuListener(this);
		form.addCommand(new Command(cancelLabel, Command.EXIT, 0));
		form.setCommandListener(menuListener);
		// One select command with an empty label is shared by every image item, so MenuListener
		// gets the same command object for each of them.
		Command selectCommand = new Command("", Command.OK, 0);

		if (smiles != null) {

			for(int i = 0; i < smiles.size(); ++i) {
				Object element;
				if ((element = smiles.elementAt(i)) instanceof LabeledImage) {
					LabeledImage labeled;
					ImageItem imageItem;
					(imageItem = new ImageItem("", (labeled = (LabeledImage)element).icon, ImageItem.LAYOUT_LEFT, labeled.label, ImageItem.PLAIN)).setDefaultCommand(selectCommand);
					imageItem.setItemCommandListener(menuListener);
					form.append(imageItem);
				} else if (element instanceof ActionImage) {
					ActionImage action;
					ImageItem imageItem;
					(imageItem = new ImageItem("", (action = (ActionImage)element).icon, ImageItem.LAYOUT_LEFT, action.label, ImageItem.PLAIN)).setDefaultCommand(selectCommand);
					imageItem.setItemCommandListener(menuListener);
					form.append(imageItem);
				}
			}
		}

		display.setCurrent(mainForm);
	}

	/**
	 * A type-1 entry is loaded by name, resourcePrefix plus entry.name, relative to this class.
	 * Any other type is read from record entry.dataRecord. Both calls pass the same byte tag 21.
	 */
	private void loadResource(String key) {
		PakEntry entry;

		if ((entry = (PakEntry) cache.get(key)) != null) {
			if (entry.storage == 1) {
				ImageLoader.load(new StringBuffer().append(resourcePrefix).append(entry.fileName).toString(), (byte)21, this.getClass());
				return;
			}

			ImageLoader.load(this.readRecord(entry.dataRecord, 0), (byte)21);
		}
	}

    /*
     * Builds the game screen's menu buttons and opens named data streams for it. Streams are found by
     * looking the name up in a cache of PakEntry records. The entry's storage kind then picks where
     * the bytes come from: either an application resource under a path prefix, or a byte array from
     * packed data wrapped in an in-memory stream. initOptions fills every button field at once,
     * pairing a numeric id with a label from Texts, so those fields are only usable after it has run.
     */

    // Storage 1: read from the application resources; storage 2: read from packed data.
    private DataInputStream openResource(String name)
    {
        // A name with no cache entry gives null here, and the method then returns null with no
        // exception, so callers must check the result.
        PakEntry entry = (PakEntry)cache.get(name);
        DataInputStream stream = null;
        // A storage value other than 1 or 2 matches neither branch, so the method returns null
        // just as for an unknown name.
        if(entry != null)
            if(entry.storage == 1)
                stream = new DataInputStream(getClass().getResourceAsStream(resourcePrefix + name));
            else
            if(entry.storage == 2)
            {
                // The entry's dataRecord picks the record to load. The data is wrapped in a
                // ByteArrayInputStream, so reads on the returned stream work from memory rather
                // than from a resource.
                byte data[] = readRecord(entry.dataRecord, 0);
                stream = new DataInputStream(new ByteArrayInputStream(data));
            }
        // The caller receives the stream and is responsible for closing it.
        return stream;
    }

    /**
     * Every button is built from an id and a label. The ids run from 1 to 79, each used once, so
     * an id can identify one button on its own. Labels are reused: Texts.toolbarInfo, for example,
     * labels many buttons that differ only by id.
     */
    private void initOptions()
    {
        registrationButton = new Button(1, Texts.inventaryFull);
        loginButton = new Button(2, Texts.createBattle);
        writeToAllButton = new Button(4, Texts.toolbarWrite);
        chatUsersButton = new Button(5, Texts.playersLevel);
        labelButton6 = new Button(6, Texts.from);
        chatWarningButton = new Button(45, Texts.toolbarChatWarning);
        historyButton = new Button(63, Texts.toolbarHistory);
        // mute1MinuteButton to mute30MinutesButton all use the Texts.toolbarSilensInMin template, with "%" replaced by 1, 5, 15
        // and 30. The count they stand for lives only in the label text, not in the id.
        mute1MinuteButton = new Button(37, Button.replaceTag(Texts.toolbarSilensInMin, "%", "1"));
        mute5MinutesButton = new Button(38, Button.replaceTag(Texts.toolbarSilensInMin, "%", "5"));
        mute15MinutesButton = new Button(39, Button.replaceTag(Texts.toolbarSilensInMin, "%", "15"));
        mute30MinutesButton = new Button(40, Button.replaceTag(Texts.toolbarSilensInMin, "%", "30"));
        // mute1HourButton to mute24HoursButton follow the same pattern with the Texts.toolbarSilensInHour template, using the
        // counts 1, 3, 12 and 24.
        mute1HourButton = new Button(41, Button.replaceTag(Texts.toolbarSilensInHour, "%", "1"));
        mute3HoursButton = new Button(42, Button.replaceTag(Texts.toolbarSilensInHour, "%", "3"));
        mute12HoursButton = new Button(43, Button.replaceTag(Texts.toolbarSilensInHour, "%", "12"));
        mute24HoursButton = new Button(44, Button.replaceTag(Texts.toolbarSilensInHour, "%", "24"));
        moderationButton = new Button(53, Texts.toolbarModer);
        chatBanButton = new Button(36, Texts.toolbarChatBan);
        privateMessageButton = new Button(7, Texts.toolbarPrivate);
        writeToUserButton = new Button(8, Texts.toolbarWrite);
        chatUserMailButton = new Button(35, Texts.toolbarMail);
        chatRulesButton = new Button(67, Texts.toolbarRules);
        playerProfileButton = new Button(66, Texts.toolbarInfo);
        clothesButton = new Button(9, Texts.toolbarClothes);
        goodsButton = new Button(10, Texts.toolbarGoods);
        presentsButton = new Button(11, Texts.toolbarPresents);
        dressButton = new Button(3, Texts.toolbarDressOn);
        discardButton = new Button(28, Texts.toolbarPutOff);
        itemInfoButton = new Button(29, Texts.toolbarInfo);
        shopBuyButton = new Button(12, Texts.toolbarBye);
        shopInfoButton = new Button(13, Texts.toolbarInfo);
        repairButton = new Button(14, Texts.toolbarRepaer);
        sellButton = new Button(15, Texts.toolbarSell);
        enterBuildingButton = new Button(16, Texts.toolbarEntering);
        buildingInfoButton = new Button(17, Texts.toolbarInfo);
        questInfoButton = new Button(18, Texts.toolbarInfo);
        attackButton = new Button(19, Texts.toolbarAgression);
        monsterInfoButton = new Button(20, Texts.toolbarInfo);
        moveButton = new Button(21, Texts.toolbarMove);
        exitInfoButton = new Button(22, Texts.toolbarInfo);
        rewardInfoButton = new Button(54, Texts.toolbarInfo);
        paramsButton = new Button(23, Texts.toolbarParams);
        rewardsButton = new Button(24, Texts.toolbarRewards);
        perksButton = new Button(25, Texts.toolbarPerks);
        wizardsButton = new Button(26, Texts.toolbarWizards);
        giftsButton = new Button(27, Texts.toolbarPresents);
        levelPagesButton = new Button(32, Texts.toolbarSuper);
        battlesButton = new Button(76, Texts.toolbarBattles);
        createBattleButton = new Button(30, Texts.toolbarEnter);
        joinBattleButton = new Button(31, Texts.toolbarEntering);
        openMailButton = new Button(33, Texts.toolbarOpen);
        answerMailButton = new Button(50, Texts.toolbarAnswer);
        deleteMailButton = new Button(34, Texts.toolbarDelete);
        // playerMailButton to playerToNeutralButton (ids 46 to 49) and relationToFriendButton, relationToEnemyButton and relationToNeutralButton (ids 60 to 62)
        // use the same labels, toolbarMail, toolbarToFriend, toolbarToEnemy and toolbarNetral. Each pair of matching labels is
        // told apart only by its id.
        playerMailButton = new Button(46, Texts.toolbarMail);
        playerToFriendButton = new Button(47, Texts.toolbarToFriend);
        playerToEnemyButton = new Button(48, Texts.toolbarToEnemy);
        playerToNeutralButton = new Button(49, Texts.toolbarNetral);
        sendSmsButton = new Button(51, Texts.toolbarSend);
        smsInfoButton = new Button(52, Texts.toolbarInfo);
        friendsButton = new Button(56, Texts.toolbarFriends);
        enemiesButton = new Button(57, Texts.toolbarEnemyes);
        inviteButton = new Button(58, Texts.toolbarIntoGame);
        changeNoteButton = new Button(59, Texts.toolbarChange);
        relationToFriendButton = new Button(60, Texts.toolbarToFriend);
        relationToEnemyButton = new Button(61, Texts.toolbarToEnemy);
        relationToNeutralButton = new Button(62, Texts.toolbarNetral);
        applyItemButton = new Button(55, Texts.toolbarApply);
        pagesHelpButton = new Button(64, Texts.toolbarInfo);
        defaultPagesButton = new Button(65, Texts.toolbarDefault);
        npcBuyButton = new Button(68, Texts.toolbarBye);
        npcGoodsInfoButton = new Button(69, Texts.toolbarInfo);
        giftButton = new Button(70, Texts.toolbarGift);
        profileParamsButton = new Button(78, Texts.toolbarParams);
        profileGiftsButton = new Button(79, Texts.toolbarPresents);
        profileBattlesButton = new Button(77, Texts.toolbarBattles);
        selectGiftButton = new Button(71, Texts.toolbarSelect);
        writeGiftTextButton = new Button(72, Texts.toolbarWrite);
        sendGiftButton = new Button(73, Texts.toolbarSend);
        deleteGiftButton = new Button(74, Texts.toolbarPutOff);
        giftInfoButton = new Button(75, Texts.toolbarInfo);
    }

    /*
     * Fills the static string fields of Texts from an XML resource bundled with the application, so
     * every piece of code that reads Texts shows the loaded wording. loadStrings opens the resource
     * named by its argument and hands it to XmlReader. It then locates the strings element and visits
     * each rec under it in turn. For each rec it matches the key attribute against a fixed list of
     * names and copies the val attribute into the Texts field kept for that key. Because Texts is
     * shared, a value stored here is seen everywhere at once, and a later call overwrites only the
     * keys its own file contains. The canvas, font, labels, numbered int fields and Button fields are
     * never touched on this loading path.
     */

    /**
     * Load strings from XML file into the shared text table.
     */
    private void loadStrings(String fileName) {
        // The path is a slash, then the name, then ".xml". The leading slash makes
        // Class.getResourceAsStream search from the root of the application's resources rather
        // than beside the Game package. For fileName "en" the resource read is "/en.xml". The
        // argument must come without the extension, or "en.xml" would become "/en.xml.xml".
        // getResourceAsStream returns null when no such resource is bundled, so the caller must
        // pass a name that exists.
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + fileName + ".xml"));
        // dis stays in its own variable, even after being handed to the reader, so that the stream
        // can be closed on its own once the reader is done.
        XmlReader loader = new XmlReader(dis);

        // Everything below is reached from this root node; the strings element is looked up under
        // it through nextChild.
        MenuNode menuNode = loader.readRoot();
        // Passing null as the previous node and the name "strings" is the same parent, previous,
        // name pattern that the rec loop below uses to step through nodes. Only the node returned
        // by this single call is processed; no further strings element is ever looked up.
        MenuNode elementNode = loader.nextChild(menuNode, null, "strings");

        // Without a strings element nothing is assigned, and every Texts field keeps the value it
        // had before the call. The reader and the stream are still closed below.
        if (elementNode != null) {
            MenuNode recordNode = null;
            // The assignment inside the condition feeds each returned rec back in as the previous
            // node, so each call moves one step further, and the loop ends at the first null.
            // Records are therefore handled in file order, which decides the result when a key
            // repeats. With two recs keyed STR_FROM carrying "A" and then "B", STR_FROM ends as
            // "B".
            while ((recordNode = loader.nextChild(elementNode, recordNode, "rec")) != null) {
                // Every rec has its key read by the first test, so each rec needs a key attribute.
                // The val attribute is looked up for every rec but read only inside a branch that
                // stores a value. For an ignored or unlisted key, valAttr is never used.
                KeyValue keyAttr = recordNode.findAttribute("key");
                KeyValue valAttr = recordNode.findAttribute("val");

                // The chain compares with String.equals, so matching is exact and case sensitive.
                // "str_from", or "STR_FROM" with a trailing space, matches no branch and is
                // skipped without error. Since every test is a whole-string comparison, the order
                // of the branches cannot change which one fires. Only the first match runs, so at
                // most one Texts field changes per rec. getValue is called again for each test, so
                // a key near the end is first compared against every name above it.
                if (keyAttr.getValue().equals("STR_INVENTARY_FULL")) {
                    // Each branch copies the val string straight into a static field of Texts,
                    // with no trimming or conversion. The value is visible to every reader of
                    // Texts as soon as the line runs, even if a later rec makes the method throw.
                    Texts.inventaryFull = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_CREATE_BATTLE")) {
                    Texts.createBattle = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_PLAYERS_LEVEL")) {
                    Texts.playersLevel = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_FROM")) {
                    Texts.from = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TO")) {
                    // STR_FROM and STR_TO are separate keys, and a file may supply either alone;
                    // the one it omits keeps whatever text it held before this call.
                    Texts.to = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TEAM_COUNT")) {
                    Texts.teamCount = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_JOIN_ERR1")) {
                    // Each numbered join error has its own branch and field. A rec whose key
                    // carries a suffix not spelled out in these tests falls through the whole
                    // chain and changes nothing.
                    Texts.battleJoinErr1 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_JOIN_ERR2")) {
                    Texts.battleJoinErr2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_JOIN_ERR3")) {
                    Texts.battleJoinErr3 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_JOIN_ERR5")) {
                    Texts.battleJoinErr5 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_WIN")) {
                    Texts.battleWin = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_LOSE")) {
                    Texts.battleLose = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_EXP")) {
                    Texts.exp = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_LOCATION_CHANGE_ERROR")) {
                    Texts.locationChangeError = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GHOST_ENTER_ERROR")) {
                    Texts.ghostEnterError = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GHOST_RESURECTION")) {
                    // The two ghost strings are independent keys; replacing the wording of one
                    // never affects the other, even though both branches sit next to each other.
                    Texts.ghostResurection = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_CHAT_ONLINE")) {
                    // STR_CHAT_ONLINE here and STR_CHAT_ERROR near the end of the chain fill
                    // different fields, so each needs its own rec in the file.
                    Texts.chatOnline = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_OK")) {
                    // Most of the chain is made up of the STR_TOOLBAR_ keys that start here. Each
                    // one fills its own Texts field, named after the key. Adding a new string
                    // therefore means adding both a Texts field and a branch whose test string
                    // matches the XML key letter for letter.
                    Texts.toolbarOk = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CANCEL")) {
                    Texts.toolbarCancel = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_EXIT")) {
                    Texts.toolbarExit = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MENU")) {
                    Texts.toolbarMenu = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BACK")) {
                    Texts.toolbarBack = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GOON")) {
                    Texts.toolbarGoOn = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_WRITE")) {
                    Texts.toolbarWrite = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ACTION")) {
                    Texts.toolbarAction = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CREATE")) {
                    Texts.toolbarCreate = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REGISTRATION")) {
                    Texts.toolbarRegistration = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ENTER")) {
                    Texts.toolbarEnter = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LIST")) {
                    Texts.toolbarList = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ROOMS")) {
                    Texts.toolbarRooms = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PRIVATE")) {
                    Texts.toolbarPrivate = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CLOTHES")) {
                    Texts.toolbarClothes = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GOODS")) {
                    Texts.toolbarGoods = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PRESENTS")) {
                    Texts.toolbarPresents = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DRESSON")) {
                    Texts.toolbarDressOn = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DRESSOFF")) {
                    Texts.toolbarDressOff = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PUTOFF")) {
                    Texts.toolbarPutOff = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_INFO")) {
                    Texts.toolbarInfo = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BYE")) {
                    Texts.toolbarBye = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPAER")) {
                    // STR_TOOLBAR_REPAER here and STR_TOOLBAR_REPAIR further down are separate
                    // keys feeding separate fields. A file that spells only one of them leaves the
                    // other field unchanged.
                    Texts.toolbarRepaer = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SELL")) {
                    Texts.toolbarSell = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ENTERING")) {
                    Texts.toolbarEntering = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_AGRESSION")) {
                    Texts.toolbarAgression = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MOVE")) {
                    Texts.toolbarMove = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PARAMS")) {
                    Texts.toolbarParams = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REWARDS")) {
                    Texts.toolbarRewards = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PERKS")) {
                    Texts.toolbarPerks = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_WIZARDS")) {
                    Texts.toolbarWizards = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_AUTHORISATION")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LOGIN")) {
                    // The STR_TOOLBAR_AUTHORISATION branch just above matches and then stores
                    // nothing. Such a rec still ends the chain there, so it never reaches this
                    // test or any later one.
                    Texts.toolbarLogin = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_NAME")) {
                    Texts.toolbarName = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PASSWORD")) {
                    Texts.toolbarPassword = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PASSWORDREP")) {
                    Texts.toolbarPasswordRep = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPEAT")) {
                    // STR_TOOLBAR_REPEAT is a different key from STR_TOOLBAR_REP,
                    // STR_TOOLBAR_REPAER and STR_TOOLBAR_REPAIR; whole-string matching keeps all
                    // four apart despite the shared start.
                    Texts.toolbarRepeat = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_TEAM")) {
                    Texts.toolbarTeam = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MESSAGE")) {
                    Texts.toolbarMessage = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MESSAGEFOR")) {
                    Texts.toolbarMessageFor = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BATTLES")) {
                    Texts.toolbarBattles = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BUILDINGS")) {
                    Texts.toolbarBuildings = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_INVENTAR")) {
                    Texts.toolbarInventar = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CHAT")) {
                    Texts.toolbarChat = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_QUESTS")) {
                    Texts.toolbarQuests = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LOCATIONS")) {
                    Texts.toolbarLocations = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_STATISTIC")) {
                    Texts.toolbarStatistic = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_RACE")) {
                    Texts.toolbarRace = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SEX")) {
                    Texts.toolbarSex = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_HEAR")) {
                    Texts.toolbarHear = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_COUNT")) {
                    Texts.toolbarCount = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LEVEL")) {
                    Texts.toolbarLevel = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DAMAGE")) {
                    Texts.toolbarDamage = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DEFENDS")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MAGIC")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SETTINGS")) {
                    // The STR_TOOLBAR_DEFENDS and STR_TOOLBAR_MAGIC branches above are consumed
                    // like the other empty branches: their val is never read and no field changes.
                    Texts.toolbarSettings = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ENABLE")) {
                    // STR_TOOLBAR_ENABLE and STR_TOOLBAR_DISABLE fill different fields from
                    // STR_SETTINGS_ENABLE and STR_SETTINGS_DISABLE further down. A file must
                    // supply both pairs for both sets of labels to change.
                    Texts.toolbarEnable = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DISABLE")) {
                    Texts.toolbarDisable = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SUPER")) {
                    Texts.toolbarSuper = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SMS")) {
                    Texts.toolbarSms = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SEND")) {
                    Texts.toolbarSend = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PASSWORDREP_ERR")) {
                    // Exact matching means the earlier STR_TOOLBAR_PASSWORDREP test never catches
                    // STR_TOOLBAR_PASSWORDREP_ERR, even though one name is a prefix of the other.
                    // The longer key reaches this branch untouched.
                    Texts.toolbarPasswordRepErr = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MAILS")) {
                    Texts.toolbarMails = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DELETE")) {
                    Texts.toolbarDelete = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_OPEN")) {
                    Texts.toolbarOpen = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MAIL")) {
                    // STR_TOOLBAR_MAIL, STR_TOOLBAR_MAILS and STR_TOOLBAR_MAILFOR share a prefix
                    // but each matches only its own exact string. The order of these three
                    // branches is therefore free.
                    Texts.toolbarMail = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MAILFOR")) {
                    Texts.toolbarMailFor = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LANGUAGE")) {
                    Texts.toolbarLanguage = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_UPDATE")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SILENS_IN_MIN")) {
                    // The STR_TOOLBAR_UPDATE branch above stores nothing. STR_TOOLBAR_UPDATING,
                    // further down, is a different key and is stored normally.
                    Texts.toolbarSilensInMin = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SILENS_IN_HOUR")) {
                    Texts.toolbarSilensInHour = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CHATBAN")) {
                    Texts.toolbarChatBan = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CHATWARNING")) {
                    Texts.toolbarChatWarning = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REG_LOGIN")) {
                    // The two registration toolbar keys here are separate from the four
                    // STR_REGISTR_ keys near the end of the chain, and each pair fills its own
                    // fields.
                    Texts.toolbarRegLogin = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REG_NIK")) {
                    Texts.toolbarRegNik = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_USERS")) {
                    Texts.toolbarUsers = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_TOFRIEND")) {
                    Texts.toolbarToFriend = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_TOENEMY")) {
                    Texts.toolbarToEnemy = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_NETRAL")) {
                    Texts.toolbarNetral = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SELECT")) {
                    Texts.toolbarSelect = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PROFILES")) {
                    Texts.toolbarProfiles = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ANSWER")) {
                    Texts.toolbarAnswer = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MODER")) {
                    Texts.toolbarModer = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GOODSDELQUEST")) {
                    Texts.toolbarGoodsDelQuest = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GOODSSELLQUEST")) {
                    Texts.toolbarGoodsSellQuest = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SMSPAUSE")) {
                    Texts.toolbarSmsPause = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPAIR")) {
                    // The repair label and its two error texts are three distinct keys. A file may
                    // localise the label alone and leave both error texts with their previous
                    // values.
                    Texts.toolbarRepair = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPAIRERR1")) {
                    Texts.toolbarRepairErr1 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPAIRERR2")) {
                    Texts.toolbarRepairErr2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_FAQ")) {
                    Texts.toolbarFaq = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_APPLY")) {
                    Texts.toolbarApply = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CONTACTS")) {
                    Texts.toolbarContacts = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_FRIENDS")) {
                    Texts.toolbarFriends = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ENEMYES")) {
                    Texts.toolbarEnemyes = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_INTOGAME")) {
                    Texts.toolbarIntoGame = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CHANGE")) {
                    Texts.toolbarChange = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PRICE2")) {
                    // The test string ends in "2", so a rec keyed STR_TOOLBAR_PRICE without the
                    // digit matches no branch and is dropped.
                    Texts.toolbarPrice2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_INTOGAMEQUEST")) {
                    Texts.toolbarIntoGameQuest = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_HISTORY")) {
                    Texts.toolbarHistory = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DEFAULT")) {
                    Texts.toolbarDefault = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_RULES")) {
                    Texts.toolbarRules = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_UPDATING")) {
                    Texts.toolbarUpdating = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_RMSFULL")) {
                    Texts.toolbarRmsFull = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PASSWORDCHNG")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_OLD")) {
                    // The STR_TOOLBAR_PASSWORDCHNG branch above stores nothing, while the
                    // STR_TOOLBAR_OLD, STR_TOOLBAR_NEW and STR_TOOLBAR_REP keys that follow are
                    // stored normally.
                    Texts.toolbarOld = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_NEW")) {
                    Texts.toolbarNew = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REP")) {
                    Texts.toolbarRep = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GIFT")) {
                    // STR_TOOLBAR_GIFT and STR_GOODS_GIFT are different keys that feed different
                    // fields.
                    Texts.toolbarGift = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_TEXT")) {
                    Texts.toolbarText = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SMILES")) {
                    Texts.toolbarSmiles = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SMALL")) {
                    Texts.toolbarSmall = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MEDIUM")) {
                    Texts.toolbarMedium = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BIG")) {
                    Texts.toolbarBig = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SOUNDENABLE")) {
                    // The STR_SETTINGS_ group begins here and follows the same rule as the toolbar
                    // group: one exact key, one field.
                    Texts.settingsSoundEnable = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SOUNDLEVEL")) {
                    Texts.settingsSoundLevel = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_VIBROENABLE")) {
                    Texts.settingsVibroEnable = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_ENABLE")) {
                    Texts.settingsEnable = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_DISABLE")) {
                    Texts.settingsDisable = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SAVEPASS")) {
                    Texts.settingsSavePass = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_HOURBONUS")) {
                    Texts.settingsHourBonus = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_CLOTHES")) {
                    Texts.settingsClothes = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_PAGES")) {
                    Texts.settingsPages = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_CHATFONT")) {
                    Texts.settingsChatFont = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_RMS_DUBLE")) {
                    // STR_SETTINGS_RMS_DUBLE and STR_SETTINGS_RMS_CLEAR are separate from
                    // STR_RMS_DUBLE_QUEST1, STR_RMS_DUBLE_QUEST2 and STR_RMS_CLEAR_QUEST at the
                    // end of the chain. Each needs its own rec.
                    Texts.settingsRmsDuble = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_RMS_CLEAR")) {
                    Texts.settingsRmsClear = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SCROLL_FP")) {
                    Texts.settingsScrollFp = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SCROLL_MP")) {
                    Texts.settingsScrollMp = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_ANIM_SMILES")) {
                    Texts.settingsAnimSmiles = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_BREASTPLATE")) {
                    // The STR_GOODS_ keys fill one field each. A file with only some of them
                    // leaves the rest holding the values set before this call.
                    Texts.goodsBreastplate = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_HELMET")) {
                    Texts.goodsHelmet = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_LEGED")) {
                    Texts.goodsLeged = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_BOOT")) {
                    Texts.goodsBoot = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_SHOULDER")) {
                    Texts.goodsShoulder = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_ARMED")) {
                    Texts.goodsArmed = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_SWORD")) {
                    Texts.goodsSword = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_SHIELD")) {
                    Texts.goodsShield = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_ELIXIR")) {
                    Texts.goodsElixir = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_ROLL")) {
                    Texts.goodsRoll = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_GIFT")) {
                    Texts.goodsGift = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_ACTION")) {
                    Texts.battleAction = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_BAG")) {
                    Texts.battleBag = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_BOOK")) {
                    Texts.battleBook = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_ALIE")) {
                    Texts.battleAlie = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_ENEMY")) {
                    Texts.battleEnemy = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_SUPER")) {
                    // STR_BATTLE_SUPER is a distinct key from STR_TOOLBAR_SUPER, and the two fill
                    // different fields.
                    Texts.battleSuper = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_LOG")) {
                    Texts.battleLog = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SMS_QUEST")) {
                    // The STR_SMS_ strings are independent of STR_TOOLBAR_SMS and
                    // STR_TOOLBAR_SMSPAUSE above.
                    Texts.smsQuest = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SMS_OK")) {
                    Texts.smsOk = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SMS_ERROR")) {
                    Texts.smsError = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_WM_TEXT")) {
                    Texts.wmText = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_MAIL_DELETE")) {
                    Texts.mailDelete = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_MAIL_ERROR")) {
                    Texts.mailError = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_CHAT_ERROR")) {
                    Texts.chatError = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_REGISTR_MAN_NORTH")) {
                    // Each of the four STR_REGISTR_ keys fills its own field, so a file must list
                    // all four for all of them to change.
                    Texts.registrManNorth = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_REGISTR_WOMAN_NORTH")) {
                    Texts.registrWomanNorth = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_REGISTR_MAN_SOUTH")) {
                    Texts.registrManSouth = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_REGISTR_WOMAN_SOUTH")) {
                    Texts.registrWomanSouth = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_LOGIN_ERROR1")) {
                    // The two login error texts are stored independently; either may be missing
                    // from a file without affecting the other.
                    Texts.loginError1 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_LOGIN_ERROR2")) {
                    Texts.loginError2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_PAGE_INSTRUCTION")) {
                    Texts.pageInstruction = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_CHPASS_OK")) {
                    Texts.chPassOk = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SHOP_DOUBLE")) {
                    Texts.shopDouble = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GIFT_NOT_SELECT")) {
                    Texts.giftNotSelect = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GIFT_EMPTY_TEXT")) {
                    Texts.giftEmptyText = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_RMS_DUBLE_QUEST1")) {
                    Texts.rmsDubleQuest1 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_RMS_DUBLE_QUEST2")) {
                    Texts.rmsDubleQuest2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_RMS_CLEAR_QUEST")) {
                    // This is the last test, and the chain has no final else. A key that matched
                    // nothing is dropped quietly, and the loop moves on to the next rec.
                    Texts.rmsClearQuest = valAttr.getValue();
                }
            }
        }

        // Closing runs only when parsing finished without throwing. An exception while reading or
        // walking the recs leaves loadStrings before this point, and any Texts fields already
        // assigned keep their new values. The reader is closed before the stream it was built on.
        loader.close();
        try {
            // Any exception from closing the stream is swallowed. By this point every value has
            // already been copied into Texts, and nothing later depends on the stream.
            dis.close();
        } catch (Exception e) {
        }
    }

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
    /**
     * Parses the XML resource named by fileName and appends one ClothingItem per clothes element
     * under the man node when male is true, or under the woman node otherwise. clothingList is not
     * cleared first. If the gender node is absent nothing is added, but the reader and stream are
     * still closed.
     */
    private void loadClothing(String fileName, boolean male, Vector clothingList) {
        DataInputStream dataInputStream = this.openResource(String.valueOf(fileName) + ".xml");
        XmlReader xmlReader = new XmlReader(dataInputStream);
        MenuNode rootNode = xmlReader.readRoot();
        MenuNode clothesNode = null;
        MenuNode genderNode = xmlReader.nextChild(rootNode, null, male ? "man" : "woman");
        if (genderNode != null) {
            // Feeding the previous match back in steps through the clothes siblings in turn; the
            // loop ends when nextChild returns null.
            while ((clothesNode = xmlReader.nextChild(genderNode, clothesNode, "clothes")) != null) {
                KeyValue attr;
                ClothingItem clothingItem = new ClothingItem(this);
                KeyValue idAttr = clothesNode.findAttribute("id");
                // Any exception while reading or parsing, such as non-numeric text, sets id to 0,
                // because id is a primitive with no null state.
                try {
                    clothingItem.id = Integer.parseInt(idAttr.getValue());
                }
                catch (Exception exception) {
                    clothingItem.id = 0;
                }
                attr = clothesNode.findAttribute("main");
                // The remaining attributes are Integer objects, so a failure is kept as null
                // rather than 0, which lets callers tell an absent value from a zero.
                try {
                    clothingItem.mainId = Integer.valueOf(attr.getValue());
                }
                catch (Exception exception) {
                    clothingItem.mainId = null;
                }
                attr = clothesNode.findAttribute("pal");
                try {
                    clothingItem.palette = Integer.valueOf(attr.getValue());
                }
                catch (Exception exception) {
                    clothingItem.palette = null;
                }
                attr = clothesNode.findAttribute("item");
                try {
                    clothingItem.itemId = Integer.valueOf(attr.getValue());
                }
                catch (Exception exception) {
                    clothingItem.itemId = null;
                }
                attr = clothesNode.findAttribute("palind");
                try {
                    clothingItem.paletteIndex = Integer.valueOf(attr.getValue());
                }
                catch (Exception exception) {
                    clothingItem.paletteIndex = null;
                }
                // Items are appended in document order, so a list index follows the order of
                // clothes elements in the file.
                clothingList.addElement(clothingItem);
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
        this.loadClothing("legeds", false, this.leggingsWomen);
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
     * registers them with BitmapFont under index fontIndex. The caller must have opened the pack and
     * positioned the cursor, as loadBattleGui does with seek.
     */
    private void loadBitmapFont(int fontIndex) {
        int glyphCount;
        byte[] imageData = ImageLoader.readBytes();
        Image image = Image.createImage(imageData, 0, imageData.length);
        byte[] charMapData = ImageLoader.readBytes();
        byte[] rectTable = ImageLoader.readBytes();
        // Table: entry count at byte 1, then 5-byte entries (slot, four values) from byte 2
        short[] rects = new short[(glyphCount = rectTable[1] & 255) * 4];
        int offset = 0;
        while (offset < glyphCount * 5) {
            byte value = rectTable[offset + 2];
            // Masking with 0xFF maps the signed byte onto 0..255, so a stored 0xC8 becomes slot
            // 200 rather than -56.
            short glyph = (short)(0xFF & value);
            value = rectTable[offset + 1 + 2];
            rects[glyph << 2] = (short)(0xFF & value);
            value = rectTable[offset + 2 + 2];
            rects[(glyph << 2) + 1] = (short)(0xFF & value);
            value = rectTable[offset + 3 + 2];
            rects[(glyph << 2) + 2] = (short)(0xFF & value);
            value = rectTable[offset + 4 + 2];
            rects[(glyph << 2) + 3] = (short)(0xFF & value);
            offset += 5;
        }
        byte[] metrics = ImageLoader.readBytes();
        BitmapFont.loadFont(charMapData, rects, metrics, image, fontIndex);
    }

    // Joins pack entries 2n and 2n+1 into one array
    private byte[] readPackEntry(String pakName, int n) {
        byte[] data = null;
        try {
            this.loadResource(pakName);
            // Both entry sizes are read before seeking so one array can hold the pair back to
            // back; for n = 3 it reads entries 6 and 7, and the second starts at an offset equal
            // to the first's size.
            int firstSize = ImageLoader.entrySize(n << 1);
            int secondSize = ImageLoader.entrySize((n << 1) + 1);
            data = new byte[secondSize + firstSize];
            ImageLoader.seek(n << 1);
            ImageLoader.read(data, 0);
            // No seek comes between the two reads, so the second call takes the entry that follows
            // 2n.
            ImageLoader.read(data, firstSize);
            ImageLoader.release();
            // Asks for garbage collection once the pack is closed, as every loader here does, so
            // pack memory can be reclaimed before the next allocation.
            System.gc();
            return data;
        }
        catch (Exception exception) {
            // On failure the result is null if the error came before allocation, or a partly
            // filled array if it came during the reads.
            return data;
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
                byte[] imageData = ImageLoader.readBytes();
                this.icons[i] = Image.createImage(imageData, 0, imageData.length);
            }
            ImageLoader.release();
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
            // Skips the first two entries; each loadBitmapFont then consumes four, so slot 2 comes
            // from entries 2 to 5 and slot 3 from entries 6 to 9.
            ImageLoader.seek(2);
            this.loadBitmapFont(2);
            // Spacing is set right after each font is loaded, with the slot number as the second
            // argument.
            BitmapFont.setSpacing(2, 2);
            this.loadBitmapFont(3);
            BitmapFont.setSpacing(2, 3);
            ImageLoader.release();
            System.gc();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Replaces buildingBack with the first image in the numbered pack, e.g. packNumber = 3 opens
     * building_back3.pak; on failure it logs the exception and keeps the previous image.
     */
    private void loadBuildingBack(int packNumber) {
        try {
            this.loadResource("building_back" + packNumber + ".pak");
            byte[] imageData = ImageLoader.readBytes();
            this.buildingBack = Image.createImage(imageData, 0, imageData.length);
            ImageLoader.release();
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
     * AnimatedSprite constructor with 1, and frame data passed to setAnimations with 2.
     */
    private void loadBuildingBackPart(int packNumber) {
        try {
            byte[] bytes;
            this.loadResource("building_back_part" + packNumber + ".pak");
            Image image = Image.createImage(bytes = ImageLoader.readBytes(), 0, bytes.length);
            byte[] frameData = ImageLoader.readBytes();
            // buildingPart is assigned before setAnimations, so if the third entry fails to load the
            // field holds an AnimatedSprite without those frames.
            this.buildingPart = new AnimatedSprite(image, frameData, 1);
            bytes = ImageLoader.readBytes();
            this.buildingPart.setAnimations(bytes, 2);
            ImageLoader.release();
            System.gc();
        } catch (Exception exception) {
            System.out.println("loadBuildingBackPart: " + exception);
        }
    }

    /**
     * Returns record id recordId from the store at index storeIndex of pakDataStores; the record id comes first in
     * the arguments. Any failure, such as a bad index, an element that is not a RecordStore or a
     * missing record id, yields null.
     */
    private byte[] readRecord(int recordId, int storeIndex) {
        byte[] record;
        try {
            RecordStore recordStore = (RecordStore)this.pakDataStores.elementAt(storeIndex);
            record = recordStore.getRecord(recordId);
        }
        catch (Exception exception) {
            record = null;
        }
        return record;
    }

    // Record layout: nick name, password (empty unless remembered), then the saved names
    private void saveAccount() {
        try {
            int n;
            // Opening with create set to true means a first save starts from an empty store and
            // takes the append-only branch below.
            RecordStore recordStore = RecordStore.openRecordStore(this.accountStoreName, true);
            if (recordStore.getNumRecords() > 0) {
                RecordList recordList = new RecordList();
                // Record ids are collected so slot positions can be mapped to ids; reusing records
                // by position relies on the enumeration giving the same order each time, which
                // loadAccount depends on as well.
                RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
                if (recordEnumeration != null) {
                    while (recordEnumeration.hasNextElement()) {
                        n = recordEnumeration.nextRecordId();
                        recordList.addItem(new Integer(n));
                    }
                }
                int size = recordList.size();
                // After the two header slots are subtracted below, nameRecordCount is the count of existing
                // name records: with 5 records and 4 names, nameRecordCount is 3, so names 0 to 2 overwrite
                // records 2 to 4 and the fourth name is appended. The max with 2 keeps nameRecordCount from
                // going negative when fewer than two records exist.
                int nameRecordCount = size > 2 ? size : 2;
                if (size > 0) {
                    n = (Integer)recordList.elementAt(0);
                    byte[] record = ByteIO.encode(this.nickName);
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    byte[] record = ByteIO.encode(this.nickName);
                    recordStore.addRecord(record, 0, record.length);
                }
                // The password record is always written, so turning savePassword off replaces a stored
                // password with an empty string instead of leaving the old one.
                if (size > 1) {
                    n = (Integer)recordList.elementAt(1);
                    byte[] passwordRecord = ByteIO.encode(this.savePassword ? this.password : "");
                    recordStore.setRecord(n, passwordRecord, 0, passwordRecord.length);
                } else {
                    byte[] passwordRecord = ByteIO.encode(this.savePassword ? this.password : "");
                    recordStore.addRecord(passwordRecord, 0, passwordRecord.length);
                }
                nameRecordCount -= 2;
                // Records past the current number of names are not modified by this loop.
                for (int i = 0; i < this.savedNames.size(); ++i) {
                    String name = (String)this.savedNames.elementAt(i);
                    if (i < nameRecordCount) {
                        n = (Integer)recordList.elementAt(i + 2);
                        byte[] record = ByteIO.encode(name);
                        recordStore.setRecord(n, record, 0, record.length);
                        continue;
                    }
                    byte[] record = ByteIO.encode(name);
                    recordStore.addRecord(record, 0, record.length);
                }
            } else {
                byte[] record = ByteIO.encode(this.nickName);
                recordStore.addRecord(record, 0, record.length);
                byte[] passwordRecord = ByteIO.encode(this.savePassword ? this.password : "");
                recordStore.addRecord(passwordRecord, 0, passwordRecord.length);
                for (n = 0; n < this.savedNames.size(); ++n) {
                    String name;
                    record = ByteIO.encode(name = (String)this.savedNames.elementAt(n));
                    recordStore.addRecord(record, 0, record.length);
                }
            }
            recordStore.closeRecordStore();
            return;
        }
        catch (Exception exception) {
            // Any store error ends the save silently, and records already written stay written.
            return;
        }
    }

    /**
     * Reads the nick name, password and saved names back by position from the account store.
     * maskedPassword becomes one asterisk per password character, so a five-character password shows as
     * five asterisks. Fields whose slots do not exist keep their current values.
     */
    private void loadAccount() {
        try {
            int n;
            RecordStore recordStore = RecordStore.openRecordStore(this.accountStoreName, true);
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
                    this.nickName = ByteIO.decode(recordStore.getRecord(((Integer)recordList.elementAt(0)).intValue()));
                }
                if (size > 1) {
                    this.password = ByteIO.decode(recordStore.getRecord(((Integer)recordList.elementAt(1)).intValue()));
                    StringBuffer stringBuffer = new StringBuffer(this.password.length());
                    for (int i = 0; i < this.password.length(); ++i) {
                        stringBuffer.append("*");
                    }
                    this.maskedPassword = stringBuffer.toString();
                }
                // Slots after the first two hold names; decoded null or empty strings are skipped
                // rather than added.
                if ((n = size - 2) > 0) {
                    for (int i = 0; i < n; ++i) {
                        byte[] record = recordStore.getRecord(((Integer)recordList.elementAt(i + 2)).intValue());
                        String name = ByteIO.decode(record);
                        if (name == null || name.equals("")) continue;
                        // Appended to savedNames without clearing it first, so calling loadAccount
                        // twice duplicates the list.
                        this.savedNames.addElement(name);
                    }
                }
            }
            recordStore.closeRecordStore();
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
            byte[] record;
            RecordStore recordStore = RecordStore.openRecordStore(this.settingsStoreName, true);
            // An empty store gets all twelve records appended in slot order: soundVolume, vibrationEnabled, savePassword,
            // timeOffsetMinutes, showClothes, category ids, deviceId, chatFontSize, keepPacks, keyHoldDelay, keyRepeatDelay,
            // animatedSmiles.
            if (recordStore.getNumRecords() <= 0) {
                record = new byte[]{(byte)this.soundVolume};
                recordStore.addRecord(record, 0, record.length);
                record = new byte[]{(byte)(this.vibrationEnabled ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
                record = new byte[]{(byte)(this.savePassword ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
                record = ByteIO.encodeInt(this.timeOffsetMinutes);
                recordStore.addRecord(record, 0, record.length);
                record = new byte[]{(byte)(this.showClothes ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
                // One byte per category, holding its id cast to byte.
                record = new byte[this.categories.size()];
                for (n = 0; n < record.length; ++n) {
                    record[n] = (byte)((Category)this.categories.elementAt(n)).code;
                }
                recordStore.addRecord(record, 0, record.length);
                if (this.deviceId == null) {
                    this.deviceId = GameScreen2.generateSessionKey();
                }
                record = ByteIO.encode(this.deviceId);
                recordStore.addRecord(record, 0, record.length);
                record = new byte[]{(byte)this.chatFontSize};
                recordStore.addRecord(record, 0, record.length);
                record = new byte[]{(byte)(this.keepPacks ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
                record = ByteIO.encodeInt(this.keyHoldDelay);
                recordStore.addRecord(record, 0, record.length);
                record = ByteIO.encodeInt(this.keyRepeatDelay);
                recordStore.addRecord(record, 0, record.length);
                record = new byte[]{(byte)(this.animatedSmiles ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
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
                    record = new byte[]{(byte)this.soundVolume};
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = new byte[]{(byte)this.soundVolume};
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 1) {
                    n = (Integer)recordList.elementAt(1);
                    record = new byte[]{(byte)(this.vibrationEnabled ? 1 : 0)};
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = new byte[]{(byte)(this.vibrationEnabled ? 1 : 0)};
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 2) {
                    n = (Integer)recordList.elementAt(2);
                    record = new byte[]{(byte)(this.savePassword ? 1 : 0)};
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = new byte[]{(byte)(this.savePassword ? 1 : 0)};
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 3) {
                    n = (Integer)recordList.elementAt(3);
                    record = ByteIO.encodeInt(this.timeOffsetMinutes);
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = ByteIO.encodeInt(this.timeOffsetMinutes);
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 4) {
                    n = (Integer)recordList.elementAt(4);
                    record = new byte[]{(byte)(this.showClothes ? 1 : 0)};
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = new byte[]{(byte)(this.showClothes ? 1 : 0)};
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 5) {
                    n = (Integer)recordList.elementAt(5);
                    record = new byte[this.categories.size()];
                    for (int i = 0; i < record.length; ++i) {
                        record[i] = (byte)((Category)this.categories.elementAt(i)).code;
                    }
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = new byte[this.categories.size()];
                    for (int i = 0; i < record.length; ++i) {
                        record[i] = (byte)((Category)this.categories.elementAt(i)).code;
                    }
                    recordStore.addRecord(record, 0, record.length);
                }
                // An existing slot 6 is rewritten only when deviceId is null, so a value already
                // stored stays unchanged on later saves.
                if (size > 6) {
                    if (this.deviceId == null) {
                        n = (Integer)recordList.elementAt(6);
                        this.deviceId = GameScreen2.generateSessionKey();
                        record = ByteIO.encode(this.deviceId);
                        recordStore.setRecord(n, record, 0, record.length);
                    }
                } else {
                    if (this.deviceId == null) {
                        this.deviceId = GameScreen2.generateSessionKey();
                    }
                    record = ByteIO.encode(this.deviceId);
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 7) {
                    n = (Integer)recordList.elementAt(7);
                    record = new byte[]{(byte)this.chatFontSize};
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = new byte[]{(byte)this.chatFontSize};
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 8) {
                    n = (Integer)recordList.elementAt(8);
                    record = new byte[]{(byte)(this.keepPacks ? 1 : 0)};
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = new byte[]{(byte)(this.keepPacks ? 1 : 0)};
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 9) {
                    n = (Integer)recordList.elementAt(9);
                    record = ByteIO.encodeInt(this.keyHoldDelay);
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = ByteIO.encodeInt(this.keyHoldDelay);
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 10) {
                    n = (Integer)recordList.elementAt(10);
                    record = ByteIO.encodeInt(this.keyRepeatDelay);
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = ByteIO.encodeInt(this.keyRepeatDelay);
                    recordStore.addRecord(record, 0, record.length);
                }
                if (size > 11) {
                    n = (Integer)recordList.elementAt(11);
                    record = new byte[]{(byte)(this.animatedSmiles ? 1 : 0)};
                    recordStore.setRecord(n, record, 0, record.length);
                } else {
                    record = new byte[]{(byte)(this.animatedSmiles ? 1 : 0)};
                    recordStore.addRecord(record, 0, record.length);
                }
            }
            recordStore.closeRecordStore();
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
            byte[] record;
            RecordStore recordStore = RecordStore.openRecordStore(this.settingsStoreName, true);
            if (recordStore.getNumRecords() <= 0) {
                this.saveSettings();
                recordStore.closeRecordStore();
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
                record = recordStore.getRecord((Integer)recordList.elementAt(0));
                // Stored as one byte, so soundVolume is read back as a signed value in -128..127.
                this.soundVolume = record[0];
            } else {
                record = new byte[]{(byte)this.soundVolume};
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 1) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(1)).intValue());
                // Booleans are true only for an exact 1; any other byte reads as false.
                this.vibrationEnabled = record[0] == 1;
            } else {
                record = new byte[]{(byte)(this.vibrationEnabled ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 2) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(2)).intValue());
                this.savePassword = record[0] == 1;
            } else {
                record = new byte[]{(byte)(this.savePassword ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 3) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(3)).intValue());
                // timeOffsetMinutes is decoded from offset 0 of the record with ByteIO.decodeInt, matching
                // encodeInt in saveSettings.
                this.timeOffsetMinutes = ByteIO.decodeInt(record, 0);
            } else {
                record = ByteIO.encodeInt(this.timeOffsetMinutes);
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 4) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(4)).intValue());
                this.showClothes = record[0] == 1;
            } else {
                record = new byte[]{(byte)(this.showClothes ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 5) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(5)).intValue());
                // Stored ids are applied only when their count equals the current categories size;
                // otherwise the current list is kept unchanged.
                if (record.length == this.categories.size()) {
                    Category category;
                    n = 0;
                    this.categories.removeAllElements();
                    for (int i = 0; i < record.length; ++i) {
                        category = new Category(record[i], GameScreen2.toolbarLabel(record[i]));
                        // Valid ids run from 1 to 22; the first out-of-range byte stops the loop,
                        // and populateCategories is then called after the list was cleared and
                        // partly refilled.
                        if (category.code <= 0 || category.code > 22) {
                            n = 1;
                            break;
                        }
                        this.categories.addElement(category);
                    }
                    if (n != 0) {
                        this.populateCategories();
                    }
                }
                // Runs whenever slot 5 exists, even when the stored ids were rejected, and then
                // selects index 1 of tabBar.
                this.fillToolbar();
                this.tabBar.selectByKind(1);
            } else {
                record = new byte[this.categories.size()];
                for (int i = 0; i < record.length; ++i) {
                    record[i] = (byte)((Category)this.categories.elementAt(i)).code;
                }
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 6) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(6)).intValue());
                // The decoded deviceId is used without any check.
                this.deviceId = ByteIO.decode(record);
            } else {
                if (this.deviceId == null) {
                    this.deviceId = GameScreen2.generateSessionKey();
                }
                record = ByteIO.encode(this.deviceId);
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 7) {
                record = recordStore.getRecord((Integer)recordList.elementAt(7));
                // chatFontSize accepts only 0 to 2; a stored 5, for example, becomes 0.
                this.chatFontSize = record[0] >= 0 && record[0] <= 2 ? (int)record[0] : 0;
            } else {
                record = new byte[]{(byte)this.chatFontSize};
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 8) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(8)).intValue());
                this.keepPacks = record[0] == 1;
            } else {
                record = new byte[]{(byte)(this.keepPacks ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 9) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(9)).intValue());
                this.keyHoldDelay = ByteIO.decodeInt(record, 0);
                // A stored keyHoldDelay of 20 is below 50 and becomes 800, while 1000 itself is kept.
                if (this.keyHoldDelay < 50 || this.keyHoldDelay > 1000) {
                    this.keyHoldDelay = 800;
                }
            } else {
                record = ByteIO.encodeInt(this.keyHoldDelay);
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 10) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(10)).intValue());
                this.keyRepeatDelay = ByteIO.decodeInt(record, 0);
                // Same pattern as keyHoldDelay: 10 to 200 is accepted, and anything else, such as 250,
                // becomes 80.
                if (this.keyRepeatDelay < 10 || this.keyRepeatDelay > 200) {
                    this.keyRepeatDelay = 80;
                }
            } else {
                record = ByteIO.encodeInt(this.keyRepeatDelay);
                recordStore.addRecord(record, 0, record.length);
            }
            if (size > 11) {
                record = recordStore.getRecord(((Integer)recordList.elementAt(11)).intValue());
                this.animatedSmiles = record[0] == 1;
            } else {
                record = new byte[]{(byte)(this.animatedSmiles ? 1 : 0)};
                recordStore.addRecord(record, 0, record.length);
            }
            recordStore.closeRecordStore();
            return;
        }
        catch (Exception exception) {
            // A failure stops loading where it happened, so fields for earlier slots are updated
            // and later ones keep their previous values.
            return;
        }
    }

    /*
     * Keeps bundled .pak resources mirrored in MIDP record stores and loads character art and icons
     * from them. loadPakIndex reads the bundled pak list into cache, opens the record stores, and
     * reconciles each stored index record with the bundled entry of the same name.
     * restoreMissingRecords then copies every bundled pak that has no stored record through
     * saveToRecordStore and totals the storage size. The remaining methods turn options.xml entries
     * and the per-gender equipment vectors into pak names and 0-based entry indexes for the sprite and
     * image loaders. cache, the two store lists and hairsNode are shared state; the store lists are
     * filled in loadPakIndex, and saveToRecordStore relies on them.
     */
	
	    /**
	     * Chooses its path by pakEntry.dataRecord: a positive id overwrites existing records in
	     * the first store of each list, anything else appends new records to the last stores. On
	     * an append failure both ids are reset to 0, so the entry counts as not stored.
	     */
	    private void saveToRecordStore(PakEntry pakEntry, byte data[])
    {
        if(pakEntry.dataRecord > 0)
        {
            try
            {
                // Overwrite path: the payload goes to the first pakDataStores store, and only the
                // version field (bytes 4 to 7) of the index record is patched, leaving type,
                // payload id and name as they were.
                RecordStore indexStore = (RecordStore)pakIndexStores.elementAt(0);
                RecordStore dataStore = (RecordStore)pakDataStores.elementAt(0);
                dataStore.setRecord(pakEntry.dataRecord, data, 0, data.length);
                byte indexRecord[] = indexStore.getRecord(pakEntry.indexRecord);
                if(indexRecord != null)
                {
                    ByteIO.writeInt(indexRecord, 4, pakEntry.version);
                    indexStore.setRecord(pakEntry.indexRecord, indexRecord, 0, indexRecord.length);
                }
            }
            catch (Exception exception)
            {
                // If either write fails, both records are deleted so no index record is left
                // pointing at half-written data; errors while deleting are ignored.
                try
                {
                    RecordStore indexStore = (RecordStore)pakIndexStores.elementAt(0);
                    RecordStore dataStore = (RecordStore)pakDataStores.elementAt(0);
					indexStore.deleteRecord(pakEntry.indexRecord);
					dataStore.deleteRecord(pakEntry.dataRecord);
                }
				catch(Exception ignored) {}
			}
        }
        else
        {
            // Append path: the same index selects the last store in each list, so the most
            // recently added store pair receives the data.
            int index = pakDataStores.size() - 1;
            try
            {
                RecordStore indexStore = (RecordStore)pakIndexStores.elementAt(index);
                RecordStore dataStore = (RecordStore)pakDataStores.elementAt(index);
                // The payload is added first because its record id goes into the index record;
                // e.g. type 0, version 3, payload id 17 gives three 4-byte ints (12 header bytes)
                // followed by the UTF bytes of the file name.
                pakEntry.dataRecord = dataStore.addRecord(data, 0, data.length);
                ByteArrayOutputStream bytearrayoutputstream;
                (bytearrayoutputstream = new ByteArrayOutputStream()).write(ByteIO.intToBytes(pakEntry.id));
                bytearrayoutputstream.write(ByteIO.intToBytes(pakEntry.version));
                bytearrayoutputstream.write(ByteIO.intToBytes(pakEntry.dataRecord));
                bytearrayoutputstream.write(ByteIO.utfBytes(pakEntry.fileName));
                byte indexData[] = bytearrayoutputstream.toByteArray();
                pakEntry.indexRecord = indexStore.addRecord(indexData, 0, indexData.length);
            }
            catch(RecordStoreFullException recordstorefullexception)
            {
				// Flags the full-storage case for later handling; a payload already added is
				// deleted and the ids are zeroed as in any other failure.
				storageFullNotice = true;                
				try { ((RecordStore)pakDataStores.elementAt(index)).deleteRecord(pakEntry.dataRecord); } catch(Exception ignored) {}
                pakEntry.dataRecord = 0;
                pakEntry.indexRecord = 0;
            }
            catch(Exception ex)
            {
				try { ((RecordStore)pakDataStores.elementAt(index)).deleteRecord(pakEntry.dataRecord); } catch(Exception ignored) {}
                pakEntry.dataRecord = 0;
                pakEntry.indexRecord = 0;
            }
        }
    }   
    /**
     * Totals the current byte size of the first index and payload stores plus the two named stores
     * and keeps the sum in storageSize.
     */
    private void updateStorageSize()
    {
        // Reset first and assigned only after every open and size call succeeds, so any failure,
        // including a missing named store (opened with create false), leaves 0.
        storageSize = 0;
        try
        {
            RecordStore indexStore = (RecordStore)pakIndexStores.elementAt(0);
            RecordStore dataStore = (RecordStore)pakDataStores.elementAt(0);
            RecordStore primaryStore = RecordStore.openRecordStore(accountStoreName, false);
            RecordStore secondaryStore = RecordStore.openRecordStore(settingsStoreName, false);
            storageSize = indexStore.getSize() + dataStore.getSize() + primaryStore.getSize() + secondaryStore.getSize();
            indexStore.getSizeAvailable();
            primaryStore.closeRecordStore();
            secondaryStore.closeRecordStore();
        }
        catch (Exception exception) {}
    }
    
    /**
     * Builds the pak catalogue in two passes and returns a table whose keys and values are the
     * file names that already have index records in storage. Pass one reads /paks.xml into cache
     * as state-1 entries; pass two opens the stores and reconciles each stored index record with
     * the bundled entry of the same name.
     */
    private Hashtable loadPakIndex()
    {        
        DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/paks.xml"));
        XmlReader xmlreader;
        MenuNode rootNode = (xmlreader = new XmlReader(datainputstream)).readRoot();
        MenuNode pakNode = null;
        MenuNode pakRoot;
        if((pakRoot = xmlreader.nextChild(rootNode, null, "paks")) != null)                
            while ((pakNode = xmlreader.nextChild(pakRoot, pakNode, "pak")) != null) 
            {            
                // Each pak element supplies version v and file name n; a v that fails to parse
                // becomes version 0.
                KeyValue pakVAttr = pakNode.findAttribute("v");
                KeyValue pakNAttr = pakNode.findAttribute("n");
                int version;
                try
                {
                    version = Integer.parseInt(pakVAttr.getValue());
                }
                catch (Exception exception)
                {
                   version = 0;
                }
                
                PakEntry pakEntry = new PakEntry(0, version, pakNAttr.getValue(), 1);
                cache.put(pakNAttr.getValue(), pakEntry);                
            }
        
        xmlreader.close();

        try { datainputstream.close();  } catch (Exception ignored) {}

        
        Hashtable storedNames = new Hashtable();
        try
        {
            // create is true, so on a first run both base stores are made empty and the
            // enumeration below finds no records.
            RecordStore indexStore = RecordStore.openRecordStore(pakDataStorePrefix, true);
            RecordStore dataStore = RecordStore.openRecordStore(pakIndexStorePrefix, true);
            // The store named by pakIndexStorePrefix goes into pakIndexStores and the one named by
            // pakDataStorePrefix into pakDataStores, and the extra-store loop keeps that pairing;
            // because the base stores are added first they are always element 0.
            pakIndexStores.addElement(dataStore);
            pakDataStores.addElement(indexStore);
            
            String storeNames[];
            if ((storeNames = RecordStore.listRecordStores()) != null)
            {
                for (int i = 0; i < storeNames.length; i++)                    
                    if (storeNames[i].startsWith(pakDataStorePrefix) && !storeNames[i].equals(pakDataStorePrefix))
                    {
                        RecordStore extraStore = RecordStore.openRecordStore(storeNames[i], true);
                        pakDataStores.add(extraStore);
                    }
                    else if(storeNames[i].startsWith(pakIndexStorePrefix) && !storeNames[i].equals(pakIndexStorePrefix))
                    {
                        RecordStore extraStore = RecordStore.openRecordStore(storeNames[i], true);
                        pakIndexStores.add(extraStore);
                    }
            }
            
            // Each record holds type, version, data record id and file name
            RecordEnumeration recordenumeration = dataStore.enumerateRecords(null, null, true);
            if (recordenumeration != null)
            {
                while (recordenumeration.hasNextElement())
                {
                    int recordId = recordenumeration.nextRecordId();
                    byte[] record;
                    
                    if((record = dataStore.getRecord(recordId)) != null)
                    {
                        // An error while decoding or reconciling one record skips only that
                        // record.
                        try
                        {
                            int type = ByteIO.readInt(record, 0);
                            int version = ByteIO.readInt(record, 4);
                            int dataRecord = ByteIO.readInt(record, 8);
                            String fileName = ByteIO.readString(record, 12, record.length - 12);
                            // Recorded before reconciling, so restoreMissingRecords treats this
                            // name as stored even if the later steps fail.
                            storedNames.put(fileName, fileName);
                            PakEntry cachedEntry;
                            if((cachedEntry = (PakEntry)cache.get(fileName)) != null)
                            {
                  				// Stored copy newer than the bundle: adopt its version and record
                  				// ids and mark the entry state 2.
                  				if(cachedEntry.version < version)
								{
									cachedEntry.version = version;
								    cachedEntry.storage = 2;
								    cachedEntry.dataRecord = dataRecord;
								    cachedEntry.indexRecord = recordId;
								}
								else 
								if(cachedEntry.version > version)
								{
									// Bundle newer: re-read the bundled resource and overwrite the
									// stored records in place. Setting the ids first sends
									// saveToRecordStore down its overwrite path, which writes the
									// bundle version into the index record; e.g. bundle v5 and
									// stored v3 leave stored v5.
									try
									{
										DataInputStream resourceStream = new DataInputStream(getClass().getResourceAsStream(resourcePrefix + cachedEntry.fileName));                        
										// The whole stream is read, whatever available()
										// reports.
										byte bytes[] = ByteIO.readToEnd(resourceStream);
										resourceStream.close();
									    cachedEntry.dataRecord = dataRecord;
									    cachedEntry.indexRecord = recordId;
										saveToRecordStore(cachedEntry, bytes);
									}
									catch(Exception ex) {	System.out.println("saveInRMS " + ex); 	}
								}
								else
								{
								    // Same version: only the record ids are attached.
								    cachedEntry.dataRecord = dataRecord;
								    cachedEntry.indexRecord = recordId;
								}                    
                            }
                            else
                            {
                                // A stored pak that paks.xml does not list is added to cache as
                                // state 2, using the type from its index record.
                                PakEntry unlistedEntry = new PakEntry(type, version, fileName, 2);
                                unlistedEntry.dataRecord = dataRecord;
                                unlistedEntry.indexRecord = recordId;
                                cache.put(fileName, unlistedEntry);
                            }
                        }
                        catch (Exception exception)
                        {
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // If opening or listing the stores fails, the returned table holds only the names read
            // before the failure.
            System.out.println("openRecordStore thrown exception " + e);
        }
        return storedNames;
    }
        
    /**
     * Runs loadPakIndex, then, when keepPacks is on, copies every cached pak whose name has no
     * stored index record from the bundled resources into storage, and finally refreshes the
     * storage total.
     */
    private void restoreMissingRecords()
    {
        Hashtable storedNames =  loadPakIndex();
        int num;
        if((num = cache.size()) > 0 && keepPacks)
        {
            Enumeration enumeration = cache.elements();
            while (enumeration.hasMoreElements())
            {
                PakEntry pakEntry;                
                // Entries loaded from storage always have their names in the returned table, so
                // only bundled paks without a stored copy are copied here.
                if(!storedNames.containsKey((pakEntry = (PakEntry)enumeration.nextElement()).fileName))
                {
                    try
                    {
                        DataInputStream datainputstream;
                        byte bytes[] = ByteIO.readToEnd(datainputstream = new DataInputStream(getClass().getResourceAsStream(resourcePrefix + pakEntry.fileName)));
						datainputstream.close();
						// Zeroing both ids forces the append path in saveToRecordStore; a failure
						// there leaves them at 0.
						pakEntry.dataRecord = 0;
						pakEntry.indexRecord = 0;
						saveToRecordStore(pakEntry, bytes);
                    }
                    catch(Exception ex) {	System.out.println("saveInRMS " + ex); 	}
                }
            }
        }
        // Runs on every path, including when keepPacks is off or the cache is empty.
        updateStorageSize();
    }
	    
    /**
     * Rebuilds hairOptions from the man or woman section of options.xml.
     */
    private void loadOptions(boolean male)
    {
        hairOptions.removeAllElements();
        DataInputStream datainputstream = openResource("options.xml");
        XmlReader xmlreader;
        MenuNode rootNode = (xmlreader = new XmlReader(datainputstream)).readRoot();
        MenuNode hearNode = null;
        String option = "man";
        if(!male) option = "woman";
		// Both lookups assign the shared hairsNode, so a missing gender or hears node leaves it
		// null for the loop below.
		if((this.hairsNode = xmlreader.nextChild(rootNode, null, option)) != null
				&& (this.hairsNode = xmlreader.nextChild(this.hairsNode, null, "hears")) != null)
		{
			KeyValue countAttr = this.hairsNode.findAttribute("count");
			try{
				Integer.parseInt(countAttr.getValue());
			}catch (Exception exception){ }
		}    
		// Each hear element becomes one OptionEntry; id, item and palind fall back to 0 when they
		// do not parse, while main and pal are kept as raw strings.
		while ((hearNode = xmlreader.nextChild(this.hairsNode, hearNode, "hear")) != null) 
		{            
			KeyValue idAttr = hearNode.findAttribute("id");
			int id;
			try
			{
				id = Integer.parseInt(idAttr.getValue());
			}
			catch (Exception exception) { id = 0; }
			
			KeyValue mainAttr = hearNode.findAttribute("main");
			String main = mainAttr.getValue();
			
			KeyValue palAttr = hearNode.findAttribute("pal");
			String pal = palAttr.getValue();
			
			KeyValue itemAttr = hearNode.findAttribute("item");
			
			int item;
			try{
				item = Integer.parseInt(itemAttr.getValue());
			}
			catch (Exception exception) { item = 0; }
			
			KeyValue paletteIndexAttr = hearNode.findAttribute("palind");
			
			int paletteIndex;
			try{
				paletteIndex = Integer.parseInt(paletteIndexAttr.getValue());
			}
			catch (Exception exception) { paletteIndex = 0; }
			
            // item and palind are stored as read; loadHearSprite subtracts 1 from them before
            // using them as pak entry indexes.
            hairOptions.add(new OptionEntry(id, main, pal, item, paletteIndex));
		}
        xmlreader.close();

        try { 
			datainputstream.close(); 
        } catch (Exception ex) {
        }
    }

        
    /**
     * Looks up the hear element with the given id in options.xml and loads its sprite, returning
     * null when no element has that id.
     */
    private AnimatedSprite loadHearSprite(boolean male, int hearId)
    {
        AnimatedSprite button = null;
        DataInputStream datainputstream = openResource("options.xml");
        XmlReader xmlreader;
        MenuNode rootNode = (xmlreader = new XmlReader(datainputstream)).readRoot();
        MenuNode node = null;
		
        String option = "man";
		
        if(!male) option = "woman";
		
        if((hairsNode = xmlreader.nextChild(rootNode, null, option)) != null
        		&& (hairsNode = xmlreader.nextChild(hairsNode, null, "hears")) != null)
		{
			KeyValue keyValue = hairsNode.findAttribute("count");
			try{
				Integer.parseInt(keyValue.getValue());
			}catch (Exception exception) { }
		}      
        String main = null;
        String pal = null;
        int mainIndex = 0;
        int palIndex = 0;
		
		// Stops at the first element whose id matches; an id that fails to parse counts as 0, so a
		// hearId of 0 can match such an element.
		while ((node = xmlreader.nextChild(hairsNode, node, "hear")) != null) 
		{            
			KeyValue keyValue = node.findAttribute("id");
			int id;
			try
			{
				id = Integer.parseInt(keyValue.getValue());
			}
			catch (Exception exception)
			{
				id = 0;
			}
			if(id != hearId) continue;         //not the requested entry
			
			keyValue = node.findAttribute("main");
			main = keyValue.getValue();
			
			keyValue = node.findAttribute("pal");
			pal = keyValue.getValue();
			
			keyValue = node.findAttribute("item");
			
			try{
				mainIndex = Integer.parseInt(keyValue.getValue());
			}
			catch (Exception exception) {	mainIndex = 0; }
			
			keyValue = node.findAttribute("palind");
							
			try{
				palIndex = Integer.parseInt(keyValue.getValue());
			}
			catch (Exception exception) { palIndex = 0; }
   			break;	//stop searching for the selected option
		}
        xmlreader.close();

        try { 
        	datainputstream.close(); 
        } 
		catch (Exception ignored) {	}
			
        // Sprite paks are hear<main>.pak for men and hear_w<main>.pak for women, and the palette
        // comes from the matching pal pak. E.g. a male entry with main 3, item 2, pal 1, palind 4
        // reads entry 3 of hear1.pak as the palette and loads entry 1 of hear3.pak.
        if(main != null)
        {
            byte[] palette = null;
            if(pal != null)
            {
                if(male) palette = readPackEntry("hear" + pal + ".pak", palIndex - 1);
                else palette = readPackEntry("hear_w" + pal + ".pak", palIndex - 1);
            }			
            if(male)
             	button = loadSprite((new StringBuffer()).append("hear").append(main).append(".pak").toString(), mainIndex - 1, palette);
            else
            	button = loadSprite((new StringBuffer()).append("hear_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
        }
        return button;
    }  	    
	
    /**
     * Maps item categories 1 to 12 onto their icon pak names and loads entry j from that pak.
     */
    private Image loadItemIcon(int i, int j) { 
    	String pakName = "";
   		switch(i) {
		case 1:
	    	pakName = "icons_breastplate";
			break;
		case 2:
	    	pakName = "icons_helmet";
			break;
		case 3:
	    	pakName = "icons_leged";
			break;
		case 4:
	    	pakName = "icons_boot";
			break;
		case 5:
	    	pakName = "icons_shoulder";
			break;
		case 6:
	    	pakName = "icons_armed";
			break;
		case 7:
	    	pakName = "icons_sword";
			break;
		case 8:
	    	pakName = "icons_shield";
			break;
		case 9:
	    	pakName = "icons_goods";
			break;
		case 10:
	    	pakName = "icons_presents";
			break;
		case 11:
	    	pakName = "icons_reward";
			break;
		case 12:
	    	pakName = "icons_rolls";
			break;	    
			
		}
	    return loadIconImage(pakName, j); 
	}  

    /**
     * Loads the pak into ImageLoader, selects entry j, decodes its bytes as an image and closes
     * the loader; any failure is printed and null is returned.
     */
    private Image loadIconImage(String pakName, int j) {
		Image img = null;
		try
		{
			loadResource(pakName + ".pak");
			ImageLoader.seek(j);
			byte bytes[] = ImageLoader.readBytes();
			img = Image.createImage(bytes, 0, bytes.length);
			ImageLoader.release();
			// Requests garbage collection once the temporary byte array is no longer needed.
			System.gc();
		}
		catch(Exception ex) {
			System.out.println("loadIconForItem ex: " + ex);
		}

    return img; }  

    /**
     * Thin wrappers that differ only in the icon pak name.
     */
    private Image loadRewardIcon(int i) { return loadIconImage("icons_reward",i); }  	
    private Image loadBeastIcon(int i) { return loadIconImage("icons_beasts",i); }  	
    private Image loadLocateIcon(int i) { return loadIconImage("icons_locates",i); }
     
    /**
     * Rebuilds locMenuTopSprite from loc_menu_top<i>.pak. The blocks are read in sequence, so
     * their order matters: sheet image, frame data for the constructor, a block added with tag 2,
     * then a block set at slot 0.
     */
    private void loadLocMenuTop(int i) {
		try {
			loadResource("loc_menu_top"+i + ".pak");
			// Cleared before decoding, so a failure before construction leaves null instead of the
			// previous sprite; errors are swallowed.
			locMenuTopSprite = null;
			byte bytes[] = ImageLoader.readBytes();
			Image image = Image.createImage(bytes, 0, bytes.length);
			byte frameData[] = ImageLoader.readBytes();
		 	locMenuTopSprite = new AnimatedSprite(image, frameData, 1);
			bytes = ImageLoader.readBytes();
			locMenuTopSprite.setAnimations(bytes, 2);
			bytes = ImageLoader.readBytes();
			locMenuTopSprite.setFrame(0, bytes);
			ImageLoader.release();
			System.gc();
		} catch(Exception ex) { }
	}
    private Image loadBuildingFaceIcon(int i) { return loadIconImage("icons_building_faces",i); }  	
    private Image loadFoodIcon(int i) { return loadIconImage("icons_foods",i); }  	
	
	    

	/**
	 * Loads the sprite for equipment category type (1 breastplates to 8 shields) and item id into
	 * one of two field sets: the non-alt fields when thisPlayer is false, the alt fields
	 * otherwise. An unknown type, or an id absent from the gender list, loads nothing and keeps
	 * the previous sprite.
	 */
	private void loadEquipment(int type, boolean male, int id, boolean isEnemy, boolean thisPlayer, int variant) {
		Vector clothingList = null;    	
		String prefix = "";

		switch(type) {
		case 1:
			prefix = "breastplates";
			clothingList = (male)?breastplatesMen:breastplatesWomen;
			break;
		case 2:
			prefix = "helmets";
			clothingList = (male)?helmetsMen:femaleHelmets;
			break;
		case 3:
			prefix = "legeds";
			clothingList = (male)?leggingsMen:leggingsWomen;
			break;
		case 4:
			prefix = "boots";
			clothingList = (male)?bootsMen:bootsWomen;
			break;
		case 5:
			prefix = "shoulders";
			clothingList = (male)?maleShoulders:femaleShoulders;
			break;
		case 6:
			prefix = "armeds";
			clothingList = (male)?armsMen:armsWomen;
			break;
		case 7:
			prefix = "swords";
			clothingList = (male)?maleSwords:femaleSwords;
			break;
		case 8:
			prefix = "shields";
			clothingList = (male)?maleShields:femaleShields;
			break;
		}
		// Fields missing from the matching ClothingItem keep these defaults, so a missing index
		// reaches the loaders as -1.
		int mainIndex = 0, palIndex = 0;
        String main = null;
        String pal = null;
		if(clothingList != null) {
			for(int i = 0; i < clothingList.size(); i++) {
				ClothingItem clothingItem = (ClothingItem)clothingList.elementAt(i);
				// The first entry with the requested id is used.
				if(clothingItem.id == id) {
					if(clothingItem.mainId != null)
						main = clothingItem.mainId.toString();
					if(clothingItem.palette != null)
						pal = clothingItem.palette.toString();
					if(clothingItem.itemId != null)
						mainIndex = clothingItem.itemId.intValue();
					if(clothingItem.paletteIndex != null)
						palIndex = clothingItem.paletteIndex.intValue();        						
					break;
				}
			}
		}

		// Example: type 4, female, entry with main 2, pal 5, mainIndex 3, palIndex 1 reads entry 0
		// of boots_w5.pak as the palette and loads entry 2 of boots_w2.pak into bootSprite, or
		// into altBootSprite when thisPlayer is true.
		if(main != null) {
			byte[] palette = null;
			if(pal != null)
			{
				// Female palettes and sprites insert _w after the category prefix.
				if(male) palette = readPackEntry(prefix + pal + ".pak", palIndex - 1);
				else palette = readPackEntry(prefix + "_w" + pal + ".pak", palIndex - 1);
			}			
			switch(type) {
			case 1: //breastplates
				if(!thisPlayer)   { 
					 if(male)
						breastplateSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						breastplateSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				} else {
					if(male)
						altBreastplateSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altBreastplateSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				}
				break;
			case 2: 	//helmets
				if(!thisPlayer) {
					if(male)
						helmetSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						helmetSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				} else {
					if(male)
						altHelmetSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altHelmetSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				}
				break;
			case 3:		//legeds
				if(!thisPlayer)   { 
					if(male)
						leggingsSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
				 	else
						leggingsSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				} else { 	
					if(male)
						altLeggingsSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else 
						altLeggingsSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
 				}
				break;
			case 4: //boots
				if(!thisPlayer) { 
					if(male)
						bootSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						bootSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
				} else { 	
					if(male)
						altBootSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altBootSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
 				}
				break;
			case 5: //shoulders
				if(!thisPlayer)  { 
					if(male)
						shoulderSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else 
						shoulderSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
		 		} else { 	
					if(male)
						altShoulderSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altShoulderSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
 				}
				break;
			case 6: //armeds
				if(!thisPlayer)  { 
					if(male)
					armedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
					armedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
		 		} else { 	
					if(male)
						altArmedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append(main).append(".pak").toString(), mainIndex - 1, palette);
					else
						altArmedSprite = loadClothesSprite((new StringBuffer()).append(prefix).append("_w").append(main).append(".pak").toString(), mainIndex - 1, palette);
		 		}
				break;
			case 7: //weapons
				// Weapons and shields pass the name without .pak plus the gender flag, so the
				// loader builds the final name; for thisPlayer with isEnemy set, the animated
				// loader is used instead.
				if(!thisPlayer) { 
					 swordSprite = loadClothes((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male);
				} else {
					if(!isEnemy)
						altSwordSprite = loadClothes((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male);
					else
						altSwordSprite = loadClothesAnim((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male, true, 0);
				}
				break;
			case 8: //shields
				if(!thisPlayer) { 
					shieldSprite = loadClothes((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male);
				} else {
					if(!isEnemy)   	
						altShieldSprite = loadClothes((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male);
					else
						altShieldSprite = loadClothesAnim((new StringBuffer()).append(prefix).append(main).toString(), mainIndex - 1, palette, male, true, 0);
				}
				break;
			}
		}
	}

    /*
     * Builds the screen's graphics, sounds and help texts from bundled resources, and formats times
     * for display. Most loaders share one sequence: loadResource opens a pak, each
     * ImageLoader.readBytes call returns its next entry, and ImageLoader.release ends the read, so the
     * order of reads must match the pak layout. Optional palettes come from readPackEntry and
     * overwrite the image bytes from offset 8 onward before Image.createImage decodes them. Sprites
     * are AnimatedSprite objects fed an image, frame data and animation data. XmlReader parses beasts.xml and
     * sounds.xml into the lookup tables, and calendar plus timeOffsetMinutes feed the clock formatters.
     */

    /**
     * Returns null if any read fails, after printing the exception. For example, with variant 3 and
     * isMale true, entry 0 of pers3.pak is copied into the image from pers1.pak; with variant 0 or 1
     * the base image is used unchanged.
     */
    private AnimatedSprite loadPersSprite(int variant, boolean isMale) {
        AnimatedSprite sprite = null;
        try {
            byte[] palette = null;

            // Variant 1 is the base pak itself, so a palette is fetched only for higher values,
            // and it is fetched before the base pak is opened.
            if (variant > 1) {
                if (isMale) {
                    palette = readPackEntry("pers" + variant + ".pak", 0);
                } else {
                    palette = readPackEntry("woman" + variant + ".pak", 0);
                }
            }

            // The base pak always comes from variant 1; only its colours differ between variants.
            if (isMale) {
                loadResource("pers1.pak");
            } else {
                loadResource("woman1.pak");
            }

            // Entries are read in this order: image, frame table, animation data, then sixteen
            // per-frame entries, one for each of the sixteen slots given to the AnimatedSprite.
            byte[] spriteData = ImageLoader.readBytes();

            if (palette != null) {
                System.arraycopy(palette, 0, spriteData, 8, palette.length);
            }

            Image image = Image.createImage(spriteData, 0, spriteData.length);
            byte[] frames = ImageLoader.readBytes();

            sprite = null;
            sprite = new AnimatedSprite(image, frames, 16);

            byte[] animateData = ImageLoader.readBytes();
            sprite.setAnimations(animateData);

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
     * altBodySprite from its pak. A missing or non-numeric id counts as 0, so a beastType of 0
     * matches such an entry.
     */
    private void loadBeast(int beastType) {
        DataInputStream xml = openResource("beasts.xml");
        XmlReader reader = new XmlReader(xml);
        MenuNode root = reader.readRoot();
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

                altBodySprite = null;
                altBodySprite = new AnimatedSprite(image, frames, 16);
                byte[] animateData = ImageLoader.readBytes();
                // Unlike loadPersSprite, the animation data is paired with the animsize value from
                // the XML.
                altBodySprite.setAnimations(animateData, animSize);

                for (int i = 0; i < 16; i++) {
                    byte[] frameData = ImageLoader.readBytes();
                    altBodySprite.setFrame(i, frameData);
                }

                ImageLoader.release();
                System.gc();

            } catch (Exception e) {
                System.out.println("loadResForBeasts: " + e);
            }
        }
    }

    /**
     * Builds a single-frame AnimatedSprite from elixir_effect<type>.pak; type 3 passes animation size 2
     * and every other type passes 1. Returns null on failure.
     */
    private AnimatedSprite loadElixirEffect(int type) {
        AnimatedSprite sprite = null;
        try {
            loadResource("elixir_effect" + type + ".pak");
            byte[] spriteData = ImageLoader.readBytes();
            Image image = Image.createImage(spriteData, 0, spriteData.length);
            byte[] frames = ImageLoader.readBytes();

            sprite = new AnimatedSprite(image, frames, 1);
            byte[] animateData = ImageLoader.readBytes();
            if (type == 3) {
                sprite.setAnimations(animateData, 2);
            } else {
                sprite.setAnimations(animateData, 1);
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
     * Rebuilds hairSpritesById and hairSprites from hairOptions in two passes: first each record gets its
     * palette, then each record gets an AnimatedSprite built from its pak and level.
     */
    private void reloadHearSprites(boolean isMale) {
        AnimatedSprite sprite;

        hairSprites.removeAllElements();
        hairSpritesById.clear();

        OptionEntry hear;
        byte[] spriteData = null;
        for (int i = 0; i < hairOptions.size(); i++) {
            hear = (OptionEntry) hairOptions.elementAt(i);
            // Only records with a non-empty palettePak get a palette, taken from entry paletteIndex - 1 of that
            // palettePak's pak, for example palettePak "4" with paletteIndex 2 reads entry 1 of hear4.pak. Records
            // without a palettePak keep whatever data they already hold.
            if (hear.palettePak != null && !hear.palettePak.equals("")) {
                if (isMale) {
                    hear.data = readPackEntry("hear" + hear.palettePak + ".pak", hear.paletteIndex - 1);
                } else {
                    hear.data = readPackEntry("hear_w" + hear.palettePak + ".pak", hear.paletteIndex - 1);
                }
            }
        }

        String fName = "";
        byte[] data = null;
        byte[] animation = null;
        byte[] frames = null;
        int level = -1;

        // The second pass keeps one pak open while consecutive records share a name, so ordering
        // hairOptions by name avoids reopening the same pak.
        for (int i = 0; i < hairOptions.size(); i++) {
            hear = (OptionEntry) hairOptions.elementAt(i);

            if (!hear.mainPak.equals(fName)) {
                try {
                    ImageLoader.release();
                    // Resetting the cached level forces the seek below after switching paks, even
                    // if the new record has the same level.
                    level = -1;
                    fName = hear.mainPak;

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
            if (level != hear.itemIndex - 1) {

                level = hear.itemIndex - 1;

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

            // The second entry of the level goes to the constructor and the third to setAnimations.
            sprite = new AnimatedSprite(image, animation, 16);
            sprite.setAnimations(frames);

            // A duplicate id replaces the earlier sprite in the map.
            hairSpritesById.put(new Integer(hear.id), sprite);
        }
        ImageLoader.release();

        // Each element is inserted at index 0, so hairSprites holds the reverse of the Hashtable's
        // enumeration order, which the Hashtable itself determines.
        Enumeration e = hairSpritesById.elements();
        while (e.hasMoreElements()) {
            sprite = (AnimatedSprite) e.nextElement();
            hairSprites.insertElementAt(sprite, 0);
        }
    }

    /**
     * Reads the level-th triple of entries (image, frame table, animation) from the given pak,
     * applying the palette if one is passed. Any failure returns null silently.
     */
    private AnimatedSprite loadSprite(String fileName, int level, byte[] palette) {
        AnimatedSprite sprite = null;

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
            sprite = new AnimatedSprite(image, frames, 16);

            byte[] animateData = ImageLoader.readBytes();
            sprite.setAnimations(animateData);
            ImageLoader.release();
            System.gc();
        } catch (Exception e) {
        }

        return sprite;
    }

    /**
     * Same layout and steps as loadSprite, but a failure is printed before null is returned.
     */
    private AnimatedSprite loadClothesSprite(String fileName, int level, byte[] palette) {
        AnimatedSprite sprite = null;
        try {
            loadResource(fileName);

            ImageLoader.skip(level * 3);

            byte[] spriteData = ImageLoader.readBytes();
            if (palette != null) {
                System.arraycopy(palette, 0, spriteData, 8, palette.length);
            }
            Image image = Image.createImage(spriteData, 0, spriteData.length);
            byte[] frames = ImageLoader.readBytes();

            sprite = new AnimatedSprite(image, frames, 16);
            byte[] animateData = ImageLoader.readBytes();
            sprite.setAnimations(animateData);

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
    private AnimatedSprite loadClothes(String fileNameBase, int level, byte[] palette, boolean fResOnly) {
        return loadClothesAnim(fileNameBase, level, palette, fResOnly, false, 0);
    }

    /**
     * Clothes paks store four entries per level: image, frame table, an extra entry and animation.
     * fResOnly chooses which of the last two becomes the animation, and fLoadAniAure takes the
     * animation from a separate <base>_anim.pak instead.
     */
    private AnimatedSprite loadClothesAnim(String fileNameBase, int level, byte[] palette, 
            boolean fResOnly, boolean fLoadAniAure, int animSize) {
        AnimatedSprite sprite = null;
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
            sprite = new AnimatedSprite(image, frames, 16);

            // with a separate _anim.pak the frames are loaded from there instead
            if (!fLoadAniAure) {
                if (!fResOnly) {
                    // Without fResOnly the extra entry is skipped and the fourth entry becomes the
                    // animation; with it, the third entry is used.
                    ImageLoader.skip(1);
                }

                byte[] animateData = ImageLoader.readBytes();
                sprite.setAnimations(animateData);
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
                    sprite.setAnimations(ImageLoader.readBytes());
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
            loadBitmapFont(0);
            BitmapFont.setSpacing(2, 0);

            loadBitmapFont(1);
            BitmapFont.setSpacing(2, 1);

            byte[] cursorData = ImageLoader.readBytes();
            Image image = Image.createImage(cursorData, 0, cursorData.length);
            byte[] frames = ImageLoader.readBytes();
            SpriteSheet cursor = new SpriteSheet(image, frames);
            tabBar = new ListMenu(cursor, 0);

            cursorData = ImageLoader.readBytes();
            image = Image.createImage(cursorData, 0, cursorData.length);
            frames = ImageLoader.readBytes();
            skin = new SpriteSheet(image, frames);

            for (int at = 0; at < guiImages.length; at++) {
                byte[] imageData = ImageLoader.readBytes();
                guiImages[at] = Image.createImage(imageData, 0, imageData.length);
            }

            byte[] imageData = ImageLoader.readBytes();
            unreadMailIcon = Image.createImage(imageData, 0, imageData.length);

            for (int at = 0; at < raceImages.length; at++) {
                imageData = ImageLoader.readBytes();
                raceImages[at] = Image.createImage(imageData, 0, imageData.length);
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

            for (int at = 0; at < coinIcons.length; at++) {
                byte[] bs = ImageLoader.readBytes();
                coinIcons[at] = Image.createImage(bs, 0, bs.length);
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
     * Reads one icon per slot of questIcons; a failure partway leaves the remaining slots as they
     * were.
     */
    private void loadQuestIcons() {
        try {
            loadResource("icons_quest.pak");
            for (int i = 0; i < questIcons.length; i++) {
                byte[] bs = ImageLoader.readBytes();
                questIcons[i] = Image.createImage(bs, 0, bs.length);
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
        chatPanel.animated = animatedSmiles;
        chatPanel.emoticonTrie = null;
        chatPanel.emoticonTrie = new TrieNode();
        smileyTemplates.removeAllElements();

        try {
            loadResource("animsmiles.pak");
            int length = ImageLoader.entryCount() / 6;

            for (int i = 0; i < length; i++) {
                byte[] bs = null;

                bs = ImageLoader.readBytes();
                Image smileImage = Image.createImage(bs, 0, bs.length);
                bs = ImageLoader.readBytes();
                Image spriteImage = Image.createImage(bs, 0, bs.length);

                bs = ImageLoader.readBytes();
                AnimatedSprite sprite;
                sprite = new AnimatedSprite(spriteImage, bs, 1);

                // When animation is off, its two entries are skipped so the following code text is
                // still read at the right position.
                if (chatPanel.animated) {
                    bs = ImageLoader.readBytes();
                    sprite.setAnimations(bs);
                    bs = ImageLoader.readBytes();
                    sprite.setFrame(0, bs);
                } else {
                    ImageLoader.skip(2);
                }

                bs = ImageLoader.readBytes();

                // one emoticon code per line; the first one is also offered as a template
                String codes = BitmapFont.decodeText(bs), code;
                // Splits the decoded text at each newline: "ab\ncd\n" and "ab\ncd" both insert
                // "ab" and "cd" into the trie, both mapped to the same image and sprite, and only
                // "ab" becomes a template.
                int newlineIndex = -1;
                boolean first = true;
                while ((newlineIndex = codes.indexOf("\n")) >= 0 || !codes.equals("")) {
                    code = newlineIndex >= 0 ? codes.substring(0, newlineIndex) : codes;
                    chatPanel.emoticonTrie.insert(code, 0, smileImage, sprite);
                    if (first) {
                        first = false;
                        smileyTemplates.addElement(new ActionImage(code, smileImage, sprite));
                    }
                    codes = newlineIndex >= 0 ? codes.substring(newlineIndex + 1, codes.length()) : "";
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
        MenuNode root = reader.readRoot();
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
            ImageLoader.release();
        } catch (Exception e) {
        }

    }

    /**
     * Reads /faq_<language>.txt to its end, then decodes it into bodyText, so "en" reads
     * /faq_en.txt. Errors are printed and bodyText keeps its old value.
     */
    private void loadFaq(String language) {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/faq_" + language + ".txt"));
        try {
            byte[] bs = ByteIO.readToEnd(dis);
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
            byte[] bs = ByteIO.readToEnd(dis);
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

        String seed = "" + GameScreen.random.nextLong() + "_"
                + FRAME_WIDTH + "_"
                + FRAME_HEIGHT + "_"
                + System.getProperty("microedition.platform");
        byte[] buffer = new Cipher(ByteIO.utfBytes(seed)).encrypt();
        return Cipher.toText(buffer);
    }

    /**
     * Sets the chat panel's label and text fonts from chatFontSize, then has the panel refresh its
     * emoticons and reset its scroll to 0 after the font change.
     */
    private void applyFontSet() {
        switch (chatFontSize) {
            default:
            case 0:
                chatPanel.labelFont = font;
                chatPanel.textFont = fontSmallPlain;
                break;
            case 1:
                chatPanel.labelFont = fontMedium;
                chatPanel.textFont = fontMediumPlain;
                break;
            case 2:
                chatPanel.labelFont = fontLarge;
                chatPanel.textFont = fontLargePlain;
                break;
        }
        chatPanel.refreshEmoticons(false);
        chatPanel.alignToEnd(0);
    }

    /**
     * Reads the calendar field, which must already be set; hour 9 and minute 5 give "09:05".
     */
    private String formatClock() {
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        StringBuffer sb = new StringBuffer();
        if (hours < 10) {
            sb.append('0');
        }
        sb.append(hours);
        sb.append(':');
        if (minutes < 10) {
            sb.append('0');
        }
        sb.append(minutes);

        return sb.toString();
    }

    /**
     * Shifts the time by timeOffsetMinutes minutes before formatting: timeOffsetMinutes 180 adds 10,800,000 ms. A local
     * Calendar in the default zone shadows the field, so the shared calendar is left untouched.
     */
    private String formatDateTime(long timeMilis) {
        Date date = new Date();
        timeMilis += timeOffsetMinutes * 60000L;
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

        return sb.toString();
    }

    /*
     * Part of a game screen class that keeps a name-sorted list of entities keyed by id, reads
     * application properties, shows and changes a set of numbered options, and moves between numbered
     * screens through the midlet's navigator. The option fields are read by getOptionValue and changed
     * by decreaseOption and increaseOption, with getOptionTitle giving the title for the same index.
     * Every screen change follows one order: resetState frees what the screen being left holds, then
     * enterState prepares the new id, then the navigator is told the new current id. The entity list
     * and selectedIndex are shared by addEntity and removeEntity, and the selection is only adjusted while
     * screenId is 27.
     */

    // Keeps locationPlayers sorted by name; an entry with the same id is updated in place
    private void addEntity(int entityId, String entityName, int entityLevel, byte entityKind, boolean isVisible, byte entityState, int entityX, int entityY)
    {
        // An empty list takes the else branch, because the loop below never runs with size 0.
        if(locationPlayers.size() > 0)
        {
            for(int index = 0; index < locationPlayers.size(); index++)
            {
                Entity entity;
                // A matching id only refreshes kind, visibility and position; the name, level and
                // state stay as they were.
                if((entity = (Entity)locationPlayers.elementAt(index)).id == entityId)
                {
                    entity.kind = entityKind;
                    entity.visible = isVisible;
                    entity.rankIcon = entityX;
                    entity.levelIcon = entityY;
                    return;
                }
                // The first entry whose name sorts at or after the new one marks the insertion
                // point. Comparing upper-cased copies makes "bob" land before "Carl".
                if(entity.name.toUpperCase().compareTo(entityName.toUpperCase()) >= 0)
                {
                    entity = new Entity();
                    entity.id = entityId;
                    entity.name = entityName;
                    entity.level = entityLevel;
                    entity.kind = entityKind;
                    entity.visible = isVisible;
                    entity.state = entityState;
                    entity.rankIcon = entityX;
                    entity.levelIcon = entityY;
                    locationPlayers.insertElementAt(entity, index);
                    // Keeps the same entry selected after the shift: with selectedIndex 2 (index 1)
                    // and an insert at index 0, it becomes 3.
                    if(screenId == 27 && selectedIndex - 1 >= index)
                        selectedIndex++;
                    break;
                }
                // Reached only on the last entry when every name sorts before the new one, so the
                // new entry goes at the end.
                if(index >= locationPlayers.size() - 1)
                {
                    entity = new Entity();
                    entity.id = entityId;
                    entity.name = entityName;
                    entity.level = entityLevel;
                    entity.kind = entityKind;
                    entity.visible = isVisible;
                    entity.state = entityState;
                    entity.rankIcon = entityX;
                    entity.levelIcon = entityY;
                    locationPlayers.addElement(entity);
                    return;
                }
            }

        } else
        {
            // The first entry on screen 27 becomes the selected one.
            if(screenId == 27)
                selectedIndex = 1;
            Entity e;
            (e = new Entity()).id = entityId;
            e.name = entityName;
            e.level = entityLevel;
            e.kind = entityKind;
            e.visible = isVisible;
            e.state = entityState;
            e.rankIcon = entityX;
            e.levelIcon = entityY;
            locationPlayers.addElement(e);
        }
    }

    private void removeEntity(int entityId)
    {
        for(int index = 0; index < locationPlayers.size(); index++)
        {
            // A missing id leaves the list and selection untouched.
            if(((Entity)locationPlayers.elementAt(index)).id != entityId)
                continue;
            if(screenId == 27)
            {
                // Keeps the selection on the same entry or its nearest neighbour. With 3 entries
                // and selectedIndex 3, removing index 0 gives 2; removing index 2 also gives 2.
                if(selectedIndex > index)
                    selectedIndex--;
                if(selectedIndex <= 0)
                    selectedIndex = 1;
            }
            locationPlayers.removeElementAt(index);
            // With nothing left there is nothing to select, so the 1-based selection drops to 0.
            if(screenId == 27 && locationPlayers.size() == 0)
                selectedIndex = 0;
            break;
        }

    }

    /**
     * Linear scan by id; returns null when no entry has that id.
     */
    private Entity findEntity(int entityId)
    {
        Entity found;
        found = null;
        for(int i = 0; i < locationPlayers.size(); i++)
        {
            Entity entity;
            if((entity=(Entity)locationPlayers.elementAt(i)).id == entityId)
            {
                found = entity;
                break;
            }
        }

        return found;
    }

    /**
     * Must run after every Button field here is created, since each is dereferenced. Several
     * buttons share one Texts value, such as toolbarInfo.
     */
    private void initLabels()
    {
        registrationButton.label = Texts.inventaryFull;
        loginButton.label = Texts.createBattle;
        writeToAllButton.label = Texts.toolbarWrite;
        chatUsersButton.label = Texts.playersLevel;
        labelButton6.label = Texts.from;
        moderationButton.label = Texts.toolbarModer;
        chatWarningButton.label = Texts.toolbarChatWarning;
        historyButton.label = Texts.toolbarHistory;
        // The minute and hour buttons pass the same format string with "%" and the counts 1, 5,
        // 15, 30 minutes and 1, 3, 12, 24 hours.
        mute1MinuteButton.label = Button.replaceTag(Texts.toolbarSilensInMin, "%", "1");
        mute5MinutesButton.label = Button.replaceTag(Texts.toolbarSilensInMin, "%", "5");
        mute15MinutesButton.label = Button.replaceTag(Texts.toolbarSilensInMin, "%", "15");
        mute30MinutesButton.label = Button.replaceTag(Texts.toolbarSilensInMin, "%", "30");
        mute1HourButton.label = Button.replaceTag(Texts.toolbarSilensInHour, "%", "1");
        mute3HoursButton.label = Button.replaceTag(Texts.toolbarSilensInHour, "%", "3");
        mute12HoursButton.label = Button.replaceTag(Texts.toolbarSilensInHour, "%", "12");
        mute24HoursButton.label = Button.replaceTag(Texts.toolbarSilensInHour, "%", "24");
        chatBanButton.label = Texts.toolbarChatBan;
        chatRulesButton.label = Texts.toolbarRules;
        privateMessageButton.label = Texts.toolbarPrivate;
        writeToUserButton.label = Texts.toolbarWrite;
        chatUserMailButton.label = Texts.toolbarMail;
        playerProfileButton.label = Texts.toolbarInfo;
        clothesButton.label = Texts.toolbarClothes;
        goodsButton.label = Texts.toolbarGoods;
        presentsButton.label = Texts.toolbarPresents;
        dressButton.label = Texts.toolbarDressOn;
        discardButton.label = Texts.toolbarPutOff;
        itemInfoButton.label = Texts.toolbarInfo;
        shopBuyButton.label = Texts.toolbarBye;
        shopInfoButton.label = Texts.toolbarInfo;
        repairButton.label = Texts.toolbarRepaer;
        sellButton.label = Texts.toolbarSell;
        enterBuildingButton.label = Texts.toolbarEntering;
        buildingInfoButton.label = Texts.toolbarInfo;
        questInfoButton.label = Texts.toolbarInfo;
        attackButton.label = Texts.toolbarAgression;
        monsterInfoButton.label = Texts.toolbarInfo;
        moveButton.label = Texts.toolbarMove;
        exitInfoButton.label = Texts.toolbarInfo;
        rewardInfoButton.label = Texts.toolbarInfo;
        paramsButton.label = Texts.toolbarParams;
        rewardsButton.label = Texts.toolbarRewards;
        perksButton.label = Texts.toolbarPerks;
        wizardsButton.label = Texts.toolbarWizards;
        giftsButton.label = Texts.toolbarPresents;
        levelPagesButton.label = Texts.toolbarSuper;
        battlesButton.label = Texts.toolbarBattles;
        createBattleButton.label = Texts.toolbarEnter;
        joinBattleButton.label = Texts.toolbarEntering;
        openMailButton.label = Texts.toolbarOpen;
        answerMailButton.label = Texts.toolbarAnswer;
        deleteMailButton.label = Texts.toolbarDelete;
        playerMailButton.label = Texts.toolbarMail;
        playerToFriendButton.label = Texts.toolbarToFriend;
        playerToEnemyButton.label = Texts.toolbarToEnemy;
        playerToNeutralButton.label = Texts.toolbarNetral;
        sendSmsButton.label = Texts.toolbarSend;
        smsInfoButton.label = Texts.toolbarInfo;
        friendsButton.label = Texts.toolbarFriends;
        enemiesButton.label = Texts.toolbarEnemyes;
        inviteButton.label = Texts.toolbarIntoGame;
        changeNoteButton.label = Texts.toolbarChange;
        relationToFriendButton.label = Texts.toolbarToFriend;
        relationToEnemyButton.label = Texts.toolbarToEnemy;
        relationToNeutralButton.label = Texts.toolbarNetral;
        applyItemButton.label = Texts.toolbarApply;
        pagesHelpButton.label = Texts.toolbarInfo;
        defaultPagesButton.label = Texts.toolbarDefault;
        npcBuyButton.label = Texts.toolbarBye;
        npcGoodsInfoButton.label = Texts.toolbarInfo;
        giftButton.label = Texts.toolbarGift;
        profileParamsButton.label = Texts.toolbarParams;
        profileGiftsButton.label = Texts.toolbarPresents;
        profileBattlesButton.label = Texts.toolbarBattles;
        selectGiftButton.label = Texts.toolbarSelect;
        writeGiftTextButton.label = Texts.toolbarWrite;
        sendGiftButton.label = Texts.toolbarSend;
        deleteGiftButton.label = Texts.toolbarPutOff;
        giftInfoButton.label = Texts.toolbarInfo;
    }

    private String getClientVersion()
    {
        String version;
        try
        {
            // getAppProperty returns null when the property is absent; any exception also yields
            // null.
            version = screen.midlet.getAppProperty("Client_Version");
        }
        catch(Exception exception)
        {
            version = null;
        }
        return version;
    }

    private void loadLanguage()
    {
        try
        {
            // The value is lower-cased and compared with languageCodes. When nothing matches,
            // languageIndex keeps its previous value; only an exception resets it to 0.
            String language = screen.midlet.getAppProperty("Language");
            if(language != null)
            {
                language = language.toLowerCase();
                for(int i = 0; i < languageCodes.length; i++)
                    if(language.equals(languageCodes[i]))
                    {
                        languageIndex = i;
                        break;
                    }

            }
        }
        catch(Exception exception)
        {
            languageIndex = 0;
        }
        // Runs whether or not a language was found, so options and labels are always rebuilt from
        // the current Strings.
        loadStrings(languageCodes[languageIndex]);
        initOptions();
        initLabels();
    }

    private int getPartner()
    {
        int partner;
        try
        {
            // A missing property gives null, which parseInt rejects, so absent and non-numeric
            // values both fall back to 1.
            partner = Integer.parseInt(screen.midlet.getAppProperty("Partner"));
        }
        catch(Exception exception)
        {
            partner = 1;
        }
        return partner;
    }

    // Versions are packed as major * 10000 + minor * 100 + patch
    private static int getAmountHigh(int amount)
    {
        // For example, 20315 gives major 2, minor (20315 % 10000) / 100 = 3 and patch 15.
        return amount / 10000;
    }

    private static int getAmountMiddle(int amount)
    {
        return (amount % 10000) / 100;
    }

    private static int getAmountLow(int amount)
    {
        return amount % 100;
    }

    /**
     * Counts up by one per call until baseHealth + healthBonus is reached. With base 10, bonus 2
     * and count 11, the call makes 12 and sets healthRegenTask.active. Once at or past the cap it does
     * nothing, so active is set only on the step that reaches it.
     */
    public final void advanceProgress()
    {
        if(playerHealth < baseHealth + healthBonus)
        {
            playerHealth++;
            if(playerHealth >= baseHealth + healthBonus)
            {
                playerHealth = baseHealth + healthBonus;
                healthRegenTask.active = true;
            }
        }
    }

    /**
     * Maps an option index 0 to 13 to its title; the same indexes drive getOptionValue and the two
     * step methods. Any other index gives "".
     */
    private static String getOptionTitle(int option)
    {
        String title;
        title = "";
        switch(option)
        {
        case 0:
            title = Texts.settingsSoundEnable;
            break;

        case 1:
            title = Texts.settingsSoundLevel;
            break;

        case 2:
            title = Texts.settingsVibroEnable;
            break;

        case 3:
            title = Texts.settingsSavePass;
            break;

        case 4:
            title = Texts.settingsHourBonus;
            break;

        case 5:
            title = Texts.settingsClothes;
            break;

        case 6:
            title = Texts.settingsPages;
            break;

        case 7:
            title = Texts.toolbarPassword;
            break;

        case 8:
            title = Texts.settingsChatFont;
            break;

        case 9:
            title = Texts.settingsRmsDuble;
            break;

        case 10:
            title = Texts.settingsRmsClear;
            break;

        case 11:
            title = Texts.settingsScrollFp;
            break;

        case 12:
            title = Texts.settingsScrollMp;
            break;

        case 13:
            title = Texts.settingsAnimSmiles;
            break;
        }
        return title;
    }

    private String getOptionValue(int option)
    {
        switch(option)
        {
            case 0:
                return soundEnabled ? Texts.settingsEnable : Texts.settingsDisable;
            case 1:
                // Shown as a fraction of 100, for example "70/100".
                return "" + soundVolume + "/100";
            case 2:
                return vibrationEnabled ? Texts.settingsEnable : Texts.settingsDisable;
            case 3:
                return savePassword ? Texts.settingsEnable : Texts.settingsDisable;
            case 4:
            {
                // Signed whole-hour offset, shown as +HH:00
                String s = "";
                // Worked example: timeOffsetMinutes -120 gives "-", hours -2, padded to "-02:00"; timeOffsetMinutes 0
                // gives "00:00" with no sign.
                if(timeOffsetMinutes > 0)
                    s = s + "+";
                else if(timeOffsetMinutes < 0)
                    s = s + "-";
                int hours;
                if(Math.abs(hours = timeOffsetMinutes / 60) < 10)
                    s = s + "0";
                return s + "" + Math.abs(hours) + ":00";
            }
            case 5:
                return showClothes ? Texts.settingsEnable : Texts.settingsDisable;
            // Indexes 6 and 7 show no value, because stepping them opens screens 31 and 36 instead
            // of changing a field.
            case 6:
                return "";
            case 7:
                return "";
            case 8:
                switch(chatFontSize)
                {
                    case 0:
                        return Texts.toolbarSmall;

                    case 1:
                        return Texts.toolbarMedium;

                    case 2:
                        return Texts.toolbarBig;
                }
                // An out-of-range chatFontSize is shown as small, matching how the step methods reset
                // it to 0.
                return Texts.toolbarSmall;
            case 9:
                return keepPacks ? Texts.settingsEnable : Texts.settingsDisable;
            case 10:
                return "" + storageSize;
            case 11:
                return "" + keyHoldDelay;
            case 12:
                return "" + keyRepeatDelay;
            case 13:
                return animatedSmiles ? Texts.settingsEnable : Texts.settingsDisable;
            default:
                return "";
        }
    }

    /**
     * Besides stepping numbers down, this is the only handler for the on/off toggles, the prompts
     * and the menu entries; increaseOption handles just the numeric options 1, 4, 8, 11 and 12.
     */
    private void decreaseOption(int option)
    {
        switch(option)
        {
        case 0:
            soundEnabled = !soundEnabled;
            // Turning sound on applies the stored volume to player 1 and starts it. Turning it off
            // stops the same player below.
            if(soundEnabled)
            {
                soundManager.setVolume(1, soundVolume);
                soundManager.playMidi(1, 0);
                return;
            }
            try
            {
                Integer integer = new Integer(1);
                MidiEntry midientry;
                // The player is looked up under key 1. It is stopped, deallocated and rewound to
                // time 0 only if the entry and its player exist and its state is not 0. Any
                // exception ends the method quietly.
                if((midientry = (MidiEntry)soundManager.players.get(integer)) != null && midientry.player != null && midientry.player.getState() != 0)
                {
                    midientry.player.stop();
                    midientry.player.deallocate();
                    midientry.player.setMediaTime(0L);
                }
            }
            catch(Exception exception)
            {
                return;
            }
            break;

		case 1:
            // Steps of 10 from a multiple of 10 stop at 0.
            if(soundVolume > 0)
            {
                soundVolume -= 10;
                soundManager.volume = soundVolume;
                soundManager.setVolume(1, soundVolume);
            }
			break;
			 
		case 2:
            vibrationEnabled = !vibrationEnabled;
			break;

		case 3:
            savePassword = !savePassword;
            // Changing savePassword also requires saveAccount to be re-run.
            saveAccount();
			break;

		case 4:
            // Subtracts only while above -720, so starting from 0 the lowest value reached is -720
            // (shown "-12:00").
            if(timeOffsetMinutes > -720)
                timeOffsetMinutes -= 60;
			break;

		case 5:
            showClothes = !showClothes;
			break;
			 
        case 6:
            // Uses openMenu, so history is cleared and Back from screen 31 or 36 cannot return
            // here.
            openMenu(31);
            break;

        case 7:
            openMenu(36);
            break;

        case 8:
            // Repairs a stray value first, so the decrement starts from a valid size; at 0 nothing
            // changes and applyFontSet is not called.
            if(chatFontSize < 0 || chatFontSize > 2)
                chatFontSize = 0;
            if(chatFontSize > 0)
            {
                chatFontSize--;
                applyFontSet();
            }
			break;

        case 9:
            // Only opens a confirmation text; keepPacks itself is not changed here. The prompt text
            // depends on the current state.
            messageBox.showDialog((keepPacks ? Texts.rmsDubleQuest2 : Texts.rmsDubleQuest1), 15);
            break;
			 
        case 10:
            messageBox.showDialog(Texts.rmsClearQuest, 16);
            break;

        case 11:
            // Floor of 50 in steps of 50, and each change is passed on to midlet.input.
            if(keyHoldDelay > 50)
            {
                keyHoldDelay -= 50;
                screen.input.setHoldDelay(keyHoldDelay);
            }
			break;

        case 12:
            // Floor of 10 in steps of 10, and each change is passed on to midlet.input.
            if(keyRepeatDelay > 10)
            {
                keyRepeatDelay -= 10;
                screen.input.setRepeatDelay(keyRepeatDelay);
            }
			break;

        case 13:
            // After the toggle, the smiley set is reloaded and the chat panel's emoticons are
            // refreshed and reset to the first item.
            animatedSmiles = !animatedSmiles;
            loadSmiles();
            chatPanel.refreshEmoticons(true);
            chatPanel.alignToEnd(0);
            break;

        }
    }

    private void increaseOption(int option)
    {
        switch(option)
        {
            case 1:
                // Ceiling of 100 in steps of 10, the mirror of the decrease case.
                if(soundVolume < 100)
                {
                    soundVolume += 10;
                    soundManager.volume = soundVolume;
                    soundManager.setVolume(1, soundVolume);
                }
            break;

		case 4:
            // Adds while below 780, so from a multiple of 60 the highest value reached is 780.
            if(timeOffsetMinutes < 720 + 60)
			{
                timeOffsetMinutes += 60;
            }
			 break;

        case 8:
            if(chatFontSize < 0 || chatFontSize > 2)
                chatFontSize = 0;
            // At 2 (large) nothing changes and applyFontSet is not called.
            if(chatFontSize < 2)
            {
                chatFontSize++;
                applyFontSet();
            }
			break;

        case 11:
            // Ceiling of 1000 in steps of 50.
            if(keyHoldDelay < 1000)
            {
                keyHoldDelay += 50;
                screen.input.setHoldDelay(keyHoldDelay);
            }
			break;

        case 12:
            // Ceiling of 200 in steps of 10.
            if(keyRepeatDelay < 200)
            {
                keyRepeatDelay += 10;
                screen.input.setRepeatDelay(keyRepeatDelay);
            }
            break;

        }
	}

    /**
     * Starts a fresh path: history is cleared, so a later goBack cannot return to the screen left
     * here. The current id is read before setCurrent, so resetState frees the screen being left.
     */
    private void openMenu(int screenNumber)
    {
        screen.screenStack.clearHistory();
        resetState(screen.screenStack.current().value, false, false);
        enterState(screenNumber);
        screen.screenStack.setCurrent(screenNumber);
    }

    /**
     * Pushes the current id so goBack can return to it. Passing true keeps screen 33's page
     * sprites for that return.
     */
    private void reopenMenu(int screenNumber)
    {
        screen.screenStack.push(screen.screenStack.current().value);
        resetState(screen.screenStack.current().value, true, false);
        enterState(screenNumber);
        screen.screenStack.setCurrent(screenNumber);
    }

    /**
     * Returns to the id taken from the history. Passing true as the last flag keeps screen 33's
     * money, so the page shown before is restored.
     */
    private void goBack()
    {
        int previous = screen.screenStack.pop();
        resetState(screen.screenStack.current().value, false, true);
        enterState(previous);
        screen.screenStack.setCurrent(previous);
    }

    // Releases what the screen being left holds
    private void resetState(int screenNumber, boolean keepSprites, boolean keepScroll)
    {
        // Screen ids without a case hold nothing to release.
        switch(screenNumber)
        {
        case 7:
            breastplateSprite = null;
            helmetSprite = null;
            leggingsSprite = null;
            bootSprite = null;
            shoulderSprite = null;
            armedSprite = null;
            swordSprite = null;
            playerAnimState = 0;
            weaponPhase = 0;
            shieldSprite = null;
            // Marks the main button invalidated so it is drawn again when shown next.
            menuSeparator.invalidated = true;
            return;

        case 10:
            chatPanel.focused = null;
            return;

        case 15:
            breastplateSprite = null;
            helmetSprite = null;
            leggingsSprite = null;
            bootSprite = null;
            shoulderSprite = null;
            armedSprite = null;
            swordSprite = null;
            playerAnimState = 0;
            weaponPhase = 0;
            shieldSprite = null;
            for(int i = 0; i < icons.length; i++)
                icons[i] = null;
            return;

        case 17:
            breastplateSprite = null;
            helmetSprite = null;
            leggingsSprite = null;
            bootSprite = null;
            shoulderSprite = null;
            armedSprite = null;
            swordSprite = null;
            playerAnimState = 0;
            weaponPhase = 0;
            shieldSprite = null;
            menuSeparator.invalidated = true;
            // Empties the lobby vectors but keeps the objects, so later screens can refill them.
            rewardList.removeAllElements();
            giftList.removeAllElements();
            return;

        case 21:
            saveSettings();
            return;

        case 23:
            for(int i = 0; i < icons.length; i++)
                icons[i] = null;
            return;

        case 25:
            mails.removeAllElements();
            // Only the references in the array are cleared; the array itself keeps its length.
            for(int i = 0; i < mailIcons.length; i++)
                mailIcons[i] = null;
            return;

        case 28:
            questText = "";
            return;

        case 30:
            visitHistory.removeAllElements();
            return;

        case 32:
            altBodySprite = null;
            altHairSprite = null;
            altBreastplateSprite = null;
            altHelmetSprite = null;
            altLeggingsSprite = null;
            altBootSprite = null;
            altShoulderSprite = null;
            altArmedSprite = null;
            altSwordSprite = null;
            altShieldSprite = null;
            return;

        case 33:
            // keepSprites is true only from reopenMenu, where the sprites are kept because goBack is
            // expected to return here.
            if(!keepSprites)
            {
                altBodySprite = null;
                altHairSprite = null;
                altBreastplateSprite = null;
                altHelmetSprite = null;
                altLeggingsSprite = null;
                altBootSprite = null;
                altShoulderSprite = null;
                altArmedSprite = null;
                altSwordSprite = null;
                altShieldSprite = null;
            }
            // keepScroll is true only from goBack, so the page position survives a return but is reset
            // on any forward move.
            if(!keepScroll)
                idToSelect = 0;
            return;

        case 34:
            questText = "";
            return;

        case 35:
            npcText = "";
            npcFace = null;
            // Both vectors are emptied and then dropped, so any code that reads them must handle
            // null.
            if(npcOptions != null)
            {
                npcOptions.removeAllElements();
                npcOptions = null;
            }
            if(npcGreetingOptions != null)
            {
                npcGreetingOptions.removeAllElements();
                npcGreetingOptions = null;
            }
            return;

        case 37:
            tabBar.popState();
            return;

        case 38:
            buildingBack = null;
            buildingPart = null;
            // Ends with break rather than return, with the same effect since nothing follows the
            // switch.
            break;
        }
    }

    /*
     * Prepares the state of one numbered screen of a game interface, with all the work done in
     * enterState. Each case empties the shared menu, refills it with that screen's buttons and puts
     * the cursor back on the first one. It then resets the common scroll timers and sets selectedIndex
     * against the list the screen shows. Some cases also load image packs, compute a text box from
     * skin region sizes, rebuild the command list in tabBar, or call sendEvent with a
     * screen-specific number. The collections, buttons, skin, clock, menu and tabBar fields must
     * already hold objects before enterState runs, because the cases dereference them without checks.
     */



    /**
     * Switches on the screen number. Numbers without a case, such as 6, 22 and 26, fall through
     * the switch and leave every field unchanged. The method never assigns screenId itself, so
     * case 11 compares against whatever value it had before the call.
     */
    private void enterState(int screenNumber) {
        switch (screenNumber) {
            // Offers only two label buttons and resets the active option index.
            case 4: {
                activeOption = 0;
                menu.clear();
                menu.addItem(loginButton);
                menu.addItem(registrationButton);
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
                menu.addItem(dressButton);
                menu.addItem(discardButton);
                menu.addItem(itemInfoButton);
                menu.addItem(menuSeparator);
                menu.addItem(clothesButton);
                menu.addItem(goodsButton);
                menu.addItem(presentsButton);
                menu.resetCursor(0);
                selectedIndex = items.size() > 0 ? 1 : 0;

                // This group of four resets is repeated in most cases and restarts the scrolling
                // text animation from the current time in a forward direction.
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                weaponPhase = 0;
                playerAnimState = 0;
                wornCount = 0;
                // Applies each worn item through loadEquipment and rebuilds wornCount
                // from 0. Each worn item adds 2 minus the count that takeOffWornOfType
                // returns for its type. For example, a count of 3 gives -(3 - 1) + 1 = -1, and a
                // count of 1 gives +1.
                for (int n = 0; n < items.size(); n++) {
                    ListPanel item = (ListPanel) items.elementAt(n);
                    if (item.worn) {
                        wornCount -= takeOffWornOfType(item.type) - 1;
                        loadEquipment(item.type, playerIsMale, item.model, false, false, 0);
                        item.worn = true;
                        wornCount++;
                        // Inside this branch worn is already true, so weaponPhase takes
                        // groupId, and playerAnimState becomes groupId times 8, so groupId 2 gives
                        // 16.
                        if (item.type == 7) {
                            weaponPhase = !item.worn ? 0 : item.groupId;
                            playerAnimState = weaponPhase << 3;
                        }
                        playerAnimStart = 0;
                    }
                }
                break;
            }
            // Icon list screen: two actions, and the cursor starts on the first icon when the list
            // is not empty.
            case 8: {
                menu.clear();
                menu.addItem(enterBuildingButton);
                menu.addItem(buildingInfoButton);
                menu.resetCursor(0);
                selectedIndex = buildingList.size() > 0 ? 1 : 0;

                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                break;
            }
            // Sets shownTeam to -1 each time the screen is entered, so the filter chosen on an
            // earlier visit does not carry over.
            case 9: {
                menu.clear();
                menu.addItem(writeToAllButton);
                menu.addItem(chatUsersButton);
                menu.addItem(chatRulesButton);
                menu.resetCursor(0);
                shownTeam = -1;
                break;
            }
            case 10: {
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                // Defaults to the first record. The search below moves the cursor to the record
                // whose id matches idToSelect. For example, a match at position 3 gives
                // selectedIndex 4, and no match keeps 1.
                selectedIndex = chatPanel.entries.size() == 0 ? 0 : 1;
                if (idToSelect == 0) {
                    break;
                }
                for (int i6 = 0; i6 < chatPanel.entries.size(); i6++) {
                    ItemRecord record = (ItemRecord) chatPanel.entries.elementAt(i6);
                    if (record.id == idToSelect) {
                        selectedIndex = i6 + 1;
                        break;
                    }
                }
                // Reached only after the search, whether or not it matched, so an unknown id is
                // dropped as well.
                idToSelect = 0;
                break;
            }
            case 11: {
                // Timers, event 63 and the command list are reset only when arriving from another
                // screen. Entering screen 11 again keeps the running animation state.
                if (screenId != 11) {
                    resetTimers();
                    sendEvent(63);
                    tabBar.clear();
                }
                menu.clear();
                menu.addItem(shopBuyButton);
                menu.addItem(shopInfoButton);
                menu.resetCursor(0);
                selectedIndex = shopGoods.size() > 0 ? 1 : 0;

                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                break;
            }
            // Rebuilds repairList from scratch out of the non-worn items, zeroing their count
            // and durability before they are listed.
            case 12: {
                resetTimers();
                menu.clear();
                menu.addItem(repairButton);
                menu.addItem(sellButton);
                menu.resetCursor(0);
                repairList.removeAllElements();
                for (int n = 0; n < items.size(); n++) {
                    ListPanel armorItem = (ListPanel) items.elementAt(n);
                    if (!armorItem.worn) {
                        armorItem.count = 0;
                        armorItem.durability = 0;
                        repairList.addElement(armorItem);
                    }
                }
                // Computed after the rebuild, so an inventory with only worn items gives 0.
                selectedIndex = repairList.size() > 0 ? 1 : 0;
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                sendEvent(65);
                break;
            }
            // Achievement screen with a single action.
            case 13: {
                menu.clear();
                menu.addItem(questInfoButton);
                menu.resetCursor(0);
                selectedIndex = achievements.size() > 0 ? 1 : 0;

                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                break;
            }
            // Badge screen with two actions; screen 32 shows the same list with only the first of
            // them.
            case 14: {
                menu.clear();
                menu.addItem(attackButton);
                menu.addItem(monsterInfoButton);
                menu.resetCursor(0);
                selectedIndex = monsterList.size() > 0 ? 1 : 0;

                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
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
                    battleBarSkin = null;
                    // The readBytes calls run in a fixed sequence after loadResource, and that
                    // sequence alone decides which byte array becomes the image and which becomes
                    // the sheet data.
                    battleBarSkin = new SpriteSheet(Image.createImage(bytes = ImageLoader.readBytes(), 0, bytes.length), ImageLoader.readBytes());
                    loadBitmapFont(2);
                    BitmapFont.setSpacing(2, 2);
                    loadBitmapFont(3);
                    BitmapFont.setSpacing(2, 3);
                    flagIcons = null;
                    flagIcons = new Image[3];
                    // Reads exactly three images, one per slot of flagIcons. A failure partway
                    // through leaves the later slots null.
                    for (int i7 = 0; i7 < flagIcons.length; i7++) {
                        byte[] bs = ImageLoader.readBytes();
                        flagIcons[i7] = Image.createImage(bs, 0, bs.length);
                    }
                    ImageLoader.release();
                    System.gc();
                } catch (Exception exception) {
                }
                try {
                    byte[] bytes;
                    loadResource("selecter_battle.pak");
                    selectorSprite = null;
                    selectorSprite = new AnimatedSprite(Image.createImage(bytes = ImageLoader.readBytes(), 0, bytes.length), ImageLoader.readBytes(), 0);
                    bytes = ImageLoader.readBytes();
                    selectorSprite.setAnimations(bytes);
                    ImageLoader.release();
                    System.gc();
                } catch (Exception exception) {
                }
                try {
                    // The file name carries the map number, so battleMapNumber 3 opens battle_back3.pak.
                    loadResource(new StringBuffer("battle_back").append(battleMapNumber).append(".pak").toString());
                    byte[] bs = ImageLoader.readBytes();
                    battleBackground = Image.createImage(bs, 0, bs.length);
                    ImageLoader.release();
                    System.gc();
                } catch (Exception exception) {
                    System.out.println(new StringBuffer("loadBattleBack: ").append(exception).toString());
                }
                try {
                    byte[] bytes;
                    loadResource("super_punch.pak");
                    superPunchSprite = null;
                    palette = null;
                    bytes = ImageLoader.readBytes();
                    superPunchSprite = new AnimatedSprite(Image.createImage(bytes, 0, bytes.length), ImageLoader.readBytes(), 0);
                    bytes = ImageLoader.readBytes();
                    superPunchSprite.setAnimations(bytes);
                    palette = new Palette();
                    bytes = ImageLoader.readBytes();
                    // The palette is applied to superPunchSprite after its data is loaded, so it needs
                    // the sprite built just above.
                    palette.apply(bytes, 1, superPunchSprite);
                    ImageLoader.release();
                    System.gc();
                } catch (Exception exception) {
                    System.out.println(new StringBuffer("loadSuperPunch: ").append(exception).toString());
                }
                loadPunchImages();
                menu.clear();
                moneyReward = 0;
                expReward = 0;
                // For a worn item of type 7 while weaponPhase is 0, playerAnimState gains 8 and
                // weaponPhase becomes 1. Every later type 7 item leaves both unchanged, so the
                // bonus is added once per entry.
                for (int i5 = 0; i5 < items.size(); i5++) {
                    ListPanel wornItem = (ListPanel) items.elementAt(i5);
                    if (wornItem.worn) {
                        loadEquipment(wornItem.type, playerIsMale, wornItem.model, false, false, 0);
                        if (wornItem.type == 7) {
                            if (weaponPhase == 0) {
                                if (wornItem.worn) {
                                    playerAnimState += 8;
                                    weaponPhase = 1;
                                }
                            } else if (!wornItem.worn) {
                                playerAnimState -= 8;
                                weaponPhase = 0;
                            }
                            weaponPhase = wornItem.worn ? 1 : 0;
                        }
                        playerAnimStart = 0;
                    }
                }
                menu.resetCursor(0);
                hitDamage = 0;
                healAmount = 0;
                tabBar.clear();
                // Labels are padded with a space on each side. Command 9 also shows bagUsesLeft,
                // so a count of 4 reads as the label followed by "(4) ".
                tabBar.addItem(7, new StringBuffer().append(" ").append(Texts.battleAction).append(" ").toString());
                tabBar.addItem(9, new StringBuffer().append(" ").append(Texts.battleBag).append("(").append(bagUsesLeft).append(") ").toString());
                tabBar.addItem(10, new StringBuffer().append(" ").append(Texts.battleBook).append(" ").toString());
                tabBar.addItem(11, new StringBuffer().append(" ").append(Texts.battleAlie).append(" ").toString());
                tabBar.addItem(12, new StringBuffer().append(" ").append(Texts.battleEnemy).append(" ").toString());
                tabBar.addItem(13, new StringBuffer().append(" ").append(Texts.battleLog).append(" ").toString());
                // A new bag list is created on every battle entry, and selection starts at 0.
                battleLog = new Vector();
                selectedIndex = 0;

                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                altAnimStart = 0;
                // Battle timing starts from zero elapsed milliseconds with choiceCount at 2.
                choiceCount = 2;
                break;
            }
            case 16: {
                menu.clear();
                menu.addItem(moveButton);
                menu.addItem(exitInfoButton);
                menu.resetCursor(0);
                selectedIndex = exitList.size() > 0 ? 1 : 0;

                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                break;
            }
            // The four buttons are disabled before they are added, so this screen always opens
            // with them unavailable until later code enables them.
            case 17: {
                menu.clear();
                rewardInfoButton.enabled = false;
                menuSeparator.enabled = false;
                deleteGiftButton.enabled = false;
                giftInfoButton.enabled = false;
                menu.addItem(rewardInfoButton);
                menu.addItem(giftInfoButton);
                menu.addItem(deleteGiftButton);
                menu.addItem(menuSeparator);
                menu.addItem(paramsButton);
                menu.addItem(rewardsButton);
                menu.addItem(perksButton);
                menu.addItem(wizardsButton);
                menu.addItem(giftsButton);
                menu.addItem(levelPagesButton);
                menu.addItem(battlesButton);
                menu.resetCursor(0);
                // Reapplies equipment in the same way as the battle screen, including the one-time
                // 8-step bump of playerAnimState for the first type 7 item.
                for (int n = 0; n < items.size(); n++) {
                    ListPanel inventoryItem = (ListPanel) items.elementAt(n);
                    if (inventoryItem.worn) {
                        loadEquipment(inventoryItem.type, playerIsMale, inventoryItem.model, false, false, 0);
                        if (inventoryItem.type == 7) {
                            if (weaponPhase == 0) {
                                if (inventoryItem.worn) {
                                    playerAnimState += 8;
                                    weaponPhase = 1;
                                }
                            } else if (!inventoryItem.worn) {
                                playerAnimState -= 8;
                                weaponPhase = 0;
                            }
                            weaponPhase = inventoryItem.worn ? 1 : 0;
                        }
                        playerAnimStart = 0;
                    }
                }
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                // The store screen and screen 33 both start at subState 1.
                subState = 1;
                break;
            }
            case 18: {
                menu.clear();
                menu.addItem(createBattleButton);
                menu.addItem(joinBattleButton);
                menu.resetCursor(0);

                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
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
                // Both counters start from the full playerLevel, and teamSize starts at 1.
                maxLevel = playerLevel;
                minLevel = playerLevel;
                teamSize = 1;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                break;
            }
            case 20: {
                // Runs only while joiningLobby is set and then clears it, so a second entry does
                // nothing until the flag is set again.
                if (joiningLobby) {
                    menu.clear();
                    listScrollOffset = 0;
                    scrollStartTime = System.currentTimeMillis();
                    marqueeOffset = 0;
                    scrollDirection = 1;
                    selectedIndex = 0;

                    tabBar.clear();
                    tabBar.addItem(15, new StringBuffer().append(" ").append(Texts.toolbarTeam).append(" ").append(1).append(" ").toString());
                    tabBar.addItem(16, new StringBuffer().append(" ").append(Texts.toolbarTeam).append(" ").append(2).append(" ").toString());
                    tabBar.addItem(3, new StringBuffer().append(" ").append(Texts.toolbarChat).append(" ").toString());
                    // When joinedTeam is positive, the selection moves forward one entry, and
                    // the action is dispatched only if tabBar reports a change.
                    if (joinedTeam > 0) {
                        tabBar.selectNext();
                        if (tabBar.consumeSelectionChange()) {
                            dispatchAction(tabBar.getSelectedKind());
                        }
                    }
                    joiningLobby = false;
                }
                break;
            }
            // Selects the first entry without checking whether any list has entries.
            case 21: {
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                selectedIndex = 1;
                break;
            }
            case 23: {
                loadPunchImages();
                questText = "";
                tabBar.clear();
                // Adds one entry per unit of playerLevel, with negative kinds. For example, playerLevel 3
                // gives kinds -1, -2 and -3 labelled 1, 2 and 3, and playerLevel 0 or less adds
                // nothing.
                for (int n = 0; n < playerLevel; n++) {
                    tabBar.addItem(-(n + 1), new StringBuffer().append(" ").append(Texts.toolbarLevel).append(" ").append(n + 1).append(" ").toString());
                }
                // The box is fitted inside a 176 by 220 area. With region widths 5, 5 and 8 for
                // regions 0, 1 and 28, boxX is 7 and boxWidth is 176 - 18 - 4 = 154.
                boxX = 0 + skin.getRegionWidth(0) + 2;
                // With headerHeight 20 and heights 4, 6, 10 and 12 for regions 2, 3, 4 and 5, boxY is
                // 42 and boxHeight is 220 - 20 - 8 - 10 - 12 - 12 - 4 = 154.
                boxY = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4) + 2;
                boxWidth = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
                boxHeight = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5) - 4;
                contentHeight = 0;
                contentOffset = 0;
                resetTimers();
                lastChoice = 1;
                sendEvent(25);
                break;
            }
            case 24: {
                menu.clear();
                menu.addItem(sendSmsButton);
                menu.addItem(smsInfoButton);
                menu.resetCursor(0);
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                // With more than one catalog entry, the first is selected and smsPage is 3.
                // Otherwise every element of smsOffers is copied into shownSmsOffers, because
                // smsPage was just set to 1.
                if (smsCategories.size() > 1) {
                    smsPage = 3;
                    selectedIndex = 1;
                    break;
                } else {
                    smsPage = 1;
                    shownSmsOffers.removeAllElements();
                    if (smsOffers.size() > 0) {
                        for (int n = 0; n < smsOffers.size(); n++) {
                            // Elements of smsOffers must be SmsMessage instances, or the cast
                            // throws a ClassCastException.
                            SmsMessage smsMessage = (SmsMessage) smsOffers.elementAt(n);
                            if (smsPage == 1) {
                                shownSmsOffers.addElement(smsMessage);
                            }
                        }
                    }
                    selectedIndex = shownSmsOffers.size() != 0 ? 1 : 0;
                }
                break;
            }
            case 25: {
                menu.clear();
                menu.addItem(openMailButton);
                menu.addItem(answerMailButton);
                menu.addItem(deleteMailButton);
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                selectedIndex = mails.size() == 0 ? 0 : 1;

                // The mail icons are loaded before the timers reset and event 45 is sent.
                loadMailIcons();
                resetTimers();
                sendEvent(45);
                break;
            }
            case 27: {
                menu.clear();
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                // Reselects an Entity by id the same way screen 10 reselects records, then clears
                // idToSelect.
                selectedIndex = locationPlayers.size() == 0 ? 0 : 1;

                if (idToSelect == 0) {
                    break;
                }
                for (int i4 = 0; i4 < locationPlayers.size(); i4++) {
                    Entity entity = (Entity) locationPlayers.elementAt(i4);
                    if (entity.id == idToSelect) {
                        selectedIndex = i4 + 1;
                        break;
                    }
                }
                idToSelect = 0;
                break;
            }
            case 28: {
                boxX = 0 + skin.getRegionWidth(0) + 2;
                boxY = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4) + 2;
                boxWidth = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
                boxHeight = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5) - 4;
                contentHeight = 0;
                contentOffset = 0;
                menu.clear();
                // languageIndex must be a valid index into languageCodes, or the array access throws
                // an ArrayIndexOutOfBoundsException before the FAQ loads.
                loadFaq(languageCodes[languageIndex]);
                break;
            }
            case 29: {
                contacts.removeAllElements();
                menu.clear();
                // inviteButton is offered only when intoGamePrice is zero or more, so a negative value
                // removes it and the menu has five entries instead of six.
                if (intoGamePrice >= 0) {
                    menu.addItem(inviteButton);
                }
                menu.addItem(changeNoteButton);
                menu.addItem(relationToEnemyButton);
                menu.addItem(relationToNeutralButton);
                menu.addItem(menuSeparator);
                menu.addItem(enemiesButton);
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                selectedIndex = mails.size() == 0 ? 0 : 1;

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
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                selectedIndex = visitHistory.size() == 0 ? 0 : 1;
                break;
            }
            case 31: {
                menu.clear();
                menu.addItem(pagesHelpButton);
                menu.addItem(defaultPagesButton);
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                selectedIndex = categories.size() == 0 ? 0 : 1;

                // The category message is shown on every entry, after the list selection is set.
                messageBox.show(Texts.pageInstruction);
                break;
            }
            case 32: {
                menu.clear();
                menu.addItem(attackButton);
                menu.resetCursor(0);
                selectedIndex = monsterList.size() > 0 ? 1 : 0;
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                break;
            }
            case 33: {
                menu.clear();
                // giftButton and menuSeparator are added and enabled only when giftMinLevel is
                // within playerLevel and there are drop events. For example, giftMinLevel 5 with playerLevel 10
                // and 2 events gives five entries. Otherwise there are three, and those two
                // buttons keep whatever enabled state they had.
                if (giftMinLevel <= playerLevel && presentList.size() > 0) {
                    menu.addItem(giftButton);
                    menu.addItem(menuSeparator);
                    giftButton.enabled = true;
                    menuSeparator.enabled = true;
                }
                menu.addItem(profileParamsButton);
                menu.addItem(profileGiftsButton);
                menu.addItem(profileBattlesButton);
                menu.resetCursor(0);

                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                subState = 1;
                break;
            }
            case 34: {
                boxX = 0 + skin.getRegionWidth(0) + 2;
                // Leaves out regions 3 and 4 compared with screen 23. With the numbers above, boxY
                // is 26 and boxHeight is 220 - 20 - 8 - 6 - 12 - 4 = 170.
                boxY = 0 + screen.headerHeight + skin.getRegionHeight(2) + 2;
                boxWidth = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
                boxHeight = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - 4;
                contentHeight = 0;
                contentOffset = 0;
                menu.clear();
                // Indexes languageCodes with languageIndex in the same way as the FAQ screen.
                loadChatRules(languageCodes[languageIndex]);
                break;
            }
            case 35: {
                textScroller = null;
                // same box as the chat rules screen, shifted right by 34 pixels
                boxX = 0 + skin.getRegionWidth(0) + 2 + 34;
                boxY = 0 + screen.headerHeight + skin.getRegionHeight(2) + 2;
                // The width shrinks by the same 34, so the right edge of the box is the same as on
                // the chat rules screen.
                boxWidth = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4 - 34;
                boxHeight = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - 4;
                contentHeight = 0;
                contentOffset = 0;
                menu.clear();
                // Clears textScroller and sets npcPage to 1 on every entry.
                npcPage = 1;
                break;
            }
            case 36: {
                activeOption = 0;
                break;
            }
            case 37: {
                menu.clear();
                menu.addItem(selectGiftButton);
                menu.addItem(sendGiftButton);
                menu.resetCursor(0);
                // Clears the selected entry and footer, and saves targetId in giftRecipientId before
                // editing starts.
                giftTab = 1;
                selectedGift = null;
                giftText = "";
                giftRecipientId = targetId;
                selectedIndex = presentList.size() > 0 ? 1 : 0;
                // pushState is called before clear, so whatever it records is taken from the
                // command list as it stood on entry.
                tabBar.pushState();
                tabBar.clear();
                tabBar.addItem(23, new StringBuffer().append(" ").append(Texts.toolbarGift).append(" ").toString());
                tabBar.addItem(24, new StringBuffer().append(" ").append(Texts.toolbarText).append(" ").toString());
                boxX = 0 + skin.getRegionWidth(0) + 2;
                boxY = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4) + 2;
                boxWidth = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
                // This height is measured from boxY, but it expands to the same value as screen
                // 23: 220 - 42 - 4 - 6 - 12 - 2 = 154 with the numbers above.
                boxHeight = FRAME_HEIGHT - boxY - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - 2;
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

    /*
     * Turns key presses on the in-game selection menu into actions. Next and previous keys move the
     * menu cursor to the nearest item that is unlocked and selectable, wrapping past either end. A
     * confirm key reads the action number of the button under the cursor and dispatches on it: it may
     * rebuild the menu, switch the list being browsed, open a form or message box, or set shared
     * fields such as targetId, muteMinutes and lastChoice and then call sendEvent. Those fields
     * must be set before sendEvent runs, because that is the only way this method passes values to it.
     * After dispatch the menu leaves selection mode unless the action rebuilt it in place, and the
     * right soft key leaves selection mode without running any action.
     */









   /**
    * Runs once for each input poll while the menu is active. The next and previous keys may both
    * move the cursor in the same call, and the confirm and right soft keys are handled after them.
    */
   private void handleInput() {
      int step;
      SelectionList list;
      SelectionList prevList;
      // On a next press, search forward from the cursor for the first item that is unlocked and
      // selectable. For example, with the cursor at 2, items 3 and 4 locked and item 5 open, step
      // grows to 3 and the cursor lands on 5.
      if(this.screen.input.consumeDown() && (list = this.menu).items != null && list.items.size() > 0) {
         step = 0;
         int start = list.cursor;

         while(list.cursor + step < list.items.size()) {
            ++step;
            if(!list.isItemLocked(list.cursor + step) && list.isItemEnabled(list.cursor + step)) {
               list.cursor += step;
               break;
            }
         }

         // If nothing later qualified, the cursor is unchanged, so wrap around and scan from index
         // 0 up to, but not including, the old cursor. If that also fails, the cursor stays where
         // it was.
         if(list.cursor == start) {
            for(step = 0; step < list.items.size() && step < list.cursor; ++step) {
               if(!list.isItemLocked(step) && list.isItemEnabled(step)) {
                  list.cursor = step;
                  break;
               }
            }
         }
      }

      // On a previous press, mirror the forward search: step back from the cursor and stop at the
      // first item that is unlocked and selectable.
      if(this.screen.input.consumeUp() && (prevList = this.menu).items != null && prevList.items.size() > 0) {
         step = 0;
         int start = prevList.cursor;

         while(prevList.cursor - step >= 0) {
            ++step;
            if(!prevList.isItemLocked(prevList.cursor - step) && prevList.isItemEnabled(prevList.cursor - step)) {
               prevList.cursor -= step;
               break;
            }
         }

         // Wrap from the last item down to just above the old cursor. The top-most qualifying item
         // wins, and the cursor stays put if there is none.
         if(prevList.cursor == start) {
            for(step = prevList.items.size() - 1; step > prevList.cursor; --step) {
               if(!prevList.isItemLocked(step) && prevList.isItemEnabled(step)) {
                  prevList.cursor = step;
                  break;
               }
            }
         }
      }

      // Any of the three confirm keys runs the action of the highlighted button. resetKeys is
      // called before dispatch, and the right soft key handler below does the same.
      if(GameScreen.isKey5Held(this.screen) || GameScreen.isFireHeld(this.screen) || GameScreen.isLeftSoftHeld(this.screen)) {
         GameScreen.resetKeys(this.screen);
         // setSelecting at the end acts on this reference, the list that got the press, even if a
         // method called during dispatch assigns a different list to menu.
         SelectionList activeMenu = this.menu;
         // The action is -1 when the list is empty or the cursor is out of range. No case matches
         // -1, so only the final setSelecting(false) runs.
         int action = activeMenu.items != null && activeMenu.cursor >= 0 && activeMenu.cursor < activeMenu.items.size()?((Button)activeMenu.items.elementAt(activeMenu.cursor)).action:-1;
         // Stays true for every action except 53, which rebuilds the menu in place and keeps it in
         // selection mode.
         boolean closeMenu = true;
         switch(action) {
         case 1:
            this.openMenu(5);
            break;
         case 2:
            if(this.nickName.equals("")) {
               this.messageBox.show(Texts.toolbarRegLogin);
            } else {
               this.resetTimers();
               this.isAdmin = false;
               // isAdmin is cleared and the timers are reset before the join work starts on its
               // own thread, with this screen passed to ServerJoinTask.
               new Thread(new ServerJoinTask(this)).start();
            }
            break;
         case 3:
            this.activateSelected();
            break;
         case 4:
            // Example: with playerLevel 4 and chatMinLevel 5, the form stays closed and the message
            // shows 5. With playerLevel 5 the public list form (kind 5) opens with empty text and
            // target 0.
            if(this.playerLevel >= this.chatMinLevel) {
               this.targetId = 0;
               this.outgoingText = "";
               this.showMessageForm(5, Texts.toolbarMessage, this.outgoingText, Texts.toolbarOk, Texts.toolbarCancel, Texts.toolbarSmiles, this.smileyTemplates, 200);
            } else {
               this.messageBox.show(Button.replaceTag(Texts.chatError, "%N%", "" + this.chatMinLevel));
            }
            break;
         case 5:
            // Highlights the first chat entry only when there is one, using the same one-based
            // rule as selectedIndex. The view is scrolled back to the top before menu 10 opens.
            if(this.chatPanel.entries.size() > 0) {
               this.chatPanel.selectedIndex = 1;
            } else {
               this.chatPanel.selectedIndex = 0;
            }

            this.chatPanel.listOffset = 0;
            this.openMenu(10);
            break;
         case 7:
            if(this.chatPanel.focused != null) {
               if(this.playerLevel >= this.chatMinLevel) {
                  // Private variant: the focused entry's id becomes the target, its name goes into
                  // the title, and the form uses kind 6 rather than kind 5.
                  this.targetId = this.chatPanel.focused.id;
                  this.outgoingText = "";
                  this.showMessageForm(6, Texts.toolbarMessageFor + " " + this.chatPanel.focused.name, this.outgoingText, Texts.toolbarOk, Texts.toolbarCancel, Texts.toolbarSmiles, this.smileyTemplates, 200);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.chatError, "%N%", "" + this.chatMinLevel));
               }
            }
            break;
         case 8:
            if(this.chatPanel.focused != null) {
               if(this.playerLevel >= this.chatMinLevel) {
                  this.targetId = 0;
                  // Public form kind 5 with target 0, but the text is prefilled with the focused
                  // name and a trailing space.
                  this.outgoingText = this.chatPanel.focused.name + " ";
                  this.showMessageForm(5, Texts.toolbarMessage, this.outgoingText, Texts.toolbarOk, Texts.toolbarCancel, Texts.toolbarSmiles, this.smileyTemplates, 200);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.chatError, "%N%", "" + this.chatMinLevel));
               }
            }
            break;
         case 9:
            // Actions 9, 10 and 11 each switch to one list kind and rebuild the menu with the
            // buttons that kind offers. Pressing the kind already shown does nothing, so the
            // cursor and scroll position are kept.
            if(this.listKind != 1) {
               this.menu.clear();
               this.menu.addItem(this.dressButton);
               this.menu.addItem(this.discardButton);
               this.menu.addItem(this.itemInfoButton);
               this.menu.addItem(this.menuSeparator);
               this.menu.addItem(this.clothesButton);
               this.menu.addItem(this.goodsButton);
               this.menu.addItem(this.presentsButton);
               this.menu.resetCursor(0);
               this.selectedIndex = this.items.size() > 0?1:0;
               this.listScrollOffset = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.listKind = 1;
            }
            break;
         case 10:
            if(this.listKind != 2) {
               this.menu.clear();
               this.menu.addItem(this.itemInfoButton);
               this.menu.addItem(this.menuSeparator);
               this.menu.addItem(this.clothesButton);
               this.menu.addItem(this.goodsButton);
               this.menu.addItem(this.presentsButton);
               this.menu.resetCursor(0);
               this.selectedIndex = this.goodsList.size() > 0?1:0;
               this.listScrollOffset = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.listKind = 2;
            }
            break;
         case 11:
            if(this.listKind != 3) {
               this.menu.clear();
               this.menu.addItem(this.discardButton);
               this.menu.addItem(this.itemInfoButton);
               this.menu.addItem(this.menuSeparator);
               this.menu.addItem(this.clothesButton);
               this.menu.addItem(this.goodsButton);
               this.menu.addItem(this.presentsButton);
               this.menu.resetCursor(0);
               this.selectedIndex = this.presentList.size() > 0?1:0;
               this.listScrollOffset = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.listKind = 3;
            }
            break;
         case 12:
            int pendingState;
            // pendingState values 1 to 8 run a check before event 62. These checks read shopGoods
            // at selectedIndex - 1, so a queue entry must already be selected.
            if(((pendingState = this.shopCategory) == 1 || pendingState == 2 || pendingState == 3 || pendingState == 4 || pendingState == 5 || pendingState == 6 || pendingState == 7 || pendingState == 8?1:0) != 0) {
               ListPanel item = (ListPanel)this.shopGoods.elementAt(this.selectedIndex - 1);
               boolean dup = false;

               // An item counts as already owned when both its type and its model match the queued
               // entry. The message then names the queued entry.
               for(int k = 0; k < this.items.size(); ++k) {
                  ListPanel old;
                  if((old = (ListPanel)this.items.elementAt(k)).type == item.type && old.model == item.model) {
                     dup = true;
                     break;
                  }
               }

               if(dup) {
                  this.messageBox.showDialog(Button.replaceTag(Texts.shopDouble, "%N%", item.name), 12);
               } else if(this.items.size() - this.wornCount < this.bagCapacity) {
                  this.sendEvent(62);
               } else {
                  this.messageBox.show(Texts.inventaryFull);
               }
            } else {
               this.sendEvent(62);
            }
            break;
         case 13:
            if(this.selectedIndex > 0) {
               ListPanel desc = (ListPanel)this.shopGoods.elementAt(this.selectedIndex - 1);
               this.messageBox.show(desc.name + "\n" + desc.description);
            }
            break;
         case 14:
            if(this.selectedIndex > 0) {
               // Actions 14 and 15 both store the chosen armour entry in chosenItem with discardAmount 1 and
               // open a confirmation box, using box kinds 8 and 7. Only action 15 puts the name in
               // its text.
               this.chosenItem = (ListPanel)this.repairList.elementAt(this.selectedIndex - 1);
               this.discardAmount = 1;
               this.messageBox.showDialog(Texts.toolbarRepair, 8);
            }
            break;
         case 15:
            if(this.selectedIndex > 0) {
               ListPanel desc = (ListPanel)this.repairList.elementAt(this.selectedIndex - 1);
               this.chosenItem = desc;
               this.discardAmount = 1;
               this.messageBox.showDialog(Button.replaceTag(Texts.toolbarGoodsSellQuest, "%N%", desc.name), 7);
            }
            break;
         case 16:
            // Routes by the slot of the chosen icon entry when not busy. Slots 2 and 8 share one
            // path. Slots 6, 9 and 12 reset the timers and send an event, and 6 also clears
            // monsterList first so stale rows don't show.
            if(this.buildingList.size() > 0 && this.selectedIndex > 0) {
               this.currentBuilding = (ClothesItem)this.buildingList.elementAt(this.selectedIndex - 1);
               if(!this.isGhost) {
                  if(this.currentBuilding.slot == 3) {
                     this.openMenu(11);
                  } else if(this.currentBuilding.slot == 4) {
                     this.openMenu(12);
                  } else if(this.currentBuilding.slot == 6) {
                     this.monsterList.removeAllElements();
                     this.resetTimers();
                     this.openMenu(14);
                     this.sendEvent(73);
                  } else if(this.currentBuilding.slot == 2) {
                     this.tabBar.clear();
                     this.tabBar.addItem(14, " " + Texts.toolbarBattles + " ");
                     this.openMenu(18);
                  } else if(this.currentBuilding.slot == 8) {
                     this.tabBar.clear();
                     this.tabBar.addItem(14, " " + Texts.toolbarBattles + " ");
                     this.openMenu(18);
                  } else if(this.currentBuilding.slot == 9) {
                     this.resetTimers();
                     this.openMenu(35);
                     this.sendEvent(124);
                  } else if(this.currentBuilding.slot == 12) {
                     this.resetTimers();
                     this.sendEvent(137);
                  }
               } else if(this.currentBuilding.slot == 5) {
                  this.resetTimers();
                  this.sendEvent(42);
               } else {
                  this.messageBox.show(Texts.ghostEnterError);
               }
            }
            break;
         case 19:
            this.sendEvent(76);
            break;
         case 20:
            // The bounds check keeps selectedIndex - 1 inside monsterList before event 120 is
            // sent.
            if(this.selectedIndex > 0 && this.selectedIndex <= this.monsterList.size()) {
               this.resetTimers();
               this.sendEvent(120);
            }
            break;
         case 21:
            long elapsed;
            // The wait is rounded up to whole seconds. For example, after 12500 ms, (17500 + 999)
            // / 1000 gives 18.
            if(!this.isGhost && (elapsed = System.currentTimeMillis() - this.arrivalTime) <= 30000L) {
               this.messageBox.show(Button.replaceTag(Texts.locationChangeError, "%TIME%", "" + (30000L - elapsed + 999L) / 1000L));
            } else {
               this.resetTimers();
               // travelTargetId carries the chosen friend's id into event 72.
               this.travelTargetId = ((ClothesItem)this.exitList.elementAt(this.selectedIndex - 1)).id;
               this.sendEvent(72);
            }
            break;
         case 23:
            // Actions 23, 24 and 27 disable the same four buttons and restart scrolling. Only 24
            // and 27 also reset the timers, clear their list and send a request (events 27 and
            // 39).
            if(this.subState != 1) {
               this.rewardInfoButton.enabled = false;
               this.menuSeparator.enabled = false;
               this.deleteGiftButton.enabled = false;
               this.giftInfoButton.enabled = false;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.subState = 1;
               this.rewardList.removeAllElements();
            }
            break;
         case 24:
            if(this.subState != 3) {
               this.rewardInfoButton.enabled = false;
               this.menuSeparator.enabled = false;
               this.deleteGiftButton.enabled = false;
               this.giftInfoButton.enabled = false;
               this.selectedIndex = this.rewardList.size() > 0?1:0;
               this.listScrollOffset = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.subState = 3;
               this.resetTimers();
               this.rewardList.removeAllElements();
               this.sendEvent(27);
            }
            break;
         case 27:
            if(this.subState != 4) {
               this.rewardInfoButton.enabled = false;
               this.menuSeparator.enabled = false;
               this.deleteGiftButton.enabled = false;
               this.giftInfoButton.enabled = false;
               this.selectedIndex = this.giftList.size() > 0?1:0;
               this.listScrollOffset = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.subState = 4;
               this.resetTimers();
               this.giftList.removeAllElements();
               // lastChoice is -1 for this request. Action 79 sends the same event 39 but with
               // targetId as lastChoice.
               this.lastChoice = -1;
               this.sendEvent(39);
            }
            break;
         case 28:
            // Only list kinds 1 and 3 open the confirmation box (kind 6). Kind 2 does nothing
            // here.
            if(this.selectedIndex > 0) {
               ListPanel item;
               if(this.listKind == 1) {
                  item = (ListPanel)this.items.elementAt(this.selectedIndex - 1);
                  this.chosenItem = item;
                  this.discardAmount = 1;
                  this.messageBox.showDialog(Button.replaceTag(Texts.toolbarGoodsDelQuest, "%N%", item.name), 6);
               } else if(this.listKind == 3) {
                  item = (ListPanel)this.presentList.elementAt(this.selectedIndex - 1);
                  this.chosenItem = item;
                  this.discardAmount = 1;
                  this.messageBox.showDialog(Button.replaceTag(Texts.toolbarGoodsDelQuest, "%N%", item.name), 6);
               }
            }
            break;
         case 29:
            if(this.selectedIndex > 0) {
               ListPanel item = null;
               // The item stays null for any list kind other than 1 to 3, so no box is shown.
               switch(this.listKind) {
               case 1:
                  item = (ListPanel)this.items.elementAt(this.selectedIndex - 1);
                  break;
               case 2:
                  item = (ListPanel)this.goodsList.elementAt(this.selectedIndex - 1);
                  break;
               case 3:
                  item = (ListPanel)this.presentList.elementAt(this.selectedIndex - 1);
               }

               if(item != null) {
                  this.messageBox.show(item.name + "\n" + item.description);
               }
            }
            break;
         case 30:
            this.openMenu(19);
            break;
         case 31:
            // Sends event 84 for the chat row only after checking that selectedIndex lies within
            // chatList.
            if(this.chatList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.chatList.size()) {
               this.resetTimers();
               this.pendingSession = ((MapEntry)this.chatList.elementAt(this.selectedIndex - 1)).id;
               this.sendEvent(84);
            }
            break;
         case 32:
            // Starts the next view at its first row, with scrolling restarted, before menu 23
            // opens.
            this.listIndex = 1;
            this.scrollStartTime = System.currentTimeMillis();
            this.marqueeOffset = 0;
            this.scrollDirection = 1;
            this.openMenu(23);
            break;
         case 33:
            if(this.mails.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.mails.size()) {
               this.resetTimers();
               // The id of the chosen message becomes the target id for event 48.
               this.targetId = ((TimestampedMessage)this.mails.elementAt(this.selectedIndex - 1)).id;
               this.sendEvent(48);
            }
            break;
         case 34:
            if(this.mails.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.mails.size()) {
               TimestampedMessage message = (TimestampedMessage)this.mails.elementAt(this.selectedIndex - 1);
               // Stores the id as the target and asks for confirmation in box kind 5. The
               // event is sent only after that answer.
               this.targetId = message.id;
               this.messageBox.showDialog(Texts.mailDelete, 5);
            }
            break;
         case 35:
            if(this.chatPanel.focused != null) {
               // Same playerLevel gate as the list forms, but with mailMinLevel and a single-field input
               // form of kind 7.
               if(this.playerLevel >= this.mailMinLevel) {
                  this.targetId = this.chatPanel.focused.id;
                  this.outgoingText = "";
                  this.showInputForm(7, Texts.toolbarMailFor + " " + this.chatPanel.focused.name, this.outgoingText, Texts.toolbarOk, Texts.toolbarCancel, 200, false);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.mailError, "%N%", "" + this.mailMinLevel));
               }
            }
            break;
         case 36:
            // Actions 36 to 45 and 108 each send their event with a fixed muteMinutes value. The
            // target comes from selectedPlayer on screen 27 and from the focused chat entry
            // otherwise, and nothing is sent if that source is null.
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = 0;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = 0;
               this.sendEvent(107);
            }
            break;
         case 37:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = 1;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = 1;
               this.sendEvent(107);
            }
            break;
         case 38:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = 5;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = 5;
               this.sendEvent(107);
            }
            break;
         case 39:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = 15;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = 15;
               this.sendEvent(107);
            }
            break;
         case 40:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = 30;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = 30;
               this.sendEvent(107);
            }
            break;
         case 41:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = 60;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = 60;
               this.sendEvent(107);
            }
            break;
         case 42:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = 180;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = 180;
               this.sendEvent(107);
            }
            break;
         case 43:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = 720;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = 720;
               this.sendEvent(107);
            }
            break;
         case 44:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = 1440;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = 1440;
               this.sendEvent(107);
            }
            break;
         case 45:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  // Action 45 uses -1, the only negative muteMinutes in this group.
                  this.muteMinutes = -1;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = -1;
               this.sendEvent(107);
            }
            break;
         case 46:
            if(this.selectedPlayer != null) {
               if(this.playerLevel >= this.mailMinLevel) {
                  this.targetId = this.selectedPlayer.id;
                  this.outgoingText = "";
                  this.showInputForm(7, Texts.toolbarMailFor + " " + this.selectedPlayer.name, this.outgoingText, Texts.toolbarOk, Texts.toolbarCancel, 200, false);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.mailError, "%N%", "" + this.mailMinLevel));
               }
            }
            break;
         case 47:
            // Actions 47 to 49 and 60 to 62 differ only in the lastChoice value (1, 2 or 0) sent
            // with event 18.
            this.lastChoice = 1;
            this.sendEvent(18);
            break;
         case 48:
            this.lastChoice = 2;
            this.sendEvent(18);
            break;
         case 49:
            this.lastChoice = 0;
            this.sendEvent(18);
            break;
         case 50:
            if(this.mails.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.mails.size()) {
               TimestampedMessage message = (TimestampedMessage)this.mails.elementAt(this.selectedIndex - 1);
               if(this.playerLevel >= this.mailMinLevel) {
                  // Here the message's senderId field, not its id, becomes the target id, and
                  // the message senderName goes into the form title.
                  this.targetId = message.senderId;
                  this.outgoingText = "";
                  this.showInputForm(7, Texts.toolbarMailFor + " " + message.senderName, this.outgoingText, Texts.toolbarOk, Texts.toolbarCancel, 200, false);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.mailError, "%N%", "" + this.mailMinLevel));
               }
            }
            break;
         case 51:
            long diff;
            // Example: with a difference of 4200 ms, (30000 - 4200) / 1000 gives 25. Unlike action
            // 21, this truncates rather than rounds up.
            if((diff = Math.abs(this.smsSentTime - System.currentTimeMillis())) < 30000L) {
               this.messageBox.show(Button.replaceTag(Texts.toolbarSmsPause, "%N%", "" + (30000L - diff) / 1000L));
               break;
            } else {
               if(this.shownSmsOffers.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.shownSmsOffers.size()) {
                  this.selectedSms = (SmsMessage)this.shownSmsOffers.elementAt(this.selectedIndex - 1);
                  // Keeps the chosen SMS entry in selectedSms and asks for confirmation in box
                  // kind 3, quoting its address, prefix and body.
                  this.messageBox.showDialog(Button.replaceTag(Texts.smsQuest, "%N%", this.selectedSms.address) + "\n" + "\"" + this.selectedSms.prefix + " " + this.selectedSms.body + "\"?", 3);
               }
               break;
            }
         case 52:
            if(this.shownSmsOffers.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.shownSmsOffers.size()) {
               this.selectedSms = (SmsMessage)this.shownSmsOffers.elementAt(this.selectedIndex - 1);
               // Entries with notify set are sent at once with event 52. Others first ask in box
               // kind 17, with the address in %N% and the quoted text in %T%.
               if(this.selectedSms.notify) {
                  this.sendEvent(52);
               } else {
                  String question = Button.replaceTag(Texts.wmText, "%N%", this.selectedSms.address);
                  this.messageBox.showDialog(Button.replaceTag(question, "%T%", "\"" + this.selectedSms.prefix + " " + this.selectedSms.body + "\""), 17);
               }
            }
            break;
         case 53:
            // Replaces the menu with chatWarningButton, mute1MinuteButton to mute24HoursButton, chatBanButton and
            // historyButton. Because closeMenu is cleared, the menu stays in selection mode on the
            // new buttons.
            this.menu.clear();
            this.menu.addItem(this.chatWarningButton);
            this.menu.addItem(this.mute1MinuteButton);
            this.menu.addItem(this.mute5MinutesButton);
            this.menu.addItem(this.mute15MinutesButton);
            this.menu.addItem(this.mute30MinutesButton);
            this.menu.addItem(this.mute1HourButton);
            this.menu.addItem(this.mute3HoursButton);
            this.menu.addItem(this.mute12HoursButton);
            this.menu.addItem(this.mute24HoursButton);
            this.menu.addItem(this.chatBanButton);
            this.menu.addItem(this.historyButton);
            this.menu.resetCursor(0);
            closeMenu = false;
            break;
         case 54:
            if(this.rewardList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.rewardList.size()) {
               TimestampedLine line = (TimestampedLine)this.rewardList.elementAt(this.selectedIndex - 1);
               this.messageBox.show(line.sender + "\n" + line.stamp + "\n\n" + line.text);
            }
            break;
         case 55:
            // Takes one accessory as the pending item, clears animating so it can't repeat,
            // empties the menu, and shows the lowered count.
            if(this.animating && this.goodsList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.goodsList.size()) {
               this.pendingItem = (ListPanel)this.goodsList.elementAt(this.selectedIndex - 1);
               this.animating = false;
               --this.bagUsesLeft;
               this.menu.clear();
               this.tabBar.replaceFirstKindText(9, " " + Texts.battleBag + "(" + this.bagUsesLeft + ") ");
            }
            break;
         case 56:
            // Actions 56 and 57 build nearly the same menu. 56 offers relationToEnemyButton and enemiesButton,
            // while 57 offers relationToFriendButton and friendsButton, so each view links to the other. They set
            // mode and lastChoice to 1 or 2 before event 77.
            this.contacts.removeAllElements();
            this.menu.clear();
            if(this.intoGamePrice >= 0) {
               this.menu.addItem(this.inviteButton);
            }

            this.menu.addItem(this.changeNoteButton);
            this.menu.addItem(this.relationToEnemyButton);
            this.menu.addItem(this.relationToNeutralButton);
            this.menu.addItem(this.menuSeparator);
            this.menu.addItem(this.enemiesButton);
            this.listScrollOffset = 0;
            this.scrollStartTime = System.currentTimeMillis();
            this.marqueeOffset = 0;
            this.scrollDirection = 1;
            // The new selection is based on mails's size, and contacts is emptied before
            // the request.
            this.selectedIndex = this.mails.size() == 0?0:1;
            this.mode = 1;
            this.resetTimers();
            this.lastChoice = 1;
            this.sendEvent(77);
            break;
         case 57:
            this.contacts.removeAllElements();
            this.menu.clear();
            if(this.intoGamePrice >= 0) {
               this.menu.addItem(this.inviteButton);
            }

            this.menu.addItem(this.changeNoteButton);
            this.menu.addItem(this.relationToFriendButton);
            this.menu.addItem(this.relationToNeutralButton);
            this.menu.addItem(this.menuSeparator);
            this.menu.addItem(this.friendsButton);
            this.listScrollOffset = 0;
            this.scrollStartTime = System.currentTimeMillis();
            this.marqueeOffset = 0;
            this.scrollDirection = 1;
            this.selectedIndex = this.mails.size() == 0?0:1;
            this.mode = 2;
            this.resetTimers();
            this.lastChoice = 2;
            this.sendEvent(77);
            break;
         case 58:
            LabelItem selected;
            // Needs a non-empty caption. The box is then grown by one line height and moved up by
            // half of it, so it grows evenly. For example, with a line height of 12, top drops by
            // 6 and height rises by 12.
            if(this.contacts.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.contacts.size() && (selected = (LabelItem)this.contacts.elementAt(this.selectedIndex - 1)).caption != null && !selected.caption.equals("")) {
               this.messageBox.showDialog(Button.replaceTag(Texts.toolbarIntoGameQuest, "%N%", selected.label), 9);
               this.messageBox.y -= BitmapFont.getLineHeight(0) / 2;
               this.messageBox.height += BitmapFont.getLineHeight(0);
            }
            break;
         case 59:
            if(this.contacts.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.contacts.size()) {
               LabelItem entry = (LabelItem)this.contacts.elementAt(this.selectedIndex - 1);
               String okLabel = Texts.toolbarOk;
               String cancelLabel = Texts.toolbarCancel;
               // edit the entry's value in its own form, in a field of at most 15 characters
               this.inputFormKind = 9;
               Display display = Display.getDisplay(this.screen.midlet);
               this.mainForm = new Form(entry.label);
               // The field starts with the entry's caption, holds at most 15 characters, and uses
               // constraint 3, TextField.PHONENUMBER.
               this.nameField = new TextField("", entry.caption, 15, TextField.PHONENUMBER);
               this.mainForm.append(this.nameField);
               if(okLabel != null) {
                  // Command type 4 is Command.OK and type 7 is Command.EXIT. Each command is added
                  // only when its label is not null.
                  this.mainForm.addCommand(new Command(okLabel, Command.OK, 0));
               }

               if(cancelLabel != null) {
                  this.mainForm.addCommand(new Command(cancelLabel, Command.EXIT, 0));
               }

               this.mainForm.setCommandListener(this);
               display.setCurrent(this.mainForm);
            }
            break;
         case 60:
            this.lastChoice = 1;
            this.sendEvent(18);
            break;
         case 61:
            this.lastChoice = 2;
            this.sendEvent(18);
            break;
         case 62:
            this.lastChoice = 0;
            this.sendEvent(18);
            break;
         case 63:
            // visitHistory is cleared first. The target is set only when a target exists, otherwise
            // targetId keeps its earlier value, and then menu 30 reopens and event 108 is sent.
            this.visitHistory.removeAllElements();
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
            }

            this.reopenMenu(30);
            this.resetTimers();
            this.sendEvent(108);
            break;
         case 64:
            this.messageBox.show(Texts.pageInstruction);
            break;
         case 65:
            this.populateCategories();
            break;
         case 66:
            // Sends event 122 with the current target, but only when one exists.
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.resetTimers();
                  this.sendEvent(122);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.resetTimers();
               this.sendEvent(122);
            }
            break;
         case 67:
            this.reopenMenu(34);
            break;
         case 68:
            // Requires a selection but reads no entry here before sending event 129.
            if(this.selectedIndex > 0) {
               this.sendEvent(129);
            }
            break;
         case 69:
            if(this.selectedIndex > 0) {
               ListPanel item = (ListPanel)this.shopGoods.elementAt(this.selectedIndex - 1);
               this.messageBox.show(item.name + "\n" + item.description);
            }
            break;
         case 70:
            this.reopenMenu(37);
            break;
         case 71:
            // Records the entry that action 73 requires. It reads presentList at selectedIndex - 1
            // without a bounds check.
            this.selectedGift = (ListPanel)this.presentList.elementAt(this.selectedIndex - 1);
            break;
         case 72:
            // Opens input form kind 13 prefilled with giftText.
            this.showInputForm(13, "", this.giftText, Texts.toolbarOk, Texts.toolbarCancel, 200, false);
            break;
         case 73:
            // Action 73 sends event 37 only when action 71 has chosen an entry and giftText
            // holds text. Otherwise it shows one of two messages.
            if(this.selectedGift == null) {
               this.messageBox.show(Texts.giftNotSelect);
            } else if(this.giftText.equals("")) {
               this.messageBox.showDialog(Texts.giftEmptyText, 13);
            } else {
               this.resetTimers();
               this.sendEvent(37);
            }
            break;
         case 74:
            if(this.selectedIndex > 0) {
               // The chat's id is kept in lastChoice for the confirmation box (kind 14).
               ChatMessage chat = (ChatMessage)this.giftList.elementAt(this.selectedIndex - 1);
               this.lastChoice = chat.id;
               this.messageBox.showDialog(Button.replaceTag(Texts.toolbarGoodsDelQuest, "%N%", chat.message), 14);
            }
            break;
         case 75:
            // Shows the message, sender, timestamp and recipient of the selected chat entry after
            // a bounds check.
            if(this.giftList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.giftList.size()) {
               ChatMessage chat = (ChatMessage)this.giftList.elementAt(this.selectedIndex - 1);
               this.messageBox.show(chat.message + "\n" + chat.sender + "\n" + chat.timestamp + "\n\n" + chat.recipient);
            }
            break;
         case 76:
            // Actions 76 and 77 both enter sub-state 5 and load the battle GUI when bitmap font 2
            // or 3 is not yet loaded. 76 sends lastChoice -1, 77 sends targetId, and they
            // disable different buttons.
            if(this.subState != 5) {
               this.rewardInfoButton.enabled = false;
               this.menuSeparator.enabled = false;
               this.deleteGiftButton.enabled = false;
               this.giftInfoButton.enabled = false;
               this.selectedIndex = 0;
               this.listScrollOffset = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.subState = 5;
               if(!BitmapFont.isLoaded(2) || !BitmapFont.isLoaded(3)) {
                  this.loadBattleGui();
               }

               this.resetTimers();
               this.opponentStats.removeAllElements();
               this.lastChoice = -1;
               this.sendEvent(139);
            }
            break;
         case 77:
            if(this.subState != 5) {
               this.giftButton.enabled = false;
               this.menuSeparator.enabled = false;
               this.selectedIndex = 0;
               this.listScrollOffset = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.subState = 5;
               if(!BitmapFont.isLoaded(2) || !BitmapFont.isLoaded(3)) {
                  this.loadBattleGui();
               }

               this.resetTimers();
               this.opponentStats.removeAllElements();
               this.lastChoice = this.targetId;
               this.sendEvent(139);
            }
            break;
         case 78:
            // Returns to sub-state 1 and turns back on the two buttons that actions 77 and 79
            // disable. No request is sent.
            if(this.subState != 1) {
               this.giftButton.enabled = true;
               this.menuSeparator.enabled = true;
               this.selectedIndex = 0;
               this.listScrollOffset = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.subState = 1;
            }
            break;
         case 79:
            // Like action 27, but it disables giftButton and menuSeparator and passes
            // targetId as lastChoice with event 39.
            if(this.subState != 4) {
               this.giftButton.enabled = false;
               this.menuSeparator.enabled = false;
               this.selectedIndex = 0;
               this.listScrollOffset = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.marqueeOffset = 0;
               this.scrollDirection = 1;
               this.subState = 4;
               this.resetTimers();
               this.giftList.removeAllElements();
               this.lastChoice = this.targetId;
               this.sendEvent(39);
            }
            break;
         case 108:
            if(this.screenId == 27) {
               if(this.selectedPlayer != null) {
                  this.targetId = this.selectedPlayer.id;
                  this.muteMinutes = -1;
                  this.sendEvent(108);
               }
            } else if(this.chatPanel.focused != null) {
               this.targetId = this.chatPanel.focused.id;
               this.muteMinutes = -1;
               this.sendEvent(108);
            }
         }

         // After every action except 53, the menu that got the press leaves selection mode.
         activeMenu.setSelecting(!closeMenu);
      }

      // The right soft key leaves selection mode without running any action.
      if(GameScreen.isRightSoftHeld(this.screen)) {
         GameScreen.resetKeys(this.screen);
         this.menu.setSelecting(false);
      }

   }

    /*
     * Turns key presses into actions for one game screen and keeps its list cursors and building state
     * in step. handleToolbarKeys reads held keys from the enclosing GameScreen through holder, moves
     * the ListMenu selection, and passes the selected kind to dispatchAction. dispatchAction either
     * opens another menu or rebuilds the SelectionList and restarts scrolling. The fields
     * selectedIndex, idToSelect, waitStartTime, marqueeOffset and scrollDirection form one shared 1-based
     * cursor over whichever Vector is active, with 0 meaning the list is empty. The building lists are
     * searched and pruned by id, while activation keeps wornCount, playerAnimState and the per-type
     * bonus fields matched to which entries are on.
     */


    /**
     * Handles one input poll. Left or 4 moves the ListMenu back, right or 6 moves it forward, and
     * fire or 5 dispatches the current kind. The three checks run in this order, and each branch
     * calls resetKeys before it acts. Fire only dispatches when consumeSelectionChange returns
     * true.
     */
    private void handleToolbarKeys() {
        if (GameScreen.isLeftHeld(screen) || GameScreen.isKey4Held(screen)) {
            GameScreen.resetKeys(screen);
            tabBar.selectPrevious();
        }

        if (GameScreen.isRightHeld(screen) || GameScreen.isKey6Held(screen)) {
            GameScreen.resetKeys(screen);
            tabBar.selectNext();
        }

        if (GameScreen.isFireHeld(screen) || GameScreen.isKey5Held(screen)) {
            GameScreen.resetKeys(screen);
            if (tabBar.consumeSelectionChange()) {
                dispatchAction(tabBar.getSelectedKind());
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
                // Cases 7, 9, 11, 12 and 13 each empty the SelectionList first and then set battleView
                // for the new list view.
                menu.clear();
                battleView = 0;
                return;

            case 9:
                menu.clear();
                if (animating) {
                    menu.addItem(applyItemButton);
                }
                selectedIndex = 0;
                // The cursor starts on the first entry (1) of goodsList, or 0 when the list is
                // empty. The lines that follow restart the scroll animation from the current time.
                selectedIndex = (goodsList.size() > 0) ? 1 : 0;
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                altAnimStart = 0L;
                battleView = 1;
                return;

            case 10:
                menu.clear();
                return;

            case 11:
                menu.clear();
                selectedIndex = 0;
                selectedIndex = (teamOne.size() > 0) ? 1 : 0;
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                altAnimStart = 0L;
                battleView = 3;
                return;

            case 12:
                menu.clear();
                selectedIndex = 0;
                selectedIndex = (teamTwo.size() > 0) ? 1 : 0;
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                altAnimStart = 0L;
                battleView = 4;
                return;

            case 13:
                menu.clear();
                selectedIndex = 0;
                // Unlike the other list cases, this one starts the cursor on the last entry. A
                // battleLog of 4 gives selectedIndex 4, and an empty bag gives 0.
                selectedIndex = battleLog.size() > 0 ? battleLog.size() : 0;
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                battleView = 5;
                return;

            case 14:
                openMenu(18);
                return;

            case 15:
                // Selecting the filter that is already active does nothing. Otherwise menu 20 is
                // opened first, unless joiningLobby is set or screen 20 is already showing. After
                // that the cursor moves to the start of teamOne.
                if (shownTeam == 0) return;
                if (!joiningLobby && screenId != 20) {
                    openMenu(20);
                }
                shownTeam = 0;
                selectedIndex = (teamOne.size() > 0) ? 1 : 0;
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
                scrollDirection = 1;
                return;

            case 16:
                // Mirrors case 15, but switches to filter 1 and moves the cursor to teamTwo.
                if (shownTeam == 1) return;
                if (!joiningLobby && screenId != 20) {
                    openMenu(20);
                }
                shownTeam = 1;
                selectedIndex = (teamTwo.size() > 0) ? 1 : 0;
                listScrollOffset = 0;
                scrollStartTime = System.currentTimeMillis();
                marqueeOffset = 0;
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
                // The giftTab guard stops a repeated press from clearing and refilling the same
                // command pair. When the menu is built, the cursor returns to position 0.
                if (giftTab == 1) return;
                giftTab = 1;
                menu.clear();
                menu.addItem(selectGiftButton);
                menu.addItem(sendGiftButton);
                menu.resetCursor(0);
                return;

            case 24:
                if (giftTab == 2) return;
                giftTab = 2;
                menu.clear();
                menu.addItem(writeGiftTextButton);
                menu.addItem(sendGiftButton);
                menu.resetCursor(0);
                return;

            // Other values are list entries encoded as negative indices
            default:
                // On screen 23 the code is an entry number with its sign flipped, so action -3
                // selects listIndex 3. The input text and content scroll are cleared, busy is set,
                // and event 25 is sent after lastChoice has been recorded.
                if (screenId == 23) {
                    listIndex = -action;
                    questText = "";
                    contentHeight = 0;
                    contentOffset = 0;
                    resetTimers();
                    lastChoice = listIndex;
                    sendEvent(25);
                    return;
                }

                // On screen 11, codes -1 to -9 start the build state with the same number, for
                // example -4 gives requestShopGoods(4). The exceptions are -10, which starts 12, and
                // -11, which starts 10. Every listed code then opens menu 11, and any other code
                // is ignored.
                if (screenId == 11) {
                    switch (action) {
                        case -10:
                            resetTimers();
                            requestShopGoods(12);
                            openMenu(11);
                            return;
                        case -11:
                            resetTimers();
                            requestShopGoods(10);
                            openMenu(11);
                            return;
                        case -9:
                            resetTimers();
                            requestShopGoods(9);
                            openMenu(11);
                            return;
                        case -8:
                            resetTimers();
                            requestShopGoods(8);
                            openMenu(11);
                            return;
                        case -1:
                            resetTimers();
                            requestShopGoods(1);
                            openMenu(11);
                            return;
                        case -5:
                            resetTimers();
                            requestShopGoods(5);
                            openMenu(11);
                            return;
                        case -4:
                            resetTimers();
                            requestShopGoods(4);
                            openMenu(11);
                            return;
                        case -3:
                            resetTimers();
                            requestShopGoods(3);
                            openMenu(11);
                            return;
                        case -2:
                            resetTimers();
                            requestShopGoods(2);
                            openMenu(11);
                            return;
                        case -7:
                            resetTimers();
                            requestShopGoods(7);
                            openMenu(11);
                            return;
                        case -6:
                            resetTimers();
                            requestShopGoods(6);
                            openMenu(11);
                            return;
                    }
                    return;
                }

                if (screenId == 35 && npcPage == 2) {
                    // Entry codes here are offset by one, so action -1 maps to index 0 and action
                    // -3 to index 2. A null npcOptions or an out-of-range index leaves
                    // textScroller unchanged.
                    int index = -action - 1;

                    if (npcOptions != null && index >= 0 && index < npcOptions.size()) {
                        // Reset scroll state
                        contentHeight = 0;
                        contentOffset = 0;

                        Unit unit = (Unit) npcOptions.elementAt(index);
                        String text = unit.name;

                        // Count how many lines the text wraps into
                        int lines = unnamed.BitmapFont.countWrappedLines(0, text, boxWidth);
                        int lineHeight = unnamed.BitmapFont.getLineHeight(0);
                        // The total height is the wrapped line count times the font line height.
                        // For example, 3 lines at 12 pixels give 36.
                        int height = lines * lineHeight;

                        // Create a new ListScroller with the item text
                        textScroller = new unnamed.ListScroller(
                            new unnamed.NamedEntry[] {
                                new unnamed.NamedEntry(text, boxWidth, height)
                            },
                            true
                        );
                        // The viewport takes the box size, while the entry itself keeps the full
                        // text height, so text taller than boxHeight stays scrollable.
                        textScroller.setViewport(boxWidth, boxHeight);
                    }
                }
                return;
        }
    }

    /**
     * Empties shopGoods and stores shopCategory before event 60 is sent, so both are already
     * updated when the event goes out.
     */
    private void requestShopGoods(int state) {
        shopGoods.removeAllElements();
        shopCategory = state;
        sendEvent(60);
    }

    /**
     * Moves the cursor toward entry 1 and stops there. An empty list or a cursor already at 1
     * leaves everything unchanged, including the animation timers.
     */
    private void scrollUp(Vector list) {
        if (list.size() <= 0 || selectedIndex <= 1) return;
        selectedIndex--;
        scrollStartTime = System.currentTimeMillis();
        marqueeOffset = 0;
        scrollDirection = 1;
    }

    /**
     * Moves the cursor toward list.size() and stops there. With 5 entries, a cursor at 5 stays at
     * 5 and the timers are not restarted.
     */
    private void scrollDown(Vector list) {
        if (list.size() <= 0 || selectedIndex >= list.size()) return;
        selectedIndex++;
        scrollStartTime = System.currentTimeMillis();
        marqueeOffset = 0;
        scrollDirection = 1;
    }

    /**
     * Sets busy and zeroes waitStartTime. Every entry selection on screens 11 and 23 calls this
     * before acting.
     */
    private void resetTimers() {
        waitStartTime = 0L;
        busy = true;
    }

    /**
     * Returns the category label with one space on each side. Codes with no case give an empty
     * string.
     */
    private static String toolbarLabel(int code) {
        String text = "";
        switch (code) {
            case 1:
                text = " " + Texts.toolbarBuildings + " ";
                break;
            case 2:
                text = " " + Texts.toolbarInventar + " ";
                break;
            case 3:
                text = " " + Texts.toolbarChat + " ";
                break;
            case 4:
                text = " " + Texts.toolbarQuests + " ";
                break;
            case 5:
                text = " " + Texts.toolbarLocations + " ";
                break;
            case 6:
                text = " " + Texts.toolbarStatistic + " ";
                break;
            case 17:
                text = " " + Texts.toolbarSettings + " ";
                break;
            case 18:
                text = " " + Texts.toolbarSms + " ";
                break;
            case 19:
                text = " " + Texts.toolbarMails + " ";
                break;
            case 20:
                text = " " + Texts.toolbarUsers + " ";
                break;
            case 21:
                text = " " + Texts.toolbarFaq + " ";
                break;
            case 22:
                text = " " + Texts.toolbarContacts + " ";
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
            Category category = (Category) categories.elementAt(i);
            category.text = toolbarLabel(category.code);
        }
    }

    /**
     * The order added here becomes the menu order once fillToolbar runs. Code 4 has a
     * label in toolbarLabel but is not added, and 22 is placed before 21.
     */
    private void populateCategories() {
        categories.removeAllElements();
        Category category = new Category(1, toolbarLabel(1));
        categories.addElement(category);
        category = new Category(2, toolbarLabel(2));
        categories.addElement(category);
        category = new Category(3, toolbarLabel(3));
        categories.addElement(category);
        category = new Category(5, toolbarLabel(5));
        categories.addElement(category);
        category = new Category(6, toolbarLabel(6));
        categories.addElement(category);
        category = new Category(17, toolbarLabel(17));
        categories.addElement(category);
        category = new Category(18, toolbarLabel(18));
        categories.addElement(category);
        category = new Category(19, toolbarLabel(19));
        categories.addElement(category);
        category = new Category(20, toolbarLabel(20));
        categories.addElement(category);
        category = new Category(22, toolbarLabel(22));
        categories.addElement(category);
        category = new Category(21, toolbarLabel(21));
        categories.addElement(category);
    }

    /**
     * Replaces the ListMenu contents with one item per category, keeping the vector's order. The
     * codes passed in are the same action codes that dispatchAction handles.
     */
    private void fillToolbar() {
        tabBar.clear();
        for (int i = 0; i < categories.size(); i++) {
            Category category = (Category) categories.elementAt(i);
            tabBar.addItem(category.code, category.text);
        }
    }

    private void loadBuildingList(Hashtable[] tables) {
        buildingList.removeAllElements();
        for (int i = 0; i < tables.length; i++) {
            ClothesItem building = new ClothesItem(this, tables[i]);
            // Slots in the table are 1-based, while image indices start at 0. Slot 1 therefore
            // loads image 0 from icons_buildings.
            int slot = building.slot - 1;
            building.icon = loadIconImage("icons_buildings", slot);
            buildingList.addElement(building);
        }
        // The cursor starts on the first icon, or 0 when the tables array is empty.
        selectedIndex = (buildingList.size() > 0) ? 1 : 0;
    }

    /**
     * The steps run in a fixed order. The networkClient stops receiving and reset runs, then race
     * and playerIsMale are set before they are passed to loadPersSprite and reloadHearSprites, and menu 4
     * opens last.
     */
    private void startNewGame() {
        networkClient.stopReceiving();
        reset();
        race = 1;
        hairId = 0;
        playerIsMale = true;
        playerBodySprite = null;
        locMenuTopSprite = null;
        playerBodySprite = loadPersSprite(race, playerIsMale);
        reloadHearSprites(playerIsMale);
        openMenu(4);
    }

    /**
     * Each finder scans its list in order and returns the first entry whose id equals id, or
     * null when nothing matches.
     */
    private ListPanel findRepairItemById(int id) {
        ListPanel pItem = null;
        for (int i = 0; i < repairList.size(); i++) {
            pItem = (ListPanel) repairList.elementAt(i);
            if (pItem.id == id) {
                return pItem;
            }
        }
        return null;
    }

    private ListPanel findWearableById(int id) {
        ListPanel pItem = null;
        for (int i = 0; i < items.size(); i++) {
            pItem = (ListPanel) items.elementAt(i);
            if (pItem.id == id) {
                return pItem;
            }
        }
        return null;
    }

    private ListPanel findGoodsItemById(int id) {
        ListPanel pItem = null;
        for (int i = 0; i < goodsList.size(); i++) {
            pItem = (ListPanel) goodsList.elementAt(i);
            if (pItem.id == id) {
                return pItem;
            }
        }
        return null;
    }

    private ListPanel findPresentItemById(int id) {
        ListPanel pItem = null;
        for (int i = 0; i < presentList.size(); i++) {
            pItem = (ListPanel) presentList.elementAt(i);
            if (pItem.id == id) {
                return pItem;
            }
        }
        return null;
    }

    /**
     * Matches ChatMessage entries on their own id; it returns null when nothing
     * matches.
     */
    private ChatMessage findReceivedPresentById(int id) {
        ChatMessage present = null;
        for (int i = 0; i < giftList.size(); i++) {
            present = (ChatMessage) giftList.elementAt(i);
            if (present.id == id) {
                return present;
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with this id. If that entry was on, it also lowers
     * wornCount and clears the sprite and the bonus for its type, and type 7 additionally
     * withdraws its 8 from playerAnimState.
     */
    private void removeWearableById(int id) {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ListPanel pItem = (ListPanel) items.elementAt(i);
                if (pItem.id == id) {
                    items.removeElementAt(i);
                    if (pItem.worn) {
                        wornCount--;
                        switch (pItem.type) {
                            case 1:
                                breastplateSprite = null;
                                breastplateModel = 0;
                                break;
                            case 2:
                                helmetSprite = null;
                                helmetModel = 0;
                                break;
                            case 3:
                                leggingsSprite = null;
                                leggingsModel = 0;
                                break;
                            case 4:
                                bootSprite = null;
                                bootModel = 0;
                                break;
                            case 5:
                                shoulderSprite = null;
                                shoulderModel = 0;
                                break;
                            case 6:
                                armedSprite = null;
                                armedModel = 0;
                                break;
                            case 7:
                                swordSprite = null;
                                swordModel = 0;
                                playerAnimState -= 8;
                                weaponPhase = 0;
                                break;
                            case 8:
                                shieldSprite = null;
                                shieldModel = 0;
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
    private void removeReceivedPresentById(int id) {
        if (giftList.size() > 0) {
            for (int i = 0; i < giftList.size(); i++) {
                ChatMessage present = (ChatMessage) giftList.elementAt(i);
                if (present.id == id) {
                    giftList.removeElementAt(i);
                    break;
                }
            }
            if (giftList.size() > 0) {
                if (selectedIndex > giftList.size()) {
                    selectedIndex = giftList.size();
                }
            } else {
                selectedIndex = 0;
            }
        }
    }

    private void removeGoodsItemById(int id) {
        if (goodsList.size() > 0) {
            for (int i = 0; i < goodsList.size(); i++) {
                ListPanel pItem = (ListPanel) goodsList.elementAt(i);
                if (pItem.id == id) {
                    goodsList.removeElementAt(i);
                    break;
                }
            }
            if (screenId == 7 && listKind == 2) {
                if (goodsList.size() > 0) {
                    if (selectedIndex > goodsList.size()) {
                        selectedIndex = goodsList.size();
                    }
                } else {
                    selectedIndex = 0;
                }
            }
        }
    }

    private void removePresentItemById(int id) {
        if (presentList.size() > 0) {
            for (int i = 0; i < presentList.size(); i++) {
                ListPanel pItem = (ListPanel) presentList.elementAt(i);
                if (pItem.id == id) {
                    presentList.removeElementAt(i);
                    break;
                }
            }
            if (screenId == 7 && listKind == 3) {
                if (presentList.size() > 0) {
                    if (selectedIndex > presentList.size()) {
                        selectedIndex = presentList.size();
                    }
                } else {
                    selectedIndex = 0;
                }
            }
        }
    }

    private void removeRepairItemById(int id) {
        if (repairList.size() > 0) {
            for (int i = 0; i < repairList.size(); i++) {
                ListPanel pItem = (ListPanel) repairList.elementAt(i);
                if (pItem.id == id) {
                    repairList.removeElementAt(i);
                    break;
                }
            }
            // repairList clamps the cursor only on screen 12, and it does not check listKind.
            if (screenId == 12) {
                if (repairList.size() > 0) {
                    if (selectedIndex > repairList.size()) {
                        selectedIndex = repairList.size();
                    }
                } else {
                    selectedIndex = 0;
                }
            }
        }
    }

    /**
     * Turns an active entry off by clearing its type's sprite and its worn flag. It returns
     * true only if the entry was on. wornCount is not changed here, so each caller adjusts it.
     */
    private boolean takeOffIfWorn(ListPanel pItem) {
        boolean wasWorn = false;
        if (pItem.worn) {
            wasWorn = true;
            switch (pItem.type) {
                case 1:
                    breastplateSprite = null;
                    break;
                case 2:
                    helmetSprite = null;
                    break;
                case 3:
                    leggingsSprite = null;
                    break;
                case 4:
                    bootSprite = null;
                    break;
                case 5:
                    shoulderSprite = null;
                    break;
                case 6:
                    armedSprite = null;
                    break;
                case 7:
                    swordSprite = null;
                    break;
                case 8:
                    shieldSprite = null;
                    break;
            }
            pItem.worn = false;
        }
        return wasWorn;
    }

    /**
     * Counting also switches off every active entry of this type. For example, two active type-3
     * entries return 2 and are both off afterwards.
     */
    private int takeOffWornOfType(int type) {
        int count = 0;
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ListPanel pItem = (ListPanel) items.elementAt(i);
                if (pItem.type == type && takeOffIfWorn(pItem)) {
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
            ListPanel pItem = (ListPanel) items.elementAt(selectedIndex - 1);
            chosenItem = pItem;
            // An entry that is already on is not toggled when items.size() - wornCount has
            // reached limit, and Texts.inventaryFull is shown instead.
            if (pItem.worn && items.size() - wornCount >= bagCapacity) {
                messageBox.show(Texts.inventaryFull);
            } else {
                boolean changed = true;
                // If takeOffIfWorn returns false, the entry was off and is turned on here, but
                // only if its minLevel fits within playerLevel.
                if (!takeOffIfWorn(pItem)) {
                    if (pItem.minLevel <= playerLevel) {
                        // Turning an entry on first switches off the other entries of its type and
                        // removes them from the count. For example, with wornCount at 3 and
                        // one other type-2 entry on, the count drops to 2 and then returns to 3.
                        int count = takeOffWornOfType(pItem.type);
                        wornCount -= count;
                        loadEquipment(pItem.type, playerIsMale, pItem.model, false, false, 0);
                        pItem.worn = true;
                        wornCount++;
                        itemWorn = true;
                    } else {
                        // When the entry costs more than playerLevel, nothing changes: no event is sent
                        // and playerAnimStart is kept.
                        changed = false;
                    }
                } else {
                    itemWorn = false;
                    wornCount--;
                }
                if (changed) {
                    sendEvent(33);
                    // playerAnimState gets +8 only when weaponPhase goes from 0 to 1, and -8 only
                    // when it goes from 1 to 0. The next line then sets weaponPhase to match
                    // worn.
                    if (pItem.type == 7) {
                        if (weaponPhase == 0) {
                            if (pItem.worn) {
                                playerAnimState += 8;
                                weaponPhase = 1;
                            }
                        } else if (!pItem.worn) {
                            playerAnimState -= 8;
                            weaponPhase = 0;
                        }
                        weaponPhase = pItem.worn ? 1 : 0;
                    }
                    playerAnimStart = 0L;
                }
            }
            // The bonus update runs on every path, including the limit message and the over-level
            // case, so it always matches the entry's current state.
            switch (pItem.type) {
                case 1:
                    breastplateModel = pItem.worn ? pItem.model : 0;
                    break;
                case 2:
                    helmetModel = pItem.worn ? pItem.model : 0;
                    break;
                case 3:
                    leggingsModel = pItem.worn ? pItem.model : 0;
                    break;
                case 4:
                    bootModel = pItem.worn ? pItem.model : 0;
                    break;
                case 5:
                    shoulderModel = pItem.worn ? pItem.model : 0;
                    break;
                case 6:
                    armedModel = pItem.worn ? pItem.model : 0;
                    break;
                case 7:
                    swordModel = pItem.worn ? pItem.model : 0;
                    break;
                case 8:
                    shieldModel = pItem.worn ? pItem.model : 0;
                    break;
            }
        }
    }

    /**
     * Searches teamOne by id, while findSubItem searches teamTwo. Both return the first match
     * or null.
     */
    private Selection findMainItem(int id) {
        Selection item = null;
        for (int i = 0; i < teamOne.size(); i++) {
            item = (Selection) teamOne.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private Selection findSubItem(int id) {
        Selection item = null;
        for (int i = 0; i < teamTwo.size(); i++) {
            item = (Selection) teamTwo.elementAt(i);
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
    private void clearBattleState() {
        altShoulderSprite = null;
        altHelmetSprite = null;
        altBreastplateSprite = null;
        altHairSprite = null;
        altLeggingsSprite = null;
        altBootSprite = null;
        altArmedSprite = null;
        altSwordSprite = null;
        altShieldSprite = null;
        altBodySprite = null;
        altRace = 0;
        altBreastplateModel = 0;
        altHelmetModel = 0;
        altLeggingsModel = 0;
        altBootModel = 0;
        altShoulderModel = 0;
        altArmedModel = 0;
        altSwordModel = 0;
        altShieldModel = 0;
        lastSelected = 0;
        opponentCard = null;
        opponentId = 0;
        dirty = false;
        built = false;
        playerSuperPunch = false;
        enemySuperPunch = false;
        teamOne.removeAllElements();
        teamTwo.removeAllElements();
    }

    /**
     * choiceCount is set before clearBattleState runs. In demo mode the fixed, non-scrolling Texts.battleWin
     * is shown. Otherwise Texts.battleLose is shown, with savedName appended when one exists. Keys are
     * reset last.
     */
    private void showBattleResult() {
        choiceCount = 5;
        clearBattleState();
        if (battleWon) {
            messageBox.showText(Texts.battleWin, 88, 110, 117, 110, 3, true, 3);
            messageBox.scrollable = false;
            messageBox.dialogKind = 1;
        } else {
            String text = Texts.battleLose;
            if (savedName != null) {
                text = text + savedName;
            }
            messageBox.showDialog(text, 2);
        }
        GameScreen.resetKeys(screen);
    }

    /*
     * Builds the look of the selected slot from cached equipment sprites, turns hit and heal events
     * into poses and counter changes on two sides, and steers keypad input through several list
     * screens and a shared pop-up menu. applySelection runs when the selection or turn changes and
     * decides which sprites can be reused; applyHit then starts the per-side animations and sets
     * choiceCount to 3. Both sides pack a pose the same way: the pose in the low three bits, a
     * direction or phase shifted above them. The input handlers share a 1-based selectedIndex and
     * restart the scroll timing whenever it moves. They hand every key to handleInput while menu.open
     * is true, and call GameScreen.resetKeys after a soft key so one press acts only once.
     */

  /**
   * Rebuilds the selected slot's figure after opponentId or the turn changes, and primes the
   * turn animation. Sprites are reloaded only when the selection differs from lastSelected, so a
   * second call for the same id keeps every cached sprite.
   */
  private void applySelection()
  {
    this.selfDone = (this.enemyDone = false);
    // The turn flag is taken from confirmed here; it later picks choiceCount and whether the action
    // animation starts.
    this.wasPaused = this.confirmed;
    this.choiceIndex = 0;
    if (this.opponentId != 0)
    {
      // Counters are restored on every call, even when the selection is unchanged and all sprite
      // work below is skipped.
      this.enemyHp = this.savedW;
      this.enemyMaxHp = this.savedV;
      if (this.lastSelected != this.opponentId)
      {
        this.altAnimState = 0;
        this.opponentCard = null;
        // Linear search by id. If no slot in teamTwo matches, opponentCard stays null and the
        // sprites of the previous selection are kept as they were.
        for (int i = 0; i < this.teamTwo.size(); i++)
        {
          Selection fighter;
          if ((fighter = (Selection)this.teamTwo.elementAt(i)).id == this.opponentId)
          {
            this.opponentCard = fighter;
            break;
          }
        }
        if (this.opponentCard != null)
        {
          // A moving slot on frame 0 goes through loadBeast instead of the equipment parts.
          // beastId picks the beast; values 1 and 2 also load parts 7 and 8 at that level, and
          // any other value loads only the beast.
          if ((this.opponentCard.hasBeast) && (this.opponentCard.frame == 0))
          {
            loadBeast(this.opponentCard.beastId);
            if (this.opponentCard.beastId == 1)
            {
              loadEquipment(7, true, 1, true, true, 0);
              loadEquipment(8, true, 1, true, true, 0);
            }
            else if (this.opponentCard.beastId == 2)
            {
              loadEquipment(7, true, 2, true, true, 0);
              loadEquipment(8, true, 2, true, true, 0);
            }
          }
          else {
            // Rule repeated for every part below: value 0 drops the sprite, and a value and flip
            // equal to this side's own gear reuse its sprite. Otherwise it reloads only if nothing
            // is cached, the cached value differs, or the flip changed since the last load.
            // Example: hair 3 with cached altHairModel 3 and unchanged male keeps altHairSprite.
            if (this.opponentCard.hair > 0) {
              if ((this.opponentCard.hair == this.hairId) && (this.playerIsMale == this.opponentCard.male)) {
                this.altHairSprite = this.hairSprite;
              }
              else if ((this.altHairSprite == null) || (this.altHairModel != this.opponentCard.hair) || (this.opponentCard.male != this.altIsMale))
                this.altHairSprite = loadHearSprite(this.opponentCard.male, this.opponentCard.hair);
            }
            else {
              this.altHairSprite = null;
            }
            // The cached value is updated even when the sprite was shared or dropped, so the next
            // comparison uses what was asked for now.
            this.altHairModel = this.opponentCard.hair;
            // Parts 1 to 6 and 8 are refreshed only when showClothes is set; otherwise their sprites and
            // cached values keep whatever the last refresh left.
            if (this.showClothes) {
              if (this.opponentCard.breastplateId > 0) {
                if ((this.opponentCard.breastplateId == this.breastplateModel) && (this.playerIsMale == this.opponentCard.male)) {
                  this.altBreastplateSprite = this.breastplateSprite;
                }
                else if ((this.altBreastplateSprite == null) || (this.altBreastplateModel != this.opponentCard.breastplateId) || (this.opponentCard.male != this.altIsMale))
                  loadEquipment(1, this.opponentCard.male, this.opponentCard.breastplateId, false, true, 0);
              }
              else {
                this.altBreastplateSprite = null;
              }
              this.altBreastplateModel = this.opponentCard.breastplateId;
              if (this.opponentCard.helmetId > 0) {
                if ((this.opponentCard.helmetId == this.helmetModel) && (this.playerIsMale == this.opponentCard.male)) {
                  this.altHelmetSprite = this.helmetSprite;
                }
                else if ((this.altHelmetSprite == null) || (this.altHelmetModel != this.opponentCard.helmetId) || (this.opponentCard.male != this.altIsMale))
                  loadEquipment(2, this.opponentCard.male, this.opponentCard.helmetId, false, true, 0);
              }
              else {
                this.altHelmetSprite = null;
              }
              this.altHelmetModel = this.opponentCard.helmetId;
              if (this.opponentCard.leggingsId > 0) {
                if ((this.opponentCard.leggingsId == this.leggingsModel) && (this.playerIsMale == this.opponentCard.male)) {
                  this.altLeggingsSprite = this.leggingsSprite;
                }
                else if ((this.altLeggingsSprite == null) || (this.altLeggingsModel != this.opponentCard.leggingsId) || (this.opponentCard.male != this.altIsMale))
                  loadEquipment(3, this.opponentCard.male, this.opponentCard.leggingsId, false, true, 0);
              }
              else {
                this.altLeggingsSprite = null;
              }
              this.altLeggingsModel = this.opponentCard.leggingsId;
              if (this.opponentCard.bootsId > 0) {
                if ((this.opponentCard.bootsId == this.bootModel) && (this.playerIsMale == this.opponentCard.male)) {
                  this.altBootSprite = this.bootSprite;
                }
                else if ((this.altBootSprite == null) || (this.altBootModel != this.opponentCard.bootsId) || (this.opponentCard.male != this.altIsMale))
                  loadEquipment(4, this.opponentCard.male, this.opponentCard.bootsId, false, true, 0);
              }
              else {
                this.altBootSprite = null;
              }
              this.altBootModel = this.opponentCard.bootsId;
              if (this.opponentCard.shouldersId > 0) {
                if ((this.opponentCard.shouldersId == this.shoulderModel) && (this.playerIsMale == this.opponentCard.male)) {
                  this.altShoulderSprite = this.shoulderSprite;
                }
                else if ((this.altShoulderSprite == null) || (this.altShoulderModel != this.opponentCard.shouldersId) || (this.opponentCard.male != this.altIsMale))
                  loadEquipment(5, this.opponentCard.male, this.opponentCard.shouldersId, false, true, 0);
              }
              else {
                this.altShoulderSprite = null;
              }
              this.altShoulderModel = this.opponentCard.shouldersId;
              if (this.opponentCard.armsId > 0) {
                if ((this.opponentCard.armsId == this.armedModel) && (this.playerIsMale == this.opponentCard.male)) {
                  this.altArmedSprite = this.armedSprite;
                }
                else if ((this.altArmedSprite == null) || (this.altArmedModel != this.opponentCard.armsId) || (this.opponentCard.male != this.altIsMale))
                  loadEquipment(6, this.opponentCard.male, this.opponentCard.armsId, false, true, 0);
              }
              else {
                this.altArmedSprite = null;
              }
              this.altArmedModel = this.opponentCard.armsId;
              if (this.opponentCard.shieldId > 0) {
                if ((this.opponentCard.shieldId == this.shieldModel) && (this.playerIsMale == this.opponentCard.male)) {
                  this.altShieldSprite = this.shieldSprite;
                }
                else if ((this.altShieldSprite == null) || (this.altShieldModel != this.opponentCard.shieldId) || (this.opponentCard.male != this.altIsMale))
                  loadEquipment(8, this.opponentCard.male, this.opponentCard.shieldId, false, true, 0);
              }
              else {
                this.altShieldSprite = null;
              }
              this.altShieldModel = this.opponentCard.shieldId;
            }
            // Direction and pose are reset first, so a slot without this part (swordId 0) faces
            // direction 0.
            this.altPhase = 0;
            this.altAnimState = 0;
            if (this.opponentCard.swordId > 0) {
              // Example: direction 2 gives altAnimState 16, which is pose 0 in that direction's block
              // of eight.
              this.altPhase = this.opponentCard.direction;
              // the direction sits above the three low bits that hold the animation
              this.altAnimState += (this.altPhase << 3);
              // The weapon follows the same reuse rule, with swordModel and swordSprite as this
              // side's pair.
              if ((this.opponentCard.swordId == this.swordModel) && (this.playerIsMale == this.opponentCard.male)) {
                this.altSwordSprite = this.swordSprite;
              }
              else if ((this.altSwordSprite == null) || (this.altSwordModel != this.opponentCard.swordId) || (this.opponentCard.male != this.altIsMale))
                loadEquipment(7, this.opponentCard.male, this.opponentCard.swordId, false, true, 0);
            }
            else {
              this.altSwordSprite = null;
            }
            this.altSwordModel = this.opponentCard.swordId;
            // Unlike the parts, the base figure is always kept, since body has no zero case; it
            // is shared when the flip matches playerIsMale and body equals race.
            if ((this.opponentCard.male == this.playerIsMale) && (this.opponentCard.body == this.race)) {
              this.altBodySprite = this.playerBodySprite;
            }
            else if ((this.altBodySprite == null) || (this.altRace != this.opponentCard.body) || (this.opponentCard.male != this.altIsMale))
              this.altBodySprite = loadPersSprite(this.opponentCard.body, this.opponentCard.male);
            // Recorded only after every part has been compared, because each comparison above
            // checks against the flip of the previous load.
            this.altIsMale = this.opponentCard.male;
            this.altRace = this.opponentCard.body;
          }
        }
      }
    }
    else
    {
      // No selection: every sprite is dropped so nothing of the previous slot is drawn.
      this.opponentCard = null;
      this.altBodySprite = null;
      this.altHairSprite = null;
      this.altBreastplateSprite = null;
      this.altHelmetSprite = null;
      this.altLeggingsSprite = null;
      this.altBootSprite = null;
      this.altShoulderSprite = null;
      this.altArmedSprite = null;
      this.altSwordSprite = null;
      this.altShieldSprite = null;
    }
    // Remembered so the next call with the same id skips the search and all sprite loading.
    this.lastSelected = this.opponentId;
    // Turn phase: 1 starts this slot's action sequence, 4 otherwise.
    this.choiceCount = (this.wasPaused ? 1 : 4);
    this.animating = false;
    if (this.wasPaused)
    {
      this.turnStartTime = System.currentTimeMillis();
      // After a pause the action animates only if bagUsesLeft is positive; in battleView 1 the menu is
      // cut down to the cancel entry while it runs.
      if (this.bagUsesLeft > 0)
      {
        this.animating = true;
        if (this.battleView == 1)
        {
          this.menu.clear();
          this.menu.addItem(this.applyItemButton);
        }
      }
    }
    this.hasSpecial = true;
    // Clears held keys so the press that caused this selection does not also act on the new state.
    GameScreen.resetKeys(this.screen);
  }

  /**
   * Applies one combat event. attackerId is the actor, targetId the target, and attackKind the attack pose (1
   * to 3, 0 for none). hitResult is the outcome: 1 and 2 only set a reaction pose, while 0 also deals
   * damage as damage. heal heals the actor, and elixirEffectA and elixirEffectB go to loadElixirEffect. elixirUsed
   * switches to a damage-and-heal resolution without an attack pose. Events for no known side
   * leave state untouched.
   */
  private void applyHit(int attackerId, int targetId, int attackKind, int hitResult, int damage, boolean specialA, int heal, boolean elixirUsed, int elixirEffectA, int elixirEffectB)
  {
    this.selfDone = (this.enemyDone = false);
    // Resolution path: both effect timers restart, and whether attackerId matches ownPlayerId
    // decides which counter takes the heal and which takes the damage.
    if (elixirUsed) {
      this.selfEffectStart = 0L;
      this.enemyEffectStart = 0L;
      if (attackerId == this.ownPlayerId) {
        this.hitDamage = damage;
        this.healAmount = heal;
        this.attackTurn = false;
        Selection fighter;
        // The heal raises this side's counter and the health of its slot from findMainItem.
        if (heal > 0) {
          this.playerHealth += heal;
          if ((fighter = findMainItem(attackerId)) != null) fighter.health += heal;
        }
        // Damage hits the selected slot's counter, with pose 6 in its direction. Example:
        // enemyHp 5 and damage 8 give -3, clamped to 0.
        if (damage > 0) {
          this.altAnimState = (6 + (this.altPhase << 3));
          this.altAnimStart = 0L;
          this.enemyHp -= damage;
          this.hitDamage = damage;
          if (this.enemyHp <= 0) this.enemyHp = 0;
          if ((fighter = findSubItem(targetId)) != null) fighter.health -= damage;
        }
      }
      else
      {
        // Mirror case: the heal goes to the selected slot, and damage goes to the ownPlayerId
        // side with pose 6 in phase weaponPhase.
        this.hitDamage = damage;
        this.healAmount = heal;
        this.attackTurn = true;
        Selection fighter;
        if (heal > 0) {
          this.enemyHp += heal;
          if ((fighter = findSubItem(attackerId)) != null) fighter.health += heal;
        }
        if (damage > 0) {
          this.playerAnimState = (6 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
          this.playerHealth -= damage;
          this.hitDamage = damage;
          if (this.playerHealth <= 0) this.playerHealth = 0;
          if ((fighter = findMainItem(targetId)) != null) fighter.health -= damage;
        }
      }
      // Effects are loaded only for positive values; a zero leaves the existing selfEffect or enemyEffect
      // in place.
      if (elixirEffectA > 0) {
        this.selfEffect = loadElixirEffect(elixirEffectA);
      }
      if (elixirEffectB > 0) {
        this.enemyEffect = loadElixirEffect(elixirEffectB);
      }
      // With no effect to play, both done flags are raised at once, so the turn does not wait for
      // an effect animation.
      if ((this.selfEffect == null) && (this.enemyEffect == null)) {
        this.enemyDone = (this.selfDone = true);
      }
      this.choiceCount = 3;
      return;
    }
    
    // Attack path: attackerId picks the acting side, and attackerId 0 means a passive event that only hits
    // targetId.
    if (attackerId == this.ownPlayerId) {
      this.wasPaused = false;
      this.attackTurn = false;
      if (attackKind > 0) {
        this.playerSuperPunch = specialA;
        // Example: attackKind 2 with weaponPhase 1 gives playerAnimState 2 + 8 = 10. attackKind above 3 leaves
        // the pose as it was but still records the tile.
        switch (attackKind) {
        case 1:
          this.playerAnimState = (1 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
          break;
        case 2:
          this.playerAnimState = (2 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
          break;
        case 3:
          this.playerAnimState = (3 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
        }

        // The tile's first value is attackKind - 1, so attacks 1 to 3 become 0 to 2. false marks it as
        // coming from the ownPlayerId side, against true for the other side below.
        Tile attackRecord = new Tile((byte)(attackKind - 1), attackerId, false, specialA, findMainItem(attackerId));

        this.battleLog.addElement(attackRecord);
        this.hitDamage = damage;
        this.healAmount = heal;
        Selection fighter;
        if (heal > 0) {
          this.playerHealth += heal;
          if ((fighter = findMainItem(attackerId)) != null) fighter.health += heal;
        }
        // Target reaction on the selected slot; hitResult values other than 0 to 2 leave its pose and
        // counter alone.
        switch (hitResult) {
        case 1:
          this.altAnimState = (4 + (this.altPhase << 3));
          this.altAnimStart = 0L;
          break;
        case 2:
          this.altAnimState = (5 + (this.altPhase << 3));
          this.altAnimStart = 0L;
          break;
        case 0:
          this.altAnimState = (6 + (this.altPhase << 3));
          this.altAnimStart = 0L;
          this.enemyHp -= damage;
          this.hitDamage = damage;
          if (this.enemyHp <= 0) this.enemyHp = 0;
          if ((fighter = findSubItem(targetId)) != null) fighter.health -= damage;
        }
        this.choiceCount = 3; } } else if (attackerId != 0)
    {
      // Any other non-zero actor is treated as the selected slot's side, and the target reaction
      // goes to playerAnimState and playerHealth.
      this.wasPaused = true;
      this.attackTurn = true;
      if (attackKind > 0) {
        this.enemySuperPunch = specialA;
        switch (attackKind) {
        case 1:
          this.altAnimState = (1 + (this.altPhase << 3));
          this.altAnimStart = 0L;
          break;
        case 2:
          this.altAnimState = (2 + (this.altPhase << 3));
          this.altAnimStart = 0L;
          break;
        case 3:
          this.altAnimState = (3 + (this.altPhase << 3));
          this.altAnimStart = 0L;
        }

        Tile attackRecord = new Tile((byte)(attackKind - 1), attackerId, true, specialA, findSubItem(attackerId));

        this.battleLog.addElement(attackRecord);
        this.hitDamage = damage;
        this.healAmount = heal;
        Selection fighter;
        if (heal > 0) {
          this.enemyHp += heal;
          if ((fighter = findSubItem(attackerId)) != null) fighter.health += heal;
        }
        switch (hitResult) {
        case 1:
          this.playerAnimState = (4 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
          break;
        case 2:
          this.playerAnimState = (5 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
          break;
        case 0:
          this.playerAnimState = (6 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
          this.playerHealth -= damage;
          this.hitDamage = damage;
          if (this.playerHealth <= 0) this.playerHealth = 0;
          if ((fighter = findMainItem(targetId)) != null) fighter.health -= damage;
        }
        this.choiceCount = 3;
      }
    }
    else if (targetId == this.ownPlayerId) {
      // No actor: there is only a damage reaction on the target, and only when attackKind is positive;
      // enemyDone marks this side as already finished.
      if (attackKind > 0) {
        this.enemyDone = true;
        this.hitDamage = damage;
        this.attackTurn = true;
        switch (hitResult) {
        case 1:
          this.playerAnimState = (4 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
          break;
        case 2:
          this.playerAnimState = (5 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
          break;
        case 0:
          this.playerAnimState = (6 + (this.weaponPhase << 3));
          this.playerAnimStart = 0L;
          this.playerHealth -= damage;
          this.hitDamage = damage;
          if (this.playerHealth <= 0) this.playerHealth = 0;
          Selection fighter;
          if ((fighter = findMainItem(targetId)) != null) fighter.health -= damage;
        }
        this.choiceCount = 3; } } else if (targetId == this.opponentId)
    {
      // The same for the selected slot, flagged through selfDone; a target matching neither id does
      // nothing.
      if (attackKind > 0) {
        this.selfDone = true;
        this.hitDamage = damage;
        this.attackTurn = false;
        switch (hitResult) {
        case 1:
          this.altAnimState = (4 + (this.altPhase << 3));
          this.altAnimStart = 0L;
          break;
        case 2:
          this.altAnimState = (5 + (this.altPhase << 3));
          this.altAnimStart = 0L;
          break;
        case 0:
          this.altAnimState = (6 + (this.altPhase << 3));
          this.altAnimStart = 0L;
          this.enemyHp -= damage;
          this.hitDamage = damage;
          if (this.enemyHp <= 0) this.enemyHp = 0;
          Selection fighter;
          if ((fighter = findSubItem(targetId)) != null) fighter.health -= damage;
        }
        this.choiceCount = 3; } } 
  }

  /**
   * Runs one input tick for the shop flow, driven by smsPage. In 3, picking a catalog entry
   * fills shownSmsOffers and moves to 1; in 1, left soft returns to 3. In 2 it only waits until
   * selectedSms has a status of 0 or more, then returns to 1.
   */
  private void handleSmsInput() {
    if (this.smsPage == 1) {
      // An open menu takes all keys in this state; nothing else is checked.
      if (this.menu.selecting) {
        handleInput();
        return;
      }
      handleToolbarKeys();
      if (this.screen.input.consumeUp()) {
        // The selection is clamped to 1..size without wrapping, and each move restarts the scroll
        // timing.
        if ((this.shownSmsOffers.size() > 0) && (this.selectedIndex > 1)) {
          this.selectedIndex -= 1;
          this.scrollStartTime = System.currentTimeMillis();
          this.marqueeOffset = 0;
          this.scrollDirection = 1;
        }
      }
      if (this.screen.input.consumeDown()) {
        if ((this.shownSmsOffers.size() > 0) && (this.selectedIndex < this.shownSmsOffers.size())) {
          this.selectedIndex += 1;
          this.scrollStartTime = System.currentTimeMillis();
          this.marqueeOffset = 0;
          this.scrollDirection = 1;
        }
      }
      if (GameScreen.isLeftSoftHeld(this.screen)) {
        GameScreen.resetKeys(this.screen);
        // Returning to the catalog is possible only after an entry was picked. The entry with the
        // remembered code is reselected; if none matches, selectedIndex stays 0.
        if (this.chosenSmsCategory != 0) {
          this.selectedIndex = 0;
          this.smsPage = 3;
          for (int i = 0; i < this.smsCategories.size(); i++) {
            NamedId catalogEntry;
              if ((catalogEntry = (NamedId)this.smsCategories.elementAt(i)).code == this.chosenSmsCategory) {
                this.selectedIndex = (i + 1);
                break;
            }
          }
          this.chosenSmsCategory = 0;
          this.scrollStartTime = System.currentTimeMillis();
          this.marqueeOffset = 0;
          this.scrollDirection = 1;
        }
      }
      if (GameScreen.isRightSoftHeld(this.screen)) {
        GameScreen.resetKeys(this.screen);
        // Relies on selectedIndex being at least 1, which entering this state ensures when the
        // list is non-empty; sendSmsButton is enabled only for unlocked results.
        if ((this.shownSmsOffers.size() > 0) && (this.selectedIndex <= this.shownSmsOffers.size())) {
          SmsMessage sms = (SmsMessage)this.shownSmsOffers.elementAt(this.selectedIndex - 1);
          this.sendSmsButton.enabled = sms.notify;
          this.menu.setSelecting(true);
          return;
        }
      }
    } else if (this.smsPage == 2) {
      // A negative status means no answer yet, so the state is polled again on the next tick.
      if (this.selectedSms.sendStatus >= 0) {
        this.busy = false;
        this.smsPage = 1;
        // Status 0 sends event 14, shows smsOk and stamps smsSentTime. Any other status shows
        // smsError with %N% replaced by the opponent, followed on a new line by first and second in
        // quotes.
        if (this.selectedSms.sendStatus == 0) {
          sendEvent(14);
          this.messageBox.showDialog( Texts.smsOk, 4);
          this.smsSentTime = System.currentTimeMillis();
        } else {
          this.messageBox.showDialog(new StringBuffer().append(Button.replaceTag(Texts.smsError, "%N%", this.selectedSms.address)).append("\n").append("\"")
            .append(this.selectedSms.prefix).append(" ").append(this.selectedSms.body).append("\"").toString(), 4);
        }
      }
    } else if (this.smsPage == 3) {
      if (!this.menu.selecting) {
        handleToolbarKeys();
        if (this.screen.input.consumeUp()) {
          if ((this.smsCategories.size() > 0) && (this.selectedIndex > 1)) {
            this.selectedIndex -= 1;
            this.scrollStartTime = System.currentTimeMillis();
            this.marqueeOffset = 0;
            this.scrollDirection = 1;
          }
        }
        if (this.screen.input.consumeDown()) {
          if ((this.smsCategories.size() > 0) && (this.selectedIndex < this.smsCategories.size())) {
            this.selectedIndex += 1;
            this.scrollStartTime = System.currentTimeMillis();
            this.marqueeOffset = 0;
            this.scrollDirection = 1;
          }
        }
        if (GameScreen.isLeftSoftHeld(this.screen)) {
          GameScreen.resetKeys(this.screen);
          // Nothing is picked while no catalog entry is selected.
          if (this.selectedIndex > 0) {
            NamedId catalogEntry = (NamedId)this.smsCategories.elementAt(this.selectedIndex - 1);
            this.chosenSmsCategory = catalogEntry.code;
            this.shownSmsOffers.removeAllElements();
            if (this.smsOffers.size() > 0) {
              for (int i = 0; i < this.smsOffers.size(); i++) {
                SmsMessage sms;
                  // Keeps entries whose category equals the chosen code, plus category 0 entries, which
                  // appear under every catalog entry. Example: code 3 with levels 3, 0 and 5 keeps
                  // the first two.
                  if (((sms = (SmsMessage)this.smsOffers.elementAt(i)).category == catalogEntry.code) || (sms.category == 0)) {
                    this.shownSmsOffers.addElement(sms);
                }
              }
            }
            this.scrollStartTime = System.currentTimeMillis();
            this.marqueeOffset = 0;
            this.scrollDirection = 1;
            this.selectedIndex = 0;
            this.smsPage = 1;
            // Overrides the assignment above: the list starts on its first entry, or on 0 when the
            // filter found nothing.
            this.selectedIndex = (this.shownSmsOffers.size() == 0 ? 0 : 1);
          }
        }
        // Right soft has no action in the catalog, but its press is still consumed.
        if (GameScreen.isRightSoftHeld(this.screen)) {
          GameScreen.resetKeys(this.screen);
        }
      } else {
        handleInput();
      }
    }
  }

  /**
   * Input tick for the mails screen: clamped up and down movement, the menu key to prompt
   * about the selected Choice, and right soft to open the menu.
   */
  private void handleMailInput() {
    if (!this.menu.selecting) {
      handleToolbarKeys();
      if ((GameScreen.isMenuHeld(this.screen)) && 
        (this.mails.size() > 0) && (this.selectedIndex > 0) && (this.selectedIndex <= this.mails.size())) {
        // The selected Choice's code is kept in targetId for whatever answers the mailDelete
        // prompt.
        this.targetId = ((TimestampedMessage)this.mails.elementAt(this.selectedIndex - 1)).id;
        this.messageBox.showDialog(Texts.mailDelete, 5);
      }

      if (this.screen.input.consumeUp()) {
        if ((this.mails.size() > 0) && (this.selectedIndex > 1)) {
          this.selectedIndex -= 1;
          this.scrollStartTime = System.currentTimeMillis();
          this.marqueeOffset = 0;
          this.scrollDirection = 1;
        }
      }
      if (this.screen.input.consumeDown()) {
        if ((this.mails.size() > 0) && (this.selectedIndex < this.mails.size())) {
          this.selectedIndex += 1;
          this.scrollStartTime = System.currentTimeMillis();
          this.marqueeOffset = 0;
          this.scrollDirection = 1;
        }
      }
      if (GameScreen.isLeftSoftHeld(this.screen)) {
        GameScreen.resetKeys(this.screen);
      }
      if (GameScreen.isRightSoftHeld(this.screen)) {
        GameScreen.resetKeys(this.screen);
        // answerMailButton is turned off only for a valid selection whose count is 0 or less; with no
        // valid selection it stays on.
        this.answerMailButton.enabled = true;
        TimestampedMessage mail;
        if ((this.mails.size() > 0) && (this.selectedIndex > 0) && (this.selectedIndex <= this.mails.size()) && 
          ((mail = (TimestampedMessage)this.mails.elementAt(this.selectedIndex - 1)).senderId <= 0)) {
          this.answerMailButton.enabled = false;
        }

        this.menu.setSelecting(true);
        return;
      }
    } else {
      handleInput();
    }
  }

  /**
   * Input tick for the scrolling text screen.
   */
  private void handleMainInput() {
    // Each held up or down key scrolls textScroller by one line height of font 0.
    if ((GameScreen.isUpHeld(this.screen)) || (GameScreen.isKey2Held(this.screen))) this.textScroller.scroll(-BitmapFont.getLineHeight(0));
    if ((GameScreen.isDownHeld(this.screen)) || (GameScreen.isKey8Held(this.screen))) this.textScroller.scroll(BitmapFont.getLineHeight(0));
    // Left soft asks the platform to open newVersionUrl; any failure is ignored, and the midlet quits
    // either way.
    if (GameScreen.isLeftSoftHeld(this.screen)) { GameScreen.resetKeys(this.screen); try { this.screen.midlet.platformRequest(this.newVersionUrl); }
      catch (Exception ignored) {  }
      this.screen.midlet.quit();
    }
    // Right soft pushes the categories, then opens menu 28 with kind 21 for an admin or menu 8
    // with kind 1 otherwise. It restarts the timers and sends event 5 when downloadQueue is empty,
    // event 11 when it holds items.
    if (GameScreen.isRightSoftHeld(this.screen)) { GameScreen.resetKeys(this.screen); fillToolbar();
    if (this.isAdmin) { this.tabBar.selectByKind(21);
    openMenu(28); }
    else {
      this.tabBar.selectByKind(1);
      openMenu(8);
    }
    resetTimers();
    if (this.downloadQueue.size() == 0) sendEvent(5);
    else sendEvent(11); }
  }

  /**
   * Input tick for the stage list, which, unlike the other lists, wraps around.
   */
  private void handleUsersInput() {
    if (!this.menu.selecting)
    {
      handleToolbarKeys();
      if (this.screen.input.consumeUp()) {
        if (this.locationPlayers.size() > 0) {
          // Example with 4 entries: up from 1 goes to 4, and down from 4 goes to 1.
          if (this.selectedIndex > 1) this.selectedIndex -= 1; else {
            this.selectedIndex = this.locationPlayers.size();
          }

          this.scrollStartTime = System.currentTimeMillis();
          this.marqueeOffset = 0;
          this.scrollDirection = 1;
        } }
      if (this.screen.input.consumeDown()) {
        if (this.locationPlayers.size() > 0) {
          if (this.selectedIndex < this.locationPlayers.size()) this.selectedIndex += 1; else {
            this.selectedIndex = 1;
          }
          this.scrollStartTime = System.currentTimeMillis();
          this.marqueeOffset = 0;
          this.scrollDirection = 1;
        } }
      if (GameScreen.isLeftSoftHeld(this.screen)) {
        GameScreen.resetKeys(this.screen);
      }
      if (GameScreen.isRightSoftHeld(this.screen)) {
        GameScreen.resetKeys(this.screen);
        if (this.locationPlayers.size() > 0) {
          // With selectedIndex 0, selectedPlayer keeps its earlier value.
          if ((this.locationPlayers.size() > 0) && (this.selectedIndex > 0)) {
            this.selectedPlayer = ((Entity)this.locationPlayers.elementAt(this.selectedIndex - 1));
          }
          // Choosing the stage with the current id opens no menu; the press is consumed and
          // nothing else happens.
          if (this.selectedPlayer.id != this.ownPlayerId) {
            this.menu.clear();
            // moderationButton and menuSeparator are offered only when moderatorLevel is positive.
            if (this.moderatorLevel > 0) {
              this.menu.addItem(this.moderationButton);
              this.menu.addItem(this.menuSeparator);
            }
            // Stage kind picks three of playerMailButton to playerToNeutralButton: 0 gives A, B, C; 1 gives A, C, D; 2
            // gives A, B, D. Any other kind gets only playerProfileButton.
            switch (this.selectedPlayer.kind) {
            case 0:
              this.menu.addItem(this.playerMailButton);
              this.menu.addItem(this.playerToFriendButton);
              this.menu.addItem(this.playerToEnemyButton);
              break;
            case 1:
              this.menu.addItem(this.playerMailButton);
              this.menu.addItem(this.playerToEnemyButton);
              this.menu.addItem(this.playerToNeutralButton);
              break;
            case 2:
              this.menu.addItem(this.playerMailButton);
              this.menu.addItem(this.playerToFriendButton);
              this.menu.addItem(this.playerToNeutralButton);
            }
            this.menu.addItem(this.playerProfileButton);
            this.menu.setSelecting(true);
            return;
          }
        }
      }
    } else {
      handleInput();
    }
  }

    /*
     * Per-frame input handling for a family of list, text and form sub-screens, plus a few drawing
     * helpers. Each update method first checks menu.selecting. When the pop-up menu is open, all input
     * goes to handleInput. Otherwise the method reads key state from the owning GameScreen and does
     * one of three things: moves a 1-based selectedIndex or a clamped contentOffset, opens the menu,
     * or leaves through goBack or openMenu. Selection moves also restart the marquee state
     * (scrollStartTime, marqueeOffset, scrollDirection), which scrollText then advances against the last
     * paint time. Every soft-key or fire action calls GameScreen.resetKeys before acting on the press.
     */

	/**
	 * Moves the text one text line per frame while down/8 or up/2 is held. Example with
	 * contentHeight 300, boxHeight 200 and text height 12: the offset steps 0, -12, ... -96, then
	 * -108 would leave 192 visible, so it is clamped to -100, the last position that still fills
	 * the box.
	 */
	private void updateScrolling() {
		if (!this.menu.selecting) {
			this.handleToolbarKeys();
			if (this.contentHeight > this.boxHeight) {
				if (GameScreen.isDownHeld(this.screen) || GameScreen.isKey8Held(this.screen)) {
					this.contentOffset -= BitmapFont.getTextHeight();
					if (this.contentHeight + this.contentOffset < this.boxHeight) {
						this.contentOffset = this.boxHeight - this.contentHeight;
					}
				}

				if (GameScreen.isUpHeld(this.screen) || GameScreen.isKey2Held(this.screen)) {
					this.contentOffset += BitmapFont.getTextHeight();
					if (this.contentOffset > 0) {
						this.contentOffset = 0;
					}
				}
			}

			// Both soft keys are only consumed here; neither changes the screen.
			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Picks an entry of contacts. The index only moves when the list is non-empty and stays
	 * within 1..size.
	 */
	private void handleContactsInput() {
		if (!this.menu.selecting) {
			this.handleToolbarKeys();
			if (this.screen.input.consumeUp() && this.contacts.size() > 0 && this.selectedIndex > 1) {
				--this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.marqueeOffset = 0;
				this.scrollDirection = 1;
			}

			if (this.screen.input.consumeDown() && this.contacts.size() > 0 && this.selectedIndex < this.contacts.size()) {
				++this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.marqueeOffset = 0;
				this.scrollDirection = 1;
			}

			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				// Cleared first so that, with nothing selected, the menu opens with no stale stage
				// from an earlier pick.
				this.selectedPlayer = null;
				if (this.contacts.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.contacts.size()) {
					// Entries are cast to LabelItem and stored in the Entity-typed selectedPlayer
					// before the menu opens, so menu actions can act on the chosen entry.
					this.selectedPlayer = (LabelItem) this.contacts.elementAt(this.selectedIndex - 1);
				}

				this.menu.setSelecting(true);
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Same selection rules as handleContactsInput, over visitHistory; left soft leaves through
	 * goBack, and right soft only clears keys without opening the menu.
	 */
	private void updateSelectWithExit() {
		if (!this.menu.selecting) {
			this.handleToolbarKeys();
			if (this.screen.input.consumeUp() && this.visitHistory.size() > 0 && this.selectedIndex > 1) {
				--this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.marqueeOffset = 0;
				this.scrollDirection = 1;
			}

			if (this.screen.input.consumeDown() && this.visitHistory.size() > 0 && this.selectedIndex < this.visitHistory.size()) {
				++this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.marqueeOffset = 0;
				this.scrollDirection = 1;
			}

			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.goBack();
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Swaps two elements in place. A null vector or any index outside 0..size-1 makes it a silent
	 * no-op, so callers may pass unchecked neighbours.
	 */
	private static void swapElements(Vector vector, int indexA, int indexB) {
		if (vector != null && indexA >= 0 && indexB >= 0 && indexA < vector.size() && indexB < vector.size()) {
			Object temp = vector.elementAt(indexA);
			vector.setElementAt(vector.elementAt(indexB), indexA);
			vector.setElementAt(temp, indexB);
		}

	}

	/**
	 * Lets the user reorder categories: up/down move the selection, key 3/9 carry the selected
	 * entry with it, and left soft commits. Unlike the other list handlers it does not call
	 * handleToolbarKeys.
	 */
	private void updateReorderList() {
		if (!this.menu.selecting) {
			if (this.screen.input.consumeUp() && this.categories.size() > 0 && this.selectedIndex > 1) {
				--this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.marqueeOffset = 0;
				this.scrollDirection = 1;
			}

			if (this.screen.input.consumeDown() && this.categories.size() > 0 && this.selectedIndex < this.categories.size()) {
				++this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.marqueeOffset = 0;
				this.scrollDirection = 1;
			}

			// Moves the selected entry one place up.
			if (GameScreen.isKey3Held(this.screen)) {
				GameScreen.resetKeys(this.screen);
				// Because selectedIndex is 1-based, decrementing first makes selectedIndex-1 and
				// selectedIndex the element indices of the new and old positions. Example:
				// selectedIndex 3 (element 2) becomes 2 and swap(1,2) moves the entry to index 1,
				// where the selection now points.
				if (this.categories.size() > 0 && this.selectedIndex > 1) {
					--this.selectedIndex;
					swapElements(this.categories, this.selectedIndex - 1, this.selectedIndex);
					this.scrollStartTime = System.currentTimeMillis();
					this.marqueeOffset = 0;
					this.scrollDirection = 1;
				}
			}

			// Moves the selected entry one place down.
			if (GameScreen.isKey9Held(this.screen)) {
				GameScreen.resetKeys(this.screen);
				// Mirror of the move up: selectedIndex 2 (element 1) becomes 3 and swap(1,2) moves
				// the entry to index 2, so the highlight follows it.
				if (this.categories.size() > 0 && this.selectedIndex < this.categories.size()) {
					++this.selectedIndex;
					swapElements(this.categories, this.selectedIndex - 2, this.selectedIndex - 1);
					this.scrollStartTime = System.currentTimeMillis();
					this.marqueeOffset = 0;
					this.scrollDirection = 1;
				}
			}

			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				// The reordered categories are pushed to the engine before the menu selection and
				// menu switch, so the next menu sees the new order.
				this.fillToolbar();
				this.tabBar.selectByKind(17);
				this.openMenu(21);
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.menu.setSelecting(true);
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Dispatches on subState: 1 is a screen with no list, while 4 and 5 page through giftList
	 * and opponentStats with scrollUp/scrollDown. Any other value ignores input entirely, including
	 * handleInput when the menu is open.
	 */
	private void updateByState() {
		switch(this.subState) {
			default:
				break;
			case 1:
				if (!this.menu.selecting) {
					if (GameScreen.isRightSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.menu.setSelecting(true);
					}

					if (GameScreen.isLeftSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.goBack();
					}
				} else {
					this.handleInput();
				}
				break;
			case 4:
				if (!this.menu.selecting) {
					this.handleToolbarKeys();
					if (this.screen.input.consumeUp()) {
						this.scrollUp(this.giftList);
					}

					if (this.screen.input.consumeDown()) {
						this.scrollDown(this.giftList);
					}

					if (GameScreen.isRightSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.menu.setSelecting(true);
					}

					if (GameScreen.isLeftSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.goBack();
					}
				} else {
					this.handleInput();
				}
				break;
			case 5:
				if (!this.menu.selecting) {
					this.handleToolbarKeys();
					if (this.screen.input.consumeUp()) {
						this.scrollUp(this.opponentStats);
					}

					if (this.screen.input.consumeDown()) {
						this.scrollDown(this.opponentStats);
					}

					if (GameScreen.isRightSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.menu.setSelecting(true);
					}

					if (GameScreen.isLeftSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.goBack();
					}
				} else {
					this.handleInput();
				}
		}

	}

	/**
	 * Same clamped line scrolling as updateScrolling, but without handleToolbarKeys, and left
	 * soft leaves through goBack.
	 */
	private void updateScrollCancel() {
		if (!this.menu.selecting) {
			if (this.boxHeight < this.contentHeight) {
				if (GameScreen.isDownHeld(this.screen) || GameScreen.isKey8Held(this.screen)) {
					this.contentOffset -= BitmapFont.getTextHeight();
					if (this.contentHeight + this.contentOffset < this.boxHeight) {
						this.contentOffset = this.boxHeight - this.contentHeight;
					}
				}

				if (GameScreen.isUpHeld(this.screen) || GameScreen.isKey2Held(this.screen)) {
					this.contentOffset += BitmapFont.getTextHeight();
					if (this.contentOffset > 0) {
						this.contentOffset = 0;
					}
				}
			}

			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.goBack();
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Runs the three-phase npcPage screen; each phase switch recomputes the box rectangle from skin
	 * region sizes and the 176x220 area, and resets the text scroll to the top.
	 */
	private void updateMode() {
		if (!this.menu.selecting) {
			if (this.npcPage == 1) {
				if (this.contentHeight > this.boxHeight) {
					if (GameScreen.isDownHeld(this.screen) || GameScreen.isKey8Held(this.screen)) {
						this.contentOffset -= BitmapFont.getTextHeight();
						if (this.contentHeight + this.contentOffset < this.boxHeight) {
							this.contentOffset = this.boxHeight - this.contentHeight;
						}
					}

					if (GameScreen.isUpHeld(this.screen) || GameScreen.isKey2Held(this.screen)) {
						this.contentOffset += BitmapFont.getTextHeight();
						if (this.contentOffset > 0) {
							this.contentOffset = 0;
						}
					}
				}

				if (GameScreen.isLeftSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					this.fillToolbar();
					this.tabBar.selectByKind(1);
					this.openMenu(8);
				}

				if (GameScreen.isRightSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					// Phase 2 opens only when there are items; with none, right soft just clears
					// keys.
					if (this.npcOptions != null && this.npcOptions.size() > 0) {
						this.npcPage = 2;
						// In phase 2 the box starts below skin regions 2, 3 and 4 and loses
						// regions 3 and 4 twice in height, leaving room for the numbered list
						// above it.
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2;
						this.boxY = 0 + this.screen.headerHeight + this.skin.getRegionHeight(2) + this.skin.getRegionHeight(3) + this.skin.getRegionHeight(4) + 2;
						this.boxWidth = FRAME_WIDTH - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4;
						this.boxHeight = FRAME_HEIGHT - this.screen.headerHeight - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(4) - (this.skin.getRegionHeight(3) << 1) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						if (this.textScroller != null) {
							this.textScroller = null;
						}

						this.tabBar.clear();

						int lineCount;
						// Each item i gets kind -(i+1) and label " i+1 ", so a selected kind maps
						// back to an index with -(kind+1). Example: the second item has kind -2
						// and label " 2 ", and -(-2+1) = 1.
						for (lineCount = 0; lineCount < this.npcOptions.size(); ++lineCount) {
							this.tabBar.addItem(-(lineCount + 1), new StringBuffer().append(" ").append(lineCount + 1).append(" ").toString());
						}

						Unit unit;
						// Builds a scroller holding only the first item's name; its height is the
						// wrapped line count times the font's line height at the phase-2 box
						// width.
						lineCount = BitmapFont.countWrappedLines(0, (unit = (Unit) this.npcOptions.elementAt(0)).name, this.boxWidth) * BitmapFont.getLineHeight(0);
						NamedEntry[] entries = new NamedEntry[]{new NamedEntry(unit.name, this.boxWidth, lineCount)};
						this.textScroller = new ListScroller(entries, true);
						this.textScroller.setViewport(this.boxWidth, this.boxHeight);
					}
				}
			} else if (this.npcPage == 2) {
				this.handleToolbarKeys();
				// Scrolls the phase-2 text by one font line per frame in either direction; any
				// limit is left to ListScroller.
				if (GameScreen.isUpHeld(this.screen) || GameScreen.isKey2Held(this.screen)) {
					this.textScroller.scroll(-BitmapFont.getLineHeight(0));
				}

				if (GameScreen.isDownHeld(this.screen) || GameScreen.isKey8Held(this.screen)) {
					this.textScroller.scroll(BitmapFont.getLineHeight(0));
				}

				if (GameScreen.isLeftSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					this.npcPage = 1;
					// Back to phase 1 with the box shifted right and narrowed by 34 pixels;
					// npcOptions and the scroller are kept as they are.
					this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 34;
					this.boxY = 0 + this.screen.headerHeight + this.skin.getRegionHeight(2) + 2;
					this.boxWidth = FRAME_WIDTH - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 34;
					this.boxHeight = FRAME_HEIGHT - this.screen.headerHeight - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
					this.contentHeight = 0;
					this.contentOffset = 0;
				}

				if (GameScreen.isRightSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					Unit unit;
					// Looks up the item through the menu's selected kind, which relies on the
					// kinds added when phase 2 opened. Codes 1, 2, 3, 7 and 8 each take a
					// different path, and any other code does nothing.
					if ((unit = (Unit) this.npcOptions.elementAt(-(this.tabBar.getSelectedKind() + 1))).code == 1) {
						// Code 1 enters phase 3: a full-width box, no selection, a menu holding
						// npcBuyButton and npcGoodsInfoButton, and an emptied shopGoods, before event 127
						// is sent.
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2;
						this.boxY = 0 + this.screen.headerHeight + this.skin.getRegionHeight(2) + 2;
						this.boxWidth = FRAME_WIDTH - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4;
						this.boxHeight = FRAME_HEIGHT - this.screen.headerHeight - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						this.selectedIndex = 0;
						this.scrollStartTime = System.currentTimeMillis();
						this.marqueeOffset = 0;
						this.scrollDirection = 1;
						this.npcPage = 3;
						this.menu.clear();
						this.menu.addItem(this.npcBuyButton);
						this.menu.addItem(this.npcGoodsInfoButton);
						this.resetTimers();
						this.shopGoods.removeAllElements();
						this.sendEvent(127);
					} else if (unit.code == 2) {
						GameScreen.resetKeys(this.screen);
						this.npcPage = 1;
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 32;
						this.boxY = 0 + this.screen.headerHeight + this.skin.getRegionHeight(2) + 2;
						this.boxWidth = FRAME_WIDTH - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 32;
						this.boxHeight = FRAME_HEIGHT - this.screen.headerHeight - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						this.npcOptions.removeAllElements();
						this.npcText = "";
						this.lastChoice = 2;
						this.resetTimers();
						this.sendEvent(132);
					} else if (unit.code == 7) {
						GameScreen.resetKeys(this.screen);
						this.npcPage = 1;
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 32;
						this.boxY = 0 + this.screen.headerHeight + this.skin.getRegionHeight(2) + 2;
						this.boxWidth = FRAME_WIDTH - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 32;
						this.boxHeight = FRAME_HEIGHT - this.screen.headerHeight - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						this.npcOptions.removeAllElements();
						this.npcText = "";
						this.lastChoice = 7;
						this.resetTimers();
						this.sendEvent(132);
					} else if (unit.code == 3) {
						GameScreen.resetKeys(this.screen);
						this.fillToolbar();
						this.tabBar.selectByKind(1);
						this.openMenu(8);
					} else if (unit.code == 8) {
						GameScreen.resetKeys(this.screen);
						this.npcPage = 1;
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 32;
						this.boxY = 0 + this.screen.headerHeight + this.skin.getRegionHeight(2) + 2;
						this.boxWidth = FRAME_WIDTH - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 32;
						this.boxHeight = FRAME_HEIGHT - this.screen.headerHeight - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						this.npcOptions.removeAllElements();
						this.npcGreetingOptions.removeAllElements();
						this.npcText = "";
						this.lastChoice = 8;
						this.resetTimers();
						this.sendEvent(132);
					}
				}
			} else if (this.npcPage == 3) {
				// Phase 3 moves a 1-based selection over shopGoods with the same bounds as the
				// other lists.
				if (this.screen.input.consumeUp() && this.shopGoods.size() > 0 && this.selectedIndex > 1) {
					--this.selectedIndex;
					this.scrollStartTime = System.currentTimeMillis();
					this.marqueeOffset = 0;
					this.scrollDirection = 1;
				}

				if (this.screen.input.consumeDown() && this.shopGoods.size() > 0 && this.selectedIndex < this.shopGoods.size()) {
					++this.selectedIndex;
					this.scrollStartTime = System.currentTimeMillis();
					this.marqueeOffset = 0;
					this.scrollDirection = 1;
				}

				if (GameScreen.isLeftSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					this.npcPage = 1;
					this.npcText = this.npcGreeting;
					// Restores the title and refills npcOptions from npcGreetingOptions. Element
					// references are copied, and the backup vector itself is kept for the next
					// time. An empty or null backup leaves npcOptions unchanged.
					if (this.npcGreetingOptions != null && this.npcGreetingOptions.size() > 0) {
						int index;
						if (this.npcOptions == null) {
							this.npcOptions = new Vector();
						} else {
							this.npcOptions.removeAllElements();
						}

						for (index = 0; index < this.npcGreetingOptions.size(); ++index) {
							Unit unit = (Unit) this.npcGreetingOptions.elementAt(index);
							this.npcOptions.addElement(unit);
						}
					}

					this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 32;
					this.boxY = 0 + this.screen.headerHeight + this.skin.getRegionHeight(2) + 2;
					this.boxWidth = FRAME_WIDTH - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 32;
					this.boxHeight = FRAME_HEIGHT - this.screen.headerHeight - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
					this.contentHeight = 0;
					this.contentOffset = 0;
					this.menu.clear();
				}

				if (GameScreen.isRightSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					// The menu opens only after an entry has been chosen, since selectedIndex
					// starts at 0 on entering phase 3.
					if (this.selectedIndex > 0) {
						this.menu.setSelecting(true);
					}
				}
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Form with three fields cycled by up/down; activeOption wraps 0 to 2 and 2 to 0. Fire opens a
	 * text input for the current field, prefilled with its value.
	 */
	private void updateNameEntry() {
		if (!this.menu.selecting) {
			if (GameScreen.isUpHeld(this.screen) || GameScreen.isKey2Held(this.screen)) {
				GameScreen.resetKeys(this.screen);
				--this.activeOption;
				if (this.activeOption < 0) {
					this.activeOption = 2;
				}
			}

			if (GameScreen.isDownHeld(this.screen) || GameScreen.isKey8Held(this.screen)) {
				GameScreen.resetKeys(this.screen);
				++this.activeOption;
				if (this.activeOption > 2) {
					this.activeOption = 0;
				}
			}

			if (GameScreen.isFireHeld(this.screen) || GameScreen.isKey5Held(this.screen)) {
				GameScreen.resetKeys(this.screen);
				switch(this.activeOption) {
					case 0:
						// Form ids 10, 11 and 12 tell the three fields apart when the input
						// returns; the prompts and command labels come from Texts.
						this.showPasswordForm(10, Texts.toolbarOld, this.oldPassword, Texts.toolbarOk, Texts.toolbarCancel, 15);
						break;
					case 1:
						this.showPasswordForm(11, Texts.toolbarNew, this.newPassword, Texts.toolbarOk, Texts.toolbarCancel, 15);
						break;
					case 2:
						this.showPasswordForm(12, Texts.toolbarRep, this.repeatedNewPassword, Texts.toolbarOk, Texts.toolbarCancel, 15);
				}
			}

			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.fillToolbar();
				this.tabBar.selectByKind(17);
				this.openMenu(21);
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				// The two entered values must match before submitting.
				if (!this.newPassword.equals(this.repeatedNewPassword)) {
					this.messageBox.show(Texts.toolbarPasswordRepErr);
				} else {
					this.resetTimers();
					this.sendEvent(130);
				}
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * List of presentList; left soft is checked before movement, so a goBack still lets the
	 * rest of this frame run. When giftTab is 2, up and down do nothing and only the soft keys
	 * act.
	 */
	private void updateItemList() {
		if (!this.menu.selecting) {
			this.handleToolbarKeys();
			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.goBack();
			}

			switch(this.giftTab) {
				case 2:
					break;
				default:
					if (this.screen.input.consumeUp() && this.presentList.size() > 0 && this.selectedIndex > 1) {
						--this.selectedIndex;
						this.scrollStartTime = System.currentTimeMillis();
						this.marqueeOffset = 0;
						this.scrollDirection = 1;
					}

					if (this.screen.input.consumeDown() && this.presentList.size() > 0 && this.selectedIndex < this.presentList.size()) {
						++this.selectedIndex;
						this.scrollStartTime = System.currentTimeMillis();
						this.marqueeOffset = 0;
						this.scrollDirection = 1;
					}
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.menu.setSelecting(true);
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Minimal screen: left soft goes straight to menu 8 without pushing categories, and right soft
	 * only clears keys.
	 */
	private void updateSimpleMenu() {
		if (!this.menu.selecting) {
			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.openMenu(8);
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Fire closes the bag screen and resets its state. playerAnimState restarts at weaponPhase << 3,
	 * for example 2 gives 16. battleLog is emptied and set to null, so later code must recreate it
	 * before use. icons keeps its length but loses every image.
	 */
	private void onBack() {
		if (GameScreen.isFireHeld(this.screen)) {
			GameScreen.resetKeys(this.screen);
			this.fillToolbar();
			this.tabBar.selectByKind(1);
			this.playerAnimState = this.weaponPhase << 3;
			this.playerAnimStart = 0L;
			this.battleLog.removeAllElements();
			this.battleLog = null;
			this.activeSession = 0;

			for (int index = 0; index < this.icons.length; ++index) {
				this.icons[index] = null;
			}

			this.openMenu(8);
			// The message box is hidden after the menu switch, so nothing it showed stays over the
			// new menu.
			this.messageBox.visible = false;
		}

	}

	private void updateConfirm() {
		if (GameScreen.isLeftSoftHeld(this.screen)) {
			GameScreen.resetKeys(this.screen);
			this.messageBox.visible = false;
			this.sendEvent(50);
			TimestampedMessage entry;
			// Deletes the selected message only when its id equals targetId; event 50 is
			// sent either way.
			if (this.mails.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.mails.size() && (entry = (TimestampedMessage) this.mails.elementAt(this.selectedIndex - 1)).id == this.targetId) {
				this.mails.removeElementAt(this.selectedIndex - 1);
				// Keeps the selection on a valid entry. Example: with 3 entries and selectedIndex
				// 3, removing element 2 leaves size 2 and the index drops to 2; if the list
				// becomes empty it drops to 0.
				if (this.selectedIndex >= this.mails.size()) {
					this.selectedIndex = this.mails.size();
				}
			}

			boolean hasUnread = false;

			int index;
			TimestampedMessage msg;
			// blinkEnabled ends up true when at least one remaining message is unread, and false
			// for an empty list.
			for (index = 0; index < this.mails.size(); ++index) {
				if (!(msg = (TimestampedMessage) this.mails.elementAt(index)).read) {
					hasUnread = true;
					break;
				}
			}

			this.blinkEnabled = hasUnread;
		}

		if (GameScreen.isRightSoftHeld(this.screen)) {
			GameScreen.resetKeys(this.screen);
			this.messageBox.visible = false;
		}

	}

	/**
	 * Resets the clip to the whole 176x220 drawing area after clipped drawing.
	 */
	private static void clipScreen(Graphics graphics) {
		graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
	}

	/**
	 * Draws frame 0's animation of waitSprite at 88,110, the middle of the 176x220 area. waitStartTime
	 * is latched on the first call, with 0 meaning unset, so the animation is timed from when it
	 * first appears.
	 */
	private void drawScrollBar(Graphics graphics) {
		if (this.waitStartTime == 0L) {
			this.waitStartTime = GameScreen.getLastPaintTime(this.screen);
		}

		int offset = this.waitSprite.getStepAt(0, GameScreen.getLastPaintTime(this.screen) - this.waitStartTime, true);
		int spriteIndex = this.waitSprite.getFrame(0, offset);
		this.waitSprite.draw(graphics, spriteIndex, 88, 110, 3);
	}

	// Updates the marquee offset for text wider than the given limit, pausing at each end.
	private void scrollText(String text, int limit, int fontId) {
		int textWidth;
		// Text that fits the limit leaves marqueeOffset untouched; callers reset it to 0 when the
		// selection changes.
		if ((textWidth = BitmapFont.measureText(fontId, text)) > limit) {
			if (this.scrollDirection > 0) {
				if (this.scrollStartTime + this.pauseTime < GameScreen.getLastPaintTime(this.screen)) {
					// After pauseTime the text slides left at 20 pixels per second. Example:
					// pauseTime 1000 and 1500 ms since the start give -(500*20/1000) = -10.
					this.marqueeOffset = -((int) (GameScreen.getLastPaintTime(this.screen) - this.scrollStartTime - this.pauseTime)) * 20 / 1000;
				}

				// Once the text's right edge reaches the limit, the offset is pinned there and the
				// return phase starts from this paint time.
				if (textWidth + this.marqueeOffset <= limit) {
					this.marqueeOffset = limit - textWidth;
					this.scrollDirection = -1;
					this.scrollStartTime = GameScreen.getLastPaintTime(this.screen);
				}
			} else {
				if (this.scrollStartTime + this.scrollInterval < GameScreen.getLastPaintTime(this.screen)) {
					// Waits scrollInterval, then moves back at 20 pixels per second from the pinned
					// offset. Example: limit 100, width 160, scrollInterval 1000 and 2000 ms elapsed
					// give -60 + 20 = -40.
					this.marqueeOffset = limit - textWidth + ((int) (GameScreen.getLastPaintTime(this.screen) - this.scrollStartTime - this.scrollInterval)) * 20 / 1000;
				}

				// On reaching 0 the offset is pinned and the left slide restarts with a fresh
				// pause.
				if (this.marqueeOffset >= 0) {
					this.marqueeOffset = 0;
					this.scrollDirection = 1;
					this.scrollStartTime = GameScreen.getLastPaintTime(this.screen);
				}
			}
		}

	}

	// Fills a box and frames it with the skin's border tiles.
	private void drawBox(Graphics graphics, int ignored, int x, int y, int width, int height, int color) {
		// The fill is drawn first so the border tiles cover its edges. Region 12 tiles run the
		// full top and bottom edges, and region 21 tiles fill the sides between them.
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
		Tile.drawTiledHorizontal(graphics, x, y, x + width, this.skin, 12);
		Tile.drawTiledHorizontal(graphics, x, y + height - this.skin.getRegionHeight(12), x + width, this.skin, 12);
		Tile.drawTiledVertical(graphics, x, y + this.skin.getRegionHeight(12), y + height - this.skin.getRegionHeight(12), this.skin, 21);
		Tile.drawTiledVertical(graphics, x + width - this.skin.getRegionWidth(21), y + this.skin.getRegionHeight(12), y + height - this.skin.getRegionHeight(12), this.skin, 21);
	}

    /*
     * Draws the parts of a fixed 176×220 screen from numbered regions of two sprite sheets. These
     * parts are a background with a softkey footer, a framed header strip, a column of three tabs, a
     * list of rows sized by button kind and cursor, labelled bars, progress bars, and amounts split
     * into three parts with icons. drawCharacterScreen and drawFrame both fill the whole screen and build
     * the same footer. drawFrame returns the y where content below its header starts. The text helpers
     * push a clip, narrow it to a bar's interior and pop it, so the caller's clip comes back
     * unchanged. Animation time comes from the shared GameScreen held in clock and is measured from
     * playerAnimStart.
     */

    private void drawMenuItems(Graphics graphics, int x, int bottom)
    {
        // The first pass walks upward from bottom, subtracting each enabled row's height so the
        // list ends exactly at bottom. For example, two rows of non-zero kind with region 6 height
        // 20 and one kind 0 row with region 34 height 8 give y = 200 - 48 = 152 when bottom is
        // 200.
        int y = bottom;
        for (int index = 0; index < menu.size(); index++)
        {
            Button button;
            if (!(button = (Button)menu.items.elementAt(index)).enabled)
            {
                continue;
            }
            if (button.kind != 0)
            {
                y -= skin.getRegionHeight(6);
            } else
            {
                y -= skin.getRegionHeight(34);
            }
        }

        // Rows span x 66 to 176, 110 pixels. The left and right caps take their own widths and the
        // middle is tiled between them.
        int left = 66 + skin.getRegionWidth(6);
        int middleWidth = 110 - skin.getRegionWidth(6) - skin.getRegionWidth(7);
        int rowHeight = skin.getRegionHeight(6);
        for (int index = 0; index < menu.size(); index++)
        {
            Button button;
            if (!(button = (Button)menu.items.elementAt(index)).enabled)
            {
                continue;
            }
            // Rows not under the cursor use regions 6–8 for non-zero kind or 34–36 for kind 0. The
            // cursor row always uses regions 9–11.
            if (index != menu.cursor)
            {
                if (button.kind != 0)
                {
                    skin.drawRegion(graphics, 6, 66, y);
                    skin.drawRegion(graphics, 7, FRAME_WIDTH - skin.getRegionWidth(7), y);
                    Tile.drawTiledHorizontal(graphics, left, y, left + middleWidth, skin, 8);
                } else
                {
                    skin.drawRegion(graphics, 34, 66, y);
                    skin.drawRegion(graphics, 35, FRAME_WIDTH - skin.getRegionWidth(35), y);
                    Tile.drawTiledHorizontal(graphics, left, y, left + middleWidth, skin, 36);
                }
            } else
            {
                skin.drawRegion(graphics, 9, 66, y);
                skin.drawRegion(graphics, 10, FRAME_WIDTH - skin.getRegionWidth(10), y);
                Tile.drawTiledHorizontal(graphics, left, y, left + middleWidth, skin, 11);
            }
            // The advance uses the kind, not the drawn regions, so it matches the heights summed
            // in the first pass and the list still ends at bottom.
            if (button.kind != 0)
            {
                y += rowHeight;
            } else
            {
                y += skin.getRegionHeight(34);
            }
            // Kind 0 rows and rows with a null label get no text, so kind 0 rows only add their
            // height.
            if (button.kind == 0 || button.label == null)
            {
                continue;
            }
            int textStyle;
            if (index == menu.cursor)
            {
                textStyle = 0;
            } else
            {
                textStyle = 1;
            }
            // Anchor 33 is HCENTER|BOTTOM, and y now holds the row's bottom edge. The x value 121
            // is the row's midpoint, (66 + 176) / 2.
            BitmapFont.drawTextWithFont(button.label, 121, y, 33, textStyle);
        }

    }

    private void drawLabeledBar(Graphics graphics, int x, int y, int width, boolean highlighted, String text)
    {
        // Each style uses three regions from base: left cap, right cap, then the tiled middle.
        int base = highlighted ? 18 : 15;
        skin.drawRegion(graphics, base, x, y);
        int rightX = x + width - skin.getRegionWidth(base + 1);
        skin.drawRegion(graphics, base + 1, rightX, y);
        Tile.drawTiledHorizontal(graphics, x + skin.getRegionWidth(base), y, rightX, skin, base + 2);
        if (text != null)
        {
            // The clip is narrowed to the middle section so long text is cut off before the caps.
            // Push and pop restore the caller's clip afterwards.
            ClipStack.pushClip(graphics);
            graphics.setClip(x + skin.getRegionWidth(base), y, width - skin.getRegionWidth(base) - skin.getRegionWidth(base + 1), skin.getRegionHeight(base + 2));
            // Anchor 17 is HCENTER|TOP. The text is centred vertically by subtracting half the
            // font's line height from the cap's midpoint.
            BitmapFont.drawTextWithFont(text, x + width / 2, y + skin.getRegionHeight(base) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
            ClipStack.popClip(graphics);
        }
    }

    private void drawProgressBar(Graphics graphics, int x, int y, int width, String text, int style, int value, int max)
    {
        // Each style owns six regions of barSkin: fillBase to fillBase + 2 are the fill's caps and
        // middle, and the next three are the frame's. The bar always spans x 32 to 144, 112
        // pixels.
        int fillBase = style * 6;
        int frameBase = fillBase + 3;
        barSkin.drawRegion(graphics, frameBase, 32, y);
        int frameRight = 144 - barSkin.getRegionWidth(frameBase + 2);
        barSkin.drawRegion(graphics, frameBase + 2, frameRight, y);
        Tile.drawTiledHorizontal(graphics, 32 + barSkin.getRegionWidth(frameBase), y, frameRight, barSkin, frameBase + 1);
        // Scales value to the 112-pixel track; for example, value 30 of max 120 gives 28. A max of
        // zero throws ArithmeticException.
        int fillWidth = value * 112 / max;
        int fillRight = 144 - barSkin.getRegionWidth(fillBase + 2);
        // A fill of zero or less draws only the frame and text.
        if (fillWidth > 0)
        {
            ClipStack.pushClip(graphics);
            graphics.setClip(32, y, fillWidth, barSkin.getRegionHeight(fillBase + 2));
            barSkin.drawRegion(graphics, fillBase, 32, y);
            // If the fill is no wider than the left cap, only the clipped cap is drawn.
            if (fillWidth > barSkin.getRegionWidth(fillBase))
            {
                // Once the fill reaches the right cap's start, the whole middle and the right cap
                // are drawn and the clip cuts them at the fill's end. For example, with fillRight
                // 140 and fillWidth 110, 140 < 142, so the cap is drawn and shown up to x 142.
                if (fillRight < fillWidth + 32)
                {
                    Tile.drawTiledHorizontal(graphics, 32 + barSkin.getRegionWidth(fillBase), y, fillRight, barSkin, fillBase + 1);
                    barSkin.drawRegion(graphics, fillBase + 2, fillRight, y);
                } else
                {
                    Tile.drawTiledHorizontal(graphics, 32 + barSkin.getRegionWidth(fillBase), y, fillWidth + 32, barSkin, fillBase + 1);
                }
            }
            ClipStack.popClip(graphics);
        }
        ClipStack.pushClip(graphics);
        graphics.setClip(32 + barSkin.getRegionWidth(frameBase), y, 112 - barSkin.getRegionWidth(frameBase) - barSkin.getRegionWidth(frameBase + 2), barSkin.getRegionHeight(frameBase + 1));
        // The value 88 is the bar's midpoint, (32 + 144) / 2.
        BitmapFont.drawTextWithFont(text, 88, y + barSkin.getRegionHeight(frameBase) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        ClipStack.popClip(graphics);
    }

    private void drawCharacterScreen(Graphics graphics)
    {
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        graphics.setColor(2499093);
        graphics.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        // The footer is three bands stacked upward from the screen bottom: region 2, the softkey
        // row in region 5, then region 3.
        int footerY = FRAME_HEIGHT - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, 0, footerY, FRAME_WIDTH, skin, 2);
        int softkeyY = footerY + skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(graphics, 0, softkeyY, FRAME_WIDTH, skin, 5);
        // Anchors 20 (LEFT|TOP) and 24 (RIGHT|TOP) keep the two softkey labels 5 pixels inside
        // each screen edge.
        BitmapFont.drawTextWithFont(Texts.toolbarBack, 5, softkeyY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 20, 0);
        BitmapFont.drawTextWithFont(Texts.toolbarRegistration, 171, softkeyY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 24, 0);
        Tile.drawTiledHorizontal(graphics, 0, softkeyY + skin.getRegionHeight(5), FRAME_WIDTH, skin, 3);
        Tile.drawTiledVertical(graphics, 0, 0, footerY, skin, 0);
        Tile.drawTiledVertical(graphics, FRAME_WIDTH - skin.getRegionWidth(1), 0, footerY, skin, 1);
        int left = 0 + skin.getRegionWidth(0);
        int right = FRAME_WIDTH - skin.getRegionWidth(1);
        Tile.drawTiledHorizontal(graphics, left, 0, right, skin, 12);
        Tile.drawTiledHorizontal(graphics, left, footerY - skin.getRegionHeight(12), right, skin, 12);
        // The tabs are 46 pixels wide and start 74 pixels into the interior between the side
        // borders.
        int tabLeft = left + 74;
        int tabRight = tabLeft + 46;

        // Three stacked tabs; the selected one gets arrows and the highlighted background.
        if (tabIndex == 0)
        {
            // The arrows sit 2 pixels outside the tab's side borders, at the same top as the tab.
            skin.drawRegion(graphics, 22, tabLeft - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), 15);
            skin.drawRegion(graphics, 23, tabRight + 2 + skin.getRegionWidth(21), 15);
        }
        // A tab is as tall as regions 2, 5 and 3 together. The next tab starts 5 pixels below its
        // bottom band.
        Tile.drawTiledVertical(graphics, tabLeft - skin.getRegionWidth(21), 15, 15 + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(graphics, tabRight, 15, 15 + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(graphics, tabLeft, 15, tabRight, skin, 2);
        int labelY = 15 + skin.getRegionHeight(2);
        // Region 5 marks the selected tab's label row; region 4 is used for the others.
        Tile.drawTiledHorizontal(graphics, tabLeft, labelY, tabRight, skin, tabIndex == 0 ? 5 : 4);
        BitmapFont.drawTextWithFont(Texts.toolbarRace, (tabLeft + tabRight) / 2, labelY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int tabBottom = labelY + skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, tabLeft, tabBottom, tabRight, skin, 3);
        int tabY = tabBottom + skin.getRegionHeight(3) + 5;

        if (tabIndex == 1)
        {
            skin.drawRegion(graphics, 22, tabLeft - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), tabY);
            skin.drawRegion(graphics, 23, tabRight + 2 + skin.getRegionWidth(21), tabY);
        }
        Tile.drawTiledVertical(graphics, tabLeft - skin.getRegionWidth(21), tabY, tabY + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(graphics, tabRight, tabY, tabY + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(graphics, tabLeft, tabY, tabRight, skin, 2);
        labelY = tabY + skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(graphics, tabLeft, labelY, tabRight, skin, tabIndex == 1 ? 5 : 4);
        BitmapFont.drawTextWithFont(Texts.toolbarSex, (tabLeft + tabRight) / 2, labelY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        tabBottom = labelY + skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, tabLeft, tabBottom, tabRight, skin, 3);
        tabY = tabBottom + skin.getRegionHeight(3) + 5;

        if (tabIndex == 2)
        {
            skin.drawRegion(graphics, 22, tabLeft - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), tabY);
            skin.drawRegion(graphics, 23, tabRight + 2 + skin.getRegionWidth(21), tabY);
        }
        Tile.drawTiledVertical(graphics, tabLeft - skin.getRegionWidth(21), tabY, tabY + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(graphics, tabRight, tabY, tabY + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(graphics, tabLeft, tabY, tabRight, skin, 2);
        labelY = tabY + skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(graphics, tabLeft, labelY, tabRight, skin, tabIndex == 2 ? 5 : 4);
        BitmapFont.drawTextWithFont(Texts.toolbarHear, (tabLeft + tabRight) / 2, labelY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        Tile.drawTiledHorizontal(graphics, tabLeft, labelY + skin.getRegionHeight(5), tabRight, skin, 3);

        drawBox(graphics, 1, left + 5, 15, 44, 88, 5987403);
        clipScreen(graphics);
        // Setting the start on the first paint makes the first elapsed time zero.
        if (playerAnimStart == 0L)
        {
            playerAnimStart = GameScreen.getLastPaintTime(screen);
        }
        int position = playerBodySprite.getStepAt(0, GameScreen.getLastPaintTime(screen) - playerAnimStart, true);
        int offset = playerBodySprite.getFrame(0, position);
        // Four layers are drawn at successive frames from offset. The optional action animation is
        // drawn right after layer 1, at a quarter of that offset, so layers 2 and 3 cover it.
        for (int layer = 0; layer < 4; layer++)
        {
            playerBodySprite.draw(graphics, offset + layer, left - 10, 100, 36);
            if (layer == 1 && activeOption > 0)
            {
                int actionFrame = offset / 4;
                ((AnimatedSprite)hairSprites.elementAt(activeOption - 1)).draw(graphics, actionFrame, left - 10, 100, 36);
            }
        }

        // A race of 0 would index -1 and throw ArrayIndexOutOfBoundsException.
        graphics.drawImage(raceImages[race - 1], left + 10, 110, Graphics.TOP | Graphics.LEFT);
        int textX;
        // The text area starts 5 pixels past the icon's right edge and stops 10 pixels before the
        // right border.
        BitmapFont.setArea(textX = left + (15 + raceImages[race - 1].getWidth()), 110, right - textX - 10, 100);
        String description;
        if (race == 1)
        {
            if (playerIsMale)
            {
                description = Texts.registrManNorth;
            } else
            {
                description = Texts.registrWomanNorth;
            }
        } else
        {
            if (playerIsMale)
            {
                description = Texts.registrManSouth;
            } else
            {
                description = Texts.registrWomanSouth;
            }
        }
        BitmapFont.drawTextBox(description, 0, 20, true);
    }

    private void drawTitleBar(Graphics graphics, String leftSoftLabel, String rightSoftLabel, boolean showToolbar)
    {
        // Always passes true, so the header strip is drawn whatever showToolbar holds.
        drawFrame(graphics, leftSoftLabel, rightSoftLabel, true);
    }

    private int drawFrame(Graphics graphics, String leftSoftLabel, String rightSoftLabel, boolean showToolbar)
    {
        clipScreen(graphics);
        graphics.setColor(2499093);
        graphics.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        int footerY = FRAME_HEIGHT - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, 0, footerY, FRAME_WIDTH, skin, 2);
        int softkeyY = footerY + skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(graphics, 0, softkeyY, FRAME_WIDTH, skin, 5);
        if (leftSoftLabel != null)
        {
            BitmapFont.drawTextWithFont(leftSoftLabel, 5, softkeyY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 20, 0);
        }
        if (rightSoftLabel != null)
        {
            BitmapFont.drawTextWithFont(rightSoftLabel, 171, softkeyY + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 24, 0);
        }
        Tile.drawTiledHorizontal(graphics, 0, softkeyY + skin.getRegionHeight(5), FRAME_WIDTH, skin, 3);
        // The header starts at clock.headerHeight rather than at 0.
        int y = 0 + screen.headerHeight;
        // With showToolbar set, bands 2 and 4 form the header strip, and the tabBar is painted so its
        // bottom edge meets the strip's end.
        if (showToolbar)
        {
            Tile.drawTiledHorizontal(graphics, 0, y, FRAME_WIDTH, skin, 2);
            y += skin.getRegionHeight(2);
            Tile.drawTiledHorizontal(graphics, 0, y, FRAME_WIDTH, skin, 4);
            y += skin.getRegionHeight(4);
            tabBar.paint(graphics, 0, y - tabBar.getThemeHeight(), FRAME_WIDTH);
        }
        Tile.drawTiledHorizontal(graphics, 0, y, FRAME_WIDTH, skin, 3);
        y += skin.getRegionHeight(3);
        Tile.drawTiledVertical(graphics, 0, y, footerY, skin, 0);
        Tile.drawTiledVertical(graphics, FRAME_WIDTH - skin.getRegionWidth(1), y, footerY, skin, 1);
        // The returned y lies just below the closing band 3, and the side borders run from there
        // down to the footer; callers draw their content from this y.
        return y;
    }

    // Width of an amount shown as three parts, each followed by its icon.
    private int measureScore(int amount)
    {
        // Must match drawScore's spacing: each part present adds 2 plus its text width, then 2
        // plus its icon width. The low part's icon gets no trailing 2, just as drawScore stops
        // after it.
        int width = 0;
        int high = amount / 10000;
        int middle = getAmountMiddle(amount);
        // For example, 12345 gives high 1 and low 45. Parts that are zero or negative are skipped,
        // so an amount of 0 measures 0.
        int low = amount % 100;
        if (high > 0)
        {
            width += 2 + BitmapFont.measureText(0, "" + high);
            width += 2 + coinIcons[0].getWidth();
        }
        if (middle > 0)
        {
            width += 2 + BitmapFont.measureText(0, "" + middle);
            width += 2 + coinIcons[1].getWidth();
        }
        if (low > 0)
        {
            width += 2 + BitmapFont.measureText(0, "" + low);
            width += coinIcons[2].getWidth();
        }
        return width;
    }

    private void drawScore(Graphics graphics, int amount, int x, int y)
    {
        int high = amount / 10000;
        int middle = getAmountMiddle(amount);
        int low = amount % 100;
        // Parts are drawn left to right, each advancing x by the same amounts measureScore adds.
        if (high > 0)
        {
            BitmapFont.drawTextWithFont("" + high, x, y, 20, 0);
            x += 2 + BitmapFont.measureText(0, "" + high);
            // Anchor 6 is VCENTER|LEFT, and y plus half the line height is the text line's middle,
            // so each icon is centred on the number just before it.
            graphics.drawImage(coinIcons[0], x, y + BitmapFont.getLineHeight(0) / 2, Graphics.VCENTER | Graphics.LEFT);
            x += 2 + coinIcons[0].getWidth();
        }
        if (middle > 0)
        {
            BitmapFont.drawTextWithFont("" + middle, x, y, 20, 0);
            x += 2 + BitmapFont.measureText(0, "" + middle);
            graphics.drawImage(coinIcons[1], x, y + BitmapFont.getLineHeight(0) / 2, Graphics.VCENTER | Graphics.LEFT);
            x += 2 + coinIcons[1].getWidth();
        }
        if (low > 0)
        {
            BitmapFont.drawTextWithFont("" + low, x, y, 20, 0);
            x += 2 + BitmapFont.measureText(0, "" + low);
            graphics.drawImage(coinIcons[2], x, y + BitmapFont.getLineHeight(0) / 2, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    /*
     * Draws one scrolling list panel inside a given rectangle, where the list kind (1 to 26) picks
     * both the Vector whose size is the row count and the layout used for each row. drawRows first
     * moves listScrollOffset so that the 1-based selectedIndex row stays in view. It then draws only the
     * rows that overlap the rectangle. The selected row gets a framed, filled highlight, and its first
     * text line scrolls sideways using an offset read from marqueeOffset inside a ClipStack push and pop.
     * The panel ends with a scroll bar sized from the total row height. The Vector and images used by
     * the chosen kind must be filled before each call, and its elements must have the class that the
     * kind casts to.
     */
    /**
     * x, y, width and height give the list rectangle, kind picks the data and layout, rowHeight is
     * the pitch of each row and textOffset is the gap from a row's top to its first text line.
     * Rows are stacked from y + 2 plus listScrollOffset; a kind outside 1 to 26 gives a count of
     * zero, so only the scroll bar is drawn.
     */
    private void drawRows(Graphics graphics, int x, int y, int width, int height, int kind, int rowHeight, int textOffset) {
        // Everything drawn below, including the highlight frame, is cut to the list rectangle;
        // per-row clips are pushed on top of this one and popped back to it.
        graphics.setClip(x, y, width, height);
        // Rows start 2 px below the rectangle top, which matches the highlight frame being drawn 2
        // px above each row's y.
        int top = y + 2;
        graphics.setFont(this.font);
        // Stays zero for an unknown kind, which makes the row loop draw nothing and gives the
        // scroll bar an empty content height.
        int count = 0;
        // Kinds that share a Vector (3 and 25 use shopGoods, 8 and 16 use teamOne, 9 and 17 use
        // teamTwo) count the same rows but lay them out differently below.
        switch (kind) {
            case 1: {
                count = buildingList.size();
                break;
            }
            case 2: {
                count = items.size();
                break;
            }
            case 3: {
                count = shopGoods.size();
                break;
            }
            case 4: {
                count = repairList.size();
                break;
            }
            case 5: {
                count = achievements.size();
                break;
            }
            case 6: {
                count = monsterList.size();
                break;
            }
            case 7: {
                count = exitList.size();
                break;
            }
            case 8: {
                count = teamOne.size();
                break;
            }
            case 9: {
                count = teamTwo.size();
                break;
            }
            case 10: {
                count = battleLog.size();
                break;
            }
            case 11: {
                count = goodsList.size();
                break;
            }
            case 12: {
                count = presentList.size();
                break;
            }
            case 13: {
                count = rewardList.size();
                break;
            }
            case 14: {
                count = giftList.size();
                break;
            }
            case 15: {
                count = chatList.size();
                break;
            }
            case 16: {
                count = teamOne.size();
                break;
            }
            case 17: {
                count = teamTwo.size();
                break;
            }
            case 18: {
                count = settingsRows.size();
                break;
            }
            case 19: {
                // The count must come from the same Vector that the kind-19 layout reads for the
                // same smsPage, or elementAt would run past the shorter list.
                if (this.smsPage == 3) {
                    count = smsCategories.size();
                    break;
                }
                count = shownSmsOffers.size();
                break;
            }
            case 20: {
                count = mails.size();
                break;
            }
            case 21: {
                count = locationPlayers.size();
                break;
            }
            case 22: {
                count = contacts.size();
                break;
            }
            case 23: {
                count = visitHistory.size();
                break;
            }
            case 24: {
                count = categories.size();
                break;
            }
            case 25: {
                count = shopGoods.size();
                break;
            }
            case 26: {
                count = opponentStats.size();
            }
        }
        // The offset is left alone when nothing is selected, so a list without a selection keeps
        // whatever scroll it already has.
        if (this.selectedIndex > 0) {
            // Selected row's bottom is below the rectangle: scroll up so that the bottom lines up
            // with it. With rowHeight 20, height 100, selectedIndex 7 and offset 0, 140 > 100
            // gives an offset of -40, which puts row 6 at 80 to 100.
            if (this.selectedIndex * rowHeight + this.listScrollOffset > height) {
                this.listScrollOffset = height - this.selectedIndex * rowHeight;
            } else if ((this.selectedIndex - 1) * rowHeight + this.listScrollOffset < 0) {
                this.listScrollOffset = -(this.selectedIndex - 1) * rowHeight;
            } else if (count * rowHeight >= height && count * rowHeight + this.listScrollOffset < height) {
                this.listScrollOffset = height - count * rowHeight;
            } else if (count * rowHeight < height && this.listScrollOffset != 0) {
                this.listScrollOffset = 0;
            }
        }
        // y of row 0 after scrolling; row r occupies rowBase + r * rowHeight up to rowBase + (r +
        // 1) * rowHeight.
        int rowBase = top + this.listScrollOffset;
        // Icons and text start after the left edge tile plus a 5 px gap, for example x + 4 + 5 = x
        // + 9 when region 28 is 4 px wide.
        int iconX = x + this.skin.getRegionWidth(28) + 5;
        // Leaves room for an edge tile and 5 px on each side, for example 176 - 8 - 10 = 158 for a
        // 176 px rectangle with 4 px tiles.
        int rowWidth = width - (this.skin.getRegionWidth(28) << 1) - 10;
        for (int row = 0; row < count; ++row) {
            // Skips rows that lie wholly above the rectangle, which can happen after scrolling up.
            if (rowBase + (row + 1) * rowHeight < y) continue;
            // Rows only get lower as the loop goes on, so the first row starting below the
            // rectangle ends the loop.
            if (rowBase + row * rowHeight > y + height) break;
            // Horizontal text shift for this row; it stays 0 for every row but the selected one.
            int shift = 0;
            // The highlight frame spans from 2 px above the row top to 2 px above the next row's
            // top. Its left edge is at iconX - edge width - 4, which is x + 1, and its right edge
            // is at iconX + rowWidth.
            if (row + 1 == this.selectedIndex) {
                this.skin.drawRegion(graphics, 24, iconX - this.skin.getRegionWidth(28) - 4, rowBase + row * rowHeight - 2);
                this.skin.drawRegion(graphics, 25, iconX - this.skin.getRegionWidth(28) - 4, rowBase + (row + 1) * rowHeight - 2 - this.skin.getRegionHeight(25));
                this.skin.drawRegion(graphics, 26, iconX + rowWidth, rowBase + row * rowHeight - 2);
                this.skin.drawRegion(graphics, 27, iconX + rowWidth, rowBase + (row + 1) * rowHeight - 2 - this.skin.getRegionHeight(27));
                // Both vertical edges are tiled between the bottom of the top corner and the top
                // of the bottom corner, so the frame fits any rowHeight.
                Tile.drawTiledVertical(graphics, iconX - this.skin.getRegionWidth(28) - 4 + 1, rowBase + row * rowHeight - 2 + this.skin.getRegionHeight(24), rowBase + (row + 1) * rowHeight - 2 - this.skin.getRegionHeight(25), this.skin, 28);
                Tile.drawTiledVertical(graphics, iconX + rowWidth + 2, rowBase + row * rowHeight - 2 + this.skin.getRegionHeight(24), rowBase + (row + 1) * rowHeight - 2 - this.skin.getRegionHeight(25), this.skin, 28);
                int color = graphics.getColor();
                // Fixed RGB fill for the selected row's background, drawn before the row content
                // so that icons and text appear on top of it.
                graphics.setColor(8085556);
                // The fill is rowHeight - 4 tall, leaving a gap inside the frame before the next
                // row.
                graphics.fillRect(iconX, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                // Restores the caller's colour so the row content below is drawn as if no
                // highlight was there.
                graphics.setColor(color);
            }
            // Every layout puts its icon at iconX with anchor 6 (VCENTER | LEFT), centred on y =
            // row top + rowHeight / 2 - 2, which is the middle of the highlight frame. Text starts
            // 2 px after the icon, or at iconX when there is none.
            switch (kind) {
                case 1: {
                    ClothesItem building;
                    if ((building = (ClothesItem)this.buildingList.elementAt(row)).icon != null) {
                        graphics.drawImage(building.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    // For the selected row, the clip is narrowed to the text area right of the
                    // icon, so text shifted by marqueeOffset cannot draw over the icon or past the
                    // row. scrollText receives that visible width, here rowWidth - textX.
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = building.icon != null ? building.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(building.name, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    // The name is offset by shift, so only the selected row's text moves; other
                    // rows get a shift of 0.
                    BitmapFont.drawTextWithFont(building.name, (building.icon != null ? iconX + building.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 2: {
                    ListPanel item;
                    // Two-line item row: the name on top, and rarity/slot on the line below, one
                    // font line height lower.
                    if ((item = (ListPanel)this.items.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    // Both lines use font 1 for worn items and font 0 otherwise.
                    BitmapFont.drawTextWithFont(item.name, (item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, item.worn ? 1 : 0);
                    // The second line is not shifted, so only the name scrolls in the selected row
                    // while rarity/slot stays in place under the clip.
                    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(item.rarity).append("/").append(item.slot).toString(), item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX, rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0), 20, item.worn ? 1 : 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 3: {
                    ListPanel item;
                    if ((item = (ListPanel)this.shopGoods.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    // textX is reused for the name and for the score line, so both start at the
                    // same column right of the icon.
                    int textX = item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX;
                    BitmapFont.drawTextWithFont(item.name, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    int textY = rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0);
                    // drawScore puts the item's cost on the second line at the text column.
                    this.drawScore(graphics, item.cost, textX, textY);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 4: {
                    ListPanel item;
                    if ((item = (ListPanel)this.repairList.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    BitmapFont.drawTextWithFont(item.name, (item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    int textY = rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0);
                    int textX = item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX;
                    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(item.rarity).append("/").append(item.slot).toString(), textX, textY, 20, 0);
                    // Count parts follow rarity/slot after a 10 px gap, and each drawn part moves
                    // nextX past its number, a 2 px gap, its image and another 2 px.
                    int nextX = textX + (10 + BitmapFont.measureText(0, new StringBuffer().append("").append(item.rarity).append("/").append(item.slot).toString()));
                    int major;
                    // getAmountHigh, getAmountMiddle and getAmountLow split item.getCount()
                    // into three numbers. A part is drawn, with its coinIcons marker, only when
                    // it is positive, so zero parts take no space.
                    if ((major = GameScreen2.getAmountHigh(item.getCount())) > 0) {
                        BitmapFont.drawTextWithFont(new StringBuffer().append("").append(major).toString(), nextX, textY, 20, 0);
                        int countX = nextX + (2 + BitmapFont.measureText(0, new StringBuffer().append("").append(major).toString()));
                        // The marker is vertically centred on the middle of the text line (anchor
                        // 6).
                        graphics.drawImage(this.coinIcons[0], countX, textY + BitmapFont.getLineHeight(0) / 2, Graphics.VCENTER | Graphics.LEFT);
                        nextX = countX + (2 + this.coinIcons[0].getWidth());
                    }
                    int minor;
                    if ((minor = GameScreen2.getAmountMiddle(item.getCount())) > 0) {
                        BitmapFont.drawTextWithFont(new StringBuffer().append("").append(minor).toString(), nextX, textY, 20, 0);
                        int countX = nextX + (2 + BitmapFont.measureText(0, new StringBuffer().append("").append(minor).toString()));
                        graphics.drawImage(this.coinIcons[1], countX, textY + BitmapFont.getLineHeight(0) / 2, Graphics.VCENTER | Graphics.LEFT);
                        nextX = countX + (2 + this.coinIcons[1].getWidth());
                    }
                    int patch;
                    if ((patch = GameScreen2.getAmountLow(item.getCount())) > 0) {
                        BitmapFont.drawTextWithFont(new StringBuffer().append("").append(patch).toString(), nextX, textY, 20, 0);
                        int countX = nextX + (2 + BitmapFont.measureText(0, new StringBuffer().append("").append(patch).toString()));
                        graphics.drawImage(this.coinIcons[2], countX, textY + BitmapFont.getLineHeight(0) / 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 5: {
                    Token token;
                    // The icon lookup is guarded by the array length and a null check on every
                    // use, so a Token key beyond questIcons draws a text-only row instead of
                    // failing.
                    if ((token = (Token)this.achievements.elementAt(row)).iconIndex < this.questIcons.length && this.questIcons[token.iconIndex] != null) {
                        graphics.drawImage(this.questIcons[token.iconIndex], iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = token.iconIndex < this.questIcons.length && this.questIcons[token.iconIndex] != null ? this.questIcons[token.iconIndex].getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(token.label, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    BitmapFont.drawTextWithFont(token.label, (token.iconIndex < this.questIcons.length && this.questIcons[token.iconIndex] != null ? iconX + this.questIcons[token.iconIndex].getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 6: {
                    TextEntry entry;
                    if ((entry = (TextEntry)this.monsterList.elementAt(row)).image != null) {
                        graphics.drawImage(entry.image, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = entry.image != null ? entry.image.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        // Scrolls and draws the same composed string, name followed by the level
                        // in brackets, so the marquee width matches what is drawn.
                        this.scrollText(new StringBuffer().append(entry.name).append(" [").append(entry.level).append("]").toString(), rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    BitmapFont.drawTextWithFont(new StringBuffer().append(entry.name).append(" [").append(entry.level).append("]").toString(), (entry.image != null ? iconX + entry.image.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 7: {
                    ClothesItem destination;
                    if ((destination = (ClothesItem)this.exitList.elementAt(row)).icon != null) {
                        graphics.drawImage(destination.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = destination.icon != null ? destination.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(destination.name, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    BitmapFont.drawTextWithFont(destination.name, (destination.icon != null ? iconX + destination.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 8: {
                    Selection sel;
                    Image portrait;
                    // Kinds 8 and 9 lay out the same Selection rows with a label, a progress bar
                    // and state flags; kinds 16 and 17 show the same lists with the label only.
                    if ((portrait = (sel = (Selection)this.teamOne.elementAt(row)).icon) != null) {
                        graphics.drawImage(portrait, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = portrait != null ? portrait.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(sel.label, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    // textX already includes the scroll shift here, so the bar, the count text and
                    // the flags all move together with the selected row's label.
                    int textX = (portrait != null ? iconX + portrait.getWidth() + 2 : iconX) + shift;
                    BitmapFont.drawTextWithFont(sel.label, textX, rowBase + row * rowHeight + textOffset, 20, 0);
                    // Bar width comes from half the battleBackground width minus margins and the skin's
                    // end regions; it does not depend on rowWidth.
                    int barWidth = (this.battleBackground.getWidth() - 6 - this.battleBarSkin.getRegionWidth(4)) / 2 - this.battleBarSkin.getRegionWidth(1) - this.battleBarSkin.getRegionWidth(0);
                    int barY;
                    // barY is the second text line; the bar itself is centred on that line using
                    // the track region's height.
                    int textY = (barY = rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0)) + BitmapFont.getLineHeight(0) / 2 - this.battleBarSkin.getRegionHeight(11) / 2;
                    // The full-width track is always drawn first; the fill is then drawn over it
                    // from the left.
                    Tile.drawTiledHorizontal(graphics, textX, textY, textX + barWidth, this.battleBarSkin, sel.visible2 ? 11 : 7);
                    // The fill is skipped when either value is 0 or less, which also avoids a
                    // division by zero. With barWidth 60, health 3 and maxHealth 4, the fill ends 45 px
                    // in.
                    if (sel.maxHealth > 0 && sel.health > 0) {
                        Tile.drawTiledHorizontal(graphics, textX, textY, textX + barWidth * sel.health / sel.maxHealth, this.battleBarSkin, sel.visible2 ? 10 : 6);
                    }
                    // The health/maxHealth text is placed at the bar's midpoint with anchor 17 on the
                    // bar's line.
                    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(sel.health).append("/").append(sel.maxHealth).toString(), textX + barWidth / 2, barY, 17, 0);
                    // Flags follow the bar with a 2 px gap; textX moves after each flag so that a
                    // dead flag sits after an active one when both are set.
                    if (sel.active) {
                        graphics.drawImage(this.flagIcons[0], textX + barWidth + 2, barY, Graphics.TOP | Graphics.LEFT);
                        textX += this.flagIcons[0].getWidth() + 2;
                    }
                    if (sel.dead) {
                        graphics.drawImage(this.flagIcons[2], textX + barWidth + 2, barY, Graphics.TOP | Graphics.LEFT);
                        textX += this.flagIcons[2].getWidth() + 2;
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 9: {
                    Selection sel;
                    Image portrait;
                    if ((portrait = (sel = (Selection)this.teamTwo.elementAt(row)).icon) != null) {
                        graphics.drawImage(portrait, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = portrait != null ? portrait.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(sel.label, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    int textX = (portrait != null ? iconX + portrait.getWidth() + 2 : iconX) + shift;
                    BitmapFont.drawTextWithFont(sel.label, textX, rowBase + row * rowHeight + textOffset, 20, 0);
                    int barWidth = (this.battleBackground.getWidth() - 6 - this.battleBarSkin.getRegionWidth(4)) / 2 - this.battleBarSkin.getRegionWidth(1) - this.battleBarSkin.getRegionWidth(0);
                    int barY;
                    int textY = (barY = rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0)) + BitmapFont.getLineHeight(0) / 2 - this.battleBarSkin.getRegionHeight(11) / 2;
                    Tile.drawTiledHorizontal(graphics, textX, textY, textX + barWidth, this.battleBarSkin, sel.visible2 ? 11 : 7);
                    if (sel.maxHealth > 0 && sel.health > 0) {
                        Tile.drawTiledHorizontal(graphics, textX, textY, textX + barWidth * sel.health / sel.maxHealth, this.battleBarSkin, sel.visible2 ? 10 : 6);
                    }
                    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(sel.health).append("/").append(sel.maxHealth).toString(), textX + barWidth / 2, barY, 17, 0);
                    if (sel.active) {
                        graphics.drawImage(this.flagIcons[0], textX + barWidth + 2, barY, Graphics.TOP | Graphics.LEFT);
                        textX += this.flagIcons[0].getWidth() + 2;
                    }
                    if (sel.dead) {
                        graphics.drawImage(this.flagIcons[2], textX + barWidth + 2, barY, Graphics.TOP | Graphics.LEFT);
                        textX += this.flagIcons[2].getWidth() + 2;
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 10: {
                    Tile tile = (Tile)this.battleLog.elementAt(row);
                    Image image = null;
                    // image stays null unless the tile kind indexes a non-null icon, and the text
                    // position and clip below depend on that.
                    if (tile.kind < this.icons.length && this.icons[tile.kind] != null) {
                        graphics.drawImage(image = this.icons[tile.kind], iconX + 0, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    Selection owner = tile.owner;
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = image != null ? image.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        // Font 0 is used only for a tile that is not enabled and whose owner id
                        // equals ownPlayerId; every other row uses font 1. The same choice is
                        // passed to scrollText so that the measured width matches the drawn text.
                        this.scrollText(owner.label, rowWidth - textX, !tile.enabled && owner.id == this.ownPlayerId ? 0 : 1);
                        shift = this.marqueeOffset;
                    }
                    // The label sits at the row top without textOffset, so a mirrored tile's
                    // second line fits one line height below it.
                    BitmapFont.drawTextWithFont(owner.label, (image != null ? iconX + image.getWidth() + 2 : iconX) + 0 + shift, rowBase + row * rowHeight, 20, !tile.enabled && owner.id == this.ownPlayerId ? 0 : 1);
                    // Mirrored tiles get a fixed text from Texts on the second line; it is not
                    // shifted.
                    if (tile.mirrored) {
                        int textX = image != null ? iconX + image.getWidth() + 2 : iconX;
                        int textY = rowBase + row * rowHeight + BitmapFont.getLineHeight(0);
                        BitmapFont.drawTextWithFont(Texts.battleLog, textX, textY, 20, 0);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 11: {
                    ListPanel item;
                    if ((item = (ListPanel)this.goodsList.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    BitmapFont.drawTextWithFont(item.name, (item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    // Second line shows stackLimit followed by a fixed Texts suffix; it does not
                    // scroll.
                    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(item.stackLimit).append(Texts.toolbarCount).toString(), item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX, rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 12: {
                    ListPanel item;
                    if ((item = (ListPanel)this.presentList.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    BitmapFont.drawTextWithFont(item.name, (item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 13: {
                    TimestampedLine line;
                    if ((line = (TimestampedLine)this.rewardList.elementAt(row)).icon != null) {
                        graphics.drawImage(line.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = line.icon != null ? line.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(line.sender, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    int textX = line.icon != null ? iconX + line.icon.getWidth() + 2 : iconX;
                    // Only the sender scrolls; the stamp on the second line stays at the unshifted
                    // text column.
                    BitmapFont.drawTextWithFont(line.sender, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    BitmapFont.drawTextWithFont(line.stamp, textX, rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 14: {
                    ChatMessage chat;
                    if ((chat = (ChatMessage)this.giftList.elementAt(row)).icon != null) {
                        graphics.drawImage(chat.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = chat.icon != null ? chat.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(chat.message, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    int textX = chat.icon != null ? iconX + chat.icon.getWidth() + 2 : iconX;
                    // Only the message scrolls; the timestamp on the second line stays fixed under
                    // the same clip.
                    BitmapFont.drawTextWithFont(chat.message, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    BitmapFont.drawTextWithFont(chat.timestamp, textX, rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 15: {
                    MapEntry tileEntry = (MapEntry)this.chatList.elementAt(row);
                    Image image = null;
                    try {
                        // Icon index is iconIndex - 1, so an iconIndex of 0 asks for index -1; that
                        // lands in the catch and leaves image null. Unlike the other kinds, this
                        // icon is top-aligned 2 px below the row top (anchor 20).
                        if ((image = this.guiImagesD[tileEntry.iconIndex - 1]) != null) {
                            graphics.drawImage(image, iconX, rowBase + row * rowHeight + 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    catch (Exception ex) {
                        // entry without a matching icon is drawn without one
                    }
                    // First line: the label with its level in brackets; this is the only line that
                    // scrolls.
                    String line1 = new StringBuffer().append(tileEntry.label).append("[").append(tileEntry.level).append("]").toString();
                    String line2 = new StringBuffer().append(Texts.from).append(" ").append(tileEntry.minLevel).append(" ").append(Texts.to).append(" ").append(tileEntry.maxLevel).append(" ").append(tileEntry.teamSize).append("x").append(tileEntry.teamSize).toString();
                    // Third line shows playerCount / maxPlayers.
                    String line3 = new StringBuffer().append("").append(tileEntry.playerCount).append(" / ").append(tileEntry.maxPlayers).toString();
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = image != null ? image.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(line1, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    BitmapFont.drawTextWithFont(line1, (image != null ? iconX + image.getWidth() + 2 : iconX) + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                    }
                    BitmapFont.drawTextWithFont(line2, iconX + 0, rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0), 20, 0);
                    BitmapFont.drawTextWithFont(line3, iconX + 0, rowBase + row * rowHeight + textOffset + (BitmapFont.getLineHeight(0) << 1), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 16: {
                    Selection sel;
                    Image portrait;
                    if ((portrait = (sel = (Selection)this.teamOne.elementAt(row)).icon) != null) {
                        graphics.drawImage(portrait, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = portrait != null ? portrait.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(sel.label, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    int textX = portrait != null ? iconX + portrait.getWidth() + 2 : iconX;
                    BitmapFont.drawTextWithFont(sel.label, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 17: {
                    Selection sel;
                    Image portrait;
                    if ((portrait = (sel = (Selection)this.teamTwo.elementAt(row)).icon) != null) {
                        graphics.drawImage(portrait, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = portrait != null ? portrait.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(sel.label, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    int textX = portrait != null ? iconX + portrait.getWidth() + 2 : iconX;
                    BitmapFont.drawTextWithFont(sel.label, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 18: {
                    // Both strings are looked up by row position, not read from settingsRows, which
                    // only supplies the row count.
                    String line1 = GameScreen2.getOptionTitle(row);
                    String line2 = this.getOptionValue(row);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                        this.scrollText(line1, rowWidth, 0);
                        shift = this.marqueeOffset;
                    }
                    BitmapFont.drawTextWithFont(line1, iconX + 0 + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    // Second line uses font 1 and does not scroll.
                    BitmapFont.drawTextWithFont(line2, iconX + 0, rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0), 20, 1);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 19: {
                    // In mode 3, rows are single NamedId labels with no icon, scrolling across the
                    // full rowWidth.
                    if (this.smsPage == 3) {
                        NamedId namedEntry = (NamedId)this.smsCategories.elementAt(row);
                        if (row + 1 == this.selectedIndex) {
                            ClipStack.pushClip(graphics);
                            graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                            this.scrollText(namedEntry.label, rowWidth, 0);
                            shift = this.marqueeOffset;
                        }
                        int textX = iconX + 0 + shift;
                        // The label is drawn half a line lower than the first text line of the
                        // other layouts.
                        int textY = rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0) / 2;
                        BitmapFont.drawTextWithFont(namedEntry.label, textX, textY, 20, 0);
                        if (row + 1 == this.selectedIndex) {
                            ClipStack.popClip(graphics);
                        }
                        break;
                    }
                    // In any other mode, the row shows drawScore of sms.index at the row top and
                    // the title one line below; only the title scrolls.
                    SmsMessage sms = (SmsMessage)this.shownSmsOffers.elementAt(row);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                        this.scrollText(sms.title, rowWidth, 0);
                        shift = this.marqueeOffset;
                    }
                    this.drawScore(graphics, sms.index, iconX, rowBase + row * rowHeight);
                    int textX = iconX + shift;
                    int textY = rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0);
                    BitmapFont.drawTextWithFont(sms.title, textX, textY, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 20: {
                    TimestampedMessage message;
                    Image icon;
                    // The read flag picks between the two mail icons, and a null icon means the
                    // text starts at iconX.
                    if ((icon = (message = (TimestampedMessage)this.mails.elementAt(row)).read ? this.mailIcons[1] : this.mailIcons[0]) != null) {
                        graphics.drawImage(icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = icon != null ? icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(message.senderName, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    // Colour rule: white by default, yellow when senderId is 0 or less, otherwise
                    // green for relation 1 and red for relation 2. The colour set here stays on
                    // the Graphics after the row.
                    graphics.setColor(16777215);
                    if (message.senderId <= 0) {
                        graphics.setColor(16776960);
                    } else if (message.relation == 1) {
                        graphics.setColor(65280);
                    } else if (message.relation == 2) {
                        graphics.setColor(16711680);
                    }
                    Font font = graphics.getFont();
                    int textX = (icon != null ? iconX + icon.getWidth() + 2 : iconX) + shift;
                    // This kind draws with graphics.drawString and the font set at the start, not
                    // BitmapFont, which is why the colour above applies.
                    graphics.drawString(message.senderName, textX, rowBase + row * rowHeight, Graphics.TOP | Graphics.LEFT);
                    // The stamp is placed from the row's bottom: the next row's top minus the font
                    // height minus 3 px. Its place therefore follows rowHeight, not textOffset.
                    graphics.drawString(message.stamp, textX, rowBase + (row + 1) * rowHeight - font.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 21: {
                    Entity entity = (Entity)this.locationPlayers.elementAt(row);
                    // Running width of the icons drawn so far; each drawn icon adds its width plus
                    // 2, and the label starts after all of them.
                    int iconOffset = 0;
                    Image visibleIcon = null;
                    try {
                        // State icon at index state - 1; a state of 0 or one past guiImagesD lands
                        // in the catch and adds no width.
                        if ((visibleIcon = this.guiImagesD[entity.state - 1]) != null) {
                            graphics.drawImage(visibleIcon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                            iconOffset += visibleIcon.getWidth() + 2;
                        }
                    }
                    catch (Exception ex) {
                        // entry without a matching icon is drawn without one
                    }
                    // A visible entity gets guiImagesC[0] next in line.
                    if ((visibleIcon = entity.visible ? this.guiImagesC[0] : null) != null) {
                        graphics.drawImage(visibleIcon, iconX + iconOffset, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                        iconOffset += visibleIcon.getWidth() + 2;
                    }
                    Image rankIcon;
                    // A positive rankIcon picks guiImagesE[1 + rankIcon], so rankIcon = 1 uses slot 2. This lookup is
                    // not inside the try, so a rankIcon past the array's end is not caught here.
                    if ((rankIcon = entity.rankIcon > 0 ? this.guiImagesE[1 + entity.rankIcon] : null) != null) {
                        graphics.drawImage(rankIcon, iconX + iconOffset, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                        iconOffset += rankIcon.getWidth() + 2;
                    }
                    Image levelIcon;
                    // A positive levelIcon picks guiImagesE[levelIcon - 1], so levelIcon = 1 uses slot 0.
                    if ((levelIcon = entity.levelIcon > 0 ? this.guiImagesE[entity.levelIcon - 1] : null) != null) {
                        graphics.drawImage(levelIcon, iconX + iconOffset, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                        iconOffset += levelIcon.getWidth() + 2;
                    }
                    // Label is the name followed by the level in brackets; it is drawn with
                    // drawString in the font set at the start.
                    String label = new StringBuffer().append(entity.name).append("[").append(entity.level).append("]").toString();
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        // The selected row's clip starts after all the drawn icons, so the
                        // scrolling label cannot pass over them.
                        int clipX = iconOffset;
                        graphics.setClip(iconX + clipX, rowBase + row * rowHeight, rowWidth - clipX, rowHeight - 4);
                        this.scrollText(label, rowWidth - clipX, 0);
                        shift = this.marqueeOffset;
                    }
                    // Kind 1 draws green, kind 2 red and any other kind white; the colour stays
                    // set on the Graphics afterwards.
                    switch (entity.kind) {
                        case 1: {
                            graphics.setColor(65280);
                            break;
                        }
                        case 2: {
                            graphics.setColor(16711680);
                            break;
                        }
                        default: {
                            graphics.setColor(16777215);
                        }
                    }
                    Font font = graphics.getFont();
                    graphics.drawString(label, iconX + iconOffset + shift, rowBase + row * rowHeight, Graphics.TOP | Graphics.LEFT);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 22: {
                    LabelItem labelItem = (LabelItem)this.contacts.elementAt(row);
                    Image image = null;
                    try {
                        // Icon index is iconIndex - 1, top-aligned 2 px below the row top; a
                        // missing slot lands in the catch as in kind 15.
                        if ((image = this.guiImagesD[labelItem.iconIndex - 1]) != null) {
                            graphics.drawImage(image, iconX, rowBase + row * rowHeight + 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    catch (Exception ex) {
                        // entry without a matching icon is drawn without one
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = image != null ? image.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(labelItem.label, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    // The clip is popped straight after the first line, so the caption line below
                    // is drawn under the list clip, not the row clip.
                    BitmapFont.drawTextWithFont(labelItem.label, (image != null ? image.getWidth() + 2 : 0) + iconX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    // The extra image, when present, is top-aligned on the second line, below the
                    // quest icon.
                    if (this.extraImage != null) {
                        graphics.drawImage(this.extraImage, iconX, rowBase + row * rowHeight + 2 + BitmapFont.getLineHeight(0), Graphics.TOP | Graphics.LEFT);
                    }
                    // The caption starts after the extra image, or at iconX without one, and uses
                    // the same shift as the first line.
                    BitmapFont.drawTextWithFont(labelItem.caption, (this.extraImage != null ? this.extraImage.getWidth() + 2 : 0) + iconX + shift, rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0), 20, 0);
                    break;
                }
                case 23: {
                    TextTriple triple = (TextTriple)this.visitHistory.elementAt(row);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                        // The widest of the three strings is passed to scrollText, so the shared
                        // shift is sized for the longest line and the three lines move together.
                        int firstWidth = BitmapFont.measureText(0, triple.dateText);
                        int secondWidth = BitmapFont.measureText(0, triple.seenText);
                        int thirdWidth = BitmapFont.measureText(0, triple.caption);
                        // Ties go to first, then second, so equal widths never reach the third
                        // string.
                        if (firstWidth >= secondWidth && firstWidth >= thirdWidth) {
                            this.scrollText(triple.dateText, rowWidth, 0);
                        } else if (secondWidth >= firstWidth && secondWidth >= thirdWidth) {
                            this.scrollText(triple.seenText, rowWidth, 0);
                        } else {
                            this.scrollText(triple.caption, rowWidth, 0);
                        }
                        shift = this.marqueeOffset;
                    }
                    // Lines are drawn in reverse field order: third on top, then second, then
                    // first, each one font line height lower.
                    BitmapFont.drawTextWithFont(triple.caption, iconX + 0 + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    BitmapFont.drawTextWithFont(triple.seenText, iconX + 0 + shift, rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0), 20, 0);
                    BitmapFont.drawTextWithFont(triple.dateText, iconX + 0 + shift, rowBase + row * rowHeight + textOffset + (BitmapFont.getLineHeight(0) << 1), 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 24: {
                    Category category = (Category)this.categories.elementAt(row);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        graphics.setClip(iconX + 0, rowBase + row * rowHeight, rowWidth, rowHeight - 4);
                        // Rows are numbered from 1, so row 0 reads "1." followed by the category
                        // text.
                        this.scrollText(new StringBuffer().append("").append(row + 1).append(".").append(category.text).toString(), rowWidth, 0);
                        shift = this.marqueeOffset;
                    }
                    graphics.getFont();
                    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(row + 1).append(".").append(category.text).toString(), iconX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 25: {
                    ListPanel item;
                    // Same layout as kind 3 on the same shopGoods: name with icon, and drawScore
                    // of the cost on the second line.
                    if ((item = (ListPanel)this.shopGoods.elementAt(row)).icon != null) {
                        graphics.drawImage(item.icon, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.pushClip(graphics);
                        int textX = item.icon != null ? item.icon.getWidth() + 2 : 0;
                        graphics.setClip(iconX + textX, rowBase + row * rowHeight, rowWidth - textX, rowHeight - 4);
                        this.scrollText(item.name, rowWidth - textX, 0);
                        shift = this.marqueeOffset;
                    }
                    int textX = item.icon != null ? iconX + item.icon.getWidth() + 2 : iconX;
                    BitmapFont.drawTextWithFont(item.name, textX + shift, rowBase + row * rowHeight + textOffset, 20, 0);
                    int textY = rowBase + row * rowHeight + textOffset + BitmapFont.getLineHeight(0);
                    this.drawScore(graphics, item.cost, textX, textY);
                    if (row + 1 == this.selectedIndex) {
                        ClipStack.popClip(graphics);
                    }
                    break;
                }
                case 26: {
                    SpriteFrame frame;
                    if ((frame = (SpriteFrame)this.opponentStats.elementAt(row)).image != null) {
                        graphics.drawImage(frame.image, iconX, rowBase + row * rowHeight + rowHeight / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                    }
                    // The number column starts 5 px after the image, or 5 px after iconX without
                    // one; this kind has no selection clip or scrolling.
                    int labelX = (frame.image != null ? iconX + frame.image.getWidth() : iconX) + 5;
                    int lineHeight = BitmapFont.getLineHeight(0);
                    // The frame number uses font 2 and the index uses font 3, each centred
                    // vertically by its own line height, while the separator is centred with font
                    // 0.
                    int bigLineHeight = BitmapFont.getLineHeight(2);
                    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(frame.frame).toString(), labelX, rowBase + row * rowHeight + rowHeight / 2 - bigLineHeight / 2, 20, 2);
                    // Each piece starts where the previous one ends, measured in the font it was
                    // drawn with.
                    int slashX = labelX + BitmapFont.measureText(2, new StringBuffer().append("").append(frame.frame).toString());
                    BitmapFont.drawTextWithFont(" / ", slashX, rowBase + row * rowHeight + rowHeight / 2 - lineHeight / 2, 20, 0);
                    int totalX = slashX + BitmapFont.measureText(0, " / ");
                    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(frame.index).toString(), totalX, rowBase + row * rowHeight + rowHeight / 2 - BitmapFont.getLineHeight(3) / 2, 20, 3);
                }
            }
        }
        // clipScreen is called once after the loop, before the scroll bar is drawn.
        this.clipScreen(graphics);
        // The scroll bar gets the current offset, the visible height and the full content height
        // rowHeight * count; 12 rows of 20 px give 240 against a view of, say, 100.
        this.drawScrollBar(graphics, y, FRAME_WIDTH - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 3, height, this.listScrollOffset, height, rowHeight * count);
    }

    /*
     * Paints the panels of a 176 by 220 game screen with MIDP Graphics. The panels are a scrollable
     * item list with a marquee for long names, an animated layered character beside a row list, a
     * countdown header with a shrinking bar, and bordered progress bars. Each panel draws its title
     * bar, then a header strip whose height is clock.headerHeight, then its body, and draws the menu last
     * when menu.open so the menu lies on top. Most chrome is cut from the skin region sheet, and sizes
     * are read from its region widths and heights. Animation and scrolling keep their timing in fields
     * and measure it against the clock's last paint time, so each paint continues where the previous
     * one stopped.
     */
    /**
     * Draws a vertical scroll bar whose coordinates are swapped against the parameter names: x
     * carries the top edge and y the column, as drawChatUserList passes its row top as x. h is the
     * track height, total the list's listOffset offset (zero or negative), visible the view
     * height and contentH the full content height. The track is built from cap region 29, tiled
     * region 28 and cap region 30. The thumb is regions 31, 33 and 32 stacked downward, one pixel
     * left of the track.
     */
    final void drawScrollBar(Graphics g, int x, int y, int h, int total, int visible, int contentH) {
        //Vẽ đầu thanh (mũi tên lên)
        skin.drawRegion(g, 29, y, x);
        Tile.drawTiledVertical(g, y + 1, x + skin.getRegionHeight(29), x + h - skin.getRegionHeight(30), skin, 28);
        skin.drawRegion(g, 30, y, x + h - skin.getRegionHeight(30));
        // Travel left for the thumb: the track height minus both caps and the three thumb pieces.
        int hDynamic = h - skin.getRegionHeight(29) - skin.getRegionHeight(30) - skin.getRegionHeight(31) - skin.getRegionHeight(32) - skin.getRegionHeight(33);

        int posY = 0;
        // Equal content and view heights would divide by zero, so in that case the thumb stays at
        // the top.
        if (contentH != visible) {
            // Maps the scroll offset onto the travel. For example, travel 100, content 300, view
            // 150 and listOffset -75 give 75*100/150 = 50 pixels down, and listOffset -150
            // puts the thumb at the very bottom.
            posY = -total * hDynamic / (contentH - visible);
        }
        int startY = x + (skin.getRegionHeight(29) + posY);

        skin.drawRegion(g, 31, y - 1, startY);
        int midStart = startY + skin.getRegionHeight(31);
        skin.drawRegion(g, 33, y - 1, midStart);
        int botStart = midStart + skin.getRegionHeight(33);
        skin.drawRegion(g, 32, y - 1, botStart);
    }

    /**
     * Draws chatPanel's entries as ItemRecord rows, each with optional rankIcon and levelIcon icons and a
     * "name[playerLevel]" label. The view is clipped to chatPanel's view rectangle and scrolled by
     * chatPanel.listOffset, which this method adjusts itself so the 1-based
     * chatPanel.selectedIndex row stays fully visible. The scroll bar and the menu are drawn after
     * clipScreen resets the clip.
     */
    private void drawChatUserList(Graphics g) {
        drawTitleBar(g, (menu.selecting) ? Texts.toolbarOk : Texts.toolbarBack, (menu.selecting) ? Texts.toolbarCancel : Texts.toolbarMenu, false);
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 2499093);
        BitmapFont.drawTextWithFont(Texts.chatOnline + chatPanel.entries.size(), 88, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2, Graphics.HCENTER | Graphics.TOP, 0);
        g.setColor(16777215);
        // Body top: below the header strip and the three title bar regions.
        int top = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x = 0 + skin.getRegionWidth(0) + 1;

        g.setClip(x, top, chatPanel.getViewWidth(), chatPanel.getViewHeight());
        int y = top + 2;
        g.setFont(font);
        int lineH = font.getHeight() + 4;
        // Keep the selected row inside the visible area
        if (chatPanel.selectedIndex * lineH + chatPanel.listOffset > chatPanel.getViewHeight()) {
            chatPanel.listOffset = chatPanel.getViewHeight() - chatPanel.selectedIndex * lineH;
        } else if ((chatPanel.selectedIndex - 1) * lineH + chatPanel.listOffset < 0) {
            chatPanel.listOffset = -(chatPanel.selectedIndex - 1) * lineH;
        }
        y += chatPanel.listOffset;
        // The inner width loses one scroll bar region width on each side. Text starts 5 pixels
        // past the left one, and the highlight is 10 pixels narrower.
        int viewW = chatPanel.getViewWidth() - (skin.getRegionWidth(28) << 1);
        x = x + 5 + skin.getRegionWidth(28);
        int selectW = viewW - 10;
        for (int i = 0; i < chatPanel.entries.size(); i++) {
            // Rows wholly above the view are skipped, and the loop stops at the first row that
            // starts below it.
            if (y + lineH * (i + 1) < top) {
                continue;
            }
            if (y + lineH * i > top + chatPanel.getViewHeight()) {
                break;
            }
            ItemRecord item = (ItemRecord) chatPanel.entries.elementAt(i);
            // The highlight frame uses corner regions 24 to 27 and tiled region 28 for its sides,
            // then fills the row 4 pixels shorter than lineH.
            if (i + 1 == chatPanel.selectedIndex) {
                //Vẽ 4 góc
                skin.drawRegion(g, 24, x - skin.getRegionWidth(28) - 4, y + i * lineH - 2);
                skin.drawRegion(g, 25, x - skin.getRegionWidth(28) - 4, y + (i + 1) * lineH - 2 - skin.getRegionHeight(25));
                skin.drawRegion(g, 26, x + selectW, y + i * lineH - 2);
                skin.drawRegion(g, 27, x + selectW, y + (i + 1) * lineH - 2 - skin.getRegionHeight(27));

                //Vẽ 2 bên
                Tile.drawTiledVertical(g, x - skin.getRegionWidth(28) - 4 + 1, y + i * lineH - 2 + skin.getRegionHeight(24), y + (i + 1) * lineH - 2 - skin.getRegionHeight(25), skin, 28);
                Tile.drawTiledVertical(g, x + selectW + 2, y + i * lineH - 2 + skin.getRegionHeight(24), y + (i + 1) * lineH - 2 - skin.getRegionHeight(25), skin, 28);

                g.setColor(8085556);
                g.fillRect(x, y + i * lineH, selectW, lineH - 4);
            }
            int iconsW = 0;
            Image img = null;
            // A rankIcon above zero selects guiImagesE[rankIcon + 1], and a levelIcon above zero selects
            // guiImagesE[levelIcon - 1]. Each drawn icon pushes the label right by its width plus 2.
            if (item.rankIcon > 0) {
                img = guiImagesE[1 + item.rankIcon];
            }
            if (img != null) {
                g.drawImage(img, x, y + i * lineH + lineH / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                iconsW = iconsW + img.getWidth() + 2;
            }
            img = null;
            if (item.levelIcon > 0) {
                img = guiImagesE[item.levelIcon - 1];
            }
            if (img != null) {
                g.drawImage(img, x + iconsW, y + i * lineH + lineH / 2 - 2, Graphics.VCENTER | Graphics.LEFT);
                iconsW += img.getWidth() + 2;
            }
            int offsetX = 0;
            String name = new StringBuffer().append(item.name).append('[').append(item.playerLevel).append(']').toString();
            // The marquee and its clip follow this screen's own selectedIndex field, while the
            // highlight follows chatPanel.selectedIndex. ClipStack saves the clip so it can be
            // restored after the label.
            if (i + 1 == selectedIndex) {
                ClipStack.pushClip(g);
                g.setClip(x + iconsW, y + i * lineH, selectW - iconsW, lineH - 4);
                int nameW = font.stringWidth(name);
                int roomW = selectW - iconsW;
                // Scroll names that do not fit back and forth
                if (nameW > roomW) {
                    if (scrollDirection > 0) {
                        if (scrollStartTime + scrollInterval < GameScreen.getLastPaintTime(screen)) {
                            marqueeOffset = -((int) (GameScreen.getLastPaintTime(screen) - scrollStartTime - scrollInterval) * 20 / 1000);
                        }
                        // Example: label 120, space 80, scrollInterval 1000. At 3000 ms into the
                        // leg the offset is -(2000*20/1000) = -40, so the right end meets the
                        // edge, the offset is pinned to -40 and the direction flips.
                        if (nameW + marqueeOffset <= roomW) {
                            marqueeOffset = roomW - nameW;
                            scrollDirection = -1;
                            scrollStartTime = GameScreen.getLastPaintTime(screen);
                        }
                    } else {
                        // The return leg waits for pauseTime, then moves the label back right
                        // starting from roomW - nameW. It flips to leftward once the offset reaches
                        // zero.
                        if (scrollStartTime + pauseTime < GameScreen.getLastPaintTime(screen)) {
                            marqueeOffset = roomW - nameW + (int) (GameScreen.getLastPaintTime(screen) - scrollStartTime - pauseTime) * 20 / 1000;
                        }
                        if (marqueeOffset >= 0) {
                            marqueeOffset = 0;
                            scrollDirection = 1;
                            scrollStartTime = GameScreen.getLastPaintTime(screen);
                        }
                    }
                }
                offsetX = marqueeOffset;
            }
            // Kind 1 and kind 2 each pick their own label colour, and any other value uses the
            // default.
            switch (item.kind) {
                case 1:
                    g.setColor(65280);
                    break;
                case 2:
                    g.setColor(16711680);
                    break;
                default:
                    g.setColor(16777215);
                    break;
            }
            g.drawString(name, x + iconsW + offsetX, y + i * lineH, Graphics.LEFT | Graphics.TOP);
            // Pops the clip pushed for the marquee row, keeping pushes and pops paired.
            if (i + 1 == this.selectedIndex) {
                ClipStack.popClip(g);
            }
        }
        // The list clip must be cleared before the scroll bar, which sits outside the view
        // rectangle.
        clipScreen(g);
        // Passes the view height as both track height and visible height, and lineH times the
        // entry count as the content height.
        drawScrollBar(g, top, FRAME_WIDTH - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 3, this.chatPanel.getViewHeight(), this.chatPanel.listOffset, this.chatPanel.getViewHeight(), lineH * this.chatPanel.entries.size());
        if (menu.selecting) {
            drawMenuItems(g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Draws the character view: a vertical divider at x 70 tiled from region 21, the background
     * image, a character built from layered AnimatedSprite sprites animated by playerBodySprite, and a two-line
     * row list right of the figure. The header shows items.size() minus wornCount, over bagCapacity.
     */
    private void drawClothesInventory(Graphics g) {
        drawTitleBar(g, (menu.selecting || messageBox.visible) ? Texts.toolbarOk : Texts.toolbarOk, (menu.selecting || messageBox.visible) ? Texts.toolbarCancel : Texts.toolbarMenu, false);
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 2499093);
        BitmapFont.drawTextWithFont("" + (items.size() - wornCount) + "/" + bagCapacity, 88, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2, Graphics.HCENTER | Graphics.TOP, 0);
        int topY = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        Tile.drawTiledVertical(g, 70, topY, FRAME_HEIGHT - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5), skin, 21);
        g.drawImage(this.background, 0 + skin.getRegionWidth(0), topY, Graphics.TOP | Graphics.LEFT);
        // On the first paint, the animation clock starts here.
        if (playerAnimStart == 0) {
            playerAnimStart = GameScreen.getLastPaintTime(screen);
        }

        // Sequences 0, 7, 8 and 15 are asked to loop, and the others run once.
        boolean loop = playerAnimState == 0 || playerAnimState == 7 || playerAnimState == 8 || playerAnimState == 15;

        int offset = playerBodySprite.getStepAt(playerAnimState, GameScreen.getLastPaintTime(screen) - playerAnimStart, loop);

        // Animation finished: restart from the default phase
        if (offset < 0) {
            playerAnimState = weaponPhase << 3;
            playerAnimStart = GameScreen.getLastPaintTime(screen);
            // The restart uses zero elapsed time with looping forced. For example, weaponPhase 1
            // restarts at sequence 8.
            offset = playerBodySprite.getStepAt(playerAnimState, GameScreen.getLastPaintTime(screen) - playerAnimStart, true);
        }
        // Turns the sequence and offset into the base frame index for the layers.
        int frameIndex = playerBodySprite.getFrame(playerAnimState, offset);

        int innerLeft = 0 + skin.getRegionWidth(0);
        int figureX = innerLeft - 10;
        int figureAnchor = Graphics.BOTTOM | Graphics.LEFT;
        int figureY = 153;

        // Each layer is drawn from four consecutive frames
        for (int i = 0; i < 4; i++) {
            // For each frame, the layers are painted in a fixed order, shield and sword first and
            // helmet last, so later layers cover earlier ones. All layers share the bottom-left
            // anchor at (innerLeft - 10, 153).
            int index = frameIndex + i;

            if (shieldSprite != null) {
                shieldSprite.draw(g, index, figureX, figureY, figureAnchor);
            }
            if (swordSprite != null) {
                swordSprite.draw(g, index, figureX, figureY, figureAnchor);
            }
            playerBodySprite.draw(g, index, figureX, figureY, figureAnchor);
            // hairSprite is painted once, on the second pass, with a quarter of the base index, and
            // only when there is no helmetSprite layer.
            if (i == 1 && hairSprite != null) {
                int bodyFrame = frameIndex / 4;
                if (helmetSprite == null) {
                    hairSprite.draw(g, bodyFrame, figureX, figureY, figureAnchor);
                }
            }
            if (breastplateSprite != null) {
                breastplateSprite.draw(g, index, figureX, figureY, figureAnchor);
            }
            if (leggingsSprite != null) {
                leggingsSprite.draw(g, index, figureX, figureY, figureAnchor);
            }
            if (bootSprite != null) {
                bootSprite.draw(g, index, figureX, figureY, figureAnchor);
            }
            if (shoulderSprite != null) {
                shoulderSprite.draw(g, index, figureX, figureY, figureAnchor);
            }
            if (armedSprite != null) {
                armedSprite.draw(g, index, figureX, figureY, figureAnchor);
            }
            if (helmetSprite != null) {
                helmetSprite.draw(g, index, figureX, figureY, figureAnchor);
            }
        }

        // The row list starts 60 pixels right of the panel edge and is 60 pixels narrower. It uses
        // mode 2, with rows two font lines plus 4 high.
        drawRows(g, 0 + skin.getRegionWidth(0) + 1 + 60, topY, FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7 - 60, FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 2, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.selecting) {
            drawMenuItems(g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }


    /**
     * Draws a horizontal bar from battleBarSkin with its top-left corner at (left, top), width pixels
     * wide. Caps are regions 0 and 1 and edges regions 2 and 3. The
     * track is region 7 + 2*style and the fill region 6 + 2*style, so each style owns a pair of
     * regions.
     */
    private void drawFrame(Graphics g, int left, int top, int width, int total, int visible, int style) {
        //Vẽ góc
        battleBarSkin.drawRegionAnchored(g, 0, left, top, Graphics.LEFT | Graphics.TOP);
        battleBarSkin.drawRegionAnchored(g, 1, left + width - battleBarSkin.getRegionWidth(0), top, Graphics.LEFT | Graphics.TOP);

        //Vẽ viền trên
        Tile.drawTiledHorizontal(g, left + battleBarSkin.getRegionWidth(0), top, left + width - battleBarSkin.getRegionWidth(1), battleBarSkin, 2);
        //Vẽ viền dưới
        Tile.drawTiledHorizontal(g, left + battleBarSkin.getRegionWidth(0), top + battleBarSkin.getRegionHeight(0) - battleBarSkin.getRegionHeight(0 + 3), left + width - battleBarSkin.getRegionWidth(1), battleBarSkin, 3);
        //Vẽ hàng giữa
        Tile.drawTiledHorizontal(g, left + battleBarSkin.getRegionWidth(0), top + battleBarSkin.getRegionHeight(0 + 2), left + width - battleBarSkin.getRegionWidth(1), battleBarSkin, 7 + (style << 1));

        // Without a positive total and visible only the empty bar is drawn, which also avoids
        // dividing by zero.
        if (total <= 0 || visible <= 0) {
            return;
        }

        // The fill width is the inner width scaled by visible/total. For example, inner 100,
        // visible 30 and total 120 give 25 pixels.
        int dynamicW = (width - battleBarSkin.getRegionWidth(1) - battleBarSkin.getRegionWidth(0)) * visible / total;
        //Vẽ progress
        Tile.drawTiledHorizontal(g, left + battleBarSkin.getRegionWidth(0), top + battleBarSkin.getRegionHeight(0 + 2), left + battleBarSkin.getRegionWidth(0) + dynamicW, battleBarSkin, 6 + (style << 1));
    }

    /**
     * Draws the header strip and, while choiceCount is 1, a countdown of the 30 seconds since
     * turnStartTime. It reads System.currentTimeMillis rather than the clock's paint time.
     */
    private void drawTimer(Graphics g) {
        long currentTime = System.currentTimeMillis();
        // Elapsed time above 30000 ms clamps to zero, so the remaining time is never negative.
        long timeLeft = (currentTime - turnStartTime) > 30000 ? 0 : 30000 - currentTime + turnStartTime;
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 2499093);
        if (choiceCount != 1 || timeLeft <= 0) {
            return;
        }
        // Seconds round up, so 12001 ms left shows 13 and 12000 shows 12.
        BitmapFont.drawTextWithFont("" + ((timeLeft + 999) / 1000), 88, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2, Graphics.HCENTER | Graphics.TOP, 0);
        g.setColor(16711680);
        int barWidth = FRAME_WIDTH - (skin.getRegionWidth(21) << 1) - 4;
        // A 4 pixel bar under the number shrinks in proportion to the time left and is full width
        // at 30000 ms.
        g.fillRect(0 + skin.getRegionWidth(21) + 2, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2 + BitmapFont.getLineHeight(0) + 1, barWidth * (int) timeLeft / 30000, 4);
    }

    /**
     * Uses the same layout as the status, info and detail panels: title bar, countdown header, row
     * list with mode 11 and the menu. Only its left title is fixed to Texts.toolbarOk.
     */
    private void drawBattleBag(Graphics g) {
        drawTitleBar(g, Texts.toolbarOk, (menu.selecting) ? Texts.toolbarCancel : Texts.toolbarMenu, false);
        drawTimer(g);
        int y = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int w = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28);
        drawRows(g, 0 + skin.getRegionWidth(0) + 1, y, w - 7, FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 11, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.selecting) {
            drawMenuItems(g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Status variant of the timed panel, passing mode 8 to drawRows.
     */
    private void drawBattleAllies(Graphics g) {
        drawTitleBar(g, (menu.selecting) ? Texts.toolbarOk : Texts.toolbarBack, (menu.selecting) ? Texts.toolbarCancel : Texts.toolbarMenu, false);
        drawTimer(g);
        int y = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int w = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28);
        drawRows(g, 0 + skin.getRegionWidth(0) + 1, y, w - 7, FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 8, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.selecting) {
            drawMenuItems(g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Info variant of the timed panel, passing mode 9 to drawRows.
     */
    private void drawBattleEnemies(Graphics g) {
        drawTitleBar(g, (menu.selecting) ? Texts.toolbarOk : Texts.toolbarBack, (menu.selecting) ? Texts.toolbarCancel : Texts.toolbarMenu, false);
        drawTimer(g);
        int y = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int w = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28);
        drawRows(g, 0 + skin.getRegionWidth(0) + 1, y, w - 7, FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 9, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.selecting) {
            drawMenuItems(g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Detail variant, passing mode 10 and, in place of the -1 the others pass, a vertical offset
     * that centres one text line in a row.
     */
    private void drawBattleLog(Graphics g) {
        drawTitleBar(g, (menu.selecting) ? Texts.toolbarOk : Texts.toolbarBack, (menu.selecting) ? Texts.toolbarCancel : Texts.toolbarMenu, false);
        drawTimer(g);
        int y = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x = 0 + skin.getRegionWidth(0) + 1;
        int w = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28);
        int h = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
        int rowH = (BitmapFont.getLineHeight(0) << 1) + 4;
        // With a line height of 10 the row is 24 high, and (24-4)/2 - 5 = 5.
        int textOffset = ((rowH - 4) / 2) - BitmapFont.getLineHeight(0) / 2;
        drawRows(g, x, y, w - 7, h, 10, rowH, textOffset);
        if (menu.selecting) {
            drawMenuItems(g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /*
     * Draws a two-sided battle screen and moves the battle forward each time it paints. Each paint
     * reads the last paint time from the owning GameScreen. It advances the player animation
     * (playerAnimState), the opposing animation (altAnimState) and two optional effect animations, measuring
     * each against a start time kept in a field. When a side's animation ends, it sets that side's
     * flag, selfDone or enemyDone. Once both flags are set while choiceCount is 3, the next queued
     * LayoutParams entry goes to applyHit; with the queue empty, the code calls applySelection or
     * showBattleResult, or falls back to choiceCount 2. Mode 0 also draws bars, names, layered figures and
     * rising numbers, while the other modes draw a panel after the same animation step.
     */
    /**
     * Outside mode 0 nothing animated is drawn, so the first block steps the same state machines
     * without drawing. Without it, the exchange would stall while a panel is shown.
     */
    private void drawBattle(Graphics graphics) {
        if (this.battleView != 0) {
            if (this.playerAnimStart == 0L) {
                this.playerAnimStart = GameScreen.getLastPaintTime(this.screen);
            }
            int playerSeq = this.playerAnimState;
            int playerSeqStep;
            // The first and last state of each group of eight (0, 7, 8, 15) pass true as the last
            // advance argument; all others pass false.
            if (this.playerAnimState != 0 && this.playerAnimState != 7 && this.playerAnimState != 8 && this.playerAnimState != 15) {
                playerSeqStep = this.playerBodySprite.getStepAt(playerSeq, GameScreen.getLastPaintTime(this.screen) - this.playerAnimStart, false);
            } else {
                playerSeqStep = this.playerBodySprite.getStepAt(playerSeq, GameScreen.getLastPaintTime(this.screen) - this.playerAnimStart, true);
            }
            // A negative result means the current state's sequence has ended. Only states 6 and 14
            // lead to the health check; any other finished state returns to the phase's base
            // state.
            if (playerSeqStep < 0) {
                if (this.playerAnimState != 6 && this.playerAnimState != 14) {
                    this.playerAnimState = this.weaponPhase << 3;
                } else {
                    this.hitDamage = 0;
                    // With weaponPhase 1 and playerHealth at 0, the player goes to state 7 + 8 =
                    // 15 and stays at 0. With playerHealth at 5, it goes back to state 8.
                    if (this.playerHealth <= 0) {
                        this.playerAnimState = 7 + (this.weaponPhase << 3);
                        this.playerHealth = 0;
                    } else {
                        this.playerAnimState = this.weaponPhase << 3;
                    }
                }
                // Restarting the timer makes the next advance measure from the new state's start
                // rather than the old one.
                this.playerAnimStart = GameScreen.getLastPaintTime(this.screen);
                this.selfDone = true;
            }
            if (this.altAnimStart == 0L) {
                this.altAnimStart = GameScreen.getLastPaintTime(this.screen);
            }
            int enemySeq = this.altAnimState;
            // The opposing figure only animates when hasSpecial is set and its sprite exists.
            if (this.hasSpecial && this.altBodySprite != null) {
                int enemySeqStep;
                if (this.altAnimState != 0 && this.altAnimState != 7 && this.altAnimState != 8 && this.altAnimState != 15) {
                    enemySeqStep = this.altBodySprite.getStepAt(enemySeq, GameScreen.getLastPaintTime(this.screen) - this.altAnimStart, false);
                } else {
                    enemySeqStep = this.altBodySprite.getStepAt(enemySeq, GameScreen.getLastPaintTime(this.screen) - this.altAnimStart, true);
                }
                if (enemySeqStep < 0) {
                    if (this.altAnimState != 6 && this.altAnimState != 14) {
                        this.altAnimState = this.altPhase << 3;
                    } else {
                        this.hitDamage = 0;
                        if (this.enemyHp <= 0) {
                            this.altAnimState = 7 + (this.altPhase << 3);
                            this.enemyHp = 0;
                        } else {
                            this.altAnimState = this.altPhase << 3;
                        }
                    }
                    this.altAnimStart = GameScreen.getLastPaintTime(this.screen);
                    this.enemyDone = true;
                }
            }
            // Once either effect exists, a side with no effect counts as finished. An effect that
            // finishes is cleared and marks its side finished.
            if (this.selfEffect != null || this.enemyEffect != null) {
                if (this.selfEffectStart == 0L) {
                    this.selfEffectStart = GameScreen.getLastPaintTime(this.screen);
                }
                if (this.enemyEffectStart == 0L) {
                    this.enemyEffectStart = GameScreen.getLastPaintTime(this.screen);
                }
                if (this.selfEffect != null) {
                    if (this.selfEffect.getStepAt(0, GameScreen.getLastPaintTime(this.screen) - this.selfEffectStart, false) < 0) {
                        this.selfEffect = null;
                        this.selfDone = true;
                    }
                } else {
                    this.selfDone = true;
                }
                if (this.enemyEffect != null) {
                    if (this.enemyEffect.getStepAt(0, GameScreen.getLastPaintTime(this.screen) - this.enemyEffectStart, false) < 0) {
                        this.enemyEffect = null;
                        this.enemyDone = true;
                    }
                } else {
                    this.enemyDone = true;
                }
            }
            // Resolution only happens in step 3. Damage is cleared as soon as the side it was
            // drawn over has finished: the opposing side when it isn't the attack turn, the player
            // side when it is.
            if (this.choiceCount == 3) {
                if (!this.attackTurn) {
                    if (this.enemyDone) {
                        this.hitDamage = 0;
                    }
                } else if (this.selfDone) {
                    this.hitDamage = 0;
                }
                if (this.selfDone && this.enemyDone) {
                    // Queued actions run first. Only with an empty queue does the code choose
                    // applySelection after two or more actions, showBattleResult in auto battle, or a
                    // return to step 2.
                    if (this.actionQueue.size() > 0) {
                        LayoutParams item = (LayoutParams) this.actionQueue.elementAt(0);
                        this.actionQueue.removeElementAt(0);
                        this.applyHit(item.actorId, item.targetId, item.attackPose, item.outcome, item.damage, item.visible, item.heal, item.resolution, item.firstEffect, item.secondEffect);
                    } else if (!this.autoBattle) {
                        if (this.actionCount >= 2) {
                            this.applySelection();
                            this.actionCount = 0;
                        } else {
                            // When the player sits in the terminal state 7 of its phase,
                            // altBodySprite is dropped before returning to step 2.
                            if (this.playerAnimState == 7 + (this.weaponPhase << 3) && this.altBodySprite != null) {
                                this.altBodySprite = null;
                            }
                            this.choiceCount = 2;
                        }
                    } else {
                        this.showBattleResult();
                    }
                }
            }
        }

        switch (this.battleView) {
            case 0:
                {
                    // The title bar strings depend on whether the menu is open.
                    drawTitleBar(graphics, this.menu.selecting ? Texts.toolbarOk : "", this.menu.selecting ? Texts.toolbarCancel : Texts.toolbarAction, false);
                    this.drawTimer(graphics);

                    // The battle area starts below gameScreen.headerHeight plus the heights of skin
                    // regions 2, 3 and 4; rx is the width of skin region 0.
                    int top = 0 + this.screen.headerHeight + this.skin.getRegionHeight(2) + this.skin.getRegionHeight(3) + this.skin.getRegionHeight(4);
                    int rx;
                    int clipX = rx = 0 + this.skin.getRegionWidth(0);
                    int clipY = top;
                    int rw = this.battleBackground.getWidth();
                    int rh = this.battleBackground.getHeight();
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so battleBackground is placed by its
                    // top-left corner.
                    graphics.drawImage(this.battleBackground, rx, top, Graphics.TOP | Graphics.LEFT);
                    int iconY = top + 2;
                    // Clips to the background's width from top down to y 220, so the bars drawn
                    // below the background stay visible. The clip is later narrowed to the
                    // background itself before the figures are drawn.
                    graphics.setClip(rx, top, rw, FRAME_HEIGHT - top);

                    int cy = top + this.battleBackground.getHeight();
                    unnamed.Tile.drawTiledHorizontal(graphics, rx, cy, rx + this.battleBackground.getWidth(), this.skin, 12);
                    cy += this.skin.getRegionHeight(12);
                    // Names are centred at one quarter (player) and three quarters (opposing side)
                    // of the background width.
                    int playerNameX = rx + this.battleBackground.getWidth() / 4;
                    int enemyNameX = rx + 3 * this.battleBackground.getWidth() / 4;

                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append(this.playerName).append("[").append(this.playerLevel).append("]").toString(), playerNameX, cy, 17, 0);
                    int iconShift = 0;
                    if (this.dirty) {
                        // The second icon is pushed right by the first icon's width plus 2. For
                        // example, with a 10-pixel flagIcons[0] and both flags set, flagIcons[2]
                        // lands at rx + 2 + 12.
                        iconShift = 0 + (this.flagIcons[0].getWidth() + 2);
                        graphics.drawImage(this.flagIcons[0], rx + 2, iconY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.hasSpear) {
                        graphics.drawImage(this.flagIcons[2], rx + 2 + iconShift, iconY, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.opponentCard != null) {
                        unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append(this.opponentCard.label).append("[").append(this.opponentCard.level).append("]").toString(), enemyNameX, cy, 17, 0);
                        // Opposing icons are laid out right to left, starting 2 pixels inside the
                        // background's right edge, with a 2-pixel gap after the first icon.
                        int iconRight = rx + this.battleBackground.getWidth() - 2;
                        if (this.opponentCard.active) {
                            iconRight -= this.flagIcons[0].getWidth();
                            graphics.drawImage(this.flagIcons[0], iconRight, iconY, Graphics.TOP | Graphics.LEFT);
                            iconRight -= 2;
                        }
                        if (this.opponentCard.dead) {
                            int cellLeft = iconRight - this.flagIcons[2].getWidth();
                            graphics.drawImage(this.flagIcons[2], cellLeft, iconY, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Each bar takes half of what is left after 6 pixels and the width of battleBarSkin
                    // region 4. For example, a 160-pixel background and a 20-pixel region give
                    // (160 - 6 - 20) / 2 = 67.
                    int barW = (this.battleBackground.getWidth() - 6 - this.battleBarSkin.getRegionWidth(4)) / 2;
                    int playerBarX = 0 + this.skin.getRegionWidth(0) + 1;
                    // The opposing bar is right-aligned: it ends 1 pixel left of skin region 1,
                    // measured from x 176, and starts barW before that.
                    int endX = FRAME_WIDTH - this.skin.getRegionWidth(1) - 1;

                    int barY = cy + unnamed.BitmapFont.getLineHeight(0);
                    // The player bar's maximum is baseHealth + healthBonus; the caption under it
                    // repeats current/maximum.
                    this.drawFrame(graphics, playerBarX, barY, barW, this.baseHealth + this.healthBonus, this.playerHealth, this.built ? 2 : 0);
                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("").append(this.playerHealth).append("/").append(this.baseHealth + this.healthBonus).toString(), playerBarX + barW / 2, barY, 17, 0);

                    if (this.opponentCard != null) {
                        this.drawFrame(graphics, endX - barW, barY, barW, this.enemyMaxHp, this.enemyHp, this.opponentCard.visible2 ? 2 : 0);
                        unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("").append(this.enemyHp).append("/").append(this.enemyMaxHp).toString(), endX - barW / 2, barY, 17, 0);
                    }

                    // battleBarSkin region 4 is drawn at x 88, between the two bars, halfway down the
                    // first bar row; region 5 sits in the same place on the second row.
                    this.battleBarSkin.drawRegionAnchored(graphics, 4, 88, barY + this.battleBarSkin.getRegionHeight(0) / 2, 3);

                    int limitY = barY + (this.battleBarSkin.getRegionHeight(0) + 2);
                    // This bar always passes 0 as its current value with style 1, and its caption
                    // always reads 0 out of limitCount.
                    this.drawFrame(graphics, playerBarX, limitY, barW, this.limitCount, 0, 1);
                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("").append(0).append("/").append(this.limitCount).toString(), playerBarX + barW / 2, limitY, 17, 0);
                    this.battleBarSkin.drawRegionAnchored(graphics, 5, 88, limitY + this.battleBarSkin.getRegionHeight(0) / 2, 3);

                    graphics.setClip(clipX, clipY, rw, rh);

                    if (this.playerAnimStart == 0L) {
                        this.playerAnimStart = GameScreen.getLastPaintTime(this.screen);
                    }
                    int playerAnim = this.playerAnimState;
                    int playerAnimStep;
                    if (this.playerAnimState != 0 && this.playerAnimState != 7 && this.playerAnimState != 8 && this.playerAnimState != 15) {
                        playerAnimStep = this.playerBodySprite.getStepAt(playerAnim, GameScreen.getLastPaintTime(this.screen) - this.playerAnimStart, false);
                    } else {
                        playerAnimStep = this.playerBodySprite.getStepAt(playerAnim, GameScreen.getLastPaintTime(this.screen) - this.playerAnimStart, true);
                    }
                    // Same end-of-sequence handling as the non-drawing path. After resetting, it
                    // advances once more from the new state so this paint draws a valid frame
                    // instead of the negative result.
                    if (playerAnimStep < 0) {
                        if (this.playerAnimState != 6 && this.playerAnimState != 14) {
                            this.playerAnimState = this.weaponPhase << 3;
                        } else {
                            this.hitDamage = 0;
                            if (this.playerHealth <= 0) {
                                this.playerAnimState = 7 + (this.weaponPhase << 3);
                                this.playerHealth = 0;
                            } else {
                                this.playerAnimState = this.weaponPhase << 3;
                            }
                        }
                        this.playerAnimStart = GameScreen.getLastPaintTime(this.screen);
                        playerAnim = this.playerAnimState;
                        playerAnimStep = this.playerBodySprite.getStepAt(playerAnim, GameScreen.getLastPaintTime(this.screen) - this.playerAnimStart, true);
                        this.selfDone = true;
                    }
                    // playerFrame turns the state and step into the first of four consecutive frame
                    // indices. Each layer below draws frame playerFrame + i for i from 0 to 3.
                    int playerFrame = this.playerBodySprite.getFrame(playerAnim, playerAnimStep);

                    int playerX = (0 + this.skin.getRegionWidth(0)) - 10;
                    int playerY = 114 + this.screen.headerHeight;
                    // the player figure is drawn in four layers
                    for (int i = 0; i < 4; i++) {
                        // Layers are drawn back to front in this order within each of the four
                        // passes: shieldSprite and swordSprite sit behind playerBodySprite, and the
                        // others are drawn over it.
                        if (this.shieldSprite != null) {
                            this.shieldSprite.draw(graphics, playerFrame + i, playerX, playerY, 36);
                        }
                        if (this.swordSprite != null) {
                            this.swordSprite.draw(graphics, playerFrame + i, playerX, playerY, 36);
                        }
                        this.playerBodySprite.draw(graphics, playerFrame + i, playerX, playerY, 36);
                        // hairSprite uses one frame per four-frame group (playerFrame / 4), drawn
                        // only in pass 1 and only when helmetSprite is absent.
                        if (i == 1 && this.hairSprite != null) {
                            int frame = playerFrame / 4;
                            if (this.helmetSprite == null) {
                                this.hairSprite.draw(graphics, frame, playerX, playerY, 36);
                            }
                        }
                        if (this.breastplateSprite != null) {
                            this.breastplateSprite.draw(graphics, playerFrame + i, playerX, playerY, 36);
                        }
                        if (this.leggingsSprite != null) {
                            this.leggingsSprite.draw(graphics, playerFrame + i, playerX, playerY, 36);
                        }
                        if (this.bootSprite != null) {
                            this.bootSprite.draw(graphics, playerFrame + i, playerX, playerY, 36);
                        }
                        if (this.shoulderSprite != null) {
                            this.shoulderSprite.draw(graphics, playerFrame + i, playerX, playerY, 36);
                        }
                        if (this.armedSprite != null) {
                            this.armedSprite.draw(graphics, playerFrame + i, playerX, playerY, 36);
                        }
                        if (this.helmetSprite != null) {
                            this.helmetSprite.draw(graphics, playerFrame + i, playerX, playerY, 36);
                        }
                    }

                    // superPunchSprite uses the same one-per-group frame as hairSprite. It is drawn
                    // plainly when playerIsMale is set and with palette otherwise.
                    if (this.playerSuperPunch) {
                        int frame = playerFrame / 4;
                        if (this.playerIsMale) {
                            this.superPunchSprite.draw(graphics, frame, playerX, playerY, 36);
                        } else {
                            this.superPunchSprite.draw(graphics, frame, playerX, playerY, 36, 0, this.palette);
                        }
                    }

                    // The opposing figure is anchored 10 pixels right of the inner edge of skin
                    // region 1, on the same baseline as the player.
                    int enemyX = (FRAME_WIDTH - this.skin.getRegionWidth(1)) + 10;
                    int enemyY = 114 + this.screen.headerHeight;
                    if (this.altAnimStart == 0L) {
                        this.altAnimStart = GameScreen.getLastPaintTime(this.screen);
                    }
                    int enemyAnim = this.altAnimState;
                    // Stays -1 when the opposing figure is not drawn. The enemySuperPunch overlay then uses
                    // frame -1 / 4, which is 0 under Java's truncating division.
                    int enemyFrame = -1;
                    if (this.hasSpecial && this.altBodySprite != null) {
                        int enemyAnimStep;
                        if (this.altAnimState != 0 && this.altAnimState != 7 && this.altAnimState != 8 && this.altAnimState != 15) {
                            enemyAnimStep = this.altBodySprite.getStepAt(enemyAnim, GameScreen.getLastPaintTime(this.screen) - this.altAnimStart, false);
                        } else {
                            enemyAnimStep = this.altBodySprite.getStepAt(enemyAnim, GameScreen.getLastPaintTime(this.screen) - this.altAnimStart, true);
                        }
                        // Same state reset and second advance as for the player, keyed on altPhase
                        // and enemyHp.
                        if (enemyAnimStep < 0) {
                            if (this.altAnimState != 6 && this.altAnimState != 14) {
                                this.altAnimState = this.altPhase << 3;
                            } else {
                                this.hitDamage = 0;
                                if (this.enemyHp <= 0) {
                                    this.altAnimState = 7 + (this.altPhase << 3);
                                    this.enemyHp = 0;
                                } else {
                                    this.altAnimState = this.altPhase << 3;
                                }
                            }
                            this.altAnimStart = GameScreen.getLastPaintTime(this.screen);
                            enemyAnim = this.altAnimState;
                            enemyAnimStep = this.altBodySprite.getStepAt(enemyAnim, GameScreen.getLastPaintTime(this.screen) - this.altAnimStart, true);
                            this.enemyDone = true;
                        }
                        enemyFrame = this.altBodySprite.getFrame(enemyAnim, enemyAnimStep);
                        for (int i = 0; i < 4; i++) {
                            // Opposing layers are drawn back to front like the player's, all with
                            // the extra argument 2. altHairSprite only appears when altHelmetSprite
                            // is absent.
                            if (this.altShieldSprite != null) {
                                this.altShieldSprite.draw(graphics, enemyFrame + i, enemyX, enemyY, 36, 2);
                            }
                            if (this.altSwordSprite != null) {
                                this.altSwordSprite.draw(graphics, enemyFrame + i, enemyX, enemyY, 36, 2);
                            }
                            this.altBodySprite.draw(graphics, enemyFrame + i, enemyX, enemyY, 36, 2);
                            if (i == 1 && this.altHairSprite != null) {
                                int frame = enemyFrame / 4;
                                if (this.altHelmetSprite == null) {
                                    this.altHairSprite.draw(graphics, frame, enemyX, enemyY, 36, 2);
                                }
                            }
                            if (this.altBreastplateSprite != null) {
                                this.altBreastplateSprite.draw(graphics, enemyFrame + i, enemyX, enemyY, 36, 2);
                            }
                            if (this.altLeggingsSprite != null) {
                                this.altLeggingsSprite.draw(graphics, enemyFrame + i, enemyX, enemyY, 36, 2);
                            }
                            if (this.altBootSprite != null) {
                                this.altBootSprite.draw(graphics, enemyFrame + i, enemyX, enemyY, 36, 2);
                            }
                            if (this.altShoulderSprite != null) {
                                this.altShoulderSprite.draw(graphics, enemyFrame + i, enemyX, enemyY, 36, 2);
                            }
                            if (this.altArmedSprite != null) {
                                this.altArmedSprite.draw(graphics, enemyFrame + i, enemyX, enemyY, 36, 2);
                            }
                            if (this.altHelmetSprite != null) {
                                this.altHelmetSprite.draw(graphics, enemyFrame + i, enemyX, enemyY, 36, 2);
                            }
                        }
                    } else if (this.hasSpecial && this.altBodySprite == null) {
                        this.enemyDone = true;
                    }

                    if (this.enemySuperPunch) {
                        int frame = enemyFrame / 4;
                        if (this.altIsMale) {
                            this.superPunchSprite.draw(graphics, frame, enemyX, enemyY, 36, 2);
                        } else {
                            this.superPunchSprite.draw(graphics, frame, enemyX, enemyY, 36, 2, this.palette);
                        }
                    }

                    if (this.selfEffect != null || this.enemyEffect != null) {
                        if (this.selfEffectStart == 0L) {
                            this.selfEffectStart = GameScreen.getLastPaintTime(this.screen);
                        }
                        if (this.enemyEffectStart == 0L) {
                            this.enemyEffectStart = GameScreen.getLastPaintTime(this.screen);
                        }
                        if (this.selfEffect != null) {
                            int step;
                            // A finished effect is cleared; otherwise its current frame is drawn
                            // over its side.
                            if ((step = this.selfEffect.getStepAt(0, GameScreen.getLastPaintTime(this.screen) - this.selfEffectStart, false)) < 0) {
                                this.selfEffect = null;
                                this.selfDone = true;
                            } else {
                                int frame = this.selfEffect.getFrame(0, step);
                                this.selfEffect.draw(graphics, frame, playerX, playerY, 36);
                            }
                        } else if (this.playerAnimState != 6 && this.playerAnimState != 14) {
                            this.selfDone = true;
                        }
                        if (this.enemyEffect != null) {
                            int step;
                            if ((step = this.enemyEffect.getStepAt(0, GameScreen.getLastPaintTime(this.screen) - this.enemyEffectStart, false)) < 0) {
                                this.enemyEffect = null;
                                this.enemyDone = true;
                            } else {
                                int frame = this.enemyEffect.getFrame(0, step);
                                this.enemyEffect.draw(graphics, frame, enemyX, enemyY, 36, 2);
                            }
                        } else if (this.altAnimState != 6 && this.altAnimState != 14) {
                            this.enemyDone = true;
                        }
                    }

                    // Restores the background clip before the floating numbers are drawn.
                    graphics.setClip(clipX, clipY, rw, rh);
                    // damage and heal numbers rise as time passes
                    if (this.choiceCount == 3) {
                        if (!this.attackTurn) {
                            if (this.enemyDone) {
                                this.hitDamage = 0;
                            }
                            if (this.selfDone) {
                                this.healAmount = 0;
                            }
                            // Numbers wait 100 ms after their timer starts, then rise one pixel
                            // per 15 ms from 40 pixels above the baseline. At 600 ms a number is
                            // 40 pixels higher, at baseline minus 80.
                            if (this.hitDamage != 0 && GameScreen.getLastPaintTime(this.screen) - this.altAnimStart > 100L) {
                                unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("-").append(this.hitDamage).toString(), enemyX - 50,
                                        enemyY - 40 - (int) ((GameScreen.getLastPaintTime(this.screen) - this.altAnimStart) / 15L), 33, 3);
                            }
                            if (this.healAmount != 0) {
                                // A heal number is timed from the player's effect when one exists,
                                // otherwise from the player's body animation.
                                if (this.selfEffect == null) {
                                    if (GameScreen.getLastPaintTime(this.screen) - this.playerAnimStart > 100L) {
                                        unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("+").append(this.healAmount).toString(), playerX + 50,
                                                playerY - 40 - (int) ((GameScreen.getLastPaintTime(this.screen) - this.playerAnimStart) / 15L), 33, 2);
                                    }
                                } else if (GameScreen.getLastPaintTime(this.screen) - this.selfEffectStart > 100L) {
                                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("+").append(this.healAmount).toString(), playerX + 50,
                                            playerY - 40 - (int) ((GameScreen.getLastPaintTime(this.screen) - this.selfEffectStart) / 15L), 33, 2);
                                }
                            }
                        } else {
                            // On the attack turn the roles swap: damage is shown over the player
                            // and timed from playerAnimStart, and heal is shown over the opposing
                            // figure.
                            if (this.selfDone) {
                                this.hitDamage = 0;
                            }
                            if (this.enemyDone) {
                                this.healAmount = 0;
                            }
                            if (this.hitDamage != 0 && GameScreen.getLastPaintTime(this.screen) - this.playerAnimStart > 100L) {
                                unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("-").append(this.hitDamage).toString(), playerX + 50,
                                        playerY - 40 - (int) ((GameScreen.getLastPaintTime(this.screen) - this.playerAnimStart) / 15L), 33, 3);
                            }
                            if (this.healAmount != 0) {
                                if (this.enemyEffect == null) {
                                    if (GameScreen.getLastPaintTime(this.screen) - this.altAnimStart > 100L) {
                                        unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("+").append(this.healAmount).toString(), enemyX - 50,
                                                enemyY - 40 - (int) ((GameScreen.getLastPaintTime(this.screen) - this.altAnimStart) / 15L), 33, 2);
                                    }
                                } else if (GameScreen.getLastPaintTime(this.screen) - this.enemyEffectStart > 100L) {
                                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("+").append(this.healAmount).toString(), enemyX - 50,
                                            enemyY - 40 - (int) ((GameScreen.getLastPaintTime(this.screen) - this.enemyEffectStart) / 15L), 33, 2);
                                }
                            }
                        }
                        // Same queue and turn-end handling as in the non-drawing path; it has to
                        // stay in step with it.
                        if (this.selfDone && this.enemyDone) {
                            if (this.actionQueue.size() > 0) {
                                LayoutParams item = (LayoutParams) this.actionQueue.elementAt(0);
                                this.actionQueue.removeElementAt(0);
                                this.applyHit(item.actorId, item.targetId, item.attackPose, item.outcome, item.damage, item.visible, item.heal, item.resolution, item.firstEffect, item.secondEffect);
                            } else if (!this.autoBattle) {
                                if (this.actionCount >= 2) {
                                    this.applySelection();
                                    this.actionCount = 0;
                                } else {
                                    if (this.playerAnimState == 7 + (this.weaponPhase << 3) && this.altBodySprite != null) {
                                        this.altBodySprite = null;
                                    }
                                    this.choiceCount = 2;
                                }
                            } else {
                                this.showBattleResult();
                            }
                        }
                    }

                    // The choice marker is centred at x 88, 50 pixels above the figures' baseline.
                    if (!this.autoBattle && this.choiceCount == 1) {
                        this.selectorSprite.draw(graphics, this.choiceIndex, 88, playerY - 50, 3);
                    }

                    if (this.menu.selecting) {
                        // The menu is drawn after everything else, so it overlays the battle view.
                        clipScreen(graphics);
                        this.drawMenuItems(graphics, FRAME_WIDTH, FRAME_HEIGHT - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(2) - this.skin.getRegionHeight(5));
                    }
                    return;
                }
            case 1:
                drawBattleBag(graphics);
                return;
            case 3:
                drawBattleAllies(graphics);
                return;
            case 4:
                drawBattleEnemies(graphics);
                return;
            case 5:
                drawBattleLog(graphics);
                // Mode 5 ends the same way as the cases that return. battleView 2 and unlisted values
                // draw nothing here, though the animation step at the top still ran for them.
                break;
            default:
                break;
        }
    }

    /*
     * Draws the full-screen pages of one game screen onto a 176 by 220 area, each page built the same
     * way. It sets the soft-key labels with drawTitleBar, fills a header box whose height is
     * clock.headerHeight, and then lays out the body from skin region sizes. The body is a character
     * sprite with three progress bars, three framed counters, a scrolling list passed to drawRows, or
     * an icon grid followed by text. Every page ends by drawing the open menu's items last so they sit
     * on top. All layout and display values come from the shared fields declared below.
     */

    /**
     * Stats page: score in the header, an animated layered character, three text lines, then three
     * stacked progress bars. The animation clock lives in playerAnimState and playerAnimStart, so this
     * must be the only method that advances them while the page is shown.
     */
    private void drawStatsPage(Graphics g)
    {
        drawTitleBar(g, Texts.toolbarOk, menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
        int scoreW = measureScore(money);
        // clock.headerHeight is used throughout as the header box height; every body y coordinate
        // starts below it.
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 0x262215);
        // The score is centred by starting it half its measured width left of 88, the midpoint of
        // the 176-wide box, and half a line above the header's mid-height.
        drawScore(g, money, 88 - scoreW / 2, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2);

        // Zero marks the animation timer as not yet started, so the first paint takes the current
        // paint time as its origin.
        if (playerAnimStart == 0L)
            playerAnimStart = GameScreen.getLastPaintTime(screen);
        int tick = playerAnimState;
        int step;
        // Only phases 0, 7, 8 and 15 call advance with true; every other phase passes false.
        if ((playerAnimState == 0) || (playerAnimState == 7) || (playerAnimState == 8) || (playerAnimState == 15))
        {
            step = playerBodySprite.getStepAt(tick, GameScreen.getLastPaintTime(screen) - playerAnimStart, true);
        } else
        {
            step = playerBodySprite.getStepAt(tick, GameScreen.getLastPaintTime(screen) - playerAnimStart, false);
        }
        // A negative result ends the current run, so the phase restarts at weaponPhase times
        // eight (weaponPhase 1 gives 8). The timer origin is reset and advance is called once
        // more with true so that step is valid before getFrame uses it.
        if (step < 0)
        {
            playerAnimState = weaponPhase << 3;
            playerAnimStart = GameScreen.getLastPaintTime(screen);
            tick = playerAnimState;
            step = playerBodySprite.getStepAt(tick, GameScreen.getLastPaintTime(screen) - playerAnimStart, true);
        }
        int frame = playerBodySprite.getFrame(tick, step);

        // left and right are the inner edges between the skin's side regions 0 and 1; the bars
        // below are tiled between them.
        int left = 0 + skin.getRegionWidth(0);
        int right = FRAME_WIDTH - skin.getRegionWidth(1);
        int bodyY = 104 + screen.headerHeight;
        // The figure is drawn 10 pixels left of the inner edge, and its y is fixed at 104 below
        // the header.
        int bodyX = left - 10;
        // layered character sprite, four parts per layer
        for (int f = 0; f < 4; f++)
        {
            int frameBase = frame + f;
            // 36 equals Graphics.BOTTOM | LEFT, so the sprites are placed by their bottom-left
            // corner at (bodyX, bodyY).
            int anchor = 36;
            if (shieldSprite != null)     shieldSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (swordSprite != null)   swordSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            playerBodySprite.draw(g, frameBase, bodyX, bodyY, anchor);
            // hairSprite is drawn once, in the second pass, using row frame / 4 instead of a frame
            // offset; for example, frame 13 gives row 3. It is skipped whenever a helmet sprite
            // is present.
            if (f == 1 && hairSprite != null)
            {
                int row = frame / 4;
                if (helmetSprite == null)
                    hairSprite.draw(g, row, bodyX, bodyY, anchor);
            }
            if (breastplateSprite != null)      breastplateSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (leggingsSprite != null)             leggingsSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (bootSprite != null)             bootSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (shoulderSprite != null)            shoulderSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (armedSprite != null)            armedSprite.draw(g, frameBase, bodyX, bodyY, anchor);
            if (helmetSprite != null)         helmetSprite.draw(g, frameBase, bodyX, bodyY, anchor);
        }

        // The text block starts below the header plus skin regions 2, 3 and 4, and is indented 61
        // pixels past the left side region.
        int y0 = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x1 = 0 + skin.getRegionWidth(0) + 1 + 60;
        int rightEdge = FRAME_WIDTH - skin.getRegionWidth(1) - 1;
        // Anchors 20 and 24 match Graphics TOP | LEFT and TOP | RIGHT, so labels are flush left at
        // x1 and numbers are flush right against rightEdge.
        BitmapFont.drawTextWithFont(playerName, x1, y0, 20, 0);
        y0 = y0 + BitmapFont.getLineHeight(0);
        BitmapFont.drawTextWithFont(Texts.toolbarLevel + ":", x1, y0, 20, 0);
        BitmapFont.drawTextWithFont("" + playerLevel, rightEdge, y0, 24, 0);
        y0 = y0 + BitmapFont.getLineHeight(0);
        BitmapFont.drawTextWithFont(Texts.toolbarDamage + ":", x1, y0, 20, 0);
        BitmapFont.drawTextWithFont("" + playerDamage, rightEdge, y0, 24, 0);

        // Each bar is built the same way: a region-2 strip, end caps 13 and 14 with region 5 tiled
        // between them, the labelled bar and fill, then a region-3 strip underneath.
        y0 = bodyY - 5;
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 2);
        y0 = y0 + skin.getRegionHeight(2);
        skin.drawRegion(g, 13, left, y0);
        skin.drawRegion(g, 14, right - skin.getRegionWidth(14), y0);
        Tile.drawTiledHorizontal(g, left + skin.getRegionWidth(13), y0, right - skin.getRegionWidth(14), skin, 5);
        drawLabeledBar(g, 30, y0, 116, false, null);
        // The fill is progress inside the current band. With playerExpFrom 100, playerExpTo 250 and playerExp
        // 175, the bar gets 75 of 150 (half full), and the label reads "175 / 250".
        drawProgressBar(g, 32, y0 + 1, 112, "" + (playerExp) + " / " + (playerExpTo), 0, playerExp - playerExpFrom, playerExpTo - playerExpFrom);

        y0 = y0 + skin.getRegionHeight(13);
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 3);

        // The next bar starts 4 pixels before the end of the region-3 strip, so consecutive bars
        // overlap by 4 pixels.
        y0 += skin.getRegionHeight(3) - 4;
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 2);
        y0 = y0 + skin.getRegionHeight(2);
        skin.drawRegion(g, 13, left, y0);
        skin.drawRegion(g, 14, right - skin.getRegionWidth(14), y0);
        Tile.drawTiledHorizontal(g, left + skin.getRegionWidth(13), y0, right - skin.getRegionWidth(14), skin, 5);
        drawLabeledBar(g, 30, y0, 116, false, null);
        // The second bar's maximum is baseHealth plus healthBonus. playerHealth is passed
        // unchanged as both label and fill.
        drawProgressBar(g, 32, y0 + 1, 112, "" + (playerHealth) + " / " + (baseHealth + healthBonus), 1, playerHealth, baseHealth + healthBonus);

        y0 = y0 + skin.getRegionHeight(13);
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 3);

        y0 += skin.getRegionHeight(3) - 4;
        Tile.drawTiledHorizontal(g, left, y0, right, skin, 2);
        y0 = y0 + skin.getRegionHeight(2);
        skin.drawRegion(g, 13, left, y0);
        skin.drawRegion(g, 14, right - skin.getRegionWidth(14), y0);
        Tile.drawTiledHorizontal(g, left + skin.getRegionWidth(13), y0, right - skin.getRegionWidth(14), skin, 5);
        drawLabeledBar(g, 30, y0, 116, false, null);
        // The third bar always passes 0 as its fill and label value, with limitCount as the
        // maximum.
        drawProgressBar(g, 32, y0 + 1, 112, "" + (0) + " / " + (limitCount), 2, 0, limitCount);

        Tile.drawTiledHorizontal(g, left, y0 + skin.getRegionHeight(13), right, skin, 3);

        if (menu.selecting)
        {
            // The menu is anchored above a footer made of regions 3, 2 and 5, measured up from the
            // 220-pixel bottom edge.
            drawMenuItems(g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
        }
    }

    /**
     * Draws three framed numeric fields (minLevel, maxLevel, teamSize) in one column of boxes.
     * The field whose number equals tabIndex gets flanking arrows and the region-5 fill; the
     * others get region 4.
     */
    private void drawCreateBattle(Graphics g)
    {
        // With the menu open the soft keys show toolbarOk and toolbarCancel; otherwise they show toolbarBack and
        // toolbarCreate.
        drawTitleBar(g, menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, menu.selecting ? Texts.toolbarCancel : Texts.toolbarCreate, false);
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 0x262215);
        // Anchor 17 matches Graphics TOP | HCENTER, so header text is centred on x 88.
        BitmapFont.drawTextWithFont(Texts.createBattle, 88, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);

        int y = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0);
        BitmapFont.drawTextWithFont(Texts.playersLevel, 88, y, 17, 0);
        y += BitmapFont.getLineHeight(0);
        // Every box spans the same columns: it starts 74 pixels past the inner left edge and is 46
        // pixels wide. Its number is centred at the box's midpoint.
        int x1 = x0 + 74;
        int x2 = x1 + 46;
        y += 5;
        BitmapFont.drawTextWithFont(Texts.from, x0 + 5, y, 20, 0);
        if (tabIndex == 0)
        {
            // The arrows sit 2 pixels outside the vertical border strips (region 21), one on each
            // side of the selected box.
            skin.drawRegion(g, 22, x1 - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), y);
            skin.drawRegion(g, 23, x2 + 2 + skin.getRegionWidth(21), y);
        }
        // The side borders run from the box top for the height of regions 2, 5 and 3 together,
        // matching the three horizontal strips drawn after them.
        Tile.drawTiledVertical(g, x1 - skin.getRegionWidth(21), y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(g, x2, y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 2);
        y += skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, tabIndex == 0 ? 5 : 4);
        BitmapFont.drawTextWithFont("" + (minLevel), (x1 + x2) / 2, y + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        y += skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 3);

        y += skin.getRegionHeight(3);
        y += 5;
        BitmapFont.drawTextWithFont(Texts.to, x0 + 5, y, 20, 0);
        if (tabIndex == 1)
        {
            skin.drawRegion(g, 22, x1 - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), y);
            skin.drawRegion(g, 23, x2 + 2 + skin.getRegionWidth(21), y);
        }
        Tile.drawTiledVertical(g, x1 - skin.getRegionWidth(21), y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(g, x2, y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 2);
        y += skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, tabIndex == 1 ? 5 : 4);
        BitmapFont.drawTextWithFont("" + (maxLevel), (x1 + x2) / 2, y + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        y += skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 3);

        y += skin.getRegionHeight(3);
        y += 5;
        // Unlike the first two fields, the third field's label is centred on its own line above
        // the box, so y moves down a line plus 5 pixels before the box.
        BitmapFont.drawTextWithFont(Texts.teamCount, 88, y, 17, 0);
        y += BitmapFont.getLineHeight(0);
        y += 5;
        if (tabIndex == 2)
        {
            skin.drawRegion(g, 22, x1 - 2 - skin.getRegionWidth(22) - skin.getRegionWidth(21), y);
            skin.drawRegion(g, 23, x2 + 2 + skin.getRegionWidth(21), y);
        }
        Tile.drawTiledVertical(g, x1 - skin.getRegionWidth(21), y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledVertical(g, x2, y, y + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(5), skin, 21);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, 2);
        y += skin.getRegionHeight(2);
        Tile.drawTiledHorizontal(g, x1, y, x2, skin, tabIndex == 2 ? 5 : 4);
        BitmapFont.drawTextWithFont("" + (teamSize), (x1 + x2) / 2, y + skin.getRegionHeight(5) / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        Tile.drawTiledHorizontal(g, x1, y + skin.getRegionHeight(5), x2, skin, 3);
        if (menu.selecting)
        {
            int h = (FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, FRAME_WIDTH, h);
        }
    }

    /**
     * Shows the sizes of teamOne and teamTwo in the header and a scrolling list below via
     * drawRows. List id 16 is used when shownTeam is 0, and 17 otherwise.
     */
    private void drawLobby(Graphics g)
    {
        drawTitleBar(g, menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 0x262215);
        // Both parenthesised numbers come from teamSize. For example, with sizes 12 and 40 and
        // teamSize 3, the header reads "12(3) / 40(3)".
        BitmapFont.drawTextWithFont(new StringBuffer().append("").append(teamOne.size()).append("(").append(teamSize).append(")").append(" / ").append(teamTwo.size()).append("(").append(teamSize).append(")").toString(), 88, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int rowTop = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0) + 1;
        // The list width leaves room for both side regions, the region-28 strip at the right, and
        // 7 more pixels.
        int w = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7;
        // The list height is what remains of 220 after the header, two region-2 strips, region 4,
        // two region-3 strips and region 5.
        int areaH = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
        // Each row holds two text lines plus 4 pixels. With a 12-pixel line, rowH is 28 and
        // textOffset is (28 - 4) / 2 - 6 = 6, which centres one line in the row.
        int rowH = (BitmapFont.getLineHeight(0) << 1) + 4;
        int textOffset = (rowH - 4) / 2 - BitmapFont.getLineHeight(0) / 2;
        drawRows(g, x0, rowTop, w, areaH, shownTeam == 0 ? 16 : 17, rowH, textOffset);
        if (menu.selecting)
        {
            int h = (FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, FRAME_WIDTH, h);
        }
    }

    /**
     * Settings page. The soft-key labels depend on which setting is highlighted: on/off settings
     * show an on or off word on the left, and numeric settings show "-" or "+" only while a step
     * in that direction stays inside the range.
     */
    private void drawSettings(Graphics g)
    {
        // While the message box is open, the labels are fixed at toolbarOk and toolbarCancel whatever the
        // selection.
        if (messageBox.visible)
        {
            drawTitleBar(g, Texts.toolbarOk, Texts.toolbarCancel, false);
        } else
        {
            String leftLabel;
            // selectedIndex is 1-based, so setting row 1 maps to case 0. Any index outside 1 to 14
            // falls to the default case and both labels are empty.
            switch (selectedIndex - 1)
            {
            case 0:
                leftLabel = "";
                // For on/off rows, toolbarDisable is shown when the flag is true and toolbarEnable when it is
                // false, always on the left key.
                if (soundEnabled)
                    leftLabel = Texts.toolbarDisable;
                else
                    leftLabel = Texts.toolbarEnable;
                break;

            case 1:
                leftLabel = "";
                // Rows 2 and 5 both test soundVolume, with different bounds: row 2 allows 0 to 100, and
                // row 5 allows -720 to 780.
                if (soundVolume > 0)
                    leftLabel = "-";
                break;

            case 2:
                leftLabel = "";
                if (vibrationEnabled)
                    leftLabel = Texts.toolbarDisable;
                else
                    leftLabel = Texts.toolbarEnable;
                break;

            case 3:
                leftLabel = "";
                if (savePassword)
                    leftLabel = Texts.toolbarDisable;
                else
                    leftLabel = Texts.toolbarEnable;
                break;

            case 4:
                leftLabel = "";
                if (timeOffsetMinutes > -720)
                    leftLabel = "-";
                break;

            case 5:
                leftLabel = "";
                if (showClothes)
                    leftLabel = Texts.toolbarDisable;
                else
                    leftLabel = Texts.toolbarEnable;
                break;

            case 6:
            case 7:
                leftLabel = Texts.toolbarChange;
                break;

            case 8:
                leftLabel = "";
                // chatFontSize shows "-" at 1 or 2 and "+" at anything but 2. At 2 only "-" appears;
                // at 0 only "+" appears, along with any other value outside 1 and 2; at 1 both
                // appear.
                if (chatFontSize == 1 || chatFontSize == 2)
                    leftLabel = "-";
                break;

            case 9:
                leftLabel = "";
                if (keepPacks)
                    leftLabel = Texts.toolbarDisable;
                else
                    leftLabel = Texts.toolbarEnable;
                break;

            case 10:
                leftLabel = Texts.toolbarApply;
                break;

            case 11:
                leftLabel = "";
                // The bounds for keyHoldDelay are 50 and 1000, and for keyRepeatDelay they are 10 and 200. Each
                // sign appears only while the value is strictly inside that end.
                if (keyHoldDelay > 50)
                    leftLabel = "-";
                break;

            case 12:
                leftLabel = "";
                if (keyRepeatDelay > 10)
                    leftLabel = "-";
                break;

            case 13:
                leftLabel = "";
                if (animatedSmiles)
                    leftLabel = Texts.toolbarDisable;
                else
                    leftLabel = Texts.toolbarEnable;
                break;

            default:
                leftLabel = "";
                break;
            }
            String rightLabel;
            switch (selectedIndex - 1)
            {
            case 0:
                rightLabel = "";
                break;

            case 1:
                rightLabel = "";
                if (soundVolume < 100)
                    rightLabel = "+";
                break;

            case 2:
                rightLabel = "";
                break;

            case 3:
                rightLabel = "";
                break;

            case 4:
                rightLabel = "";
                if (timeOffsetMinutes < 780)
                    rightLabel = "+";
                break;

            case 5:
                rightLabel = "";
                break;

            case 6:
            case 7:
                rightLabel = "";
                break;

            case 8:
                rightLabel = "";
                if (chatFontSize != 2)
                    rightLabel = "+";
                break;

            case 9:
                rightLabel = "";
                break;

            case 10:
                rightLabel = "";
                break;

            case 11:
                rightLabel = "";
                if (keyHoldDelay < 1000)
                    rightLabel = "+";
                break;

            case 12:
                rightLabel = "";
                if (keyRepeatDelay < 200)
                    rightLabel = "+";
                break;

            case 13:
                rightLabel = "";
                break;

            default:
                rightLabel = "";
                break;
            }
            drawTitleBar(g, leftLabel, rightLabel, false);
        }
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 0x262215);
        BitmapFont.drawTextWithFont(Texts.toolbarSettings, 88, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int rowTop = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        // List id 18, with row height two lines plus 4, and -1 passed where other pages pass a
        // text offset.
        drawRows(g, 0 + skin.getRegionWidth(0) + 1, rowTop, (FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1)) - skin.getRegionWidth(28) - 7, FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5), 18, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.selecting)
        {
            int h = (FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, FRAME_WIDTH, h);
        }
    }

    /**
     * Shows one entry as a wrapping grid of icons followed by a text box. The whole body scrolls
     * by contentOffset and is clipped to the list area, and contentHeight is recorded so the
     * scroll bar can be sized.
     */
    private void drawImageStrip(Graphics g)
    {
        drawTitleBar(g, Texts.toolbarBack, "", false);
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 0x262215);
        BitmapFont.drawTextWithFont(Texts.toolbarSuper, 88, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int y0 = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0) + 2;
        int areaW = (FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1)) - skin.getRegionWidth(28) - 4;
        int areaH = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5) - 4;
        // The clip keeps scrolled icons and text inside the list area. It is released by
        // clipScreen before the scroll bar and menu are drawn.
        g.setClip(x0, y0, areaW, areaH + 2);
        // listIndex is 1-based. An index of 0 makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        Quest entry = (Quest)quests.elementAt(listIndex - 1);
        int gridX = x0;
        int gridY = y0 + 2 + contentOffset;
        // Every icon cell is sized from icons[3], so all icons are laid out as if they had its
        // width and height.
        int iw = icons[3].getWidth();
        int ih = icons[3].getHeight();
        for (int k = 0; k < entry.progress.length; k++)
        {
            // The first icon sits at the origin. Each later icon moves one cell plus a 5-pixel gap
            // right, and wraps to a new row when it would pass the right edge. With areaW 140 and
            // width 24, offsets 0, 29, 58, 87 and 116 fit, and 145 wraps.
            if (k != 0)
            {
                gridX += iw + 5;
                if ((gridX + iw) > (x0 + areaW))
                {
                    gridX = x0;
                    gridY += ih + 5;
                }
            }
            // A disabled entry shows icons[3] in every slot but keeps the same slot count.
            int icon = entry.done ? entry.progress[k] : 3;
            g.drawImage(icons[icon], gridX, gridY, Graphics.TOP | Graphics.LEFT);
        }

        // description text flows below the icon grid
        gridY += ih + 5;
        // gridHeight is the grid's height measured from the unscrolled content top. It is subtracted
        // from the area height so the text box only gets what is left.
        int gridHeight = gridY - y0 - 2 - contentOffset;
        BitmapFont.setArea(x0, gridY, areaW, areaH - gridHeight);
        // The text box is resized to exactly the height of its wrapped lines before drawing.
        int textH = BitmapFont.countLines(questText) * BitmapFont.getTextHeight();
        BitmapFont.setAreaHeight(textH);
        BitmapFont.drawTextBox(questText, 0, 20, true);
        // The total content height is text plus grid. The scroll bar appears only when this
        // exceeds the visible area.
        contentHeight = textH + gridHeight;

        clipScreen(g);
        if (contentHeight > areaH)
            drawScrollBar(g, y0, (FRAME_WIDTH - skin.getRegionWidth(1) - skin.getRegionWidth(28)) - 3, boxHeight + 4, contentOffset, boxHeight, contentHeight);
        if (menu.selecting)
        {
            int h = (FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, FRAME_WIDTH, h);
        }
    }

    /**
     * A list page with the score in the header and list id 19. Its soft-key labels depend on
     * smsPage and chosenSmsCategory when nothing is open, and on the message box mode otherwise.
     */
    private void drawSmsList(Graphics g)
    {
        String leftLabel;
        String rightLabel;
        leftLabel = "";
        rightLabel = "";
        if (!messageBox.visible && !menu.selecting)
        {
            // When smsPage is 3 only the left key is labelled. Otherwise the right key shows
            // toolbarMenu, and the left key shows toolbarBack only while chosenSmsCategory is non-zero.
            if (smsPage == 3)
                leftLabel = Texts.toolbarOk;
            else
            {
                rightLabel = Texts.toolbarMenu;
                if (chosenSmsCategory == 0)
                    leftLabel = "";
                else
                    leftLabel = Texts.toolbarBack;
            }
        } else
        {
            // This branch is also taken when only the menu is open, and still reads
            // messageBox.mode. Only mode 3 sets labels; every other mode leaves both keys blank.
            switch (messageBox.dialogKind)
            {
            default:
                break;

            case 3:
                leftLabel = Texts.toolbarOk;
                rightLabel = Texts.toolbarCancel;
                break;
            }
        }
        drawTitleBar(g, leftLabel, rightLabel, false);
        int needW = measureScore(money);
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 0x262215);
        drawScore(g, money, 88 - needW / 2, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2);
        int rowTop = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0) + 1;
        int w = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7;
        int areaH = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
        drawRows(g, x0, rowTop, w, areaH, 19, (BitmapFont.getLineHeight(0) << 1) + 4, -1);
        if (menu.selecting)
        {
            int h = (FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, FRAME_WIDTH, h);
        }
    }

    /**
     * A list page with the size of mails in the header. Its rows are drawn in fontSmallPlain.
     */
    private void drawMailList(Graphics g)
    {
        String leftLabel;
        String rightLabel;
        if (menu.selecting || messageBox.visible)
        {
            leftLabel = Texts.toolbarOk;
            rightLabel = Texts.toolbarCancel;
        } else
        {
            leftLabel = "";
            rightLabel = Texts.toolbarMenu;
        }
        drawTitleBar(g, leftLabel, rightLabel, false);
        drawBox(g, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 0x262215);
        BitmapFont.drawTextWithFont((new StringBuffer()).append("").append(mails.size()).toString(), 88, 0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2, 17, 0);
        int rowTop = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
        int x0 = 0 + skin.getRegionWidth(0) + 1;
        int w = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7;
        int areaH = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
        // Row height here comes from fontSmallPlain rather than BitmapFont, giving two of its lines
        // plus 4 pixels.
        int rowH = (fontSmallPlain.getHeight() << 1) + 4;
        // The font is set on the Graphics before drawRows and is not restored afterwards.
        g.setFont(fontSmallPlain);
        drawRows(g, x0, rowTop, w, areaH, 20, rowH, -1);
        if (menu.selecting)
        {
            int h = (FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2)) - skin.getRegionHeight(5);
            drawMenuItems(g, FRAME_WIDTH, h);
        }
    }

    /*
     * Paints the separate pages of a 176-by-220 layout onto a MIDP Graphics: a splash with a version
     * string, several list pages, two scrolling text pages, and two boards that show a layered
     * animated figure with stat lines and progress bars. Every page follows the same order. It draws a
     * frame or title bar with soft-key labels, then a filled title box with centered text, then
     * content placed from the skin's region widths and heights, and finally the menu items when
     * menu.open is set, so the menu always lands on top. Painting also writes state back into fields
     * between paints: the text pages store contentHeight, and the board pages advance altAnimState and
     * altAnimStart.
     */

	/**
	 * drawFrame returns the top of the content area, and the text gets the space from there down
	 * to 220, less the heights of regions 2, 3 and 5. The version string joins newVersionMajor,
	 * newVersionMinor and newVersionPatch, so the values 1, 2 and 0 print v1.2.0.
	 */
	private void paintUpdateNotice(Graphics g){
		int y = drawFrame(g, Texts.toolbarOk, Texts.toolbarCancel, false);
		drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
		// The y centers the text vertically in the title box of height headerHeight: with headerHeight
		// 20 and a line height of 10, y is 5.
		BitmapFont.drawTextWithFont(new StringBuffer().append("v").append(newVersionMajor).append(".").append(newVersionMinor).append(".").append(newVersionPatch).toString(),88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		int height = FRAME_HEIGHT - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - y;
		
		// The bar sits 3 pixels left of the column that regions 1 and 28 take at the right edge.
		drawScrollBar( g, y, (FRAME_WIDTH - skin.getRegionWidth(1) - skin.getRegionWidth(28)) - 3, height, textScroller.getOffset(), textScroller.getViewHeight(), textScroller.getTotalSize() );
		
		BitmapFont.drawTextBox(newVersionText,textScroller.getOffset(),20,true);
		
		// Menu items are painted last so they cover the page.
		if(menu.selecting){
			drawMenuItems(g,FRAME_WIDTH,FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
		}
	}
	
	/**
	 * The title is the number of items in locationPlayers, and the rows start below the title box and the
	 * strips of regions 2, 3 and 4.
	 */
	private void paintUserList(Graphics gr){
		drawTitleBar(gr, menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false);
		drawBox(gr,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
		BitmapFont.drawTextWithFont(new StringBuffer().append("").append(locationPlayers.size()).toString(),88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		int rowTop = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
		int left = 0 + skin.getRegionWidth(0) + 1;
		
		int width = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7;
		
		// Visible height is the space under the title box, less two region-2 strips, two region-3
		// strips and one strip each of regions 4 and 5.
		int h = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
		
		// Each row fits the taller of the first GUI image and the font, plus 4 pixels: heights 16
		// and 12 give 20.
		int rowH = (Math.max(guiImagesC[0].getHeight(),font.getHeight())) + (0 + 4);
		
		gr.setFont(font);
		
		drawRows(gr,left,rowTop,width,h,21,rowH,-1);
		
		if(menu.selecting){
			drawMenuItems( gr, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
		}
	}
	
	/**
	 * Draws bodyText in the standard content area, then records its height so the scroll bar
	 * appears only when the text is taller than the area.
	 */
	private void paintFaq( Graphics g ){
		
		drawTitleBar( g, menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false );
		
		drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
		BitmapFont.drawTextWithFont(Texts.toolbarFaq,88,( 0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		// Draw Content
		int top = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
		int left = 0 + skin.getRegionWidth(0) + 2;
		
		int width = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 4;
		
		int h = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5) - 4;
		
		// The text starts 2 pixels below the clip top, so the clip is made 2 pixels taller to keep
		// the bottom of the text area inside it.
		g.setClip(left,top,width,h + 2);
		BitmapFont.setArea(left,top + 2,width,h);
		// Number of lines times line height: 12 lines of 10 pixels give 120.
		int total = BitmapFont.countLines(bodyText) * BitmapFont.getTextHeight();
		
		BitmapFont.drawTextBox( bodyText, contentOffset, 20, true );
		
		contentHeight = total;
		
		clipScreen(g);
		
		// No bar is drawn when all the text fits: 120 pixels of text in a 150-pixel area draws
		// none.
		if( contentHeight > h ){
			drawScrollBar( g, top, (FRAME_WIDTH - skin.getRegionWidth(1) - skin.getRegionWidth(28)) - 3, boxHeight + 4, contentOffset, boxHeight, contentHeight);
		}
		
		// If the menu is opened, draw its buttons
		if( menu.selecting ) drawMenuItems( g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
		
	}
	
	/**
	 * The title follows mode, and the left soft label is empty while neither menu nor messageBox
	 * is open. Each row is two text lines plus 4 pixels high.
	 */
	private void paintContacts( Graphics g ){
	    // Draw Top Bar
		drawTitleBar( g, ( !menu.selecting && !messageBox.visible ) ? "" : Texts.toolbarOk, ( !menu.selecting && !messageBox.visible ) ? Texts.toolbarMenu : Texts.toolbarCancel, false);
		drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
	    
		String text = Texts.toolbarContacts;
		
		switch (mode) {
		case 1:{
			text = Texts.toolbarFriends;
			break;
		}
		case 2:{
			text = Texts.toolbarEnemyes;
			break;
		}
		default:
			break;
		}
		
		BitmapFont.drawTextWithFont(text,88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int rowTop = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
		
		drawRows(g,0 + skin.getRegionWidth(0) + 1,rowTop,FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7,
				FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5),22, (BitmapFont.getLineHeight(0) << 1) + (0 + 4), -1);
	    
	    if( menu.selecting ) drawMenuItems( g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	  }
	
	/**
	 * Draws the list of entries with their count in the title bar.
	 */
	private void paintHistory( Graphics g ){
		
	    // Draw Top Bar
		drawTitleBar( g, ( !menu.selecting && !messageBox.visible ) ? Texts.toolbarBack : Texts.toolbarOk, ( !menu.selecting && !messageBox.visible ) ? "" : Texts.toolbarCancel, false);
	    drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
	    
	    BitmapFont.drawTextWithFont(new StringBuffer().append("").append(visitHistory.size()).toString(),88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int rowTop = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
		
		// Each score row is three text lines plus 4 pixels high.
		drawRows(g,0 + skin.getRegionWidth(0) + 1,rowTop,FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7,
				FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5),23, (BitmapFont.getLineHeight(0) * 3) + (0 + 4), -1);
	    
	    if( menu.selecting ){
	      drawMenuItems( g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	    }
	  }
	
	/**
	 * Unlike the list pages, the content top is the y returned by drawFrame, and the height runs
	 * from it down to the bottom strips. Each help row is one line plus 4 pixels high.
	 */
	private void paintPageOrder( Graphics g ){
		
		// Draw Top Bar
		int y = drawFrame( g, ( !menu.selecting && !messageBox.visible ) ? Texts.toolbarBack : Texts.toolbarOk, ( !menu.selecting && !messageBox.visible ) ? Texts.toolbarMenu : Texts.toolbarCancel, false );
		drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
		
		BitmapFont.drawTextWithFont(Texts.settingsPages,88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		drawRows(g,0 + skin.getRegionWidth(0) + 1,y,FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7,
				FRAME_HEIGHT - skin.getRegionHeight(2) - skin.getRegionHeight(3) - skin.getRegionHeight(5) - y,24, (BitmapFont.getLineHeight(0)) + (0 + 4), -1);
			    
	    if(menu.selecting){
	      drawMenuItems( g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5));
	    }    
	    
	}
	
	/**
	 * Draws the animated figure with two stat lines and one bar.
	 */
	private void paintMonsterView( Graphics g ){
	    // Draw Top Bar
		drawFrame( g, menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false );
		drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
	  	    
	  	BitmapFont.drawTextWithFont(cardName,88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	  	    
	  	// The first paint after altAnimStart is cleared starts the animation clock at the current
	  	// paint time.
	  	if(altAnimStart == 0L){
	  		altAnimStart = GameScreen.getLastPaintTime(screen);
	  	}

        int animToUse = altAnimState;
        int step;
        // States 0, 7, 8 and 15 loop their animation
        if( altAnimState != 0 && altAnimState != 7 && altAnimState != 8 && altAnimState != 15 ){
        	// A negative index is handled below as the end of a one-shot animation.
        	step = altBodySprite.getStepAt(animToUse,GameScreen.getLastPaintTime(screen) - altAnimStart,false);
        } else {
        	step = altBodySprite.getStepAt(animToUse,GameScreen.getLastPaintTime(screen) - altAnimStart,true);
        }

        // A one-shot animation has ended, so the code switches to the looping row altPhase << 3
        // (altPhase 1 gives 8), restarts the clock and takes that row's first frame with looping
        // on.
        if( step < 0 ){
      	  altAnimState = altPhase << 3;
 		  altAnimStart = GameScreen.getLastPaintTime(screen);
 		  
 		  animToUse = altAnimState;
 		  step = altBodySprite.getStepAt(animToUse,GameScreen.getLastPaintTime(screen) - altAnimStart,true);	
        }

        // baseFrame is the first of four consecutive frames that together make the figure; the sword
        // sheet is indexed by baseFrame / 4, so baseFrame 12 uses sword frame 3.
        int baseFrame = altBodySprite.getFrame(animToUse,step);
 	     
 		int leftX = 0 + skin.getRegionWidth(0);
 		int rightX = FRAME_WIDTH - skin.getRegionWidth(1);
 		
 		// Clip the screen so none of our images gets out
 		ClipStack.pushClip(g);
 		// The figure is drawn 10 pixels left of leftX, so this clip, starting at leftX and below the top
 		// strip, keeps it inside the frame edges; the push and pop restore the previous clip.
 		g.setClip(leftX,0 + screen.headerHeight + skin.getRegionHeight(2),rightX - leftX,FRAME_HEIGHT);
 		
 		int figureY = 104 + screen.headerHeight;
 		int figureX = leftX - 10;
 		
 		// Each of the four pieces goes through every layer before the next piece starts, so layers
 		// stack per piece in this order: badge, boots, banner, sword, shield, armed, helmet,
 		// breastplate, legs, shoulders.
 		for(int i = 0; i < 4; i++){
 			
 			if(altHairSprite != null){
 				altHairSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			}
 			
 			if(altBootSprite != null){
 				altBootSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			}
 			
 			altBodySprite.draw(g,baseFrame + i,figureX,figureY,36);
 			
 			// The sword is drawn once, with the second piece, and only when there is no shoulder
 			// layer.
 			if( i == 1 && altSwordSprite != null ){
 				int swordFrame = baseFrame / 4;
 				if( altShoulderSprite == null ) altSwordSprite.draw(g,swordFrame,figureX,figureY,36);
 			}
 			
 			if( altShieldSprite != null ) altShieldSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			
 			if( altArmedSprite != null ) altArmedSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			
 			if( altHelmetSprite != null ) altHelmetSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			
 			if( altBreastplateSprite != null ) altBreastplateSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			
 			if( altLeggingsSprite != null ) altLeggingsSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			
 			if( altShoulderSprite != null ) altShoulderSprite.draw(g,baseFrame + i,figureX,figureY,36);
 		}
 		 
 		ClipStack.popClip(g);
 		
 		int statY = 0 + screen.headerHeight + skin.getRegionHeight(2);
 		// Labels start 70 pixels into the content, and values are placed at x valueX, one pixel inside
 		// the right edge.
 		int labelX = 0 + skin.getRegionWidth(0) + 1 + 70;
 		int valueX = FRAME_WIDTH - skin.getRegionWidth(1) - 1;
 		  		    
 		BitmapFont.drawTextWithFont(new StringBuffer().append(Texts.toolbarLevel).append(":").toString(),labelX,statY,20,0);
 		
 		BitmapFont.drawTextWithFont(new StringBuffer().append("").append(cardLevel).toString(),valueX,statY,24,0);
 		
 		int offset = statY + BitmapFont.getLineHeight(0);
 		
 		BitmapFont.drawTextWithFont(new StringBuffer().append(Texts.toolbarDamage).append(":").toString(),labelX,offset,20,0);
 		
 		BitmapFont.drawTextWithFont(new StringBuffer().append("").append(cardDamage).toString(),valueX,offset,24,0);
 		
 		// Bar below the figure
 		offset = figureY - 5 + (skin.getRegionHeight(3) - 4);
 		
 		// The bar is built from a region-2 strip, then end caps 13 and 14 with region 5 tiled
 		// between them, then a region-3 strip underneath.
 		Tile.drawTiledHorizontal(g,leftX,offset,rightX,skin,2);
 		
 		offset += skin.getRegionHeight(2);
 		
 		skin.drawRegion(g,13,leftX,offset);
 		skin.drawRegion(g,14,rightX - skin.getRegionWidth(14),offset);
 		
 		Tile.drawTiledHorizontal(g,leftX + skin.getRegionWidth(13),offset,rightX - skin.getRegionWidth(14),skin,5);
 		
 		drawLabeledBar(g,30,offset,116,false,null);
 		// The text reads like 30 / 100, and the fill uses the same two values.
 		drawProgressBar(g,32,offset + 1,112,new StringBuffer().append("").append(enemyHp).append(" / ").append(enemyMaxHp).toString(),1,enemyHp,enemyMaxHp);
 		
 		Tile.drawTiledHorizontal(g,leftX,offset + skin.getRegionHeight(13),rightX,skin,3);
 		
 		// If the menu is opened, draw its buttons
 		if( menu.selecting ){
 			drawMenuItems(g,FRAME_WIDTH,FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
 		}
	  }
	
	/**
	 * Draws the animated figure with two stat lines and two bars.
	 */
	private void paintPlayerView( Graphics g ){
			
		// Draw Top Bar
		drawFrame( g, menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false );  
	    drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
	    
	    BitmapFont.drawTextWithFont(cardName,88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int leftX = 0 + skin.getRegionWidth(0);
	    int rightX = FRAME_WIDTH - skin.getRegionWidth(1);
	    
	    int figureY = 104 + screen.headerHeight;
	    int figureX = leftX - 10;
		
		if(altAnimStart == 0L){
			altAnimStart = GameScreen.getLastPaintTime(screen);
		}
		
        int animToUse = altAnimState;
        int step;
        // States 0, 7, 8 and 15 loop their animation
        if( altAnimState != 0 && altAnimState != 7 && altAnimState != 8 && altAnimState != 15 ){
        	step = altBodySprite.getStepAt(animToUse,GameScreen.getLastPaintTime(screen) - altAnimStart,false);
        } else {
        	step = altBodySprite.getStepAt(animToUse,GameScreen.getLastPaintTime(screen) - altAnimStart,true);
        }
		
        // The same fallback as on the game board sends a finished one-shot row back to altPhase <<
        // 3.
        if(step < 0){
      	  altAnimState = altPhase << 3;
 		  altAnimStart = GameScreen.getLastPaintTime(screen);
 		  
 		  animToUse = altAnimState;
 		  step = altBodySprite.getStepAt(animToUse,GameScreen.getLastPaintTime(screen) - altAnimStart,true);	
        }
        
        int baseFrame = altBodySprite.getFrame(animToUse,step);
 		
 		// Clip the screen so none of our images gets out
 		ClipStack.pushClip(g);
 		g.setClip(leftX,0 + screen.headerHeight + skin.getRegionHeight(2),rightX - leftX,FRAME_HEIGHT);
 			
 		for(int i = 0; i < 4; i++){
 			
 			if(altHairSprite != null){
				altHairSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			}
			
			if(altBootSprite != null){
				altBootSprite.draw(g,baseFrame + i,figureX,figureY,36);
			}
			
			altBodySprite.draw(g,baseFrame + i,figureX,figureY,36);
 			
 			if( i == 1 && altSwordSprite != null ){
 				int swordFrame = baseFrame / 4;
 				if(altShoulderSprite == null)altSwordSprite.draw(g,swordFrame,figureX,figureY,36);
 			}
 			
 			if( altShieldSprite != null ) altShieldSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			if( altArmedSprite != null ) altArmedSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			if( altHelmetSprite != null ) altHelmetSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			if( altBreastplateSprite != null ) altBreastplateSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			if( altLeggingsSprite != null ) altLeggingsSprite.draw(g,baseFrame + i,figureX,figureY,36);
 			if( altShoulderSprite != null ) altShoulderSprite.draw(g,baseFrame + i,figureX,figureY,36);
 		}
 		 
 		ClipStack.popClip(g);
 		
 		int statY = 0 + screen.headerHeight + skin.getRegionHeight(2);
 		int labelX = 0 + skin.getRegionWidth(0) + 1 + 70;
		// h first holds the right x for the stat values, and is then reused as the running y while
		// the two bars are stacked.
		int h = FRAME_WIDTH - skin.getRegionWidth(1) - 1;
		
		BitmapFont.drawTextWithFont( new StringBuffer().append(Texts.toolbarLevel).append(":").toString(),labelX,statY,20,0 );
		
		BitmapFont.drawTextWithFont( new StringBuffer().append("").append(cardLevel).toString(),h,statY,24,0);
		
		int secondStatY = statY + BitmapFont.getLineHeight(0);
		BitmapFont.drawTextWithFont( new StringBuffer().append(Texts.toolbarDamage).append(":").toString(),labelX,secondStatY,20,0);
		BitmapFont.drawTextWithFont( new StringBuffer().append("").append(cardDamage).toString(),h,secondStatY,24,0);
		
		// First bar
 		h = figureY - 5;
 		
 		Tile.drawTiledHorizontal(g,leftX,h,rightX,skin,2);
 		
 		h += skin.getRegionHeight(2);
 		
 		skin.drawRegion(g,13,leftX,h);
 		
 		skin.drawRegion(g,14,rightX - skin.getRegionWidth(14),h);
 		
 		Tile.drawTiledHorizontal(g,leftX + skin.getRegionWidth(13),h,rightX - skin.getRegionWidth(14),skin,5);
 		
 		drawLabeledBar(g,30,h,116,false,null);
 		// The fill uses cardExp and cardExpTo less cardExpFrom: 150 and 200 with cardExpFrom 100 show the
 		// text 150 / 200 but fill 50 of 100.
 		drawProgressBar(g,32,h + 1,112,new StringBuffer().append("").append(cardExp).append(" / ").append(cardExpTo).toString(),0,cardExp - cardExpFrom,cardExpTo - cardExpFrom);
 		
 		h += skin.getRegionHeight(13);
 		
 		Tile.drawTiledHorizontal(g,leftX,h,rightX,skin,3);
 		
 		// Second bar
 		h += skin.getRegionHeight(3) - 4;
 		
 		Tile.drawTiledHorizontal(g,leftX,h,rightX,skin,2);
 		
 		h += skin.getRegionHeight(2);
 		
 		skin.drawRegion(g,13,leftX,h);
 		
 		skin.drawRegion(g,14,rightX - skin.getRegionWidth(14),h);
 		
 		Tile.drawTiledHorizontal(g,leftX + skin.getRegionWidth(13),h,rightX - skin.getRegionWidth(14),skin,5);
 		
 		drawLabeledBar(g,30,h,116,false,null);
 		drawProgressBar(g,32,h + 1,112,new StringBuffer().append("").append(enemyHp).append(" / ").append(enemyMaxHp).toString(),1,enemyHp,enemyMaxHp);
 		
 		Tile.drawTiledHorizontal(g,leftX,h + skin.getRegionHeight(13),rightX,skin,3);
		
	    if( menu.selecting ) drawMenuItems( g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	  }
	
	/**
	 * Same list layout as paintUserList, with each row two lines plus 4 pixels high.
	 */
	private void paintPlayerBattles( Graphics g ){
		
	    // Draw Top Bar
		drawTitleBar( g, menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false );
		drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
		BitmapFont.drawTextWithFont(Texts.toolbarBattles,88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int rowTop = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
	    int x = 0 + skin.getRegionWidth(0) + 1;
	    
	    int w = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7; 
		
		int h = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
	    
	    drawRows(g,x,rowTop,w,h,26, (BitmapFont.getLineHeight(0) << 1) + (0 + 4), -1);
	    
	    if( menu.selecting ) drawMenuItems( g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	  }
	
	/**
	 * Same layout as paintPlayerBattles, with toolbarPresents and a different list argument passed to
	 * drawRows.
	 */
	private void paintPlayerPresents( Graphics g ){
		
	    // Draw Top Bar
		drawTitleBar( g, menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, menu.selecting ? Texts.toolbarCancel : Texts.toolbarMenu, false );
		drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
		BitmapFont.drawTextWithFont(Texts.toolbarPresents,88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
	    
	    int rowTop = 0 + screen.headerHeight + skin.getRegionHeight(2) + skin.getRegionHeight(3) + skin.getRegionHeight(4);
	    int x = 0 + skin.getRegionWidth(0) + 1;
	    
	    int w = FRAME_WIDTH - skin.getRegionWidth(0) - skin.getRegionWidth(1) - skin.getRegionWidth(28) - 7; 
		
		int h = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1) - skin.getRegionHeight(4) - (skin.getRegionHeight(3) << 1) - skin.getRegionHeight(5);
	    
	    drawRows(g,x,rowTop,w,h,14, (BitmapFont.getLineHeight(0) << 1) + (0 + 4), -1);
	    
	    if( menu.selecting ) drawMenuItems( g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );

	  }
	
	/**
	 * Like paintFaq, but the text area comes from boxX, boxY, boxWidth and boxHeight, with
	 * the clip starting 2 pixels above boxY and the text at boxY. The right soft label stays empty
	 * until the menu opens.
	 */
	private void paintChatRules(Graphics g){
		
	    // Draw Top Bar
		drawFrame( g, menu.selecting ? Texts.toolbarOk : Texts.toolbarBack, menu.selecting ? Texts.toolbarCancel : "", false );
		drawBox(g,1,0,0,FRAME_WIDTH,screen.headerHeight,0x262525);
		BitmapFont.drawTextWithFont(Texts.toolbarRules,88,(0 + (screen.headerHeight / 2) - (BitmapFont.getLineHeight(0) / 2)),17,0);
		
		// Draw Content
		int top = boxY - 2;
		int left = boxX;
		int width = boxWidth;
		int h = boxHeight;
		
		g.setClip(left,top,width,h + 2);
		BitmapFont.setArea(left,top + 2,width,h);
		int total = BitmapFont.countLines(bodyText) * BitmapFont.getTextHeight();
		
		BitmapFont.drawTextBox( bodyText, contentOffset, 20, true );
		
		contentHeight = total;
		
		clipScreen(g);
		
		// The bar appears only when the text is taller than boxHeight, and its track is 4 pixels
		// taller than the box.
		if( contentHeight > h ){
			drawScrollBar( g, top, (FRAME_WIDTH - skin.getRegionWidth(1) - skin.getRegionWidth(28)) - 3, boxHeight + 4, contentOffset, boxHeight, contentHeight);
		}
	    
	    if(menu.selecting){
	      drawMenuItems( g, FRAME_WIDTH, FRAME_HEIGHT - skin.getRegionHeight(3) - skin.getRegionHeight(2) - skin.getRegionHeight(5) );
	    }
		
	}

    /*
     * Paints a fixed 176×220 screen in several layouts and sets the screen up at start. Each paint
     * method first draws a frame whose two bar labels depend on whether the menu is selecting or the
     * message box is showing. It then draws a header strip whose height is clock.headerHeight, then the
     * body for the current mode, and draws the menu items last when the menu is selecting. The paint
     * methods share the skin's region sizes, the box geometry fields and contentOffset. Two of them
     * write contentHeight back for scrolling. initialize must run before painting: it loads the
     * images, reads the host settings and starts the once-a-second refresh timer.
     */

    /**
     * When neither the menu nor the message box is active, the bar shows labels specific to the
     * mode; otherwise every mode shows toolbarOk and toolbarCancel. Only mode 2 passes true to drawFrame.
     */
    private void paintBuildingDialog(Graphics graphics) {
        if (npcPage == 1) {
            drawFrame(graphics,
                    !menu.selecting && !messageBox.visible ? Texts.toolbarExit
                            : Texts.toolbarOk,
                    !menu.selecting && !messageBox.visible ? Texts.toolbarAnswer
                            : Texts.toolbarCancel,
                    false);
        } else if (npcPage == 2) {
            drawFrame(graphics,
                    !menu.selecting && !messageBox.visible ? Texts.toolbarBack
                            : Texts.toolbarOk,
                    !menu.selecting && !messageBox.visible ? Texts.toolbarOk
                            : Texts.toolbarCancel,
                    true);
        } else if (npcPage == 3) {
            drawFrame(graphics,
                    !menu.selecting && !messageBox.visible ? Texts.toolbarBack
                            : Texts.toolbarOk,
                    !menu.selecting && !messageBox.visible ? Texts.toolbarMenu
                            : Texts.toolbarCancel,
                    false);
        }
        // The title is centred in the header strip at y = headerHeight/2 − lineHeight/2. For example,
        // a 20-px strip and 10-px lines give y 5.
        drawBox(graphics, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 2499093);
        BitmapFont.drawTextWithFont(currentBuilding.name, FRAME_WIDTH / 2,
                0 + screen.headerHeight / 2 - BitmapFont.getLineHeight(0) / 2, 17,
                0);
        // The top sits 2 px above boxY, so the clip below is made 2 px taller and the text area
        // starts back at boxY.
        int top = boxY - 2;
        int left = boxX;
        int width = boxWidth;
        int height = boxHeight;
        if (npcPage == 1) {
            // The icon sits 2 px right of the left border region and 2 px below the header plus
            // the top strip, anchored top-left (20).
            int iconX = 0 + skin.getRegionWidth(0) + 2;
            int iconY = 0 + screen.headerHeight + skin.getRegionHeight(2) + 2;
            if (npcFace != null) {
                graphics.drawImage(npcFace, iconX, iconY, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(left, top, width, height + 2);
            BitmapFont.setArea(left, top + 2, width, height);
            // Here contentHeight becomes the full text height, for example 7 lines of 12 px give
            // 84. Against an 80-px box, that makes the scroll bar appear.
            int textHeight = BitmapFont.countLines(npcText)
                    * BitmapFont.getTextHeight();
            BitmapFont.drawTextBox(npcText, contentOffset, 20, true);
            contentHeight = textHeight;
            // The text-box clip is not wanted once the body is drawn, so clipScreen comes before
            // the scroll bar, which lies outside the box.
            clipScreen(graphics);
            if (contentHeight > height) {
                // The scroll bar x is the frame width minus the right border, minus the bar region
                // 28 and minus 3 px. Its height is 4 px taller than the box.
                drawScrollBar(graphics, top,
                        FRAME_WIDTH - skin.getRegionWidth(1)
                                - skin.getRegionWidth(28) - 3,
                        boxHeight + 4, contentOffset, boxHeight, contentHeight);
            }
        } else if (npcPage == 2) {
            // In list mode the scroll bar is always drawn, sized from the scroller's offset, view
            // height and total size instead of contentHeight.
            drawScrollBar(graphics, top,
                    FRAME_WIDTH - skin.getRegionWidth(1)
                            - skin.getRegionWidth(28) - 3,
                    boxHeight + 4, textScroller.getOffset(),
                    textScroller.getViewHeight(), textScroller.getTotalSize());
            BitmapFont.setArea(boxX, boxY, boxWidth, boxHeight);
            // textPosX adds up the item widths and serves as the vertical position in the list.
            // Example: offset −30 with 20-px items. Item 0 gives 0−30+20 = −10 and is skipped.
            // Item 1 gives 20−30+20 = 10, so it is drawn at −10 and partly clipped.
            int textPosX = 0;
            // Only items before the scroller's cursor are visited.
            for (int i = 0; i < textScroller.getCursor(); i++) {
                NamedEntry item = (NamedEntry) textScroller.itemAt(i);
                // entries scrolled above the box are skipped, drawing stops below it
                if (textPosX + textScroller.getOffset() + item.itemHeight <= 0) {
                    textPosX += item.itemHeight;
                } else {
                    if (boxY + textPosX + textScroller.getOffset() > boxY + boxHeight) {
                        break;
                    }
                    BitmapFont.drawTextBox(item.label,
                            textPosX + textScroller.getOffset(), 20, true);
                    textPosX += item.itemHeight;
                }
            }
        } else if (npcPage == 3) {
            // Rows are given a step of twice the line height plus 4, for example 24 px with 10-px
            // lines.
            drawRows(graphics, left, top, width, height, 25,
                    (BitmapFont.getLineHeight(0) << 1)
                            + 4, -1);
        }
        // The menu is drawn after the body so it covers it. Its lower limit is the frame height
        // minus the bottom bar regions 3, 2 and 5.
        if (menu.selecting) {
            drawMenuItems(graphics, FRAME_WIDTH,
                    FRAME_HEIGHT - skin.getRegionHeight(3)
                            - skin.getRegionHeight(2)
                            - skin.getRegionHeight(5));
        }
    }

    /**
     * Draws a form with three labelled value bars over the full frame. The bottom bar is built
     * from regions 2, 5 and 3, with one label at x 5 and another right-aligned 5 px from the right
     * edge.
     */
    private void paintPasswordChange(Graphics graphics) {
        graphics.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        graphics.setColor(2499093);
        graphics.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        // barTop is the y of the bottom bar. The side borders, regions 0 and 1, are tiled down to it.
        int barTop = FRAME_HEIGHT - skin.getRegionHeight(2)
                - skin.getRegionHeight(3) - skin.getRegionHeight(5);
        Tile.drawTiledHorizontal(graphics, 0, barTop, FRAME_WIDTH, skin, 2);
        Tile.drawTiledHorizontal(graphics, 0, barTop + skin.getRegionHeight(2),
                FRAME_WIDTH, skin, 5);
        BitmapFont.drawTextWithFont(Texts.toolbarBack, 5,
                barTop + skin.getRegionHeight(2)
                        + skin.getRegionHeight(5) / 2
                        - BitmapFont.getLineHeight(0) / 2, 20, 0);
        BitmapFont.drawTextWithFont(Texts.toolbarGoOn,
                FRAME_WIDTH - 5,
                barTop + skin.getRegionHeight(2)
                        + skin.getRegionHeight(5) / 2
                        - BitmapFont.getLineHeight(0) / 2, 24, 0);
        Tile.drawTiledHorizontal(graphics, 0,
                barTop + skin.getRegionHeight(2) + skin.getRegionHeight(5),
                FRAME_WIDTH, skin, 3);
        Tile.drawTiledVertical(graphics, 0, 0, barTop, skin, 0);
        Tile.drawTiledVertical(graphics, FRAME_WIDTH - skin.getRegionWidth(1),
                0, barTop, skin, 1);
        // innerLeft is an x position: the inner edge of the left border. It pairs
        // with innerRight, the inner edge of the right border.
        final int innerLeft = 0 + skin.getRegionWidth(0);
        final int innerRight = FRAME_WIDTH - skin.getRegionWidth(1);
        Tile.drawTiledHorizontal(graphics, innerLeft, 0, innerRight, skin, 12);
        Tile.drawTiledHorizontal(graphics, innerLeft,
                barTop - skin.getRegionHeight(12), innerRight, skin, 12);
        // The bar starts at 33 with width 110 and ends at 143 = 176 − 33, so it is centred. The
        // labels are centred at 88.
        final int labelX = 88;
        final int fieldX = 33;
        final int fieldWidth = 110;

        // rowY starts 12 px from the top and only increases, so each block is laid out below the
        // previous one.
        int rowY = 12;
        BitmapFont.drawTextWithFont(Texts.toolbarOld, labelX, rowY, 17, 1);
        rowY += BitmapFont.getLineHeight(1);

        rowY += 1;
        // Each field block is the same: a region-2 strip, then a row with end caps 13 and 14 and a
        // region-5 fill, then the bar drawn into that row.
        Tile.drawTiledHorizontal(graphics, innerLeft, rowY, innerRight, skin, 2);
        rowY += skin.getRegionHeight(2);
        skin.drawRegion(graphics, 13, innerLeft, rowY);
        skin.drawRegion(graphics, 14,
                innerRight - skin.getRegionWidth(14), rowY);
        Tile.drawTiledHorizontal(graphics,
                innerLeft + skin.getRegionWidth(13), rowY,
                innerRight - skin.getRegionWidth(14), skin, 5);

        // The bar is highlighted only when activeOption matches its index.
        drawLabeledBar(graphics, fieldX, rowY, fieldWidth,
                activeOption == 0, maskedOldPassword);
        rowY += skin.getRegionHeight(13);
        Tile.drawTiledHorizontal(graphics, innerLeft, rowY, innerRight, skin, 3);
        // A 5-px gap separates one block's bottom strip from the next label.
        rowY += 5 + skin.getRegionHeight(3);
        BitmapFont.drawTextWithFont(Texts.toolbarNew, labelX, rowY, 17, 1);
        rowY += 1 + BitmapFont.getLineHeight(1);

        Tile.drawTiledHorizontal(graphics, innerLeft, rowY, innerRight, skin, 2);
        rowY += skin.getRegionHeight(2);
        skin.drawRegion(graphics, 13, innerLeft, rowY);
        skin.drawRegion(graphics, 14,
                innerRight - skin.getRegionWidth(14), rowY);
        Tile.drawTiledHorizontal(graphics,
                innerLeft + skin.getRegionWidth(13), rowY,
                innerRight - skin.getRegionWidth(14), skin, 5);

        drawLabeledBar(graphics, fieldX, rowY, fieldWidth,
                activeOption == 1, maskedNewPassword);
        rowY += skin.getRegionHeight(13);
        Tile.drawTiledHorizontal(graphics, innerLeft, rowY, innerRight, skin, 3);
        rowY += 5 + skin.getRegionHeight(3);
        BitmapFont.drawTextWithFont(Texts.toolbarRep, labelX, rowY, 17, 1);
        rowY += 1 + BitmapFont.getLineHeight(1);
        Tile.drawTiledHorizontal(graphics, innerLeft, rowY, innerRight, skin, 2);
        rowY += skin.getRegionHeight(2);
        skin.drawRegion(graphics, 13, innerLeft, rowY);
        skin.drawRegion(graphics, 14,
                innerRight - skin.getRegionWidth(14), rowY);
        Tile.drawTiledHorizontal(graphics,
                innerLeft + skin.getRegionWidth(13), rowY,
                innerRight - skin.getRegionWidth(14), skin, 5);
        drawLabeledBar(graphics, fieldX, rowY, fieldWidth,
                activeOption == 2, maskedRepeatedNewPassword);
        // The third block does not advance rowY; its closing strip is placed directly at rowY plus
        // the row height.
        Tile.drawTiledHorizontal(graphics, innerLeft, rowY
                + skin.getRegionHeight(13), innerRight, skin, 3);
    }

    /**
     * Picks the list-screen body by giftTab: 2 shows scrolling giftText like text mode, and any
     * other value shows rows under a line for the selected entry.
     */
    private void paintGiftScreen(Graphics graphics) {
        switch (giftTab) {
            case 2:
                drawTitleBar(graphics,
                        !menu.selecting && !messageBox.visible ? Texts.toolbarBack
                                : Texts.toolbarOk,
                        !menu.selecting && !messageBox.visible ? Texts.toolbarMenu
                                : Texts.toolbarCancel, false);
                drawBox(graphics, 1, 0, 0, FRAME_WIDTH, screen.headerHeight,
                        2499093);
                int textX = boxX;
                int textTop = boxY - 2;
                int textW = boxWidth;
                int textH = boxHeight;
                // The same 2-px shift as in text mode: the clip starts 2 px above boxY and the
                // text area starts at boxY.
                graphics.setClip(textX, textTop, textW, textH + 2);
                BitmapFont.setArea(textX, textTop + 2, textW, textH);
                int textHeight = BitmapFont.countLines(giftText)
                        * BitmapFont.getTextHeight();
                BitmapFont.drawTextBox(giftText, contentOffset, 20, true);
                // contentHeight is shared with text mode, so the scroll state follows whichever
                // body was painted last.
                contentHeight = textHeight;
                clipScreen(graphics);
                if (contentHeight > textH) {
                    drawScrollBar(graphics, textTop, FRAME_WIDTH
                            - skin.getRegionWidth(1)
                            - skin.getRegionWidth(28) - 3,
                            boxHeight + 4, contentOffset, boxHeight,
                            contentHeight);
                }
                if (menu.selecting) {
                    drawMenuItems(graphics, FRAME_WIDTH,
                            FRAME_HEIGHT - skin.getRegionHeight(3)
                                    - skin.getRegionHeight(2)
                                    - skin.getRegionHeight(5));
                }
                break;
            default:
                drawTitleBar(
                        graphics,
                        !menu.selecting && !messageBox.visible ? Texts.toolbarBack
                                : Texts.toolbarOk,
                        !menu.selecting && !messageBox.visible ? Texts.toolbarMenu
                                : Texts.toolbarCancel, false);
                drawBox(graphics, 1, 0, 0, FRAME_WIDTH, screen.headerHeight,
                        2499093);
                // The rows start below the header plus the heights of regions 2, 3, 4 and 12.
                int boxTop = 0 + screen.headerHeight + skin.getRegionHeight(2)
                        + skin.getRegionHeight(3) + skin.getRegionHeight(4)
                        + skin.getRegionHeight(12);
                int left = 0 + skin.getRegionWidth(0) + 1;
                // The row width leaves room for both borders, the scroll bar region and 7 px of
                // padding.
                int width = FRAME_WIDTH
                        - skin.getRegionWidth(0)
                        - skin.getRegionWidth(1)
                        - skin.getRegionWidth(28)
                        - 7;
                // The height takes away the header, two region-2 strips, region 4, two region-3
                // strips, region 5 and region 12 from the frame height.
                int height = FRAME_HEIGHT - screen.headerHeight - (skin.getRegionHeight(2) << 1)
                        - skin.getRegionHeight(4)
                        - (skin.getRegionHeight(3) << 1)
                        - skin.getRegionHeight(5)
                        - skin.getRegionHeight(12);
                // A 24-px band for the selected entry is reserved above the rows. The rows move
                // down by 24 and lose 24 px of height.
                final int infoHeight = 24;
                boxTop += infoHeight;
                drawRows(graphics, left, boxTop, width, height - infoHeight, 12,
                        (BitmapFont.getLineHeight(0) << 1)
                                + 1 * 4, -1);
                // The separator is tiled just above the rows, at boxTop minus its own height.
                Tile.drawTiledHorizontal(graphics, 0
                        + skin.getRegionWidth(0), boxTop
                        - skin.getRegionHeight(12), FRAME_WIDTH
                        - skin.getRegionWidth(1), skin, 12);
                if (selectedGift != null) {
                    // The entry line sits 12 px above the separator. The icon is anchored at its
                    // vertical centre (6), and the name's top is half a line higher, so both share
                    // that midline.
                    int infoY = boxTop - skin.getRegionHeight(12) - 12;
                    if (selectedGift.icon != null) {
                        graphics.drawImage(selectedGift.icon, left, infoY, Graphics.VCENTER | Graphics.LEFT);
                    }
                    // The narrowed clip is bracketed by push and pop so a long name is cut at the
                    // right border without changing the clip for later drawing.
                    ClipStack.pushClip(graphics);
                    // The name starts after the icon plus a 2-px gap, or at left when there is no
                    // icon. The clip width shrinks by the same amount.
                    int infoIconWidth = selectedGift.icon != null ? selectedGift.icon
                            .getWidth() + 2
                            : 0;
                    int infoWidth = FRAME_WIDTH - left - infoIconWidth
                            - skin.getRegionWidth(1);
                    graphics.setClip(left + infoIconWidth, infoY
                            - BitmapFont.getLineHeight(0) / 2, infoWidth,
                            BitmapFont.getLineHeight(0));
                    BitmapFont
                            .drawTextWithFont(
                                    selectedGift.name,
                                    selectedGift.icon != null ? left
                                            + selectedGift.icon.getWidth() + 2
                                            : left,
                                    infoY - BitmapFont.getLineHeight(0) / 2,
                                    20, 0);
                    ClipStack.popClip(graphics);
                }
                if (menu.selecting) {
                    drawMenuItems(graphics, FRAME_WIDTH,
                            FRAME_HEIGHT - skin.getRegionHeight(3)
                                    - skin.getRegionHeight(2)
                                    - skin.getRegionHeight(5));
                }
        }
    }

    /**
     * Centres buildingBack between the frame's top area and the bottom bar. It is dereferenced
     * without a check, so it must be set before this paints.
     */
    private void paintBuildingView(Graphics graphics) {

        String leftLabel = !menu.selecting && !messageBox.visible ? Texts.toolbarBack
                : Texts.toolbarOk;
        String rightLabel = !menu.selecting && !messageBox.visible ? Texts.toolbarMenu
                : Texts.toolbarCancel;
        // The value returned by drawFrame is taken as the top of the free content area.
        int contentTop = drawFrame(graphics, leftLabel, rightLabel, false);
        drawBox(graphics, 1, 0, 0, FRAME_WIDTH, screen.headerHeight, 2499093);

        int bottomY = (FRAME_HEIGHT - skin.getRegionHeight(2)
                - skin.getRegionHeight(5) - skin.getRegionHeight(3));
        // Example: contentTop 40 and bottomY 180 give centerY 110, so a 60-px-high image gets imgY 80.
        // It is centred on x 88.
        int centerY = (contentTop + bottomY) / 2;
        int imgX = 88 - buildingBack.getWidth() / 2;
        int imgY = centerY - buildingBack.getHeight() / 2;
        int imgBottom = imgY + buildingBack.getHeight();

        graphics.drawImage(buildingBack, imgX, imgY,
                Graphics.TOP | Graphics.LEFT);
        // Frame 0 of buildingPart is anchored bottom-left at the image's bottom-left corner, so it
        // stands on the image's lower edge.
        if (buildingPart != null) {
            buildingPart.draw(graphics, 0, imgX, imgBottom,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        if (menu.selecting) {
            drawMenuItems(graphics, FRAME_WIDTH,
                    FRAME_HEIGHT - skin.getRegionHeight(3)
                            - skin.getRegionHeight(2)
                            - skin.getRegionHeight(5));
        }
    }

    /**
     * Dispatches on messageBox.dialogKind. Cases 1 and 2 go to paintMessageOverlay, 8 and 9 add a score
     * to the box, and every other value, including the nested defaults, uses paintWithText.
     */
    private void paintOverlayScreen(Graphics graphics) {
        switch (messageBox.dialogKind) {
            case 1:
                paintMessageOverlay(graphics, true);
                break;
            case 2:
                paintMessageOverlay(graphics, false);
                break;
            case 3:
                messageBox.paintWithText(graphics);
                break;
            default:
                switch (messageBox.dialogKind) {
                    case 4:
                        messageBox.paintWithText(graphics);
                        break;
                    case 5:
                        messageBox.paintWithText(graphics);
                        break;
                    case 6:
                        messageBox.paintWithText(graphics);
                        break;
                    case 7:
                        messageBox.paintWithText(graphics);
                        break;
                    case 8:
                        messageBox.paintFrame(graphics);
                        // The content y starts at clipY minus idToSelect, so the text and score
                        // scroll with the box. The centre x is clipX plus half of clipWidth.
                        int infoY = messageBox.clipY - messageBox.scrollOffset;
                        int infoCenterX = messageBox.clipX
                                + messageBox.clipWidth / 2;
                        BitmapFont.drawTextBox(messageBox.text, 0, 17, true);
                        // infoY is moved past every line of the message so the durability score is
                        // drawn just below the text.
                        infoY += BitmapFont.getLineHeight(0)
                                * BitmapFont.countLines(messageBox.text);
                        int duraScoreWidth = measureScore(chosenItem.durability);
                        drawScore(graphics, chosenItem.durability, infoCenterX
                                - duraScoreWidth / 2, infoY);
                        break;
                    default:
                        switch (messageBox.dialogKind) {
                            case 9:
                                messageBox.paintFrame(graphics);
                                int armorY = messageBox.clipY
                                        - messageBox.scrollOffset;
                                int armorCenterX = messageBox.clipX
                                        + messageBox.clipWidth / 2;
                                // The label toolbarPrice2 and the armour score are centred as one unit.
                                // Example: centre 88, label 40 px, score 30 px. The label starts
                                // at 88 − 35 = 53 and the score at 93.
                                int armorScoreWidth = measureScore(intoGamePrice)
                                        + BitmapFont
                                                .measureDefaultText(Texts.toolbarPrice2);
                                BitmapFont.drawTextWithFont(Texts.toolbarPrice2,
                                        armorCenterX - armorScoreWidth / 2,
                                        armorY, 20, 0);
                                drawScore(
                                        graphics,
                                        intoGamePrice,
                                        armorCenterX
                                                - armorScoreWidth
                                                / 2
                                                + BitmapFont
                                                        .measureDefaultText(Texts.toolbarPrice2),
                                        armorY);
                                // The message text is drawn after the score line, offset by half a
                                // line.
                                BitmapFont
                                        .drawTextBox(
                                                messageBox.text,
                                                BitmapFont.getLineHeight(0) / 2,
                                                17, true);
                                break;
                            default:
                                switch (messageBox.dialogKind) {
                                    case 10:
                                        messageBox.paintWithText(graphics);
                                        break;
                                    case 11:
                                        messageBox.paintWithText(graphics);
                                        break;
                                    case 12:
                                        messageBox.paintWithText(graphics);
                                        break;
                                    default:
                                        messageBox.paintWithText(graphics);
                                }
                        }
                }
        }
    }

    /**
     * With showIncome, three centred lines are drawn one line height apart: the message, exp
     * followed by ": +" and expReward (for example ": +15"), and the moneyReward score centred
     * by its measured width. Otherwise the box paints itself.
     */
    private void paintMessageOverlay(Graphics graphics, boolean showIncome) {
        if (showIncome) {
            messageBox.paintFrame(graphics);
            int messageY = messageBox.clipY - messageBox.scrollOffset;
            int messageCenterX = messageBox.clipX + messageBox.clipWidth / 2;
            BitmapFont.drawTextWithFont(messageBox.text, messageCenterX, messageY, 1, 0);
            messageY += BitmapFont.getLineHeight(0);
            BitmapFont.drawTextWithFont(
                    new StringBuffer()
                            .append(Texts.exp)
                            .append(": +")
                            .append(expReward)
                            .toString(),
                    messageCenterX, messageY, 1, 0);
            messageY += BitmapFont.getLineHeight(0);
            int incomeScoreWidth = measureScore(moneyReward);
            drawScore(graphics, moneyReward, messageCenterX
                    - incomeScoreWidth / 2, messageY);
        } else {
            messageBox.paintWithText(graphics);
        }
    }

    /**
     * Must run before the screen is painted. Records, clothing and smiles are loaded first, then
     * the icon sheet, the host settings and the logo, and finally the sounds, the timer and the
     * font set.
     */
    static void initialize(GameScreen2 screen) {
        screen.restoreMissingRecords();
        screen.loadAllClothing();
        screen.loadSmiles();
        try {
            // The pack is read in sequence: image bytes, region table, animation steps and frame cuts, so
            // the order of the readBytes calls must not change. If anything fails here, the
            // exception is swallowed and waitSprite stays unset.
            screen.loadResource("icons_wait.pak");
            byte[] imageData;
            Image waitIconsImage = Image.createImage(imageData = ImageLoader
                    .readBytes(), 0, imageData.length);
            byte[] regions = ImageLoader.readBytes();
            screen.waitSprite = new AnimatedSprite(waitIconsImage, regions, 1);
            byte[] animSteps = ImageLoader.readBytes();
            screen.waitSprite.setAnimations(animSteps);
            byte[] cuts = ImageLoader.readBytes();
            screen.waitSprite.setFrame(0, cuts);
            // The loader is released and a collection is requested so the raw bytes can be freed
            // before the next pack is opened.
            ImageLoader.release();
            System.gc();
        } catch (Exception ignored) {
        }

        // server address comes from the bundled options file
        DataInputStream in = new DataInputStream(
                screen.getClass().getResourceAsStream("/options.xml"));
        XmlReader xml = new XmlReader(in);
        MenuNode root = xml.readRoot();
        MenuNode node;
        // Each attribute of the host node is optional; a missing one leaves its field unchanged.
        // The port goes through Integer.parseInt, and a non-numeric value would throw out of
        // initialize because there is no catch here.
        if ((node = xml.nextChild(root, null, "host")) != null) {
            KeyValue name = node.findAttribute("name");
            KeyValue ip = node.findAttribute("ip");
            KeyValue port = node.findAttribute("port");
            if (name != null) {
                screen.serverHostName = name.getValue();
            }
            if (ip != null) {
                screen.serverIpAddress = ip.getValue();
            }
            if (port != null) {
                screen.hostPort = Integer.parseInt(port.getValue());
            }
        }
        // The reader is closed before its stream. A failure to close the stream is ignored.
        xml.close();
        try {
            in.close();
        } catch (Exception ignored) {
        }
        try {
            // The logo pack name is resourcePrefix followed by "logo.pak". Only entry 0 is read,
            // and it becomes logoImage. Errors are swallowed, leaving the image unset.
            ImageLoader.load(new StringBuffer().append(
                    screen.resourcePrefix).append("logo.pak").toString(),
                    (byte) 21, screen.getClass());
            ImageLoader.seek(0);
            byte[] imgBytes = ImageLoader.readBytes();
            screen.logoImage = Image.createImage(imgBytes, 0, imgBytes.length);
            ImageLoader.release();
            System.gc();
        } catch (Exception ignored) {
        }
        screen.loadSounds();
        screen.loadGui();
        screen.chatPanel.setViewport(FRAME_WIDTH - screen.skin.getRegionWidth(0) - screen.skin.getRegionWidth(1) - screen.skin.getRegionWidth(28) - 7, FRAME_HEIGHT - screen.screen.headerHeight - (screen.skin.getRegionHeight(2) << 1) - screen.skin.getRegionHeight(4) - (screen.skin.getRegionHeight(3) << 1) - screen.skin.getRegionHeight(5));
        screen.loadStatistics();
        screen.loadQuestIcons();
        screen.populateCategories();
        screen.loadSettings();
        // The restored settings are handed on as the settings screen hands on a changed row; no
        // track is loaded yet, so the volume goes to soundManager.volume, which loadMidi applies to each track.
        screen.soundManager.volume = screen.soundVolume;
        screen.screen.input.setHoldDelay(screen.keyHoldDelay);
        screen.screen.input.setRepeatDelay(screen.keyRepeatDelay);
        screen.loadAccount();
        // No prompt is pending once setup is done.
        screen.storageFullNotice = false;
        screen.screen.setFullScreenMode(true);
        // The refresh task first runs immediately (delay 0) and then every 1000 ms at a fixed
        // rate.
        screen.refreshTimer.scheduleAtFixedRate(screen.healthRegenTask, 0L, 1000L);
        screen.applyFontSet();
    }

    /*
     * Static helpers route key input, painting and pak storage work for a game screen whose state
     * lives in the private fields of GameScreen2. update lets the busy flag, an active animator
     * and a visible message box consume keys first. Prompts that ask for a choice are answered by
     * message box type, and the event code is always passed on to handleKey afterwards. saveInRMS and
     * clearPakInRMS keep PakEntry records in two record stores, a data store and an index store, each
     * held at element 0 of its own RecordStoreList. Loading, saving and clearing triggered from
     * prompts run on new threads, so the input path does not block on them.
     */

    /**
     * Runs in layers: the busy flag, then the animator, then the message box each get a chance at
     * the keys, but none of them returns early, so handleKey still receives event.code on every
     * call.
     */
    static void update(GameScreen2 screen, ScreenCommand event) {
        // While busy, held keys are discarded from the holder but processing continues below.
        if (screen.busy) {
            GameScreen.resetKeys(screen.screen);
        }
        // An active animator takes the input first, and its keys are then cleared so the message
        // box below sees none of them.
        if (screen.animator.visible) {
            screen.animator.updateScroll();
            GameScreen.resetKeys(screen.screen);
        }
        if (screen.messageBox.visible) {
            if (!screen.messageBox.dialog) {
                screen.messageBox.updateScroll();
            } else {
                // Prompts that ask for a choice are answered by message box type
                switch (screen.messageBox.dialogKind) {
                    // Types 1 and 2 share the same yes/no handler.
                    case 1:
                        screen.onBack();
                        break;
                    case 2:
                        screen.onBack();
                        break;
                    case 3:
                        // On confirm, smsPage is set to 2 and the SMS's sendStatus to -1 before the
                        // SmsSender thread starts, so both values are in place when the sender
                        // runs.
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            screen.smsPage = 2;
                            screen.resetTimers();
                            SmsMessage sms = screen.selectedSms;
                            sms.sendStatus = -1;
                            new Thread(new SmsSender(sms)).start();
                        }
                        // Cancel only hides the box; no state is reset and no thread is started.
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 4:
                        screen.messageBox.updateScroll();
                        break;
                    case 5:
                        screen.updateConfirm();
                        break;
                    // Types 6, 7, 8, 9, 13 and 14 all follow one pattern: confirm hides the box,
                    // resets state and opens a fixed screen id, while cancel just hides the box.
                    case 6:
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            screen.resetTimers();
                            screen.sendEvent(34);
                        }
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 7:
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            screen.resetTimers();
                            screen.sendEvent(67);
                        }
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 8:
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            screen.resetTimers();
                            screen.sendEvent(69);
                        }
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 9:
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            screen.resetTimers();
                            screen.sendEvent(57);
                        }
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 10:
                        screen.messageBox.updateScroll();
                        break;
                    // Type 11 ignores input here; its keys are still cleared below because its
                    // type is not 10.
                    case 11:
                        break;
                    case 12:
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            // A new item is allowed only while the count past wornCount is below
                            // capacity; for example, 10 items with offset 2 and capacity 8 give 8,
                            // which is not below 8, so LIMIT_REACHED is shown instead of screen
                            // 62.
                            if (screen.items.size() - screen.wornCount < screen.bagCapacity) {
                                screen.sendEvent(62);
                            } else {
                                screen.messageBox.show(Texts.inventaryFull);
                            }
                        }
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        // Both flags are cleared before handleInput, so the box's own handler
                        // never sees the confirm or cancel already acted on above.
                        GameScreen.clearLeftSoftHeld(screen.screen, false);
                        GameScreen.clearRightSoftHeld(screen.screen, false);
                        screen.messageBox.updateScroll();
                        break;
                    case 13:
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            screen.resetTimers();
                            screen.sendEvent(37);
                        }
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        break;
                    case 14:
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            screen.resetTimers();
                            screen.sendEvent(135);
                        }
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        break;
                    // Confirm starts a FlagToggleTask thread after resetState; cancel just hides the
                    // box.
                    case 15:
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            screen.resetTimers();
                            new Thread(new FlagToggleTask(screen)).start();
                        }
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        break;
                    // Same as type 15, but the background thread runs a StartupTask.
                    case 16:
                        if (GameScreen.isLeftSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                            screen.resetTimers();
                            new Thread(new StartupTask(screen)).start();
                        }
                        if (GameScreen.isRightSoftHeld(screen.screen)) {
                            GameScreen.resetKeys(screen.screen);
                            screen.messageBox.visible = false;
                        }
                        break;
                    default:
                        screen.messageBox.updateScroll();
                        break;
                }
            }
            // Type 10 boxes leave keys in the holder; every other visible box clears them after
            // handling.
            if (screen.messageBox.dialogKind != 10) {
                GameScreen.resetKeys(screen.screen);
            }
        }
        // Recorded before handleKey so the last event code is already stored when the key is
        // dispatched.
        screen.lastEventCode = event.value;
        screen.handleKey(event.value);
    }

    /**
     * Drawing is delegated wholly to the instance's draw method.
     */
    static void paint(GameScreen2 screen, Graphics graphics, ScreenCommand event) {
        screen.drawScreen(graphics, event);
    }

    static GameScreen getHost(GameScreen2 screen) {
        return screen.screen;
    }

    static Vector getEntries(GameScreen2 screen) {
        return screen.quests;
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
                        if (entry.storage == 1) {
                            // An entry with no index record (0 or less) has nothing stored, so it
                            // is skipped.
                            if (entry.indexRecord <= 0) continue;

                            try {
                                RecordStore ds = (RecordStore) screen.pakIndexStores.elementAt(0);
                                RecordStore dsIndex = (RecordStore) screen.pakDataStores.elementAt(0);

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

                            byte[] data = ByteIO.readToEnd(dis);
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
            RecordStore indexStore = (RecordStore) screen.pakDataStores.elementAt(0);
            RecordStore dataStore = (RecordStore) screen.pakIndexStores.elementAt(0);

            screen.pakIndexStores.removeAllElements();
            screen.pakDataStores.removeAllElements();

            // The stores are closed before deleteRecordStore is called, since MIDP refuses to
            // delete a record store that is still open.
            indexStore.closeRecordStore();
            dataStore.closeRecordStore();

            RecordStore.deleteRecordStore(screen.pakIndexStorePrefix);
            RecordStore.deleteRecordStore(screen.pakDataStorePrefix);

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
    static void refresh(GameScreen2 screen) {
        screen.refreshState();
    }

    /**
     * Passes the keys to the input handler of the screen with the given id. Screens without a
     * handler have no case and take no keys here.
     */
    private void handleKey(int id) {
        switch (id) {
            case 3:
                if (GameScreen.isAnyKeyHeld(this.screen)) {
                    GameScreen.resetKeys(this.screen);
                    openMenu(4);
                }
                break;
            case 4:
                handleLoginInput();
                break;
            case 5:
                handleRegistrationInput();
                break;
            case 6:
                handleCharacterInput();
                break;
            case 7:
                handleInventoryInput();
                break;
            case 8:
                handleLocationInput();
                break;
            case 9:
                handleChatInput();
                break;
            case 10:
                handleChatUsersInput();
                break;
            case 11:
                handleShopInput();
                break;
            case 12:
                handleRepairInput();
                break;
            case 14:
                handleMonsterInput();
                break;
            case 15:
                handleBattleInput();
                break;
            case 16:
                handleTravelInput();
                break;
            case 17:
                handleOwnCharacterInput();
                break;
            case 18:
                handleBattleListInput();
                break;
            case 19:
                handleCreateBattleInput();
                break;
            case 20:
                handleLobbyInput();
                break;
            case 21:
                handleSettingsInput();
                break;
            case 23:
                handlePagedInfoInput();
                break;
            case 32:
                handleMonsterViewInput();
                break;
            case 24:
                handleSmsInput();
                break;
            case 25:
                handleMailInput();
                break;
            case 26:
                handleMainInput();
                break;
            case 27:
                handleUsersInput();
                break;
            case 28:
                updateScrolling();
                break;
            case 29:
                handleContactsInput();
                break;
            case 30:
                updateSelectWithExit();
                break;
            case 31:
                updateReorderList();
                break;
            case 33:
                updateByState();
                break;
            case 34:
                updateScrollCancel();
                break;
            case 35:
                updateMode();
                break;
            case 36:
                updateNameEntry();
                break;
            case 37:
                updateItemList();
                break;
            case 38:
                updateSimpleMenu();
                break;
        }
    }

    /**
     * Runs after the stored paks were wiped and the bundled ones copied back: the prompt set busy
     * before the work started, so input is let through again, as FlagToggleTask does.
     */
    private void refreshState() {
        busy = false;
    }


    /**
     * Login form (screen 4): up/down move over nick (0), password (1) and the language button
     * (2); fire edits the field in its form (the nick form's ITEM command opens the remembered
     * nicks), and on the button fire, left or right switches the language, whose strings are
     * reloaded and the buttons relabelled. Left soft quits, right soft opens the menu (action 1
     * registration, action 2 log in).
     */
    private void handleLoginInput() {
        if (!this.menu.selecting) {
            this.activeOption = this.cycle(this.activeOption, 2);

            if (this.activeOption == 2 && (GameScreen.isFireHeld(this.screen) || GameScreen.isKey5Held(this.screen)
                    || GameScreen.isLeftHeld(this.screen) || GameScreen.isKey4Held(this.screen)
                    || GameScreen.isRightHeld(this.screen) || GameScreen.isKey6Held(this.screen))) {
                GameScreen.resetKeys(this.screen);
                this.languageIndex = (this.languageIndex + 1) % this.languageCodes.length;
                this.loadStrings(this.languageCodes[this.languageIndex]);
                this.initLabels();
            }

            if (GameScreen.isFireHeld(this.screen) || GameScreen.isKey5Held(this.screen)) {
                GameScreen.resetKeys(this.screen);
                switch (this.activeOption) {
                    case 0:
                        this.showInputForm(1, Texts.toolbarLogin, this.nickName, Texts.toolbarOk, Texts.toolbarCancel, 15, false);
                        this.mainForm.addCommand(new Command(Texts.toolbarProfiles, Command.ITEM, 0));
                        break;
                    case 1:
                        this.showPasswordForm(3, Texts.toolbarPassword, this.password, Texts.toolbarOk, Texts.toolbarCancel, 15);
                }
            }

            if (GameScreen.isLeftSoftHeld(this.screen)) {
                GameScreen.resetKeys(this.screen);
                this.screen.midlet.quit();
            }

            if (GameScreen.isRightSoftHeld(this.screen)) {
                GameScreen.resetKeys(this.screen);
                this.menu.setSelecting(true);
            }
        } else {
            this.handleInput();
        }
    }

    /**
     * Registration form (screen 5): up/down move over name (form 2), nick (form 1), password
     * (form 3) and the repeated password (form 4); fire edits the field. Left soft goes back to
     * the login screen; right soft goes on to the character screen once nick and name are set
     * and the passwords match, with the figure loaded for the current race and sex.
     */
    private void handleRegistrationInput() {
        this.activeOption = this.cycle(this.activeOption, 3);

        if (GameScreen.isFireHeld(this.screen) || GameScreen.isKey5Held(this.screen)) {
            GameScreen.resetKeys(this.screen);
            switch (this.activeOption) {
                case 0:
                    this.showInputForm(2, Texts.toolbarName, this.playerName, Texts.toolbarOk, Texts.toolbarCancel, 15, false);
                    break;
                case 1:
                    this.showInputForm(1, Texts.toolbarLogin, this.nickName, Texts.toolbarOk, Texts.toolbarCancel, 15, false);
                    break;
                case 2:
                    this.showPasswordForm(3, Texts.toolbarPassword, this.password, Texts.toolbarOk, Texts.toolbarCancel, 15);
                    break;
                case 3:
                    this.showPasswordForm(4, Texts.toolbarPasswordRep, this.confirmPasswordText, Texts.toolbarOk, Texts.toolbarCancel, 15);
            }
        }

        if (GameScreen.isLeftSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            this.openMenu(4);
        }

        if (GameScreen.isRightSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            if (this.nickName.equals("")) {
                this.messageBox.show(Texts.toolbarRegLogin);
            } else if (this.playerName.equals("")) {
                this.messageBox.show(Texts.toolbarRegNik);
            } else if (!this.password.equals(this.confirmPasswordText)) {
                this.messageBox.show(Texts.toolbarPasswordRepErr);
            } else {
                this.loadFigure();
                this.tabIndex = 0;
                this.activeOption = 0;
                this.openMenu(6);
            }
        }
    }

    /**
     * Character screen (screen 6): up/down pick the tab, left/right change its value: race
     * (race 1/2), sex (playerIsMale, which reloads the figure and its hair styles) or hair
     * (activeOption, 0 = none). Left soft goes back to the registration form, right soft sends
     * the registration (ServerJoinTask sends event 1 from this screen).
     */
    private void handleCharacterInput() {
        this.tabIndex = this.cycle(this.tabIndex, 2);

        int step = 0;
        if (GameScreen.isLeftHeld(this.screen) || GameScreen.isKey4Held(this.screen)) {
            step = -1;
        }
        if (GameScreen.isRightHeld(this.screen) || GameScreen.isKey6Held(this.screen)) {
            step = 1;
        }
        if (step != 0) {
            GameScreen.resetKeys(this.screen);
            switch (this.tabIndex) {
                case 0:
                    this.race = this.race == 1 ? 2 : 1;
                    this.playerBodySprite = this.loadPersSprite(this.race, this.playerIsMale);
                    break;
                case 1:
                    this.playerIsMale = !this.playerIsMale;
                    this.loadFigure();
                    if (this.activeOption > this.hairSprites.size()) {
                        this.activeOption = this.hairSprites.size();
                    }
                    break;
                case 2:
                    this.activeOption = (this.activeOption + step + this.hairSprites.size() + 1) % (this.hairSprites.size() + 1);
            }
        }

        if (GameScreen.isLeftSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            this.openMenu(5);
        }

        if (GameScreen.isRightSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            this.resetTimers();
            new Thread(new ServerJoinTask(this)).start();
        }
    }

    /**
     * Steps value over 0..last on up/down (2/8), wrapping at both ends, as updateNameEntry steps
     * its fields; returns it unchanged when neither key is held.
     */
    private int cycle(int value, int last) {
        if (GameScreen.isUpHeld(this.screen) || GameScreen.isKey2Held(this.screen)) {
            GameScreen.resetKeys(this.screen);
            return value > 0 ? value - 1 : last;
        }
        if (GameScreen.isDownHeld(this.screen) || GameScreen.isKey8Held(this.screen)) {
            GameScreen.resetKeys(this.screen);
            return value < last ? value + 1 : 0;
        }
        return value;
    }

    // The figure of screen 6: the body for race and sex, and the hair styles of that sex.
    private void loadFigure() {
        this.playerBodySprite = this.loadPersSprite(this.race, this.playerIsMale);
        this.loadOptions(this.playerIsMale);
        this.reloadHearSprites(this.playerIsMale);
    }

    /**
     * Moves the 1-based selectedIndex over the list on up/down (2/8, with the key repeat) through
     * scrollUp/scrollDown, which restart the marquee of the selected line when it moved.
     */
    private void moveSelection(Vector list) {
        if (this.screen.input.consumeUp()) {
            scrollUp(list);
        }
        if (this.screen.input.consumeDown()) {
            scrollDown(list);
        }
    }


    /**
     * Inventory: the list of the shown view (1 clothes and arms, 2 goods, 3 presents). The dress
     * button (3) reads "dress off" for a worn entry and "dress on" otherwise; discard (28) and info
     * (29) act on the selected entry.
     */
    private void handleInventoryInput() {
        Vector list = listKind == 2 ? goodsList : listKind == 3 ? presentList : items;
        if (listKind == 1 && selectedIndex > 0 && selectedIndex <= items.size()) {
            dressButton.label = ((ListPanel) items.elementAt(selectedIndex - 1)).worn ? Texts.toolbarDressOff : Texts.toolbarDressOn;
        }
        dressButton.enabled = listKind == 1 && selectedIndex > 0 && selectedIndex <= items.size();
        updateListScreen(list, true, false, discardButton, itemInfoButton);
    }

    // Location: its buildings; "enter" (16) goes in by the building's slot. Left soft (exit)
    // quits, as on the login screen.
    private void handleLocationInput() {
        if (!menu.selecting && GameScreen.isLeftSoftHeld(screen)) {
            GameScreen.resetKeys(screen);
            screen.midlet.quit();
            return;
        }
        updateListScreen(buildingList, true, false, enterBuildingButton, buildingInfoButton);
    }

    // Shop: the goods of the category chosen on the tab bar; back returns to the location.
    private void handleShopInput() {
        updateListScreen(shopGoods, true, true, shopBuyButton, shopInfoButton);
    }

    // Repair and sale: the player's equipment, without a tab bar; back returns to the location.
    private void handleRepairInput() {
        updateListScreen(repairList, false, true, repairButton, sellButton);
    }

    // Monsters of the building, without a tab bar; back returns to the location.
    private void handleMonsterInput() {
        updateListScreen(monsterList, false, true, attackButton, monsterInfoButton);
    }

    // Travel: the exits of the location; "move" (21) keeps the 30 s pause.
    private void handleTravelInput() {
        updateListScreen(exitList, true, false, moveButton, exitInfoButton);
    }

    /**
     * A monster's view, opened over the monster list: left soft goes back to the list, right soft
     * opens the menu (attack).
     */
    private void handleMonsterViewInput() {
        if (menu.selecting) {
            handleInput();
            return;
        }
        if (GameScreen.isLeftSoftHeld(screen)) {
            GameScreen.resetKeys(screen);
            goBack();
        }
        if (GameScreen.isRightSoftHeld(screen)) {
            GameScreen.resetKeys(screen);
            menu.setSelecting(true);
        }
    }

    /**
     * One input tick of a list screen over list. While the pop-up menu is open it takes the keys.
     * Otherwise the tab bar (when the screen shows one), up/down over the entries, left soft (with
     * leave it returns to the location and its tab bar, else it is only consumed) and right soft,
     * which opens the menu with the two entry buttons enabled only while an entry is selected.
     */
    private void updateListScreen(Vector list, boolean tabs, boolean leave, Button entryButton, Button entryButton2) {
        if (menu.selecting) {
            handleInput();
            return;
        }
        if (tabs) {
            handleToolbarKeys();
        }
        moveSelection(list);
        if (GameScreen.isLeftSoftHeld(screen)) {
            GameScreen.resetKeys(screen);
            if (leave) {
                fillToolbar();
                tabBar.selectByKind(1);
                openMenu(8);
            }
        }
        if (GameScreen.isRightSoftHeld(screen)) {
            GameScreen.resetKeys(screen);
            entryButton.enabled = selectedIndex > 0 && selectedIndex <= list.size();
            entryButton2.enabled = entryButton.enabled;
            menu.setSelecting(true);
        }
    }


    /**
     * Battle. The tab bar switches the view (battleView). On the battle view up/down choose the action
     * while the choice marker is shown (choiceCount 1), and right soft ("action") sends it with the
     * item taken from the bag (event 92); the server's 91/93 then move the exchange on. On the bag,
     * allies, enemies and log lists up/down move the selection, left soft returns to the battle
     * view and right soft opens the menu (apply, action 55, while a bag use is open).
     */
    private void handleBattleInput() {
        if (menu.selecting) {
            handleInput();
            return;
        }
        handleToolbarKeys();
        if (battleView == 0) {
            // The three attacks applyHit animates (attackKind 1 to 3), sent one-based by event 92.
            if (choiceCount == 1 && screen.input.consumeUp()) {
                choiceIndex = (choiceIndex + 2) % 3;
            }
            if (choiceCount == 1 && screen.input.consumeDown()) {
                choiceIndex = (choiceIndex + 1) % 3;
            }
            if (GameScreen.isRightSoftHeld(screen)) {
                GameScreen.resetKeys(screen);
                // Sent once: the marker and the countdown go until applySelection opens the next
                // choice, as for a turn of the other side (4).
                if (choiceCount == 1) {
                    choiceCount = 4;
                    sendEvent(92);
                }
            }
            return;
        }
        Vector list = battleView == 1 ? goodsList : battleView == 3 ? teamOne : battleView == 4 ? teamTwo : battleLog;
        moveSelection(list);
        if (GameScreen.isLeftSoftHeld(screen)) {
            GameScreen.resetKeys(screen);
            tabBar.selectByKind(7);
            dispatchAction(7);
        }
        if (GameScreen.isRightSoftHeld(screen)) {
            GameScreen.resetKeys(screen);
            menu.setSelecting(true);
        }
    }

    /**
     * Battle list: the menu offers create (30, always) and join (31, only with a battle selected,
     * so it is passed as both entry buttons); back returns to the location.
     */
    private void handleBattleListInput() {
        updateListScreen(chatList, true, true, joinBattleButton, joinBattleButton);
    }

    /**
     * New battle: up/down pick one of the three counters (players' level from, to, team size),
     * left/right (4/6) change it; left soft returns to the battle list, right soft creates the
     * battle (event 80; message 81 opens the lobby).
     */
    private void handleCreateBattleInput() {
        if (screen.input.consumeUp() && tabIndex > 0) {
            tabIndex--;
        }
        if (screen.input.consumeDown() && tabIndex < 2) {
            tabIndex++;
        }
        int step = GameScreen.isLeftHeld(screen) || GameScreen.isKey4Held(screen) ? -1
                : GameScreen.isRightHeld(screen) || GameScreen.isKey6Held(screen) ? 1 : 0;
        if (step != 0) {
            GameScreen.resetKeys(screen);
            // Levels and the team size stay 1 or more, and "from" never passes "to".
            if (tabIndex == 0) {
                minLevel = Math.max(1, Math.min(maxLevel, minLevel + step));
            } else if (tabIndex == 1) {
                maxLevel = Math.max(minLevel, maxLevel + step);
            } else {
                teamSize = Math.max(1, teamSize + step);
            }
        }
        if (GameScreen.isLeftSoftHeld(screen)) {
            GameScreen.resetKeys(screen);
            openMenu(18);
        }
        if (GameScreen.isRightSoftHeld(screen)) {
            GameScreen.resetKeys(screen);
            resetTimers();
            sendEvent(80);
        }
    }

    /**
     * Lobby: the tabs show team 1 or 2 (shownTeam) or open the chat; up/down move over the shown
     * team. Back leaves the battle (event 87) before the list handler returns to the location.
     */
    private void handleLobbyInput() {
        if (!menu.selecting && GameScreen.isLeftSoftHeld(screen)) {
            sendEvent(87);
        }
        updateListScreen(shownTeam == 0 ? teamOne : teamTwo, true, true, joinBattleButton, joinBattleButton);
    }


    /**
     * Input tick for the chat (screen 9). Up/2 and down/8 scroll the chat lines by one text line
     * while held. Left soft, labelled like the menu's first button (writeToAllButton, write to all),
     * runs that button's action through handleInput, which takes the held key; right soft opens
     * the menu (write, users, rules).
     */
    private void handleChatInput() {
        if (this.menu.selecting) {
            handleInput();
            return;
        }
        handleToolbarKeys();
        if (GameScreen.isUpHeld(this.screen) || GameScreen.isKey2Held(this.screen)) this.chatPanel.scroll(-this.chatPanel.textFont.getHeight());
        if (GameScreen.isDownHeld(this.screen) || GameScreen.isKey8Held(this.screen)) this.chatPanel.scroll(this.chatPanel.textFont.getHeight());
        if (GameScreen.isLeftSoftHeld(this.screen)) {
            this.menu.resetCursor(0);
            handleInput();
        }
        if (GameScreen.isRightSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            this.menu.setSelecting(true);
        }
    }

    /**
     * Input tick for the chat users (screen 10). The selection is the list's own
     * chatPanel.selectedIndex, which addEntry and removeEntry keep on the same user while others
     * come and go; selectedIndex (the marquee row) and chatPanel.focused (the user that actions 7,
     * 8, 35, 53, 63 and 66 read) follow it. Left soft returns to the chat. Right soft opens the
     * actions on any user but oneself, the moderation submenu first when message 106 marked the
     * player as moderator, as screen 27 builds its menu.
     */
    private void handleChatUsersInput() {
        if (this.menu.selecting) {
            handleInput();
            return;
        }
        handleToolbarKeys();
        this.selectedIndex = this.chatPanel.selectedIndex;
        moveSelection(this.chatPanel.entries);
        this.chatPanel.selectedIndex = this.selectedIndex;
        this.chatPanel.focused = this.selectedIndex > 0 ? (ItemRecord) this.chatPanel.entries.elementAt(this.selectedIndex - 1) : null;
        if (GameScreen.isLeftSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            openMenu(9);
            return;
        }
        if (GameScreen.isRightSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            if (this.chatPanel.focused != null && this.chatPanel.focused.id != this.ownPlayerId) {
                this.menu.clear();
                if (this.moderatorLevel > 0) {
                    this.menu.addItem(this.moderationButton);
                    this.menu.addItem(this.menuSeparator);
                }
                this.menu.addItem(this.privateMessageButton);
                this.menu.addItem(this.writeToUserButton);
                this.menu.addItem(this.chatUserMailButton);
                this.menu.addItem(this.playerProfileButton);
                this.menu.setSelecting(true);
            }
        }
    }


    /**
     * Own character (screen 17): the tab bar, and up/down over the log of sub-view 3, 4 or 5
     * (rewardList, giftList, opponentStats). Right soft opens the menu with the buttons that act on
     * the selected entry turned on: info (54) on sub-view 3, info (75) and delete (74) on sub-view
     * 4. Left soft is only consumed.
     */
    private void handleOwnCharacterInput() {
        if (this.menu.selecting) {
            this.handleInput();
            return;
        }
        this.handleToolbarKeys();
        Vector list = this.subState == 3 ? this.rewardList : this.subState == 4 ? this.giftList : this.subState == 5 ? this.opponentStats : null;
        if (list != null) {
            this.moveSelection(list);
        }
        if (GameScreen.isLeftSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
        }
        if (GameScreen.isRightSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            boolean chosen = list != null && this.selectedIndex > 0 && this.selectedIndex <= list.size();
            this.rewardInfoButton.enabled = chosen && this.subState == 3;
            this.giftInfoButton.enabled = chosen && this.subState == 4;
            this.deleteGiftButton.enabled = this.giftInfoButton.enabled;
            this.menu.setSelecting(true);
        }
    }

    /**
     * Settings (screen 21): the tab bar leaves it (resetState(21) stores the settings), up/down
     * move over the rows, left soft steps the selected row down or toggles it (rows 6 and 7 open
     * screens 31 and 36, rows 9 and 10 ask first) and right soft steps it up, as the soft-key
     * labels of drawSettings show.
     */
    private void handleSettingsInput() {
        this.handleToolbarKeys();
        this.moveSelection(this.settingsRows);
        if (GameScreen.isLeftSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            this.decreaseOption(this.selectedIndex - 1);
        }
        if (GameScreen.isRightSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            this.increaseOption(this.selectedIndex - 1);
        }
    }

    /**
     * Paged info (screen 23): the tab bar picks the page (event 25) and up/down scroll its text, as
     * on the FAQ; left soft (Back) returns to the own character, with the tab bar put back.
     */
    private void handlePagedInfoInput() {
        if (GameScreen.isLeftSoftHeld(this.screen)) {
            GameScreen.resetKeys(this.screen);
            this.fillToolbar();
            this.tabBar.selectByKind(6);
            this.openMenu(17);
            return;
        }
        this.updateScrolling();
    }
}
