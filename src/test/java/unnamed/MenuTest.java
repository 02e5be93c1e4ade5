package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu and the screens it opens and takes back with the right soft key. The sound
 * question is answered with music off.
 */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Driver.toMainMenu(false);
    }

    @After
    public void backToMainMenu() throws Exception {
        while (Driver.menuState() != 0) {
            Driver.press(-7);
        }
    }

    /**
     * Moves the main menu's cursor to an item and confirms it.
     */
    private static void open(int item) throws Exception {
        while (Driver.menuCursor() != item) {
            Driver.press(56);
        }
        Driver.press(53);
    }

    /**
     * Job 2: up and down move through the six items, wrapping.
     */
    @Test
    public void upAndDownWrapThroughSixItems() throws Exception {
        assertEquals(0, Driver.menuCursor());
        Driver.press(50);
        assertEquals(5, Driver.menuCursor());
        Driver.press(56);
        assertEquals(0, Driver.menuCursor());
        Driver.press(56, 56);
        assertEquals(2, Driver.menuCursor());
        Driver.paint();
    }

    /**
     * Job 9: left and right move the volume of both tracks by 16 within 0..80, and raising it
     * with music off turns the menu music on.
     */
    @Test
    public void settingsChangeBothVolumesAndTurnMusicOn() throws Exception {
        open(2);
        assertEquals(3, Driver.menuState());
        MusicPlayer music = Driver.music();
        assertEquals(0, music.volume);
        assertFalse(Driver.musicOn());

        Driver.press(54);
        assertEquals(16, music.volume);
        assertTrue(Driver.musicOn());
        assertTrue(music.playing[0]);
        Driver.press(54, 54, 54, 54, 54);
        assertEquals(80, music.volume);
        Driver.press(52);
        assertEquals(64, music.volume);
        Driver.paint();
    }

    /**
     * Job 10: the help text wrapped to the screen, six lines at a time, scrolled within bounds.
     */
    @Test
    public void helpScrollsSixLinesWithinBounds() throws Exception {
        open(3);
        assertEquals(4, Driver.menuState());
        String[] lines = (String[]) Driver.get(GameCanvas.class, null, "menuLines");
        assertTrue(lines.length > 6);
        Font font = (Font) Driver.get(GameCanvas.class, null, "font");
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= 165);
        }
        Driver.paint();

        Driver.press(50);
        assertEquals(0, Driver.get(GameCanvas.class, Driver.canvas(), "scrollOffset"));
        for (int i = 0; i <= lines.length - 6; i++) {
            Driver.press(56);
        }
        assertEquals(lines.length - 6, Driver.get(GameCanvas.class, Driver.canvas(), "scrollOffset"));
        Driver.paint();
        Driver.press(50);
        assertEquals(lines.length - 7, Driver.get(GameCanvas.class, Driver.canvas(), "scrollOffset"));
    }

    /**
     * Job 11: the about screen.
     */
    @Test
    public void aboutShowsItsText() throws Exception {
        open(4);
        assertEquals(5, Driver.menuState());
        String[] lines = (String[]) Driver.get(GameCanvas.class, null, "infoLines");
        assertTrue(lines.length > 0);
        Driver.paint();
    }
}
