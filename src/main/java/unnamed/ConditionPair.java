/*
 * Reads a two-operand expression from the data stream and evaluates it to 1 or 0. Each operand is
 * a condition built from a kind byte and then set up from the same stream. A kind of 2 nests
 * another pair, so expressions can recurse to any depth. The operator code either compares the
 * operands' integer results or combines them as truth values, where a result above zero counts as
 * true.
 */
package unnamed;

//两个条件的比较
public final class ConditionPair implements Condition {
	private Condition first = null;//第一个条件
	private Condition second = null;//第二个条件
	private int op;//两个条件之间的比较或逻辑运算方式

	/**
	 * The stream holds, in order: the first kind byte, the first operand's own data, the operator
	 * byte, the second kind byte and the second operand's data. Each operand must use up its bytes
	 * before the next read.
	 */
	public final void setup(DataReader reader) {
		this.first = createCondition(reader.readByteValue());
		this.first.setup(reader);
		this.op = reader.readByteValue();
		this.second = createCondition(reader.readByteValue());
		this.second.setup(reader);
	}

	public final int evaluate() {
		boolean result;
		// Codes 0 to 5 compare the two values. Code 6 is true only when both operands are
		// positive, and code 7 when either is. Any other code returns 0.
		switch (this.op) {
			case 0: {
				result = (this.first.evaluate() == this.second.evaluate());

				return  result ? 1 : 0;
			}
			case 1: {
				result = (this.first.evaluate() != this.second.evaluate());

				return  result ? 1 : 0;
			}
			case 2: {
				result = (this.first.evaluate() < this.second.evaluate());

				return  result ? 1 : 0;
			}
			case 3: {
				result = (this.first.evaluate() <= this.second.evaluate());

				return  result ? 1 : 0;
			}
			case 4: {
				result = (this.first.evaluate() > this.second.evaluate());

				return  result ? 1 : 0;
			}
			case 5: {
				result = (this.first.evaluate() >= this.second.evaluate());

				return  result ? 1 : 0;
			}
			case 6: {
				// The && short-circuits, so the second operand is not evaluated when the first is
				// not positive.
				result = (this.first.evaluate() > 0 && this.second.evaluate() > 0);

				return  result ? 1 : 0;
			}
			case 7: {
				// For example, first 0 and second 3 fail this test, so the result is true and 1 is
				// returned.
				if (this.first.evaluate() <= 0 && this.second.evaluate() <= 0) {
					result = false;
				}
				else {
					result = true;
				}
				return  result ? 1 : 0;
			}
		}
		return 0;
	}

	/**
	 * A kind outside 0 to 7 returns null.
	 */
	private static Condition createCondition(int kind){
		Condition condition = null;
		switch (kind){
			case 0: condition = new ValueHolder();break;
			case 1: condition = new NameLookup();break;
			//嵌套的条件对
			case 2 : condition = new ConditionPair();break;
			//玩家标志
			case 3: condition = new FlagCondition();break;
			case 4: condition = new ItemOwnedCondition();break;
			case 5: condition = new TimeCondition();break;
			case 6: condition = new KeyCondition();break;
			case 7: condition = new ThresholdCondition();break;
		}
		return condition;
	}
}
