/*
 * Applies incoming server messages to the client-side state of a game screen. Each message arrives
 * as a numeric type plus a Hashtable of parameters keyed by Byte indices, read either through
 * ParamCodec helpers or by direct wrapper casts. The handle method switches on the type and
 * updates fields and Vectors: inventory, quests, chat, the two battle sides, the download queue
 * and more. It also loads icons and sprites, plays music and opens menus. Two conventions run
 * through the cases: clearing busy marks a pending request as answered, and setting selectedIndex
 * from 0 to 1 marks that a list received its first entry.
 */
package Game;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * Implements the network Listener callback handle together with CommandListener, and owns all of
 * the state that the message cases read and write.
 */
final class GameScreen2 implements unnamed.Listener, CommandListener {

	private Canvas canvas;
	private Calendar calendar;
	private String statusText;
	private int frameCount;
	private boolean paused;
	private long lastTickTime;
	private Image backgroundImage;
	private Image cursorImage2;
	private Image platformImage;
	unnamed.NetworkClient hud;
	/**
	 * Player id from message 3; a positive value means login succeeded. Messages 91 and 95 compare
	 * card ids against it to recognise the player's own card.
	 */
	private int currentLevelId;
	/**
	 * Read as a Short at key 10 on login and overwritten by message 97. It is passed into every
	 * Selection that describes the player.
	 */
	private int budget;
	private String personNickName;
	private String nickName;
	private String textS;
	private String title;
	private String title2;
	private String optionOne;
	private String captionA;
	private String messageText;
	private String nameText;
	private String hint;
	/**
	 * Added to baseHealth to form the cap that currentCount2 is checked against in messages 3 and
	 * 24.
	 */
	private int bonusCount;
	private int baseHealth;
	private int currentCount2;
	private int highCount;
	private int levelY;
	private int levelZ;
	private boolean built;
	/**
	 * Mirrors the nullified flag of the player's own card, as reported by message 95.
	 */
	private boolean dirty;
	private boolean hasSpear;
	private int spentCount;
	private int pageIndex;
	private int gold;
	private int limit;
	private int equippedCount;
	private int capacity;
	private Item panel;
	private boolean isBusy;
	private Command okCommand;
	private Command backCommand;
	private ChatPanel chatPanel;
	private int selectedIndex2;
	private unnamed.Button2 buttonMain;
	private unnamed.Button2 bodyIcon;
	private Vector actionList;
	private int frameCounter;
	/**
	 * True when byte key 1 of the login message is 0. It is passed to loadPersSprite and
	 * loadHearSprite and copied into the player's Selection entries.
	 */
	private boolean flagK;
	private int direction;
	private int selectedX;
	/**
	 * bonus1 to bonus8, with armor in slot 4, hold the modelId equipped in slots 1 to 8. Login
	 * sets all of them to 1. Message 30 resets them to 0 and then fills in the equipped slots.
	 */
	private int bonus1;
	private int bonus2;
	private int bonus3;
	private int armor;
	private int bonus5;
	private int bonus6;
	private int bonus7;
	private int bonus8;
	/**
	 * Wearable items from the inventory messages 30 and 31.
	 */
	private Vector items;
	private Vector achievements;
	/**
	 * Non-wearable items of slots 9 and 12; slot 10 items go to dropEvents instead.
	 */
	private Vector accessoryList;
	private Vector dropEvents;
	private unnamed.Button2 bodySprite;
	private unnamed.Button2 hairSprite;
	private unnamed.Button2 armorSprite1;
	private unnamed.Button2 helmetSprite1;
	private unnamed.Button2 legSprite1;
	private unnamed.Button2 bootSprite1;
	private unnamed.Button2 shoulderSprite1;
	private unnamed.Button2 armedSprite1;
	private unnamed.Button2 swordSprite1;
	private unnamed.Button2 shieldSprite1;
	/**
	 * Reset to 0 when a unit or player view opens. Message 123 sets it to boostLevel shifted left
	 * by 3 when boostCount is positive.
	 */
	private int animState;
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
	private int boostLevel;
	private String mapTitle;
	private int slot;
	private int row;
	private int column;
	private int enemyMaxHp;
	private int currentCount;
	private int hitRate;
	private int bottomOffset;
	private int leftOffset;
	private unnamed.ListMenu animation;
	unnamed.SpriteSheet skin;
	/**
	 * Fallback card icons: index 0 is used when the card's max flag is true, index 1 otherwise.
	 */
	private Image[] guiImages;
	private String headerText;
	private int anchorX;
	private int anchorY;
	/**
	 * The last levelId for which message 71 switched the music. A repeat of the same level keeps
	 * the current track playing.
	 */
	private int battleTick;
	/**
	 * Local clock minus the server timestamp sent in message 71.
	 */
	private long loadTimeMs;
	private long animStartTime;
	/**
	 * Maps a file name to its PakEntry. Only entries whose recordId is positive after saving are
	 * put here.
	 */
	private Hashtable cache;
	/**
	 * PakEntry files still to be received. Message 17 fills it and message 12 drains it.
	 */
	private Vector downloadQueue;
	/**
	 * Size of the download batch when it started, used as the denominator of the progress text.
	 */
	private int pendingAdFlag;
	/**
	 * One-shot flag: the next message 71 shows Texts.text116 and clears it.
	 */
	private boolean pendingPrompt;
	private int selectedRow;
	private int viewedPlayerId;
	private unnamed.Button leftEntry;
	private unnamed.Button rightEntry;
	private unnamed.Button cancelButton;
	private unnamed.Button dialogB;
	private unnamed.Button confirmButton;
	private int screenId;
	private int defaultPhase;
	private Vector buildQueue;
	private Vector buffList;
	private Vector detailEntries;
	private Vector enemyList;
	private Vector friendList;
	/**
	 * Cleared by most reply messages to mark the outstanding request as answered.
	 */
	boolean busy;
	MessageBox messageBox;
	private Animator animator;
	/**
	 * 0 means the list is empty or nothing is selected. Several list messages move it to 1 when
	 * the first entry arrives.
	 */
	private int selectedIndex;
	/**
	 * frameTicks, scrollDirection and scrollStartTime restart a scroll animation whenever a
	 * removal succeeds in messages 35, 68 or 136.
	 */
	private int frameTicks;
	private int scrollDirection;
	private long scrollStartTime;
	/**
	 * Counts message-91 replies. When it reaches 2, applySelection runs and the count returns to
	 * 0.
	 */
	private int actionCount;
	/**
	 * savedW and savedV hold the two ability values from the opponent's message-91 reply.
	 */
	private int savedW;
	private int savedV;
	private boolean confirmed;
	/**
	 * While this is 3, battle events are queued rather than played and applySelection is held
	 * back. Messages 88 and 99 set it to 2.
	 */
	private int animState2;
	private boolean autoBattle;
	private boolean demoMode;
	/**
	 * backpackA and backpackB hold the Selection cards of side or pool 0 and side or pool 1 of the
	 * active session.
	 */
	private Vector backpackA;
	private Vector backpackB;
	private int currentItemId;
	private int countF;
	private int lastItemKind;
	private int mapSeed;
	/**
	 * Session id that battle messages 86 to 94 must match before they are applied. 0 means no
	 * session is active.
	 */
	private int activeSession;
	private int pendingSession;
	/**
	 * May be null; message 83 is ignored in that case, and error handling in message 85 iterates
	 * it.
	 */
	private Vector chatList;
	private int filterMode;
	private int bonusRewardA;
	private int bonusRewardB;
	private boolean hasSpecial;
	/**
	 * Accumulates lines of the form "\nname: diff" from message 36. Message 89 sets it back to
	 * null.
	 */
	private String savedName;
	/**
	 * Set true only for the duration of an openMenu(20) call.
	 */
	private boolean tutorialDone;
	private int activeCount;
	private int targetPlayer;
	private int targetGroup;
	private int mode;
	private SoundManager soundManager;
	private Hashtable soundNames;
	/**
	 * Maps levelId to a track index, which soundNames maps to a file under /res/sounds/.
	 */
	private Hashtable locationTracks;
	/**
	 * When false, message 71 loads the new track but does not start playing it.
	 */
	private boolean flagZ;
	private Controller controller;
	private Vector entries;
	private Vector catalogEntries;
	private Vector allItems;
	private Vector entryList;
	private boolean blinkEnabled;
	/**
	 * Time blinking was last switched on. It is set only on an off-to-on change.
	 */
	private long blinkStart;
	private int freezeTicks;
	private int burnTicks;
	private int shieldHp;
	private int armorHp;
	/**
	 * Set by message 16. Until then, login ends in a menu and message 17 starts downloads.
	 */
	public boolean mapReady;
	public boolean ready;
	private byte gameMode;
	private byte difficulty;
	private byte sideChosen;
	private String exitUrl;
	private String caption;
	private unnamed.ListScroller buttonStyle;
	private Vector entries2;
	/**
	 * LayoutParams battle events waiting to be played. They are kept in arrival order.
	 */
	private Vector actionQueue;
	/**
	 * Saved nick names, most recently used first and without duplicates.
	 */
	private Vector savedNames;
	private String inputText;
	private boolean isAdmin;
	private Vector questEntries;
	private Vector listEntries;
	private String originalTitle;
	/**
	 * backupItems and activeItems are created lazily by messages 126 and 133.
	 */
	private Vector backupItems;
	private int worldId;
	private String bodyText2;
	private Image worldImage;
	private Vector activeItems;
	private final Clock clock;

