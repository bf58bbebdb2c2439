package unnamed;

public final class SaveWorker
  implements Runnable
{
  private String levelName;
  public Listener listener;
  public long startTime;
  
  public SaveWorker(String levelName)
  {
    this.levelName = levelName;
  }
  
  public final void run()
  {
    try
    {
      // Waits until at least 100 ms after startTime before loading; startTime must be set by the
      // caller.
      while (System.currentTimeMillis() - this.startTime < 100L) {
        Thread.yield();
      }
      GameContext.gameState.saveManager.buildSnapshot();
      GameContext.animations.assets.unload();
      Thread.sleep(50L);
      // Packs are unloaded before the level loads and reloaded afterwards, with short sleeps between
      // steps.
      FileStore.resourceArchive.unload();
      Thread.sleep(50L);
      GameContext.imageCache.imageArchive.unload();
      EntityList.archive.unload();
      Thread.sleep(50L);
      GameContext.gameState.gameView.loadLevel(this.levelName);
      Thread.sleep(50L);
      Thread.sleep(50L);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Reloaded and released even when the level load failed, so the view does not stay paused.
      GameContext.animations.assets.loadAll();
      FileStore.resourceArchive.loadAll();
      GameContext.imageCache.imageArchive.loadAll();
      EntityList.archive.loadAll();
      GameContext.gameState.gameView.loading = false;
    }
    // The listener is notified even when loading failed, so it must be set before run.
    this.listener.onEvent(0, 0, this);
  }
}
