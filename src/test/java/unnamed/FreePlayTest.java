package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Free play: each test starts at level select, plays a game and ends back at level select.
 */
public class FreePlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Driver.toMainMenu(true);
        Driver.toLevelSelect();
    }

    @After
    public void backAtLevelSelect() throws Exception {
        Driver.paintUntil("level select", () -> GameCanvas.screenState == 3 && Driver.menuState() == 11);
    }

    private static int stones(GameEngine engine, int value) {
        int n = 0;
        for (int[] row : engine.getBoard()) {
            for (int v : row) {
                n += v == value ? 1 : 0;
            }
        }
        return n;
    }

    private static int cursorIndex() throws Exception {
        return (Integer) Driver.get(GameCanvas.class, Driver.canvas(), "cursorIndex");
    }

    /**
     * Job 3: left and right walk 0..14 and wrap, up and down move a row; confirm starts that
     * level's difficulty with its portrait and name strips. Its win goes back to level select.
     */
    @Test
    public void levelSelectStartsTheChosenLevel() throws Exception {
        while (cursorIndex() != 0) {
            Driver.press(52);
        }
        Driver.press(52);
        assertEquals(14, cursorIndex());
        Driver.press(54);
        assertEquals(0, cursorIndex());
        Driver.press(50);
        assertEquals(0, cursorIndex());
        Driver.press(56, 56, 56);
        assertEquals(10, cursorIndex());
        Driver.press(50, 54);
        assertEquals(6, cursorIndex());
        Driver.paint();

        // Level 6's row is {"6", "3", "1", "6"}: difficulty 1, name strip 3, portrait 6.
        Driver.confirmIntoGame();
        BoardCanvas canvas = Driver.canvas();
        assertEquals(1, canvas.degree);
        assertEquals(3, canvas.nameRow);
        assertEquals(6, canvas.portraitIndex);
        Driver.paint();

        Driver.winWithFive();
        assertEquals(3, GameCanvas.stageState);
    }

    /**
     * Job 4: the computer opens on the centre, the cursor wraps, 5 and a tap place stones and the
     * computer answers each; its five is the loss picture, then level select.
     */
    @Test
    public void playAgainstTheComputerUntilItsFive() throws Exception {
        Driver.confirmIntoGame();
        GameEngine engine = Driver.engine();
        assertEquals(1, engine.getBoard()[7][7]);
        assertEquals(1, stones(engine, 1));
        // The newest stone flashes with the cursor, which covers all of it but its lower right.
        Driver.paintUntil("the opening stone", () -> Driver.pixel(Driver.paint(), 125, 129) == 0);

        engine.getCursor().setPosition(0, 0);
        Driver.press(52, 50);
        assertEquals(14, engine.getCursor().row);
        assertEquals(14, engine.getCursor().col);
        Driver.press(54, 56);
        assertEquals(0, engine.getCursor().row);
        assertEquals(0, engine.getCursor().col);
        Driver.press(53);
        assertEquals(2, engine.getBoard()[0][0]);
        assertEquals(2, stones(engine, 1));

        BoardCanvas canvas = Driver.canvas();
        int originX = (Integer) Driver.get(BoardCanvas.class, canvas, "originX");
        int originY = (Integer) Driver.get(BoardCanvas.class, canvas, "originY");
        int cell = (Integer) Driver.get(BoardCanvas.class, canvas, "cellSize");
        Driver.display().pointerPressed(originX + 14 * cell + cell / 2, originY + cell / 2);
        Driver.waitFor("the tapped stone and its answer", () -> engine.getBoard()[0][14] == 2 && stones(engine, 1) == 3);
        Driver.paint();

        for (int c = 0; c < 4; c++) {
            engine.getBoard()[14][c] = 1;
        }
        engine.getCursor().setPosition(10, 10);
        Driver.press(53);
        assertEquals(1, engine.getBoard()[14][4]);
        assertTrue(engine.isGameFinished());
        Driver.paintUntil("the loss", () -> GameCanvas.stageState == 4);
    }

    /**
     * Job 4: a full board without five is the draw picture, then level select.
     */
    @Test
    public void fullBoardIsADraw() throws Exception {
        Driver.confirmIntoGame();
        GameEngine engine = Driver.engine();
        int[][] board = engine.getBoard();
        // Pairs of equal stones down, alternating across and on the diagonals: no line of three.
        for (int r = 0; r < 15; r++) {
            for (int c = 0; c < 15; c++) {
                board[r][c] = (r + 2 * c) % 4 < 2 ? 1 : 2;
            }
        }
        board[0][1] = 0;
        engine.getCursor().setPosition(0, 1);
        Driver.press(53);
        assertEquals(9, GameCanvas.stageState);
        assertTrue(engine.isGameFinished());
    }

    /**
     * Job 5: with no stone of the player's, undo says so; otherwise it takes back the player's
     * stone and the computer's reply.
     */
    @Test
    public void undoTakesBackThePlayersStoneAndTheReply() throws Exception {
        Driver.confirmIntoGame();
        GameEngine engine = Driver.engine();
        Driver.press(-6);
        assertEquals("不能悔棋!", Driver.get(BoardCanvas.class, Driver.canvas(), "statusLine"));
        assertEquals(1, stones(engine, 1));

        Driver.press(56, 53);
        assertEquals(2, engine.getBoard()[8][7]);
        assertEquals(2, stones(engine, 1));
        Driver.press(-6);
        assertEquals(0, stones(engine, 2));
        assertEquals(1, stones(engine, 1));
        assertEquals(1, engine.getBoard()[7][7]);

        Driver.winWithFive();
    }

    /**
     * Job 8: right soft opens the stage menu: continue, settings, help, and back to the main menu
     * after asking.
     */
    @Test
    public void stageMenuContinuesOpensSettingsAndHelpAndAsksBeforeLeaving() throws Exception {
        Driver.confirmIntoGame();
        Driver.press(-7);
        assertEquals(2, GameCanvas.stageState);
        assertEquals(0, Driver.menuCursor());
        Driver.paint();

        Driver.press(56, 53);
        assertEquals(3, Driver.get(GameCanvas.class, null, "phase"));
        Driver.press(52);
        assertEquals(64, Driver.music().volume);
        Driver.paint();
        Driver.press(-7, 56, 53);
        assertEquals(4, Driver.get(GameCanvas.class, null, "phase"));
        Driver.paint();
        Driver.press(-7, 56, 53);
        assertEquals(6, Driver.get(GameCanvas.class, null, "phase"));
        Driver.paint();
        Driver.press(-7);
        assertEquals(0, Driver.get(GameCanvas.class, null, "phase"));
        Driver.press(56, 53);
        assertEquals(0, GameCanvas.stageState);

        Driver.press(-7, 50, 53, 53);
        Driver.waitFor("the main menu", () -> GameCanvas.screenState == 3 && Driver.menuState() == 0);
        Driver.toLevelSelect();
    }
}
