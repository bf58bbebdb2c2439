package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Timed drain effect: takes part of the target's maximum HP and heals the first boss by the same
 * share of that boss's maximum.
 */
public final class ProcSkill extends Element
{
    private int drainPercent;
    private int counter;

    public ProcSkill() {
        this.type = 4;
    }
    
    private ProcSkill(final int duration, final int drainPercent) {
        this.type = 4;
        this.x = duration;
        this.drainPercent = drainPercent;
    }
    
    public final Element copy() {
        // A copy exists only if the chance roll passes, so the caller can receive null and must
        // handle it.
        if (this.y >= GameContext.gameState.random(0, 100)) {
            return new ProcSkill(this.x, this.drainPercent);
        }
        return null;
    }
    
    public final void read(final DataInputStream dataInputStream) {
        try {
            this.x = dataInputStream.readShort();
            this.drainPercent = dataInputStream.readShort();
            this.y = dataInputStream.readByte();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void onAttach(final GameObject gameObject) {
        // The effect lasts until counter*100 reaches x, so x is the duration times 100.
        if (this.counter * 100 >= this.x) {
            GameContext.gameState.hero.frozen = false;
            super.visible = false;
            return;
        }
        GameContext.gameState.hero.setAction(2);
        GameContext.gameState.hero.frozen = true;
        // drains the target and heals the first boss on every few ticks only
        if ((this.counter & 0x4) == 0x0) {
            // drainPercent/200 of max HP is taken on each active tick, e.g. 20 with max HP 500
            // takes 50.
            final int drain = this.drainPercent * gameObject.maxHp / 200;
            gameObject.hp -= drain;
            gameObject.pushValue(drain);
            GameContext.gameState.gameView.bosses[0].hp += this.drainPercent * GameContext.gameState.gameView.bosses[0].maxHp / 200;
            // Healing is capped at the boss's maximum HP; the target's HP has no lower bound here.
            if (GameContext.gameState.gameView.bosses[0].hp >= GameContext.gameState.gameView.bosses[0].maxHp) {
                GameContext.gameState.gameView.bosses[0].hp = GameContext.gameState.gameView.bosses[0].maxHp;
            }
        }
        ++this.counter;
    }
    
    public final void paint(final Graphics graphics, final GameObject gameObject) {
        if (!super.visible) {
            return;
        }
        GameContext.gameState.gameView.singleAnim.draw(graphics, gameObject.x - GameContext.gameState.gameView.cameraX, gameObject.y - GameContext.gameState.gameView.cameraY);
        GameContext.gameState.gameView.singleAnim.isFinished();
    }
}
