package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key state of the game view: one bit per game key, with the press and release times, and the
 * listener that gets the key events.
 */
public final class FrameKeys {
	/** Bit n is set while game key n is down. */
	public int pressedFlags;
	/** Time of the last press. */
	public long pressTime;
	/** Time of the last release. */
	public long releaseTime;
	public Callback keyListener;

	/**
	 * Bits 0-9 digits, 10 left, 11 up, 12 right, 13 down, 14 fire, 15 '*', 16 '#', 17 and 18 the
	 * left and right soft keys; -1 for any other key.
	 */
	public static int keyToBit(int keyCode) {
		// KEY_NUM0 to KEY_NUM9 are consecutive codes, so the difference is the digit.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return keyCode - Canvas.KEY_NUM0;
		}
		switch (keyCode) {
			// The negative codes are device key codes for the arrows, fire and soft keys. Any
			// other device code maps to -1.
			case -3:
				return 10;
			case -1:
				return 11;
			case -4:
				return 12;
			case -2:
				return 13;
			case -5:
				return 14;
			case Canvas.KEY_STAR:
				return 15;
			case Canvas.KEY_POUND:
				return 16;
			case -6:
				return 17;
			case -7:
				return 18;
			default:
				return -1;
		}
	}

	public final boolean isKeyDown(byte bit) {
		// bit must be 0 to 18, as keyToBit gives. Java uses only the low 5 bits of a shift, so -1
		// would test bit 31.
		return (this.pressedFlags & 1 << bit) != 0;
	}

	public final void bindPlayer(Player2 player) {
		this.keyListener = player;
	}
}
