package com.privodor.projects.Gita;

import static com.privodor.projects.Emulator.*;
import static com.privodor.projects.Gita.GitaTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** Feedback and the fetching build, against the stand-in server from stubs/. */
public class ServerTest {

	static File log;

	@BeforeClass
	public static void startGita() {
		start("com.privodor.projects.Gita.Project");
		await(List.class);
	}

	/** Starts the stand-in server the way the README does, from the project root. */
	static Process server() throws Exception {
		log = File.createTempFile("gita-server", ".log");
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GitaServer.java")
				.directory(new File("..")).redirectErrorStream(true).redirectOutput(log).start();
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			try {
				new Socket("localhost", 8642).close();
				return server;
			} catch (java.io.IOException notYet) {
			}
		}
		server.destroy();
		throw new AssertionError("the stand-in server did not start");
	}

	static void sendFeedback(String message) {
		select(7);
		((TextBox) await(TextBox.class)).setString(message);
		press("Send");
	}

	/** Waits for a screen whose first item shows this text, label and text together. */
	static Form awaitShowing(String shown) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Displayable d = display().getCurrent();
			if (d instanceof Form && ((Form) d).size() > 0 && ((Form) d).get(0) instanceof StringItem) {
				StringItem item = (StringItem) ((Form) d).get(0);
				if (shown.equals(item.getLabel() + item.getText())) return (Form) d;
			}
		}
		throw new AssertionError("not shown: " + shown);
	}

	@Test
	public void feedbackReachesTheServerOrShowsTheError() throws Exception {
		sendFeedback("No server yet");
		awaitShowing(UserPrefs.getValue("HTTP_ERROR"));
		press("Go");
		await(List.class);
		Process server = server();
		try {
			sendFeedback("Thanks for the verses");
			// The wait form is shown only until the answer comes, which here is at once.
			Form wait = Project.getErrorForm((Project) org.microemu.MIDletBridge.getCurrentMIDlet());
			assertEquals(UserPrefs.getValue("HTTP_WAIT"), ((StringItem) wait.get(0)).getText());
			assertEquals(UserPrefs.getValue("OPLIST_TITLE"), await(List.class).getTitle());
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("GITA: Thanks for the verses"));
		} finally {
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void fetchingBuildShowsTheVersesTheServerSends() throws Exception {
		Process server = server();
		try {
			Project.buildType = "f";
			select(0);
			await(List.class);
			// A request whose body is slow to come keeps the server busy, as a slow network would,
			// so that the wait screen stays up until the rest is sent.
			Socket slow = new Socket("localhost", 8642);
			slow.getOutputStream().write("POST /feedback HTTP/1.1\r\nContent-Length: 9\r\n\r\nmessage=".getBytes());
			select(0);
			awaitShowing(UserPrefs.getValue("HTTP_WAIT_MSG"));
			slow.getOutputStream().write('x');
			Form verse = awaitShowing("Chapter:1Sloka:1");
			slow.close();
			assertEquals(text("t_1_1").trim(), ((StringItem) verse.get(2)).getText());
			// Next asks the server twice, once from the verse screen and once from the wait screen,
			// and each answer shows its own screen: the second is let in before going on.
			press("Next");
			verse = awaitShowing("Chapter:1Sloka:2");
			Thread.sleep(1000);
			verse = awaitShowing("Chapter:1Sloka:2");
			assertEquals(text("t_1_2").trim(), ((StringItem) verse.get(2)).getText());
			backToMenu();
			select(0);
			await(List.class);
			select(1);
			awaitShowing("Chapter:2Sloka:1");
			press("Next");
			awaitShowing(UserPrefs.getValue("HTTP_ERROR"));
			Thread.sleep(1000);
			awaitShowing(UserPrefs.getValue("HTTP_ERROR"));
			press("Ok");
			assertEquals(UserPrefs.getValue("OPLIST_TITLE"), await(List.class).getTitle());
		} finally {
			Project.buildType = "a";
			server.destroy();
			server.waitFor();
		}
	}
}
