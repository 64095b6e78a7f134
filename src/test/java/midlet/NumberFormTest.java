/*
 * Tests NumberForm sends against the outbox file that MidpRunner sets up, where each sent message
 * appears as a line. open shows a new form over the main menu. send fills the number, the message
 * and the Base64 choice, fires the ITEM command and returns the screen the canvas shows once it
 * leaves screen 11. A send ends on 12, and an address that is no number ends on 13 with nothing
 * written.
 */
package midlet;

import static midlet.Midp.assertEquals;
import static midlet.Midp.assertFalse;
import static midlet.Midp.assertSame;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

import items.Base64;

@RunWith(MidpRunner.class)
public class NumberFormTest {

	private static NumberForm open() {
		Midp.mainMenu();
		NumberForm form = new NumberForm("SMS");
		form.showOn(Ostrie.getInstance());
		return form;
	}

	/**
	 * Looks through the form's private Command fields by reflection for the first one of the given
	 * type, and gives null when none matches.
	 */
	private static Command command(NumberForm form, int type) throws Exception {
		for (Field field : NumberForm.class.getDeclaredFields()) {
			if (field.getType() == Command.class) {
				field.setAccessible(true);
				Command command = (Command) field.get(form);
				if (command.getCommandType() == type)
					return command;
			}
		}
		return null;
	}

	/**
	 * Fills the form and presses Send; returns the screen that the result brings.
	 */
	private static int send(NumberForm form, String number, String message, boolean base64) throws Exception {
		((TextField) form.get(0)).setString(number);
		((TextField) form.get(1)).setString(message);
		((ChoiceGroup) form.get(2)).setSelectedIndex(0, base64);
		// The command is fired directly, as the host would do for a press, with the form as the
		// displayable.
		form.commandAction(command(form, Command.ITEM), form);
		Midp.settle();
		MainCanvas canvas = MainCanvas.getInstance();
		assertSame(canvas, Display.getDisplay(Ostrie.getInstance()).getCurrent());
		// Waits up to 5 s (500 × 10 ms) for the canvas to leave screen 11.
		for (int i = 0; i < 500 && canvas.screenState == 11; i++)
			Midp.sleep(10);
		return canvas.screenState;
	}

	private static List<String> outbox() throws Exception {
		// Each outbox line holds the number, a space and then the message.
		return Files.readAllLines(new File(System.getProperty("flysms.outbox")).toPath(), java.nio.charset.StandardCharsets.UTF_8);
	}

	@Test
	public void sendSavesTheNumberAndHandsTheMessageOn() throws Exception {
		NumberForm form = open();
		assertEquals(12, send(form, "+79001234567", "Привет", true));
		assertEquals(true, MainCanvas.getInstance().keysEnabled);
		List<String> sent = outbox();
		// With the choice ticked, the message goes out as the Base64 of its UTF-8 bytes.
		assertEquals("+79001234567 " + Base64.encode("Привет"), sent.get(sent.size() - 1));

		form = open();
		// A new form starts with the number sent last.
		assertEquals("+79001234567", ((TextField) form.get(0)).getString());
		assertEquals(12, send(form, "5551234", "plain text", false));
		sent = outbox();
		assertEquals("5551234 plain text", sent.get(sent.size() - 1));
		assertEquals("5551234", ((TextField) open().get(0)).getString());
	}

	@Test
	public void anAddressThatIsNoNumberBringsTheErrorScreen() throws Exception {
		int lines = outbox().size();
		assertEquals(13, send(open(), "*100#", "x", false));
		assertEquals(true, MainCanvas.getInstance().keysEnabled);
		// The line count is unchanged, so nothing was written.
		assertEquals(lines, outbox().size());
	}

	@Test
	public void anEmptyNumberSendsNothing() throws Exception {
		int lines = outbox().size();
		NumberForm form = open();
		((TextField) form.get(0)).setString("");
		form.commandAction(command(form, Command.ITEM), form);
		Midp.sleep(300);
		assertEquals(lines, outbox().size());
		// The canvas stays on screen 11 with its keys off, as the form leaves it.
		MainCanvas canvas = MainCanvas.getInstance();
		assertEquals(11, canvas.screenState);
		// The keys are turned on by hand so that the next send can go through.
		canvas.keysEnabled = true;
		// Nothing is pending: the next send goes out.
		assertEquals(12, send(form, "123", "y", false));
	}

	@Test
	public void backReturnsToTheCanvasWithItsKeys() throws Exception {
		NumberForm form = open();
		form.commandAction(command(form, Command.BACK), form);
		Midp.settle();
		MainCanvas canvas = MainCanvas.getInstance();
		assertSame(canvas, Display.getDisplay(Ostrie.getInstance()).getCurrent());
		// The keys are still off right after Back, and they come on within 2 s.
		assertFalse(canvas.keysEnabled);
		for (int i = 0; i < 200 && !canvas.keysEnabled; i++)
			Midp.sleep(10);
		assertEquals(true, canvas.keysEnabled);
	}

	@Test
	public void base64PadsEachLengthAndEncodesUtf8() {
		// Empty input gives empty output; one and two leftover bytes give two and one '='.
		assertEquals("", Base64.encode("").toString());
		assertEquals("TWFu", Base64.encode("Man").toString());
		assertEquals("TWE=", Base64.encode("Ma").toString());
		assertEquals("TQ==", Base64.encode("M").toString());
		// A Cyrillic letter takes two UTF-8 bytes, so "Ж" is padded like a two-byte input.
		assertEquals("0JY=", Base64.encode("Ж").toString());
		assertEquals("0J/RgNC40LLQtdGC", Base64.encode("Привет").toString());
		assertEquals("0JbQlg==", Base64.encode("ЖЖ").toString());
	}
}
