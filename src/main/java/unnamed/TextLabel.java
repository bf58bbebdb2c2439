/*
 * List entry that draws no icon and shows the text it was given as its name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends EquipItem
{
    private String text;

    public TextLabel(ItemQueue queue, String s)
    {
        text = s;
    }

    public void drawIcon(Graphics graphics, int x, int y)
    {
    }

    public String getName()
    {
        return text;
    }
}
