/*
 * Uses one form both to add and to edit a station, with setStation choosing the mode and
 * rebuilding the item list. OK checks that the link and title are non-empty, then either
 * overwrites the selected playlist entry or adds a new one through the controller. Cancel returns
 * to the main screen, and Help opens a help page whose number depends on the mode. In add mode an
 * extra hyperlink item opens the online repository screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// Station add/edit form
public final class StationEditForm extends Form implements CommandListener, ItemCommandListener {

	private Command okCommand, cancelCommand, helpCommand, onlineCommand;
	private StringItem onlineItem;
	private TextField titleField, linkField;
	private MainController app;
	/**
	 * Stays 0 until setStation runs, and in mode 0 the form's commands do nothing.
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
		titleField = new TextField(strings.translate("Title"), "", 120, TextField.ANY);
		append(titleField);
		linkField = new TextField(strings.translate("Link"), "", 120, TextField.URL);
		append(linkField);
	}

	public final void setStation(PlaylistEntry entry) {
		Localizer strings = this.app.getStrings();
		// Clearing all items before appending keeps the field order fixed and drops the online
		// link when the form switches from add to edit.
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
		if (item == getOnlineItem() && c == onlineCommand) {
			// The repository is offered only when the application descriptor property is present
			// and non-empty; otherwise the link does nothing.
			boolean repo = app.midlet.getAppProperty("RepositoryURL-1") != null && !"".equals(app.midlet.getAppProperty("RepositoryURL-1"));
			if (repo) {
				app.repositoryUrl = app.midlet.getAppProperty("RepositoryURL-1");
				// The repository screen is created once and reused.
				if (app.repositoryScreen == null)
					app.repositoryScreen = new AboutScreen(app.strings.translate("Repository"), app);
				// A new StartupTask is created and started on every click of the link.
				new StartupTask(app, 5, app.repositoryScreen).start();
			}
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (this.mode == 2) {
			Localizer strings = this.app.getStrings();
			if (c == okCommand) {
				// Edit mode checks the link before the title, so with both empty only the URL
				// warning appears and the form stays shown.
				if (linkField.getString().length() == 0)
					app.showWarning(strings.translate("Fill_URL_field"), this);
				else {
					if (titleField.getString().length() == 0)
						app.showWarning(strings.translate("Fill_TITLE_field"), this);
					else {
						PlaylistStore playlist = app.playlist;
						// Edits replace the entry at playlist.selectedIndex in both parallel
						// vectors, urls and names, which must stay the same length; listeners are
						// notified before returning to the main list.
						playlist.urls.setElementAt(linkField.getString(), playlist.selectedIndex);
						playlist.names.setElementAt(titleField.getString(), playlist.selectedIndex);
						playlist.notifyListener();
						app.showMain();
					}
				}
			} else if (c == cancelCommand) {
				app.showMain();
			} else if (c == helpCommand) {
				app.showHelp(2);
			}
		} else if (this.mode == 1) {
			Localizer strings = this.app.getStrings();
			if (c == okCommand) {
				if (linkField.getString().length() == 0)
					app.showWarning(strings.translate("Fill_URL_field"), this);
				else if (titleField.getString().length() == 0)
					app.showWarning(strings.translate("Fill_TITLE_field"), this);
				else {
					// Add mode appends a new station instead of replacing the selected one.
					// A duplicate URL keeps the form under its warning.
					if (app.addStation(new PlaylistEntry(linkField.getString(), titleField.getString()))) {
						app.showMain();
					}
				}
			} else if (c == cancelCommand) {
				app.showMain();
			} else if (c == helpCommand) {
				app.showHelp(3);
			}
		}
	}

	private StringItem getOnlineItem() {
		if (this.onlineItem == null) {
			// Created lazily once and reused, so commandAction can match the item by identity.
			onlineItem = new StringItem("", app.getStrings().translate("Online_repository"), Item.HYPERLINK);
			this.onlineItem.setDefaultCommand(this.onlineCommand);
			this.onlineItem.setItemCommandListener(this);
		}
		return this.onlineItem;
	}
}
