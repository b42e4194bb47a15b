import javax.microedition.lcdui.Image;

public class ImageLoader {

    /**
     * The image "/" + name + ".png", or null when there is none.
     */
    public Image load(String name) {
        try {
            return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (Exception e) {
            return null;
        }
    }
}
