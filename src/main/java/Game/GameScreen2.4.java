/*
 * Builds numbered events for the server and runs the MIDP forms used for text entry. sendEvent
 * packs the current screen state (selections, typed text, chosen ids) into a Hashtable keyed by
 * Byte positions and passes it to hud.send. commandAction reads what the user typed into
 * nameField, using pendingState2 to decide where it goes, stores it, sometimes fires sendEvent,
 * and then shows the game canvas again. The show…Form helpers must run before that, because they
 * set pendingState2 and build the mainForm and nameField that commandAction reads. loadResource
 * loads a cached pack entry's image, either by resource name or from pack data.
 */
package Game;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.Button;
import unnamed.ImageLoader;
import unnamed.Listener;
import unnamed.NetworkClient;
import unnamed.PakEntry;

final class GameScreen2 implements Listener, CommandListener
{
	private Canvas canvas;
	private String statusText;
	/**
	 * Every sendEvent call ends in hud.send(eventId, params), including ids with no case of their
	 * own.
	 */
	NetworkClient hud;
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
	private int capacity;
	private boolean selectionChanged;
	private GameStateScreen panel;
	Form mainForm;
	private Form form;
	TextField nameField;
	private List choiceList;
	private Command okCommand;
	private Command backCommand;
	private Battlefield chatPanel;
	private int selectedIndex2;
	private boolean flagK;
	private int direction;
	private int selectedX;
	private int bonus3;
	private Vector badgeEntries;
	private int leftOffset;
	private int anchorX;
	private int anchorY;
	private String resourcePrefix;
	/**
	 * Maps a resource key to its PakEntry; loadResource does nothing for a key that is not
	 * present.
	 */
	private Hashtable cache;
	/**
	 * Event 11 sends the ids of these PakEntry objects in queue order.
	 */
	private Vector downloadQueue;
	private String inputText2;
	private int inputLength;
	private int selectedRow;
	private Button leftEntry;
	private Button confirmButton2;
	private int levelOne;
	private int levelTwo;
	private int levelThree;
	/**
	 * Event 76 checks this: 14 sends the selected badge's id and 32 sends leftOffset; any other
	 * value sends an empty table.
	 */
	private int screenId;
	private int activeOption;
	private int pendingState;
	private Vector buildQueue;
	/**
	 * Event 57 clears this when no valid quest entry is selected.
	 */
	boolean busy;
	/**
	 * One-based index into questEntries, badgeEntries, buildQueue or entryList; 0 means nothing is
	 * selected, so reads use selectedIndex-1.
	 */
	private int selectedIndex;
	private int choiceIndex;
	private Vector backpackA;
	private Vector backpackB;
	private int countD;
	private int agilityPoints;
	private int countF;
	private int activeSession;
	private int pendingSession;
	private GameStateScreen pendingItem;
	private ClothesItem infoPanel;
	private int savedFocus;
	private GameStateScreen selectedEntry;
	private String footerText;
	private SmsMessage battleResult;
	private Vector entryList;
	/**
	 * Recomputed when state 8 is left through an EXIT command: it is true while any entry in
	 * entryList is still unread.
	 */
	private boolean blinkEnabled;
	/**
	 * Set by the show…Form helpers; commandAction uses it to decide which field receives the text
	 * from nameField.
	 */
	private int pendingState2;
	private String[] languageCodes;
	private int buttonIndex;
	private Entity currentStage;
	private int lastChoice;
	/**
	 * Names shown in the list that an ITEM-type command opens; the list does not open when this is
	 * empty.
	 */
	private Vector savedNames;
	private Vector questEntries;
	private final GameScreen clock;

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
			params.put(new Byte((byte)0), new Integer(this.playerCount));
			params.put(new Byte((byte)1), this.nickName);
			String text = firstOptionText;
			params.put(new Byte((byte)2), text);
			params.put(new Byte((byte)3), this.password);
			params.put(new Byte((byte)4), System.getProperty("microedition.platform"));
			params.put(new Byte((byte)5), System.getProperty("microedition.configuration"));
			params.put(new Byte((byte)6), System.getProperty("microedition.profiles"));
			params.put(new Byte((byte)7), new Integer((int)Runtime.getRuntime().totalMemory()));
			params.put(new Byte((byte)8), new Integer(this.clock.getWidth()));
			params.put(new Byte((byte)9), new Integer(this.clock.getHeight()));
			// The level values are narrowed to byte, so values above 127 wrap around; for example
			// 200 is sent as -56.
			params.put(new Byte((byte)10), new Byte((byte)this.levelOne));
			params.put(new Byte((byte)11), new Byte((byte)this.levelTwo));
			params.put(new Byte((byte)12), new Byte((byte)this.levelThree));
			// The flag is sent inverted: flagK true sends 0, false sends 1.
			params.put(new Byte((byte)13), new Byte((byte)(flagK ? 0 : 1)));
			params.put(new Byte((byte)14), new Byte((byte)direction));
			// selectedX is overwritten with activeOption first, so it keeps the value that was
			// sent.
			this.selectedX = activeOption;
			params.put(new Byte((byte)15), new Byte((byte)this.selectedX));
			params.put(new Byte((byte)16), this.languageCodes[this.buttonIndex]);
			// A fixed literal string, not the canvas width and height sent at positions 8 and 9.
			params.put(new Byte((byte)17), "176x220");
			// Hashtable does not accept null values, so position 18 is added only when statusText
			// exists.
			if (this.statusText != null)
				params.put(new Byte((byte)18), this.statusText);
			break;
		case 2:
			// Event 2 is the shorter form of event 1: account fields, levels, language and the
			// fixed string, with the optional status at 8.
			params.put(new Byte((byte)0), new Integer(this.playerCount));
			params.put(new Byte((byte)1), this.nickName);
			params.put(new Byte((byte)2), this.password);
			params.put(new Byte((byte)3), new Byte((byte)this.levelOne));
			params.put(new Byte((byte)4), new Byte((byte)this.levelTwo));
			params.put(new Byte((byte)5), new Byte((byte)this.levelThree));
			params.put(new Byte((byte)6), this.languageCodes[this.buttonIndex]);
			params.put(new Byte((byte)7), "176x220");
			if (this.statusText != null)
				params.put(new Byte((byte)8), this.statusText);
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
			if (battleResult != null) {
				params.put(new Byte((byte)0), new Integer(battleResult.group));

				text = battleResult.prefix;

				// Prefix and body are joined with one space; prefix "A" and body "B" give "A B".
				params.put(new Byte((byte)1), new StringBuffer().append(text).append(" ").append(battleResult.body).toString());
			}
			break;
		case 18:
			if (currentStage != null) {
				// lastChoice is written into the stage's kind before sending, so the local object
				// holds the same kind the server receives.
				currentStage.kind = (byte)lastChoice;
				params.put(new Byte((byte)0), new Integer(currentStage.id));
				params.put(new Byte((byte)1), new Byte(currentStage.kind));
				if (currentStage instanceof LabelItem) {
					// A LabelItem leaves the quest list, and selectedIndex is clamped to the new
					// size; with 3 entries and index 3, removing one leaves size 2 and index 2.
					questEntries.removeElement(currentStage);
					if (selectedIndex > questEntries.size()) {
						selectedIndex = questEntries.size();
					}
				} else if (currentStage instanceof Entity) {
					// For any other stage, the chat panel's entry with this id is given the new
					// kind.
					chatPanel.setEntryStyle(currentStage.id, currentStage.kind);
				}
			}
			break;
		case 25:
			params.put(new Byte((byte)0), new Integer(this.lastChoice));
			break;
		case 33:
			params.put(new Byte((byte)0), new Integer(this.panel.price));
			params.put(new Byte((byte)1), new Boolean(selectionChanged));
			break;
		case 34:
			params.put(new Byte((byte)0), new Integer(this.panel.price));
			params.put(new Byte((byte)1), new Integer(this.capacity));
			break;
		case 37:
			params.put(new Byte((byte)0), new Integer(savedFocus));
			params.put(new Byte((byte)1), new Integer(selectedEntry.price));
			params.put(new Byte((byte)2), footerText);
			break;
		case 39:
			// Position 0 is sent only for a positive choice; 0 or a negative value sends an empty
			// table.
			if (lastChoice > 0) {
				params.put(new Byte((byte)0), new Integer(lastChoice));
			}
			break;
		case 42:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			break;
		case 47:
			params.put(new Byte((byte)0), new Integer(inputLength));
			params.put(new Byte((byte)1), inputText2);
			break;
		case 48:
			params.put(new Byte((byte)0), new Integer(inputLength));
			break;
		case 50:
			params.put(new Byte((byte)0), new Integer(inputLength));
			break;
		case 52:
			if (battleResult != null) {
				// Timers are reset only when a battle result exists, and before its group is
				// added.
				resetTimers();
				params.put(new Byte((byte)0), new Integer(battleResult.group));
			}
			break;
		case 56:
			if (questEntries.size() > 0) {
				// The index must lie in 1..size; selectedIndex 1 reads element 0.
				if (selectedIndex > 0 && selectedIndex <= questEntries.size()) {
					LabelItem entry = (LabelItem)questEntries.elementAt(selectedIndex-1);
					params.put(new Byte((byte)0), new Byte(entry.flag));
					params.put(new Byte((byte)1), new Integer(entry.id));

					text = entry.caption;

					params.put(new Byte((byte)2), text);
				}
			}
			break;
		case 57:
			if (questEntries.size() > 0 && selectedIndex > 0 && selectedIndex <= questEntries.size()) {
				LabelItem entry = (LabelItem)questEntries.elementAt(selectedIndex-1);

				text = entry.caption;

				params.put(new Byte((byte)0), text);
			} else {
				// With no valid selection busy is cleared, and the event is still sent with an
				// empty table.
				busy = false;
			}
			break;
		case 60:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			params.put(new Byte((byte)1), new Byte((byte)pendingState));
			break;
		case 62:
			int queueWeight = -1;
			// -1 means nothing is selected; otherwise the weight of the selected build queue entry
			// is sent.
			if (selectedIndex > 0) {
				queueWeight = ((GameStateScreen) buildQueue.elementAt(selectedIndex-1)).weight;
			}

