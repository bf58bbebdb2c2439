package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text shown as credits that scroll upward forever inside a fixed window.
 */
public final class ScrollTextPanel extends Trigger {
  private String[] lines;
  private int lineWidth;
  private int scrollOffset;

  public ScrollTextPanel(SystemMenuScreen parent, String text)
  {
  	this.lineWidth = 145;
  	this.scrollOffset = 0;
    // Lines are wrapped at 145 pixels so they fit the 155-pixel clip.
    this.lines = Gfx.splitText(text, this.lineWidth);
  }

  public final void paint(Graphics g) {
    g.setColor(16777215);
    g.setClip(40, 80, this.lineWidth + 10, 170);
    for (int i = 0; i < this.lines.length; i++) {
      font.drawAligned(g, this.lines[i], 41, 220 + this.scrollOffset + i * (font.cellHeight + 2), 20);
    }
    g.setClip(0, 0, 240, 320);

    this.scrollOffset -= 2;
    // Resets once the last line has left the top; with 10 lines of height 12 and the 2-pixel
    // gap that is after the offset passes -310.
    if (this.scrollOffset < -(this.lines.length * (font.cellHeight + 2) + 170)) {
      this.scrollOffset = 0;
    }

    drawRightButton(g, "返回");
  }

  public final void onSoftKey(int key)
  {
    // -7 is the right soft key, which matches the "返回" button drawn in paint.
    if (key == -7)
      this.visible = false;
  }
}
