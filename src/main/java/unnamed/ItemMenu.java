/*
 * Shows the hero's five equipment slots, the hero animation and a scrolling description of the
 * selected slot's item, and routes keys and taps to a visible popup, to an open item dialog, or to
 * its own slot navigation. Paint and input both check the sub-dialog first, so while it is visible
 * it owns the screen and all input. The selected index drives the highlight, the description lines
 * and which slot the dialog acts on, so refreshDescription must follow every change to selected to
 * keep lines in step with it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Canvas;

public final class ItemMenu extends Trigger
{

    /**
     * Top-left corners of the 20x20 slot boxes: indices 0 to 3 form a two-by-two grid and index 4
     * sits centred above it. The index also picks the frame drawn from the slot image and indexes
     * equipSlots, so this length must fit both.
     */
    private int slotPositions[][] = {
        {
            56, 118
        }, {
            165, 118
        }, {
            56, 149
        }, {
            165, 149
        }, {
            110, 87
        }
    };
    private Listener owner;
    Dialog subDialog;
    /**
     * Wrapped description of the selected item, or null when that slot is empty.
     */
    private String lines[];
    int selected;
    /**
     * Pixels the description has scrolled up; scrollTimer counts paints before scrolling starts.
     */
    private int scrollOffset;
    private int scrollTimer = 0;
    /**
     * Graphics from the latest paint, used by drawSlots and drawSelection, which take no
     * parameter.
     */
    private Graphics graphics;

    public ItemMenu(Listener listener)
    {
        owner = listener;
    }

    public final void paint(Graphics g)
    {
        graphics = g;
        if(subDialog != null && subDialog.visible)
        {
            subDialog.paint(g);
        } else
        {
            drawSlots();
            drawSelection();
            drawDescription(g);
            if(GameContext.gameState.popup != null && GameContext.gameState.popup.visible)
                GameContext.gameState.popup.paint(g);
            drawLeftButton(g, "\u786E\u5B9A");
            drawRightButton(g, "\u8FD4\u56DE");
        }
    }

    public final void onStart()
    {
        subDialog = null;
        selected = 0;
        GameContext.gameState.hero.recomputeStats();
        refreshDescription();
    }

    /**
     * Applies and runs the effects of every equipped item before rebuilding the hero
     * stats and telling the accepted tasks that the equipment changed.
     */
    public final void onStop()
    {
        for(int i = 0; i < GameContext.gameState.hero.equipSlots.length; i++)
            if(GameContext.gameState.hero.equipSlots[i] != null)
            {
                GameContext.gameState.hero.equipSlots[i].removeEffects();
                GameContext.gameState.hero.equipSlots[i].runEffects(true);
            }

        GameContext.gameState.hero.recomputeStats();
        Inventory.notifyChanged();
    }

    public final void drawSlots()
    {
        Image image = GameContext.imageCache.getImageById(45);
        // The slot image holds five frames side by side, and slot j draws frame j.
        int frameWidth = image.getWidth() / 5;
        for(int j = 0; j < slotPositions.length; j++)
        {
            Gfx.drawImageClipped(graphics, image, slotPositions[j][0], slotPositions[j][1], frameWidth * j, 0, frameWidth, image.getHeight());
            if(GameContext.gameState.hero.equipSlots[j] != null)
                GameContext.gameState.hero.equipSlots[j].drawIcon(graphics, slotPositions[j][0] + 2, slotPositions[j][1] + 2);
        }

        graphics.setColor(0);
        // Black backdrop behind the hero animation, drawn before it on each paint.
        graphics.fillRect(94, 115, 52, 55);
        GameContext.gameState.hero.sprite.getAnimation().draw(graphics, 119, 160);
    }

    void drawSelection()
    {
        // The highlight is drawn only while the trigger is running.
        if(!super.running)
        {
            return;
        } else
        {
            graphics.setColor(11392630);
            graphics.drawRect(slotPositions[selected][0], slotPositions[selected][1], 20, 20);
            return;
        }
    }

    public final void drawDescription(Graphics g)
    {
        g.setColor(0xecd8a3);
        g.drawImage(GameContext.imageCache.getImageById(53), left, 174, 0);
        if(lines == null)
        {
            font.drawAligned(g, "\u6CA1\u6709\u7269\u54C1", 120, 186, 17);
            return;
        }
        font.drawAligned(g, GameContext.gameState.hero.equipSlots[selected].getName(), 45, 186, 0);
        // The clip is 39 pixels high, room for three 13-pixel lines, which is why only longer
        // texts scroll.
        g.setClip(0, 199, 240, 39);
        // Auto-scroll descriptions longer than three lines after a short delay
        if(lines.length > 3)
        {
            // The timer keeps counting past 10, so after the delay the text moves 2 pixels every
            // paint. With 5 lines it wraps once scrollOffset reaches 65, which happens at 66 after
            // 33 steps, and then the delay starts again.
            scrollTimer++;
            if(scrollTimer >= 10)
            {
                scrollOffset += 2;
                if(scrollOffset >= 13 * lines.length)
                {
                    scrollOffset = 0;
                    scrollTimer = 0;
                }
            }
        }
        for(int i = 0; i < lines.length; i++)
            font.drawAligned(g, lines[i], 45, 199 + i * 13 - scrollOffset, 0);

        // Restores the full-screen clip for the popup and soft-key labels drawn afterwards.
        g.setClip(0, 0, 240, 320);
    }

    public final void onSoftKey(int keyCode)
    {
        int key = keyCode;
        // A visible popup takes the key first, and its result replaces the key, unless an upgrade
        // is in progress.
        if(!UpgradeMenu.enhancing && GameContext.gameState.popup != null && GameContext.gameState.popup.visible)
        {
            GameContext.gameState.popup.onSoftKey(keyCode);
            key = GameContext.gameState.popup.result;
        }
        if(subDialog != null && subDialog.visible)
        {
            subDialog.onSoftKey(key);
            return;
        }
        switch(key)
        {
        default:
            break;

        case -7:
            closeMenu();
            break;

        case -6:
        case -5:
        case Canvas.KEY_NUM5:
            openItemDialog();
            break;

        case -4:
        case Canvas.KEY_NUM6:
            if(selected + 1 < slotPositions.length)
                selected++;
            refreshDescription();
            break;

        case -3:
        case Canvas.KEY_NUM4:
            if(selected - 1 >= 0)
                selected--;
            refreshDescription();
            break;

        case -2:
        case Canvas.KEY_NUM8:
            // Down moves from the top row (0, 1) to the bottom row (2, 3) and from the centre slot
            // 4 to slot 0; on 2 or 3 it stays put.
            if(selected + 2 < slotPositions.length - 1)
                selected += 2;
            if(selected == slotPositions.length - 1)
                selected = 0;
            refreshDescription();
            break;

        case -1:
        case Canvas.KEY_NUM2:
            // Up moves from 2 or 3 to 0 or 1 and from 0 or 1 to the centre slot 4; on slot 4 it
            // closes the menu.
            if(selected != slotPositions.length - 1)
                if(selected - 2 >= 0)
                    selected -= 2;
                else
                if(selected == 0 || selected == 1)
                    selected = slotPositions.length - 1;
                else
                    closeMenu();
            else
                closeMenu();
            refreshDescription();
            break;
        }
    }

    final void refreshDescription()
    {
        if(GameContext.gameState.hero.equipSlots[selected] == null)
        {
            lines = null;
            return;
        } else
        {
            // Wraps to nine tenths of the panel width, for example 180 for a panel of 200; a new
            // item restarts scrolling from the top.
            lines = Gfx.splitText(GameContext.gameState.hero.equipSlots[selected].getFullDescription(), (panelWidth / 10) * 9);
            scrollOffset = 0;
            scrollTimer = 0;
            return;
        }
    }

    private void openItemDialog()
    {
        EnhanceMenu enhancedialog;
        // Only a kind-1 item gets the four-option dialog.
        if(GameContext.gameState.hero.equipSlots[selected] != null && GameContext.gameState.hero.equipSlots[selected].kind == 1)
        {
            enhancedialog = new EnhanceMenu(this, slotPositions[selected][0], slotPositions[selected][1], new String[] {
                "\u5F3A\u5316", "\u66F4\u6362", "\u9576\u5D4C", "\u53D6\u6D88"
            });
            // When a popup is showing and the variable is 1, the dialog opens with its third
            // option selected.
            if(GameContext.gameState.popup != null && GameContext.gameState.popup.visible && GameContext.gameState.variables.getValue("\u83B7\u5F97\u77F3\u5934") == 1)
            {
                enhancedialog.selected = 2;
                GameContext.gameState.variables.setValue("\u83B7\u5F97\u77F3\u5934", 1);
            }
        } else
        {
            enhancedialog = new EnhanceMenu(this, slotPositions[selected][0], slotPositions[selected][1]);
        }
        // An empty slot puts the dialog in equip mode.
        enhancedialog.setEquipMode(GameContext.gameState.hero.equipSlots[selected] == null);
        subDialog = enhancedialog;
    }

    private void closeMenu()
    {
        GameContext.gameState.hero.recomputeStats();
        // Stats are rebuilt before the owner is notified.
        owner.onEvent(left, -1, null);
    }

    public final void onPointerPressed(int x, int y)
    {
        // While a popup is visible and no upgrade is running, taps are ignored rather than
        // forwarded.
        if(!UpgradeMenu.enhancing && GameContext.gameState.popup != null && GameContext.gameState.popup.visible)
            return;
        if(subDialog != null && subDialog.visible)
        {
            subDialog.onPointerPressed(x, y);
            return;
        }
        for(int l = 0; l < slotPositions.length; l++)
            if(GameState.inRect(x, y, slotPositions[l][0], slotPositions[l][1], 20, 20))
            {
                // A tap on the slot already selected opens its dialog, and a tap on another slot
                // only selects it. Taps outside every slot do nothing.
                if(selected == l)
                {
                    openItemDialog();
                    return;
                }
                selected = l;
                refreshDescription();
                return;
            }

    }
}
