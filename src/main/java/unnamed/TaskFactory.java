package unnamed;

/**
 * Maps a task type 0 to 6 to a new stage; any other type gives null.
 */
public class TaskFactory {
	static {
		final int[] array = {0, 1, 2, 3, 4, 5, 6};
		final String[] array2 = {"\u5bfb\u627e\u7269\u54c1\u7684\u4efb\u52a1", "\u6740\u6b7bNPC\u7684\u4efb\u52a1", "\u627e\u4eba\u5bf9\u8bdd\u7684\u4efb\u52a1", "\u79fb\u52a8\u5230\u67d0\u5904\u7684\u4efb\u52a1", "\u7ec4\u5408\u4efb\u52a1", "\u62e5\u6709\u771f\u5b9e\u7269\u54c1\u7684\u4efb\u52a1", "\u88c5\u5907\u7b49\u7ea7\u9700\u6c42"};
	}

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
