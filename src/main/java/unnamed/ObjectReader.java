/*
 * Reads one Element from a stream: a leading type byte from 0 to 5 selects the effect class, which
 * then reads its own fields from the same stream.
 */
package unnamed;

import java.io.DataInputStream;

public final class ObjectReader {
	private DataInputStream input;

	public ObjectReader(final DataInputStream input) {
		this.input = input;
	}

	public final Element read() {
		try {
			final byte type = this.input.readByte();
			Element element = null;
			switch (type) {
				case 1: {
					element = new TimedDamageEffect();
					break;
				}
				case 2: {
					element = new ProbabilisticEffect();
					break;
				}
				case 0: {
					element = new NullEffect();
					break;
				}
				case 5: {
					element = new PercentDamageEffect();
					break;
				}
				case 4: {
					element = new ProcSkill();
					break;
				}
				case 3: {
					element = new SpriteEffect();
					break;
				}
			}
			element.read(this.input);
			return element;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
