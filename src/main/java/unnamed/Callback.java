/*
 * Declares two int-taking hooks, one for key presses, one for queued actions.
 */
package unnamed;

public interface Callback
{
    void onKeyDown(final int value);
    
    void queueAction(final int value);
}
