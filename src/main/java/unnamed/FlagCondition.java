package unnamed;

//标志检验
public final class FlagCondition implements Condition {
	private int flagId = 0;

	public final void setup(DataReader reader) {
		this.flagId = reader.readByteValue();
	}

	/**
	 * Returns 1 if the hero holds flagId, otherwise 0.
	 */
	public final int evaluate() {
		if (GameContext.gameState.hero.flags[this.flagId] > 0) {
			return 1;
		}
		return 0;
	}
}
