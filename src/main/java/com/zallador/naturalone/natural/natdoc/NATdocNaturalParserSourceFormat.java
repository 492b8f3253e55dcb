/*
 * Wraps a Natural source given as a file path, an input stream or a string, and gives it back as a
 * string, an array of lines or a stream. toString and toStringArray both close the stream after
 * reading it, and toString caches the text so that later calls return it without reading again.
 * The file constructor opens the file at once, so a missing file raises FileNotFoundException
 * there; the object provider catches that to try the next location.
 */
package com.zallador.naturalone.natural.natdoc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class NATdocNaturalParserSourceFormat {

	private InputStream sourceStream;

	private String sourceString;

	private String sourceEncoding;


	public NATdocNaturalParserSourceFormat(String filePath, String encoding) throws FileNotFoundException {
		this.sourceStream = new FileInputStream(filePath);
		this.sourceString = null;
		this.sourceEncoding = encoding;
	}

	public NATdocNaturalParserSourceFormat(String source) {
		this.sourceString = source;
		this.sourceStream = null;
		this.sourceEncoding = "UTF-8";
	}

	public NATdocNaturalParserSourceFormat(InputStream stream, String encoding) {
		this.sourceString = null;
		this.sourceStream = stream;
		this.sourceEncoding = encoding;
	}

	/**
	 * Reads without caching and closes the stream afterwards. It returns an empty array when built
	 * from a string only or when reading fails.
	 */
	public String[] toStringArray() {
		if (sourceStream != null) {
			ArrayList<String> lines = new ArrayList<String>();
			try {
				BufferedReader br = new BufferedReader(newReader());
				String line = br.readLine();
				while (line!=null) {
					lines.add(line);
					line = br.readLine();
				}
				return lines.toArray(new String[lines.size()]);
			} catch (Exception e) {
				return new String[0];
			} finally {
				try {
					sourceStream.close();
				} catch (Exception e) {
					return new String[0];
				}
			}
		} else {
			return new String[0];
		}
	}

	@Override
	public String toString() {
		if (sourceString != null) {
			return sourceString;
		} else if (sourceStream != null) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(newReader());
				String line = null;
				while((line = br.readLine())!=null) {
					sb.append(line);
					sb.append("\n");
				}
				sourceString = sb.toString();
			} catch (Exception e) {
				sourceString = null;
			} finally {
				try {
					sourceStream.close();
				} catch (Exception e) {
					sourceString = null;
				}
			}
		}
		assert sourceString != null : "source string could not be initialized!";
		return sourceString;
	}

	public InputStream toStream() throws UnsupportedEncodingException {
		if (sourceStream != null) {
			return sourceStream;
		} else if (sourceString != null) {
			assert sourceEncoding != null : "source encoding not valid";
			// Encodes the cached string with the stored encoding and keeps the new stream, so the
			// next call returns that same stream, whether read or not.
			sourceStream = new ByteArrayInputStream(sourceString.getBytes(sourceEncoding));
			return sourceStream;
		} else {
			assert false : "source stream could not be initialized!";
		}
		return null;
	}

	private InputStreamReader newReader() throws UnsupportedEncodingException {
		// A null encoding falls back to the platform default charset.
		return sourceEncoding == null ? new InputStreamReader(sourceStream) : new InputStreamReader(sourceStream, sourceEncoding);
	}

}