			params.put(new Byte((byte)0), new Integer(queueWeight));
			params.put(new Byte((byte)1), new Integer(infoPanel.id));
			break;
		case 63:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			break;
		case 65:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			break;
		case 67:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			params.put(new Byte((byte)1), new Integer(panel.price));
			break;
		case 69:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			params.put(new Byte((byte)1), new Integer(panel.price));
			params.put(new Byte((byte)2), new Integer(panel.durability));
			break;
		case 72:
			params.put(new Byte((byte)0), new Integer(anchorY));
			break;
		case 73:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			break;
		case 76:
			// Both branches put 0 at position 0, the target id at 1 and infoPanel's id at 2, then
			// reset timers.
			if (screenId == 14) {
				if (selectedIndex > 0 && selectedIndex <= badgeEntries.size()) {
					TextEntry badge = (TextEntry)badgeEntries.elementAt(selectedIndex-1);
					params.put(new Byte((byte)0), new Integer(0));
					params.put(new Byte((byte)1), new Integer(badge.id));
					params.put(new Byte((byte)2), new Integer(infoPanel.id));
					resetTimers();
				}
			} else if (screenId == 32) {
				params.put(new Byte((byte)0), new Integer(0));
				params.put(new Byte((byte)1), new Integer(leftOffset));
				params.put(new Byte((byte)2), new Integer(infoPanel.id));
				resetTimers();
			}
			break;
		case 77:
			params.put(new Byte((byte)0), new Integer(lastChoice));
			break;
		case 80:
			// Both backpack vectors are emptied before the request goes out, whatever the reply
			// turns out to be.
			backpackA.removeAllElements();
			backpackB.removeAllElements();
			params.put(new Byte((byte)0), new Integer(countD));
			params.put(new Byte((byte)1), new Integer(agilityPoints));
			params.put(new Byte((byte)2), new Integer(countF));
			params.put(new Byte((byte)3), new Integer(infoPanel.id));
			break;
		case 84:
			backpackA.removeAllElements();
			backpackB.removeAllElements();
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
			// price, or 0 when there is none. pendingItem is cleared afterwards.
			params.put(new Byte((byte)1), new Integer(choiceIndex + 1));
			if (pendingItem == null) {
				params.put(new Byte((byte)2), new Integer(0));
			} else {
				params.put(new Byte((byte)2), new Integer(pendingItem.price));
			}

