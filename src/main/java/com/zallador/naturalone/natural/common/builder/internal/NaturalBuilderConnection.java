/*
 * Remembers which library was last made current on the server and whether its search order was
 * set. A builder working through many objects therefore logs on only when the library changes, and
 * sets the steplibs only when cataloging first needs them. handleLibraryChange is called before
 * each object, and resetLastLibrary clears the remembered state so the next call logs on again. On
 * a security server, a steplib mismatch goes through a dialog before the search order is set.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

/**
 * The server connection of a Natural builder. Before the builder works on an object, it makes
 * the object's library the current library on the server, and where the object is cataloged, sets
 * the library search order (steplibs) for it.
 */
public class NaturalBuilderConnection extends NaturalProjectConnection
{
	private final NaturalBuilder naturalBuilder;

	/** The library that is current on the server, null before the first library change. */
	private INaturalLibrary lastLibrary = null;

	/** Whether the library search order of lastLibrary is set on the server. */
	private boolean lastLibrarySearchOrderSet = false;

	protected NaturalBuilderConnection(NaturalBuilder naturalBuilder)
	{
		super(naturalBuilder.getNaturalProject(), null);
		this.naturalBuilder = naturalBuilder;
	}

	public static NaturalBuilderConnection create(NaturalBuilder naturalBuilder)
	{
		return new NaturalBuilderConnection(naturalBuilder);
	}

	public NaturalBuilder getNaturalBuilder()
	{
		return naturalBuilder;
	}

	/**
	 * Forgets the current library, so the next library change logs on again.
	 */
	public void resetLastLibrary()
	{
		lastLibrary = null;
		lastLibrarySearchOrderSet = false;
	}

	/**
	 * Makes the library the current library on the server, unless it is already.
	 *
	 * @param naturalLibrary the library of the object to work on
	 * @param console the console that reports the steps
	 * @param librarySearchOrder true to set the library search order as well, which cataloging
	 *            needs: on a server with Natural Security, the steplibs of the project are first
	 *            compared with those of the security profile, and where they differ the user
	 *            decides whether the project takes over those of the server
	 * @return false when the user declined to take over the steplibs of the server
	 */
	public boolean handleLibraryChange(INaturalLibrary naturalLibrary, NaturalBuilderConsole console,
		boolean librarySearchOrder) throws IOException, PalResultException
	{
		// With the same library, nothing is sent to the server when the search order is already
		// set or is not asked for.
		boolean libraryChanged = !naturalLibrary.equals(lastLibrary);
		if (!libraryChanged && (lastLibrarySearchOrderSet || !librarySearchOrder))
		{
			return true;
		}
		try
		{
			if (libraryChanged)
			{
				messageOut(console, String.format(
					NaturalBuilderMessages.NaturalBuilderConnection_Formatter_LogonToLibrary_lib, naturalLibrary.getName()));
				// The remembered library is cleared before logon, so when logon throws, the next
				// call logs on again instead of taking the library as current.
				lastLibrary = null;
				logon(naturalLibrary);
				lastLibrary = naturalLibrary;
				// A new logon clears the flag, since any search order set so far belonged to the
				// previous library.
				lastLibrarySearchOrderSet = false;
			}
			if (librarySearchOrder)
			{
				if (getNaturalProject().getConnectionProperties().isSecurityServer())
				{
					messageOut(console, NaturalBuilderMessages.NaturalBuilderConnection_ComparingLibrarySearchOrder);
					IPalTypeLibId[] clientLibraries =
						getLibrarySearchOrderInternal(naturalLibrary, false, false, false).getPalLibraries(true);
					IPalTypeLibId[] serverLibraries = getStepLibs();
					if (!haveSameNames(clientLibraries, serverLibraries))
					{
						if (!NaturalBuilderSteplibMismatchDialog.show(naturalLibrary, clientLibraries, serverLibraries))
						{
							// Declining leaves the search order flag unset, so the next call for
							// this library compares the steplibs and asks again.
							return false;
						}
						updateNaturalLibraryStepLibsInternal(naturalLibrary, clientLibraries, serverLibraries);
					}
				}
				messageOut(console, NaturalBuilderMessages.NaturalBuilderConnection_SettingLibrarySearchOrder);
				setLibrarySearchOrder(naturalLibrary);
				lastLibrarySearchOrderSet = true;
			}
			return true;
		}
		catch (NaturalProjectException e)
		{
			// Project errors leave as PalResultException with the same number, kind and short
			// text, so callers handle a single exception type.
			throw new PalResultException(e.getErrorNumber(), e.getErrorKind(), e.getShortText());
		}
	}

	private static boolean haveSameNames(IPalTypeLibId[] clientLibraries, IPalTypeLibId[] serverLibraries)
	{
		// Order counts: the lists match only with the same length and the same library name at
		// each position, so LIB1, SYSTEM differs from SYSTEM, LIB1.
		if (clientLibraries.length != serverLibraries.length)
		{
			return false;
		}
		for (int index = 0; index < clientLibraries.length; index++)
		{
			if (!clientLibraries[index].getLibrary().equals(serverLibraries[index].getLibrary()))
			{
				return false;
			}
		}
		return true;
	}

	private static void messageOut(NaturalBuilderConsole console, String message)
	{
		// Nothing is written when there is no console or when its output is summarized.
		if (console != null && !console.isConsoleOutputSummarized())
		{
			console.messageOutLn(message);
		}
	}
}
