/*
 * Tests the monster list of the Cellar and a monster's card. toCellar logs Kim in, enters the
 * building, waits for screen 14 and for busy to clear, and checks that the first entry is a level
 * 1 Rat. Attacking from the list or from the card sends event 76 with the Rat's 3 and opens battle
 * screen 15.
 */
package Game;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** A building's monsters, a monster's card and attacking it. */
public class MonsterTest extends GameTestCase {

    private void toCellar() throws Exception {
        // start returns the player, so the sex is set before logging in.
        start("kim").sex = 1;
        PlaceSteps.logIn(emu, "kim", "pw");
        PlaceSteps.enter(emu, "Cellar");
        emu.waitForScreen(14);
        emu.waitUntil("the monsters are listed (74 … 75)", () -> !(Boolean) emu.get("busy"));
        TextEntry rat = (TextEntry) ((Vector) emu.get("monsterList")).elementAt(0);
        assertEquals("Rat", rat.name);
        assertEquals(1, rat.level);
    }

    @Test
    public void attackingAMonsterOpensTheBattleItAnswersWith() throws Exception {
        toCellar();
        PlaceSteps.menu(emu, 19);
        Hashtable attack = emu.waitForEvent(76);
        assertEquals(new Integer(3), at(attack, 1));
        assertEquals(new Integer(13), at(attack, 2));
        emu.waitForScreen(15);
        // The client takes its active session from the first value of the server's message 81.
        assertEquals(at(server.lastMessage(81), 0), emu.get("activeSession"));
    }

    @Test
    public void theMonstersCardShowsWhatTheServerSentAndItsAttackNamesIt() throws Exception {
        toCellar();
        PlaceSteps.menu(emu, 20);
        assertEquals(new Integer(3), at(emu.waitForEvent(120), 0));
        emu.waitForScreen(32);
        assertEquals("Rat", emu.get("cardName"));
        assertEquals(10, emu.getInt("enemyMaxHp"));

        // back to the list, then from the card again: the attack carries the card's monster
        emu.press(Emulator.LEFT_SOFT);
        emu.waitForScreen(14);
        // The card is opened a second time so the attack comes from the card, not from the list.
        PlaceSteps.menu(emu, 20);
        emu.waitForScreen(32);
        PlaceSteps.menu(emu, 19);
        assertEquals(new Integer(3), at(emu.waitForEvent(76), 1));
        emu.waitForScreen(15);
    }
}
