/*
 * Runs the start-up sequence. A logo screen shows for 20 update calls, then a question about
 * playing music, then a short animation of logo pieces, after which the game changes to state 2.
 * paintLogo draws and updateLogo advances, while handleSoundChoice takes the answer as an int
 * code. The three share static flags that pick the phase, checked in the order logoShowing,
 * askShowing, animating. The constructor loads the images and prepares the MIDI player that the
 * answer starts or closes. When the animation ends, the images and the player reference are
 * dropped.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class LogoScreen
{

    public LogoScreen()
    {
        loadImages();
        DataInputStream stream = null;
        try
        {
            // The player is realized and prefetched here so that start() can begin soon after the
            // answer. On failure midiPlayer stays null, which handleSoundChoice checks for, and
            // the stream is closed.
            stream = new DataInputStream("".getClass().getResourceAsStream("/res/logo/sound1.mid"));
            midiPlayer = Manager.createPlayer(stream, "audio/midi");
            midiPlayer.realize();
            midiPlayer.prefetch();
            stream.close();
            System.gc();
        }
        catch(Exception exception)
        {
            System.out.println("load G+ music ex = " + exception);
            try
            {
                stream.close();
            }
            catch(Exception closeException) { }
        }
    }

    /**
     * Acts only while the question shows. Code 4096 turns music on and starts the prepared player,
     * 8192 turns it off and closes it, and any other code is ignored. Both answers start the
     * animation at step 0 and set GameCanvas.menuSelection to 0 or 1 respectively.
     */
    public static void handleSoundChoice(int i)
    {
        if(logoShowing)
            return;
        if(askShowing)
        {
            if(i == 4096)
            {
                musicRequested = true;
                musicOn = true;
                animating = true;
                askShowing = false;
                animStep = 0;
                try
                {
                    // musicOn was just set to true, so only the start branch runs here.
                    if(musicOn)
                    {
                        if(midiPlayer != null)
                            midiPlayer.start();
                    } else
                    {
                        midiPlayer.close();
                        midiPlayer = null;
                    }
                }
                catch(Exception exception)
                {
                    System.out.println("play G+ music ex = " + exception);
                }
                GameCanvas.menuSelection = 0;
            } else
            if(i == 8192)
            {
                musicRequested = true;
                musicOn = false;
                animating = true;
                askShowing = false;
                animStep = 0;
                // Music off: the prefetched jingle is closed, as it will not be played.
                if(midiPlayer != null)
                    midiPlayer.close();
                GameCanvas.menuSelection = 1;
            }
        }
    }

    public static void paintLogo(Graphics g)
    {int step = 0;
        try
        {
        	g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Logo phase: a black screen with the game logo at y 25 and logoImages[2] at y 125,
            // both centred by hand. Anchor 20 is TOP|LEFT.
            if(logoShowing)
            {
            	g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                step =1;
                g.drawImage(gameLogo, (GameCanvas.screenWidth - gameLogo.getWidth()) / 2, 25, 20);
                g.drawImage(logoImages[2], (GameCanvas.screenWidth - logoImages[2].getWidth()) / 2, 125, 20);
                return;
            }
            if(askShowing)
            {
            	g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                 step =2;
                g.drawImage(gameLogo, (GameCanvas.screenWidth - gameLogo.getWidth()) / 2, 25, 20);
                g.drawImage(logoImages[2], (GameCanvas.screenWidth - logoImages[2].getWidth()) / 2, 125, 20);
                // Anchor 36 is BOTTOM|LEFT, so the question image rests on the bottom edge.
                g.drawImage(soundAskImage, 0, GameCanvas.screenHeight, 36);
                return;
            }
            if(animating)
            {step =3;
            	g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            	g.setColor(0xffffff);
            	g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(background, 0, 0, 0);
            // Each of the three columns reads a pair from the current row: an image index, then a
            // y offset or, for image 5, a code. An index of -1 leaves the column empty.
            for(int i = 0; i < 3; i++)
                if(animTable[animStep][i << 1] != -1)
                {
                    // Images 3 and 4 always sit at the left and right column x, whichever column
                    // names them, so a 3 in the third column still draws at x 67.
                    int k = xPositions[i];
                    if(animTable[animStep][i << 1] == 3)
                        k = xPositions[0];
                    else
                    if(animTable[animStep][i << 1] == 4)
                        k = xPositions[2];
                    // For image 5 the code picks the picture. 18 gives logo51 at y 129 and -2
                    // gives logo52 at y 128, both top-centred and shifted one pixel left in the
                    // second and third columns. 15 gives logoImages[5] centred at y 156, and 0
                    // draws nothing.
                    if(animTable[animStep][i << 1] == 5)
                    {
                        int xAdjust[] = {
                            0, -1, -1
                        };
                        if(animTable[animStep][(i << 1) + 1] == animCodes[0])
                            g.drawImage(logo51, k + xAdjust[i], 129, 17);
                        else
                        if(animTable[animStep][(i << 1) + 1] == animCodes[1])
                            g.drawImage(logoImages[animTable[animStep][i << 1]], k, 156 , 3);
                        else
                        if(animTable[animStep][(i << 1) + 1] == animCodes[2])
                            g.drawImage(logo52, k + xAdjust[i], 128, 17);
                    } else
                    {
                        // Other images are centred (anchor 3) at the column x and y 156 plus the
                        // offset; the first row draws logoImages[2], [0] and [1] at y 158, x 67,
                        // 120 and 172.
                        g.drawImage(logoImages[animTable[animStep][i << 1]], k,  animTable[animStep][(i << 1) + 1] + 156, 3);
                    }
                }

            return;}
            // After the animation the screen is only filled black.
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            return;
        }
        catch(Exception exception)
        {
            // step shows which phase was drawing when the exception was thrown.
            System.out.println(step);
            return;
        }
    }

    static void updateLogo()
    {
        try
        {
        // After 20 calls the logo gives way to the question, since askShowing is still true.
        if(logoShowing && ++logoTicks >= 20)
            logoShowing = false;
        // animating starts true, so steps also advance during the logo and question;
        // handleSoundChoice resets animStep to 0 for the real animation. Until then, a lookup past
        // the table's end throws and is swallowed.
        if(!animating)
            return;
            // Each row waits its own delay from column 6 before the next step.
            Thread.sleep(animTable[animStep][6]);
            animStep++;
            if(lastFrameTime != 0L)
            {
                long l;
                // l is the time since the previous call finished, including the row sleep just
                // taken; the extra sleep only makes up a shortfall below frameDelay.
                if((l = System.currentTimeMillis() - lastFrameTime) < frameDelay)
                    Thread.sleep(frameDelay - l);
            }
        lastFrameTime = System.currentTimeMillis();
        // Leaving needs both the last row shown and an answer given. animating is cleared before
        // the images are freed, so paintLogo no longer reaches them.
        if(animStep >= animTable.length && musicRequested)
        {
            animating = false;
            GameCanvas.changeState(2);
            releaseImages();
        }
        } catch (Exception e) {
		}
    }

    private static void loadImages()
    {
        try
        {
            // One try covers all loads, so the first image that fails skips every later one.
            gameLogo = GraphicsUtil.loadImage("/res/logo/gameLogo.png");
            soundAskImage = GraphicsUtil.loadImage("/res/logo/soundAsk.png");
            lastLogo = GraphicsUtil.loadImage("/res/logo/last.png");
            background = GraphicsUtil.loadImage("/res/logo/bg.png");
            logoImages = new Image[6];
            for(int i = 0; i < 6; i++)
                logoImages[i] = GraphicsUtil.loadImage("/res/logo/logo" + i + ".png");

            logo51 = GraphicsUtil.loadImage("/res/logo/logo51.png");
            logo52 = GraphicsUtil.loadImage("/res/logo/logo52.png");
        }
        catch(Exception exception)
        {
            System.out.println("there is a error when init");
        }
    }

    private static void releaseImages()
    {
        gameLogo = null;
        soundAskImage = null;
        background = null;
        logoImages = null;
        logo51 = null;
        logo52 = null;
        midiPlayer = null;
        System.gc();
    }

    private static boolean musicOn = false;
    private static boolean animating = true;
    private static boolean logoShowing = true;
    private static boolean askShowing = true;
    private static Image gameLogo;
    private static Image soundAskImage;
    static Image lastLogo;
    private static boolean musicRequested;

    static
    {
        // Constructs a MusicPlayer once, when this class is first initialized.
        new MusicPlayer();
    }

    private static long lastFrameTime = 0L;
    /**
     * Static fields initialize in textual order. frameDelay, offsets and animCodes come before
     * animTable; placed below it, the table would get 0 delays or throw on null arrays.
     */
    private static int frameDelay = 40;
    private static int logoTicks;
    private static Image logo51 = null;
    private static Image logo52 = null;
    private static Image background = null;
    private static int animStep = 0;
    /**
     * Centre x of the three columns.
     */
    private static int xPositions[] = {
        67, 120, 172
    };
    /**
     * y offsets that animTable rows add to the base y 156.
     */
    private static int offsets[] = {
        16, 14, 5, 1, -3, -2, 2
    };

    /**
     * Codes for image 5: three pictures, plus 0, which draws nothing.
     */
    private static int animCodes[] = {
        18, 15, -2, 0
    };
    // Each row: three (image index, y offset or code) pairs, then the frame delay.
    private static int animTable[][] = {
        {
            2, offsets[6], 0, offsets[6], 1, offsets[6], frameDelay
        }, {
            2, offsets[2], 0, offsets[2], 1, offsets[2], 800
        }, {
            2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay
        }, {
            2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2
        }, {
            -1, animCodes[0], -1, animCodes[0], -1, animCodes[0], frameDelay
        }, {
            -1, animCodes[0], 5, animCodes[0], -1, animCodes[0], frameDelay
        }, {
            -1, animCodes[0], 5, animCodes[1], -1, animCodes[0], frameDelay
        }, {
            -1, animCodes[0], 5, animCodes[2], -1, animCodes[0], frameDelay
        }, {
            -1, animCodes[0], 5, animCodes[3], -1, animCodes[0], frameDelay
        }, {
            -1, animCodes[0], 5, animCodes[0], -1, animCodes[0], frameDelay
        }, {
            -1, animCodes[0], 5, animCodes[1], 5, animCodes[0], frameDelay, 1
        }, {
            -1, animCodes[0], 5, animCodes[2], 5, animCodes[1], frameDelay
        }, {
            5, animCodes[0], 5, animCodes[3], 5, animCodes[2], frameDelay
        }, {
            5, animCodes[1], 5, animCodes[0], 5, animCodes[3], frameDelay
        }, {
            5, animCodes[2], 5, animCodes[1], 5, animCodes[0], frameDelay
        }, {
            5, animCodes[3], 5, animCodes[2], 5, animCodes[1], frameDelay
        }, {
            5, animCodes[0], 5, animCodes[3], 5, animCodes[2], frameDelay
        }, {
            5, animCodes[1], 5, animCodes[0], 5, animCodes[3], frameDelay
        }, {
            5, animCodes[2], 2, offsets[0], 5, animCodes[0], frameDelay
        }, {
            5, animCodes[3], 2, offsets[1], 5, animCodes[1], frameDelay
        }, {
            5, animCodes[0], 2, offsets[2], 5, animCodes[2], frameDelay
        }, {
            5, animCodes[1], 2, offsets[3], 5, animCodes[3], frameDelay
        }, {
            5, animCodes[2], 2, offsets[4], 5, animCodes[0], frameDelay
        }, {
            5, animCodes[3], 2, offsets[5], 5, animCodes[1], frameDelay
        }, {
            3, offsets[0], 2, offsets[6], 5, animCodes[2], frameDelay
        }, {
            3, offsets[1], 2, offsets[6], 5, animCodes[3], frameDelay
        }, {
            3, offsets[2], 2, offsets[6], 5, animCodes[0], frameDelay
        }, {
            3, offsets[3], 2, offsets[6], 5, animCodes[1], frameDelay
        }, {
            3, offsets[4], 2, offsets[6], 5, animCodes[2], frameDelay
        }, {
            3, offsets[5], 2, offsets[6], 5, animCodes[3], frameDelay
        }, {
            4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay
        }, {
            4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay
        }, {
            4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay
        }, {
            4, offsets[6], 2, offsets[6], 3, offsets[6], 1000
        }
    };
    /**
     * Loaded from logo0.png to logo5.png; index 5 is drawn only under code 15.
     */
    private static Image logoImages[];
    private static Player midiPlayer;
}
