package unnamed;

/**
 * Read parameters once through setup, then evaluate to an int result.
 */
public interface Condition
{
	public abstract void setup(DataReader in);
	
	public abstract int evaluate();
}
