/*
 * Shows the details of one entry of the hero's task list in a confirm-style panel. The upper part
 * is the wrapped header text, seven lines at a time, scrolled with keys 3 and 9 and drawn by the
 * scroll bar; any line that starts with one of the labels has that prefix in a highlight colour.
 * The lower part is a three-row list of the stage's options with a highlight bar on the selected
 * row; the selected option scrolls sideways when it is wider than the box. Keys and pointer
 * presses move the selection, and the right soft key hides the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class BranchChooser extends ConfirmScreen {

    /**
     * Index of the first header line drawn; keys 3 and 9 keep it between 0 and lines.length minus
     * 7.
     */
    private int topLine;
    private int visibleLines = 7;
    private String[] lines;
    private String[] labels = new String[] { "\u4e3b\u7ebf\u4efb\u52a1: ", "\u526f\u672c\u4efb\u52a1: ",
            "\u4efb\u52a1\u63cf\u8ff0: ", "\u4efb\u52a1\u63d0\u793a: ", "\u5956\u52b1: " };
    private String[] requirements;
    private int requirementCount;
    private Stage stage;
    /**
     * firstHint, cursorRow and selectedIndex change together so that selectedIndex equals
     * firstHint plus cursorRow, with cursorRow running from 0 to 2.
     */
    private int firstHint;
    private int selectedIndex;
    private int cursorRow;
    /**
     * Horizontal offset in pixels of the selected option; it is reset to 0 whenever the selection
     * moves.
     */
    private int scrollX = 0;
    private int hintTop = 210;

    public BranchChooser(int stageIndex) {
        // stageIndex must be a valid index into hero.tasks, and the element there is cast to
        // Stage.
        this.stage = (Stage) GameContext.gameState.hero.tasks.elementAt(stageIndex);
        StringBuffer header = new StringBuffer();
        // The first label is used when the stage is enabled, the second one otherwise.
        if (this.stage.enabled) {
            header.append(this.labels[0]);
        } else {
            header.append(this.labels[1]);
        }
        header.append(this.stage.title).append("&");
        header.append(this.labels[2]).append(this.stage.description).append("& &");
        this.requirements = this.stage.getOptions();
        this.requirementCount = this.requirements.length;
        // Text is wrapped to the panel width minus 35 pixels.
        this.lines = Gfx.splitText(header.toString(), this.panelWidth - 35);
        // The scroll bar's limit is the number of lines beyond the seven visible ones, or 0
        // when everything fits.
        if (this.lines.length - this.visibleLines > 0) {
            // For example, 10 wrapped lines give a limit of 3, so topLine can run from 0 to 3.
            this.scrollBar = new TextRenderer(191, 80, this.lines.length - this.visibleLines);
        } else {
            this.scrollBar = new TextRenderer(191, 80, 0);
        }
    }

    public final void paint(Graphics graphics) {
        if (this.lines != null && this.lines.length != 0) {
            for (int i = this.topLine; i < this.topLine + this.visibleLines && i < this.lines.length; ++i) {
                String lineText = this.lines[i];
                int prefixIndex = -1;

                // The first label that begins the line decides which prefix is highlighted.
                for (int j = 0; j < this.labels.length; ++j) {
                    if (lineText.startsWith(this.labels[j])) {
                        prefixIndex = j;
                        break;
                    }
                }

                if (prefixIndex < 0) {
                    graphics.setColor(13162745);
                    this.font.drawAligned(graphics, this.lines[i], this.left + 8,
                            this.top + 44 + (i - this.topLine) * 13, 0);
                } else {
                    // label prefix is highlighted, the rest drawn in the normal colour
                    char[] chars = this.lines[i].toCharArray();
                    int prefixLength = this.labels[prefixIndex].length();
                    graphics.setColor(15061153);
                    this.font.drawChars(graphics, chars, 0, prefixLength, this.left + 8,
                            this.top + 44 + (i - this.topLine) * 13);
                    graphics.setColor(13162745);
                    // The rest of the line starts after the prefix at prefixLength times the
                    // font's wide advance, so each prefix character is counted as one wide
                    // character.
                    this.font.drawChars(graphics, chars, prefixLength, chars.length - prefixLength,
                            this.left + 8 + prefixLength * this.font.getWideAdvance(), this.top + 44 + (i - this.topLine) * 13);
                }
            }
        }

        this.scrollBar.draw(graphics, this.topLine);
        // The 3 and 9 key hints are drawn only when the header can scroll, close to the areas
        // onPointerPressed tests for those keys.
        if (scrollBar.maxValue != 0) {
            graphics.setColor(9594151);
            GameContext.font.drawAligned(graphics, "3", 182, 90, 0);
            GameContext.font.drawAligned(graphics, "9", 182, 194, 36);
        }

        graphics.setColor(15061153);
        this.font.drawAligned(graphics, "\u4efb\u52a1\u63d0\u793a\uff1a", this.left + 8, this.hintTop, 36);
        graphics.setColor(5662516);
        // The highlight bar sits on cursorRow, 13 pixels per row below hintTop.
        graphics.fillRect(this.left + 8, this.hintTop + this.cursorRow * 13, this.panelWidth - 16, 13);
        graphics.setColor(13162745);
        // The clip is 39 pixels tall, three 13-pixel rows, so the option list and its sideways
        // scrolling stay inside the box.
        graphics.setClip(this.left + 8, this.hintTop, this.panelWidth - 16, 39);

        for (int row = this.firstHint; row < this.firstHint + 3; ++row) {
            if (row >= 0 && row < this.requirements.length) {
                graphics.setColor(13162745);
                if (row == this.selectedIndex) {
                    graphics.setColor(15061153);
                    String selectedText = this.requirements[row];
                    int textWidth;
                    // text wider than the box scrolls horizontally
                    if ((textWidth = GameContext.font.measureString(selectedText)) > this.panelWidth - 16) {
                        this.scrollX += 5;
                        if (this.scrollX >= textWidth) {
                            // With a 184-pixel box and a 250-pixel text, scrollX grows by 5 per
                            // paint; on reaching 250 it becomes -92, so the text enters again from
                            // the middle of the box.
                            this.scrollX = -(this.panelWidth - 16 >> 1);
                        }
                    }

                    this.font.drawAligned(graphics, this.requirements[row], this.left + 8 - this.scrollX,
                            this.hintTop + (row - this.firstHint) * 13, 0);
                } else {
                    this.font.drawAligned(graphics, this.requirements[row], this.left + 8,
                            this.hintTop + (row - this.firstHint) * 13, 0);
                }
            }
        }

        // The clip goes back to the full 240 by 320 screen before the button is drawn.
        graphics.setClip(0, 0, 240, 320);
        this.drawRightButton(graphics, "\u8fd4\u56de");
    }

    public final void onPointerPressed(int x, int y) {
        int selection = -1;
        if (GameState.inRect(x, y, 179, 87, 15, 17)) {
            this.onSoftKey(Canvas.KEY_NUM3);
        } else if (GameState.inRect(x, y, 179, 180, 15, 17)) {
            this.onSoftKey(Canvas.KEY_NUM9);
        } else {
            // The hit area spans the visible rows (at most three), which show the requirements
            // from firstHint on.
            if (GameState.inRect(x, y, this.left, this.hintTop, this.panelWidth, 13 * Math.min(3, this.requirements.length - this.firstHint))) {
                selection = this.firstHint + (y - this.hintTop) / 13;
                // A press below the last option is clamped to the last option's index.
                if (selection >= this.requirements.length - 1) {
                    selection = this.requirements.length - 1;
                }
            }
        }

        if (selection != -1) {
            this.selectedIndex = selection;
            // cursorRow is worked out from selection so that it still equals selectedIndex minus
            // firstHint.
            this.cursorRow = selection - this.firstHint;
        }
    }

    public final void onSoftKey(int key) {
        switch (key) {
            // -7 hides the panel by clearing visible; -5 is ignored.
            case -7:
                this.visible = false;
                return;
            case -5:
                return;
            case -2:
            case Canvas.KEY_NUM8:
                this.scrollX = 0;
                if (this.selectedIndex < this.requirementCount - 1) {
                    ++this.selectedIndex;
                    // The bar moves down to row 2 before the list scrolls. With 5 options,
                    // pressing down from 0 gives rows 1 and 2, then firstHint 1 and 2 with the bar
                    // held at row 2, and the selection stops at index 4.
                    if (this.cursorRow >= 2) {
                        ++this.firstHint;
                    } else {
                        ++this.cursorRow;
                    }
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                this.scrollX = 0;
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    if (this.cursorRow > 0) {
                        --this.cursorRow;
                    } else {
                        --this.firstHint;
                    }
                }
                break;
            case Canvas.KEY_NUM3:
                // topLine never goes below 0, and key 9 never takes it past the scroll bar's
                // limit.
                if (this.topLine > 0) {
                    --this.topLine;
                }
                break;
            case Canvas.KEY_NUM9:
                if (this.topLine < this.lines.length - this.visibleLines) {
                    ++this.topLine;
                }
                break;
            default:
                break;
        }
    }
}
