/*
 * Shows the hero's bag as an item panel and routes input first to a visible overlay dialog, then
 * to a visible popup menu, and only then to the panel itself. Selecting an entry opens a use popup
 * or an action popup depending on its kind. activateItem consumes kind 0 entries and then
 * refreshes the panel from the bag. paint loads the items itself if onStart has not filled them
 * yet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public class TaskScreen extends Trigger
{
    ItemPanel menu;
    Dialog overlay;
    ItemActionMenu popup;
    private Listener listener;

    public TaskScreen()
    {
        menu = new ItemPanel(false);
    }

    public TaskScreen(Listener listener)
    {
        menu = new ItemPanel(false);
        this.listener = listener;
    }

    public void paint(Graphics graphics)
    {
        if (overlay != null && overlay.visible)
        {
            overlay.paint(graphics);
        }
        else
        {
            // A null item list means onStart has not run yet, so the first paint fills it.
            if (menu.items == null)
                onStart();

            menu.paint(graphics);
            menu.drawSelection(running);

            drawLeftButton(graphics, "确定");
            drawRightButton(graphics, "返回");

            // The popup is painted last so it sits over the panel and the buttons.
            if (popup != null && popup.visible)
                popup.paint(graphics);
        }
    }

    public ItemTemplate getStacks()
    {
        // getStacks is not final, so a subclass can supply another source; onStart and
        // refreshItems both read through it.
        return GameContext.gameState.hero.bag.getAllStacks();
    }

    public final void onStart()
    {
        ItemTemplate stacks = getStacks();
        // Unlike refreshItems, onStart also resets scrolling.
        menu.resetScroll();
        menu.items = stacks.items;
        menu.itemCounts = stacks.counts;
        menu.refreshDescription();
    }

    public final void refreshItems()
    {
        ItemTemplate stacks = getStacks();
        menu.items = stacks.items;
        menu.itemCounts = stacks.counts;

        // This clamps the selection after the list shrinks: with five stacks and index 4, using up
        // one stack leaves four stacks and index 3. An empty list leaves index -1.
        if (menu.selectedIndex >= menu.items.length)
            menu.selectedIndex = menu.items.length - 1;

        menu.refreshDescription();
    }

    public void onSoftKey(int key)
    {
        if (overlay != null && overlay.visible)
        {
            overlay.onSoftKey(key);
            return;
        }
        if (popup != null && popup.visible)
        {
            popup.onSoftKey(key);
            return;
        }

        // The panel sees every key first and moves its selection before this switch decides
        // whether to leave or open.
        menu.handleKey(key);

        switch (key)
        {
        case Canvas.KEY_NUM2:
        case -1:
            // When the panel is at its edge, up falls through to the back case below.
            if (!menu.atEdge)
                return;

        case -7:
            // Stats are recomputed on every exit through this case, and then the listener gets
            // left with value -1.
            GameContext.gameState.hero.recomputeStats();
            listener.onEvent(left, -1, null);
            return;

        case Canvas.KEY_NUM8:
        default:
            return;

        case -6:
        case -5:
        case Canvas.KEY_NUM5:
            openSelected();
            return;
        }
    }

    private void openSelected()
    {
        // 高16位与低16位分别为光标坐标
        int pos = menu.getCursorPosition();

        // The position is fetched before the empty check. For example, a packed value of
        // 0x00500064 places the popup at x 80 and y 100.
        if (menu.items.length == 0)
            return;

        // Kinds 0 and 8 open the use menu. Kind 7 opens no popup at all. Every other kind opens
        // the action menu.
        if (menu.getSelectedItem().getKind() != 0
                && menu.getSelectedItem().getKind() != 7
                && menu.getSelectedItem().getKind() != 8)
        {
            popup = new ItemActionMenu(this, pos >> 16 & 0xffff, pos & 0xffff);
            return;
        }
        if (menu.getSelectedItem().getKind() == 0
                || menu.getSelectedItem().getKind() == 8)
        {
            popup = new UseItemMenu(this, pos >> 16 & 0xffff, pos & 0xffff);
        }
    }

    public void onPointerPressed(int x, int y)
    {
        if (overlay != null && overlay.visible)
        {
            overlay.onPointerPressed(x, y);
            return;
        }
        if (popup != null && popup.visible)
        {
            popup.onPointerPressed(x, y);
            return;
        }

        // When handlePointer returns true, the selected entry opens just as it does with the
        // select key.
        if (menu.handlePointer(x, y))
            openSelected();
    }

    static void activateItem(TaskScreen screen)
    {
        if (screen.menu.items.length == 0)
            return;

        // Only kind 0 entries are consumed here; any other kind returns without change.
        if (screen.menu.getSelectedItem().getKind() == 0)
        {
            // If runEffects(true) returns false, the item is kept and its effect text becomes the
            // overlay, which then takes input until hidden. In both cases the panel reloads from
            // the bag.
            if (screen.menu.getSelectedItem().runEffects(true))
                GameContext.gameState.hero.bag.removeAndRefresh(screen.menu.getSelectedItem());
            else
            {
                TextPage panel = new TextPage();
                panel.setText(screen.menu.getSelectedItem().currentEffectText());
                screen.overlay = panel;
            }
            screen.refreshItems();
        }
    }
}
