/*
 * Drives the midlet's screens by key codes through the Midp helpers under MidpRunner, waiting for
 * a numbered screen state after each step that changes screens. All tests share static state:
 * SettingsStore.values and the "settings" record store. Slot 0 holds the colour, slot 1 the
 * spacing, slots 2 and 3 the reading position, and slot 4 the font. Several tests preset those
 * slots before opening a screen, and most leave with -7 so that the next test finds state 0.
 */
package midlet;

import static midlet.Midp.assertEquals;
import static midlet.Midp.assertFalse;
import static midlet.Midp.assertNotNull;
import static midlet.Midp.assertNull;
import static midlet.Midp.assertSame;
import static midlet.Midp.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

import belvevik.ImageItem;
import belvevik.Item;
import belvevik.MarqueeItem;
import belvevik.Resources;
import belvevik.TextBlock;
import belvevik.TextItem;

@RunWith(MidpRunner.class)
public class ScreensTest {

	/**
	 * True when the view is scrolled as far as it goes: topIndex has reached lastVisible and the
	 * offset within that item has reached maxOffset. The scrolling loops use this as their stop
	 * test.
	 */
	private static boolean atEnd(MainCanvas canvas) {
		return canvas.topIndex == canvas.lastVisible && canvas.topOffset == canvas.maxOffset;
	}

	/**
	 * The cast throws unless the last item is a MarqueeItem; the reading test sees its frame go
	 * from 5 to 4 at the end and back to 5 on Up.
	 */
	private static int lastIconFrame(MainCanvas canvas) {
		return ((MarqueeItem) canvas.getItem(canvas.getItemCount() - 1)).getIconFrame();
	}

	@Test
	public void startLoadsEverythingAndShowsTheMainMenu() {
		// Reaching state 0 means start-up loading is done; text 24 present and 25 absent pin how
		// far the loading went.
		MainCanvas canvas = Midp.waitScreen(0);
		assertEquals(6, canvas.getItemCount());
		assertNotNull(Resources.getText(24));
		assertNull(Resources.getText(25));
		assertNotNull(Resources.getImage(10));
		assertEquals(176, Resources.getStyle(5).getFrame(1).getWidth());
		assertTrue(Resources.getFont(2).getLineHeight() > 0);
	}

	@Test
	public void menuFocusMovesAndSwapsIconFrames() {
		MainCanvas canvas = Midp.mainMenu();
		// Presses Up until focus is on entry 1, whatever entry an earlier test left focused.
		while (canvas.focusIndex > 1)
			Midp.key(-1);
		// Up at the first entry stays there: the spacer above it is skipped.
		Midp.key(-1);
		assertEquals(1, canvas.focusIndex);
		// Frames 0 and 3 become 1 and 2 once focus moves down, so focused and unfocused entries
		// draw different icon frames.
		assertEquals(0, ((MarqueeItem) canvas.getItem(1)).getIconFrame());
		assertEquals(3, ((MarqueeItem) canvas.getItem(2)).getIconFrame());
		Midp.key(-2);
		assertEquals(2, canvas.focusIndex);
		assertEquals(1, ((MarqueeItem) canvas.getItem(1)).getIconFrame());
		assertEquals(2, ((MarqueeItem) canvas.getItem(2)).getIconFrame());
		// Six Downs from entry 2 would pass the end, yet focus stops at 5, the last of the six
		// items.
		for (int i = 0; i < 6; i++)
			Midp.key(-2);
		assertEquals(5, canvas.focusIndex);
	}

