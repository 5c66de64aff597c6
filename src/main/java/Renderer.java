import java.io.InputStream;
import java.util.Vector;

/**
 * Per-zOrder queues of the sprites updated this tick, the level's camera settings and the
 * backdrop that moves the camera.
 */
class Renderer {

    Vector[] entries = new Vector[4];
    Backdrop backdrop = new Backdrop();

    public Renderer() {
        Game.renderer = this;
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Vector();
        }
    }

    public void clear() {
        for (int i = 0; i < entries.length; i++) {
            entries[i].removeAllElements();
        }
    }

    /**
     * Two bytes: the camera's direction (an index into Geometry.DirTable) and its speed.
     */
    public void load(String fileName) {
        try {
            InputStream stream = getClass().getResourceAsStream("/sets/" + fileName);
            Game.levelMap.camera.direction = stream.read();
            Game.levelMap.camera.speed = stream.read();
            stream.close();
        } catch (Exception e) {
            System.err.println("---41");
            e.printStackTrace();
        }
    }
}
