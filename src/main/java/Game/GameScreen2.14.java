/*
 * Builds the look of the selected slot from cached equipment sprites, turns hit and heal events
 * into poses and counter changes on two sides, and steers keypad input through several list
 * screens and a shared pop-up menu. applySelection runs when the selection or turn changes and
 * decides which sprites can be reused; applyHit then starts the per-side animations and sets
 * animState2 to 3. Both sides pack a pose the same way: the pose in the low three bits, a
 * direction or phase shifted above them. The input handlers share a 1-based selectedIndex and
 * restart the scroll timing whenever it moves. They hand every key to handleInput while menu.open
 * is true, and call AppHolder.resetKeys after a soft key so one press acts only once.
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
import unnamed.Listener;
import unnamed.ListMenu;
import unnamed.ListScroller;
import unnamed.NetworkClient;
import unnamed.Tile;

final class GameScreen2
  implements Listener, CommandListener
{
  private Canvas canvas;
  private Font font;
  private Date startDate;
  private Image backgroundImage;
  NetworkClient hud;
  /**
   * Compared with slot ids in applyHit and handleMapInput to tell whether an event or a chosen
   * stage concerns this side.
   */
  private int currentLevelId;
  private String title;
  /**
   * Counter of the currentLevelId side: raised by heals and lowered by damage in applyHit, which
   * never leaves it below zero.
   */
  private int currentCount2;
  private int pageIndex;
  private int scrollOffset3;
  private int selectedIndex2;
  private Button2 buttonMain;
  private Button2 bodyIcon;
  private Button2 breastplateSprite;
  private Button2 buttonBarracks;
  private Button2 buttonFarm;
  private Button2 bootSprite;
  private Button2 badgeSprite;
  private Button2 armedSprite;
  private Button2 buttonCannon;
  private Button2 buttonTrap;
  private long lastTickTime2;
  /**
   * Pose of the currentLevelId side, packed as pose + (defaultPhase << 3). applyHit uses 1 to 3
   * for attacks, 4 and 5 for ecA outcomes 1 and 2, and 6 for a damaging hit, and zeroes
   * lastTickTime2 with each change.
   */
  private int frameCounter;
  private boolean flagK;
  private int direction;
  private int selectedX;
  /**
   * Values paired with this side's own sprites (buttonMain, breastplateSprite, buttonBarracks and
   * so on). When a selected slot asks for the same value with the same flip flagK, applySelection
   * shares that sprite instead of loading another.
   */
  private int bonus1;
  private int bonus2;
  private int bonus3;
  private int bonus4;
  private int bonus5;
  private int bonus6;
  private int bonus7;
  private int bonus8;
  private boolean flagL;
  private Button2 bannerSprite1;
  private Button2 badgeLayer;
  private Button2 altBreastplateSprite;
  private Button2 altHelmetSprite;
  private Button2 altLegedSprite;
  private Button2 altBootSprite;
  private Button2 altShoulderSprite;
  private Button2 altArmedSprite;
  private Button2 altSwordSprite;
  private Button2 altShieldSprite;
  private long elapsedMs;
  /**
   * Pose of the selected slot, packed like frameCounter but with slotDirection above the low three
   * bits; elapsedMs is zeroed whenever it changes.
   */
  private int animState;
  /**
   * Flip state the selected slot's sprites were last built for; a change forces applySelection to
   * reload them.
   */
  private boolean flagM;
  private int coinCount;
  /**
   * Together with experience, keyCount, coinCount2, ammoCount, gemCount, agility, boostCount,
   * moveCount and coinCount, holds the slot value each alt sprite was last built for. An unchanged
   * value with an unchanged flip keeps the cached sprite.
   */
  private int extra;
  private int experience;
  private int keyCount;
  private int coinCount2;
  private int ammoCount;
  private int gemCount;
  private int agility;
  private int boostCount;
  private int moveCount;
  private int slotDirection;
  private int enemyMaxHp;
  private int currentCount;
  private boolean flagN;
  private ListMenu animation;
  private Vector downloadQueue;
  private int inputLength;
  private MenuBar menu;
  private Button labelButton1;
  private Button backBar;
  private Button closeButton;
  private Button confirmButton;
  private Button buttonA;
  private Button buttonB;
  private Button buttonC;
  private Button buttonD;
  private Button option51;
  private Button leftEntry;
  private Button cancelButton;
  private int defaultPhase;
  boolean busy;
  MessageBox messageBox;
  /**
   * 1-based position in whichever list is active; 0 means nothing is selected, so element access
   * uses selectedIndex - 1.
   */
  private int selectedIndex;
  private int frameTicks;
  private int scrollDirection;
  private long scrollStartTime;
  /**
   * Copied back into currentCount and enemyMaxHp each time applySelection runs with a non-zero
   * currentItemId.
   */
  private int savedW;
  private int savedV;
  private boolean wasPaused;
  private boolean confirmed;
  private boolean hitSelf;
  private boolean enemyDone;
  private boolean attackTurn;
  private int choiceIndex;
  private int animState2;
  private Vector backpackB;
  private int mode2;
  private int hitDamage;
  private int healAmount;
  private Vector bagList;
  private int currentItemId;
  private Slot currentSlot;
  private int lastSelected;
  private long lastFrameTime;
  private boolean hasSpecial;
  private int activeCount;
  private boolean animating;
  private Button2 effectA;
  private Button2 effectB;
  private long elapsedA;
  private long elapsedB;
  private boolean flagC;
  private Vector catalogEntries;
  private Vector allItems;
  private Vector filteredItems;
  private BattleResult battleResult;
  private int pendingShopId;
  /**
   * State of handleMenuInput: 1 browses filteredItems, 2 waits for battleResult, 3 browses
   * catalogEntries.
   */
  private int delayTicks;
  private long messageTime;
  private Vector entryList;
  private String exitUrl;
  private ListScroller buttonStyle;
  private GameScreen currentStage;
  private Vector entries2;
  private boolean isAdmin;
  private final AppHolder holder;

  /**
   * Rebuilds the selected slot's figure after currentItemId or the turn changes, and primes the
   * turn animation. Sprites are reloaded only when the selection differs from lastSelected, so a
   * second call for the same id keeps every cached sprite.
   */
  private void applySelection()
  {
    this.hitSelf = (this.enemyDone = false);
    // The turn flag is taken from confirmed here; it later picks animState2 and whether the action
    // animation starts.
    this.wasPaused = this.confirmed;
    this.choiceIndex = 0;
    if (this.currentItemId != 0)
    {
      // Counters are restored on every call, even when the selection is unchanged and all sprite
      // work below is skipped.
      this.currentCount = this.savedW;
      this.enemyMaxHp = this.savedV;
      if (this.lastSelected != this.currentItemId)
      {
        this.animState = 0;
        this.currentSlot = null;
        // Linear search by id. If no slot in backpackB matches, currentSlot stays null and the
        // sprites of the previous selection are kept as they were.
        for (int i = 0; i < this.backpackB.size(); i++)
        {
          Slot localItem;
          if ((localItem = (Slot)this.backpackB.elementAt(i)).id == this.currentItemId)
          {
            this.currentSlot = localItem;
            break;
          }
        }
        if (this.currentSlot != null)
        {
          // A moving slot on frame 0 goes through loadBeast instead of the equipment parts.
          // stateTimer picks the beast; values 1 and 2 also load parts 7 and 8 at that level, and
          // any other value loads only the beast.
          if ((this.currentSlot.moving) && (this.currentSlot.frame == 0))
          {
            loadBeast(this.currentSlot.stateTimer);
            if (this.currentSlot.stateTimer == 1)
            {
              loadEquipment(7, true, 1, true, true, 0);
              loadEquipment(8, true, 1, true, true, 0);
            }
            else if (this.currentSlot.stateTimer == 2)
            {
              loadEquipment(7, true, 2, true, true, 0);
              loadEquipment(8, true, 2, true, true, 0);
            }
          }
          else {
            // Rule repeated for every part below: value 0 drops the sprite, and a value and flip
            // equal to this side's own gear reuse its sprite. Otherwise it reloads only if nothing
            // is cached, the cached value differs, or the flip changed since the last load.
            // Example: hp 3 with cached extra 3 and unchanged flipped keeps badgeLayer.
            if (this.currentSlot.hp > 0) {
              if ((this.currentSlot.hp == this.selectedX) && (this.flagK == this.currentSlot.flipped)) {
                this.badgeLayer = this.bodyIcon;
              }
              else if ((this.badgeLayer == null) || (this.extra != this.currentSlot.hp) || (this.currentSlot.flipped != this.flagM))
                this.badgeLayer = loadHearSprite(this.currentSlot.flipped, this.currentSlot.hp);
            }
            else {
              this.badgeLayer = null;
            }
            // The cached value is updated even when the sprite was shared or dropped, so the next
            // comparison uses what was asked for now.
            this.extra = this.currentSlot.hp;
            // Parts 1 to 6 and 8 are refreshed only when flagC is set; otherwise their sprites and
            // cached values keep whatever the last refresh left.
            if (this.flagC) {
              if (this.currentSlot.attack > 0) {
                if ((this.currentSlot.attack == this.bonus1) && (this.flagK == this.currentSlot.flipped)) {
                  this.altBreastplateSprite = this.breastplateSprite;
                }
                else if ((this.altBreastplateSprite == null) || (this.experience != this.currentSlot.attack) || (this.currentSlot.flipped != this.flagM))
                  loadEquipment(1, this.currentSlot.flipped, this.currentSlot.attack, false, true, 0);
              }
              else {
                this.altBreastplateSprite = null;
              }
              this.experience = this.currentSlot.attack;
              if (this.currentSlot.defense > 0) {
                if ((this.currentSlot.defense == this.bonus2) && (this.flagK == this.currentSlot.flipped)) {
                  this.altHelmetSprite = this.buttonBarracks;
                }
                else if ((this.altHelmetSprite == null) || (this.keyCount != this.currentSlot.defense) || (this.currentSlot.flipped != this.flagM))
                  loadEquipment(2, this.currentSlot.flipped, this.currentSlot.defense, false, true, 0);
              }
              else {
                this.altHelmetSprite = null;
              }
              this.keyCount = this.currentSlot.defense;
              if (this.currentSlot.agility > 0) {
                if ((this.currentSlot.agility == this.bonus3) && (this.flagK == this.currentSlot.flipped)) {
                  this.altLegedSprite = this.buttonFarm;
                }
                else if ((this.altLegedSprite == null) || (this.coinCount2 != this.currentSlot.agility) || (this.currentSlot.flipped != this.flagM))
                  loadEquipment(3, this.currentSlot.flipped, this.currentSlot.agility, false, true, 0);
              }
              else {
                this.altLegedSprite = null;
              }
              this.coinCount2 = this.currentSlot.agility;
              if (this.currentSlot.exp > 0) {
                if ((this.currentSlot.exp == this.bonus4) && (this.flagK == this.currentSlot.flipped)) {
                  this.altBootSprite = this.bootSprite;
                }
                else if ((this.altBootSprite == null) || (this.ammoCount != this.currentSlot.exp) || (this.currentSlot.flipped != this.flagM))
                  loadEquipment(4, this.currentSlot.flipped, this.currentSlot.exp, false, true, 0);
              }
              else {
                this.altBootSprite = null;
              }
              this.ammoCount = this.currentSlot.exp;
              if (this.currentSlot.gold > 0) {
                if ((this.currentSlot.gold == this.bonus5) && (this.flagK == this.currentSlot.flipped)) {
                  this.altShoulderSprite = this.badgeSprite;
                }
                else if ((this.altShoulderSprite == null) || (this.gemCount != this.currentSlot.gold) || (this.currentSlot.flipped != this.flagM))
                  loadEquipment(5, this.currentSlot.flipped, this.currentSlot.gold, false, true, 0);
              }
              else {
                this.altShoulderSprite = null;
              }
              this.gemCount = this.currentSlot.gold;
              if (this.currentSlot.mp > 0) {
                if ((this.currentSlot.mp == this.bonus6) && (this.flagK == this.currentSlot.flipped)) {
                  this.altArmedSprite = this.armedSprite;
                }
                else if ((this.altArmedSprite == null) || (this.agility != this.currentSlot.mp) || (this.currentSlot.flipped != this.flagM))
                  loadEquipment(6, this.currentSlot.flipped, this.currentSlot.mp, false, true, 0);
              }
              else {
                this.altArmedSprite = null;
              }
              this.agility = this.currentSlot.mp;
              if (this.currentSlot.maxMp > 0) {
                if ((this.currentSlot.maxMp == this.bonus8) && (this.flagK == this.currentSlot.flipped)) {
                  this.altShieldSprite = this.buttonTrap;
                }
                else if ((this.altShieldSprite == null) || (this.moveCount != this.currentSlot.maxMp) || (this.currentSlot.flipped != this.flagM))
                  loadEquipment(8, this.currentSlot.flipped, this.currentSlot.maxMp, false, true, 0);
              }
              else {
                this.altShieldSprite = null;
              }
              this.moveCount = this.currentSlot.maxMp;
            }
            // Direction and pose are reset first, so a slot without this part (maxHp 0) faces
            // direction 0.
            this.slotDirection = 0;
            this.animState = 0;
            if (this.currentSlot.maxHp > 0) {
              // Example: direction 2 gives animState 16, which is pose 0 in that direction's block
              // of eight.
              this.slotDirection = this.currentSlot.direction;
              // the direction sits above the three low bits that hold the animation
              this.animState += (this.slotDirection << 3);
              // The weapon follows the same reuse rule, with bonus7 and buttonCannon as this
              // side's pair.
              if ((this.currentSlot.maxHp == this.bonus7) && (this.flagK == this.currentSlot.flipped)) {
                this.altSwordSprite = this.buttonCannon;
              }
              else if ((this.altSwordSprite == null) || (this.boostCount != this.currentSlot.maxHp) || (this.currentSlot.flipped != this.flagM))
                loadEquipment(7, this.currentSlot.flipped, this.currentSlot.maxHp, false, true, 0);
            }
            else {
              this.altSwordSprite = null;
            }
            this.boostCount = this.currentSlot.maxHp;
            // Unlike the parts, the base figure is always kept, since level3 has no zero case; it
            // is shared when the flip matches flagK and level3 equals direction.
            if ((this.currentSlot.flipped == this.flagK) && (this.currentSlot.level3 == this.direction)) {
              this.bannerSprite1 = this.buttonMain;
            }
            else if ((this.bannerSprite1 == null) || (this.coinCount != this.currentSlot.level3) || (this.currentSlot.flipped != this.flagM))
              this.bannerSprite1 = loadPersSprite(this.currentSlot.level3, this.currentSlot.flipped);
            // Recorded only after every part has been compared, because each comparison above
            // checks against the flip of the previous load.
            this.flagM = this.currentSlot.flipped;
            this.coinCount = this.currentSlot.level3;
          }
        }
      }
    }
    else
    {
      // No selection: every sprite is dropped so nothing of the previous slot is drawn.
      this.currentSlot = null;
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
    }
    // Remembered so the next call with the same id skips the search and all sprite loading.
    this.lastSelected = this.currentItemId;
    // Turn phase: 1 starts this slot's action sequence, 4 otherwise.
    this.animState2 = (this.wasPaused ? 1 : 4);
    this.animating = false;
    if (this.wasPaused)
    {
      this.lastFrameTime = System.currentTimeMillis();
      // After a pause the action animates only if activeCount is positive; in mode2 1 the menu is
      // cut down to the cancel entry while it runs.
      if (this.activeCount > 0)
      {
        this.animating = true;
        if (this.mode2 == 1)
        {
          this.menu.clear();
          this.menu.addItem(this.cancelButton);
        }
      }
    }
    this.hasSpecial = true;
    // Clears held keys so the press that caused this selection does not also act on the new state.
    AppHolder.resetKeys(this.holder);
  }

  /**
   * Applies one combat event. slotA is the actor, slotB the target, and animA the attack pose (1
   * to 3, 0 for none). ecA is the outcome: 1 and 2 only set a reaction pose, while 0 also deals
   * healA as damage. animB heals the actor, and ecB and healB go to loadElixirEffect. removeA
   * switches to a damage-and-heal resolution without an attack pose. Events for no known side
   * leave state untouched.
   */
  private void applyHit(int slotA, int slotB, int animA, int ecA, int healA, boolean specialA, int animB, boolean removeA, int ecB, int healB)
  {
    this.hitSelf = (this.enemyDone = false);
    // Resolution path: both effect timers restart, and whether slotA matches currentLevelId
    // decides which counter takes the heal and which takes the damage.
    if (removeA) {
      this.elapsedA = 0L;
      this.elapsedB = 0L;
      if (slotA == this.currentLevelId) {
        this.hitDamage = healA;
        this.healAmount = animB;
        this.attackTurn = false;
        Slot localItem;
        // The heal raises this side's counter and the tileX of its slot from findMainItem.
        if (animB > 0) {
          this.currentCount2 += animB;
          if ((localItem = findMainItem(slotA)) != null) localItem.tileX += animB;
        }
        // Damage hits the selected slot's counter, with pose 6 in its direction. Example:
        // currentCount 5 and healA 8 give -3, clamped to 0.
        if (healA > 0) {
          this.animState = (6 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
          this.currentCount -= healA;
          this.hitDamage = healA;
          if (this.currentCount <= 0) this.currentCount = 0;
          if ((localItem = findSubItem(slotA)) != null) localItem.tileX -= healA;
        }
      }
      else
      {
        // Mirror case: the heal goes to the selected slot, and damage goes to the currentLevelId
        // side with pose 6 in phase defaultPhase; the damaged slot is looked up by slotB here.
        this.hitDamage = healA;
        this.healAmount = animB;
        this.attackTurn = true;
        Slot localItem;
        if (animB > 0) {
          this.currentCount += animB;
          if ((localItem = findSubItem(slotA)) != null) localItem.tileX += animB;
        }
        if (healA > 0) {
          this.frameCounter = (6 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
          this.currentCount2 -= healA;
          this.hitDamage = healA;
          if (this.currentCount2 <= 0) this.currentCount2 = 0;
          if ((localItem = findMainItem(slotB)) != null) localItem.tileX -= healA;
        }
      }
      // Effects are loaded only for positive values; a zero leaves the existing effectA or effectB
      // in place.
      if (ecB > 0) {
        this.effectA = loadElixirEffect(ecB);
      }
      if (healB > 0) {
        this.effectB = loadElixirEffect(healB);
      }
      // With no effect to play, both done flags are raised at once, so the turn does not wait for
      // an effect animation.
      if ((this.effectA == null) && (this.effectB == null)) {
        this.enemyDone = (this.hitSelf = true);
      }
      this.animState2 = 3;
      return;
    }
    
    // Attack path: slotA picks the acting side, and slotA 0 means a passive event that only hits
    // slotB.
    if (slotA == this.currentLevelId) {
      this.wasPaused = false;
      this.attackTurn = false;
      if (animA > 0) {
        this.flagL = specialA;
        // Example: animA 2 with defaultPhase 1 gives frameCounter 2 + 8 = 10. animA above 3 leaves
        // the pose as it was but still records the tile.
        switch (animA) {
        case 1:
          this.frameCounter = (1 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
          break;
        case 2:
          this.frameCounter = (2 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
          break;
        case 3:
          this.frameCounter = (3 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
        }

        // The tile's first value is animA - 1, so attacks 1 to 3 become 0 to 2. false marks it as
        // coming from the currentLevelId side, against true for the other side below.
        Tile localRelative1 = new Tile((byte)(animA - 1), slotA, false, specialA, findMainItem(slotA));

        this.bagList.addElement(localRelative1);
        this.hitDamage = healA;
        this.healAmount = animB;
        Slot localItem;
        if (animB > 0) {
          this.currentCount2 += animB;
          if ((localItem = findMainItem(slotA)) != null) localItem.tileX += animB;
        }
        // Target reaction on the selected slot; ecA values other than 0 to 2 leave its pose and
        // counter alone.
        switch (ecA) {
        case 1:
          this.animState = (4 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
          break;
        case 2:
          this.animState = (5 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
          break;
        case 0:
          this.animState = (6 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
          this.currentCount -= healA;
          this.hitDamage = healA;
          if (this.currentCount <= 0) this.currentCount = 0;
          if ((localItem = findSubItem(slotB)) != null) localItem.tileX -= healA;
        }
        this.animState2 = 3; } } else if (slotA != 0)
    {
      // Any other non-zero actor is treated as the selected slot's side, and the target reaction
      // goes to frameCounter and currentCount2.
      this.wasPaused = true;
      this.attackTurn = true;
      if (animA > 0) {
        this.flagN = specialA;
        switch (animA) {
        case 1:
          this.animState = (1 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
          break;
        case 2:
          this.animState = (2 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
          break;
        case 3:
          this.animState = (3 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
        }

        Tile localRelative2 = new Tile((byte)(animA - 1), slotA, true, specialA, findSubItem(slotA));

        this.bagList.addElement(localRelative2);
        this.hitDamage = healA;
        this.healAmount = animB;
        Slot localItem;
        if (animB > 0) {
          this.currentCount += animB;
          if ((localItem = findSubItem(slotA)) != null) localItem.tileX += animB;
        }
        switch (ecA) {
        case 1:
          this.frameCounter = (4 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
          break;
        case 2:
          this.frameCounter = (5 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
          break;
        case 0:
          this.frameCounter = (6 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
          this.currentCount2 -= healA;
          this.hitDamage = healA;
          if (this.currentCount2 <= 0) this.currentCount2 = 0;
          if ((localItem = findMainItem(slotB)) != null) localItem.tileX -= healA;
        }
        this.animState2 = 3;
      }
    }
    else if (slotB == this.currentLevelId) {
      // No actor: there is only a damage reaction on the target, and only when animA is positive;
      // enemyDone marks this side as already finished.
      if (animA > 0) {
        this.enemyDone = true;
        this.hitDamage = healA;
        this.attackTurn = true;
        switch (ecA) {
        case 1:
          this.frameCounter = (4 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
          break;
        case 2:
          this.frameCounter = (5 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
          break;
        case 0:
          this.frameCounter = (6 + (this.defaultPhase << 3));
          this.lastTickTime2 = 0L;
          this.currentCount2 -= healA;
          this.hitDamage = healA;
          if (this.currentCount2 <= 0) this.currentCount2 = 0;
          Slot localItem;
          if ((localItem = findMainItem(slotB)) != null) localItem.tileX -= healA;
        }
        this.animState2 = 3; } } else if (slotB == this.currentItemId)
    {
      // The same for the selected slot, flagged through hitSelf; a target matching neither id does
      // nothing.
      if (animA > 0) {
        this.hitSelf = true;
        this.hitDamage = healA;
        this.attackTurn = false;
        switch (ecA) {
        case 1:
          this.animState = (4 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
          break;
        case 2:
          this.animState = (5 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
          break;
        case 0:
          this.animState = (6 + (this.slotDirection << 3));
          this.elapsedMs = 0L;
          this.currentCount -= healA;
          this.hitDamage = healA;
          if (this.currentCount <= 0) this.currentCount = 0;
          Slot localItem;
          if ((localItem = findSubItem(slotB)) != null) localItem.tileX -= healA;
        }
        this.animState2 = 3; } } 
  }

  /**
   * Runs one input tick for the shop flow, driven by delayTicks. In 3, picking a catalog entry
   * fills filteredItems and moves to 1; in 1, left soft returns to 3. In 2 it only waits until
   * battleResult has a status of 0 or more, then returns to 1.
   */
  private void handleMenuInput() {
    if (this.delayTicks == 1) {
      // An open menu takes all keys in this state; nothing else is checked.
      if (this.menu.open) {
        handleInput();
        return;
      }
      processEngineEvents();
      if (this.holder.input.upPressed()) {
        // The selection is clamped to 1..size without wrapping, and each move restarts the scroll
        // timing.
        if ((this.filteredItems.size() > 0) && (this.selectedIndex > 1)) {
          this.selectedIndex -= 1;
          this.scrollStartTime = System.currentTimeMillis();
          this.frameTicks = 0;
          this.scrollDirection = 1;
        }
      }
      if (this.holder.input.downPressed()) {
        if ((this.filteredItems.size() > 0) && (this.selectedIndex < this.filteredItems.size())) {
          this.selectedIndex += 1;
          this.scrollStartTime = System.currentTimeMillis();
          this.frameTicks = 0;
          this.scrollDirection = 1;
        }
      }
      if (AppHolder.isLeftSoftHeld(this.holder)) {
        AppHolder.resetKeys(this.holder);
        // Returning to the catalog is possible only after an entry was picked. The entry with the
        // remembered code is reselected; if none matches, selectedIndex stays 0.
        if (this.pendingShopId != 0) {
          this.selectedIndex = 0;
          this.delayTicks = 3;
          for (int i = 0; i < this.catalogEntries.size(); i++) {
            ShopItem localShopItem;
              if ((localShopItem = (ShopItem)this.catalogEntries.elementAt(i)).code == this.pendingShopId) {
                this.selectedIndex = (i + 1);
                break;
            }
          }
          this.pendingShopId = 0;
          this.scrollStartTime = System.currentTimeMillis();
          this.frameTicks = 0;
          this.scrollDirection = 1;
        }
      }
      if (AppHolder.isRightSoftHeld(this.holder)) {
        AppHolder.resetKeys(this.holder);
        // Relies on selectedIndex being at least 1, which entering this state ensures when the
        // list is non-empty; option51 is enabled only for unlocked results.
        if ((this.filteredItems.size() > 0) && (this.selectedIndex <= this.filteredItems.size())) {
          BattleResult localBattleResult = (BattleResult)this.filteredItems.elementAt(this.selectedIndex - 1);
          this.option51.enabled = localBattleResult.unlocked;
          this.menu.setShown(true);
          return;
        }
      }
    } else if (this.delayTicks == 2) {
      // A negative status means no answer yet, so the state is polled again on the next tick.
      if (this.battleResult.status >= 0) {
        this.busy = false;
        this.delayTicks = 1;
        // Status 0 sends event 14, shows text160 and stamps messageTime. Any other status shows
        // text161 with %N% replaced by the opponent, followed on a new line by first and second in
        // quotes.
        if (this.battleResult.status == 0) {
          sendEvent(14);
          this.messageBox.showTextWithGap( Texts.text160, 4);
          this.messageTime = System.currentTimeMillis();
        } else {
          this.messageBox.showTextWithGap(new StringBuffer().append(Button.replaceText(Texts.text161, "%N%", this.battleResult.opponent)).append("\n").append("\"")
            .append(this.battleResult.first).append(" ").append(this.battleResult.second).append("\"").toString(), 4);
        }
      }
    } else if (this.delayTicks == 3) {
      if (!this.menu.open) {
        processEngineEvents();
        if (this.holder.input.upPressed()) {
          if ((this.catalogEntries.size() > 0) && (this.selectedIndex > 1)) {
            this.selectedIndex -= 1;
            this.scrollStartTime = System.currentTimeMillis();
            this.frameTicks = 0;
            this.scrollDirection = 1;
          }
        }
        if (this.holder.input.downPressed()) {
          if ((this.catalogEntries.size() > 0) && (this.selectedIndex < this.catalogEntries.size())) {
            this.selectedIndex += 1;
            this.scrollStartTime = System.currentTimeMillis();
            this.frameTicks = 0;
            this.scrollDirection = 1;
          }
        }
        if (AppHolder.isLeftSoftHeld(this.holder)) {
          AppHolder.resetKeys(this.holder);
          ShopItem localShopItem = (ShopItem)this.catalogEntries.elementAt(this.selectedIndex - 1);
          this.pendingShopId = localShopItem.code;
          this.filteredItems.removeAllElements();
          if (this.allItems.size() > 0) {
            for (int i = 0; i < this.allItems.size(); i++) {
              BattleResult localBattleResult;
                // Keeps entries whose level equals the chosen code, plus level 0 entries, which
                // appear under every catalog entry. Example: code 3 with levels 3, 0 and 5 keeps
                // the first two.
                if (((localBattleResult = (BattleResult)this.allItems.elementAt(i)).level == localShopItem.code) || (localBattleResult.level == 0)) {
                  this.filteredItems.addElement(localBattleResult);
              }
            }
          }
          this.scrollStartTime = System.currentTimeMillis();
          this.frameTicks = 0;
          this.scrollDirection = 1;
          this.selectedIndex = 0;
          this.delayTicks = 1;
          // Overrides the assignment above: the list starts on its first entry, or on 0 when the
          // filter found nothing.
          this.selectedIndex = (this.filteredItems.size() == 0 ? 0 : 1);
        }
        // Right soft has no action in the catalog, but its press is still consumed.
        if (AppHolder.isRightSoftHeld(this.holder)) {
          AppHolder.resetKeys(this.holder);
        }
      } else {
        handleInput();
      }
    }
  }

  /**
   * Input tick for the entryList screen: clamped up and down movement, the menu key to prompt
   * about the selected Choice, and right soft to open the menu.
   */
  private void handleListInput() {
    if (!this.menu.open) {
      processEngineEvents();
      if ((AppHolder.isMenuHeld(this.holder)) && 
        (this.entryList.size() > 0) && (this.selectedIndex > 0) && (this.selectedIndex <= this.entryList.size())) {
        // The selected Choice's code is kept in inputLength for whatever answers the text163
        // prompt.
        this.inputLength = ((Choice)this.entryList.elementAt(this.selectedIndex - 1)).code;
        this.messageBox.showTextWithGap(Texts.text163, 5);
      }

      if (this.holder.input.upPressed()) {
        if ((this.entryList.size() > 0) && (this.selectedIndex > 1)) {
          this.selectedIndex -= 1;
          this.scrollStartTime = System.currentTimeMillis();
          this.frameTicks = 0;
          this.scrollDirection = 1;
        }
      }
      if (this.holder.input.downPressed()) {
        if ((this.entryList.size() > 0) && (this.selectedIndex < this.entryList.size())) {
          this.selectedIndex += 1;
          this.scrollStartTime = System.currentTimeMillis();
          this.frameTicks = 0;
          this.scrollDirection = 1;
        }
      }
      if (AppHolder.isLeftSoftHeld(this.holder)) {
        AppHolder.resetKeys(this.holder);
      }
      if (AppHolder.isRightSoftHeld(this.holder)) {
        AppHolder.resetKeys(this.holder);
        // confirmButton is turned off only for a valid selection whose count is 0 or less; with no
        // valid selection it stays on.
        this.confirmButton.enabled = true;
        Choice localChoice;
        if ((this.entryList.size() > 0) && (this.selectedIndex > 0) && (this.selectedIndex <= this.entryList.size()) && 
          ((localChoice = (Choice)this.entryList.elementAt(this.selectedIndex - 1)).count <= 0)) {
          this.confirmButton.enabled = false;
        }

        this.menu.setShown(true);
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
    // Each held up or down key scrolls buttonStyle by one line height of font 0.
    if ((AppHolder.isUpHeld(this.holder)) || (AppHolder.isKey2Held(this.holder))) this.buttonStyle.scroll(-BitmapFont.getLineHeight(0));
    if ((AppHolder.isDownHeld(this.holder)) || (AppHolder.isKey8Held(this.holder))) this.buttonStyle.scroll(BitmapFont.getLineHeight(0));
    // Left soft asks the platform to open exitUrl; any failure is ignored, and the midlet quits
    // either way.
    if (AppHolder.isLeftSoftHeld(this.holder)) { AppHolder.resetKeys(this.holder); try { this.holder.midlet.platformRequest(this.exitUrl); }
      catch (Exception localException) {  }
      this.holder.midlet.quit();
    }
    // Right soft pushes the categories, then opens menu 28 with kind 21 for an admin or menu 8
    // with kind 1 otherwise. It restarts the timers and sends event 5 when downloadQueue is empty,
    // event 11 when it holds items.
    if (AppHolder.isRightSoftHeld(this.holder)) { AppHolder.resetKeys(this.holder); pushCategoriesToEngine();
    if (this.isAdmin) { this.animation.selectByKind(21);
    openMenu(28); }
    else {
      this.animation.selectByKind(1);
      openMenu(8);
    }
    resetTimers();
    if (this.downloadQueue.size() == 0) sendEvent(5);
    else sendEvent(11); }
  }

  /**
   * Input tick for the stage list, which, unlike the other lists, wraps around.
   */
  private void handleMapInput() {
    if (!this.menu.open)
    {
      processEngineEvents();
      if (this.holder.input.upPressed()) {
        if (this.entries2.size() > 0) {
          // Example with 4 entries: up from 1 goes to 4, and down from 4 goes to 1.
          if (this.selectedIndex > 1) this.selectedIndex -= 1; else {
            this.selectedIndex = this.entries2.size();
          }

          this.scrollStartTime = System.currentTimeMillis();
          this.frameTicks = 0;
          this.scrollDirection = 1;
        } }
      if (this.holder.input.downPressed()) {
        if (this.entries2.size() > 0) {
          if (this.selectedIndex < this.entries2.size()) this.selectedIndex += 1; else {
            this.selectedIndex = 1;
          }
          this.scrollStartTime = System.currentTimeMillis();
          this.frameTicks = 0;
          this.scrollDirection = 1;
        } }
      if (AppHolder.isLeftSoftHeld(this.holder)) {
        AppHolder.resetKeys(this.holder);
      }
      if (AppHolder.isRightSoftHeld(this.holder)) {
        AppHolder.resetKeys(this.holder);
        if (this.entries2.size() > 0) {
          // With selectedIndex 0, currentStage keeps its earlier value.
          if ((this.entries2.size() > 0) && (this.selectedIndex > 0)) {
            this.currentStage = ((GameScreen)this.entries2.elementAt(this.selectedIndex - 1));
          }
          // Choosing the stage with the current id opens no menu; the press is consumed and
          // nothing else happens.
          if (this.currentStage.id != this.currentLevelId) {
            this.menu.clear();
            // backBar and labelButton1 are offered only when selectedIndex2 is positive.
            if (this.selectedIndex2 > 0) {
              this.menu.addItem(this.backBar);
              this.menu.addItem(this.labelButton1);
            }
            // Stage kind picks three of buttonA to buttonD: 0 gives A, B, C; 1 gives A, C, D; 2
            // gives A, B, D. Any other kind gets only closeButton.
            switch (this.currentStage.kind) {
            case 0:
              this.menu.addItem(this.buttonA);
              this.menu.addItem(this.buttonB);
              this.menu.addItem(this.buttonC);
              break;
            case 1:
              this.menu.addItem(this.buttonA);
              this.menu.addItem(this.buttonC);
              this.menu.addItem(this.buttonD);
              break;
            case 2:
              this.menu.addItem(this.buttonA);
              this.menu.addItem(this.buttonB);
              this.menu.addItem(this.buttonD);
            }
            this.menu.addItem(this.closeButton);
            this.menu.setShown(true);
            return;
          }
        }
      }
    } else {
      handleInput();
    }
  }
}
