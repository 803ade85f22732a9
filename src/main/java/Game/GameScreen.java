package Game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.KeyStateTracker;

public final class GameScreen extends Canvas implements Runnable {
    GameMidlet midlet;

    private Thread animThread = null;

    private boolean running = false;

    private boolean paused = false;

    ScreenManager engine;

    private GameScreen2 game;

    private long lastPaintTime = 0L;

    public static Random random = new Random(System.currentTimeMillis());

    KeyStateTracker input = new KeyStateTracker(this);

    int frameRate = 36;

    private long now = 0L;

    private long nextFrameTime = 0L;

    private long sleepMillis = 0L;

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

    private boolean anyKeyHeld = false;

    public GameScreen(GameMidlet midlet) {
        this.midlet = midlet;

        game = new GameScreen2(this, this);

        GameScreen2.initialize(game);

        engine = ScreenManager.getInstance();

        engine.init(3);
    }

    protected final void keyPressed(int keyCode) {
        this.input.keyPressed(keyCode);
        if (keyCode != 49) {
            if (keyCode == 50) {
                this.key2Held = true;
            } else if (keyCode == 51) {
                this.key3Held = true;
            } else if (keyCode == 52) {
                this.key4Held = true;
            } else if (keyCode == 53) {
                this.key5Held = true;
            } else if (keyCode == 54) {
                this.key6Held = true;
            } else if (keyCode == 55) {
            } else if (keyCode == 56) {
                this.key8Held = true;
            } else if (keyCode == 57) {
                this.key9Held = true;
            } else if (keyCode != 48) {
                if (keyCode == -6 || keyCode == 42) {
                    this.leftSoftHeld = true;
                } else if (keyCode != -7 && keyCode != 35) {
                    if (keyCode == -8) {
                        this.menuHeld = true;
                    } else {
                        try {
                            int gameAction;
                            if ((gameAction = this.getGameAction(keyCode)) == 1) {
                                this.upHeld = true;
                            } else if (gameAction == 6) {
                                this.downHeld = true;
                            } else if (gameAction == 2) {
                                this.leftHeld = true;
                            } else if (gameAction == 5) {
                                this.rightHeld = true;
                            } else if (gameAction == 8) {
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

        this.anyKeyHeld = true;
    }

    protected final void keyReleased(int keyCode) {
        this.input.keyReleased(keyCode);
        if (keyCode != 49) {
            if (keyCode == 50) {
                this.key2Held = false;
            } else if (keyCode == 51) {
                this.key3Held = false;
            } else if (keyCode == 52) {
                this.key4Held = false;
            } else if (keyCode == 53) {
                this.key5Held = false;
            } else if (keyCode == 54) {
                this.key6Held = false;
            } else if (keyCode == 55) {
            } else if (keyCode == 56) {
                this.key8Held = false;
            } else if (keyCode == 57) {
                this.key9Held = false;
            } else if (keyCode != 48) {
                if (keyCode == -6 || keyCode == 42) {
                    this.leftSoftHeld = false;
                } else if (keyCode != -7 && keyCode != 35) {
                    if (keyCode == -8) {
                        this.menuHeld = false;
                    } else {
                        try {
                            int gameAction;
                            if ((gameAction = this.getGameAction(keyCode)) == 1) {
                                this.upHeld = false;
                            } else if (gameAction == 6) {
                                this.downHeld = false;
                            } else if (gameAction == 2) {
                                this.leftHeld = false;
                            } else if (gameAction == 5) {
                                this.rightHeld = false;
                            } else if (gameAction == 8) {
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

    public final void start() {
        this.animThread = new Thread(this);
        this.running = true;
        this.animThread.start();
    }

    public final void stop() {
        this.running = false;
        this.animThread = null;
    }

    public final void run() {
        try {
            Thread current = Thread.currentThread();

            while (current == this.animThread && this.running) {
                this.now = System.currentTimeMillis();
                if (this.now >= this.nextFrameTime) {
                    // fixed frame period of 62 ms
                    this.nextFrameTime = this.now + 62L;

                    try {
                        synchronized (this.engine) {
                            synchronized (this.game) {
                                ScreenCommand command;
                                if ((command = this.engine.getUpdateCommand()) != null && command.type != 0) {
                                    GameScreen2.update(this.game, command);
                                }
                            }
                        }

                        if (this.running) {
                            this.repaint();
                            this.serviceRepaints();
                        }
                    } catch (Exception e) {
                        System.out.println((new StringBuffer()).append("Run game ").append(e).toString());
                    }
                }

                this.sleepMillis = this.nextFrameTime - System.currentTimeMillis();
                if (this.sleepMillis < 1L) {
                    this.sleepMillis = 1L;
                } else if (this.sleepMillis > 62L) {
                    this.sleepMillis = 62L;
                }

                try {
                    Thread.sleep(this.sleepMillis);
                } catch (Exception e) {
                    System.out.println((new StringBuffer()).append("Run timing ").append(e).toString());
                }
            }

        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("Run error ").append(e).toString());
        }
    }

    protected final void paint(Graphics graphics) {
        synchronized (this.engine) {
            synchronized (this.game) {
                BitmapFont.setGraphics(graphics);
                this.lastPaintTime = System.currentTimeMillis();
                ScreenCommand command;
                if ((command = this.engine.getPaintCommand()) != null && command.type != 0) {
                    GameScreen2.paint(this.game, graphics, command);
                }
            }
        }
    }

    static void resetKeys(GameScreen screen) {
        GameScreen target = screen;
        screen.input.reset();
        target.leftHeld = false;
        target.rightHeld = false;
        target.upHeld = false;
        target.downHeld = false;
        target.fireHeld = false;
        target.leftSoftHeld = false;
        target.rightSoftHeld = false;
        target.menuHeld = false;
        target.key2Held = false;
        target.key3Held = false;
        target.key4Held = false;
        target.key5Held = false;
        target.key6Held = false;
        target.key8Held = false;
        target.key9Held = false;
        target.anyKeyHeld = false;
    }

    static long setLastPaintTime(GameScreen screen, long time) {
        return screen.lastPaintTime = time;
    }

    static long getLastPaintTime(GameScreen screen) {
        return screen.lastPaintTime;
    }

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
