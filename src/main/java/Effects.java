/**
 * Sprite images by set and frame, read from the resource archive as spr<set>_<frame>.png.
 */
class Effects {

    SpriteImage[][] frames = new SpriteImage[7][4];

    public void load(int level) {
        for (int set = 0; set < frames.length; set++) {
            for (int frame = 0; frame < frames[set].length; frame++) {
                frames[set][frame] = new SpriteImage();
                frames[set][frame].loadImage("spr" + set + "_" + frame + ".png");
            }
        }
    }
}
