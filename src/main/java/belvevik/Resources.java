package belvevik;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * This class manages resource loading
 *
 * Этот класс заботится о загрузке ресурсов
 */
public final class Resources {

	/**
	 * Each kind is kept in load order, and the getters address resources by that order.
	 */
	private static Vector fonts;
	private static Vector images;
	private static Vector texts;
	private static Vector styles;

	static {
		fonts = new Vector();
		images = new Vector();
		texts = new Vector();
		styles = new Vector();
	}

	/* ------------------- LOADING ------------------- */

	/**
	 * Loads the text files from resources
	 *
	 * Загружает текстовый файл из ресурсов
	 *
	 * @param   path  Path to file
	 */
	public static void loadText(final String path) {
		final StringBuffer buffer = ResourceReader.readResource(path);
		String line = "";

		// Each line is cut at '\n' and loses two characters, so files are read as CR LF text.
		// Characters after the last '\n' are not stored.
		for (int index = 0; index < buffer.length(); index++) {
			final char character = buffer.charAt(index);
			line += character;

			//When the end of line delimiter is reached, add the line without its two last characters to the string vector
			if (character == '\n') {
				texts.addElement(line.substring(0, line.length() - 2));
				line = "";
			}
		}
	}

	/**
	 * Loads the font from file
	 *
	 * Загружает шрифт из файла
	 *
	 * @param   path  Файл со шрифтом
	 */
	public static void loadFont(final String path) {
		// The font has no sheet yet. setSheet must be called on it before it draws.
		final BitmapFont font = new BitmapFont(path);
		fonts.addElement(font);
	}

	/**
	 * Loads the style from the specified file
	 * 
	 * Загружает стиль из файла со стилями
	 * 
	 * 
	 */
	public static void loadStyle(final String path, final int size) {
		final ImageStrip style = new ImageStrip(path, size);
		styles.addElement(style);
	}

	/**
	 * Loads image from resources
	 *
	 * Загружает изображения из ресурсов
	 *
	 * @param   imagePath  Path to image file
	 */
	public static void loadImage(final String imagePath) {
		try {
			// A failed load is printed and keeps its index with no image, so later images keep
			// theirs.
			Image image = Image.createImage(imagePath);
			images.addElement(image);
		} catch (IOException caught) {
			caught.printStackTrace();
			images.addElement(null);
		}
	}

	/* --------------- GETTING LOADED RESOURCES --------------- */

	/**
	 * Gets a string from the vector
	 *
	 * Получает строку
	 *
	 * @param   textIndex  Index of a string in the vector
	 */
	public static String getText(final int textIndex) {
		// Out-of-range indices give null, as with the other getters.
		if (textIndex < 0 || textIndex >= Resources.texts.size()) {
			return null;
		}

		return (String) Resources.texts.elementAt(textIndex);
	}

	/**
	 * Gets the font from the vector
	 *
	 * Возвращает загруженный шрифт
	 *
	 * @param   fontIndex  Index of font object in the vector
	 * @return  the font or null if the index is out of range
	 */
	public static BitmapFont getFont(final int fontIndex) {
		if (fontIndex >= 0 && fontIndex < fonts.size()) {
			return (BitmapFont) fonts.elementAt(fontIndex);
		} else {
			return null;
		}
	}

	/**
	 * Gets the style (ImageStrip) from the vector
	 *
	 * Получает стиль
	 *
	 * @param   styleIndex  Index of style in the vector
	 */
	public static ImageStrip getStyle(final int styleIndex) {
		if (styleIndex >= 0 && styleIndex < Resources.styles.size()) {
			return (ImageStrip) Resources.styles.elementAt(styleIndex);
		} else {
			return null;
		}
	}

	/**
	 * Gets an image from resources through vector
	 *
	 * Получает картинку из ресурсов через вектор
	 *
	 * @param index image index in the vector
	 * @return image
	 */
	public static Image getImage(final int index) {
		if (index < 0 || index >= Resources.images.size()) {
			return null;
		}

		return (Image) Resources.images.elementAt(index);
	}
}
