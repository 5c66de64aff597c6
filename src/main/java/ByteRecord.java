/**
 * Plain byte fields; payload always holds two bytes.
 */
class ByteRecord {

    byte typeId;
    byte flags;
    byte kind;
    byte[] payload = new byte[2];
    byte left;
    byte top;
    byte depth;
    byte frame;
}
