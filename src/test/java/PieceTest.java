/*
 * Checks piece shapes and movement by driving Piece directly, with no running game. shape builds a
 * piece of a kind, sets its variant and calls refreshShape to rebuild the cell grid, and area
 * counts that grid in halves. The first test checks that each kind's variants repeat after its
 * count, that variants within one count all differ, and that a quarter turn keeps the area. The
 * second test feeds direction codes to move and steps frames with lift to check edge stops and key
 * repeat.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class PieceTest {

    static int[][] shape(int kind, int variant) {
        // The position is fixed at 8, 6 so that every shape compared comes from the same starting
        // point.
        Piece piece = new Piece(kind, 8, 6);
        piece.variant = variant;
        piece.refreshShape();
        return piece.shape;
    }

    static int area(int[][] shape) {
        int halves = 0;
        for (int[] row : shape) {
            for (int cell : row) {
                // A cell of 5 is worth two halves, 0 none and any other value one, so a row {5, 1,
                // 0} adds 3.
                halves += cell == 5 ? 2 : cell == 0 ? 0 : 1;
            }
        }
        return halves;
    }

    @Test
    public void variantsTurnAndRepeatAfterTheKindsCount() {
        // Indexed by kind, so slot 0 is unused. Kind 5 has only two variants, so for it variant 1
        // and variant 3 must match.
        int[] counts = { 0, 8, 8, 4, 8, 2, 8, 8 };
        for (int kind = 1; kind <= 7; kind++) {
            for (int variant = 1; variant <= counts[kind]; variant++) {
                // a further count of turns gives the same piece back, fewer never do
                assertArrayEquals(shape(kind, variant), shape(kind, variant + counts[kind]));
                for (int other = variant + 1; other <= counts[kind]; other++) {
                    assertFalse(Arrays.deepEquals(shape(kind, variant), shape(kind, other)));
                }
                // a quarter turn keeps the cells
                assertEquals(area(shape(kind, variant)), area(shape(kind, variant + 2)));
            }
        }
        // a quarter turn of the large triangle's corner: the lower-left half becomes the upper-left
        assertEquals(2, shape(1, 1)[0][0]);
        assertEquals(4, shape(1, 3)[0][7]);
    }

    @Test
    public void moveStopsAtTheEdgesAndAHeldDirectionKeepsStepping() {
        // Codes 2 and 4, the ones the key mapper gives up and left, leave a piece at the origin
        // where it is.
        Piece piece = new Piece(5, 0, 0);
        piece.move(2);
        piece.move(4);
        assertEquals(0, piece.row);
        assertEquals(0, piece.col);
        piece.move(6);
        assertEquals(1, piece.col);
        // Three frames of a held right are not yet enough to repeat the step, while thirty more
        // carry the piece to the right edge.
        for (int frame = 0; frame < 3; frame++) {
            piece.lift();
        }
        assertEquals(1, piece.col);
        for (int frame = 0; frame < 30; frame++) {
            piece.lift();
        }
        assertEquals(TangramGame.COLS - piece.width, piece.col);
        // Code 0 followed by a frame releases the key. Holding down then brings the piece to the
        // bottom edge without changing its column.
        piece.move(0);
        piece.lift();
        piece.move(8);
        for (int frame = 0; frame < 30; frame++) {
            piece.lift();
        }
        assertEquals(TangramGame.ROWS - piece.height, piece.row);
        assertEquals(TangramGame.COLS - piece.width, piece.col);
    }
}
