/*
 * Part of a game screen class that keeps a name-sorted list of entities keyed by id, reads
 * application properties, shows and changes a set of numbered options, and moves between numbered
 * screens through the midlet's navigator. The option fields are read by getOptionValue and changed
 * by decreaseOption and increaseOption, with getCategoryName giving the title for the same index.
 * Every screen change follows one order: resetState frees what the screen being left holds, then
 * initScreen prepares the new id, then the navigator is told the new current id. The entity list
 * and selectedItem are shared by addItem and removeItem, and the selection is only adjusted while
 * screenId is 27.
 */
package Game;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import unnamed.Button;
import unnamed.Listener;
import unnamed.Sprite;
import unnamed.Viewer;

/**
 * Acts as a Listener and as an LCDUI CommandListener, so it receives both the library's callbacks
 * and form command events.
 */
final class GameScreen2
    implements Listener, CommandListener
{
    private Canvas canvas;
    private Date date;
    private long lastTime;
    private String login;
    private String password;
    private int port;
    private String host;
    private String sessionKey;
    private String serverName;
    private String nickname;
    private String statusText;
    private int bonusCount;
    private int baseHealth;
    private int currentCount2;
    private int retryCount;
    private Session session;
    Form form;
    private Form editForm;
    TextField textField;
    private List list;
    private ChatPanel chatPanel;
    private int mode;
    private Sprite titleSprite;
    private Sprite arrowUpSprite;
    private Sprite arrowDownSprite;
    private Sprite arrowLeftSprite;
    private Sprite arrowRightSprite;
    private Sprite cursorSprite;
    private Sprite frameSprite;
    private Sprite backgroundSprite;
    private int scrollOffset;
    private int scrollLimit;
    private Sprite pageHeaderSprite;
    private Sprite pageFooterSprite;
    private Sprite pageIconSprite;
    private Sprite pageArrowSprite;
    private Sprite pageFrameSprite;
    private Sprite pageMarkSprite;
    private Sprite pagePhotoSprite;
    private Sprite pageBadgeSprite;
    private Sprite pageTabSprite;
    private Sprite pageButtonSprite;
    private Viewer viewer;
    private int level;
    private int pageIndex;
    private Button mainButton;
    private Button label2;
    private Button label3;
    private Button label4;
    private Button label5;
    private Button label6;
    private Button label7;
    private Button label9;
    private Button label8;
    private Button label10;
    private Button label11;
    private Button label12;
    private Button label13;
    private Button label14;
    private Button label15;
    private Button label16;
    private Button label17;
    private Button label18;
    private Button label19;
    private Button someButton10;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button someButton13;
    private Button someButton14;
    private Button someButton15;
    private Button someButton16;
    private Button button9;
    private Button button10;
    private Button someButton19;
    private Button button11;
    private Button someButton21;
    private Button someButton22;
    private Button someButton23;
    private Button button12;
    private Button button13;
    private Button someButton26;
    private Button button14;
    private Button someButton28;
    private Button button15;
    private Button item;
    private Button someButton31;
    private Button someButton32;
    private Button someButton33;
    private Button someButton34;
    private Button someButton35;
    private Button someButton38;
    private Button someButton39;
    private Button someButton40;
    private Button someButton41;
    private Button someButton42;
    private Button someButton48;
    private Button button17;
    private Button someButton50;
    private Button someButton51;
    private Button someButton52;
    private Button label1;
    private Button someButton60;
    private Button someButton61;
    private Button someButton65;
    private Button someButton66;
    private Button someButton67;
    private Button someButton68;
    private Button someButton69;
    private Button someButton70;
    private Button someButton71;
    private Button someButton73;
    private Button someButton74;
    private Button button26;
    private Button someButton76;
    private Button someButton77;
    private Button someButton81;
    private Button someButton82;
    private Button someButton83;
    private Button someButton84;
    private Button someButton85;
    private Button button21;
    private Button button22;
    private Button button18;
    private Button someButton53;
    /**
     * Id of the screen in use; 27 is the one whose selection follows changes to entries2.
     */
    private int screenId;
    private int animFrame;
    private Vector lobbyEntries;
    private Vector lobbyMessages;
    TextDialog textDialog;
    /**
     * On screen 27 this is 1-based, so entry index selectedItem - 1 is selected, and 0 means the
     * list is empty.
     */
    private int selectedItem;
    private Image[] previewImages;
    private Image pictureImage;
    private Sprite pictureSprite;
    private MidiPlayer soundManager;
    private boolean flagZ;
    /**
     * Volume from 0 to 100 in steps of 10; every change is also copied into soundManager.ps and
     * applied to player 1.
     */
    private int delta;
    private boolean flagA;
    private boolean flagB;
    private boolean flagC;
    /**
     * Time offset in minutes, always changed by 60 and shown as whole hours by getOptionValue.
     */
    int coins;
    /**
     * Font size index: 0 small, 1 medium, 2 large; any other value is treated as 0.
     */
    private int captionId;
    boolean autoSave;
    /**
     * Both mapY and limit are pushed to midlet.input whenever an option step changes them.
     */
    private int mapY;
    private int limit;
    private boolean debugEnabled;
    private Controller controller;
    private Vector mails;
    private Image[] mailIcons;
    private String[] langCode;
    /**
     * Index into langCode chosen by loadLanguage.
     */
    private int languageIndex;
    /**
     * Sorted case-insensitively by name; addItem, removeItem and findItem all match entries on id.
     */
    private Vector entries2;
    private String inputText;
    private Vector searchResults;
    private Vector profileLines;
    private String profileName;
    private Image profileImage;
    private Vector profileItems;
    private final GameScreen midlet;

    // Keeps entries2 sorted by name; an entry with the same id is updated in place
    private void addItem(int i1, String s, int j1, byte byte0, boolean flag, byte byte1, int k1, int l1)
    {
        // An empty list takes the else branch, because the loop below never runs with size 0.
        if(entries2.size() > 0)
        {
            for(int i2 = 0; i2 < entries2.size(); i2++)
            {
                Entity t1;
                // A matching id only refreshes kind, visibility and position; the name, level and
                // state stay as they were.
                if((t1 = (Entity)entries2.elementAt(i2)).id == i1)
                {
                    t1.kind = byte0;
                    t1.visible = flag;
                    t1.x = k1;
                    t1.y = l1;
                    return;
                }
                // The first entry whose name sorts at or after the new one marks the insertion
                // point. Comparing upper-cased copies makes "bob" land before "Carl".
                if(t1.name.toUpperCase().compareTo(s.toUpperCase()) >= 0)
                {
                    t1 = new Entity();
                    t1.id = i1;
                    t1.name = s;
                    t1.level = j1;
                    t1.kind = byte0;
                    t1.visible = flag;
                    t1.state = byte1;
                    t1.x = k1;
                    t1.y = l1;
                    entries2.insertElementAt(t1, i2);
                    // Keeps the same entry selected after the shift: with selectedItem 2 (index 1)
                    // and an insert at index 0, it becomes 3.
                    if(screenId == 27 && selectedItem - 1 >= i2)
                        selectedItem++;
                    break;
                }
                // Reached only on the last entry when every name sorts before the new one, so the
                // new entry goes at the end.
                if(i2 >= entries2.size() - 1)
                {
                    t1 = new Entity();
                    t1.id = i1;
                    t1.name = s;
                    t1.level = j1;
                    t1.kind = byte0;
                    t1.visible = flag;
                    t1.state = byte1;
                    t1.x = k1;
                    t1.y = l1;
                    entries2.addElement(t1);
                    return;
                }
            }

        } else
        {
            // The first entry on screen 27 becomes the selected one.
            if(screenId == 27)
                selectedItem = 1;
            Entity e;
            (e = new Entity()).id = i1;
            e.name = s;
            e.level = j1;
            e.kind = byte0;
            e.visible = flag;
            e.state = byte1;
            e.x = k1;
            e.y = l1;
            entries2.addElement(e);
        }
    }

    private void removeItem(int i1)
    {
        for(int j1 = 0; j1 < entries2.size(); j1++)
        {
            // A missing id leaves the list and selection untouched.
            if(((Entity)entries2.elementAt(j1)).id != i1)
                continue;
            if(screenId == 27)
            {
                // Keeps the selection on the same entry or its nearest neighbour. With 3 entries
                // and selectedItem 3, removing index 0 gives 2; removing index 2 also gives 2.
                if(selectedItem > j1)
                    selectedItem--;
                if(selectedItem <= 0)
                    selectedItem = 1;
            }
            entries2.removeElementAt(j1);
            // With nothing left there is nothing to select, so the 1-based selection drops to 0.
            if(screenId == 27 && entries2.size() == 0)
                selectedItem = 0;
            break;
        }

    }

    /**
     * Linear scan by id; returns null when no entry has that id.
     */
    private Entity findItem(int i1)
    {
        Entity t1;
        t1 = null;
        for(int i = 0; i < entries2.size(); i++)
        {
            Entity t;
            if((t=(Entity)entries2.elementAt(i)).id == i1)
            {
                t1 = t;
                break;
            }
        }

        return t1;
    }

    /**
     * Must run after every Button field here is created, since each is dereferenced. Several
     * buttons share one Strings value, such as sharedButtonText.
     */
    private void initLabels()
    {
        label2.label = Strings.label2Text;
        label3.label = Strings.label3Text;
        label4.label = Strings.label4Text;
        label5.label = Strings.label5Text;
        label6.label = Strings.label6Text;
        label7.label = Strings.label7Text;
        label8.label = Strings.label8Text;
        label9.label = Strings.label9Text;
        // The minute and hour buttons pass the same format string with "%" and the counts 1, 5,
        // 15, 30 minutes and 1, 3, 12, 24 hours.
        label10.label = Button.format(Strings.minutesFormat, "%", "1");
        label11.label = Button.format(Strings.minutesFormat, "%", "5");
        label12.label = Button.format(Strings.minutesFormat, "%", "15");
        label13.label = Button.format(Strings.minutesFormat, "%", "30");
        label14.label = Button.format(Strings.hoursFormat, "%", "1");
        label15.label = Button.format(Strings.hoursFormat, "%", "3");
        label16.label = Button.format(Strings.hoursFormat, "%", "12");
        label17.label = Button.format(Strings.hoursFormat, "%", "24");
        label18.label = Strings.label18Text;
        label19.label = Strings.label19Text;
        someButton10.label = Strings.someButton10Text;
        button6.label = Strings.label4Text;
        button7.label = Strings.button7Text;
        button8.label = Strings.sharedButtonText;
        someButton13.label = Strings.someButton13Text;
        someButton14.label = Strings.someButton14Text;
        someButton15.label = Strings.someButton15Text;
        someButton16.label = Strings.someButton16Text;
        button9.label = Strings.button9Text;
        button10.label = Strings.sharedButtonText;
        someButton19.label = Strings.someButton19Text;
        button11.label = Strings.sharedButtonText;
        someButton21.label = Strings.someButton21Text;
        someButton22.label = Strings.someButton22Text;
        someButton23.label = Strings.someButton23Text;
        button12.label = Strings.sharedButtonText;
        button13.label = Strings.sharedButtonText;
        someButton26.label = Strings.someButton26Text;
        button14.label = Strings.sharedButtonText;
        someButton28.label = Strings.someButton28Text;
        button15.label = Strings.sharedButtonText;
        item.label = Strings.sharedButtonText;
        someButton31.label = Strings.someButton31Text;
        someButton32.label = Strings.someButton32Text;
        someButton33.label = Strings.someButton33Text;
        someButton34.label = Strings.someButton34Text;
        someButton35.label = Strings.someButton15Text;
        someButton38.label = Strings.someButton38Text;
        someButton39.label = Strings.someButton39Text;
        someButton40.label = Strings.someButton40Text;
        someButton41.label = Strings.someButton23Text;
        someButton42.label = Strings.someButton42Text;
        someButton48.label = Strings.someButton48Text;
        button17.label = Strings.button17Text;
        someButton50.label = Strings.button7Text;
        someButton51.label = Strings.someButton51Text;
        someButton52.label = Strings.someButton52Text;
        label1.label = Strings.label1Text;
        someButton60.label = Strings.someButton60Text;
        someButton61.label = Strings.sharedButtonText;
        someButton65.label = Strings.someButton65Text;
        someButton66.label = Strings.someButton66Text;
        someButton67.label = Strings.someButton67Text;
        someButton68.label = Strings.someButton68Text;
        someButton69.label = Strings.someButton51Text;
        someButton70.label = Strings.someButton52Text;
        someButton71.label = Strings.label1Text;
        someButton73.label = Strings.someButton73Text;
        someButton74.label = Strings.sharedButtonText;
        button26.label = Strings.button26Text;
        someButton76.label = Strings.someButton19Text;
        someButton77.label = Strings.sharedButtonText;
        someButton81.label = Strings.someButton81Text;
        someButton82.label = Strings.someButton31Text;
        someButton83.label = Strings.someButton15Text;
        someButton84.label = Strings.someButton39Text;
        someButton85.label = Strings.someButton85Text;
        button21.label = Strings.label4Text;
        button22.label = Strings.someButton60Text;
        button18.label = Strings.button9Text;
        someButton53.label = Strings.sharedButtonText;
    }

    private String getClientVersion()
    {
        String s;
        try
        {
            // getAppProperty returns null when the property is absent; any exception also yields
            // null.
            s = midlet.application.getAppProperty("Client_Version");
        }
        catch(Exception exception)
        {
            s = null;
        }
        return s;
    }

    private void loadLanguage()
    {
        try
        {
            // The value is lower-cased and compared with langCode. When nothing matches,
            // languageIndex keeps its previous value; only an exception resets it to 0.
            String s = midlet.application.getAppProperty("Language");
            if(s != null)
            {
                s = s.toLowerCase();
                for(int i1 = 0; i1 < langCode.length; i1++)
                    if(s.equals(langCode[i1]))
                    {
                        languageIndex = i1;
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
        initOptions();
        initLabels();
    }

    private int getPartner()
    {
        int i1;
        try
        {
            String s;
            // A missing property gives null, which parseInt rejects, so absent and non-numeric
            // values both fall back to 1.
            int i2 = Integer.parseInt(s = midlet.application.getAppProperty("Partner"));
            i1 = i2;
        }
        catch(Exception exception)
        {
            i1 = 1;
        }
        return i1;
    }

    // Versions are packed as major * 10000 + minor * 100 + patch
    private static int getVersionMajor(int i1)
    {
        // For example, 20315 gives major 2, minor (20315 % 10000) / 100 = 3 and patch 15.
        return i1 / 10000;
    }

    private static int getVersionMinor(int i1)
    {
        return (i1 % 10000) / 100;
    }

    private static int getVersionPatch(int i1)
    {
        return i1 % 100;
    }

    /**
     * Counts up by one per call until baseHealth + bonusCount is reached. With base 10, bonus 2
     * and count 11, the call makes 12 and sets controller.active. Once at or past the cap it does
     * nothing, so active is set only on the step that reaches it.
     */
    public final void advanceProgress()
    {
        if(currentCount2 < baseHealth + bonusCount)
        {
            currentCount2++;
            if(currentCount2 >= baseHealth + bonusCount)
            {
                currentCount2 = baseHealth + bonusCount;
                controller.active = true;
            }
        }
    }

    /**
     * Maps an option index 0 to 13 to its title; the same indexes drive getOptionValue and the two
     * step methods. Any other index gives "".
     */
    private static String getCategoryName(int i1)
    {
        String s;
        s = "";
        switch(i1)
        {
        case 0:
            s = Strings.soundOptionTitle;
            break;

        case 1:
            s = Strings.volumeOptionTitle;
            break;

        case 2:
            s = Strings.flagAOptionTitle;
            break;

        case 3:
            s = Strings.flagBOptionTitle;
            break;

        case 4:
            s = Strings.timeOffsetOptionTitle;
            break;

        case 5:
            s = Strings.flagCOptionTitle;
            break;

        case 6:
            s = Strings.screen31OptionTitle;
            break;

        case 7:
            s = Strings.screen36OptionTitle;
            break;

        case 8:
            s = Strings.fontOptionTitle;
            break;

        case 9:
            s = Strings.autoSaveOptionTitle;
            break;

        case 10:
            s = Strings.levelOptionTitle;
            break;

        case 11:
            s = Strings.mapYOptionTitle;
            break;

        case 12:
            s = Strings.limitOptionTitle;
            break;

        case 13:
            s = Strings.smileysOptionTitle;
            break;
        }
        return s;
    }

    private String getOptionValue(int i1)
    {
        switch(i1)
        {
            case 0:
                return flagZ ? Strings.onText : Strings.offText;
            case 1:
                // Shown as a fraction of 100, for example "70/100".
                return "" + delta + "/100";
            case 2:
                return flagA ? Strings.onText : Strings.offText;
            case 3:
                return flagB ? Strings.onText : Strings.offText;
            case 4:
            {
                // Signed whole-hour offset, shown as +HH:00
                String s = "";
                // Worked example: coins -120 gives "-", hours -2, padded to "-02:00"; coins 0
                // gives "00:00" with no sign.
                if(coins > 0)
                    s = s + "+";
                else if(coins < 0)
                    s = s + "-";
                int hours;
                if(Math.abs(hours = coins / 60) < 10)
                    s = s + "0";
                return s + "" + Math.abs(hours) + ":00";
            }
            case 5:
                return flagC ? Strings.onText : Strings.offText;
            // Indexes 6 and 7 show no value, because stepping them opens screens 31 and 36 instead
            // of changing a field.
            case 6:
                return "";
            case 7:
                return "";
            case 8:
                switch(captionId)
                {
                    case 0:
                        return Strings.fontSmallText;

                    case 1:
                        return Strings.fontMediumText;

                    case 2:
                        return Strings.fontLargeText;
                }
                // An out-of-range captionId is shown as small, matching how the step methods reset
                // it to 0.
                return Strings.fontSmallText;
            case 9:
                return autoSave ? Strings.onText : Strings.offText;
            case 10:
                return "" + level;
            case 11:
                return "" + mapY;
            case 12:
                return "" + limit;
            case 13:
                return debugEnabled ? Strings.onText : Strings.offText;
            default:
                return "";
        }
    }

    /**
     * Besides stepping numbers down, this is the only handler for the on/off toggles, the prompts
     * and the menu entries; increaseOption handles just the numeric options 1, 4, 8, 11 and 12.
     */
    private void decreaseOption(int i)
    {
        switch(i)
        {
        case 0:
            flagZ = !flagZ;
            // Turning sound on applies the stored volume to player 1 and starts it. Turning it off
            // stops the same player below.
            if(flagZ)
            {
                soundManager.setVolume(1, delta);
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
            if(delta > 0)
            {
                delta -= 10;
                soundManager.ps = delta;
                soundManager.setVolume(1, delta);
            }
			break;
			 
		case 2:
            flagA = !flagA;
			break;

		case 3:
            flagB = !flagB;
            // Changing flagB also requires applySelection to be re-run.
            applySelection();
			break;

		case 4:
            // Subtracts only while above -720, so starting from 0 the lowest value reached is -720
            // (shown "-12:00").
            if(coins > -720)
                coins -= 60;
			break;

		case 5:
            flagC = !flagC;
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
            if(captionId < 0 || captionId > 2)
                captionId = 0;
            if(captionId > 0)
            {
                captionId--;
                applyFontSet();
            }
			break;

        case 9:
            // Only opens a confirmation text; autoSave itself is not changed here. The prompt text
            // depends on the current state.
            textDialog.showTextWithGap((autoSave ? Strings.autoSaveOffPrompt : Strings.autoSaveOnPrompt), 15);
            break;
			 
        case 10:
            textDialog.showTextWithGap(Strings.levelPrompt, 16);
            break;

        case 11:
            // Floor of 50 in steps of 50, and each change is passed on to midlet.input.
            if(mapY > 50)
            {
                mapY -= 50;
                midlet.input.setMapY(mapY);
            }
			break;

        case 12:
            // Floor of 10 in steps of 10, and each change is passed on to midlet.input.
            if(limit > 10)
            {
                limit -= 10;
                midlet.input.setLimit(limit);
            }
			break;

        case 13:
            // After the toggle, the smiley set is reloaded and the chat panel's emoticons are
            // refreshed and reset to the first item.
            debugEnabled = !debugEnabled;
            loadSmiles();
            chatPanel.refreshEmoticons(true);
            chatPanel.select(0);
            break;

        }
    }

    private void increaseOption(int i)
    {
        switch(i)
        {
            case 1:
                // Ceiling of 100 in steps of 10, the mirror of the decrease case.
                if(delta < 100)
                {
                    delta += 10;
                    soundManager.ps = delta;
                    soundManager.setVolume(1, delta);
                }
            break;

		case 4:
            // Adds while below 780, so from a multiple of 60 the highest value reached is 780.
            if(coins < 720 + 60)
			{
                coins += 60;
            }
			 break;

        case 8:
            if(captionId < 0 || captionId > 2)
                captionId = 0;
            // At 2 (large) nothing changes and applyFontSet is not called.
            if(captionId < 2)
            {
                captionId++;
                applyFontSet();
            }
			break;

        case 11:
            // Ceiling of 1000 in steps of 50.
            if(mapY < 1000)
            {
                mapY += 50;
                midlet.input.setMapY(mapY);
            }
			break;

        case 12:
            // Ceiling of 200 in steps of 10.
            if(limit < 200)
            {
                limit += 10;
                midlet.input.setLimit(limit);
            }
            break;

        }
	}

    /**
     * Starts a fresh path: history is cleared, so a later goBack cannot return to the screen left
     * here. The current id is read before setCurrent, so resetState frees the screen being left.
     */
    private void openMenu(int i1)
    {
        midlet.navigator.clearHistory();
        resetState(midlet.navigator.current().id, false, false);
        initScreen(i1);
        midlet.navigator.setCurrent(i1);
    }

    /**
     * Pushes the current id so goBack can return to it. Passing true keeps screen 33's page
     * sprites for that return.
     */
    private void reopenMenu(int i1)
    {
        midlet.navigator.push(midlet.navigator.current().id);
        resetState(midlet.navigator.current().id, true, false);
        initScreen(i1);
        midlet.navigator.setCurrent(i1);
    }

    /**
     * Returns to the id taken from the history. Passing true as the last flag keeps screen 33's
     * pageIndex, so the page shown before is restored.
     */
    private void goBack()
    {
        int previous = midlet.navigator.pop();
        resetState(midlet.navigator.current().id, false, true);
        initScreen(previous);
        midlet.navigator.setCurrent(previous);
    }

    // Releases what the screen being left holds
    private void resetState(int i1, boolean flag, boolean flag1)
    {
        // Screen ids without a case hold nothing to release.
        switch(i1)
        {
        case 7:
            titleSprite = null;
            arrowUpSprite = null;
            arrowDownSprite = null;
            arrowLeftSprite = null;
            arrowRightSprite = null;
            cursorSprite = null;
            frameSprite = null;
            scrollOffset = 0;
            animFrame = 0;
            backgroundSprite = null;
            // Marks the main button invalidated so it is drawn again when shown next.
            mainButton.invalidated = true;
            return;

        case 10:
            chatPanel.content = null;
            return;

        case 15:
            titleSprite = null;
            arrowUpSprite = null;
            arrowDownSprite = null;
            arrowLeftSprite = null;
            arrowRightSprite = null;
            cursorSprite = null;
            frameSprite = null;
            scrollOffset = 0;
            animFrame = 0;
            backgroundSprite = null;
            for(int j1 = 0; j1 < previewImages.length; j1++)
                previewImages[j1] = null;
            return;

        case 17:
            titleSprite = null;
            arrowUpSprite = null;
            arrowDownSprite = null;
            arrowLeftSprite = null;
            arrowRightSprite = null;
            cursorSprite = null;
            frameSprite = null;
            scrollOffset = 0;
            animFrame = 0;
            backgroundSprite = null;
            mainButton.invalidated = true;
            // Empties the lobby vectors but keeps the objects, so later screens can refill them.
            lobbyEntries.removeAllElements();
            lobbyMessages.removeAllElements();
            return;

        case 21:
            freeScreenData();
            return;

        case 23:
            for(int j1 = 0; j1 < previewImages.length; j1++)
                previewImages[j1] = null;
            return;

        case 25:
            mails.removeAllElements();
            // Only the references in the array are cleared; the array itself keeps its length.
            for(int j1 = 0; j1 < mailIcons.length; j1++)
                mailIcons[j1] = null;
            return;

        case 28:
            inputText = "";
            return;

        case 30:
            searchResults.removeAllElements();
            return;

        case 32:
            pageHeaderSprite = null;
            pageFooterSprite = null;
            pageIconSprite = null;
            pageArrowSprite = null;
            pageFrameSprite = null;
            pageMarkSprite = null;
            pagePhotoSprite = null;
            pageBadgeSprite = null;
            pageTabSprite = null;
            pageButtonSprite = null;
            return;

        case 33:
            // flag is true only from reopenMenu, where the sprites are kept because goBack is
            // expected to return here.
            if(!flag)
            {
                pageHeaderSprite = null;
                pageFooterSprite = null;
                pageIconSprite = null;
                pageArrowSprite = null;
                pageFrameSprite = null;
                pageMarkSprite = null;
                pagePhotoSprite = null;
                pageBadgeSprite = null;
                pageTabSprite = null;
                pageButtonSprite = null;
            }
            // flag1 is true only from goBack, so the page position survives a return but is reset
            // on any forward move.
            if(!flag1)
                pageIndex = 0;
            return;

        case 34:
            inputText = "";
            return;

        case 35:
            profileName = "";
            profileImage = null;
            // Both vectors are emptied and then dropped, so any code that reads them must handle
            // null.
            if(profileItems != null)
            {
                profileItems.removeAllElements();
                profileItems = null;
            }
            if(profileLines != null)
            {
                profileLines.removeAllElements();
                profileLines = null;
            }
            return;

        case 37:
            viewer.release();
            return;

        case 38:
            pictureImage = null;
            pictureSprite = null;
            // Ends with break rather than return, with the same effect since nothing follows the
            // switch.
            break;
        }
    }

}
