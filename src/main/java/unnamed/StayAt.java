/*
 * Effect that sets its target's action to 2 on each apply and finishes once more than duration
 * milliseconds have passed since the first apply.
 */
package unnamed;

public final class StayAt extends Effect implements Listener {

    private int duration;
    private long startTime;

    public StayAt(int duration) {
        this.duration = duration;
    }

    final void apply() {
        this.target.setAction(2);
        if (this.startTime != 0L) {
            int elapsed;
            if ((elapsed = (int) (System.currentTimeMillis() - this.startTime)) > this.duration) {
                this.finished = true;
            }
        } else {
            // The first apply only records the start time; the elapsed time is checked from the
            // second apply on.
            this.startTime = System.currentTimeMillis();
        }
    }

    final boolean isDone() {
        return false;
    }
}
