/*
 * Reads a byte count, then for each child a type byte passed to EventScript.createCondition before
 * the child reads its own parameters; evaluate holds as soon as any child holds, checking them in
 * stream order.
 */
package unnamed;

import java.io.DataInputStream;

public final class AnyCondition extends Condition2 {

	private Condition2[] conditions;

	public final void readParams(DataInputStream dataInputStream) {

		try {
			// 条件数量
			int conditionCount = dataInputStream.readByte();
			this.conditions = new Condition2[conditionCount];
			// 依次加入
			for (int i = 0; i < conditionCount; ++i) {
				byte conditionType = dataInputStream.readByte();
				this.conditions[i] = EventScript.createCondition(conditionType);
				this.conditions[i].target = this.target;
				this.conditions[i].readParams(dataInputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean evaluate() {
		
		// With zero children the loop never runs and the result is false.
		for (int i = 0; i < this.conditions.length; i++) {
			if (this.conditions[i].evaluate()) {
				return true;
			}
		}
		return false;
	}
}
