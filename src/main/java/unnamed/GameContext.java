/*
 * Holds one shared instance of each core subsystem in public static fields, so any class can reach
 * the midlet, screens, loaders and game state.
 */
package unnamed;

import com.fs.arpg.GameMidlet;

public final class GameContext
{
	public static GameMidlet midlet;
	public static GameScreen gameScreen;
	public static ScreenHolder screenManager;
	public static ImageCache imageCache;
	public static ResourceLoader resourceLoader;
	public static BitmapFont font;
	public static GameState gameState;
	public static ItemRegistry itemRegistry;
	public static AnimationArchive animations;
	public static MissionTable missionTable;
}
