/*
 * Holds the state of a screen controller for a MIDP (javax.microedition.lcdui) game: fonts,
 * images, sprites, buttons, forms, lists, text fields, counters, timers and many Vectors and
 * Hashtables. The constructor is the only method here. It first gives every field a default, then
 * builds six proportional fonts and hands two of them to the Battlefield in chatPanel. It then
 * calls loadLanguage(), getClientVersion() and getPartner(), splits the version text into three
 * numbers, and seeds shopEntries with fourteen strings. Because the class implements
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

/**
 * Final and package-private, so it cannot be subclassed and only classes in package Game can
 * create it; each instance stays tied to one GameScreen through the final screen field.
 */
final class GameScreen2 implements unnamed.Listener, CommandListener {
    private final GameScreen screen;
    private Canvas canvas;
    private Font font;
    private Font fontSmallBold;
    private Font fontMedium;
    private Font fontMediumBold;
    private Font fontLarge;
    private Font fontLargeBold;
    /**
     * startDate is stamped once, at construction. calendar is built for the device's default time
     * zone, so any date it yields follows local time rather than UTC.
     */
    private Date startDate;
    private Calendar calendar;
    private String statusText;
    private int frameCount;
    private boolean paused;
    private long lastTickTime;
    private Image backgroundImage;
    private Image cursorImage;
    private Image cursorImage2;
    private Image buildingFacesImage;
    /**
     * Package-visible and left null by the constructor, so it holds nothing until other code in
     * Game assigns it.
     */
    unnamed.NetworkClient hud;
    private String currentTitle;
    private String cachedName;
    private int hostPort;
    /**
     * Starts at -1, unlike most int counters here, which start at 0 or 100.
     */
    private int currentLevelId;
    private int budget;
    private String firstOptionText;
    private String nickName;
    private String password;
    private String confirmPasswordText;
    private String titleText;
    private String title;
    private int playerCount;
    private String title2;
    private String optionOne;
    private String captionA;
    private String messageText;
    private String nameText;
    private String hint;
    private int bonusCount;
    private int baseHealth;
    private int currentCount2;
    private int limitCount;
    private int level2;
    private int highCount;
    private int levelY;
    private int levelZ;
    private boolean built;
    private boolean dirty;
    private boolean hasSpear;
    private int spentCount;
    private int pageIndex;
    private int gold;
    private int limit;
    private int scrollOffset3;
    private int capacity;
    private boolean selectionChanged;
    private ListPanel panel;
    private boolean isBusy;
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
    private Battlefield chatPanel;
    private int selectedIndex2;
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
    private unnamed.Button2 buttonExtra;
    private Vector actionList;
    private long lastTickTime2;
    private int frameCounter;
    private boolean flagK;
    private int direction;
    private int selectedX;
    private int bonus1;
    private int bonus2;
    private int bonus3;
    private int bonus4;
    private int bonus5;
    private int bonus6;
    private int bonus7;
    private int bonus8;
    private unnamed.MenuNode optionsNode;
    private EntryComparator hearList;
    private Hashtable spriteMap;
    private Vector items;
    private Vector achievements;
    private Image[] iconImages;
    private Vector armorList;
    private Vector accessoryList;
    private Vector dropEvents;
    private boolean flagL;
    private unnamed.Button2 bannerSprite1;
    private unnamed.Button2 badgeLayer;
    private unnamed.Button2 altBreastplateSprite;
    private unnamed.Button2 altHelmetSprite;
    private unnamed.Button2 altLegedSprite;
    private unnamed.Button2 altBootSprite;
    private unnamed.Button2 altShoulderSprite;
    private unnamed.Button2 altArmedSprite;
    private unnamed.Button2 altSwordSprite;
    private unnamed.Button2 altShieldSprite;
    private long elapsedMs;
    private int animState;
    private boolean flagM;
    private int coinCount;
    private int extra;
    private int experience;
    private int keyCount;
    private int coinCount2;
    private int ammoCount;
    private int gemCount;
    private int agility;
    private int boostCount;
    private int moveCount;
    private Vector badgeEntries;
    private int pendingCount;
    private String mapTitle;
    private int columns;
    private int attack;
    private int cellWidth;
    private int enemyMaxHp;
    private int currentCount;
    private int hitRate;
    private int bottomOffset;
    private int leftOffset;
    private boolean flagN;
    /**
     * skin is package-visible and starts null. barSkin and barSkin2 are private and also start
     * null.
     */
    private unnamed.ListMenu animation;
    unnamed.SpriteSheet skin;
    private unnamed.SpriteSheet barSkin;
    private Image[] digitImages;
    private Image guiImage;
    private Image[] guiImages;
    private Image[] guiImagesB;
    private Image[] guiImagesC;
    private Image[] guiImagesD;
    private Image[] guiImagesE;
    private Image extraImage;
    private Image background;
    private String headerText;
    private int battleRound;
    private int battleStep;
    private int battleTick;
    private Vector iconList;
    private long loadTimeMs;
    private long animStartTime;
    private unnamed.Button2 locMenuTopSprite;
    private String resourcePrefix;
    private String primaryStoreName;
    private String secondaryStoreName;
    private Hashtable cache;
    private String dataStorePrefix;
    private unnamed.RecordStoreList dataStores;
    private String indexStorePrefix;
    private unnamed.RecordStoreList dataStores2;
    private Vector downloadQueue;
    private int pendingAdFlag;
    private boolean pendingPrompt;
    private int animFrame;
    private String inputText2;
    private int inputLength;
    private int selectedRow;
    private int scrollOffset;
    private SelectionList menu;
    private unnamed.Button labelButton1;
    private unnamed.Button labelButton2;
    private unnamed.Button labelButton3;
    private unnamed.Button labelButton4;
    private unnamed.Button labelButton5;
    private unnamed.Button labelButton6;
    private unnamed.Button backBar;
    private unnamed.Button labelButton8;
    private unnamed.Button labelButton9;
    private unnamed.Button option37;
    private unnamed.Button option38;
    private unnamed.Button option39;
    private unnamed.Button option40;
    private unnamed.Button option41;
    private unnamed.Button option42;
    private unnamed.Button option43;
    private unnamed.Button option44;
    private unnamed.Button option36;
    private unnamed.Button option67;
    private unnamed.Button helpButton;
    private unnamed.Button backButton;
    private unnamed.Button nextButton;
    private unnamed.Button closeButton;
    private unnamed.Button option9;
    private unnamed.Button option10;
    private unnamed.Button option11;
    private unnamed.Button option3;
    private unnamed.Button equipButton;
    private unnamed.Button dropButton;
    private unnamed.Button option12;
    private unnamed.Button option13;
    private unnamed.Button option14;
    private unnamed.Button option15;
    private unnamed.Button option16;
    private unnamed.Button option17;
    private unnamed.Button option18;
    private unnamed.Button option19;
    private unnamed.Button option20;
    private unnamed.Button option21;
    private unnamed.Button option22;
    private unnamed.Button buyButton;
    private unnamed.Button option23;
    private unnamed.Button option24;
    private unnamed.Button option25;
    private unnamed.Button option26;
    private unnamed.Button option27;
    private unnamed.Button option32;
    private unnamed.Button option76;
    private unnamed.Button option30;
    private unnamed.Button option31;
    private unnamed.Button option33;
    private unnamed.Button confirmButton;
    private unnamed.Button option34;
    private unnamed.Button buttonA;
    private unnamed.Button buttonB;
    private unnamed.Button buttonC;
    private unnamed.Button buttonD;
    private unnamed.Button option51;
    private unnamed.Button option52;
    private unnamed.Button option56;
    private unnamed.Button option57;
    private unnamed.Button option58;
    private unnamed.Button iconPicture;
    private unnamed.Button firstButton;
    private unnamed.Button leftEntry;
    private unnamed.Button option62;
    private unnamed.Button cancelButton;
    private unnamed.Button dialogB;
    private unnamed.Button effectTwo;
    private unnamed.Button effectThree;
    private unnamed.Button bottomEntry;
    private unnamed.Button confirmButton2;
    private unnamed.Button effectSix;
    private unnamed.Button option79;
    private unnamed.Button option77;
    private unnamed.Button cancelButton2;
    private unnamed.Button downPicture;
    private unnamed.Button option73;
    private unnamed.Button equipSlotButton;
    private unnamed.Button option75;
    private String versionText;
    private int levelOne;
    private int levelTwo;
    private int levelThree;
    private int screenId;
    private int defaultPhase;
    private int activeOption;
    private int tabIndex;
    private int pendingState;
    private Vector buildQueue;
    private Vector buffList;
    private Vector detailEntries;
    private Vector enemyList;
    private Vector friendList;
    private long baseTime;
    /**
     * busy and messageBox are package-visible, so other classes in Game can read the flag and
     * reach the TextPanel directly.
     */
    boolean busy;
    TextPanel messageBox;
    private MessagePanel animator;
    private unnamed.Button2 confirmButton3;
    private int selectedIndex;
    private int scrollOffset2;
    private int frameTicks;
    private int scrollDirection;
    private long scrollStartTime;
    private long pauseTime;
    private long scrollInterval;
    private int actionCount;
    private int savedW;
    private int savedV;
    private boolean wasPaused;
    private boolean confirmed;
    private boolean hitSelf;
    private boolean enemyDone;
    private boolean attackTurn;
    private unnamed.Button2 statusSprite;
    private unnamed.Button2 bossSprite;
    private unnamed.Palette palette;
    private int choiceIndex;
    private int choiceCount;
    private boolean autoBattle;
    private boolean demoMode;
    private Image background2;
    private unnamed.SpriteSheet barSkin2;
    private Image[] flagIcons;
    private Vector backpackA;
    private Vector backpackB;
    private int mode2;
    private int bagIndex;
    private int bagOffset;
    private Vector bagList;
    private int currentItemId;
    private Selection currentSlot;
    private Image[] icons;
    private int countD;
    private int agilityPoints;
    private int countF;
    private int lastItemKind;
    private int mapSeed;
    private int activeSession;
    private int lastSelected;
    private int pendingSession;
    private Vector chatList;
    private int filterMode;
    private long lastFrameTime;
    private int bonusRewardA;
    private int bonusRewardB;
    private boolean hasSpecial;
    private String savedName;
    private boolean tutorialDone;
    private int activeCount;
    private boolean animating;
    private ListPanel pendingItem;
    private unnamed.Button2 effectA;
    private unnamed.Button2 effectB;
    private long elapsedA;
    private long elapsedB;
    private ClothesItem infoPanel;
    private int targetPlayer;
    private int targetGroup;
    private Image backgroundImage2;
    private unnamed.Button2 buildingPart;
    private int listKind;
    private int subState;
    private int mode;
    private int cmdKind;
    private int savedFocus;
    private ListPanel selectedEntry;
    private String footerText;
    private int listIndex;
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
    private MidiPlayer soundManager;
    private Hashtable soundNames;
    private Hashtable locationTracks;
    private Vector shopEntries;
    private boolean flagZ;
    private int delta;
    private boolean flagA;
    private boolean flagB;
    private boolean flagC;
    /**
     * coins and autoSave are package-visible and start at 0 and false.
     */
    int coins;
    private int captionId;
    boolean autoSave;
    private int level;
    private int mapY;
    private boolean debugEnabled;
    private Timer refreshTimer;
    private GameTimerTask controller;
    private Vector entries;
    private Vector catalogEntries;
    private Vector allItems;
    private Vector filteredItems;
    private BattleResult battleResult;
    private int pendingShopId;
    private int shopPage;
    private long messageTime;
    private Vector entryList;
    private boolean blinkEnabled;
    private long blinkStart;
    private long blinkPeriod;
    private Image[] mailIcons;
    private int pendingState2;
    private String[] buttonLabels;
    private String[] languageCodes;
    private int buttonIndex;
    private int freezeTicks;
    private int burnTicks;
    private int shieldHp;
    private int armorHp;
    /**
     * Public, so any class can read or set them; both are false when construction ends.
     */
    public boolean mapReady;
    public boolean ready;
    private byte gameMode;
    private byte difficulty;
    private byte sideChosen;
    private String exitUrl;
    private String caption;
    private unnamed.ListScroller buttonStyle;
    private Entity currentStage;
    private Vector entries2;
    private Vector actionQueue;
    private int lastChoice;
    private Vector savedNames;
    private String inputText;
    private String bodyText;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int contentHeight;
    private int contentOffset;
    private boolean isAdmin;
    private Vector questEntries;
    private Vector listEntries;
    private Vector categories;
    private String originalTitle;
    private Vector backupItems;
    private int worldId;
    private String bodyText2;
    private Image bodyIcon2;
    private Vector activeItems;
    private int mode3;
    private Vector messageTemplates;

