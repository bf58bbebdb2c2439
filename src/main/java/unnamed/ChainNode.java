package unnamed;

/**
 * One row of the paint list: the sprites with posY equal to index, chained through Sprite.next.
 */
public final class ChainNode {
	public ChainNode next;
	public Sprite value;
	/**
	 * The posY shared by every sprite in this row.
	 */
	public int index;
}
