import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders text by blitting glyphs out of a font image using caller-supplied
 * per-glyph pixel ranges.
 */
public final class TextRenderer {

    /**
     * Draws {@code text} at ({@code x}, {@code y}) aligned according to {@code anchor},
     * sampling character cells from {@code font} via {@code ranges} (where each entry
     * holds the left/right pixel bounds of a glyph).
     *
     * @param g          target graphics
     * @param x          anchor x position
     * @param y          anchor y position
     * @param anchor     alignment: Graphics.HCENTER centres, Graphics.RIGHT right-aligns, anything else left-aligns
     * @param font       source image containing the glyphs
     * @param text       text to render
     * @param ranges     per-glyph [left, right) pixel ranges inside the font image, indexed by charset column
     * @param charset    2D array of characters indexed by (row, col) in the font image
     * @param spaceWidth width to advance for a space character
     */
    public static void drawText(Graphics g, int x, int y, int anchor, Image font,
                                String text, int[][] ranges, char[][] charset, int spaceWidth) {
        // --- save clip ---
        int clipX = g.getClipX();
        // The clip is saved because each glyph narrows it; it is restored only after the whole
        // string is drawn.
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // --- measure total width for alignment ---
        int totalWidth = 0;
        // The width of the whole string is measured first so that centred or right-aligned text
        // starts at the right x. Newlines add nothing, so a multi-line string is aligned by its
        // total width, not per line.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                totalWidth += spaceWidth;
                continue;
            }
            if (ch == '\n') continue;
            int col = -1;
            // lookup glyph position in charset
            for (int r = 0; r < charset.length; r++) {
                for (int c = 0; c < charset[r].length; c++) {
                    if (charset[r][c] == ch) {
                        col = c;
                        break;
                    }
                }
                if (col != -1) break;
            }
            // Characters missing from the charset add no width and are skipped again when drawing.
            if (col == -1) continue;
            // Only the column found is used to index ranges, so the same character column in every
            // row shares one pixel range.
            int left = ranges[col][0];
            int right = ranges[col][1];
            // This sum leaves out the one-pixel gap added after each glyph when drawing, so for
            // example three 5-pixel glyphs measure 15 but span 17.
            totalWidth += right - left;
        }

        // --- alignment ---
        int drawX = x;
        int drawY = y;
        if (anchor == Graphics.HCENTER) {
            // For example, x = 100 with a total width of 31 starts drawing at 85.
            drawX = x - (totalWidth >> 1);
        } else if (anchor == Graphics.RIGHT) {
            drawX = x - totalWidth;
        }
        int lineX = drawX;

        // --- render glyphs ---
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                drawX += spaceWidth;
                continue;
            }
            if (ch == '\n') {
                // A newline returns to the aligned start of the line, not to the anchor x.
                drawX = lineX;
                drawY += (ranges.length > 3 ? GameConfig.glyphHeight : font.getHeight()) + 1;
                continue;
            }
            int col = -1;
            int row = -1;
            for (int r = 0; r < charset.length; r++) {
                for (int c = 0; c < charset[r].length; c++) {
                    if (charset[r][c] == ch) {
                        col = c;
                        row = r;
                        break;
                    }
                }
                if (col != -1) break;
            }
            if (col == -1) continue;

            int left = ranges[col][0];
            int right = ranges[col][1];
            // rowTop is the pixel offset of the charset row within the font image, so the image is
            // shifted up by it.
            int rowTop = row * GameConfig.glyphHeight;

            // constrain clip to this glyph, then blit
            if (ranges.length > 3) {
                g.setClip(drawX, drawY, right - left, GameConfig.glyphHeight);
                g.drawImage(font, drawX - left, drawY - rowTop, 0);
            } else {
                g.setClip(drawX, drawY, right - left, font.getHeight());
                g.drawImage(font, drawX - left, drawY - rowTop, 0);
            }
            // Each glyph advances by its width plus one pixel of spacing.
            drawX += right - left + 1;
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }
}
