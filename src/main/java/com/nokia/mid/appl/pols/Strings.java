package com.nokia.mid.appl.pols;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads message n from resource /lang.<locale>, or /lang.xx if that is missing. The file starts
 * with a table of 2-byte absolute offsets, followed by readUTF strings.
 */
public class Strings {

	private static Strings instance = null;

	private static DataInputStream stream = null;
	
	public final static String locale = System.getProperty("microedition.locale");

	private Strings() {
	}
	
	
	/**
	 * Replaces every occurrence, searching from the start each time. An empty pattern, or a
	 * replacement containing the pattern, never ends the loop.
	 */
	public static String replaceAll(String source, String pattern, String replacement) {
	    int index;
	    
	    do {
	        // If the pattern is not found in the remaining string we're done.
	        index = source.indexOf(pattern);  // Starting at 0.
	        if (index >= 0) {
	            // Not the end of the string - so add the replacement for
	            // the previously found target.
	            source = source.substring(0, index) + replacement + source.substring(index + pattern.length());
	        } 
	        
	        // Continue searching using index.
	    } while (index >= 0);

	    return source;
	}
	
	/**
	 * 
	 * @param nr
	 *            Message number in lang -file
	 * @return String
	 */
	public static synchronized String getString(final int nr) {
	 	return getString(nr, null);
	}

	
	/**
	 * 
	 * @param nr
	 *            Message number in lang -file
	 * @param params
	 *            Parameter strings
	 * @return String
	 */
	public static synchronized String getString(final int nr, String[] params) {
		try {

			if (instance == null) {
				instance = new Strings();
			}

			if (stream == null) {

				InputStream is = instance.getClass().getResourceAsStream(
						"/lang." + locale);
				
				if (is == null) {
					is = instance.getClass().getResourceAsStream("/lang.xx");
					if (is == null) {
						// The stream stays null here, so the next call looks for the resources
						// again.
						return "X";
					}
				}
				
				stream = new DataInputStream(is);
				// The mark at offset 0 lets reset return to the table start. Reading past 512
				// bytes may make reset fail, which reopens the stream.
				stream.mark(512); // init mark way big
			}

			// For nr 5: skip 10 bytes, read the offset at bytes 10 to 11, then skip pos-12 to
			// reach absolute offset pos.
			stream.skipBytes(nr << 1); // nr*2

			final int pos = stream. readShort();
			stream.skipBytes(pos - (nr << 1) - 2);
			String value = stream.readUTF();

			if (!stream.markSupported()) {
				stream.close();
				stream = null;
			} else {
				try {
					stream.reset();
				} catch (IOException e) {
					stream.close();
					stream = null;
				}
			}

			// One parameter replaces "%U". Several replace "%0U", "%1U" and so on, in order.
			if (params != null) {
				if (params.length == 1) {
					value = replaceAll(value, "%U", params[0]);
				} else {
					for (int i = 0; i < params.length; i++) {
						value = replaceAll(value, "%" + i + "U", params[i]);
					}
				}
			}
			
			return value;

		} catch (IOException e) {
			try {
				stream.close();
			} catch (IOException e2) {
			}
			stream = null;
			// The stream is dropped on a read error, so the next call reopens the file.
			return "E";
		}
	}
}
