import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the MIDI resources "/midi/" + n + ".mid": the sounds first, then the tunes. Media errors
 * are caught, so the game plays on in silence where the phone cannot play them.
 */
public class SoundPlayer {

    /**
     * The last play's tune and loops, -1 before any.
     */
    public int[] lastPlayed = { -1, -1 };
    private int soundCount;
    private Player player;
    int volume;

    public SoundPlayer(int soundCount, int tuneCount) {
        this.soundCount = soundCount;
    }

    /**
     * Plays a tune loops times, -1 for ever, stopping what played before.
     */
    public void play(int tune, int loops) {
        this.lastPlayed[0] = tune;
        this.lastPlayed[1] = loops;
        start(this.soundCount + tune, loops);
    }

    public void playGameOver() {
        start(0, 1);
    }

    private void start(int resource, int loops) {
        stop();
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer("/midi/").append(resource).append(".mid").toString()), "audio/midi");
            this.player.realize();
            this.player.setLoopCount(loops);
            setVolume(this.volume / 20);
            this.player.start();
        } catch (Exception e) {
            System.out.println("sound err!");
        }
    }

    /**
     * Stops the music; lastPlayed keeps the tune to resume.
     */
    public void pause() {
        stop();
    }

    public void stop() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    /**
     * Stops the music and sets its time back to time.
     */
    public void reset(long time) {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.setMediaTime(time);
            } catch (MediaException e) {
                System.out.println("sound err!");
            }
        }
    }

    /**
     * Takes the game's sound level, 0 to 5.
     */
    public void setVolume(int level) {
        this.volume = level * 20;
        if (this.player != null) {
            ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(this.volume);
        }
    }
}
