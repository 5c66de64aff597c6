/**
 * Moves the camera it is handed once a tick, which scrolls the map.
 */
class Backdrop {

    SpriteMover camera;

    public void setSource(SlotTable table, SpriteMover mover) {
        camera = mover;
    }

    public void update() {
        camera.update();
    }
}
