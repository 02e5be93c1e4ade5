/*
 * Checks GameEngine's rules on fresh engines that share one canvas started once for the whole
 * class. Each test writes stones straight into the board array and then calls placeStone,
 * computerMove or undoMove. It then checks the stone count, the finished and result flags and
 * GameCanvas.stageState.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules, on engines built for the running MIDlet's canvas at the weakest difficulty.
 */
public class GameEngineTest {

    private static BoardCanvas canvas;
    private GameEngine engine;
    private int[][] board;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Driver.start();
        // At degree 1 each point's worth gets a random amount of up to (4 - 1) * 1000 = 3000,
        // which stays below the worth of blocking a five.
        canvas.degree = 1;
    }

    @Before
    public void newEngine() {
        // A player's five sets stageState to 3, so it is reset before each engine for the tests
        // that expect 0.
        GameCanvas.stageState = 0;
        engine = new GameEngine(canvas, 15);
        board = engine.getBoard();
    }

    private int stones() {
        int n = 0;
        for (int[] row : board) {
            for (int v : row) {
                n += v != 0 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void fiveInEachDirectionWinsWhereverTheLastStoneFalls() {
        int[][] directions = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
        // For direction d the stone left out is number d, so the last stone falls at a different
        // place each time. For d = 2 the stones are at (5,5), (6,6), (8,8) and (9,9), and (7,7)
        // gives 1 + 2 + 2 = 5.
        for (int d = 0; d < 4; d++) {
            newEngine();
            int dr = directions[d][0], dc = directions[d][1];
            for (int i = 0; i < 5; i++) {
                if (i != d) {
                    board[5 + i * dr][5 + i * dc] = 2;
                }
            }
            engine.placeStone(5 + d * dr, 5 + d * dc);
            assertTrue(engine.isGameFinished());
            assertEquals(3, GameCanvas.stageState);
            assertEquals(5, stones());
            // The player's five skips the computer's answer, so there are only five stones and no
            // result.
            assertFalse(engine.isResultReady());

            engine.placeStone(0, 0);
            assertEquals(0, board[0][0]);
        }
    }

    @Test
    public void fourWithAGapIsNotFive() {
        // Column 2 is empty, so the run through (5,4) counts only three. The computer answers,
        // which makes five stones.
        board[5][0] = 2;
        board[5][1] = 2;
        board[5][3] = 2;
        engine.placeStone(5, 4);
        assertFalse(engine.isGameFinished());
        assertEquals(0, GameCanvas.stageState);
        assertEquals(5, stones());
    }

    @Test
    public void outsideAndTakenPointsAreRefused() {
        engine.computerMove();
        assertEquals(1, board[7][7]);
        // Each call is refused before the computer moves, so its turn flag stays false.
        engine.placeStone(-1, 3);
        engine.placeStone(3, 15);
        engine.placeStone(15, 15);
        engine.placeStone(7, 7);
        assertEquals(1, stones());
        assertEquals(1, board[7][7]);
        assertFalse(engine.isComputerTurn());
    }

    @Test
    public void undoTakesBackThePlayersStoneAndTheReplyOnly() {
        engine.computerMove();
        // Only the computer's stone stands, so there is nothing to take back.
        assertFalse(engine.undoMove());
        engine.placeStone(0, 0);
        engine.placeStone(0, 14);
        assertEquals(5, stones());
        assertTrue(engine.undoMove());
        assertEquals(3, stones());
        assertEquals(0, board[0][14]);
        assertEquals(2, board[0][0]);
        assertTrue(engine.undoMove());
        assertEquals(1, stones());
        assertEquals(7, engine.getLastMove().row);
        assertEquals(7, engine.getLastMove().col);
        assertFalse(engine.undoMove());
    }

    @Test
    public void computerCompletesItsOwnFiveBeforeBlocking() {
        // Completing its own four is worth 1000000, which beats the 200000 for blocking the
        // player's four at (12,4).
        for (int c = 3; c < 7; c++) {
            board[3][c] = 1;
            board[12][c - 3] = 2;
        }
        engine.placeStone(0, 14);
        assertTrue(engine.isGameFinished());
        assertTrue(engine.isResultReady());
        assertTrue(board[3][2] == 1 || board[3][7] == 1);
        assertEquals(0, board[12][4]);
    }

    @Test
    public void computerBlocksThePlayersFour() {
        // The player's three at (12,0) to (12,2) becomes four at (12,3), and only (12,4) can
        // complete it.
        board[7][7] = 1;
        for (int c = 0; c < 3; c++) {
            board[12][c] = 2;
        }
        engine.placeStone(12, 3);
        assertEquals(1, board[12][4]);
        assertFalse(engine.isGameFinished());
    }
}
