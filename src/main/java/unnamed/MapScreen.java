/*
 * Draws a map overlay on a grid of 7-pixel cells whose origin is at (64, 80). Road lines come from
 * the two road tables, plus four diagonal links between tileLayout entries. One square is drawn
 * for each place and coloured by its kind. The place whose index equals the game view's
 * levelNumber is highlighted and its name is drawn at the top left. A legend of three labelled
 * swatches sits below the map, and key code -7 closes the overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapScreen extends Trigger {
	/**
	 * Each entry is {grid row, first column, last column} and is drawn as one line through the
	 * cell centres.
	 */
	private final short[][] horizontalRoads;
    /**
     * Each entry is {grid column, first row, last row} and is drawn the same way, vertically.
     */
    private final short[][] verticalRoads;
	// {column, row, kind}: kind 2 is a boss scene, 1 a city, 0 any other place (GameState's place
	// names: the kind-1 places 3 and 4 are the two towns, the kind-2 ones the temple halls)
	private static short[][] tileLayout =
	{
		{5, 19, 0},
		{3, 19, 2},
		{3, 21, 0},
		{3, 23, 1},
		{5, 23, 1},

		{3, 17, 0},
		{1, 17, 0},
		{1, 15, 0},
		{1, 13, 0},
		{1, 11, 2},

		{5, 17, 0},
		{5, 15, 0},
		{5, 13, 0},
		{5, 11, 2},

		{3, 15, 0},
		{3, 13, 0},
		{3, 11, 0},
		{3, 9, 2},
		{4, 7, 0}, 
		{5, 9, 0},
		
		{7, 9, 0},
		{9, 9, 0},
		{7, 7, 2},
		{7, 5, 0},
		{7, 3, 0},
		
		{9, 3, 0},
		{10, 5, 0},
		{11, 3, 0},
		{11, 1, 2}
	};

	public MapScreen() {
		horizontalRoads = new short[][] {{3, 7, 9}, {9, 5, 9}, {17, 1, 5}, {19, 3, 5}, {23, 3, 5}};
		verticalRoads = new short[][] {{1, 11, 17}, {3, 9, 23}, {5, 11, 17}, {7, 3, 9}, {11, 1, 3}};
	}
	
	/**
	 * The listener is not stored, so both constructors build the same screen.
	 */
	public MapScreen(Listener listener) {
		this();
	}
	
	public final void paint(Graphics g) {
		int currentIndex = GameContext.gameState.gameView.levelNumber;
		
		g.setColor(6900314);
		for (int i = 0; i < horizontalRoads.length; ++i) {
			// Cell (c, r) covers x 64 + 7c and y 80 + 7r, and the +3 puts the line through its
			// centre; e.g. {3, 7, 9} runs at y 104 from x 116 to x 130.
			g.drawLine(64 + horizontalRoads[i][1] * 7 + 3, 
							  80 + horizontalRoads[i][0] * 7 + 3, 
							  64 + horizontalRoads[i][2] * 7 + 3, 
							  80 + horizontalRoads[i][0] * 7 + 3);
		}
		for (int i = 0; i < verticalRoads.length; ++i) {
			g.drawLine(64 + verticalRoads[i][0] * 7 + 3, 
							  80 + verticalRoads[i][1] * 7 + 3, 
							  64 + verticalRoads[i][0] * 7 + 3, 
							  80 + verticalRoads[i][2] * 7 + 3);
		}

		// These four lines join entries 17 and 19 to entry 18, and entries 25 and 27 to entry 26,
		// ending 1 or 5 pixels into the shared cell instead of at its centre.
		g.drawLine(64 + tileLayout[17][0] * 7 + 3, 
				80 + tileLayout[17][1] * 7 + 3, 
				64 + tileLayout[18][0] * 7 + 1, 
				80 + tileLayout[18][1] * 7 + 3);
		
		g.drawLine(64 + tileLayout[19][0] * 7 + 3, 
				80 + tileLayout[19][1] * 7 + 3, 
				64 + tileLayout[18][0] * 7 + 5, 
				80 + tileLayout[18][1] * 7 + 3);
		

		g.drawLine(64 + tileLayout[25][0] * 7 + 3, 
				80 + tileLayout[25][1] * 7 + 3, 
				64 + tileLayout[26][0] * 7 + 1, 
				80 + tileLayout[26][1] * 7 + 3);
		
		g.drawLine(64 + tileLayout[27][0] * 7 + 3, 
				80 + tileLayout[27][1] * 7 + 3, 
				64 + tileLayout[26][0] * 7 + 5, 
				80 + tileLayout[26][1] * 7 + 3);

		// Squares are drawn after the lines so they cover the line ends, and the current place's
		// colour takes precedence over its kind's colour.
		for (int i = 0; i < tileLayout.length; ++i) {
			if (currentIndex == i) {
				g.setColor(16771441);
			} else if (tileLayout[i][2] == 2) {
				g.setColor(14811177);
			} else if (tileLayout[i][2] == 1) {
				g.setColor(4559382);
			} else {
				g.setColor(3090741);
			}
			
			g.fillRect(64 + tileLayout[i][0] * 7, 
							  80 + tileLayout[i][1] * 7, 
							  7, 7);
			
			g.setColor(6900314);
			g.drawRect(64 + tileLayout[i][0] * 7, 
							  80 + tileLayout[i][1] * 7, 
							  7, 7);
		}
		
		g.setColor(16776960);
		// The name is looked up by the same index, and anchor 20 is TOP | LEFT.
		GameContext.font.drawAligned(g, GameState.getPlaceName(currentIndex), 
										   45, 85, 20);
		
		// The legend swatches repeat the current-place, kind-2 and kind-1 colours, and each label
		// is drawn to its right.
		g.setColor(16771441);
		g.fillRect(120, 200, 7, 7);

		g.setColor(14811177);
		g.fillRect(120, 213, 7, 7);

		g.setColor(4559382);
		g.fillRect(120, 226, 7, 7);

		g.setColor(6900314);
		g.drawRect(120, 200, 7, 7);

		g.drawRect(120, 213, 7, 7);

		g.drawRect(120, 226, 7, 7);
		
		g.setColor(16689227);
		
		GameContext.font.drawAligned(g, "\u73b0\u5728\u4f4d\u7f6e", 
										  131, 198, 20);
		
		GameContext.font.drawAligned(g, "BOSS\u573a\u666f", 
										  131, 211, 20);
		
		GameContext.font.drawAligned(g, "\u57ce\u5e02", 
										  131, 224, 20);
		
		drawRightButton(g, "\u8fd4\u56de");
	}
	
	public final void onStart() {
	}
	
	public final void onSoftKey(int key) {
		switch (key) {
		// Code -7 clears the game view's overlay, which closes this screen; other keys are
		// ignored.
		case -7:
			GameContext.gameState.gameView.setOverlay(null);
			break;
		default:
			break;
		}
	}
}
