package unnamed;

public final class KeyCondition implements Condition {
    private int itemId;
    private int requiredCount;

    public final void setup(DataReader reader) {
        this.itemId = reader.readShort();
        this.requiredCount = reader.readByte();
    }

    public final int evaluate() {
        // Returns 1 once the hero's bag holds at least requiredCount of itemId, otherwise 0. A count
        // of zero or less always passes.
        if (GameContext.gameState.hero.bag.countOfId(this.itemId) >= this.requiredCount) {
            return 1;
        }
        return 0;
    }
}
