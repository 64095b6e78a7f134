/*
 * Checks that without user_id and password the program stays on screen 9 with no items while keys
 * are pressed. It also checks that Back on the main menu stores a changed first setting in the
 * settings record store. The methods run in name order, so a_ runs before b_.
 */
package midlet;

import static midlet.Midp.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Runs in a test JVM of its own, started without user_id and password (see pom.xml).
 */
@RunWith(MidpRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoCredentialsTest {

	@Test
	public void a_withoutCredentialsTheProgramStopsOnScreen9() {
		MainCanvas canvas = Midp.waitScreen(9);
		assertEquals(0, canvas.getItemCount());
		Midp.key(-5);
		Midp.key(-7);
		assertEquals(9, canvas.screenState);
	}

	@Test
	public void b_backOnTheMainMenuExitsAndSavesTheSettings() {
		MainCanvas canvas = Midp.mainMenu();
		SettingsStore.values[0] = 2;
		Midp.key(-7);
		int[] stored = new int[5];
		RecordStoreUtil.readFirstInts("settings", stored);
		assertEquals(2, stored[0]);
		assertEquals(0, canvas.screenState);
	}
}
