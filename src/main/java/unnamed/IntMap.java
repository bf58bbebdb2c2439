/*
 * Maps string keys to int values stored as boxed Integers in a Hashtable. A key that was never set
 * reads as 0, so addValue can start a running total on a new key.
 */
package unnamed;

import java.util.Hashtable;

//整数键值映射
public final class IntMap {
	Hashtable values;

	public IntMap() {
		values = new Hashtable();
	}

	public final void setValue(String key, int intValue){
		this.values.put(key, new Integer(intValue));
	}

	public final int getValue(String s) {
		Integer v;
		if ((v = (Integer)this.values.get(s)) == null) {
			return 0;
		}
		return v.intValue();
	}

	public final void addValue(String s, int v) {
		this.setValue(s, this.getValue(s) + v);
	}
}
