/*
 * An effect that, on each call, checks whether its target can step one body width or height in a
 * direction. When blocked, it tries up to ten random directions; when none works, it finishes and
 * sets action 2.
 */
package unnamed;

public final class WanderBehavior extends Effect {
    private boolean firstCall;

    public WanderBehavior() {
        super();
        this.firstCall = true;
    }

    final void apply() {
        // The first call picks a random direction and sets action 1 before the usual check.
        if (this.firstCall) {
            if (!this.tryRandomMove()) {
                this.finished = true;
                super.target.setAction(2);
                return;
            }

            super.target.setAction(1);
        }

        // Later calls use the target's state as the direction to test.
        if (!this.tryMove(super.target.state)) {
            if (!this.tryRandomMove()) {
                this.finished = true;
                super.target.setAction(2);
                return;
            }
        }

        this.firstCall = false;
    }

    /**
     * Marks the effect finished on any query and always reports done.
     */
    final boolean isDone() {
        this.finished = true;
        return true;
    }

    private boolean tryRandomMove() {
        for(int attempt = 0; attempt < 10; ++attempt) {
            int direction = GameContext.gameState.random(0, 3);
            if (this.tryMove(direction)) {
                super.target.setDirection(direction);
                return true;
            }
        }

        return false;
    }

    private boolean tryMove(int direction) {
        int dx = 0;
        int dy = 0;
        switch(direction) {
            case 0:
                // Directions 0 and 1 shift y by minus or plus the height; directions 2 and 3 shift
                // x by the width.
                dy = 0 - super.target.getHeight();
                break;
            case 1:
                dy = 0 + super.target.getHeight();
                break;
            case 2:
                dx = 0 - super.target.getWidth();
                break;
            case 3:
                dx = 0 + super.target.getWidth();
        }

        int newX = super.target.x + dx;
        int newY = super.target.y + dy;
        // A step needs both the map and the entity list to allow it.
        if (!GameContext.gameState.map.canMove(direction, newX, newY)) {
            return false;
        } else {
            return GameContext.gameState.entities.isFree(super.target, newX, newY, null);
        }
    }
}
