/*
 * Writes the game's data files into the folder given (src/main/resources):
 *   r                        the images, blank single-colour placeholders, in the order GameCanvas reads them
 *   Arial_Narrow_White.font  the BitmapFont, glyphs rendered from DejaVu Sans (Debian's fonts-dejavu-core)
 *   misc.dat, t0.dat..t3.dat the texts (Resources)
 *   d                        the 20 levels: 16 of the game, then the tutorial's 4 (map, nav graph, next hops)
 * Not part of the build: run it by hand with  java tools/MakeData.java src/main/resources
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class MakeData {

    static String dir;

    /**
     * The folder comes only from args[0]; with no argument the tool stops with an index error
     * before it writes anything.
     */
    public static void main(String[] args) throws Exception {
        dir = args[0];
        writeImages();
        writeFont();
        writeStrings("misc.dat", MISC);
        for (int i = 0; i < 4; i++) {
            writeStrings("t" + i + ".dat", TUTORIAL[i]);
        }
        writeLevels();
    }

    // ---------------------------------------------------------------- images

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // a w x h frame repeated frames times downwards; colour over the box (bx, by, bw, bh) of each frame
    static BufferedImage sheet(int w, int h, int frames, int rgb, int alpha, int bx, int by, int bw, int bh) {
        // Frames stack downwards, so frame f starts at row f * h. The missile's 5 frames of 16
        // make a 16 x 80 image with a 4 x 4 dot at (6, 6 + 16f).
        BufferedImage image = new BufferedImage(w, h * frames, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, alpha));
        for (int f = 0; f < frames; f++) {
            g.fillRect(bx, f * h + by, bw, bh);
        }
        g.dispose();
        return image;
    }

    static BufferedImage block(int w, int h, int frames, int rgb) {
        return sheet(w, h, frames, rgb, 255, 0, 0, w, h);
    }

    // the plant halves: the colour covers each frame's hit box (Plant.clipHeights)
    static BufferedImage plant(int rgb, boolean top) {
        // Frames are 32 rows high though the sheet is 16 wide. The top half fills the first
        // clip[f] rows of frame f and the bottom half the rows from clip[f] down, so frame 1 gives
        // top rows 32..51 and bottom rows 44..63.
        int[] clip = top ? new int[] {32, 20, 10, 4} : new int[] {0, 12, 22, 28};
        BufferedImage image = new BufferedImage(16, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        for (int f = 0; f < 4; f++) {
            if (top) {
                g.fillRect(0, f * 32, 16, clip[f]);
            } else {
                g.fillRect(0, f * 32 + clip[f], 16, 32 - clip[f]);
            }
        }
        g.dispose();
        return image;
    }

    // terrain tile t: rock, grass, pad, or a ramp whose open half is transparent (GameCanvas.canMove)
    static BufferedImage tile(int t) {
        // Codes 7..10 and 21..28 are ramps, 29 and 30 the pad; every other code past 1 takes the
        // plain rock colour.
        int rgb = t <= 1 ? 0x5a8f3c : t == 29 || t == 30 ? 0xe0c040 : t >= 7 && t <= 10 || t >= 21 && t <= 28 ? 0x6a5a4a : 0x8a7560;
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        // The two ramp ranges share four shapes: 21..24 and 25..28 repeat 7..10.
        int kind = t >= 7 && t <= 10 ? t - 7 : t >= 21 && t <= 28 ? (t - 21) % 4 : -1;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                // Kind 0 keeps the upper left triangle solid: all of row 0, only x <= 1 in row 15.
                // Kinds 1, 2 and 3 give the upper right, lower left and lower right.
                boolean solid = kind == 0 ? x <= 16 - y : kind == 1 ? x > y : kind == 2 ? x <= y : kind == 3 ? x > 16 - y : true;
                if ((t == 29 || t == 30) && y < 5) {
                    solid = false;
                }
                // Open pixels are written as 0, fully transparent.
                image.setRGB(x, y, solid ? 0xff000000 | rgb : 0);
            }
        }
        return image;
    }

    static DataOutputStream r;

    /**
     * Each image is an int length and then its PNG; nothing names the images, so they must be put
     * in the order they are read back.
     */
    static void put(BufferedImage image) throws IOException {
        byte[] data = png(image);
        r.writeInt(data.length);
        r.write(data);
    }

    static void writeImages() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        r = new DataOutputStream(bytes);
        put(block(176, 44, 1, 0x2a4a8a));                // splash: a band over the intro's title
        put(block(176, 208, 1, 0x2a4a8a));               // title, shown while the sprites load
        put(block(176, 208, 1, 0x202848));               // menuBg
        put(block(9, 8, 1, 0x40a0e0));                   // hudLeft: the cap left of the lower bar
        put(block(9, 8, 1, 0xe06040));                   // hudRight: the cap left of the upper bar
        put(block(112, 8, 1, 0x40a0e0));                 // powerBarImage
        put(block(112, 8, 1, 0xe06040));                 // fuelBarImage
        put(block(138, 26, 1, 0x305080));                // levelHeader: the loading box and bar
        put(sheet(54, 40, 1, 0xffffff, 128, 0, 0, 54, 40)); // crashImage: the flash as the level ends
        put(block(16, 16, 8, 0xc03030));                 // droneImage
        put(block(16, 16, 7, 0x909090));                 // turretUpImage: turret of kind 11, on a floor
        put(block(16, 16, 10, 0xf0f0f0));                // cowImage: stepping cow
        put(sheet(16, 16, 5, 0xffff60, 255, 6, 6, 4, 4)); // missileImage
        put(block(4, 4, 4, 0xff9030));                   // exhaustImage
        put(block(16, 16, 7, 0x909090));                 // turretRightImage: turret of kind 9, on a left wall
        put(block(16, 16, 7, 0x909090));                 // turretLeftImage: turret of kind 10, on a right wall
        put(block(16, 16, 7, 0x40a0e0));                 // powerPickupImage
        put(block(16, 16, 1, 0xe06040));                 // pickupImage: fuel, beam, triple pickups
        put(block(16, 16, 7, 0x909090));                 // turretDownImage: turret of kind 12, on a ceiling
        put(plant(0x30c060, true));                      // plantImageA
        put(plant(0x30c060, false));                     // plantImageB
        put(block(16, 16, 2, 0xc040c0));                 // switchImage
        put(sheet(54, 40, 14, 0xffff80, 96, 0, 0, 54, 40)); // beamSheet
        // floors: an image array with the header that all its PNGs share; read back last first
        byte[][] tiles = new byte[62][];
        for (int t = 0; t < 62; t++) {
            tiles[t] = png(tile(t));
        }
        // The header is the longest prefix common to every tile's PNG. It starts as all of tile 0
        // and only shrinks; comparing tile 0 with itself leaves it as it is.
        int header = tiles[0].length;
        for (byte[] t : tiles) {
            int n = 0;
            while (n < header && n < t.length && t[n] == tiles[0][n]) {
                n++;
            }
            header = n;
        }
        // Record: count, header length, header bytes, then for each tile, from 61 down to 0, its
        // full PNG length and only the bytes past the header. The stored length includes the
        // header, so the bytes that follow number length minus header.
        r.writeInt(62);
        r.writeInt(header);
        r.write(tiles[0], 0, header);
        for (int t = 61; t >= 0; t--) {
            r.writeInt(tiles[t].length);
            r.write(tiles[t], header, tiles[t].length - header);
        }
        put(block(16, 16, 20, 0x60d0ff));                // landerSheet
        put(sheet(16, 16, 10, 0xffffff, 255, 5, 5, 6, 6)); // noticeSheet: the label over the lander
        put(block(16, 16, 24, 0xd0b090));                // jumpingCowImage
        // Colours of help images 00..11, which the /i00../i11 marks in the instructions text
        // number.
        int[] help = {0x60d0ff, 0xf0f0f0, 0xd0b090, 0xe0c040, 0x909090, 0xc03030,
                0xe06040, 0x40a0e0, 0xe06040, 0xe06040, 0xc040c0, 0x30c060};
        for (int i = 0; i < 12; i++) {
            put(block(16, 16, 1, help[i]));              // help images 00..11
        }
        put(block(14, 16, 2, 0xffd040));                 // menu cursor, 2 frames
        put(block(20, 150, 1, 0x202848));                // menu background under the cursor
        write("r", bytes.toByteArray());
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
    }

    // ---------------------------------------------------------------- font

    static void writeFont() throws Exception {
        // The font is read from this absolute path. Where it is missing, createFont throws: r is
        // already written by then, but the texts and levels are not.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"))
                .deriveFont(11f);
        StringBuilder glyphs = new StringBuilder();
        // Printable ASCII 33..126, 94 glyphs; space is not among them.
        for (char c = 33; c < 127; c++) {
            glyphs.append(c);
        }
        int columns = 16, cellW = 12, cellH = 13;
        // Rounds up: 94 glyphs over 16 columns give 6 rows, a 192 x 78 sheet.
        int rows = (glyphs.length() + columns - 1) / columns;
        BufferedImage image = new BufferedImage(columns * cellW, rows * cellH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(Color.WHITE);
        FontMetrics metrics = g.getFontMetrics();
        byte[] widths = new byte[glyphs.length()];
        for (int i = 0; i < glyphs.length(); i++) {
            char c = glyphs.charAt(i);
            int x = (i % columns) * cellW, y = (i / columns) * cellH;
            // The clip keeps a glyph that overhangs its cell out of the neighbouring cells.
            g.setClip(x, y, cellW, cellH);
            // drawString places the baseline, so adding the ascent brings the glyph's top to the
            // cell's top.
            g.drawString(String.valueOf(c), x, y + metrics.getAscent() - 1);
            // The advance less one, capped at the cell width, fits a byte.
            widths[i] = (byte) Math.min(cellW, metrics.charWidth(c) - 1);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: a zero byte, columns, cell width, cell height, the glyph string, one width byte
        // per glyph, then the PNG after its length.
        out.writeByte(0);
        out.writeByte(columns);
        out.writeByte(cellW);
        out.writeByte(cellH);
        out.writeUTF(glyphs.toString());
        out.write(widths);
        byte[] data = png(image);
        out.writeInt(data.length);
        out.write(data);
        write("Arial_Narrow_White.font", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- texts

    static void writeStrings(String name, String[] strings) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF fails on a string over 65535 encoded bytes, which bounds the instructions text.
        out.writeInt(strings.length);
        for (String s : strings) {
            out.writeUTF(s);
        }
        write(name, bytes.toByteArray());
    }

    /**
     * The file holds no keys, so strings can only be found by position. Repeated entries such as
     * "Play" and "Sound" must stay, and removing or moving one shifts every later index.
     */
    static final String[] MISC = {
        "Start game", "Tutorial", "Level select", "Instructions", "Sound on", "Sound off", "Yes, reset",
        "Yes, quit", "Resume", "Map", "Help", "Quit to menu",
        "Cow Bandits", "Play", "Options", "Info", "Paused", "Sound", "Reset all scores?", "Quit the game?",
        "Back", "Sound", "Reset scores", "All levels open!", "No",
        "Play", "Options", "Info", "Exit",
        "Cows left:", "Level", "Fuel bonus", "Power bonus", "Score", "Press fire",
        "Level score", "Best score", "Total score",
        "A new best score for this level!", "No new best score this time.",
        "Level", "Up, down, then fire.", "Loading",
        "Bandits from the stars have come for the cows of Earth. Fly into the caves, beam up "
            + "every cow and land it on a pad.",
        "Fire: shoot", "Up: thrust  Left, Right: turn", "Right soft key: pause", "COW BANDITS",
        "/cHOW TO PLAY/n/n/lIn every cave, beam up all the cows and land them on a landing pad. "
            + "When the last cow is unloaded the level is done, and the fuel and power you have left "
            + "count as a bonus./n/nAny key turns the page."
            + "/p/cKEYS/n/n/lUp or 5: thrust/nDown or 0: reverse thrust/nLeft or 7: turn left"
            + "/nRight or 9: turn right/nFire or 8: shoot/nRight soft key: pause, with the map, this help "
            + "and the way back to the menu."
            + "/p/i00/cTHE LANDER/n/lLand on a pad with the nose up. The upper bar is fuel: rock and shots "
            + "burn it, and when it runs out the lander is lost. The lower bar is power for the thruster; "
            + "without it the lander drops."
            + "/p/i01/cCOWS/n/lHover over a cow nose up and the beam lifts it aboard. The hold takes four "
            + "places./i02/lA jumping cow takes two./i03/lUnload them on a pad for points, fuel and power."
            + "/p/i04/cTURRETS/n/lThey shoot at you when you come near. Shoot them until they fall."
            + "/i05/cDRONES/n/lOnce you take off they follow you through the caves and shoot. "
            + "Shot down they come back after a while."
            + "/p/cPICKUPS/n/lHover over them nose up./i06/lFuel fills the upper bar./i07/lPower fills the "
            + "lower bar, six times./i08/lA longer beam./i09/lThree shots at once."
            + "/p/i10/cSWITCHES/n/lShoot a switch to open the gates of its kind."
            + "/i11/cGATES/n/lPlants block the way. Some open by themselves, some wait for their switch, "
            + "some shut again soon: if one shuts near you, the level restarts."
    };

    /**
     * TUTORIAL[i] goes to t<i>.dat, and main writes exactly four, so a fifth array would be left
     * out.
     */
    static final String[][] TUTORIAL = {
        {
            "Welcome, pilot! Fire closes these notes. Your lander drops onto the pad below.",
            "Hold Up to fire the thruster and lift off.",
            "Left and Right turn the lander. Try it.",
            "Fly right into the next cave. Mind the rock: it burns fuel.",
            "Hover over the cow, nose up, and the beam lifts it aboard.",
            "Good! Now fly back to the cave with the pad.",
            "Land on the pad, nose up, to unload the cow."
        }, {
            "Fly right through two caves.",
            "Go down the shaft to the cave below.",
            "Beam up the cow.",
            "Fly left into the next caves.",
            "A turret! Turn towards it and fire until it falls.",
            "Now fly up the shaft and land on the pad to unload."
        }, {
            "Two cows wait to the right. Take off: hold Up.",
            "Beam up the first cow.",
            "Bring it back and land on the pad.",
            "The jumping cow in the far cave fills two places in the hold. Fetch it.",
            "Land on the pad again.",
            "Well done! Unloading the last cow ends the level."
        }, {
            "Beam up the two cows in this cave.",
            "One more.",
            "Fly right to the cave with the switch.",
            "Shoot the switch: it opens the gate to the next cave.",
            "Fly through the gate and pick up the bonus: hover over it, nose up.",
            "Your beam reaches further now. Land on the pad here to unload.",
            "Now beam up the cow in the pit.",
            "Take it to a pad and the tutorial is done."
        }
    };

    // ---------------------------------------------------------------- levels

    // map codes (GameCanvas.loadLevel, less 16)
    static final int ROCK = 2, GRASS = 0, PAD = 29, START = 82, COW = 62, JUMPING_COW = 66, DRONE = 70,
            FUEL = 85, POWER = 90, BEAM = 86, TRIPLE = 84, SWITCH_7 = 99, SWITCH_8 = 98;
    /**
     * This order matches turretSpots in gameLevel: left wall, right wall, ceiling, floor.
     */
    static final int[] TURRETS = {74, 75, 77, 76}; // kinds 9 (fires right), 10 (left), 12 (down), 11 (up)
    static final int[] PLANTS = {92, 93, 94};      // kinds 0, 1, 2
    static final int[] PICKUPS = {FUEL, POWER, BEAM, TRIPLE};
    // the rooms, 3 by 3 on the map, in the order a level opens them
    static final int[][] SNAKE = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {1, 1}, {0, 1}, {0, 2}, {1, 2}, {2, 2}};

    static class Level {
        /**
         * Indexed [x][y]. The three 16-tile blocks take tiles 0..47, so the last two columns and
         * rows stay rock.
         */
        int[][] map = new int[50][50];
        List<int[]> rooms = new ArrayList<>();  // nodes: room x, y on the 3 by 3 grid
        List<int[]> doors = new ArrayList<>();  // node pairs
        int[] settings;

        /**
         * Each room opens tiles 2..15 of its block, which leaves two rock tiles between blocks.
         * Chaining each room to the one before keeps the nav graph connected; more than 9 rooms
         * overruns SNAKE.
         */
        Level(int rooms, int[] settings) {
            this.settings = settings;
            for (int[] row : map) {
                java.util.Arrays.fill(row, ROCK);
            }
            for (int i = 0; i < rooms; i++) {
                this.rooms.add(SNAKE[i]);
                for (int x = 2; x < 16; x++) {
                    for (int y = 2; y < 16; y++) {
                        map[16 * SNAKE[i][0] + x][16 * SNAKE[i][1] + y] = -1;
                    }
                }
                if (i > 0) {
                    door(i - 1, i);
                }
            }
        }

        // a passage three tiles wide between two neighbouring rooms, through their centres
        void door(int a, int b) {
            doors.add(new int[] {a, b});
            // For neighbours one coordinate is equal, and the passage widens by a tile on each
            // side of that axis. Rooms 0 and 1 clear x 8..24, y 7..9.
            int x0 = Math.min(cx(a), cx(b)), x1 = Math.max(cx(a), cx(b));
            int y0 = Math.min(cy(a), cy(b)), y1 = Math.max(cy(a), cy(b));
            for (int x = x0 - (x0 == x1 ? 1 : 0); x <= x1 + (x0 == x1 ? 1 : 0); x++) {
                for (int y = y0 - (y0 == y1 ? 1 : 0); y <= y1 + (y0 == y1 ? 1 : 0); y++) {
                    map[x][y] = -1;
                }
            }
        }

        int cx(int room) {
            return 16 * rooms.get(room)[0] + 8;
        }

        int cy(int room) {
            return 16 * rooms.get(room)[1] + 8;
        }

        // an object at (x, y) inside a room, counted from the room's corner
        void put(int room, int x, int y, int code) {
            // x and y count from the block's corner, so 16 and past reach the rock beside or below
            // the room. Pads sit at y 16, the row under the floor.
            map[16 * rooms.get(room)[0] + x][16 * rooms.get(room)[1] + y] = code;
        }

        void pad(int room) {
            for (int x = 4; x <= 6; x++) {
                put(room, x, 16, PAD);
            }
            put(room, 5, 14, START);
        }

        // the plant that closes the horizontal door between room a and the next room to its right
        void gate(int a, int kind) {
            // Column 16 is the first rock column after the room and cy - 1 the top row of the
            // three-tile door. Room a needs a horizontal door to its right neighbour.
            map[16 * rooms.get(a)[0] + 16][cy(a) - 1] = PLANTS[kind];
        }

        byte[] bytes() throws IOException {
            // grass on rock under open space, ramps in the corners of the rooms
            for (int x = 0; x < 50; x++) {
                for (int y = 1; y < 50; y++) {
                    // Rock turns to grass under open space and under any object, since every
                    // object code is COW or more; the pad is below COW. y starts at 1 because row
                    // 0 has nothing above it.
                    if (map[x][y] == ROCK && (map[x][y - 1] < 0 || map[x][y - 1] >= COW)) {
                        map[x][y] = GRASS;
                    }
                }
            }
            for (int[] room : rooms) {
                int[][] corners = {{2, 2, 7}, {15, 2, 8}, {2, 15, 9}, {15, 15, 10}};
                for (int[] c : corners) {
                    // A ramp goes only where the corner is still open, so an object placed there
                    // keeps it. Corner codes 7..10 match the ramp shapes in tile().
                    if (map[16 * room[0] + c[0]][16 * room[1] + c[1]] == -1) {
                        map[16 * room[0] + c[0]][16 * room[1] + c[1]] = c[2];
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(2500);
            // Rows go out with y outer and x inner, though the array is [x][y].
            for (int y = 0; y < 50; y++) {
                for (int x = 0; x < 50; x++) {
                    // Open space (-1) is stored as 0 and every other code as code + 16, so PAD 29
                    // is stored as 45. A code must stay below 240 to fit the byte.
                    out.writeByte(map[x][y] < 0 ? 0 : map[x][y] + 16);
                }
            }
            int n = rooms.size();
            List<List<Integer>> links = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                links.add(new ArrayList<>());
            }
            for (int[] d : doors) {
                links.get(d[0]).add(d[1]);
                links.get(d[1]).add(d[0]);
            }
            ByteArrayOutputStream nodes = new ByteArrayOutputStream();
            // One byte per setting: write keeps only the low eight bits, so each setting must be
            // 0..255.
            for (int s : settings) {
                nodes.write(s);
            }
            // Node block: settings, node count, then for each node its centre tile x and y, its
            // degree and its neighbours. Centres reach at most 40.
            nodes.write(n);
            for (int i = 0; i < n; i++) {
                nodes.write(cx(i));
                nodes.write(cy(i));
                nodes.write(links.get(i).size());
                for (int j : links.get(i)) {
                    nodes.write(j);
                }
            }
            // Every part of a level is length-prefixed, so the levels can be read one after
            // another from d.
            out.writeInt(nodes.size());
            nodes.writeTo(out);
            // next hops: a breadth first search back from each goal
            byte[] next = new byte[n * n];
            for (int to = 0; to < n; to++) {
                for (int from = 0; from < n; from++) {
                    next[from * n + to] = -1;
                }
                next[to * n + to] = (byte) to;
                List<Integer> queue = new ArrayList<>();
                queue.add(to);
                for (int q = 0; q < queue.size(); q++) {
                    for (int from : links.get(queue.get(q))) {
                        // The first visit comes along a shortest path, so later ones are ignored.
                        if (next[from * n + to] == -1) {
                            next[from * n + to] = (byte) (int) queue.get(q);
                            queue.add(from);
                        }
                    }
                }
            }
            out.writeInt(next.length);
            out.write(next);
            return bytes.toByteArray();
        }
    }

    // settings: drone stamina, turret stamina, wall damage, shot damage, gravity, power (x 26), fuel
    static Level gameLevel(int level) {
        // One more room every two levels: level 1 gives 2 rooms, levels 15 and 16 give 9.
        int rooms = Math.min(9, 2 + (level - 1) / 2);
        // Level 6 gives {2, 3, 3, 64, 35, 54, 100}.
        Level l = new Level(rooms, new int[] {1 + level / 6, 2 + level / 5, 3, 40 + 4 * level, 35, 60 - level, 100});
        l.pad(0);
        if (rooms > 5) {
            // SNAKE puts room 5 under room 0, so this door is a vertical shaft.
            l.door(0, 5);                      // a second way down
        }
        // cows on the floors of the other rooms, every third one a jumping cow
        int cows = Math.min(19, 1 + level / 2);
        int[] spots = {11, 13, 3, 14};
        // From level 14 the last room takes no cows. cowRooms must be at least 1 and cows at most
        // 4 * cowRooms, or spots is overrun; level 2 comes closest, with 2 cows in 1 room.
        int cowRooms = rooms - 1 - (level >= 14 ? 1 : 0);
        for (int i = 0; i < cows; i++) {
            // Row 15 is the room's floor. The cows go to rooms 1..cowRooms in turn, never to the
            // pad room 0.
            l.put(1 + i % cowRooms, spots[i / cowRooms], 15, i % 3 == 2 ? JUMPING_COW : COW);
        }
        // turrets by the walls, four kinds in turn
        int[][] turretSpots = {{2, 5}, {15, 5}, {12, 2}, {12, 15}};
        // level - 2 leaves levels 1 and 2 without turrets; from level 9 there are 7.
        for (int i = 0; i < Math.min(7, level - 2); i++) {
            int kind = i % 4;
            int room = 1 + i % (rooms - 1);
            // From the fifth turret on, wall turrets move 6 rows lower, to y 11; ceiling and floor
            // spots stay put.
            l.put(room, turretSpots[kind][0], turretSpots[kind][1] + (i / 4) * 6 * (kind < 2 ? 1 : 0), TURRETS[kind]);
        }
        // drones wait at the centres of the far rooms
        for (int i = 0; i < Math.min(5, (level - 3) / 2); i++) {
            // Integer division leaves levels 1 to 4 without drones. Drones fill rooms from the
            // last one down and never go to room 0.
            l.put(rooms - 1 - i % (rooms - 1), 8, 8, DRONE);
        }
        for (int i = 0; i < Math.min(8, level / 2); i++) {
            l.put(i % rooms, 4 + 2 * (i / rooms), 10, PICKUPS[i % 4]);
        }
        if (level >= 7) {
            l.gate(0, 0);                      // a gate that opens and closes by itself
        }
        if (level >= 9) {
            // Room 3 exists from level 9, which has 6 rooms. gate(4, 1) shuts the door between
            // room 4 and room 3, its right neighbour.
            l.put(3, 14, 11, SWITCH_8);        // its switch, then the gate that stays shut until hit
            l.gate(4, 1);
        }
        if (level >= 14) {
            // The trap shuts the door from room rooms - 2 to room rooms - 1, the room left without
            // cows.
            l.put(rooms - 2, 14, 11, SWITCH_7); // a trap: a gate that opens for a while
            l.gate(rooms - 2, 2);
        }
        return l;
    }

    static Level[] tutorialLevels() {
        // These are the settings gameLevel(0) would give.
        int[] settings = {1, 2, 3, 40, 35, 60, 100};
        // 1: land, thrust, turn, fly to node 1, the cow, back to node 0, land
        Level t1 = new Level(2, settings);
        t1.pad(0);
        t1.put(1, 11, 15, COW);
        // 2: nodes 2 and 3, the cow, node 5 and its turret, then up to the pad
        Level t2 = new Level(6, settings);
        t2.pad(0);
        t2.door(0, 5);
        t2.put(3, 11, 15, COW);
        t2.put(5, 12, 15, TURRETS[3]);
        // 3: two cows, each landed in turn
        Level t3 = new Level(3, settings);
        t3.pad(0);
        t3.put(1, 11, 15, COW);
        t3.put(2, 11, 15, JUMPING_COW);
        // 4: two cows at node 0, the switch at node 1, the gate, the beam pickup and a pad, a cow in a pit
        Level t4 = new Level(3, settings);
        t4.pad(0);
        t4.put(0, 11, 15, COW);
        t4.put(0, 13, 15, COW);
        t4.put(1, 14, 11, SWITCH_8);
        t4.gate(1, 1);
        t4.put(2, 11, 10, BEAM);
        // Room 2's pad gets no START tile.
        for (int x = 4; x <= 6; x++) {
            t4.put(2, x, 16, PAD);
        }
        // Opening two rock tiles under the floor puts the cow at row 18, two tiles below the
        // floor; bytes() turns the rock under it to grass.
        t4.put(2, 12, 16, -1);
        t4.put(2, 12, 17, -1);
        t4.put(2, 12, 18, JUMPING_COW);
        return new Level[] {t1, t2, t3, t4};
    }

    static void writeLevels() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // d holds no count, so only this order tells the levels apart: 16 game levels, then the
        // tutorial's 4.
        for (int level = 1; level <= 16; level++) {
            bytes.write(gameLevel(level).bytes());
        }
        for (Level t : tutorialLevels()) {
            bytes.write(t.bytes());
        }
        write("d", bytes.toByteArray());
    }
}
