/*
 * Static helpers that read a file into a string, byte array or list of lines, write a string or
 * bytes to a file, and split a path into directory and file name. Read and write failures are
 * rethrown as unchecked java.lang.Error with the file name in the message, so callers handle no
 * checked exceptions. Apart from writeFileIntoByteArray, the String-path methods first turn
 * slashes and backslashes into the platform separator through convertFileSeparators.
 */
package com.zallador.naturalone.natural.natstyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class NATstyleResourceManager
{
	/**
	 * Class default constructor.
	 */
	protected NATstyleResourceManager()
	{
		super();
	}

	/**
	 * Decodes the whole file as UTF-8 in 1024-char chunks and keeps line breaks exactly as stored,
	 * unlike readTextFileIntoStrings; an empty file yields an empty string.
	 */
	public static String readFileIntoStringWithLinebreak( String fileName )
	{
		fileName = convertFileSeparators(fileName);

		StringBuffer sb = new StringBuffer();
		InputStreamReader isr = null;
		BufferedReader br = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream( fileName );
			isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader( isr );
			char[] buf = new char[1024];
			int numRead = br.read(buf);
			while (numRead != -1)
			{
				sb.append(buf, 0, numRead);
				numRead = br.read(buf);
			}
			br.close();
			isr.close();
			fis.close();
		}
		catch ( Exception exc )
		{
			// Any failure, a missing file included, ends here: opened readers are closed, and the
			// Error takes the failed call's stack trace, replaced by that of any close that also
			// fails.
			Error error = new Error("Could not read file " + fileName);
			error.setStackTrace(exc.getStackTrace());
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
					error.setStackTrace(e.getStackTrace());
				}
			}
			if (isr != null)
			{
				try
				{
					isr.close();
				}
				catch (Exception e)
				{
					error.setStackTrace(e.getStackTrace());
				}
			}
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
					error.setStackTrace(e.getStackTrace());
				}
			}
			throw error;
		}
		
		return sb.toString();
	}
	
	/**
	 * Sizes the array from afile.length() at the time of the call and fills it with one read call.
	 */
	public static byte[] readFileIntoByteArray(File afile)
	{
		FileInputStream is = null;
		try
		{
			int n =(int) afile.length();
			is = new FileInputStream (afile);
			byte [] bytes = new byte[n];
			is.read (bytes, 0, n);
			is.close();
			return bytes;
		}
		catch ( Exception exc )
		{
			Error error = new Error("Could not read file " + afile.getAbsolutePath());
			error.setStackTrace(exc.getStackTrace());
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
					error.setStackTrace(e.getStackTrace());
				}
			}
			throw error;
		}
	}
	
	/**
	 * Same result as the String overload, but takes a File with no separator conversion and
	 * presizes the buffer to the file's byte length.
	 */
	public static String readFileIntoStringWithLinebreak( File afile )
	{
		StringBuffer sb = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		FileInputStream fis = null;
		try
		{
			sb = new StringBuffer((int) afile.length());
			fis = new FileInputStream( afile );
			isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader( isr );
			char[] buf = new char[1024];
			int numRead = br.read(buf);
			while (numRead != -1)
			{
				String readData = String.valueOf(buf, 0, numRead);
				sb.append(readData);
				buf = new char[1024];
				numRead = br.read(buf);
			}
			br.close();
			isr.close();
			fis.close();
		}
		catch ( Exception exc )
		{
			Error error = new Error("Could not read file " + afile.getAbsolutePath());
			error.setStackTrace(exc.getStackTrace());
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
					error.setStackTrace(e.getStackTrace());
				}
			}
			if (isr != null)
			{
				try
				{
					isr.close();
				}
				catch (Exception e)
				{
					error.setStackTrace(e.getStackTrace());
				}
			}
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
					error.setStackTrace(e.getStackTrace());
				}
			}
			throw error;
		}

		return sb.toString();
	}

	/**
	 * Splits the UTF-8 text at \n, \r or \r\n with the terminators removed; an empty file gives an
	 * empty array.
	 */
	public static String[] readTextFileIntoStrings(File aFile)
	{
		ArrayList<String> resultVector = new ArrayList<String>();
		InputStreamReader isr = null;
		BufferedReader br = null;
		try
		{
			FileInputStream fis = new FileInputStream(aFile);
			isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader(isr);
			String s;
			while ((s = br.readLine()) != null)
			{
				resultVector.add(s);
			}
			// Closing br also closes isr and the FileInputStream beneath it, which is why fis has
			// no close of its own here.
			br.close();
			isr.close();
		}
		catch (Exception exc)
		{
			Error error = new Error("Could not read file " + aFile.getAbsolutePath());
			error.setStackTrace(exc.getStackTrace());
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
					error.setStackTrace(e.getStackTrace());
				}
			}
			if (isr != null)
			{
				try
				{
					isr.close();
				}
				catch (Exception e)
				{
					error.setStackTrace(e.getStackTrace());
				}
			}
			throw error;
		}

		return resultVector.toArray(new String[resultVector.size()]);
	}

	/**
	 * Null or empty content writes nothing, so an existing file is left untouched rather than
	 * truncated.
	 */
	public static void writeStringIntoTextFileUTF8(String fileName, String content) 
	{
		if (content != null && content.length() != 0)
		{
			fileName = convertFileSeparators(fileName);
			try
			{
				byte[] bytes = content.getBytes("UTF-8");
				writeFileIntoByteArray(fileName, bytes);
			}
			catch (Exception exc)
			{
				// Only exceptions from getBytes land here; the Error thrown by
				// writeFileIntoByteArray is not an Exception and passes through unchanged.
				Error error = new Error("Could not write file " + fileName);
				error.setStackTrace(exc.getStackTrace());
				throw error;
			}
		}
	}

	/**
	 * Creates or truncates fileName, used exactly as given, and writes all bytes; null or empty
	 * bytes skip the file entirely, and a failing close in finally throws its own Error.
	 */
	public static void writeFileIntoByteArray(String fileName, byte[] bytes)
	{
		if (bytes != null && bytes.length != 0)
		{
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(fileName);
			}
			catch (Exception e)
			{
				Error error = new Error("Could not write byte array into file " + fileName);
				error.setStackTrace(e.getStackTrace());
				throw error;
			}
			if (fos != null)
			{
				try
				{
					fos.write(bytes);
				}
				catch (Exception e)
				{
					Error error = new Error("Could not write byte array into file " + fileName);
					error.setStackTrace(e.getStackTrace());
					throw error;
				}
				finally
				{
					try
					{
						fos.close();
					}
					catch (Exception e)
					{
						Error error = new Error("Could not write byte array into file " + fileName);
						error.setStackTrace(e.getStackTrace());
						throw error;
					}
				}
			}
		}
	}

	/**
	 * Returns the text after the last separator, e.g. "dir\sub\x.txt" becomes "x.txt"; a separator
	 * only at index 0 is not split off, so "/x.txt" comes back whole.
	 */
	public static String fileName(String filePath)
	{
		filePath = convertFileSeparators(filePath);

		int ii = filePath.lastIndexOf(FILE_SEPARATOR);

		if (ii > 0)
		{
			return filePath.substring(ii + 1);
		}
		else
		{
			return filePath;
		}
	}
	
	/**
	 * Returns the text before the last separator, e.g. "dir/sub/x.txt" gives "dir/sub"; with no
	 * separator, or one only at index 0, the result is an empty string.
	 */
	public static String filePath(String filePath)
	{
		filePath = convertFileSeparators(filePath);

		int ii = filePath.lastIndexOf(FILE_SEPARATOR);
		
		if (ii > 0)
		{
			return filePath.substring(0, ii);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Converts a file path String to platform "path" separators.
	 * @param s a file path String
	 * @return  the converted path, or null if s is null.
	 */
	private static String convertFileSeparators(String s)
	{
		if (s == null)
		{
			return null;
		}
		else
		{
			// Backslashes become slashes first, so mixed input like "a\b/c" is uniform before the
			// platform separator is applied.
			s = s.replace('\\', '/');
		}
		if (FILE_SEPARATOR.equals("/"))
		{
			return s;
		}
		else
		{
			return replaceInString("/", FILE_SEPARATOR, s);
		}
	}
	
	/**
	 * Replaces all occurrences of fromString in inString by toString.
	 * @param fromString search string
	 * @param toString string which will be inserted instead of search string
	 * @param inString origin string
	 * @return string with replacements.
	 */
	private static String replaceInString(String fromString, String toString, String inString)
	{
		if (inString == null)
		{
			return null;
		}
		else
		{
			if (inString.length() == 0)
			{
				return inString;
			}
			else
			{
				if (inString.length() < fromString.length())
				{
					return inString;
				}
			}
		}
		// Tries each start index where fromString still fits and appends either that char or
		// toString; on a match i jumps to the match's last char so the loop's i++ moves past it.
		// Example "xaby" with fromString "ab": x is copied, the match at 1 appends toString and
		// leaves i at 3, and the tail loop copies "y".
		StringBuffer result = new StringBuffer();
		char[] inChars = inString.toCharArray();
		char[] fromChars = fromString.toCharArray();
		int i = 0;
		for (; i < inChars.length - fromChars.length + 1; i++)
		{
			boolean foundFrom = true;
			for (int j = 0; j < fromChars.length; j++)
			{
				if (inChars[i + j] != fromChars[j])
				{
					foundFrom = false;
					break;
				}
			}
			if (foundFrom == false)
			{
				result.append(inChars[i]);
			}
			else
			{
				result.append(toString);
				i = i + fromString.length() - 1;
			}
		}
		if (i < inChars.length)
		{
			for (int j = i; j < inChars.length; j++)
			{
				if (j >= 0)
				{
					result.append(inChars[j]);
				}
			}
		}
		return result.toString();
	}
	
	/** File separator used to separate components of a file path. */
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
}
