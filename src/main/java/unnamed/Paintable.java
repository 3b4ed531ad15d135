package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A part of the playlist screen that draws itself into a band of the back buffer.
 */
interface Paintable {

    /**
     * Height of the band the part takes when stacked from the top.
     */
    int getHeight();

    void paint(Graphics g, int x, int y, int w, int h);
}
