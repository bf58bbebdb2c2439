/*
 * Contract for a scripted condition: setup reads its parameters from a DataReader, then evaluate
 * returns an int result.
 */
package unnamed;

// 游戏执行逻辑过程中各种需要判断的条件
public interface Condition
{
	public abstract void setup(DataReader in);
	
	public abstract int evaluate();
}
