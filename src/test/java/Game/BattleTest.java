package Game;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import standin.Item;
import standin.Player;
import standin.Session;

/** Arena battles: battle list, create, join, lobby, moves, result. */
public class BattleTest extends GameTestCase {

    /** Ivan (level 1, health 50, money 100) with two elixirs in the bag, at the location. */
    private Player logIn() throws Exception {
        Player ivan = start("ivan");
        ivan.hair = 1;
        Item elixir = new Item(server.world.nextItemId(), 9, 1, "Elixir");
        elixir.count = 2;
        ivan.inventory.add(elixir);
        PlaceSteps.logIn(emu, "ivan", "pw");
        return ivan;
    }

    private void waitForChoice() throws Exception {
        emu.waitUntil("the choice of the next move", () -> emu.getInt("choiceCount") == 1);
    }

    @Test
    public void aCreatedBattleIsFoughtToItsEndAndTheResultLeadsBackToTheLocation() throws Exception {
        Player ivan = logIn();
        Item elixir = ivan.inventory.get(0);

        // the arena's battle list, then "create" (30): from 1 to 2, teams of 1
        PlaceSteps.enter(emu, "Arena");
        emu.waitForScreen(18);
        emu.waitUntil("the server's own battle is listed", () -> ((Vector) emu.get("chatList")).size() == 1);
        PlaceSteps.menu(emu, 30);
        emu.waitForScreen(19);
        emu.pressAction(Canvas.LEFT);
        assertEquals("'from' stays at 1 or more", 1, emu.getInt("minLevel"));
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.RIGHT);
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.LEFT);
        emu.press(Emulator.RIGHT_SOFT);
        Hashtable created = emu.waitForEvent(80);
        assertEquals(1, at(created, 0));
        assertEquals(2, at(created, 1));
        assertEquals(1, at(created, 2));
        assertEquals(14, at(created, 3));

        // the lobby: own card on team 1, then the server's gladiator on team 2, then the battle
        emu.waitForScreen(20);
        emu.waitUntil("own card", () -> ((Vector) emu.get("teamOne")).size() == 1);
        assertEquals("Ivan", ((Selection) ((Vector) emu.get("teamOne")).elementAt(0)).label);
        emu.waitUntil("the gladiator joined", () -> ((Vector) emu.get("teamTwo")).size() == 1);
        emu.waitForScreen(15);

        // round 1: down moves the marker to the second attack (kind 2), right soft sends it; the
        // gladiator's kind 1 hits too: 7 and 4 taken
        waitForChoice();
        emu.pressAction(Canvas.DOWN);
        assertEquals(1, emu.getInt("choiceIndex"));
        emu.press(Emulator.RIGHT_SOFT);
        assertEquals(2, at(emu.waitForEvent(92), 1));
        waitForChoice();
        assertEquals(13, emu.getInt("enemyHp"));
        assertEquals(46, emu.getInt("playerHealth"));

        // round 2: the elixir from the bag (tab 9, menu "apply" 55), back to the battle view, act
        PlaceSteps.tab(emu, 9);
        assertEquals(1, emu.getInt("battleView"));
        PlaceSteps.menu(emu, 55);
        emu.press(Emulator.LEFT_SOFT);
        assertEquals(0, emu.getInt("battleView"));
        emu.press(Emulator.RIGHT_SOFT);
        Hashtable move = emu.waitForEvent(92, 2);
        assertEquals(1, at(move, 1));
        assertEquals(elixir.id, at(move, 2));
        waitForChoice();
        assertEquals(1, ((ListPanel) ((Vector) emu.get("goodsList")).elementAt(0)).count);
        assertEquals(46, emu.getInt("playerHealth"));
        assertEquals(6, emu.getInt("enemyHp"));

        // round 3 fells the gladiator: the result box with the rewards the server credited
        emu.press(Emulator.RIGHT_SOFT);
        emu.waitUntil("the result box", () -> emu.messageText() != null);
        assertEquals(Texts.battleWin, emu.messageText());
        assertEquals(110, ivan.money);
        assertEquals(20, ivan.exp);
        assertEquals(46, ivan.hp);
        assertEquals(1, elixir.count);
        assertEquals(ivan.money, emu.getInt("money"));
        assertEquals(ivan.exp, emu.getInt("playerExp"));
        assertEquals(10, emu.getInt("moneyReward"));

        emu.pressAction(Canvas.FIRE);
        emu.waitForScreen(8);
        assertEquals(0, emu.getInt("activeSession"));
    }

    @Test
    public void joiningTheServersBattleShowsBothTeamsAndBackLeavesIt() throws Exception {
        Player ivan = logIn();
        PlaceSteps.enter(emu, "Arena");
        emu.waitForScreen(18);
        emu.waitUntil("the server's own battle is listed", () -> ((Vector) emu.get("chatList")).size() == 1);
        int session = ((MapEntry) ((Vector) emu.get("chatList")).elementAt(0)).id;
        PlaceSteps.menu(emu, 31);
        emu.waitForScreen(20);
        emu.waitUntil("the gladiator's card", () -> ((Vector) emu.get("teamOne")).size() == 1);
        assertEquals(session, at(emu.server.lastEvent(84), 0));
        // the player is on team 2, which the lobby shows first; tab 15 shows team 1
        assertEquals(1, emu.getInt("shownTeam"));
        assertEquals(ivan.id, ((Selection) ((Vector) emu.get("teamTwo")).elementAt(0)).id);
        assertEquals("Gladiator", ((Selection) ((Vector) emu.get("teamOne")).elementAt(0)).label);
        PlaceSteps.tab(emu, 15);
        assertEquals(0, emu.getInt("shownTeam"));

        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(8);
        assertEquals(session, at(emu.waitForEvent(87), 0));
        assertEquals(0, emu.getInt("activeSession"));
    }

    /**
     * Hits that arrive together are played one after another in their order; the next round's
     * choice (two 91) waits until the last one is played. An item's damage (key 8) lowers the
     * target's card as an attack does.
     */
    @Test
    public void hitsArrivingTogetherArePlayedInOrderBeforeTheNextChoice() throws Exception {
        Player ivan = logIn();
        int me = ivan.id;
        final GameScreen2 game = emu.game;
        // in the frame loop's lock order, so no frame runs between the messages
        synchronized (emu.screen.screenStack) {
        synchronized (game) {
            emu.set("activeSession", 5);
            game.handle(89, Session.table(0, 5, 1, 1, 2, 0));
            game.handle(90, card(me, 0, 50));
            game.handle(90, card(900, 1, 30));
            game.handle(91, Session.table(0, 5, 1, me, 2, true, 3, 50, 4, 50));
            game.handle(91, Session.table(0, 5, 1, 900, 2, false, 3, 30, 4, 30));
        }
        }
        waitForChoice();
        synchronized (emu.screen.screenStack) {
        synchronized (game) {
            game.handle(93, Session.table(0, 5, 1, me, 2, 900, 3, 1, 4, 0, 5, 7, 6, false));
            game.handle(93, Session.table(0, 5, 1, 900, 2, me, 3, 2, 4, 0, 5, 4, 6, false));
            game.handle(91, Session.table(0, 5, 1, me, 2, true, 3, 46, 4, 50));
            game.handle(91, Session.table(0, 5, 1, 900, 2, false, 3, 23, 4, 30));
            assertEquals("the first hit is played at once", 23, emu.getInt("enemyHp"));
            assertEquals("the second waits in the queue", 50, emu.getInt("playerHealth"));
            assertEquals(1, ((Vector) emu.get("actionQueue")).size());
            assertEquals(3, emu.getInt("choiceCount"));
        }
        }
        waitForChoice();
        assertEquals(46, emu.getInt("playerHealth"));
        Vector log = (Vector) emu.get("battleLog");
        assertEquals(2, log.size());
        assertEquals(me, ((unnamed.Tile) log.elementAt(0)).owner.id);
        assertEquals(900, ((unnamed.Tile) log.elementAt(1)).owner.id);
        Selection enemy = (Selection) ((Vector) emu.get("teamTwo")).elementAt(0);
        assertEquals(23, enemy.health);

        game.handle(93, Session.table(0, 5, 1, me, 2, 900, 3, 1, 4, 0, 5, 5, 6, false, 7, 0, 8, true, 9, 0, 10, 0));
        assertEquals(18, emu.getInt("enemyHp"));
        assertEquals("the item's damage is on the target's card", 18, enemy.health);
    }

    // 90: a card of session 5 on the given line with health hp/hp.
    private static Hashtable card(int id, int line, int hp) {
        Hashtable card = Session.table(0, 5, 1, line, 2, id, 3, "F" + id, 4, 1, 5, true, 6, 1, 7, 1, 8, hp, 9, hp,
                18, false, 19, false, 21, 0, 22, 0);
        for (int i = 10; i <= 17; i++) {
            Session.put(card, i, 0);
        }
        return card;
    }
}
