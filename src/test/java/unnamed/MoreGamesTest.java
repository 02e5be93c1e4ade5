package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {

    /**
     * Job 12: more games fades to the link page; back fades to the main menu; confirm asks the
     * device to open the link and ends the MIDlet.
     */
    @Test
    public void linkPageGoesBackOrOpensTheLinkAndEnds() throws Exception {
        Driver.toMainMenu(true);
        Driver.press(56, 53);
        Driver.paintUntil("the link page", () -> Driver.menuState() == 6);
        assertEquals(1, Driver.menuCursor());
        Driver.press(-7);
        Driver.paintUntil("the main menu", () -> Driver.menuState() == 0);

        Driver.press(56, 53);
        Driver.paintUntil("the link page", () -> Driver.menuState() == 6);
        Driver.pressToEnd(53, true);
    }
}
