import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The scene: its layers, read from the data stream after the tables, and the view's offset.
 */
final class Game {
    boolean running = true;
    int scrollX;
    int scrollY;
    Layer[] layers;

    public Game(DataInputStream in) throws IOException {
        // readByte is signed, so a scene holds at most 127 layers.
        layers = new Layer[in.readByte()];
        for (int i = 0; i < layers.length; i++) {
            layers[i] = new TiledSprite(this, in);
        }
    }

    public void update(int t) {
        for (int i = 0; i < layers.length; i++) {
            layers[i].update(t);
        }
    }

    public void paint(Graphics g) {
        // Layers paint in array order, so later ones cover earlier ones.
        for (int i = 0; i < layers.length; i++) {
            layers[i].paint(g);
        }
    }
}
