/*
 * Paints the list area as one rounded box holding only the selected entry's label, centred, in the
 * second font when that entry is the one playing. PlaylistCanvas uses it when fewer than three
 * rows fit.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRow implements Paintable {
   private Font normalFont;
   private Font selectedFont;
   private int height = 0;
   private int rowHeight = 0;
   private int margin = 10;
   private final PlaylistCanvas owner;

   public TextRow(PlaylistCanvas owner, Font normalFont, Font selectedFont, int height) {
      this.owner = owner;
      this.normalFont = normalFont;
      this.selectedFont = selectedFont;
      this.height = height;
      // rowHeight is margin + 4 + font height and the box is rowHeight - margin tall, so a 14 px
      // font gives an 18 px box.
      this.rowHeight = this.margin + 4 + normalFont.getHeight();
   }

   public final int getHeight() {
      return this.height;
   }

   public final void paint(Graphics g, int x, int y, int w, int h) {
      int y0 = y + 5;
      int textY = y0 + 2;
      int w0 = w - 14;
      g.setColor(288950);
      g.fillRoundRect(5, y0, w - this.margin, this.rowHeight - this.margin, 10, 10);
      Font fnt = this.normalFont;
      if (PlaylistCanvas.getSelectedIndex(this.owner) == PlaylistCanvas.getPlayingIndex(this.owner)) {
         fnt = this.selectedFont;
      }

      // The label is read at selectedIndex, so a selection must exist.
      String msg = PlaylistCanvas.getLabels(this.owner)[PlaylistCanvas.getSelectedIndex(this.owner)];
      // Centres in the w - 14 span that starts at x 7: with w 176 and a 60 px label, x1 = 7 + 51 =
      // 58.
      int x1 = 7 + (w0 - fnt.stringWidth(msg)) / 2;
      g.setColor(16777215);
      g.setFont(fnt);
      g.drawString(msg, x1, textY, Graphics.TOP | Graphics.LEFT);
   }
}
