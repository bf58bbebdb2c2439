package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The attributes tab (tab 0 of the in-game menu): the hero's name, level, life, energy,
 * experience, attack, defense, crit, evade, money, refined iron and skill points. Display only;
 * the menu never opens this tab, so it takes no keys.
 */
public final class EquipmentScreen extends Trigger {
	/** The lines the tab shows, rebuilt from the hero on every paint. */
	String[] lines;

	/**
	 * The listener is not kept; this tab sends no events.
	 */
	public EquipmentScreen(Listener listener) {
	}

	public final void paint(Graphics g) {
		Player2 hero = GameContext.gameState.hero;
		// Rebuilt on every paint, so the shown values follow the hero without notification.
		lines = new String[] {
			hero.name,
			new StringBuffer().append("\u7b49\u7ea7\uff1a").append(hero.level).toString(),
			new StringBuffer().append("\u751f\u547d\uff1a").append(hero.hp).append("/").append(hero.maxHp).toString(),
			new StringBuffer().append("\u6cd5\u529b\uff1a").append(hero.energy).append("/").append(hero.maxEnergy).toString(),
			new StringBuffer().append("\u7ecf\u9a8c\uff1a").append(hero.expAccum).append("/").append(hero.expToNextLevel).toString(),
			new StringBuffer().append("\u653b\u51fb\uff1a").append(hero.calcAttackTotal()).toString(),
			new StringBuffer().append("\u9632\u5fa1\uff1a").append(hero.calcDefenseValue()).toString(),
			new StringBuffer().append("\u66b4\u51fb\uff1a").append(hero.calcCritValue()).toString(),
			new StringBuffer().append("\u95ea\u907f\uff1a").append(hero.calcEvadeValue()).toString(),
			new StringBuffer().append("\u91d1\u94b1\uff1a").append(hero.money).toString(),
			new StringBuffer().append("\u7cbe\u94c1\uff1a").append(hero.refinedIron).toString(),
			new StringBuffer().append("\u6280\u80fd\u70b9\uff1a").append(hero.skillPoints).toString()
		};
		g.setColor(0xffffff);
		// One line every 13 pixels from the top of the panel area under the tab bar.
		for (int i = 0; i < lines.length; i++) {
			// Anchor 20 equals Graphics.TOP | LEFT. Twelve lines start at y 84; the last is at 84
			// + 11 * 13 = 227.
			GameContext.font.drawAligned(g, lines[i], this.left + 8, 84 + i * 13, 20);
		}
	}
}
