/*
 * A confirm screen with a running flag and start and stop hooks.
 */
package unnamed;

public class Trigger extends ConfirmScreen {
    public boolean running = false;

    public void onStart() {
    }

    public void onStop() {
    }
}
