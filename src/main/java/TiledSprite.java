/*
 * A layer that tiles an animation across a rectangle whose position, size, scroll shift, table set
 * and sequence come from keyframes read in the constructor. update finds the keyframes around time
 * t, interpolates position, span and shift between them, and restarts the embedded player on the
 * earlier keyframe's sequence. paint then measures one copy and repeats it in a grid clipped to
 * the span. The constructor also calls Engine.setLayerFlags with 0 for each keyframe's table set.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class TiledSprite extends Layer {
    private int[] times;
    private short[] xs;
    private short[] ys;
    private byte[] alphas;
    private short[] spanXs;
    private short[] spanYs;
    private boolean[] mirrored;
    private byte[] layers;
    private byte[] anchors;
    private byte[] frames;
    private boolean[] enabled;
    private int[] shiftXs;
    private int[] shiftYs;
    private Sprite state = new Sprite();
    private boolean visible;

    public TiledSprite(Game game, DataInputStream in) throws IOException {
        super(game, in);
        int count = in.readShort();
        times = new int[count];
        xs = new short[count];
        ys = new short[count];
        alphas = new byte[count];
        spanXs = new short[count];
        spanYs = new short[count];
        mirrored = new boolean[count];
        layers = new byte[count];
        anchors = new byte[count];
        frames = new byte[count];
        enabled = new boolean[count];
        shiftXs = new int[count];
        shiftYs = new int[count];
        // The reads must follow the stream layout exactly; each record is 30 bytes, including one
        // int that is read and dropped.
        for (int i = 0; i < count; i++) {
            times[i] = in.readInt();
            xs[i] = in.readShort();
            ys[i] = in.readShort();
            alphas[i] = in.readByte();
            spanXs[i] = in.readShort();
            spanYs[i] = in.readShort();
            mirrored[i] = in.readByte() != 0;
            layers[i] = in.readByte();
            anchors[i] = in.readByte();
            frames[i] = in.readByte();
            enabled[i] = in.readByte() != 0;
            in.readInt();
            shiftXs[i] = in.readInt();
            shiftYs[i] = in.readInt();
        }
        visible = false;
        for (int i = 0; i < count; i++) {
            Engine.setLayerFlags(layers[i], 0);
        }
    }

    public final void update(int t) {
        if (!game.running) {
            visible = false;
            return;
        }
        // Past the last keyframe both indices point to it, so both ends of each interpolation
        // below are the same.
        findIndex(t, times);
        // findIndex leaves lowIndex at -1 when t is before the first keyframe. The layer is also
        // hidden when the earlier keyframe is not enabled.
        if (lowIndex == -1 || !enabled[lowIndex]) {
            visible = false;
            return;
        }
        visible = true;
        int ratio = clampRatio(t, times[lowIndex], times[highIndex]);
        int x = Engine.toFixed(xs[lowIndex]);
        int y = Engine.toFixed(ys[lowIndex]);
        int x2 = Engine.toFixed(xs[highIndex]);
        int y2 = Engine.toFixed(ys[highIndex]);
        int interpX = Engine.toPixel(Engine.lerp(x, x2, ratio) + 512);
        int interpY = Engine.toPixel(Engine.lerp(y, y2, ratio) + 512);
        state.spanX = Engine.toPixel(Engine.lerp(Engine.toFixed(spanXs[lowIndex]), Engine.toFixed(spanXs[highIndex]), ratio) + 512);
        state.spanY = Engine.toPixel(Engine.lerp(Engine.toFixed(spanYs[lowIndex]), Engine.toFixed(spanYs[highIndex]), ratio) + 512);
        // The shift values are interpolated as stored, without toFixed; paint treats 65536 as one
        // full copy.
        state.shiftX = Engine.lerp(shiftXs[lowIndex], shiftXs[highIndex], ratio);
        state.shiftY = Engine.lerp(shiftYs[lowIndex], shiftYs[highIndex], ratio);
        state.x = game.scrollX + interpX;
        state.y = game.scrollY + interpY;
        // tableSet must be set before startSequence, which reads Engine.sequenceLengths[tableSet].
        state.player.tableSet = layers[lowIndex];
        state.player.groupSlot = 0;
        // Because the sequence restarts on every update, the player is always on its first frame
        // when painted.
        state.player.startSequence(frames[lowIndex], true, 0);
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // An empty rectangle draws nothing.
        if (state.spanX == 0 || state.spanY == 0) {
            return;
        }
        // bounds[4] and bounds[5] are one copy's width and height; offsetX and offsetY below are
        // how far the drawn box sits from the player's own offset.
        state.player.measureBounds();
        int minX = AnimationPlayer.bounds[0];
        int minY = AnimationPlayer.bounds[1];
        int maxX = AnimationPlayer.bounds[4];
        int maxY = AnimationPlayer.bounds[5];
        int offsetX = minX - state.player.offsetX;
        int offsetY = minY - state.player.offsetY;
        int dx = 65536 - state.shiftX;
        int dy = 65536 - state.shiftY;
        // Counts the copies needed to cover the span. A span of 50 with copies 20 wide gives 2,
        // plus 1 for the remainder, plus 1 when the shift is not a whole copy, for 4 in all.
        int repeatX = state.spanX / maxX + (state.spanX % maxX != 0 ? 1 : 0) + (dx % 65536 != 0 ? 1 : 0);
        int repeatY = state.spanY / maxY + (state.spanY % maxY != 0 ? 1 : 0) + (dy % 65536 != 0 ? 1 : 0);
        // fracX is the low 16 bits of dx, and shiftAdjX moves the grid left by that fraction of
        // one copy. With shiftX 16384, dx is 49152, so a copy 20 wide moves by -15.
        int fracX = dx - (dx >> 16 << 16);
        int fracY = dy - (dy >> 16 << 16);
        int shiftAdjX = fracX * (-maxX) >> 16;
        int shiftAdjY = fracY * (-maxY) >> 16;
        int startX = shiftAdjX + (state.x - offsetX);
        int startY = shiftAdjY + (state.y - offsetY);
        // repeat the animation across the clipped area
        g.setClip(state.x, state.y, state.spanX, state.spanY);
        for (int ty = 0; ty < repeatY; ty++) {
            for (int tx = 0; tx < repeatX; tx++) {
                state.player.setOffset(tx * maxX + startX, ty * maxY + startY);
                state.player.render(g);
            }
        }
        // The clip is reset to the full screen only when state.clipped is set; otherwise it stays
        // on the span.
        if (state.clipped) {
            g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
        }
    }
}
