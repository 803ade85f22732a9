package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The screen stack that openMenu, reopenMenu and goBack rest on. */
public class ScreenManagerTest {
    private ScreenManager stack;

    @Before
    public void freshStack() throws Exception {
        Emulator.setField(ScreenManager.class, "instance", null);
        stack = ScreenManager.getInstance();
    }

    @Test
    public void initMakesTheFirstScreenCurrentAndPopReturnsPushedIdsLastFirst() {
        stack.init(3);
        ScreenCommand first = stack.current();
        assertEquals(3, first.value);
        assertTrue("a set screen is run and painted", first.type != 0);
        assertSame(first, stack.getUpdateCommand());
        assertSame(first, stack.getPaintCommand());

        // reopenMenu: push the current id, then make the new one current
        stack.push(3);
        stack.setCurrent(8);
        stack.push(8);
        stack.setCurrent(11);
        assertEquals(8, stack.pop());
        assertEquals(3, stack.pop());
        assertEquals(11, stack.current().value);
    }

    @Test
    public void popOnAnEmptyHistoryGivesTheCurrentScreenAlsoAfterClearHistory() {
        stack.init(4);
        assertEquals(4, stack.pop());

        stack.push(4);
        stack.setCurrent(8);
        stack.push(8);
        stack.setCurrent(9);
        // openMenu clears the history: nothing is left to go back to
        stack.clearHistory();
        assertEquals(9, stack.pop());
        assertEquals(9, stack.pop());
    }
}
