import javax.microedition.lcdui.Graphics;

/**
 * One effect on the screen: an animation played a number of times at a point.
 */
public class Tile {

    /**
     * Non-zero while the animation plays.
     */
    public int active;
    private Renderer renderer;
    private int animation;
    private int loops;
    private int frame;
    private int x;
    private int y;

    public Tile(Renderer renderer, TangramGame game) {
        this.renderer = renderer;
    }

    public void start(int animation, int loops, int x, int y) {
        this.animation = animation;
        this.loops = loops;
        this.frame = 0;
        this.x = x;
        this.y = y;
        this.active = 1;
    }

    /**
     * Moves one frame on; after the last frame of the last play the tile turns inactive.
     */
    public void update() {
        this.frame++;
        if (this.frame == this.renderer.frameCounts[this.animation]) {
            this.frame = 0;
            this.loops--;
            if (this.loops == 0) {
                this.active = 0;
            }
        }
    }

    public void draw(Graphics g, int dx, int dy) {
        this.renderer.drawFrame(g, this.animation, this.frame, this.x + dx, this.y + dy);
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
