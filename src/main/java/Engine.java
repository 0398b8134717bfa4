import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static game state: the animation tables and tiles read from /game.dat, the fixed-point maths of
 * the keyframed layers, the game loop, and the input that GameCanvas and ActionZone hand on.
 */
final class Engine {
    /** Tables indexed first by the table set (AnimationPlayer's tableSet). Packed positions hold x high, y low. */
    static int[][][] sequenceLengths;
    static short[][][] sequenceFrames;
    static short[][] partCounts;
    static short[][][] partIds;
    static int[][][] partPos;
    static short[][] cellCounts;
    static short[][][] cellIds;
    static int[][][] cellPacked;
    static byte[][] groupMap;
    /** Remap groups: sorted cell keys, each with the cell and offset that replace it. */
    static short[][] remapKeys;
    static short[][] remapCells;
    static short[][] remapOffsetX;
    static short[][] remapOffsetY;
    /** Tiles below 724 are sprite tiles; colour tile n is tile 724 + n. */
    static int[] tileColors;
    private static int[] tileSizes;
    private static byte[] tileGroups;
    private static byte[] spriteFlags;
    private static Sprite[] sprites;
    private static int[] layerFlags;

    static Game game;
    static GameCanvas canvas;
    static MIDlet midlet;
    /** The canvas's commands; runCommand takes an index into it. */
    static final Command[] commands = {new Command("Exit", Command.EXIT, 1)};
    static int screenWidth;
    static int screenHeight;
    static boolean softKeysEnabled;
    static int currentScreen;
    static boolean paused;
    /** Game time in milliseconds, not counting time paused or hidden. */
    static int time;
    private static long startTime;
    /** Held keys, by key code & 0xff. */
    static boolean[] keys = new boolean[256];
    static int[] values = new int[8];
    private static ActionZone[] zones;
    private static int queuedCommand = -1;
    private static int lastX;
    private static int lastY;

    /** Reads the tables, the tiles, the touch zones and then the scene. */
    static void load() throws IOException {
        DataInputStream in = new DataInputStream(Engine.class.getResourceAsStream("/game.dat"));
        // readByte is signed, so a count above 127 comes back negative and the array allocations
        // throw.
        int sets = in.readByte();
        sequenceLengths = new int[sets][][];
        sequenceFrames = new short[sets][][];
        partCounts = new short[sets][];
        partIds = new short[sets][][];
        partPos = new int[sets][][];
        cellCounts = new short[sets][];
        cellIds = new short[sets][][];
        cellPacked = new int[sets][][];
        groupMap = new byte[sets][];
        layerFlags = new int[sets];
        // Each set comes whole, in this order: sequences, parts, cells, then its group map. The
        // remap groups follow after all the sets.
        for (int s = 0; s < sets; s++) {
            int count = in.readShort();
            sequenceLengths[s] = new int[count][];
            sequenceFrames[s] = new short[count][];
            for (int i = 0; i < count; i++) {
                // a frame count, the frames, then their lengths
                sequenceFrames[s][i] = readShorts(in, in.readShort());
                sequenceLengths[s][i] = new int[sequenceFrames[s][i].length];
                for (int f = 0; f < sequenceLengths[s][i].length; f++) {
                    sequenceLengths[s][i][f] = in.readShort();
                }
            }
            // Parts are read before cells, and both use the same (id, packed position) layout.
            partCounts[s] = readPlaced(in, partIds, partPos, s);
            cellCounts[s] = readPlaced(in, cellIds, cellPacked, s);
            groupMap[s] = new byte[in.readByte()];
            in.readFully(groupMap[s]);
        }
        int groups = in.readByte();
        remapKeys = new short[groups][];
        remapCells = new short[groups][];
        remapOffsetX = new short[groups][];
        remapOffsetY = new short[groups][];
        for (int g = 0; g < groups; g++) {
            int count = in.readShort();
            remapKeys[g] = readShorts(in, count);
            remapCells[g] = readShorts(in, count);
            remapOffsetX[g] = readShorts(in, count);
            remapOffsetY[g] = readShorts(in, count);
        }
        // Each tile: its packed size and group, then a sprite tile's flags or a colour tile's colour.
        Image image = Image.createImage("/tiles.png");
        int spriteCount = in.readShort();
        int colourCount = in.readShort();
        // Indices from spriteCount up to 723 stay unused, so colour tiles keep their numbers from
        // 724 whatever the sprite count.
        tileSizes = new int[724 + colourCount];
        tileGroups = new byte[724 + colourCount];
        spriteFlags = new byte[spriteCount];
        sprites = new Sprite[spriteCount];
        tileColors = new int[colourCount];
        for (int i = 0; i < spriteCount + colourCount; i++) {
            // Stream order maps onto tile numbers. With 2 sprites and 3 colours, entries 0 to 4
            // become tiles 0, 1, 724, 725 and 726.
            int tile = i < spriteCount ? i : 724 + i - spriteCount;
            tileSizes[tile] = in.readInt();
            tileGroups[tile] = in.readByte();
            if (isSpriteTile(tile)) {
                spriteFlags[tile] = in.readByte();
                sprites[tile] = new Sprite();
                sprites[tile].image = image;
                // The unsigned shift keeps a width of 32768 or more from turning negative. A 16x8
                // tile packs as 0x00100008.
                sprites[tile].spanX = tileSizes[tile] >>> 16;
                sprites[tile].spanY = tileSizes[tile] & 0xffff;
            } else {
                tileColors[tile - 724] = in.readInt();
            }
        }
        zones = new ActionZone[in.readByte()];
        for (int i = 0; i < zones.length; i++) {
            zones[i] = ActionZone.create(in.readShort(), in.readShort(), in.readShort(), in.readShort());
            ActionZone.setAction(zones[i], in.readByte(), in.readByte());
        }
        // Game reads its layers from the rest of the same stream, so it must come after everything
        // above.
        game = new Game(in);
        in.close();
    }

