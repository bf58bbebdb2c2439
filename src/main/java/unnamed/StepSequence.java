/*
 * Runs the first action at once on construction and advances the index, so the array must be
 * non-empty; isDone is true once the index reaches the end.
 */
package unnamed;

public final class StepSequence {
	ScriptAction[] steps;
	int stepIndex;

	public StepSequence(ScriptAction[] actions) {
		this.steps = actions;
		this.steps[this.stepIndex].apply();
		this.stepIndex++;
	}

	public final boolean isDone() {
		return (this.stepIndex >= this.steps.length);
	}
}
