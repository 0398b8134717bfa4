import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sequence 0 of the shipped data plays frame 0 for 300 ms, then frame 1 for 500. Frame 0 holds
 * sprite tile 0 (16x16) at (0,0), colour tile 724 (red) at (16,0), sprite tile 1 (8x16) at (0,16)
 * and colour tile 725 (-1) at (8,24). Remap group 0, used with groupSlot 0, turns 724 into green 726
 * moved by (2,1), and 725 into 724.
 */
public class AnimationPlayerTest {
    static final int GREY = 0x808080;
    static final int RED = 0xff0000;
    static final int GREEN = 0x00ff00;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.stopLoop();
        // a new game that only the test drives
        Engine.load();
    }

    @Test
    public void drawsRemappedTilesMirroredAndSwapped() {
        AnimationPlayer player = new Sprite().player;
        // Slot 0 applies remap group 0.
        player.startSequence(0, true, 0);
        Image image = Emulator.blackImage(64, 64);
        player.renderAt(image.getGraphics(), 20, 20);
        // Drawn at (20,20), tile 0 covers x 20 to 35. That leaves x 37 black, with green starting
        // at 20 + 16 + 2 = 38.
        assertEquals(GREY, Emulator.pixel(image, 21, 21));
        assertEquals(0, Emulator.pixel(image, 37, 21));
        assertEquals(GREEN, Emulator.pixel(image, 38, 21));
        // (27,51) is the last pixel of tile 1. (28,44) is 725's place (8,24) plus 20, now red 724.
        assertEquals(GREY, Emulator.pixel(image, 27, 51));
        assertEquals(RED, Emulator.pixel(image, 28, 44));

        // With slot 1 the tiles stay as they are: red 724 fills from x 36, and 725 leaves (28,44)
        // black.
        player.setGroupSlot(1);
        image = Emulator.blackImage(64, 64);
        player.renderAt(image.getGraphics(), 20, 20);
        assertEquals(RED, Emulator.pixel(image, 37, 21));
        assertEquals(0, Emulator.pixel(image, 28, 44));

        // Mirrored, then the axes swapped: tile 1 (own flag 0x2) is drawn 16 wide and 8 high.
        player.setGroupSlot(0);
        player.setFlags(0x2 | 0x4);
        image = Emulator.blackImage(64, 64);
        player.renderAt(image.getGraphics(), 20, 40);
        assertEquals(GREY, Emulator.pixel(image, 20, 24));
        assertEquals(GREEN, Emulator.pixel(image, 21, 14));
        assertEquals(0, Emulator.pixel(image, 20, 14));
        assertEquals(GREY, Emulator.pixel(image, 51, 39));
        assertEquals(0, Emulator.pixel(image, 51, 40));
        assertEquals(RED, Emulator.pixel(image, 44, 24));
    }

    @Test
    public void measuresAndFindsTiles() {
        AnimationPlayer player = new Sprite().player;
        // Slot 1, so the sizes are those of the unremapped frame.
        player.setGroupSlot(1);
        player.startSequence(0, true, 0);
        player.setOffset(5, 7);
        player.measureBounds();
        // bounds holds left, top, right, bottom, width and height: 5 + 24 = 29 and 7 + 32 = 39.
        assertEquals(5, AnimationPlayer.bounds[0]);
        assertEquals(7, AnimationPlayer.bounds[1]);
        assertEquals(29, AnimationPlayer.bounds[2]);
        assertEquals(39, AnimationPlayer.bounds[3]);
        assertEquals(24, AnimationPlayer.bounds[4]);
        assertEquals(32, AnimationPlayer.bounds[5]);
        // Parts and cells are searched from the last: group 1 holds tiles 1 and 724, group 0 725 and 0.
        assertHit(player, 1, 0, 5, 23);
        assertHit(player, 1, 1, 21, 7);
        assertHit(player, 0, 0, 13, 31);
        assertHit(player, 0, 1, 5, 7);
        // Index 2 is past group 1's two tiles and gives (0,0).
        assertHit(player, 1, 2, 0, 0);

        // While its set has layer flags, the engine takes every tile, but findAt still sees them.
        Engine.setLayerFlags(0, 1);
        // Layer flags are static and shared, so they are cleared right after the one call that
        // needs them.
        player.measureBounds();
        Engine.setLayerFlags(0, 0);
        // With every tile skipped the bounds stay empty: left is still Integer.MAX_VALUE and the
        // width reads 1.
        assertEquals(Integer.MAX_VALUE, AnimationPlayer.bounds[0]);
        assertEquals(1, AnimationPlayer.bounds[4]);
        assertHit(player, 1, 0, 5, 23);
    }

    @Test
    public void playsLoopsSeeksAndFinishes() {
        AnimationPlayer player = new Sprite().player;
        // frame() tells the frames apart by width, which only works with slot 1.
        player.setGroupSlot(1);
        player.startSequence(0, true, 0);
        // Frame 0 lasts 300 ms, so 299 stays in it and one more reaches frame 1. After the wrap,
        // 100 + 199 is again 299.
        assertFalse(player.advance(299));
        assertEquals(0, frame(player));
        assertFalse(player.advance(1));
        assertEquals(1, frame(player));
        // 900 wraps to 100 in frame 0, which ends at 300.
        assertFalse(player.advance(600));
        assertEquals(0, frame(player));
        player.advance(199);
        assertEquals(0, frame(player));
        player.advance(1);
        assertEquals(1, frame(player));
        assertFalse(player.isFinished());

        player.startSequence(0, false, 0);
        // Without looping the run ends at 800 ms. advance returns true only on the call that ends
        // it, and the player stays on the last frame.
        assertFalse(player.advance(799));
        assertFalse(player.isFinished());
        assertTrue(player.advance(1));
        assertTrue(player.isFinished());
        assertFalse(player.advance(100));
        assertEquals(1, frame(player));

        // Reversed inside frame 1, the run plays back from where it is and ends at the start.
        player.startSequence(0, false, 0);
        player.advance(400);
        // Reversed at 400 ms, which is 100 ms into frame 1. Going back 99 leaves 301, still frame
        // 1, and 301 more reaches 0.
        player.reverse();
        assertFalse(player.isFinished());
        assertFalse(player.advance(99));
        assertEquals(1, frame(player));
        assertTrue(player.advance(301));
        assertEquals(0, frame(player));

        // Sequence 1 plays frames 1, 0 and 1.
        player.startSequence(1, true, 0);
        // seek takes a position in the sequence, not a frame id: position 2 is frame 1.
        player.seek(2);
        assertEquals(1, frame(player));
        player.seek(1);
        assertEquals(0, frame(player));
        player.seek(0);
        assertEquals(1, frame(player));
    }

    private static void assertHit(AnimationPlayer player, int group, int index, int x, int y) {
        player.findAt(group, index);
        assertEquals(x, AnimationPlayer.hitX);
        assertEquals(y, AnimationPlayer.hitY);
    }

    /** Frame 0 of the table set is 24 wide without the remap, frame 1 is 32. */
    private static int frame(AnimationPlayer player) {
        player.measureBounds();
        return AnimationPlayer.bounds[4] == 24 ? 0 : 1;
    }
}
