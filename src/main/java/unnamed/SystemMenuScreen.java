/*
 * Shows the five-item system menu. Once an item is chosen, painting, keys and pointer input go to
 * the sub-screen it opened until that sub-screen hides. Pressing up on the first item, or the
 * right soft key, reports -1 to the parent listener. Sub-screens report completion through
 * onEvent, which shows a save notice or switches to the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class SystemMenuScreen extends Trigger implements Listener
{
	private int selectedIndex;
	private Listener parent;
	/**
	 * The item order matches the indexes handled in openSubScreen and onEvent.
	 */
	private String[] menuItems = new String[]{"保存游戏", "读取存档", "音量大小", "游戏帮助", "返回主菜单"};
	private Dialog subScreen;

	public SystemMenuScreen(Listener parent)
	{
		this.parent = parent;
	}

	public final void paint(Graphics g)
	{

		// While a sub-screen is visible, the menu itself is not drawn.
		if (this.subScreen != null && this.subScreen.visible)
		{
			this.subScreen.paint(g);
		}
		else
		{
			int item;

			for (item = 0; item < 5; item = item + 1)
			{
				g.setColor(8024164);

				// The highlight appears only while running, and rows are 32 pixels apart (item <<
				// 5).
				if (item == this.selectedIndex && this.running)
				{
					g.setColor(0);
					g.fillRect(38, 84 + (item << 5), 164, 25);
					g.setColor(16748290);
				}

				GameContext.font.drawAligned(g, this.menuItems[item], 90, 91 + (item << 5), 0);
			}

			this.drawLeftButton(g, "确定");
			this.drawRightButton(g, "返回");
		}
	}

	public final void onSoftKey(int key)
	{
		if (this.subScreen != null && this.subScreen.visible)
		{
			this.subScreen.onSoftKey(key);
		}
		else
		{
			switch (key)
			{
				case -1:
				case Canvas.KEY_NUM2:

					if (this.selectedIndex > 0)
					{
						this.selectedIndex -= 1;
						return;
					}

					// Up on the first item leaves the menu the same way as the right soft key.
					this.parent.onEvent(this.left, -1, null);
					return;

				case -6:
				case -5:
				case Canvas.KEY_NUM5:

					this.openSubScreen();
					return;

				case -2:
				case Canvas.KEY_NUM8:

					if (this.selectedIndex < 4)
					{
						this.selectedIndex += 1;
						return;
					}

					return;

				case -7:

					this.parent.onEvent(this.left, -1, null);
					return;

				default:
					return;
			}
		}
	}

	private void openSubScreen()
	{
		switch (this.selectedIndex)
		{
			case 0:

				this.subScreen = new SaveSlotMenu2(this);
				return;

			case 1:

				this.subScreen = new SaveSlotMenu(this);
				return;

			case 2:

				this.subScreen = new SoundMenu(this);
				return;

			case 3:

				this.subScreen = new ScrollTextPanel(this, new StringBuffer().append("游戏规则：根据任务提示进行任务；进行合理的武器、装备强化和镶嵌，通过每一个地图和BOSS关卡。&").append("操作方法：&方向键上、2键：向上&方向键下、8键：向下&方向键左、4键：向左&方向键右、6键：向右&中间键、确定键、5键：攻击&3键：怒气充满时，可以发动相应必杀技&左软键：调出系统菜单&右软键：返回&").append("0键、#键、*键切换三种对应的技能状态。&技能的升级在系统菜单中进行；在设置中可控制音乐开关。&任务菜单中，3键、9键：控制任务描述上下翻页。").toString());

				return;

			case 4:

				this.subScreen = new ConfirmDialog("是否返回主菜单", this);
				return;

			default:
				return;
		}
	}

	public final void onPointerPressed(int x, int y)
	{
		if (this.subScreen != null && this.subScreen.visible)
		{
			this.subScreen.onPointerPressed(x, y);
		}
		else
		{
			int hitIndex = -1;
			// The hit area is six wide glyphs plus spacing, centred on x 90.
			int itemWidth = (GameContext.font.wideWidth + 3) * 6;

			if (GameState.inRect(x, y, 90 - (itemWidth >> 1), 75, itemWidth, 32 * this.menuItems.length))
			{
				// Rows are 32 pixels apart with text at 91 + 32 * i; for example, y of 140 gives
				// (140 - 91 + 16) / 32 = 2. Results past the end are clamped to the last item.
				hitIndex = (y - 91 + 16) / 32;

				if (hitIndex >= this.menuItems.length - 1)
				{
					hitIndex = this.menuItems.length - 1;
				}
			}

			// A tap on the item that is already selected opens it; a tap on another row only
			// selects that row.
			if (this.selectedIndex == hitIndex)
			{
				this.openSubScreen();
			}
			else if (hitIndex != -1)
			{
				this.selectedIndex = hitIndex;
			}
		}
	}

	public final void onEvent(int event, int value, Object data)
	{
		switch (event)
		{
			// Event 10 means a sub-screen finished; only save shows a notice, and item 4 goes back to
			// the main menu (setScreen hides the game view).
			case 10:

				TextPage notice;
				switch (this.selectedIndex)
				{
					case 0:

						notice = new TextPage();
						notice.setText("保存成功");
						this.subScreen = notice;
						return;

					case 1:
					case 2:
					case 3:

						return;

					case 4:

						GameContext.screenManager.setScreen(new MenuScreen());
						return;

					default:
						return;
				}
		}
	}
}
