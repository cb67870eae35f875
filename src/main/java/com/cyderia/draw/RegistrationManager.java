package com.cyderia.draw;

/**
 * Keeps the registration state of the program. The platform subclasses store the information
 * and show the registration number dialog.
 *
 * The only state recorded is the sign-up form: "EMAILSENT" once it was sent, "USERCANCELLED"
 * when the user closed it. registered() reports 2 only for a sent form.
 */
public abstract class RegistrationManager {

	/** Written once the sign-up form was sent. */
	protected static final String EMAILSENT = "EMAILSENT";

	/** Written when the sign-up form was cancelled. */
	protected static final String USERCANCELLED = "USERCANCELLED";

	/** Characters are stored XORed with this value. */
	private static final char MASK = 0x5A;

	public RegistrationManager() {
		initComponents();
	}

	protected abstract String readRegInfo();

	protected abstract void writeRegInfo(String info);

	protected abstract String readDemoInfo();

	protected abstract void writeDemoInfo(String info);

	protected abstract void remDemInfo();

	/** The directory of the stored files, ending with a separator. */
	protected abstract String getDir();

	protected abstract void initComponents();

	public abstract void showRegDlg();

	/**
	 * @return 2 once the sign-up form was sent, 1 if the user cancelled it, 0 if nothing is
	 * stored
	 */
	public int registered() {
		String info = readRegInfo();
		if (EMAILSENT.equals(info)) {
			return 2;
		}
		if (USERCANCELLED.equals(info)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Stores info, unless the sign-up form was already sent.
	 */
	protected void updateRegInfo(String info) {
		if (registered() != 2) {
			writeRegInfo(info);
		}
	}

	/**
	 * Scrambles the stored text. Applied twice it gives the text back, so the same call is used
	 * for writing and for reading.
	 */
	protected String encode(String info) {
		char[] chars = info.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= MASK;
		}
		return new String(chars);
	}
}
