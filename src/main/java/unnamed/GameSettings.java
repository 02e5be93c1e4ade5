package unnamed;

/**
 * Defaults: a 15 by 15 board, the computer moving first, play starting from level 1.
 */
public final class GameSettings {
  public int boardSize = 15;
  
  public boolean computerFirst = true;
  
  public int startLevel = 1;
}
