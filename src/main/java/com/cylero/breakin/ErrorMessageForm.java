package com.cylero.breakin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Error screen whose only action is Exit, which shuts down the whole MIDlet.
 */
public class ErrorMessageForm extends Form
                          implements CommandListener
{
	private Command exitCommand;

	public ErrorMessageForm(String message)
	{
		super("Error");

		// Show the error message
		append(message);

		exitCommand = new Command("Exit", Command.EXIT, 0);

		// Attach all the possible commands we'll
		// allow the user to interact with
		addCommand(exitCommand);

		// The command listener will wait for user input
		// and exit the application accordingly
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == exitCommand) {
            // Guards against the form being used before any BreakInMIDlet has been constructed.
            if (BreakInMIDlet.instance != null) {
                BreakInMIDlet.instance.destroy();
            }
		}
	}
}