			pendingItem = null;
			break;
		case 104:
			params.put(new Byte((byte)0), new Integer(inputLength));
			params.put(new Byte((byte)1), inputText2);
			break;
		case 107:
			params.put(new Byte((byte)0), new Integer(0));
			params.put(new Byte((byte)1), new Integer(inputLength));
			params.put(new Byte((byte)2), new Integer(selectedRow));
			break;
		case 108:
			params.put(new Byte((byte)0), new Integer(inputLength));
			break;
		case 120:
			TextEntry selectedBadge = (TextEntry)badgeEntries.elementAt(selectedIndex - 1);
			params.put(new Byte((byte)0), new Integer(selectedBadge.id));
			break;
		case 122:
			params.put(new Byte((byte)0), new Integer(inputLength));
			break;
		case 124:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			break;
		case 127:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			break;
		case 129:
			// Same rule as event 62: -1 when nothing is selected, otherwise the selected entry's
			// weight.
			queueWeight = -1;
			if (selectedIndex > 0) {
				queueWeight = ((GameStateScreen) buildQueue.elementAt(selectedIndex-1)).weight;
			}

			params.put(new Byte((byte)0), new Integer(queueWeight));
			params.put(new Byte((byte)1), new Integer(infoPanel.id));
			break;
		case 130:
			params.put(new Byte((byte)0), title2);
			params.put(new Byte((byte)1), captionA);
			break;
		case 132:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
			params.put(new Byte((byte)1), new Integer(lastChoice));
			break;
		case 135:
			params.put(new Byte((byte)0), new Integer(lastChoice));
			break;
		case 137:
			params.put(new Byte((byte)0), new Integer(infoPanel.id));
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
		hud.send(eventId, params);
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

