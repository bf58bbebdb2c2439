/*
 * Scrollable text dialog. setText splits the text into lines of at most 170 px or at '$', records
 * each line's start and length, and sizes the 200 px wide panel. paint shows up to 21 lines from
 * scrollTop plus scroll arrows, input scrolls or closes the page, and close notifies the listener.
 * While waitForKey is set, the matching key also triggers a hero action.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextPage extends Dialog {
	private int[] lineStarts = null;
	private int[] lineLengths = null;
	private int lineCount = 0;
	private int textHeight = 0;
	private int scrollTop = 0;
	private char[] textChars = null;
	public Listener listener;

	public int awaitedKey;
	public boolean waitForKey;
	int y;
	int offset = 20;

	public void setText(String text) {
		if (text == null) {
			// A null text shows a fixed placeholder string.
			text = "不知道";
		}
		textChars = text.toCharArray();
		int chLen = textChars.length;
		int lineStart = 0, lineWidth = 0, charWidth;
		// The line tables hold at most 400 lines.
		lineStarts = new int[400];
		lineLengths = new int[400];
		lineCount = 0;
		int i = 0;
		while (i < chLen) {
			if (textChars[i] == '$') {
				addLine(lineStart, i - lineStart);
				lineStart = ++i;
				lineWidth = 0;
				continue;
			}
			charWidth = font.getCharAdvance(textChars[i]);
			lineWidth += charWidth;
			// The character that pushes the width past 170 starts the next line, and its width
			// seeds that line. For example, with 12 px characters, 14 characters make 168 and fit,
			// while the 15th makes 180 and begins a new line.
			if (lineWidth > 170) {
				addLine(lineStart, i - lineStart);
				lineStart = i;
				lineWidth = charWidth;
				i++;
			} else {
				i++;
			}
		}
		// 剩下的文本
		if (lineStart < chLen) {
			lineStarts[lineCount] = lineStart;
			lineLengths[lineCount++] = chLen - lineStart;
		}
		// Each line is 13 px. Text taller than 280 px is capped at 280 and placed at y=20, and
		// shorter text is centred, so 10 lines (130 px) start at y=95.
		textHeight = lineCount * 13;
		if (textHeight > 280) {
			top = 20;
			panelHeight = 280;
		} else {
			top = (320 - textHeight) >> 1;
			panelHeight = textHeight;
		}
		setBounds(20, top, 200, panelHeight);
	}

	private void addLine(int start, int length) {
		lineStarts[lineCount] = start;
		lineLengths[lineCount++] = length;
	}

	final void paintFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x3C2E27);
		g.fillRect(x, y, width, height);
	}

	public void paint(Graphics g) {
		int ox = g.getTranslateX();
		int oy = g.getTranslateY();
		// Clears any translation so drawing uses screen coordinates, and restores it on both exit
		// paths.
		g.translate(-ox, -oy);
		if (animating) {
			paintAnimated(g);
			g.translate(ox, oy);
			return;
		} else {
			paintWithShadow(g);
			drawLines(g);
			paintBase(g);
			// Arrow 1 is shown when lines remain below the 21 on screen, and arrow 0 when the page
			// has scrolled.
			if (scrollTop + 21 < lineCount) {
				paintArrow(g, 1);
			}
			if (scrollTop > 0) {
				paintArrow(g, 0);
			}
			if (waitForKey) {
				GameContext.gameState.gameView.singleAnim.draw(g, 100 + 20,
						66 + 40);
				GameContext.gameState.gameView.singleAnim.isFinished();
			}
		}
		g.translate(ox, oy);
	}

	public void drawLines(Graphics g) {
		g.setColor(0x3C2E27);
		g.fillRect(left, top, panelWidth, panelHeight);
		g.setColor(0xFFFFFF);
		y = top + 1;
		int lineNum;
		// At most 21 lines are drawn, each centred on x=120; 21 lines take 273 px, which fits in
		// 280.
		for (int i = 0; i < 21; i++) {
			lineNum = scrollTop + i;
			if (lineNum >= lineCount) {
				break;
			}
			String s = new String(textChars, lineStarts[lineNum],
					lineLengths[lineNum]);
			font.drawAligned(g, s, 120, y, Graphics.TOP
					| Graphics.HCENTER);
			y += 13;
		}
	}

	public void onSoftKey(int key) {
		if (waitForKey) {
			// While waitForKey is set only the key equal to awaitedKey closes the page. All other keys are
			// ignored.
			if (awaitedKey == key) {
				this.close();
				GameContext.gameState.hero.triggerAction(FrameKeys.keyToBit(awaitedKey));
			}
			return;
		}
		switch (key) {
		// -5 | 5键：关闭
		case -5:
		case Canvas.KEY_NUM5: {
			this.close();
			break;
		}
		// -1 | 2键：向后滚动一行
		case -1:
		case Canvas.KEY_NUM2: {
			// Scrolling is possible only when the text was capped, that is when the panel is
			// shorter than the text.
			if ((panelHeight < textHeight) && (scrollTop + 21 < lineCount)) {
				scrollTop++;
			}
			break;
		}
		// 其他键：向前滚动一行
		default: {
			if ((panelHeight < textHeight) && (scrollTop > 0)) {
				scrollTop--;
			}
			break;
		}
		}
	}

	private void close() {
		visible = false;
		if (this.listener != null) {
			// The listener receives left as its first argument and -1 as its second.
			this.listener.onEvent(left, -1, null);
		}
	}

	public void onPointerPressed(int px, int py) {
		if (waitForKey) {
			// While waitForKey is set a tap on the portrait area closes the page, and only once.
			if (GameState.inRect(px, py, 100, 66, 40, 40)) {
				close();
				return;
			}
			
		}
		// Whether or not waitForKey is set, a tap inside the panel also closes it.
		if (GameState.inRect(px, py, left, top, panelWidth, panelHeight)) {
			close();
		}
	}
}
