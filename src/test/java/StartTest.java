import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void midletShowsTheCanvasAndPlaysTheScene() throws Exception {
        Emulator.start();
        assertTrue(Engine.canvas.isShown());
        // The loop's clock passes 2000 ms, where the scene's second layer shows.
        for (int i = 0; i < 100 && Engine.time < 2500; i++) {
            Thread.sleep(50);
        }
        assertTrue(Engine.time >= 2500);
        // The loop is stopped first, so its repaints do not run alongside this paint.
        Emulator.stopLoop();
        // 176x220 matches the emulated screen that Engine.paint fills.
        Image frame = Image.createImage(176, 220);
        Engine.paint(frame.getGraphics());
        // The first layer sits in the top half of the screen, the second below it.
        assertTrue(Emulator.drawn(frame, 0, 110) > 0);
        assertTrue(Emulator.drawn(frame, 110, 180) > 0);
    }
}
