/*
 * Fixed point trigonometry for the game objects: angles in degrees, 0..359,
 * clockwise on screen (y grows downwards); sines and cosines times 128.
 */
public class Assets {

    private static final int[] SINES = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            SINES[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 128 + 0.5);
        }
    }

    public static int sin(int deg) {
        return SINES[normalizeAngle(deg)];
    }

    public static int cos(int deg) {
        return SINES[normalizeAngle(deg + 90)];
    }

    public static int normalizeAngle(int deg) {
        deg %= 360;
        return deg < 0 ? deg + 360 : deg;
    }

    // the angle whose (cos, sin) points from the first point to the second
    public static int angleTo(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        long ax = Math.abs(dx);
        long ay = Math.abs(dy);
        int best = 0;
        long bestError = Long.MAX_VALUE;
        for (int a = 0; a <= 90; a++) {
            long error = Math.abs(ay * cos(a) - ax * sin(a));
            if (error < bestError) {
                bestError = error;
                best = a;
            }
        }
        if (dx < 0) {
            best = 180 - best;
        }
        if (dy < 0) {
            best = -best;
        }
        return normalizeAngle(best);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
}
