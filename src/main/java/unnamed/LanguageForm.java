/*
 * A form that offers an exclusive choice of languages. When OK is pressed it switches the
 * controller's Localizer, discards the controller's cached screens so they are rebuilt in the new
 * language, and records the locale on the playlist.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LanguageForm extends Form implements CommandListener {

    private MainController main;
    public ChoiceGroup languageChoice;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Read by index from languageChoice's selection, so entry i must match choice i; it must be
     * set before OK is pressed.
     */
    public Localizer[] languages;

    public LanguageForm(MainController main) {
        super(main.getStrings().translate("Lang"));
        this.main = main;
        okCommand = new Command(this.main.getStrings().translate("OK"), Command.OK, 1);
        cancelCommand = new Command(this.main.getStrings().translate("Cancel"), Command.CANCEL, 1);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        // Exactly one language is selected.
        languageChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
        append(languageChoice);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        Localizer selected = null;
        // Cancel leaves the selection null, so control goes straight to showMain.
        if (cmd == okCommand) {
            selected = languages[languageChoice.getSelectedIndex()];
        }
        if (selected != null && !main.strings.equals(selected)) {
            if (main.strings != null && !main.strings.equals(selected)) {
                main.strings = selected;
                // The cached screens are dropped so that each one is built again with the new
                // strings.
                main.splashScreen = null;
                main.loadingScreen = null;
                main.mainScreen = null;
                main.editForm = null;
                main.repositoryScreen = null;
                main.helpScreen = null;
                main.languageForm = null;
            }
            main.getMainScreen();
            // The new locale name is stored on the playlist, and its listener is told to redraw.
            main.playlist.locale = main.strings.localeName;
            main.playlist.notifyListener();
        }
        main.showMain();
    }
}
