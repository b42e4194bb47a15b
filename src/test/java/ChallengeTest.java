/*
 * Drives the headless game to check four things: challenge and random mode open only with full
 * progress; a finished challenge level scores its seconds left, and a timed-out one retries its
 * stage; Continue brings back a saved challenge; and a score that beats the table asks for a name
 * and saves it in record 2. Each test starts from the sound prompt with toMainMenu. It uses
 * GameTest's key presses, bounded waits and reflective field reads and writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class ChallengeTest extends GameTest {

    @Test
    public void challengeAndRandomOpenOnlyAtFullProgress() throws Exception {
        toMainMenu(false);
        press(SELECT);
        waitForState(5);
        waitForMenu();
        press(DOWN, DOWN, SELECT);
        assertTrue((Boolean) field(canvas, "showingHelp"));
        press(SELECT, DOWN, SELECT);
        assertTrue((Boolean) field(canvas, "showingHelp"));
        press(SELECT);
        assertEquals(5, GameCanvas.curState);
        press(RIGHT_SOFT);
        waitForState(-4);
        waitForMenu();
        // behind the check: five minutes a level, the seconds left scored
        startChallenge();
        // startChallenge sets progress to 19 and makes GameCanvas.random return 0, which puts the
        // challenge at map 1, the figure that MAP_1_PIECES completes.
        assertEquals(2, engine.gameMode);
        assertEquals(1, engine.stage);
        assertEquals(300, field(engine, "elapsedTime"));
        for (int[] target : MAP_1_PIECES) {
            place(target);
        }
        waitFor(() -> engine.state == 47);
        // Each second left is worth 5 points, so finishing with 290 seconds left scores 1450.
        assertEquals((Integer) field(engine, "elapsedTime") * 5, engine.score);
        // the next stage's level; running out of time fails it and retries the stage
        press(SELECT);
        waitFor(() -> engine.state == 41 && engine.stage == 2);
        // With 1 second left the timer soon runs out. timedOut is seen true before the result
        // state 47 and is false again once that state shows.
        setField(engine, "elapsedTime", 1);
        waitFor(() -> (Boolean) field(engine, "timedOut"));
        waitFor(() -> engine.state == 47);
        assertFalse((Boolean) field(engine, "timedOut"));
        press(SELECT);
        waitFor(() -> engine.state == 41);
        assertEquals(2, engine.stage);
        // The retried stage starts again from Config's full 300 seconds.
        assertEquals(300, field(engine, "elapsedTime"));
        // random mode plays a level of its own choosing
        press(LEFT_SOFT, DOWN, SELECT, SELECT);
        waitForState(-4);
        waitForMenu();
        startMode(4);
        waitForPlay();
        assertEquals(1, engine.gameMode);
        // GameCanvas.random still returns 0 from startChallenge, and random mode asserts gameMode
        // 1 with level 1.
        assertEquals(1, engine.levelNo);
    }

    @Test
    public void continueResumesTheSavedChallenge() throws Exception {
        toMainMenu(false);
        startChallenge();
        engine.stage = 4;
        engine.score = 1234;
        press(LEFT_SOFT, DOWN, SELECT, SELECT);
        waitForState(-4);
        // The stage and score are wiped in memory after leaving, so the values asserted below can
        // only come from what leaving saved.
        engine.stage = 1;
        engine.score = 0;
        waitForMenu();
        // The second main menu item resumes straight into play in challenge mode 2.
        press(DOWN, SELECT);
        waitFor(() -> GameCanvas.curState == -5 && engine.state == 41);
        assertEquals(2, engine.gameMode);
        assertEquals(4, engine.stage);
        assertEquals(1234, engine.score);
    }

    @Test
    public void beatenScoreAsksForANameAndSavesIt() throws Exception {
        toMainMenu(false);
        startChallenge();
        // Stage 10 is the last of Config's 10 stage times. Finishing it with this score leads to
        // name entry, state 10.
        engine.stage = 10;
        engine.score = 6000;
        for (int[] target : MAP_1_PIECES) {
            place(target);
        }
        waitForState(10);
        // 2 twice gives c, right commits it; 3 gives e, committed and deleted with left; confirm adds e
        press('2', '2', RIGHT, '3', RIGHT, LEFT, '3', LEFT_SOFT);
        waitForState(7);
        // Record 2 holds a name and a score for each entry, read with readUTF and readInt. The new
        // entry comes first and the former top entry, admin with 5000, follows it.
        DataInputStream scores = record(2);
        assertEquals("ce", scores.readUTF());
        assertEquals(engine.score, scores.readInt());
        assertEquals("admin", scores.readUTF());
        assertEquals(5000, scores.readInt());
        assertEquals(engine.score, canvas.playerScores[0]);
        press(RIGHT_SOFT);
        waitForState(-4);
        waitForMenu();
        // The third main menu item opens the score table, state 7.
        press(DOWN, DOWN, SELECT);
        waitForState(7);
    }
}
