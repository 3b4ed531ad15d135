/*
 * Coordinates the application's screens, playlist data and playback from one place, and is shared
 * by the screens and worker tasks that receive it. Every screen change goes through setScreen,
 * which keeps the last non-Alert screen in current so that alerts and help can return to it. The
 * progress field points to the screen that reports long work: checkCancelled and showStatus act on
 * it, showLoading and showSplash set it, and the other show methods clear it. Banner settings are
 * read from application properties, and each falls back to a default when it is missing or
 * malformed. Screens and the localizer are built on first request.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import ru.TeltaTix.TeltaTixMidlet;

public final class MainController {

	public Display display;					//Display
	Displayable current;					//Currently displayed screen
	public TeltaTixMidlet midlet;			//Application's class
	public Context helpScreen;
	private ImageCache banners;
	/**
	 * Guards only inTransition, so switchScreen calls from different threads cannot both run the
	 * stop-and-switch sequence.
	 */
	private final Object lock = new Object();
	public int playingIndex;
	public ProgressView progress;
	public String repositoryUrl;
	boolean inTransition;
	
	public PlaylistStore playlist;	//Application's current data
	public PlaybackManager playback;		//Application's player
	/**
	 * handlesLink asks each handler in turn whether it holds a link as a key.
	 */
	public KeyValueStore[] linkHandlers = new KeyValueStore[] {new PlaylistFetcher(this), new PlaylistAdder(this)};
	public LanguageForm languageForm;
	public StationEditForm editForm;
	public AboutScreen repositoryScreen;
	public PlaylistCanvas mainScreen;
	public PlayerCanvas loadingScreen;
	public SplashCanvas splashScreen;
	
	public Localizer strings;
	
	public MainController(TeltaTixMidlet midlet, PlaylistStore playlist) {
		this.midlet = midlet;
		this.playlist = playlist;
		// -1 means no entry is playing.
		this.playingIndex = -1;
		inTransition = false;
		display = Display.getDisplay(midlet);
		playback = new PlaybackManager(this);
		progress = null;
		helpScreen = null;
	}
	
	public final void startConnect() {
		Thread task = new StartupTask(this, 3, getMainScreen());
		// The strings field is read directly, so the localizer must already exist, for example
		// through getStrings().
		showLoading(strings.translate("Connecting"), true);
		task.start();
		// Banner loading starts after the connect task, so both run while the loading screen is
		// up.
		getBanners().startLoading();
	}

	public final void switchScreen(Displayable screen) {
		synchronized (lock) {
			// A call made while another is switching returns at once, without stopping playback or
			// changing the screen.
			if (inTransition) return;
			inTransition = true;
		}
		
		// Playback is stopped before the new screen is shown, and stop() may wait up to about 3 s
		// for the player threads.
		playback.stop();
	    if (screen != null) setScreen(screen);

	  	// refreshCommands runs only when the main screen ends up current, which includes a null
	  	// screen while it was already shown.
	  	if (current == getMainScreen())
	  		getMainScreen().refreshCommands();
	  	
		synchronized (lock) { inTransition = false; }

		getBanners().stopLoading();
	}
	
	public final void showAddForm() {
		getEditForm().setStation(null);
		// Clearing progress makes checkCancelled and showStatus do nothing while the form is
		// shown.
		progress = null;
		setScreen(getEditForm());
	}

	public final void showMain() {
	    getMainScreen().refreshCommands();
		progress = null;
		setScreen(getMainScreen());
	}

	public final void showHelp(int topic) {
		if (helpScreen == null) helpScreen = new Context(this);
		// The screen shown before help is handed over together with the topic.
		helpScreen.setTopic(topic, current);
		progress = null;
		setScreen(helpScreen);
	}
	
	public final PlaylistEntry getStation() {
		return playlist.getEntry(playlist.selectedIndex);
	}
	
	public final boolean addStation(PlaylistEntry value) {
		if (value == null)
			return false;
		
		// Duplicates are detected by URL only, so entries with the same name but different URLs
		// are both kept.
		if (!playlist.urls.contains(value.url)) {
			playlist.add(value);
			return true;
		}

		// For a duplicate, the warning names the existing entry and the alert returns to the
		// current screen.
		String name = playlist.getEntry(playlist.urls.indexOf(value.url)).name;
			showWarning(strings.translate("Station_in_playlist") + name, current);
		return false;
	}
	
	public final boolean handlesLink(String url) {
		int i;

		for (i = 0; i < linkHandlers.length; i++)
			if (linkHandlers[i].containsKey(url))
				return true;

		return false;
	}
	
	public final void volumeUp() {
		// The volume moves in steps of 10. The bound is checked before
		// stepping, so starting from a multiple of 10 keeps it within 0..100.
		if (playlist.volume < 100) {
			playlist.volume += 10;
			playback.setVolume(playlist.volume);
		}
		getMainScreen().refreshCommands();
	}

	public final void volumeDown() {
		if (playlist.volume > 0) {
			playlist.volume -= 10;
			playback.setVolume(playlist.volume);
		}
		getMainScreen().refreshCommands();
	}

	public final void checkCancelled() throws InterruptedException {
		// With no progress view set, nothing is checked and the call never throws; worker loops
		// call this to poll the user's stop request.
		if (progress != null)
			if (progress.isStopped()) throw new InterruptedException(strings.translate("Operation_interrupted"));
			else progress.tick();
	}

	public final void showStatus(String value) {
		if (progress != null)
			progress.setTitle(value);
	}

	public final void showLoading(String text, boolean progress) {
		PlayerCanvas loading = getLoadingScreen();
		
		// If the loading screen is already shown, the new text is not applied and progress is left
		// as it is.
		if (current != loading) {
			loading.showStatus(text, progress);
			this.progress = loading;
			setScreen(loading);
		}
	}

	public final void showSplash(SplashCanvas splash) {
		progress = splash;
		setScreen(splash);
	}

	public final void showScreen(Displayable screen) {
		// The loading screen is refused here because only showLoading also makes it the progress
		// view.
		if (current != screen && screen != getLoadingScreen()) {
			progress = null;
			setScreen(screen);
		}
	}

	public final void showError(String text, Displayable nextScreen) {
		showAlert(strings.translate("Error"), text, AlertType.ERROR, nextScreen);
	}
	
	public final void showWarning(String text, Displayable nextScreen) {
		showAlert(strings.translate("Warning"), text, AlertType.WARNING, nextScreen);
	}
	
	public final void showInfo(String text, Displayable nextScreen) {
		showAlert(strings.translate("Info"), text, AlertType.INFO, null);
	}
	
	private void showAlert(String title, String text, AlertType type, Displayable nextScreen) {
		Alert alert = new Alert(title, text, null, type);
		// FOREVER keeps the alert up until the user dismisses it.
		alert.setTimeout(Alert.FOREVER);
		// current is set to the screen the display returns to after the alert, so later calls
		// treat that screen as shown.
		if (nextScreen == null) nextScreen = current;
		display.setCurrent(alert, nextScreen);
		if (!(nextScreen instanceof Alert))
			current = nextScreen;
	}
	
	public final Displayable setScreen(Displayable value) {
		display.setCurrent(value);
		// Alerts are never recorded, so current stays on the screen beneath them.
		if (!(value instanceof Alert))
			current = value;
		return value;
	}

    public StationEditForm getEditForm() {
    	if (editForm == null) editForm = new StationEditForm(this);
        return editForm;
    }

    public PlaylistCanvas getMainScreen() {
    	if (mainScreen == null) mainScreen = new PlaylistCanvas(this);
        return mainScreen;
    }

    public PlayerCanvas getLoadingScreen() {
    	if (loadingScreen == null) loadingScreen = new PlayerCanvas(this);
        return loadingScreen;
    }

	final long getDownloadTimeout() {
		long result;
		
		try {
			result = Long.parseLong(midlet.getAppProperty("Baners-Timeout-Download"));
			// Values under 1000 are taken as seconds, so "30" gives 30000 ms; a negative value, a
			// missing property or text that does not parse gives 300000 ms.
			if (result < 0L) result = 300000; else if (result < 1000L) result *= 1000;
		}
		catch (Throwable ex) {
			result = 300000;
		}

		return result;
	}
	
	final long getShowTimeout() {
		long result;
		
		try {
			result = Long.parseLong(midlet.getAppProperty("Baners-Timeout-Show"));
			// Follows the same rule as getDownloadTimeout with a 60000 ms default, so "5" gives
			// 5000.
			if (result < 0L) result = 60000; else if (result < 1000L) result *= 1000;
		}
		catch (Throwable ex) {
			result = 60000;
		}

		return result;
	}
	
	final int getMaxNumbers() {
		int result;
		
		try {
			result = Integer.parseInt(midlet.getAppProperty("Baners-MaxNumbers"));
			// Zero is kept; only negative, missing or malformed values become 4.
			if (result < 0) result = 4;
		}
		catch (Throwable ex) {
			result = 4;
		}

		return result;
	}
	
	final String getFileExtension() {
		String result = null;
		
		try {
			result = midlet.getAppProperty("Baners-Files-Extension");
			if (result == null) result = ".jpg"; else
				if (!result.startsWith(".")) result = "." + result;
		}
		catch (Throwable ex) {
			result = ".jpg";
		}

		return result;
	}
	
	final String getPrefixUrl() {
		String result;
		
		try {
			result = midlet.getAppProperty("Baners-PrefixURL");
			// The result is null when the property is absent; otherwise it always ends in a slash,
			// so file names can be appended directly.
			if ((result != null) && (!result.endsWith("/"))) result += "/";
		}
		catch (Throwable ex) {
			result = null;
		}

		return result;
	}

	private ImageCache getBanners() {
		if (banners == null)
			banners = new ImageCache(this);
		
		return banners;
	}
	
	public final Localizer getStrings() {
		if (strings == null) {
			String locale = playlist.locale;
			// The language table is loaded before construction so that the localizer can resolve
			// playlist.locale.
			Localizer.loadLanguages();
			strings = new Localizer(locale);
		}
		
		return strings;
	}

	public LanguageForm getLanguageForm() {
    	if (languageForm == null) {
    		languageForm = new LanguageForm(this);
    		Localizer[] languages = null;
			Localizer.loadLanguages();
			Enumeration keys = Localizer.languages.keys();
			// The array is sized from the same table whose keys are enumerated, and it is filled
			// in enumeration order.
			languages = new Localizer[Localizer.languages.size()];
			int idx = 0;
    		while (keys.hasMoreElements()) {
    		    String key = (String) keys.nextElement();
				languages[idx++] = new Localizer(key);
    		}
			languageForm.languages = languages;
    		for (int i=0; i<languages.length; i++) {
				Localizer.loadLanguages();
				// Display names are appended in the same order as languages, so choice index i
				// maps to languages[i].
				languageForm.languageChoice.append((String) Localizer.languages.get(languages[i].localeName), null);
			}
		}
		return languageForm;
	}
}
