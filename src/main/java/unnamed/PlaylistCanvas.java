/*
 * Main playlist screen: a full-screen canvas that shows the entries, the selection, the playing
 * entry and the volume, and turns keys and menu commands into controller calls. refreshCommands
 * copies selection, playing index and volume from the controller into fields and adjusts the
 * command set; showItems fills the label array from an enumeration. paint builds, on first use, a
 * back buffer and three painters (frame, list, volume bar), then draws them into the buffer each
 * time. The painters read the canvas's private state through the static accessors at the end.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import ru.TeltaTix.TeltaTixMidlet;

public final class PlaylistCanvas extends Canvas implements ItemsView, CommandListener, PlayerListener {
    private MainController controller;
    private String[] labels = new String[0];
    /**
     * Copy of the playlist selection, -1 for none, changed only by refreshCommands; FIRE and the
     * painters use this copy.
     */
    private int selectedIndex = 0;
    /**
     * Copy of the controller's playing index, -1 when nothing plays; also changed only by
     * refreshCommands.
     */
    private int playingIndex = -1;
    /**
     * Volume level copied from the playlist. VolumeBar lights one segment per 10
     * units.
     */
    private int volume = 0;
    /**
     * Game action of the key held down, 0 after release; VolumeBar draws the matching arrow with
     * the pressed image.
     */
    private int lastAction = 0;

    private Command exitCommand;
    private Command playCommand;
    private Command stopCommand;
    private Command editCommand;
    private Command deleteCommand;
    private Command addCommand;
    private Command helpCommand;
    private Command langCommand;
    private static final String[] imagePaths = {
            "/i/up.png",
            "/i/up_pressed.png",
            "/i/mflogo32.png",
            "/i/dot.png",
            "/i/bg-tl.png",
            "/i/b-tr.png",
            "/i/g-tr.png",
            "/i/bg-tr.png",
            "/i/b-tr-2.png",
            "/i/black-tl.png"
    };
    /**
     * Indexed like imagePaths; a slot stays null if its file fails to load.
     */
    private Image[] images = new Image[imagePaths.length];
    private Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Font bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Font underlinedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
    private Font smallBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font smallUnderlinedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    private boolean isColor;
    /**
     * backBuffer and painters are both created on the first paint and kept afterwards.
     */
    private Image backBuffer = null;
    private Paintable[] painters;

    public PlaylistCanvas(MainController controller) {
        this.controller = controller;
        this.loadImages();
        Localizer strings = this.controller.getStrings();
        this.playCommand = new Command(strings.translate("Play"), Command.SCREEN, 1);
        this.editCommand = new Command(strings.translate("Edit"), Command.SCREEN, 3);
        this.addCommand = new Command(strings.translate("Add"), Command.SCREEN, 2);
        this.deleteCommand = new Command(strings.translate("Delete"), Command.SCREEN, 4);
        this.helpCommand = new Command(strings.translate("Help"), Command.SCREEN, 6);
        this.langCommand = new Command(strings.translate("Lang"), Command.SCREEN, 5);
        this.stopCommand = new Command(strings.translate("Stop"), Command.STOP, 1);
        this.exitCommand = new Command(strings.translate("Exit"), Command.EXIT, 1);
        // selectedIndex still holds its initial 0 here, so this branch always runs;
        // refreshCommands removes the entry commands once there is no selection.
        if (this.selectedIndex != -1) {
            this.addCommand(this.playCommand);
            this.addCommand(this.addCommand);
            this.addCommand(this.editCommand);
            this.addCommand(this.deleteCommand);
        } else {
            this.addCommand(this.addCommand);
        }

        this.addCommand(this.langCommand);
        this.addCommand(this.helpCommand);
        this.addCommand(this.exitCommand);
        this.setCommandListener(this);
        // Becomes the listener of the playback object, when one exists, and of the playlist.
        if (this.controller.playback != null) {
            this.controller.playback.listener = this;
        }

        this.controller.playlist.listener = this;
        this.isColor = this.controller.display.isColor();
    }

    public final void refreshCommands() {
        this.selectedIndex = this.controller.playlist.selectedIndex;
        this.playingIndex = this.controller.playingIndex;
        this.volume = this.controller.playlist.volume;
        // No selection: of the commands added here, only Add, Lang, Help and Exit remain.
        if (this.selectedIndex == -1) {
            this.removeCommand(this.editCommand);
            this.removeCommand(this.playCommand);
            this.removeCommand(this.stopCommand);
            this.removeCommand(this.deleteCommand);
        } else {
            // addCommand has no effect for a command already on the screen, so these calls can
            // repeat on every refresh. Stop takes Play's place when the selected entry is the one
            // playing.
            this.addCommand(this.editCommand);
            this.addCommand(this.deleteCommand);
            if (this.selectedIndex == this.playingIndex) {
                this.removeCommand(this.playCommand);
                this.addCommand(this.stopCommand);
            } else {
                this.removeCommand(this.stopCommand);
                this.addCommand(this.playCommand);
            }
        }

        this.repaint();
    }

    public final void keyPressed(int keyCode) {
        // Only records the action for the pressed arrow image and repaints; the work is done on
        // release.
        this.lastAction = this.getGameAction(keyCode);
        this.repaint();
    }

    public final void keyReleased(int keyCode) {
        this.lastAction = 0;
        int action = this.getGameAction(keyCode);
        switch (action) {
            case Canvas.UP:
                // UP wraps from the first entry to the last: with 3 entries, selection 0 becomes
                // 2. With an empty playlist only the commands are refreshed.
                if (this.controller.playlist.names.size() > 0) {
                    if (this.controller.playlist.selectedIndex > 0) {
                        this.controller.playlist.setSelectedIndex(this.controller.playlist.selectedIndex - 1);
                    } else {
                        this.controller.playlist.setSelectedIndex(this.controller.playlist.names.size() - 1);
                    }
                }

                this.controller.getMainScreen().refreshCommands();
                return;
            case Canvas.LEFT:
                this.controller.volumeDown();
                return;
            case Canvas.RIGHT:
                this.controller.volumeUp();
                return;
            case Canvas.DOWN:
                // Mirror of UP: the last entry wraps back to 0.
                if (this.controller.playlist.names.size() > 0) {
                    if (this.controller.playlist.selectedIndex < this.controller.playlist.names.size() - 1) {
                        this.controller.playlist.setSelectedIndex(this.controller.playlist.selectedIndex + 1);
                    } else {
                        this.controller.playlist.setSelectedIndex(0);
                    }
                }

                this.controller.getMainScreen().refreshCommands();
                return;
            case Canvas.FIRE:
                // FIRE uses the copies from the last refreshCommands. With no selection it opens
                // the add form; on the playing entry it does what Stop does; otherwise it calls
                // startConnect. It then falls into the empty default.
                if (this.selectedIndex >= 0) {
                    if (this.playingIndex != -1) {
                        if (this.playingIndex == this.selectedIndex) {
                            this.controller.switchScreen(this);
                        } else {
                            this.controller.startConnect();
                        }
                    } else if (this.selectedIndex >= 0) {
                        this.controller.startConnect();
                    }
                } else {
                    this.controller.showAddForm();
                }
            default:
        }
    }

    /**
     * Every branch but Exit ends with a synchronous repaint.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == this.exitCommand) {
            MainController ctrl = this.controller;
            ctrl.progress = null;
            ctrl.setScreen(null);
            TeltaTixMidlet midlet = ctrl.midlet;
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            // A destroyed MIDlet has no screen left to repaint.
            return;
        } else if (c == this.playCommand) {
            this.controller.startConnect();
        } else if (c == this.stopCommand) {
            this.controller.switchScreen(this);
        } else if (c == this.editCommand) {
            MainController ctrl = this.controller;
            // Edit is only offered with a selection, so the entry read here exists.
            ctrl.getEditForm().setStation(ctrl.playlist.getEntry(ctrl.playlist.selectedIndex));
            ctrl.progress = null;
            ctrl.setScreen(ctrl.getEditForm());
        } else if (c == this.deleteCommand) {
            // Expects a valid selection; Delete is only offered when selectedIndex is not -1. The
            // next index is chosen before removal: the previous entry, else the entry that moves
            // up into index 0, else -1.
            int removed = this.controller.playlist.selectedIndex;
            int next;
            if (removed > 0) {
                next = removed - 1;
            } else if (this.controller.playlist.names.size() > 1) {
                next = removed;
            } else {
                next = -1;
            }

            PlaylistStore store = this.controller.playlist;
            // urls and names are parallel vectors and must lose the same index.
            store.urls.removeElementAt(removed);
            store.names.removeElementAt(removed);
            store.notifyListener();
            if (this.controller.playlist.names.size() == 1) {
                next = 0;
            }

            this.controller.playlist.setSelectedIndex(next);
            this.controller.getMainScreen().refreshCommands();
        } else if (c == this.addCommand) {
            this.controller.showAddForm();
        } else if (c == this.helpCommand) {
            this.controller.showHelp(1);
        } else if (c == this.langCommand) {
            MainController ctrl = this.controller;
            ctrl.progress = null;
            LanguageForm form = ctrl.getLanguageForm();
            Localizer current = ctrl.strings;
            // Preselects the language equal to the current strings; with no match or no language
            // list the choice keeps its state.
            if (form.languages != null) {
                for (int i = 0; i < form.languages.length; ++i) {
                    if (form.languages[i].equals(current)) {
                        form.languageChoice.setSelectedIndex(i, true);
                        break;
                    }
                }
            }

            ctrl.setScreen(ctrl.getLanguageForm());
        }

        this.repaint();
        this.serviceRepaints();
    }

    public final void paint(Graphics g) {
        // The buffer takes the size of the first paint's clip, and the layout below is chosen once
        // for that height.
        if (this.backBuffer == null) {
            this.backBuffer = Image.createImage(g.getClipWidth(), g.getClipHeight());
            int height = this.backBuffer.getHeight();
            VolumeBar volumeBar = new VolumeBar(this);
            // Example: height 200 and a 45 px bar give listHeight 155, available 145, and with a
            // 14 px small font rowHeight 16, so 9 rows.
            int listHeight = height - volumeBar.barHeight;
            int available = listHeight - 10;
            // Rows use the small font. The last row is measured with the medium font to see if
            // one more fits.
            int rowHeight = 2 + this.smallFont.getHeight();
            int lastRowHeight = 2 + this.mediumFont.getHeight();
            int rows;
            Paintable list;
            // Choose the list painter by how many rows fit above the volume bar
            if ((rows = available / rowHeight) < 3) {
                // Under three rows: if a medium and a small line do not both fit, one TextRow
                // shows only the selected label, in the small fonts when even one medium line does
                // not fit; otherwise a two-row ItemPanel.
                if (available < 6 + this.mediumFont.getHeight() + this.smallFont.getHeight()) {
                    if (available < 4 + this.mediumFont.getHeight()) {
                        list = new TextRow(this, this.smallFont, this.smallBoldFont, listHeight);
                    } else {
                        list = new TextRow(this, this.mediumFont, this.bodyFont, listHeight);
                    }
                } else {
                    list = new ItemPanel(this, 2, listHeight);
                }
            } else if (available < (rows - 1) * rowHeight + lastRowHeight + 2) {
                list = new ItemPanel(this, rows - 1, listHeight);
            } else {
                list = new ItemPanel(this, rows, listHeight);
            }

            this.painters = new Paintable[3];
            this.painters[0] = new FrameBackground(this);
            this.painters[1] = list;
            this.painters[2] = volumeBar;
        }

        int width = this.backBuffer.getWidth();
        int height = this.backBuffer.getHeight();
        Graphics bufferGraphics = this.backBuffer.getGraphics();
        // The frame covers the whole buffer; the list and the volume bar are then stacked from y
        // 0, the list painter having been given listHeight, which with barHeight makes the buffer
        // height.
        this.painters[0].paint(bufferGraphics, 0, 0, width, height);
        int y = 0;

        for (int i = 1; i < this.painters.length; ++i) {
            int partHeight = this.painters[i].getHeight();
            this.painters[i].paint(bufferGraphics, 0, y, width, partHeight);
            y += partHeight;
        }

        g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final synchronized void showItems(Enumeration en, int size) {
        // The array is replaced only when the count changes; the enumeration must yield no more
        // than size labels, and with fewer the remaining slots keep earlier values or null.
        if (this.labels.length != size) {
            this.labels = null;
            this.labels = new String[size];
        }

        int i = 0;

        while (en.hasMoreElements()) {
            this.labels[i] = (String) en.nextElement();
            ++i;
        }
    }

    public final synchronized void playerUpdate(Player player, String event, Object eventData) {
        // Any player event only schedules a repaint.
        this.repaint();
    }

    private void loadImages() {
        for (int i = 0; i < imagePaths.length; ++i) {
            try {
                this.images[i] = Image.createImage(imagePaths[i]);
            } catch (IOException e) {
            }
        }

    }

    /**
     * Static accessors let the painters, which hold only a reference to the canvas, read its
     * private fields; arrays are returned as the fields themselves.
     */
    static int getSelectedIndex(PlaylistCanvas canvas) {
        return canvas.selectedIndex;
    }

    static int getPlayingIndex(PlaylistCanvas canvas) {
        return canvas.playingIndex;
    }

    static String[] getLabels(PlaylistCanvas canvas) {
        return canvas.labels;
    }

    static Font getSmallFont(PlaylistCanvas canvas) {
        return canvas.smallFont;
    }

    static Font getMediumFont(PlaylistCanvas canvas) {
        return canvas.mediumFont;
    }

    static Image[] getImages(PlaylistCanvas canvas) {
        return canvas.images;
    }

    static boolean isColor(PlaylistCanvas canvas) {
        return canvas.isColor;
    }

    static Font getBodyFont(PlaylistCanvas canvas) {
        return canvas.bodyFont;
    }

    static Font getUnderlinedFont(PlaylistCanvas canvas) {
        return canvas.underlinedFont;
    }

    static Font getSmallUnderlinedFont(PlaylistCanvas canvas) {
        return canvas.smallUnderlinedFont;
    }

    static int getLastAction(PlaylistCanvas canvas) {
        return canvas.lastAction;
    }

    static int getVolume(PlaylistCanvas canvas) {
        return canvas.volume;
    }
}
