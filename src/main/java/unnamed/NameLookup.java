package unnamed;

/**
 * Condition whose value is the world map's lookup of a string read during setup.
 */
public final class NameLookup implements Condition {
	private String key;

	public NameLookup() {
		this.key = null;
	}

	@Override
	public final void setup(final DataReader dataReader) {
		this.key = dataReader.readString();
	}

	@Override
	public final int evaluate() {
		return GameContext.gameState.worldMap.lookup(this.key);
	}
}
