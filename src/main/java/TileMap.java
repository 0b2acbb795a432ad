/*
 * Draws a grid of tile images scrolled to a view position, either tile by tile or, when cached, by
 * copying one prerendered image of the whole map. The constructor takes the tile size from the
 * first tile and sets ready only when both dimensions are multiples of 8; until then paint draws
 * nothing. Map bytes index the tile array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

    public byte map[][];
    public Image tiles[];
    public int cols;
    public int rows;
    public int tileHeight;
    public int tileWidth;
    public int viewWidth;
    public int viewHeight;
    private int shiftX;
    private int shiftY;
    private int maskX;
    private int maskY;
    private int visibleCols;
    private int visibleRows;
    public boolean ready;

    private Image cache;
    public boolean cached = false;

    public boolean clearBackground = true;

    public TileMap(int cols, int rows, Image[] tiles, byte[][] map, int viewWidth, int viewHeight) {
        this.cols = cols;
        this.rows = rows;
        this.tiles = tiles;
        this.map = map;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.tileWidth = tiles[0].getWidth();
        this.tileHeight = tiles[0].getHeight();
        System.out.println("tile size  = " + this.tileWidth + "," + this.tileHeight);
        // Two extra tiles cover the partly visible columns and rows at both edges, so a 176px view
        // with 16px tiles draws 13 columns.
        this.visibleCols = viewWidth / this.tileWidth + 2;
        this.visibleRows = viewHeight / this.tileHeight + 2;
        System.out.println("with this viewport, TiledLayer will draw " + this.visibleCols + "," + this.visibleRows + " tiles");
        if (this.tileWidth % 8 == 0 && this.tileHeight % 8 == 0) {
            // Shift and mask stand in for division and remainder by the tile size; 16px gives
            // shift 4 and mask 15.
            this.shiftX = this.log2(this.tileWidth);
            this.shiftY = this.log2(this.tileHeight);
            this.maskX = this.tileWidth - 1;
            this.maskY = this.tileHeight - 1;
            this.ready = true;
            if (this.cached) {
                this.cache = Image.createImage(cols * this.tileWidth, rows * this.tileHeight);
                this.buildCache();
            }
        } else {
            System.out.println("Only tile dimensions divisible by 8 supported");
        }

    }

    public void setMap(byte[][] map) {
        this.map = map;
        System.out.println("TiledLayer: map set");
        if (map == null) {
            System.out.println("warning - map set is null");
        }

    }

    /**
     * Floor of log base 2 for positive input: 16 gives 4 and 20 gives 4, while 0 and 1 give 0.
     */
    public int log2(int value) {
        int result;
        for (result = 0; (value >>= 1) > 0; ++result) {
        }
        return result;
    }

    /**
     * Draws every non-zero tile of the map onto the cache image at its grid position.
     */
    private void buildCache() {
        Graphics g = this.cache.getGraphics();
        int y = 0;

        for (int row = 0; row < this.rows; ++row) {
            int x = 0;

            for (int col = 0; col < this.cols; ++col) {
                byte tile = this.map[row][col];
                if (tile != 0) {
                    g.drawImage(this.tiles[tile], x, y, 20);
                }

                x += this.tileWidth;
            }

            y += this.tileHeight;
        }

    }

    public final void paint(Graphics g, int viewX, int viewY) {
        if (this.ready) {
            if (this.clearBackground) {
                g.setColor(3342438);
                g.fillRect(0, 0, 176, 208);
            }

            if (!this.cached) {
                // With viewX 37 and 16px tiles, drawing starts at column 2, shifted left by 5px so
                // the view edge falls inside that column.
                int startCol = viewX >> this.shiftX;
                int startRow = viewY >> this.shiftY;
                int endCol = startCol + this.visibleCols;
                int endRow = startRow + this.visibleRows;
                int offX = -(viewX & this.maskX);
                int offY = -(viewY & this.maskY);

                int curX = offX;
                int curY = offY;
                int tile;

                // The loops stop at the map edge as well as after the visible count.
                for (int col = startCol; col < endCol && col != this.cols; ++col) {
                    for (int row = startRow; row < endRow && row != this.rows; ++row) {
                        tile = this.map[col][row];
                        // -1 marks an empty cell; other negative bytes are indices above 127
                        if (tile != -1) {
                            if (tile < -1) {
                                // Masking turns a negative byte back into its unsigned value, so
                                // -2 becomes tile 254.
                                tile &= 255;
                            }

                            g.drawImage(this.tiles[tile], curX, curY, 20);
                        }

                        curY += this.tileHeight;
                    }

                    curY = offY;
                    curX += this.tileWidth;
                }

            } else {
                g.drawImage(this.cache, -viewX, -viewY, 20);
            }
        }
    }
}
