/*
 * Canvas that drives the game. A background thread ticks about every 62 ms, asks ScreenManager for
 * the current update command and passes it to GameScreen2.update, then repaints and waits for
 * paint. paint fetches a paint command and calls GameScreen2.paint. Both paths lock screenStack
 * and then game in the same order, so update and paint never overlap. Key events go into a
 * KeyStateTracker and into per-key held flags that other classes poll through the static
 * accessors; the clear methods let a reader consume a press.
 */
package Game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.KeyStateTracker;

public final class GameScreen extends Canvas implements Runnable {
    GameMidlet midlet;

    /**
     * The loop keeps running only while it executes on the thread stored here; stop sets this to
     * null, so the old thread exits at its next check.
     */
    private Thread animThread = null;

    /**
     * Checked together with animThread by the loop, and again before each repaint.
     */
    private boolean running = false;

    private boolean paused = false;

    /**
     * Shared ScreenManager singleton, also used as the outer lock for both update and paint.
     */
    ScreenManager screenStack;

    private GameScreen2 game;

    /**
     * Written at the start of every paint and through setLastPaintTime.
     */
    private long lastPaintTime = 0L;

    /**
     * One generator shared by all callers, seeded from the clock when the class loads.
     */
    public static Random random = new Random(System.currentTimeMillis());

    /**
     * Receives every press and release before the held flags below are updated.
     */
    KeyStateTracker input = new KeyStateTracker(this);

    int headerHeight = 36;

    private long now = 0L;

    /**
     * Absolute time at which the next frame is due; a frame starts only once now reaches it.
     */
    private long nextFrameTime = 0L;

    /**
     * Sleep before the next loop pass, kept between 1 and 62 ms.
     */
    private long sleepMillis = 0L;

    /**
     * Each held flag is set on its key's press and cleared on its release or by resetKeys.
     */
    private boolean leftHeld = false;

    private boolean rightHeld = false;

    private boolean upHeld = false;

    private boolean downHeld = false;

    private boolean fireHeld = false;

    private boolean leftSoftHeld = false;

    private boolean rightSoftHeld = false;

    private boolean menuHeld = false;

    private boolean key2Held = false;

    private boolean key3Held = false;

    private boolean key4Held = false;

    private boolean key5Held = false;

    private boolean key6Held = false;

    private boolean key8Held = false;

    private boolean key9Held = false;

    /**
     * Set by any press and cleared by any release, so releasing one key clears it even while
     * another key is still down.
     */
    private boolean anyKeyHeld = false;

    public GameScreen(GameMidlet midlet) {
        this.midlet = midlet;

        // GameScreen2 receives this canvas as both constructor arguments.
        game = new GameScreen2(this, this);

        // Game state is initialised before the screen stack is fetched and set up.
        GameScreen2.initialize(game);

        screenStack = ScreenManager.getInstance();

        screenStack.init(3);
    }

    /**
     * Digit keys 2 to 6, 8 and 9 set their own flags, while 1, 7 and 0 set none. Code -6 or star
     * sets leftSoftHeld, -7 or pound sets rightSoftHeld, and -8 sets menuHeld. Any other code is
     * translated with getGameAction into up, down, left, right or fire.
     */
    protected final void keyPressed(int keyCode) {
        this.input.keyPressed(keyCode);
        // Key 1 skips every flag update but still reaches anyKeyHeld below.
        if (keyCode != Canvas.KEY_NUM1) {
            if (keyCode == Canvas.KEY_NUM2) {
                this.key2Held = true;
            } else if (keyCode == Canvas.KEY_NUM3) {
                this.key3Held = true;
            } else if (keyCode == Canvas.KEY_NUM4) {
                this.key4Held = true;
            } else if (keyCode == Canvas.KEY_NUM5) {
                this.key5Held = true;
            } else if (keyCode == Canvas.KEY_NUM6) {
                this.key6Held = true;
            } else if (keyCode == Canvas.KEY_NUM7) {
            } else if (keyCode == Canvas.KEY_NUM8) {
                this.key8Held = true;
            } else if (keyCode == Canvas.KEY_NUM9) {
                this.key9Held = true;
            } else if (keyCode != Canvas.KEY_NUM0) {
                if (keyCode == -6 || keyCode == Canvas.KEY_STAR) {
                    this.leftSoftHeld = true;
                } else if (keyCode != -7 && keyCode != Canvas.KEY_POUND) {
                    if (keyCode == -8) {
                        this.menuHeld = true;
                    } else {
                        // getGameAction throws for a code the device does not recognise; the error
                        // is logged and no flag changes.
                        try {
                            int gameAction;
                            if ((gameAction = this.getGameAction(keyCode)) == Canvas.UP) {
                                this.upHeld = true;
                            } else if (gameAction == Canvas.DOWN) {
                                this.downHeld = true;
                            } else if (gameAction == Canvas.LEFT) {
                                this.leftHeld = true;
                            } else if (gameAction == Canvas.RIGHT) {
                                this.rightHeld = true;
                            } else if (gameAction == Canvas.FIRE) {
                                this.fireHeld = true;
                            }
                        } catch (Exception e) {
                            System.out.println((new StringBuffer()).append("keyPressed error: ").append(e).toString());
                        }
                    }
                } else {
                    this.rightSoftHeld = true;
                }
            }
        }

        // Set for every press, including keys that map to no flag.
        this.anyKeyHeld = true;
    }

