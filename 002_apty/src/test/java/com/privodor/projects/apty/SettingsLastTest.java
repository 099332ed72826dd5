/*
 * Starts Apty on its own and checks the default settings record. It then changes two gauges on the
 * Settings form of operation 1 and exits to the launcher. Finally it clears the in-memory settings
 * and restarts, so every value it reads back can only come from the stored record.
 */
package com.privodor.projects.apty;

import static com.privodor.projects.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Settings outlive the MIDlet: Exit stores them in the Aptb record store and a new start reads them. */
public class SettingsLastTest {

	@Test
	public void exitStoresTheSettingsAndTheNextStartReadsThem() throws Exception {
		start("com.privodor.projects.apty.Apty");
		await(Form.class);
		// The record holds name|value pairs joined by commas, in this order.
		assertEquals("lhs1|2,lhs2|19,rhs1|2,rhs2|19,factors|false,random|false,waitTime|4,defaultOperation|4,"
				+ "numDigits|2,incremental|false,rot_base|25", record());
		press("Load");
		await(List.class);
		select(1);
		await(QuizCanvas.class);
		press("Settings");
		Form form = (Form) await(Form.class);
		((Gauge) form.get(0)).setValue(6);
		((Gauge) form.get(1)).setValue(3);
		press("Set");
		await(QuizCanvas.class);
		press("Operations");
		await(List.class);
		press("Exit");
		assertEquals("Launcher", await(List.class).getTitle());
		// The two gauges are stored as waitTime 6 and numDigits 3, and picking operation 1 is
		// stored as defaultOperation.
		assertTrue(record().contains("waitTime|6,defaultOperation|1,numDigits|3,"));
		Config.settings.clear();
		restart();
		await(Form.class);
		assertEquals("6", Config.getSetting("waitTime"));
		assertEquals("1", Config.getSetting("defaultOperation"));
		assertEquals("3", Config.getSetting("numDigits"));
		// lhs2 keeps its default of 19, so a setting left untouched survives the restart too.
		assertEquals("19", Config.getSetting("lhs2"));
	}

	static String record() throws Exception {
		// With false, the store must already exist; record 1 is read as text in the platform's
		// default charset.
		return new String(RecordStore.openRecordStore("Aptb", false).getRecord(1));
	}
}
