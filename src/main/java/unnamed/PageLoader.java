/*
 * Script action that reads a scene name from its parameters and, when applied, makes that scene
 * the game view's current scene and runs it unless it has already finished.
 */
package unnamed;

import java.io.DataInputStream;

public final class PageLoader extends ScriptAction
{
    private ScenePlayer page;

    public void readParams(DataInputStream input)
    {
        try
        {
            String pageName = input.readUTF();
            page = new ScenePlayer(pageName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void apply()
    {
        if (!page.isFinished())
        {
            GameContext.gameState.gameView.scene = page;
            GameContext.gameState.gameView.scene.run();
        }
    }
}
