import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer {

    Image[] images;
    int[] frameCounts;

    /**
     * Loads count animations; tileData holds the frame count of each.
     */
    public void init(int count, int[] tileData) {
        this.images = new Image[count];
        this.frameCounts = tileData;
        for (int i = 0; i < count; i++) {
            this.images[i] = GameCanvas.imageLoader.load(new StringBuffer().append("effect/effect").append(i).toString());
        }
    }

    /**
     * Draws one frame of an animation centred on (x, y).
     */
    public void drawFrame(Graphics g, int animation, int frame, int x, int y) {
        int frameWidth = this.images[animation].getWidth() / this.frameCounts[animation];
        int frameHeight = this.images[animation].getHeight();
        g.setClip(x - frameWidth / 2, y - frameHeight / 2, frameWidth, frameHeight);
        g.drawImage(this.images[animation], x - frameWidth / 2 - frame * frameWidth, y - frameHeight / 2, 20);
    }
}
