/*
 * Gives 1 when the mission read by id is done and not in the hero's task list, and 0 otherwise.
 */
package unnamed;

public final class UnlockCondition implements Condition {

    private int missionId;

    public final void setup(DataReader reader) {
        this.missionId = reader.readShort();
    }

    public final int evaluate() {
        Player2 hero = GameContext.gameState.hero;
        if (hero.tasks.contains(GameContext.missionTable.getMission(this.missionId))) {
            return 0;
        }

        if (GameContext.missionTable.getMission(this.missionId).done) {
            return 1;
        }

        return 0;
    }
}
