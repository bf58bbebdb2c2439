/*
 * A label and an amount, starting as an empty label and zero.
 */
package unnamed;

public final class ItemRequirement {
	
	public String label;
	
	public int amount;

	public ItemRequirement() {
		this.label = "";
		this.amount = 0;
	}
}
