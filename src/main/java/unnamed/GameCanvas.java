/*
 * Runs the game's whole display on one MIDP Canvas, driven by a thread that calls handleInput,
 * update and repaint about every 80 ms. Each of these switches on screenState, which covers the
 * logo, a two-choice music screen, the title, the menus, a stage, the pause and the loading
 * screen; menuState, stageState and phase pick the sub-screen. Transitions go through changeState,
 * enterState, setMenuState, setStageState and setPhase, which load images or wrap text before the
 * new state is stored. Entering a stage is deferred: changeState(4) shows the loading screen, and
 * updateLoading calls enterState once the GcWorker finishes. Mode 0 plays tiers of the LevelData
 * tree and saves progress, while mode 1 picks any of 15 levels from a grid.
 */
package unnamed;

import dallaNex.FIRMIDlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

   /**
    * Top-level screen: 0 logo, 1 music choice, 2 title, 3 menus (see menuState), 4 stage (see
    * stageState), 5 pause, 6 loading. The frame loop, hideNotify and updateLoading all read and
    * write it.
    */
   static int screenState = 0;
   /**
    * Sub-screen inside screen 3: 0 main menu, 1 mode menu, 2 continue prompt, 3 settings, 4 help,
    * 5 about, 6 exit screen, 11 level select, 12 progress. Only setMenuState writes it.
    */
   private static int menuState = 0;
   /**
    * Holds the level rows and the tier arrays dataOne, dataTwo and dataThree that drawProgress and
    * the start logic index into, and also loads and saves the game.
    */
   private LevelData upgradeTree = new LevelData(this);
   private int scrollOffset = 0;
   private int visibleLines;
   /**
    * Columns [3] and [1] of the row chosen when a stage starts; in menu state 12 they keep their
    * old values when level is 3 or more.
    */
   int portraitIndex, nameRow;
   /**
    * 0 is the saved tier progression and 1 is free level select; it decides where the win, loss
    * and draw timers send the player.
    */
   private int gameMode = 0;
   /**
    * Current tier in mode 0, 0 to 3; it controls how many tiers drawProgress shows and which entry
    * menu state 12 starts.
    */
   int level = 0;

   /**
    * Sub-screen inside screen 4: 0 play, 2 in-stage menu (see phase), 3 win, 4 loss, 6 a dialog
    * screen, 9 the draw result.
    */
   static int stageState = 0;
   /**
    * Sub-screen of the in-stage menu: 0 the four-item list, 3 settings, 4 help, 6 the prompt to
    * return to the main menu.
    */
   private static int phase = 0;
   private FIRMIDlet midlet;
   private LogoScreen logoScreen;
   private static MusicPlayer music;
   private static FallingSprite[] particles;
   /**
    * Bit of the latest key pressed, or 0; takeKey consumes it so a press acts once, and
    * keyReleased clears it.
    */
   private static int pressedKeys;
   private static int heldKeys;
   private static int seenKeys;
   /**
    * Shared by every menu list: the main menu uses 0-5, the mode menu 0-1 and the stage menu 0-3,
    * so each entry point resets it through setMenuState or enterState.
    */
   private static int menuCursor;
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Loop flag for run; clearing it ends the thread, which then destroys the MIDlet.
    */
   public static boolean running;
   /**
    * Tells changeState and enterState whether to start music; the volume controls can turn it on
    * when the volume is raised above 0.
    */
   private static boolean musicOn;
   private static Font font;
   private static int frameCounter;
   /**
    * Option on the music choice screen, 0 or 1; enterState(2) reads it again and sets music on or
    * off to match.
    */
   static int menuSelection = 1;
   /**
    * Horizontal and vertical steps handed to each new falling sprite; x is negative and y
    * positive, so the sprites fall down and to the left.
    */
   private int[] driftX = new int[]{-2, -4, -1, -6, -8};
   private int[] driftY = new int[]{2, 4, 1, 6, 8};
   /**
    * Source rectangles in menuImages[24] as {x, y, width, height}; the draw code reads only [1]
    * and [3], so the three titles sit in rows 18 px apart.
    */
   private int[] settingsTitle;
   private int[] helpTitle;
   private int[] aboutTitle;
   /**
    * Both true means no fade is running; clearing fadeOutDone starts the dark-out, and drawFade
    * then runs the fade-in by itself.
    */
   private boolean fadeOutDone;
   private boolean fadeInDone;
   private byte fadeMenuState;
   private int fadeInAlpha;
   private int fadeOutAlpha;
   /**
    * On the exit screen opened from item 5, false shows the quit question and true shows the page
    * that follows it.
    */
   private static boolean exitAllowed;
   /**
    * Advanced once per paint by the title and help screens; isBlinkOn reads it for blinking.
    */
   static int animTick;
   private int cursorIndex;
   /**
    * Blink cycle for the level-select cursor: cursorFrames steps 0,0,1,1 through cursorOffsets, so
    * the cursor source alternates between x 0 and x 36 every two paints.
    */
   private int[] cursorOffsets;
   private int[] cursorFrames;
   private int cursorFrame;
   /**
    * Frame counters for the win, loss and draw results; update counts them up and paint waits for
    * each to pass 10 before drawing the result.
    */
   private int winTimer;
   private int lossTimer;
   private int drawTimer;
   /**
    * Screen that was showing when hideNotify paused the game, so updatePause knows where to go
    * back.
    */
   private int lastScreen;
   private static String statusText = "";
   private static int saveSlot = 0;
   private static int saveCount = 0;
   private static int dialogIndex = 0;
   private static boolean dialogOpen = false;
   private static int dialogCount = 0;
   private static String[] dialogLines = new String[20];
   /**
    * loadProgress runs 0-200 on the loading screen and grows by loadStep each frame; updateLoading
    * resets both after the load ends.
    */
   private static int loadProgress;
   private static int loadStep;
   private static String[] menuLines;
   private static String[] infoLines;
   /**
    * Image caches filled lazily by index; a null slot means not loaded, which the null checks
    * before each load rely on.
    */
   static Image[] menuImages;
   static Image[] gameImages;
   static Image[] gameImagesH;

   static {
      // Thirty sprite slots are shared by every screen that shows falling sprites; they are
      // recreated on each such screen change.
      music = new MusicPlayer();
      particles = new FallingSprite[30];
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      frameCounter = 0;
      loadProgress = 0;
      loadStep = 10;
      menuImages = new Image[70];
      gameImages = new Image[12];
      gameImagesH = new Image[15];
   }

   /**
    * Starts at the logo screen. screenHeight is fixed at 320 while the width comes from the
    * device, and the menu layout uses fixed y values such as 298 that assume that height.
    */
   public GameCanvas(FIRMIDlet midlet) {

      this.logoScreen = new LogoScreen();
      this.settingsTitle = new int[]{0, 0, 71, 18};
      this.helpTitle = new int[]{0, 18, 71, 18};
      this.aboutTitle = new int[]{0, 36, 71, 17};
      this.fadeOutDone = true;
      this.fadeInDone = true;
      this.fadeInAlpha = 255;
      this.fadeOutAlpha = 0;
      this.cursorIndex = 0;
      this.cursorOffsets = new int[]{0, 36};
      this.cursorFrames = new int[]{0, 0, 1, 1};
      this.cursorFrame = 0;
      this.winTimer = 0;
      this.lossTimer = 0;
      this.drawTimer = 0;
      this.lastScreen = 0;
      this.midlet = midlet;
      changeState(0);
      screenWidth = this.getWidth();
      screenHeight = 320;
   }

   /**
    * Sets running before the thread starts, so run's loop test passes on its first check.
    */
   public final void start() {
      System.out.println("<start thread>");
      running = true;
      (new Thread(this)).start();
   }

   /**
    * Entry point for screen changes. State 4 is handled here and never reaches enterState
    * directly; the rest go straight to enterState. Any exception is caught and logged, so a failed
    * image load leaves the state half set up but does not stop the loop.
    */
   public static void changeState(int state) {
      try {
         System.out.println("<change state:" + state + ">");
         switch (state) {
            case 4:
               // Swaps the menu track 0 for the game track 1 before the load starts. If a GcWorker
               // is still running, screenState is not changed.
               music.stop(0);
               if (musicOn) {
                  music.play(1);
                  music.setVolume(1, music.volume);
               }

               // the game state is entered through the loading screen
               if (!GcWorker.running) {
                  (new GcWorker()).requestGc(state);
                  screenState = 6;
               }
               return;
            default:
               enterState(state);
         }
      } catch (Exception e) {
         System.out.println("changeState error");
      }

   }

   /**
    * Stores screenState first and then sets up that screen. States 0, 1 and 5 need nothing more,
    * and state 4 only resets the stage menu cursor.
    */
   private static void enterState(int state) {
      screenState = state;
      switch (state) {
         case 0:
            return;
         case 1:
            return;
         case 2:
            // Repeats the music choice made on screen 1: option 0 starts track 0 and sets musicOn,
            // option 1 mutes track 0.
            switch (menuSelection) {
               case 0:
                  music.play(0);
                  music.setVolume(0, music.volume);
                  musicOn = true;
                  (new GcWorker()).requestGc(state);
                  break;
               case 1:
                  musicOn = false;
                  music.setVolume(0, 0);
                  (new GcWorker()).requestGc(state);
            }

            // Fresh sprite objects replace the old ones, so every slot starts out unused.
            FallingSprite.loadImages();

            for (int i = 0; i < particles.length; ++i) {
               particles[i] = new FallingSprite();
            }

            menuImages[0] = GraphicsUtil.loadImage("/res/menu/0.png");
            menuImages[1] = GraphicsUtil.loadImage("/res/menu/1.png");
            menuImages[2] = GraphicsUtil.loadImage("/res/menu/2.png");
            break;
         case 3:
            // Main menus play track 0, so the game track is stopped before the menu track starts.
            music.stop(1);
            if (musicOn) {
               music.play(0);
               music.setVolume(0, music.volume);
            }

            FallingSprite.loadImages();

            for (int i = 0; i < particles.length; ++i) {
               particles[i] = new FallingSprite();
            }

            // Each image loads only while its slot is still null, so coming back to the menus
            // again does not reload what is already cached.
            if (menuImages[3] == null) {
               menuImages[3] = GraphicsUtil.loadImage("/res/menu/3.png");
            }

            if (menuImages[4] == null) {
               menuImages[4] = GraphicsUtil.loadImage("/res/menu/4.png");
            }

            if (menuImages[5] == null) {
               menuImages[5] = GraphicsUtil.loadImage("/res/menu/5.png");
            }

            if (menuImages[6] == null) {
               menuImages[6] = GraphicsUtil.loadImage("/res/menu/6.png");
            }

            if (menuImages[10] == null) {
               menuImages[10] = GraphicsUtil.loadImage("/res/menu/10.png");
            }

            if (menuImages[11] == null) {
               menuImages[11] = GraphicsUtil.loadImage("/res/menu/11.png");
            }

            if (menuImages[12] == null) {
               menuImages[12] = GraphicsUtil.loadImage("/res/menu/12.png");
            }

            if (menuImages[13] == null) {
               menuImages[13] = GraphicsUtil.loadImage("/res/menu/13.png");
            }

            if (menuImages[17] == null) {
               menuImages[17] = GraphicsUtil.loadImage("/res/menu/17.png");
            }

            if (menuImages[18] == null) {
               menuImages[18] = GraphicsUtil.loadImage("/res/menu/18.png");
            }

            if (menuImages[19] == null) {
               menuImages[19] = GraphicsUtil.loadImage("/res/menu/19.png");
            }

            if (menuImages[20] == null) {
               menuImages[20] = GraphicsUtil.loadImage("/res/menu/20.png");
            }

            if (menuImages[21] == null) {
               menuImages[21] = GraphicsUtil.loadImage("/res/menu/21.png");
            }

            if (menuImages[22] == null) {
               menuImages[22] = GraphicsUtil.loadImage("/res/menu/22.png");
            }

            if (menuImages[24] == null) {
               menuImages[24] = GraphicsUtil.loadImage("/res/menu/24.png");
            }

            if (menuImages[25] == null) {
               menuImages[25] = GraphicsUtil.loadImage("/res/menu/25.png");
            }

            if (menuImages[26] == null) {
               menuImages[26] = GraphicsUtil.loadImage("/res/menu/26.png");
            }

            if (menuImages[27] == null) {
               menuImages[27] = GraphicsUtil.loadImage("/res/menu/27.png");
            }

            if (menuImages[29] == null) {
               menuImages[29] = GraphicsUtil.loadImage("/res/menu/29.png");
            }

            if (menuImages[30] == null) {
               menuImages[30] = GraphicsUtil.loadImage("/res/menu/30.png");
            }

            if (menuImages[31] == null) {
               menuImages[31] = GraphicsUtil.loadImage("/res/menu/31.png");
            }

            if (menuImages[32] == null) {
               menuImages[32] = GraphicsUtil.loadImage("/res/menu/32.png");
            }

            if (menuImages[33] == null) {
               menuImages[33] = GraphicsUtil.loadImage("/res/menu/33.png");
            }
            break;
         case 4:
            // Every way into a stage starts its menu at the first item.
            menuCursor = 0;
            break;
         default:
            return;
      }
   }

   /**
    * Loads what the target sub-screen draws and only then stores menuState, so the draw and input
    * code for a state always find its images or wrapped lines ready. drawFade also calls it from
    * inside paint.
    */
   private void setMenuState(int state) {
      switch (state) {
         case 0:
            menuCursor = 0;
            break;
         case 1:
            if (menuImages[7] == null) {
               menuImages[7] = GraphicsUtil.loadImage("/res/menu/7.png");
            }

            if (menuImages[8] == null) {
               menuImages[8] = GraphicsUtil.loadImage("/res/menu/8.png");
            }

            if (menuImages[9] == null) {
               menuImages[9] = GraphicsUtil.loadImage("/res/menu/9.png");
            }

            menuCursor = 0;
            break;
         case 2:
         case 3:
         case 6:
         case 9:
         case 10:
         case 7:
         case 8:
         default:
            break;
         case 4:
            // Help opens at the top with six lines visible; the text is wrapped 75 px narrower
            // than the screen.
            this.scrollOffset = 0;
            this.visibleLines = HELP_TEXT_VISIBLE_LINES;
            menuLines = wrapText(GraphicsUtil.helpText, font, screenWidth - 75);
            break;
         case 5:
            // About text wraps to the screen width less 20 px and is shown in full without
            // scrolling.
            infoLines = wrapText(GraphicsUtil.aboutText, font, screenWidth - 20);
            break;
         case 11:
            // Level select and the progress screen both restart the falling sprites; the progress
            // screen also needs the gameImagesH set for its tier icons.
            FallingSprite.loadImages();

            for (int i = 0; i < particles.length; ++i) {
               particles[i] = new FallingSprite();
            }

            if (menuImages[10] == null) {
               menuImages[10] = GraphicsUtil.loadImage("/res/menu/10.png");
            }

            if (menuImages[13] == null) {
               menuImages[13] = GraphicsUtil.loadImage("/res/menu/13.png");
            }

            if (menuImages[14] == null) {
               menuImages[14] = GraphicsUtil.loadImage("/res/menu/14.png");
            }

            if (menuImages[15] == null) {
               menuImages[15] = GraphicsUtil.loadImage("/res/menu/15.png");
            }
            break;
         case 12:
            loadGameImagesH();

            FallingSprite.loadImages();

            for (int i = 0; i < particles.length; ++i) {
               particles[i] = new FallingSprite();
            }

            if (menuImages[14] == null) {
               menuImages[14] = GraphicsUtil.loadImage("/res/menu/14.png");
            }

            if (menuImages[16] == null) {
               menuImages[16] = GraphicsUtil.loadImage("/res/menu/16.png");
            }
      }

      menuState = state;
   }

   /**
    * Cases fall through, so every state, including 3, ends by storing stageState.
    */
   public final void setStageState(int state) {
      // Win (3) is the only state with side effects. Loss, draw and the others just get stored.
      switch (state) {
         case 3:
            // In mode 0, clearing a stage advances level and caps it at 3: 2 becomes 3, and 3
            // stays 3. Then the next tier of the tree is set up.
            if (this.gameMode == 0) {
               ++this.level;
               if (this.level > 2) {
                  this.level = 3;
               }

               // Saving right after the level changes means a later loadGame resumes at the new
               // tier.
               this.upgradeTree.initLevel(7, 15, this.level);
               this.upgradeTree.saveGame(this.level);
            }
         default:
            stageState = state;
      }
   }

   /**
    * Help inside a stage rewraps the text, but scrollOffset keeps whatever value it had, so the
    * help reopens where it was last scrolled.
    */
   public final void setPhase(int newPhase) {
      switch (newPhase) {
         case 4:
            this.visibleLines = HELP_TEXT_VISIBLE_LINES;
            menuLines = wrapText(GraphicsUtil.helpText, font, screenWidth - 75);
      }

      phase = newPhase;
   }

   /**
    * Runs each frame on the loading screen. Progress rises by loadStep; once the GcWorker has
    * finished, the step also grows by 2 a frame. With step 10 and the worker done, the values run
    * 10, 22, 36, 52 and so on until the bar is full.
    */
   private void updateLoading() {
      try {
         System.gc();
         loadProgress += loadStep;
         if (!GcWorker.running) {
            loadStep = loadStep + 2;
         }

         // At 200 with the worker still busy, the last step is taken back, so the bar waits just
         // short of full until the worker is done.
         if (loadProgress >= 200) {
            loadProgress = 200;
            if (!GcWorker.running) {
               // The full bar is painted and held for half a second before the requested screen is
               // entered.
               this.repaint();
               this.serviceRepaints();

               try {
                  Thread.sleep(500L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               try {
                  // A pause that came meanwhile keeps its screen; resuming returns to loading,
                  // which then enters the request.
                  synchronized (this) {
                     if (screenState == 6) {
                        enterState(GcWorker.request);
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // Save and dialog fields are reset and the counters go back to 10 and 0, so the
               // next loading screen starts empty.
               saveSlot = 0;
               saveCount = 0;
               dialogIndex = 0;
               dialogOpen = false;
               dialogCount = 0;
               dialogLines = new String[20];
               System.gc();
               loadProgress = 0;
               loadStep = 10;
            } else {
               loadProgress -= loadStep;
            }
         }

         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws the background, a bar frame centred above the bottom, and the filled segments.
    */
   private static void drawLoading(Graphics graphics) {
      try {
         graphics.setFont(font);
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.drawImage(menuImages[18], 0, 0, 20);
         // Every 9 px segment stands for about 11 progress points: 100 gives 9 segments and 200
         // gives 18, the cap.
         int segments = 90 * loadProgress / 1000;
         int barY = screenHeight - 20;
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.drawImage(menuImages[26], screenWidth >> 1, barY - 6, 17);
         if (segments > 18) {
            segments = 18;
         }

         for (int i = 0; i < segments; ++i) {
            // Segments start 8 px inside the frame's left edge and sit 9 px apart.
            graphics.drawImage(menuImages[27], (screenWidth - menuImages[26].getWidth()) / 2 + 8 + i * 9, barY - 1, 20);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * A game in progress resumes by setting screenState directly, because changeState(4) would
    * route through loading and enter the stage again. Track 1 is restarted since hideNotify
    * stopped both tracks. Other screens resume through changeState, which re-enters their state;
    * the main menu, for example, restarts track 0. A pause during loading makes the request
    * again, so the game it enters starts track 1.
    */
   private void updatePause() {
      // Only key bit 16, from key 5 or the FIRE action, leaves the pause screen; clearKeys then
      // drops any other bits still set.
      if (takeKey(16)) {
         if (this.lastScreen == 4) {
            screenState = 4;
            if (musicOn) {
               music.play(1);
               music.setVolume(1, music.volume);
            }
         } else {
            changeState(this.lastScreen == 6 ? GcWorker.request : this.lastScreen);
         }

         clearKeys();
      }

   }

   /**
    * Input for a running stage. Bit 4096 from play opens the stage menu, whose phases are handled
    * here; the result screens take only the back bit or nothing.
    */
   private void updateStage() {
      switch (stageState) {
         case 0:
            if (takeKey(4096)) {
               this.setStageState(2);
               this.setPhase(0);
            }
            break;
         case 1:
         default:
            break;
         case 2:
            switch (phase) {
               case 0:
                  if (takeKey(1) || takeKey(4)) {
                     // Up or left moves up and right or down moves down, wrapping around the four
                     // items: 0 wraps to 3 and 3 to 0.
                     menuCursor = menuCursor > 0 ? menuCursor - 1 : 3;
                     break;
                  } else if (takeKey(2) || takeKey(8)) {
                     menuCursor = menuCursor < 3 ? menuCursor + 1 : 0;
                     break;
                  } else if (takeKey(16) || takeKey(4096)) {
                     // Items in order: resume play, settings, help, and the prompt to return to
                     // the main menu.
                     switch (menuCursor) {
                        case 0:
                           this.setStageState(0);
                           break;
                        case 1:
                           this.setPhase(3);
                           break;
                        case 2:
                           this.setPhase(4);
                           break;
                        case 3:
                           this.setPhase(6);
                     }
                  } else if (takeKey(8192)) {
                     this.setStageState(0);
                  }
                  break;
               case 1:
                  break;
               case 2:
                  break;
               case 3:
                  // Volume moves by 16 on both tracks together. Up and down are consumed without
                  // effect.
                  if (takeKey(8192)) {
                     this.setPhase(0);
                  } else if (takeKey(1) || takeKey(2)) {
                     break;
                  } else if (takeKey(4)) {
                     int volume = music.volume - 16;
                     music.setVolume(0, volume);
                     music.setVolume(1, volume);
                  } else if (takeKey(8)) {
                     int volume = music.volume + 16;
                     music.setVolume(0, volume);
                     music.setVolume(1, volume);
                     // Raising the volume while music is off turns it on with the game track 1,
                     // where the main menu settings start track 0.
                     if (!musicOn && music.volume > 0) {
                        musicOn = true;
                        music.play(1);
                     }
                  }
                  break;
               case 4:
                  if (takeKey(1)) {
                     // Scrolling is bounded by clampStep between 0 and the line count minus the
                     // visible lines.
                     this.scrollOffset = clampStep(this.scrollOffset, 0, menuLines.length - this.visibleLines, 1);
                     break;
                  } else if (takeKey(2)) {
                     this.scrollOffset = clampStep(this.scrollOffset, 0, menuLines.length - this.visibleLines, 2);
                     break;
                  } else if (takeKey(8192)) {
                     this.setPhase(0);
                     break;
                  }
                  break;
               case 5:
                  break;
               case 6:
                  // Confirming leaves the stage: the menu state is reset first so changeState(3)
                  // lands on the main menu.
                  if (takeKey(16) || takeKey(4096)) {
                     this.setMenuState(0);
                     changeState(3);
                  } else if (takeKey(8192)) {
                     this.setPhase(0);
                  }
            }
            break;
         case 3:
            // On the win screen, bit 8192 goes straight to the main menu without waiting for the
            // win timer.
            if (takeKey(8192)) {
               this.setMenuState(0);
               changeState(3);
            }
            break;
         case 4:
            break;
         case 5:
            break;
         case 6:
            if (takeKey(16)) {
               this.updateDialog();
            }
            break;
         case 7:
         case 8:
         case 9:
      }

   }

   /**
    * Keys 1 and 4 step down to a floor of 0; keys 2 and 8 step up to max. With 10 help lines and 6
    * visible, max is 4, and pressing down at 4 stays at 4.
    */
   private static int clampStep(int value, int min, int max, int key) {
      switch (key) {
         case 1:
         case 4:
            value = value > 0 ? value - 1 : 0;
            break;
         case 2:
         case 8:
            value = value < max ? value + 1 : max;
      }

      return value;
   }

   /**
    * Mode menu with two items. The selection image and one 24 px band of menuImages[7] mark the
    * chosen item; band y 0 is for item 0 and y 50 for item 1.
    */
   private static void drawModeMenu(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(menuImages[13], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(menuImages[11], 10, 298, 20);
      graphics.drawImage(menuImages[12], 205, 298, 20);
      graphics.drawImage(menuImages[32], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.setColor(16776960);
      if (menuCursor == 0) {
         GraphicsUtil.drawRegion(graphics, 0, 0, menuImages[9].getWidth(), menuImages[9].getHeight(), 44, 115 + menuCursor * 50, 0, menuImages[9]);
         GraphicsUtil.drawRegion(graphics, 0, 0, menuImages[7].getWidth(), TEXT_LINE_HEIGHT, 71, 124, 0, menuImages[7]);
      } else {
         GraphicsUtil.drawRegion(graphics, 0, 0, menuImages[9].getWidth(), menuImages[9].getHeight(), 44, 164 + menuCursor, 0, menuImages[9]);
         GraphicsUtil.drawRegion(graphics, 0, 50, menuImages[7].getWidth(), TEXT_LINE_HEIGHT, 71, 174, 0, menuImages[7]);
      }

      for (int i = 0; i < particles.length; ++i) {
         if (particles[i].pieceIndex != -1) {
            particles[i].draw(graphics);
         }
      }

   }

   /**
    * Continue prompt drawn over the shared background, with two choice labels at the bottom left
    * and right.
    */
   private static void drawContinuePrompt(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(menuImages[13], screenWidth >> 1, screenHeight >> 1, 3);
      GraphicsUtil.drawBorderedString("\u662f\u5426\u7ee7\u7eed\u4e0a\u6b21", (screenWidth >> 1) - 55, 112, 16711680, 16776960, graphics);
      graphics.setColor(16777215);
      graphics.drawString("\u662f", 40, screenHeight - 98, 36);
      graphics.drawString("\u5426", screenWidth - 40, screenHeight - 98, 40);

      for (int i = 0; i < particles.length; ++i) {
         if (particles[i].pieceIndex != -1) {
            particles[i].draw(graphics);
         }
      }

   }

   /**
    * Each frame tries up to 20 spawns, each taking the first free slot, so in one frame at most 20
    * of the 30 slots are refilled. New sprites start 20 px above the top, from the middle of the
    * screen rightwards.
    */
   private void updateParticles() {
      for (int n = 0; n < 20; ++n) {
         int free;
         if ((free = findFreeParticle(particles)) >= 0) {
            particles[free].init(0, 0, (screenWidth >> 1) + GraphicsUtil.random(screenWidth), -20, this.driftX[GraphicsUtil.random(this.driftX.length - 1)], this.driftY[GraphicsUtil.random(this.driftY.length - 1)]);
         }
      }

      for (int i = 0; i < particles.length; ++i) {
         // A sprite is freed only when it is both left of the screen and below it.
         if (particles[i].pieceIndex != -1 && particles[i].originX < 0 && particles[i].originY > screenHeight) {
            particles[i].pieceIndex = -1;
         }
      }

   }

   /**
    * Settings screen: title band from menuImages[24] row 0, the bar frame and a fill that shows
    * the volume.
    */
   private void drawSettings(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(menuImages[29], 119, 54, 20);
      graphics.drawImage(menuImages[13], 8, 91, 20);
      graphics.drawImage(menuImages[12], 205, 298, 20);
      GraphicsUtil.drawRegion(graphics, 0, 0, menuImages[24].getWidth(), this.settingsTitle[3], 139, 59, 0, menuImages[24]);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      // Centres the bar frame; the shift has lower precedence than the minus sign, so the whole
      // difference is halved.
      int barX = (screenWidth - menuImages[20].getWidth() >> 1);
      graphics.drawImage(menuImages[20], barX, screenHeight - 171, 20);

      for (int i = 0; i <= 5; ++i) {
         // Draws six strips of growing width over the same spot, so the widest (i = 5) is what
         // shows. With volume 39 and a 100 px fill image: 39*100/390 = 10, times 5, gives 50 px,
         // half the bar.
         GraphicsUtil.drawRegion(graphics, 0, 0, music.volume * menuImages[21].getWidth() / 390 * i, menuImages[20].getHeight(), barX + 15, screenHeight - 176 + 8, 0, menuImages[21]);
      }

      for (int i = 0; i < particles.length; ++i) {
         if (particles[i].pieceIndex != -1) {
            particles[i].draw(graphics);
         }
      }

   }

   private void drawHelp(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(menuImages[29], 102, 25, 20);
      graphics.drawImage(menuImages[30], 27, 60, 20);
      graphics.drawImage(menuImages[12], 205, 298, 20);
      GraphicsUtil.drawRegion(graphics, 0, this.helpTitle[1], menuImages[24].getWidth(), this.helpTitle[3], 122, 30, 0, menuImages[24]);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setFont(font);
      graphics.setColor(0);
      // The down arrow shows only while more text lies below.
      if (this.scrollOffset != menuLines.length - this.visibleLines) {
         drawArrow(graphics, screenWidth / 2, 230, 1, 0);
      }

      int i;
      for (i = 0; i < this.visibleLines; ++i) {
         graphics.drawString(menuLines[i + this.scrollOffset], 38, 106 + i * HELP_TEXT_LINE_HEIGHT, 20);
      }

      // The arrows blink through isBlinkOn, and the up arrow shows only once the text has been
      // scrolled.
      if (isBlinkOn(3)) {
         if (this.scrollOffset > 0) {
            drawArrow(graphics, screenWidth / 2, 101, 0, 0);
         }

         if (this.scrollOffset != menuLines.length - this.visibleLines) {
            drawArrow(graphics, screenWidth / 2, 230, 1, 0);
         }
      }

      // Advancing animTick here drives the blink while help is shown.
      ++animTick;

      for (i = 0; i < particles.length; ++i) {
         if (particles[i].pieceIndex != -1) {
            particles[i].draw(graphics);
         }
      }

   }

   /**
    * About screen: every wrapped line is centred, one font height apart from y 85; the sprites are
    * drawn under the text.
    */
   private void drawAbout(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(menuImages[29], 102, 25, 20);
      graphics.drawImage(menuImages[30], 27, 60, 20);

      int i;
      for (i = 0; i < particles.length; ++i) {
         if (particles[i].pieceIndex != -1) {
            particles[i].draw(graphics);
         }
      }

      graphics.drawImage(menuImages[12], 205, 298, 20);
      GraphicsUtil.drawRegion(graphics, 0, this.aboutTitle[1], menuImages[24].getWidth(), this.aboutTitle[3], 122, 30, 0, menuImages[24]);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setFont(font);
      graphics.setColor(0);

      for (i = 0; i < infoLines.length; ++i) {
         graphics.drawString(infoLines[i], screenWidth >> 1, 85 + i * font.getHeight(), 17);
      }

   }

   // fades to black, switches to the given menu state, then fades back in
   private void drawFade(Graphics graphics, byte nextMenuState) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      int width;
      int height;
      int[] pixels;
      int i;
      // Dark-out: a full-screen black ARGB buffer whose alpha rises by 25 each paint. It draws
      // alpha 0 to 250 over 11 frames, then the step to 275 ends it.
      if (!this.fadeOutDone) {
         width = screenWidth;
         height = screenHeight;
         pixels = new int[width * height];

         for (i = 0; i < pixels.length; ++i) {
            // Only the alpha byte is set, so each pixel is black at that opacity and drawRGB
            // blends it over the frame.
            pixels[i] = this.fadeOutAlpha << 24;
         }

         graphics.drawRGB(pixels, 0, width, 0, 0, width, height, true);
         this.fadeOutAlpha += 25;
         if (this.fadeOutAlpha >= 255) {
            this.fadeOutAlpha = 0;
            this.fadeOutDone = true;
            this.fadeInDone = false;
            // The state changes at the peak. The fade-in block below runs in the same call and
            // draws at alpha 255, so the frame of the switch is fully covered.
            this.setMenuState(nextMenuState);
         }
      }

      if (!this.fadeInDone) {
         width = screenWidth;
         height = screenHeight;
         pixels = new int[width * height];

         for (i = 0; i < pixels.length; ++i) {
            pixels[i] = this.fadeInAlpha << 24;
         }

         graphics.drawRGB(pixels, 0, width, 0, 0, width, height, true);
         // Fade-in draws alpha 255 down to 5 over 11 frames, then resets to 255 for the next fade.
         this.fadeInAlpha -= 25;
         if (this.fadeInAlpha <= 0) {
            this.fadeInAlpha = 255;
            this.fadeInDone = true;
         }
      }

   }

   /**
    * Opens a fixed address through the MIDlet's platformRequest; a ConnectionNotFoundException is
    * only logged. Callers clear running first, so the app then closes.
    */
   private static void openMoreGames() {
      try {
         FIRMIDlet.midlet.platformRequest("http://wap.games.example/gamecms/go/jpgd");
      } catch (ConnectionNotFoundException e) {
         System.out.println("\u8bbf\u95ee\u7f51\u7ad9\u51fa\u9519" + e);
      }

   }

   /**
    * Chooses the layout from menuCursor, which keeps the main menu item that opened this screen,
    * because setMenuState(6) does not reset it. Item 1 and item 5 after its first step show the
    * same three-line page; item 5 first shows a single question.
    */
   private static void drawExitScreen(Graphics graphics) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setFont(font);
      graphics.setColor(-1);
      if (menuCursor == 1) {
         graphics.drawImage(LogoScreen.lastLogo, screenWidth >> 1, screenHeight >> 1, 3);
         String[] lines = new String[]{"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.games.example"};

         for (int i = 0; i < lines.length; ++i) {
            graphics.drawString(lines[i], screenWidth >> 1, 80 + i * 22, 17);
         }

         graphics.drawString("\u786e\u5b9a", 1, screenHeight - font.getHeight(), 20);
         graphics.drawString("\u8fd4\u56de", screenWidth - font.stringWidth("\u9000\u51fa"), screenHeight - font.getHeight(), 20);
      } else if (menuCursor == 5) {
         if (exitAllowed) {
            graphics.drawImage(LogoScreen.lastLogo, screenWidth >> 1, screenHeight >> 1, 3);
            String[] lines = new String[]{"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.games.example"};

            for (int i = 0; i < lines.length; ++i) {
               graphics.drawString(lines[i], screenWidth >> 1, 80 + i * 22, 17);
            }

            graphics.drawString("\u786e\u5b9a", 1, screenHeight - font.getHeight(), 20);
            graphics.drawString("\u9000\u51fa", screenWidth - font.stringWidth("\u9000\u51fa"), screenHeight - font.getHeight(), 20);
         } else {
            graphics.drawImage(LogoScreen.lastLogo, screenWidth >> 1, screenHeight >> 1, 3);
            graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", screenWidth >> 1, screenHeight >> 1, 17);
            graphics.drawString("\u662f", 1, screenHeight - font.getHeight(), 20);
            graphics.drawString("\u5426", screenWidth - font.stringWidth("\u5426"), screenHeight - font.getHeight(), 20);
         }
      }

   }

   /**
    * Level select: a 3 by 5 grid with a blinking cursor on cursorIndex, and below it the name
    * strips of the selected level.
    */
   private void drawLevelSelect(Graphics graphics) {
      graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(menuImages[19], 23, 40, 20);
      graphics.drawImage(menuImages[31], 27, 69, 20);
      graphics.drawImage(menuImages[33], 41, 214, 20);
      graphics.drawImage(menuImages[11], 10, 298, 20);
      graphics.drawImage(menuImages[12], 205, 298, 20);
      // The heading is the 98 by 22 band at y 50 of menuImages[7], centred on the screen.
      GraphicsUtil.drawRegion(graphics, 0, 50, 98, 22, screenWidth - menuImages[7].getWidth() >> 1, 15, 0, menuImages[7]);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawImage(menuImages[10], screenWidth >> 1, 83, 17);
      // Steps through cursorFrames 0 to 3 and wraps to 0 after 3.
      ++this.cursorFrame;
      if (this.cursorFrame > this.cursorFrames.length - 1) {
         this.cursorFrame = 0;
      }

      // 3 rows of 5 levels; only the selected cell gets the blinking cursor
      for (int row = 0; row < 3; ++row) {
         for (int col = 0; col < 5; ++col) {
            if (this.cursorIndex == row * 5 + col) {
               // Cell x comes from the centred image less 42 plus 30 per column, and y from 78
               // plus 37 per row. Cell 7 is row 1, column 2: 18 px right of the base and y 115.
               GraphicsUtil.drawRegion(graphics, this.cursorOffsets[this.cursorFrames[this.cursorFrame]], 0, menuImages[3].getWidth() / 2, menuImages[3].getHeight(), (screenWidth - menuImages[3].getWidth() >> 1) - 42 + col * 30, 78 + row * 37, 0, menuImages[3]);
            }
         }
      }

      graphics.setClip(0, 0, screenWidth, screenHeight);
      int centerX = screenWidth >> 1;
      // The info block starts two thirds of the way down the screen: y 213 for a 320 px screen.
      int infoY = (screenHeight << 1) / 3;
      graphics.drawImage(menuImages[15], centerX - 45, infoY + 13, 20);
      // Column [1] picks an 11 px row of menuImages[8]; row 2 reads from y 22. Two strips of
      // that row, x 0-34 and x 36-82, are drawn 21 px apart.
      int nameRow = Integer.parseInt(this.upgradeTree.findRow(this.cursorIndex)[1]);
      GraphicsUtil.drawRegion(graphics, 0, nameRow * 11, 35, 11, centerX - 3, infoY + 13, 0, menuImages[8]);
      GraphicsUtil.drawRegion(graphics, 36, nameRow * 11, 47, 11, centerX - 3, infoY + 34, 0, menuImages[8]);

      for (int i = 0; i < particles.length; ++i) {
         if (particles[i].pieceIndex != -1) {
            particles[i].draw(graphics);
         }
      }

   }

   /**
    * Progress screen: one column of icons per tier. Column [3] of each row picks the gameImagesH
    * icon.
    */
   private void drawProgress(Graphics graphics) {
      graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, 3);
      graphics.drawImage(menuImages[16], 11, 12, 20);

      int i;
      int imageIndex;
      // Tier 0 icons show the dataOne rows, 37 px apart from y 52.
      for (i = 0; i < this.upgradeTree.dataOne.length; ++i) {
         imageIndex = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[i])[3]);
         graphics.drawImage(gameImagesH[imageIndex], 12, 52 + i * 37, 20);
      }

      if (this.level > 0) {
         graphics.drawImage(menuImages[22], 83, 33, 20);

         for (i = 0; i < this.upgradeTree.dataTwo.length; ++i) {
            // Tier 1 shows after the first clear. Each dataTwo value is an index into dataOne,
            // offset by 1: a value of 0 shows the row of dataOne[1].
            imageIndex = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[this.upgradeTree.dataTwo[i] + 1])[3]);
            graphics.drawImage(gameImagesH[imageIndex], 85, 109 + i * 74, 20);
         }
      }

      if (this.level > 1) {
         graphics.drawImage(menuImages[22], 144, 71, 20);

         for (i = 0; i < this.upgradeTree.dataThree.length; ++i) {
            // Tier 2 shows after the second clear and goes through both tables: dataThree[i] picks
            // a dataTwo entry (plus 1), which picks a dataOne entry (plus 1). If dataTwo[1] is 2,
            // then dataThree[i] = 0 shows the row of dataOne[3].
            imageIndex = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[this.upgradeTree.dataTwo[this.upgradeTree.dataThree[i] + 1] + 1])[3]);
            graphics.drawImage(gameImagesH[imageIndex], 144, 219 + i * 30, 20);
         }
      }

      for (i = 0; i < particles.length; ++i) {
         if (particles[i].pieceIndex != -1) {
            particles[i].draw(graphics);
         }
      }

      // Both soft-key images sit in the bottom corners.
      drawSoftKeys(graphics, 0, menuImages[11], menuImages[12]);
   }

   /**
    * Draws the stage menu by phase. Settings and help reuse the main menu drawers, and phase 6 is
    * a black prompt with two labels.
    */
   public final void drawStageMenu(Graphics graphics) {
      switch (phase) {
         case 0:
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(gameImages[6], screenWidth >> 1, (screenHeight >> 1) - 39, 3);
            graphics.setClip(0, 0, screenWidth, screenHeight);

            for (int i = 0; i < 4; ++i) {
               // gameImages[7] holds the four item labels as equal horizontal bands; band i is
               // drawn 30 px below band i - 1.
               GraphicsUtil.drawRegion(graphics, 0, i * (gameImages[7].getHeight() / 4), gameImages[7].getWidth(), gameImages[7].getHeight() / 4, (screenWidth >> 1) - gameImages[7].getWidth() + 34, (screenHeight >> 1) - 55 - 35 + i * 30, 0, gameImages[7]);
            }

            for (int i = 0; i < 4; ++i) {
               if (menuCursor == i) {
                  // Only the band of the current item is drawn again from gameImages[9], on top of
                  // the plain label.
                  GraphicsUtil.drawRegion(graphics, 0, i * (gameImages[9].getHeight() / 4), gameImages[9].getWidth(), gameImages[9].getHeight() / 4, (screenWidth >> 1) - gameImages[9].getWidth() + 34, (screenHeight >> 1) - 55 - 35 + i * 30, 0, gameImages[9]);
               }
            }

            drawSoftKeys(graphics, 0, null, null);
            break;
         case 3:
            this.drawSettings(graphics);
            break;
         case 4:
            this.drawHelp(graphics);
            break;
         case 6:
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            GraphicsUtil.drawBorderedString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", screenWidth - font.stringWidth("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355") >> 1, 20, 16711680, 16776960, graphics);
            graphics.setColor(16777215);
            graphics.drawString("\u662f", 0, screenHeight, 36);
            graphics.drawString("\u5426", screenWidth, screenHeight, 40);
            break;
         case 1:
         case 2:
      }

   }

   /**
    * Clears the screen to white; any exception is logged.
    */
   private static void drawGameBackground(Graphics graphics) {
      try {
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
      } catch (Exception e) {
         System.out.println("gameDefaultDraw error =" + e);
      }

   }

   /**
    * Draws each non-null image at the bottom corner, left image anchored bottom-left and right
    * image bottom-right; the mode argument is not read.
    */
   private static void drawSoftKeys(Graphics graphics, int mode, Image leftImage, Image rightImage) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      if (leftImage != null) {
         graphics.drawImage(leftImage, 0, screenHeight, 36);
      }

      if (rightImage != null) {
         graphics.drawImage(rightImage, screenWidth, screenHeight, 40);
      }

   }

   /**
    * Called by the system when the canvas is hidden. Both tracks stop, and the screen is saved
    * unless it is already the pause screen, so a second hide cannot overwrite it with 5. Being
    * synchronized keeps this from running during updateLoading's locked check.
    */
   protected synchronized void hideNotify() {
      if (music.playing[0]) {
         music.stop(0);
      }

      if (music.playing[1]) {
         music.stop(1);
      }

      if (screenState != 5) {
         this.lastScreen = screenState;
      }

      // Goes through enterState's default branch, which only stores screenState 5.
      changeState(5);
      System.out.println("<hideNotify>");
   }

   /**
    * Nothing resumes here; the pause screen waits for key 5.
    */
   protected void showNotify() {
      System.out.println("<showNotify>");
   }

   /**
    * Clears the pending key and every held bit, so no press carries over into the next screen.
    */
   private static void clearKeys() {
      pressedKeys = heldKeys = seenKeys = 0;
   }

   /**
    * Matches only when the pending key equals the bit exactly, and then consumes it. In a chain
    * such as takeKey(1) || takeKey(4), at most one call matches.
    */
   private static boolean takeKey(int key) {
      if (pressedKeys == key) {
         pressedKeys = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only the newest key is pending; heldKeys and seenKeys gather bits for every key pressed.
    */
   protected void keyPressed(int keyCode) {
      try {
         int key;
         pressedKeys = key = this.mapKeyCode(keyCode);
         seenKeys |= key;
         heldKeys |= key;
      } catch (Exception e) {
         System.out.println("ex  = " + e);
      }

   }

   protected void keyReleased(int keyCode) {
      try {
         int key = this.mapKeyCode(keyCode);
         heldKeys &= ~key;
         // A release drops any pending press that handleInput has not taken yet.
         pressedKeys = 0;
      } catch (Exception e) {
      }

   }

   /**
    * Turns a key code into one bit. The digit keys (48 to 57), star (42) and pound (35) each get
    * their own bit, and -6 and -7 get 4096 and 8192, which the menus use as confirm and back.
    */
   private int mapKeyCode(int keyCode) {
      if (keyCode == 53) {
         return 16;
      } else if (keyCode == 48) {
         return 32;
      } else if (keyCode == -6) {
         return 4096;
      } else if (keyCode == -7) {
         return 8192;
      } else if (keyCode == 50) {
         return 1;
      } else if (keyCode == 56) {
         return 2;
      } else if (keyCode == 52) {
         return 4;
      } else if (keyCode == 54) {
         return 8;
      } else if (keyCode == 49) {
         return 64;
      } else if (keyCode == 51) {
         return 128;
      } else if (keyCode == 55) {
         return 256;
      } else if (keyCode == 57) {
         return 512;
      } else if (keyCode == 42) {
         return 1024;
      } else if (keyCode == 35) {
         return 2048;
      } else {
         // Other codes map by game action: UP, LEFT, RIGHT, DOWN and FIRE give the same bits as
         // keys 2, 4, 6, 8 and 5, so the navigation pad and keypad act alike. Any other action
         // gives 0.
         byte key;
         switch (this.getGameAction(keyCode)) {
            case 1:
               key = 1;
               break;
            case 2:
               key = 4;
               break;
            case 3:
            case 4:
            case 7:
            default:
               key = 0;
               break;
            case 5:
               key = 8;
               break;
            case 6:
               key = 2;
               break;
            case 8:
               key = 16;
         }

         return key;
      }
   }

   /**
    * Handles one frame of input for the current screen. Screens 1 and 3 use labelled breaks to
    * leave the outer switch; pause and stage input go to updatePause and updateStage.
    */
   public final void handleInput() {
      label620:
      switch (screenState) {
         case 0:
            // The logo screen gets the raw pending bit and does not consume it.
            LogoScreen.handleSoundChoice(pressedKeys);
            break;
         case 1:
            // Left and right flip the two options, 0 and 1.
            if (takeKey(4)) {
               menuSelection = menuSelection != 0 ? menuSelection - 1 : 1;
            } else if (takeKey(8)) {
               menuSelection = menuSelection != 1 ? menuSelection + 1 : 0;
            } else if (takeKey(4096) || takeKey(16)) {
               switch (menuSelection) {
                  case 0:
                     music.play(0);
                     music.setVolume(0, music.volume);
                     musicOn = true;
                     (new GcWorker()).requestGc(2);
                     screenState = 6;
                     break label620;
                  case 1:
                     musicOn = false;
                     music.setVolume(0, 0);
                     (new GcWorker()).requestGc(2);
                     screenState = 6;
               }
            }
         case 9:
         case 10:
         default:
            break;
         case 2:
            // Any key on the title screen opens the main menu, and clearKeys stops that press from
            // acting there too.
            if (pressedKeys != 0) {
               clearKeys();
               this.setMenuState(0);
               changeState(3);
            }
            break;
         case 3:
            switch (menuState) {
               case 0:
                  // Main menu has six items; up from 0 wraps to 5, and down from 5 to 0.
                  if (takeKey(1)) {
                     menuCursor = menuCursor != 0 ? menuCursor - 1 : 5;
                  } else if (takeKey(2)) {
                     menuCursor = menuCursor != 5 ? menuCursor + 1 : 0;
                  } else if (takeKey(4096) || takeKey(16)) {
                     // Items 1 and 5 both reach the exit screen through a fade. exitAllowed picks
                     // where it starts: item 1 at the final page, item 5 at the quit question.
                     switch (menuCursor) {
                        case 0:
                           this.setMenuState(1);
                           break;
                        case 1:
                           this.fadeOutDone = false;
                           this.fadeMenuState = 6;
                           exitAllowed = true;
                           break;
                        case 2:
                           this.setMenuState(3);
                           break;
                        case 3:
                           this.setMenuState(4);
                           break;
                        case 4:
                           this.setMenuState(5);
                           break;
                        case 5:
                           this.fadeOutDone = false;
                           this.fadeMenuState = 6;
                           exitAllowed = false;
                     }
                  }
                  break label620;
               case 1:
                  // Mode menu has two items that wrap around.
                  if (takeKey(1)) {
                     menuCursor = menuCursor != 0 ? menuCursor - 1 : 1;
                  } else if (takeKey(2)) {
                     menuCursor = menuCursor != 1 ? menuCursor + 1 : 0;
                  } else if (takeKey(4096) || takeKey(16)) {
                     switch (menuCursor) {
                        case 0:
                           // gameMode is set from the item itself: item 0 picks mode 0 and item 1
                           // picks mode 1.
                           this.gameMode = menuCursor;
                           // Mode 0 tries the saved game. With a save, the continue prompt
                           // decides what happens next; without one, a fresh tree for the current
                           // level is built.
                           this.upgradeTree.loaded = this.upgradeTree.loadGame();
                           if (this.upgradeTree.loaded) {
                              this.setMenuState(2);
                           } else {
                              this.upgradeTree.initLevel(7, 15, this.level);
                              this.setMenuState(12);
                           }
                           break;
                        case 1:
                           this.gameMode = menuCursor;
                           this.setMenuState(11);
                           break label620;
                        default:
                           break label620;
                     }
                  } else if (takeKey(8192)) {
                     this.setMenuState(0);
                  }
                  break label620;
               case 2:
                  // Bit 4096 keeps the save and shows progress. Bit 8192 deletes it and starts
                  // again from tier 0 with a new tree.
                  if (takeKey(4096)) {
                     this.setMenuState(12);
                  } else if (takeKey(8192)) {
                     this.upgradeTree.deleteGame();
                     this.level = 0;
                     this.upgradeTree.initLevel(7, 15, this.level);
                     this.setMenuState(12);
                  }
               case 7:
                  break label620;
               case 3:
                  if (takeKey(8192)) {
                     this.setMenuState(0);
                  } else if (takeKey(1) || takeKey(2)) {
                     break;
                  } else if (takeKey(4)) {
                     // Volume moves by 16 on both tracks. When music is off and the volume goes
                     // above 0, the menu track 0 starts.
                     int volume = music.volume - 16;
                     music.setVolume(0, volume);
                     music.setVolume(1, volume);
                  } else if (takeKey(8)) {
                     int volume = music.volume + 16;
                     music.setVolume(0, volume);
                     music.setVolume(1, volume);
                     if (!musicOn && music.volume > 0) {
                        musicOn = true;
                        music.play(0);
                     }
                  }
                  break label620;
               case 4:
                  if (takeKey(1)) {
                     // Same scroll limits as the stage help, held by clampStep.
                     this.scrollOffset = clampStep(this.scrollOffset, 0, menuLines.length - this.visibleLines, 1);
                  } else if (takeKey(2)) {
                     this.scrollOffset = clampStep(this.scrollOffset, 0, menuLines.length - this.visibleLines, 2);
                  } else if (takeKey(8192)) {
                     this.setMenuState(0);
                  }
                  break label620;
               case 5:
                  if (takeKey(8192)) {
                     this.setMenuState(0);
                  }
                  break label620;
               case 6:
                  // menuCursor still holds the main menu item that opened the exit screen.
                  if (menuCursor == 1) {
                     if (takeKey(4096) || takeKey(16)) {
                        // Clearing running ends the frame loop, which then destroys the MIDlet
                        // after the page request.
                        running = false;
                        openMoreGames();
                     } else if (takeKey(8192)) {
                        this.fadeOutDone = false;
                        this.fadeMenuState = 0;
                     }
                  } else if (menuCursor == 5) {
                     if (exitAllowed) {
                        if (takeKey(4096) || takeKey(16)) {
                           running = false;
                           openMoreGames();
                        } else if (takeKey(8192)) {
                           // After the quit question, bit 8192 closes the app without opening the
                           // page.
                           running = false;
                        }
                     } else if (takeKey(16) || takeKey(4096)) {
                        // Confirming the quit question moves to the final page instead of closing.
                        exitAllowed = true;
                     } else if (takeKey(8192)) {
                        this.fadeOutDone = false;
                        this.fadeMenuState = 0;
                     }
                  }
                  break label620;
               case 8:
                  if (takeKey(8192)) {
                     this.setMenuState(7);
                  }
                  break label620;
               case 11:
                  // Left and right step through the 15 cells and wrap: left at 0 gives 14, and
                  // right at 14 gives 0.
                  if (takeKey(4)) {
                     this.cursorIndex = this.cursorIndex != 0 ? this.cursorIndex - 1 : 14;
                  } else if (takeKey(8)) {
                     this.cursorIndex = this.cursorIndex != 14 ? this.cursorIndex + 1 : 0;
                  }
                  // Up moves a row up by subtracting 5; row 0 stays. Cell 12 goes to 7, and cell 3
                  // does not move.
                  if (takeKey(1)) {
                     if (this.cursorIndex <= 4) {
                        break label620;
                     }

                     if (this.cursorIndex > 4 && this.cursorIndex <= 9) {
                        this.cursorIndex -= 5;
                        break label620;
                     }

                     if (this.cursorIndex > 9 && this.cursorIndex <= 14) {
                        this.cursorIndex -= 5;
                     }
                     break label620;
                  }

                  // Down adds 5 for rows 0 and 1; row 2 stays, so cell 12 does not move.
                  if (takeKey(2)) {
                     if (this.cursorIndex <= 4) {
                        this.cursorIndex += 5;
                     } else if (this.cursorIndex > 4 && this.cursorIndex <= 9) {
                        this.cursorIndex += 5;
                     }
                  } else {
                     if (takeKey(4096) || takeKey(16)) {
                        // Columns used from the row: [2] is the game level passed to startGame,
                        // [1] goes to nameRow, [3] to portraitIndex. The stage then starts through
                        // the loading screen.
                        int gameLevel = Integer.parseInt(this.upgradeTree.findRow(this.cursorIndex)[2]);
                        this.nameRow = Integer.parseInt(this.upgradeTree.findRow(this.cursorIndex)[1]);
                        this.portraitIndex = Integer.parseInt(this.upgradeTree.findRow(this.cursorIndex)[3]);
                        this.midlet.startGame(gameLevel);
                        this.setStageState(0);
                        changeState(4);
                        break label620;
                     }

                     if (takeKey(8192)) {
                        this.setMenuState(1);
                     }
                     break label620;
                  }
                  break label620;
               case 12:
                  if (takeKey(4096) || takeKey(16)) {
                     // If no tier branch below matches, level 1 is what gets started.
                     int gameLevel = 1;
                     // Starts the first entry of the current tier, found with the same index
                     // chains drawProgress uses. For any other level, gameLevel stays 1 and
                     // nameRow and portraitIndex keep their previous values.
                     if (this.level == 0) {
                        gameLevel = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[0])[2]);
                        this.nameRow = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[0])[1]);
                        this.portraitIndex = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[0])[3]);
                     } else if (this.level == 1) {
                        gameLevel = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[this.upgradeTree.dataTwo[0] + 1])[2]);
                        this.nameRow = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[this.upgradeTree.dataTwo[0] + 1])[1]);
                        this.portraitIndex = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[this.upgradeTree.dataTwo[0] + 1])[3]);
                     } else if (this.level == 2) {
                        gameLevel = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[this.upgradeTree.dataTwo[this.upgradeTree.dataThree[0] + 1] + 1])[2]);
                        this.nameRow = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[this.upgradeTree.dataTwo[this.upgradeTree.dataThree[0] + 1] + 1])[1]);
                        this.portraitIndex = Integer.parseInt(this.upgradeTree.findRow(this.upgradeTree.dataOne[this.upgradeTree.dataTwo[this.upgradeTree.dataThree[0] + 1] + 1])[3]);
                     }

                     this.midlet.startGame(gameLevel);
                     this.setStageState(0);
                     changeState(4);
                     break label620;
                  } else if (takeKey(8192)) {
                     this.setMenuState(1);
                  }
               case 10:
               default:
                  break label620;
            }
         case 5:
            updatePause();
            break;
         case 4:
            updateStage();
      }

   }

   /**
    * Advances animation and timers for one frame. Falling sprites move on the title and most menu
    * screens, the stage counts down its result screens, and the loading screen drives the load.
    */
   public final void update() {
      label366:
      switch (screenState) {
         case 0:
            LogoScreen.updateLogo();
            break;
         case 1:
         case 5:
         default:
            break;
         case 2:
            // Same spawning and freeing as updateParticles, done inline for the title screen.
            for (int n = 0; n < 20; ++n) {
               int free;
               if ((free = findFreeParticle(particles)) >= 0) {
                  particles[free].init(0, 0, (screenWidth >> 1) + GraphicsUtil.random(screenWidth), -20, this.driftX[GraphicsUtil.random(this.driftX.length - 1)], this.driftY[GraphicsUtil.random(this.driftY.length - 1)]);
               }
            }

            for (int i = 0; i < particles.length; ++i) {
               if (particles[i].pieceIndex != -1 && particles[i].originX < 0 && particles[i].originY > screenHeight) {
                  particles[i].pieceIndex = -1;
               }
            }
            break;
         case 3:
            switch (menuState) {
               case 0:
                  this.updateParticles();
                  break label366;
               case 1:
                  this.updateParticles();
                  break label366;
               case 2:
               // The continue prompt, exit screen and unused states freeze the sprites.
               case 6:
               case 7:
               case 9:
               case 10:
               case 8:
                  break label366;
               case 3:
                  this.updateParticles();
                  break label366;
               case 4:
                  this.updateParticles();
                  break label366;
               case 5:
                  this.updateParticles();
                  break label366;
               case 11:
                  this.updateParticles();
                  break label366;
               case 12:
                  this.updateParticles();
                  break label366;
               default:
                  break label366;
            }
         case 4:
            switch (stageState) {
               case 0:
                  break label366;
               case 1:
               default:
                  break label366;
               case 2:
                  break label366;
               case 3:
                  // Counts frames. paint shows the picture after frame 10, and the screen leaves
                  // after 31 frames, about 2.5 s at 80 ms per frame. Mode 0 returns to the main
                  // menu after the last tier and to the progress screen otherwise. Mode 1
                  // returns to level select.
                  ++this.winTimer;
                  if (this.winTimer > 30) {
                     this.winTimer = 0;
                     if (this.gameMode == 0) {
                        if (this.level >= 3) {
                           this.setMenuState(0);
                           changeState(3);
                        } else {
                           this.setMenuState(12);
                           changeState(3);
                        }

                        System.out.println("level = " + this.level);
                        break label366;
                     }

                     this.setMenuState(11);
                     changeState(3);
                  }
                  break label366;
               case 9:
                  // Same pattern as the win timer: the picture shows after frame 10, and the
                  // screen leaves after 21 frames.
                  ++this.drawTimer;
                  if (this.drawTimer > 20) {
                     this.drawTimer = 0;
                     if (this.gameMode == 1) {
                        this.setMenuState(11);
                        changeState(3);
                        break label366;
                     }

                     this.setMenuState(1);
                     changeState(3);
                  }
                  break label366;
               case 4:
                  // Loss screen: the picture shows after frame 10, and after 21 frames it returns
                  // to level select in mode 1 or to the mode menu in mode 0.
                  ++this.lossTimer;
                  if (this.lossTimer > 20) {
                     this.lossTimer = 0;
                     if (this.gameMode == 1) {
                        this.setMenuState(11);
                        changeState(3);
                        break label366;
                     }

                     this.setMenuState(1);
                     changeState(3);
                  }
            }
            break;
         case 6:
            updateLoading();
      }

   }

   /**
    * Paints the current screen, then draws any fade on top, so a fade covers every screen type.
    */
   protected void paint(Graphics graphics) {
      graphics.setFont(font);
      switch (screenState) {
         case 0:
            LogoScreen.paintLogo(graphics);
            break;
         case 1:
            // Screen 1 fills with the current colour before its centred image.
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(menuImages[23], screenWidth >> 1, 0, 17);
            break;
         case 2:
            // Image 17 is loaded here if the title screen is painted before enterState(3) has
            // cached it.
            if (menuImages[17] == null) {
               menuImages[17] = GraphicsUtil.loadImage("/res/menu/17.png");
            }

            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(menuImages[17], screenWidth >> 1, screenHeight >> 1, 3);
            graphics.drawImage(menuImages[1], screenWidth >> 1, 130, 17);
            if (isBlinkOn(3)) {
               graphics.drawImage(menuImages[2], screenWidth >> 1, screenHeight - 40, 17);
            }

            ++animTick;

            for (int i = 0; i < particles.length; ++i) {
               if (particles[i].pieceIndex != -1) {
                  particles[i].draw(graphics);
               }
            }
            break;
         case 3:
            switch (menuState) {
               case 0:
                  // The step variable records how far drawing got, so a failure is logged with the
                  // stage it reached.
                  int step = 0;

                  try {
                     step = 6;
                     int itemX = (screenWidth - menuImages[6].getWidth()) / 2;
                     step = 7;
                     graphics.drawImage(menuImages[0], screenWidth >> 1, screenHeight >> 1, 3);
                     graphics.drawImage(menuImages[19], 35, 23, 20);
                     graphics.drawImage(menuImages[11], 10, 298, 20);

                     for (int i = 0; i < particles.length; ++i) {
                        if (particles[i].pieceIndex != -1) {
                           particles[i].draw(graphics);
                        }
                     }

                     step = 2;

                     // Six rows 44 px apart from y 59. Each row draws a backing strip 12 px higher
                     // and band i of menuImages[4], which holds the six labels in equal bands.
                     // Item 2's band starts at height/6*2 and sits at y 147.
                     for (int i = 0; i < 6; ++i) {
                        GraphicsUtil.drawRegion(graphics, 0, 0, menuImages[5].getWidth(), menuImages[5].getHeight(), (screenWidth - menuImages[5].getWidth()) / 2, 66 + i * 44 - 12, 0, menuImages[5]);
                        GraphicsUtil.drawRegion(graphics, 0, menuImages[4].getHeight() / 6 * i, menuImages[4].getWidth(), menuImages[4].getHeight() / 6, itemX, 59 + i * 44, 0, menuImages[4]);
                     }

                     graphics.setClip(0, 0, screenWidth, screenHeight);

                     // The highlighted band comes from menuImages[6] and is drawn only for the row
                     // that matches menuCursor.
                     for (int i = 0; i <= 6; ++i) {
                        if (menuCursor == i) {
                           GraphicsUtil.drawRegion(graphics, 0, menuImages[6].getHeight() / 6 * i, menuImages[6].getWidth(), menuImages[6].getHeight() / 6, itemX, 59 + i * 44, 0, menuImages[6]);
                        }
                     }
                  } catch (Exception e) {
                     System.out.println("menudefaulDraw error = " + e + ",bug = " + step);
                  }
                  break;
               case 1:
                  drawModeMenu(graphics);
                  break;
               case 2:
                  drawContinuePrompt(graphics);
                  break;
               case 3:
                  this.drawSettings(graphics);
                  break;
               case 4:
                  this.drawHelp(graphics);
                  break;
               case 5:
                  this.drawAbout(graphics);
                  break;
               case 6:
                  drawExitScreen(graphics);
                  break;
               case 7:
               case 8:
               case 9:
               case 10:
               default:
                  break;
               case 11:
                  this.drawLevelSelect(graphics);
                  break;
               case 12:
                  this.drawProgress(graphics);
            }
            break;
         case 4:
            graphics.setFont(font);
            switch (stageState) {
               case 0:
                  drawGameBackground(graphics);
                  break;
               case 1:
                  break;
               case 2:
                  this.drawStageMenu(graphics);
                  break;
               case 3:
                  System.out.println("level = " + this.level);
                  // The win picture waits for frame 11. In mode 0, clearing the last tier shows
                  // gameImages[11]; any other win shows gameImages[4].
                  if (this.winTimer > 10) {
                     graphics.setClip(0, 0, screenWidth, screenHeight);
                     if (this.gameMode == 0) {
                        if (this.level >= 3) {
                           graphics.drawImage(gameImages[11], screenWidth >> 1, screenHeight - gameImages[11].getHeight() - 159, 3);
                        } else {
                           graphics.drawImage(gameImages[4], screenWidth >> 1, screenHeight - gameImages[4].getHeight() - 99, 3);
                        }
                     } else {
                        graphics.drawImage(gameImages[4], screenWidth >> 1, screenHeight - gameImages[4].getHeight() - 99, 3);
                     }
                  }
                  break;
               case 4:
                  // Result images for loss and draw load on first paint and stay cached.
                  if (gameImages[5] == null) {
                     gameImages[5] = GraphicsUtil.loadImage("/res/game/5.png");
                  }

                  if (this.lossTimer > 10) {
                     graphics.setClip(0, 0, screenWidth, screenHeight);
                     graphics.drawImage(gameImages[5], screenWidth >> 1, screenHeight - gameImages[5].getHeight() - 147, 3);
                  }
                  break;
               case 5:
                  break;
               case 6:
                  drawGameBackground(graphics);
                  graphics.setClip(0, 0, screenWidth, screenHeight);
                  Image image = menuImages[44];
                  int imageX = screenWidth - image.getWidth() >> 1;
                  int imageY = screenHeight - image.getHeight() >> 1;
                  graphics.drawImage(image, imageX, imageY, 20);
                  graphics.setFont(font);
                  graphics.setClip(0, 0, screenWidth, screenHeight);
                  break;
               case 7:
               case 8:
               default:
                  break;
               case 9:
                  if (gameImages[10] == null) {
                     gameImages[10] = GraphicsUtil.loadImage("/res/game/10.png");
                  }

                  if (this.drawTimer > 10) {
                     graphics.setClip(0, 0, screenWidth, screenHeight);
                     graphics.drawImage(gameImages[10], screenWidth >> 1, screenHeight - gameImages[10].getHeight() - 148, 3);
                  }
            }
            break;
         case 5:
            // Pause screen: black background with two centred lines of text.
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("\u6e38\u620f\u6682\u505c", screenWidth >> 1, screenHeight >> 1, 17);
            graphics.drawString("\u63095\u952e\u7ee7\u7eed\u6e38\u620f", screenWidth >> 1, 176, 17);
            break;
         case 6:
            drawLoading(graphics);
      }

      // fadeMenuState is the menu state reached when fade-out ends: 6 opens the exit screen, 0
      // returns to the main menu. drawFade draws nothing while both done flags are true.
      drawFade(graphics, this.fadeMenuState);
      // Clip and colour are reset after every paint.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
   }

   /**
    * Runs the frame loop until running is cleared. Each frame takes input, updates, repaints and
    * waits for the paint to finish, then advances the frame counter.
    */
   public void run() {
      while (running) {
         try {
            long frameStart = System.currentTimeMillis();
            this.handleInput();
            this.update();
            this.repaint();
            this.serviceRepaints();
            tick();
            long elapsed = System.currentTimeMillis() - frameStart;
            Thread.yield();
            // Sleeps what is left of the 80 ms frame: a 30 ms frame sleeps 50 ms. A slower frame
            // still sleeps 1 ms so other threads can run. Exceptions are printed and the loop
            // keeps going.
            if (elapsed < TARGET_FRAME_TIME) {
               Thread.sleep(TARGET_FRAME_TIME - elapsed);
            } else {
               Thread.sleep(1L);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.midlet.notifyDestroyed();
   }

   public final void exit() {
      this.midlet.notifyDestroyed();
   }

   /**
    * Counts frames from 0 to 10000, then starts again at 0.
    */
   public static void tick() {
      if (++frameCounter > 10000) {
         frameCounter = 0;
      }

   }

   /**
    * Height of one label band in menuImages[7] on the mode menu.
    */
   private static final int TEXT_LINE_HEIGHT = 24;

   private void updateDialog() {
      int step = 0;
      try {
         if (0 <= 0 * (saveCount + 1)) {
            dialogIndex = -1;
         } else {
            dialogIndex = 0 - 1;
         }
         step = 1;
         dialogLines[dialogIndex].length();
      } catch (Exception e) {
         System.out.println("dialog  error = " + e + step);
      }

   }

   /**
    * Help shows six wrapped lines, 20 px apart.
    */
   private static final int HELP_TEXT_VISIBLE_LINES = 6;
   private static final int HELP_TEXT_LINE_HEIGHT = 20;
   /**
    * Frame period in milliseconds that run aims for.
    */
   static final long TARGET_FRAME_TIME = 80L;

   // splits text into lines that fit the given pixel width, honouring '\n'
   private static String[] wrapText(String text, Font textFont, int maxWidth) {
      // Collects lines until the remaining text is empty. lastLength starts at 1 and then holds
      // the previous line's length, which seeds the next width search.
      Vector lines = new Vector();
      String rest = text;
      int lastLength = 1;

      try {
         while (!rest.equals("")) {
            int end;
            // A newline past index 0 ends the line there if the text before it is narrower than
            // maxWidth; otherwise end is set to -1 and the width search below runs.
            if ((end = rest.indexOf("\n")) > 0 && textFont.stringWidth(rest.substring(0, end)) >= maxWidth) {
               end = -1;
            }

            // A newline at index 0 leaves end at 0: the line added is empty and the newline is
            // dropped, so two newlines in a row give a blank line.
            if (end == -1) {
               // When fewer characters remain than the previous line held and they fit, the whole
               // remainder becomes the next line.
               if (lastLength > rest.length() && textFont.stringWidth(rest) <= maxWidth) {
                  end = rest.length();
               } else {
                  // The search is seeded at the previous line's length, or one short of the end,
                  // and steps one character toward the longest prefix that fits. It stops when the
                  // prefix fits and one more character would not, or at the end of the text. If
                  // 12 characters fit and 13 do not, it takes no steps.
                  end = Math.min(lastLength, rest.length() - 1);
                  int direction = textFont.stringWidth(rest.substring(0, end)) > maxWidth ? -1 : 1;
                  if (end < rest.length()) {
                     while ((textFont.stringWidth(rest.substring(0, end)) > maxWidth || textFont.stringWidth(rest.substring(0, end + 1)) <= maxWidth) && (end += direction) != rest.length()) {
                     }
                  }
               }
            }
            // When the remainder starts with the newline that ended this line, the newline is
            // dropped so the next line does not begin with it.
            lastLength = end;
            lines.addElement(rest.substring(0, end));
            if (end == rest.length()) {
               rest = "";
            } else {
               rest = (rest = rest.substring(end)).substring(0, 1).equals("\n") ? rest.substring(1) : rest;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // A failure part way returns the lines found so far.
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * animTick wraps to 0 once it reaches 6. The result is true for ticks 0 to 2 and false for 3 to
    * 5, so at one tick per frame the blink cycle is six frames.
    */
   static boolean isBlinkOn(int period) {
      if (animTick >= 6) {
         animTick = 0;
      }

      return animTick / 3 % 2 == 0;
   }

   /**
    * Returns the first slot whose pieceIndex is -1, or -1 when every slot is in use.
    */
   private static int findFreeParticle(FallingSprite[] sprites) {
      for (int i = 0; i < sprites.length; ++i) {
         if (sprites[i].pieceIndex == -1) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Draws a three-row arrow whose tip is at (x, y), only while the blink is on. Rows are 1, 3 and
    * 5 px wide.
    */
   private static void drawArrow(Graphics graphics, int x, int y, int direction, int mode) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      if (isBlinkOn(3)) {
         switch (direction) {
            case 0:
               // Rows widen downward from the tip, so direction 0 points up.
               for (int i = 0; i < 3; ++i) {
                  graphics.drawLine(x - i, y + i, x + i, y + i);
               }
               break;
            case 1:
               // Rows widen upward from the tip, so direction 1 points down.
               for (int i = 0; i < 3; ++i) {
                  graphics.drawLine(x - i, y - i, x + i, y - i);
               }
               break;
            case 2:
               // Columns widen to the right, so direction 2 points left, and direction 3 mirrors
               // it to point right.
               for (int i = 0; i < 3; ++i) {
                  graphics.drawLine(x + i, y - i, x + i, y + i);
               }
               break;
            case 3:
               for (int i = 0; i < 3; ++i) {
                  graphics.drawLine(x - i, y - i, x - i, y + i);
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Loads every game image slot that is still null, from the files numbered by their slot.
    */
   public static void loadGameImages() {
      for (int i = 0; i < gameImages.length; ++i) {
         if (gameImages[i] == null) {
            gameImages[i] = GraphicsUtil.loadImage("/res/game/" + i + ".png");
         }
      }

   }

   /**
    * Loads the tier icons used by the progress screen, files A0 to A14, skipping slots already
    * filled.
    */
   public static void loadGameImagesH() {
      for (int i = 0; i < gameImagesH.length; ++i) {
         if (gameImagesH[i] == null) {
            gameImagesH[i] = GraphicsUtil.loadImage("/res/gameH/A" + i + ".png");
         }
      }

   }
}
