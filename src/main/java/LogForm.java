/*
 * Lists the lines returned by AppLog.readLog as one text item each, ending each with CRLF so they
 * show on separate lines. A placeholder is shown when readLog returns null or nothing. OK, Clear
 * and MainMenu go to LogCommandListener.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * Shows the application log
 */
public final class LogForm extends Form {

	public LogForm() {
		super("Log");

		Vector messages = AppLog.readLog();
		if (messages == null || messages.size() == 0) {
			append("Log is empty");
		} else {
			for (int i = 0; i < messages.size(); i++) {
				append(messages.elementAt(i) + "\r\n");
			}
		}

		addCommand(new Command("OK", Command.BACK, 1));
		addCommand(new Command("Clear", Command.OK, 1));
		addCommand(new Command("MainMenu", Command.OK, 1));
		setCommandListener(new LogCommandListener());
	}
}
