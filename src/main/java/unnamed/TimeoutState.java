/*
 * Effect whose isDone steps its target's action sequence by sequence completion or elapsed time,
 * and returns true on every call.
 */
package unnamed;

public final class TimeoutState extends Effect {
	private int timeoutSeconds;
	private long startTime = System.currentTimeMillis();

	TimeoutState(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	public final boolean isDone() {
		// With a zero timeout, a finished sequence resets the step before stepIndex and switches
		// to action 2; otherwise that step is applied.
		if (super.target.actionSequence != null && super.target.actionSequence.isDone()
				&& this.timeoutSeconds == 0) {
			super.target.actionSequence.steps[super.target.actionSequence.stepIndex - 1].reset();
			super.target.setAction(2);
		} else if (this.timeoutSeconds == 0) {
			super.target.actionSequence.steps[super.target.actionSequence.stepIndex - 1].apply();
		} else if (System.currentTimeMillis() - this.startTime < this.timeoutSeconds * 1000) {
			super.target.actionSequence.steps[super.target.actionSequence.stepIndex - 1].reset();
			return true;
		} else {
			super.target.setAction(2);
			super.finished = true;
		}

		if (super.finished)
			return true;
		super.finished = true;
		return true;
	}

	public final void apply() {
	}
}
