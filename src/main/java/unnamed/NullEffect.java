/*
 * Element built for type byte 0 that reads no data, draws nothing and copies itself as a fresh
 * instance.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class NullEffect extends Element {
	public final void read(final DataInputStream dataInputStream) {
	}

	public final Element copy() {
		return new NullEffect();
	}

	public final void paint(final Graphics graphics, final GameObject gameObject) {
	}
}
