/*
 * A dialog that passes painting, soft-key and pointer input to one inner screen. That screen is
 * the MainMenuPanel created in the constructor, which is also exposed through the public panel
 * field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//容器对话框
public final class ContainerPanel extends Dialog {
	private ConfirmScreen renderer = null;
	public MainMenuPanel panel = null;

	public ContainerPanel() {
		this.panel = new MainMenuPanel();
		// renderer and panel refer to the same object, so changes made through panel show up in
		// what is drawn.
		this.renderer = this.panel;
	}

	public final void paint(Graphics graphics) {
		if (this.renderer == null) {
			return;
		}
		this.renderer.paint(graphics);
	}

	public final void onSoftKey(int keyCode) {
		if (this.renderer == null) {
			return;
		}
		this.renderer.onSoftKey(keyCode);
	}

	public final void onPointerPressed(int pointerX, int pointerY) {
		if (this.renderer == null) {
			return;
		}
		this.renderer.onPointerPressed(pointerX, pointerY);
	}

}
