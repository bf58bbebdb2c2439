package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Effect that reads nothing, draws nothing, and always copies to a new empty effect.
 */
public final class NullEffect extends Element {
	@Override
	public final void read(final DataInputStream dataInputStream) {
	}

	@Override
	public final Element copy() {
		return new NullEffect();
	}

	@Override
	public final void paint(final Graphics graphics, final GameObject gameObject) {
	}
}
