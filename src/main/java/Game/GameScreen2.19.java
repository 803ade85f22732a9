/*
 * Draws a two-sided battle screen and moves the battle forward each time it paints. Each paint
 * reads the last paint time from the owning GameScreen. It advances the player animation
 * (frameCounter), the opposing animation (animState) and two optional effect animations, measuring
 * each against a start time kept in a field. When a side's animation ends, it sets that side's
 * flag, hitSelf or enemyDone. Once both flags are set while animState2 is 3, the next queued
 * LayoutParams entry goes to applyHit; with the queue empty, the code calls applySelection or
 * showIntro, or falls back to animState2 2. Mode 0 also draws bars, names, layered figures and
 * rising numbers, while the other modes draw a panel after the same animation step.
 */
package Game;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All timing in this class is a difference between GameScreen.getLastPaintTime(gameScreen) and a
 * start-time field, so animations only move forward when paints happen. A start-time field of 0
 * means "not started yet", and the next paint fills it in.
 */
final class GameScreen2 implements unnamed.Listener, CommandListener {
    private Canvas canvas;
    private Font font;
    private Date startDate;
    private int observedRate;
    private boolean paused;
    private int budget;
    private String firstOptionText;
    private String titleText;
    private String title;
    private String title2;
    /**
     * Added to baseHealth to give the maximum shown on the player health bar.
     */
    private int bonusCount;
    private int baseHealth;
    /**
     * Player's current health value; the death branch of the animation clamps it to 0 when it
     * drops to 0 or below.
     */
    private int currentCount2;
    /**
     * Maximum of the second player bar; that bar is always drawn as 0 out of this value.
     */
    private int limitCount;
    /**
     * Chooses style 2 instead of 0 for the player health bar.
     */
    private boolean built;
    /**
     * When set, flagIcons[0] is drawn at the top-left of the player side.
     */
    private boolean dirty;
    /**
     * When set, flagIcons[2] is drawn, shifted right past flagIcons[0] when that icon is also
     * shown.
     */
    private boolean hasSpear;
    private int offset;
    private int selectedIndex;
    private int selectionMode;
    private Controller controller;
    /**
     * Base body animation of the player figure; its advance/baseIndex results pick the frames for
     * every player layer.
     */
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
    /**
     * Time the current player animation state started; 0 until the first paint sets it.
     */
    private long lastTickTime2;
    /**
     * Player animation state packed as defaultPhase << 3 plus a sub-state from 0 to 7, so phase 1
     * uses states 8 to 15. State 7 of a phase is the one entered when health has reached 0.
     */
    private int frameCounter;
    private boolean flagK;
    /**
     * Paired with flagL: when flagK is false, bossSprite over the player is drawn with palette.
     */
    private int hostileTimer;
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
    /**
     * Start time of the current opposing animation state, used the same way as lastTickTime2 for
     * the player.
     */
    private long elapsedMs;
    /**
     * Opposing animation state, packed like frameCounter but on animBase: animBase << 3 plus a
     * sub-state from 0 to 7.
     */
    private int animState;
    private boolean flagM;
    private int enemyCooldown;
    private int enemyHostileTimer;
    private int animBase;
    private int enemyMaxHp;
    /**
     * Opposing side's current value shown against enemyMaxHp; clamped to 0 on the death branch
     * like currentCount2.
     */
    private int currentCount;
    private boolean flagN;
    unnamed.SpriteSheet skin;
    private MenuBar menu;
    private unnamed.Element element;
    private int defaultPhase;
    private int actionCount;
    /**
     * Set when the player's animation or effect has finished; together with enemyDone it gates the
     * next queued action.
     */
    private boolean hitSelf;
    /**
     * Set when the opposing animation or effect has finished, or at once when hasSpecial is set
     * but bannerSprite1 is null, so a missing sprite can't stall the exchange.
     */
    private boolean enemyDone;
    /**
     * Decides which side the damage number appears over and which side's finish clears hitDamage
     * and healAmount.
     */
    private boolean attackTurn;
    private unnamed.Button2 statusSprite;
    private unnamed.Button2 bossSprite;
    private unnamed.Palette palette;
    private int choiceIndex;
    /**
     * Battle step: 3 while an exchange is resolving, 1 while statusSprite shows choiceIndex (not
     * in auto battle), and set to 2 once the queue is empty and fewer than two actions were
     * counted.
     */
    private int animState2;
    private boolean autoBattle;
    private Image background2;
    private unnamed.SpriteSheet barSkin2;
    private Image[] flagIcons;
    /**
     * Selects what drawBattle paints: 0 is the battle view, 1, 3, 4 and 5 are panels.
     */
    private int mode2;
    /**
     * Number drawn with a minus sign; cleared when the side it is shown over finishes animating.
     */
    private int hitDamage;
    private int healAmount;
    private Slot currentSlot;
    /**
     * Gates all handling of the opposing figure (bannerSprite1 and its layers).
     */
    private boolean hasSpecial;
    /**
     * One-shot effect drawn over the player; advanced from elapsedA and dropped when its sequence
     * ends.
     */
    private unnamed.Button2 effectA;
    /**
     * One-shot effect drawn over the opposing figure; advanced from elapsedB.
     */
    private unnamed.Button2 effectB;
    private long elapsedA;
    private long elapsedB;
    /**
     * FIFO of LayoutParams entries; one is removed from index 0 and passed to applyHit each time
     * both sides finish.
     */
    private Vector actionQueue;
    private final GameScreen gameScreen;

