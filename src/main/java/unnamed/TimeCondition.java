package unnamed;

/**
 * Condition whose value is the number of seconds spent in the current level since its script
 * finished; 0 until then.
 */
public final class TimeCondition implements Condition {

	/**
	 * Takes no parameters; nothing is read.
	 */
	public final void setup(DataReader reader) {
	}

	public final int evaluate() {
		long startTime = GameContext.gameState.gameView.startTime;
		if (startTime == 0L) {
			return 0;
		}
		// Whole seconds, truncated: 1999 ms gives 1.
		return (int) ((System.currentTimeMillis() - startTime) / 1000L);
	}
}
