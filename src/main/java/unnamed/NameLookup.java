/*
 * Condition that reads a variable name from data and evaluates to that game variable's current
 * value.
 */
package unnamed;

public final class NameLookup implements Condition {
	private String key;

	public NameLookup() {
		this.key = null;
	}

	public final void setup(final DataReader dataReader) {
		this.key = dataReader.readString();
	}

	public final int evaluate() {
		return GameContext.gameState.variables.getValue(this.key);
	}
}
