/*
 * Hosts the game on the device display: startApp shows the BattleCanvas built in the constructor,
 * and showEditor briefly swaps in a one-field form for the new profile's name or email. Pressing
 * OK writes the text back into the canvas's profile, sets the canvas screen state to profile
 * editing and shows the canvas again. quit tears the display down and then tells the platform the
 * MIDlet is finished.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener
{
	/**
	 * Obtained in a field initializer, so it is ready before the constructor builds the canvas.
	 */
	public Display display = Display.getDisplay(this);
	public BattleCanvas game;
	private Form form;
        TextField textField;
        private Command okCommand;

         public static final byte MODE_NAME = 0;
	 public static final byte MODE_EMAIL = 1;
         public byte fieldMode;

	public GameMidlet()
	{
		super();
		this.game = new BattleCanvas(this);
	}

	public void showGame()
	{
		this.display.setCurrent(this.game);
	}

	protected void startApp() {this.showGame();}
	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional)
	{
		System.gc();
		this.display.setCurrent(null);
	}
        
        
         /**
          * Both branches store the text, set the shared canvas state to STATE_PROFILE_EDIT and
          * return to the canvas; fieldMode picks the profile field and must be set before the form
          * is shown.
          */
         public void commandAction(Command cmd, Displayable d)
	{
		// Don't need to check display since we display only the form
		if (cmd == okCommand && this.fieldMode == MODE_NAME)
		{
			game.newProfile.name = textField.getString();
			BattleCanvas.screenState = BattleCanvas.STATE_PROFILE_EDIT;
			display.setCurrent(game);
		}
                else if (cmd == okCommand && this.fieldMode == MODE_EMAIL)
		{
			game.newProfile.email = textField.getString();
			BattleCanvas.screenState = BattleCanvas.STATE_PROFILE_EDIT;
			display.setCurrent(game);
		}
	}

 	/**
 	 * Builds a new form and text field on every call, each prefilled with the current profile
 	 * value. The name is limited to 25 characters of any kind, and the email to 45 with the email
 	 * input constraint.
 	 */
 	public void showEditor(boolean modeName)
        {
            if (modeName)
            {
		form = new Form("Name");
                form.append("Enter your name : ");
                textField = new TextField("", game.newProfile.name, 25, TextField.ANY);
            }
            else
            {
                form = new Form("Email");
                form.append("Enter your email : ");                
                textField = new TextField("", game.newProfile.email, 45, TextField.EMAILADDR);
            }
                form.append(textField);

		// A BACK-type command, so the device may place it on its back soft key; it is the only
		// command, so commandAction needs no check of which display fired it.
		okCommand = new Command("OK", Command.BACK, 1);
		form.addCommand(okCommand);
		form.setCommandListener(this);

      		display.setCurrent(form);
	}

	public void quit()
	{
		// destroyApp runs first so the display is cleared before notifyDestroyed ends the MIDlet.
		destroyApp(true);
                notifyDestroyed();
	}
}
