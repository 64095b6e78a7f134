package belvevik;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font with optional Cyrillic support 
 *
 * Стандартный bitmap-шрифт, может отображать кириллицу, но за кучу байт надо платить
 */
public final class BitmapFont {

	/**
	 * Glyphs are cut from this one sheet. The font draws nothing until setSheet supplies it.
	 */
	private Image sheet; //Image data
	private int glyphCount; //Number of symbols in a font
	private int lineHeight; //Height of a characters 
	private int[] glyphX; //X position of a glyph in the image
	private int[] glyphY; //Y position of a glyph in the image
	private int[] glyphWidth; //Width of a specific character
	private boolean ready = false;

	/**
	 * (Constructor) Creates font from specified glyph data file
	 *
	 * <HR><B>Внимание!</B> Перед тем как пользоваться каким-нибудь шрифтом, ему нужно задать изображение с помощью метода setSheet
	 * <HR>Имя файла должно начинаться с "/"
	 *
	 * @param   glyphFilePath   a path of the glyph data resource
	 */
	public BitmapFont(final String glyphFilePath) {
		int i;

		try {
			InputStream stream = getClass().getResourceAsStream(glyphFilePath);
			// Resource layout is one ignored byte, the glyph count, the line height, then an x, y,
			// width triple per glyph. Each value is one byte, so every value is 0..255.
			stream.read(); //Skipping the first byte

			glyphCount = stream.read(); //Size of a character array
			lineHeight = stream.read();
			glyphX = new int[glyphCount];
			glyphY = new int[glyphCount];
			glyphWidth = new int[glyphCount];

			for (i = 0; i < glyphCount; i++) {
				glyphX[i] = stream.read();
				glyphY[i] = stream.read();
				// The stored width is one less than the drawn width, so a byte of 0 gives a 1
				// pixel glyph.
				glyphWidth[i] = stream.read() + 1; //Width of this character
			}
			stream.close();
		} catch (IOException caught) {
			// A read error is only printed. The object is still built and can still be given a
			// sheet.
			caught.printStackTrace();
		}
	}

	/**
	 * Assigns image data for the font
	 *
	 * @param   glyphImage - Image data
	 */
	public final void setSheet(final Image glyphImage) {
		this.sheet = glyphImage;
		// Only this sets ready. Until then charWidth returns 0 and drawText prints a notice.
		ready = true;
	}

	/**
	 * Width of a character (in pixels)
	 *
	 * Ширина символа в пикселях
	 *
	 * @param   character  Character or ASCII/Unicode code of a character
	 */
	public final int charWidth(final char character) {
		if (!ready) {
			return 0;
		}

		// Characters are mapped to glyphs as in drawText, so unmapped ones measure as '?' (glyph 31).
		int characterIndex = 31;

		//Latin symbols
		if (character > 31 && character < 128) {
			// ASCII 32..127 maps to glyphs 0..95, e.g. 'A' (65) to 33.
			characterIndex = character - 32;
		}

		//Cyrillic symbols
		if (character > 1039 && character < 1105) {
			// Codes 1040..1104 map to glyphs 103..167, e.g. 1040 to 103.
			characterIndex = character - 937;
		}

		//Ё symbol
		if (character == 1025) {
			// Code 1025 maps to glyph 95, as in drawText.
			characterIndex = character - 930;
		}

		//ё symbol
		if (character == 1105) {
			characterIndex = 99;
		}

		//Additional symbols (©, ®, «, », №)
		if (character == 169) {
			characterIndex = 96;
		}
		if (character == 174) {
			characterIndex = 98;
		}
		if (character == 171) {
			characterIndex = 97;
		}
		if (character == 187) {
			characterIndex = 102;
		}
		if (character == 8470) {
			characterIndex = 100;
		}

		// Line breaks and tabs are not drawn, and codes past the glyph table are skipped, so they
		// measure 0 pixels.
		if (characterIndex >= glyphCount || character == 13 || character == 10 || character == 9) {
			return 0;
		} else {
			return glyphWidth[characterIndex];
		}
	}

	/**
	 * Get width of string in pixels for this font
	 *
	 * Возвращает ширину строки в пикселях для шрифта
	 *
	 * @param   text  String
	 */
	public final int stringWidth(final String text) {
		int width = 0;

		for (int index = 0; index < text.length(); index++) {
			width += charWidth(text.charAt(index));
		}

		return (width);
	}

