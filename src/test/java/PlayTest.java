/*
 * Plays whole games through GameTest's key presses and waits, reading engine fields by name with
 * field. The tests cover choosing a level and checking its map against the board, taking, sliding,
 * turning, dropping and returning pieces until the level clears, the in-game menu with its volume,
 * help and leave screens, and creative mode.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class PlayTest extends GameTest {

    @Test
    public void levelModeOpensStageOneAndLoadsTheChosenLevelsMap() throws Exception {
        toMainMenu(false);
        startMode(1);
        waitForState(6);
        assertEquals(false, canvas.levelMode);
        press(SELECT);
        assertEquals(true, canvas.levelMode);
        // Two steps right from the first entry choose level 3, so the test reads the map resource
        // with that number.
        press(RIGHT, RIGHT, SELECT);
        waitFor(() -> GameCanvas.curState == -5 && engine.state == 41);
        assertEquals(1, engine.stage);
        assertEquals(3, engine.levelNo);
        DataInputStream map = new DataInputStream(getClass().getResourceAsStream("/map/3"));
        // Two header bytes come before the rows. Each board row is then compared with the next
        // COLS bytes of the file, in order.
        map.skipBytes(2);
        for (byte[] row : (byte[][]) field(engine, "board")) {
            byte[] expected = new byte[TangramGame.COLS];
            map.readFully(expected);
            assertArrayEquals(expected, row);
        }
    }

    @Test
    public void piecesTakenTurnedMovedAndPutDownClearTheLevel() throws Exception {
        toMainMenu(false);
        startLevel(1);
        press(SELECT);
        // Slot 0 is the tray's first piece. The SELECT before it took the piece up, which state 1
        // confirms.
        Piece piece = piece(0);
        assertEquals(1, piece.state);
        // a held key keeps the piece sliding, and it stops at the grid's edge
        canvas.keyPressed('8');
        waitFor(() -> piece.row + piece.height == TangramGame.ROWS);
        // The key stays held three frames past the edge and is released for two more, so the check
        // proves the piece stopped rather than merely arrived there.
        waitFrames(3);
        canvas.keyReleased('8');
        waitFrames(2);
        assertEquals(TangramGame.ROWS, piece.row + piece.height);
        // a turn keeps the piece inside the grid
        press('3');
        assertEquals(2, piece.variant);
        assertTrue(piece.row + piece.height <= TangramGame.ROWS);
        press('1');
        assertEquals(1, piece.variant);
        // off the outline it stays carried; * puts it back in the tray
        while (piece.row > 0) {
            press('2');
        }
        while (piece.col > 0) {
            press('4');
        }
        press(SELECT);
        assertEquals(1, piece.state);
        press('*');
        assertEquals(0, piece(0).state);
        // # takes back every placed piece
        place(MAP_1_PIECES[0]);
        place(MAP_1_PIECES[1]);
        press('#');
        // All seven tray slots are checked.
        for (int slot = 0; slot < 7; slot++) {
            assertEquals(0, piece(slot).state);
        }
        for (int[] target : MAP_1_PIECES) {
            place(target);
        }
        // Placing every target from MAP_1_PIECES clears the level. Its time must have run, and
        // SELECT then returns to the level list.
        waitFor(() -> engine.state == 47);
        assertTrue((Integer) field(engine, "elapsedTime") > 0);
        press(SELECT);
        waitForState(6);
        assertTrue(canvas.levelMode);
    }

    @Test
    public void inGameMenuResumesOpensSettingsAndLeaves() throws Exception {
        toMainMenu(false);
        startLevel(1);
        // The clock must be running before the menu opens. The later wait for more than 1 shows
        // that it runs again after resuming.
        waitFor(() -> (Integer) field(engine, "elapsedTime") > 0);
        press(LEFT_SOFT);
        assertEquals(45, engine.state);
        press(SELECT);
        assertEquals(41, engine.state);
        assertEquals(1, engine.levelNo);
        waitFor(() -> (Integer) field(engine, "elapsedTime") > 1);
        // volume and help open over the game and come back to its menu
        press(LEFT_SOFT, DOWN, DOWN, DOWN, SELECT);
        waitForState(2);
        waitForMenu();
        press(RIGHT_SOFT);
        waitFor(() -> GameCanvas.curState == -5 && engine.state == 45);
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        waitForState(4);
        press(RIGHT_SOFT);
        waitFor(() -> GameCanvas.curState == -5 && engine.state == 45);
        // the main menu asks first: no goes back to the menu, yes leaves
        press(DOWN, DOWN, SELECT);
        assertEquals(47, engine.state);
        // RIGHT then SELECT answers no, leaving the menu open. The second attempt confirms with
        // two SELECTs and lands on the main menu.
        press(RIGHT, SELECT);
        assertEquals(45, engine.state);
        press(DOWN, DOWN, SELECT, SELECT);
        waitForState(-4);
        // choose another level
        waitForMenu();
        startLevel(1);
        // The second menu item goes back to the level list.
        press(LEFT_SOFT, DOWN, SELECT);
        waitForState(6);
        assertTrue(canvas.levelMode);
    }

    @Test
    public void creativeModePutsPiecesAnywhereButNotOverlapping() throws Exception {
        toMainMenu(false);
        startMode(2);
        waitForPlay();
        // Mode 2 on the main menu shows up as game mode 4 in the engine.
        assertEquals(4, engine.gameMode);
        press(SELECT, SELECT);
        waitFor(() -> piece(0).state == 2);
        // The second piece is taken and dropped at the first one's spot, so it stays carried. Nine
        // steps right then give it room to be put down.
        press(RIGHT, SELECT, SELECT);
        waitFrames(2);
        assertEquals(1, piece(1).state);
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, SELECT);
        waitFor(() -> piece(1).state == 2);
    }
}
