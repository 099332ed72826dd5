/*
 * Runs one Gita MIDlet for the whole class and works it through the shared emulator helpers, which
 * FavouritesTest and LastVisitedTest also import. The helpers read screens by item position: the
 * verse form keeps the place at item 0 and the text at item 2, and goTo fills the two fields of
 * the go-to form. Every test starts and ends on the main menu, because the MIDlet and the menu
 * field are shared and JUnit gives the tests no order.
 */
package com.privodor.projects.Gita;

import static com.privodor.projects.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the Gita MIDlet that start from its main menu; each ends back on the menu. */
public class GitaTest {

	/**
	 * Refreshed by backToMenu, so it holds the menu list shown most recently, not only the first
	 * one.
	 */
	static List menu;

	@BeforeClass
	public static void startGita() {
		start("com.privodor.projects.Gita.Project");
		menu = (List) await(List.class);
	}

	/** The text of a verse resource as the verse screen shows it. */
	static String text(String verse) throws Exception {
		// Reads the same resource the MIDlet packs and turns each ';' into a line break, as the
		// verse screen shows them.
		InputStream in = GitaTest.class.getResourceAsStream("/full/" + verse);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) out.write(b);
		return out.toString("US-ASCII").replace(';', '\n');
	}

	/** The verse screen shown: "chapter sloka" and its text. */
	static String verse() {
		Form form = (Form) await(Form.class);
		StringItem place = (StringItem) form.get(0);
		// Label and text are joined by a space, so label Chapter:1 and text Sloka:16-18 give
		// "Chapter:1 Sloka:16-18", with the verse text on the next line.
		return place.getLabel() + " " + place.getText() + "\n" + ((StringItem) form.get(2)).getText();
	}

	/**
	 * Menu item 3 opens the go-to form; the form is returned so that error cases can check the
	 * same form comes back.
	 */
	static Form goTo(String chapter, String item) {
		select(3);
		Form form = (Form) await(Form.class);
		((TextField) form.get(0)).setString(chapter);
		((TextField) form.get(1)).setString(item);
		press("Go");
		return form;
	}

	static void backToMenu() {
		press("Back");
		menu = (List) await(List.class);
		// Checking the title catches a Back that led to some other list, such as the chapter list.
		assertEquals(UserPrefs.getValue("OPLIST_TITLE"), menu.getTitle());
	}

	static void alert(String key) {
		assertEquals(UserPrefs.getValue(key), ((Alert) await(Alert.class)).getString());
		press("OK");
	}

	@Test
	public void startShowsElevenItemsWithImages() {
		// Captions come from the keys Operation1 to Operation11, in order.
		assertEquals(11, menu.size());
		for (int i = 0; i < 11; i++) {
			assertEquals(UserPrefs.getValue("Operation" + (i + 1)), menu.getString(i));
			assertNotNull(menu.getImage(i));
		}
	}

	@Test
	public void chapterShowsItsFirstVerseInTheDefaultView() throws Exception {
		select(0);
		await(List.class);
		select(1);
		assertEquals("Chapter:2 Sloka:1\n" + text("t_2_1"), verse());
		backToMenu();
	}

	@Test
	public void nextAndPreviousWalkGroupedVersesAndWrap() throws Exception {
		select(0);
		await(List.class);
		select(0);
		verse();
		// From chapter 1 sloka 1, Previous wraps to the last sloka, 46, and Next wraps back to 1.
		press("Previous");
		assertEquals("Chapter:1 Sloka:46\n" + text("t_1_46"), verse());
		press("Next");
		assertEquals("Chapter:1 Sloka:1\n" + text("t_1_1"), verse());
		backToMenu();
		goTo("1", "15");
		verse();
		// Pairs of a command and the place it must show: slokas 16 to 18 form one group, so Next
		// from 15 shows 16-18 and Next again shows 19.
		String[] walk = {"Next", "16-18", "Next", "19", "Previous", "16-18", "Previous", "15", "Next", "16-18"};
		for (int i = 0; i < walk.length; i += 2) {
			press(walk[i]);
			assertEquals("Chapter:1 Sloka:" + walk[i + 1] + "\n" + text("t_1_" + walk[i + 1]), verse());
		}
		backToMenu();
	}

	@Test
	public void viewsSwitchTheTextAndBecomeTheDefault() throws Exception {
		select(0);
		await(List.class);
		// Index 12 is chapter 13, whose first verse is the group 1-2.
		select(12);
		assertEquals("Chapter:13 Sloka:1-2\n" + text("t_13_1-2"), verse());
		String[][] views = {{"Sanskrit", "s"}, {"Word meanings", "m"}, {"Translation", "t"}};
		for (int i = 0; i < views.length; i++) {
			press(views[i][0]);
			assertEquals("Chapter:13 Sloka:1-2\n" + text(views[i][1] + "_13_1-2"), verse());
			// Each view press is stored at once as defaultView.
			assertEquals(views[i][1], UserPrefs.prefs.get("defaultView"));
		}
		press("Default view");
		assertEquals("t", UserPrefs.prefs.get("defaultView"));
		backToMenu();
	}

	@Test
	public void randomVerseShowsAVerseWithItsText() throws Exception {
		select(2);
		Form form = (Form) await(Form.class);
		String place = ((StringItem) form.get(0)).getLabel() + "_" + ((StringItem) form.get(0)).getText();
		// Label and text such as Chapter:2_Sloka:5 become the resource suffix 2_5, prefixed below
		// with the stored view letter.
		String verse = place.replaceAll("Chapter:|Sloka:", "");
		assertEquals(text(UserPrefs.prefs.get("defaultView") + "_" + verse), ((StringItem) form.get(2)).getText());
		backToMenu();
	}

	@Test
	public void goToVerseFindsItsGroupOrSaysWhatIsWrong() throws Exception {
		goTo("1", "17");
		assertEquals("Chapter:1 Sloka:16-18\n" + text("t_1_16-18"), verse());
		backToMenu();
		Form form = goTo("1", "x");
		alert("INVALID_ENTRY");
		// Each row holds a chapter, a sloka and the key of the alert expected for them.
		String[][] wrong = {{"19", "1", "CHAPTER_NOT_FOUND"}, {"2", "5", "INVALID_SLOKA_ENTRY"}};
		for (int i = 0; i < wrong.length; i++) {
			// After each alert the same go-to form comes back, so its fields can be filled again.
			assertSame(form, await(Form.class));
			((TextField) form.get(0)).setString(wrong[i][0]);
			((TextField) form.get(1)).setString(wrong[i][1]);
			press("Go");
			alert(wrong[i][2]);
		}
		assertSame(form, await(Form.class));
		backToMenu();
	}

	@Test
	public void settingsChooseTheFontOfTheVerseText() throws Exception {
		select(5);
		Form form = (Form) await(Form.class);
		((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
		((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
		((ChoiceGroup) form.get(2)).setSelectedIndex(0, true);
		press("Set");
		assertTrue(await(List.class) instanceof List);
		// The three choice indexes are stored as FontSize, FontStyle and FontFace, in that order,
		// giving "2 0 0".
		assertEquals("2 0 0", UserPrefs.prefs.get("FontSize") + " " + UserPrefs.prefs.get("FontStyle") + " "
				+ UserPrefs.prefs.get("FontFace"));
		// MicroEmulator 2.0.4 keeps no font on a StringItem, so the font that buildVerseForm sets on
		// the verse text is read from buildFont, which makes it.
		java.lang.reflect.Method buildFont = Project.class.getDeclaredMethod("buildFont");
		// buildFont is private, so reflection opens it; the indexes 2, 0, 0 must give a large,
		// bold, monospace font.
		buildFont.setAccessible(true);
		Font font = (Font) buildFont.invoke(org.microemu.MIDletBridge.getCurrentMIDlet());
		assertEquals(Font.FACE_MONOSPACE + " " + Font.STYLE_BOLD + " " + Font.SIZE_LARGE,
				font.getFace() + " " + font.getStyle() + " " + font.getSize());
	}

	@Test
	public void helpAboutAndInfoReturnToTheMenu() {
		select(6);
		Form help = (Form) await(Form.class);
		assertEquals(UserPrefs.getValue("helpGuide9"), ((StringItem) help.get(18)).getText());
		press("Go");
		await(List.class);
		select(8);
		Form about = (Form) await(Form.class);
		assertNotNull(((ImageItem) about.get(0)).getImage());
		// The leading line breaks belong to the items themselves; the spaces between them come
		// from the join.
		assertEquals("\nGita \n1.0.0 \nPrivodor", ((StringItem) about.get(1)).getText() + " "
				+ ((StringItem) about.get(2)).getText() + " " + ((StringItem) about.get(3)).getText());
		press("Menu");
		await(List.class);
		select(9);
		Alert info = (Alert) await(Alert.class);
		assertEquals(UserPrefs.getValue("excerptInfo"), info.getString());
		press("OK");
		assertTrue(await(List.class) instanceof List);
	}

	@Test
	public void resumeShowsTheScreenThatWasShowing() throws Exception {
		select(0);
		List chapters = (List) await(List.class);
		// Pauses the MIDlet and shows another screen, as when another application takes the
		// display; resume must then bring back the very same chapter list.
		midlet().pauseApp();
		display().setCurrent(new Form("another application"));
		await(Form.class);
		resume();
		assertSame(chapters, await(List.class));
		backToMenu();
	}

	@Test
	public void activationFormRefusesAWrongCode() throws Exception {
		java.lang.reflect.Method activationForm = Project.class.getDeclaredMethod("activationForm");
		activationForm.setAccessible(true);
		Project gita = (Project) org.microemu.MIDletBridge.getCurrentMIDlet();
		// activationForm is private, so it is called by reflection and its form is shown directly.
		gita.setScreen((Form) activationForm.invoke(gita));
		Form form = (Form) await(Form.class);
		// Item 0 only has to show some text; its wording is not checked.
		assertTrue(((StringItem) form.get(0)).getText().length() > 0);
		((TextField) form.get(1)).setString("wrong");
		press("Go");
		alert("INVALID_CODE");
		assertSame(form, await(Form.class));
		// Puts the main menu back, since the other tests share this MIDlet and start from it.
		gita.setScreen(Project.getMainMenu(gita));
		await(List.class);
	}
}
