/*
 * Reads a whole file into a String, returning "" instead of throwing when it can't.
 */
package com.veldania.souyue.trade.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TradeFileUtils {

	/**
	 * The file's text, read as UTF-8; "" when the file is null or can't be read.
	 */
	public static String readDataFromFile(File file) {
		if (file == null) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The bytes are decoded all at once, so a multi-byte character split across two
			// 4096-byte reads still comes out whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					// A failing close is ignored, since the text has already been read or the
					// error already returned "".
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
