package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

//百分比伤害
public final class PercentDamageEffect extends Element {
	private int percent;

	public final Element copy() {
		return null;
	}

	public final void read(DataInputStream dataInputStream) {
		try {
			this.percent = dataInputStream.readByte();
			this.y = dataInputStream.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onDetach(GameObject entity) {
		// The damage base is getAttackValue(), not hp. For example, a value of 200 at 15 percent takes 30.
		int damage = entity.getAttackValue() * this.percent / 100;
		entity.hp -= damage;
		entity.pushValue(damage);
	}

	public final void paint(Graphics graphics, GameObject unit) {
	}
}
