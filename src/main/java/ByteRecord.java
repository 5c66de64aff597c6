/**
 * Plain byte fields; offset always holds two bytes.
 */
class ByteRecord {

    byte typeIndex;
    byte flags;
    byte event;
    byte[] offset = new byte[2];
    byte speed;
    byte delayFrames;
    byte zOrder;
    byte baseFrame;
}
