package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Confirmation dialog for learning one advanced skill; it costs the skill's cost value in skill
 * points plus a fixed 1000 money, and the owning SkillScreen supplies the graphics and selection
 * state.
 */
public final class SkillLearnScreen extends Dialog implements Listener
{
	private final SkillScreen owner;
	private SceneEvent skill;
	private int scrollOffset;
	private TextPage dialog;

	public SkillLearnScreen(SkillScreen owner, LevelData skill)
	{
		this.owner = owner;
		this.skill = skill;
	}

	public final void paint(Graphics g)
	{
		Image frame = GameContext.imageCache.getImageById(57);
		this.owner.graphics.drawImage(frame, 120, 120, 17);
		Image icons = GameContext.imageCache.getImageById(54);
		int iconWidth = icons.getWidth() / 9;
		int iconHeight = icons.getHeight();
		// The icon strip is cut into 9 equal cells, and the selected slot's priority picks the
		// column, so priority must stay within 0..8.
		Gfx.drawImageClipped(this.owner.graphics, icons, 120 - (frame.getWidth() >> 1) + 2, 122, this.owner.slots[this.owner.selectedIndex][0].priority * iconHeight, 0, iconWidth, iconHeight);
		Image panel = GameContext.imageCache.getImageById(53);
		this.owner.graphics.drawImage(panel, this.owner.left, 200, 0);
		this.owner.graphics.setColor(14272096);
		this.font.drawAligned(this.owner.graphics, new StringBuffer().append("需要技能点：").append(this.skill.cost).toString(), this.owner.left + 2, 187, 36);
		this.font.drawAligned(this.owner.graphics, "需要金钱：1000", this.owner.left + 2, 200, 36);
		this.owner.graphics.setColor(14272096);

		// The remaining points turn red when they fall short of the cost, matching the check in
		// onSoftKey.
		if (GameContext.gameState.hero.skillPoints >= this.skill.cost)
		{
			this.owner.graphics.setColor(14272096);
		}
		else
		{
			this.owner.graphics.setColor(16711680);
		}

		this.font.drawAligned(this.owner.graphics, new StringBuffer().append("剩余技能点：").append(GameContext.gameState.hero.skillPoints).toString(), this.owner.left + 2, 174, 36);
		this.drawScrollingMessages();
		Image moneyIcon = GameContext.imageCache.getImageById(8);
		Image digits = GameContext.imageCache.getImageById(47);
		int[] position = new int[]{70, 245};
		int[] iconCell = new int[]{4, 4};
		int money = GameContext.gameState.hero.getMoney();
		// The money icon is the 16x16 cell at column 4, row 4 of image 8, so the source offset is
		// 64,64.
		Gfx.drawImageClipped(this.owner.graphics, moneyIcon, position[0], position[1], iconCell[0] << 4, iconCell[1] << 4, 16, 16);
		Gfx.drawNumber(this.owner.graphics, digits, money, position[0] + 22, position[1] + 4, 0);

		if (this.dialog != null && this.dialog.visible)
		{
			this.dialog.paint(g);
		}

		this.owner.drawLeftButton(g, "学习");
		this.owner.drawRightButton(g, "返回");

		if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible)
		{
			GameContext.gameState.popup.paint(g);
		}
	}

	public final void onSoftKey(int key)
	{
		if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible)
		{
			GameContext.gameState.popup.onSoftKey(key);
			// The popup may consume the key or pass a different one on, so handling continues with
			// whatever key it forwards.
			key = GameContext.gameState.popup.result;
		}

		if (this.dialog != null && this.dialog.visible)
		{
			this.dialog.onSoftKey(key);
			return;
		}
		else
		{
			if (key == -5 || key == -6)
			{

				// Skill points are checked before money, so when both are short only the skill
				// point message shows.
				if (this.skill.cost > GameContext.gameState.hero.skillPoints)
				{
					this.dialog = new TextPage();
					this.dialog.setText("技能点不足");
				}
				else if (1000 > GameContext.gameState.hero.money)
				{
					this.dialog = new TextPage();
					this.dialog.setText("金钱不足");
				}
				else
				{
					if (this.skill.requirement != null)
					{
						// A requirement that is not met cancels the purchase before anything is
						// deducted, and its own reason is shown.
						if (!this.skill.requirement.isSatisfied())
						{
							this.dialog = new TextPage();
							this.dialog.setText(this.skill.requirement.describe());
							return;
						}
					}

					// Points and money are only deducted once every check has passed, so a refused
					// purchase leaves the hero unchanged.
					GameContext.gameState.hero.skillPoints -= this.skill.cost;
					GameContext.gameState.hero.money -= 1000;
					this.skill.done = true;
					this.visible = false;
					TextPage notice = new TextPage();
					notice.setText(new StringBuffer().append("恭喜您学会技能：").append(this.skill.name).toString());
					this.owner.updateSlotCounts();
					this.owner.updateDescription();
					this.owner.popup = notice;
					GameContext.gameState.hero.recomputeStats();
				}
			}
			else
			{
				if (key == -7)
				{
					this.visible = false;
					return;
				}
			}

			return;
		}
	}

	private void drawScrollingMessages()
	{
		if (this.owner.descLines == null)
		{
			return;
		}
		else
		{
			this.owner.graphics.setColor(16045732);
			this.owner.graphics.setClip(0, 205, 240, 39);
			int line = 0;
			while (line < this.owner.descLines.length)
			{
				this.font.drawAligned(this.owner.graphics, this.owner.descLines[line], 120, 205 + this.scrollOffset + (line * 13), 17);
				line += 1;
			}

			this.owner.graphics.setClip(0, 0, 240, 320);

			if (this.owner.descLines.length > 3)
			{
				// The text scrolls only when it has more than three 13-pixel lines, one pixel per
				// paint, and wraps from -39 back to +39 so it re-enters from below the 39-pixel
				// clip.
				this.scrollOffset -= 1;

				if (this.scrollOffset < -39)
				{
					this.scrollOffset = 39;
				}
			}

			return;
		}
	}

	public final void onEvent(int event, int value, Object data)
	{
		switch (event)
		{
			case 4:

				break;

			default:
				// Any other event (a dialog listened to has closed) closes this screen and returns to
				// the skill grid.
				this.visible = false;
				return;
		}
	}
}
