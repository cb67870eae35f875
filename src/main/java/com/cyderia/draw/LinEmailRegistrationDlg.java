/*
 * Registration-mail dialog whose sendMail override sends nothing and returns false.
 */
package com.cyderia.draw;

public class LinEmailRegistrationDlg extends EmailRegistrationDlg {
	protected boolean sendMail() {
		return false;
	}
}
