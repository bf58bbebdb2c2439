/*
 * Carries a money amount and names itself as a fixed label followed by that amount; it draws no
 * icon and ignores the queue it is given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MoneyPopup extends EquipItem
{

    private int amount;

    public MoneyPopup(ItemQueue itemqueue, int money)
    {
        amount = money;
    }

    public final void drawIcon(Graphics g, int x, int y)
    {
    }

    public final String getName()
    {
        return new StringBuffer().append("\u83B7\u5F97\u91D1\u94B1").append(amount).toString();
    }
}
