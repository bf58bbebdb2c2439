package unnamed;

// 游戏执行逻辑过程中各种需要判断的条件
public interface Condition {
	/**
	 * Reads this condition's parameters from reader, in stream order.
	 */
	void setup(DataReader reader);

	/**
	 * Returns a value; 1 and 0 are used as true and false by boolean conditions.
	 */
	int evaluate();
}
