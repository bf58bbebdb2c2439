/*
 * Drives the title menu as a state machine: screenState selects what paint, update, keyPressed and
 * pointerPressed do, and setScreen is the only method that changes it, also resetting the
 * per-state counters frame and slideProgress. State 0 loads resources a few per frame and then
 * opens the main menu, state 3. States 1 and 2 play an intro timed by frame count. State 4 lists
 * save slots, 5 sets the volume, and 6 and 7 scroll text pages. Touches are turned into the key
 * codes keyPressed handles. A visible dialog is painted last and takes key and pointer input
 * first; a load confirmation comes back through onEvent, which starts a GameView for the chosen
 * slot.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MenuScreen extends BaseScreen implements Listener {
    private TileLayer[] sprites;
    private Animation[] effects;
    /**
     * One row per intro stage. Columns 0 and 1 give where the stage's layer is drawn, columns 4
     * and 5 where its effect is drawn, and the last column gives the frame at which the stage
     * appears. The effect starts 3 frames later, so row 0 appears at frame 10 and its effect
     * starts at frame 13.
     */
    private int[][] stageTable;
    /**
     * Per stage, the index into that layer's cellRefs that picks which sprite is drawn.
     */
    private int[] stageFrames;
    /**
     * 0 loading, 1 and 2 intro, 3 main menu, 4 load slots, 5 sound, 6 and 7 scrolling text pages.
     */
    private int screenState;
    private Graphics graphics;
    private Image background;
    private Image menuLabels;
    private Image centerButton;
    private Image arrowButton;
    private Image panel;
    private Image panelFrame;
    /**
     * Horizontal offset of the intro background. It grows by scrollSpeed on each paint and wraps
     * back to 0 at 240.
     */
    private int scrollX;
    private int scrollSpeed;
    private Dialog dialog;
    /**
     * Y of the first text line in states 6 and 7. It starts at 146 and moves up 2 pixels per
     * paint.
     */
    private int textY;
    /**
     * Count of stages whose layer is drawn.
     */
    private int shownStages;
    /**
     * Count of stages whose effect has been started.
     */
    private int startedStages;
    /**
     * Effects with indices from firstActiveStage up to activeStageCount are the ones still drawn.
     */
    private int firstActiveStage;
    private int activeStageCount;
    /**
     * A 240 by 320 ARGB overlay drawn over the backdrop in state 2; its shared alpha is lowered to
     * fade it out.
     */
    private int[] screenPixels;
    /**
     * Main menu choice, 0 to 5, wrapping at both ends. It picks the label strip in drawFrame and
     * is checked again in onEvent.
     */
    private int menuIndex;
    /**
     * Selected save slot. It starts at 1 and key handling keeps it between 1 and saveNames.length
     * - 1, so slot 0 is never offered.
     */
    private int slotIndex;
    /**
     * Set by a left key press and cleared when the left arrow animation finishes, so the animation
     * plays once per press.
     */
    private boolean leftArrowVisible;
    private boolean rightArrowVisible;
    /**
     * Built once in the constructor for a new game; onEvent replaces it with a view for the loaded
     * slot.
     */
    private GameView nextScreen;
    private String[] textLines;
    private ImageScroller[] particles;
    private int frame;
    private Animation leftArrow;
    private Animation rightArrow;
    /**
     * Grows by 2 on each slideInPanel call while a panel opens; setScreen resets it so each state
     * entry slides in again.
     */
    private int slideProgress;
    /**
     * Per stage fade counter that rises by 30 per paint; alpha rises with it up to 255 and then
     * falls as 510 minus the counter.
     */
    private int[] fadeLevel = new int[7];

    /**
     * Fills in the fixed intro stage data. The dialog starts as a LoadingScreen, so it is painted
     * over state 0 and blocks input until update clears it at frame 25.
     */
    public MenuScreen() {
        this.sprites = new TileLayer[7];
        this.effects = new Animation[7];
        int[] stageIds = new int[7];
        stageIds[1] = 25;
        stageIds[2] = 125;
        stageIds[3] = 24;
        stageIds[4] = 126;
        stageIds[5] = 124;
        stageIds[6] = 23;
        stageIds[0] = 22;
        this.stageTable = new int[][]{new int[]{124, 173, 80, 159, 186, 49, 10}, new int[]{187, 248, 130, 233, 37, 98, 30}, new int[]{55, 174, 13, 159, 130, 49, 40}, new int[]{95, 246, 48, 233, 165, 133, 60}, new int[]{175, 174, 126, 159, 18, 41, 70}, new int[]{59, 247, 14, 233, 154, 209, 80}, new int[]{70, 174, 13, 159, 95, 214, 100}};
        this.stageFrames = new int[]{3, 5, 1, 1, 1, 1, 5};

        this.scrollSpeed = 3;
        this.slotIndex = 1;
        this.dialog = new LoadingScreen();
        this.nextScreen = new GameView(true, 0);

    }

    /**
     * Backdrop for states 6 and 7. Text is drawn only once slideInPanel reports the panel fully
     * open; before that only the opening band shows.
     */
    private void scrollCredits() {
        int top;
        drawFrame();
        if (!slideInPanel()) {
            return;
        }
        this.graphics.setColor(16777215);
        this.graphics.setClip(0, 80, 240, 133);
        int i = 0;
        while (i < this.textLines.length) {
            int lineY = this.textY + (i * 13);
            // Lines sit 13 pixels apart, and only those whose top lies from 90 to 212 are drawn.
            // The clip set above still cuts glyphs reaching past y 213.
            if (lineY < 213 && lineY >= 90) {
                GameContext.font.drawAligned(this.graphics, this.textLines[i], 5, lineY, 20);
            }
            i++;
        }
        this.textY -= 2;
        // top is the textY at which the whole block, n lines of 13 pixels, has moved above the
        // panel edge at y 80. With 10 lines top is -50, so text restarts at 146 after 98 calls.
        top = 80 - (this.textLines.length * 13);
        if (this.textY <= top) {
            this.textY = 146;
        }
        // The full-screen clip is restored so the dialog painted after this is not cut to the
        // panel.
        this.graphics.setClip(0, 0, 240, 320);
    }

    final void paint(Graphics g) {
        // Kept in a field because drawFrame, slideInPanel, drawPanels and scrollCredits all draw
        // through this.graphics, so it must be set before they run.
        this.graphics = g;
        switch (this.screenState) {
            case 0:
                break;
            case 1: {
                Image bg = null;
                int scrollOffset = this.scrollX;
                int bgY = 160 - (bg.getHeight() >> 1);
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                this.graphics.drawImage(bg, scrollOffset, bgY, 0);
                // The image is drawn at the offset held before this increment. Once scrollX is
                // positive, the strip scrollX wide from the image's right end fills the left edge,
                // so the background wraps.
                this.scrollX += this.scrollSpeed;
                if (this.scrollX > 0) {
                    int wrapX = bg.getWidth() - this.scrollX;
                    Gfx.drawImageClipped(this.graphics, bg, 0, bgY, wrapX, 0, this.scrollX, bg.getHeight());
                    this.graphics.drawImage(bg, this.scrollX, 160 - (bg.getHeight() >> 1), 0);
                }
                if (this.scrollX >= 240) {
                    this.scrollX = 0;
                }
                this.frame++;
                // Each paint advances shownStages and startedStages by at most one, comparing
                // frame with the row's last column; the effect threshold is 3 frames later than
                // the layer threshold.
                if (this.shownStages < this.stageTable.length) {
                    int stage = this.shownStages;
                    if (this.frame >= this.stageTable[stage][this.stageTable[stage].length - 1]) {
                        this.shownStages++;
                    }
                }
                if (this.startedStages < this.stageTable.length) {
                    int stage = this.startedStages;
                    if (this.frame >= this.stageTable[stage][this.stageTable[stage].length - 1] + 3) {
                        this.startedStages++;
                        this.activeStageCount++;
                    }
                }
                for (int i = 0; i < this.shownStages; i++) {
                    TileLayer layer = this.sprites[i];
                    int frameIndex = this.stageFrames[i];
                    int baseX = this.stageTable[i][0];
                    int baseY = this.stageTable[i][1];
                    // The upper 16 bits of the cell reference select which entry of blocks lists
                    // this sprite's modules.
                    int spriteId = (layer.cellRefs[frameIndex][0] >> 16) & 65535;
                    int[] modules = layer.blocks[spriteId];
                    int moduleCount = modules.length;
                    boolean fadeDone;
                    // fade the first layer in and back out before its modules are drawn
                    if (this.fadeLevel[i] + 30 < 510) {
                        // Starting from 0, the counter runs 30, 60 and so on; at 300 the alpha is
                        // 510 - 300 = 210. The branch stops once the counter reaches 480 after 16
                        // paints, since 480 + 30 is not below 510.
                        this.fadeLevel[i] += 30;
                        int alpha = this.fadeLevel[i];
                        if (this.fadeLevel[i] > 255) {
                            alpha = 510 - this.fadeLevel[i];
                        }
                        for (int p = 0; p < layer.frameCache[0].length; p++) {
                            if (((byte[]) null)[p] != 0) {
                                layer.frameCache[0][p] = (alpha << 24) | (layer.frameCache[0][p] & 16777215);
                            }
                        }
                        fadeDone = false;
                    } else {
                        fadeDone = true;
                    }
                    // Modules are drawn only on paints where the fade is still running, so a
                    // stage's layer stops being drawn once its fade completes.
                    if (!fadeDone) {
                        for (int index = 0; index < moduleCount; index++) {
                            int module = modules[index];
                            // Each module packs an entry index in its top byte, a signed x offset
                            // in bits 8 to 15 and a signed y offset in the low byte; the byte
                            // casts sign-extend the offsets.
                            int offsetX = (byte) (module >> 8);
                            int offsetY = (byte) module;
                            short[] entry = layer.spriteEntries[module >>> 24];
                            int spriteSheetIndex = layer.layerIndex[module >>> 24];
                            int pivotY = entry[1];
                            // The entry's y is measured across all sheets stacked together, so the
                            // bottom of the previous sheet is subtracted to get a y within this
                            // sheet.
                            if (spriteSheetIndex > 0) {
                                pivotY -= layer.layerBottoms[spriteSheetIndex - 1];
                            }
                            if (layer.frameCache[spriteSheetIndex] != null) {
                                int[] spriteSheet = layer.frameCache[spriteSheetIndex];
                                int spriteWidth = layer.images[spriteSheetIndex].getWidth();
                                int spriteHeight = layer.images[spriteSheetIndex].getHeight();
                                int pivotX = entry[0];
                                int moduleWidth = entry[2];
                                int moduleHeight = entry[3];
                                int drawY = baseY + offsetY;
                                int drawX = baseX + offsetX;
                                // The clip is set to the module rectangle, and the whole sheet is
                                // drawn shifted so sheet point pivotX, pivotY lands at drawX,
                                // drawY; only that module shows through the clip.
                                this.graphics.setClip(drawX, drawY, moduleWidth, moduleHeight);
                                this.graphics.drawRGB(spriteSheet, 0, spriteWidth, drawX - pivotX, drawY - pivotY, spriteWidth, spriteHeight, true);
                                this.graphics.setClip(0, 0, 240, 320);
                            }
                        }
                    }
                }
                // Each effect that reports finished advances firstActiveStage by one, which takes
                // the lowest index out of this range on later paints.
                for (int stage = this.firstActiveStage; stage < this.activeStageCount; stage++) {
                    this.effects[stage].draw(this.graphics, this.stageTable[stage][4], this.stageTable[stage][5]);
                    if (this.effects[stage].isFinished()) {
                        this.firstActiveStage++;
                    }
                }
                // The intro ends only when all seven stages have started and every effect has been
                // taken out of the range.
                if (this.firstActiveStage == this.activeStageCount && this.activeStageCount == this.stageTable.length) {
                    setScreen(2);
                }
                break;
            }
            case 2: {
                int tick = this.frame;
                // Frame sequence: frames 0, 3, 4, 1, 5 and 7 clear to black and frames 2 and 6 to
                // white; from frame 8 the overlay fades out.
                if (tick != 0 && tick != 3 && tick != 4) {
                    if (tick != 1 && tick != 5) {
                        if (tick != 2 && tick != 6) {
                            if (tick == 7) {
                                this.graphics.setColor(0);
                                this.graphics.fillRect(0, 0, 240, 320);
                            } else if (tick >= 8) {
                                // Every overlay pixel shares one alpha, so pixel 0 stands for all
                                // of them. The drop is 5 + 2 * (tick - 8), so from 255 it falls by
                                // 5, 7, 9 and so on; after 14 drops alpha is 3, which is not above
                                // 33, so frame 22 switches to state 3.
                                int alpha = this.screenPixels[0] >>> 24;
                                int step = tick - 8;
                                if (alpha > 5 + (step << 1)) {
                                    alpha -= 5 + (step << 1);
                                    for (int p = 0; p < this.screenPixels.length; p++) {
                                        this.screenPixels[p] = (alpha << 24) | (this.screenPixels[p] & 16777215);
                                    }
                                } else {
                                    setScreen(3);
                                }
                                // The menu background is drawn under the overlay so it shows
                                // through as the overlay's alpha falls.
                                this.graphics.drawImage(this.background, 0, 0, 0);
                                this.graphics.drawImage(null, 120, 0, 17);
                                this.graphics.drawRGB(this.screenPixels, 0, 240, 0, 0, 240, 320, true);
                            }
                        } else {
                            this.graphics.setColor(16777215);
                            this.graphics.fillRect(0, 0, 240, 320);
                        }
                    } else {
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, 240, 320);
                        this.graphics.drawImage(null, 30, 0, 0);
                    }
                } else {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 240, 320);
                    this.graphics.drawImage(null, 70, 0, 0);
                }
                this.frame++;
                break;
            }
            case 3:
                drawFrame();
                break;
            case 4:
                drawFrame();
                if (slideInPanel()) {
                    int slot;
                    // Rows begin at slot 1, each 26 pixels lower: slot 1 is at y 117 and slot 2 at
                    // y 143, matching the touch areas in pointerPressed. The selected row gets a
                    // border one pixel larger on each side.
                    for (slot = 1; slot < GameContext.gameState.saveManager.saveNames.length; slot++) {
                        if (this.slotIndex == slot) {
                            this.graphics.setColor(14345886);
                            this.graphics.fillRect(33, 91 + (slot * 26) - 1, 175, 25);
                            this.graphics.setColor(12549704);
                            this.graphics.fillRect(34, 91 + (slot * 26), 173, 23);
                            this.graphics.setColor(14345884);
                        } else {
                            this.graphics.setColor(4269327);
                            this.graphics.fillRect(34, 91 + (slot * 26), 173, 23);
                            this.graphics.setColor(7764631);
                        }
                        if (GameContext.gameState.saveManager.saveNames[slot] != null) {
                            // The label is the slot number followed by a word chosen by whether a
                            // saved name exists for that slot.
                            GameContext.font.drawAligned(this.graphics, new StringBuffer().append(slot).append(" 存档").toString(), 120, 91 + (slot * 26) + 6, 17);
                        } else {
                            GameContext.font.drawAligned(this.graphics, new StringBuffer().append(slot).append(" 空挡").toString(), 120, 91 + (slot * 26) + 6, 17);
                        }
                    }
                    // The box under the rows shows the selected slot's saved name, wrapped to 163
                    // pixels.
                    this.graphics.setColor(6842482);
                    this.graphics.fillRect(34, 169, 173, 43);
                    this.graphics.setColor(16777215);
                    if (GameContext.gameState.saveManager.saveNames[this.slotIndex] != null) {
                        GameContext.font.drawWrapped(this.graphics, GameContext.gameState.saveManager.saveNames[this.slotIndex], 39, 170, 163);
                    }
                }
                break;
            case 5:
                drawFrame();
                if (slideInPanel()) {
                    this.graphics.setColor(14345910);
                    GameContext.font.drawAligned(this.graphics, "声音：", 40, 160, 36);
                    // One bar per volume level, 13 pixels apart. Higher levels are taller and
                    // start higher: level 3 is 10 + 48 / 5 = 19 pixels tall with its top at y 136.
                    // Each bar is a white outline around a filled inner rectangle.
                    for (int level = 0; level < MusicPlayer.getInstance().volume; level++) {
                        this.graphics.setColor(16777215);
                        this.graphics.fillRect((level * 13) + 100, (5 - level) * 3 + 130, 10, 10 + ((level << 4) / 5));
                        this.graphics.setColor(14345910);
                        this.graphics.fillRect((level * 13) + 100 + 1, ((5 - level) * 3) + 130 + 1, 8, 10 + ((level << 4) / 5) - 2);
                    }
                }
                break;
            case 6:
            case 7:
                scrollCredits();
                break;
            default:
                break;
        }
        // The dialog is painted after the state's content so it covers it.
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.paint(g);
        }
    }

    final void update() {
        switch (screenState) {
            case 0:
                if (GameContext.gameState.hero == null) {
                    MusicPlayer.getInstance().stop();
                    GameContext.gameState.hero = new Player2();
                    GameContext.gameState.hero.setName("文清槐");
                }
                // Loading in state 0 is spread across frames by frame number: 1 background, 10
                // arrows and panel frame, 11 overlay buffer, 12 buttons, save stores and music, 13
                // panel and labels, 14 settings, 15 particles. Other frames load nothing.
                int i = frame;
                if (i == 1) {
                    MusicPlayer.getInstance().stop();
                    this.background = GameContext.imageCache.getImageById(225);
                } else if (i != 2) {
                    if (i == 10) {
                        this.leftArrow = GameContext.animations.loadAnimation(239, 0);
                        this.rightArrow = GameContext.animations.loadAnimation(239, 1);
                        this.panelFrame = GameContext.imageCache.getImageById(230);
                    } else if (i == 11) {
                        // 76800 is 240 * 320, one ARGB value per screen pixel. Each is set to
                        // opaque black so the state 2 fade starts from alpha 255.
                        this.screenPixels = new int[76800];
                        for (i = 0; i < this.screenPixels.length; i++) {
                            this.screenPixels[i] = -16777216;
                        }
                    } else if (i == 12) {
                        this.centerButton = GameContext.imageCache.getImageById(227);
                        this.arrowButton = GameContext.imageCache.getImageById(229);
                        GameContext.gameState.saveManager.initStores();
                        MusicPlayer.getInstance().play("main.mid", "audio/midi", -1);
                    } else if (i == 13) {
                        this.panel = GameContext.imageCache.getImageById(231);
                        this.menuLabels = GameContext.imageCache.getImageById(284);
                        // The result is discarded; the same id is fetched again for each particle
                        // at frame 15.
                        GameContext.imageCache.getImageById(380);
                    } else if (i == 14) {
                        SaveManager.loadSettings();
                    } else if (i == 15) {
                        this.particles = new ImageScroller[50];
                        for (i = 0; i < this.particles.length; i++) {
                            this.particles[i] = new ImageScroller(GameContext.imageCache.getImageById(380));
                        }
                    }
                }
                this.frame++;
                // Frame 25 starts the music queued at frame 12 and drops the loading dialog, which
                // also stops it from taking key and pointer input.
                if (this.frame >= 25) {
                    MusicPlayer.getInstance().start();
                    this.dialog = null;
                    setScreen(3);
                    return;
                }
                return;
            case 5:
                // Restarts music only when sound is on and the player is not already in the
                // started state; turning sound off stops it.
                if (MusicPlayer.getInstance().enabled && MusicPlayer.getInstance().getState() != Player.STARTED) {
                    MusicPlayer.getInstance().play("main.mid", "audio/midi", -1);
                    MusicPlayer.getInstance().start();
                    return;
                } else if (!MusicPlayer.getInstance().enabled) {
                    MusicPlayer.getInstance().stop();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Common menu backdrop: background, particles, the current menu label cut from menuLabels and
     * the two arrow buttons.
     */
    private void drawFrame() {
        int labelWidth = this.menuLabels.getWidth();
        // menuLabels stacks six equal labels vertically, one per menuIndex 0..5.
        int labelHeight = this.menuLabels.getHeight() / 6;
        this.graphics.drawImage(this.background, 0, 0, 0);
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i].draw(this.graphics);
        }
        this.graphics.drawImage(this.centerButton, 79, 263, 0);
        Gfx.drawImageClipped(this.graphics, this.menuLabels, 84, 266, 0, this.menuIndex * labelHeight, labelWidth, labelHeight);
        this.graphics.drawImage(this.arrowButton, 55, 267, 0);
        // The right button reuses arrowButton drawn with transform 2, the mirrored copy of the left
        // one.
        Gfx.drawImageRegion(this.graphics, this.arrowButton, 0, 0, this.arrowButton.getWidth(), this.arrowButton.getHeight(), 2, 164, 267, 0);
        // The arrow animations play from the press that set the flag until they finish, then stop
        // being drawn until the next press.
        if (this.leftArrowVisible) {
            this.leftArrow.draw(this.graphics, 66, 286);
            if (this.leftArrow.isFinished()) {
                this.leftArrowVisible = false;
            }
        }
        if (this.rightArrowVisible) {
            this.rightArrow.draw(this.graphics, 169, 286);
            if (this.rightArrow.isFinished()) {
                this.rightArrowVisible = false;
            }
        }
    }

    private void setScreen(int newState) {
        // Entering state 6 or 7 resets the scroll to 146 and splits that page's text into lines
        // for a 230 pixel width.
        switch (newState) {
            case 6:
                this.textY = 146;
                this.textLines = Gfx.splitText("游戏规则：根据任务提示进行任务；进行合理的武器、装备强化和镶嵌，通过每一个地图和BOSS关卡。&操作方法：&方向键上、2键：向上&方向键下、8键：向下&方向键左、4键：向左&方向键右、6键：向右&中间键、确定键、5键：攻击&3键：怒气充满时，可以发动相应必杀技&左软键：调出系统菜单&右软键：返回&0键、#键、*键切换三种对应的技能状态。&技能的升级在系统菜单中进行；在设置中可控制音乐开关。&任务菜单中，3键、9键：控制任务描述上下翻页。", 230);
                break;
            case 7:
                this.textY = 146;
                this.textLines = Gfx.splitText("游戏名称：伏龙奇侠传魔音版&版本号：1.0.0&发行：示例出版社&邮箱：service@publisher.example&客服电话：000-00000000", 230);
                break;
        }
        // Resetting slideProgress makes the panel slide in again, and resetting frame makes
        // frame-based sequences such as state 2 start from 0.
        this.slideProgress = 0;
        this.screenState = newState;
        this.frame = 0;
    }

    /**
     * Returns false while the panel is still opening and true once it is fully drawn. Callers draw
     * their content only on true.
     */
    private boolean slideInPanel() {
        // The top half of panelFrame is the panel's upper edge and the bottom half its lower edge.
        int sliceH = this.panelFrame.getHeight() >> 1;
        int sliceW = this.panelFrame.getWidth();
        this.slideProgress += 2;
        // While opening, a band centred on y 160 and 10 * slideProgress tall grows with the edges
        // at its ends. At progress 6 it spans y 130 to 190. The steps are 2, 4, 6 and 8, so four
        // calls return false before the panel is open.
        if (this.slideProgress < 10) {
            this.graphics.setColor(66071);
            this.graphics.fillRect(0, 160 - (this.slideProgress * 5), 240, this.slideProgress * 10);
            Gfx.drawImageClipped(this.graphics, this.panelFrame, 0, 160 - (this.slideProgress * 5), 0, 0, sliceW, sliceH);
            Gfx.drawImageClipped(this.graphics, this.panelFrame, 0, (this.slideProgress * 5) + 160, 0, sliceH, sliceW, sliceH);
            return false;
        }
        this.graphics.setColor(66071);
        this.graphics.fillRect(0, 80, 240, 133);
        Gfx.drawImageClipped(this.graphics, this.panelFrame, 0, 80, 0, 0, sliceW, sliceH);
        Gfx.drawImageClipped(this.graphics, this.panelFrame, 0, 213, 0, sliceH, sliceW, sliceH);
        // The side buttons are left out while a dialog is shown. State 5 gets only the right one.
        if (this.dialog != null && this.dialog.visible) {
            return true;
        }
        if (this.screenState == 5) {
            drawPanels(false, true);
        } else {
            drawPanels(true, true);
        }
        return true;
    }

    /**
     * The panel image holds two buttons side by side. The left half is drawn at x 0 only when left
     * is true; the right half is always drawn at x 206, both at y 197.
     */
    private void drawPanels(boolean left, boolean right) {
        int panelW = this.panel.getWidth() >> 1;
        int panelH = this.panel.getHeight();
        if (left) {
            Gfx.drawImageClipped(this.graphics, this.panel, 0, 197, 0, 0, panelW, panelH);
        }
        Gfx.drawImageClipped(this.graphics, this.panel, 206, 197, panelW, 0, panelW, panelH);
    }

    public final void keyPressed(int key) {
        // An open dialog receives every key, and the menu itself ignores keys until the dialog is
        // hidden or cleared.
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.onSoftKey(key);
            return;
        }
        // As used here, -5 and KEY_NUM5 confirm, -3 and -4 pair with 4 and 6 for left and right,
        // -1 and -2 pair with 2 and 8 for up and down, and -6 and -7 are the two soft keys.
        switch (this.screenState) {
            case 1:
            case 2:
                // Any nonzero key skips the intro and goes straight to the main menu.
                if (key != 0) {
                    setScreen(3);
                    return;
                }
                return;
            case 3:
                switch (key) {
                    case -5:
                    case Canvas.KEY_NUM5:
                        switch (this.menuIndex) {
                            case 0:
                                // Starting a new game first clears cached layers, images and game
                                // variables, then shows the view built in the constructor.
                                GameContext.animations.layers.clear();
                                GameContext.imageCache.clear();
                                GameContext.gameState.variables = new IntMap();
                                GameContext.screenManager.setScreen(this.nextScreen);
                                break;
                            case 1:
                                setScreen(4);
                                break;
                            case 2:
                                setScreen(5);
                                break;
                            case 3:
                                setScreen(6);
                                break;
                            case 4:
                                setScreen(7);
                                break;
                            case 5:
                                GameContext.gameScreen.stop();
                                break;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        this.menuIndex++;
                        if (this.menuIndex >= 6) {
                            this.menuIndex = 0;
                        }
                        this.rightArrowVisible = true;
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        this.menuIndex--;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 5;
                        }
                        this.leftArrowVisible = true;
                        break;
                }
                return;
            case 4:
                switch (key) {
                    case -7:
                        setScreen(3);
                        return;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // An empty slot gets a message page instead. Otherwise a confirmation
                        // dialog is opened with this screen as its listener.
                        if (GameContext.gameState.saveManager.saveNames[this.slotIndex] == null) {
                            TextPage dialog = new TextPage();
                            dialog.setText("没有存档");
                            this.dialog = dialog;
                            return;
                        }
                        // Loading goes through a confirmation dialog; its answer arrives in
                        // onEvent.
                        ConfirmDialog confirm = new ConfirmDialog("是否读取这个存档", this);
                        confirm.highlighted = true;
                        this.dialog = confirm;
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // The slot stays between 1 and saveNames.length - 1.
                        if (this.slotIndex < GameContext.gameState.saveManager.saveNames.length - 1) {
                            this.slotIndex++;
                            return;
                        }
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (this.slotIndex > 1) {
                            this.slotIndex--;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 5:
                switch (key) {
                    case -7:
                        setScreen(3);
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        MusicPlayer.getInstance().volumeUp();
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        MusicPlayer.getInstance().volumeDown();
                        break;
                }
                // After any key, the enabled flag follows the volume: level 0 turns sound off and
                // any other level turns it on. update's state 5 branch then stops or restarts the
                // player to match.
                if (MusicPlayer.getInstance().volume == 0) {
                    MusicPlayer.getInstance().enabled = false;
                } else if (MusicPlayer.getInstance().volume != 0) {
                    MusicPlayer.getInstance().enabled = true;
                }
                return;
            case 6:
            case 7:
                // Either soft key leaves the text page.
                if (key == -6 || key == -7) {
                    setScreen(3);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Touches are turned into key codes so they follow the same paths as keys. The rectangles
     * match where drawFrame, paint and drawPanels draw the targets.
     */
    public final void pointerPressed(int tx, int ty) {
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.onPointerPressed(tx, ty);
            return;
        }
        int idx;
        switch (this.screenState) {
            case 3:
                if (GameState.inRect(tx, ty, 79, 263, this.centerButton.getWidth(), this.centerButton.getHeight())) {
                    keyPressed(-5);
                } else if (GameState.inRect(tx, ty, 55, 267, this.arrowButton.getWidth(), this.arrowButton.getHeight())) {
                    keyPressed(-3);
                } else if (GameState.inRect(tx, ty, 164, 267, this.arrowButton.getWidth(), this.arrowButton.getHeight())) {
                    keyPressed(-4);
                }
                break;
            case 4:
                idx = -1;
                // Only the two rows at y 117 and y 143 are hit-tested, mapping to slots 1 and 2.
                // Tapping the selected row confirms it; tapping the other one selects it.
                if (GameState.inRect(tx, ty, 34, 117, 173, 23)) {
                    idx = 1;
                } else if (GameState.inRect(tx, ty, 34, 143, 173, 23)) {
                    idx = 2;
                }
                if (idx != -1) {
                    if (this.slotIndex == idx) {
                        keyPressed(-5);
                    } else {
                        this.slotIndex = idx;
                    }
                }
                checkSidePanelTouch(tx, ty);
                break;
            case 5:
            case 6:
            case 7:
                checkSidePanelTouch(tx, ty);
                break;
            default:
        }
    }

    /**
     * A tap on the left panel half sends -6 and one on the right half sends -7. In state 5 the
     * left half is not drawn, and -6 has no case there, so a tap on it changes nothing.
     */
    private void checkSidePanelTouch(int tx, int ty) {
        int panelW = this.panel.getWidth() >> 1;
        int panelH = this.panel.getHeight();
        if (GameState.inRect(tx, ty, 0, 197, panelW, panelH)) {
            keyPressed(-6);
        } else if (GameState.inRect(tx, ty, 206, 197, panelW, panelH)) {
            keyPressed(-7);

        }
    }

    /**
     * Only message 10 is acted on, and only while menuIndex is still 1, the load entry. Caches and
     * variables are cleared as for a new game, then a GameView for the selected slot is built and
     * shown.
     */
    public final void onEvent(int msgId, int senderId, Object data) {
        if (msgId != 10) {
            return;
        }
        if (this.menuIndex == 1) {
            GameContext.imageCache.clear();
            GameContext.animations.layers.clear();
            GameContext.gameState.variables = new IntMap();
            this.nextScreen = new GameView(false, this.slotIndex);
            GameContext.screenManager.setScreen(this.nextScreen);
        }
    }
}
