/*
 * Runs a fresh launch through the logo and the sound question, answers it, then waits for the
 * title screen and its falling sprites.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    /**
     * Job 1: the logo, the sound question, the intro, then the title with falling sprites.
     */
    @Test
    public void logoSoundQuestionIntroThenTitleWithFallingSprites() throws Exception {
        Driver.start();
        assertEquals(0, GameCanvas.screenState);
        assertTrue((Boolean) Driver.get(LogoScreen.class, null, "logoShowing"));
        Driver.waitFor("the sound question", () -> !(Boolean) Driver.get(LogoScreen.class, null, "logoShowing"));
        assertTrue((Boolean) Driver.get(LogoScreen.class, null, "askShowing"));
        Driver.paint();

        // Key -6 answers the sound question, which hides it and starts the intro while screenState
        // stays 0; music is expected on afterwards.
        Driver.press(-6);
        assertFalse((Boolean) Driver.get(LogoScreen.class, null, "askShowing"));
        assertTrue((Boolean) Driver.get(LogoScreen.class, null, "animating"));
        assertEquals(0, GameCanvas.screenState);
        Driver.waitFor("the title", () -> GameCanvas.screenState == 2);
        assertTrue(Driver.musicOn());

        FallingSprite[] sprites = (FallingSprite[]) Driver.get(GameCanvas.class, null, "particles");
        // Waits until the first particle slot holds a sprite whose pieceIndex is no longer -1.
        Driver.waitFor("falling sprites", () -> sprites[0] != null && sprites[0].pieceIndex != -1);
        Driver.paint();
        assertNotNull(GameCanvas.menuImages[17]);
    }
}
