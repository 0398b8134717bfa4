/*
 * Drives GameCanvas's key, pointer, visibility and command entry points on the MIDlet that
 * Emulator starts, then checks Engine's shared static state: held keys, values, pause flag, clock,
 * scroll, and the requests that Emulator records. All tests share one canvas and one Engine, so a
 * test's end state, such as game.running or the scroll, carries into the next. Emulator only
 * records the MIDlet's end, which is why later tests can set running back to true and end it
 * again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The shipped touch zones lie along the bottom of the 176x220 screen, 44 wide from y 180: action
 * 0 (command 0), 1 (value 0), 2 (value 1) and 3 (command 0 queued). The tests run by name: the
 * first two need the game loop, which the Exit command ends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InputTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // Unlike the other test classes, this leaves the game loop running, so Engine.time keeps
        // moving until the Exit command stops the loop.
        Emulator.start();
        canvas = Engine.canvas;
    }

    @Test
    public void aKeyPressEndsThePauseThatHideNotifySets() throws Exception {
        canvas.hideNotify();
        assertTrue(Engine.paused);
        // The loop updates time only while not paused, so this value stays frozen through the
        // second of sleep.
        int paused = Engine.time;
        Thread.sleep(1000);
        canvas.showNotify();
        assertTrue(Engine.paused);
        assertEquals(paused, Engine.time);
        // Engine.setKey lifts the pause, and resume sets startTime to now minus time, so the clock
        // restarts from the frozen value. Keys are stored by code & 0xff, and KEY_NUM5 (53) fits,
        // so it indexes keys directly.
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertFalse(Engine.paused);
        assertTrue(Engine.keys[Canvas.KEY_NUM5]);
        Thread.sleep(200);
        // The second spent paused is not counted.
        assertTrue(Engine.time > paused && Engine.time < paused + 1000);
        canvas.keyReleased(Canvas.KEY_NUM5);
        assertFalse(Engine.keys[Canvas.KEY_NUM5]);
    }

    @Test
    public void aQueuedCommandRunsOnTheLoopsNextPass() throws Exception {
        Emulator.requests.removeAllElements();
        // (150, 200) lies in the fourth zone (x 132 to 175), whose action queues command 0.
        canvas.pointerPressed(150, 200);
        assertTrue(Emulator.requests.isEmpty());
        canvas.pointerReleased(150, 200);
        assertTrue(Engine.game.running);
        // The loop sleeps 40 ms a pass, so 40 polls of 50 ms give it up to 2 s to reach the queued
        // command.
        for (int i = 0; i < 40 && Engine.game.running; i++) {
            Thread.sleep(50);
        }
        assertFalse(Engine.game.running);
        assertEquals("destroyed", Emulator.requests.elementAt(0));
    }

    @Test
    public void dragMovesTheView() {
        int x = Engine.game.scrollX;
        int y = Engine.game.scrollY;
        // y 100 is above every zone, so only lastX and lastY change. The drags add (+10, -5) and
        // then (+5, +10), for (+15, +5) in all.
        canvas.pointerPressed(60, 100);
        canvas.pointerDragged(70, 95);
        canvas.pointerDragged(75, 105);
        canvas.pointerReleased(75, 105);
        assertEquals(x + 15, Engine.game.scrollX);
        assertEquals(y + 5, Engine.game.scrollY);
    }

    @Test
    public void exitCommandEndsTheMidlet() {
        // The loop ended in the previous test, so running is set again to show that commandAction
        // clears it.
        Engine.game.running = true;
        Emulator.requests.removeAllElements();
        canvas.commandAction(Engine.commands[0], canvas);
        assertFalse(Engine.game.running);
        assertEquals("destroyed", Emulator.requests.elementAt(0));
    }

    @Test
    public void openLinkAsksThePlatformThenEndsTheMidlet() {
        Emulator.requests.removeAllElements();
        GameCanvas.openLink(Engine.midlet, "http://localhost/");
        assertEquals("http://localhost/", Emulator.requests.elementAt(0));
        assertEquals("destroyed", Emulator.requests.elementAt(1));
    }

    @Test
    public void softKeyZonesPressAndReleaseTheirKeys() {
        // Each point is paired with the key code at the same index, and only that key should be
        // held while the pointer is down.
        int[][] points = {{20, 20}, {88, 20}, {156, 20}, {20, 110}, {156, 110}};
        int[] codes = {Canvas.KEY_NUM1, Canvas.KEY_STAR, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9};
        for (int i = 0; i < codes.length; i++) {
            canvas.pointerPressed(points[i][0], points[i][1]);
            for (int j = 0; j < codes.length; j++) {
                assertEquals(i == j, Engine.keys[codes[j]]);
            }
            canvas.pointerReleased(points[i][0], points[i][1]);
            assertFalse(Engine.keys[codes[i]]);
        }
    }

    @Test
    public void touchZonesRunTheirActionsOnPressAndRelease() {
        Engine.game.running = true;
        Emulator.requests.removeAllElements();
        int[] values = {Engine.values[0], Engine.values[1]};
        // Outside every zone: the bottom row starts at y 180.
        canvas.pointerPressed(50, 179);
        canvas.pointerReleased(50, 179);
        assertEquals(values[0], Engine.values[0]);
        assertEquals(values[1], Engine.values[1]);
        // Action 1 adds pressed (1, then 0) to value 0; action 2 sets value 1 to it.
        canvas.pointerPressed(50, 190);
        assertEquals(values[0] + 1, Engine.values[0]);
        canvas.pointerReleased(50, 190);
        assertEquals(values[0] + 1, Engine.values[0]);
        canvas.pointerPressed(100, 190);
        assertEquals(1, Engine.values[1]);
        canvas.pointerReleased(100, 190);
        assertEquals(0, Engine.values[1]);
        // Action 0 runs the Exit command on release only.
        canvas.pointerPressed(10, 219);
        assertTrue(Engine.game.running);
        canvas.pointerReleased(10, 219);
        assertFalse(Engine.game.running);
        assertEquals("destroyed", Emulator.requests.elementAt(0));
    }
}
