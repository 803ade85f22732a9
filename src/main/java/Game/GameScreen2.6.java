/*
 * Fills the static string fields of Texts from an XML resource bundled with the application, so
 * every piece of code that reads Texts shows the loaded wording. loadStrings opens the resource
 * named by its argument and hands it to XmlReader. It then locates the strings element and visits
 * each rec under it in turn. For each rec it matches the key attribute against a fixed list of
 * names and copies the val attribute into the Texts field of the same name. Because Texts is
 * shared, a value stored here is seen everywhere at once, and a later call overwrites only the
 * keys its own file contains. The canvas, font, labels, numbered int fields and Button fields are
 * never touched on this loading path.
 */
package Game;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;

import unnamed.AttributeProp;
import unnamed.Button;
import unnamed.Listener;
import unnamed.MenuNode;
import unnamed.XmlReader;

/**
 * Declared final and without an access modifier, so only classes in package Game can name it and
 * no class can extend it.
 */
final class GameScreen2 implements Listener, CommandListener {
    private Canvas canvas;
    private Font font;
    private String label1;
    private String label2;
    private String label3;
    private String label4;
    private String label5;
    private String label6;
    private String label7;
    private int value1;
    private int value2;
    private int value3;
    private int value4;
    private int value5;
    private int value6;
    private int value7;
    private int value8;
    private int value9;
    private int value10;
    private int value11;
    private int value12;
    private int value13;
    private int value14;
    private int value15;
    private int value16;
    private int value17;
    private int value18;
    private int value19;
    private int value20;
    private int value21;
    private int value22;
    private int value23;
    private int value24;
    private int value25;
    private int value26;
    private int value27;
    private int value28;
    private int value29;
    private int value30;
    private int value31;
    private int value32;
    private int value33;
    private int value34;
    private int value35;
    private int value36;
    private int value37;
    private int value38;
    private int value39;
    private int value40;
    private int value41;
    private int value42;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;
    private Button button10;
    private Button button11;
    private Button button12;
    private Button button13;
    private Button button14;
    private Button button15;
    private Button button16;
    private Button button17;
    private Button button18;
    private Button button19;
    private Button button20;
    private int value43;
    private int value44;
    private int value45;
    private int value46;
    private int value47;
    private int value48;
    private int value49;
    private int value50;
    private int value51;
    private int value52;
    private int value53;
    private int value54;
    private int value55;
    private int value56;
    private int value57;
    private int value58;
    private int value59;
    private int value60;
    private int value61;
    private int value62;
    private int value63;
    private int value64;
    private int value65;
    private int value66;
    private int value67;
    private int value68;
    private int value69;
    private int value70;
    private int value71;
    private int value72;
    private int value73;
    private int value74;
    private int value75;
    private int value76;
    private int value77;
    private int value78;
    private int value79;
    private int value80;
    private int value81;
    private int value82;
    private int value83;
    private int value84;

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
                AttributeProp keyAttr = recordNode.findAttribute("key");
                AttributeProp valAttr = recordNode.findAttribute("val");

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
                    Texts.STR_INVENTARY_FULL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_CREATE_BATTLE")) {
                    Texts.STR_CREATE_BATTLE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_PLAYERS_LEVEL")) {
                    Texts.STR_PLAYERS_LEVEL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_FROM")) {
                    Texts.STR_FROM = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TO")) {
                    // STR_FROM and STR_TO are separate keys, and a file may supply either alone;
                    // the one it omits keeps whatever text it held before this call.
                    Texts.STR_TO = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TEAM_COUNT")) {
                    Texts.STR_TEAM_COUNT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_JOIN_ERR1")) {
                    // Each numbered join error has its own branch and field. A rec whose key
                    // carries a suffix not spelled out in these tests falls through the whole
                    // chain and changes nothing.
                    Texts.STR_BATTLE_JOIN_ERR1 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_JOIN_ERR2")) {
                    Texts.STR_BATTLE_JOIN_ERR2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_JOIN_ERR3")) {
                    Texts.STR_BATTLE_JOIN_ERR3 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_JOIN_ERR5")) {
                    Texts.STR_BATTLE_JOIN_ERR5 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_WIN")) {
                    Texts.STR_BATTLE_WIN = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_LOSE")) {
                    Texts.STR_BATTLE_LOSE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_EXP")) {
                    Texts.STR_EXP = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_LOCATION_CHANGE_ERROR")) {
                    Texts.STR_LOCATION_CHANGE_ERROR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GHOST_ENTER_ERROR")) {
                    Texts.STR_GHOST_ENTER_ERROR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GHOST_RESURECTION")) {
                    // The two ghost strings are independent keys; replacing the wording of one
                    // never affects the other, even though both branches sit next to each other.
                    Texts.STR_GHOST_RESURECTION = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_CHAT_ONLINE")) {
                    // STR_CHAT_ONLINE here and STR_CHAT_ERROR near the end of the chain fill
                    // different fields, so each needs its own rec in the file.
                    Texts.STR_CHAT_ONLINE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_OK")) {
                    // Most of the chain is made up of the STR_TOOLBAR_ keys that start here. Each
                    // one fills the Texts field with exactly the same name. Adding a new string
                    // therefore means adding both a Texts field and a branch whose test string
                    // matches the XML key letter for letter.
                    Texts.STR_TOOLBAR_OK = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CANCEL")) {
                    Texts.STR_TOOLBAR_CANCEL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_EXIT")) {
                    Texts.STR_TOOLBAR_EXIT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MENU")) {
                    Texts.STR_TOOLBAR_MENU = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BACK")) {
                    Texts.STR_TOOLBAR_BACK = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GOON")) {
                    Texts.STR_TOOLBAR_GOON = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_WRITE")) {
                    Texts.STR_TOOLBAR_WRITE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ACTION")) {
                    Texts.STR_TOOLBAR_ACTION = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CREATE")) {
                    Texts.STR_TOOLBAR_CREATE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REGISTRATION")) {
                    Texts.STR_TOOLBAR_REGISTRATION = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ENTER")) {
                    Texts.STR_TOOLBAR_ENTER = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LIST")) {
                    Texts.STR_TOOLBAR_LIST = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ROOMS")) {
                    Texts.STR_TOOLBAR_ROOMS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PRIVATE")) {
                    Texts.STR_TOOLBAR_PRIVATE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CLOTHES")) {
                    Texts.STR_TOOLBAR_CLOTHES = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GOODS")) {
                    Texts.STR_TOOLBAR_GOODS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PRESENTS")) {
                    Texts.STR_TOOLBAR_PRESENTS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DRESSON")) {
                    Texts.STR_TOOLBAR_DRESSON = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DRESSOFF")) {
                    Texts.STR_TOOLBAR_DRESSOFF = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PUTOFF")) {
                    Texts.STR_TOOLBAR_PUTOFF = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_INFO")) {
                    Texts.STR_TOOLBAR_INFO = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BYE")) {
                    Texts.STR_TOOLBAR_BYE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPAER")) {
                    // STR_TOOLBAR_REPAER here and STR_TOOLBAR_REPAIR further down are separate
                    // keys feeding separate fields. A file that spells only one of them leaves the
                    // other field unchanged.
                    Texts.STR_TOOLBAR_REPAER = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SELL")) {
                    Texts.STR_TOOLBAR_SELL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ENTERING")) {
                    Texts.STR_TOOLBAR_ENTERING = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_AGRESSION")) {
                    Texts.STR_TOOLBAR_AGRESSION = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MOVE")) {
                    Texts.STR_TOOLBAR_MOVE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PARAMS")) {
                    Texts.STR_TOOLBAR_PARAMS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REWARDS")) {
                    Texts.STR_TOOLBAR_REWARDS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PERKS")) {
                    Texts.STR_TOOLBAR_PERKS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_WIZARDS")) {
                    Texts.STR_TOOLBAR_WIZARDS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_AUTHORISATION")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LOGIN")) {
                    // The STR_TOOLBAR_AUTHORISATION branch just above matches and then stores
                    // nothing. Such a rec still ends the chain there, so it never reaches this
                    // test or any later one.
                    Texts.STR_TOOLBAR_LOGIN = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_NAME")) {
                    Texts.STR_TOOLBAR_NAME = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PASSWORD")) {
                    Texts.STR_TOOLBAR_PASSWORD = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PASSWORDREP")) {
                    Texts.STR_TOOLBAR_PASSWORDREP = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPEAT")) {
                    // STR_TOOLBAR_REPEAT is a different key from STR_TOOLBAR_REP,
                    // STR_TOOLBAR_REPAER and STR_TOOLBAR_REPAIR; whole-string matching keeps all
                    // four apart despite the shared start.
                    Texts.STR_TOOLBAR_REPEAT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_TEAM")) {
                    Texts.STR_TOOLBAR_TEAM = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MESSAGE")) {
                    Texts.STR_TOOLBAR_MESSAGE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MESSAGEFOR")) {
                    Texts.STR_TOOLBAR_MESSAGEFOR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BATTLES")) {
                    Texts.STR_TOOLBAR_BATTLES = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BUILDINGS")) {
                    Texts.STR_TOOLBAR_BUILDINGS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_INVENTAR")) {
                    Texts.STR_TOOLBAR_INVENTAR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CHAT")) {
                    Texts.STR_TOOLBAR_CHAT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_QUESTS")) {
                    Texts.STR_TOOLBAR_QUESTS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LOCATIONS")) {
                    Texts.STR_TOOLBAR_LOCATIONS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_STATISTIC")) {
                    Texts.STR_TOOLBAR_STATISTIC = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_RACE")) {
                    Texts.STR_TOOLBAR_RACE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SEX")) {
                    Texts.STR_TOOLBAR_SEX = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_HEAR")) {
                    Texts.STR_TOOLBAR_HEAR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_COUNT")) {
                    Texts.STR_TOOLBAR_COUNT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LEVEL")) {
                    Texts.STR_TOOLBAR_LEVEL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DAMAGE")) {
                    Texts.STR_TOOLBAR_DAMAGE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DEFENDS")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MAGIC")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SETTINGS")) {
                    // The STR_TOOLBAR_DEFENDS and STR_TOOLBAR_MAGIC branches above are consumed
                    // like the other empty branches: their val is never read and no field changes.
                    Texts.STR_TOOLBAR_SETTINGS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ENABLE")) {
                    // STR_TOOLBAR_ENABLE and STR_TOOLBAR_DISABLE fill different fields from
                    // STR_SETTINGS_ENABLE and STR_SETTINGS_DISABLE further down. A file must
                    // supply both pairs for both sets of labels to change.
                    Texts.STR_TOOLBAR_ENABLE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DISABLE")) {
                    Texts.STR_TOOLBAR_DISABLE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SUPER")) {
                    Texts.STR_TOOLBAR_SUPER = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SMS")) {
                    Texts.STR_TOOLBAR_SMS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SEND")) {
                    Texts.STR_TOOLBAR_SEND = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PASSWORDREP_ERR")) {
                    // Exact matching means the earlier STR_TOOLBAR_PASSWORDREP test never catches
                    // STR_TOOLBAR_PASSWORDREP_ERR, even though one name is a prefix of the other.
                    // The longer key reaches this branch untouched.
                    Texts.STR_TOOLBAR_PASSWORDREP_ERR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MAILS")) {
                    Texts.STR_TOOLBAR_MAILS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DELETE")) {
                    Texts.STR_TOOLBAR_DELETE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_OPEN")) {
                    Texts.STR_TOOLBAR_OPEN = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MAIL")) {
                    // STR_TOOLBAR_MAIL, STR_TOOLBAR_MAILS and STR_TOOLBAR_MAILFOR share a prefix
                    // but each matches only its own exact string. The order of these three
                    // branches is therefore free.
                    Texts.STR_TOOLBAR_MAIL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MAILFOR")) {
                    Texts.STR_TOOLBAR_MAILFOR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_LANGUAGE")) {
                    Texts.STR_TOOLBAR_LANGUAGE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_UPDATE")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SILENS_IN_MIN")) {
                    // The STR_TOOLBAR_UPDATE branch above stores nothing. STR_TOOLBAR_UPDATING,
                    // further down, is a different key and is stored normally.
                    Texts.STR_TOOLBAR_SILENS_IN_MIN = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SILENS_IN_HOUR")) {
                    Texts.STR_TOOLBAR_SILENS_IN_HOUR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CHATBAN")) {
                    Texts.STR_TOOLBAR_CHATBAN = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CHATWARNING")) {
                    Texts.STR_TOOLBAR_CHATWARNING = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REG_LOGIN")) {
                    // The two registration toolbar keys here are separate from the four
                    // STR_REGISTR_ keys near the end of the chain, and each pair fills its own
                    // fields.
                    Texts.STR_TOOLBAR_REG_LOGIN = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REG_NIK")) {
                    Texts.STR_TOOLBAR_REG_NIK = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_USERS")) {
                    Texts.STR_TOOLBAR_USERS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_TOFRIEND")) {
                    Texts.STR_TOOLBAR_TOFRIEND = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_TOENEMY")) {
                    Texts.STR_TOOLBAR_TOENEMY = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_NETRAL")) {
                    Texts.STR_TOOLBAR_NETRAL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SELECT")) {
                    Texts.STR_TOOLBAR_SELECT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PROFILES")) {
                    Texts.STR_TOOLBAR_PROFILES = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ANSWER")) {
                    Texts.STR_TOOLBAR_ANSWER = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MODER")) {
                    Texts.STR_TOOLBAR_MODER = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GOODSDELQUEST")) {
                    Texts.STR_TOOLBAR_GOODSDELQUEST = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GOODSSELLQUEST")) {
                    Texts.STR_TOOLBAR_GOODSSELLQUEST = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SMSPAUSE")) {
                    Texts.STR_TOOLBAR_SMSPAUSE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPAIR")) {
                    // The repair label and its two error texts are three distinct keys. A file may
                    // localise the label alone and leave both error texts with their previous
                    // values.
                    Texts.STR_TOOLBAR_REPAIR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPAIRERR1")) {
                    Texts.STR_TOOLBAR_REPAIRERR1 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REPAIRERR2")) {
                    Texts.STR_TOOLBAR_REPAIRERR2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_FAQ")) {
                    Texts.STR_TOOLBAR_FAQ = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_APPLY")) {
                    Texts.STR_TOOLBAR_APPLY = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CONTACTS")) {
                    Texts.STR_TOOLBAR_CONTACTS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_FRIENDS")) {
                    Texts.STR_TOOLBAR_FRIENDS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_ENEMYES")) {
                    Texts.STR_TOOLBAR_ENEMYES = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_INTOGAME")) {
                    Texts.STR_TOOLBAR_INTOGAME = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_CHANGE")) {
                    Texts.STR_TOOLBAR_CHANGE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PRICE2")) {
                    // The test string ends in "2", so a rec keyed STR_TOOLBAR_PRICE without the
                    // digit matches no branch and is dropped.
                    Texts.STR_TOOLBAR_PRICE2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_INTOGAMEQUEST")) {
                    Texts.STR_TOOLBAR_INTOGAMEQUEST = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_HISTORY")) {
                    Texts.STR_TOOLBAR_HISTORY = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_DEFAULT")) {
                    Texts.STR_TOOLBAR_DEFAULT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_RULES")) {
                    Texts.STR_TOOLBAR_RULES = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_UPDATING")) {
                    Texts.STR_TOOLBAR_UPDATING = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_RMSFULL")) {
                    Texts.STR_TOOLBAR_RMSFULL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_PASSWORDCHNG")) {
                    // key is ignored
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_OLD")) {
                    // The STR_TOOLBAR_PASSWORDCHNG branch above stores nothing, while the
                    // STR_TOOLBAR_OLD, STR_TOOLBAR_NEW and STR_TOOLBAR_REP keys that follow are
                    // stored normally.
                    Texts.STR_TOOLBAR_OLD = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_NEW")) {
                    Texts.STR_TOOLBAR_NEW = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_REP")) {
                    Texts.STR_TOOLBAR_REP = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_GIFT")) {
                    // STR_TOOLBAR_GIFT and STR_GOODS_GIFT are different keys that feed different
                    // fields.
                    Texts.STR_TOOLBAR_GIFT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_TEXT")) {
                    Texts.STR_TOOLBAR_TEXT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SMILES")) {
                    Texts.STR_TOOLBAR_SMILES = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_SMALL")) {
                    Texts.STR_TOOLBAR_SMALL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_MEDIUM")) {
                    Texts.STR_TOOLBAR_MEDIUM = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_TOOLBAR_BIG")) {
                    Texts.STR_TOOLBAR_BIG = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SOUNDENABLE")) {
                    // The STR_SETTINGS_ group begins here and follows the same rule as the toolbar
                    // group: one exact key, one field of the same name.
                    Texts.STR_SETTINGS_SOUNDENABLE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SOUNDLEVEL")) {
                    Texts.STR_SETTINGS_SOUNDLEVEL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_VIBROENABLE")) {
                    Texts.STR_SETTINGS_VIBROENABLE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_ENABLE")) {
                    Texts.STR_SETTINGS_ENABLE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_DISABLE")) {
                    Texts.STR_SETTINGS_DISABLE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SAVEPASS")) {
                    Texts.STR_SETTINGS_SAVEPASS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_HOURBONUS")) {
                    Texts.STR_SETTINGS_HOURBONUS = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_CLOTHES")) {
                    Texts.STR_SETTINGS_CLOTHES = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_PAGES")) {
                    Texts.STR_SETTINGS_PAGES = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_CHATFONT")) {
                    Texts.STR_SETTINGS_CHATFONT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_RMS_DUBLE")) {
                    // STR_SETTINGS_RMS_DUBLE and STR_SETTINGS_RMS_CLEAR are separate from
                    // STR_RMS_DUBLE_QUEST1, STR_RMS_DUBLE_QUEST2 and STR_RMS_CLEAR_QUEST at the
                    // end of the chain. Each needs its own rec.
                    Texts.STR_SETTINGS_RMS_DUBLE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_RMS_CLEAR")) {
                    Texts.STR_SETTINGS_RMS_CLEAR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SCROLL_FP")) {
                    Texts.STR_SETTINGS_SCROLL_FP = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_SCROLL_MP")) {
                    Texts.STR_SETTINGS_SCROLL_MP = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SETTINGS_ANIM_SMILES")) {
                    Texts.STR_SETTINGS_ANIM_SMILES = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_BREASTPLATE")) {
                    // The STR_GOODS_ keys fill one field each. A file with only some of them
                    // leaves the rest holding the values set before this call.
                    Texts.STR_GOODS_BREASTPLATE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_HELMET")) {
                    Texts.STR_GOODS_HELMET = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_LEGED")) {
                    Texts.STR_GOODS_LEGED = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_BOOT")) {
                    Texts.STR_GOODS_BOOT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_SHOULDER")) {
                    Texts.STR_GOODS_SHOULDER = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_ARMED")) {
                    Texts.STR_GOODS_ARMED = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_SWORD")) {
                    Texts.STR_GOODS_SWORD = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_SHIELD")) {
                    Texts.STR_GOODS_SHIELD = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_ELIXIR")) {
                    Texts.STR_GOODS_ELIXIR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_ROLL")) {
                    Texts.STR_GOODS_ROLL = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GOODS_GIFT")) {
                    Texts.STR_GOODS_GIFT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_ACTION")) {
                    Texts.STR_BATTLE_ACTION = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_BAG")) {
                    Texts.STR_BATTLE_BAG = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_BOOK")) {
                    Texts.STR_BATTLE_BOOK = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_ALIE")) {
                    Texts.STR_BATTLE_ALIE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_ENEMY")) {
                    Texts.STR_BATTLE_ENEMY = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_SUPER")) {
                    // STR_BATTLE_SUPER is a distinct key from STR_TOOLBAR_SUPER, and the two fill
                    // different fields.
                    Texts.STR_BATTLE_SUPER = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_BATTLE_LOG")) {
                    Texts.STR_BATTLE_LOG = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SMS_QUEST")) {
                    // The STR_SMS_ strings are independent of STR_TOOLBAR_SMS and
                    // STR_TOOLBAR_SMSPAUSE above.
                    Texts.STR_SMS_QUEST = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SMS_OK")) {
                    Texts.STR_SMS_OK = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SMS_ERROR")) {
                    Texts.STR_SMS_ERROR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_WM_TEXT")) {
                    Texts.STR_WM_TEXT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_MAIL_DELETE")) {
                    Texts.STR_MAIL_DELETE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_MAIL_ERROR")) {
                    Texts.STR_MAIL_ERROR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_CHAT_ERROR")) {
                    Texts.STR_CHAT_ERROR = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_REGISTR_MAN_NORTH")) {
                    // Each of the four STR_REGISTR_ keys fills its own field, so a file must list
                    // all four for all of them to change.
                    Texts.STR_REGISTR_MAN_NORTH = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_REGISTR_WOMAN_NORTH")) {
                    Texts.STR_REGISTR_WOMAN_NORTH = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_REGISTR_MAN_SOUTH")) {
                    Texts.STR_REGISTR_MAN_SOUTH = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_REGISTR_WOMAN_SOUTH")) {
                    Texts.STR_REGISTR_WOMAN_SOUTH = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_LOGIN_ERROR1")) {
                    // The two login error texts are stored independently; either may be missing
                    // from a file without affecting the other.
                    Texts.STR_LOGIN_ERROR1 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_LOGIN_ERROR2")) {
                    Texts.STR_LOGIN_ERROR2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_PAGE_INSTRUCTION")) {
                    Texts.STR_PAGE_INSTRUCTION = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_CHPASS_OK")) {
                    Texts.STR_CHPASS_OK = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_SHOP_DOUBLE")) {
                    Texts.STR_SHOP_DOUBLE = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GIFT_NOT_SELECT")) {
                    Texts.STR_GIFT_NOT_SELECT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_GIFT_EMPTY_TEXT")) {
                    Texts.STR_GIFT_EMPTY_TEXT = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_RMS_DUBLE_QUEST1")) {
                    Texts.STR_RMS_DUBLE_QUEST1 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_RMS_DUBLE_QUEST2")) {
                    Texts.STR_RMS_DUBLE_QUEST2 = valAttr.getValue();
                } else if (keyAttr.getValue().equals("STR_RMS_CLEAR_QUEST")) {
                    // This is the last test, and the chain has no final else. A key that matched
                    // nothing is dropped quietly, and the loop moves on to the next rec.
                    Texts.STR_RMS_CLEAR_QUEST = valAttr.getValue();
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
}