    /**
     * Mirrors keyPressed: the same mapping clears the flag that the press set.
     */
    protected final void keyReleased(int keyCode) {
        this.input.keyReleased(keyCode);
        if (keyCode != Canvas.KEY_NUM1) {
            if (keyCode == Canvas.KEY_NUM2) {
                this.key2Held = false;
            } else if (keyCode == Canvas.KEY_NUM3) {
                this.key3Held = false;
            } else if (keyCode == Canvas.KEY_NUM4) {
                this.key4Held = false;
            } else if (keyCode == Canvas.KEY_NUM5) {
                this.key5Held = false;
            } else if (keyCode == Canvas.KEY_NUM6) {
                this.key6Held = false;
            } else if (keyCode == Canvas.KEY_NUM7) {
            } else if (keyCode == Canvas.KEY_NUM8) {
                this.key8Held = false;
            } else if (keyCode == Canvas.KEY_NUM9) {
                this.key9Held = false;
            } else if (keyCode != Canvas.KEY_NUM0) {
                if (keyCode == -6 || keyCode == Canvas.KEY_STAR) {
                    this.leftSoftHeld = false;
                } else if (keyCode != -7 && keyCode != Canvas.KEY_POUND) {
                    if (keyCode == -8) {
                        this.menuHeld = false;
                    } else {
                        try {
                            int gameAction;
                            if ((gameAction = this.getGameAction(keyCode)) == Canvas.UP) {
                                this.upHeld = false;
                            } else if (gameAction == Canvas.DOWN) {
                                this.downHeld = false;
                            } else if (gameAction == Canvas.LEFT) {
                                this.leftHeld = false;
                            } else if (gameAction == Canvas.RIGHT) {
                                this.rightHeld = false;
                            } else if (gameAction == Canvas.FIRE) {
                                this.fireHeld = false;
                            }
                        } catch (Exception e) {
                            System.out.println((new StringBuffer()).append("keyPressed error: ").append(e).toString());
                        }
                    }
                } else {
                    this.rightSoftHeld = false;
                }
            }
        }

        this.anyKeyHeld = false;
    }

    /**
     * running is set before the thread starts, so its first loop check passes. Calling start again
     * replaces animThread, and the previous thread stops at its next check.
     */
    public final void start() {
        this.animThread = new Thread(this);
        this.running = true;
        this.animThread.start();
    }

    /**
     * Does not wait for the thread, so a frame already in progress finishes before the loop sees
     * the change.
     */
    public final void stop() {
        this.running = false;
        this.animThread = null;
    }

    public final void run() {
        try {
            Thread current = Thread.currentThread();

            // Both tests are needed: running ends the loop after stop, and the thread check ends a
            // stale thread after a restart.
            while (current == this.animThread && this.running) {
                this.now = System.currentTimeMillis();
                // Passes that wake before the frame is due just sleep again.
                if (this.now >= this.nextFrameTime) {
                    // fixed frame period of 62 ms
                    this.nextFrameTime = this.now + 62L;

                    try {
                        // Locks are taken screenStack first, then game, the same order as in
                        // paint, so the two threads cannot deadlock.
                        synchronized (this.screenStack) {
                            synchronized (this.game) {
                                ScreenCommand command;
                                // A null command, or one of type 0, skips the update for this
                                // frame but still repaints.
                                if ((command = this.screenStack.getUpdateCommand()) != null && command.type != 0) {
                                    GameScreen2.update(this.game, command);
                                }
                            }
                        }

                        // serviceRepaints blocks until paint has run, so each update gets its own
                        // paint before the next frame.
                        if (this.running) {
                            this.repaint();
                            this.serviceRepaints();
                        }
                    } catch (Exception e) {
                        // An exception in one frame is logged, and the loop carries on with the
                        // next frame.
                        System.out.println((new StringBuffer()).append("Run game ").append(e).toString());
                    }
                }

                // Example: a frame started at 1000 is due at 1062. If the work ends at 1040, the
                // sleep is 22 ms; if it ends at 1070, the value -8 is raised to 1 so the thread
                // still yields.
                this.sleepMillis = this.nextFrameTime - System.currentTimeMillis();
                if (this.sleepMillis < 1L) {
                    this.sleepMillis = 1L;
                } else if (this.sleepMillis > 62L) {
                    // The upper bound also covers a clock set backwards, which would otherwise
                    // give a sleep far longer than one frame.
                    this.sleepMillis = 62L;
                }

                try {
                    Thread.sleep(this.sleepMillis);
                } catch (Exception e) {
                    System.out.println((new StringBuffer()).append("Run timing ").append(e).toString());
                }
            }

        } catch (Exception e) {
            // An exception outside the per-frame handlers ends the loop; only a new start call
            // resumes it.
            System.out.println((new StringBuffer()).append("Run error ").append(e).toString());
        }
    }

