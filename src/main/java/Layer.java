/*
 * A base class for timeline-driven layers read from a stream; its constructor consumes one byte,
 * and the defaults of update, paint, getCount and getLevel do nothing or return 0. The helpers
 * find the keyframes around a time, returned through the static lowIndex and highIndex, and the
 * fraction of the way between them.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

class Layer {
    protected static int lowIndex;
    protected static int highIndex;
    protected Game game;

    public Layer(Game game, DataInputStream in) throws IOException {
        this.game = game;
        in.readByte();
    }

    public void update(int t) {
    }

    public void paint(Graphics g) {
    }

    public int getCount() {
        return 0;
    }

    public int getLevel(int frame) {
        return 0;
    }

    /**
     * With times 0, 10, 20: t 15 gives low 1 and high 2, t -5 gives low -1 and high 0, and t 25
     * gives 2 for both.
     */
    protected static void findIndex(int t, int[] times) {
        lowIndex = -1;
        highIndex = -1;
        for (int i = 0; i < times.length; i++) {
            if (times[i] > t) {
                if (i > 0) {
                    lowIndex = i - 1;
                }
                highIndex = i;
                return;
            }
        }
        lowIndex = highIndex = times.length - 1;
    }

    protected static int clampRatio(int t, int t1, int t2) {
        if (t < t1) {
            t = t1;
        } else if (t > t2) {
            t = t2;
        }
        int u = Engine.toUnit(t);
        int u1 = Engine.toUnit(t1);
        int d = Engine.toUnit(t2) - u1;
        // Equal keyframe units give 0 instead of a division by zero.
        if (d == 0) {
            return 0;
        }
        return Engine.divideRatio(u - u1, d);
    }
}
