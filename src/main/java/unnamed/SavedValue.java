/*
 * A script action that reads one int and, when applied, passes it to the target's startStay.
 */
package unnamed;

import java.io.DataInputStream;

public final class SavedValue extends ScriptAction{
    private int value;
	public final void readParams(DataInputStream in){
		try{
			value = in.readInt();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final void apply(){
		target.startStay(value);
	}
}
