/*
 * Starts the MIDlet with opid CHT, passes the loading screen with FIRE and waits up to 20 s for
 * the title. It then checks the running state, the loaded strings and sounds, and the first 31
 * sprites.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the start, from the logo through the loading to the title and the main menu. */
public class StartTest {
    @Test
    public void logoLoadingTitleThenMainMenu() throws Exception {
        Phone.start("CHT");
        Phone.waitFor(LoadingScreen2.class, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MenuScreen.class, 20000);
        assertEquals(1, BaseCanvas.getState());
        assertTrue(Assets.strings.length >= 63);
        assertTrue(Assets.sounds.length >= 12);
        for (int i = 0; i < 31; i++) {
            assertNotNull("sprite " + i, Assets.sprites[i]);
        }
        assertNotNull(GameState.backgroundImage);
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        // FIRE on the title must release the background image, so it reads null afterwards.
        assertEquals(null, GameState.backgroundImage);
    }
}