			(display = Display.getDisplay(clock.midlet)).setCurrent(mainForm);
		} else if (command == okCommand) {
			if (choiceList.getSelectedIndex() >= 0) {
				String selected;
				// Choosing a different nickname clears the stored password and its masked text;
				// picking the same name keeps both.
				if (!(selected = choiceList.getString(choiceList.getSelectedIndex())).equals(nickName)) {
					nickName = selected;
					password = "";
					titleText = "";
				}

				choiceList.setCommandListener(null);
				mainForm.setCommandListener(null);
				Display display = Display.getDisplay(clock.midlet);
				// Full-screen mode is set before the canvas is shown, both here and in the other
				// paths back to the canvas.
				this.canvas.setFullScreenMode(true);
				display.setCurrent(this.canvas);
			}
		} else {
			switch (command.getCommandType()) {
			// Command.OK. accepted stays true unless the input is rejected; a rejected input
			// leaves the form on screen so the user can correct it.
			case 4:
				boolean accepted = true;

				switch (pendingState2) {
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
						firstOptionText = nameField.getString();
					} else {
						accepted = false;
					}
					break;
				// The password is stored as typed, and an empty value is allowed; titleText gets
				// one '*' per character, so "abc" gives "***".
				case 3:
					password = nameField.getString();
					// masked copy of the entered text for display
					StringBuffer masked = new StringBuffer(password.length());

					for(int i = 0; i < password.length(); ++i)
						masked.append("*");

					titleText = masked.toString();
					break;
				case 4:
					confirmPasswordText = nameField.getString();
					masked = new StringBuffer(confirmPasswordText.length());

					for(int i = 0; i < confirmPasswordText.length(); ++i)
						masked.append("*");

					title = masked.toString();
					break;
				case 5:
					// Newlines become spaces and the ends are trimmed. States 5 and 6 both send
					// event 104, while state 7 sends event 47.
					inputText2 = Button.replaceAll(nameField.getString(), "\n", " ").trim();
					if (!inputText2.equals("")) {
						sendEvent(104);
					} else {
						accepted = false;
					}
					break;
				case 6:
					inputText2 = Button.replaceAll(nameField.getString(), "\n", " ").trim();
					if (!inputText2.equals("")) {
						sendEvent(104);
					} else {
						accepted = false;
					}
					break;
				case 7:
					inputText2 = Button.replaceAll(nameField.getString(), "\n", " ").trim();
					if (!inputText2.equals("")) {
						sendEvent(47);
					} else {
						accepted = false;
					}
					break;
				case 9:
					// The caption is written into the selected entry before event 56 reads it back
					// from the list.
					if (questEntries.size() > 0) {
						if (selectedIndex > 0 && selectedIndex <= questEntries.size()) {
							LabelItem entry;

							(entry = (LabelItem)questEntries.elementAt(selectedIndex-1)).caption = nameField.getString();
							sendEvent(56);
						}
					}
					break;
				case 10:
					title2 = nameField.getString();
					masked = new StringBuffer(title2.length());

					for(int i = 0; i < title2.length(); ++i)
						masked.append("*");

					optionOne = masked.toString();
					break;
				case 11:
					captionA = nameField.getString();
					masked = new StringBuffer(captionA.length());

					for(int i = 0; i < captionA.length(); ++i)
						masked.append("*");

					messageText = masked.toString();
					break;
				case 12:
					nameText = nameField.getString();
					masked = new StringBuffer(nameText.length());

					for(int i = 0; i < nameText.length(); ++i)
						masked.append("*");

					hint = masked.toString();
					break;
				case 13:
					// State 13 only stores the cleaned footer text; event 37 sends it later.
					footerText = Button.replaceAll(nameField.getString(), "\n", " ").trim();
					if (footerText.equals("")) {
						accepted = false;
					}
				}

				if (accepted) {
					Display display = Display.getDisplay(clock.midlet);
					this.canvas.setFullScreenMode(true);
					display.setCurrent(this.canvas);
				}
				break;

			// Command.HELP shows the secondary form that showListForm builds.
			case 5:
				Display display;
				(display = Display.getDisplay(clock.midlet)).setCurrent(form);
				break;
			// Command.EXIT. In state 8 the selected message is marked read only if its sender
			// equals inputLength, and then the unread scan runs. Every path returns to the canvas.
			case 7:
				switch (pendingState2) {
				case 8:
					if (entryList.size() > 0) {
						if (selectedIndex > 0 && selectedIndex <= entryList.size()) {
							TimestampedMessage message;
							if ((message = (TimestampedMessage)entryList.elementAt(selectedIndex-1)).sender == inputLength) {
								message.read = true;
							}
						}
					}

					boolean unread = false;

					for(int i = 0; i < entryList.size(); ++i) {
						TimestampedMessage other;
						if (!(other = (TimestampedMessage)entryList.elementAt(i)).read) {
							unread = true;
							break;
						}
					}

					blinkEnabled = unread;
				}

				display = Display.getDisplay(clock.midlet);
				this.canvas.setFullScreenMode(true);
				display.setCurrent(this.canvas);
				return;
			// Command.ITEM builds a fresh list of saved names each time; nothing happens when
			// there are none.
			case 8:
				int size = 0;

				if ((size = savedNames.size()) > 0) {
					choiceList = new List(Texts.text94, List.IMPLICIT);

					for(int i = 0; i < size; ++i) {
						String name = (String)savedNames.elementAt(i);

						choiceList.append(name, null);
					}

					// okCommand is the list's select command, so choosing a name calls back into
					// the first branch above.
					okCommand = new Command(Texts.text93, Command.ITEM, 1);
					backCommand = new Command(Texts.text22, Command.EXIT, 1);
					choiceList.setCommandListener(this);
					choiceList.setSelectCommand(okCommand);
					choiceList.addCommand(backCommand);
					(display = Display.getDisplay(clock.midlet)).setCurrent(choiceList);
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
		pendingState2 = state;
		Display display = Display.getDisplay(clock.midlet);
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

	private void showSimpleInputForm(int state, String formTitle, String text, String okLabel, String cancelLabel, int maxSize) {
		pendingState2 = state;
		Display display = Display.getDisplay(clock.midlet);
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
	private void showListForm(int state, String formTitle, String text, String okLabel, String cancelLabel, String helpLabel, Vector items, int maxSize) {
		pendingState2 = state;
		Display display = Display.getDisplay(clock.midlet);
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

		if (items != null) {

			for(int i = 0; i < items.size(); ++i) {
				Object element;
				if ((element = items.elementAt(i)) instanceof LabeledImage) {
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
	 * Any other type is read from pack data at entry.path. Both calls pass the same byte tag 21.
	 */
	private void loadResource(String key) {
		PakEntry entry;

		if ((entry = (PakEntry) cache.get(key)) != null) {
			if (entry.type == 1) {
				ImageLoader.load(new StringBuffer().append(resourcePrefix).append(entry.name).toString(), (byte)21, this.getClass());
				return;
			}

			ImageLoader.load(this.readPackEntry(entry.path, 0), (byte)21);
		}
	}
}
