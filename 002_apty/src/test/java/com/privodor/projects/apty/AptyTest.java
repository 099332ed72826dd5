/*
 * Starts one Apty MIDlet for the class and brings it back to a main form before each test by
 * resuming it, since await returns only a screen other than the one last left. operations and back
 * press a command and wait for the list it leads to. Tests put the settings they depend on
 * straight into Config before opening the screens that read them, so no test relies on another
 * having run first.
 */
package com.privodor.projects.apty;

import static com.privodor.projects.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the Apty MIDlet, each started from the operation list as a user does. */
public class AptyTest {

	static Form mainScreen;

	@BeforeClass
	public static void startApty() {
		start("com.privodor.projects.apty.Apty");
	}

	/** Each job begins on the main screen, which Apty builds anew on every start or resume. */
	@Before
	public void showMainScreen() throws Exception {
		// The first test finds the form shown on start; later ones resume, since the test before
		// them ended on another screen.
		if (mainScreen != null) resume();
		mainScreen = (Form) await(Form.class);
	}

	static List operations() {
		press("Load");
		return (List) await(List.class);
	}

	static List back(String label) {
		press(label);
		return (List) await(List.class);
	}

	@Test
	public void mainScreenShowsDescriptorAndLoadsOperations() {
		assertEquals("Apty", mainScreen.getTitle());
		assertNotNull(((ImageItem) mainScreen.get(0)).getImage());
		assertEquals("\nApty", ((StringItem) mainScreen.get(1)).getText());
		assertEquals("\n1.0.0", ((StringItem) mainScreen.get(2)).getText());
		assertEquals("\nPrivodor", ((StringItem) mainScreen.get(3)).getText());
		List list = operations();
		assertEquals("Operations", list.getTitle());
	}

	@Test
	public void languageResourceKeepsItsAccentedLetters() {
		// Loads the accents resource straight into Config, so the lookup checks that the accented
		// é survives reading the resource.
		new Config().loadResource("accents");
		assertEquals("Op\u00e9rations", Config.getResource("accented"));
	}

	@Test
	public void operationListPreselectsStoredOperationAndHelps() {
		// Stored index 7 makes the list preselect Cubes, item 7 of the 9.
		Config.putSetting("defaultOperation", "7");
		List list = operations();
		assertEquals(9, list.size());
		for (int i = 0; i < 9; i++) assertNotNull(list.getImage(i));
		assertEquals("Cubes", list.getString(7));
		assertEquals(7, list.getSelectedIndex());
		press("Help");
		Alert help = (Alert) await(Alert.class);
		assertEquals(Config.getResource("userguide"), help.getString());
		press("OK");
		assertSame(list, await(List.class));
	}

	@Test
	public void practiceCountsOneCorrectAnswerPerQuestionAndStopsOnLeaving() throws Exception {
		operations();
		select(0);
		QuizCanvas quiz = (QuizCanvas) await(QuizCanvas.class);
		assertEquals("0", Config.getSetting("defaultOperation"));
		// Waits up to ten seconds for the practice timer to ask the first question.
		long end = System.currentTimeMillis() + 10000;
		while (quiz.questionCount == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
		// Two Correct presses on one question count once, so correctCount is 1.
		press("Correct");
		press("Correct");
		assertEquals(1, quiz.correctCount);
		back("Operations");
		int questions = quiz.questionCount;
		// If no new question comes in 1.6 seconds, the timer stopped when the canvas was left.
		Thread.sleep(1600);
		assertEquals("the timer stopped", questions, quiz.questionCount);
		// The same must hold when Settings is opened from the canvas of operation 5.
		select(5);
		quiz = (QuizCanvas) await(QuizCanvas.class);
		press("Settings");
		assertTrue(await(Form.class) instanceof Form);
		questions = quiz.questionCount;
		Thread.sleep(1600);
		assertEquals(questions, quiz.questionCount);
		back("Back");
	}

	@Test
	public void divisionPercentagesAndSquareRootsStayLocked() {
		List list = operations();
		for (int op : new int[] {3, 4, 6}) {
			select(op);
			Alert trial = (Alert) await(Alert.class);
			assertEquals("Trial version", trial.getTitle());
			assertEquals(Config.getResource("trialcopy"), trial.getString());
			press("OK");
			assertSame(list, await(List.class));
		}
	}

	@Test
	public void configFormShowsTheControlsOfTheStoredOperation() {
		// controls[op] is the number of items on the Settings form for operation op; for operation
		// 2, for example, it is 7.
		int[] controls = {3, 3, 7, 7, 1, 5, 1, 5, 7};
		List list = operations();
		for (int op = 0; op < 9; op++) {
			Config.putSetting("defaultOperation", "" + op);
			press("Settings");
			assertEquals("operation " + op, controls[op], ((Form) await(Form.class)).size());
			list = back("Back");
			assertEquals(op, list.getSelectedIndex());
		}
	}

	@Test
	public void configFormSetsEveryControlAndStartsPractice() {
		Config.putSetting("defaultOperation", "2");
		operations();
		press("Settings");
		Form form = (Form) await(Form.class);
		assertEquals(7, form.size());
		((Gauge) form.get(0)).setValue(0);
		ChoiceGroup options = (ChoiceGroup) form.get(1);
		options.setSelectedIndex(0, true);
		options.setSelectedIndex(1, true);
		((TextField) form.get(2)).setString("3");
		((TextField) form.get(3)).setString("5");
		((TextField) form.get(4)).setString("6");
		((TextField) form.get(5)).setString("8");
		// Set stores gauge 0 as waitTime 0 and both selected options as factors and random true.
		// The four fields become the ranges 3 to 5 and 6 to 8 that the new canvas reads.
		press("Set");
		QuizCanvas quiz = (QuizCanvas) await(QuizCanvas.class);
		assertEquals("0", Config.getSetting("waitTime"));
		assertEquals("true", Config.getSetting("factors"));
		assertEquals("true", Config.getSetting("random"));
		assertEquals("2", Config.getSetting("numDigits"));
		assertEquals("false", Config.getSetting("incremental"));
		assertArrayEquals(new int[] {2, 3, 5, 6, 8}, new int[] {quiz.operation, quiz.lhsMin, quiz.lhsMax, quiz.rhsMin, quiz.rhsMax});
		press("Settings");
		form = (Form) await(Form.class);
		// Opened again, the form shows the stored left minimum, 3.
		assertEquals(3, Integer.parseInt(((TextField) form.get(2)).getString()));
		back("Back");
	}
}
