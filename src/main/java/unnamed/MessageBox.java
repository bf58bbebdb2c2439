/*
 * Modal box listing gained or lost items as colored text pieces that wrap together as one
 * paragraph. addReward appends count and name pieces to the parallel lines and colors arrays;
 * layout then counts wrapped rows of 230 pixels and sizes and centers the box, setting the
 * maxLines that paint and scrolling rely on. paint skips scroll rows, draws glyphs until maxLines
 * rows are used and shows arrows when text lies above or below. Keys 2 and 8 scroll, and 5 or a
 * tap inside closes the box and sends event 2 to listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class MessageBox extends Dialog {
	private int maxLines;
	private ItemRegistry source;
	public Listener listener;
	private String[] lines;
	private int[] colors;
	private int lineCount;
	private int entryCount;
	private boolean overflow;
	private int scroll;
	private int rowCount;

	public MessageBox(final boolean gained) {
		this.source = GameContext.itemRegistry;
		// Room for 100 pieces: the heading takes one and each addReward four or five.
		this.lines = new String[100];
		this.colors = new int[100];
		// The heading piece is chosen by gained and drawn in white.
		if (gained) {
			this.addLine("\u83b7\u5f97", 16777215);
		} else {
			this.addLine("\u5931\u53bb", 16777215);
		}
	}

	/**
	 * Item itemId with its count; entries after the first are set off by a comma.
	 */
	public final void addReward(final int itemId, final int count) {
		if (this.entryCount > 0) {
			this.addLine(",", 16777215);
		}
		final EquipItem item = this.source.getItem(itemId);
		this.addLine(" ", 16777215);
		// Counts are drawn in red (0xFF0000).
		this.addLine(Integer.toString(count), 16711680);
		this.addLine(" ", 16777215);
		final String name = item.getName();
		int color = 0;
		// item name color follows its rarity
		switch (item.rarity) {
			default: {
				color = 16777215;
				break;
			}
			// Rarity 3 is magenta, 2 blue, 1 green, and 0 or any other value white.
			case 3: {
				color = 16711935;
				break;
			}
			case 2: {
				color = 255;
				break;
			}
			case 1: {
				color = 65280;
				break;
			}
			case 0: {
				color = 16777215;
				break;
			}
		}
		this.addLine(name, color);
		++this.entryCount;
	}

	private void addLine(final String text, final int color) {
		this.lines[this.lineCount] = text;
		this.colors[this.lineCount] = color;
		++this.lineCount;
	}

	final void paintFrame(final Graphics graphics, final int x, final int y, final int width, final int height) {
		graphics.setColor(3943975);
		graphics.fillRect(x, y, width, height);
	}

	public final void layout() {
		int line = 0;
		int charIndex = 0;
		int rows = 0;
		int rowWidth = 0;
		// count the wrapped text rows at 230 pixels per row
		while (line < this.lineCount) {
			// A row breaks when the next character would take the running width past 230; pieces
			// do not start new rows, so one piece can span two rows.
			final int charWidth = this.font.getCharAdvance(this.lines[line].charAt(charIndex));
			if (rowWidth + charWidth > 230) {
				rowWidth = 0;
				++rows;
			}
			++charIndex;
			rowWidth += charWidth;
			if (charIndex >= this.lines[line].length()) {
				++line;
				charIndex = 0;
			}
		}
		// rows counts breaks, so there is one more row than breaks; e.g. 30 rows give boxH 390,
		// capped at 160, so maxLines is 12 and top is (320 - 160) >> 1 = 80.
		this.rowCount = rows + 1;
		int boxH = this.rowCount * 13;
		this.panelHeight = 160;
		if (boxH < 160) {
			this.panelHeight = boxH;
		}
		this.maxLines = this.panelHeight / 13;
		this.top = (320 - this.panelHeight >> 1);
		this.left = 5;
		this.panelWidth = 230;
	}

	public final void paint(final Graphics graphics) {
		if (super.animating) {
			this.paintAnimated(graphics);
			return;
		}
		this.paintWithShadow(graphics);
		int line = 0;
		int charIndex = 0;
		int x = 5;
		int y = this.top;
		int row = 0;
		int rowWidth = 0;
		// skip the rows scrolled out above the box
		while (row < this.scroll) {
			final int charWidth = this.font.getCharAdvance(this.lines[line].charAt(charIndex));
			if (rowWidth + charWidth > 230) {
				rowWidth = 0;
				++row;
			}
			++charIndex;
			rowWidth += charWidth;
			if (charIndex >= this.lines[line].length()) {
				++line;
				charIndex = 0;
			}
		}
		int rowsDrawn = 0;
		graphics.setColor(this.colors[line]);
		while (true) {
			if (line >= this.lineCount) {
				this.overflow = false;
				break;
			}
			int charWidth;
			// The break that would start row maxLines stops drawing before that glyph and sets
			// overflow, which shows the down arrow.
			if (rowWidth + (charWidth = this.font.getCharAdvance(this.lines[line].charAt(charIndex))) > 230) {
				x = 5;
				y += 13;
				rowWidth = 0;
				++rowsDrawn;
				if (rowsDrawn >= this.maxLines) {
					this.overflow = true;
					break;
				}
			}
			// x steps by the advance plus 2 before each glyph is drawn, while wrapping goes by
			// rowWidth alone.
			x += charWidth + 3 - 1;
			this.font.drawGlyph(graphics, this.lines[line].charAt(charIndex), x, y);
			++charIndex;
			rowWidth += charWidth;
			if (charIndex >= this.lines[line].length()) {
				++line;
				graphics.setColor(this.colors[line]);
				charIndex = 0;
			}
		}
		this.paintBase(graphics);
		if (this.scroll > 0) {
			this.paintArrow(graphics, 0);
		}
		if (this.overflow) {
			this.paintArrow(graphics, 1);
		}
	}

	final void onSoftKey(final int key) {
		switch (key) {
			case Canvas.KEY_NUM5:
			case -5: {
				this.close();
				break;
			}
			case Canvas.KEY_NUM8:
			case -2: {
				// Scrolling down stops once scroll + maxLines reaches rowCount, so the last row
				// stays at the bottom of the box.
				if (this.scroll + this.maxLines < this.rowCount) {
					++this.scroll;
				}
				return;
			}
			case Canvas.KEY_NUM2:
			case -1: {
				if (this.scroll > 0) {
					--this.scroll;
				}
				return;
			}
			default: {}
		}
	}

	private void close() {
		// Closing is ignored while the box is animating.
		if (super.animating) {
			return;
		}
		GameContext.gameState.gameView.setOverlay(null);
		if (this.listener != null) {
			this.listener.onEvent(2, 0, null);
		}
	}

	public final void onPointerPressed(final int x, final int y) {
		if (GameState.inRect(x, y, this.left, this.top, this.panelWidth, this.panelHeight)) {
			this.close();
		}
	}
}
