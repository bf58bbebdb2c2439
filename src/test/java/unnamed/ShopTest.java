package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The old man's shop (talk.dat opcode 50 -> ShopScreen -> QuantityDialog). */
public class ShopTest {
    private GameDriver game;

    private int money() {
        return game.getInt(game.gameState(), "hero.money");
    }

    /** The message page the shop shows after OK in the quantity dialog. */
    private String shopMessage() {
        // Trimmed, so padding in the page text does not matter.
        return game.text(game.get(game.gameState(), "gameView.overlay.dialog")).trim();
    }

    @Test
    public void refusesWithoutMoneySellsForHalfThenBuys() throws Exception {
        game = GameDriver.startNewGame();
        WorldSteps.walkUpToTheElder(game);
        WorldSteps.talk(game);
        game.tap(GameDriver.FIRE);
        game.waitForOverlay("OptionMenu2");
        game.tap(GameDriver.DOWN);
        game.tap(GameDriver.FIRE);                                   // 买卖物品
        game.waitForOverlay("ShopScreen");
        assertEquals(0, money());                                    // a new game starts without money
        assertEquals(3, game.bagCount(30));                                  // 3 x 小还丹 from start.dat

        game.tap(GameDriver.FIRE);                                   // into the list (小还丹, 20)
        game.tap(GameDriver.FIRE);                                   // quantity 1
        game.tap(GameDriver.FIRE);                                   // buy
        assertEquals("\u60a8\u7684\u91d1\u94b1\u4e0d\u591f", shopMessage());   // 您的金钱不够
        assertEquals(3, game.bagCount(30));
        assertEquals(0, money());

        game.tap(GameDriver.FIRE);                                   // message read
        game.tap(GameDriver.SOFT_RIGHT);                             // out of the list
        game.tap(GameDriver.RIGHT);                                  // sell tab: the bag
        game.tap(GameDriver.FIRE);
        game.tap(GameDriver.FIRE);
        // RIGHT raises the quantity from 1 to 2.
        game.tap(GameDriver.RIGHT);                                  // quantity 2
        game.tap(GameDriver.FIRE);                                   // sell
        assertEquals("\u5df2\u7ecf\u5356\u51fa", shopMessage());         // 已经卖出
        // 3 - 2 = 1.
        assertEquals(1, game.bagCount(30));
        assertEquals(20, money());                                   // 2 x half of 20

        game.tap(GameDriver.FIRE);
        game.tap(GameDriver.SOFT_RIGHT);
        game.tap(GameDriver.LEFT);                                   // buy tab
        game.tap(GameDriver.FIRE);
        game.tap(GameDriver.FIRE);
        game.tap(GameDriver.FIRE);                                   // buy 1
        assertEquals("\u8d2d\u4e70\u6210\u529f", shopMessage());         // 购买成功
        // 1 + 1 bought = 2, paid with all 20.
        assertEquals(2, game.bagCount(30));
        assertEquals(0, money());

        game.tap(GameDriver.FIRE);
        game.tap(GameDriver.SOFT_RIGHT);
        // The first SOFT_RIGHT leaves the list, the second leaves the shop.
        game.tap(GameDriver.SOFT_RIGHT);                             // leave the shop: the script goes on
        game.waitForOverlay("MessageBox2");                   // 后会有期
        game.tap(GameDriver.FIRE);
        game.waitFor("talk.dat to end", () -> game.scenePath() == null, 5000);
    }
}
