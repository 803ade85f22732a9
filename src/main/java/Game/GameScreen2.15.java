/*
 * Per-frame input handling for a family of list, text and form sub-screens, plus a few drawing
 * helpers. Each update method first checks menu.selecting. When the pop-up menu is open, all input
 * goes to handleInput. Otherwise the method reads key state from the owning GameScreen and does
 * one of three things: moves a 1-based selectedIndex or a clamped contentOffset, opens the menu,
 * or leaves through reopenLast or openMenu. Selection moves also restart the marquee state
 * (scrollStartTime, frameTicks, scrollDirection), which scrollText then advances against the last
 * paint time. Every soft-key or fire action calls GameScreen.resetKeys before acting on the press.
 */
package Game;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.BitmapFont;
import unnamed.Button;
import unnamed.Button2;
import unnamed.Listener;
import unnamed.ListMenu;
import unnamed.ListScroller;
import unnamed.NamedEntry;
import unnamed.NetworkClient;
import unnamed.SpriteSheet;
import unnamed.Tile;

final class GameScreen2 implements Listener, CommandListener {
	private Canvas canvas;
	private Font font;
	private Date startDate;
	NetworkClient hud;
	private String title2;
	private String captionA;
	private String nameText;
	private long lastTickTime2;
	private int frameCounter;
	private int bonus1;
	private int bonus3;
	private int bonus6;
	private Vector dropEvents;
	private int gemCount;
	private int agility;
	private int boostCount;
	private int moveCount;
	private int spareCount;
	private int columns;
	private int attack;
	private int cellWidth;
	private int enemyMaxHp;
	private int currentCount;
	private int hitRate;
	private int bottomOffset;
	private ListMenu animation;
	SpriteSheet skin;
	private int anchorX;
	private int inputLength;
	/**
	 * Pop-up menu shared by every sub-screen; its selecting flag decides whether an update method
	 * handles its own keys or hands the frame to handleInput.
	 */
	private SelectionList menu;
	private Button leftEntry;
	private Button effectThree;
	private Button bottomEntry;
	private int defaultPhase;
	private int activeOption;
	private Vector buildQueue;
	private Vector detailEntries;
	private Vector enemyList;
	private long baseTime;
	TextPanel messageBox;
	private Button2 iconSheet;
	/**
	 * 1-based position in whichever list is showing, with 0 meaning nothing is selected; the
	 * element read is always at selectedIndex - 1, and moves keep it between 1 and the list size.
	 */
	private int selectedIndex;
	/**
	 * Horizontal marquee offset of the selected line, never positive: it runs from 0 down to limit
	 * - textWidth and back.
	 */
	private int frameTicks;
	/**
	 * Marquee phase: 1 while the text slides left (and after any selection change), -1 while it
	 * returns.
	 */
	private int scrollDirection;
	private long scrollStartTime;
	private long pauseTime;
	private long scrollInterval;
	private Vector bagList;
	private Image[] icons;
	private int activeSession;
	private int subState;
	private int cmdKind;
	private Vector entryList;
	private boolean blinkEnabled;
	private ListScroller buttonStyle;
	private Entity currentStage;
	private int lastChoice;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	/**
	 * Total height of the text in the scroll box; scrolling is possible only when it exceeds
	 * boxHeight.
	 */
	private int contentHeight;
	/**
	 * Vertical text offset, kept within boxHeight - contentHeight .. 0 by the scroll handlers.
	 */
	private int contentOffset;
	private Vector questEntries;
	private Vector listEntries;
	private Vector categories;
	private String originalTitle;
	private Vector backupItems;
	private String bodyText2;
	private Vector activeItems;
	/**
	 * Phase of the screen driven by updateMode: 1 shows scrollable text, 2 shows a numbered item
	 * list, 3 shows a build-queue selection.
	 */
	private int mode3;
	private final GameScreen screen;