	@Test
	public void readingFromTheBeginningBuildsTheTextAndScrollsToTheEnd() {
		Midp.open(1);
		MainCanvas canvas = Midp.waitScreen(4);
		int separators = 0, texts = 0, stars = 0, labels = 0;
		for (int i = 0; i < canvas.getItemCount(); i++) {
			Item item = canvas.getItem(i);
			// Items are sorted by kind: 160-wide images count as separators and 12-wide images as
			// stars. Comparing getClass exactly leaves any subclass of TextItem out of the label
			// count.
			if (item instanceof ImageItem && item.width == 160)
				separators++;
			if (item instanceof ImageItem && item.width == 12)
				stars++;
			if (item instanceof TextBlock)
				texts++;
			if (item.getClass() == TextItem.class)
				labels++;
		}
		// text.txt: three sections with 3, 0 and 5 stars; no label where there are none.
		assertEquals(3, separators);
		assertEquals(3, texts);
		assertEquals(8, stars);
		assertEquals(2, labels);
		assertTrue(canvas.scrollBarVisible);
		assertEquals(0, canvas.topIndex);

		// Up at the very top keeps topIndex and topOffset at 0.
		Midp.key(-1);
		assertEquals(0, canvas.topIndex);
		assertEquals(0, canvas.topOffset);
		assertEquals(5, lastIconFrame(canvas));
		// At most 40 presses of -4, stopping once atEnd holds, so an overlong text fails the
		// assertion instead of looping forever.
		for (int i = 0; i < 40 && !atEnd(canvas); i++)
			Midp.key(-4);
		assertTrue(atEnd(canvas));
		assertEquals(4, lastIconFrame(canvas));
		int top = canvas.topIndex;
		// Down at the end keeps the position at maxOffset; only Up turns the last icon back to
		// frame 5.
		Midp.key(-2);
		assertEquals(top, canvas.topIndex);
		assertEquals(canvas.maxOffset, canvas.topOffset);
		Midp.key(-1);
		assertEquals(5, lastIconFrame(canvas));

		// Leaving with -7 stores the top index in slot 2, which the continue test reads back.
		Midp.key(-7);
		Midp.waitScreen(0);
		assertEquals(top, SettingsStore.values[2]);
	}

	@Test
	public void continueOpensAtTheKeptPosition() {
		Midp.open(1);
		MainCanvas canvas = Midp.waitScreen(4);
		Midp.key(-2);
		Midp.key(-2);
		Midp.key(-4);
		int top = canvas.topIndex, offset = canvas.topOffset;
		// The view must have left the top, or restoring the position would prove nothing.
		assertTrue(top > 0 || offset > 0);
		Midp.key(-7);
		Midp.open(2);
		canvas = Midp.waitScreen(4);
		assertEquals(top, canvas.topIndex);
		assertEquals(offset, canvas.topOffset);
		Midp.key(-7);
	}

	@Test
	public void readingKeysSwitchFontBackgroundAndSpacing() {
		// Slots 0, 1 and 4 are reset because earlier tests may have changed the shared values.
		SettingsStore.values[0] = 0;
		SettingsStore.values[1] = 0;
		SettingsStore.values[4] = 0;
		Midp.open(1);
		MainCanvas canvas = Midp.waitScreen(4);
		TextBlock text = null;
		for (int i = 0; text == null; i++)
			if (canvas.getItem(i) instanceof TextBlock)
				text = (TextBlock) canvas.getItem(i);
		assertEquals(0xFFFFFF, canvas.bgColor);
		int small = text.getFontHeight();

		// Key 35 sets slot 4 to 1 and switches the text to font 1, whose line height is larger.
		Midp.key(35);
		Midp.waitScreen(4);
		assertEquals(1, SettingsStore.values[4]);
		assertEquals(Resources.getFont(1).getLineHeight(), text.getFontHeight());
		assertTrue(text.getFontHeight() > small);

		int height = text.getHeight();
		// Key 48 sets slot 1 to 1 and the same block grows taller.
		Midp.key(48);
		Midp.waitScreen(4);
		assertEquals(1, SettingsStore.values[1]);
		assertTrue(text.getHeight() > height);

		// Key 42 steps slot 0 through 0, 1, 2, 3 and wraps to 0; at 3 the background is image 3,
		// and at 0 there is none.
		Midp.key(42);
		assertEquals(1, SettingsStore.values[0]);
		Midp.key(42);
		Midp.key(42);
		assertEquals(3, SettingsStore.values[0]);
		assertSame(Resources.getImage(3), canvas.bgImage);
		Midp.key(42);
		assertEquals(0, SettingsStore.values[0]);
		assertNull(canvas.bgImage);

		// Select before the end does nothing; at the very end it opens the release list.
		Midp.key(-5);
		assertEquals(4, canvas.screenState);
		for (int i = 0; i < 60 && !atEnd(canvas); i++)
			Midp.key(-4);
		Midp.key(-5);
		Midp.waitScreen(6);
		Midp.key(-7);
		Midp.waitScreen(0);
	}

