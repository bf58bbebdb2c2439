/*
 * Shows a black full-screen prompt with two corner labels. The left soft key (-6) enables music,
 * and the right (-7) disables it and sets the volume to zero; either one replaces this screen with
 * a new MenuScreen. Other keys are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MusicPromptScreen extends BaseScreen
{

    public MusicPromptScreen()
    {
    }

    final void update()
    {
    }

    final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        GameContext.font.drawAligned(g, "\u5173\u95ED\u97F3\u4E50\u53EF\u4EE5\u63D0\u9AD8\u6E38\u620F\u6D41\u7545\u5EA6", 120, 160, 33);
        GameContext.font.drawAligned(g, "\u662F\u5426\u5F00\u542F\u97F3\u4E50?", 120, 180, 17);
        GameContext.font.drawAligned(g, "\u662F", 0, 320, 36);
        GameContext.font.drawAligned(g, "\u5426", 240, 320, 40);
    }

    public final void keyPressed(int key)
    {
        if(key == -6)
        {
            MusicPlayer.getInstance().enabled = true;
            GameContext.screenManager.setScreen(new MenuScreen());
        }
        if(key == -7)
        {
            MusicPlayer.getInstance().enabled = false;
            MusicPlayer.getInstance().volume = 0;
            GameContext.screenManager.setScreen(new MenuScreen());
        }
    }

    public final void pointerPressed(int x, int y)
    {
        int labelWidth = BitmapFont.smallFont.stringWidth("\u662F");
        int lineHeight = BitmapFont.smallFont.getHeight();
        // Touch areas are sized from one label's width and the font height, sit at the bottom-left
        // and bottom-right corners, and reuse keyPressed with the matching key code.
        if(GameState.inRect(x, y, 0, 320 - lineHeight, labelWidth, lineHeight))
            keyPressed(-6);
        else
        if(GameState.inRect(x, y, 240 - labelWidth, 320 - lineHeight, labelWidth, lineHeight))
            keyPressed(-7);
    }
}
