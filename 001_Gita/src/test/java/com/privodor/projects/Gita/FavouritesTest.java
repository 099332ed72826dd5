/*
 * Drives the Gita MIDlet through the emulator helpers shared from GitaTest in one ordered run. It
 * checks the empty-favourites alert, marks a verse, and checks that marking it again is refused.
 * It then lowers the stored limit to reach the full-list alert, and finally opens and deletes a
 * favourite from the list. Each step waits on the screen that the previous press leads to, so the
 * calls must stay in this order.
 */
package com.privodor.projects.Gita;

import static com.privodor.projects.Emulator.*;
import static com.privodor.projects.Gita.GitaTest.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Favourites: marked on the verse screen, listed, opened and deleted from the menu. */
public class FavouritesTest {

	@Test
	public void markListOpenAndDeleteFavourites() throws Exception {
		start("com.privodor.projects.Gita.Project");
		await(List.class);
		select(1);
		alert("NO_FAV");
		await(List.class);
		goTo("1", "16");
		verse();
		press("Mark favourite");
		alert("ADDED2FAV");
		verse();
		press("Mark favourite");
		alert("ALREADY_EXISTS");
		verse();
		backToMenu();
		// One favourite is stored and the limit is lowered to 2, so one more can be added and the
		// third mark gets the MAXRECS alert.
		UserPrefs.prefs.put("favouritesToStore", "2");
		goTo("2", "1");
		verse();
		press("Mark favourite");
		alert("ADDED2FAV");
		verse();
		press("Next");
		verse();
		press("Mark favourite");
		alert("MAXRECS");
		verse();
		backToMenu();
		select(1);
		List favourites = (List) await(List.class);
		// The test does not fix the order of the two favourites, so grouped is the index of the
		// chapter 1 entry: 0 when it comes first, else 1. 1 - grouped is then the chapter 2 entry.
		int grouped = favourites.getString(0).equals("Chapter:1 Sloka:18(t)") ? 0 : 1;
		assertEquals("Chapter:2 Sloka:1(t)", favourites.getString(1 - grouped));
		favourites.setSelectedIndex(grouped, true);
		press("Go");
		assertEquals("Chapter:1 Sloka:16-18\n" + text("t_1_16-18"), verse());
		backToMenu();
		select(1);
		favourites = (List) await(List.class);
		favourites.setSelectedIndex(grouped, true);
		press("Delete");
		favourites = (List) await(List.class);
		assertEquals(1, favourites.size());
		assertEquals("Chapter:2 Sloka:1(t)", favourites.getString(0));
	}
}
