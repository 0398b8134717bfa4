import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Loads the game data, shows GameCanvas and starts the game loop on its first start.
 */
public final class GameMidlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() throws MIDletStateChangeException {
        // Only a key press leaves the pause of a later start.
        if (canvas != null) {
            return;
        }
        try {
            Engine.load();
        } catch (IOException exception) {
            // A failed load fails the start, and no canvas is made.
            throw new MIDletStateChangeException(exception.toString());
        }
        Engine.midlet = this;
        canvas = new GameCanvas();
        canvas.addCommand(Engine.commands[0]);
        canvas.setCommandListener(canvas);
        // This must be set before the thread starts, because the loop's first resume repaints the
        // canvas.
        Engine.canvas = canvas;
        Engine.screenWidth = canvas.getWidth();
        Engine.screenHeight = canvas.getHeight();
        // Soft keys are enabled only when the canvas has pointer events.
        Engine.softKeysEnabled = canvas.hasPointerEvents();
        Engine.currentScreen = 101;
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
        // The clock stops, but the loop keeps running and painting.
        Engine.setPaused(true);
    }

    protected void destroyApp(boolean unconditional) {
        Engine.game.running = false;
    }
}
