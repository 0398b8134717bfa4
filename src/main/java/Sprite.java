import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile's image region (x, y, spanX, spanY), or the state of a TiledSprite layer: its position,
 * clip span, shift and the AnimationPlayer made with it.
 */
final class Sprite {
    int x;
    int y;
    int spanX;
    int spanY;
    int shiftX;
    int shiftY;
    boolean clipped;
    Image image;
    /**
     * Every Sprite, whether tile or layer, gets a player of its own.
     */
    AnimationPlayer player = new AnimationPlayer();

    Sprite() {
        // Lets Engine.hookTile see the tiles of the sets that have layer flags.
        player.resetMode();
    }

    /** Draws the region with its top-left at (x, y) under a MIDP transform. */
    void draw(Graphics g, int x, int y, int flags) {
        // flags goes to drawRegion as its transform, so it must be a MIDP transform value. Those
        // that turn by 90 degrees draw spanY wide and spanX high.
        g.drawRegion(image, this.x, this.y, spanX, spanY, flags, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
