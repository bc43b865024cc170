package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import au.Authorize;

/**
 * Job 11 with opid FET (the CHT-only items gone from the menus): a second free-play hand left
 * unfinished brings up the emome choice, and its link opens Authorize param 5 and ends the MIDlet.
 */
public class EmomeTest {
    @Test
    public void secondUnfinishedHandAsksAndTheLinkQuits() throws Exception {
        // The links opened are collected in order; the first is compared below.
        Vector urls = MainMenuTest.urls();
        MenuScreen menu = MainMenuTest.mainMenu("FET");
        // Reads the private field by reflection; FET's list holds other item types than CHT's.
        assertArrayEquals(new byte[] {1, 5, 10, 11, 12, 2, 3, 4, 6}, (byte[]) MainMenuTest.field(menu, "itemTypes"));
        MainMenuTest.run(1);
        Phone.waitFor(MenuScreen2.class, 2000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(ReelBoard.class, 5000);
        Phone.press(Phone.SOFT1);
        Phone.waitFor(Assets.class, 5000);
        Thread.sleep(3000);
        // one hand already left unfinished; the player now leaves this one for the settlement
        GameState.failCount = 1;
        Assets.state = 7;
        // At most 30 presses, stopping as soon as a Form is showing.
        for (int i = 0; i < 30 && !(BaseCanvas.display.getCurrent() instanceof Form); i++) {
            Phone.press(Phone.FIRE);
        }
        Thread.sleep(500); // the dialog resets its answer only once it has seen its Form
        assertEquals(2, GameState.failCount);
        assertEquals("\u9023\u5230emome", Http.choice.getString(1));
        // Selects the second entry, the link, and SOFT2 confirms it.
        Http.choice.setSelectedIndex(1, true);
        Phone.press(Phone.SOFT2);
        Thread.sleep(1000);
        assertEquals(Authorize.getParam(5), urls.elementAt(0));
        // 0 is the state read once the MIDlet has ended.
        assertEquals(0, BaseCanvas.getState());
    }
}
