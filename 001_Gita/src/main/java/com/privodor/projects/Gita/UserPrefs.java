package com.privodor.projects.Gita;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

/**
 * The Class UserPrefs.
 */
public final class UserPrefs {

	/** The values. */
	public static Hashtable values = new Hashtable();
	
	/** The prefs. */
	public static Hashtable prefs = new Hashtable();
	
	/** The record store. */
	private static RecordStore recordStore = null;
	
	/** The owner class. */
	private Class ownerClass = getClass();
	
	/** Instantiates a new user prefs. */
	public UserPrefs() {		
		// Each new instance reloads into the shared static prefs table, so keys found in the store
		// overwrite existing entries.
		loadPrefs();
	}
	
	/**
	 * Serialize prefs.
	 * 
	 * @return the string
	 */
	private static String serializePrefs() {
		// Writes each entry as key|val with a trailing comma, e.g. {a=1} gives "a|1,". Keys and
		// values must not contain ',' or '|', because loadPrefs splits on them.
		StringBuffer strBuff = new StringBuffer("");
		for (Enumeration keys = prefs.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String val = (String) prefs.get(key);
			strBuff.append(key + "|" + val + ",");
		}
		return strBuff.toString();
	}
	
	/**
	 * Load prefs.
	 */
	public final void loadPrefs() {
		final String RMS_NAME = "_Gita_userPrefsRMS";
		try {
			// Opened without create, so a missing store throws and goes to the first-run branch,
			// which seeds it from the /userprefs resource.
			recordStore = RecordStore.openRecordStore(RMS_NAME, false);
		} catch (Exception inf1) {
			try {
				prefs = parseProperties("/userprefs");
				String serialization = serializePrefs();
				recordStore = RecordStore.openRecordStore(RMS_NAME, true);
				// The first record added to a new store gets ID 1, which is the record read below
				// and overwritten by savePrefs.
				recordStore.addRecord(serialization.getBytes(), 0,
						serialization.getBytes().length);
			} catch (Exception inf2) {
			}

		}
		try {
			// Any failure here, including a null store, leaves prefs as already loaded.
			String sPrefs = new String(recordStore.getRecord(1));
			Vector entries = splitAll(sPrefs, ',');
			String key = "";
			for (int t = 0; t < entries.size(); t++) {
				// A part with no '|' only sets key and adds nothing; parts past the second are
				// ignored.
				Vector pair = splitAll(entries.elementAt(t) + "", '|');
				for (int tt = 0; tt < pair.size(); tt++) {
					if (tt == 0) {
						key = pair.elementAt(tt) + "";
					}

					if (tt == 1) {
						String val = pair.elementAt(tt) + "";
						prefs.put(key, val);
						key = "";
					}
				}
			}
		} catch (Exception e) {

		}

	}
	
	/**
	 * Save prefs.
	 */
	public static final void savePrefs() {
		// Needs loadPrefs to have run first; without the store or record 1 the save is dropped
		// silently.
		try {
			String serialization = serializePrefs();
			recordStore.setRecord(1, serialization.getBytes(), 0, serialization
					.getBytes().length);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Split once.
	 * 
	 * @param source
	 *            the source
	 * @param delim
	 *            the delim
	 * 
	 * @return the string[]
	 */
	public static final String[] splitOnce(String source, char delim) {
		int delimIdx;
		// Index 1 stays null when delim is absent. Both halves are trimmed, e.g. "a | b" on '|'
		// gives "a" and "b".
		String retVal[] = new String[2];
		if ((delimIdx = source.indexOf(delim)) != -1) {
			retVal[0] = source.substring(0, delimIdx).trim();
			retVal[1] = source.substring(delimIdx + 1).trim();
		} else {
			retVal[0] = source.trim();
		}
		return retVal;
	}

	/**
	 * Split all.
	 * 
	 * @param source
	 *            the source
	 * @param delim
	 *            the delim
	 * 
	 * @return the vector
	 */
	public static final Vector splitAll(String source, char delim) {
		Vector retList = new Vector();
		String tsourceParts[] = splitOnce(source, delim);
		retList.addElement(tsourceParts[0]);

		try {
			// Ends when the rest trims to empty, or through the NullPointerException once no delim
			// is left, e.g. "a,b," gives [a, b] and "" gives [""].
			while (tsourceParts[1].length() > 0) {
				tsourceParts = splitOnce(tsourceParts[1], delim);
				retList.addElement(tsourceParts[0]);
			}

		} catch (Exception e) {
		}
		return retList;
	}

	/**
	 * Parses the properties.
	 * 
	 * @param filename
	 *            the filename
	 * 
	 * @return the hashtable
	 */
	public final Hashtable parseProperties(String filename) {
		Hashtable retval = new Hashtable();
		try {
			// A missing resource reads as empty text.
			String data = readResource(filename);
			Vector lines = splitAll(data, '\n');
			for (int i = 0; i < lines.size(); i++) {
				// A line without '=' leaves pair[1] null, and the exception ends parsing with only
				// the earlier entries kept. Trimming in splitAll also drops blank lines.
				String pair[] = splitOnce((String) lines.elementAt(i), '=');
				retval.put(pair[0].trim(), pair[1].trim());
			}
		} catch (Exception e) {
		}
		return retval;
	}
	
	/**
	 * Gets the value.
	 * 
	 * @param key
	 *            the key
	 * 
	 * @return the value
	 */
	public static final String getValue(String key) {
		return (String) values.get(key);
	}
	
	/**
	 * Random int.
	 * 
	 * @param l
	 *            the l
	 * @param h
	 *            the h
	 * 
	 * @return the int
	 */
	public static final int randomInt(int l, int h) {
		Random r = new Random();
		int t = r.nextInt();
		// The unsigned shift clears the sign bit, so the remainder is never negative. randomInt(1,
		// 3) yields 1 to 3. Requires h >= l.
		t = t >>> 1;
		return (t % ((h + 1) - l)) + l;
	}
	
	/**
	 * Creates the alert.
	 * 
	 * @param title
	 *            the title
	 * @param msg
	 *            the msg
	 * 
	 * @return the alert
	 */
	public static final Alert createAlert(String title, String msg) {
		Alert retVal = new Alert(title, msg, null, AlertType.INFO);
		// FOREVER keeps the alert up until the user dismisses it.
		retVal.setTimeout(Alert.FOREVER);
		return retVal;
	}
	
	/**
	 * Read resource.
	 * 
	 * @param resource
	 *            the resource
	 * 
	 * @return the string
	 */
	public final String readResource(String resource) {
		StringBuffer readBuff = new StringBuffer();
		try {
			// A missing resource gives null here, and the caught exception returns empty text. The
			// bytes are decoded together as UTF-8.
			InputStream is = ownerClass.getResourceAsStream(resource);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte readBytes[] = new byte[1];
			while (is.read(readBytes) != -1) {
				bytes.write(readBytes[0]);
			}
			is.close();
			readBuff.append(new String(bytes.toByteArray(), "UTF-8"));
		} catch (IOException ioi) {

		} catch (Exception e) {
		}
		return readBuff.toString();
	}
}
