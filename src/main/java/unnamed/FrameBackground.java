/*
 * Paints the canvas frame: a black area with a white panel inset two pixels on each side, whose
 * four corners are covered by one image drawn in four rotations. PlaylistCanvas paints it first,
 * over the whole back buffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class FrameBackground implements Paintable {
   private int borderWidth = 0;
   private final PlaylistCanvas owner;

   public FrameBackground(PlaylistCanvas owner) {
      this.owner = owner;
      this.borderWidth = 4;
   }

   public final int getHeight() {
      return 5;
   }

   public final void paint(Graphics g, int x, int y, int w, int h) {
      Image bgImg = PlaylistCanvas.getImages(this.owner)[9];
      // x2 and y2 put the image flush with the panel's right and bottom inner edges; for example w
      // 176 and a 6 px image give x2 = 176 - 2 - 6 = 168.
      int x2 = w - 2 - bgImg.getWidth();
      int y0 = y + 2;
      int y2 = y + h - 2 - bgImg.getHeight();
      g.setColor(0);
      g.fillRect(0, y, w, h);
      g.setColor(16777215);
      g.fillRect(2, y0, w - this.borderWidth, h - this.borderWidth);
      // Rounded corners drawn from one image with different transforms
      drawCorner(g, bgImg, Sprite.TRANS_NONE, 2, y0);
      drawCorner(g, bgImg, Sprite.TRANS_ROT90, x2, y0);
      drawCorner(g, bgImg, Sprite.TRANS_ROT180, x2, y2);
      drawCorner(g, bgImg, Sprite.TRANS_ROT270, 2, y2);
   }

   private static void drawCorner(Graphics g, Image img, int transform, int x, int y) {
      g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
   }
}
