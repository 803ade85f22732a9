/*
 * Turns key presses on the in-game selection menu into actions. Next and previous keys move the
 * menu cursor to the nearest item that is unlocked and selectable, wrapping past either end. A
 * confirm key reads the action number of the button under the cursor and dispatches on it: it may
 * rebuild the menu, switch the list being browsed, open a form or message box, or set shared
 * fields such as inputLength, selectedRow and lastChoice and then call sendEvent. Those fields
 * must be set before sendEvent runs, because that is the only way this method passes values to it.
 * After dispatch the menu leaves selection mode unless the action rebuilt it in place, and the
 * right soft key leaves selection mode without running any action.
 */
package Game;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.ListMenu;
import unnamed.Listener;
import unnamed.NetworkClient;

// This file shows one part of the GameScreen2 class: the handling of menu selection and the
// screen changes that follow from the chosen entry. Members declared in other parts that this part uses:
//   void resetTimers()
//   activateSelected()
//   openMenu(int)
//   populateCategories()
//   loadBattleGui()
//   reopenMenu(int)
//   void sendEvent(int)
//   void showListForm(int, String, String, String, String, String, Vector, int)
//   void showInputForm(int, String, String, String, String, int, boolean)
final class GameScreen2 implements Listener, CommandListener {

   private Canvas canvas;