    /**
     * Takes the owning GameScreen and the Canvas to draw on. screen is final and is set first. The
     * canvas field is written as null in the default block and receives the argument only near the
     * end, so everything created in between sees no canvas.
     */
    public GameScreen2(GameScreen gameScreen, Canvas canvas) {
        this.screen = gameScreen;
        this.canvas = null;
        this.startDate = new Date();
        this.calendar = Calendar.getInstance(TimeZone.getDefault());
        this.statusText = null;
        // frameCount starts at 20 and paused at false; lastTickTime starts at 0L, so the first
        // time difference measured from it would span the whole clock value.
        this.frameCount = 20;
        this.paused = false;
        this.lastTickTime = 0L;
        this.hud = null;
        this.currentTitle = "localhost";
        this.cachedName = "127.0.0.1";
        this.hostPort = 19900;
        this.currentLevelId = -1;
        this.budget = 1;
        this.firstOptionText = "";
        this.nickName = "";
        this.password = "";
        this.confirmPasswordText = "";
        this.titleText = "";
        this.title = "";
        // Default of 1; the result of getPartner() replaces it at the end of the constructor.
        this.playerCount = 1;
        this.title2 = "";
        this.optionOne = "";
        this.captionA = "";
        this.messageText = "";
        this.nameText = "";
        this.hint = "";
        this.bonusCount = 0;
        this.baseHealth = 100;
        this.currentCount2 = 100;
        this.limitCount = 100;
        this.level2 = 0;
        this.highCount = 0;
        this.levelY = 0;
        this.levelZ = 100;
        this.built = false;
        this.dirty = false;
        this.hasSpear = false;
        this.spentCount = 1;
        this.scrollOffset3 = 0;
        this.capacity = 0;
        this.selectionChanged = false;
        this.panel = null;
        this.isBusy = false;
        this.okCommand = null;
        this.backCommand = null;
        // The Battlefield is created here, but its fonts are only assigned after the Font objects
        // exist further down.
        this.chatPanel = new Battlefield();
        this.selectedIndex2 = 0;
        this.buttonMain = null;
        this.bodyIcon = null;
        this.breastplateSprite = null;
        this.buttonBarracks = null;
        this.buttonFarm = null;
        this.bootSprite = null;
        this.badgeSprite = null;
        this.armedSprite = null;
        this.buttonCannon = null;
        this.buttonTrap = null;
        this.buttonExtra = null;
        // Collections are created empty rather than left null, so code that adds to or iterates
        // actionList, items, achievements and the like works from the first call.
        this.actionList = new Vector();
        this.frameCounter = 0;
        this.flagK = true;
        this.direction = 1;
        this.selectedX = 0;
        this.bonus1 = 0;
        this.bonus2 = 0;
        this.bonus3 = 0;
        this.bonus4 = 0;
        this.bonus5 = 0;
        this.bonus6 = 0;
        this.bonus7 = 0;
        this.bonus8 = 0;
        this.optionsNode = null;
        this.hearList = new EntryComparator();
        this.spriteMap = new Hashtable();
        this.items = new Vector();
        this.achievements = new Vector();
        // Image arrays get fixed slot counts: 4 here, 3 for digitImages, and 2, 2, 1, 2 and 4 for
        // the guiImages groups. Every slot starts null, and an index past these lengths throws
        // ArrayIndexOutOfBoundsException.
        this.iconImages = new Image[4];
        this.armorList = new Vector();
        this.accessoryList = new Vector();
        this.dropEvents = new Vector();
        this.flagL = false;
        this.bannerSprite1 = null;
        this.badgeLayer = null;
        this.altBreastplateSprite = null;
        this.altHelmetSprite = null;
        this.altLegedSprite = null;
        this.altBootSprite = null;
        this.altShoulderSprite = null;
        this.altArmedSprite = null;
        this.altSwordSprite = null;
        this.altShieldSprite = null;
        this.animState = 0;
        this.flagM = true;
        this.coinCount = 1;
        this.extra = 0;
        this.experience = 0;
        this.keyCount = 0;
        this.coinCount2 = 0;
        this.ammoCount = 0;
        this.gemCount = 0;
        this.agility = 0;
        this.boostCount = 0;
        this.moveCount = 0;
        this.badgeEntries = new Vector();
        this.pendingCount = 0;
        this.mapTitle = "";
        this.columns = 0;
        this.attack = 100;
        this.cellWidth = 0;
        this.enemyMaxHp = 100;
        this.currentCount = 100;
        this.hitRate = 1;
        this.bottomOffset = 10;
        this.leftOffset = 0;
        this.flagN = false;
        this.animation = null;
        this.skin = null;
        this.barSkin = null;
        this.digitImages = new Image[3];
        this.guiImage = null;
        this.guiImages = new Image[2];
        this.guiImagesB = new Image[2];
        this.guiImagesC = new Image[1];
        this.guiImagesD = new Image[2];
        this.guiImagesE = new Image[4];
        this.extraImage = null;
        this.background = null;
        this.headerText = "";
        this.battleTick = 0;
        this.iconList = new Vector();
        this.loadTimeMs = 0L;
        this.locMenuTopSprite = null;
        // Absolute resource path prefix with a trailing slash, so a file name can be appended
        // directly.
        this.resourcePrefix = "/res/176x220/";
        // instances created and discarded
        new Hashtable();
        new Hashtable();
        new Vector();
        this.primaryStoreName = "eldor_main";
        this.secondaryStoreName = "eldor_settings";
        // cache starts as an empty Hashtable. Each of the two prefix strings is set right before
        // its own fresh RecordStoreList.
        this.cache = new Hashtable();
        this.dataStorePrefix = "eldor_pak_names";
        this.dataStores = new unnamed.RecordStoreList();
        this.indexStorePrefix = "eldor_pak_data";
        this.dataStores2 = new unnamed.RecordStoreList();
        this.downloadQueue = new Vector();
        this.pendingAdFlag = 0;
        this.pendingPrompt = false;
        this.animFrame = 0;
        this.inputText2 = "";
        this.inputLength = 0;
        this.selectedRow = 0;
        this.scrollOffset = 0;
        // menu is built with capacity argument 10. labelButton1 is the only Button created in the
        // constructor, with arguments 0 and null. Every other Button and Button2 field is set to
        // null and stays null through the constructor.
        this.menu = new SelectionList(10);
        this.labelButton1 = new unnamed.Button(0, null);
        this.labelButton2 = null;
        this.labelButton3 = null;
        this.labelButton4 = null;
        this.labelButton5 = null;
        this.labelButton6 = null;
        this.backBar = null;
        this.labelButton8 = null;
        this.labelButton9 = null;
        this.option37 = null;
        this.option38 = null;
        this.option39 = null;
        this.option40 = null;
        this.option41 = null;
        this.option42 = null;
        this.option43 = null;
        this.option44 = null;
        this.option36 = null;
        this.option67 = null;
        this.helpButton = null;
        this.backButton = null;
        this.nextButton = null;
        this.closeButton = null;
        this.option9 = null;
        this.option10 = null;
        this.option11 = null;
        this.option3 = null;
        this.equipButton = null;
        this.dropButton = null;
        this.option12 = null;
        this.option13 = null;
        this.option14 = null;
        this.option15 = null;
        this.option16 = null;
        this.option17 = null;
        this.option18 = null;
        this.option19 = null;
        this.option20 = null;
        this.option21 = null;
        this.option22 = null;
        this.buyButton = null;
        this.option23 = null;
        this.option24 = null;
        this.option25 = null;
        this.option26 = null;
        this.option27 = null;
        this.option32 = null;
        this.option76 = null;
        this.option30 = null;
        this.option31 = null;
        this.option33 = null;
        this.confirmButton = null;
        this.option34 = null;
        this.buttonA = null;
        this.buttonB = null;
        this.buttonC = null;
        this.buttonD = null;
        this.option51 = null;
        this.option52 = null;
        this.option56 = null;
        this.option57 = null;
        this.option58 = null;
        this.iconPicture = null;
        this.firstButton = null;
        this.leftEntry = null;
        this.option62 = null;
        this.cancelButton = null;
        this.dialogB = null;
        this.effectTwo = null;
        this.effectThree = null;
        this.bottomEntry = null;
        this.confirmButton2 = null;
        this.effectSix = null;
        this.option79 = null;
        this.option77 = null;
        this.cancelButton2 = null;
        this.downPicture = null;
        this.option73 = null;
        this.equipSlotButton = null;
        this.option75 = null;
        this.levelOne = 0;
        this.levelTwo = 0;
        this.levelThree = 0;
        this.screenId = 0;
        this.defaultPhase = 0;
        this.activeOption = 0;
        this.tabIndex = 0;
        this.pendingState = 0;
        this.buildQueue = new Vector();
        this.buffList = new Vector();
        this.detailEntries = new Vector();
        this.enemyList = new Vector();
        this.friendList = new Vector();
        // TextPanel and MessagePanel each receive this screen while it is still being built. At
        // this point canvas is still null and none of the six fonts has been assigned yet.
        this.messageBox = new TextPanel(this);
        this.animator = new MessagePanel(this);
        this.confirmButton3 = null;
        this.selectedIndex = 0;
        this.scrollOffset2 = 0;
        this.frameTicks = 0;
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
        this.hitSelf = false;
        this.enemyDone = false;
        // attackTurn and autoBattle start true, while demoMode, confirmed, hitSelf and enemyDone
        // start false.
        this.attackTurn = true;
        this.statusSprite = null;
        this.bossSprite = null;
        this.palette = null;
        this.choiceIndex = 0;
        this.autoBattle = true;
        this.demoMode = false;
        this.background2 = null;
        this.barSkin2 = null;
        this.flagIcons = null;
        // Created with initial capacity 0, so the first addElement makes the Vector grow its
        // storage before it can hold anything.
        this.backpackA = new Vector(0);
        this.backpackB = new Vector(0);
        this.mode2 = 0;
        this.bagList = null;
        this.currentItemId = 0;
        this.icons = new Image[4];
        this.countD = 0;
        this.agilityPoints = 0;
        this.countF = 0;
        this.lastItemKind = 0;
        this.mapSeed = 0;
        this.activeSession = 0;
        this.lastSelected = 0;
        this.pendingSession = 0;
        this.chatList = null;
        this.filterMode = 0;
        this.lastFrameTime = 0L;
        this.bonusRewardA = 0;
        this.bonusRewardB = 0;
        this.hasSpecial = false;
        this.savedName = null;
        // tutorialDone starts true, unlike most flags, which start false.
        this.tutorialDone = true;
        this.activeCount = 0;
        this.animating = false;
        this.pendingItem = null;
        this.effectA = null;
        this.effectB = null;
        // The ClothesItem is built with -1, an empty string and -1, and it also receives this
        // screen before construction has finished.
        this.infoPanel = new ClothesItem(this, -1, "", -1);
        this.targetPlayer = 0;
        this.targetGroup = 0;
        this.backgroundImage2 = null;
        this.buildingPart = null;
        this.savedFocus = 0;
        this.selectedEntry = null;
        this.footerText = "";
        // Sixteen empty lists in two sets of eight, one set per gender, each in the same slot
        // order: breastplate, helmet, leggings (named femaleLegeds on the female side), boots,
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
        this.femaleLegeds = new Vector();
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
        this.shopEntries = new Vector(11);
        this.flagZ = false;
        this.delta = 100;
        this.flagA = false;
        this.flagB = false;
        this.flagC = true;
        this.coins = 0;
        this.captionId = 0;
        this.autoSave = false;
        this.level = 800;
        this.mapY = 80;
        this.debugEnabled = true;
        // A java.util.Timer starts its background thread as soon as it is constructed, even though
        // nothing is scheduled here. controller is bound to this screen. A TimerTask can be
        // scheduled only once, so scheduling it again throws IllegalStateException, and a new
        // GameTimerTask is needed after cancelling.
        this.refreshTimer = new Timer();
        this.controller = new GameTimerTask(this);
        // Initial capacity of 30 only reserves space; the Vector is still empty.
        this.entries = new Vector(30);
        this.catalogEntries = new Vector();
        this.allItems = new Vector();
        this.filteredItems = new Vector();
        this.battleResult = null;
        this.pendingShopId = 0;
        this.messageTime = 0L;
        this.entryList = new Vector();
        this.blinkEnabled = false;
        this.blinkStart = 0L;
        this.blinkPeriod = 300L;
        this.mailIcons = new Image[2];
        this.pendingState2 = 0;
        // Two arrays of the same length in the same order: "RUS" sits with "ru" and "UZB" with
        // "uz". buttonIndex starts at 0, the first pair, so the two arrays must be changed
        // together.
        this.buttonLabels = new String[]{"RUS", "UZB"};
        this.languageCodes = new String[]{"ru", "uz"};
        this.buttonIndex = 0;
        this.freezeTicks = 2;
        this.burnTicks = 2;
        this.shieldHp = 2;
        // armorHp starts at -1, while freezeTicks, burnTicks and shieldHp all start at 2.
        this.armorHp = -1;
        this.mapReady = false;
        this.ready = false;
        // Byte fields need an explicit cast from the int literal; all three start at 0.
        this.gameMode = (byte) 0;
        this.difficulty = (byte) 0;
        this.sideChosen = (byte) 0;
        this.exitUrl = "";
        this.caption = "";
        this.buttonStyle = null;
        this.currentStage = null;
        this.entries2 = new Vector();
        this.actionQueue = new Vector();
        this.lastChoice = 0;
        this.savedNames = new Vector(0);
        this.inputText = "";
        this.bodyText = "";
        this.isAdmin = false;
        this.questEntries = new Vector(0);
        this.listEntries = new Vector(0);
        this.categories = new Vector(0);
        this.originalTitle = "";
        this.backupItems = null;
        this.bodyText2 = "";
        this.bodyIcon2 = null;
        this.activeItems = null;
        this.mode3 = 0;
        this.messageTemplates = new Vector();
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
        this.fontSmallBold = Font.getFont(32, 0, 8);
        this.fontMediumBold = Font.getFont(32, 0, 0);
        this.fontLargeBold = Font.getFont(32, 0, 16);
        // labelFont gets the bold large font and textFont the plain large one. These assignments
        // must come after the getFont calls, or both would receive null.
        this.chatPanel.labelFont = this.fontLarge;
        this.chatPanel.textFont = this.fontLargeBold;
        this.chatPanel.setMode(2);
        // These calls run only after every field has its default. versionText must be set before
        // the parse below reads it, and getPartner() overwrites the playerCount default of 1.
        loadLanguage();
        this.versionText = getClientVersion();
        this.playerCount = getPartner();
        // split the version string "major.minor.patch" into its numbers
        try {
            // Worked example: for "1.2.3", indexOf is 1, so levelOne = parseInt("1") = 1. The
            // second search starts at index 2 and finds the dot at 3, so levelTwo = 2 and
            // levelThree = parseInt("3") = 3.
            int indexOf = this.versionText.indexOf(".");
            // Requiring more than 0 rejects both a missing dot (-1) and a leading dot (0). With
            // "12" or ".5", all three levels stay at 0.
            if (indexOf > 0) {
                // parseInt throws NumberFormatException on non-digits, and a null versionText
                // throws NullPointerException. The surrounding catch swallows both, and any value
                // assigned before the failure stays: "1.x.3" leaves levelOne at 1 and the other
                // two at 0.
                this.levelOne = Integer.parseInt(this.versionText.substring(0, indexOf));
                int i = indexOf + 1;
                int indexOf2 = this.versionText.indexOf(".", i);
                // With only one dot, as in "1.2", indexOf2 is -1 and levelTwo and levelThree stay
                // 0. Because the search starts past the first dot, a found index is always at
                // least 2.
                if (indexOf2 > 0) {
                    this.levelTwo = Integer.parseInt(this.versionText.substring(i, indexOf2));
                    this.levelThree = Integer.parseInt(this.versionText.substring(indexOf2 + 1, this.versionText.length()));
                }
            }
        } catch (Exception unused) {
        }
        // Values are kept only as strings and only by position, indices 0 to 13, so inserting or
        // reordering a line here shifts every later index. Each new String is a distinct object,
        // so compare entries with equals, not with ==, against a literal such as "true".
        this.shopEntries.addElement(new String("false"));
        this.shopEntries.addElement(new String("100"));
        this.shopEntries.addElement(new String("false"));
        this.shopEntries.addElement(new String("true"));
        // Index 4 holds the text "00:00" and index 3 holds "true"; index 1 holds "100", and
        // indices 0 and 2 hold "false".
        this.shopEntries.addElement(new String("00:00"));
        // The Russian word for "Enabled" at index 5 is the only non-ASCII entry, so the source
        // must be compiled with a matching file encoding to keep it intact.
        this.shopEntries.addElement(new String("Включено"));
        // This and the following seven lines fill indices 6 through 13 with empty strings,
        // bringing the Vector to fourteen elements.
        this.shopEntries.addElement(new String(""));
        this.shopEntries.addElement(new String(""));
        this.shopEntries.addElement(new String(""));
        this.shopEntries.addElement(new String(""));
        this.shopEntries.addElement(new String(""));
        this.shopEntries.addElement(new String(""));
        this.shopEntries.addElement(new String(""));
        this.shopEntries.addElement(new String(""));
    }

}
