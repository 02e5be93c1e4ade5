package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import dallaNex.FIRMIDlet;

import org.junit.Test;

public class PauseMusicTest {

    /**
     * Job 15: with music on, the menu track plays in the menus and the game track in a game.
     * Job 14: hiding the canvas stops the music and pauses; 5 resumes the game as it was, with
     * its music.
     */
    @Test
    public void menuAndGameTracksAndPauseResumesTheGame() throws Exception {
        BoardCanvas canvas = Driver.toMainMenu(true);
        MusicPlayer music = Driver.music();
        assertTrue(music.playing[0]);
        assertFalse(music.playing[1]);
        Driver.toLevelSelect();
        Driver.confirmIntoGame();
        assertFalse(music.playing[0]);
        assertTrue(music.playing[1]);

        Driver.press(56, 53);
        GameEngine engine = Driver.engine();
        assertEquals(2, engine.getBoard()[8][7]);

        Display display = Display.getDisplay(FIRMIDlet.midlet);
        display.setCurrent(new Form("call"));
        Driver.waitFor("the pause", () -> GameCanvas.screenState == 5);
        assertFalse(music.playing[0]);
        assertFalse(music.playing[1]);
        display.setCurrent(canvas);
        Driver.waitFor("the canvas", () -> display.getCurrent() == canvas);
        Driver.paint();
        Driver.press(52);
        assertEquals(5, GameCanvas.screenState);

        Driver.press(53);
        assertEquals(4, GameCanvas.screenState);
        assertEquals(0, GameCanvas.stageState);
        assertSame(engine, Driver.engine());
        assertEquals(2, engine.getBoard()[8][7]);
        assertTrue(music.playing[1]);
        assertFalse(music.playing[0]);
    }
}
