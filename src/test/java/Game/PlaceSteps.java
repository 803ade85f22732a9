/*
 * Steps in the location and its buildings as a user takes them (shared by the location, shop, repair,
 * inventory, monster and NPC tests): logging in to the location, the tab bar, choosing a list entry, the pop-up menu.
 */
package Game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.Button;

final class PlaceSteps {
    private PlaceSteps() {
    }

    /** From the logo through the login screen to the location (screen 8), once it has arrived. */
    static void logIn(Emulator emu, String nick, String password) throws Exception {
        LoginSteps.toLoginScreen(emu);
        joinAs(emu, nick, password);
    }

    /** On the login screen: nick, password, "log in", then the location (screen 8) once it has arrived. */
    static void joinAs(final Emulator emu, String nick, String password) throws Exception {
        LoginSteps.typeLogin(emu, nick, password);
        LoginSteps.join(emu);
        emu.waitForScreen(8);
        emu.waitUntil("the location arrived and busy is clear",
                () -> !(Boolean) emu.get("busy") && ((Vector) emu.get("exitList")).size() > 0);
    }

    /** Left/right along the tab bar to the tab of this code, then fire. */
    static void tab(Emulator emu, int code) throws Exception {
        Object bar = emu.get("tabBar");
        Vector items = (Vector) Emulator.field(bar, "items");
        for (int i = 0; i <= items.size(); i++) {
            int selection = (Integer) Emulator.field(bar, "selection");
            if ((Integer) Emulator.field(items.elementAt(selection), "kind") == code) {
                emu.pressAction(Canvas.FIRE);
                return;
            }
            emu.pressAction(Canvas.RIGHT);
        }
        throw new AssertionError("no tab " + code + "; " + emu.describe());
    }

    /** Down (or up) the screen's list until the selected entry's field `name` is this text. */
    static void choose(Emulator emu, String list, String name, String text) throws Exception {
        Vector entries = (Vector) emu.get(list);
        for (int i = 0; i < entries.size(); i++) {
            if (text.equals(Emulator.field(entries.elementAt(i), name))) {
                toEntry(emu, i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + list + "; " + emu.describe());
    }

    /** Down (or up) the screen's list until entry i (selectedIndex i + 1) is selected. */
    static void toEntry(Emulator emu, int i) throws Exception {
        while (emu.getInt("selectedIndex") != i + 1) {
            emu.pressAction(emu.getInt("selectedIndex") < i + 1 ? Canvas.DOWN : Canvas.UP);
        }
    }

    /** Right soft opens the menu; down to the button of this action, then fire. */
    static void menu(Emulator emu, int action) throws Exception {
        emu.press(Emulator.RIGHT_SOFT);
        pick(emu, action);
    }

    /** In the open menu: down to the button of this action, then fire. */
    static void pick(Emulator emu, int action) throws Exception {
        SelectionList menu = (SelectionList) emu.get("menu");
        for (int i = 0; i <= menu.items.size() && menu.selecting; i++) {
            if (((Button) menu.items.elementAt(menu.cursor)).action == action) {
                emu.pressAction(Canvas.FIRE);
                return;
            }
            emu.pressAction(Canvas.DOWN);
        }
        throw new AssertionError("no menu entry " + action + "; " + emu.describe());
    }

    /** On the location: the building of this name, entered through the menu (action 16). */
    static void enter(Emulator emu, String building) throws Exception {
        choose(emu, "buildingList", "name", building);
        menu(emu, 16);
    }

    /** In a shop: the good of this name chosen and bought through the menu (action 12). */
    static void buy(Emulator emu, String good) throws Exception {
        emu.waitUntil("the goods are listed", () -> ((Vector) emu.get("shopGoods")).size() > 0);
        choose(emu, "shopGoods", "name", good);
        menu(emu, 12);
    }
}
