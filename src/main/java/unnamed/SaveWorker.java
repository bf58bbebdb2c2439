package unnamed;

public final class SaveWorker
  implements Runnable
{
  private String saveName;
  public EventListener listener;
  public long startTime;
  
  public SaveWorker(String saveName)
  {
    this.saveName = saveName;
  }
  
  public final void run()
  {
    try
    {
      // Waits until at least 100 ms after startTime before saving; startTime must be set by the
      // caller.
      while (System.currentTimeMillis() - this.startTime < 100L) {
        Thread.yield();
      }
      Game.gameState.audio.prepareSave();
      Game.assets.stats.pause();
      Thread.sleep(50L);
      // Resources are paused before saving and resumed afterwards, with short sleeps between
      // steps.
      FileStore.instance.pause();
      Thread.sleep(50L);
      Game.imageCache.resources.pause();
      Resources.cache.pause();
      Thread.sleep(50L);
      Game.gameState.saveData.save(this.saveName);
      Thread.sleep(50L);
      Game.assets.stats.resume();
      FileStore.instance.resume();
      Game.imageCache.resources.resume();
      Resources.cache.resume();
      Game.gameState.saveData.progress = false;
      Thread.sleep(50L);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The listener is notified even when saving failed, so it must be set before run.
    this.listener.onEvent(0, 0, this);
  }
}
