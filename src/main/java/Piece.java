/**
 * One of the seven pieces. Kinds 1 and 2 are the large triangles, 4 the medium one, 6 and 7 the
 * small ones (8 variants each), 3 the parallelogram (4) and 5 the square (2). Variant v + 1 is
 * variant v turned 45 degrees to the right, as near as half cells draw it.
 * shape cells: 5 full, 4 the upper-left half, 3 upper-right, 2 lower-left, 1 lower-right, 0 empty.
 */
public class Piece {

    public int kind;
    public int variant;
    /**
     * 0 in the tray, 1 carried, 2 placed.
     */
    public int state;
    public int col;
    public int row;
    public int width;
    public int height;
    public int dx;
    public int dy;
    public int[][] shape;
    private int direction;
    private int heldFrames;

    /**
     * The half cell each half becomes on a quarter turn to the right, indexed by cell value.
     */
    private static final int[] TURNED = { 0, 2, 4, 1, 3, 5 };

    public Piece(int kind, int col, int row) {
        this.kind = kind;
        this.variant = 1;
        this.col = col;
        this.row = row;
        refreshShape();
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Puts the piece back at the cell where a piece taken from the tray appears.
     */
    public void setLimits(int col, int row) {
        this.col = col;
        this.row = row;
    }

    /**
     * Sets shape, width and height for kind and variant; dx and dy are the cell that stays put
     * when the piece turns.
     */
    public void refreshShape() {
        int[][] cells = this.variant % 2 == 1 ? firstVariant() : secondVariant();
        for (int i = 1; i < (this.variant + 1) / 2; i++) {
            int[][] turned = new int[cells[0].length][cells.length];
            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[0].length; c++) {
                    turned[c][cells.length - 1 - r] = TURNED[cells[r][c]];
                }
            }
            cells = turned;
        }
        this.shape = cells;
        this.height = cells.length;
        this.width = cells[0].length;
        this.dx = this.width / 2;
        this.dy = this.height / 2;
    }

    private int[][] firstVariant() {
        switch (this.kind) {
        case 1:
        case 2:
            return corner(8);
        case 4:
            return corner(6);
        case 6:
        case 7:
            return corner(4);
        case 3:
            // long sides 6 across, leaning 3 cells to the right
            int[][] cells = new int[3][9];
            for (int r = 0; r < 3; r++) {
                cells[r][2 - r] = 1;
                for (int c = 3 - r; c < 8 - r; c++) {
                    cells[r][c] = 5;
                }
                cells[r][8 - r] = 4;
            }
            return cells;
        default:
            return new int[][] { { 5, 5, 5, 5 }, { 5, 5, 5, 5 }, { 5, 5, 5, 5 }, { 5, 5, 5, 5 } };
        }
    }

    private int[][] secondVariant() {
        switch (this.kind) {
        case 1:
        case 2:
            return side(6);
        case 4:
            return side(4);
        case 6:
        case 7:
            return side(3);
        case 3:
            // short sides 4 across, the long sides running down to the right
            int[][] cells = new int[4][8];
            for (int r = 0; r < 4; r++) {
                cells[r][r] = 3;
                cells[r][r + 1] = cells[r][r + 2] = cells[r][r + 3] = 5;
                cells[r][r + 4] = 2;
            }
            return cells;
        default:
            // the square on its corner, 6 cells across
            int[][] diamond = new int[6][6];
            for (int r = 0; r < 3; r++) {
                for (int c = 2 - r; c <= 3 + r; c++) {
                    diamond[r][c] = c == 2 - r ? 1 : c == 3 + r ? 2 : 5;
                    diamond[5 - r][c] = c == 2 - r ? 3 : c == 3 + r ? 4 : 5;
                }
            }
            return diamond;
        }
    }

    /**
     * A right triangle with legs of n cells along the left and bottom edges.
     */
    private static int[][] corner(int n) {
        int[][] cells = new int[n][n];
        for (int r = 0; r < n; r++) {
            for (int c = 0; c <= r; c++) {
                cells[r][c] = c < r ? 5 : 2;
            }
        }
        return cells;
    }

    /**
     * A right triangle with its hypotenuse of 2n cells down the right edge, its right angle
     * pointing left.
     */
    private static int[][] side(int n) {
        int[][] cells = new int[2 * n][n];
        for (int r = 0; r < n; r++) {
            for (int c = n - 1 - r; c < n; c++) {
                cells[r][c] = c == n - 1 - r ? 1 : 5;
                cells[2 * n - 1 - r][c] = c == n - 1 - r ? 3 : 5;
            }
        }
        return cells;
    }

    /**
     * Steps one cell (2 up, 8 down, 4 left, 6 right) within the grid and remembers the direction;
     * 0 forgets it.
     */
    public void move(int direction) {
        this.direction = direction;
        this.heldFrames = 0;
        step();
    }

    /**
     * Runs on every paint of the carried piece: a direction held for more than a few frames keeps
     * it stepping.
     */
    public void lift() {
        if (this.direction != 0 && ++this.heldFrames > 3) {
            step();
        }
    }

    private void step() {
        switch (this.direction) {
        case 2:
            if (this.row > 0) {
                this.row--;
            }
            break;
        case 8:
            if (this.row + this.height < TangramGame.ROWS) {
                this.row++;
            }
            break;
        case 4:
            if (this.col > 0) {
                this.col--;
            }
            break;
        case 6:
            if (this.col + this.width < TangramGame.COLS) {
                this.col++;
            }
        }
    }
}
