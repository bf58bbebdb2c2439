package unnamed;

import java.io.DataInputStream;

public final class ObjectReader {
	private DataInputStream input;

	public ObjectReader(final DataInputStream input) {
		this.input = input;
	}

	/**
	 * Reads a one-byte type tag, then lets the chosen effect read its own data; returns null on
	 * any failure.
	 */
	public final Element read() {
		try {
			final byte byte1 = this.input.readByte();
			Element pElement = null;
			switch (byte1) {
				case 1: {
					pElement = new TimedDamageEffect();
					break;
				}
				case 2: {
					pElement = new ProbabilisticEffect();
					break;
				}
				case 0: {
					pElement = new NullEffect();
					break;
				}
				case 5: {
					pElement = new PercentDamageEffect();
					break;
				}
				case 4: {
					pElement = new ProcSkill();
					break;
				}
				case 3: {
					pElement = new SpriteEffect();
					break;
				}
			}
			// An unknown tag leaves the effect null, so this throws and the method returns null.
			pElement.read(this.input);
			return pElement;
		} catch (Exception pException) {
			pException.printStackTrace();
			return null;
		}
	}
}
