/*
 * Appends readable trace entries for transferred buffers to a file. The constructor takes the
 * Natural version, file name, folder and charset from an optional configuration and resolves the
 * file path. It falls back to a default name and the system temp folder. append checks that path,
 * skips buffers of one byte or less, and has appendRaw open the file in append mode. appendRaw
 * writes the text built by createTraceString. Each entry is a title line with time, length, dotted
 * Natural version and direction, then the buffer text cut into 80-character lines.
 */
package com.zallador.natural.filetransfer.misc.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class UnixFileTransferTrace implements IFileTransferTrace {

	final String LINE_BREAK = System.getProperty("line.separator");

	/**
	 * A value of 0 stops createTraceString from producing any entry.
	 */
	private int naturalVersion = 9310;
	private String targetFolderPath = null;
	private String targetFileName = null;
	private String targetFilePath = null;
	private final String defaultTraceName = "UnixFileTransfer.TRC";
	/**
	 * Used to decode buffers in createTraceString and to encode the trace file in appendRaw.
	 */
	private Charset charset = StandardCharsets.ISO_8859_1;

	public UnixFileTransferTrace() {
		// If the temp folder is not a directory, the path stays null and is resolved again on each
		// append.
		targetFilePath();
	}

	public UnixFileTransferTrace(FileTransferTraceConfiguration config) {
		if (config != null) {
			this.naturalVersion = config.getNaturalVersion();
			this.targetFileName = config.getTraceFileName();
			this.targetFolderPath = config.getTraceFolderPath();
			// A null or unsupported charset name keeps ISO-8859-1.
			if (config.getCharSet() != null && Charset.isSupported(config.getCharSet())) {
				this.charset = Charset.forName(config.getCharSet());
			}
		}
		targetFilePath();
	}

	public String createTraceString(byte[] buffer, boolean isFromHost) {
		if (buffer == null) {
			return null;
		}

		if (this.naturalVersion == 0) {
			return null;
		}

		LocalDateTime currentTime = LocalDateTime.now();
		String currentTimeString = currentTime.format(DateTimeFormatter.ofPattern(""));
		String dataBuffer = new String(buffer, this.charset);
		if (dataBuffer.equals("")) {
			return null;
		}

		if (dataBuffer.startsWith("")) {
			// strip the identifier prefix
			dataBuffer = dataBuffer.substring(12);
		}

		// The logged length is the decoded length plus one, so 100 characters are logged as 101.
		int bufferLength = dataBuffer.length() + 1;
		String natVersionString = getNaturalVersionString();

		String trace = "";
		trace = currentTimeString;
		trace += ("" + Integer.toString(bufferLength));
		trace += ("" + natVersionString);

		if (isFromHost) {
			trace += (" === From Host ====== normal xfer buffer ========" + LINE_BREAK);
		} else {
			trace += (" --- To Host ------- response from ft_rsp -------" + LINE_BREAK);
		}

		if (bufferLength != 0) {
			String currentString = "";
			String restString = dataBuffer;
			int traceLengthPerLine = 80;
			// The step adds traceLengthPerLine - 1 and then one more, so i moves 80 per pass; 170
			// characters come out as lines of 80, 80 and 10.
			for (int i = 0; i < bufferLength; i = i + traceLengthPerLine - 1, i++) {
				if (restString.length() - traceLengthPerLine < 0) {
					currentString += restString;
					break;
				}

				currentString += restString.substring(0, traceLengthPerLine) + LINE_BREAK;
				restString = restString.substring(traceLengthPerLine);
				if (restString == "") {
					break;
				}

			}

			if (restString == "") {
				trace += currentString;
				return trace;
			}
			// Ends the entry with a line break so the next appended entry starts on a new line.
			trace += (currentString + LINE_BREAK);
			return trace;

		}
		return trace;
	}

	private void appendRaw(byte[] buffer, boolean fromHost, String targetFilePath) {

		OutputStreamWriter file = null;
		try {
			// The true flag opens the file in append mode, so each call adds to earlier entries.
			file = new OutputStreamWriter(new FileOutputStream(targetFilePath, true), this.charset);
			String trace = createTraceString(buffer, fromHost);
			if (trace != null) {
				file.write(trace);
			}
		} catch (IOException e) {
			// Write failures are only printed; append gives its caller no sign of them.
			e.printStackTrace();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String targetFilePath() {
		if (this.targetFilePath == null) {
			// A null, empty or whitespace-only name falls back to the default trace name.
			if (this.targetFileName == null || this.targetFileName.isEmpty() || this.targetFileName.trim().isEmpty()) {
				this.targetFileName = this.defaultTraceName;
			}
			if (this.targetFolderPath == null || this.targetFolderPath.isEmpty() || this.targetFolderPath.trim().isEmpty()) {
				// The directory check runs only for this temp-folder fallback; a configured folder
				// is used unchecked.
				this.targetFolderPath = System.getProperty("java.io.tmpdir");

				File directory = new File(this.targetFolderPath);
				if (!directory.isDirectory()) {
					// Returns without caching, so later calls try again.
					return null;
				}
			}

			this.targetFilePath = Paths.get(this.targetFolderPath, this.targetFileName).toString();

		}
		return this.targetFilePath;
	}

	@Override
	public void append(byte[] buffer, boolean fromHost) {
		String targetPath = targetFilePath();
		if (targetPath == null || targetPath.isEmpty() || targetPath.trim().isEmpty()) {
			return;
		}

		// Buffers of zero or one byte are never traced.
		if (buffer.length > 1) {
			appendRaw(buffer, fromHost, targetPath);
		}
	}

	private String getNaturalVersionString() {
		String versionString = Integer.toString(this.naturalVersion);
		int stringLength = versionString.length();
		String returnVersion = "";

		for (int i = 0; i < stringLength; i++) {
			returnVersion += versionString.substring(i, i + 1);
			if (i != (stringLength - 1)) {
				returnVersion += ".";
			}
		}

		return returnVersion;
	}

	public void setNaturalVersion(int version) {
		this.naturalVersion = version;
	}

	/**
	 * Null until a path has been resolved.
	 */
	public String getTargetFilePath() {
		return this.targetFilePath;
	}

}
