package unnamed;

/**
 * Routes input to the current screen; the screen switch and the key and pointer methods share one
 * lock, so at most one input event reaches a screen at a time, and never one being switched out.
 */
public final class ScreenHolder
{
    BaseScreen screen = null;
    private BaseScreen pendingScreen = null;

    public synchronized void setScreen(BaseScreen screen)
    {
        // The outgoing screen is hidden before it is replaced, so it can release what it holds
        // before the new screen takes over.
        if (this.screen != null)
        {
            this.screen.hide();
            this.screen = null;
        }

        this.screen = screen;
    }

    public synchronized void keyDown(int key)
    {
        if (screen == null)
            return;

        screen.keyPressed(key);
    }

    public synchronized void keyUp(int key)
    {
        if (screen == null)
            return;

        screen.keyReleased(key);
    }

    public synchronized void pointerDown(int x, int y)
    {
        if (screen != null)
            screen.pointerPressed(x, y);
    }

    public synchronized void pointerUp(int x, int y)
    {
        if (screen != null)
            screen.pointerReleased(x, y);
    }
}
