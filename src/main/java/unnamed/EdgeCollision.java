/*
 * A ghost that starts at the hero's position; on each update it picks a horizontal and a vertical
 * direction code from where it is against targetX and targetY, and it finishes once both axes are
 * within the target's step tolerance.
 */
package unnamed;

public final class EdgeCollision extends Ghost {

    public EdgeCollision() {
        super(GameContext.gameState.hero.x, GameContext.gameState.hero.y);
    }

    protected final void updateTargets() {
        // getStepX and getStepY act as the x and y tolerances here; direction 10 means within
        // tolerance on that axis.
        if (this.curX >= this.targetX
                + this.target.getStepX()) {
            this.horizDir = 3;
        } else if (Math.abs(this.curX - this.targetX) < this.target
                .getStepX()) {
            this.horizDir = 10;
        } else {
            this.horizDir = 2;
        }

        if (this.curY >= this.targetY
                + this.target.getStepY()) {
            this.vertDir = 1;
        } else if (Math.abs(this.curY - this.targetY) < this.target
                .getStepY()) {
            this.vertDir = 10;
        } else {
            this.vertDir = 0;
        }

        if (this.horizDir == 10 && this.vertDir == 10) {
            this.finished = true;
        }
    }
}
