/*
 * Keeps a frame animation in static fields shared by every instance: settings read from the
 * controller, a frames array, the index and image now shown, counters and the loader thread. The
 * constructor reads the settings only when the controller gives a URL prefix, appends a size
 * folder chosen from the loading screen bounds, and creates the timer and frames array only once.
 * startLoading and stopLoading run and reset the loader, and advanceFrame moves currentImage to
 * the next loaded frame. Package accessors let other classes read and update this shared state.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Image;

public final class ImageCache {
   private static MainController controller;
   private static Timer timer;
   private static int frameCounter = 0;
   private static int currentIndex = 0;
   private static int loadCounter = 0;
   private static boolean stopped = false;
   private static Image[] frames;
   private static Image currentImage = null;
   private static String[] sizeSuffixes = new String[]{"120_88", "120_120", "166_168", "166_180"};
   private static Thread loaderThread = null;
   private static long delay;
   private static String fileExtension;
   private static int frameCount;
   private static long downloadTimeout;
   private static String basePath = null;

   ImageCache(MainController controller) {
      if (controller != null) {
         ImageCache.controller = controller;
         basePath = ImageCache.controller.getPrefixUrl();
         if (basePath != null) {
            delay = ImageCache.controller.getShowTimeout();
            fileExtension = ImageCache.controller.getFileExtension();
            frameCount = ImageCache.controller.getMaxNumbers();
            downloadTimeout = ImageCache.controller.getDownloadTimeout();
            StringBuffer sb = new StringBuffer(basePath);
            // Pick the image size folder that fits the screen area
            Rect rect = ImageCache.controller.getLoadingScreen().getBounds();
            // Each test needs both sides larger than the previous size: a 128 x 100 area passes
            // the first test but not the second and gets 120_120, while 176 x 200 passes all three
            // and gets 166_180.
            if (rect.width > 120 && rect.height > 88) {
               if (rect.width > 120 && rect.height > 120) {
                  if (rect.width > 166 && rect.height > 168) {
                     sb.append(sizeSuffixes[3]);
                  } else {
                     sb.append(sizeSuffixes[2]);
                  }
               } else {
                  sb.append(sizeSuffixes[1]);
               }
            } else {
               sb.append(sizeSuffixes[0]);
            }

            sb.append("/");
            basePath = sb.toString();
            // timer is static, so only the first configured instance schedules a RefreshTask,
            // which runs once after delay milliseconds.
            if (timer == null) {
               timer = new Timer();
               timer.schedule(new RefreshTask(this), delay);
            }

            if (frames == null) {
               frames = new Image[frameCount];
            }
         }
      }

   }

   public static Image getCurrentImage() {
      return currentImage;
   }

   public final void startLoading() {
      // A Thread cannot be started twice, so a new one is made when none exists or the last one
      // has ended; a live loader is left running.
      if (loaderThread == null || !loaderThread.isAlive()) {
         loaderThread = new Thread(new CacheLoader(this));
      }

      if (!loaderThread.isAlive()) {
         stopped = false;
         loaderThread.start();
      }

   }

   public final void stopLoading() {
      if (loaderThread != null && loaderThread.isAlive()) {
         // Only the stopped flag is set; the thread is neither interrupted nor joined, and its
         // reference is dropped right after.
         stopped = true;
      }

      loaderThread = null;
      frameCounter = 0;
      currentIndex = 0;
      currentImage = null;
      // loadCounter restarts at 1, not 0. With no configuration frameCount is still 0, so the
      // clearing loop does nothing even while frames is null.
      loadCounter = 1;

      for (int i = 0; i < frameCount; ++i) {
         frames[i] = null;
      }

      System.gc();
   }

   static int nextLoadCounter() {
      return ++loadCounter;
   }

   static int getFrameCount() {
      return frameCount;
   }

   static int resetLoadCounter(int counter) {
      return loadCounter = 1;
   }

   static Image[] getFrames() {
      return frames;
   }

   static int getLoadCounter() {
      return loadCounter;
   }

   static String getBasePath() {
      return basePath;
   }

   static String getFileExtension() {
      return fileExtension;
   }

   static int nextFrameCounter() {
      return ++frameCounter;
   }

   static int getFrameCounter() {
      return frameCounter;
   }

   static Image setCurrentImage(Image img) {
      return currentImage = img;
   }

   static MainController getController() {
      return controller;
   }

   static boolean isStopped() {
      return stopped;
   }

   static boolean markStopped(boolean value) {
      return stopped = true;
   }

   static long getDownloadTimeout() {
      return downloadTimeout;
   }

   static void advanceFrame(ImageCache instance) {
      // With frameCounter 0 the image is left as it is. The search starts after currentIndex and
      // wraps: with frameCount 4, currentIndex 3 and only frames[1] loaded, i goes to 0 and then
      // 1. If no other frame is loaded the loop stops back at currentIndex, which is kept even
      // when its slot is empty.
      if (frameCounter != 0) {
         int i = currentIndex;

         // Find the next loaded frame, wrapping around
         do {
            if (++i >= frameCount) {
               i = 0;
            }
         } while (frames[i] == null && i != currentIndex);

         if (i != currentIndex) {
            currentIndex = i;
         }

         currentImage = null;
         currentImage = frames[currentIndex];
      }

      System.gc();
   }

   static long getDelay() {
      return delay;
   }

   static Timer getTimer() {
      return timer;
   }
}
