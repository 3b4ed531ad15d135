package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangle on the screen.
 */
public final class Rect {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The current clip of g.
	 */
	public Rect(Graphics g) {
		this(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}
}
