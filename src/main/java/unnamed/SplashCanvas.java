/*
 * Paints a startup screen: a white background with a centered logo, plus a one-line status caption
 * along the bottom that setTitle replaces and repaints. As a ProgressView it never reports being
 * stopped and ignores ticks.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Null canvas used for showing startup logo.
 */
public final class SplashCanvas extends Canvas implements ProgressView
{
	
	private Image logo;
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int textX, textY, textWidth;
	private String text;
	
	public final boolean isStopped()
	{
		return false;
	}
	
	public final void tick()
	{ }
	
	public final void setTitle(String title)
	{
		this.text = title;
		repaint();
	}
	
	protected final void paint(Graphics g)
	{
		// The background is drawn once into an offscreen image sized to the first clip and reused
		// on later paints; a missing logo resource leaves it plain white.
		if (logo == null) {
			this.logo = Image.createImage(g.getClipWidth(), g.getClipHeight());
			
			final int x;
			final int y;
			final int w = logo.getWidth();
			final int h = logo.getHeight();
			final Graphics g2 = logo.getGraphics();
			
			x = 0;
			y = 0;
			g2.setColor(0xffffff);
			g2.fillRect(0, 0, w, h);
			
			try {
				final Image mini = Image.createImage("/i/mflogo.png");
				g2.drawImage(mini, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
			} catch (final IOException e) { }
			
			final int r = x + w;
			final int bottom = y + h - 5;
			this.textX = x + 7;
			this.textY = bottom;
			// The caption sits 7 pixels in from each side and 5 above the bottom, so a 240-wide
			// screen gives 226 pixels of text width.
			this.textWidth = r - x - 14;
		}
		
		g.drawImage(logo, 0, 0, Graphics.LEFT | Graphics.TOP);
		final int w = logo.getWidth();
		final int h = logo.getHeight();
		
		final char[] chars = text.toCharArray();
		int len = text.length();
		
		// Cut the text until it fits the available width
		while (font.charsWidth(chars, 0, len) > textWidth) {
			--len;
		}
		
		g.setColor(0);
		g.setFont(font);
		g.drawSubstring(text, 0, len, textX, textY, Graphics.LEFT | Graphics.BOTTOM);
	}
	
}
