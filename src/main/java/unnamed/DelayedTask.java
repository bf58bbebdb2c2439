/*
 * An effect that fires event 5 on its listener once delayMs milliseconds have passed since its
 * first apply call.
 */
package unnamed;

public final class DelayedTask extends Effect{
	private Listener listener;
	private int delayMs;
	private long startTime;
	
	public DelayedTask(Listener listener, int delayMs) {
		this.listener = listener;
		this.delayMs = delayMs;
	}

	final void apply() {
		// The clock starts on the first apply, not at construction.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		// 时间到后触发
		if (System.currentTimeMillis() - startTime >= delayMs) {
			finished = true;
			listener.onEvent(5, 0, this);
		}
	}
	//永不完成
	final boolean isDone() {
		return false;
	}
}