	/**
	 * Moves the text one text line per frame while down/8 or up/2 is held. Example with
	 * contentHeight 300, boxHeight 200 and text height 12: the offset steps 0, -12, ... -96, then
	 * -108 would leave 192 visible, so it is clamped to -100, the last position that still fills
	 * the box.
	 */
	private void updateScrolling() {
		if (!this.menu.selecting) {
			this.processEngineEvents();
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
	 * Picks an entry of questEntries. The index only moves when the list is non-empty and stays
	 * within 1..size.
	 */
	private void updateSelectNext() {
		if (!this.menu.selecting) {
			this.processEngineEvents();
			if (this.screen.input.wasUpPressed() && this.questEntries.size() > 0 && this.selectedIndex > 1) {
				--this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.frameTicks = 0;
				this.scrollDirection = 1;
			}

			if (this.screen.input.wasDownPressed() && this.questEntries.size() > 0 && this.selectedIndex < this.questEntries.size()) {
				++this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.frameTicks = 0;
				this.scrollDirection = 1;
			}

			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				// Cleared first so that, with nothing selected, the menu opens with no stale stage
				// from an earlier pick.
				this.currentStage = null;
				if (this.questEntries.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.questEntries.size()) {
					// Entries are cast to LabelItem and stored in the Entity-typed currentStage
					// before the menu opens, so menu actions can act on the chosen entry.
					this.currentStage = (LabelItem) this.questEntries.elementAt(this.selectedIndex - 1);
				}

				this.menu.setSelecting(true);
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Same selection rules as updateSelectNext, over listEntries; left soft leaves through
	 * reopenLast, and right soft only clears keys without opening the menu.
	 */
	private void updateSelectWithExit() {
		if (!this.menu.selecting) {
			this.processEngineEvents();
			if (this.screen.input.wasUpPressed() && this.listEntries.size() > 0 && this.selectedIndex > 1) {
				--this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.frameTicks = 0;
				this.scrollDirection = 1;
			}

			if (this.screen.input.wasDownPressed() && this.listEntries.size() > 0 && this.selectedIndex < this.listEntries.size()) {
				++this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.frameTicks = 0;
				this.scrollDirection = 1;
			}

			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.reopenLast();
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
	 * processEngineEvents.
	 */
	private void updateReorderList() {
		if (!this.menu.selecting) {
			if (this.screen.input.wasUpPressed() && this.categories.size() > 0 && this.selectedIndex > 1) {
				--this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.frameTicks = 0;
				this.scrollDirection = 1;
			}

			if (this.screen.input.wasDownPressed() && this.categories.size() > 0 && this.selectedIndex < this.categories.size()) {
				++this.selectedIndex;
				this.scrollStartTime = System.currentTimeMillis();
				this.frameTicks = 0;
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
					this.frameTicks = 0;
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
					this.frameTicks = 0;
					this.scrollDirection = 1;
				}
			}

			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				// The reordered categories are pushed to the engine before the menu selection and
				// menu switch, so the next menu sees the new order.
				this.pushCategoriesToEngine();
				this.animation.selectByKind(17);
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
	 * Dispatches on subState: 1 is a screen with no list, while 4 and 5 page through detailEntries
	 * and enemyList with scrollUp/scrollDown. Any other value ignores input entirely, including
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
						this.reopenLast();
					}
				} else {
					this.handleInput();
				}
				break;
			case 4:
				if (!this.menu.selecting) {
					this.processEngineEvents();
					if (this.screen.input.wasUpPressed()) {
						this.scrollUp(this.detailEntries);
					}

					if (this.screen.input.wasDownPressed()) {
						this.scrollDown(this.detailEntries);
					}

					if (GameScreen.isRightSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.menu.setSelecting(true);
					}

					if (GameScreen.isLeftSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.reopenLast();
					}
				} else {
					this.handleInput();
				}
				break;
			case 5:
				if (!this.menu.selecting) {
					this.processEngineEvents();
					if (this.screen.input.wasUpPressed()) {
						this.scrollUp(this.enemyList);
					}

					if (this.screen.input.wasDownPressed()) {
						this.scrollDown(this.enemyList);
					}

					if (GameScreen.isRightSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.menu.setSelecting(true);
					}

					if (GameScreen.isLeftSoftHeld(this.screen)) {
						GameScreen.resetKeys(this.screen);
						this.reopenLast();
					}
				} else {
					this.handleInput();
				}
		}

	}

	/**
	 * Same clamped line scrolling as updateScrolling, but without processEngineEvents, and left
	 * soft leaves through reopenLast.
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
				this.reopenLast();
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
			}
		} else {
			this.handleInput();
		}

	}

	/**
	 * Runs the three-phase mode3 screen; each phase switch recomputes the box rectangle from skin
	 * region sizes and the 176x220 area, and resets the text scroll to the top.
	 */
	private void updateMode() {
		if (!this.menu.selecting) {
			if (this.mode3 == 1) {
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
					this.pushCategoriesToEngine();
					this.animation.selectByKind(1);
					this.openMenu(8);
				}

				if (GameScreen.isRightSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					// Phase 2 opens only when there are items; with none, right soft just clears
					// keys.
					if (this.activeItems != null && this.activeItems.size() > 0) {
						this.mode3 = 2;
						// In phase 2 the box starts below skin regions 2, 3 and 4 and loses
						// regions 3 and 4 twice in height, leaving room for the numbered list
						// above it.
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2;
						this.boxY = 0 + this.screen.frameRate + this.skin.getRegionHeight(2) + this.skin.getRegionHeight(3) + this.skin.getRegionHeight(4) + 2;
						this.boxWidth = 176 - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4;
						this.boxHeight = 220 - this.screen.frameRate - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(4) - (this.skin.getRegionHeight(3) << 1) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						if (this.buttonStyle != null) {
							this.buttonStyle = null;
						}

						this.animation.clear();

						int lineCount;
						// Each item i gets kind -(i+1) and label " i+1 ", so a selected kind maps
						// back to an index with -(kind+1). Example: the second item has kind -2
						// and label " 2 ", and -(-2+1) = 1.
						for (lineCount = 0; lineCount < this.activeItems.size(); ++lineCount) {
							this.animation.addItem(-(lineCount + 1), new StringBuffer().append(" ").append(lineCount + 1).append(" ").toString());
						}

						Unit unit;
						// Builds a scroller holding only the first item's name; its height is the
						// wrapped line count times the font's line height at the phase-2 box
						// width.
						lineCount = BitmapFont.countWrappedLines(0, (unit = (Unit) this.activeItems.elementAt(0)).name, this.boxWidth) * BitmapFont.getLineHeight(0);
						NamedEntry[] entries = new NamedEntry[]{new NamedEntry(unit.name, this.boxWidth, lineCount)};
						this.buttonStyle = new ListScroller(entries, true);
						this.buttonStyle.setViewport(this.boxWidth, this.boxHeight);
					}
				}
			} else if (this.mode3 == 2) {
				this.processEngineEvents();
				// Scrolls the phase-2 text by one font line per frame in either direction; any
				// limit is left to ListScroller.
				if (GameScreen.isUpHeld(this.screen) || GameScreen.isKey2Held(this.screen)) {
					this.buttonStyle.scroll(-BitmapFont.getLineHeight(0));
				}

				if (GameScreen.isDownHeld(this.screen) || GameScreen.isKey8Held(this.screen)) {
					this.buttonStyle.scroll(BitmapFont.getLineHeight(0));
				}

				if (GameScreen.isLeftSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					this.mode3 = 1;
					// Back to phase 1 with the box shifted right and narrowed by 34 pixels;
					// activeItems and the scroller are kept as they are.
					this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 34;
					this.boxY = 0 + this.screen.frameRate + this.skin.getRegionHeight(2) + 2;
					this.boxWidth = 176 - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 34;
					this.boxHeight = 220 - this.screen.frameRate - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
					this.contentHeight = 0;
					this.contentOffset = 0;
				}

				if (GameScreen.isRightSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					Unit unit;
					// Looks up the item through the menu's selected kind, which relies on the
					// kinds added when phase 2 opened. Codes 1, 2, 3, 7 and 8 each take a
					// different path, and any other code does nothing.
					if ((unit = (Unit) this.activeItems.elementAt(-(this.animation.getSelectedKind() + 1))).code == 1) {
						// Code 1 enters phase 3: a full-width box, no selection, a menu holding
						// effectThree and bottomEntry, and an emptied buildQueue, before event 127
						// is sent.
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2;
						this.boxY = 0 + this.screen.frameRate + this.skin.getRegionHeight(2) + 2;
						this.boxWidth = 176 - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4;
						this.boxHeight = 220 - this.screen.frameRate - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						this.selectedIndex = 0;
						this.scrollStartTime = System.currentTimeMillis();
						this.frameTicks = 0;
						this.scrollDirection = 1;
						this.mode3 = 3;
						this.menu.clear();
						this.menu.addItem(this.effectThree);
						this.menu.addItem(this.bottomEntry);
						this.resetTimers();
						this.buildQueue.removeAllElements();
						this.sendEvent(127);
					} else if (unit.code == 2) {
						GameScreen.resetKeys(this.screen);
						this.mode3 = 1;
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 32;
						this.boxY = 0 + this.screen.frameRate + this.skin.getRegionHeight(2) + 2;
						this.boxWidth = 176 - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 32;
						this.boxHeight = 220 - this.screen.frameRate - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						this.activeItems.removeAllElements();
						this.bodyText2 = "";
						this.lastChoice = 2;
						this.resetTimers();
						this.sendEvent(132);
					} else if (unit.code == 7) {
						GameScreen.resetKeys(this.screen);
						this.mode3 = 1;
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 32;
						this.boxY = 0 + this.screen.frameRate + this.skin.getRegionHeight(2) + 2;
						this.boxWidth = 176 - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 32;
						this.boxHeight = 220 - this.screen.frameRate - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						this.activeItems.removeAllElements();
						this.bodyText2 = "";
						this.lastChoice = 7;
						this.resetTimers();
						this.sendEvent(132);
					} else if (unit.code == 3) {
						GameScreen.resetKeys(this.screen);
						this.pushCategoriesToEngine();
						this.animation.selectByKind(1);
						this.openMenu(8);
					} else if (unit.code == 8) {
						GameScreen.resetKeys(this.screen);
						this.mode3 = 1;
						this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 32;
						this.boxY = 0 + this.screen.frameRate + this.skin.getRegionHeight(2) + 2;
						this.boxWidth = 176 - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 32;
						this.boxHeight = 220 - this.screen.frameRate - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
						this.contentHeight = 0;
						this.contentOffset = 0;
						this.activeItems.removeAllElements();
						this.backupItems.removeAllElements();
						this.bodyText2 = "";
						this.lastChoice = 8;
						this.resetTimers();
						this.sendEvent(132);
					}
				}
			} else if (this.mode3 == 3) {
				// Phase 3 moves a 1-based selection over buildQueue with the same bounds as the
				// other lists.
				if (this.screen.input.wasUpPressed() && this.buildQueue.size() > 0 && this.selectedIndex > 1) {
					--this.selectedIndex;
					this.scrollStartTime = System.currentTimeMillis();
					this.frameTicks = 0;
					this.scrollDirection = 1;
				}

				if (this.screen.input.wasDownPressed() && this.buildQueue.size() > 0 && this.selectedIndex < this.buildQueue.size()) {
					++this.selectedIndex;
					this.scrollStartTime = System.currentTimeMillis();
					this.frameTicks = 0;
					this.scrollDirection = 1;
				}

				if (GameScreen.isLeftSoftHeld(this.screen)) {
					GameScreen.resetKeys(this.screen);
					this.mode3 = 1;
					this.bodyText2 = this.originalTitle;
					// Restores the title and refills activeItems from backupItems. Element
					// references are copied, and the backup vector itself is kept for the next
					// time. An empty or null backup leaves activeItems unchanged.
					if (this.backupItems != null && this.backupItems.size() > 0) {
						int index;
						if (this.activeItems == null) {
							this.activeItems = new Vector();
						} else {
							this.activeItems.removeAllElements();
						}

						for (index = 0; index < this.backupItems.size(); ++index) {
							Unit unit = (Unit) this.backupItems.elementAt(index);
							this.activeItems.addElement(unit);
						}
					}

					this.boxX = 0 + this.skin.getRegionWidth(0) + 2 + 32;
					this.boxY = 0 + this.screen.frameRate + this.skin.getRegionHeight(2) + 2;
					this.boxWidth = 176 - this.skin.getRegionWidth(0) - this.skin.getRegionWidth(1) - this.skin.getRegionWidth(28) - 4 - 32;
					this.boxHeight = 220 - this.screen.frameRate - (this.skin.getRegionHeight(2) << 1) - this.skin.getRegionHeight(3) - this.skin.getRegionHeight(5) - 4;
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
						this.showSimpleInputForm(10, Texts.text117, this.title2, Texts.text18, Texts.text19, 15);
						break;
					case 1:
						this.showSimpleInputForm(11, Texts.text118, this.captionA, Texts.text18, Texts.text19, 15);
						break;
					case 2:
						this.showSimpleInputForm(12, Texts.text119, this.nameText, Texts.text18, Texts.text19, 15);
				}
			}

			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.pushCategoriesToEngine();
				this.animation.selectByKind(17);
				this.openMenu(21);
			}

			if (GameScreen.isRightSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				// The two entered values must match before submitting.
				if (!this.captionA.equals(this.nameText)) {
					this.messageBox.show(Texts.text76);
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
	 * List of dropEvents; left soft is checked before movement, so a reopenLast still lets the
	 * rest of this frame run. When cmdKind is 2, up and down do nothing and only the soft keys
	 * act.
	 */
	private void updateItemList() {
		if (!this.menu.selecting) {
			this.processEngineEvents();
			if (GameScreen.isLeftSoftHeld(this.screen)) {
				GameScreen.resetKeys(this.screen);
				this.reopenLast();
			}

			switch(this.cmdKind) {
				case 2:
					break;
				default:
					if (this.screen.input.wasUpPressed() && this.dropEvents.size() > 0 && this.selectedIndex > 1) {
						--this.selectedIndex;
						this.scrollStartTime = System.currentTimeMillis();
						this.frameTicks = 0;
						this.scrollDirection = 1;
					}

					if (this.screen.input.wasDownPressed() && this.dropEvents.size() > 0 && this.selectedIndex < this.dropEvents.size()) {
						++this.selectedIndex;
						this.scrollStartTime = System.currentTimeMillis();
						this.frameTicks = 0;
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
	 * Fire closes the bag screen and resets its state. frameCounter restarts at defaultPhase << 3,
	 * for example 2 gives 16. bagList is emptied and set to null, so later code must recreate it
	 * before use. icons keeps its length but loses every image.
	 */
	private void onBack() {
		if (GameScreen.isFireHeld(this.screen)) {
			GameScreen.resetKeys(this.screen);
			this.pushCategoriesToEngine();
			this.animation.selectByKind(1);
			this.frameCounter = this.defaultPhase << 3;
			this.lastTickTime2 = 0L;
			this.bagList.removeAllElements();
			this.bagList = null;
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
			// Deletes the selected message only when its sender equals inputLength; event 50 is
			// sent either way.
			if (this.entryList.size() > 0 && this.selectedIndex > 0 && this.selectedIndex <= this.entryList.size() && (entry = (TimestampedMessage) this.entryList.elementAt(this.selectedIndex - 1)).sender == this.inputLength) {
				this.entryList.removeElementAt(this.selectedIndex - 1);
				// Keeps the selection on a valid entry. Example: with 3 entries and selectedIndex
				// 3, removing element 2 leaves size 2 and the index drops to 2; if the list
				// becomes empty it drops to 0.
				if (this.selectedIndex >= this.entryList.size()) {
					this.selectedIndex = this.entryList.size();
				}
			}

			boolean hasUnread = false;

			int index;
			TimestampedMessage msg;
			// blinkEnabled ends up true when at least one remaining message is unread, and false
			// for an empty list.
			for (index = 0; index < this.entryList.size(); ++index) {
				if (!(msg = (TimestampedMessage) this.entryList.elementAt(index)).read) {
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
		graphics.setClip(0, 0, 176, 220);
	}

	/**
	 * Draws frame 0's animation of iconSheet at 88,110, the middle of the 176x220 area. baseTime
	 * is latched on the first call, with 0 meaning unset, so the animation is timed from when it
	 * first appears.
	 */
	private void drawScrollBar(Graphics graphics) {
		if (this.baseTime == 0L) {
			this.baseTime = GameScreen.getLastPaintTime(this.screen);
		}

		int offset = this.iconSheet.getFrameIndex(0, GameScreen.getLastPaintTime(this.screen) - this.baseTime, true);
		int spriteIndex = this.iconSheet.getFrame(0, offset);
		this.iconSheet.drawFrame(graphics, spriteIndex, 88, 110, 3);
	}

	// Updates the marquee offset for text wider than the given limit, pausing at each end.
	private void scrollText(String text, int limit, int fontId) {
		int textWidth;
		// Text that fits the limit leaves frameTicks untouched; callers reset it to 0 when the
		// selection changes.
		if ((textWidth = BitmapFont.measureText(fontId, text)) > limit) {
			if (this.scrollDirection > 0) {
				if (this.scrollStartTime + this.pauseTime < GameScreen.getLastPaintTime(this.screen)) {
					// After pauseTime the text slides left at 20 pixels per second. Example:
					// pauseTime 1000 and 1500 ms since the start give -(500*20/1000) = -10.
					this.frameTicks = -((int) (GameScreen.getLastPaintTime(this.screen) - this.scrollStartTime - this.pauseTime)) * 20 / 1000;
				}

				// Once the text's right edge reaches the limit, the offset is pinned there and the
				// return phase starts from this paint time.
				if (textWidth + this.frameTicks <= limit) {
					this.frameTicks = limit - textWidth;
					this.scrollDirection = -1;
					this.scrollStartTime = GameScreen.getLastPaintTime(this.screen);
				}
			} else {
				if (this.scrollStartTime + this.scrollInterval < GameScreen.getLastPaintTime(this.screen)) {
					// Waits scrollInterval, then moves back at 20 pixels per second, with elapsed
					// time still reduced by pauseTime. Example: limit 100, width 160, pauseTime
					// 1000 and 2000 ms elapsed give -60 + 20 = -40.
					this.frameTicks = limit - textWidth + ((int) (GameScreen.getLastPaintTime(this.screen) - this.scrollStartTime - this.pauseTime)) * 20 / 1000;
				}

				// On reaching 0 the offset is pinned and the left slide restarts with a fresh
				// pause.
				if (this.frameTicks >= 0) {
					this.frameTicks = 0;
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
}
