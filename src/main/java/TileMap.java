/*
 * Loads a tile map and draws the part under the camera. A map file holds five header bytes
 * (tileSize, cols, rows, view width, view height), then rows of cols tile indices, and the view
 * size also becomes Game.screenWidth and screenHeight. Loading marks which of the 96 tile indices
 * occur, and loadTileImages then loads only those; loadMap calls it, but the constructor does not.
 * drawTiles reads camera.position in 1/16 pixel and draws one screen of tiles, plus one extra row
 * or column when the map is larger than the view.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

    SpriteMover camera = new SpriteMover();
    SlotTable overlay = new SlotTable();

    int[] scroll = new int[2];

    private int row, col, tile;
    private int modX, modY, tileX, tileY;
    private int camX, camY;

    byte[] readBuf = new byte[1];
    int cols, rows;
    int tileSize = 32;
    int viewW, viewH;
    int padCols = 0, padRows = 0;

    Image[] tileImages = new Image[96];
    byte[] tileUsed    = new byte[96];
    byte[] tileFlags   = new byte[96];
    byte[][] tiles;
    static int scrollX, scrollY;

    int[] zeroes = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };

    public TileMap() {

        Game.levelMap = this;

        loadTileInfo();
        overlay.clear();

        // Clear Usage-Cache...
        row = 0;
        while (row < 96) {
            tileUsed[row] = 0;
            row++;
        }

        // The constructor always reads level0.map, following the same steps as loadMap but loading
        // no tile images.
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/maps/level0.map"));

            stream.read(readBuf, 0, 1);
            tileSize = readBuf[0];

            stream.read(readBuf, 0, 1);
            cols = readBuf[0];

            stream.read(readBuf, 0, 1);
            rows = readBuf[0];

            stream.read(readBuf, 0, 1);
            viewW = readBuf[0];

            stream.read(readBuf, 0, 1);
            viewH = readBuf[0];

            Game.screenWidth = viewW;
            Game.screenHeight = viewH;

            // Header bytes are signed, so a view size above 127 reads as negative and adding 256
            // restores it: -80 becomes 176.
            if (Game.screenWidth < 0) {
                viewW += 256;
                Game.screenWidth += 256;
            }
            if (Game.screenHeight < 0) {
                viewH += 256;
                Game.screenHeight += 256;
            }

            tiles = new byte[rows][cols];

            row = 0;
            while (row < rows) {
                stream.readFully(tiles[row], 0, cols);
                row++;
            }

            stream.close();
            padCols = 0;
            padRows = 0;

            // The extra column covers the partial tile shown when camX is not a multiple of
            // tileSize; a 176-pixel view with 32-pixel tiles draws 5 + 1 = 6 columns, or 192
            // pixels.
            if (cols > (viewW / tileSize)) padCols = 1;
            if (rows > (viewH / tileSize)) padRows = 1;

            //-------

            row = 0;
            while (row < rows) {
                col = 0;
                while (col < cols) {
                    // Tile values index tileUsed directly, so they must lie in 0-95.
                    tileUsed[tiles[row][col]] = 1;
                    col++;
                }
                row++;
            }

            System.gc(); Thread.yield();
        } catch (Exception exc) {
             System.err.println("---1");
             exc.printStackTrace();
        }
    }


    public void drawBackground(Graphics g) {
        g.setColor(0x3C0000);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    }

    public void loadMap(String fileName) {

        row = 0;
        while (row < 96) {
            tileUsed[row] = 0;
            row++;
        }

        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/maps/"+fileName));

            stream.read(readBuf, 0, 1);
            tileSize = readBuf[0];

            stream.read(readBuf, 0, 1);
            cols = readBuf[0];

            stream.read(readBuf, 0, 1);
            rows = readBuf[0];

            stream.read(readBuf, 0, 1);
            viewW = readBuf[0];

            stream.read(readBuf, 0, 1);
            viewH = readBuf[0];

            Game.screenWidth = viewW;
            Game.screenHeight = viewH;

            if (Game.screenWidth < 0) {
                viewW += 256;
                Game.screenWidth += 256;
            }
            if (Game.screenHeight < 0) {
                viewH += 256;
                Game.screenHeight += 256;
            }

            tiles = new byte[rows][cols];

            row = 0;
            while (row < rows) {
                stream.readFully(tiles[row], 0, cols);
                row++;
            }

            stream.close();
            padCols = 0;
            padRows = 0;

            if (cols > (viewW / tileSize)) padCols = 1;
            if (rows > (viewH / tileSize)) padRows = 1;

            //-------

            row = 0;
            while (row < rows) {
                col = 0;
                while (col < cols) {
                    tileUsed[tiles[row][col]] = 1;
                    col++;
                }
                row++;
            }

            System.gc(); Thread.yield();
        } catch (Exception exc) {

             System.err.println("---2");
             exc.printStackTrace();
        }

        loadTileImages();
        overlay.clear();
    }

    public void loadTileImages() {

        try {
            row = 0;
            while (row < 96) {
                // Image names come from the index, so tile 7 loads til7.png; unused indices are
                // set to null.
                if (tileUsed[row] == 1)
                    tileImages[row] = Game.resources.loadImage("til" + row + ".png");
                else
                    tileImages[row] = null;

                row++;
            }

            System.gc(); Thread.yield();
        } catch (Exception e) {
             System.err.println("---3");
             e.printStackTrace();
        }
    }

    public void loadTileInfo() {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/info.tci"));

            // Reads exactly 96 flag bytes into tileFlags, one for each tile index.
            stream.readFully(tileFlags, 0, 96);
            stream.close();

            System.gc(); Thread.yield();
        } catch (Exception e) {
             System.err.println("---4");
             e.printStackTrace();
        }
    }

    public void drawTiles(Graphics g) {

        // Camera position is in 1/16 pixel, so 3200 gives camX 200. The upper clamp uses cols - 1
        // so the extra column stays inside the map: with 20 columns, 32-pixel tiles and a
        // 176-pixel view, camX stops at 432, tileX at 13, and columns 13-18 are drawn.
        camX = camera.position[0] / 16;
        camY = camera.position[1] / 16;

        // Do we need a bit less?
        if (camX > (((cols - 1) * tileSize) - viewW))
          camX = (((cols - 1) * tileSize) - viewW);

        if (camY > (((rows - 1) * tileSize) - viewH))
          camY = (((rows - 1) * tileSize) - viewH);

        // Clip negative coords
        if (camX < 0) camX = 0;

        // Negative Y is not clipped to zero. The camera itself is moved by view heights (viewH*16)
        // until it is no longer negative, and camY is recomputed under the same upper clamp.
        while (camera.position[1] < 0) {
            camera.position[1] += (viewH * 16);
            camY = Math.min(camera.position[1] / 16, ((rows - 1) * tileSize) - viewH);
        }

        // modX and modY shift every tile left and up by the camera's offset within a tile; camX
        // 200 gives tileX 6 and modX 8, so the first column is drawn at x = -8.
        modX = (camX % tileSize);
        modY = (camY % tileSize);

        tileX = (camX / tileSize);
        tileY = (camY / tileSize);

        // Rows and columns are drawn from the last back to 0, where index 0 is the top-left tile
        // of the view.
        row = (viewH / tileSize) + padRows - 1;

        while (row >= 0) {
            col = (viewW / tileSize) + padCols - 1;

            while (col >= 0) {
                // tileY + row must stay below rows, and the same rows - 1 clamp on camY leaves
                // room for the extra row.
                tile = tiles[tileY + row][tileX + col];

                g.drawImage(tileImages[tile],
                        (col * tileSize) - modX,
                        (row * tileSize) - modY, Graphics.TOP | Graphics.LEFT);

                col--;
            }
            row--;
        }
    }
}
