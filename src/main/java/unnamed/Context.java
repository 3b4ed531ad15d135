package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Help screen: shows the help text of one topic and goes back to the screen it was opened from.
 */
public final class Context extends Form implements CommandListener {

	private MainController app;
	private Command backCommand;
	private Displayable back;

	public Context(MainController app) {
		super(app.getStrings().translate("Help"));
		this.app = app;
		backCommand = new Command(app.getStrings().translate("Back"), Command.BACK, 1);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Topic 1 is the playlist screen, 2 the edit form and 3 the add form. Each line of the text
	 * becomes one item.
	 */
	public final void setTopic(int topic, Displayable back) {
		this.back = back;
		deleteAll();
		LineReader reader = new LineReader(this, app.getStrings().translate("Help_" + topic));
		while (reader.position < reader.text.length())
			append(new StringItem(null, reader.nextLine()));
	}

	public final void commandAction(Command c, Displayable d) {
		app.setScreen(back);
	}
}
