/*
 * Form for entering a phone number and a message, with an option to send the message
 * Base64-encoded. Sending, from the form command or the button, shows MainCanvas screen 11 with
 * keys disabled and stores the number as a new record in the "Number" record store. It then hands
 * an SmsMessage to SmsSender, whose onSent or onError callback gives control back to MainCanvas.
 * showOn restores the last stored number before showing the form, and the back command returns to
 * MainCanvas.
 */
package midlet;

import flysms.SmsListener;
import flysms.SmsMessage;
import flysms.SmsSender;

import items.Base64;
import belvevik.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Sends the entered message by SMS and reports the result through MainCanvas screens 12 (sent) and
 * 13 (error). sending blocks a second send until onSent or onError.
 */
public final class NumberForm extends Form implements CommandListener, SmsListener, ItemCommandListener {

	private Command backCommand;
	private Command sendCommand;

	private SmsSender smsSender;

	private TextField numberField;

	private TextField messageField;
	
	private ChoiceGroup encodeChoice;

	private StringItem sendButton;

	private boolean sending;
	
	public NumberForm(String title) {
		super(title);

        // Typed BACK. Its handler leaves the form and starts a refresh on MainCanvas.
        backCommand = new Command(Resources.getText(23), Command.BACK,0);
        // ITEM type, so the command serves as the button's default command as well as a form
        // command.
        sendCommand = new Command(Resources.getText(24), Command.ITEM,0);
        // At most 15 characters, with the phone-number input constraint.
        numberField = new TextField(Resources.getText(20), null, 15, TextField.PHONENUMBER);
		append(numberField);

		messageField = new TextField(Resources.getText(21),null,1000,TextField.ANY);
		append(messageField);
		
		encodeChoice = new ChoiceGroup(null, Choice.MULTIPLE);		
		encodeChoice.append(Resources.getText(22), null);
		append(encodeChoice);

		// Activating this button fires sendCommand, the same as the form command.
		sendButton = new StringItem(null, Resources.getText(24), StringItem.BUTTON);
		sendButton.setLayout(Item.LAYOUT_CENTER);
		sendButton.setDefaultCommand(sendCommand);
		sendButton.setItemCommandListener(this);		
		append(sendButton);
				
		addCommand(backCommand);
		addCommand(sendCommand);
		setCommandListener(this);

		smsSender = new SmsSender(this);
	}

	public final void showOn(MIDlet midlet) {
		// The number is reloaded on each show, so the field holds the most recently sent number.
		loadNumber();
		Display.getDisplay(midlet).setCurrent(this);	
	}
	
	public final void setStatus(String str) {
		messageField.setString(str);
	}

	/**
	 * Restores the last added record, which has the highest record ID. Any failure leaves the field
	 * unchanged.
	 */
	private void loadNumber() {
		RecordStore numberStore = null;
		try {
			numberStore = RecordStore.openRecordStore("Number", true);
			if (numberStore.getNumRecords() > 0) {
				byte[] data = numberStore.getRecord(numberStore.getNextRecordID() - 1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				numberField.setString(dis.readUTF());
			}
		} catch (Throwable err) {
		} finally {
			try {
				// Also runs when opening failed; the null store then throws, and the inner catch
				// absorbs it.
				numberStore.closeRecordStore();
			} catch (Throwable err) {
			}
		}
	}

	private void saveNumber() {
		RecordStore numberStore = null;
		try {
			numberStore = RecordStore.openRecordStore("Number", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeUTF(numberField.getString());

			byte[] data = baos.toByteArray();
			// Each send adds a new record instead of replacing the old one, and loadNumber reads
			// the newest.
			numberStore.addRecord(data, 0, data.length);
			numberStore.closeRecordStore();
		} catch (Exception err) {
		}
	}

	private void sendMessage() {

		// An empty number returns before sending is set, so no SMS goes out and no callback
		// follows.
		if (numberField.getString().compareTo("") == 0)
			return;

		sending = true;
		saveNumber();
		String message = messageField.getString();
		// When the option is checked, the whole text is replaced by its Base64 form before
		// sending.
		if (encodeChoice.isSelected(0)) {
			message = Base64.encode(message).toString();
		}
		encodeChoice.isSelected(0);
		// The outcome arrives through onSent or onError on this form.
		smsSender.send(new SmsMessage(numberField.getString(), null, message));
	}

	public final void commandAction(Command command, Displayable displayable) {

		MainCanvas core = MainCanvas.getInstance();

		if (command == backCommand) {

			// Prepares MainCanvas for task 4, schedules the refresh timer for 500 ms and runs the
			// core on a new thread before showing it.
			core.loadingShowing = true;
			core.busy = true;
			core.keysEnabled = false;
			core.loadMode = -1;
			core.taskType = 4;

			core.delayTask = new LoadingDoneTask();
			Ostrie.timer.schedule(core.delayTask, 500);
			new Thread(core).start();
			core.show(Ostrie.getInstance());		

		}

		if ((command == sendCommand) && (! sending)) {
			// Screen 11 is shown and keys are disabled before sending, so MainCanvas ignores keys
			// until a callback shows screen 12 or 13.
			core.showScreen((byte)11);
			core.keysEnabled = false;
			core.show(Ostrie.getInstance());
			sendMessage();
		}

	}

	public final void commandAction(Command command, Item item) {

		MainCanvas core = MainCanvas.getInstance();

		// The same steps as the form's send command, run for the button's default command.
		if ((command == sendCommand) && (! sending)) {
			core.showScreen((byte)11);
			core.keysEnabled = false;
			core.show(Ostrie.getInstance());
			sendMessage();
		}

	}

	public final void onSent() {
		sending = false;
		MainCanvas core = MainCanvas.getInstance();
		// Clears busy and re-enables the MainCanvas keys that the send path disabled, then shows
		// the sent screen.
		core.busy = false;
		core.showScreen((byte)12);
		core.keysEnabled = true;
	}

	public final void onError(Exception e) {
		// The exception is not inspected; every failure shows screen 13.
		sending = false;
		MainCanvas core = MainCanvas.getInstance();
		core.busy = false;
		core.showScreen((byte)13);
		core.keysEnabled = true;
	}

	public final int getMaxLength() {
		// Reports the capacity the device granted for the message field, which may be less than
		// the 1000 requested.
		return messageField.getMaxSize();
	}

}
