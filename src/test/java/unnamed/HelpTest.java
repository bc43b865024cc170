/*
 * Runs the MIDlet with opid CHT and enters the submenu of main-menu item 2. For item types 50, 51
 * and 7 it opens each help screen and checks that the screen's first line begins the matching text
 * and that the text runs past one page. It then scrolls a page down and back and closes the screen
 * with a different key each round. Finally it leaves the submenu with item 8.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: each help text opens in HelpScreen, pages with down and up, and closes with FIRE or a soft key. */
public class HelpTest {
    @Test
    public void eachTextPagesAndCloses() throws Exception {
        MainMenuTest.mainMenu("CHT");
        MainMenuTest.run(2);
        Phone.waitFor(MenuScreen.class, 2000);
        int[] types = {50, 51, 7};
        String[] texts = {Assets.strings[62], Assets.strings[61], GameState.titleHandler.getScoringHelp()};
        for (int i = 0; i < 3; i++) {
            MainMenuTest.run(types[i]);
            HelpScreen help = (HelpScreen) Phone.waitFor(HelpScreen.class, 2000);
            String[] lines = (String[]) MainMenuTest.field(help, "lines");
            int page = ((Integer) MainMenuTest.field(help, "linesPerPage")).intValue();
            assertTrue(texts[i].startsWith(lines[0]));
            assertTrue(lines.length > page);
            Phone.press(Phone.DOWN);
            // DOWN moves by a whole page, so the offset becomes linesPerPage rather than 1.
            assertEquals(page, MainMenuTest.field(help, "scrollOffset"));
            Phone.press(Phone.UP);
            assertEquals(0, MainMenuTest.field(help, "scrollOffset"));
            Phone.press(i == 0 ? Phone.FIRE : i == 1 ? Phone.SOFT1 : Phone.SOFT2);
            Phone.waitFor(MenuScreen.class, 2000);
            assertEquals(types[i], MainMenuTest.item());
        }
        MainMenuTest.run(8);
        Thread.sleep(300);
        assertEquals(2, MainMenuTest.item());
    }
}
