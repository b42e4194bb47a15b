/*
 * Checks sound handling on the main menu. The volume screen writes to record 1 only when a change
 * is confirmed, and losing the screen puts up a pause overlay that releases the player until
 * LEFT_SOFT.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SoundTest extends GameTest {

    @Test
    public void volumeIsSavedOnConfirmAndNotOnBack() throws Exception {
        toMainMenu(true);
        // toMainMenu(true) starts with the volume at 40.
        assertEquals(40, GameCanvas.soundPlayer.volume);
        press(DOWN, DOWN, DOWN, SELECT);
        waitForState(2);
        waitForMenu();
        // One step right and SELECT raise the volume to 60, and record 1 then holds 3.
        press(RIGHT, SELECT);
        waitForState(-4);
        assertEquals(3, record(1).readByte());
        assertEquals(60, GameCanvas.soundPlayer.volume);
        waitForMenu();
        press(DOWN, DOWN, DOWN, SELECT);
        waitForState(2);
        waitForMenu();
        // The same step left with RIGHT_SOFT leaves record 1 at 3.
        press(RIGHT, RIGHT_SOFT);
        waitForState(-4);
        assertEquals(3, record(1).readByte());
    }

    @Test
    public void pauseCoversTheScreenUntilTheLeftSoftKey() throws Exception {
        toMainMenu(true);
        // Hiding the screen puts up overlay 52 and drops the player.
        canvas.hideNotify();
        assertEquals(52, field(canvas, "overlayState"));
        assertNull(field(GameCanvas.soundPlayer, "player"));
        // the screen stays away long enough for the idle loop to be compiled
        Thread.sleep(1000);
        canvas.showNotify();
        // SELECT does not clear the overlay. Only LEFT_SOFT does, which replays sound 1 and makes
        // the player again.
        press(SELECT);
        assertEquals(52, field(canvas, "overlayState"));
        press(LEFT_SOFT);
        assertEquals(0, field(canvas, "overlayState"));
        assertArrayEquals(new int[] { 1, -1 }, GameCanvas.soundPlayer.lastPlayed);
        assertNotNull(field(GameCanvas.soundPlayer, "player"));
        assertEquals(-4, GameCanvas.curState);
    }
}