	/**
	 * Handles one message: msgType selects a case and hashtable carries its parameters. A return
	 * inside a case has the same effect as a break, since nothing follows the switch.
	 */
	public final void handle(int msgType, Hashtable hashtable) {
		// Any exception ends handling of this message. This includes a failed cast or unboxing of
		// a missing key, or an index out of range. Changes already made by the case stay in place.
		try {
			switch (msgType) {
				case 3:
					// A non-positive id means login was refused; every step below is then skipped.
					currentLevelId = unnamed.ParamCodec.getInt(hashtable, 0);
					if (currentLevelId > 0) {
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
						saveGame();

						chatPanel.cursor2 = currentLevelId;
						// Direct casts: keys 1, 2, 3, 5, 6, 7, 9, 10, 12 to 16 must be present
						// with exactly these wrapper types. Otherwise the cast or unboxing throws
						// and the rest of the login is skipped.
						flagK = ((Byte) hashtable.get(new Byte((byte) 1)))
								.byteValue() == 0;

						direction = ((Byte) hashtable.get(new Byte((byte) 2)))
								.byteValue();
						// The body sprite depends on direction and flagK, and the hair sprite on
						// flagK and selectedX. Each is loaded right after its byte is read.
						buttonMain = loadPersSprite(direction, flagK);
						selectedX = ((Byte) hashtable.get(new Byte((byte) 3)))
								.byteValue();
						bodyIcon = loadHearSprite(flagK, selectedX);
						// Every equipment slot defaults to model 1 until inventory message 30
						// replaces them.
						bonus1 = 1;
						bonus2 = 1;
						bonus3 = 1;
						armor = 1;
						bonus5 = 1;
						bonus6 = 1;
						bonus7 = 1;
						bonus8 = 1;

						highCount = ((Integer) hashtable.get(new Byte(
								(byte) 5)))
								.intValue();
						levelY = ((Integer) hashtable.get(new Byte((byte) 6)))
								.intValue();
						levelZ = ((Integer) hashtable.get(new Byte((byte) 7)))
								.intValue();

						personNickName = (String) hashtable.get(new Byte(
								(byte) 8));

						pageIndex = ((Integer) hashtable.get(new Byte((byte) 9)))
								.intValue();
						// Sent as a Short and widened to int.
						budget = ((Short) hashtable.get(new Byte((byte) 10)))
								.shortValue();

						gold = ((Integer) hashtable.get(new Byte((byte) 12)))
								.intValue();
						limit = ((Integer) hashtable.get(new Byte((byte) 13)))
								.intValue();
						isBusy = ((Boolean) hashtable.get(new Byte((byte) 14)))
								.booleanValue();
						currentCount2 = ((Integer) hashtable
								.get(new Byte((byte) 15))).intValue();
						baseHealth = ((Integer) hashtable.get(new Byte(
								(byte) 16)))
								.intValue();
						built = unnamed.ParamCodec.getBoolean(hashtable, 17);
						freezeTicks = unnamed.ParamCodec.getInt(hashtable, 18);
						burnTicks = unnamed.ParamCodec.getInt(hashtable, 19);

						// Optional keys: 20 is read and its value discarded. armorHp and shieldHp
						// keep their previous values when keys 21 or 22 are absent.
						if (unnamed.ParamCodec.containsParam(hashtable, 20)) {
							unnamed.ParamCodec.getInt(hashtable, 20);
						}
						if (unnamed.ParamCodec.containsParam(hashtable, 21)) {
							armorHp = unnamed.ParamCodec.getInt(hashtable, 21);
						}
						if (unnamed.ParamCodec.containsParam(hashtable, 22)) {
							shieldHp = unnamed.ParamCodec.getInt(hashtable, 22);
						}

						// Deactivates the controller while health is below the cap and isBusy is
						// false. For example, 40 < 50 + 5 switches it off. bonusCount here is
						// whatever an earlier message 24 left.
						if (currentCount2 < baseHealth + bonusCount
								&& !isBusy) {
							controller.active = false;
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

						actionList.removeAllElements();

						// Before message 16 marks the map ready, login ends here in a menu. Admins
						// get list kind 21 and menu 28; everyone else gets kind 1 and menu 8.
						if (!mapReady) {
							pushCategoriesToEngine();
							if (isAdmin) {
								animation.selectByKind(21);
								openMenu(28);
								return;
							}
							animation.selectByKind(1);
							openMenu(8);
							return;
						}

						// The map is already known, so the login reply is treated as answered and
						// the caption text area is laid out.
						busy = false;
						int top = 0 + clock.frameRate;
						// The text area starts 2 pixels right of skin frame 0 and its top offset
						// equals clock.frameRate.
						int myX = 0 + skin.getFrameWidth(0) + 2;
						// mainHeight is what remains of 220 pixels after skin frames 2, 3 and 5
						// and the top offset. For example, frame heights 20, 20 and 15 with top 10
						// leave 155.
						int mainHeight = 220 - skin.getFrameHeight(2)
								- skin.getFrameHeight(3) - skin.getFrameHeight(5) - top;
						unnamed.BitmapFont
								.setArea(myX, top, chatPanel.getWidth() - 2,
										mainHeight);

						// The text item's height is its line count times the line height. The
						// scroller therefore knows the full content size, while setViewport limits
						// the visible part to mainHeight.
						int lineCount = unnamed.BitmapFont
								.countLinesWithFont(0, caption);
						int textHeight = lineCount * unnamed.BitmapFont.getLineHeight(0);
						buttonStyle = new unnamed.ListScroller(new unnamed.ScrollItem[] { new unnamed.TextItem(
								caption,
								chatPanel.getWidth() - 2, textHeight) }, true);
						buttonStyle.setViewport(chatPanel.getWidth() - 2,
								mainHeight);

						openMenu(26);
						break;
					}
					// Reached only when currentLevelId is 0 or less.
					return;
				case 4: {
					String text = (String) unnamed.ParamCodec.getParam(
							hashtable, 0);
					// Shows the server text and marks the request answered.
					messageBox.show(text);
					busy = false;
					break;
				}
				case 7: {
					// Key 3 selects the action. True adds an item built from keys 4 to 8, and
					// false removes the item with this id.
					int id = unnamed.ParamCodec.getInt(hashtable, 0);
					String name = unnamed.ParamCodec.getString(
							hashtable, 1);
					short sortOrder = unnamed.ParamCodec.getShort(hashtable, 2);

					boolean hasExtra;
					if (hasExtra = unnamed.ParamCodec.getBoolean(hashtable, 3)) {
						byte kind = unnamed.ParamCodec.getByte(hashtable, 4);
						boolean physical = unnamed.ParamCodec.getBoolean(
								hashtable, 5);
						// Optional keys fall back to level 1, needsEquip 0 and levelNum 0.
						byte level = 1;
						if (unnamed.ParamCodec.containsParam(hashtable, 6)) {
							level = unnamed.ParamCodec.getByte(hashtable, 6);
						}
						int needsEquip = 0;
						if (unnamed.ParamCodec.containsParam(hashtable, 7)) {
							needsEquip = unnamed.ParamCodec.getInt(hashtable, 7);
						}
						int levelNum = 0;
						if (unnamed.ParamCodec.containsParam(hashtable, 8)) {
							levelNum = unnamed.ParamCodec.getInt(hashtable, 8);
						}
						addItem(id, name, sortOrder, kind,
								physical, level, needsEquip, levelNum);
						return;
					}
					removeItem(id);
					break;
				}
				case 8: {
					// Sets the online flag of the first entity in entries2 with this id. Unknown
					// ids are ignored.
					int battleId = unnamed.ParamCodec.getInt(hashtable, 0);
					boolean enabled = unnamed.ParamCodec.getBoolean(hashtable,
							1);
					if (entries2.size() > 0) {
						for (int i = 0; i < entries2.size(); i++) {
							Entity entity;
							if ((entity = (Entity) entries2.elementAt(i))
									.id == battleId) {
								entity.online = enabled;
								return;
							}
						}
					}
					break;
				}
				case 12: {
					// Receives one file. Its id is matched against the queue, and an id not in the
					// queue stores nothing.
					int fileId = unnamed.ParamCodec.getInt(hashtable, 0);
					byte[] data = unnamed.ParamCodec.getByteArray(
							hashtable, 1);
					for (int i = 0; i < downloadQueue.size(); i++) {
						unnamed.PakEntry file;
						if ((file = (unnamed.PakEntry) downloadQueue.elementAt(i))
								.id == fileId) {
							System.out.println(("pak.name = " + file.name));
							// The entry leaves the queue before saving, so the progress count
							// below already includes it.
							downloadQueue.removeElementAt(i);
							saveToRecordStore(file, data);
							// Only files whose recordId is positive after saving go into the
							// cache. The cache then lets message 17 skip them next time.
							if (file.recordId > 0) {
								cache.put(file.name, file);
							}
							// Progress is done/total, where done = pendingAdFlag minus what is
							// left. For example, 5 queued with 2 left shows 3/5.
							messageBox.showTextCentered(
									(Texts.text115 + "\n"
											+ (pendingAdFlag - downloadQueue.size()) + "/" + pendingAdFlag),
									11, 88,
									110,
									117,
									110
											- skin.getFrameHeight(2)
											- skin.getFrameHeight(3)
											- skin.getFrameHeight(5));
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
					// Map settings. ready is cleared and mapReady set, which changes what the next
					// login reply does.
					gameMode = unnamed.ParamCodec.getByte(hashtable, 0);
					difficulty = unnamed.ParamCodec.getByte(hashtable, 1);
					sideChosen = unnamed.ParamCodec.getByte(hashtable, 2);
					exitUrl = unnamed.ParamCodec.getString(hashtable, 3);
					caption = unnamed.ParamCodec.getString(hashtable, 4);
					ready = false;
					mapReady = true;
					break;
				case 17: {
					// Rebuilds the download queue from three parallel arrays of sizes, names and
					// ids.
					downloadQueue.removeAllElements();
					int[] sizes = unnamed.ParamCodec.getIntArray(hashtable,
							0);
					String[] names = unnamed.ParamCodec.getStringArray(
							hashtable, 1);
					int[] ids = unnamed.ParamCodec.getIntArray(hashtable, 2);
					// Unequal sizes and names lengths, or an empty list, leave the queue empty.
					// ids must be at least as long as names.
					if (sizes.length == names.length && names.length > 0) {
						for (int i = 0; i < names.length; i++) {
							// An uncached name is queued with recordId 0.
							if (!cache.containsKey(names[i])) {
								unnamed.PakEntry pak;
								(pak = new unnamed.PakEntry(ids[i], sizes[i], names[i],
										0)).recordId = 0;
								downloadQueue.addElement(pak);
							} else {
								unnamed.PakEntry cachedPak;
								// A cached name is queued again only when the server size is
								// larger. The new entry carries the cached recordId. For example,
								// cached size 100 against server 120 is queued, while 120 against
								// 120 is not.
								if ((cachedPak = (unnamed.PakEntry) cache
										.get(names[i])) == null
										|| cachedPak.size < sizes[i]) {
									unnamed.PakEntry downloadPak;
									(downloadPak = new unnamed.PakEntry(ids[i], sizes[i],
											names[i], 0)).recordId = cachedPak.recordId;
									downloadQueue.addElement(downloadPak);
								}
							}
						}
					}
					// Only before the map is ready: with nothing to fetch, event 5 is sent at
					// once. Otherwise the total is recorded, 0/N is shown and event 11 is sent.
					if (!mapReady) {
						if (downloadQueue.size() == 0) {
							sendEvent(5);
							return;
						}
						pendingAdFlag = downloadQueue
								.size();
						messageBox.showTextCentered((Texts.text115 + "\n" + "0/"
								+ downloadQueue.size()), 11, 88, 110, 117,
								110 - skin.getFrameHeight(2) - skin.getFrameHeight(3)
										- skin.getFrameHeight(5));
						sendEvent(11);
					}
					break;
				}
				case 19:
					// The text parameter is read and discarded before finish runs.
					unnamed.ParamCodec.getString(hashtable, 0);
					finish();
					break;
				case 20: {
					String text = unnamed.ParamCodec.getString(hashtable, 0);
					// Hands the text to the animator's queue.
					animator.enqueue(text);
					break;
				}
				case 21: {
					// Appends a new Quest; message 23 later updates it by position.
					int questId = unnamed.ParamCodec.getInt(hashtable, 0);
					boolean done = unnamed.ParamCodec.getBoolean(hashtable, 1);
					int[] progress = unnamed.ParamCodec.getIntArray(hashtable, 2);
					Quest quest = new Quest(this, questId, done, progress);
					entries.addElement(quest);
					break;
				}
				case 22:
					// Health update. The controller is deactivated only when isBusy is false and
					// autoBattle is on; no cap is checked here.
					currentCount2 = unnamed.ParamCodec.getInt(hashtable, 0);
					baseHealth = unnamed.ParamCodec.getInt(hashtable, 1);
					built = unnamed.ParamCodec.getBoolean(hashtable, 2);
					if (!isBusy && autoBattle) {
						controller.active = false;
						break;
					}
					return;
				case 23: {
					// questIndex is 1-based into entries. An index of 0 or past the end throws and
					// is caught below.
					int questIndex = unnamed.ParamCodec.getInt(hashtable, 0);
					boolean done = unnamed.ParamCodec.getBoolean(hashtable, 1);
					int[] progress = unnamed.ParamCodec.getIntArray(hashtable, 2);
					Quest quest;
					(quest = (Quest) entries.elementAt(questIndex - 1)).done = done;
					quest.progress = progress;
					break;
				}
				case 24: {
					// Stores the counters, then applies the cap rules.
					int spent = unnamed.ParamCodec.getInt(hashtable, 0);
					int bonus = unnamed.ParamCodec.getInt(hashtable, 1);
					int count = unnamed.ParamCodec.getInt(hashtable, 2);
					spentCount = spent;
					bonusCount = bonus;
					currentCount2 = count;
					// Below the cap and not busy, the controller is deactivated.
					if (!isBusy && currentCount2 < baseHealth + bonusCount) {
						controller.active = false;
					}
					// Above the cap, the count is clamped and the controller reactivated. For
					// example, base 50, bonus 5 and count 60 become 55 with the controller active.
					if (currentCount2 > baseHealth + bonusCount) {
						currentCount2 = baseHealth + bonusCount;
						controller.active = true;
					}
					break;
				}
				case 26:
					busy = false;
					// Stores the text returned for an input request.
					inputText = unnamed.ParamCodec.getString(hashtable, 0);
					break;
				case 28: {
					// One entry of a streamed offer list. offerId 0 adds nothing, but isLast still
					// ends the stream.
					int offerId = unnamed.ParamCodec.getInt(hashtable, 0);
					long timestamp = unnamed.ParamCodec.getLong(hashtable, 1);
					String fromName = unnamed.ParamCodec.getString(hashtable, 2);
					String text = unnamed.ParamCodec.getString(hashtable, 3);
					int type = unnamed.ParamCodec.getInt(hashtable, 4);
					boolean isLast = unnamed.ParamCodec.getBoolean(hashtable, 5);
					if (offerId > 0) {
						Offer offer = new Offer(this, offerId, type, timestamp, fromName, text);
						boolean found = false;
						// Reuses the icon of an earlier Offer with the same itemId, so each
						// distinct itemId loads its icon once.
						for (int i = 0; i < buffList.size(); i++) {
							Offer existing;
							if ((existing = (Offer) buffList.elementAt(i)).itemId == offer.itemId) {
								offer.icon = existing.icon;
								found = true;
								break;
							}
						}
						if (!found) {
							offer.icon = loadOfferIcon(offer.itemId);
						}
						buffList.addElement(offer);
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
					bonus1 = 0;
					bonus2 = 0;
					bonus3 = 0;
					armor = 0;
					bonus5 = 0;
					bonus6 = 0;
					bonus7 = 0;
					bonus8 = 0;
					Hashtable[] itemTables = unnamed.ParamCodec.getHashtableArray(hashtable, 0);
					equippedCount = 0;
					items.removeAllElements();
					accessoryList.removeAllElements();
					dropEvents.removeAllElements();
					buffList.removeAllElements();
					detailEntries.removeAllElements();
					for (int i = 0; i < itemTables.length; i++) {
						Item item;
						// Wearable items go to items. Equipped ones are counted and their modelId
						// recorded by slot 1 to 8; other slot numbers are counted but not
						// recorded.
						if ((item = new Item(itemTables[i])).isWearable()) {
							if (item.equipped) {
								equippedCount++;
								switch (item.slot) {
								case 1:
									bonus1 = item.modelId;
									break;
								case 2:
									bonus2 = item.modelId;
									break;
								case 3:
									bonus3 = item.modelId;
									break;
								case 4:
									armor = item.modelId;
									break;
								case 5:
									bonus5 = item.modelId;
									break;
								case 6:
									bonus6 = item.modelId;
									break;
								case 7:
									bonus7 = item.modelId;
									break;
								case 8:
									bonus8 = item.modelId;
									break;
								default:
									break;
								}
							}
							// Icons are indexed by modelId - 1, so modelId is 1-based.
							item.icon = loadItemIcon(item.slot, item.modelId - 1);
							items.addElement(item);
						} else {
							// Non-wearable items are routed by slot: 9 and 12 go to accessoryList
							// and 10 to dropEvents. Items in any other slot are dropped.
							switch (item.slot) {
							case 9:
								item.icon = loadItemIcon(item.slot, item.modelId - 1);
								accessoryList.addElement(item);
								break;
							case 10:
								item.icon = loadItemIcon(item.slot, item.modelId - 1);
								dropEvents.addElement(item);
								break;
							case 12:
								item.icon = loadItemIcon(item.slot, item.modelId - 1);
								accessoryList.addElement(item);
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
					Item item;
					// A single added item, routed as in message 30 but without equip bookkeeping.
					if ((item = new Item(hashtable)).isWearable()) {
						item.icon = loadItemIcon(item.slot, item.modelId - 1);
						items.addElement(item);
						return;
					}
					if (item.slot != 9 && item.slot != 12) {
						if (item.slot == 10) {
							item.icon = loadItemIcon(item.slot, item.modelId - 1);
							dropEvents.addElement(item);
						}
						break;
					}
					item.icon = loadItemIcon(item.slot, item.modelId - 1);
					accessoryList.addElement(item);
					return;
				}
				case 35: {
					// On success, the id is removed from the first list that holds it, searching
					// barracks, then farms, then mines. The scroll animation then restarts.
					int taskId = unnamed.ParamCodec.getInt(hashtable, 0);
					unnamed.ParamCodec.getInt(hashtable, 1);
					boolean success;
					if (success = unnamed.ParamCodec.getBoolean(hashtable,
							2)) {
						if (findBarracksById(taskId) != null) {
							removeBuildingById(taskId);
						} else if (findFarmById(taskId) != null) {
							removeFarmById(taskId);
						} else if (findMineById(taskId) != null) {
							removeMineById(taskId);
						}
						scrollStartTime = System.currentTimeMillis();
						frameTicks = 0;
						scrollDirection = 1;
					}
					// busy is cleared whether or not the removal succeeded.
					busy = false;
					break;
				}
				case 36: {
					// Count update for a barracks or farm entry.
					int taskId36 = unnamed.ParamCodec.getInt(hashtable, 0);
					int newCount = unnamed.ParamCodec.getInt(hashtable, 1);

					Item building;
					if ((building = findBarracksById(
							taskId36)) != null) {
						// The change is logged as "\nname: diff". For example, 10 going to 7
						// appends a line ending in -3.
						int diff = newCount - building.count;
						// The count is stored as a short, so values outside the short range wrap.
						building.count = (short) newCount;
						if (savedName == null) {
							savedName = "\n" + building.name
									+ ": " + diff;
						} else {
							savedName += "\n" + building.name
									+ ": " + diff;
						}

						// An entry whose count drops to 0 or below is removed.
						if (newCount <= 0) {
							removeBuildingById(taskId36);
						}
						return;
					}

					Item farm;
					if ((farm = findFarmById(taskId36)) != null) {
						// Farms have no change log; count and shownCount are both set.
						farm.count = (short) newCount;
						farm.shownCount = farm.count;
						if (newCount <= 0) {
							removeFarmById(taskId36);
						}
					}
					break;
				}
				case 38:
					reopenLast();
					busy = false;
					break;
				case 40: {
					// One entry of a streamed chat-message list, handled like offers in message 28
					// but keyed by senderId.
					int fromId = unnamed.ParamCodec.getInt(hashtable, 0);
					long timestamp = unnamed.ParamCodec
							.getLong(hashtable, 1);
					String fromName = unnamed.ParamCodec.getString(hashtable,
							2);
					String toName = unnamed.ParamCodec.getString(hashtable, 3);
					String text40 = unnamed.ParamCodec
							.getString(hashtable, 4);
					int type = unnamed.ParamCodec.getInt(hashtable, 5);
					boolean isLast = unnamed.ParamCodec.getBoolean(
							hashtable, 6);
					if (fromId > 0) {
						ChatMessage msg = new ChatMessage(this, fromId,
								type, timestamp, fromName,
								toName, text40);
						boolean found = false;
						for (int i = 0; i < detailEntries.size(); i++) {
							ChatMessage existing;
							if ((existing = (ChatMessage) detailEntries
									.elementAt(i)).senderId == msg.senderId) {
								msg.icon = existing.icon;
								found = true;
								break;
							}
						}
						if (!found) {
							// Sender icons come from icon set 10 at senderId - 1, and messages
							// from the same sender share one icon.
							msg.icon = loadItemIcon(
									10,
									msg.senderId - 1);
						}
						detailEntries.addElement(msg);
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
					pageIndex = ((Integer) unnamed.ParamCodec.getParam(
							hashtable, 0)).intValue();
					break;
				case 43: {
					// Answer to a purchase or availability check.
					boolean canBuy = unnamed.ParamCodec.getBoolean(hashtable,
							0);
					busy = false;
					// On screen 15, when allowed and the count is positive, the count is zeroed
					// and frameCounter set to 7 + defaultPhase * 8. For example, phase 2 gives 23.
					if (screenId == 15 && canBuy && currentCount2 > 0) {
						currentCount2 = 0;
						frameCounter = 7 + (defaultPhase << 3);
					}
					// A refusal while isBusy was true shows text16. isBusy then mirrors the
					// answer.
					if (!canBuy && isBusy) {
						messageBox.show(Texts.text16);
					}
					isBusy = canBuy;
					break;
				}
				case 44: {
					// Catalog entry. The unlock fields are taken only when keys 6, 7 and 8 are all
					// present; otherwise defaults apply.
					int itemId = unnamed.ParamCodec.getInt(hashtable, 0);
					String name44 = unnamed.ParamCodec.getString(hashtable,
							1);
					String desc = unnamed.ParamCodec.getString(hashtable,
							2);
					String effect = unnamed.ParamCodec.getString(hashtable,
							3);
					String material = unnamed.ParamCodec.getString(
							hashtable, 4);
					int phases = unnamed.ParamCodec.getInt(hashtable, 5);
					int unlockLevel = 0;
					String unlockName = "";
					byte unlockType = 1;
					if (unnamed.ParamCodec.containsParam(hashtable,
							6)
							&& unnamed.ParamCodec.containsParam(
									hashtable, 7)
							&& unnamed.ParamCodec.containsParam(
									hashtable, 8)) {
						unlockLevel = unnamed.ParamCodec.getInt(
								hashtable, 6);
						unlockName = unnamed.ParamCodec
								.getString(hashtable, 7);
						unlockType = unnamed.ParamCodec.getByte(
								hashtable, 8);
					}
					// Each positive unlock code is added to catalogEntries once; a code already
					// listed is skipped.
					if (unlockLevel > 0) {
						boolean addUnlock = true;
						if (catalogEntries.size() != 0) {
							for (int i = 0; i < catalogEntries.size(); i++) {
								NamedId unlock;
								if ((unlock = (NamedId) catalogEntries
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
							catalogEntries.addElement(unlock);
						}
					}
					allItems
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
							hashtable, 0)) {
						busy = false;
						return;
					}
					int entryId = unnamed.ParamCodec.getInt(
							hashtable, 1);
					String entryText = unnamed.ParamCodec
							.getString(hashtable, 2);
					int entryCount = unnamed.ParamCodec.getInt(
							hashtable, 3);
					long entryDate = unnamed.ParamCodec.getLong(
							hashtable, 4);
					boolean read = unnamed.ParamCodec.getBoolean(
							hashtable, 5);
					byte entryMode = unnamed.ParamCodec.getByte(
							hashtable, 6);
					entryList.addElement(new TimestampedMessage(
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
							hashtable, 0);
					busy = false;
					if (!text49.equals("")) {
						showInputForm(8, "",
								text49, null, Texts.text22,
								200, true);
					}
					break;
				}
				case 51: {
					// blinkStart is reset only on an off-to-on change, so repeated "on" messages
					// keep the original start time.
					boolean enabled51 = unnamed.ParamCodec.getBoolean(
							hashtable, 0);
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
							.getStringArray(hashtable, 0);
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
					int itemId = unnamed.ParamCodec.getInt(hashtable, 0);
					String name59 = unnamed.ParamCodec.getString(hashtable, 1);
					String desc = unnamed.ParamCodec.getString(hashtable, 2);
					String effect = unnamed.ParamCodec.getString(hashtable, 3);
					String material = unnamed.ParamCodec.getString(hashtable, 4);
					int phases = unnamed.ParamCodec.getInt(hashtable, 5);
					int unlockLevel = 0;
					String unlockName = "";
					byte unlockType = 1;
					if (unnamed.ParamCodec.containsParam(hashtable, 6)
							&& unnamed.ParamCodec.containsParam(hashtable, 7)
							&& unnamed.ParamCodec.containsParam(hashtable, 8)) {
						unlockLevel = unnamed.ParamCodec.getInt(hashtable, 6);
						unlockName = unnamed.ParamCodec.getString(hashtable, 7);
						unlockType = unnamed.ParamCodec.getByte(hashtable, 8);
					}
					allItems.addElement(new SmsMessage(phases, itemId, name59, desc,
							effect, material, unlockLevel, unlockName, unlockType, false));
					break;
				}
				case 61: {
					// Replaces the build queue. Each entry's cost comes from key 7 and costGold
					// from key 8, both cast directly to Integer.
					Hashtable[] entries61 = (Hashtable[]) unnamed.ParamCodec
							.getParam(hashtable, 0);
					buildQueue.removeAllElements();
					for (int i = 0; i < entries61.length; i++) {
						Item entry;
						(entry = new Item(
								entries61[i]))
								.cost = ((Integer) unnamed.ParamCodec
								.getParam(
										entries61[i],
										7)).intValue();
						entry.costGold = ((Integer) unnamed.ParamCodec.getParam(
								entries61[i], 8)).intValue();
						entry.icon = loadItemIcon(entry.slot,
								entry.modelId - 1);
						buildQueue.addElement(entry);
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
							.getByteArray(hashtable, 0);
					for (int i = 0; i < locations.length; i++) {
						switch (locations[i]) {
						case 1:
							animation.addItem(-1,
									(" " + Texts.text141 + " "));
							break;
						case 2:
							animation.addItem(-2,
									(" " + Texts.text142 + " "));
							break;
						case 3:
							animation.addItem(-3,
									(" " + Texts.text143
											+ " "));
							break;
						case 4:
							animation.addItem(-4,
									(" " + Texts.text144
											+ " "));
							break;
						case 5:
							animation.addItem(-5,
									(" " + Texts.text145
											+ " "));
							break;
						case 6:
							animation.addItem(-6,
									(" " + Texts.text146
											+ " "));
							break;
						case 7:
							animation.addItem(-7,
									(" " + Texts.text147
											+ " "));
							break;
						case 8:
							animation.addItem(-8,
									(" " + Texts.text148
											+ " "));
							break;
						case 9:
							animation.addItem(-9,
									(" " + Texts.text149
											+ " "));
							break;
						case 10:
							animation.addItem(-11,
									(" " + Texts.text151
											+ " "));
							break;
						case 12:
							animation.addItem(-10,
									(" " + Texts.text150
											+ " "));
							break;
						default:
							break;
						}
					}
					busy = false;
					// Building starts at the first code. An empty array throws here after busy was
					// already cleared.
					startBuild(locations[0]);
					break;
				}
				case 66: {
					busy = false;
					// Three parallel arrays update durability. Ids not found in the equipment are
					// skipped.
					int[] ids = unnamed.ParamCodec.getIntArray(hashtable, 0);
					int[] durabilities = unnamed.ParamCodec.getIntArray(hashtable, 1);
					int[] maxDurabilities = unnamed.ParamCodec.getIntArray(hashtable, 2);
					for (int i = 0; i < ids.length; i++) {
						Item item;
						if ((item = findEquipmentById(ids[i])) != null) {
							item.durability = durabilities[i];
							item.maxDurability = maxDurabilities[i];
						}
					}
					break;
				}
				case 68: {
					// On success, the equipment piece is removed and the scroll animation
					// restarts; busy is cleared either way.
					int itemId = unnamed.ParamCodec.getInt(hashtable, 0);
					boolean success;
					if (success = unnamed.ParamCodec.getBoolean(hashtable, 1)) {
						removeEquipmentById(itemId);
						scrollStartTime = System.currentTimeMillis();
						frameTicks = 0;
						scrollDirection = 1;
					}
					busy = false;
					break;
				}
				case 70: {
					// Result 0 shows nothing and 1 shows the decline text. Any other value shows
					// the named text with panel.name in place of %N%.
					switch (unnamed.ParamCodec.getInt(hashtable, 0)) {
					case 0:
						break;
					case 1:
						messageBox.show(Texts.requestDeclinedText);
						break;
					default:
						messageBox.show(unnamed.Button.replace(Texts.requestNamedText, "%N%", panel.name));
						break;
					}
					busy = false;
					break;
				}
				case 71: {
					// Entering a location. Key 0 must be a Long server timestamp.
					long receivedTimestamp = ((Long) unnamed.ParamCodec
							.getParam(hashtable, 0))
							.longValue();
					loadTimeMs = System
							.currentTimeMillis()
							- receivedTimestamp;
					int levelId = unnamed.ParamCodec.getInt(hashtable, 1);
					entries2.removeAllElements();
					// Music changes only when the level differs from the last one. Channel 1 is
					// stopped, and a track is loaded only if the level has a track index and that
					// index has a file name. battleTick is updated even when no track was found.
					if (battleTick != levelId) {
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
							if (flagZ) {
								soundManager.playMidi(1, 0);
							}
						}
						battleTick = levelId;
					}
					headerText = (String) unnamed.ParamCodec
							.getParam(hashtable, 2);
					// anchorX defaults to 0 when key 5 is absent.
					anchorX = 0;
					if (unnamed.ParamCodec.containsParam(hashtable,
							5)) {
						anchorX = unnamed.ParamCodec.getInt(
								hashtable, 5);
					}
					loadIcons((Hashtable[]) unnamed.ParamCodec
							.getParam(hashtable, 3));
					// animStartTime is reset before the top menu is laid out at anchorX.
					animStartTime = 0L;
					loadLocMenuTop(anchorX);
					friendList.removeAllElements();
					Hashtable[] entries71 = (Hashtable[]) unnamed.ParamCodec
							.getParam(hashtable, 4);
					// Rebuilds friendList. Each entry's icon is loaded at iconId - 1.
					for (int i = 0; i < entries71.length; i++) {
						ClothesItem2 item;
						(item = new ClothesItem2(
								entries71[i]))
								.icon = loadLocateIcon(item.iconId - 1);
						friendList.addElement(item);
					}
					// busy is cleared here only when screen 16 is showing.
					if (busy && screenId == 16) {
						busy = false;
					}
					if (pendingPrompt) {
						pendingPrompt = false;
						messageBox.show(Texts.text116);
					}
					break;
				}
				case 74: {
					// The mob id is passed both as the entry id and as its beast id, and its icon
					// is loaded at beastId - 1.
					int mobId = unnamed.ParamCodec.getInt(hashtable, 0);
					String mobName = unnamed.ParamCodec.getString(hashtable,
							1);
					int countMob = unnamed.ParamCodec.getInt(hashtable, 2);
					TextEntry displayName;
					(displayName = new TextEntry(mobId,
							mobName, mobId, countMob)).icon = loadBeastIcon(displayName.beastId - 1);
					badgeEntries.addElement(displayName);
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
							hashtable, 0))) {
						busy = false;
						return;
					}
					int msgId = unnamed.ParamCodec.getInt(hashtable,
							1);
					int msgType78 = unnamed.ParamCodec.getInt(hashtable,
							2);
					String msgTitle = unnamed.ParamCodec.getString(
							hashtable, 3);
					String msgText = unnamed.ParamCodec.getString(
							hashtable, 4);
					byte msgStatus = unnamed.ParamCodec.getByte(hashtable,
							5);
					LabelItem message;
					(message = new LabelItem()).id = msgId;
					message.type = msgType78;
					message.title = msgTitle;
					message.text = msgText;
					message.status = msgStatus;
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
					questEntries.addElement(message);
					if (selectedIndex == 0) {
						selectedIndex = 1;
					}
					break;
				}
				case 81:
					// A positive session opens menu 20, with tutorialDone set only during that
					// call. 0 or less changes nothing else.
					activeSession = unnamed.ParamCodec.getInt(hashtable,
							0);
					busy = false;
					if (activeSession > 0) {
						filterMode = 0;
						tutorialDone = true;
						openMenu(20);
						tutorialDone = false;
						break;
					}
					return;
				case 83:
					// Adds a Tile only when chatList exists; the first tile selects row 1.
					if (chatList != null) {
						int tx = unnamed.ParamCodec.getInt(hashtable,
								0);
						int ty = unnamed.ParamCodec.getInt(hashtable,
								1);
						int direction83 = unnamed.ParamCodec
								.getInt(hashtable, 2);
						int idx83 = unnamed.ParamCodec.getInt(hashtable,
								3);
						int subIdx83 = unnamed.ParamCodec.getInt(
								hashtable, 4);
						int t83 = unnamed.ParamCodec.getInt(
								hashtable, 5);
						String tag83 = unnamed.ParamCodec.getString(
								hashtable, 6);
						int p1_83 = unnamed.ParamCodec.getInt(
								hashtable, 7);
						int p2_83 = unnamed.ParamCodec.getInt(
								hashtable, 8);
						chatList.addElement(new Tile(tx,
								ty, direction83, idx83, subIdx83, t83, tag83, p1_83, p2_83));
						if (chatList.size() == 1) {
							selectedIndex = 1;
						}
						break;
					}
					return;
				case 85: {
					// Join reply. Error code 0 is success and records balance in countF.
					busy = false;
					int itemId85 = unnamed.ParamCodec.getInt(hashtable, 0);
					int poolId85 = unnamed.ParamCodec.getInt(hashtable, 1);
					int errCode = unnamed.ParamCodec.getInt(hashtable, 2);
					int balance = unnamed.ParamCodec.getInt(hashtable, 3);
					if (errCode == 0) {
						countF = balance;
						// With a session already active, the player's Selection is added only when
						// itemId85 matches it. Pool 0 goes to backpackA and pool 1 to backpackB,
						// and selection moves to row 1 only if the matching pool is the shown
						// filter.
						if (activeSession > 0) {
							if (itemId85 == activeSession) {
								if (poolId85 == 0) {
									Selection selection = new Selection(
											currentLevelId, personNickName,
											budget, false, false, flagK,
											direction, selectedX,
											currentCount2, baseHealth);
									backpackA.addElement(selection);
									if (filterMode == 0
											&& selectedIndex == 0) {
										selectedIndex = 1;
									}
									return;
								}
								if (poolId85 == 1) {
									Selection selection = new Selection(
											currentLevelId, personNickName,
											budget, false, false, flagK,
											direction, selectedX,
											currentCount2, baseHealth);
									backpackB.addElement(selection);
									if (filterMode == 1
											&& selectedIndex == 0) {
										selectedIndex = 1;
									}
									return;
								}
							}
							break;
						}
						// With no active session, a reply for pendingSession joins it. It records
						// the pool, adds the player's card, makes the session active and opens
						// menu 20 with filter 0.
						if (itemId85 == pendingSession) {
							lastItemKind = poolId85;
							if (poolId85 == 0) {
								Selection selection = new Selection(
										currentLevelId, personNickName,
										budget, false, false, flagK,
										direction, selectedX,
										currentCount2, baseHealth);
								backpackA.addElement(selection);
								activeSession = itemId85;
								filterMode = 0;
								tutorialDone = true;
								openMenu(20);
								tutorialDone = false;
								return;
							}
							if (poolId85 == 1) {
								Selection selection = new Selection(
										currentLevelId, personNickName,
										budget, false, false, flagK,
										direction, selectedX,
										currentCount2, baseHealth);
								backpackB.addElement(selection);
								activeSession = itemId85;
								filterMode = 0;
								tutorialDone = true;
								openMenu(20);
								tutorialDone = false;
								return;
							}
						}
						break;
					}
					boolean removeTile = false;
					// Codes 2, 3 and 5 show their own texts. Any other non-zero code shows text7
					// and also removes the tile of that session.
					switch (errCode) {
					case 2:
						messageBox.show(Texts.text8);
						break;
					case 3:
						messageBox.show(Texts.text9);
						break;
					case 5:
						messageBox.show(Texts.text10);
						break;
					default:
						messageBox.show(Texts.text7);
						removeTile = true;
						break;
					}
					if (removeTile) {
						// Removes only the first Tile whose sessionId matches. chatList must not
						// be null here.
						for (int i = 0; i < chatList.size(); i++) {
							Tile tile;
							if ((tile = (Tile) chatList
									.elementAt(i)).sessionId == itemId85) {
								chatList.removeElementAt(i);
								// Removing the last tile resets the selection to none.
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
					// Another participant's card. It is added only when unitId is 0 and heroId86
					// matches the active session. Side 0 goes to backpackA and side 1 to
					// backpackB, with other sides ignored.
					int heroId86 = unnamed.ParamCodec.getInt(hashtable, 0);
					int side86 = unnamed.ParamCodec.getInt(hashtable, 1);
					int unitId = unnamed.ParamCodec.getInt(hashtable, 2);
					int ownerId = unnamed.ParamCodec.getInt(hashtable, 3);
					int type86 = unnamed.ParamCodec.getInt(hashtable, 4);
					String caption86 = unnamed.ParamCodec.getString(
							hashtable, 5);
					boolean valuedGoal = unnamed.ParamCodec.getBoolean(
							hashtable, 6);
					// The points value defaults to 0 when key 7 is absent.
					int pointsValue86 = 0;
					if (unnamed.ParamCodec.containsParam(hashtable, 7)) {
						pointsValue86 = unnamed.ParamCodec.getInt(hashtable,
								7);
					}
					if (unitId == 0 && heroId86 == activeSession) {
						if (side86 == 0) {
							Selection selection = new Selection(ownerId, caption86,
									type86, false, false, valuedGoal, 0, 0, 0,
									pointsValue86);
							backpackA.addElement(selection);
							if (filterMode == 0 && selectedIndex == 0) {
								selectedIndex = 1;
							}
							return;
						}
						if (side86 == 1) {
							Selection selection = new Selection(ownerId, caption86,
									type86, false, false, valuedGoal, 0, 0, 0,
									pointsValue86);
							backpackB.addElement(selection);
							if (filterMode == 1 && selectedIndex == 0) {
								selectedIndex = 1;
							}
						}
					}
					break;
				}
				case 88: {
					// Removes a card from the active session: backpackA is searched first, then
					// backpackB.
					int playerId88 = unnamed.ParamCodec.getInt(hashtable, 0);
					int cardId88 = unnamed.ParamCodec.getInt(hashtable, 1);

					if (playerId88 == activeSession) {
						boolean found88 = false;
						for (int i = 0; i < backpackA.size(); i++) {
							Selection s;
							if ((s = (Selection) backpackA
									.elementAt(i)).id == cardId88) {
								found88 = true;
								backpackA.removeElementAt(i);
								break;
							}
						}
						if (!found88) {
							for (int i = 0; i < backpackB.size(); i++) {
								Selection s;
								if ((s = (Selection) backpackB
										.elementAt(i)).id == cardId88) {
									backpackB.removeElementAt(i);
									// Removing the current item from backpackB ends the special
									// state and sets animState2 to 2.
									if (currentItemId == cardId88) {
										hasSpecial = false;
										animState2 = 2;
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
					int heroId89;
					// Round start for the active session. The change log is cleared, state reset,
					// the controller activated, pending battle events dropped and menu 15 opened.
					if ((heroId89 = unnamed.ParamCodec.getInt(
							hashtable, 0)) == activeSession) {
						mapSeed = unnamed.ParamCodec.getInt(
								hashtable, 1);
						activeCount = unnamed.ParamCodec.getInt(
								hashtable, 2);
						savedName = null;
						clearState();
						controller.active = true;
						actionQueue.removeAllElements();
						actionCount = 0;
						openMenu(15);
					}
					break;
				}
				case 90: {
					int heroId90;
					// Full card description for the active session, with stats read from keys 6 to
					// 17.
					if ((heroId90 = unnamed.ParamCodec.getInt(
							hashtable, 0)) == activeSession) {
						int line90 = unnamed.ParamCodec.getInt(
								hashtable, 1);
						int itemId90 = unnamed.ParamCodec.getInt(
								hashtable, 2);
						String name90 = unnamed.ParamCodec.getString(
								hashtable, 3);
						int status90 = unnamed.ParamCodec.getInt(
								hashtable, 4);
						boolean max90 = unnamed.ParamCodec.getBoolean(
								hashtable, 5);
						int hp = unnamed.ParamCodec.getInt(
								hashtable, 6);
						int armor90 = unnamed.ParamCodec.getInt(
								hashtable, 7);
						int cnt90 = unnamed.ParamCodec.getInt(
								hashtable, 8);
						int atk = unnamed.ParamCodec.getInt(
								hashtable, 9);
						int maxAtk = unnamed.ParamCodec.getInt(
								hashtable, 10);
						int rng = unnamed.ParamCodec.getInt(
								hashtable, 11);
						int spd = unnamed.ParamCodec.getInt(
								hashtable, 12);
						int jmp90 = unnamed.ParamCodec.getInt(
								hashtable, 13);
						int rcl = unnamed.ParamCodec.getInt(
								hashtable, 14);
						int abl1 = unnamed.ParamCodec.getInt(
								hashtable, 15);
						int abl2 = unnamed.ParamCodec.getInt(
								hashtable, 16);
						int cst = unnamed.ParamCodec.getInt(
								hashtable, 17);
						// Key 18 is read and its value discarded.
						unnamed.ParamCodec.getBoolean(hashtable, 18);
						boolean hasPrice = unnamed.ParamCodec.getBoolean(
								hashtable, 19);
						int price = 0;
						if (hasPrice) {
							price = unnamed.ParamCodec.getInt(hashtable,
									20);
						}
						// A negative price counts as no price. For example, hasPrice true with
						// price -1 leaves the card without a beast.
						if (hasPrice && price < 0) {
							hasPrice = false;
						}
						int ppp = 0;
						if (unnamed.ParamCodec.containsParam(hashtable, 21)) {
							ppp = unnamed.ParamCodec.getInt(hashtable, 21);
						}
						int color = unnamed.ParamCodec.getInt(hashtable, 22);

						Selection selection = new Selection(itemId90, name90,
								status90, false, false, max90, hp,
								armor90, cnt90, atk, maxAtk, rng, spd, jmp90,
								rcl, abl1, abl2, cst, ppp, color);
						if (hasPrice) {
							selection.hasBeast = true;
							selection.beastId = price;
						}
						// A priced card reuses the icon of a card with the same beastId, searching
						// backpackA and then backpackB. Only when neither has one is the icon
						// loaded at price - 1.
						if (hasPrice) {
							// reuse an already loaded icon of the same beast
							boolean foundIcon = false;
							for (int i = 0; i < backpackA.size(); i++) {
								Selection existing;
								if ((existing = (Selection) backpackA
										.elementAt(i)).hasBeast
										&& existing.beastId == selection.beastId
										&& existing.icon != null) {
									selection.icon = existing.icon;
									foundIcon = true;
									break;
								}
							}
							if (!foundIcon) {
								for (int i = 0; i < backpackB.size(); i++) {
									Selection existing;
									if ((existing = (Selection) backpackB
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
							// Unpriced cards use one of the two fallback icons, chosen by max90.
							selection.icon = guiImages[max90 ? 0
									: 1];
						}
						// line90 0 goes to backpackA; any other value goes to backpackB.
						if (line90 == 0) {
							backpackA.addElement(selection);
							return;
						}
						backpackB.addElement(selection);
					}
					break;
				}
				case 91: {
					int heroId91;
					// Action choice for the active session. A reply for the player's own card sets
					// confirmed, and any other card sets currentItemId, savedW and savedV.
					if ((heroId91 = unnamed.ParamCodec.getInt(
							hashtable, 0)) == activeSession) {
						int cardId91 = unnamed.ParamCodec.getInt(
								hashtable, 1);
						boolean hasSpecial91 = unnamed.ParamCodec
								.getBoolean(hashtable, 2);
						int abl1_91 = unnamed.ParamCodec.getInt(
								hashtable, 3);
						int abl2_91 = unnamed.ParamCodec.getInt(
								hashtable, 4);
						if (cardId91 == currentLevelId) {
							confirmed = hasSpecial91;
							actionCount++;
						} else {
							currentItemId = cardId91;
							actionCount++;
							savedW = abl1_91;
							savedV = abl2_91;
						}
						// Two replies of either kind trigger applySelection, unless animState2 is
						// 3. For example, own card then opponent gives counts 1 and 2, then it
						// applies and resets to 0. While animState2 is 3 the count keeps growing.
						if (actionCount >= 2 && animState2 != 3) {
							applySelection();
							actionCount = 0;
						}
					}
					break;
				}
				case 93: {
					int heroId93;
					if ((heroId93 = unnamed.ParamCodec.getInt(
							hashtable, 0)) == activeSession) {
						int index2 = unnamed.ParamCodec.getInt(
								hashtable, 1);
						int armor2 = unnamed.ParamCodec.getInt(
								hashtable, 2);
						int cardCount = unnamed.ParamCodec.getInt(
								hashtable, 3);
						int attack2 = unnamed.ParamCodec.getInt(
								hashtable, 4);
						int bounty = unnamed.ParamCodec.getInt(
								hashtable, 5);
						boolean isLastInBatch = unnamed.ParamCodec
								.getBoolean(hashtable, 6);
						// Optional keys 7 to 10 default to 0 or false.
						int missType = 0;
						boolean missResult = false;
						int damage = 0;
						int slotIndex = 0;
						if (unnamed.ParamCodec.containsParam(hashtable, 7)) {
							missType = unnamed.ParamCodec.getInt(hashtable,
									7);
						}
						if (unnamed.ParamCodec.containsParam(hashtable, 8)) {
							missResult = unnamed.ParamCodec.getBoolean(
									hashtable, 8);
						}
						if (unnamed.ParamCodec.containsParam(hashtable, 9)) {
							damage = unnamed.ParamCodec.getInt(hashtable,
									9);
						}
						if (unnamed.ParamCodec.containsParam(hashtable, 10)) {
							slotIndex = unnamed.ParamCodec.getInt(hashtable,
									10);
						}
						// An event with cardCount 0 or less is dropped.
						if (cardCount > 0) {
							LayoutParams job = new LayoutParams(this, index2,
									armor2, cardCount, attack2, bounty,
									isLastInBatch, missType, missResult,
									damage, slotIndex);

							// While animState2 is 3, events only queue. Otherwise an empty queue
							// plays the event at once. A non-empty queue appends the event and
							// plays the oldest one, so order is kept: with queue [a] and new b, a
							// plays and [b] remains.
							if (animState2 != 3) {
								if (actionQueue.size() == 0) {
									addMessage(job.index, job.armor,
											job.cardCount, job.attack, job.bounty,
											job.lastInBatch, job.missType, job.missResult,
											job.damage, job.slot);
									return;
								}
								actionQueue.addElement(job);
								job = (LayoutParams) actionQueue
										.elementAt(0);
								actionQueue.removeElementAt(0);
								addMessage(job.index, job.armor,
										job.cardCount, job.attack, job.bounty,
										job.lastInBatch, job.missType, job.missResult,
										job.damage, job.slot);
								return;
							}
							actionQueue.addElement(job);
						}
					}
					break;
				}
				case 94: {
					int heroId94;
					// End of battle for the active session. In demo mode, reward B is added to
					// highCount and reward A to pageIndex.
					if ((heroId94 = unnamed.ParamCodec.getInt(
							hashtable, 0)) == activeSession) {
						demoMode = unnamed.ParamCodec.getBoolean(
								hashtable, 1);
						if (demoMode) {
							bonusRewardA = unnamed.ParamCodec.getInt(
									hashtable, 2);
							bonusRewardB = unnamed.ParamCodec.getInt(
									hashtable, 3);
							highCount += bonusRewardB;
							pageIndex += bonusRewardA;
						}
						// autoBattle is set in every case. showIntro runs only when animState2 is
						// not 3.
						autoBattle = true;
						if (animState2 != 3) {
							showIntro();
						}
					}
					break;
				}
				case 95: {
					// Card flags update. The card is looked up with findSubItem first, then
					// findMainItem.
					int itemId95 = unnamed.ParamCodec.getInt(hashtable, 0);
					int handCount = unnamed.ParamCodec.getInt(hashtable, 1);
					int category = unnamed.ParamCodec.getInt(hashtable, 2);
					boolean glowing = unnamed.ParamCodec.getBoolean(
							hashtable, 3);
					boolean nullified = unnamed.ParamCodec.getBoolean(
							hashtable, 4);
					boolean stolen = unnamed.ParamCodec.getBoolean(
							hashtable, 5);
					Selection updated;
					if ((updated = findSubItem(itemId95)) == null) {
						updated = findMainItem(itemId95);
					}
					if (updated != null) {
						updated.handCount = handCount;
						updated.category = category;
						updated.glowing = glowing;
						updated.nullified = nullified;
						updated.stolen = stolen;
					}
					// For the player's own card, the flags are also copied into dirty, built and
					// hasSpear.
					if (itemId95 == currentLevelId) {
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
						Clock.reset(clock);
						pushCategoriesToEngine();
						animation.selectByKind(1);
						openMenu(8);
					}
					activeSession = unnamed.ParamCodec.getInt(hashtable,
							0);
					// busy is cleared only when the new session id is 0.
					if (activeSession == 0) {
						busy = false;
						break;
					}
					return;
				case 97: {
					// Overwrites budget, baseHealth, levelY and levelZ with no cap check.
					int val97 = unnamed.ParamCodec.getInt(hashtable, 0);
					int val2 = unnamed.ParamCodec.getInt(hashtable, 1);
					int mult1 = unnamed.ParamCodec.getInt(hashtable, 2);
					int mult2 = unnamed.ParamCodec.getInt(hashtable, 3);
					budget = val97;
					baseHealth = val2;
					levelY = mult1;
					levelZ = mult2;
					break;
				}
				case 98: {
					// Sets nullified and glowing on the card, searching findSubItem and then
					// findMainItem. An unknown id is ignored.
					int itemId98 = unnamed.ParamCodec.getInt(hashtable, 0);
					boolean pulled = unnamed.ParamCodec.getBoolean(hashtable,
							1);
					boolean clicked = unnamed.ParamCodec.getBoolean(hashtable,
							2);
					Selection button2;
					if ((button2 = findSubItem(itemId98)) == null) {
						button2 = findMainItem(itemId98);
					}
					if (button2 != null) {
						button2.nullified = pulled;
						button2.glowing = clicked;
					}
					break;
				}
				case 99:
					// Ends the special state; a later message 91 can then apply a selection again.
					hasSpecial = false;
					animState2 = 2;
					break;
				case 101: {
					// Direct casts: keys 0 to 2 must be Integer, String and Byte, and key 4 must
					// be an Integer. The value of key 3 is not used.
					int idVal101 = ((Integer) hashtable
							.get(new Byte((byte) 0))).intValue();
					String text101 = (String) hashtable
							.get(new Byte((byte) 1));
					byte levelValue101 = ((Byte) hashtable
							.get(new Byte((byte) 2))).byteValue();
					hashtable.get(new Byte((byte) 3));
					((Integer) hashtable.get(new Byte((byte) 4))).intValue();
					int clothesID101 = 0;
					if (unnamed.ParamCodec.containsParam(hashtable, 5)) {
						clothesID101 = unnamed.ParamCodec.getInt(
								hashtable, 5);
					}
					int presentationID101 = 0;
					if (unnamed.ParamCodec.containsParam(hashtable, 6)) {
						presentationID101 = unnamed.ParamCodec.getInt(
								hashtable, 6);
					}

					chatPanel.addEntry(idVal101, text101,
							levelValue101, clothesID101, presentationID101);

					// When both exist, the entity's kind is copied into the new panel entry's
					// flag.
					Entity entity = findItem(idVal101);
					ItemRecord record = chatPanel.findEntry(idVal101);
					if (entity != null && record != null) {
						record.flag = entity.kind;
					}
					break;
				}
				case 103: {
					// Removes the panel entry with this id.
					int idVal103 = ((Integer) hashtable
							.get(new Byte((byte) 0))).intValue();

					chatPanel.removeEntry(idVal103);
					break;
				}
				case 105: {
					// Chat line. The sender is looked up in the panel first, and as an entity only
					// when the panel has no entry.
					int idFromVal105 = ((Integer) hashtable
							.get(new Byte((byte) 0))).intValue();
					int idToVal105 = ((Integer) hashtable
							.get(new Byte((byte) 1))).intValue();
					byte typeVal105 = ((Byte) hashtable
							.get(new Byte((byte) 2))).byteValue();
					String textVal105 = (String) hashtable
							.get(new Byte((byte) 3));

					ItemRecord fromItem = chatPanel
							.findEntry(idFromVal105);

					Entity fromEntity = null;
					if (fromItem == null) {
						fromEntity = findItem(idFromVal105);
					}

					ItemRecord toItem = null;
					Entity toEntity = null;

					// The receiver is looked up only for type 1 messages, again panel first, then
					// entity.
					if (typeVal105 == 1 && (toItem = chatPanel
							.findEntry(idToVal105)) == null) {
						toEntity = findItem(idToVal105);
					}

					chatPanel.addMessage(idFromVal105,
							idToVal105, typeVal105, textVal105,
							fromItem, fromEntity, toItem, toEntity);
					break;
				}
				case 106: {
					// Only the byte at key 0 is kept; key 1 is read and discarded.
					byte idVal106 = unnamed.ParamCodec.getByte(hashtable, 0);
					unnamed.ParamCodec.getInt(hashtable, 1);

					selectedIndex2 = idVal106;
					break;
				}
				case 109: {
					boolean isLastContact;
					// Contact list stream; the end marker only clears busy.
					if (isLastContact = unnamed.ParamCodec.getBoolean(hashtable, 0)) {
						busy = false;
						return;
					}
					String contactName = unnamed.ParamCodec.getString(hashtable, 1);
					int minutesAgo = unnamed.ParamCodec.getInt(hashtable, 2);
					long lastSeen = unnamed.ParamCodec.getLong(hashtable, 3);
					String seenText = Texts.lastSeenLongAgoText;
					// 0 minutes shows "now" and 1 to 59 shows minutes. 60 or more shows whole
					// hours, so 135 gives 2. A negative value keeps the long-ago text.
					if (minutesAgo == 0) {
						seenText = Texts.lastSeenNowText;
					} else if (minutesAgo > 0 && minutesAgo < 60) {
						seenText = unnamed.Button.replace(Texts.lastSeenMinutesText, "%", "" + minutesAgo);
					} else if (minutesAgo >= 60) {
						seenText = unnamed.Button.replace(Texts.lastSeenHoursText, "%", "" + (minutesAgo / 60));
					}
					String dateText = formatDate(lastSeen);
					ContactEntry contact = new ContactEntry(this, contactName, seenText, dateText);
					listEntries.addElement(contact);
					if (selectedIndex == 0) {
						selectedIndex = 1;
					}
					break;
				}
				case 110: {
					// Only kind 0 is handled. The status is copied to both the entity and the
					// panel entry, each if found.
					int itemId110 = unnamed.ParamCodec.getInt(hashtable, 0);
					int kind110 = unnamed.ParamCodec.getInt(hashtable, 1);
					int status110 = unnamed.ParamCodec.getInt(hashtable, 2);
					if (kind110 == 0) {
						Entity entity = findItem(itemId110);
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
					// A positive mapId opens a unit view; 0 or less only clears busy.
					int mapId;
					if ((mapId = unnamed.ParamCodec.getInt(
							hashtable, 0)) > 0) {
						int x = unnamed.ParamCodec.getInt(hashtable, 1);
						int y = unnamed.ParamCodec.getInt(hashtable, 2);
						int unitType = unnamed.ParamCodec.getInt(
								hashtable, 3);
						int facing = unnamed.ParamCodec.getInt(
								hashtable, 4);
						unnamed.ParamCodec.getInt(hashtable, 5);
						unnamed.ParamCodec.getInt(hashtable, 6);
						String mapName = unnamed.ParamCodec.getString(
								hashtable, 7);
						// Equipment counters and part sprites are cleared before the new view.
						// bodySprite is not cleared here.
						experience = 0;
						keyCount = 0;
						coinCount2 = 0;
						ammoCount = 0;
						gemCount = 0;
						agility = 0;
						boostCount = 0;
						moveCount = 0;
						hairSprite = null;
						armorSprite1 = null;
						helmetSprite1 = null;
						legSprite1 = null;
						bootSprite1 = null;
						shoulderSprite1 = null;
						armedSprite1 = null;
						swordSprite1 = null;
						shieldSprite1 = null;
						mapTitle = mapName;
						loadBeast(mapId);
						animState = 0;
						currentCount = unitType;
						enemyMaxHp = facing;
						// Position and unit fields are kept in fields that the player view of
						// message 123 also uses.
						hitRate = x;
						bottomOffset = y;
						leftOffset = mapId;
						// Maps 1 and 2 equip slots 7 and 8 with a model number equal to the map
						// id.
						if (mapId == 1) {
							loadEquipment(7, true, 1, true, true, 0);
							loadEquipment(8, true, 1, true, true, 0);
						} else if (mapId == 2) {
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
							hashtable, 0)) > 0) {
						viewedPlayerId = playerId;
						byte z = unnamed.ParamCodec.getByte(
								hashtable, 1);
						boolean gender = unnamed.ParamCodec.getBoolean(
								hashtable, 2);
						int j = unnamed.ParamCodec.getInt(hashtable,
								3);
						int k = unnamed.ParamCodec.getInt(hashtable,
								4);
						short i2 = unnamed.ParamCodec.getShort(
								hashtable, 5);
						int maxLives = unnamed.ParamCodec.getInt(
								hashtable, 6);
						String viewName = unnamed.ParamCodec.getString(
								hashtable, 7);
						byte breastId = unnamed.ParamCodec.getByte(
								hashtable, 8);
						slot = unnamed.ParamCodec.getInt(hashtable,
								9);
						column = unnamed.ParamCodec.getInt(
								hashtable, 10);
						row = unnamed.ParamCodec.getInt(hashtable, 11);
						experience = unnamed.ParamCodec.getInt(
								hashtable, 12);
						keyCount = unnamed.ParamCodec.getInt(
								hashtable, 13);
						coinCount2 = unnamed.ParamCodec.getInt(
								hashtable, 14);
						ammoCount = unnamed.ParamCodec.getInt(
								hashtable, 15);
						gemCount = unnamed.ParamCodec.getInt(
								hashtable, 16);
						agility = unnamed.ParamCodec.getInt(
								hashtable, 17);
						boostCount = unnamed.ParamCodec.getInt(
								hashtable, 18);
						moveCount = unnamed.ParamCodec.getInt(
								hashtable, 19);
						boostLevel = unnamed.ParamCodec.getInt(hashtable, 20);
						coinCount = z;
						extra = breastId;
						// All part sprites are cleared first, so parts the player lacks do not
						// carry over from the previous view.
						bodySprite = null;
						hairSprite = null;
						armorSprite1 = null;
						helmetSprite1 = null;
						legSprite1 = null;
						bootSprite1 = null;
						shoulderSprite1 = null;
						armedSprite1 = null;
						swordSprite1 = null;
						shieldSprite1 = null;
						mapTitle = viewName;
						bodySprite = loadPersSprite(z,
								gender);
						animState = 0;
						currentCount = j;
						enemyMaxHp = k;
						hitRate = i2;
						bottomOffset = maxLives;
						// Each part is loaded only when its model id is positive.
						if (extra > 0) {
							hairSprite = loadHearSprite(gender,
									extra);
						}
						if (experience > 0) {
							loadEquipment(1, gender,
									experience, false, true, 0);
						}
						if (keyCount > 0) {
							loadEquipment(2, gender, keyCount,
									false, true, 0);
						}
						if (coinCount2 > 0) {
							loadEquipment(3, gender,
									coinCount2, false, true, 0);
						}
						if (ammoCount > 0) {
							loadEquipment(4, gender,
									ammoCount, false, true, 0);
						}
						if (gemCount > 0) {
							loadEquipment(5, gender, gemCount,
									false, true, 0);
						}
						if (agility > 0) {
							loadEquipment(6, gender, agility,
									false, true, 0);
						}
						if (moveCount > 0) {
							loadEquipment(8, gender,
									moveCount, false, true, 0);
						}
						// Slot 7 is loaded last and sets animState to boostLevel * 8. For example,
						// level 2 gives 16.
						if (boostCount > 0) {
							animState = boostLevel << 3;
							loadEquipment(7, gender,
									boostCount, false, true, 0);
						}
						busy = false;
						reopenMenu(33);
						return;
					}
					busy = false;
					break;
				}
				case 125:
					// originalTitle and bodyText2 get the same text here. Message 134 updates only
					// bodyText2, so originalTitle keeps this value.
					worldId = unnamed.ParamCodec.getInt(hashtable, 0);
					originalTitle = bodyText2 = unnamed.ParamCodec.getString(
							hashtable, 1);
					worldImage = loadBuildingFaceIcon(worldId - 1);
					busy = false;
					break;
				case 126: {
					// The category is added to both activeItems and backupItems, creating either
					// list on first use.
					int catId = unnamed.ParamCodec.getInt(hashtable, 0);
					String catName = unnamed.ParamCodec.getString(
							hashtable, 1);
					Unit category = new Unit(catId, catName);
					if (activeItems == null) {
						activeItems = new Vector();
					}
					if (backupItems == null) {
						backupItems = new Vector();
					}
					activeItems.addElement(category);
					backupItems.addElement(category);
					break;
				}
				case 128: {
					// Same as message 61, except the icons are food icons at modelId - 1.
					Hashtable[] entries128 = (Hashtable[]) unnamed.ParamCodec
							.getParam(hashtable, 0);
					buildQueue.removeAllElements();
					for (int i = 0; i < entries128.length; i++) {
						Item entry;
						(entry = new Item(
								entries128[i]))
								.cost = ((Integer) unnamed.ParamCodec
								.getParam(
										entries128[i],
										7)).intValue();
						entry.costGold = ((Integer) unnamed.ParamCodec.getParam(
								entries128[i], 8)).intValue();
						entry.icon = loadFoodIcon(entry.modelId - 1);

						buildQueue.addElement(entry);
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
					title2 = null;
					optionOne = null;
					captionA = null;
					messageText = null;
					nameText = null;
					hint = null;
					messageBox.show(Texts.text173);
					break;
				case 133: {
					// Adds the category to activeItems only; backupItems is left unchanged.
					int catId133 = unnamed.ParamCodec.getInt(
							hashtable, 0);
					String catName133 = unnamed.ParamCodec.getString(
							hashtable, 1);
					Unit category133 = new Unit(catId133, catName133);
					if (activeItems == null) {
						activeItems = new Vector();
					}
					activeItems.addElement(category133);
					break;
				}
				case 134:
					worldId = unnamed.ParamCodec.getInt(hashtable, 0);
					bodyText2 = unnamed.ParamCodec
							.getString(hashtable, 1);
					worldImage = loadBuildingFaceIcon(worldId - 1);
					busy = false;
					break;
				case 136: {
					// On success, an upgrade with this id is removed if present and the scroll
					// animation restarts.
					int taskId2 = unnamed.ParamCodec.getInt(
							hashtable, 0);
					boolean success136;
					if (success136 = unnamed.ParamCodec.getBoolean(
							hashtable, 1)) {
						if (findUpgradeById(taskId2) != null) {
							removeUpgradeById(taskId2);
						}
						scrollStartTime = System.currentTimeMillis();
						frameTicks = 0;
						scrollDirection = 1;
					}
					busy = false;
					break;
				}
				case 138:
					// On success, the background and background part are loaded before menu 38
					// opens.
					if (unnamed.ParamCodec.getBoolean(hashtable, 0)) {
						targetPlayer = unnamed.ParamCodec.getInt(
								hashtable, 1);
						targetGroup = unnamed.ParamCodec.getInt(
								hashtable, 2);
						loadBuildingBack(targetPlayer);
						loadBuildingBackPart(targetGroup);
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
							hashtable, 0);
					int time = unnamed.ParamCodec
							.getInt(hashtable, 1);
					int itemId = unnamed.ParamCodec.getInt(
							hashtable, 2);
					int status = unnamed.ParamCodec.getInt(
							hashtable, 3);
					boolean last140 = unnamed.ParamCodec.getBoolean(
							hashtable, 4);
					if (itemId > 0 || status > 0) {
						SpriteFrame focused = new SpriteFrame(
								this, taskId3, time, itemId, status);
						if (itemId > 0) {
							focused.icon = loadBeastIcon(itemId - 1);
						}
						enemyList.addElement(focused);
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

}
