/*
 * Holds the display, the board canvas and the game settings, shows the canvas on start, and starts
 * a game by passing the settings to the canvas before it lays out the board.
 */
package dallaNex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BoardCanvas;
import unnamed.GameSettings;

public class FIRMIDlet
    extends MIDlet
{
	private Display display;
	private BoardCanvas gameCanvas;
	
	private GameSettings config;
	/**
	 * Set by the constructor, so it holds the running instance from creation on.
	 */
	public static MIDlet midlet = null;
	public FIRMIDlet()
	{
		midlet = this;
	    display = Display.getDisplay(this);
	    gameCanvas = new BoardCanvas(this);
	    config = new GameSettings();
	}

	public void startApp() {
	    display.setCurrent(gameCanvas);
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {}
	/**
	 * configure must run before layoutBoard, which sizes the board and builds the engine.
	 */
	public final void startGame(int difficLevel)
	{
		// The chosen level overwrites the stored start level, so later games reuse it.
		config.startLevel = difficLevel;
		gameCanvas.configure(config.boardSize,config.computerFirst,config.startLevel);
		gameCanvas.layoutBoard();
	}
}
