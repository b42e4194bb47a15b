import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void logoLoadingAndSoundPromptLeadToMainMenu() throws Exception {
        // the logo and the loading bar have run: the prompt shows, record 1 holds the first level
        assertEquals(3, record(1).readByte());
        press(RIGHT, SELECT);
        waitForState(8);
        assertEquals(0, record(1).readByte());
        assertEquals(0, canvas.soundLevel);
        press('0');
        waitForState(-4);
    }

    @Test
    public void screenTakenAwayWhileLoadingLetsLoadingFinish() throws Exception {
        stopMidlet();
        launch();
        waitForState(-3);
        // as on a fresh start, sound is on from loading step 1 and its player is made at step 9
        GameCanvas.soundPlayer = null;
        waitFor(() -> canvas.loadStep >= 2);
        canvas.hideNotify();
        canvas.showNotify();
        waitForState(9);
    }

    @Test
    public void keyMapperTurnsPhoneKeysIntoHandlerCodes() {
        int[][] table = {
            { UP, 2 }, { DOWN, 8 }, { LEFT, 4 }, { RIGHT, 6 }, { SELECT, 5 }, { LEFT_SOFT, 10 }, { RIGHT_SOFT, 3 },
            { '1', 11 }, { '5', 15 }, { '9', 19 }, { '*', 20 }, { '#', 21 }, { '0', -1 }, { -8, -1 }
        };
        for (int[] row : table) {
            assertEquals("key " + row[0], row[1], KeyMapper.mapKey(row[0]));
        }
    }
}
