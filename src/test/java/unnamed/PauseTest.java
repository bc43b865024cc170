package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Job 1: pauseApp and startApp move the app state, hold the music meanwhile, and the game goes on
 * where it was; in a hand it goes on in the in-game menu.
 */
public class PauseTest {
    @Test
    public void pauseAndResumeKeepTheGame() throws Exception {
        MenuScreen menu = MainMenuTest.mainMenu("CHT");
        Joymaster midlet = (Joymaster) BaseCanvas.midlet;
        midlet.pauseApp();
        // State 2 while paused, 1 while running. lockCount holds the music at 1 until startApp
        // releases it to 0.
        assertEquals(2, BaseCanvas.getState());
        assertEquals(1, MainMenuTest.field(null, SoundPlayer.class, "lockCount"));
        midlet.startApp();
        assertEquals(1, BaseCanvas.getState());
        assertEquals(0, MainMenuTest.field(null, SoundPlayer.class, "lockCount"));
        Thread.sleep(500);
        assertSame(menu, BaseCanvas.current);
        MainMenuTest.run(1);
        Phone.waitFor(MenuScreen2.class, 2000);

        // pausing in a hand opens the in-game menu once the game goes on
        Phone.press(Phone.FIRE);
        Phone.waitFor(ReelBoard.class, 5000);
        Phone.press(Phone.SOFT1);
        Assets hand = (Assets) Phone.waitFor(Assets.class, 5000);
        // Waits up to 10 s (100 × 100 ms) for phase 5. If that never comes it pauses anyway, and
        // the final check decides.
        for (int i = 0; i < 100 && ((Integer) MainMenuTest.field(hand, "phase")).intValue() != 5; i++) {
            Thread.sleep(100);
        }
        midlet.pauseApp();
        midlet.startApp();
        MenuScreen menu2 = (MenuScreen) Phone.waitFor(MenuScreen.class, 3000);
        // Type 66 is the in-game menu that a pause in a hand must bring up.
        assertEquals(66, MainMenuTest.field(menu2, "screenType"));
    }
}
