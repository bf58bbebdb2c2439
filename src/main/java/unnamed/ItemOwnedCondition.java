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
   * Returns 1 only when the mission with this id is done, otherwise 0; a done mission has left
   * the active list, so the mission table is asked.
   */
  public final int evaluate()
  {
    if (GameContext.missionTable.getMission(this.itemId).done) {
      return 1;
    }
    return 0;
  }
}
