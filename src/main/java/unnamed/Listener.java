package unnamed;

/**
 * Receives a result or an event from a dialog, a screen, a worker or a script step.
 */
public interface Listener
{
	/**
	 * id names the kind of event; what value and source hold depends on it. Animation sends id 1
	 * with the action.
	 */
	public abstract void onEvent(int id, int value, Object source);
}
