/*
 * Runs one command string through the host shell. getOsType picks the platform from the os.name
 * property, and execute maps it to cmd /c or bash -c. It then starts the process with output and
 * error discarded and, if asked, waits for it. Every caught exception becomes a false result
 * instead of propagating.
 */
package com.zallador.natural.filetransfer.misc.internal;

import java.io.IOException;

public class ProcessExecutionEngine {
	public enum OsType {
		WINDOWS, LINUX, UNKOWN
	}

	private static final String WINDOWSSHELLCMD = "cmd";// this is a windows batch shell
	private static final String WINDOWSSHELLCMDARG = "/c";

	private static final String LINUXSHELLCMD = "bash";
	private static final String LINUXSHELLCMDARG = "-c";

	public static OsType getOsType() {
		// The name is lower-cased before the checks, which run in order, so any name containing
		// "win" gives WINDOWS.
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.contains("win")) {
			return OsType.WINDOWS;
		} else if (OS.contains("")) {
			return OsType.LINUX;
		} else {
			return OsType.UNKOWN;
		}
	}

	/**
	 * Returns true once the process starts or, with sync, once waitFor returns. The exit code is
	 * not read, so a command that fails still yields true.
	 */
	public static boolean execute(String processCmd, boolean sync) {
		boolean result = false;
		ProcessBuilder processBuilder = new ProcessBuilder();
		OsType osType = getOsType();

		String shell = null;
		String shellArgument = null;
		if (processCmd == null)
			return result;
		if (osType == OsType.WINDOWS) {
			shell = WINDOWSSHELLCMD;
			shellArgument = WINDOWSSHELLCMDARG;
		} else if (osType == OsType.LINUX) {
			shell = LINUXSHELLCMD;
			shellArgument = LINUXSHELLCMDARG;
		} else {
			// UNKOWN leaves no shell to use, so the command is not run.
			return false;
		}
		// -- shell_is_good && shell_args_are_good && processCmd != null --
		if (shell == null || shellArgument == null || processCmd == null)
			return result;

		// The whole command goes as one argument after the shell switch, so the shell, not
		// ProcessBuilder, splits and interprets it.
		processBuilder.command(shell, shellArgument, processCmd);
		// Nothing reads the output, so it is discarded rather than left to fill the pipes.
		processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
		try {
			Process process = processBuilder.start();
			if (sync) {
				// Wait for the process to finish
				process.waitFor();
			}
			result = true;
		} catch (NullPointerException e) {
			result = false;
		} catch (IndexOutOfBoundsException e) {
			result = false;
		} catch (SecurityException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} catch (InterruptedException e) {
			result = false;
		}
		return result;
	}
}
