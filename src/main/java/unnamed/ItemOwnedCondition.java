package unnamed;

public final class ItemOwnedCondition
  implements Condition
{
  private int missionId;
  
  public final void setup(DataReader reader)
  {
    this.missionId = reader.readInt();
  }
  
  /**
   * Returns 1 only when the mission with this id is done, otherwise 0; a done mission has left
   * the active list, so the mission table is asked.
   */
  public final int evaluate()
  {
    if (GameContext.missionTable.getMission(this.missionId).done) {
      return 1;
    }
    return 0;
  }
}
