package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for full-screen views. Only paint and update must be implemented; the input and refresh
 * hooks do nothing unless overridden.
 */
public abstract class BaseScreen {
    abstract void paint(Graphics graphics);

    void keyPressed(int keyCode) {
    }

    void keyReleased(int keyCode) {
    }

    void pointerPressed(int x, int y) {
    }

    void pointerReleased(int x, int y) {
    }

    void refresh() {
    }

    void hide() {
    }

    abstract void update();
}
