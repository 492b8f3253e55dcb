package com.zallador.naturalone.natural.execdebug.core.launcher.internal;

import com.zallador.natural.devenv.services.preferences.INaturalPreferences;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

/**
 * Adds application-server, DAS, file-transfer and formatting settings to the launch preferences.
 * String fields start empty, not null, but setters store whatever they receive, including null.
 */
public class NatPreferences extends NatLaunchPreferences implements INaturalPreferences
{
	private int appServerPort;
	private String appServerHost = "";
	private String applicationName = "";
	private boolean isAutoSkip;
	private boolean isAppserverSSL;
	private int dasPort;
	private String dasHost = "";
	private boolean isDasSSL;
	private boolean isConsoleOutput;
	private String filetransferPathWithFile = "";
	private String filetransferTranslation = "";
	/**
	 * Null means not yet read from the preference store, or unparsable there; an explicitly set
	 * value takes precedence.
	 */
	private Integer structIndentation;
	private Integer structMaxLineLength;
	/**
	 * Zero until set; returned unchanged with no range check.
	 */
	private int variableChunkSize;
	private  String privateModeLibraryPrefix = "";


	/** The getter of 'appServerPort' */
	@Override
	public int getAppSeverPort()
	{
		return appServerPort;
	}

	/** The setter of 'appServerPort' */
	@Override
	public void setAppSeverPort(int port)
	{
		this.appServerPort = port;
	}

	/** The getter of 'appServerHost' */
	@Override
	public String getAppServerHost()
	{
		return appServerHost;
	}

	/** The setter of 'appServerHost' */
	@Override
	public void setAppserverHost(String host)
	{
		appServerHost = host;
	}

	/** The getter of 'appServerName' */
	@Override
	public String getAppServerName()
	{
		return applicationName;
	}

	@Override
	public void setAppserverName(String appName)
	{
		applicationName = appName;
	}

	/** The getter of 'appServerAutoSkip' */
	public boolean isAppServerAutoSkip()
	{
		return isAutoSkip;
	}

	/** The setter of 'appServerAutoSkip' */
	@Override
	public void setAppServerAutoSkip(boolean isAutoskip)
	{
		isAutoSkip = isAutoskip;
	}

	/** The getter of 'isAppserverSSL' */
	public boolean isAppServerSSL()
	{
		return isAppserverSSL;
	}

	/** The setter of 'isAppserverSSL' */
	public void setAppServerSSL(boolean isSSL)
	{
		isAppserverSSL = isSSL;
	}

	/** The getter of 'dasHost' */
	@Override
	public String getDasHost()
	{
		return dasHost;
	}

	/** The setter of 'dasHost' */
	@Override
	public void setDasHost(String host)
	{
		dasHost = host;
	}

	/** The getter of 'dasPort' */
	@Override
	public int getDasPort()
	{
		return dasPort;
	}

	/** The setter of 'dasPort' */
	@Override
	public void setDasPort(int port)
	{
		dasPort = port;
	}

	/** The getter of 'isDasSSL' */
	@Override
	public boolean isDasSSL()
	{
		return isDasSSL;
	}

	/** The setter of 'isDasSSL' */
	@Override
	public void setDasSSL(boolean isSSL)
	{
		isDasSSL = isSSL;
	}

	/** The getter of 'consoleOutput' */
	@Override
	public boolean isConsoleOutput()
	{
		return isConsoleOutput;
	}

	/** The setter of 'consoleOutput' */
	@Override
	public void setConsoleOutput(boolean isConsole)
	{
		isConsoleOutput = isConsole;
	}

	public String getFileTransferPathWithFile()
	{
		return filetransferPathWithFile;
	}

	public void setFileTransferPathWithFile(String pathWithFile)
	{
		filetransferPathWithFile = pathWithFile;
	}

	public String getFileTransferTranslation()
	{
		return filetransferTranslation;
	}

	public void setFileTransferTranslation(String filetransferTranslation)
	{
		this.filetransferTranslation = filetransferTranslation;
	}

	/*
	 * Reads the value from the preference store on first access unless it was set explicitly.
	 */
	public int getStructIndentation()
	{
		if (structIndentation == null)
		{
			// Only reached while the field is null, so a value from the setter is never
			// overwritten by the store.
			String structIndentationString = NaturalPreferenceContext.getPreferenceStore().getString("natural.editor.struct.indentation");
			try
			{
				// For example "4" is cached as 4; an empty or non-numeric string throws
				// NumberFormatException.
				structIndentation = Integer.valueOf(structIndentationString);
			}
			catch (NumberFormatException numberFormatException)
			{
				// Staying null means every later call reads and parses the store again until a
				// valid number appears.
				structIndentation = null;
			}
		}
		// A missing or unparsable preference is reported as 0.
		if (structIndentation != null)
			return structIndentation;
		else
			return 0;
	}

	/**
	 * Overrides the setting from the preference page.
	 *
	 * @param structIndentation
	 */
	public void setStructIndentation(int structIndentation)
	{
		// After this, the getter never consults the preference store again.
		this.structIndentation = structIndentation;
	}

	/*
	 * Reads the value from the preference store on first access unless it was set explicitly.
	 */
	public int getStructMaxLineLength()
	{
		if (structMaxLineLength == null)
		{
			String structMaxLineLengthString = NaturalPreferenceContext.getPreferenceStore()
					.getString("natural.editor.struct.line.maxlength");
			try
			{
				// Same caching rule as the indentation: parsed values stick, while failures are
				// retried on the next call.
				structMaxLineLength = Integer.valueOf(structMaxLineLengthString);
			}
			catch (NumberFormatException numberFormatException)
			{
				structMaxLineLength = null;
			}
		}
		if (structMaxLineLength != null)
			return structMaxLineLength;
		else
			return 0;
	}

	/**
	 * Setter that overrides the value set through the preference page.
	 *
	 * @param structMaxLineLength
	 */
	public void setStructMaxLineLength(int structMaxLineLength)
	{
		this.structMaxLineLength = structMaxLineLength;
	}

	public int getDebugVarChunkSize()
	{
		return variableChunkSize;
	}

	public void setDebugVarChunkSize(int chunkSize)
	{
		variableChunkSize = chunkSize;
	}

	public String getPrivateModeLibraryPrefix()
	{
		return privateModeLibraryPrefix;
	}

	public void setPrivateModeLibraryPrefix(String privateModeLibraryPrefix)
	{
		this.privateModeLibraryPrefix = privateModeLibraryPrefix;
	}

}
