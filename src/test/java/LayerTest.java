import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped scene's first layer moves from (8,8), span 100x60 and shift 0.25 at 0 ms to (24,40),
 * span 140x100 at 3000 ms. The second has a keyframe at 1000 ms that is not enabled and an enabled
 * one at 2000; none is mirrored.
 */
public class LayerTest {
    private Image image;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.stopLoop();
        // a new game that only the test drives
        Engine.load();
    }

    /** Paints the layer at time t; the returned Graphics keeps the clip that paint left. */
    private Graphics paint(Layer layer, int t) {
        image = Emulator.blackImage(176, 220);
        Graphics g = image.getGraphics();
        layer.update(t);
        layer.paint(g);
        return g;
    }

    @Test
    public void interpolatesAndRoundsBetweenKeyframes() {
        // Two thirds of the way: x 18.67, y 29.33, span 126.67 x 86.67.
        Graphics g = paint(Engine.game.layers[0], 2000);
        // Values are rounded, not cut: 18.67 gives 19 and 126.67 gives 127.
        assertEquals(19, g.getClipX());
        assertEquals(29, g.getClipY());
        assertEquals(127, g.getClipWidth());
        assertEquals(87, g.getClipHeight());
    }

    @Test
    public void hidesBeforeItsFirstKeyframeOnAHiddenKeyframeAndWhenNotRunning() {
        Layer layer = Engine.game.layers[1];
        // 500 is before the first keyframe, 1500 falls after the disabled one at 1000, and 2500
        // after the enabled one at 2000.
        paint(layer, 500);
        assertEquals(0, Emulator.drawn(image, 0, 220));
        paint(layer, 1500);
        assertEquals(0, Emulator.drawn(image, 0, 220));
        paint(layer, 2500);
        assertTrue(Emulator.drawn(image, 0, 220) > 0);
        // running is shared static state, so it is restored before the assert can fail.
        Engine.game.running = false;
        paint(layer, 2500);
        Engine.game.running = true;
        assertEquals(0, Emulator.drawn(image, 0, 220));
    }

    @Test
    public void repeatsItsAnimationInsideTheClip() {
        // The 26x32 animation starts at (-12,8), pulled back by three quarters of its width, and
        // shows green at x 6..14 and y 9..17 of each copy.
        paint(Engine.game.layers[0], 0);
        assertEquals(AnimationPlayerTest.GREEN, Emulator.pixel(image, 8, 10));
        // The clip runs from (8,8) to (107,67), so x 7, x 110 and y 73 lie outside it.
        assertEquals(0, Emulator.pixel(image, 7, 10));
        assertEquals(0, Emulator.pixel(image, 110, 10));
        assertEquals(0, Emulator.pixel(image, 8, 73));
        // x + 26 is at most 107 and y + 32 at most 67, so both copies lie inside the clip.
        for (int y = 8; y < 36; y++) {
            for (int x = 8; x < 82; x++) {
                assertEquals(Emulator.pixel(image, x, y), Emulator.pixel(image, x + 26, y));
                assertEquals(Emulator.pixel(image, x, y), Emulator.pixel(image, x, y + 32));
            }
        }
    }

    @Test
    public void findsKeyframesAndClampsTheRatioAtTheEdges() {
        int[] times = {1000, 2000, 3000};
        // Before the first time, low is -1. On a time, low is that time and high the next. At or
        // past the last time, both are the last. With no times, both are -1.
        assertIndices(500, times, -1, 0);
        assertIndices(1000, times, 0, 1);
        assertIndices(3000, times, 2, 2);
        assertIndices(9000, times, 2, 2);
        assertIndices(0, new int[0], -1, -1);
        // The ratio is clamped to 0 to 1024, and equal times give 0 rather than dividing by zero.
        assertEquals(0, Layer.clampRatio(500, 1000, 2000));
        assertEquals(512, Layer.clampRatio(1500, 1000, 2000));
        assertEquals(1024, Layer.clampRatio(2500, 1000, 2000));
        assertEquals(0, Layer.clampRatio(1000, 1000, 1000));
    }

    private static void assertIndices(int t, int[] times, int low, int high) {
        Layer.findIndex(t, times);
        assertEquals(low, Layer.lowIndex);
        assertEquals(high, Layer.highIndex);
    }
}
