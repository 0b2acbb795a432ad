/*
 * Loads string tables on first use of the class: misc.dat and t0.dat to t3.dat. Each is an int
 * count followed by that many modified UTF-8 strings, read by readStrings, which closes the stream
 * even on failure. A failed load is printed and leaves the tables after it unset.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Resources {

    public static String[] strings = null;
    public static String[][] texts;
    public static String[] misc;

    static {
        try {
        	misc = readStrings("/misc.dat");
        	texts = new String[4][];
        	for (int i = 0; i < 4; i++) {
        		texts[i] = readStrings("/t" + i + ".dat");
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String[] readStrings(String name) throws IOException {
        DataInputStream dis = new DataInputStream(name.getClass().getResourceAsStream(name));
        try {
            String result[] = new String[dis.readInt()];
            for (int i = 0; i < result.length; i++) {
                result[i] = dis.readUTF();
            }
            return result;
        } finally {
            dis.close();
        }
    }
}
