import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PurchaseTest extends GameTest {

    void openOffer() throws Exception {
        startMode(1);
        waitForState(6);
        press(RIGHT, SELECT);
        waitForState(53);
    }

    @Test
    public void closedStageOffersSmsThatStaysUnpaidHere() throws Exception {
        toMainMenu(false);
        // the offer opens on its first page, whatever help was left at
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        waitForState(4);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT_SOFT);
        waitForState(-4);
        waitForMenu();
        openOffer();
        assertEquals(0, canvas.focusIndex);
        assertEquals(0, canvas.focusTimer);
        press(LEFT_SOFT);
        waitFor(() -> canvas.saving);
        canvas.saveCountdown = 3;
        waitFor(() -> !canvas.saving);
        assertEquals(53, GameCanvas.curState);
        assertEquals(0, canvas.levelLocked[1]);
        press(RIGHT, LEFT_SOFT);
        waitForState(-4);
        // only the test's own answer pays
        waitForMenu();
        openOffer();
        press(LEFT_SOFT);
        waitFor(() -> canvas.saving);
        GameCanvas.pendingSave = true;
        canvas.saveCountdown = 3;
        waitForState(6);
        assertEquals(2, canvas.levelLocked[1]);
        assertEquals(2, engine.stage);
        assertEquals(1, canvas.progress);
        assertEquals(1, record(5).readInt());
        byte[] levels = new byte[30];
        record(4).readFully(levels);
        assertEquals(2, levels[2]);
    }
}
