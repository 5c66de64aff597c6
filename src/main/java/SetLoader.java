/*
 * Plays a spawn script from /sets/: a 4-byte big-endian length, then data whose bytes 1-4 give the
 * first trigger time, with entries starting at byte 5. Each entry is 11 bytes (kind, zOrder,
 * mirror, 4-byte x, 4-byte y, direction) and goes to spawnFromDef; a -1 byte after an entry
 * introduces the next 4-byte trigger time.
 */
import java.io.DataInputStream;

class SetLoader {

    byte[] data;
    int size;
    int position = 0;

    int triggerTime = 0;  // At what time for next batch
    int kind = 0;
    int zOrder;
    int mirror;
    int  x;
    int  y;
    int direction;
    ByteReader reader = new ByteReader();

    public SetLoader() {
        Game.levelLoader = this;
    }

    public void play(int time) {

        // Entries fire only when time equals triggerTime exactly, so a caller that skips that
        // value never reaches later entries; consecutive entries without a -1 separator fire in
        // the same call.
        while ((time == triggerTime) && (position < size-1)) {
            kind = data[position];
            position++;

            zOrder = data[position];
            position++;

            mirror = data[position];
            position++;

            x = reader.readInt(data, position);
            position += 4;

            y = reader.readInt(data, position);
            position += 4;

            direction = data[position];
            position++;

            Game.levelLogic.spawnFromDef(kind, zOrder, mirror, x, y, direction);

            if (position >= size) break;

            if (data[position] == -1) {
                position++;
                triggerTime = reader.readInt(data, position);
                position += 4;
            }
        }
    }

    public void load (String fileName) {
        data = null;
        System.gc();

        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/sets/" + fileName));

            size = reader.fromBytes(stream.read(), stream.read(), stream.read(), stream.read());
            data = new byte[size];

            stream.readFully(data, 0, size);
            stream.close();

            System.gc();
            Thread.yield();

            triggerTime = reader.readInt(data, 1);
            position = 5;
        } catch (Exception e) {
            System.out.println("Adder Load-Error!");
        }
    }
}
