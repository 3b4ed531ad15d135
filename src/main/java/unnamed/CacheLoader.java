package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

/**
 * Loads numbered frame images into ImageCache's static frame array until every slot is filled or
 * loading is stopped. Each round is paced to at least ImageCache.getDownloadTimeout() milliseconds.
 */
final class CacheLoader implements Runnable {
        private StreamConnection connection;
        private InputStream input;
        private OutputStream output;
        private DataInputStream dataInput;
        private DataOutputStream dataOutput;
        
        /**
         * The argument is not kept; all shared state comes from ImageCache's static members.
         */
        CacheLoader(ImageCache imageCache) {
        }
        /**
         * close the connections
         */
        private void close() {

                try {
                        dataInput = null;
                } catch (Exception e) {
                }
                try {
                        dataOutput = null;
                } catch (Exception e) {
                }
                try {
                        output = null;
                } catch (Exception e) {
                }
                try {
                        if (input != null)
                                input.close();
                        input = null;
                } catch (Exception e) {
                }
                try {
                        if (connection != null)
                                connection.close();
                        connection = null;
                } catch (Exception e) {
                }
        }

        public final void run() {
                
                // Without a base path no file name can be built, so the thread ends at once.
                if (ImageCache.getBasePath() == null)
                        return;
                
                // while loading has not been stopped
                while (!ImageCache.isStopped()) {
                        // case all images been loaded
                        if (ImageCache.getFrameCounter() >= ImageCache.getFrameCount()) {
                                // set stopped to true
                                ImageCache.markStopped(true);
                                // Marking the cache stopped ends this loop for good.
                                return;
                        }
                        // get the start time from the system
                        long startTime = System.currentTimeMillis();
                        // compute the end time of this round
                        long delta = startTime + ImageCache.getDownloadTimeout();
                        
                        // buffer connection string
                        StringBuffer stringBuffer;
                        // The file name is base path, then the counter with a leading "0" when
                        // below 10, then the file extension; counter 3 gives base + "03" + extension.
                        String fileUrl;
                        // If decoding yields no image, the slot stays null and a later pass
                        // retries it.
                        Image image = null;
                        
                        // advance to the next frame slot that is not loaded yet
                        do {
                                // case counter bigger than frame count
                                if (ImageCache.nextLoadCounter() > ImageCache.getFrameCount()) {
                                        // reset counter
                                        ImageCache.resetLoadCounter(1);
                                }
                        } while (ImageCache.getFrames()[ImageCache.getLoadCounter() - 1] != null);
                        
                        // construct the file name
                        (stringBuffer = new StringBuffer((ImageCache.getBasePath()))).append((ImageCache.getLoadCounter() < 10) ? "0" : "")
                                .append(ImageCache.getLoadCounter()).append(ImageCache.getFileExtension());
                        // convert the string
                        fileUrl = stringBuffer.toString();

                        try {
                        	// open a stream connection
                                this.connection = (StreamConnection) Connector.open(fileUrl);
                                // open an input stream
                                this.input = connection.openInputStream();
                                
                                if (this.input != null) {
                                        // create a image from input stream
                                        if (null != (image = Image.createImage(this.input))) {
                                        	// set in in cache
                                                ImageCache.getFrames()[ImageCache.getLoadCounter() - 1] = image;
                                                // push frame counter
                                                ImageCache.nextFrameCounter();
                                        }
                                        if (ImageCache.getFrameCounter() == 1) {
                                        	// set the current image
                                                ImageCache.setCurrentImage(image);
                                                // repaint the loading screen
                                                ImageCache.getController().getLoadingScreen().repaint();
                                        }
                                }
                        } catch (Exception exception) {
                                // A missing or unreadable file is only printed; the loop goes on
                                // with the next slot.
                                exception.printStackTrace();
                        } finally {
                                // close connections
                                this.close();
                        }
                        long duration;
                        // Only the rest of the round is slept; a load longer than the timeout
                        // means no pause.
                        if ((duration = delta - System.currentTimeMillis()) > 0L) {
                                try {
                                        Thread.sleep(duration);
                                } catch (InterruptedException e) {
                                }
                        }
                }
        }
}