   private Font font;
   private Font fontSmallBold;
   private Date startDate;
   private Calendar calendar;
   private int frameCount;
   private long lastTickTime;
   private Image cursorImage;
   NetworkClient hud;
   /**
    * Checked against freezeTicks before the list forms of actions 4, 7 and 8 open, and against
    * burnTicks before the input forms of actions 35, 46 and 50. When it is below the threshold, a
    * message showing the required amount appears instead of the form.
    */
   private int budget;
   /**
    * Action 2 starts the ServerJoinTask thread only when this is non-empty; otherwise it shows a
    * message.
    */
   private String nickName;
   private String titleText;
   private String title2;
   private String captionA;
   private String messageText;
   private String nameText;
   private String hint;
   /**
    * Limit used by action 12: the request is sent only while items.size() - scrollOffset3 is below
    * this value.
    */
   private int gold;
   private int limit;
   /**
    * Subtracted from items.size() in action 12's room check. For example, with 10 items, an offset
    * of 2 and a limit of 9, 8 < 9 lets event 62 be sent.
    */
   private int scrollOffset3;
   /**
    * Set to 1 every time actions 14, 15 and 28 store an entry in panel and open a confirmation
    * box.
    */
   private int capacity;
   /**
    * Entry chosen by actions 14, 15 and 28 before a confirmation box is shown. It is read back
    * once the box is answered.
    */
   private GameStateScreen panel;
   /**
    * In action 16 this picks between routing by slot (when false) and allowing only slot 5 (when
    * true). In action 21 a true value skips the 30 second wait.
    */
   private boolean isBusy;
   /**
    * Built by action 59 to edit a quest entry. It is shown through Display.setCurrent and replaces
    * the canvas until a command comes back.
    */
   Form mainForm;
   TextField nameField;
   /**
    * Its focused entry supplies the target id and name for the chat and target actions whenever
    * screenId is not 27.
    */
   private Battlefield chatPanel;
   private int bonus1;
   private int bonus3;
   private int bonus5;
   private int bonus8;
   /**
    * List shown while listKind is 1. Action 12 also scans it for duplicates and uses its size in
    * the room check.
    */
   private Vector items;
   /**
    * Source of the entry picked by actions 14 and 15, indexed by selectedIndex - 1.
    */
   private Vector armorList;
   /**
    * List shown while listKind is 2. Action 55 also picks its pending item from here.
    */
   private Vector accessoryList;
   /**
    * List shown while listKind is 3. Actions 28 and 71 read the selected entry from it.
    */
   private Vector dropEvents;
   private Vector badgeEntries;
   /**
    * Actions 16 and 55 edit its items by kind number: 14 is added after a clear, and the text of
    * kind 9 is replaced.
    */
   private ListMenu animation;
   private int anchorX;
   private int anchorY;
   private int battleTick;
   private Vector iconList;
   /**
    * Start of the 30 second wait in action 21. The action is refused until 30000 ms have passed
    * since this time, unless isBusy is set.
    */
   private long loadTimeMs;
   private int pendingAdFlag;
   private int animFrame;
   private String inputText2;
   /**
    * Target id handed to the forms and events. It is set from a focused chat entry, the current
    * stage, a message sender or colour, or to 0 for public text.
    */
   private int inputLength;
   /**
    * Value paired with event 107 and event 108. Actions 36 to 45 set it to 0, 1, 5, 15, 30, 60,
    * 180, 720, 1440 or -1, and action 108 sets it to -1.
    */
   private int selectedRow;
   /**
    * List the next and previous keys move over. The confirm key reads the action of the button at
    * its cursor.
    */
   private SelectionList menu;
   private Button labelButton1;
   private Button labelButton8;
   private Button labelButton9;
   private Button option37;
   private Button option38;
   private Button option39;
   private Button option40;
   private Button option41;
   private Button option42;
   private Button option43;
   private Button option44;
   private Button option36;
   private Button option9;
   private Button option10;
   private Button option11;
   private Button option3;
   private Button equipButton;
   private Button dropButton;
   private Button buyButton;
   private Button option56;
   private Button option57;
   private Button option58;
   private Button iconPicture;
   private Button firstButton;
   private Button leftEntry;
   private Button option62;
   private Button confirmButton2;
   private Button equipSlotButton;
   private Button option75;
   /**
    * When this is 27, target actions take their id from currentStage. Otherwise they take it from
    * chatPanel.focused.
    */
   private int screenId;
   /**
    * Action 12 runs its duplicate and room checks only when this is between 1 and 8. Any other
    * value sends event 62 at once.
    */
   private int pendingState;
   private Vector buildQueue;
   private Vector buffList;
   private Vector detailEntries;
   private Vector enemyList;
   private Vector friendList;
   TextPanel messageBox;
   /**
    * One-based position in whichever list is on screen, where 0 means nothing is selected. Entries
    * are always read at selectedIndex - 1, so a list switch sets it to 1 if that list has entries
    * and to 0 if not.
    */
   private int selectedIndex;
   /**
    * Reset together with scrollStartTime, frameTicks and scrollDirection whenever the visible list
    * changes, so scrolling restarts from the top moving forward.
    */
   private int scrollOffset2;
   private int frameTicks;
   private int scrollDirection;
   private long scrollStartTime;
   private int currentItemId;
   private int activeSession;
   /**
    * Set by action 31 from the selected Tile's sourceX just before event 84 is sent.
    */
   private int pendingSession;
   private Vector chatList;
   /**
    * Decremented by action 55 when a pending item is taken. The new count is written into the
    * animation text of kind 9.
    */
   private int activeCount;
   /**
    * Gate for action 55. It is cleared after one pick, so only one pending item is taken until
    * something sets it again.
    */
   private boolean animating;
   private GameStateScreen pendingItem;
   private ClothesItem infoPanel;
   /**
    * Selects which vector the item actions read: 1 is items, 2 is accessoryList, 3 is dropEvents.
    * Actions 9 to 11 rebuild the menu only when this value actually changes.
    */
   private int listKind;
   /**
    * Sub-view of the screen. Actions 23, 24, 27 and 76 to 79 switch it, and each one acts only if
    * its target value is not already set.
    */
   private int subState;
   /**
    * Set to 1 by action 56 and to 2 by action 57. Each time, lastChoice is given the same number
    * before event 77 is sent.
    */
   private int mode;
   private int cmdKind;
   private int savedFocus;
   private GameStateScreen selectedEntry;
   private String footerText;
   private int listIndex;
   private Vector filteredItems;
   private SmsMessage battleResult;
   /**
    * Reference time for action 51. The difference is taken as an absolute value, so a time on
    * either side of the clock counts.
    */
   private long messageTime;
   private Vector entryList;
   private int pendingState2;
   /**
    * Budget threshold for the list forms of actions 4, 7 and 8. It is also the number inserted
    * into the refusal message.
    */
   private int freezeTicks;
   /**
    * Budget threshold for the input forms of actions 35, 46 and 50. It is also the number inserted
    * into their refusal message.
    */
   private int burnTicks;
   /**
    * Actions 56 and 57 put option58 at the top of the menu only while this is zero or more.
    */
   private int armorHp;
   /**
    * Target on screen 27. Actions that use it do nothing while it is null.
    */
   private Entity currentStage;
   /**
    * Value that events 18, 39, 77 and 139 read from the shared state. It is set to a fixed number,
    * -1, a chat channel or inputLength just before sendEvent.
    */
   private int lastChoice;
   private boolean isAdmin;
   private Vector questEntries;
   private Vector listEntries;
   private int mode3;
   private Vector messageTemplates;
   /**
    * Outer screen that provides the input state, the key-hold checks and resets, and the midlet
    * used to get the Display.
    */
   private final GameScreen gameScreen;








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
      if(this.gameScreen.input.isNextPressed() && (list = this.menu).items != null && list.items.size() > 0) {
         step = 0;
         int start = list.cursor;

         while(list.cursor + step < list.items.size()) {
            ++step;
            if(!list.isItemLocked(list.cursor + step) && list.isItemSelected(list.cursor + step)) {
               list.cursor += step;
               break;
            }
         }

         // If nothing later qualified, the cursor is unchanged, so wrap around and scan from index
         // 0 up to, but not including, the old cursor. If that also fails, the cursor stays where
         // it was.
         if(list.cursor == start) {
            for(step = 0; step < list.items.size() && step < list.cursor; ++step) {
               if(!list.isItemLocked(step) && list.isItemSelected(step)) {
                  list.cursor = step;
                  break;
               }
            }
         }
      }

