package unnamed;

/**
 * Defaults: 15 lives, sound enabled, play starting from level 1.
 */
public final class GameSettings {
  public int maxLives = 15;
  
  public boolean soundOn = true;
  
  public int startLevel = 1;
}
