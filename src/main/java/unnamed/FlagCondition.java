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
		GameState gameState = GameContext.gameState;
		Player2 player = gameState.hero;
		if (player.flags[this.flagId] > 0) {
			return 1;
		}
		return 0;
	}
}
