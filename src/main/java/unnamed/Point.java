/*
 * Holds a mutable row and column pair for board cells, such as the cursor and last move.
 */
package unnamed;

public final class Point {
    public int row, col;

    public Point() {
        this.row = 0;
        this.col = 0;
    }

    public Point(int row, int col) {
        this.row = row;
        this.col = col;
    }

    /**
     * Starts at the centre cell: a size of 15 gives row and column 7.
     */
    public Point(int boardSize) {
        int mid = boardSize / 2;
        row = mid;
        col = mid;
    }

    public final void setPosition(int r, int c) {
        row = r;
        col = c;
    }

    public final void copyFrom(Point other) {
        this.row = other.row;
        this.col = other.col;
    }

    /**
     * Checks both coordinates against the same square size.
     */
    public final boolean isInBounds(int boardLength) {
        return row >= 0 && row < boardLength && col >= 0 && col < boardLength;
    }
}
