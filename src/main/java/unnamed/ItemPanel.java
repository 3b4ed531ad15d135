/*
 * Paints a framed list of the owner's labels: a window of at most visibleRows entries around the
 * selected index, with the selected label word-wrapped on a red highlight beside an icon, and
 * every other label drawn on one line and cut with an ellipsis. Labels, the selected and playing
 * indices, fonts and images are read from the PlaylistCanvas on each paint, so the panel itself
 * holds only geometry. The constructor fixes contentHeight, which bounds both the frame and the
 * wrapped block, while getHeight returns the separate height passed in.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class ItemPanel implements Paintable {

    /**
     * Number of rows the window shows, counting the selected row.
     */
    private int visibleRows;
    private int height;
    private int contentHeight;
    /**
     * Subtracted from the frame's width and height when it is filled, and included in
     * contentHeight.
     */
    private int padding;
    /**
     * Offset of the first row below textY.
     */
    private int margin;
    private final PlaylistCanvas owner;

    public ItemPanel(PlaylistCanvas owner, int rows, int height) {
        this.owner = owner;
        this.visibleRows = 0;
        this.height = 0;
        this.contentHeight = 0;
        this.padding = 10;
        this.margin = 4;
        this.visibleRows = rows;
        this.height = height;
        // Panel height is padding, a margin above and below, visibleRows - 1 rows in the small
        // font and one in the medium font (each row 2 px taller than its font), plus 2. With
        // font heights 14 and 12 and 4 rows: 10 + 8 + 16*3 + 14 + 2 = 82.
        contentHeight = padding + (margin << 1) + (2 + PlaylistCanvas.getSmallFont(owner).getHeight()) * (visibleRows - 1) + (2 + PlaylistCanvas.getMediumFont(owner).getHeight()) + 2;
    }

    public final int getHeight() {
        return height;
    }

    public final void paint(Graphics g, int x, int y, int w, int h) {
        // The frame's top sits 5 px below y, and text starts 2 px lower than that.
        int clipY = y + 5;
        int textY = clipY + 2;
        int textWidth = w - 14;
        Image cornerA = PlaylistCanvas.getImages(owner)[3];
        Image edgeSeam = PlaylistCanvas.getImages(owner)[4];
        Image edgeFlip = PlaylistCanvas.getImages(owner)[5];
        Image edgeBorder = PlaylistCanvas.getImages(owner)[6];
        Image edgeOverlay = PlaylistCanvas.getImages(owner)[8];
        int topEdgeY = clipY - 1;
        int xStart = 0;
        // The x of the right-hand corner tiles: the frame's right edge (w - 5) minus one tile
        // width, plus 1.
        int drawWidth = w + xStart - 5 - edgeFlip.getWidth() + 1;
        int drawHeight = y + contentHeight - 5 - edgeFlip.getWidth() + 1;
        int startIndex = 0;
        // With start 0 and end -1 the row loop does not run, so an empty label list paints only
        // the frame.
        int endIndex = -1;
        int lastIndex = PlaylistCanvas.getLabels(owner).length - 1;
        if (PlaylistCanvas.getLabels(owner).length > 0) {
            // The window ends one row past the selection. For example, with 10 labels, 4 rows and
            // selection 5, end is 6 and start is 3, so rows 3 to 6 are shown.
            if (PlaylistCanvas.getSelectedIndex(owner) < lastIndex) {
                endIndex = PlaylistCanvas.getSelectedIndex(owner) + 1;
                startIndex = endIndex - (visibleRows - 1);
            } else if (PlaylistCanvas.getSelectedIndex(owner) == 0) {
                startIndex = 0;
                endIndex = visibleRows - 1;
            } else if (PlaylistCanvas.getSelectedIndex(owner) == lastIndex) {
                endIndex = PlaylistCanvas.getSelectedIndex(owner);
                startIndex = endIndex - (visibleRows - 1);
            }
            // A window that starts before 0 is shifted right without changing its size, and then
            // end is clamped. With 3 labels, 4 rows and selection 0: end is 1 and start is -2, the
            // shift gives 0 to 3, and the clamp gives 0 to 2.
            if (startIndex < 0) {
                endIndex += 0 - startIndex;
                startIndex = 0;
            }
            if (endIndex > lastIndex) {
                endIndex = lastIndex;
            }
        }
        // A running y offset from textY; each painted row adds its own height plus 2.
        int rowOffset = margin;
        g.setColor(0x000468B6);
        g.fillRect(5, clipY, w - padding, contentHeight - padding);
        // The same corner image, rotated, fills the four corners of the frame.
        drawTile(g, edgeFlip, Sprite.TRANS_ROT270, 4, topEdgeY);
        drawTile(g, edgeFlip, Sprite.TRANS_NONE, drawWidth, topEdgeY);
        drawTile(g, edgeFlip, Sprite.TRANS_ROT90, drawWidth, drawHeight);
        drawTile(g, edgeFlip, Sprite.TRANS_ROT180, 4, drawHeight);
        for (int row = startIndex; row <= endIndex; row++) {
            Font font;
            // The selected row uses the medium font, or when it is also playing, the body or
            // underlined font depending on isColor. The playing row alone uses the small
            // underlined font, and every other row uses the small font.
            if (row == PlaylistCanvas.getSelectedIndex(owner)) {
                if (row == PlaylistCanvas.getPlayingIndex(owner)) {
                    font = PlaylistCanvas.isColor(owner) ? PlaylistCanvas.getBodyFont(owner) : PlaylistCanvas.getUnderlinedFont(owner);
                } else {
                    font = PlaylistCanvas.getMediumFont(owner);
                }
            } else if (row == PlaylistCanvas.getPlayingIndex(owner)) {
                font = PlaylistCanvas.getSmallUnderlinedFont(owner);
            } else {
                font = PlaylistCanvas.getSmallFont(owner);
            }
            // Centres the label in textWidth, offset by 7. With w = 176, textWidth is 162, so a
            // label 100 px wide starts at 7 + 31 = 38.
            int textStartX = 7 + (textWidth - font.stringWidth(PlaylistCanvas.getLabels(owner)[row])) / 2;
            int rowTop = textY + rowOffset;
            int iconRight = 13 + cornerA.getWidth();
            // Keeps text 2 px clear of the icon that is drawn at x = 13.
            if (textStartX < iconRight + 2) {
                textStartX = iconRight + 2;
            }
            // This reduces to textWidth - textStartX; with the numbers above, 162 - 38 = 124.
            int availableWidth = textWidth + 7 - textStartX - 2 - 5;
            if (row == PlaylistCanvas.getSelectedIndex(owner)) {
                char[] chars = PlaylistCanvas.getLabels(owner)[row].toCharArray();
                int total = chars.length;
                int lineStart = 0;
                int lineEnd = 0;
                Vector lines = new Vector();
                // wrap the selected label into lines that fit availableWidth, breaking at spaces or punctuation
                while (lineEnd < total) {
                    // Each wrapped line starts at the first non-space character; spaces that end
                    // the label start no line.
                    for (; lineStart < total && chars[lineStart] == ' '; lineStart++) ;
                    if (lineStart == total) break;
                    // Drops characters from the end until the rest of the label fits
                    // availableWidth.
                    for (lineEnd = total; font.charsWidth(chars, lineStart, lineEnd - lineStart) > availableWidth; lineEnd--) ;
                    // A cut inside a word is moved back to just after the nearest space or
                    // punctuation mark. No search is made when the cut falls before the label's
                    // last character only.
                    if (lineEnd < total && lineEnd != total - 1 && chars[lineEnd] != ' ') {
                        int scan = lineEnd - 1;
                        char ch;
                        do {
                            ch = chars[scan];
                            if (--scan <= lineStart) break;
                        } while (!(ch == ' ' || ch == '-' || ch == ':' || ch == ';' || ch == ',' || ch == '!' || ch == '?' || ch == '.'));
                        // The scan stops one below the break character, so scan + 2 keeps that
                        // character at the end of the line. In "Rock FM Radio" cut at index 9, the
                        // space at 7 is found and lineEnd becomes 8, giving "Rock FM ". If no
                        // break is found before lineStart, the pixel cut stands.
                        if (scan > lineStart) {
                            lineEnd = scan + 2;
                        }
                    }
                    lines.addElement(new String(chars, lineStart, lineEnd - lineStart));
                    lineStart = lineEnd;
                }
                int fontHeight = font.getHeight();
                int lineCount = lines.size();
                int overflow = fontHeight * lineCount;
                boolean truncated = false;
                // Lines are dropped from the end until the block fits contentHeight. With font
                // height 14 and contentHeight 82, six lines (84) shrink to five (70).
                while (overflow > contentHeight) {
                    lines.removeElementAt(lineCount - 1);
                    lineCount = lines.size();
                    overflow = fontHeight * lineCount;
                    truncated = true;
                }
                // The last kept line's final three characters are replaced by "...".
                if (truncated) {
                    StringBuffer buf = new StringBuffer((String) lines.lastElement());
                    buf.delete(buf.length() - 3, buf.length());
                    buf.append("...");
                    lines.removeElementAt(lines.size() - 1);
                    lines.addElement(buf.toString());
                }
                // A block that would run past contentHeight is moved up by its own height, one
                // line height and two tile widths.
                if (rowTop + overflow > contentHeight) {
                    rowTop = contentHeight - fontHeight - overflow - (edgeFlip.getWidth() << 1);
                }
                g.setColor(0x00FFFFFF);
                g.fillRect(xStart + 9, rowTop - 1, textWidth, overflow + 2);
                int rightEdge = w + xStart - 5 - edgeOverlay.getWidth();
                // A rotated corner tile is used when the block's top lies more than one tile
                // height below the frame top; otherwise the overlay image is used.
                if (rowTop - 1 - edgeFlip.getHeight() > clipY) {
                    drawTile(g, edgeFlip, Sprite.TRANS_ROT90, drawWidth, rowTop + overflow - edgeFlip.getWidth());
                } else {
                    drawTile(g, edgeOverlay, Sprite.TRANS_NONE, rightEdge, rowTop + overflow - edgeOverlay.getHeight() - 1);
                }
                if (rowTop + overflow + edgeFlip.getHeight() < clipY + contentHeight - padding) {
                    drawTile(g, edgeFlip, Sprite.TRANS_NONE, drawWidth, rowTop + overflow);
                } else {
                    drawTile(g, edgeOverlay, Sprite.TRANS_NONE, rightEdge, rowTop + overflow + 1);
                }
                g.setColor(0x00FF0000);
                // The red fill is inset 1 px inside the white rectangle, which leaves a white
                // border around the highlight.
                g.fillRect(xStart + 10, rowTop, textWidth - 1, overflow);
                int cornerTopX = w + xStart - 5 - edgeBorder.getHeight() + 1;
                drawTile(g, edgeBorder, Sprite.TRANS_NONE, cornerTopX, rowTop - 1);
                drawTile(g, edgeBorder, Sprite.TRANS_ROT90, cornerTopX, rowTop + overflow - edgeBorder.getWidth() + 1);
                drawTile(g, edgeSeam, Sprite.TRANS_NONE, xStart + 9, rowTop - 1);
                drawTile(g, edgeSeam, Sprite.TRANS_ROT270, xStart + 9, rowTop + overflow - edgeSeam.getWidth() + 1);
                // The icon is centred vertically on the wrapped block.
                g.drawImage(cornerA, 13, rowTop + overflow / 2 - cornerA.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                int lineY = rowTop + 1;
                g.setFont(font);
                g.setColor(0x00FFFFFF);
                for (Enumeration it = lines.elements(); it.hasMoreElements(); lineY += fontHeight) {
                    String line = (String) it.nextElement();
                    g.drawString(line, textStartX, lineY, Graphics.TOP | Graphics.LEFT);
                }
                lines.removeAllElements();
                // The selected row advances the offset by its wrapped height, not by one line.
                rowOffset += overflow + 2;
            } else {
                g.setFont(font);
                g.setColor(0x00FFFFFF);
                char[] ellipsis = {'.', '.', '.'};
                font.charsWidth(ellipsis, 0, ellipsis.length);
                char[] labelChars = PlaylistCanvas.getLabels(owner)[row].toCharArray();
                int labelLen = PlaylistCanvas.getLabels(owner)[row].length();
                boolean truncated = false;
                // Shortens the label one character at a time until it fits.
                for (; font.charsWidth(labelChars, 0, labelLen) > availableWidth; labelLen--) {
                    truncated = true;
                }
                if (truncated) {
                    // Removes three more characters to make room for "...". A 20-character label
                    // that fits at 15 is drawn as 12 characters followed by the ellipsis.
                    labelLen -= 3;
                    g.drawSubstring(PlaylistCanvas.getLabels(owner)[row], 0, labelLen, textStartX, rowTop, Graphics.TOP | Graphics.LEFT);
                    int ellipsisWidth = font.charsWidth(labelChars, 0, labelLen);
                    // Draws the ellipsis right after the drawn prefix, at the prefix's pixel
                    // width.
                    g.drawString("...", textStartX + ellipsisWidth, rowTop, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(PlaylistCanvas.getLabels(owner)[row], textStartX, rowTop, Graphics.TOP | Graphics.LEFT);
                }
                rowOffset += 2 + font.getHeight();
            }
        }
    }

    // draws the whole image with the given transform, anchored at its top-left corner
    private static void drawTile(Graphics g, Image img, int flip, int x, int y) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), flip, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
