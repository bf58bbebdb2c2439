/*
 * Draws text from a bitmap glyph table that the constructor loads from font.dat. The table has two
 * cell sizes: characters above 0x7F use the wide cell and the rest use the narrow one. Each glyph
 * is a packed 1-bit bitmap stored row by row, and drawGlyph draws each horizontal run of set bits
 * with a single drawLine call. drawChars, drawWrapped and drawAligned all space glyphs by
 * getCharAdvance, which is the cell width plus 3. Characters missing from the table are drawn with
 * the device font instead.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font largeFont;

	static {
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	private int glyphCount = 0;
	public int wideWidth = 0;
	public int cellHeight = 0;
	/**
	 * Pixel count of one wide cell (width times height); drawGlyph stops reading bits past it, so
	 * trailing padding in the last byte is ignored.
	 */
	private int wideGlyphBits = 0;
	/**
	 * Byte length of every wide bitmap, taken from the header rather than computed from the bit
	 * count.
	 */
	private int wideGlyphBytes = 0;

	private int narrowWidth = 0;
	private int narrowHeight = 0;
	private int narrowGlyphBits = 0;
	private int narrowGlyphBytes = 0;

	/**
	 * Parallel arrays: glyphBitmaps[i] is the bitmap for glyphChars[i]; the lookup in drawGlyph
	 * needs glyphChars in ascending order.
	 */
	private char[] glyphChars = null;
	private byte[][] glyphBitmaps = null;

	public final int getWideAdvance() {
		// Same value that getCharAdvance returns for a wide character.
		return wideWidth + 3;
	}

	public BitmapFont() {
		loadFont("font.dat");
	}

	private void loadFont(String fileName) {
		try {
			// Layout: short glyph count, then wide width, height (one byte each) and a short byte
			// length, then the same three for narrow glyphs, 4 skipped bytes, then per glyph a
			// short character code followed by its bitmap.
			DataInputStream input = GameContext.resourceLoader.openDataStream("/" + fileName);
			glyphCount = input.readShort();
			glyphChars = new char[glyphCount];
			glyphBitmaps = new byte[glyphCount][];

			wideWidth = input.read();
			cellHeight = input.read();
			wideGlyphBits = wideWidth * cellHeight;
			wideGlyphBytes = input.readShort();

			narrowWidth = input.read();
			narrowHeight = input.read();
			narrowGlyphBits = narrowWidth * narrowHeight;
			narrowGlyphBytes = input.readShort();

			input.readInt();

			for (int i = 0; i < glyphCount; ++i) {
				glyphChars[i] = (char) input.readShort();

				// The record length depends on the character's cell class; reading the wrong
				// length would misalign every later glyph record.
				int buffLength = narrowGlyphBytes;
				if (isWide(glyphChars[i])) {
					buffLength = wideGlyphBytes;
				}
				glyphBitmaps[i] = new byte[buffLength];
				input.readFully(glyphBitmaps[i]);
			}
			input.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Anything outside 7-bit ASCII, such as the Chinese labels in SavingDialog, uses the wide
	 * cell.
	 */
	private static boolean isWide(char ch) {
		return (ch > 0x7F);
	}

	public final void drawChars(Graphics graphics, char[] chars, int offset, int length, int x, int y) {
		int curX = x;
		// Draws length characters starting at chars[offset]; with narrowWidth 6 each narrow
		// character moves the pen 9 pixels.
		for (int i = 0; i < length; ++i) {
			char ch = chars[i + offset];
			this.drawGlyph(graphics, ch, curX, y);
			if (isWide(ch)) {
				curX += wideWidth + 3;
			}
			else {
				curX += narrowWidth + 3;
			}
		}
	}

	public final void drawWrapped(Graphics graphics, String text, int x, int y, int width) {
		if (text == null || text.length() == 0) {
			return;
		}
		char[] chars = text.toCharArray();

		int curLineWidth = 0;
		int curX = x;
		int curY = y;
		for (int i = 0; i < chars.length; ++i) {
			if (curLineWidth + getCharAdvance(chars[i]) <= width) {
				drawGlyph(graphics, chars[i], curX, curY);
				curLineWidth += getCharAdvance(chars[i]);
				curX += getCharAdvance(chars[i]);
			}
			else {
				curLineWidth = 0;
				curY += 13;
				curX = x;
				drawGlyph(graphics, chars[i], curX, curY);
				curLineWidth += getCharAdvance(chars[i]);
				curX += getCharAdvance(chars[i]);
			}
		}
	}

	public final void drawGlyph(Graphics graphics, char ch, int drawX, int drawY) {
		int low = 0;
		int high = glyphCount - 1;
		byte[] glyphBitmap = null;
		// Each pass checks both ends and then the midpoint, narrowing the range like a binary
		// search.
		while (low <= high) {
			if (glyphChars[low] == ch) {
				glyphBitmap = glyphBitmaps[low];
				break;
			}
			else if (glyphChars[high] == ch) {
				glyphBitmap = glyphBitmaps[high];
				break;
			}
			int mid = (low + high) >> 1;
			if (glyphChars[mid] == ch) {
				glyphBitmap = glyphBitmaps[mid];
				break;
			}
			else if (glyphChars[mid] > ch) {
				high = mid - 1;
			}
			else {
				low = mid + 1;
			}
		}
		if (glyphBitmap == null) {
			// Not in the table: fall back to the current device font, anchored top-left.
			graphics.drawChar(ch, drawX, drawY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		int glyphWidth = narrowWidth;
		int maxTotalBits = narrowGlyphBits;
		if (isWide(ch)) {
			glyphWidth = wideWidth;
			maxTotalBits = wideGlyphBits;
		}

		int byteCount = glyphBitmap.length;
		boolean isLineActive = false;
		int lineStartX = 0;
		int bitPositionInRow = 0;
		int globalBitIndex = 0;
		int currentLineLength = 0;
		int curY = drawY;

		for (int byteIdx = 0; byteIdx < byteCount; ++byteIdx) {
			int currentBits = glyphBitmap[byteIdx] & 0xFF; // byte → int

			// All-zero byte shortcut: close any open run, then skip 8 pixels, wrapping rows as
			// needed; with width 12, column 6 plus 8 becomes row+1, column 2.
			if (currentBits == 0) {
				if (isLineActive) {
					graphics.drawLine(drawX + lineStartX, curY, drawX + lineStartX + currentLineLength, curY);
					isLineActive = false;
					currentLineLength = 0;
				}
				bitPositionInRow += 8;
				globalBitIndex += 8;
				while (bitPositionInRow >= glyphWidth) {
					bitPositionInRow -= glyphWidth;
					++curY;
				}
				continue;
			}

			for (int bitIdx = 7; bitIdx >= 0; --bitIdx) {
				++globalBitIndex;
				// Bits past width times height are padding: flush the open run and stop.
				if (globalBitIndex > maxTotalBits) {
					if (isLineActive) {
						graphics.drawLine(drawX + lineStartX, curY, drawX + lineStartX + currentLineLength, curY);
					}
					return;
				}
				++bitPositionInRow;

				boolean bit = ((currentBits >> bitIdx) & 1) != 0;
				if (bit) {
					if (isLineActive) {
						++currentLineLength;
						int prevEndX = lineStartX + currentLineLength;
						// Runs never span rows, so reaching the row end draws the run and moves to
						// the next row.
						if (bitPositionInRow == glyphWidth) {
							graphics.drawLine(drawX + lineStartX, curY, drawX + prevEndX, curY);
							lineStartX = 0;
							currentLineLength = 0;
							isLineActive = false;
							++curY;
							bitPositionInRow = 0;
						}
					}
					else {
						isLineActive = true;
						// bitPositionInRow was already incremented, so minus 1 gives the 0-based
						// column; currentLineLength counts extra pixels because drawLine includes
						// both ends, e.g. three set bits from column 2 draw a line from 2 to 4.
						lineStartX = bitPositionInRow - 1;
						currentLineLength = 0;
						if (bitPositionInRow == glyphWidth) {
							graphics.drawLine(drawX + lineStartX, curY, drawX + lineStartX, curY);
							isLineActive = false;
							++curY;
							bitPositionInRow = 0;
						}
					}
				}
				else {
					if (isLineActive) {
						graphics.drawLine(drawX + lineStartX, curY, drawX + lineStartX + currentLineLength, curY);
						isLineActive = false;
						currentLineLength = 0;
					}
					if (bitPositionInRow == glyphWidth) {
						++curY;
						bitPositionInRow = 0;
					}
				}
			}
		}
	}

	public final int getCharAdvance(char ch) {
		if (isWide(ch)) {
			return wideWidth + 3;
		}
		else {
			return narrowWidth + 3;
		}
	}

	public final void drawAligned(Graphics graphics, String text, int x, int y, int alignment) {
		char[] chars = text.toCharArray();
		int stringWidth = measureChars(text.toCharArray(), 0, chars.length);
		// Values are Graphics anchor sums: 17 HCENTER|TOP, 24 RIGHT|TOP, 33 HCENTER|BOTTOM, 36
		// LEFT|BOTTOM, 40 RIGHT|BOTTOM; bottom anchors lift y by the 13-pixel line height, and any
		// other value draws at x,y as top-left.
		switch (alignment) {
			case 17:
				x -= stringWidth >> 1;
				break;
			case 24:
				x -= stringWidth;
				break;
			case 33:
				x -= stringWidth >> 1;
				y -= 13;
				break;
			case 36:
				y -= 13;
				break;
			case 40:
				x -= stringWidth;
				y -= 13;
		}
		drawChars(graphics, chars, 0, chars.length, x, y);
	}

	public final int measureString(String text) {
		char[] chars = text.toCharArray();
		return measureChars(chars, 0, chars.length);
	}

	public final int measureChars(char[] chars, int start, int end) {
		int totalWidth = 0;
		// The total includes the 3-pixel gap after the last character, e.g. three narrow
		// characters of width 6 measure 27.
		for (int i = 0; i < end; ++i) {
			totalWidth += getCharAdvance(chars[i]);
		}

		return totalWidth;
	}
}
