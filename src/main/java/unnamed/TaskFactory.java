/*
 * Maps a type number from 0 to 6 to a new Stage subclass instance, returning null for any other
 * number.
 */
package unnamed;

public class TaskFactory {

	public static Stage create(final int type) {
		switch (type) {
		default: {
			return null;
		}
		case 0: {
			return new ItemTask();
		}
		case 1: {
			return new InventoryCondition();
		}
		case 2: {
			return new QuestTask();
		}
		case 5: {
			return new ItemRewardNode();
		}
		case 4: {
			return new GroupBehavior();
		}
		case 3: {
			return new QuestStep();
		}
		case 6: {
			return new EquipLevelCheck();
		}
		}
	}
}
