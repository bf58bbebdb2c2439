package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Reward message: a heading, then for each reward its count and a name colored by rarity.
 */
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
	private int pageCount;

	public MessageBox(final boolean b) {
		this.maxLines = 0;
		this.source = null;
		this.listener = null;
		this.lines = null;
		this.colors = null;
		this.lineCount = 0;
		this.entryCount = 0;
		this.overflow = false;
		this.scroll = 0;
		this.pageCount = 0;
		this.source = GameContext.itemRegistry;
		// Room for 100 pieces; each reward adds four or five, so about 20 rewards fit.
		this.lines = new String[100];
		this.colors = new int[100];
		if (b) {
			this.addLine("\u83b7\u5f97", 16777215);
		} else {
			this.addLine("\u5931\u53bb", 16777215);
		}
	}

	/**
	 * Item n with count n2; entries after the first are set off by a comma.
	 */
	public final void addReward(final int n, final int n2) {
		if (this.entryCount > 0) {
			this.addLine(",", 16777215);
		}
		final EquipItem item = this.source.getItem(n);
		this.addLine(" ", 16777215);
		this.addLine(Integer.toString(n2), 16711680);
		this.addLine(" ", 16777215);
		final String name = item.getName();
		int n3 = 0;
		// item name color follows its rarity
		switch (item.rarity) {
			default: {
				n3 = 16777215;
				break;
			}
			case 3: {
				n3 = 16711935;
				break;
			}
			case 2: {
				n3 = 255;
				break;
			}
			case 1: {
				n3 = 65280;
				break;
			}
			case 0: {
				n3 = 16777215;
				break;
			}
		}
		this.addLine(name, n3);
		++this.entryCount;
	}

	private void addLine(final String s, final int n) {
		this.lines[this.lineCount] = s;
		this.colors[this.lineCount] = n;
		++this.lineCount;
	}

	final void paintFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
		graphics.setColor(3943975);
		graphics.fillRect(n, n2, n3, n4);
	}

	public final void layout() {
		int n = 0;
		int n2 = 0;
		int n3 = 0;
		int n4 = 0;
		// count the wrapped text rows at 230 pixels per row
		while (n < this.lineCount) {
			final int charWidth = this.textRenderer.getCharAdvance(this.lines[n].charAt(n2));
			if (n4 + charWidth > 230) {
				n4 = 0;
				++n3;
			}
			++n2;
			n4 += charWidth;
			if (n2 >= this.lines[n].length()) {
				++n;
				n2 = 0;
			}
		}
		this.pageCount = n3 + 1;
		// 13 pixels per row, capped at 160, so at most 12 rows show.
		int boxH = this.pageCount * 13;
		this.panelHeight = 160;
		if (boxH < 160) {
			this.panelHeight = boxH;
		}
		this.maxLines = this.panelHeight / 13;
		// Centers the box on a 320 pixel high screen.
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
		int n = 0;
		int n2 = 0;
		int n3 = 5;
		int n4 = this.top;
		int n5 = 0;
		int n6 = 0;
		// skip the rows scrolled out above the box
		while (n5 < this.scroll) {
			final int charWidth = this.textRenderer.getCharAdvance(this.lines[n].charAt(n2));
			if (n6 + charWidth > 230) {
				n6 = 0;
				++n5;
			}
			++n2;
			n6 += charWidth;
			if (n2 >= this.lines[n].length()) {
				++n;
				n2 = 0;
			}
		}
		int n7 = 0;
		graphics.setColor(this.colors[n]);
		while (true) {
			if (n >= this.lineCount) {
				this.overflow = false;
				break;
			}
			int charWidth3;
			if (n6 + (charWidth3 = this.textRenderer.getCharAdvance(this.lines[n].charAt(n2))) > 230) {
				n3 = 5;
				n4 += 13;
				n6 = 0;
				++n7;
				// Stops once the box is full and marks that more text follows, which shows the
				// down arrow.
				if (n7 >= this.maxLines) {
					this.overflow = true;
					break;
				}
			}
			// Each glyph advances by its width plus 2 pixels of spacing.
			n3 += charWidth3 + 3 - 1;
			this.textRenderer.drawGlyph(graphics, this.lines[n].charAt(n2), n3, n4);
			++n2;
			n6 += charWidth3;
			if (n2 >= this.lines[n].length()) {
				++n;
				graphics.setColor(this.colors[n]);
				n2 = 0;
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

	final void onSoftKey(final int n) {
		switch (n) {
			case 53:
			case -5: {
				this.close();
				break;
			}
			case 56:
			case -2: {
				// Scrolling stops once the last row is in view.
				if (this.scroll + this.maxLines < this.pageCount) {
					++this.scroll;
				}
				return;
			}
			case 50:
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
		if (super.animating) {
			return;
		}
		GameContext.gameState.gameView.setOverlay(null);
		if (this.listener != null) {
			this.listener.onEvent(2, 0, null);
		}
	}

	public final void onPointerPressed(final int n, final int n2) {
		if (GameState.inRect(n, n2, this.left, this.top, this.panelWidth, this.panelHeight)) {
			this.close();
		}
	}
}
