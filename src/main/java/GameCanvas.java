/*
 * A full-screen canvas that forwards its callbacks to static Engine methods: keys, pointer events,
 * commands, size changes, painting and the run loop. Hiding calls Engine.setPaused(true) and
 * showing calls Engine.resume(), but each only while Engine.paused is false. When soft keys are
 * enabled and Engine.currentScreen is 101, five touch zones are also turned into key presses and
 * releases. openLink asks the platform to open a URL and then ends the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Size of each touch zone; the middle zones are also centred using it.
     */
    private static int hitWidth = 40;
    private static int hitHeight = 40;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final void hideNotify() {
        if (!Engine.paused) {
            Engine.setPaused(true);
        }
    }

    public final void showNotify() {
        if (!Engine.paused) {
            Engine.resume();
        }
    }

    public final void keyPressed(int keyCode) {
        Engine.setKey(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        Engine.setKey(keyCode, false);
    }

    /**
     * notifyDestroyed runs even when platformRequest throws, because that failure is caught and
     * printed inside. Any exception from notifyDestroyed itself is swallowed.
     */
    public static void openLink(MIDlet midlet, String url) {
        try {
            try {
                midlet.platformRequest(url);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            midlet.notifyDestroyed();
        } catch (Exception exception) {
            return;
        }
    }

    public final void run() {
        Engine.runLoop();
    }

    public final void paint(Graphics g) {
        Engine.paint(g);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Engine.onCommand(command);
    }

    public final void sizeChanged(int width, int height) {
        Engine.onSizeChanged(width, height);
    }

    public final void pointerDragged(int x, int y) {
        Engine.dragTo(x, y);
    }

    /**
     * The zones are the top-left corner for KEY_NUM1, the top centre for KEY_STAR, the top-right
     * for KEY_NUM3, the left middle for KEY_NUM7 and the right middle for KEY_NUM9. Bounds are
     * inclusive, so on a screen 240 wide the top centre zone spans x 100 to 140.
     */
    public final void pointerPressed(int x, int y) {
        Engine.pressAt(x, y);
        // Engine.pressAt has already run whether or not the zones apply.
        if (Engine.softKeysEnabled && Engine.currentScreen == 101) {
            if (x >= 0 && y >= 0 && x <= hitWidth && y <= hitHeight) {
                Engine.setKey(KEY_NUM1, true);
            }
            if (x >= (Engine.screenWidth - hitWidth) / 2 && y >= 0 && x <= (Engine.screenWidth + hitWidth) / 2 && y <= hitHeight) {
                Engine.setKey(KEY_STAR, true);
            }
            if (x >= Engine.screenWidth - hitWidth && y >= 0 && x <= Engine.screenWidth && y <= hitHeight) {
                Engine.setKey(KEY_NUM3, true);
            }
            if (x >= 0 && y >= (Engine.screenHeight - hitHeight) / 2 && x <= hitWidth && y <= (Engine.screenHeight + hitHeight) / 2) {
                Engine.setKey(KEY_NUM7, true);
            }
            if (x >= Engine.screenWidth - hitWidth && y >= (Engine.screenHeight - hitHeight) / 2 && x <= Engine.screenWidth && y <= (Engine.screenHeight + hitHeight) / 2) {
                Engine.setKey(KEY_NUM9, true);
            }
        }
    }

    /**
     * Checks the same zones as pointerPressed and clears the same keys.
     */
    public final void pointerReleased(int x, int y) {
        Engine.releaseAt(x, y);
        if (Engine.softKeysEnabled && Engine.currentScreen == 101) {
            if (x >= 0 && y >= 0 && x <= hitWidth && y <= hitHeight) {
                Engine.setKey(KEY_NUM1, false);
            }
            if (x >= (Engine.screenWidth - hitWidth) / 2 && y >= 0 && x <= (Engine.screenWidth + hitWidth) / 2 && y <= hitHeight) {
                Engine.setKey(KEY_STAR, false);
            }
            if (x >= Engine.screenWidth - hitWidth && y >= 0 && x <= Engine.screenWidth && y <= hitHeight) {
                Engine.setKey(KEY_NUM3, false);
            }
            if (x >= 0 && y >= (Engine.screenHeight - hitHeight) / 2 && x <= hitWidth && y <= (Engine.screenHeight + hitHeight) / 2) {
                Engine.setKey(KEY_NUM7, false);
            }
            if (x >= Engine.screenWidth - hitWidth && y >= (Engine.screenHeight - hitHeight) / 2 && x <= Engine.screenWidth && y <= (Engine.screenHeight + hitHeight) / 2) {
                Engine.setKey(KEY_NUM9, false);
            }
        }
    }
}
