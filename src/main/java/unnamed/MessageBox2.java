/*
 * A dialog drawn across the band from y 263 to 321 that shows a speaker name, an optional avatar
 * animation and text split into pages. The text is held as segments of textChars, each with a
 * start, a length, a colour and a flag for whether a line break follows. paint lays out at most
 * two rows from (curLine, curChar) and records where it stopped in (endLine, endChar). The confirm
 * key, or a tap inside the box, either moves the page on to that stop or, once all the text has
 * been shown, fires the listener with event 2 and drops it. While animating is set, a slide-in is
 * drawn and input is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Canvas;

//对话框
public final class MessageBox2 extends Dialog {
	public char[] textChars = null;//全部文字
	public int[] charStart = null;//每段文字在textChars中的起始索引
	public int[] charCount = null;//每段字符数量
	public int[] lineColor = null;
	public boolean[] lineBreak = null;//该段结束后是否换行
	/**
	 * The number of segments used from the parallel arrays.
	 */
	public int lineCount = 0;

	/**
	 * The start of the current page.
	 */
	private int curLine = 0;
	private int curChar = 0;
	/**
	 * Where the last paint stopped. closeIfRead copies this into the page start.
	 */
	private int endLine = 0;
	private int endChar = 0;
	public Listener listener = null;
	private char[] titleChars = null;//标题文字
	private Animation avatar;//头像
	private boolean avatarOnLeft;
	private Image barImage;
	private Image cornerImage;
	private Animation closeButton;//右下角动画
	/**
	 * slideX starts at 10 and grows by 60 each frame: 70, 130, 190, 250. The slide therefore ends
	 * on the fourth animating frame, once slideX reaches 231 or more.
	 */
	private int slideStep = 60;
	private int slideX = 10;
	/**
	 * When avatarOnLeft is set the avatar sits on the left; otherwise it is mirrored to the right side.
	 */
	public MessageBox2(String name, int avatarIndex, int avatarAction, boolean avatarOnLeft) {
		GameContext.gameState.entities.getObject(name);
		this.avatar = null;
		if (avatarIndex >= 0) {
			this.avatar = GameContext.animations.loadAnimation(avatarIndex, avatarAction);
			this.avatarOnLeft = avatarOnLeft;
			if (this.avatarOnLeft) {
				this.avatar.setPosition(60, 263);
			} else {
				this.avatar.setPosition(240 - 60, 263);
			}
		}
		setBounds(20, 263, 200, 58);
		this.barImage = GameContext.imageCache.getImageById(232);
		this.cornerImage = GameContext.imageCache.getImageById(233);
		GameContext.imageCache.getImageById(234);
		this.closeButton = GameContext.animations.loadAnimation(244, 0);
		this.closeButton.setPosition(225, 310);
		this.titleChars = new StringBuffer().append(name).append(":").toString().toCharArray();
	}

	public final void paint(Graphics graphics) {
		if (!super.visible) {
			return;
		}
		// Removes the current translation so the box is drawn in absolute coordinates. The text
		// path puts the translation back before it returns.
		int translateX = graphics.getTranslateX();
		int translateY = graphics.getTranslateY();
		graphics.translate(-translateX, -translateY);
		if (super.animating) {
			this.slideX += this.slideStep;
			graphics.setColor(2433804);
			//背景矩形
			graphics.fillRect(0, 263, this.slideX, 58);
			Gfx.drawImageClipped(graphics, this.barImage, 9, 263, 0, 0, this.slideX, this.barImage.getHeight());
			Gfx.drawImageClipped(graphics, this.barImage, 9, 316, 0, 0, this.slideX, this.barImage.getHeight());
			graphics.drawImage(this.cornerImage, 0, 259, 0);
			graphics.drawImage(this.cornerImage, this.slideX, 259, 0);
			if (this.slideX >= 231) {
				super.animating = false;
			}
			if (this.avatar != null) {
				if (this.avatarOnLeft) {
					// The avatar slides toward x 60 as slideX grows; for example, slideX 130
					// places it at x 32.
					this.avatar.setPosition(this.slideX * 60 / 240, this.top);
				} else {
					this.avatar.setPosition(240 - this.slideX * 60 / 240, this.top);
				}
			}
			drawAvatar(graphics);
			return;
		}
		drawAvatar(graphics);
		graphics.setColor(2433804);
		graphics.fillRect(0, 263, 240, 58);
		graphics.drawImage(this.barImage, 9, 263, 0);
		graphics.drawImage(this.barImage, 9, 316, 0);
		graphics.drawImage(this.cornerImage, 0, 259, 0);
		graphics.drawImage(this.cornerImage, 231, 259, 0);
		this.closeButton.draw(graphics);
		this.closeButton.isFinished();
		graphics.setColor(15128229);
		super.font.drawChars(graphics, this.titleChars, 0, this.titleChars.length, 20, 271);
		// 从当前位置开始最多绘制两行正文，并记下绘制结束的位置
		int rows = 0;
		int line = this.curLine;
		int charIndex = this.curChar;
		int x = 0;
		int y = 16;
		while (true) {
			graphics.setColor(this.lineColor[line]);
			while (true) {
				if (rows < 2) {
					char ch = this.textChars[this.charStart[line] + charIndex];
					int charWidth = super.font.getCharAdvance(ch);
					// A wrap on the second row ends the page. The character that did not fit
					// becomes endChar, so the next page starts with it.
					if (x + charWidth > 200) {
						x = 0;
						y += 14;
						if (++rows >= 2) {
							this.endLine = line;
							this.endChar = charIndex;
							graphics.translate(translateX, translateY);
							return;
						}
					}
					super.font.drawGlyph(graphics, ch, x + 20, y + 271);
					x += charWidth;
					charIndex++;
					if (charIndex < this.charCount[line]) {
						continue;
					}
					charIndex = 0;
					// A segment flagged with lineBreak starts a new row after it.
					if (this.lineBreak[line]) {
						x = 0;
						y += 14;
						rows++;
					}
					line++;
					// Breaking to the outer loop sets the next segment's colour before drawing it.
					if (line < this.lineCount) {
						break;
					}
					// Every segment has been drawn. endLine now equals lineCount, which
					// closeIfRead treats as fully read.
					this.endLine = line;
				} else {
					// Two rows are full after a forced break. The next page starts at (line,
					// charIndex), which may be the start of the next segment.
					this.endLine = line;
					this.endChar = charIndex;
				}
				graphics.translate(translateX, translateY);
				return;
			}
		}
	}

	private void drawAvatar(Graphics graphics){
		if (this.avatar == null) {
			return;
		}
		this.avatar.draw(graphics);
	}


	//处理键盘事件
	public final void onSoftKey(int keyCode) {
		if (super.animating) {
			return;
		}
		switch (keyCode) {
		case -5:
		case Canvas.KEY_NUM5:
			closeIfRead();
			break;
		default:
			// Any other key clears pressedFlags on the shared key state.
			FrameKeys keys = GameContext.gameState.keys;
			keys.pressedFlags = 0;
			break;
		}
	}

	private  void closeIfRead(){
		int read = 0;
		// The text counts as read when paint went past the last segment or stopped on its final
		// character. Otherwise the next page begins where the last paint stopped, and it is shown
		// on the next paint.
		if (this.endLine >= this.lineCount) {
			read = 1;
		} else {
			if (this.endLine == this.lineCount - 1 && this.endChar == this.charCount[this.endLine] - 1) {
				read = 1;
			} else {
				this.curLine = this.endLine;
				this.curChar = this.endChar;
			}
		}
		//如果已读完
		if (read != 0 && this.listener != null) {
			this.listener.onEvent(2, 0, null);
			// The listener is cleared after it fires, so later presses do not fire it again.
			this.listener = null;
		}
	}

	public final void onPointerPressed(int pointX, int pointY) {
		if (super.animating) {
			return;
		}
		// A tap anywhere in the box band works like the confirm key.
		if (GameState.inRect(pointX, pointY, 0, 263, 240, 58)) {
			closeIfRead();
		}
	}
}
