/*
 * Loads an image through Game.resources and keeps its size as bytes; any failure leaves image
 * null.
 */
import javax.microedition.lcdui.Image;

class SpriteImage {

    byte width,  height;
    Image image;

    public void loadImage(String fileName) {
        try {
            image = Game.resources.loadImage(fileName);
            width  = (byte)image.getWidth();
            height = (byte)image.getHeight();
        } catch (Exception e) {
            image = null;
        }
    }
}
