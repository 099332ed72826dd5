package com.privodor.projects.Gita;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The Class CodeClient.
 */
public final class CodeClient {
	
	/** The code. */
	private String code = "";
	
	/** The char map. */
	private char[][] charMap = { { '0', 'N' }, { '1', 'M' }, { '2', 'L' },
			{ '3', 'K' }, { '4', 'J' }, { '5', 'I' }, { '6', 'H' },
			{ '7', 'G' }, { '8', 'F' }, { '9', 'E' },
			{ 'a', 'D' }, { 'b', 'C' }, { 'c', 'B' }, { 'd', 'A' },
			{ 'f','9' }, { 'g','8' }, { 'h','7' }, { 'i','6' },
			{ 'j','5' }, { 'k','4' }, { 'l','3' }, { 'm','2' },
			{ 'n','1' }, { 'o','Z' }, { 'p','Y' }, { 'q','X' },
			{ 'r','W' }, { 's','#' }, { 't','U' }, { 'u','T' },
			{ 'v','S' }, { 'w','R' }, { 'x','Q' }, { 'y','P' },
			{ 'z','O' }, { 'A','c' }, { 'B','d' }, { 'C','l' },
			{ 'D','n' }, { 'E','e' }, { 'F','t' }, { 'G','f' },
			{ 'H','m' }, { 'I','s' }, { 'J','g' }, { 'K','r' },
			{ 'L','v' }, { 'M','i' }, { 'N','h' }, { 'O','j' },
			{ 'P','k' }, { 'Q','q' }, { 'R','w' }, { 'S','b' },
			{ 'T','a' }, { 'U','z' }, { 'V','p' }, { 'W','y' },
			{ 'X','x' }, { 'Y','u' }, { 'Z','o' }, { ':',';' },
			{ ';','.' }, { '.','-' }, { '-','_' }, { '_',':' },
			{ ' ', '0' }
                        };

	/**
	 * Translate.
	 * 
	 * @param plain
	 *            the plain
	 * 
	 * @return the string
	 */
	final String translate(String plain) {
		String _code = "";
		// Characters with no entry in charMap are dropped, so the result can be shorter than the
		// input. Keys are distinct, so each character yields at most one output character.
		for (int i = 0; i < plain.length(); i++) {
			for (int j = 0; j < charMap.length; j++) {
				if (plain.charAt(i) == charMap[j][0])
					_code += charMap[j][1];
			}
		}
		return _code;
	}

	/**
	 * Generate code.
	 * 
	 * @return the string
	 */
	final String generateCode() {
		// Built only for its constructor, which loads the shared static prefs.
		UserPrefs userPrefs = new UserPrefs();
		boolean t = true;
		String sloka_type = "", randomCode = "", randomSlokaCode = "";
		// Retry until a sloka is submitted without error.
		while (t) {
			try {
				switch (UserPrefs.randomInt(1, 3)) {
				case 1:
					sloka_type = "m";
					break;
				case 2:
					sloka_type = "s";
					break;
				case 3:
					sloka_type = "t";
					break;
				}
				// Fetch a random chapter
				int randomChapter = UserPrefs.randomInt(1, 18);
				// slokaCounts is indexed from zero, hence chapter-1. The chapter is 1 to 18.
				int randomSloka = UserPrefs.randomInt(1, Project.slokaCounts[randomChapter-1]);
				String randomSlokaC = randomSloka + "";
				randomSlokaCode = Project.findSlokaRange((randomChapter+""),randomSloka);
				randomCode = sloka_type + "_" + randomChapter + "_" + randomSlokaCode;
				// In the "f" build submit only starts a thread and returns, so the loop ends on
				// the first pass. Otherwise a missing resource or a text under nine characters
				// throws, and another pick is tried.
				submit(Project.slokaPath+randomCode);
				t = false;
			} catch (Exception e) {}
		}
		// Underscores become ':', e.g. a code starting "m_2_" translates to "2:L:".
		return translate(randomCode);
	}

	/**
	 * Submit.
	 * 
	 * @param codeName
	 *            the code name
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public final void submit(final String codeName) throws Exception {
		StringBuffer tbuff = new StringBuffer();
		int t;
		// Build type "f" fetches the code over HTTP in the background. Any other value reads the
		// sloka file bundled as a resource.
		if(Project.buildType.equals("f")){
			Thread submitCodePThread = new Thread() {

				public final void run() {
					try {
						CodeClient
								.postFormVia(CodeClient.this, UserPrefs
										.getValue("SLOKA_URL"), "file="
										+ codeName);
					} catch (Exception exce) {
					}
				}
			};
			submitCodePThread.start();
		}else{
			InputStream is = this.getClass().getResourceAsStream(codeName);
			byte tt[] = new byte[1];
			while ((t = is.read(tt)) > 0)
				tbuff.append(new String(tt));
			is.close();
			setCode(tbuff.toString());
		}
	}

	/**
	 * Sets the code.
	 * 
	 * @param code
	 *            the new code
	 */
	private void setCode(String code) {
		// Keeps the first nine characters of the trimmed text, then translates them. Fewer than
		// nine throws StringIndexOutOfBoundsException.
		this.code = code.trim();
		this.code = this.code.substring(0, 9);
		this.code = translate(this.code);
	}

	/**
	 * Post form.
	 * 
	 * @param url
	 *            the url
	 * @param form
	 *            the form
	 */
	private void postForm(String url, String form) {
		HttpConnection hc = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		StringBuffer stringBuffer = new StringBuffer();
		try {
			// Create a connection to the web server
			hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			// Set the request method and headers
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent",
					"Profile/MIDP-1.0 Configuration/CLDC-1.0");
			hc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Getting the output stream may flush the headers
			dos = hc.openDataOutputStream();
			byte[] request_body = form.getBytes();
			for (int i = 0; i < request_body.length; i++) {
				dos.writeByte(request_body[i]);
			}

			// Opening the input stream sends the request and reads the response.
			dis = new DataInputStream(hc.openInputStream());
			int ch;
			// Stops at end of stream or at the first zero byte.
			while ((ch = dis.read()) > 0) {
				stringBuffer.append((char) ch);
			}
			// If setCode throws, the caught exception leaves the previous code in place.
			setCode(stringBuffer.toString());
		} catch (Exception e) {
		} finally {
			try {
				if (hc != null) {
					hc.close();
				}
				if (dis != null) {
					dis.close();
				}
				if (dos != null) {
					dos.close();
				}
			} catch (IOException ioi) {
			}
		}
	}

	/**
	 * Matches code.
	 * 
	 * @param codetoVerify
	 *            the codeto verify
	 * 
	 * @return true, if successful
	 */
	final boolean matchesCode(String codetoVerify) {
		// Exact, case-sensitive match against the translated code. The code stays "" until setCode
		// succeeds, so in the "f" build a check made before the response arrives compares against
		// "".
		if (codetoVerify.equals(this.code))
			return true;
		return false;
	}

	/**
	 * Posts the form through the given client.
	 * 
	 * @param _this
	 *            the _this
	 * @param param1
	 *            the param1
	 * @param param2
	 *            the param2
	 */
	static final void postFormVia(CodeClient _this, String param1,
			String param2) {
		// Lets the anonymous thread in submit call the private postForm.
		_this.postForm(param1, param2);
	}
}
