package unnamed;

import java.util.Vector;

/**
 * Five in a row against the computer on a square board. Board values: 0 empty, 1 a stone of the
 * computer's, 2 one of the player's. Five or more in a row across, down or on either diagonal
 * ends the game.
 */
public final class GameEngine {

    private static final int COMPUTER = 1;
    private static final int PLAYER = 2;
    /**
     * Row and column steps of the four lines through a point.
     */
    private static final int[][] DIRECTIONS = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
    /**
     * Worth of a line of 1 to 4 stones with one open end, then with both open. A point's lines
     * for both sides, at most 160000, and the random amount, at most 3000, stay below the worth
     * of blocking a five, so a five always decides.
     */
    private static final int[][] LINE_VALUES = { { 1, 4 }, { 10, 40 }, { 100, 1000 }, { 2000, 20000 } };
    private static final int OWN_FIVE = 1000000;
    private static final int BLOCKED_FIVE = 200000;

    private BoardCanvas canvas;
    private int size;
    private int[][] board;
    private Point cursor;
    private Point lastMove = new Point(-1, -1);
    /**
     * The stones in the order they were played, for undo.
     */
    private Vector moves = new Vector();
    private boolean computerTurn;
    private boolean finished;
    private boolean resultReady;

    public GameEngine(BoardCanvas canvas, int boardSize) {
        this.canvas = canvas;
        size = boardSize;
        board = new int[size][size];
        cursor = new Point(size);
    }

    public final int[][] getBoard() {
        return board;
    }

    public final Point getCursor() {
        return cursor;
    }

    public final Point getLastMove() {
        return lastMove;
    }

    public final boolean isComputerTurn() {
        return computerTurn;
    }

    public final boolean isGameFinished() {
        return finished;
    }

    /**
     * True once the computer has made five; BoardCanvas.paint then shows the loss.
     */
    public final boolean isResultReady() {
        return resultReady;
    }

    /**
     * The player's stone; refused outside the board, on a taken point, during the computer's turn
     * and after the end. The computer answers at once.
     */
    public final void placeStone(int row, int col) {
        if (computerTurn || finished || !new Point(row, col).isInBounds(size) || board[row][col] != 0) {
            return;
        }
        if (put(row, col, PLAYER)) {
            canvas.setStageState(3);
        } else if (!finished) {
            computerMove();
        }
    }

    /**
     * The computer's first stone goes on the centre; later ones on the empty point near the stones
     * whose lines are worth most to it and to the player. Below degree 4 a random amount, larger
     * the lower the degree, is added to each point's worth.
     */
    public final void computerMove() {
        computerTurn = true;
        Point best = new Point(size);
        if (!moves.isEmpty()) {
            int bestScore = -1;
            for (int r = 0; r < size; r++) {
                for (int c = 0; c < size; c++) {
                    if (board[r][c] != 0 || !hasNeighbour(r, c)) {
                        continue;
                    }
                    int score = lineScore(r, c, COMPUTER, OWN_FIVE) + lineScore(r, c, PLAYER, BLOCKED_FIVE)
                            + GraphicsUtil.random((4 - canvas.degree) * 1000);
                    if (score > bestScore) {
                        bestScore = score;
                        best.setPosition(r, c);
                    }
                }
            }
        }
        if (put(best.row, best.col, COMPUTER)) {
            resultReady = true;
        } else if (!finished) {
            canvas.showStatus("请下子:");
        }
        computerTurn = false;
    }

    /**
     * Takes back the player's last stone and the computer's answer to it; false when the player
     * has no stone on the board.
     */
    public final boolean undoMove() {
        int from = moves.size() - 1;
        for (; from >= 0; from--) {
            Point p = (Point) moves.elementAt(from);
            if (board[p.row][p.col] == PLAYER) {
                break;
            }
        }
        if (from < 0) {
            return false;
        }
        while (moves.size() > from) {
            Point p = (Point) moves.lastElement();
            moves.removeElementAt(moves.size() - 1);
            board[p.row][p.col] = 0;
            canvas.repaintCell(p.row, p.col);
        }
        if (moves.isEmpty()) {
            lastMove.setPosition(-1, -1);
        } else {
            lastMove.copyFrom((Point) moves.lastElement());
        }
        return true;
    }

    /**
     * Places a stone and returns whether it made five; a full board without five ends the game
     * as a draw.
     */
    private boolean put(int row, int col, int stone) {
        board[row][col] = stone;
        moves.addElement(new Point(row, col));
        lastMove.setPosition(row, col);
        canvas.repaintCell(row, col);
        for (int d = 0; d < DIRECTIONS.length; d++) {
            int dr = DIRECTIONS[d][0], dc = DIRECTIONS[d][1];
            if (1 + run(row, col, dr, dc, stone) + run(row, col, -dr, -dc, stone) >= 5) {
                finished = true;
                return true;
            }
        }
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                if (board[r][c] == 0) {
                    return false;
                }
            }
        }
        finished = true;
        canvas.setStageState(9);
        return false;
    }

    /**
     * Worth to stone of the lines through an empty point, as if that stone stood there.
     */
    private int lineScore(int row, int col, int stone, int fiveValue) {
        int score = 0;
        for (int d = 0; d < DIRECTIONS.length; d++) {
            int dr = DIRECTIONS[d][0], dc = DIRECTIONS[d][1];
            int ahead = run(row, col, dr, dc, stone);
            int behind = run(row, col, -dr, -dc, stone);
            int count = 1 + ahead + behind;
            int open = (stoneAt(row + (ahead + 1) * dr, col + (ahead + 1) * dc) == 0 ? 1 : 0)
                    + (stoneAt(row - (behind + 1) * dr, col - (behind + 1) * dc) == 0 ? 1 : 0);
            if (count >= 5) {
                score += fiveValue;
            } else if (open > 0) {
                score += LINE_VALUES[count - 1][open - 1];
            }
        }
        return score;
    }

    /**
     * How many stones of that colour follow the point in one direction, the point itself left out.
     */
    private int run(int row, int col, int dr, int dc, int stone) {
        int n = 0;
        while (stoneAt(row + (n + 1) * dr, col + (n + 1) * dc) == stone) {
            n++;
        }
        return n;
    }

    /**
     * Whether a stone stands within two points of this one, across, down or diagonally.
     */
    private boolean hasNeighbour(int row, int col) {
        for (int r = row - 2; r <= row + 2; r++) {
            for (int c = col - 2; c <= col + 2; c++) {
                if (stoneAt(r, c) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The value on the board, or -1 outside it.
     */
    private int stoneAt(int row, int col) {
        return row >= 0 && row < size && col >= 0 && col < size ? board[row][col] : -1;
    }
}