    /**
     * Outside mode 0 nothing animated is drawn, so the first block steps the same state machines
     * without drawing. Without it, the exchange would stall while a panel is shown.
     */
    private void drawBattle(Graphics graphics) {
        if (this.mode2 != 0) {
            if (this.lastTickTime2 == 0L) {
                this.lastTickTime2 = GameScreen.getLastPaintTime(this.gameScreen);
            }
            int animState = this.frameCounter;
            int animStep2;
            // The first and last state of each group of eight (0, 7, 8, 15) pass true as the last
            // advance argument; all others pass false.
            if (this.frameCounter != 0 && this.frameCounter != 7 && this.frameCounter != 8 && this.frameCounter != 15) {
                animStep2 = this.buttonMain.advance(animState, GameScreen.getLastPaintTime(this.gameScreen) - this.lastTickTime2, false);
            } else {
                animStep2 = this.buttonMain.advance(animState, GameScreen.getLastPaintTime(this.gameScreen) - this.lastTickTime2, true);
            }
            // A negative result means the current state's sequence has ended. Only states 6 and 14
            // lead to the health check; any other finished state returns to the phase's base
            // state.
            if (animStep2 < 0) {
                if (this.frameCounter != 6 && this.frameCounter != 14) {
                    this.frameCounter = this.defaultPhase << 3;
                } else {
                    this.hitDamage = 0;
                    // With defaultPhase 1 and currentCount2 at 0, the player goes to state 7 + 8 =
                    // 15 and stays at 0. With currentCount2 at 5, it goes back to state 8.
                    if (this.currentCount2 <= 0) {
                        this.frameCounter = 7 + (this.defaultPhase << 3);
                        this.currentCount2 = 0;
                    } else {
                        this.frameCounter = this.defaultPhase << 3;
                    }
                }
                // Restarting the timer makes the next advance measure from the new state's start
                // rather than the old one.
                this.lastTickTime2 = GameScreen.getLastPaintTime(this.gameScreen);
                this.hitSelf = true;
            }
            if (this.elapsedMs == 0L) {
                this.elapsedMs = GameScreen.getLastPaintTime(this.gameScreen);
            }
            int animState2 = this.animState;
            // The opposing figure only animates when hasSpecial is set and its sprite exists.
            if (this.hasSpecial && this.bannerSprite1 != null) {
                int animStep3;
                if (this.animState != 0 && this.animState != 7 && this.animState != 8 && this.animState != 15) {
                    animStep3 = this.bannerSprite1.advance(animState2, GameScreen.getLastPaintTime(this.gameScreen) - this.elapsedMs, false);
                } else {
                    animStep3 = this.bannerSprite1.advance(animState2, GameScreen.getLastPaintTime(this.gameScreen) - this.elapsedMs, true);
                }
                if (animStep3 < 0) {
                    if (this.animState != 6 && this.animState != 14) {
                        this.animState = this.animBase << 3;
                    } else {
                        this.hitDamage = 0;
                        if (this.currentCount <= 0) {
                            this.animState = 7 + (this.animBase << 3);
                            this.currentCount = 0;
                        } else {
                            this.animState = this.animBase << 3;
                        }
                    }
                    this.elapsedMs = GameScreen.getLastPaintTime(this.gameScreen);
                    this.enemyDone = true;
                }
            }
            // Once either effect exists, a side with no effect counts as finished. An effect that
            // finishes is cleared and marks its side finished.
            if (this.effectA != null || this.effectB != null) {
                if (this.elapsedA == 0L) {
                    this.elapsedA = GameScreen.getLastPaintTime(this.gameScreen);
                }
                if (this.elapsedB == 0L) {
                    this.elapsedB = GameScreen.getLastPaintTime(this.gameScreen);
                }
                if (this.effectA != null) {
                    if (this.effectA.advance(0, GameScreen.getLastPaintTime(this.gameScreen) - this.elapsedA, false) < 0) {
                        this.effectA = null;
                        this.hitSelf = true;
                    }
                } else {
                    this.hitSelf = true;
                }
                if (this.effectB != null) {
                    if (this.effectB.advance(0, GameScreen.getLastPaintTime(this.gameScreen) - this.elapsedB, false) < 0) {
                        this.effectB = null;
                        this.enemyDone = true;
                    }
                } else {
                    this.enemyDone = true;
                }
            }
            // Resolution only happens in step 3. Damage is cleared as soon as the side it was
            // drawn over has finished: the opposing side when it isn't the attack turn, the player
            // side when it is.
            if (this.animState2 == 3) {
                if (!this.attackTurn) {
                    if (this.enemyDone) {
                        this.hitDamage = 0;
                    }
                } else if (this.hitSelf) {
                    this.hitDamage = 0;
                }
                if (this.hitSelf && this.enemyDone) {
                    // Queued actions run first. Only with an empty queue does the code choose
                    // applySelection after two or more actions, showIntro in auto battle, or a
                    // return to step 2.
                    if (this.actionQueue.size() > 0) {
                        LayoutParams item = (LayoutParams) this.actionQueue.elementAt(0);
                        this.actionQueue.removeElementAt(0);
                        this.applyHit(item.left, item.top, item.width, item.height, item.padding, item.visible, item.gap, item.wrap, item.columns, item.rows);
                    } else if (!this.autoBattle) {
                        if (this.actionCount >= 2) {
                            this.applySelection();
                            this.actionCount = 0;
                        } else {
                            // When the player sits in the terminal state 7 of its phase,
                            // bannerSprite1 is dropped before returning to step 2.
                            if (this.frameCounter == 7 + (this.defaultPhase << 3) && this.bannerSprite1 != null) {
                                this.bannerSprite1 = null;
                            }
                            this.animState2 = 2;
                        }
                    } else {
                        this.showIntro();
                    }
                }
            }
        }

        switch (this.mode2) {
            case 0:
                {
                    GameScreen2 self = this;
                    // The title bar strings depend on whether the menu is open.
                    drawTitleBar(graphics, self.menu.open ? Texts.text18 : "", self.menu.open ? Texts.text19 : Texts.text25, false);
                    self.drawTimer(graphics);

                    // The battle area starts below gameScreen.frameRate plus the heights of skin
                    // regions 2, 3 and 4; rx is the width of skin region 0.
                    int top = 0 + self.gameScreen.frameRate + self.skin.getRegionHeight(2) + self.skin.getRegionHeight(3) + self.skin.getRegionHeight(4);
                    int rx;
                    int clipX = rx = 0 + self.skin.getRegionWidth(0);
                    int clipY = top;
                    int rw = self.background2.getWidth();
                    int rh = self.background2.getHeight();
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so background2 is placed by its
                    // top-left corner.
                    graphics.drawImage(self.background2, rx, top, 20);
                    int iconY = top + 2;
                    // Clips to the background's width from top down to y 220, so the bars drawn
                    // below the background stay visible. The clip is later narrowed to the
                    // background itself before the figures are drawn.
                    graphics.setClip(rx, top, rw, 220 - top);

                    int cy = top + self.background2.getHeight();
                    unnamed.Tile.drawTiledHorizontal(graphics, rx, cy, rx + self.background2.getWidth(), self.skin, 12);
                    cy += self.skin.getRegionHeight(12);
                    // Names are centred at one quarter (player) and three quarters (opposing side)
                    // of the background width.
                    int playerNameX = rx + self.background2.getWidth() / 4;
                    int enemyNameX = rx + 3 * self.background2.getWidth() / 4;

                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append(self.firstOptionText).append("[").append(self.budget).append("]").toString(), playerNameX, cy, 17, 0);
                    int ching = 0;
                    if (self.dirty) {
                        // The second icon is pushed right by the first icon's width plus 2. For
                        // example, with a 10-pixel flagIcons[0] and both flags set, flagIcons[2]
                        // lands at rx + 2 + 12.
                        ching = 0 + (self.flagIcons[0].getWidth() + 2);
                        graphics.drawImage(self.flagIcons[0], rx + 2, iconY, 20);
                    }
                    if (self.hasSpear) {
                        int offsetX = ching + (self.flagIcons[2].getWidth() + 2);
                        graphics.drawImage(self.flagIcons[2], rx + 2 + offsetX, iconY, 20);
                    }

                    if (self.currentSlot != null) {
                        unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append(self.currentSlot.name).append("[").append(self.currentSlot.count).append("]").toString(), enemyNameX, cy, 17, 0);
                        // Opposing icons are laid out right to left, starting 2 pixels inside the
                        // background's right edge, with a 2-pixel gap after the first icon.
                        int minSale = rx + self.background2.getWidth() - 2;
                        if (self.currentSlot.active) {
                            minSale -= self.flagIcons[0].getWidth();
                            graphics.drawImage(self.flagIcons[0], minSale, iconY, 20);
                            minSale -= 2;
                        }
                        if (self.currentSlot.dead) {
                            int cellLeft = minSale - self.flagIcons[2].getWidth();
                            graphics.drawImage(self.flagIcons[2], cellLeft, iconY, 20);
                        }
                    }

                    // Each bar takes half of what is left after 6 pixels and the width of barSkin2
                    // region 4. For example, a 160-pixel background and a 20-pixel region give
                    // (160 - 6 - 20) / 2 = 67.
                    int tileW = (self.background2.getWidth() - 6 - self.barSkin2.getRegionWidth(4)) / 2;
                    int offsetX = 0 + self.skin.getRegionWidth(0) + 1;
                    // The opposing bar is right-aligned: it ends 1 pixel left of skin region 1,
                    // measured from x 176, and starts tileW before that.
                    int endX = 176 - self.skin.getRegionWidth(1) - 1;

                    int barY = cy + unnamed.BitmapFont.getLineHeight(0);
                    // The player bar's maximum is baseHealth + bonusCount; the caption under it
                    // repeats current/maximum.
                    self.drawFrame(graphics, offsetX, barY, tileW, self.baseHealth + self.bonusCount, self.currentCount2, self.built ? 2 : 0);
                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("").append(self.currentCount2).append("/").append(self.baseHealth + self.bonusCount).toString(), offsetX + tileW / 2, barY, 17, 0);

