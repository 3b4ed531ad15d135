package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Online repository screen: lists the links of a repository page. A station link is added to the
 * playlist, any other link opens as the next page.
 */
public final class AboutScreen extends List implements CommandListener {

	private MainController controller;
	private Command backCommand;
	/**
	 * URLs of the listed links, parallel to the list entries.
	 */
	private Vector urls;

	public AboutScreen(String title, MainController controller) {
		super(title, List.IMPLICIT);
		this.controller = controller;
		backCommand = new Command(controller.getStrings().translate("Back"), Command.BACK, 1);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Fetches the page, lists its links and shows the screen. A null title keeps the current one.
	 */
	public final void show(String title, String url) {
		Vector[] links;
		try {
			// One parser a page, since a parser keeps its results across calls.
			links = new PlaylistParser().fetchLinks(url);
		} catch (Throwable t) {
			controller.showError(controller.getStrings().translate("Error_get_file") + t, null);
			return;
		}
		deleteAll();
		for (int i = 0; i < links[0].size(); i++)
			append((String) links[0].elementAt(i), null);
		urls = links[1];
		if (title != null) setTitle(title);
		controller.setScreen(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			controller.setScreen(controller.getEditForm());
		} else if (c == SELECT_COMMAND && getSelectedIndex() >= 0) {
			new Thread(new CallbackRunner(this, getString(getSelectedIndex()), getSelectedIndex())).start();
		}
	}

	/**
	 * A link that a command handler takes (.mp3, .m3u) is handed to it, any other opens as a page.
	 */
	static void runCallback(AboutScreen owner, String name, int index) {
		MainController m = owner.controller;
		String url = (String) owner.urls.elementAt(index);
		if (m.handlesLink(url)) {
			for (int i = 0; i < m.linkHandlers.length; i++)
				if (m.linkHandlers[i].containsKey(url)) {
					m.linkHandlers[i].putValue(name, url);
					return;
				}
		} else {
			owner.show(name, url);
		}
	}
}