    private static short[] readShorts(DataInputStream in, int count) throws IOException {
        short[] array = new short[count];
        for (int i = 0; i < count; i++) {
            array[i] = in.readShort();
        }
        return array;
    }

    /** Reads lists of (id, packed position) pairs into ids[s] and packed[s]; returns their counts. */
    private static short[] readPlaced(DataInputStream in, short[][][] ids, int[][][] packed, int s) throws IOException {
        short[] counts = new short[in.readShort()];
        ids[s] = new short[counts.length][];
        packed[s] = new int[counts.length][];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = in.readShort();
            ids[s][i] = new short[counts[i]];
            packed[s][i] = new int[counts[i]];
            for (int j = 0; j < counts[i]; j++) {
                ids[s][i][j] = in.readShort();
                packed[s][i][j] = in.readInt();
            }
        }
        return counts;
    }

    static boolean isSpriteTile(int tile) {
        return tile < 724;
    }

    /** Width in the high 16 bits, height in the low 16. */
    static int tileSize(int tile) {
        return tileSizes[tile];
    }

    static int tileGroup(int tile) {
        return tileGroups[tile];
    }

    /** A sprite tile's transform: 0x1 flips vertically, 0x2 mirrors, 0x4 swaps the axes. */
    static int tileFlags(int tile) {
        return spriteFlags[tile];
    }

    /**
     * XOR, so a flag set on both sides cancels: 0x2 ^ 0x6 gives 0x4.
     */
    static int combineFlags(int a, int b) {
        return a ^ b;
    }

    /** AnimationPlayer passes false for b; the tile's one Sprite serves every call. */
    static Sprite getSprite(int tile, boolean b) {
        return sprites[tile];
    }

    static void setLayerFlags(int set, int flags) {
        layerFlags[set] = flags;
    }

    /** Returns true, so that the player skips the tile, while the player's set has flags. */
    static boolean hookTile(int mode, AnimationPlayer player, int tile, int x, int y) {
        // Mode, tile and position are not used; only the set's flags decide.
        return layerFlags[player.tableSet] != 0;
    }

    // Fixed point with 10 fraction bits: 1024 is one.
    static int toFixed(int n) {
        return n << 10;
    }

    static int toPixel(int f) {
        // The arithmetic shift floors: 1535 gives 1 and -1 gives -1.
        return f >> 10;
    }

    /** Milliseconds to seconds in fixed point. */
    static int toUnit(int ms) {
        // The long keeps ms << 10 from overflowing beyond about 2,097,152 ms. 1500 ms gives 1536.
        return (int) (((long) ms << 10) / 1000);
    }

    static int divideRatio(int a, int b) {
        // This is a / b with 10 fraction bits, so (500, 1000) gives 512. A b of zero throws
        // ArithmeticException.
        return (int) (((long) a << 10) / b);
    }

    static int lerp(int a, int b, int ratio) {
        // Ratio 0 gives a and 1024 gives b. The shift floors, so lerp(8, 24, 683) gives 18.
        return a + (int) (((long) b - a) * ratio >> 10);
    }

    static void runLoop() {
        resume();
        while (game.running) {
            if (!paused) {
                // Wall clock minus startTime. resume moves startTime, so time spent paused never
                // counts.
                time = (int) (System.currentTimeMillis() - startTime);
                game.update(time);
            }
            // The slot is cleared before the command runs, so a command queued by it waits for the
            // next pass instead of being lost.
            if (queuedCommand != -1) {
                int command = queuedCommand;
                queuedCommand = -1;
                // Commands run here on the loop thread after the update, not on the input thread
                // that queued them.
                runCommand(command);
            }
            canvas.repaint();
            // serviceRepaints waits for the paint, so each pass paints at most once before
            // sleeping.
            canvas.serviceRepaints();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }

    static void paint(Graphics g) {
        // Black goes first, since layers clip and need not cover the screen.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        game.paint(g);
    }

    static void setPaused(boolean p) {
        paused = p;
        // Pausing only stops the clock in runLoop; only unpausing rebases it.
        if (!p) {
            resume();
        }
    }

    /** Restarts the clock at the current game time, so that the time paused or hidden is skipped. */
    static void resume() {
        // With time at 5000 and the clock at 100000, startTime becomes 95000, so counting resumes
        // from 5000. canvas must be set before any call.
        startTime = System.currentTimeMillis() - time;
        canvas.repaint();
    }

    static void onSizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    static void onCommand(Command c) {
        // Compared by identity, so only the Command object held in commands matches.
        if (c == commands[0]) {
            game.running = false;
            midlet.notifyDestroyed();
        }
    }

    static void runCommand(int i) {
        onCommand(commands[i]);
    }

    /** Queues command i for the loop's next pass. */
    static void runOnRelease(int i) {
        // There is one slot, so a second call before the next pass replaces the first.
        queuedCommand = i;
    }

    static void setKey(int code, boolean down) {
        // The mask folds negative key codes into 0 to 255; codes that share a low byte share a
        // slot.
        keys[code & 0xff] = down;
        // Only a press, never a release, ends a pause.
        if (down && paused) {
            setPaused(false);
        }
    }

    static void setValue(int value, int index) {
        // index must be 0 to 7; any other throws.
        values[index] = value;
    }

    static void changeValue(int delta, int index) {
        values[index] += delta;
    }

    static void pressAt(int x, int y) {
        // The press point is where the next dragTo measures from.
        lastX = x;
        lastY = y;
        touch(x, y, 1);
    }

    static void releaseAt(int x, int y) {
        touch(x, y, 0);
    }

    private static void touch(int x, int y, int pressed) {
        for (int i = 0; i < zones.length; i++) {
            ActionZone zone = zones[i];
            // Zones are half-open and tried in order. The first that holds the point takes it, and
            // a point outside all of them does nothing.
            if (x >= zone.x && x < zone.x + zone.width && y >= zone.y && y < zone.y + zone.height) {
                ActionZone.dispatch(zone, pressed);
                return;
            }
        }
    }

    /** Moves the view by the pointer's move since the last press or drag. */
    static void dragTo(int x, int y) {
        // Pressing at (60,100) and dragging to (70,95) then (75,105) scrolls by 15 and 5.
        game.scrollX += x - lastX;
        game.scrollY += y - lastY;
        lastX = x;
        lastY = y;
    }
}
