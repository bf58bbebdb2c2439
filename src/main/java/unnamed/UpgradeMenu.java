/*
 * Equipment upgrade screen for one EquipItem. It lists the item's bonuses with a preview of the
 * next level, lets the player choose between spending refinedIron or dragonBones, and runs the
 * upgrade. tryUpgrade checks limits and stock, then opens a ConfirmDialog with this menu as
 * listener. On event 10, onEvent spends the material, rolls the result and sets the static
 * enhancing flag. paint then plays the matching upgradeAnims entry and, once it finishes, swaps an
 * advanced copy of the item into the hero's bag or reports failure; while enhancing is set, keys
 * and taps are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class UpgradeMenu extends ConfirmScreen implements Listener {

    private EquipItem item;
    /**
     * Timeline in the item's first effect slot; currentIndex is the 0-based level. After a success
     * it is replaced by the upgraded copy's timeline.
     */
    private Timeline levels;
    /**
     * Current message or confirm dialog; while visible it takes keys and taps and is painted over
     * the menu.
     */
    private Dialog window;
    private Listener listener;
    /**
     * Origin of the stat block, at x 51 and y 110; rows below it are 15 pixels apart.
     */
    private int[][] layout = new int[][]{{51, 110}};
    private String[] statLabels;
    private Graphics graphics;
    /**
     * Static, so every instance shares it; it is true from the confirmed roll until paint applies
     * the outcome.
     */
    public static boolean enhancing;
    /**
     * 0 for success and 1 for failure; it also indexes upgradeAnims.
     */
    private int outcome;
    /**
     * Material row: 0 spends refinedIron and 1 spends dragonBones.
     */
    private int selected;
    private int pendingAction;
    /**
     * Success chance for each current level when spending refinedIron; level index 3 reads 25.
     */
    private int[] successRates;
    /**
     * Chance, per level, that a success also adds a random effect.
     */
    private int[] extraEffectRates;
    /**
     * Copy of the item one level up. drawStats builds it lazily, and a success clears it so it is
     * rebuilt for the new level.
     */
    private EquipItem preview;

    public UpgradeMenu(EquipItem equipItem, Listener listener) {
        this.successRates = new int[]{100, 75, 50, 25, 10, 5, 2, 1};
        this.extraEffectRates = new int[]{100, 75, 50, 25, 10, 5, 2, 1, 1};
        this.listener = listener;
        this.item = equipItem;
        if (this.item.kind == 1) {
            this.statLabels = new String[]{"\u653b\u51fb", "\u751f\u547d", "\u547d\u4e2d", "\u66b4\u51fb", "\u95ea\u907f"};
        } else {
            this.statLabels = new String[]{"\u9632\u5fa1", "\u751f\u547d", "\u547d\u4e2d", "\u66b4\u51fb", "\u95ea\u907f"};
        }
        this.levels = (Timeline) this.item.effects[0];
        // Recomputes the bonuses from the effects so that getStat reads the values for the current
        // level.
        this.item.resetBonuses();
        this.item.runEffects(false);
    }

    /**
     * Maps a row index 0..4 to the stat shown in that row; row 0 is attack for kind 1 and
     * defense otherwise. Any other index yields 0.
     */
    private static int getStat(EquipItem equipItem, int index) {
        int result = 0;
        switch (index) {
            case 0: {
                if (equipItem.kind == 1) {
                    result = equipItem.getAttackBonus();
                    break;
                }
                result = equipItem.getDefenseBonus();
                break;
            }
            case 1: {
                result = equipItem.getLifeBonus();
                break;
            }
            case 2: {
                result = equipItem.getHitBonus();
                break;
            }
            case 3: {
                result = equipItem.getCritBonus();
                break;
            }
            case 4: {
                result = equipItem.getDodgeBonus();
                break;
            }
        }
        return result;
    }

    public final void paint(final Graphics g) {
        this.graphics = g;
        super.paintWithShadow(g);
        this.graphics.setColor(16777215);
        this.graphics.setColor(this.item.getRarityColor());
        this.font.drawAligned(this.graphics, this.item.getName(), 120, this.layout[0][1] - 30, 17);
        this.graphics.setColor(16777215);
        // Levels are shown 1-based: currentIndex 0 reads as level 1 -> level 2, and only the
        // current level is shown once there is no next one.
        if (this.levels.hasNext()) {
            this.font.drawAligned(this.graphics, "等级" + (this.levels.currentIndex + 1) + "->等级" + (this.levels.currentIndex + 2), 120, this.layout[0][1] - 15, 17);
        } else {
            this.font.drawAligned(this.graphics, "等级" + (this.levels.currentIndex + 1), 120, this.layout[0][1] - 15, 17);
        }
        this.drawStats();
        final String[] materials = {"精铁", "龙骨"};
        this.graphics.setColor(15784807);
        // Material rows appear only while the level index is below 8, the length of successRates;
        // the dragonBones row always shows 100%.
        if (((Timeline) this.item.effects[0]).currentIndex < this.successRates.length) {
            this.graphics.setColor(6908482);
            // Highlight under the selected row: with selected 0 its top is 110 + (5+0+2)*15 + 1 =
            // 216. Shift binds looser than minus, so its width is panelWidth minus 30.
            this.graphics.fillRect(this.layout[0][0] - 2, this.layout[0][1] + (this.statLabels.length + this.selected + 2) * 15 + 1, this.panelWidth - (this.layout[0][0] - 36 << 1), 15);
            this.graphics.setColor(7259868);
            this.font.drawAligned(this.graphics, "请选择升级材料", this.layout[0][0], this.layout[0][1] + (this.statLabels.length + 1) * 15 + 3, 0);
            this.graphics.setColor((this.selected == 0) ? 15521445 : 9329915);
            this.font.drawAligned(this.graphics, materials[0] + " 成功率:" + this.successRates[((Timeline) this.item.effects[0]).currentIndex] + "%", this.layout[0][0], this.layout[0][1] + (this.statLabels.length + 2) * 15 + 3, 0);
            this.graphics.setColor((this.selected == 1) ? 15521445 : 9329915);
            this.font.drawAligned(this.graphics, materials[1] + " 成功率:" + "100" + "%", this.layout[0][0], this.layout[0][1] + (this.statLabels.length + 3) * 15 + 3, 0);
        }
        this.drawLeftButton(g, "升级");
        this.drawRightButton(g, "返回");
        if (this.window != null && this.window.visible) {
            this.window.paint(g);
        }
        if (UpgradeMenu.enhancing) {
            this.graphics.setColor(0);
            this.graphics.fillRect(75, 109, 96, 97);
            this.graphics.setColor(11052672);
            this.graphics.fillRect(77, 111, 92, 93);
            // Drawn each frame until the animation finishes. Only then is the outcome applied, and
            // only once, because enhancing is cleared in the same step.
            GameContext.gameState.gameView.upgradeAnims[this.outcome].draw(this.graphics, 120, 176);
            // the outcome is applied once its animation has played through
            if (GameContext.gameState.gameView.upgradeAnims[this.outcome].isFinished()) {
                final EquipItem copy = this.item.copy();
                // Level before advancing, so the extra-effect chance uses the rate of the level
                // being left.
                final int level = ((Timeline) this.item.effects[0]).currentIndex;
                UpgradeMenu.enhancing = false;
                if (this.outcome == 0) {
                    this.preview = null;
                    this.levels = (Timeline) copy.effects[0];
                    this.levels.advance();
                    String newEffect = null;
                    // Example: at level 2 a roll up to 50 adds an effect, and dragonBones always
                    // adds one.
                    if (GameContext.gameState.random(0, 100) <= this.extraEffectRates[level] || this.selected == 1) {
                        newEffect = copy.addRandomEffect();
                    }
                    copy.runEffects(false);
                    final Inventory bag = GameContext.gameState.hero.bag;
                    int index;
                    // index is reused as a found flag. If the item is in the bag, the copy is
                    // inserted at its old position with a count of 1 and index becomes 1.
                    // Otherwise index is 0 and the listener gets event 20 with the copy.
                    if ((index = bag.items.indexOf(this.item)) < 0) {
                        index = 0;
                    } else {
                        bag.removeAndRefresh(this.item);
                        bag.items.insertElementAt(copy, index);
                        bag.counts.insertElementAt(new Integer(1), index);
                        Inventory.notifyChanged();
                        index = 1;
                    }
                    if (index != 0) {
                        this.item = copy;
                    } else {
                        this.item = copy;
                        this.listener.onEvent(20, -1, this.item);
                    }
                    final TextPage window = new TextPage();
                    if (newEffect != null) {
                        window.setText("恭喜您升级成功!$武器获得了新的属性$" + newEffect);
                    } else {
                        window.setText("恭喜您升级成功!");
                    }
                    this.window = window;
                    Inventory.notifyChanged();
                } else {
                    // On failure the item stays as it was, while onEvent has already taken the
                    // material.
                    final TextPage window = new TextPage();
                    window.setText("太遗憾了$升级失败了");
                    this.window = window;
                    Inventory.notifyChanged();
                    this.window = window;
                }
            }
        }
        if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
            GameContext.gameState.popup.paint(g);
        }
    }

    /**
     * True while the hero holds task 3 and mission 3 is not done. During that time tryUpgrade
     * makes the two kinds alternate, and onEvent forces success.
     */
    private static boolean hasEnhanceItem() {
        if (GameContext.gameState.hero.hasTask(3) && !GameContext.missionTable.getMission(3).done) {
            return true;
        }
        return false;
    }

    private void tryUpgrade() {
        if (hasEnhanceItem()) {
            // During that task, once the kind 1 counter raised in onEvent reaches 2 while the kind
            // 2 counter is below 2, kind 1 upgrades are refused; the next check mirrors this for
            // kind 2.
            if (this.item.kind == 1 && GameContext.gameState.variables.getValue("武器强化") >= 2 && GameContext.gameState.variables.getValue("防具强化") < 2) {
                final TextPage window = new TextPage();
                window.setText("该去升级防具啦");
                this.window = window;
                return;
            }
            if (this.item.kind == 2 && GameContext.gameState.variables.getValue("防具强化") >= 2 && GameContext.gameState.variables.getValue("武器强化") < 2) {
                final TextPage window = new TextPage();
                window.setText("该去升级武器啦");
                this.window = window;
                return;
            }
        }
        // Checks run in order, and the first failing one shows its message and stops; nothing is
        // spent here.
        if (!this.levels.hasNext()) {
            final TextPage window = new TextPage();
            window.setText("已经升级到最高级别");
            this.window = window;
            return;
        }
        if (this.selected == 0 && GameContext.gameState.hero.refinedIron < this.levels.getUpgradeCost()) {
            final TextPage window = new TextPage();
            window.setText("精铁不足");
            this.window = window;
            return;
        }
        if (this.selected == 1 && GameContext.gameState.hero.dragonBones < this.levels.getUpgradeCost()) {
            final TextPage window = new TextPage();
            window.setText("龙骨不足");
            this.window = window;
            return;
        }
        // pendingAction 2 marks the confirm as an upgrade; onEvent acts on event 10 only in that
        // case.
        this.pendingAction = 2;
        this.window = new ConfirmDialog("是否强化？", this);
    }

    private void drawStats() {
        int offset = 0;
        // At the maximum level no preview column is drawn, so the labels and values move 45 pixels
        // right.
        if (!this.levels.hasNext()) {
            offset = 45;
        }
        for (int i = 0; i < this.statLabels.length; ++i) {
            this.graphics.setColor(16777215);
            GameContext.font.drawAligned(this.graphics, this.statLabels[i], this.layout[0][0] + offset, this.layout[0][1] + i * 15, offset);
            final int value = getStat(this.item, i);
            this.graphics.setColor(16777215);
            GameContext.font.drawAligned(this.graphics, "+" + value, this.layout[0][0] + offset + 33, this.layout[0][1] + i * 15, offset);
        }
        if (!this.levels.hasNext()) {
            return;
        }
        // The preview copy is built once per level, but its bonuses are recomputed on every paint.
        if (this.preview == null) {
            this.preview = this.item.copy();
            ((Timeline) this.preview.effects[0]).advance();
        }
        this.preview.resetBonuses();
        this.preview.runEffects(false);
        this.graphics.setColor(65280);
        final int nextValue = getStat(this.preview, 0);
        GameContext.font.drawAligned(this.graphics, " -> +" + nextValue, this.layout[0][0] + 66, this.layout[0][1], 0);
        // Only row 0 gets a computed next value; the other rows show a placeholder.
        for (int j = 1; j < this.statLabels.length; ++j) {
            GameContext.font.drawAligned(this.graphics, "(+" + "?" + ")", this.layout[0][0] + 66, this.layout[0][1] + j * 15, 0);
        }
    }

    public final void onSoftKey(int key) {
        // Order matters: a running animation blocks every key, and a visible popup handles the key
        // first, its result replacing the key. A visible window then takes it.
        if (UpgradeMenu.enhancing) {
            return;
        }
        if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
            GameContext.gameState.popup.onSoftKey(key);
            key = GameContext.gameState.popup.result;
        }
        if (this.window != null && this.window.visible) {
            this.window.onSoftKey(key);
            return;
        }
        switch (key) {
            case -7: {
                // Closing hides the menu and reports event 10 to the owning listener.
                this.visible = false;
                if (this.listener != null) {
                    this.listener.onEvent(10, -1, null);
                }
                break;
            }
            case -6:
            case -5:
            case Canvas.KEY_NUM5: {
                this.tryUpgrade();
                return;
            }
            case -2:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8: {
                // There are only two material rows, so moving either way toggles between them.
                this.selected = ((this.selected == 0) ? 1 : 0);
                return;
            }
            default:
                break;
        }
    }

    public final void onEvent(final int event, final int value, final Object data) {
        if (event == 10) {
            switch (this.pendingAction) {
                case 2: {
                    // The material is deducted before the roll, so a failed upgrade still uses it
                    // up.
                    GameContext.gameState.variables.addValue("强化过", 1);
                    final int level = ((Timeline) this.item.effects[0]).currentIndex;
                    if (this.selected == 0) {
                        GameContext.gameState.hero.refinedIron -= this.levels.getUpgradeCost();
                    } else {
                        GameContext.gameState.hero.dragonBones -= this.levels.getUpgradeCost();
                    }
                    final EquipItem copy = this.item.copy();
                    int roll = GameContext.gameState.random(0, 100);
                    // During the guided task the counter for the item's kind is raised and the
                    // roll is forced to 0, which always succeeds.
                    if (hasEnhanceItem()) {
                        if (copy.kind == 2) {
                            GameContext.gameState.variables.addValue("防具强化", 1);
                        }
                        if (copy.kind == 1) {
                            GameContext.gameState.variables.addValue("武器强化", 1);
                        }
                        roll = 0;
                    }
                    // Failure needs refinedIron and a roll above the level's rate: at level 1 a
                    // roll of 80 against 75 fails, while dragonBones never fails.
                    if (roll > this.successRates[level] && this.selected == 0) {
                        UpgradeMenu.enhancing = true;
                        this.outcome = 1;
                        return;
                    }
                    UpgradeMenu.enhancing = true;
                    this.outcome = 0;
                    break;
                }
            }
        }
    }

    /**
     * Same guards as onSoftKey, except that a visible popup swallows taps.
     */
    public final void onPointerPressed(final int x, final int y) {
        if (UpgradeMenu.enhancing) {
            return;
        }
        if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
            return;
        }
        if (this.window != null && this.window.visible) {
            this.window.onPointerPressed(x, y);
            return;
        }
        // Fixed hit area for the upgrade button, 29 by 15 at (106, 250).
        if (GameState.inRect(x, y, 106, 250, 29, 15)) {
            this.tryUpgrade();
            return;
        }
        int material = -1;
        // Rows match the painted text: row 0 sits at y 110 + 7*15 + 3 = 218 and row 1 at 233, each
        // 138 wide from x 51.
        if (GameState.inRect(x, y, this.layout[0][0], this.layout[0][1] + (this.statLabels.length + 2) * 15 + 3, 240 - (this.layout[0][0] << 1), 15)) {
            material = 0;
        } else if (GameState.inRect(x, y, this.layout[0][0], this.layout[0][1] + (this.statLabels.length + 3) * 15 + 3, 240 - (this.layout[0][0] << 1), 15)) {
            material = 1;
        }
        // Tapping the row that is already selected starts the upgrade; the first tap on the other
        // row only selects it. With nothing hit, material is -1 and never matches.
        if (this.selected == material) {
            this.tryUpgrade();
            return;
        }
        if (material != -1) {
            this.selected = material;
        }
    }
}
