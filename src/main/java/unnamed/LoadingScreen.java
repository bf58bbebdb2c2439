/*
 * Black full-screen loading display: it shows one tip picked at random when a game state exists, a
 * line of dots that cycles on each paint, and, when a hero exists, a loading animation. Creating
 * it sets GameScreen.busy, and it ignores all keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends ConfirmScreen {

    private int frame;
    private String[] tips = new String[] {
        "可以根据地图上的闪光效果找到任务物品", "NPC头上感叹号可以接到新任务；黄色问号可以交任务",
        "屏幕右上角的小地图上黄点表示任务NPC位置", "任务详情可以从系统菜单中的任务菜单查询",
        "系统菜单中的地图菜单可以查看目前人物位置", "装备和武器可以用精铁和龙骨进行强化",
        "龙骨的强化成功率为百分之百", "武器可以用不同宝石进行镶嵌，可以增强不同属性",
        "部分新技能需要满足等级要求才能学习", "0、*、#三键可以相互切换三种主动技能",
        "怒气充满时，按3键可以发动相应必杀技", "血条左侧的技能栏可以查看当前使用技能",
        "背包内有补给品的情况下可以自动回血", "好的武器和装备可以使游戏更轻松",
        "有BOSS存在的场景不能进行存档", "场景中被杀死的敌人经过一段时间后会自动刷新" };
    private String[] tipLines;
    private Animation loadingBar = null;

    public LoadingScreen() {
        // busy is set before any check, so it is set even when no game state exists.
        GameScreen.busy = true;
        if (GameContext.gameState != null && GameContext.gameState.hero != null) {
            this.loadingBar = GameContext.animations.loadAnimation(237, 2);
        }

        // Without a game state tipLines stays null, and paint then draws no tip.
        if (GameContext.gameState == null) {
            return;
        }
        // The upper bound is length minus 1, so whether the last tip can be chosen depends on
        // random's range.
        this.tipLines = Gfx.splitText(this.tips[GameContext.gameState.random(0, this.tips.length - 1)], 220);
    }

    public final void onSoftKey(int key) {
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        if (this.tipLines != null) {
            for (int i = 0; i < this.tipLines.length; ++i) {
                // Tip lines are centred on x 120 from y 160, spaced by the font's cell height plus
                // 3 pixels.
                GameContext.font.drawAligned(graphics, this.tipLines[i], 120,
                        160 + (GameContext.font.cellHeight + 3) * i, 33);
            }
        }

        // frame is raised before the test, so paints 1, 2, 3 and 4 show two, three, one and two
        // dots.
        ++this.frame;
        if (this.frame % 3 == 0) {
            GameContext.font.drawAligned(graphics, "load.", 10, 280, 36);
        } else if (this.frame % 3 == 1) {
            GameContext.font.drawAligned(graphics, "load..", 10, 280, 36);
        } else if (this.frame % 3 == 2) {
            GameContext.font.drawAligned(graphics, "load...", 10, 280, 36);
        }

        if (this.loadingBar != null) {
            this.loadingBar.draw(graphics, 30, 255);
            this.loadingBar.isFinished();
        }
    }
}
