import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in the headless emulator, presses the phone's keys on its canvas and
 * waits, bounded, on what the game shows.
 */
public abstract class GameTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Map 1's figure as the seven pieces make it: kind, variant, column, row.
     */
    static final int[][] MAP_1_PIECES = {
        { 6, 3, 9, 7 }, { 7, 7, 9, 7 }, { 2, 3, 6, 11 }, { 5, 2, 8, 14 }, { 1, 2, 11, 8 }, { 3, 4, 14, 3 }, { 4, 3, 13, 2 }
    };

    GameCanvas canvas;
    TangramGame engine;

    @Before
    public void startMidlet() throws Exception {
        launch();
        waitForState(9);
        engine = GameCanvas.engine;
    }

    void launch() throws Exception {
        GameCanvas.curState = 0;
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
        waitFor(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    @After
    public void stopMidlet() throws Exception {
        canvas.stopRunning();
        Thread.sleep(150);
    }

    void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out in state " + GameCanvas.curState, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    void waitForState(int state) throws Exception {
        waitFor(() -> GameCanvas.curState == state);
    }

    /**
     * After two frames every key queued before them has been handled.
     */
    void waitFrames(int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            int tick = GameCanvas.frameTick;
            waitFor(() -> GameCanvas.frameTick != tick);
        }
    }

    void press(int... keys) throws Exception {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
            waitFrames(2);
        }
    }

    /**
     * From the sound prompt to the main menu, its boxes grown.
     */
    void toMainMenu(boolean sound) throws Exception {
        if (!sound) {
            press(RIGHT);
        }
        press(SELECT);
        waitForState(8);
        press(SELECT);
        waitForState(-4);
        waitForMenu();
    }

    void waitForMenu() throws Exception {
        waitFor(() -> !(Boolean) field(canvas, "scrollingIn"));
    }

    /**
     * From the main menu into the mode menu, then the mode at that cursor.
     */
    void startMode(int mode) throws Exception {
        press(SELECT);
        waitForState(5);
        waitForMenu();
        for (int i = 1; i < mode; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    /**
     * Level mode, stage 1, the given level, its description closed.
     */
    void startLevel(int level) throws Exception {
        startMode(1);
        waitForState(6);
        press(SELECT);
        for (int i = 1; i < level; i++) {
            press(RIGHT);
        }
        press(SELECT);
        waitForPlay();
    }

    void waitForPlay() throws Exception {
        waitFor(() -> GameCanvas.curState == -5 && engine.state == 41);
        press(SELECT);
    }

    /**
     * Challenge mode behind its check, with the test's own progress, at map 1.
     */
    void startChallenge() throws Exception {
        canvas.progress = 19;
        GameCanvas.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        startMode(3);
        waitForPlay();
    }

    Piece piece(int slot) {
        return ((Piece[]) field(engine, "pieces"))[slot];
    }

    /**
     * Chooses the piece's slot in the tray, takes it, turns it with 3 and moves it with the pad
     * to its place, and puts it down.
     */
    void place(int[] target) throws Exception {
        int[] kinds = (int[]) field(engine, "pieceIds");
        int slot = 0;
        while (kinds[slot] != target[0]) {
            slot++;
        }
        while ((Integer) field(engine, "selectedPiece") != slot) {
            press(RIGHT);
        }
        press(SELECT);
        while (piece(slot).variant != target[1]) {
            press('3');
        }
        while (piece(slot).col != target[2]) {
            press(piece(slot).col < target[2] ? RIGHT : LEFT);
        }
        while (piece(slot).row != target[3]) {
            press(piece(slot).row < target[3] ? DOWN : UP);
        }
        press(SELECT);
        int placed = slot;
        waitFor(() -> piece(placed).state == 2);
    }

    static DataInputStream record(int id) {
        byte[] data = new SaveStore().read("tangram", id);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
