/*
 * Drives the MIDlet lifecycle. The first start builds the controller around a playlist store,
 * shows a splash screen and launches a startup thread. Later starts repaint the loading screen
 * while playback is playing, and otherwise show the main screen.
 */
package ru.TeltaTix;

import javax.microedition.midlet.MIDlet;

import unnamed.MainController;
import unnamed.PlaylistStore;
import unnamed.SplashCanvas;
import unnamed.StartupTask;

public class TeltaTixMidlet extends MIDlet
{
	private MainController controller;

	public TeltaTixMidlet()
	{

	}

	public void startApp()
	{
		if (controller == null)
		{
			controller = new MainController(this, new PlaylistStore(this));
			Thread startup = new StartupTask(controller, 1, null);
			SplashCanvas splash = new SplashCanvas();
			splash.setTitle("");
			controller.splashScreen = splash;
			controller.showSplash(splash);
			startup.start();
			return;
		}
		else if (controller.playback != null && controller.playback.playing)
		{
			controller.getLoadingScreen().repaint();
			return;
		}
		controller.showMain();
	}

	public void pauseApp()
	{

	}

	public void destroyApp(boolean unconditional)
	{
		// The current screen is dropped before the locale and playlist are saved, and a one-second
		// pause follows before returning.
		controller.switchScreen(null);

		controller.playlist.saveLocale();
		controller.playlist.savePlaylist();

		try
		{
			Thread.sleep(1000L);
		}
		catch (InterruptedException ie)
		{
		}
	}

}