      // On a previous press, mirror the forward search: step back from the cursor and stop at the
      // first item that is unlocked and selectable.
      if(this.gameScreen.input.isPrevPressed() && (prevList = this.menu).items != null && prevList.items.size() > 0) {
         step = 0;
         int start = prevList.cursor;

         while(prevList.cursor - step >= 0) {
            ++step;
            if(!prevList.isItemLocked(prevList.cursor - step) && prevList.isItemSelected(prevList.cursor - step)) {
               prevList.cursor -= step;
               break;
            }
         }

         // Wrap from the last item down to just above the old cursor. The top-most qualifying item
         // wins, and the cursor stays put if there is none.
         if(prevList.cursor == start) {
            for(step = prevList.items.size() - 1; step > prevList.cursor; --step) {
               if(!prevList.isItemLocked(step) && prevList.isItemSelected(step)) {
                  prevList.cursor = step;
                  break;
               }
            }
         }
      }

      // Any of the three confirm keys runs the action of the highlighted button. resetKeys is
      // called before dispatch, and the right soft key handler below does the same.
      if(GameScreen.isKey5Held(this.gameScreen) || GameScreen.isFireHeld(this.gameScreen) || GameScreen.isLeftSoftHeld(this.gameScreen)) {
         GameScreen.resetKeys(this.gameScreen);
         // setSelecting at the end acts on this reference, the list that got the press, even if a
         // method called during dispatch assigns a different list to menu.
         SelectionList activeMenu = this.menu;
         SelectionList current;
         // The action is -1 when the list is empty or the cursor is out of range. No case matches
         // -1, so only the final setSelecting(false) runs.
         int action = (current = this.menu).items != null && current.cursor >= 0 && current.cursor < current.items.size()?((Button)current.items.elementAt(current.cursor)).action:-1;
         // Stays true for every action except 53, which rebuilds the menu in place and keeps it in
         // selection mode.
         boolean closeMenu = true;
         switch(action) {
         case 1:
            this.openMenu(5);
            break;
         case 2:
            if(this.nickName.equals("")) {
               this.messageBox.show(Texts.text87);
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
            // Example: with budget 4 and freezeTicks 5, the form stays closed and the message
            // shows 5. With budget 5 the public list form (kind 5) opens with empty text and
            // target 0.
            if(this.budget >= this.freezeTicks) {
               this.inputLength = 0;
               this.inputText2 = "";
               this.showListForm(5, Texts.text55, this.inputText2, Texts.text18, Texts.text19, Texts.text122, this.messageTemplates, 200);
            } else {
               this.messageBox.show(Button.replaceTag(Texts.text165, "%N%", "" + this.freezeTicks));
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

            this.chatPanel.firstVisible = 0;
            this.openMenu(10);
            break;
         case 7:
            if(this.chatPanel.focused != null) {
               if(this.budget >= this.freezeTicks) {
                  // Private variant: the focused entry's id becomes the target, its name goes into
                  // the title, and the form uses kind 6 rather than kind 5.
                  this.inputLength = this.chatPanel.focused.id;
                  this.inputText2 = "";
                  this.showListForm(6, Texts.text56 + " " + this.chatPanel.focused.name, this.inputText2, Texts.text18, Texts.text19, Texts.text122, this.messageTemplates, 200);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.text165, "%N%", "" + this.freezeTicks));
               }
            }
            break;
         case 8:
            if(this.chatPanel.focused != null) {
               if(this.budget >= this.freezeTicks) {
                  this.inputLength = 0;
                  // Public form kind 5 with target 0, but the text is prefilled with the focused
                  // name and a trailing space.
                  this.inputText2 = this.chatPanel.focused.name + " ";
                  this.showListForm(5, Texts.text55, this.inputText2, Texts.text18, Texts.text19, Texts.text122, this.messageTemplates, 200);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.text165, "%N%", "" + this.freezeTicks));
               }
            }
            break;
         case 9:
            // Actions 9, 10 and 11 each switch to one list kind and rebuild the menu with the
            // buttons that kind offers. Pressing the kind already shown does nothing, so the
            // cursor and scroll position are kept.
            if(this.listKind != 1) {
               this.menu.clear();
               this.menu.addItem(this.option3);
               this.menu.addItem(this.equipButton);
               this.menu.addItem(this.dropButton);
               this.menu.addItem(this.labelButton1);
               this.menu.addItem(this.option9);
               this.menu.addItem(this.option10);
               this.menu.addItem(this.option11);
               this.menu.resetCursor(0);
               this.selectedIndex = this.items.size() > 0?1:0;
               this.scrollOffset2 = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.listKind = 1;
            }
            break;
         case 10:
            if(this.listKind != 2) {
               this.menu.clear();
               this.menu.addItem(this.dropButton);
               this.menu.addItem(this.labelButton1);
               this.menu.addItem(this.option9);
               this.menu.addItem(this.option10);
               this.menu.addItem(this.option11);
               this.menu.resetCursor(0);
               this.selectedIndex = this.accessoryList.size() > 0?1:0;
               this.scrollOffset2 = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.listKind = 2;
            }
            break;
         case 11:
            if(this.listKind != 3) {
               this.menu.clear();
               this.menu.addItem(this.equipButton);
               this.menu.addItem(this.dropButton);
               this.menu.addItem(this.labelButton1);
               this.menu.addItem(this.option9);
               this.menu.addItem(this.option10);
               this.menu.addItem(this.option11);
               this.menu.resetCursor(0);
               this.selectedIndex = this.dropEvents.size() > 0?1:0;
               this.scrollOffset2 = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.listKind = 3;
            }
            break;
         case 12:
            int pendingState;
            // pendingState values 1 to 8 run a check before event 62. These checks read buildQueue
            // at selectedIndex - 1, so a queue entry must already be selected.
            if(((pendingState = this.pendingState) == 1 || pendingState == 2 || pendingState == 3 || pendingState == 4 || pendingState == 5 || pendingState == 6 || pendingState == 7 || pendingState == 8?1:0) != 0) {
               GameStateScreen item = (GameStateScreen)this.buildQueue.elementAt(this.selectedIndex - 1);
               boolean dup = false;

               // An item counts as already owned when both its type and its value match the queued
               // entry. The message then names the queued entry.
               for(int k = 0; k < this.items.size(); ++k) {
                  GameStateScreen old;
                  if((old = (GameStateScreen)this.items.elementAt(k)).type == item.type && old.value == item.value) {
                     dup = true;
                     break;
                  }
               }

               if(dup) {
                  this.messageBox.showTextWithGap(Button.replaceTag(Texts.text174, "%N%", item.name), 12);
               } else if(this.items.size() - this.scrollOffset3 < this.gold) {
                  this.sendEvent(62);
               } else {
                  this.messageBox.show(Texts.text1);
               }
            } else {
               this.sendEvent(62);
            }
            break;
         case 13:
            if(this.selectedIndex > 0) {
               GameStateScreen desc = (GameStateScreen)this.buildQueue.elementAt(this.selectedIndex - 1);
               this.messageBox.show(desc.name + "\n" + desc.description);
            }
            break;
         case 14:
            if(this.selectedIndex > 0) {
               // Actions 14 and 15 both store the chosen armour entry in panel with capacity 1 and
               // open a confirmation box, using box kinds 8 and 7. Only action 15 puts the name in
               // its text.
               this.panel = (GameStateScreen)this.armorList.elementAt(this.selectedIndex - 1);
               this.capacity = 1;
               this.messageBox.showTextWithGap(Texts.text100, 8);
            }
            break;
         case 15:
            if(this.selectedIndex > 0) {
               GameStateScreen desc = (GameStateScreen)this.armorList.elementAt(this.selectedIndex - 1);
               this.panel = desc;
               this.capacity = 1;
               this.messageBox.showTextWithGap(Button.replaceTag(Texts.text98, "%N%", desc.name), 7);
            }
            break;
         case 16:
            // Routes by the slot of the chosen icon entry when not busy. Slots 2 and 8 share one
            // path. Slots 6, 9 and 12 reset the timers and send an event, and 6 also clears
            // badgeEntries first so stale rows don't show.
            if(this.iconList.size() > 0 && this.selectedIndex > 0) {
               this.infoPanel = (ClothesItem)this.iconList.elementAt(this.selectedIndex - 1);
               if(!this.isBusy) {
                  if(this.infoPanel.slot == 3) {
                     this.openMenu(11);
                  } else if(this.infoPanel.slot == 4) {
                     this.openMenu(12);
                  } else if(this.infoPanel.slot == 6) {
                     this.badgeEntries.removeAllElements();
                     this.resetTimers();
                     this.openMenu(14);
                     this.sendEvent(73);
                  } else if(this.infoPanel.slot == 2) {
                     this.animation.clear();
                     this.animation.addItem(14, " " + Texts.text57 + " ");
                     this.openMenu(18);
                  } else if(this.infoPanel.slot == 8) {
                     this.animation.clear();
                     this.animation.addItem(14, " " + Texts.text57 + " ");
                     this.openMenu(18);
                  } else if(this.infoPanel.slot == 9) {
                     this.resetTimers();
                     this.openMenu(35);
                     this.sendEvent(124);
                  } else if(this.infoPanel.slot == 12) {
                     this.resetTimers();
                     this.sendEvent(137);
                  }
               } else if(this.infoPanel.slot == 5) {
                  this.resetTimers();
                  this.sendEvent(42);
               } else {
                  this.messageBox.show(Texts.text15);
               }
            }
            break;
         case 19:
            this.sendEvent(76);
            break;
         case 20:
            // The bounds check keeps selectedIndex - 1 inside badgeEntries before event 120 is
            // sent.
            if(this.selectedIndex > 0 && this.selectedIndex <= this.badgeEntries.size()) {
               this.resetTimers();
               this.sendEvent(120);
            }
            break;
         case 21:
            long elapsed;
            // The wait is rounded up to whole seconds. For example, after 12500 ms, (17500 + 999)
            // / 1000 gives 18.
            if(!this.isBusy && (elapsed = System.currentTimeMillis() - this.loadTimeMs) <= 30000L) {
               this.messageBox.show(Button.replaceTag(Texts.text14, "%TIME%", "" + (30000L - elapsed + 999L) / 1000L));
            } else {
               this.resetTimers();
               // anchorY carries the chosen friend's id into event 72.
               this.anchorY = ((ClothesItem2)this.friendList.elementAt(this.selectedIndex - 1)).id;
               this.sendEvent(72);
            }
            break;
         case 23:
            // Actions 23, 24 and 27 disable the same four buttons and restart scrolling. Only 24
            // and 27 also reset the timers, clear their list and send a request (events 27 and
            // 39).
            if(this.subState != 1) {
               this.buyButton.enabled = false;
               this.labelButton1.enabled = false;
               this.equipSlotButton.enabled = false;
               this.option75.enabled = false;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.subState = 1;
               this.buffList.removeAllElements();
            }
            break;
         case 24:
            if(this.subState != 3) {
               this.buyButton.enabled = false;
               this.labelButton1.enabled = false;
               this.equipSlotButton.enabled = false;
               this.option75.enabled = false;
               this.selectedIndex = this.buffList.size() > 0?1:0;
               this.scrollOffset2 = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.subState = 3;
               this.resetTimers();
               this.buffList.removeAllElements();
               this.sendEvent(27);
            }
            break;
         case 27:
            if(this.subState != 4) {
               this.buyButton.enabled = false;
               this.labelButton1.enabled = false;
               this.equipSlotButton.enabled = false;
               this.option75.enabled = false;
               this.selectedIndex = this.detailEntries.size() > 0?1:0;
               this.scrollOffset2 = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.subState = 4;
               this.resetTimers();
               this.detailEntries.removeAllElements();
               // lastChoice is -1 for this request. Action 79 sends the same event 39 but with
               // inputLength as lastChoice.
               this.lastChoice = -1;
               this.sendEvent(39);
            }
            break;
         case 28:
            // Only list kinds 1 and 3 open the confirmation box (kind 6). Kind 2 does nothing
            // here.
            if(this.selectedIndex > 0) {
               GameStateScreen item;
               if(this.listKind == 1) {
                  item = (GameStateScreen)this.items.elementAt(this.selectedIndex - 1);
                  this.panel = item;
                  this.capacity = 1;
                  this.messageBox.showTextWithGap(Button.replaceTag(Texts.text97, "%N%", item.name), 6);
               } else if(this.listKind == 3) {
                  item = (GameStateScreen)this.dropEvents.elementAt(this.selectedIndex - 1);
                  this.panel = item;
                  this.capacity = 1;
                  this.messageBox.showTextWithGap(Button.replaceTag(Texts.text97, "%N%", item.name), 6);
               }
            }
            break;
         case 29:
            if(this.selectedIndex > 0) {
               GameStateScreen item = null;
               // The item stays null for any list kind other than 1 to 3, so no box is shown.
               switch(this.listKind) {
               case 1:
                  item = (GameStateScreen)this.items.elementAt(this.selectedIndex - 1);
                  break;
               case 2:
                  item = (GameStateScreen)this.accessoryList.elementAt(this.selectedIndex - 1);
                  break;
               case 3:
                  item = (GameStateScreen)this.dropEvents.elementAt(this.selectedIndex - 1);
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
               this.pendingSession = ((Tile)this.chatList.elementAt(this.selectedIndex - 1)).sourceX;
               this.sendEvent(84);
            }
            break;
         case 32:
            // Starts the next view at its first row, with scrolling restarted, before menu 23
            // opens.
            this.listIndex = 1;
            this.scrollStartTime = System.currentTimeMillis();
            this.frameTicks = 0;
            this.scrollDirection = 1;
            this.openMenu(23);
            break;
         case 33:
            if(this.entryList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.entryList.size()) {
               this.resetTimers();
               // The sender of the chosen message becomes the target id for event 48.
               this.inputLength = ((TimestampedMessage)this.entryList.elementAt(this.selectedIndex - 1)).sender;
               this.sendEvent(48);
            }
            break;
         case 34:
            if(this.entryList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.entryList.size()) {
               TimestampedMessage message = (TimestampedMessage)this.entryList.elementAt(this.selectedIndex - 1);
               // Stores the sender as the target and asks for confirmation in box kind 5. The
               // event is sent only after that answer.
               this.inputLength = message.sender;
               this.messageBox.showTextWithGap(Texts.text163, 5);
            }
            break;
         case 35:
            if(this.chatPanel.focused != null) {
               // Same budget gate as the list forms, but with burnTicks and a single-field input
               // form of kind 7.
               if(this.budget >= this.burnTicks) {
                  this.inputLength = this.chatPanel.focused.id;
                  this.inputText2 = "";
                  this.showInputForm(7, Texts.text81 + " " + this.chatPanel.focused.name, this.inputText2, Texts.text18, Texts.text19, 200, false);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.text164, "%N%", "" + this.burnTicks));
               }
            }
            break;
         case 36:
            // Actions 36 to 45 and 108 each send their event with a fixed selectedRow value. The
            // target comes from currentStage on screen 27 and from the focused chat entry
            // otherwise, and nothing is sent if that source is null.
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = 0;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = 0;
               this.sendEvent(107);
            }
            break;
         case 37:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = 1;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = 1;
               this.sendEvent(107);
            }
            break;
         case 38:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = 5;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = 5;
               this.sendEvent(107);
            }
            break;
         case 39:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = 15;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = 15;
               this.sendEvent(107);
            }
            break;
         case 40:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = 30;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = 30;
               this.sendEvent(107);
            }
            break;
         case 41:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = 60;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = 60;
               this.sendEvent(107);
            }
            break;
         case 42:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = 180;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = 180;
               this.sendEvent(107);
            }
            break;
         case 43:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = 720;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = 720;
               this.sendEvent(107);
            }
            break;
         case 44:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = 1440;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = 1440;
               this.sendEvent(107);
            }
            break;
         case 45:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  // Action 45 uses -1, the only negative selectedRow in this group.
                  this.selectedRow = -1;
                  this.sendEvent(107);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = -1;
               this.sendEvent(107);
            }
            break;
         case 46:
            if(this.currentStage != null) {
               if(this.budget >= this.burnTicks) {
                  this.inputLength = this.currentStage.id;
                  this.inputText2 = "";
                  this.showInputForm(7, Texts.text81 + " " + this.currentStage.name, this.inputText2, Texts.text18, Texts.text19, 200, false);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.text164, "%N%", "" + this.burnTicks));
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
            if(this.entryList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.entryList.size()) {
               TimestampedMessage message = (TimestampedMessage)this.entryList.elementAt(this.selectedIndex - 1);
               if(this.budget >= this.burnTicks) {
                  // Here the message's colour field, not its sender, becomes the target id, and
                  // the message text goes into the form title.
                  this.inputLength = message.colour;
                  this.inputText2 = "";
                  this.showInputForm(7, Texts.text81 + " " + message.text, this.inputText2, Texts.text18, Texts.text19, 200, false);
               } else {
                  this.messageBox.show(Button.replaceTag(Texts.text164, "%N%", "" + this.burnTicks));
               }
            }
            break;
         case 51:
            long diff;
            // Example: with a difference of 4200 ms, (30000 - 4200) / 1000 gives 25. Unlike action
            // 21, this truncates rather than rounds up.
            if((diff = Math.abs(this.messageTime - System.currentTimeMillis())) < 30000L) {
               this.messageBox.show(Button.replaceTag(Texts.text99, "%N%", "" + (30000L - diff) / 1000L));
               break;
            } else {
               if(this.filteredItems.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.filteredItems.size()) {
                  this.battleResult = (SmsMessage)this.filteredItems.elementAt(this.selectedIndex - 1);
                  // Keeps the chosen SMS entry in battleResult and asks for confirmation in box
                  // kind 3, quoting its address, prefix and body.
                  this.messageBox.showTextWithGap(Button.replaceTag(Texts.text159, "%N%", this.battleResult.address) + "\n" + "\"" + this.battleResult.prefix + " " + this.battleResult.body + "\"?", 3);
               }
               break;
            }
         case 52:
            if(this.filteredItems.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.filteredItems.size()) {
               this.battleResult = (SmsMessage)this.filteredItems.elementAt(this.selectedIndex - 1);
               // Entries with notify set are sent at once with event 52. Others first ask in box
               // kind 17, with the address in %N% and the quoted text in %T%.
               if(this.battleResult.notify) {
                  this.sendEvent(52);
               } else {
                  String question = Button.replaceTag(Texts.text162, "%N%", this.battleResult.address);
                  this.messageBox.showTextWithGap(Button.replaceTag(question, "%T%", "\"" + this.battleResult.prefix + " " + this.battleResult.body + "\""), 17);
               }
            }
            break;
         case 53:
            // Replaces the menu with labelButton9, option37 to option44, option36 and
            // labelButton8. Because closeMenu is cleared, the menu stays in selection mode on the
            // new buttons.
            this.menu.clear();
            this.menu.addItem(this.labelButton9);
            this.menu.addItem(this.option37);
            this.menu.addItem(this.option38);
            this.menu.addItem(this.option39);
            this.menu.addItem(this.option40);
            this.menu.addItem(this.option41);
            this.menu.addItem(this.option42);
            this.menu.addItem(this.option43);
            this.menu.addItem(this.option44);
            this.menu.addItem(this.option36);
            this.menu.addItem(this.labelButton8);
            this.menu.resetCursor(0);
            closeMenu = false;
            break;
         case 54:
            if(this.buffList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.buffList.size()) {
               TimestampedLine line = (TimestampedLine)this.buffList.elementAt(this.selectedIndex - 1);
               this.messageBox.show(line.sender + "\n" + line.stamp + "\n\n" + line.text);
            }
            break;
         case 55:
            // Takes one accessory as the pending item, clears animating so it can't repeat,
            // empties the menu, and shows the lowered count.
            if(this.animating && this.accessoryList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.accessoryList.size()) {
               this.pendingItem = (GameStateScreen)this.accessoryList.elementAt(this.selectedIndex - 1);
               this.animating = false;
               --this.activeCount;
               this.menu.clear();
               this.animation.replaceFirstKindText(9, " " + Texts.text153 + "(" + this.activeCount + ") ");
            }
            break;
         case 56:
            // Actions 56 and 57 build nearly the same menu. 56 offers leftEntry and option57,
            // while 57 offers firstButton and option56, so each view links to the other. They set
            // mode and lastChoice to 1 or 2 before event 77.
            this.questEntries.removeAllElements();
            this.menu.clear();
            if(this.armorHp >= 0) {
               this.menu.addItem(this.option58);
            }

            this.menu.addItem(this.iconPicture);
            this.menu.addItem(this.leftEntry);
            this.menu.addItem(this.option62);
            this.menu.addItem(this.labelButton1);
            this.menu.addItem(this.option57);
            this.scrollOffset2 = 0;
            this.scrollStartTime = System.currentTimeMillis();
            this.frameTicks = 0;
            this.scrollDirection = 1;
            // The new selection is based on entryList's size, and questEntries is emptied before
            // the request.
            this.selectedIndex = this.entryList.size() == 0?0:1;
            this.mode = 1;
            this.resetTimers();
            this.lastChoice = 1;
            this.sendEvent(77);
            break;
         case 57:
            this.questEntries.removeAllElements();
            this.menu.clear();
            if(this.armorHp >= 0) {
               this.menu.addItem(this.option58);
            }

            this.menu.addItem(this.iconPicture);
            this.menu.addItem(this.firstButton);
            this.menu.addItem(this.option62);
            this.menu.addItem(this.labelButton1);
            this.menu.addItem(this.option56);
            this.scrollOffset2 = 0;
            this.scrollStartTime = System.currentTimeMillis();
            this.frameTicks = 0;
            this.scrollDirection = 1;
            this.selectedIndex = this.entryList.size() == 0?0:1;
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
            if(this.questEntries.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.questEntries.size() && (selected = (LabelItem)this.questEntries.elementAt(this.selectedIndex - 1)).caption != null && !selected.caption.equals("")) {
               this.messageBox.showTextWithGap(Button.replaceTag(Texts.text111, "%N%", selected.label), 9);
               this.messageBox.top -= BitmapFont.getLineHeight(0) / 2;
               this.messageBox.height += BitmapFont.getLineHeight(0);
            }
            break;
         case 59:
            if(this.questEntries.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.questEntries.size()) {
               LabelItem entry = (LabelItem)this.questEntries.elementAt(this.selectedIndex - 1);
               String okLabel = Texts.text18;
               String cancelLabel = Texts.text19;
               // edit the entry's value in its own form, in a field of at most 15 characters
               this.pendingState2 = 9;
               Display display = Display.getDisplay(this.gameScreen.midlet);
               this.mainForm = new Form(entry.label);
               // The field starts with the entry's caption, holds at most 15 characters, and uses
               // constraint 3, TextField.PHONENUMBER.
               this.nameField = new TextField("", entry.caption, 15, 3);
               this.mainForm.append(this.nameField);
               if(okLabel != null) {
                  // Command type 4 is Command.OK and type 7 is Command.EXIT. Each command is added
                  // only when its label is not null.
                  this.mainForm.addCommand(new Command(okLabel, 4, 0));
               }

               if(cancelLabel != null) {
                  this.mainForm.addCommand(new Command(cancelLabel, 7, 0));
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
            // listEntries is cleared first. The target is set only when a target exists, otherwise
            // inputLength keeps its earlier value, and then menu 30 reopens and event 108 is sent.
            this.listEntries.removeAllElements();
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
            }

            this.reopenMenu(30);
            this.resetTimers();
            this.sendEvent(108);
            break;
         case 64:
            this.messageBox.show(Texts.text172);
            break;
         case 65:
            this.populateCategories();
            break;
         case 66:
            // Sends event 122 with the current target, but only when one exists.
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.resetTimers();
                  this.sendEvent(122);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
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
               GameStateScreen item = (GameStateScreen)this.buildQueue.elementAt(this.selectedIndex - 1);
               this.messageBox.show(item.name + "\n" + item.description);
            }
            break;
         case 70:
            this.reopenMenu(37);
            break;
         case 71:
            // Records the entry that action 73 requires. It reads dropEvents at selectedIndex - 1
            // without a bounds check.
            this.selectedEntry = (GameStateScreen)this.dropEvents.elementAt(this.selectedIndex - 1);
            break;
         case 72:
            // Opens input form kind 13 prefilled with footerText.
            this.showInputForm(13, "", this.footerText, Texts.text18, Texts.text19, 200, false);
            break;
         case 73:
            // Action 73 sends event 37 only when action 71 has chosen an entry and footerText
            // holds text. Otherwise it shows one of two messages.
            if(this.selectedEntry == null) {
               this.messageBox.show(Texts.text175);
            } else if(this.footerText.equals("")) {
               this.messageBox.showTextWithGap(Texts.text176, 13);
            } else {
               this.resetTimers();
               this.sendEvent(37);
            }
            break;
         case 74:
            if(this.selectedIndex > 0) {
               // The chat's channel is kept in lastChoice for the confirmation box (kind 14).
               ChatMessage chat = (ChatMessage)this.detailEntries.elementAt(this.selectedIndex - 1);
               this.lastChoice = chat.channel;
               this.messageBox.showTextWithGap(Button.replaceTag(Texts.text97, "%N%", chat.message), 14);
            }
            break;
         case 75:
            // Shows the message, sender, timestamp and recipient of the selected chat entry after
            // a bounds check.
            if(this.detailEntries.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.detailEntries.size()) {
               ChatMessage chat = (ChatMessage)this.detailEntries.elementAt(this.selectedIndex - 1);
               this.messageBox.show(chat.message + "\n" + chat.sender + "\n" + chat.timestamp + "\n\n" + chat.recipient);
            }
            break;
         case 76:
            // Actions 76 and 77 both enter sub-state 5 and load the battle GUI when bitmap font 2
            // or 3 is not yet loaded. 76 sends lastChoice -1, 77 sends inputLength, and they
            // disable different buttons.
            if(this.subState != 5) {
               this.buyButton.enabled = false;
               this.labelButton1.enabled = false;
               this.equipSlotButton.enabled = false;
               this.option75.enabled = false;
               this.selectedIndex = 0;
               this.scrollOffset2 = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.subState = 5;
               if(!BitmapFont.isLoaded(2) || !BitmapFont.isLoaded(3)) {
                  this.loadBattleGui();
               }

               this.resetTimers();
               this.enemyList.removeAllElements();
               this.lastChoice = -1;
               this.sendEvent(139);
            }
            break;
         case 77:
            if(this.subState != 5) {
               this.confirmButton2.enabled = false;
               this.labelButton1.enabled = false;
               this.selectedIndex = 0;
               this.scrollOffset2 = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.subState = 5;
               if(!BitmapFont.isLoaded(2) || !BitmapFont.isLoaded(3)) {
                  this.loadBattleGui();
               }

               this.resetTimers();
               this.enemyList.removeAllElements();
               this.lastChoice = this.inputLength;
               this.sendEvent(139);
            }
            break;
         case 78:
            // Returns to sub-state 1 and turns back on the two buttons that actions 77 and 79
            // disable. No request is sent.
            if(this.subState != 1) {
               this.confirmButton2.enabled = true;
               this.labelButton1.enabled = true;
               this.selectedIndex = 0;
               this.scrollOffset2 = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.subState = 1;
            }
            break;
         case 79:
            // Like action 27, but it disables confirmButton2 and labelButton1 and passes
            // inputLength as lastChoice with event 39.
            if(this.subState != 4) {
               this.confirmButton2.enabled = false;
               this.labelButton1.enabled = false;
               this.selectedIndex = 0;
               this.scrollOffset2 = 0;
               this.scrollStartTime = System.currentTimeMillis();
               this.frameTicks = 0;
               this.scrollDirection = 1;
               this.subState = 4;
               this.resetTimers();
               this.detailEntries.removeAllElements();
               this.lastChoice = this.inputLength;
               this.sendEvent(39);
            }
            break;
         case 108:
            if(this.screenId == 27) {
               if(this.currentStage != null) {
                  this.inputLength = this.currentStage.id;
                  this.selectedRow = -1;
                  this.sendEvent(108);
               }
            } else if(this.chatPanel.focused != null) {
               this.inputLength = this.chatPanel.focused.id;
               this.selectedRow = -1;
               this.sendEvent(108);
            }
         }

         // After every action except 53, the menu that got the press leaves selection mode.
         activeMenu.setSelecting(!closeMenu);
      }

      // The right soft key leaves selection mode without running any action.
      if(GameScreen.isRightSoftHeld(this.gameScreen)) {
         GameScreen.resetKeys(this.gameScreen);
         this.menu.setSelecting(false);
      }

   }
}
