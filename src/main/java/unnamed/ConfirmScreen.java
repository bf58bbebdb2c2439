package unnamed;

import javax.microedition.lcdui.Graphics;

public class ConfirmScreen extends Dialog
	
{
	 TextRenderer renderer;

    public void paint(Graphics g)
    {
    }
    
    /**
     * Hit boxes are 29x15 at fixed screen points (34,250) and (174,250); the left box sends soft
     * key -6, the right box sends -7.
     */
    public void onPointerPressed(int evx, int evy)
    {
        final int s[][] = {{
            34, 250
        }, {
            174, 250
        }};
        if(!Geometry.inRect(evx, evy, s[0][0], s[0][1], 29, 15))
        {
            if(Geometry.inRect(evx, evy, s[1][0], s[1][1], 29, 15))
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
        // A fixed 168x212 box at (36,54); the pointer hit boxes in onPointerPressed are absolute
        // and do not follow these bounds.
        setBounds(36, 54, 168, 212);
    }

    public void onSoftKey(int i)
    {
    }
    
    final void drawLeftButton(Graphics g, String s)
    {
        drawButton(g, s, x + 2, (y + height) - 15);
    }

    final void drawCenterButton(Graphics g, String s)
    {
        drawButton(g, s, 104, (y + height) - 15);
    }

    final void drawRightButton(Graphics g, String s)
    {
        // Right button example: x + width - 31 places a 29-wide button 2 pixels in from the right
        // edge.
        drawButton(g, s, (x + width) - 29 - 2, (y + height) - 15);
    }

	/**
	 * Draws a 29x15 button: a dark outline one pixel outside, a light top-left and dark
	 * bottom-right bevel, then a filled face.
	 */
	private void drawButton(Graphics g, String text, int x, int y)
	{
        g.setColor(0x040404);
        g.drawRect(x - 1, y - 1, 30, 16);
        // bevelled frame
        int right = x + 29 - 1;
        int bottom = y + 15 - 1;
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
        g.fillRect(x + 1, y + 1, 27, 13);
        // outlined label, drawn with the dialog's own renderer
        char chars[] = text.toCharArray();
        int ai[] = {
            1, 1, -1, -1
        };
        int ai1[] = {
            1, -1, 1, -1
        };
        int length = ai.length;
        g.setColor(0x040404);
        // Four diagonal one-pixel offsets in dark colour form an outline under the light text
        // drawn last.
        for(int index = 0; index < length; index++)
        {
            super.renderer.drawChars(g, chars, 0, chars.length, x + 2 + ai[index], y + 2 + ai1[index]);
        }
        g.setColor(0xfcfefc);
        super.renderer.drawChars(g, chars, 0, chars.length, x + 2, y + 2);
	}
}
