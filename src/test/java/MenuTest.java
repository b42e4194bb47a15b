/*
 * Checks how the main menu scrolls and wraps, that the mode menu shows the mode names and goes
 * back, that eleven presses of * switch on easterEgg, and that exit writes a 30-byte record 4 and
 * ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTest {

    @Test
    public void mainMenuScrollsFourRowsAndWraps() throws Exception {
        toMainMenu(false);
        // The cursor starts at 1 and menuTop keeps it among the four rows shown: cursor 4 gives
        // top 1 and cursor 7 gives top 4. From 7, DOWN wraps to 1 with top 1, and from 1, UP wraps
        // back to 7 with top 4.
        press(DOWN, DOWN, DOWN);
        assertEquals(4, canvas.menuCursor);
        assertEquals(1, field(canvas, "menuTop"));
        press(DOWN, DOWN, DOWN);
        assertEquals(7, canvas.menuCursor);
        assertEquals(4, field(canvas, "menuTop"));
        press(DOWN);
        assertEquals(1, canvas.menuCursor);
        assertEquals(1, field(canvas, "menuTop"));
        press(UP);
        assertEquals(7, canvas.menuCursor);
        assertEquals(4, field(canvas, "menuTop"));
    }

    @Test
    public void modeMenuOffersFourModesAndGoesBack() throws Exception {
        toMainMenu(false);
        press(SELECT);
        waitForState(5);
        assertArrayEquals(UiText.modeNames, (String[]) field(canvas, "menuItems"));
        waitForMenu();
        press(RIGHT_SOFT);
        waitForState(-4);
        assertArrayEquals(UiText.mainMenuItems, (String[]) field(canvas, "menuItems"));
    }

    @Test
    public void elevenStarsShowTheSmsCodeUntilAnyKey() throws Exception {
        toMainMenu(false);
        // Ten presses leave easterEgg off and the eleventh sets it. Any key afterwards clears it.
        for (int i = 0; i < 10; i++) {
            press('*');
        }
        assertFalse(canvas.easterEgg);
        press('*');
        assertTrue(canvas.easterEgg);
        press(DOWN);
        assertFalse(canvas.easterEgg);
    }

    @Test
    public void exitSavesStagesAndEndsTheMidlet() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        toMainMenu(false);
        // UP from the first item wraps to the last one, exit, which leads to state -7.
        press(UP, SELECT);
        waitForState(-7);
        assertEquals(30, record(4).available());
        // Exiting stops the canvas thread, and the emulator's current MIDlet is no longer this
        // one.
        waitFor(() -> !canvas.running && MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
