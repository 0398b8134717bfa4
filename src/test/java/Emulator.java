import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts GameMidlet in the headless emulator, in the test's class loader, and stands between the
 * MIDlet and the emulator to record what it asks of the platform: "destroyed" and the URLs. The
 * MIDlet's end is only recorded, so that one run can end it more than once.
 */
final class Emulator implements MicroEmulator {
    static final Vector requests = new Vector();
    private final MicroEmulator host;

    private Emulator(MicroEmulator host) {
        this.host = host;
    }

    /** Returns once the canvas is shown, or after five seconds. */
    static void start() throws InterruptedException {
        // The system class loader makes the MIDlet's Engine the same class the tests read.
        Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
        // Installed after start-up; every call not handled here goes on to the emulator it
        // replaces.
        MIDletBridge.setMicroEmulator(new Emulator(MIDletBridge.getMicroEmulator()));
        // At most 100 waits of 50 ms; callers check isShown themselves.
        for (int i = 0; i < 100 && !Engine.canvas.isShown(); i++) {
            Thread.sleep(50);
        }
    }

    /** Ends the MIDlet's loop and waits for its last pass. */
    static void stopLoop() throws InterruptedException {
        Engine.game.running = false;
        // There is no join; 300 ms outlasts a pass and its 40 ms sleep.
        Thread.sleep(300);
    }

    static Image blackImage(int width, int height) {
        Image image = Image.createImage(width, height);
        // A new mutable image starts white, and a fresh Graphics draws in black.
        image.getGraphics().fillRect(0, 0, width, height);
        return image;
    }

    /** Counts the pixels that are not black in the rows from top to bottom. */
    static int drawn(Image image, int top, int bottom) {
        int width = image.getWidth();
        int[] rgb = new int[width * (bottom - top)];
        // Rows run from top up to, but not including, bottom.
        image.getRGB(rgb, 0, width, 0, top, width, bottom - top);
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off, so only the colour counts.
            count += (rgb[i] & 0xffffff) != 0 ? 1 : 0;
        }
        return count;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public void notifyDestroyed(MIDletContext context) {
        // Not forwarded, so the emulator and the tests' classes live on.
        requests.addElement("destroyed");
    }

    public boolean platformRequest(String url) {
        requests.addElement(url);
        // false tells the MIDlet it need not exit for the request.
        return false;
    }

    public RecordStoreManager getRecordStoreManager() {
        return host.getRecordStoreManager();
    }

    public Launcher getLauncher() {
        return host.getLauncher();
    }

    public String getAppProperty(String key) {
        return host.getAppProperty(key);
    }

    public InputStream getResourceAsStream(String name) {
        return host.getResourceAsStream(name);
    }

    /**
     * Left empty, so the context outlives a destroy.
     */
    public void destroyMIDletContext(MIDletContext context) {
    }

    public int checkPermission(String permission) {
        return host.checkPermission(permission);
    }
}
