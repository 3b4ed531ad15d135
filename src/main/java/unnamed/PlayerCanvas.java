/*
 * Draws a player screen into an off-screen buffer: a framed panel with rounded corners, a red
 * title bar, the current ImageCache frame centred in a body area, and a ten-segment volume slider
 * with arrow buttons. As a ProgressView, showStatus sets the title, adds or removes the Stop
 * command and clears the stopped flag, which commandAction sets and isStopped reports. Key presses
 * record the game action so the matching arrow is drawn pressed, and left or right releases call
 * volumeDown or volumeUp on MainController. Areas are laid out once from the canvas size when
 * images load, then again from the buffer size on the first paint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Progress view - Canvas implementation.
 * 
 */
public final class PlayerCanvas extends Canvas implements ProgressView,
		CommandListener {
	/**
	 * Current animation tick.
	 */
	private int tick;

	/**
	 * Created on the first paint with the size of that paint's clip; everything is drawn here and
	 * then copied to the screen with one drawImage.
	 */
	private Image buffer = null;
	/**
	 * Progress view title.
	 */
	private String title = null;
	/**
	 * Indicates whether STOP command is available.
	 */
	private boolean canStop = false;
	/**
	 * Indicates that STOP button was pressed.
	 */
	private boolean stopped = false;

	/** STOP command - it either belongs to or hides from the progress view. */
	private Command stopCommand;

	/**
	 * Game action of the key currently held, or 0 after release; drawSlider swaps an arrow to the
	 * pressed image while its direction is held.
	 */
	private int lastAction = 0;

	/**
	 * Order matters because drawing code picks images by index: 0 is the arrow button and 7 its
	 * pressed form, 1 the title bar corner, 2 the panel corner and 6 the outer frame corner.
	 */
	private static final String[] imageNames = { "/i/up.png", "/i/bg-tl.png",
			"/i/b-tr.png", "/i/g-tr.png", "/i/bg-tr.png", "/i/b-tr-2.png",
			"/i/black-tl.png", "/i/up_pressed.png", };

	/**
	 * Filled by loadImages in the same order as imageNames.
	 */
	private Image[] images = new Image[imageNames.length];

	/**
	 * Its height sets the title bar height in layoutAreas.
	 */
	private Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/**
	 * First choice for the title text; smallfontBold is used when the title is too wide for it.
	 */
	private Font fontBig = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_LARGE);
	private Font smallfontBold = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	private Font smallfontPlain = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private MainController mainController;
	/**
	 * All rectangles below are rebuilt together by layoutAreas.
	 */
	private Rect barArea;
	private Rect titleArea;
	private Rect bodyArea;
	private Rect titleBar;
	private Rect bounds;

	private Rect sliderArea;

	/**
	 * Each segment stands for 10 volume units.
	 */
	private int segmentCount = 10;
	/**
	 * 0 means not yet computed; drawSlider fills this and segmentWidth once and reuses them.
	 */
	private int segmentTotal = 0;
	private int segmentWidth = 0;

	/**
	 * The Stop command label is translated through the controller's strings, and image loading
	 * also runs the first layout.
	 */
	public PlayerCanvas(MainController app) {
		mainController = app;

		stopCommand = new Command(mainController.getStrings().translate(
				"Stop"), Command.STOP, 10);

		setCommandListener(this);
		try {
			loadImages();
		} catch (IOException ex) {
		}
	}

	/**
	 * Clearing stopped here means isStopped reports only Stop presses made after this call.
	 */
	public final void showStatus(final String status, final boolean stoppable) {
		setTitle(status);
		canStop = stoppable;
		if (canStop) {
			addCommand(stopCommand);
		} else {
			removeCommand(stopCommand);
		}
		tick = 0;
		stopped = false;
	}

	/**
	 * Cycles through 0 to 10, then back to 0.
	 */
	public final void tick() {
		tick++;
		if (tick > 10) {
			tick = 0;
		}
		repaint();
	}

	public final void setTitle(final String newTitle) {
		title = newTitle;
		repaint();
	}

	/**
	 * This method returns <code>true</code> if STOP command was pressed after
	 * the last reset was called.
	 * 
	 * @return whether STOP was pressed
	 */
	public final boolean isStopped() {
		return stopped;
	}

	/**
	 * Callback handler for commands.
	 *
	 * @param c
	 *            invoked command
	 * @param d
	 *            source displayable
	 */

	public final void commandAction(final Command c, final Displayable d) {
		if (c == stopCommand) {
			stopped = true;
		}
	}

	/**
	 * Draw order matters: frame, panel, title, banner and slider each paint over earlier layers
	 * before the buffer is copied out.
	 */
	protected final void paint(final Graphics g) {
		Graphics cG;
		int w, h;

		// The first paint replaces bounds with the buffer size and recomputes every area from it.
		if (buffer == null) {
			buffer = Image.createImage(g.getClipWidth(), g.getClipHeight());
			bounds = new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
			layoutAreas();
		}

		w = buffer.getWidth();
		h = buffer.getHeight();
		int xoffs = 0;
		int yoffs = 0;

		cG = buffer.getGraphics();

		final Image cur = images[6];

		// Corner tiles sit 2 pixels inside the edge; for w 240 and an 8-pixel tile, right_ is 240
		// - 2 - 8 = 230.
		final int left_ = 0 + xoffs + 2;
		final int top_ = 0 + yoffs + 2;
		final int right_ = xoffs + w - 2 - cur.getWidth();
		final int btm_ = yoffs + h - 2 - cur.getHeight();

		// Black fill then white fill inset by 2 leaves a 2-pixel black border.
		cG.setColor(0);
		cG.fillRect(0, 0, w, h);
		cG.setColor(0xffffff);
		cG.fillRect(2, 2, w - 4, h - 4);

		// One corner image rotated a quarter turn per corner gives all four corners.
		drawTile(cG, cur, Sprite.TRANS_NONE, left_, top_);
		drawTile(cG, cur, Sprite.TRANS_ROT90, right_, top_);
		drawTile(cG, cur, Sprite.TRANS_ROT180, right_, btm_);
		drawTile(cG, cur, Sprite.TRANS_ROT270, left_, btm_);

		final Image si1 = images[2];

		// The panel stops short of the bottom by the bar height so the slider area stays white.
		cG.setColor(0x468b6);
		cG.fillRect(xoffs + 5, yoffs + 5, w - 10, h - barArea.height);

		drawTile(cG, si1, Sprite.TRANS_ROT270, xoffs + 4, yoffs + 4);
		drawTile(cG, si1, Sprite.TRANS_NONE, xoffs + w - 5 - si1.getWidth() + 1,
				yoffs + 4);

		// With a 90 or 270 rotation the tile's width and height swap, so height is used for the
		// horizontal offset and width for the vertical.
		drawTile(cG, si1, Sprite.TRANS_ROT90, xoffs + barArea.x
				+ barArea.width - si1.getHeight() + 1, yoffs + barArea.y
				- si1.getWidth() + 1);

		drawTile(cG, si1, Sprite.TRANS_ROT180, xoffs + 4, yoffs
				+ barArea.y - si1.getWidth() + 1);

		// The title bar is skipped entirely while no title has been set.
		if (title != null) {
			title(cG, xoffs, yoffs, titleBar.width, titleBar.height);
		}

		drawBanner(cG);
		drawSlider(cG, xoffs, yoffs, sliderArea.width, sliderArea.height);
		g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws the red title box with a 1-pixel white outline, rounds its corners with images[1],
	 * then writes the title in white, shrunk and truncated to fit titleArea.
	 */
	private void title(Graphics g, int xoffs, int yoffs, int width, int height) {
		final Image cur = images[1];
		final Font font = plainFont;
		final int top = yoffs + titleBar.y + 1;

		g.setColor(0xffffff);
		g.fillRect(xoffs + titleBar.x, yoffs + titleBar.y, xoffs + titleBar.width,
				yoffs + titleBar.height);
		g.setColor(0xff0000);
		g.fillRect(xoffs + titleBar.x + 1, yoffs + titleBar.y + 1, (xoffs + titleBar.width) - 2, (yoffs + titleBar.height) - 2);

		// Right corners are aligned to the bar's right edge and bottom corners are placed from the
		// font height, so they track the bar height set in layoutAreas.
		int left = xoffs + titleBar.x + titleBar.width - cur.getWidth();
		drawTile(g, cur, Sprite.TRANS_ROT90, left, top - 1);
		drawTile(g, cur, Sprite.TRANS_ROT180, left, top + font.getHeight()
				+ 1 - cur.getWidth());

		drawTile(g, cur, Sprite.TRANS_NONE, xoffs + titleBar.x, top - 1);
		drawTile(g, cur, Sprite.TRANS_ROT270, xoffs + titleBar.x, top
				+ font.getHeight() + 1 - cur.getWidth());

		Graphics gr = g;

		char[] chars = title.toCharArray();
		int max = title.length();
		Font f = fontBig;

		// Tries the large bold font first, then falls back to small bold.
		if (f.charsWidth(chars, 0, max) > titleArea.width) {
			f = smallfontBold;
		}

		// Drops characters from the end until the rest fits; a title 120 pixels wide in a
		// 100-pixel area loses trailing characters until its width is at most 100.
		while (f.charsWidth(chars, 0, max) > titleArea.width) {
			max--;
		}

		gr.setColor(0xffffff);
		gr.setFont(f);
		gr.drawSubstring(title, 0, max, xoffs + titleArea.x, yoffs
				+ titleArea.y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Layout has to follow loading because layoutAreas reads the sizes of images[0] and images[1].
	 */
	private void loadImages() throws IOException {
		for (int i = 0; i < imageNames.length; i++) {
			images[i] = Image.createImage(imageNames[i]);
		}
		layoutAreas();
	}

	/**
	 * Builds areas bottom-up from bounds: the bar along the bottom, the slider inside it, the
	 * title bar just above the bar, the title text area inset within it, and the body area from
	 * the top down to the title bar.
	 */
	private void layoutAreas() {
		if (bounds == null) {
			bounds = new Rect(0, 0, getWidth(), getHeight());
		}

		Image image = images[1];
		Image clrImage = images[0];
		int imw = image.getWidth();
		int imh = image.getHeight();
		// For bounds 240x320 and a 16-pixel button image the bar is x 5, y 320 - 16 - 20 - 2 =
		// 282, width 240 - 10 = 230, height 36.
		barArea = new Rect(this.bounds.x + 5, this.bounds.height - clrImage.getHeight() - 20 - 2, this.bounds.width - ((this.bounds.x + 5) << 1), clrImage.getHeight() + 20);
		sliderArea = new Rect(barArea.x, barArea.y + 10, barArea.width, clrImage.getHeight());
		// Inset 10 pixels per side plus 2, so on a 240-pixel width it is 222 wide, and its height
		// is the plain font height plus 2.
		titleBar = new Rect(bounds.x + 10, barArea.y - 2 - (plainFont.getHeight() + 2), bounds.width - ((bounds.x + 10) << 1) + 2, plainFont.getHeight() + 2);
		titleArea = new Rect(titleBar.x + imw / 2 + 5, titleBar.y, titleBar.width - imw, titleBar.height - imh);
		bodyArea = new Rect(bounds.x + 7, bounds.y + 7, (bounds.width - ((bounds.x + 7) << 1)), (titleBar.y - bounds.y - 7 - 2));

		// Body width and height are rounded down to even numbers, so 225 becomes 224.
		if (bodyArea.width % 2 != 0) {
			bodyArea.width--;
		}
		if (bodyArea.height % 2 != 0) {
			bodyArea.height--;
		}
	}

	public final Rect getBounds() {
		return bounds;
	}

	public final Rect getBodyArea() {
		return bodyArea;
	}

	/**
	 * Clears the bar white, draws the left and right arrows at the slider ends, then fills
	 * segmentCount segments between them.
	 */
	private void drawSlider(Graphics g, int xoffs, int yoffs, int width,
			int height) {
		int x;
		int d;
		int h = images[7].getHeight();
		int unit = images[7].getWidth();

		// Each full 10 of the volume lights one segment, so 35 lights 3.
		int volume = mainController.playlist.volume;
		// Segments are half the arrow height tall, starting a quarter of the way down.
		int yPos = yoffs + sliderArea.y + h / 4 - 1;
		int lowest = unit + 2;
		int start = xoffs + sliderArea.x + lowest;

		// The space between the arrows is trimmed down to a multiple of segmentCount: width 230
		// with 16-pixel arrows gives 230 - 36 = 194, trimmed to 190, so each segment is 19 wide.
		if (segmentTotal == 0) {
			segmentTotal = sliderArea.width - (lowest << 1);
			while (segmentTotal / segmentCount * segmentCount != segmentTotal) {
				segmentTotal--;
			}
			segmentWidth = segmentTotal / segmentCount;
		}

		g.setColor(0xffffff);
		g.fillRect(barArea.x, barArea.y, barArea.width, barArea.height);
		// Index 7 is the pressed arrow and 0 the normal one.
		d = lastAction == Canvas.LEFT ? 7 : 0;
		drawTile(g, images[d], Sprite.TRANS_ROT270, xoffs + sliderArea.x,
				yoffs + sliderArea.y);
		d = lastAction == Canvas.RIGHT ? 7 : 0;
		drawTile(g, images[d], Sprite.TRANS_ROT90, xoffs + sliderArea.x
				+ sliderArea.width - unit, yoffs + sliderArea.y);
		for (int i = 0; i < segmentCount; i++) {
			x = start + segmentWidth * i;

			// Volume 100 or more lights all ten segments, and below 10 lights none.
			if (i < volume / 10) {
				g.setColor(0x468b6);
			} else {
				g.setColor(0xcccccc);
			}

			g.fillRect(x, yPos, segmentWidth, h / 2);
			// The white outline separates neighbouring segments.
			g.setColor(0xffffff);
			g.drawRect(x, yPos, segmentWidth, h / 2);
		}
	}

	/**
	 * Draws the whole image with the given Sprite transform, anchored at its top-left after the
	 * transform.
	 */
	private static void drawTile(final Graphics g, final Image im, final int trans,
			final int x, final int y) {
		g.drawRegion(im, 0, 0, im.getWidth(), im.getHeight(), trans, x, y,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Centres the current ImageCache frame in the loading screen's body area, clipped to that
	 * area, and restores the previous clip; draws nothing when there is no frame.
	 */
	private void drawBanner(Graphics g) {
		final Image frame = ImageCache.getCurrentImage();

		if (frame != null) {
			final Rect area = mainController.getLoadingScreen().bodyArea;
			// keep the current clip to restore it after drawing
			final Rect clip = new Rect(g);

			g.setClip(area.x, area.y, area.width, area.height);
			// The centre is rounded down to even: x 7 and width 225 give 7 + 112 = 119, which
			// becomes 118.
			int cx = area.x + area.width / 2;
			int cy = area.y + area.height / 2;
			if (cx % 2 != 0) {
				cx--;
			}
			if (cy % 2 != 0) {
				cy--;
			}
			g.drawImage(frame, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
			g.setClip(clip.x, clip.y, clip.width, clip.height);
		}
	}

	/**
	 * Remember the pressed game action for highlighting.
	 */

	public final void keyPressed(final int keyCode) {
		// keyReleased resets this, so the highlight lasts only while the key is held.
		lastAction = getGameAction(keyCode);
		repaint();
	}

	/**
	 * React to left/right keys by changing the volume.
	 */

	public final void keyReleased(final int keyCode) {
		// Cleared before handling so the repaint shows the arrow released.
		lastAction = 0;
		final int action = getGameAction(keyCode);

		switch (action) {
		case Canvas.LEFT:
			mainController.volumeDown();
			break;

		case Canvas.RIGHT:
			mainController.volumeUp();
			break;

		// Other actions only clear the highlight and repaint.
		default:
		}
		repaint();
	}
}
