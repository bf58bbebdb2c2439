/*
 * A coordinate pair compared by value; its hash puts x in the upper bits and y in the lower,
 * matching equals.
 */
package unnamed;

/**
 * 坐标
 */
public final class Position {
	public int x, y;

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int hashCode() {
		return this.x << 16 | this.y;
	}

	public final boolean equals(Object o) {
		if (o == null || !(o instanceof Position)) {
			return false;
		}
		Position pos;
		return (pos = (Position) o).x == this.x && pos.y == this.y;
	}
}
