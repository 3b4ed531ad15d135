/*
 * Advances an ImageCache frame, repaints the loading screen, then schedules a new copy of itself
 * after the cache's delay, so the animation keeps cycling.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask
{
	
	private final ImageCache owner;

	RefreshTask(ImageCache o)
	{
		owner = o;
	}

	public final void run()
	{
		ImageCache.advanceFrame(owner);

		ImageCache.getController().getLoadingScreen().repaint();
		
		ImageCache.getTimer().schedule(new RefreshTask(owner), ImageCache.getDelay());
	}
}
