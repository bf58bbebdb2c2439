/*
 * Abstract base for items drawn for a GameObject: subclasses read their data from a stream, copy
 * themselves and paint, while the attach and detach hooks do nothing here.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class Element {
	public int type;
	public int x;
	public int y;
	public boolean visible;

	public abstract void read(DataInputStream in);

	public abstract Element copy();

	public void onAttach(GameObject owner) {
	}

	public void onDetach(GameObject owner) {
	}

	public abstract void paint(Graphics g, GameObject owner);

	public Element() {
		this.visible = true;
	}
}
