package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    /**
     * Job 13: exit asks first; no fades back to the main menu; yes shows the link page, where
     * back ends the MIDlet without opening the link.
     */
    @Test
    public void exitAsksThenShowsTheLinkPageAndEnds() throws Exception {
        Driver.toMainMenu(true);
        Driver.press(50, 53);
        Driver.paintUntil("the question", () -> Driver.menuState() == 6);
        assertFalse((Boolean) Driver.get(GameCanvas.class, null, "exitAllowed"));
        Driver.press(-7);
        Driver.paintUntil("the main menu", () -> Driver.menuState() == 0);

        Driver.press(50, 53);
        Driver.paintUntil("the question", () -> Driver.menuState() == 6);
        Driver.press(53);
        assertTrue((Boolean) Driver.get(GameCanvas.class, null, "exitAllowed"));
        Driver.paint();
        Driver.pressToEnd(-7, false);
    }
}
