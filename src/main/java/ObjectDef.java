/**
 * One object definition, filled by ObjectManager.loadObjects. The five-entry arrays hold one value
 * per animation, and units holds one record per unit.
 */
class ObjectDef {

    byte type;
    byte imageSet;

    byte[] animModes = new byte[5];
    byte[] firstFrames = new byte[5];
    byte[] lastFrames = new byte[5];
    byte[] frameTicks = new byte[5];

    byte baseAngles[] = new byte[5];
    byte angleSteps[] = new byte[5];
    ByteRecord units[] = new ByteRecord[Game.unitCount];
    byte cullMode;
    byte followMode;

    // Collision
    byte category; // proj? enemy?
    byte hp;
    byte[] boxEnabled = new byte[3]; // non-zero enables the matching hitbox
    byte[][] boxOffsets = new byte[3][2]; // hitbox offsets
    byte[][] boxHalfSizes = new byte[3][2]; // hitbox half sizes
    byte points; // score value
    byte moveFlags;
    byte active; // zero means the definition is unused

    public ObjectDef() {
        for (int r = 0; r < Game.unitCount; r++) {
            units[r] = new ByteRecord();
        }
    }
}