    /**
     * Runs on the UI thread, and its lock order matches run, so paint never sees a half-finished
     * update.
     */
    protected final void paint(Graphics graphics) {
        synchronized (this.screenStack) {
            synchronized (this.game) {
                // BitmapFont draws on the Graphics set here, so it must be set before
                // GameScreen2.paint draws any text.
                BitmapFont.setGraphics(graphics);
                this.lastPaintTime = System.currentTimeMillis();
                ScreenCommand command;
                // Nothing is drawn when there is no paint command or its type is 0.
                if ((command = this.screenStack.getPaintCommand()) != null && command.type != 0) {
                    GameScreen2.paint(this.game, graphics, command);
                }
            }
        }
    }

    /**
     * Clears the tracker and every held flag at once, so a key still down from an earlier screen
     * is not read as a new press.
     */
    static void resetKeys(GameScreen screen) {
        screen.input.reset();
        screen.leftHeld = false;
        screen.rightHeld = false;
        screen.upHeld = false;
        screen.downHeld = false;
        screen.fireHeld = false;
        screen.leftSoftHeld = false;
        screen.rightSoftHeld = false;
        screen.menuHeld = false;
        screen.key2Held = false;
        screen.key3Held = false;
        screen.key4Held = false;
        screen.key5Held = false;
        screen.key6Held = false;
        screen.key8Held = false;
        screen.key9Held = false;
        screen.anyKeyHeld = false;
    }

    static long setLastPaintTime(GameScreen screen, long time) {
        return screen.lastPaintTime = time;
    }

    static long getLastPaintTime(GameScreen screen) {
        return screen.lastPaintTime;
    }

    /**
     * Other classes poll these accessors each frame. A flag stays true for as long as its key is
     * down, so readers that want one action per press clear it afterwards.
     */
    static boolean isKey5Held(GameScreen screen) {
        return screen.key5Held;
    }

    static boolean isFireHeld(GameScreen screen) {
        return screen.fireHeld;
    }

    static boolean isLeftSoftHeld(GameScreen screen) {
        return screen.leftSoftHeld;
    }

    static boolean isRightSoftHeld(GameScreen screen) {
        return screen.rightSoftHeld;
    }

    static boolean isLeftHeld(GameScreen screen) {
        return screen.leftHeld;
    }

    static boolean isKey4Held(GameScreen screen) {
        return screen.key4Held;
    }

    static boolean isRightHeld(GameScreen screen) {
        return screen.rightHeld;
    }

    static boolean isKey6Held(GameScreen screen) {
        return screen.key6Held;
    }

    static boolean isAnyKeyHeld(GameScreen screen) {
        return screen.anyKeyHeld;
    }

    static boolean isUpHeld(GameScreen screen) {
        return screen.upHeld;
    }

    static boolean isKey2Held(GameScreen screen) {
        return screen.key2Held;
    }

    static boolean isDownHeld(GameScreen screen) {
        return screen.downHeld;
    }

    static boolean isKey8Held(GameScreen screen) {
        return screen.key8Held;
    }

    static boolean isMenuHeld(GameScreen screen) {
        return screen.menuHeld;
    }

    static boolean isKey3Held(GameScreen screen) {
        return screen.key3Held;
    }

    static boolean isKey9Held(GameScreen screen) {
        return screen.key9Held;
    }

    // the flag is always cleared, whatever value is passed
    static boolean clearFireHeld(GameScreen screen, boolean value) {
        // MessagePanel and TextPanel call this after closing on fire, so one press closes one
        // panel.
        screen.fireHeld = false;
        return false;
    }

    // the flag is always cleared, whatever value is passed
    static boolean clearKey5Held(GameScreen screen, boolean value) {
        screen.key5Held = false;
        return false;
    }

    // the flag is always cleared, whatever value is passed
    static boolean clearLeftSoftHeld(GameScreen screen, boolean value) {
        screen.leftSoftHeld = false;
        return false;
    }

    // the flag is always cleared, whatever value is passed
    static boolean clearRightSoftHeld(GameScreen screen, boolean value) {
        screen.rightSoftHeld = false;
        return false;
    }
}
