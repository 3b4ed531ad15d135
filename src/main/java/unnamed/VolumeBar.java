/*
 * Paints the volume strip: a bar of ten segments showing the volume, with an arrow image on each
 * side, rotated per direction, that switches to its pressed image while that direction's key is
 * held.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class VolumeBar implements Paintable {
   private int segments = 10;
   int barHeight = 0;
   private int margin = 0;
   private int barWidth = 0;
   private int segmentWidth = 0;
   private final PlaylistCanvas owner;

   public VolumeBar(PlaylistCanvas owner) {
      this.owner = owner;
      this.margin = 10;
      // With icon height h this is 5 + 2h + h/2, so h 16 gives 45.
      this.barHeight = 5 + (PlaylistCanvas.getImages(owner)[0].getHeight() << 1) + PlaylistCanvas.getImages(owner)[0].getHeight() / 2;
   }

   public final int getHeight() {
      return this.barHeight;
   }

   public final void paint(Graphics g, int x, int y, int w, int h) {
      int y0 = y + 2;
      int innerWidth = w - this.margin;
      int iconHeight = PlaylistCanvas.getImages(this.owner)[0].getHeight();
      int iconWidth = PlaylistCanvas.getImages(this.owner)[0].getWidth();
      if (this.barWidth == 0) {
         // Worked out on the first paint only. + binds tighter than <<, so this reserves iconWidth
         // + 2 on each side; the loop then shrinks it to a multiple of segments. With w 176 and a
         // 16 px icon, 166 - 36 = 130 and segmentWidth is 13; 131 would shrink to 130.
         this.barWidth = innerWidth - (iconWidth + 2 << 1);

         // Shrink until the bar splits evenly into segments
         while (this.barWidth / this.segments * this.segments != this.barWidth) {
            --this.barWidth;
         }

         this.segmentWidth = this.barWidth / this.segments;
      }

      int x2 = 5 + (innerWidth - this.barWidth) / 2;
      int y2 = y0 + iconHeight;
      Image img = PlaylistCanvas.getImages(this.owner)[PlaylistCanvas.getLastAction(this.owner) == Canvas.LEFT ? 1 : 0];
      // Side arrows at y2 - iconHeight/4 centre a square icon on the bar, which is iconHeight/2
      // tall; the up arrow sits above the bar and the down arrow just below it.
      drawIcon(g, img, 5, y2 - iconHeight / 4, Sprite.TRANS_ROT270);
      img = PlaylistCanvas.getImages(this.owner)[PlaylistCanvas.getLastAction(this.owner) == Canvas.RIGHT ? 1 : 0];
      drawIcon(g, img, innerWidth + 5 - iconWidth, y2 - iconHeight / 4, Sprite.TRANS_ROT90);
      img = PlaylistCanvas.getImages(this.owner)[PlaylistCanvas.getLastAction(this.owner) == Canvas.UP ? 1 : 0];
      drawIcon(g, img, 5 + (innerWidth - iconWidth) / 2, y0, Sprite.TRANS_NONE);
      img = PlaylistCanvas.getImages(this.owner)[PlaylistCanvas.getLastAction(this.owner) == Canvas.DOWN ? 1 : 0];
      drawIcon(g, img, 5 + (innerWidth - iconWidth) / 2, y2 + iconHeight / 2, Sprite.TRANS_ROT180);

      for (int i = 0; i < this.segments; ++i) {
         int clr = 288950;
         // Segment i is lit while i < volume / 10, so volume 45 lights segments 0 to 3.
         if (i >= PlaylistCanvas.getVolume(this.owner) / 10) {
            clr = 13421772;
         }

         g.setColor(clr);
         g.fillRect(x2 + i * this.segmentWidth, y2, this.segmentWidth, iconHeight / 2);
         g.setColor(16777215);
         g.drawRect(x2 + i * this.segmentWidth, y2, this.segmentWidth, iconHeight / 2);
      }

   }

   private static void drawIcon(Graphics g, Image img, int x, int y, int transform) {
      int w = img.getWidth();
      int h = img.getHeight();
      g.drawRegion(img, 0, 0, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
   }
}
