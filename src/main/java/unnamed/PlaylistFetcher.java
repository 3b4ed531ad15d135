package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 
 * Fetches an M3U playlist file and adds the station URL it contains to the playlist.
 * 
 */
public final class PlaylistFetcher implements KeyValueStore, Runnable {

        // application main controller
        private MainController controller;
        // values handed over by putValue
        private String url = "";
        private String name = "";

        public PlaylistFetcher(MainController controller) {
                super();
                this.controller = controller;
        }

        // Returns true if the key ends with ".m3u"
        public final boolean containsKey(String key) {
                // checks if ends with ".m3u"
                return key.toLowerCase().endsWith(".m3u");
        }
        
        /**
         * The key becomes the station name and the value the playlist URL. Each call starts its
         * own thread on a fetcher of its own, so a later call cannot change the fields that thread
         * reads when it runs.
         */
        public final void putValue(String key, String value) {
           
                // copy given values to a new fetcher's fields
                PlaylistFetcher fetcher = new PlaylistFetcher(controller);
                fetcher.name = key;
                fetcher.url = value;
                
                // start a new thread
                new Thread(fetcher).start();
        }

        /**
         * A null or empty URL ends the thread without any message. Fetch failures and bad content
         * are shown as errors through the controller.
         */
        public final void run() {
                
                // get a instance of the localizer from the main controller
                Localizer localizer = controller.getStrings();
                
                // check if url is valid
                if (url == null || "".equals(url))
                        return;
                
                try {
                        // get content from the given url
                        String content = fetchText(url);
                        // the content must be a single http URL line
                        boolean urlFound = ((content != null)
                                        && (!"".equals(content))
                                        && content.toLowerCase().startsWith("http://")
                                        && (-1 == content.indexOf("\n"))
                                        && (255 > content.length()));
                        if (urlFound) {
                                // create and add the playlistentry and show the info
                                if (controller.addStation(new PlaylistEntry(content, name)))
                                        controller.showInfo(name + localizer.translate("Saved_in_playlist"), null);
                                // resets the stored strings
                                name = "";
                                url = "";
                        } else {
                                // show a error message
                                controller.showError(localizer.translate("Invalid_URL"), null);
                        }
                } catch (IOException e) {
                        // show a error message
                        controller.showError(localizer.translate("Error_get_file") + e.toString(), null);
                }
        }

        /**
         * Each byte read becomes one char, so multi-byte text is not decoded. The stream and
         * connection are closed even when reading throws.
         */
        private static String fetchText(String url) throws IOException {
                HttpConnection hc = null;
                InputStream is = null;
                StringBuffer sb = new StringBuffer();
                int ch;

                try {
                        hc = (HttpConnection) Connector.open(url);
                        hc.setRequestMethod(HttpConnection.GET);
                        hc.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.1");
                        is = hc.openDataInputStream();
                        while ((ch = is.read()) != -1)
                                sb.append((char) ch);
                } finally {
                        if (is != null)
                                is.close();
                        if (hc != null)
                                hc.close();
                }
                // Trimming removes leading and trailing whitespace, including CR and LF.
                return sb.toString().trim();
        }
        
}
