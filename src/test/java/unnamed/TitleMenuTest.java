package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest {
    @Test
    public void startsAtTheTitleMenu() throws Exception {
        GameDriver game = GameDriver.startToTitle();
        assertEquals("MenuScreen", game.screenName());
    }
}
