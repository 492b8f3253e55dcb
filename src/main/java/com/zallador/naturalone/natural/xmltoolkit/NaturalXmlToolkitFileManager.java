/*
 * Static file helpers that read and write text and bytes and check whether a file exists. Every
 * public path goes through convertFileSeparators first, which turns both slash kinds into the
 * platform separator. The text writer encodes to UTF-8 and hands off to the byte writer. Read and
 * write failures are rethrown as an unchecked Error that carries the cause's stack trace instead
 * of a checked exception.
 */
package com.zallador.naturalone.natural.xmltoolkit;

import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class NaturalXmlToolkitFileManager {
    public NaturalXmlToolkitFileManager() {
        super();
    }
    
    /**
     * Manual check: prints whether the fixed path exists.
     */
    public static void main(String[] args) {
        boolean result = checkIfFileExists("c:/Jordan.txt");
        System.out.println("RESULT = " + result);
    }

	/**
	 * Reads the file as UTF-8, line by line, and ends every line with CR LF whatever terminator it
	 * had. The last line also gets one, so "a\nb" becomes "a\r\nb\r\n". An empty file gives "".
	 */
	public static String readTextFileIntoStringWithLinebreak(String fileName_p) {
		fileName_p = convertFileSeparators(fileName_p);
		StringBuffer sb = new StringBuffer();

		InputStreamReader isr = null;
		BufferedReader br = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName_p);
			isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader(isr);

			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				// append windows linebreak
				sb.append((char) 13);
				sb.append((char) 10);
			}

			br.close();
			isr.close();
			fis.close();
		}
		catch (Exception exc) {
			Error error = new Error("Could not read file " + fileName_p);
			error.setStackTrace(exc.getStackTrace());
			if (br != null) {
				try	{
					br.close();
				} catch (Exception e) {
					error.setStackTrace(e.getStackTrace());
				}
			}

			if (isr != null) {
				try	{
					isr.close();
				} catch (Exception e) {
					error.setStackTrace(e.getStackTrace());
				}
			}

			if (fis != null) {
				try	{
					fis.close();
				} catch (Exception e) {
					error.setStackTrace(e.getStackTrace());
				}
			}
			throw error;
		}

		return sb.toString();
	}

	/**
	 * Null or empty content returns at once, so no file is created or truncated.
	 */
	public static void writeStringIntoTextFileUTF8(String fileName_p, String content_p) {
		if ((content_p == null) || (content_p.length() == 0)) {
			return;
		}

		fileName_p = convertFileSeparators(fileName_p);
		try {
			byte[] array = content_p.getBytes("UTF-8");
			// The path passed on is already converted, and the byte writer does not convert it
			// again.
			writeFileIntoByteArray(fileName_p, array);
		}
		catch (Exception exc) {
			Error error = new Error("Could not write file " + fileName_p);
			error.setStackTrace(exc.getStackTrace());
			throw error;
		}
	}

    /**
     * A null path reaches new File(null), which throws NullPointerException; the catch turns that
     * into false.
     */
    public static boolean checkIfFileExists(String filename_p) {
        filename_p = convertFileSeparators(filename_p);
        try {
            File file = new File(filename_p);
            return file.exists();
        }
        catch (Exception exc) {
            return false;
        }
    }
    
	/**
	 * An empty array leaves the file untouched. Otherwise FileOutputStream creates the file or
	 * truncates it before writing.
	 */
	public static void writeFileIntoByteArray(String fileName_p, byte[] array_p) {
		if ((array_p == null) || (array_p.length == 0)) {
			return;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName_p);
		}
		catch (Exception e) {
			Error error = new Error("Could not write byte array into file " + fileName_p);
			error.setStackTrace(e.getStackTrace());
			throw error;
		}

		if (fos != null) {
			try {
				try {
					fos.write(array_p);
				}
				catch (Exception e) {
					Error error = new Error("Could not write byte array into file " + fileName_p);
					error.setStackTrace(e.getStackTrace());
					throw error;
				}
				try {
					fos.close();
				}
				catch (Exception e) {
					Error error = new Error("Could not write byte array into file " + fileName_p);
					error.setStackTrace(e.getStackTrace());
					throw error;
				}
			}
			finally
			{
				try {
					fos.close();
				}
				catch (Exception e) {
					NaturalLog.logError(e);
				}
			}
		}
	}

	/**
	 * Read once when the class loads.
	 */
	private final static String s_fileSeparator = System.getProperty("file.separator");
	
	private static String convertFileSeparators(String path_p) {
		if (path_p == null) {
			return null;
		}
		
		// Backslashes are unified to '/' first, so mixed input ends up with one kind. On Windows
		// "c:/a\b" becomes "c:/a/b" and then "c:\a\b".
		path_p = path_p.replace('\\', '/');	

		if (s_fileSeparator.equals("/")) {
			return path_p;
		}
		else {
			return replaceInString("/", s_fileSeparator, path_p);
		}
	}

	/**
	 * Scans a window the length of fromString_p across the input. On a match it appends toString_p
	 * and jumps past the match; otherwise it copies one character.
	 */
	private static String replaceInString(String fromString_p, String toString_p, String inString_p) {
		if (inString_p == null) {
			return null;
		}

		if (inString_p.length() == 0) {
			return inString_p;
		}

		if (inString_p.length() < fromString_p.length()) {
			return inString_p;
		}

		StringBuffer result = new StringBuffer();
		char[] inChars = inString_p.toCharArray();
		char[] fromChars = fromString_p.toCharArray();

		int i;
		for (i = 0; i < inChars.length - fromChars.length + 1; i++) {
			boolean foundFrom = true;
			for (int j = 0; j < fromChars.length; j++) {
				if (inChars[i + j] != fromChars[j]) {
					foundFrom = false;
					break;
				}
			}
			if (!foundFrom) {
				// not found
				result.append(inChars[i]);
			}
			else {
				// found string
				result.append(toString_p);
				// "fromString_p.length() - 1" because of "i++" of last char in "for loop"
				i = i + fromString_p.length() - 1;
			}
		}

		// Copies the last characters the window never started on. For "xyz" with "ab", the loop
		// stops at i=2 and this appends "z". With a one-character pattern, i already equals the
		// length and nothing is appended.
		if (i < inChars.length) {
			for (int j = i; j < inChars.length; j++) {
				if (j >= 0) {
					result.append(inChars[j]);
				}
			}
		}

		return result.toString();
	}

}
