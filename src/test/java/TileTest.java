/*
 * Checks Tile timing and positioning with a Renderer whose drawFrame only records the frame and
 * position it was given.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class TileTest {

    @Test
    public void tilePlaysItsLoopsAndFollowsMoveTo() {
        int[] drawn = new int[3];
        Renderer renderer = new Renderer() {
            public void drawFrame(Graphics g, int animation, int frame, int x, int y) {
                drawn[0] = frame;
                drawn[1] = x;
                drawn[2] = y;
            }
        };
        // Animation 0 has four frames and animation 1 has one.
        renderer.frameCounts = new int[] { 4, 1 };
        Tile tile = new Tile(renderer, null);
        // A count of 2 over four frames keeps the tile active for eight updates. After seven it
        // shows frame 3 at 30, 40, and the eighth update ends it.
        tile.start(0, 2, 30, 40);
        for (int frame = 1; frame < 8; frame++) {
            assertEquals(1, tile.active);
            tile.update();
        }
        tile.draw(null, 0, 0);
        assertArrayEquals(new int[] { 3, 30, 40 }, drawn);
        tile.update();
        assertEquals(0, tile.active);
        tile.start(1, 1, 0, 0);
        tile.moveTo(64, 100);
        // The draw offset is added to the moveTo position, so 64 + 1 and 100 - 1 give 65, 99.
        tile.draw(null, 1, -1);
        assertArrayEquals(new int[] { 0, 65, 99 }, drawn);
        tile.update();
        assertEquals(0, tile.active);
    }
}
