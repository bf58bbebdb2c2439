/*
 * Moves the target to a random tile. If the collision grid lists special tiles, it picks one,
 * avoiding the target's own tile when more than one exists, and places the target at that tile's
 * bottom centre. Otherwise it draws random tiles offset from the hero's tile until one is
 * passable, and turns the hero to the target's state.
 */
package unnamed;

import java.io.DataInputStream;

public final class RandomSpawnAction extends ScriptAction {
	public final void readParams(DataInputStream is) {
	}

	public final void apply() {
		int col = this.target.x / GameContext.gameState.map.tileSize;
		int row = this.target.y / GameContext.gameState.map.tileSize;
		TileMap2 map = GameContext.gameState.map.getCollisionGrid();
		int[] tiles = map.specialTiles.length > 0 ? map.specialTiles : null;
		if (tiles != null) {
			int packed = tiles[GameContext.gameState.random(0, tiles.length - 1)];
			// Each packed entry holds the column in bits 16 to 23 and the row in the low 8 bits.
			int x = packed >> 16 & 0xFF;
			int y = packed & 0xFF;
			// Draws again until the tile differs from the target's current tile; a lone special
			// tile is kept even when the target stands on it.
			while (tiles.length > 1 && x == col && y == row) {
				packed = tiles[GameContext.gameState.random(0, tiles.length - 1)];
				x = packed >> 16 & 0xFF;
				y = packed & 0xFF;
			}
			// With tile size 16 and tile (3, 5), the target goes to (3*16+8, 5*16+16) = (56, 96).
			this.target.setPosition(x * GameContext.gameState.map.tileSize + (GameContext.gameState.map.tileSize >> 1), y * GameContext.gameState.map.tileSize + GameContext.gameState.map.tileSize);
		} else {
			int leaderCol = GameContext.gameState.hero.x / GameContext.gameState.map.tileSize;
			int leaderRow = GameContext.gameState.hero.y / GameContext.gameState.map.tileSize;
			int mapW = GameContext.gameState.map.getPixelWidth() / GameContext.gameState.map.tileSize;
			int mapH = GameContext.gameState.map.getPixelHeight() / GameContext.gameState.map.tileSize;
			int rnd;
			// rnd is split into a column offset rnd % mapW and a row offset rnd / mapW, both added
			// to the hero's tile. With mapW 20, rnd 45 gives offsets (5, 2).
			while (!GameContext.gameState.map.getCollisionGrid().isPassableInBounds(leaderCol + (rnd = GameContext.gameState.random(0, mapW * mapH)) % mapW, leaderRow + rnd / mapW)) {
			}
			GameContext.gameState.hero.setDirection(this.target.state);
			this.target.setPosition((leaderCol + rnd % mapW) * GameContext.gameState.map.tileSize, (leaderRow + rnd / mapW) * GameContext.gameState.map.tileSize);
		}
	}
}
