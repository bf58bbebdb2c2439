package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Timed drain effect: takes part of the target's maximum HP and heals the first hero by the same
 * share of that hero's maximum.
 */
public final class ProcSkill extends Element
{
    private int drainPercent;
    private int counter;

    public ProcSkill() {
        this.type = 4;
    }
    
    private ProcSkill(final int bonus, final int drainPercent) {
        this.type = 4;
        this.bonus = bonus;
        this.drainPercent = drainPercent;
    }
    
    @Override
    public final Element copy() {
        // A copy exists only if the chance roll passes, so the caller can receive null and must
        // handle it.
        if (this.chance >= Game.gameState.nextRandom(0, 100)) {
            return new ProcSkill(this.bonus, this.drainPercent);
        }
        return null;
    }
    
    @Override
    public final void read(final DataInputStream dataInputStream) {
        try {
            this.bonus = dataInputStream.readShort();
            this.drainPercent = dataInputStream.readShort();
            this.chance = dataInputStream.readByte();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public final void apply(final GameObject gameObject) {
        // The effect lasts until counter*100 reaches bonus, so bonus is the duration times 100.
        if (this.counter * 100 >= this.bonus) {
            Game.gameState.playerData.effectActive = false;
            super.visible = false;
            return;
        }
        Game.gameState.playerData.setMode(2);
        Game.gameState.playerData.effectActive = true;
        // drains the target and heals the lead hero on every few ticks only
        if ((this.counter & 0x4) == 0x0) {
            // drainPercent/200 of max HP is taken on each active tick, e.g. 20 with max HP 500
            // takes 50.
            final int n = this.drainPercent * gameObject.maxHp / 200;
            gameObject.hp -= n;
            gameObject.pushValue(n);
            Game.gameState.saveData.heroes[0].hp += this.drainPercent * Game.gameState.saveData.heroes[0].maxHp / 200;
            // Healing is capped at the hero's maximum HP; the target's HP has no lower bound here.
            if (Game.gameState.saveData.heroes[0].hp >= Game.gameState.saveData.heroes[0].maxHp) {
                Game.gameState.saveData.heroes[0].hp = Game.gameState.saveData.heroes[0].maxHp;
            }
        }
        ++this.counter;
    }
    
    @Override
    public final void draw(final Graphics graphics, final GameObject gameObject) {
        if (!super.visible) {
            return;
        }
        Game.gameState.saveData.effect.draw(graphics, gameObject.x - Game.gameState.saveData.cameraX, gameObject.y - Game.gameState.saveData.cameraY);
        Game.gameState.saveData.effect.nextFrame();
    }
}
