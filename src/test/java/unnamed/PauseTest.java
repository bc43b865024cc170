package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 1: pauseApp and startApp move the app state, hold the music meanwhile, and the game goes on where it was. */
public class PauseTest {
    @Test
    public void pauseAndResumeKeepTheGame() throws Exception {
        MenuScreen menu = MainMenuTest.mainMenu("CHT");
        Joymaster midlet = (Joymaster) BaseCanvas.midlet;
        midlet.pauseApp();
        assertEquals(2, BaseCanvas.getState());
        assertEquals(1, MainMenuTest.field(null, SoundPlayer.class, "lockCount"));
        midlet.startApp();
        assertEquals(1, BaseCanvas.getState());
        assertEquals(0, MainMenuTest.field(null, SoundPlayer.class, "lockCount"));
        Thread.sleep(500);
        assertSame(menu, BaseCanvas.current);
        MainMenuTest.run(1);
        Phone.waitFor(MenuScreen2.class, 2000);
    }
}
