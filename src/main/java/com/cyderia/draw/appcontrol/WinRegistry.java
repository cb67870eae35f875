package com.cyderia.draw.appcontrol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads string values from the Windows registry with the system's reg tool. Windows only.
 */
public class WinRegistry {

	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * Returns the value, or null when the key or value does not exist. An empty valueName reads
	 * the key's default value.
	 */
	public static String readString(int hkey, String key, String valueName) throws IOException, InterruptedException {
		String path = (hkey == HKEY_LOCAL_MACHINE ? "HKLM\\" : "HKCU\\") + key;
		String[] cmd;
		if (valueName == null || valueName.equals(""))
			cmd = new String[] { "reg", "query", path, "/ve" };
		else
			cmd = new String[] { "reg", "query", path, "/v", valueName };
		Process p = Runtime.getRuntime().exec(cmd);
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String value = null;
		String line;
		// A value line reads "    <name>    REG_SZ    <data>"
		while ((line = in.readLine()) != null) {
			int type = line.indexOf("REG_SZ");
			if (type < 0)
				type = line.indexOf("REG_EXPAND_SZ");
			if (type >= 0)
				value = line.substring(line.indexOf("SZ", type) + 2).trim();
		}
		in.close();
		p.waitFor();
		return value;
	}
}
