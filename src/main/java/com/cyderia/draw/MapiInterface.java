package com.cyderia.draw;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Sends mail through the Windows Simple MAPI client, using the native library MapiInterface.dll in
 * the installation folder. Windows only.
 */
public class MapiInterface {

	private static MapiInterface instance = null;

	/**
	 * Loads the native library. Throws UnsatisfiedLinkError when it is missing.
	 */
	private MapiInterface() {
		System.load(ResourceManager.getInstance().getWin32LibraryPath("MapiInterface"));
	}

	public static MapiInterface getInstance() {
		if (instance == null)
			instance = new MapiInterface();
		return instance;
	}

	/**
	 * Opens a new message in the mail client. Any argument may be null.
	 * 
	 * @throws FileNotFoundException when the attachment does not exist
	 */
	public void SendMail(String subject, String body, String attachmentPath, String recipient) throws FileNotFoundException {
		if (attachmentPath != null && !new File(attachmentPath).exists())
			throw new FileNotFoundException(attachmentPath);
		if (!sendMail(subject, body, attachmentPath, recipient))
			throw new IllegalStateException("MAPISendMail failed");
	}

	private native boolean sendMail(String subject, String body, String attachmentPath, String recipient);
}
