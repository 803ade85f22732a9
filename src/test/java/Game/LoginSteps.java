/*
 * Steps of the login and registration screens as a user takes them (shared by the joining and
 * keep-alive tests): from the logo to the login screen, typing into the field forms, the login menu.
 */
package Game;

import javax.microedition.lcdui.Canvas;

final class LoginSteps {
    private LoginSteps() {
    }

    /** Any key on the logo, then the login screen. */
    static void toLoginScreen(Emulator emu) throws Exception {
        emu.pressAction(Canvas.FIRE);
        emu.waitForScreen(4);
    }

    /** Moves the field cursor (activeOption) of screen 4/5 down to the given field. */
    static void toField(Emulator emu, int field) throws Exception {
        while (emu.getInt("activeOption") != field) {
            emu.pressAction(Canvas.DOWN);
        }
    }

    /** Fire on the current field, type the text into its form and confirm with OK. */
    static void type(Emulator emu, String text) throws Exception {
        emu.pressAction(Canvas.FIRE);
        SocialSteps.type(emu, text);
        SocialSteps.backOnCanvas(emu);
    }

    /** Nick and password on the login screen. */
    static void typeLogin(Emulator emu, String nick, String password) throws Exception {
        toField(emu, 0);
        type(emu, nick);
        toField(emu, 1);
        type(emu, password);
    }

    /** The menu (right soft) and its first entry, "log in" (action 2). */
    static void join(Emulator emu) throws Exception {
        emu.press(Emulator.RIGHT_SOFT);
        emu.pressAction(Canvas.FIRE);
    }
}
