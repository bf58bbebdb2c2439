/*
 * Damage-over-time element of type 1 that uses the inherited x as its duration and y as a percent
 * chance. Each onAttach call deals damage percent of max HP in alternating 8-tick bursts until
 * elapsed * 100 reaches x, then hides the element; copy rolls against y for a fresh instance with
 * elapsed at zero.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TimedDamageEffect extends Element {
	private int damage;
	private int elapsed;

	public TimedDamageEffect() {
		this.type = 1;
	}

	private TimedDamageEffect(final int damage, final int duration) {
		this.type = 1;
		this.damage = damage;
		this.x = duration;
	}

	public final void read(final DataInputStream dataInputStream) {
		try {
			this.damage = dataInputStream.readShort() & 0xFFFF;
			this.x = (dataInputStream.readShort() & 0xFFFF);
			this.y = dataInputStream.readByte();
		} catch (Exception pException) {
			pException.printStackTrace();
		}
	}

	public final void onAttach(final GameObject obj) {
		// x is in hundredths of a tick, e.g. x 1600 ends after 16 calls, of which ticks 0 to 7
		// hit.
		if (this.elapsed * 100 >= this.x) {
			this.visible = false;
		} else {
			// damage is dealt in bursts of 8 ticks followed by 8 idle ticks
			if ((this.elapsed & 0x8) == 0x0) {
				// e.g. damage 5 with maxHp 400 takes 20 HP on each hitting tick.
				final int loss = this.damage * obj.maxHp / 100;
				obj.hp -= loss;
				obj.pushValue(loss);
			}
			++this.elapsed;
		}
	}

	public final Element copy() {
		// Copies only when the roll from random(0, 100) is at most y; otherwise returns null.
		if (this.y >= GameContext.gameState.random(0, 100)) {
			return new TimedDamageEffect(this.damage, this.x);
		}
		return null;
	}

	public final void paint(final Graphics graphics, final GameObject gameObject) {
		if (!this.visible) {
			return;
		}
		// Draws status animation 1 at the object's screen position, its world position minus the
		// camera.
		GameContext.gameState.gameView.statusAnims[1].draw(graphics, gameObject.x - GameContext.gameState.gameView.cameraX, gameObject.y - GameContext.gameState.gameView.cameraY);
	}
}
