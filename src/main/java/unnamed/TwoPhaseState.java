/*
 * A Mode whose kind field is set to 2 at construction.
 */
package unnamed;

public final class TwoPhaseState extends Mode {
	public TwoPhaseState() {
		super.kind = 2;
	}
}
