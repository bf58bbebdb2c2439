package unnamed;

public final class ItemOwnedCondition
  implements Condition
{
  private int itemId;
  
  public final void setup(DataReader reader)
  {
    this.itemId = reader.readInt();
  }
  
  /**
   * Returns 1 only when a stage with this id exists and is done, otherwise 0.
   */
  public final int evaluate()
  {
    GameState backpack = Game.gameState.backpack;
    for (int i = 0; i < backpack.stages.size(); i++)
    {
      ActiveTask ability;
      if (((ability = (ActiveTask)backpack.stages.elementAt(i)).index == this.itemId) && (ability.done)) {
        return 1;
      }
    }
    return 0;
  }
}
