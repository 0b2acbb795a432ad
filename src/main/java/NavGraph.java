/*
 * Loads a navigation graph of nodes with byte coordinates and neighbour lists, plus a square byte
 * table indexed by node pair, and finds the node nearest a point. loadNodes must run before
 * loadNav, because the nodeCount it sets sizes loadNav's table. loadNodes also copies tuning
 * values from its data header into the engine. Load errors are printed and leave whatever was
 * filled so far.
 */
import java.io.InputStream;

public class NavGraph {

    public byte nodeCount;
    public byte[] nodeX;
    public byte[] nodeY;
    public byte[][] neighbours;
    public byte[][] nav;
    public GameCanvas engine;
    public InputStream stream;

    public NavGraph(GameCanvas engine) {
        this.engine = engine;
    }

    /**
     * Expects eight header bytes, with the node count in the eighth, then one record per node
     * starting at offset 8.
     */
    public void loadNodes(byte[] data) {
        this.stream = null;
        System.gc();

        try {
        	this.engine.droneMaxStamina = data[0];
        	System.out.println("engine.droneMaxStamina = " + this.engine.droneMaxStamina);
        	this.engine.turretMaxStamina = data[1];
        	System.out.println("engine.turretMaxStamina = " + this.engine.turretMaxStamina);
        	this.engine.wallDamage = data[2];
        	System.out.println("engine.wallDamage = " + this.engine.wallDamage);
        	this.engine.wallDamage = 3;
        	this.engine.shotDamage = data[3];
        	System.out.println("engine.shotDamage = " + this.engine.shotDamage);
        	this.engine.gravity = data[4];
        	System.out.println("engine.gravity = " + this.engine.gravity);
        	this.engine.gravity = 35;
        	int hardFuel = data[5] * 13;
        	System.out.println("engine.hardFuel = " + data[5]);
        	int fuel = data[6] * 10;
        	System.out.println("engine.fuel = " + data[6]);
        	// The sixth header byte times 26, so a value of 4 gives 104.
        	this.engine.maxPower = hardFuel * 2;
        	this.nodeCount = data[7];
        	System.out.println("nodeCount = " + this.nodeCount);
        	this.nodeX = new byte[this.nodeCount];
        	this.nodeY = new byte[this.nodeCount];
        	this.neighbours = new byte[this.nodeCount][];
           int offset = 8;

            // Each node: x, y, neighbour count, then the neighbour indices
            for (int node = 0; node < this.nodeCount; ++node) {
                // The bytes 10, 20, 2, 0, 3 give a node at (10, 20) linked to nodes 0 and 3, and
                // move the offset on by five.
                this.nodeX[node] = data[offset];
                ++offset;
                this.nodeY[node] = data[offset];
                ++offset;
                byte count = data[offset];
                ++offset;
                this.neighbours[node] = new byte[count];

                for (int n = 0; n < count; ++n) {
                    this.neighbours[node][n] = data[offset];
                    ++offset;
                }
            }
        } catch (Exception e) {
            System.out.println("Graph:loadNodes: " + e);
        }

    }

    public void loadNav(byte[] data) {
        // Fills row by row: byte i goes to row i / nodeCount, column i % nodeCount. A short array
        // leaves trailing zeros; an overlong one throws once the rows run out, and the catch
        // reports it after the table is full.
        this.nav = new byte[this.nodeCount][this.nodeCount];
        this.stream = null;
        System.gc();

        try {
            int row = 0;
            int col = 0;

            for (int i = 0; i < data.length; ++i) {
                this.nav[row][col] = data[i];
                ++col;
                if (col == this.nodeCount) {
                    col = 0;
                    ++row;
                }
            }
        } catch (Exception e) {
            System.out.println("Graph:loadNav: " + e);
        }

    }

    public byte getNodeX(int node) {
        return this.nodeX[node];
    }

    public byte getNodeY(int node) {
        return this.nodeY[node];
    }

    public byte getNav(int from, int to) {
        return this.nav[from][to];
    }

    // With no current node (-1) searches all nodes, otherwise the current node and its neighbours
    public byte nearestNode(int x, int y, int current) {
        if (current == -1) {
            int best = 1000000;
            byte nearest = -1;

            for (byte node = this.nodeCount; --node >= 0; ) {
                int dist = Math.abs(x - this.nodeX[node]) + Math.abs(y - this.nodeY[node]);
                if (dist < best) {
                    best = dist;
                    nearest = node;
                }
            }

            return nearest;
        } else {
            // The current node stays the answer unless a neighbour is strictly closer, so each
            // call moves at most one hop.
            byte nearest = (byte) current;
            int best = Math.abs(x - this.nodeX[current]) + Math.abs(y - this.nodeY[current]);

            for (int n = this.neighbours[current].length; --n >= 0; ) {
                int dist = Math.abs(x - this.nodeX[this.neighbours[current][n]]) + Math.abs(y - this.nodeY[this.neighbours[current][n]]);
                if (dist < best) {
                    best = dist;
                    nearest = this.neighbours[current][n];
                }
            }

            return nearest;
        }
    }
}
