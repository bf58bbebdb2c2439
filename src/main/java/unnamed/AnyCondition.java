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
			for (int conditions = 0; conditions < conditionCount; ++conditions) {
				byte conditionType = dataInputStream.readByte();
				new EventScript();
				this.conditions[conditions] = EventScript.createCondition(conditionType);
				// The owner is set before load so the nested condition has it while reading.
				this.conditions[conditions].target = this.target;
				this.conditions[conditions].readParams(dataInputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean evaluate() {
		
		// Logical OR that stops at the first satisfied condition. An empty list is never
		// satisfied.
		for (int condition = 0; condition < this.conditions.length; condition++) {
			if (this.conditions[condition].evaluate()) {
				return true;
			}
		}
		return false;
	}
}
