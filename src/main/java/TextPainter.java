/*
 * Draws strings from bitmap font sheets laid out six glyph cells per row. For each character it
 * clips the screen to one cell at the pen position and draws the whole sheet shifted so that only
 * the wanted glyph shows. It then restores a full-screen clip and advances the pen by one cell
 * width.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TextPainter {

    public static void drawScoreText(Graphics graphics, String text, int x, int y) {
        int width = 7;
        int height = 6;
        int dist = 1;
        char[] cs = text.toUpperCase().toCharArray();
        int startX = x;
        for (int n = 0; n < cs.length; n++) {
            // Glyph index is the character minus '0': for '7', 7 % 6 = 1 and 7 / 6 = 1, so the
            // sheet is shifted left 1 + 7 and up 1 + 6 pixels.
            int imgOffset = cs[n] - '0';
            int dx = startX - dist - (imgOffset % 6) * width;
            int dy = y - dist - (imgOffset / 6) * height;
            graphics.setClip(startX, y, width, height);
            // The score sheet is loaded on first use and kept in BattleCanvas.
            if (BattleCanvas.scoreFontImage == null) {
                try {
                    BattleCanvas.scoreFontImage = Image.createImage("/font_6_6_score.png");
                }
                catch (Exception ex) {
                    System.out.println("Error loading score font");
                }
            }
            else {
                graphics.drawImage(BattleCanvas.scoreFontImage, dx, dy, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
            startX += width;
        }
    }

    public static void drawText(Graphics graphics, String text, int x, int y, boolean smallFont) {
        int width = 6;
        int height = 6;
        int dist = 1;
        if (smallFont) {
            width = 4;
        }
        char[] cs = text.toUpperCase().toCharArray();
        int startX = x;
        for (int n = 0; n < cs.length; ++n) {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(font);
            graphics.setColor(255, 255, 255);
            if (cs[n] == ' ') {
                startX += width;
            }
            else {
                int imgOffset;
                if (cs[n] == '.') {
                    // '.', '-', '(' and ')' sit right after 'Z', in cells 43 to 46.
                    imgOffset = 43;
                }
                else if (cs[n] == '-') {
                    imgOffset = 44;
                }
                else if (cs[n] == '(') {
                    imgOffset = 45;
                }
                else if (cs[n] == ')') {
                    imgOffset = 46;
                }
                else if (cs[n] >= '0' && cs[n] <= 'Z') {
                    imgOffset = cs[n] - '0';
                }
                else {
                    // Any other character falls back to the system font in white, with the same
                    // advance as a glyph.
                    graphics.drawString("" + cs[n], startX, y, Graphics.TOP | Graphics.LEFT);
                    startX += width;
                    continue;
                }
                int dx = startX - dist - (imgOffset % 6) * width;
                int dy = y - dist - (imgOffset / 6) * height;
                graphics.setClip(startX, y, width, height);
                if (smallFont) {
                    graphics.drawImage(BattleCanvas.smallFontImage, dx, dy, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    graphics.drawImage(BattleCanvas.largeFontImage, dx, dy, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
                startX += width;
            }
        }
    }
}
