/*
 * Runs one action on its own thread against the host MainController, its playlist and its
 * playback. Errors go to host.showError with callbackScreen as the screen to return to.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

/**
 * Background worker. Action 1 loads the playlist, 3 starts the current station and 5 shows the
 * repository screen. Other values do nothing.
 */
public final class StartupTask extends Thread {

    private int action;
    private Displayable callbackScreen;
    private final MainController host;

    public StartupTask(MainController host, int actionId, Displayable callback) {
        this.host = host;
        this.action = actionId;
        this.callbackScreen = callback;
    }

    public final void run() {
        try {
            switch (action) {
                case 1:
                    PlaylistStore store = host.playlist;
                    // MIDP returns null when the suite owns no record stores, so that case reads
                    // the playlist from application properties.
                    String[] rsNames = RecordStore.listRecordStores();
                    if (!store.names.isEmpty()) {
                        store.names.removeAllElements();
                        store.urls.removeAllElements();
                    }
                    String listLink = store.midlet.getAppProperty("ListLinkURL");
                    // With a list link configured, the stored playlist is deleted so that the list
                    // comes only from the link.
                    if (listLink != null) {
                        try {
                            RecordStore.deleteRecordStore("TeltaTixPlayList");
                        } catch (Throwable ignored) {
                        }
                    }
                    if (rsNames == null) {
                        store.loadFromAppProperties();
                    } else {
                        store.loadLocale();
                        if (listLink != null) {
                            store.loadFromProperty(listLink);
                        } else {
                            store.loadPlaylist();
                        }
                    }
                    // After loading, the first entry is selected whenever the list is not empty.
                    if (store.names.size() > 0) {
                        store.selectedIndex = 0;
                    }
                    store.notifyListener();
                    try {
                        // Keeps the current screen up for two seconds before the main screen is
                        // shown.
                        Thread.sleep(2000L);
                    } catch (InterruptedException ignored) {
                    }
                    host.getMainScreen().showItems(host.playlist.names.elements(),
                            host.playlist.names.size());
                    host.getMainScreen().refreshCommands();
                    host.showScreen(host.getMainScreen());
                    break;
                default:
                    break;
                case 3:
                    try {
                        // Holding the playback monitor serializes starts with any other code that
                        // locks it. An InterruptedException from these steps sends the host back
                        // to callbackScreen.
                        synchronized (host.playback) {
                            host.checkCancelled();
                            host.playback.initialize(host.getStation());
                            host.playback.play();
                            // The playing index is recorded only after play returns.
                            host.playingIndex = host.playlist.selectedIndex;
                            host.checkCancelled();
                        }
                    } catch (InterruptedException ie) {
                        host.setScreen(callbackScreen);
                    } catch (AppException ae) {
                    } catch (Throwable t) {
                        host.showError(host.strings.translate("Error_start_player_for")
                                + "\"" + host.getStation().name + "\": " + t.getMessage(),
                                callbackScreen);
                    }
                    break;
                case 5:
                    host.repositoryScreen.show(null, host.repositoryUrl);
                    break;
            }
        } catch (Exception e) {
            host.showError("Exception: " + e.getMessage(), callbackScreen);
        }
    }
}
