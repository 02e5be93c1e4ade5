/*
 * Draws and drives a board game on a full-screen canvas: paint and the key and pointer handlers
 * act only in screen state 4, with stage 0 for play and stage 2 for the board under a menu, and
 * pass other states to the superclass. A game needs configure, then layoutBoard, which derives the
 * cell geometry and builds the engine; drawBoard and the input handlers then read the engine's
 * board, cursor and last move. The run loop drives input, updates, painting and frame timing until
 * running clears.
 */
package unnamed;

import dallaNex.FIRMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BoardCanvas
        extends GameCanvas {

    private FIRMIDlet midlet;
    private GameEngine engine;
    private int boardSize;
    private boolean computerFirst;
    /**
     * Stored by configure as the difficulty level.
     */
    int degree;
    private int canvasWidth;
    private int canvasHeight;
    private int boardAreaWidth;
    private int boardAreaHeight;
    private Font boardFont = Font.getDefaultFont();
    private int fontCharWidth;
    private int fontHeight;
    private int originX;
    private int originY;
    private int boardLength;
    private int cellSize;
    private int pieceSize;
    private String statusLine;
    private boolean portrait;
    private boolean colorScreen;

    public BoardCanvas(FIRMIDlet mid) {
        super(mid);

        // Full-screen mode is set before the size is read, so getWidth and getHeight report the
        // whole screen.
        setFullScreenMode(true);
        midlet = mid;
        start();
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        statusLine = "";
        portrait = true;
        // More than two colours counts as a colour screen, which picks the cursor colour in
        // drawBoard.
        colorScreen = Display.getDisplay(midlet).numColors() > 2;
    }

    public final void paint(Graphics g) {

        g.setFont(boardFont);
        switch (screenState) {
        case 4:
            // Stage 0 is live play; each frame also polls the engine and passes a ready result on
            // through setStageState(4).
            switch (stageState) {
            case 0:
                drawBoard(g);
                if (engine.isResultReady()) {
                    setStageState(4);
                }
                return;
            case 2:
                drawBoard(g);
                drawStageMenu(g);
                return;
            default:
                super.paint(g);
                return;
            }
        default:
            super.paint(g);
            break;
        }
    }

    private void drawBoard(Graphics g) {

        g.setClip(0, 0, screenWidth, screenHeight);
        // Colour values are RGB integers: this is white, and anchor 20 is TOP and LEFT.
        g.setColor(16777215);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.drawImage(gameImages[3], 0, 0, 20);
        g.setColor(16711680);
        g.drawString(statusLine, 84, 296, 20);
        g.drawImage(menuImages[22], 35, 252, 20);
        g.drawImage(gameImages[0], 106, 261, 20);
        g.drawImage(gameImages[1], 17, 261, 20);

        g.setColor(colorScreen ? 255 : 0);
        int blackStone, whiteStone;
        // Stone colours swap with who moves first, so the computer's side keeps the same colour
        // either way.
        if (computerFirst) {
            blackStone = 0;
            whiteStone = 16777215;
        } else {
            blackStone = 16777215;
            whiteStone = 0;
        }
        Point lastMove = engine.getLastMove();
        int lastRow = lastMove.row, lastCol = lastMove.col;
        for (int r = 0; r < boardSize; r++) {
            for (int c = 0; c < boardSize; c++) {
                // The newest stone flashes with the cursor: it is left out while the blink is off.
                if (r == lastRow && c == lastCol && !isBlinkOn(3)) {
                    continue;
                }
                // Board values are 0 for empty and 1 or 2 for the two sides.
                int piece = engine.getBoard()[r][c];
                if (piece == 0) {
                    continue;
                }
                // Centres the stone in its cell: with cellSize 14, pieceSize is 12, so the stone's
                // corner sits 6 pixels up and left of the cell centre.
                int x = columnCenter(c) - pieceSize / 2;
                int y = rowCenter(r) - pieceSize / 2;
                g.setColor(piece == 1 ? blackStone : whiteStone);
                if (piece == 1) {
                    g.drawImage(gameImages[0], x + 1, y + 1, 20);
                } else {
                    g.drawImage(gameImages[1], x + 1, y + 1, 20);
                }
            }
        }

        Point cursor = engine.getCursor();
        int cursorRow = cursor.row, cursorCol = cursor.col;

        // on monochrome screens the cursor takes the opposite colour of the stone under it
        int cursorColor;
        if (colorScreen) {
            cursorColor = 16711680;
        } else {
            cursorColor = 0;
            switch (engine.getBoard()[cursorRow][cursorCol]) {
            case 1:
                cursorColor = whiteStone;
                break;
            case 2:

                cursorColor = blackStone;
                break;
            case 0:
            default:
            }
        }

        g.setColor(cursorColor);
        // The cursor is anchored 3 pixels up and left of the cell centre, and its image a further
        // 2.
        int cursorX = columnCenter(cursorCol) - 3;
        int cursorY = rowCenter(cursorRow) - 3;
        if (isBlinkOn(3)) {
            g.drawImage(gameImages[2], cursorX - 2, cursorY - 2, 20);
        }

        // animTick counts 0 to 20 and then wraps to 0.
        if (++animTick > 20) {
            animTick = 0;
        }
        g.drawImage(gameImagesH[portraitIndex], 124, 252, 20);
        g.drawImage(menuImages[25], 65, 262, 20);
        GraphicsUtil.drawRegion(g, 0, nameRow * 11, 35, 11, 163, 254, 0, menuImages[14]);
        GraphicsUtil.drawRegion(g, 36, nameRow * 11, 49, 11, 163, 270, 0, menuImages[14]);
    }

    /**
     * Gives the pixel x of a column's centre; with originX 15 and cellSize 14, column 2 gives 15 +
     * 28 + 7 = 50.
     */
    private int columnCenter(int col) {
        return originX + col * cellSize + cellSize / 2;
    }

    /**
     * Same as columnCenter but along y, using the fixed originY.
     */
    private int rowCenter(int row) {
        return originY + row * cellSize + cellSize / 2;
    }

    protected final void keyPressed(int key) {
        switch (screenState) {
        case 4:
            switch (stageState) {
            case 0:
                // Input is ignored while the computer is thinking or once the game is over.
                if (engine.isComputerTurn() || engine.isGameFinished()) {
                    return;
                }
                int size = boardSize;
                Point cursor = engine.getCursor();
                int row = cursor.row;
                int col = cursor.col;
                // The old cursor cell is repainted before the move and the new one after, so both
                // refresh.
                repaintCell(row, col);
                if (getGameAction(key) == LEFT || key == KEY_NUM4) {
                    col--;
                    // Movement wraps around the edges: left from column 0 goes to column size - 1.
                    if (col < 0) {
                        col = size - 1;
                    }
                    cursor.setPosition(row, col);
                    repaintCell(row, col);
                    return;
                } else if (getGameAction(key) == RIGHT || key == KEY_NUM6) {
                    col++;
                    if (col >= size) {
                        col = 0;
                    }
                    cursor.setPosition(row, col);
                    repaintCell(row, col);
                    return;
                } else if (getGameAction(key) == UP || key == KEY_NUM2) {
                    row--;
                    if (row < 0) {
                        row = size - 1;
                    }
                    cursor.setPosition(row, col);
                    repaintCell(row, col);
                    return;
                } else if (getGameAction(key) == DOWN || key == KEY_NUM8) {
                    row++;
                    if (row >= size) {
                        row = 0;
                    }
                    cursor.setPosition(row, col);
                    repaintCell(row, col);
                    return;
                } else if (getGameAction(key) == FIRE || key == KEY_NUM5) {
                    // The engine decides whether the cell is a legal move.
                    engine.placeStone(row, col);
                    return;
                } else if (key == -7) {
                    // This code opens the stage menu, which paint then draws over the board in
                    // stage 2.
                    setPhase(0);
                    setStageState(2);
                    return;
                } else if (key == -6) {
                    // This code asks the engine to take back a move and shows a status message
                    // when it refuses.
                    if (!engine.undoMove()) {
                        showStatus("不能悔棋!");
                    }
                }
                return;
            default:
                super.keyPressed(key);
                return;
            }
        default:
            super.keyPressed(key);
        }
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        // taps in the bottom-left and bottom-right corners act as the soft keys
        if (screenState == 4) {
            if (!engine.isComputerTurn() && !engine.isGameFinished()) {
                // Pixel coordinates become cells by integer division of the offset from the board
                // origin.
                int row = (y - originY) / cellSize;
                int col = (x - originX) / cellSize;
                engine.placeStone(row, col);
            }
            // Corner taps are checked after any board tap, so a tap reaching both paths is handled
            // by both.
            if (x > 0 && x < 40 && y > screenHeight - 20 && y < screenHeight) {
                keyPressed(-6);
                return;
            }
            if (x > screenWidth - 40 && (x < screenWidth) & (y > screenHeight - 20) && y < screenHeight) {
                keyPressed(-7);
                return;
            }
            return;
        }

        if (x > 0 && x < 40 && y > screenHeight - 20 && y < screenHeight) {
            keyPressed(-6);
            return;
        }
        if (x > screenWidth - 40 && (x < screenWidth) & (y > screenHeight - 20) && y < screenHeight) {
            keyPressed(-7);
        }
    }

    public final void configure(int boardSize, boolean computerFirst, int degree) {
        this.boardSize = boardSize;
        this.computerFirst = computerFirst;
        this.degree = degree;

        System.out.println("boardSize =" + boardSize + ",isComputerFirst  =" + computerFirst + ",degree = " + degree);
    }

    public final boolean layoutBoard() {
        boardFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
        // The width of one character decides the status column in landscape, and the font height
        // decides the status row in portrait.
        fontCharWidth = boardFont.charWidth('\u68cb');
        fontHeight = boardFont.getHeight();
        portrait = canvasHeight > canvasWidth;
        if (portrait) {
            boardAreaWidth = 210;
            boardAreaHeight = canvasHeight - fontHeight;
        } else {
            boardAreaWidth = canvasWidth - fontCharWidth;
            boardAreaHeight = canvasHeight;
        }
        // The board takes the shorter side of its area, then rounds down to a whole number of
        // cells: a 240x320 canvas with 16-pixel font gives an area of 210 by 304, boardLength 210,
        // and with 15 cells a cellSize of 14 and originX (240 - 210) / 2 = 15.
        boardLength = boardAreaWidth > boardAreaHeight ? boardAreaHeight : boardAreaWidth;
        cellSize = boardLength / boardSize;
        boardLength = cellSize * boardSize;
        System.out.println("boardLength = " + boardLength);
        originX = (canvasWidth - boardLength) / 2;
        originY = 19;
        pieceSize = cellSize - 2;
        // A new engine replaces any earlier one, so each call starts a fresh game.
        engine = new GameEngine(this, boardSize);
        // When the computer moves first, it plays right away; otherwise the player is prompted.
        if (computerFirst) {
            engine.computerMove();
        } else {
            showStatus("请下子:");
        }
        repaint();
        return true;
    }

    public final void showStatus(String pb) {

        showStatusArea(pb, 0, 3);
    }

    /**
     * Stores the text and repaints only the status strip: a row of font height across the top in
     * portrait, or a column one character wide right of the board in landscape.
     */
    public final void showStatusArea(String text, int align, int anchor) {

        statusLine = text;
        int x, y, w, h;
        y = 0;
        if (portrait) {
            x = 0;
            w = canvasWidth;
            h = fontHeight;
        } else {
            x = boardAreaWidth;
            w = fontCharWidth;
            h = canvasHeight;
        }
        repaint(x, y, w, h);
    }

    /**
     * Repaints a square two cells wide that starts one cell up and left, covering the given cell
     * and its upper-left neighbours.
     */
    public final void repaintCell(int row, int col) {
        int x = originX + (col - 1) * cellSize;
        int y = originY + (row - 1) * cellSize;
        int width = cellSize << 1;
        repaint(x, y, width, width);
    }

    /**
     * Each frame handles input, updates, paints synchronously and ticks, then sleeps for what is
     * left of TARGET_FRAME_TIME, or 1 ms if the frame overran.
     */
    public final void run() {
        while (running) {
            try {
                long frameStart = System.currentTimeMillis();
                handleInput();
                update();
                repaint();
                serviceRepaints();
                tick();
                long elapsed = System.currentTimeMillis() - frameStart;
                Thread.yield();
                if (elapsed < TARGET_FRAME_TIME) {
                    Thread.sleep(TARGET_FRAME_TIME - elapsed);
                } else {
                    Thread.sleep(1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        exit();
    }

    protected final void hideNotify() {
        super.hideNotify();
    }

    protected final void showNotify() {
        super.showNotify();
    }
}
