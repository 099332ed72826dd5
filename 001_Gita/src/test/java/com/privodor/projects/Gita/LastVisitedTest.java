/*
 * Starts its own Gita MIDlet and checks the welcome alert shown before any verse has been read. It
 * then reads chapter 1 sloka 21, exits through menu item 10 to the emulator launcher, clears the
 * in-memory prefs and restarts. After that, only stored data can bring the verse back.
 */
package com.privodor.projects.Gita;

import static com.privodor.projects.Emulator.*;
import static com.privodor.projects.Gita.GitaTest.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Exit saves the verse last read; after a new start, Last visited opens it again. */
public class LastVisitedTest {

	@Test
	public void exitSavesTheVerseAndANewStartReopensIt() throws Exception {
		start("com.privodor.projects.Gita.Project");
		await(List.class);
		select(4);
		assertEquals(UserPrefs.getValue("WELCOME"), ((Alert) await(Alert.class)).getTitle());
		alert("INSANE_VISIT");
		await(List.class);
		goTo("1", "21");
		verse();
		backToMenu();
		select(10);
		assertEquals("Launcher", ((List) await(List.class)).getTitle());
		UserPrefs.prefs.clear();
		restart();
		await(List.class);
		select(4);
		// Sloka 21 reopens as its group 21-22, and Next goes on from the end of the group to 23.
		assertEquals("Chapter:1 Sloka:21-22\n" + text("t_1_21-22"), verse());
		press("Next");
		assertEquals("Chapter:1 Sloka:23\n" + text("t_1_23"), verse());
	}
}
