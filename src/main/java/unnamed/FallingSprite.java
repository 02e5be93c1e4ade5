/*
 * Animates one sprite that moves across the screen. init places it at a given x, 20 pixels above
 * the top, with a fixed movement per frame. Each draw call paints the current frame from the
 * shared image, then advances the frame and the position. The static tables map a sequence step to
 * an entry of placement values, and that entry to a source rectangle. loadImages must fill the
 * shared image first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FallingSprite {
  /**
   * -1 marks an unused sprite, for which draw does nothing; init sets it to 0.
   */
  int pieceIndex = -1;
  
  /**
   * A negative start is not drawn but still counts up on each draw, delaying the first frame: -3
   * shows step 0 on the fourth call.
   */
  private int frameStep;
  
  private int group;
  
  int originX;
  
  int originY;
  
  private int deltaX;
  
  private int deltaY;
  
  private static Image[] images = new Image[1];
  
  private short[] sequence;
  
  private static short[][][] frameRects = new short[][][] { { 
    { 0, 0, 8, 11 }, 
    { 8, 0, 6, 11 }, 
    { 14, 0, 13, 13 }, 
    { 0, 11, 5, 8 }, 
    { 5, 11, 9, 6 }, 
    { 14, 13, 10, 4 }, 
    { 5, 17, 7, 2 }, 
    { 18, 17, 9, 3 }, 
    { 0, 19, 9, 17 }, 
    { 9, 19, 9, 17 }, 
    { 18, 20, 8, 15 } } };
  
  private static short[][][] frameOffsets = new short[][][] { { 
    { 0, 7, -3, -9 }, 
    { 0, 8, -4, -10 }, 
    { 0, 6, -5, -10 }, 
    { 0, 4, -3, -12 }, 
    { 0, 2, -4, -14 }, 
    { 0, 5, -5, -11 }, 
    { 0, 1, -4, -14 }, 
    { 0, 9, -5, -18 }, 
    { 0, 11, -4, -17 }, 
    { 0, 10, -5, -18 }, 
    { 0, 3, -7, -16 } } };
  
  private static short[][][] sequences = new short[][][] { { 
    { 0, 1, 2, 3, 4, 5, 
      6, 7, 8, 9, 10 } } };
  
  public final void init(int startFrame, int startSequence, int originX, int speed, int deltaX, int deltaY) {
    this.group = 0;
    this.pieceIndex = 0;
    this.originX = originX;
    this.originY = -20;
    this.deltaX = deltaX;
    this.deltaY = deltaY;
    this.frameStep = startFrame;
    if (this.pieceIndex != -1) {
      this.sequence = sequences[this.group][this.pieceIndex];
    } 
  }
  
  public final void draw(Graphics graphics) {
    if (this.pieceIndex != -1) {
      try {
        if (this.frameStep >= 0) {
          short piece = this.sequence[this.frameStep];
          short[] offsets = frameOffsets[this.group][piece];
          // Each entry holds four values: image, rectangle, x offset, y offset.
          for (int i = 0; i < offsets.length >> 2; i++) {
            short imageValue = offsets[i << 2];
            short rectValue = offsets[(i << 2) + 1];
            // Rectangle numbers are 1-based, hence the -1: step 0 uses entry {0, 7, -3, -9}, so
            // rectangle 7, {5, 17, 7, 2}.
            short[] rect = frameRects[this.group][Math.abs(rectValue) - 1];
            // Transform chosen from the signs of the first two values.
            int flip = 0;
            if (imageValue < 0 && rectValue < 0) {
              flip = 3;
            } else if (imageValue < 0 && rectValue > 0) {
              flip = 2;
            } else if (imageValue > 0 && rectValue < 0) {
              flip = 1;
            } 
            Image image = images[Math.abs(imageValue)];
            if (image != null) {
              // For step 0, x = originX + 3 - 7 = originX - 4 and y = originY - 9.
              GraphicsUtil.drawFrame(graphics, rect, this.originX - offsets[(i << 2) + 2] - rect[2], this.originY + offsets[(i << 2) + 3], flip, image);
            } else {
              System.out.println("PIC NOT EXIST ERROR = " + imageValue);
            } 
          } 
        } 
      } catch (Exception e) {
        e.printStackTrace();
      } 
      // The step advances and the sprite moves even when drawing was skipped or threw, wrapping to
      // 0 after the eleventh step.
      this.frameStep++;
      if (this.frameStep >= this.sequence.length)
        this.frameStep = 0;
      this.originX += this.deltaX;
      this.originY += this.deltaY;
    } 
  }
  
  public static void loadImages() {
    if (images[0] == null)
      images[0] = GraphicsUtil.loadImage("/res/menu/28.png"); 
  }
}