	/**
	 * Get height of a letter in pixels
	 *
	 * Возвращает высоту букв в пикселях
	 */
	public final int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Draws text on the screen with optimization for letters are out of clipping region
	 *
	 * Оптимизированная отрисовка шрифта, относящиеся к неактивной области не рисуются
	 *
	 * @param   graph Graphics
	 * @param   x x coordinate
	 * @param   y y coordinate
	 * @param   text  String
	 */
	public final void drawText(final Graphics graph, int x, final int y, final String text) {
		if (!ready) {
			graph.drawString("Error: Font is not fully loaded!", 0, 0, 0);
			return;
		}

		int newSymbolIndex = 0;
		final int clipX = graph.getClipX();
		final int clipY = graph.getClipY();
		final int clipWidth = graph.getClipWidth();
		final int clipHeight = graph.getClipHeight();

		for (int index = 0; index < text.length(); index++) {
			char character = text.charAt(index);

			if (character == 13 || character == 10 || character == 9) {
				continue;
			}

			// The default is glyph 31, which the Latin rule gives to '?' (63 - 32). Unmapped
			// characters therefore show as '?'.
			newSymbolIndex = 31;

			//Cyrillic symbol
			if (character > 1039 && character < 1105) {
				// Codes 1040..1104 map to glyphs 103..167. The ranges tested below do not overlap,
				// so their order does not matter.
				newSymbolIndex = character - 937;
			}

			//Ё symbol
			if (character == 1025) {
				newSymbolIndex = 95;
			}

			//ё symbol
			if (character == 1105) {
				newSymbolIndex = 99;
			}

			//Latin (and other) symbol
			if (character > 31 && character < 128) {
				newSymbolIndex = character - 32;
			}

			//Additional symbols (©, ®, «, », №)
			if (character == 169) {
				newSymbolIndex = 96;
			}
			
			if (character == 174) {
				newSymbolIndex = 98;
			}
			
			if (character == 171) {
				newSymbolIndex = 97;
			}
			
			if (character == 187) {
				newSymbolIndex = 102;
			}
			
			if (character == 8470) {
				newSymbolIndex = 100;
			}

			//Exceeded limit of the character array

			if (newSymbolIndex < 0 || newSymbolIndex >= this.glyphCount) {
				// Characters outside the glyph table are logged and skipped without moving x.
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + (int) character + " " + character);
				continue;
			}

			//Drawing glyph
			int symbolWidth = this.glyphWidth[newSymbolIndex];

			// Glyph 0 (space) is never drawn, only advanced over.
			if (newSymbolIndex > 0) {
				// The sheet is placed so the glyph's source cell lands at (x, y). A glyph at (40,
				// 10) drawn at x 100 puts the sheet origin at x 60.
				final int sourceX = this.glyphX[newSymbolIndex];
				final int sourceY = this.glyphY[newSymbolIndex];

				//Drawing only visible characters
				
				int differenceX = x - sourceX;
				int differenceY = y - sourceY;

				// The sheet offsets were taken before x is trimmed, so a glyph cut by the left
				// clip edge still lines up. Example: x 5, width 6, clip at 8 draws 3 pixels from
				// 8, then x becomes 11 = 5 + 6.
				if (x < clipX) {
					if ((x + symbolWidth) <= clipX) {
						x += symbolWidth;
						continue;
					} else {
						symbolWidth -= clipX - x;
						x = clipX;
					}
				}

				if ((x + symbolWidth) > (clipX + clipWidth)) {
					if (x >= (clipX + clipWidth)) {
						// Every later glyph starts further right, so the rest of the string is
						// outside the clip.
						break;
					} else {
						symbolWidth = (clipX + clipWidth) - x;
					}
				}

				// The clip is narrowed to one glyph cell so only that part of the sheet is drawn.
				graph.setClip(x, y, symbolWidth, lineHeight);
				graph.drawImage(this.sheet, differenceX, differenceY, Graphics.TOP | Graphics.LEFT);
			}

			x += symbolWidth;
		}

		// Restores the caller's clip, which each glyph replaced.
		graph.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
