package com.privodor.projects;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test driver: runs a MIDlet in MicroEmulator inside the test's JVM, the way the host starts it,
 * and works its screens the way a user does, through the emulator's display.
 */
public final class Emulator {

	private Emulator() {}

	/** Starts the MIDlet with the module's descriptor, as the emulator's launcher does. */
	public static void start(String midletClass) {
		Headless.main(new String[] {"--appclassloader", "system", midletClass,
				"--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF"});
	}

	/** Starts the same MIDlet again after it has ended, keeping the emulator's record stores. */
	public static void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
	}

	public static MIDletAccess midlet() {
		return MIDletBridge.getMIDletAccess();
	}

	public static DisplayAccess display() {
		return midlet().getDisplayAccess();
	}

	/** The screen that the last command was given on. */
	private static Displayable left;

	/** Waits until the emulator shows a new screen of the given type, and returns it. */
	public static Displayable await(Class type) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Displayable d = display().getCurrent();
			if (type.isInstance(d) && d != left) return d;
			try { Thread.sleep(20); } catch (InterruptedException e) { break; }
		}
		throw new AssertionError("no new " + type.getName() + " shown; showing " + display().getCurrent());
	}

	/** Presses the command with this label on the screen shown, as a user does. */
	public static void press(String label) {
		left = display().getCurrent();
		for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
			Command c = ((CommandUI) e.nextElement()).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, left);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + left);
	}

	/** Starts the running MIDlet again, as the host does when it resumes it. */
	public static void resume() throws Exception {
		left = display().getCurrent();
		midlet().startApp();
	}

	/** Picks an item of the list shown. */
	public static void select(int index) {
		List list = (List) display().getCurrent();
		left = list;
		list.setSelectedIndex(index, true);
		display().commandAction(List.SELECT_COMMAND, list);
	}
}
