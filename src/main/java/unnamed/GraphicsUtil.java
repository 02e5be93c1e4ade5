package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading, region drawing, random numbers and the help and about texts shared by the
 * screens.
 */
public final class GraphicsUtil {

    public static final String helpText = "游戏规则:\n你执白棋,与电脑轮流\n在棋盘的交叉点上落子。\n先在横、竖或斜方向\n连成五子的一方获胜;\n棋盘下满仍无人连成\n五子则为和棋。\n操作说明:\n2、4、6、8键或方向键\n移动光标,5键落子,\n左软键悔棋,\n右软键打开菜单。";

    public static final String aboutText = "与电脑对弈的五子棋游戏。\n闯关模式逐级挑战,自由模式任选关卡。";

    private static Random rand = new Random();

    /**
     * Returns null, and logs the path, when the image can't be read.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("load image err: " + path + " " + e);
            return null;
        }
    }

    /**
     * A value from 0 to bound - 1.
     */
    public static int randomInt(int bound) {
        return rand.nextInt(bound);
    }

    /**
     * A value from 0 to n inclusive.
     */
    public static int random(int n) {
        return randomInt(n + 1);
    }

    /**
     * Draws the width by height region of image at srcX, srcY with its top-left corner at x, y:
     * the clip is set to the destination and the whole image drawn offset, so callers reset the
     * clip afterwards. Every caller passes transform 0 (none).
     */
    public static void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int x, int y, int transform, Image image) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * drawRegion for a rectangle held as {x, y, width, height}.
     */
    public static void drawFrame(Graphics g, short[] rect, int x, int y, int transform, Image image) {
        drawRegion(g, rect[0], rect[1], rect[2], rect[3], x, y, transform, image);
    }

    /**
     * Draws text with its top-left corner at x, y, outlined one pixel around in outlineColor.
     */
    public static void drawBorderedString(String text, int x, int y, int outlineColor, int textColor, Graphics g) {
        g.setColor(outlineColor);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                g.drawString(text, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(textColor);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