	@Test
	public void settingsPickOneEntryPerGroupAndBackSavesThem() {
		// With slot 0 preset to 3, colorToggle opens at index 3.
		SettingsStore.values[0] = 3;
		SettingsStore.values[1] = 0;
		SettingsStore.values[4] = 0;
		Midp.open(4);
		MainCanvas canvas = Midp.waitScreen(1);
		assertEquals(8, canvas.focusIndex);
		assertTrue(canvas.focusVisible);
		assertSame(Resources.getStyle(1).getFrame(2), canvas.borderImage);
		assertEquals(3, canvas.colorToggle.getSelectedIndex());

		// Down skips the hidden picture and lands on the second font entry.
		Midp.key(-2);
		assertEquals(10, canvas.focusIndex);
		// Select marks the second font and swaps the icon frames of items 10 and 8.
		Midp.key(-5);
		assertEquals(1, canvas.fontToggle.getSelectedIndex());
		assertEquals(1, ((MarqueeItem) canvas.getItem(10)).getIconFrame());
		assertEquals(0, ((MarqueeItem) canvas.getItem(8)).getIconFrame());
		// Down passes the group's label and bar to the first colour.
		Midp.key(-2);
		assertEquals(16, canvas.focusIndex);
		Midp.key(-5);
		assertEquals(0, canvas.colorToggle.getSelectedIndex());
		for (int i = 0; i < 8; i++)
			Midp.key(-2);
		assertEquals(30, canvas.focusIndex);
		// Key -6 on item 30 picks spacing entry 1.
		Midp.key(-6);
		assertEquals(1, canvas.spacingToggle.getSelectedIndex());

		Midp.key(-7);
		Midp.waitScreen(0);
		assertEquals(0, SettingsStore.values[0]);
		assertEquals(1, SettingsStore.values[1]);
		assertEquals(1, SettingsStore.values[4]);
	}

	@Test
	public void helpShowsTheWrappedTextAndPicture() {
		Midp.open(5);
		MainCanvas canvas = Midp.waitScreen(3);
		Item last = canvas.getItem(canvas.getItemCount() - 1);
		assertTrue(last instanceof ImageItem);
		// The 120-wide picture is centred: a content width of 170 gives x = 25.
		assertEquals((canvas.getContentWidth() - 120) / 2, last.x);
		TextBlock help = (TextBlock) canvas.getItem(canvas.getItemCount() - 2);
		assertTrue(help.getHeight() > 5 * help.getFontHeight());
		Midp.key(-2);
		assertTrue(canvas.topIndex > 0 || canvas.topOffset > 0);
		Midp.key(-7);
		Midp.waitScreen(0);
		// A phone's own Back key, -11, returns as well.
		Midp.open(5);
		Midp.waitScreen(3);
		Midp.key(-11);
		// The state is 0 straight after -11, with no wait.
		assertEquals(0, canvas.screenState);
	}

	@Test
	public void layoutOfAScreenWithNoItemsKeepsTheBarOff() {
		MainCanvas canvas = Midp.mainMenu();
		// Screen 9 has no items; toggling the nav mode forces a layout, and the bar must stay
		// hidden.
		canvas.showScreen((byte) 9);
		canvas.setNavMode(1);
		canvas.setNavMode(0);
		assertFalse(canvas.scrollBarVisible);
		Midp.mainMenu();
	}

	@Test
	public void exitKeepsTheScreensValuesAndWritesAllFiveSlots() {
		Midp.open(1);
		MainCanvas canvas = Midp.waitScreen(4);
		Midp.key(-4);
		// destroyApp(true) writes the record while reading, so slots 2 and 3 hold the current
		// position.
		Ostrie.getInstance().destroyApp(true);
		int[] stored = new int[5];
		RecordStoreUtil.readFirstInts("settings", stored);
		assertEquals(canvas.topIndex, stored[2]);
		assertEquals(canvas.topOffset, stored[3]);
		Midp.key(-7);

		Midp.open(4);
		canvas = Midp.waitScreen(1);
		canvas.colorToggle.selectItem(2);
		canvas.spacingToggle.selectItem(1);
		canvas.fontToggle.selectItem(0);
		Ostrie.getInstance().destroyApp(false);
		// A single record means the store is rewritten on exit, not added to.
		assertEquals(1, RecordStoreUtil.getRecordCount("settings"));

		// The next start reads them back.
		int[] written = new int[] { 2, 1, stored[2], stored[3], 0 };
		// Values unlike the written ones make every slot prove it came from the record.
		SettingsStore.values = new int[] { 3, 0, 0, 0, 1 };
		SettingsStore.load();
		for (int i = 0; i < 5; i++)
			assertEquals(written[i], SettingsStore.values[i]);
		Midp.key(-7);
	}

	@Test
	public void resumeDoesNotLoadAgain() {
		MainCanvas canvas = Midp.mainMenu();
		Ostrie.getInstance().pauseApp();
		Ostrie.getInstance().startApp();
		Midp.settle();
		// Pausing and starting again keeps the same canvas current and loads no further text.
		assertSame(canvas, Display.getDisplay(Ostrie.getInstance()).getCurrent());
		assertNull(Resources.getText(25));
	}
}
