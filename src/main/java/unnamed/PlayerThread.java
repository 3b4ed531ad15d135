/*
 * Plays players taken from a queue one after another on its own thread. run takes the next player,
 * waits on signal while one is still playing, then sets the playlist volume and starts it. When
 * the playing one reaches end of media, playerUpdate starts the queued one in its place or clears
 * currentPlayer, then wakes run. pendingPlayer and currentPlayer are shared by the two, and in
 * this class signal is always taken before volumeLock, never after. When the loop ends, both
 * players are closed and the controller's screen or commands are updated.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

final class PlayerThread extends Thread implements PlayerListener {
    /**
     * Cancelling stopper ends the run loop at its next check; its state after the loop picks how
     * the controller is updated.
     */
    CancelFlag stopper;
    private MainController controller;
    private PlayerQueue queue;
    Object signal;
    private Object volumeLock;
    private Player pendingPlayer = null;
    Player currentPlayer = null;

    PlayerThread(PlayerQueue queue, MainController controller) {
        this.controller = controller;
        this.queue = queue;
        this.stopper = new CancelFlag(false);
        this.signal = new Object();
        this.volumeLock = new Object();
    }

    public final void run() {
        try {
            this.currentPlayer = null;

            while(!this.stopper.isCancelled()) {
                // take may return null, which the check below treats as nothing queued.
                this.pendingPlayer = this.queue.take();
                // Wait while a player is still running or nothing is queued. The check holds
                // signal, as playerUpdate does, so its notify cannot come between check and wait.
                synchronized(this.signal) {
                    if (this.currentPlayer != null || this.pendingPlayer == null) {
                        this.signal.wait();
                        continue;
                    }
                }

                synchronized(this.volumeLock) {
                    VolumeControl vc;
                    if ((vc = (VolumeControl)this.pendingPlayer.getControl("VolumeControl")) != null) {
                        vc.setLevel(this.controller.playlist.volume);
                    }

                    this.pendingPlayer.start();
                    // currentPlayer is set only after start returns; if start throws, the player
                    // is still in pendingPlayer and the finally block closes it.
                    this.currentPlayer = this.pendingPlayer;
                    this.pendingPlayer = null;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (PlayerException e) {
            e.printStackTrace();
            this.stopper.cancel();
        } catch (MediaException e) {
            e.printStackTrace();
        } finally {
            closePlayer(this.currentPlayer);
            closePlayer(this.pendingPlayer);
        }

        // Reached uncancelled only after InterruptedException or MediaException. It cancels now
        // and switches to the main screen, or passes null when the main screen is already current.
        if (!this.stopper.isCancelled()) {
            this.stopper.cancel();
            MainController ctrl = this.controller;
            PlaylistCanvas mainScreen = ctrl.getMainScreen();
            ctrl.switchScreen(ctrl.current != mainScreen ? mainScreen : null);
        } else {
            MainController ctrl = this.controller;
            // Nothing plays any more, so playingIndex is cleared. If the main screen is current
            // its commands are refreshed; otherwise showMain runs, but not while inTransition is
            // set.
            ctrl.playingIndex = -1;
            if (!ctrl.inTransition) {
                if (ctrl.current == ctrl.getMainScreen()) {
                    ctrl.getMainScreen().refreshCommands();
                } else {
                    ctrl.showMain();
                }
            } else {
                if (ctrl.current == ctrl.getMainScreen()) {
                    ctrl.getMainScreen().refreshCommands();
                }
            }

        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event == END_OF_MEDIA) {
            int failed = 0;
            synchronized(this.signal) {
                // A waiting player is started before the ended one is closed; if its start fails,
                // both are closed and currentPlayer becomes null so run can start the next one.
                if (this.pendingPlayer != null) {
                    // Hand playback over to the queued player
                    synchronized(this.volumeLock) {
                        VolumeControl vc;
                        if ((vc = (VolumeControl)this.pendingPlayer.getControl("VolumeControl")) != null) {
                            vc.setLevel(this.controller.playlist.volume);
                        }

                        try {
                            this.pendingPlayer.start();
                        } catch (MediaException e) {
                            failed = 1;
                        }

                        this.currentPlayer.close();
                        this.currentPlayer = failed != 0 ? null : this.pendingPlayer;
                        if (failed != 0) {
                            this.pendingPlayer.close();
                        }

                        this.pendingPlayer = null;
                    }
                } else {
                    this.currentPlayer.close();
                    this.currentPlayer = null;
                }

                // Wakes the run loop so it can take the next queued player, also when it waits on
                // a player that has now ended.
                this.signal.notify();
            }
        }

    }

    /**
     * Errors from stop are ignored so close still runs.
     */
    private static void closePlayer(Player player) {
        if (player != null && player.getState() != Player.CLOSED) {
            try {
                player.stop();
            } catch (MediaException e) {
            }

            player.close();
        }

    }
}
