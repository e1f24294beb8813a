package gamePackage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptLogoThenMainMenu() throws Exception {
        GameHarness game = GameHarness.start();
        assertEquals(23, game.state());
        game.press(GameHarness.LSK);
        assertEquals(24, game.waitState(24, 3));
        game.waitState(3);
        assertEquals(Boolean.TRUE, game.get("exitConfirmed"));
        game.stop();
    }
}
