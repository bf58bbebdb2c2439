/*
 * Static drawing and text helpers for a 240x320 screen: ray and jittered-line effects, width-based
 * text wrapping, number rendering from a strip of digit glyphs, and clipped image-region drawing.
 * drawNumber computes each digit with pow10 and draws it with drawImageClipped. drawImageRegion
 * also uses drawImageClipped when no transform is requested.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Gfx {
	
	short [][]tileIds = null;
	byte[][] tileFlags = null;
	byte[] mapData = null;
	
	public Gfx(SpriteSet spriteSet) {
		
	}
	
	public Gfx() {

	}

	/**
	 * 绘制炸开的光线
	 * 
	 * 0:左，1:右，2：上，3：下
	 */
	public static void drawRays(Graphics g, int cx, int cy, int energy, int direction) {
		// Draws energy/2+1 pairs of lines at offsets ±i from the axis, each starting 2*i px out
		// from the centre and ending 160 px out, which forms a wedge. For example, energy 6 gives
		// i=0..3, and the outermost pair starts 6 px from the centre at ±3 px.
		for (int i = 0; i <= energy >> 1; i++) {
			if (direction == 0) {
				g.drawLine(cx - (i << 1), cy + i, cx - 160, cy + i);
				g.drawLine(cx - (i << 1), cy - i, cx - 160, cy - i);
			} else if (direction == 1) {
				g.drawLine(cx + (i << 1), cy + i, cx + 160, cy + i);
				g.drawLine(cx + (i << 1), cy - i, cx + 160, cy - i);
			} else if (direction == 2) {
				g.drawLine(cx + i, cy - (i << 1), cx + i, cy - 160);
				g.drawLine(cx - i, cy - (i << 1), cx - i, cy - 160);
			} else if (direction == 3) {
				g.drawLine(cx + i, cy + (i << 1), cx + i, cy + 160);
				g.drawLine(cx - i, cy + (i << 1), cx - i, cy + 160);
			}
		}
	}

	/**
	 * 画抖动的线
	 */
	public static void drawShake(Graphics g, int x, int y, int width, int height, int detail, int direction) {
		int i, v;
		// Draws detail lines. Each start is jittered by random(-5, 5) and each line runs 320
		// px diagonally in the given direction.
		if (direction == 0) {
			for (i = 0; i < detail; i++) {
				v = GameContext.gameState.random(-5, 5);
				g.drawLine(x + v, y + i - v, x + 320, y - 320 + i);
			}
		} else if (direction == 1) {
			for (i = 0; i < detail; i++) {
				v = GameContext.gameState.random(-5, 5);
				g.drawLine(x + v, y + i + v, x + 320, y + 320 + i);
			}
		} else if (direction == 2) {
			for (i = 0; i < detail; i++) {
				v = GameContext.gameState.random(-5, 5);
				g.drawLine(x + v, y + i - v, x - 320, y + 320 + i);
			}
		} else if (direction == 3) {
			for (i = 0; i < detail; i++) {
				v = GameContext.gameState.random(-5, 5);
				g.drawLine(x + v, y + i + v, x - 320, y - 320 + i);
			}
		}
	}

	/**
	 * 按一定宽度分割字符串，'&'强制换行
	 */
	public static String[] splitText(String src, int width) {
		//不知道有多少行，所以用Vector存储
		Vector vectorStr = new Vector();
		// A character's advance is added before the width test, so the character that reaches or
		// passes width still ends its own line. For example, with width 20 and 8 px characters,
		// the third character brings the total to 24 and the line keeps all three. A '&' adds its
		// advance but is then dropped from the output. Empty text gives zero lines.
		char[] chars = src.toCharArray();
		//每个字符都使用lineWidth来累计他们的宽度.
		int lineWidth = 0;
		//记录上一段的结束位置
		int previousEndIndex = 0;
		int i = 0;
		for (i = 0; i < chars.length; i++) {
			//累计字符的宽度
			lineWidth += GameContext.font.getCharAdvance(chars[i]);
			//如果当前字符是'&',将前面所有的字符串一次加到vectorStr中
			if (chars[i] == '&') {
				vectorStr.addElement(new String(chars, previousEndIndex,
						i - previousEndIndex));
				//移到'&'后面的字符位置
				previousEndIndex = i + 1;
				//重新计算lineWidth
				lineWidth = 0;
				//如果当前字符累积的宽度超过了最大宽度,或指到了最后一个字符,这个字符也是一行的一部分.
			} else if (lineWidth >= width || i == chars.length - 1) {
				vectorStr.addElement(new String(chars, previousEndIndex,
						i - previousEndIndex + 1));
				previousEndIndex = i + 1;
				//重新计算lineWidth
				lineWidth = 0;
			}
		}
		return toStringArray(vectorStr);
	}
	private static String[] toStringArray(Vector v){
		String[] ret = new String[v.size()];
		for(int i=0;i<v.size();i++){
			ret[i] = (String)v.elementAt(i);
		}
		return ret;
	}

	/**
	 * 绘制数字
	 */
	public static void drawNumber(Graphics g, Image imgNum, int val, int x,
			int y, int anchor) {
		// Digits come from the decimal string of val. The image is treated as ten equal glyphs for
		// 0..9, each sw px wide, and digits are placed with a 1 px gap.
		String s = "" + val;
		int len = s.length();
		int sw = imgNum.getWidth() / 10;
		int sh = imgNum.getHeight();
		// 计算起始坐标
		int xx = x, yy = y;

		// Only these five anchors shift the start point; any other anchor draws from (x,y) as the
		// top-left. For example, val 125 with sw 8 is 27 px wide, so a centred number starts at
		// x-13.
		if (anchor == (Graphics.VCENTER | Graphics.HCENTER)) {
			xx = x - (len * (sw + 1)) / 2;
			yy = y - (sh >> 1);
		} else if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
			xx = x - (len * (sw + 1));
		} else if (anchor == (Graphics.RIGHT | Graphics.BOTTOM)) {
			xx = x - (len * (sw + 1));
			yy = y - sh;
		} else if (anchor == (Graphics.BOTTOM | Graphics.HCENTER)) {
			xx = x - (len * (sw + 1)) / 2;
			yy = y - sh;
		} else if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
			xx = x - (len * (sw + 1)) / 2;
		}

		for (int i = 0; i < len; i++) {

			// The source x is digit*sw, and the digit at position i is val/10^(len-i-1)%10. For
			// 125 at i=1 this gives 125/10%10=2, which is drawn from source x 2*sw.
			drawImageClipped(g, imgNum, xx + i * (sw + 1), yy, sw
					* ((val / pow10(10, len - i - 1)) % 10), 0, sw, sh);

		}
	}

	/**
	 * 获取10的n次方
	 */
	public static int pow10(int x, int n) {
		// Only n is used, and the result is 10^n. Values of n from 10 up overflow int.
		if (n == 0) {
			return 1;
		}
		int ret = 1;
		for (int i = 0; i < n; i++) {
			ret *= 10;
		}
		return ret;
	}

	/**
	 * 画局部图片
	 */
	public static void drawImageClipped(Graphics g, Image img, int xdst,
			int ydst, int xsrc, int ysrc, int w, int h) {
		// Clips to the destination rectangle and offsets the whole image so that source
		// (xsrc,ysrc) lands on (xdst,ydst). The clip is then reset to the full 240x320 screen,
		// replacing any clip the caller had set.
		g.setClip(xdst, ydst, w, h);
		g.drawImage(img, xdst - xsrc, ydst - ysrc, 0);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * 画局部图片
	 */
	public static void drawImageRegion(Graphics g, Image img, int xsrc,
			int ysrc, int w, int h, int transform, int xdst, int ydst,
			int anchor) {
		// Untransformed regions ignore anchor and place the region's top-left at (xdst,ydst);
		// transformed regions honour anchor through drawRegion.
		if (transform == Sprite.TRANS_NONE) {
			drawImageClipped(g, img, xdst, ydst, xsrc, ysrc, w, h);
		} else {
			g.drawRegion(img, xsrc, ysrc, w, h, transform, xdst, ydst, anchor);
		}
	}

}
