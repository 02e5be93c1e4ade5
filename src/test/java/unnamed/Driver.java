package unnamed;

import dallaNex.FIRMIDlet;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the MIDlet in MicroEmulator's headless mode and drives it as a player would: key presses
 * through the emulator, and paints onto an off-screen image where a test needs what paint does.
 */
final class Driver {

    /**
     * What the emulator told the user, such as the links the MIDlet asked it to open.
     */
    static StringBuffer messages = new StringBuffer();

    static BoardCanvas start() throws Exception {
        Message.addListener((level, title, text, error) -> messages.append(text).append('\n'));
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
                "dallaNex.FIRMIDlet" });
        waitFor("the canvas", () -> FIRMIDlet.midlet != null && Display.getDisplay(FIRMIDlet.midlet).getCurrent() != null);
        return canvas();
    }

    static BoardCanvas canvas() {
        return (BoardCanvas) Display.getDisplay(FIRMIDlet.midlet).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(FIRMIDlet.midlet).getDisplayAccess();
    }

    /**
     * Holds the key for three frames, so that the game loop takes it, then releases it.
     */
    static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(250);
        display().keyReleased(keyCode);
        Thread.sleep(100);
    }

    static void press(int... keyCodes) throws InterruptedException {
        for (int k : keyCodes) {
            press(k);
        }
    }

    static Image paint() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        canvas().paint(g);
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * Paints frames until the condition holds (fades and results advance in paint).
     */
    static void paintUntil(String what, Condition c) throws Exception {
        waitFor(what, () -> {
            paint();
            Thread.sleep(60);
            return c.holds();
        });
    }

    static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Object get(Class<?> owner, Object target, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static int menuState() throws Exception {
        return (Integer) get(GameCanvas.class, null, "menuState");
    }

    static int menuCursor() throws Exception {
        return (Integer) get(GameCanvas.class, null, "menuCursor");
    }

    static boolean musicOn() throws Exception {
        return (Boolean) get(GameCanvas.class, null, "musicOn");
    }

    static MusicPlayer music() throws Exception {
        return (MusicPlayer) get(GameCanvas.class, null, "music");
    }

    static GameEngine engine() throws Exception {
        return (GameEngine) get(BoardCanvas.class, canvas(), "engine");
    }

    /**
     * From the start, answers the sound question (left soft: music on, right soft: off) and
     * leaves the title.
     */
    static BoardCanvas toMainMenu(boolean music) throws Exception {
        BoardCanvas canvas = start();
        waitFor("the sound question", () -> !(Boolean) get(LogoScreen.class, null, "logoShowing"));
        press(music ? -6 : -7);
        waitFor("the title", () -> GameCanvas.screenState == 2);
        press(53);
        waitFor("the main menu", () -> GameCanvas.screenState == 3 && menuState() == 0);
        return canvas;
    }

    /**
     * From the main menu: Start, the mode menu's second item, then level select.
     */
    static void toLevelSelect() throws Exception {
        press(53);
        waitFor("the mode menu", () -> menuState() == 1);
        press(56, 53);
        waitFor("level select", () -> menuState() == 11);
    }

    /**
     * Confirm, then through the loading screen into live play.
     */
    static void confirmIntoGame() throws Exception {
        press(53);
        waitFor("the game", () -> GameCanvas.screenState == 4 && GameCanvas.stageState == 0);
    }

    /**
     * Lays four of the player's stones across the bottom row and places the fifth with the keys.
     */
    static void winWithFive() throws Exception {
        GameEngine engine = engine();
        for (int c = 0; c < 4; c++) {
            engine.getBoard()[14][c] = 2;
        }
        engine.getCursor().setPosition(14, 4);
        press(53);
    }

    /**
     * Sends the key (a press only: the MIDlet ends before a release would reach it) and waits
     * until the device was asked to open the link, if asked for, and the MIDlet was destroyed.
     */
    static void pressToEnd(int keyCode, boolean opensLink) throws Exception {
        display().keyPressed(keyCode);
        waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(FIRMIDlet.midlet) == null);
        assertEquals(opensLink, messages.toString().contains("http://wap.games.example/"));
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
