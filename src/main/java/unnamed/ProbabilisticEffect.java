/*
 * A timed status element: each copy is kept only on a percentage roll against y. On the first
 * attach to a moving entity it sets that entity's boost percent to minus amount, and it hides
 * itself after enough attaches. While visible it draws a status animation at the target's position
 * relative to the camera.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ProbabilisticEffect extends Element
{
	private int amount;
	private int hitCount;

	public ProbabilisticEffect()
	{
		this.type = 2;
	}

	private ProbabilisticEffect(int amount, int x)
	{
		this.type = 2;
		this.amount = amount;
		this.x = x;
	}

	public final void read(DataInputStream input)
	{
		try
		{
			this.amount = input.readShort();
			this.x = input.readShort();
			// y is read as a single byte and serves as the percentage chance that copy uses.
			this.y = input.readByte();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void onAttach(GameObject target)
	{
		// Only the first attach sets the boost, so attaching again does not reapply it.
		if (this.hitCount == 0)
		{
			((MovingEntity) target).boostPercent = -this.amount;
		}

		this.hitCount += 1;

		// x acts as a budget of 100 per attach; for example, with x of 300 the element hides on
		// the third attach.
		if (this.hitCount * 100 >= this.x)
		{
			this.visible = false;
		}
	}

	public final Element copy()
	{
		// A copy is made only when the roll does not exceed y; otherwise null is returned and the
		// caller gets no effect.
		if (this.y >= GameContext.gameState.random(0, 100))
		{
			return new ProbabilisticEffect(this.amount, this.x);
		}
		else
		{
			return null;
		}
	}

	public final void paint(Graphics g, GameObject target)
	{
		if (!this.visible)
		{
			return;
		}
		else
		{
			Animation animation = GameContext.gameState.gameView.statusAnims[1];
			int drawX = target.x - GameContext.gameState.gameView.cameraX;
			animation.draw(g, drawX, target.y - GameContext.gameState.gameView.cameraY);
			return;
		}
	}
}
