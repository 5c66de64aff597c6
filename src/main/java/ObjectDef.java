/**
 * One object definition, filled by ObjectManager.loadObjects. The five-entry arrays hold one value
 * per frame, and units holds one record per unit.
 */
class ObjectDef {

    byte type;
    byte flags;

    byte[] widthFrames = new byte[5];
    byte[] heightFrames = new byte[5];
    byte[] offsetX = new byte[5];
    byte[] offsetY = new byte[5];

    byte hitX[] = new byte[5];
    byte hitY[] = new byte[5];
    ByteRecord units[] = new ByteRecord[Game.unitCount];
    byte hitFrames;
    byte hitSize;

    // Collision
    byte category; // proj? enemy?
    byte mode;
    byte[] extra = new byte[3]; // non-zero enables the matching hitbox
    byte[][] attackPoints = new byte[3][2]; // hitbox offsets
    byte[][] defensePoints = new byte[3][2]; // hitbox half sizes
    byte points; // score value
    byte speed;
    byte active; // zero means the definition is unused

    public ObjectDef() {
        for (int r = 0; r < Game.unitCount; r++) {
            units[r] = new ByteRecord();
        }
    }
}
