package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// Station add/edit form
public final class StationEditForm extends Form implements CommandListener, ItemCommandListener {

	/**
	 * Commands are shared by both modes; commandAction tells add from edit only by mode.
	 */
	private Command okCommand, cancelCommand, helpCommand, onlineCommand;
	private StringItem onlineItem;
	private TextField titleField, linkField;
	private MainController app;
	/**
	 * While mode is 0, before the first setStation call, the screen commands do nothing.
	 */
	private int mode;
	//0 - Not set
	//1 - Add
	//2 - Edit
	
	public StationEditForm(MainController app) {
		super("");
		this.app = app;
		this.mode = 0;
		Localizer strings = this.app.getStrings();
		onlineCommand = new Command(strings.translate("Goto_online"), Command.ITEM, 1);
		okCommand = new Command(strings.translate("OK"), Command.OK, 1);
		addCommand(okCommand);
		cancelCommand = new Command(strings.translate("Cancel"), Command.CANCEL, 2);
		addCommand(cancelCommand);
		helpCommand = new Command(strings.translate("Help"), Command.SCREEN, 2);
		addCommand(helpCommand);
		setCommandListener(this);
		strings = this.app.getStrings();
		titleField = new TextField(strings.translate("Title"), "", 120, TextField.ANY);
		append(titleField);
		linkField = new TextField(strings.translate("Link"), "", 120, TextField.URL);
		append(linkField);
	}

	/**
	 * Rebuilds the form: a null entry gives add mode with the online repository link at the top,
	 * otherwise edit mode prefilled from the entry.
	 */
	public final void setStation(PlaylistEntry entry) {
		Localizer strings = this.app.getStrings();
		// Clearing first is required because MIDP throws IllegalStateException when an item
		// already owned by this form is appended again.
		deleteAll();
		if (entry == null) { // Add/Online
			this.mode = 1;
			append(getOnlineItem());
			append(titleField);
			append(linkField);
			setTitle(strings.translate("Add_Station"));
			titleField.setString("");
			linkField.setString("");
		} else { // Edit
			this.mode = 2;
			append(titleField);
			append(linkField);
			setTitle(strings.translate("Edit_Station"));
			titleField.setString(entry.name);
			linkField.setString(entry.url);
		}
	}

	public final void commandAction(Command c, Item item) {
		// Reacts only to the hyperlink's default command.
		if (item == getOnlineItem() && c == onlineCommand) {
			MainController m = this.app;
			// The repository link does nothing unless the RepositoryURL-1 application property is
			// present and non-empty.
			boolean repo = ((MIDlet) m.midlet).getAppProperty("RepositoryURL-1") != null && !"".equals(((MIDlet) m.midlet).getAppProperty("RepositoryURL-1"));
			if (repo) {
				m.repositoryUrl = ((MIDlet) m.midlet).getAppProperty("RepositoryURL-1");
				// The repository screen is created once and reused.
				if (m.repositoryScreen == null)
					m.repositoryScreen = new AboutScreen(m.strings.translate("Repository"), m);
				new StartupTask(m, 5, m.repositoryScreen).start();
			}
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (this.mode == 2) {
			MainController m;
			Command command = c;
			StationEditForm f = this;
			Localizer strings = this.app.getStrings();
			if (command == f.okCommand) {
				// The URL is checked before the title, so with both empty only the URL warning
				// shows.
				if (f.linkField.getString().length() == 0)
					f.app.showWarning(strings.translate("Fill_URL_field"), f);
				else {
					if (f.titleField.getString().length() == 0)
						f.app.showWarning(strings.translate("Fill_TITLE_field"), f);
					else {
						m = f.app;
						PlaylistEntry playlistentry = new
						PlaylistEntry(f.linkField.getString(),
						              f.titleField.getString());
						if (playlistentry != null) {
							PlaylistStore playliststore = m.playlist;
							((PlaylistStore) (m.playlist)).urls.setElementAt(playlistentry.url,
							        m.playlist.selectedIndex);
							playliststore.names.setElementAt(playlistentry.name,
							                                 m.playlist.selectedIndex);
							playliststore.notifyListener();
						}
						m = f.app;
						m.showMain();
					}
				}
			} else if (command == f.cancelCommand) {
				m = f.app;
				m.showMain();
			} else if (command == f.helpCommand) {
				f.app.showHelp(2);
			}
		} else if (this.mode == 1) {
			MainController m;
			Command command1 = c;
			StationEditForm f1 = this;
			Localizer strings1 = this.app.getStrings();
			if (command1 == f1.okCommand) {
				if (f1.linkField.getString().length() == 0)
					f1.app.showWarning(strings1.translate("Fill_URL_field"), f1);
				else if (f1.titleField.getString().length() == 0)
					f1.app.showWarning(strings1.translate("Fill_TITLE_field"), f1);
				else {
					// Add mode appends a new station instead of replacing the selected one.
					// A duplicate URL keeps the form under its warning.
					if (f1.app.addStation(new PlaylistEntry(f1.linkField.getString(), f1.titleField.getString()))) {
						m = f1.app;
						m.showMain();
					}
				}
			} else if (command1 == f1.cancelCommand) {
				m = f1.app;
				m.showMain();
			} else if (command1 == f1.helpCommand) {
				f1.app.showHelp(3);
			}
		}
	}

	/**
	 * Created once; the default command makes selecting the hyperlink deliver onlineCommand to the
	 * item listener.
	 */
	private StringItem getOnlineItem() {
		if (this.onlineItem == null) {
			onlineItem = new StringItem("", app.getStrings().translate("Online_repository"), Item.HYPERLINK);
			this.onlineItem.setDefaultCommand(this.onlineCommand);
			this.onlineItem.setItemCommandListener(this);
		}
		return this.onlineItem;
	}
}
