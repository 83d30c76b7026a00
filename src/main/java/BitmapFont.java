import javax.microedition.lcdui.Image;

/**
 * A font drawn from an image strip: the image, the characters it holds in order, and the text
 * colour. GameCanvasBase only builds it, so it only keeps what it is given.
 */
public class BitmapFont {

    private Image fontImage;
    private String characters;
    private int color;

    /**
     * Nothing is checked or copied; the caller's image and string are kept as given.
     */
    public BitmapFont(Image fontImage, String characters, int color) {
        this.fontImage = fontImage;
        this.characters = characters;
        this.color = color;
    }
}
