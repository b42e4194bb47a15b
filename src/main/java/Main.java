import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

    private GameCanvas canvas;

    /**
     * Makes the one GameCanvas, shows it and starts its thread.
     */
    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }
    }

    protected void pauseApp() {
    }

    /**
     * GameCanvas calls this once the player quits.
     */
    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
