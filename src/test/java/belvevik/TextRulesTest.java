/*
 * Checks how TextBlock wraps and spaces lines with font 0, and that BitmapFont widths come from
 * the glyph table in Arial_16.ffp. block builds a TextBlock on the running canvas with font 0 and
 * the given text. lines reads the private wrapped lines by reflection, so a test can check where
 * lines break as well as the height.
 */
package belvevik;

import static midlet.Midp.assertEquals;
import static midlet.Midp.assertNull;
import static midlet.Midp.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import midlet.MainCanvas;
import midlet.MidpRunner;

@RunWith(MidpRunner.class)
public class TextRulesTest {

	private static TextBlock block(String text) {
		TextBlock block = new TextBlock(MainCanvas.getInstance());
		block.setCustomFont(Resources.getFont(0));
		block.setText(new StringBuffer(text));
		return block;
	}

	/**
	 * The lines field is private, so it is reached through reflection with its access check turned
	 * off.
	 */
	private static Vector lines(TextBlock block) throws Exception {
		Field lines = TextBlock.class.getDeclaredField("lines");
		lines.setAccessible(true);
		return (Vector) lines.get(block);
	}

	@Test
	public void textWrapsAtSpacesAndNewlinesAndKeepsEveryCharacter() throws Exception {
		BitmapFont font = Resources.getFont(0);
		int fh = font.getLineHeight();
		assertEquals(fh, block("Да").getHeight());
		assertEquals(2 * fh, block("один\r\nдва").getHeight());
		// Text after the '\0' is dropped, leaving only "раз два" as the single line.
		Vector cut = lines(block("раз два\0три четыре пять шесть семь восемь девять десять"));
		assertEquals(1, cut.size());
		assertEquals("раз два", cut.elementAt(0));
		// A trailing newline adds no empty line: the height stays one font height.
		assertEquals(fh, block("Да\n").getHeight());

		StringBuffer words = new StringBuffer();
		for (int i = 0; i < 20; i++)
			words.append("слово ");
		words.append("конец");
		TextBlock block = block(words.toString());
		Vector lines = lines(block);
		assertTrue(lines.size() > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			joined.append(line);
			// Each line, with its trailing space trimmed, fits in the block width less 4 px.
			assertTrue(font.stringWidth(line.trim()) <= block.width - 4);
			if (i < lines.size() - 1)
				assertTrue(line.endsWith("слово "));
		}
		// Joining the lines gives the input back exactly, so wrapping drops no character, spaces
		// included.
		assertEquals(words.toString(), joined.toString());

		// A word longer than the line is cut without losing a character.
		StringBuffer word = new StringBuffer();
		for (int i = 0; i < 40; i++)
			word.append('Ж');
		lines = lines(block(word.toString()));
		joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			joined.append(lines.elementAt(i));
			// A cut piece of the long word stays strictly narrower than the width less 4 px.
			assertTrue(font.stringWidth((String) lines.elementAt(i)) < block.width - 4);
		}
		assertEquals(word.toString(), joined.toString());
	}

	@Test
	public void lineSpacingAddsAThirdOfTheFontHeightBetweenLines() {
		TextBlock block = block("один\nдва\nтри");
		int fh = block.getFontHeight();
		assertEquals(3 * fh, block.getHeight());
		block.setLineSpacing(1);
		// Spacing 1 adds fh / 3 below each line but the last: with fh 15 the height is 3 * (15 +
		// 5) - 5 = 55.
		assertEquals(3 * (fh + fh / 3) - fh / 3, block.getHeight());
		block.setLineSpacing(0);
		assertEquals(3 * fh, block.getHeight());
	}

	@Test
	public void bitmapFontWidthsFollowTheGlyphTable() throws Exception {
		byte[] ffp = Files.readAllBytes(new File("src/main/resources/pictures/Arial_16.ffp").toPath());
		BitmapFont font = Resources.getFont(1);
		// The third byte of the file (index 2) holds the line height.
		assertEquals(ffp[2], font.getLineHeight());
		// Each glyph is x, y and width - 1 after the three header bytes.
		assertEquals(ffp[3 + 33 * 3 + 2] + 1, font.charWidth('A'));
		assertEquals(ffp[3 + 103 * 3 + 2] + 1, font.charWidth('А'));
		assertEquals(ffp[3 + 166 * 3 + 2] + 1, font.charWidth('я'));
		assertEquals(ffp[3 + 95 * 3 + 2] + 1, font.charWidth('Ё'));
		assertEquals(ffp[3 + 13 * 3 + 2] + 1, font.charWidth('-'));
		assertEquals(ffp[3 + 10 * 3 + 2] + 1, font.charWidth('*'));
		assertEquals(ffp[3 + 97 * 3 + 2] + 1, font.charWidth('«'));
		// Control characters such as newline and tab have zero width.
		assertEquals(0, font.charWidth('\n'));
		assertEquals(0, font.charWidth('\t'));
		// drawText draws a character with no glyph as '?'.
		assertEquals(font.charWidth('?'), font.charWidth('\u20ac'));
		// A string's width is the sum of its characters' widths.
		assertEquals(font.charWidth('A') + font.charWidth('я'), font.stringWidth("Aя"));
		// Font index 3 has no font, so getFont gives null.
		assertNull(Resources.getFont(3));
	}
}
