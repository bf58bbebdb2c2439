/*
 * Shows the hero's task list as a scrolling menu of up to eight rows, moved by keys or taps, and
 * opens a detail dialog for the chosen entry. While that dialog is visible, paint, key and pointer
 * input all go to it instead of the list. onStart must run before paint, since it sizes the
 * per-row scroll offsets and the scroll bar from the current task count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class DetailListScreen extends Trigger
{
    private Dialog dialog; //细节详细对话框
    private int rowCount; //可视列表项数
    private int topRow; //列表可视区域的第一行数据索引
    private int cursor; //列表的选中项索引
    private int highlight; //选中项在可视区域内的行号
    private Graphics graphics;
    private Listener listener;
    private int[] offsets; //各列表项文字横向滚动位移

    public DetailListScreen(Listener listener)
    {
        // Eight rows fit in the list area, each 20 pixels tall; paint, scrolling and the tap hit
        // box all use this count.
        rowCount = 8;
        this.listener = listener;
    }

    public void onStart()
    {
        highlight = 0;
        cursor = 0;
        topRow = 0;
        // The scroll bar and the offsets array are both built from the task count at this moment,
        // and paint indexes offsets by task index.
        scrollBar = new TextRenderer(191, 80, (GameContext.gameState.hero.tasks.size()));

        offsets = new int[GameContext.gameState.hero.tasks.size()];
    }

    public void onSoftKey(int key)
    {
        // An open detail dialog takes every key until it hides itself.
        if (dialog != null && dialog.visible)
        {
            dialog.onSoftKey(key);
            return;
        }

        switch (key)
        {
        // -7 reports left with value -1 to the listener, leaving the screen.
        case -7:
            listener.onEvent(left, -1, null);
            break;

        case -1:
        case Canvas.KEY_NUM2:
            // 上移
            if (cursor > 0)
            {
                // Moving up lowers the highlight row while it can, and otherwise scrolls the
                // window up by one through topRow, so cursor stays equal to topRow plus highlight.
                cursor--;
                if (highlight > 0)
                    highlight--;
                else
                    topRow--;
            }
            else
            {
                // Pressing up on the first entry leaves the screen the same way the back key does.
                listener.onEvent(left, -1, null);
            }
            break;

        case -2:
        case Canvas.KEY_NUM8:
            // 下移
            if (cursor < (GameContext.gameState.hero.tasks.size() - 1))
            {
                // This mirrors moving up: the highlight grows to rowCount - 1, then topRow
                // scrolls, and pressing down on the last task does nothing.
                cursor++;
                if (highlight < rowCount - 1)
                    highlight++;
                else
                    topRow++;
            }
            break;

        case -6:
        case -5:
        case Canvas.KEY_NUM5:
            // All three select keys share one path, which does nothing while the list is empty.
            openDetail();
            break;
        }
    }

    public void onStop()
    {
        // Dropping the dialog means the screen starts on the list when it is shown again.
        dialog = null;
    }

    public void paint(Graphics graphics)
    {
        this.graphics = graphics;

        if (dialog != null && dialog.visible)
        {
            dialog.paint(graphics);
            return;
        }

        // With no tasks, only a placeholder message and the two soft labels are drawn, so offsets
        // and the scroll bar are not touched.
        if (GameContext.gameState.hero.tasks.size() == 0)
        {
            graphics.setColor(0xecff81);
            font.drawAligned(graphics, "没有任务", 120, 160, 17);
            drawLeftButton(graphics, "确定");
            drawRightButton(graphics, "返回");
            return;
        }

        // The selection bar is drawn only while running is set, 3 pixels above the row text, which
        // sits at 87 + 20 per row below topRow.
        if (running)
        {
            graphics.setColor(0x0c1405);
            graphics.fillRect(38, 84 + (cursor - topRow) * 20, 146, 17);

        }

        // Only tasks from topRow to topRow + rowCount - 1 are drawn, and fewer when the list ends
        // inside the window.
        for (int i = topRow; (i < topRow + rowCount) && (i < GameContext.gameState.hero.tasks.size()); i++)
        {
            Stage stage = (Stage) (GameContext.gameState.hero.tasks.elementAt(i));

            if (i == cursor)
                graphics.setColor(0xffeb88);
            else
                graphics.setColor(0xc2aa7a);

            String title = null;
            // Enabled stages get the fixed main-line label; the others get a label numbered by
            // their list index.
            if (stage.enabled)
                title = "主线:";
            else
                title = "副本" + i + ":";

            font.drawAligned(graphics, title, 44, (87 + (i - topRow) * 20), 0);

            // The clip starts just after the label, counting each label character as one wide
            // glyph, and is eight wide glyphs across, so long titles are cut there while
            // offsets[i] slides the text inside it.
            graphics.setClip((GameContext.font.getWideAdvance() * title.length()) + 44, 0, (GameContext.font.getWideAdvance() << 3), 320);
            font.drawAligned(graphics, stage.title, 44 + (title.length() * GameContext.font.getWideAdvance()) + offsets[i], (87 + (i - topRow) * 20), 0);

            graphics.setClip(0, 0, 240, 320);

            // Titles of seven or more characters move left 2 pixels per paint and wrap once they
            // are fully past their own width. With a wide advance of 12 and a 10-character title,
            // the offset runs 0, -2, ... down to -120, then jumps to 60. Shorter titles are pinned
            // at 0, and only visible rows advance.
            int offset = offsets[i];
            if (stage.title.length() >= 7)
            {
                offset -= 2;
                if (offset <= (-(stage.title.length() * GameContext.font.getWideAdvance())))
                    offset = (stage.title.length() * GameContext.font.getWideAdvance()) >> 1;
            }
            else
                offset = 0;

            offsets[i] = offset;
        }

        // The scroll bar is placed by the cursor index, not by topRow.
        scrollBar.draw(graphics, cursor);

        drawLeftButton(graphics, "确定");
        drawRightButton(graphics, "返回");
    }

    private void openDetail()
    {
        if (GameContext.gameState.hero.tasks.size() == 0)
            return;

        // The dialog gets the cursor as the task index, and paint and input switch to it while it
        // is visible.
        dialog = new BranchChooser(cursor);
    }

    public void onPointerPressed(int x, int y)
    {
        if (dialog != null && dialog.visible)
        {
            dialog.onPointerPressed(x, y);
            return;
        }

        // -1 means the tap missed the rows. The hit box is 146 pixels wide and 20 pixels per
        // visible row, so 3 tasks with topRow 0 give a box 60 pixels tall from y 83.
        int index = -1;
        if (GameState.inRect(x, y, 38, 83, 146, 20 * Math.min(rowCount, GameContext.gameState.hero.tasks.size() - topRow)))
        {
            // The visible row comes from y and counts from topRow; it is clamped to the last stage.
            index = topRow + (y - 87 + 4) / 20;
            // For example, y = 130 with topRow 2 gives 2 + 47 / 20 = 4.
            if (index >= (GameContext.gameState.hero.tasks.size() - 1))
                index = GameContext.gameState.hero.tasks.size() - 1;
        }

        // Tapping the row that is already selected opens it; tapping another row only selects it.
        // Selecting keeps cursor equal to topRow plus highlight.
        if (cursor == index)
            openDetail();
        else if (index != -1)
        {
            cursor = index;
            highlight = index - topRow;
        }
    }
}
