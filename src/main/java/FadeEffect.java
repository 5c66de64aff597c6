/*
 * Draws a screen wipe: a row of fade tiles, 16 pixels apart, with a solid fill above it, moving
 * down 8 pixels per call to cover the screen or up 8 pixels per call to uncover it. The
 * constructor registers the instance as Game.fade. Both directions share the fading flag, so
 * starting one wipe stops the other.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class FadeEffect {

    Image fadeImage;
    /**
     * 1 while a wipe to black runs; fadeFromBlack draws nothing while it is 1.
     */
    int fading = 0;
    int fadeY = 0;
    int col;
    int cols;
    int rows;
    int fadeColor = 0;

    public FadeEffect() {
        Game.fade = this;
        this.cols = Game.screenWidth / 16;
        this.rows = Game.screenHeight / 16;
        try {
            this.fadeImage = Image.createImage("/title/fade.png");
        } catch (IOException ex) {
            System.err.println("---21");
            ex.printStackTrace();
        }
    }

    /**
     * Returns false before targetFrame and while no wipe runs. At targetFrame the band starts 16
     * pixels above the top and moves 8 down per call; true comes once it passes the screen height,
     * e.g. on the 29th call for a 208-pixel screen.
     */
    public boolean fadeToBlack(Graphics g, int currentFrame, int targetFrame) {
        if (currentFrame < targetFrame) {
            return false;
        }
        if (currentFrame == targetFrame) {
            this.fadeY = -16;
            this.fading = 1;
        }
        if (this.fading == 0) {
            return false;
        }

        for (this.col = 0; this.col < this.cols; this.col++) {
            g.drawImage(this.fadeImage, this.col * 16, this.fadeY,
                    Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(this.fadeColor);
        g.fillRect(0, 0, Game.screenWidth, this.fadeY);

        this.fadeY += 8;
        if (this.fadeY > Game.screenHeight) {
            return true;
        }
        return false;
    }

    public void fadeFromBlack(Graphics g, int currentFrame, int targetFrame) {
        if (currentFrame == targetFrame) {
            // Starts at the bottom edge and climbs 8 pixels per call; once fadeY drops below 0
            // nothing more is drawn.
            this.fadeY = Game.screenHeight;
            this.fading = 0;
        }
        if (this.fadeY < 0 || this.fading == 1) {
            return;
        }

        for (this.col = 0; this.col < this.cols; this.col++) {
            g.drawImage(this.fadeImage, this.col * 16, this.fadeY,
                    Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(this.fadeColor);
        g.fillRect(0, 0, Game.screenWidth, this.fadeY);

        this.fadeY -= 8;
    }
}
