/*
 * Base dialog that turns touches on two fixed boxes into soft-key calls and draws its own
 * ornamented frame and bevelled buttons; paint and onSoftKey are empty here and do nothing unless
 * overridden. The left and right buttons sit 2 pixels inside the panel's sides, the centre one at
 * fixed x 104, all 29 by 15 pixels with their top 15 pixels above the panel bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ConfirmScreen extends Dialog
	
{
	 TextRenderer scrollBar;

    public void paint(Graphics g)
    {
    }
    
    public void onPointerPressed(int evx, int evy)
    {
        // Hit boxes are fixed screen positions sized 29 by 15 like the drawn buttons; the left box
        // is tested first, a touch in it sends -6, one in the right box sends -7, and a touch
        // outside both is ignored.
        final int buttons[][] = {{
            34, 250
        }, {
            174, 250
        }};
        if(!GameState.inRect(evx, evy, buttons[0][0], buttons[0][1], 29, 15))
        {
            if(GameState.inRect(evx, evy, buttons[1][0], buttons[1][1], 29, 15))
            {
                onSoftKey(-7);
            }
        } else
        {
            onSoftKey(-6);
        }
    }
    
    public ConfirmScreen()
    {
        setBounds(36, 54, 168, 212);
    }

    public void onSoftKey(int key)
    {
    }
    
    final void drawLeftButton(Graphics g, String s)
    {
        // Starting 15 pixels above the panel bottom makes the 15-pixel button face end on that
        // edge.
        drawButton(g, s, left + 2, (top + panelHeight) - 15);
    }

    final void drawCenterButton(Graphics g, String s)
    {
        drawButton(g, s, 104, (top + panelHeight) - 15);
    }

    final void drawRightButton(Graphics g, String s)
    {
        // Subtracting the 29-pixel width and a 2-pixel margin mirrors the left button's inset from
        // the other side.
        drawButton(g, s, (left + panelWidth) - 29 - 2, (top + panelHeight) - 15);
    }

	/**
	 * The panel ornament: corner pieces (59), the top border (68) and the bottom pieces (52)
	 * around the box, mirrored on the right.
	 */
	final void drawFrame(Graphics g) {
		Image topBorder = GameContext.imageCache.getImageById(68);
		Image bottomPiece = GameContext.imageCache.getImageById(52);
		Image corner = GameContext.imageCache.getImageById(59);

		// Anchor values follow Graphics constants: 0 is TOP|LEFT, 32|4 BOTTOM|LEFT, 16|8 TOP|RIGHT
		// and 32|8 BOTTOM|RIGHT, so each mirrored piece lines up by its right edge on left +
		// panelWidth.
		g.drawImage(corner, super.left, this.top, (0 | 0));
		g.drawImage(corner, super.left, this.top + this.panelHeight,
				(32 | 4));

		Gfx.drawImageRegion(g, corner, 0, 0, corner.getWidth(),
				corner.getHeight(), Sprite.TRANS_MIRROR, super.left + this.panelWidth,
				this.top, (16 | 8));

		Gfx.drawImageRegion(g, corner, 0, 0, corner.getWidth(),
				corner.getHeight(), Sprite.TRANS_MIRROR, super.left + this.panelWidth,
				this.top + this.panelHeight, (32 | 8));

		// The top border is drawn after the corners, so it covers them where they overlap.
		g.drawImage(topBorder, super.left, this.top, 0);
		Gfx.drawImageRegion(g, topBorder, 0, 0, topBorder.getWidth(),
				topBorder.getHeight(), Sprite.TRANS_MIRROR, super.left + this.panelWidth, this.top,
				(16 | 8));

		// The bottom pieces are set one pixel outside each side of the panel.
		g.drawImage(bottomPiece, super.left - 1, this.top + this.panelHeight,
				(32 | 4));
		Gfx.drawImageRegion(g, bottomPiece, 0, 0, bottomPiece.getWidth(), bottomPiece
				.getHeight(), Sprite.TRANS_MIRROR, super.left + this.panelWidth + 1, this.top
				+ this.panelHeight, (32 | 8));
	}

	private void drawButton(Graphics g, String text, int x, int y)
	{
        g.setColor(0x040404);
        // The dark outline is one pixel larger than the 29 by 15 face on every side, spanning x-1
        // to x+29.
        g.drawRect(x - 1, y - 1, 30, 16);
        // bevelled frame
        int right = x + 29 - 1;
        // right (x+28) and bottom (y+14) are the last pixel column and row of the face.
        int bottom = y + 15 - 1;
    	// Light top and left edges with dark bottom and right edges give a raised bevel; the two
    	// off corners get the mid tone.
    	g.setColor(0xfcfefc);
    	g.drawLine(x, y, x, y);
        g.setColor(0xf1c96d);
        g.drawLine(x + 1, y, right, y);
        g.drawLine(x, y + 1, x, bottom);
        g.setColor(0x8e5f44);
        g.drawLine(right, y, right, y);
        g.drawLine(x, bottom, x, bottom);
        g.setColor(0x3b271b);
        g.drawLine(x + 1, bottom, right, bottom);
        g.drawLine(right, y + 1, right, bottom);
        g.setColor(0x8e5f44);
        // The 27 by 13 fill covers exactly the area inside the bevel lines.
        g.fillRect(x + 1, y + 1, 27, 13);
        // outlined label, drawn with the dialog's own font
        char chars[] = text.toCharArray();
        // The label is drawn four times in dark, shifted one pixel diagonally each way, then once
        // in light on top, leaving a dark outline around light text.
        int dx[] = {
            1, 1, -1, -1
        };
        int dy[] = {
            1, -1, 1, -1
        };
        g.setColor(0x040404);
        for(int index = 0; index < dx.length; index++)
        {
            super.font.drawChars(g, chars, 0, chars.length, x + 2 + dx[index], y + 2 + dy[index]);
        }
        g.setColor(0xfcfefc);
        super.font.drawChars(g, chars, 0, chars.length, x + 2, y + 2);
	}
}
