/*
 * Lists the eight moves a task can ask for and picks one at random: level 1 draws from the first
 * four, level 2 from the first six, and other levels from all of them.
 */
package pl.torvitec.turnmee;

import java.util.Random;

public enum Side {
    TOP, BOTTOM, LEFT, RIGHT, CLOCKWISE, ANTICLOCKWISE, LEFT_BUTTON, RIGHT_BUTTON;
    private static final int SIZE = Side.values().length;
    private static final Random random = new Random();
    public static Side randomSide(int level) {
        if (level == 1) return values()[random.nextInt(4)];
        else if (level == 2) return values()[random.nextInt(6)];
        else if (level == 3) return values()[random.nextInt(SIZE)];
        else  return values()[random.nextInt(SIZE)];
    }
}