                    if (self.currentSlot != null) {
                        self.drawFrame(graphics, endX - tileW, barY, tileW, self.enemyMaxHp, self.currentCount, self.currentSlot.visible2 ? 2 : 0);
                        unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("").append(self.currentCount).append("/").append(self.enemyMaxHp).toString(), endX - tileW / 2, barY, 17, 0);
                    }

                    // barSkin2 region 4 is drawn at x 88, between the two bars, halfway down the
                    // first bar row; region 5 sits in the same place on the second row.
                    self.barSkin2.drawRegionAnchored(graphics, 4, 88, barY + self.barSkin2.getRegionHeight(0) / 2, 3);

                    int limitY = barY + (self.barSkin2.getRegionHeight(0) + 2);
                    // This bar always passes 0 as its current value with style 1, and its caption
                    // always reads 0 out of limitCount.
                    self.drawFrame(graphics, offsetX, limitY, tileW, self.limitCount, 0, 1);
                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("").append(0).append("/").append(self.limitCount).toString(), offsetX + tileW / 2, limitY, 17, 0);
                    self.barSkin2.drawRegionAnchored(graphics, 5, 88, limitY + self.barSkin2.getRegionHeight(0) / 2, 3);

                    graphics.setClip(clipX, clipY, rw, rh);

                    if (self.lastTickTime2 == 0L) {
                        self.lastTickTime2 = GameScreen.getLastPaintTime(self.gameScreen);
                    }
                    int idx = self.frameCounter;
                    int btnLinkIndex;
                    if (self.frameCounter != 0 && self.frameCounter != 7 && self.frameCounter != 8 && self.frameCounter != 15) {
                        btnLinkIndex = self.buttonMain.advance(idx, GameScreen.getLastPaintTime(self.gameScreen) - self.lastTickTime2, false);
                    } else {
                        btnLinkIndex = self.buttonMain.advance(idx, GameScreen.getLastPaintTime(self.gameScreen) - self.lastTickTime2, true);
                    }
                    // Same end-of-sequence handling as the non-drawing path. After resetting, it
                    // advances once more from the new state so this paint draws a valid frame
                    // instead of the negative result.
                    if (btnLinkIndex < 0) {
                        if (self.frameCounter != 6 && self.frameCounter != 14) {
                            self.frameCounter = self.defaultPhase << 3;
                        } else {
                            self.hitDamage = 0;
                            if (self.currentCount2 <= 0) {
                                self.frameCounter = 7 + (self.defaultPhase << 3);
                                self.currentCount2 = 0;
                            } else {
                                self.frameCounter = self.defaultPhase << 3;
                            }
                        }
                        self.lastTickTime2 = GameScreen.getLastPaintTime(self.gameScreen);
                        idx = self.frameCounter;
                        btnLinkIndex = self.buttonMain.advance(idx, GameScreen.getLastPaintTime(self.gameScreen) - self.lastTickTime2, true);
                        self.hitSelf = true;
                    }
                    // baseIndex turns the state and step into the first of four consecutive frame
                    // indices. Each layer below draws frame chestStart + i for i from 0 to 3.
                    int chestStart = self.buttonMain.baseIndex(idx, btnLinkIndex);

                    int reallistX = (0 + self.skin.getRegionWidth(0)) - 10;
                    int sh = 114 + self.gameScreen.frameRate;
                    // the player figure is drawn in four layers
                    for (int i = 0; i < 4; i++) {
                        // Layers are drawn back to front in this order within each of the four
                        // passes: buttonTrap and buttonCannon sit behind buttonMain, and the
                        // others are drawn over it.
                        if (self.buttonTrap != null) {
                            self.buttonTrap.draw(graphics, chestStart + i, reallistX, sh, 36);
                        }
                        if (self.buttonCannon != null) {
                            self.buttonCannon.draw(graphics, chestStart + i, reallistX, sh, 36);
                        }
                        self.buttonMain.draw(graphics, chestStart + i, reallistX, sh, 36);
                        // bodyIcon uses one frame per four-frame group (chestStart / 4), drawn
                        // only in pass 1 and only when buttonBarracks is absent.
                        if (i == 1 && self.bodyIcon != null) {
                            int frame = chestStart / 4;
                            if (self.buttonBarracks == null) {
                                self.bodyIcon.draw(graphics, frame, reallistX, sh, 36);
                            }
                        }
                        if (self.breastplateSprite != null) {
                            self.breastplateSprite.draw(graphics, chestStart + i, reallistX, sh, 36);
                        }
                        if (self.buttonFarm != null) {
                            self.buttonFarm.draw(graphics, chestStart + i, reallistX, sh, 36);
                        }
                        if (self.bootSprite != null) {
                            self.bootSprite.draw(graphics, chestStart + i, reallistX, sh, 36);
                        }
                        if (self.badgeSprite != null) {
                            self.badgeSprite.draw(graphics, chestStart + i, reallistX, sh, 36);
                        }
                        if (self.armedSprite != null) {
                            self.armedSprite.draw(graphics, chestStart + i, reallistX, sh, 36);
                        }
                        if (self.buttonBarracks != null) {
                            self.buttonBarracks.draw(graphics, chestStart + i, reallistX, sh, 36);
                        }
                    }

                    // bossSprite uses the same one-per-group frame as bodyIcon. It is drawn
                    // plainly when flagK is set and with palette otherwise.
                    if (self.flagL) {
                        int frame = chestStart / 4;
                        if (self.flagK) {
                            self.bossSprite.draw(graphics, frame, reallistX, sh, 36);
                        } else {
                            self.bossSprite.draw(graphics, frame, reallistX, sh, 36, 0, self.palette);
                        }
                    }

                    // The opposing figure is anchored 10 pixels right of the inner edge of skin
                    // region 1, on the same baseline as the player.
                    int headMid = (176 - self.skin.getRegionWidth(1)) + 10;
                    int footEnd = 114 + self.gameScreen.frameRate;
                    if (self.elapsedMs == 0L) {
                        self.elapsedMs = GameScreen.getLastPaintTime(self.gameScreen);
                    }
                    int bodyState = self.animState;
                    // Stays -1 when the opposing figure is not drawn. The flagN overlay then uses
                    // frame -1 / 4, which is 0 under Java's truncating division.
                    int skeletonEnd = -1;
                    if (self.hasSpecial && self.bannerSprite1 != null) {
                        int footStart;
                        if (self.animState != 0 && self.animState != 7 && self.animState != 8 && self.animState != 15) {
                            footStart = self.bannerSprite1.advance(bodyState, GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedMs, false);
                        } else {
                            footStart = self.bannerSprite1.advance(bodyState, GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedMs, true);
                        }
                        // Same state reset and second advance as for the player, keyed on animBase
                        // and currentCount.
                        if (footStart < 0) {
                            if (self.animState != 6 && self.animState != 14) {
                                self.animState = self.animBase << 3;
                            } else {
                                self.hitDamage = 0;
                                if (self.currentCount <= 0) {
                                    self.animState = 7 + (self.animBase << 3);
                                    self.currentCount = 0;
                                } else {
                                    self.animState = self.animBase << 3;
                                }
                            }
                            self.elapsedMs = GameScreen.getLastPaintTime(self.gameScreen);
                            bodyState = self.animState;
                            footStart = self.bannerSprite1.advance(bodyState, GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedMs, true);
                            self.enemyDone = true;
                        }
                        skeletonEnd = self.bannerSprite1.baseIndex(bodyState, footStart);
                        for (int i = 0; i < 4; i++) {
                            // Opposing layers are drawn back to front like the player's, all with
                            // the extra argument 2. badgeLayer only appears when altHelmetSprite
                            // is absent.
                            if (self.altShieldSprite != null) {
                                self.altShieldSprite.draw(graphics, skeletonEnd + i, headMid, footEnd, 36, 2);
                            }
                            if (self.altSwordSprite != null) {
                                self.altSwordSprite.draw(graphics, skeletonEnd + i, headMid, footEnd, 36, 2);
                            }
                            self.bannerSprite1.draw(graphics, skeletonEnd + i, headMid, footEnd, 36, 2);
                            if (i == 1 && self.badgeLayer != null) {
                                int frame = skeletonEnd / 4;
                                if (self.altHelmetSprite == null) {
                                    self.badgeLayer.draw(graphics, frame, headMid, footEnd, 36, 2);
                                }
                            }
                            if (self.altBreastplateSprite != null) {
                                self.altBreastplateSprite.draw(graphics, skeletonEnd + i, headMid, footEnd, 36, 2);
                            }
                            if (self.altLegedSprite != null) {
                                self.altLegedSprite.draw(graphics, skeletonEnd + i, headMid, footEnd, 36, 2);
                            }
                            if (self.altBootSprite != null) {
                                self.altBootSprite.draw(graphics, skeletonEnd + i, headMid, footEnd, 36, 2);
                            }
                            if (self.altShoulderSprite != null) {
                                self.altShoulderSprite.draw(graphics, skeletonEnd + i, headMid, footEnd, 36, 2);
                            }
                            if (self.altArmedSprite != null) {
                                self.altArmedSprite.draw(graphics, skeletonEnd + i, headMid, footEnd, 36, 2);
                            }
                            if (self.altHelmetSprite != null) {
                                self.altHelmetSprite.draw(graphics, skeletonEnd + i, headMid, footEnd, 36, 2);
                            }
                        }
                    } else if (self.hasSpecial && self.bannerSprite1 == null) {
                        self.enemyDone = true;
                    }

                    if (self.flagN) {
                        int frame = skeletonEnd / 4;
                        if (self.flagM) {
                            self.bossSprite.draw(graphics, frame, headMid, footEnd, 36, 2);
                        } else {
                            self.bossSprite.draw(graphics, frame, headMid, footEnd, 36, 2, self.palette);
                        }
                    }

                    if (self.effectA != null || self.effectB != null) {
                        if (self.elapsedA == 0L) {
                            self.elapsedA = GameScreen.getLastPaintTime(self.gameScreen);
                        }
                        if (self.elapsedB == 0L) {
                            self.elapsedB = GameScreen.getLastPaintTime(self.gameScreen);
                        }
                        if (self.effectA != null) {
                            int step;
                            // A finished effect is cleared; otherwise its current frame is drawn
                            // over its side.
                            if ((step = self.effectA.advance(0, GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedA, false)) < 0) {
                                self.effectA = null;
                                self.hitSelf = true;
                            } else {
                                int frame = self.effectA.baseIndex(0, step);
                                self.effectA.draw(graphics, frame, reallistX, sh, 36);
                            }
                        } else if (self.frameCounter != 6 && self.frameCounter != 14) {
                            self.hitSelf = true;
                        }
                        if (self.effectB != null) {
                            int step;
                            if ((step = self.effectB.advance(0, GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedB, false)) < 0) {
                                self.effectB = null;
                                self.enemyDone = true;
                            } else {
                                int frame = self.effectB.baseIndex(0, step);
                                self.effectB.draw(graphics, frame, headMid, footEnd, 36, 2);
                            }
                        } else if (self.animState != 6 && self.animState != 14) {
                            self.enemyDone = true;
                        }
                    }

                    // Restores the background clip before the floating numbers are drawn.
                    graphics.setClip(clipX, clipY, rw, rh);
                    // damage and heal numbers rise as time passes
                    if (self.animState2 == 3) {
                        if (!self.attackTurn) {
                            if (self.enemyDone) {
                                self.hitDamage = 0;
                            }
                            if (self.hitSelf) {
                                self.healAmount = 0;
                            }
                            // Numbers wait 100 ms after their timer starts, then rise one pixel
                            // per 15 ms from 40 pixels above the baseline. At 600 ms a number is
                            // 40 pixels higher, at baseline minus 80.
                            if (self.hitDamage != 0 && GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedMs > 100L) {
                                unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("-").append(self.hitDamage).toString(), headMid - 50,
                                        footEnd - 40 - (int) ((GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedMs) / 15L), 33, 3);
                            }
                            if (self.healAmount != 0) {
                                // A heal number is timed from the player's effect when one exists,
                                // otherwise from the player's body animation.
                                if (self.effectA == null) {
                                    if (GameScreen.getLastPaintTime(self.gameScreen) - self.lastTickTime2 > 100L) {
                                        unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("+").append(self.healAmount).toString(), reallistX + 50,
                                                sh - 40 - (int) ((GameScreen.getLastPaintTime(self.gameScreen) - self.lastTickTime2) / 15L), 33, 2);
                                    }
                                } else if (GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedA > 100L) {
                                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("+").append(self.healAmount).toString(), reallistX + 50,
                                            sh - 40 - (int) ((GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedA) / 15L), 33, 2);
                                }
                            }
                        } else {
                            // On the attack turn the roles swap: damage is shown over the player
                            // and timed from lastTickTime2, and heal is shown over the opposing
                            // figure.
                            if (self.hitSelf) {
                                self.hitDamage = 0;
                            }
                            if (self.enemyDone) {
                                self.healAmount = 0;
                            }
                            if (self.hitDamage != 0 && GameScreen.getLastPaintTime(self.gameScreen) - self.lastTickTime2 > 100L) {
                                unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("-").append(self.hitDamage).toString(), reallistX + 50,
                                        sh - 40 - (int) ((GameScreen.getLastPaintTime(self.gameScreen) - self.lastTickTime2) / 15L), 33, 3);
                            }
                            if (self.healAmount != 0) {
                                if (self.effectB == null) {
                                    if (GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedMs > 100L) {
                                        unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("+").append(self.healAmount).toString(), headMid - 50,
                                                footEnd - 40 - (int) ((GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedMs) / 15L), 33, 2);
                                    }
                                } else if (GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedB > 100L) {
                                    unnamed.BitmapFont.drawTextWithFont(new StringBuffer().append("+").append(self.healAmount).toString(), headMid - 50,
                                            footEnd - 40 - (int) ((GameScreen.getLastPaintTime(self.gameScreen) - self.elapsedB) / 15L), 33, 2);
                                }
                            }
                        }
                        // Same queue and turn-end handling as in the non-drawing path; it has to
                        // stay in step with it.
                        if (self.hitSelf && self.enemyDone) {
                            if (self.actionQueue.size() > 0) {
                                LayoutParams item = (LayoutParams) self.actionQueue.elementAt(0);
                                self.actionQueue.removeElementAt(0);
                                self.applyHit(item.left, item.top, item.width, item.height, item.padding, item.visible, item.gap, item.wrap, item.columns, item.rows);
                            } else if (!self.autoBattle) {
                                if (self.actionCount >= 2) {
                                    self.applySelection();
                                    self.actionCount = 0;
                                } else {
                                    if (self.frameCounter == 7 + (self.defaultPhase << 3) && self.bannerSprite1 != null) {
                                        self.bannerSprite1 = null;
                                    }
                                    self.animState2 = 2;
                                }
                            } else {
                                self.showIntro();
                            }
                        }
                    }

                    // The choice marker is centred at x 88, 50 pixels above the figures' baseline.
                    if (!self.autoBattle && self.animState2 == 1) {
                        self.statusSprite.draw(graphics, self.choiceIndex, 88, sh - 50, 3);
                    }

                    if (self.menu.open) {
                        // The menu is drawn after everything else, so it overlays the battle view.
                        clipScreen(graphics);
                        self.drawMenuItems(graphics, 176, 220 - self.skin.getRegionHeight(3) - self.skin.getRegionHeight(2) - self.skin.getRegionHeight(5));
                    }
                    return;
                }
            case 1:
                drawEquipPanel(graphics);
                return;
            case 3:
                drawStatusPanel(graphics);
                return;
            case 4:
                drawInfoPanel(graphics);
                return;
            case 5:
                drawDetailPanel(graphics);
                // Mode 5 ends the same way as the cases that return. mode2 2 and unlisted values
                // draw nothing here, though the animation step at the top still ran for them.
                break;
            default:
                break;
        }
    }
}
