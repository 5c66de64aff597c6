/**
 * The direction table: 128 directions as x,y pairs of length 32. Direction 0 points down, 32
 * right, 64 up and 96 left.
 */
class Geometry {

    int[] DirTable = new int[256];

    public Geometry() {
        Game.geometry = this;
        for (int d = 0; d < 128; d++) {
            DirTable[d * 2] = (int) Math.floor(32 * Math.sin(Math.PI * d / 64) + 0.5);
            DirTable[d * 2 + 1] = (int) Math.floor(32 * Math.cos(Math.PI * d / 64) + 0.5);
        }
    }

    /**
     * The direction from (x2, y2) towards (x1, y1): of the entries pointing that way, the one
     * closest to the difference, since CLDC has no atan2.
     */
    public int angleTo(int x1, int y1, int x2, int y2) {
        int best = 0;
        int bestCross = Integer.MAX_VALUE;
        for (int d = 0; d < 128; d++) {
            int dot = (x1 - x2) * DirTable[d * 2] + (y1 - y2) * DirTable[d * 2 + 1];
            int cross = Math.abs((x1 - x2) * DirTable[d * 2 + 1] - (y1 - y2) * DirTable[d * 2]);
            if (dot > 0 && cross < bestCross) {
                bestCross = cross;
                best = d;
            }
        }
        return best;
    }
}
