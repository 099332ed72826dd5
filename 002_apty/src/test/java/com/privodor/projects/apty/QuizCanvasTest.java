/*
 * Builds practice canvases straight from Config settings, with ranges of 2 to 3 on both sides. It
 * stops each canvas's timer and paints it into a Graphics that only records text. Each paint moves
 * the canvas one step, so pairs of paints give a question and its answer. The expected strings
 * therefore depend on how many paints came before. Recorded text is sorted into left, right and
 * bottom panels by the anchor of each drawString call.
 */
package com.privodor.projects.apty;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.privodor.projects.Emulator;

/** What the practice canvas paints: a question, then its answer, for each kind of operation. */
public class QuizCanvasTest {

	@BeforeClass
	public static void startApty() {
		Emulator.start("com.privodor.projects.apty.Apty");
		Emulator.await(javax.microedition.lcdui.Form.class);
	}

	/** A canvas as createPracticeCanvas makes it, with its timer stopped so each paint is ours. */
	static QuizCanvas quiz(int operation, String incremental, String random, String factors) {
		// The settings are put before the constructor runs, so the new canvas reads them.
		Config.putSetting("defaultOperation", "" + operation);
		Config.putSetting("incremental", incremental);
		Config.putSetting("random", random);
		Config.putSetting("factors", factors);
		Config.putSetting("lhs1", "2");
		Config.putSetting("lhs2", "3");
		Config.putSetting("rhs1", "2");
		Config.putSetting("rhs2", "3");
		QuizCanvas quiz = new QuizCanvas();
		// With the timer stopped, only the test's own paint calls move the canvas.
		quiz.stopTimer();
		return quiz;
	}

	/** Paints once and returns the left, right and bottom panels' text. */
	static String paint(QuizCanvas quiz) {
		final String[] panels = new String[3];
		quiz.paint(new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				// The anchor picks the panel: LEFT|TOP is the left operand, RIGHT|TOP the right
				// one, and HCENTER|BASELINE the answer.
				if (anchor == (LEFT | TOP)) panels[0] = text;
				if (anchor == (RIGHT | TOP)) panels[1] = text;
				if (anchor == (HCENTER | BASELINE)) panels[2] = text;
			}
			public void setColor(int rgb) {}
			public void fillRect(int x, int y, int width, int height) {}
			public void setFont(Font font) {}
			public void drawImage(Image image, int x, int y, int anchor) {}
		});
		return panels[0] + "|" + panels[1] + "|" + panels[2];
	}

	@Test
	public void addAndSubtractAnswerTheQuestionAndRunningTotalsAccumulate() {
		QuizCanvas add = quiz(0, "false", "true", "false");
		// The question paint shows both operands and no answer; the next paint shows only their
		// sum.
		assertEquals(paint(add), add.first + "|" + add.second + "|");
		assertNotEquals(add.first, add.second);
		assertTrue(add.first >= 10 && add.first <= 99);
		assertEquals("||" + (add.first + add.second), paint(add));
		QuizCanvas subtract = quiz(1, "false", "true", "false");
		paint(subtract);
		assertEquals("||" + Math.abs(subtract.first - subtract.second), paint(subtract));
		// In incremental mode each question shows one new number on the left, and the answer is
		// the running total: numbers 5 and 7 would give answers 5, then 12.
		QuizCanvas total = quiz(0, "true", "true", "false");
		int sum = 0;
		for (int i = 0; i < 3; i++) {
			String question = paint(total);
			assertEquals(total.first + "||", question);
			sum += total.first;
			assertEquals("||" + sum, paint(total));
		}
		QuizCanvas down = quiz(1, "true", "true", "false");
		paint(down);
		// Incremental subtraction starts from zero, so the first answer is minus the first number.
		assertEquals("||-" + down.first, paint(down));
		// The three questions of the incremental walk are counted.
		assertEquals(3, total.questionCount);
	}

	@Test
	public void multiplyAndPowerWalkTheRangesInOrderOrDrawFromThem() {
		QuizCanvas multiply = quiz(2, "false", "false", "false");
		StringBuffer walk = new StringBuffer();
		for (int i = 0; i < 5; i++) walk.append(paint(multiply)).append(' ').append(paint(multiply)).append(' ');
		// In order, the right operand moves fastest: 2x2, 2x3, 3x2, 3x3, then back to 2x2, each
		// followed by its product.
		assertEquals("2|2| ||4 2|3| ||6 3|2| ||6 3|3| ||9 2|2| ||4 ", walk.toString());
		QuizCanvas power = quiz(8, "false", "false", "false");
		walk = new StringBuffer();
		// Powers show no operands; 4, 8, 9 and 27 are 2^2, 2^3, 3^2 and 3^3 in the same order.
		for (int i = 0; i < 4; i++) { paint(power); walk.append(paint(power)).append(' '); }
		assertEquals("||4 ||8 ||9 ||27 ", walk.toString());
		QuizCanvas random = quiz(2, "false", "true", "false");
		for (int i = 0; i < 10; i++) {
			paint(random);
			assertTrue(random.first >= 2 && random.first <= 3 && random.second >= 2 && random.second <= 3);
			assertEquals("||" + random.first * random.second, paint(random));
		}
		QuizCanvas factors = quiz(2, "false", "false", "true");
		// With factors on, the order flips: the product 4 comes first and its factors 2 and 2
		// after it.
		assertEquals("||4", paint(factors));
		assertEquals("2|2|", paint(factors));
	}

	@Test
	public void squaresAndCubesWalkTheLeftRange() {
		QuizCanvas squares = quiz(5, "false", "false", "false");
		StringBuffer walk = new StringBuffer();
		for (int i = 0; i < 3; i++) walk.append(paint(squares)).append(' ').append(paint(squares)).append(' ');
		// Squares use only the left range: 2, then 3, then back to 2.
		assertEquals("2|| ||4 3|| ||9 2|| ||4 ", walk.toString());
		QuizCanvas cubes = quiz(7, "false", "false", "true");
		// Cubes with factors show the cube 8 first, then its root 2, then the next cube, 27.
		assertEquals("||8", paint(cubes));
		assertEquals("2||", paint(cubes));
		assertEquals("||27", paint(cubes));
	}
}
