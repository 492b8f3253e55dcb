/*
 * Answers Eclipse expression property tests that decide which commands apply to a node selected in
 * the Natural development server view, such as edit, list, compile, execute, unlock, add to
 * project, delete or rename, and opening with the profiler or code coverage. test maps the
 * property name to one private check. Each check branches on the receiver's runtime type and reads
 * node flags, numeric type codes, system file kinds, server PAL properties or the host
 * environment. No state is kept between calls. Receivers a check does not handle yield false,
 * except in the unlock and file-operation checks, which start from permitted.
 */
package com.zallador.naturalone.natural.ide.propertytester.external;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.main.external.INaturalEditor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.tools.internal.Environment;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import org.eclipse.core.expressions.PropertyTester;

/**
 * This class tests certain object propertys
 *
 */
public class NaturalServerViewCommandPropertyTester extends PropertyTester
{
	/*
	 * Natural Development Server View property testers
	 */
	private static final String IS_EDIT_PERMITTED = "isEditPermitted"; //$NON-NLS-1$
	private static final String IS_LIST_PERMITTED = "isListPermitted"; //$NON-NLS-1$

	/**
	 * Both Natural Studio properties also require a Windows host and a development-environment
	 * server on this same machine.
	 */
	private static final String IS_EDITWITHNATURALSTUDIO_PERMITTED = "isEditWithNaturalStudioPermitted"; //$NON-NLS-1$
	private static final String IS_MAINFRAMENAVIGATIONWITHNATURALSTUDIO_PERMITTED = "isMainframeNavigationWithNaturalStudioPermitted"; //$NON-NLS-1$

	private static final String IS_ERROR_MESSAGE = "isErrorMessage"; //$NON-NLS-1$

	private static final String IS_COMPILE_PERMITTED = "isCompilePermitted"; //$NON-NLS-1$
	private static final String IS_ADDTOPROJECT_PERMITTED = "isAddToProjectPermitted"; //$NON-NLS-1$
	private static final String IS_EXECUTE_PERMITTED = "isExecutePermitted"; //$NON-NLS-1$
	private static final String IS_UNLOCK_PERMITTED = "isUnlockPermitted"; //$NON-NLS-1$
	private static final String IS_ERRONEOUS_NODE = "isErroneousNode"; //$NON-NLS-1$
	private static final String IS_DDM = "isDdm"; //$NON-NLS-1$
	private static final String IS_FILEOP_PERMITTED = "isFileOpPermitted"; //$NON-NLS-1$
	private static final String IS_OPENWITHPROFILER_PERMITTED = "isOpenWithProfilerPermitted";
	private static final String ISCODECOVERAGENDVFILE = "isCodeCoverageNdvFile";

	/**
	 * Only the receiver and, for compile, the first argument decide the answer; every check
	 * ignores expectedValue.
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
	{

		// Property names are matched by exact, case-sensitive string equality in a fixed order, so
		// each name reaches exactly one check.
		if (property.equals(IS_EDIT_PERMITTED)) return isEditPermitted(receiver, args, expectedValue);
		else if (property.equals(IS_LIST_PERMITTED)) return isListPermitted(receiver, args, expectedValue);

		else if (property.equals(IS_EDITWITHNATURALSTUDIO_PERMITTED)) return isEditWithNaturalStudioPermitted(receiver, args, expectedValue);
		else if (property.equals(IS_MAINFRAMENAVIGATIONWITHNATURALSTUDIO_PERMITTED)) return isMainframeNavigationWithNaturalStudioPermitted(receiver,
				args, expectedValue);

		else if (property.equals(IS_COMPILE_PERMITTED)) return isCompilePermitted(receiver, args, expectedValue);
		else if (property.equals(IS_ADDTOPROJECT_PERMITTED)) return isAddToProjectPermitted(receiver, args, expectedValue);

		else if (property.equals(IS_EXECUTE_PERMITTED)) return isExecutePermitted(receiver, args, expectedValue);
		else if (property.equals(IS_UNLOCK_PERMITTED)) return isUnlockPermitted(receiver, args, expectedValue);

		else if (property.equals(IS_ERROR_MESSAGE)) return isErrorMessage(receiver, args, expectedValue);
		else if (property.equals(IS_DDM)) return isDdm(receiver, args, expectedValue);
		else if (property.equals(IS_FILEOP_PERMITTED)) return isFileOpPermitted(receiver, args, expectedValue);
		else if (property.equals(IS_OPENWITHPROFILER_PERMITTED)) return isOpenWithProfilerPermitted(receiver, args, expectedValue);
		else if (property.equals(ISCODECOVERAGENDVFILE)) return isCodeCoverageNdvFile(receiver, args, expectedValue);
		else if (property.equals(IS_ERRONEOUS_NODE)) return isErroneousNode(receiver, args, expectedValue);
		// An unknown property name evaluates to false rather than throwing.
		return false;
	}

	/**
	 * Server objects qualify when they are a source that is not a linked DDM, a resource, or an
	 * error message; groups qualify unless they are linked DDMs; any other receiver is refused.
	 */
	private boolean isAddToProjectPermitted(Object receiver, Object[] args, Object expectedValue)
	{
		boolean isPermitted = false;

		if (receiver instanceof INdvObject)
		{
			INdvObject ndvObject = (INdvObject) receiver;

			isPermitted =
					(ndvObject.isSource() && !ndvObject.isLinkedDdm()) || ndvObject.isResource() || ndvObject.isErrorMessage();
		}
		else if (receiver instanceof INdvGroup)
		{
			INdvGroup ndvGroup = (INdvGroup) receiver;

			isPermitted = !ndvGroup.isLinkedDdm();
		}

		return isPermitted;
	}

	/**
	 * Both flags start true, so a receiver that is neither an object nor a group is reported as
	 * unlockable.
	 */
	private boolean isUnlockPermitted(Object receiver, Object[] args, Object expectedValue)
	{
		int iType = 0;
		boolean isSource = true;
		boolean isValidType = true;
		if (receiver instanceof INdvObject)
		{
			INdvObject ndvObject = (INdvObject) receiver;

			iType = ndvObject.getType();
			// Only objects can fail the source test; for a group isSource stays true and the type
			// code alone decides.
			isSource = ndvObject.isSource();
			isValidType = isValidUnlockType(iType);
		}
		else if (receiver instanceof INdvGroup)
		{
			INdvGroup ndvGroup = (INdvGroup) receiver;

			iType = ndvGroup.getType();
			isValidType = isValidUnlockType(iType);
		}
		return (isValidType && isSource);
	}

	// object types that can be unlocked
	private boolean isValidUnlockType(int iType)
	{
		return (iType == 16) || (iType == 32) || (iType == 256) || (iType == 524288) || (iType == 128) || (iType == 512) ||
				(iType == 2097152) || (iType == 4096) || (iType == 1024) || (iType == 2048) || (iType == 64) || (iType == 1) ||
				(iType == 2) || (iType == 4) || (iType == 8);
	}

	/**
	 * Server objects that are sources or error messages may be edited unless their system file has
	 * kind 3, which is refused outright.
	 */
	private boolean isEditPermitted(Object receiver, Object[] args, Object expectedValue)
	{
		if (!(receiver instanceof INdvObject))
		{
			return false;
		}

		INdvObject ndvObject = (INdvObject) receiver;

		if (ndvObject.getSystemFile().getKind() == 3)
		{
			return false;
		}

		return ndvObject.isSource() || ndvObject.isErrorMessage();
	}

	/**
	 * Same rule as editing but without the system file kind check, so kind 3 sources can still be
	 * listed.
	 */
	private boolean isListPermitted(Object receiver, Object[] args, Object expectedValue)
	{
		if (!(receiver instanceof INdvObject))
		{
			return false;
		}

		INdvObject ndvObject = (INdvObject) receiver;

		return ndvObject.isSource() || ndvObject.isErrorMessage();
	}

	/**
	 * Every guard below must pass; the first failing one returns false, in the order platform,
	 * receiver type, source flag, type code 2048, server, PAL properties, development environment,
	 * host name.
	 */
	private boolean isEditWithNaturalStudioPermitted(Object receiver, Object[] args, Object expectedValue)
	{
		if (!Tools.getInstance().isWindows()) return false;

		if (!(receiver instanceof INdvObject)) return false;

		INdvObject ndvObject = (INdvObject) receiver;

		if (!ndvObject.isSource()) return false;

		if (ndvObject.getType() != 2048) return false;

		INaturalServer naturalServer = ndvObject.getNaturalServer();

		if (naturalServer == null) return false;

		IPalProperties properties = naturalServer.getPalProperties();

		if (properties == null) return false;

		if (properties.isDevEnv() == false) return false;

		// The local host name comes from the COMPUTERNAME environment variable and must match the
		// server's host name ignoring case, so the target server is this same machine.
		String hostName = Environment.getVariable("COMPUTERNAME"); //$NON-NLS-1$
		if (hostName.equalsIgnoreCase(properties.getHostName()) == false) return false;

		return true;

	}

	/**
	 * Uses the same platform, development-environment and host-name guards as editing with Natural
	 * Studio, but for root nodes, and also requires the server to report mainframe navigation as
	 * available.
	 */
	private boolean isMainframeNavigationWithNaturalStudioPermitted(Object receiver, Object[] args, Object expectedValue)
	{
		if (!Tools.getInstance().isWindows()) return false;

		if (!(receiver instanceof INdvRoot)) return false;

		INdvRoot ndvRoot = (INdvRoot) receiver;

		INaturalServer naturalServer = ndvRoot.getNaturalServer();

		if (naturalServer == null) return false;

		IPalProperties properties = naturalServer.getPalProperties();

		if (properties == null) return false;

		if (!properties.isDevEnv()) return false;

		String hostName = Environment.getVariable("COMPUTERNAME"); //$NON-NLS-1$
		if (!hostName.equalsIgnoreCase(properties.getHostName())) return false;

		if (!naturalServer.isMFNavigationAvailable()) return false;

		return true;

	}

	/**
	 * Objects answer through their own error-message flag; groups answer true only when bit 0x8000
	 * is set in their type code; other receivers give false.
	 */
	private boolean isErrorMessage(Object receiver, Object[] args, Object expectedValue)
	{
		boolean isError = false;

		if (receiver instanceof INdvObject)
		{
			INdvObject ndvObject = (INdvObject) receiver;
			isError = ndvObject.isErrorMessage();
		}
		else if (receiver instanceof INdvGroup)
		{
			INdvGroup ndvGroup = (INdvGroup) receiver;
			isError = (ndvGroup.getType() & 0x8000) == 0x8000;
		}

		return isError;
	}

	private boolean isDdm(Object receiver, Object[] args, Object expectedValue)
	{
		boolean isDdm = false;

		if (receiver instanceof INdvObject)
		{
			INdvObject ndvObject = (INdvObject) receiver;
			isDdm = ndvObject.isDdm();
		}
		else if (receiver instanceof INdvGroup)
		{
			INdvGroup ndvGroup = (INdvGroup) receiver;
			// Groups are tested by bit mask, so a type code with bit 8 set among other bits still
			// counts.
			isDdm = (ndvGroup.getType() & 8) == 8;
		}

		return isDdm;
	}

	// if the node is a linked DDM or a DDM in a system file of kind 6, no delete or rename can be performed
	private boolean isFileOpPermitted(Object receiver, Object[] args, Object expectedValue)
	{
		// Starts permitted, so receivers other than objects and groups allow file operations.
		boolean isFileOpPermitted =  true;

		if (receiver instanceof INdvObject)
		{
			INdvObject ndvObject = (INdvObject) receiver;
			// The kind 6 restriction applies only when the type code equals 8 exactly, not when
			// bit 8 is merely set as in isDdm.
			if (ndvObject.isLinkedDdm() || (ndvObject.getType()  == 8 && ndvObject.getSystemFile().getKind() == 6 ))
			{
				isFileOpPermitted = false;
			}
		}
		else if (receiver instanceof INdvGroup)
		{
			INdvGroup ndvGroup = (INdvGroup) receiver;
			if (ndvGroup.isLinkedDdm() || (ndvGroup.getType() == 8  && ndvGroup.getSystemFile().getKind() == 6))
			{
				isFileOpPermitted = false;
			}
		}

		return isFileOpPermitted;
	}

	/**
	 * Any node type counts; the node is erroneous only when its last connection result is ERROR.
	 */
	private boolean isErroneousNode(Object receiver, Object[] args, Object expectedValue)
	{
		boolean isErroneous = false;

		if (!(receiver instanceof INdvBase))
		{
			return false;
		}

		INdvBase ndvGroup = (INdvBase) receiver;

		if (ndvGroup.getConnectionResult() == EConnectionResult.ERROR)
		{
			isErroneous = true;
		}

		return isErroneous;
	}

	/**
	 * Executable objects qualify unless their system file has kind 3, mirroring the edit and
	 * compile rules.
	 */
	private boolean isExecutePermitted(Object receiver, Object[] args, Object expectedValue)
	{
		if (!(receiver instanceof INdvObject))
		{
			return false;
		}

		INdvObject ndvObject = (INdvObject) receiver;

		return ndvObject.isExecutable() && (ndvObject.getSystemFile().getKind() != 3);
	}

	/**
	 * Editors and server objects take different paths; any other receiver keeps isCompileSource
	 * false and so returns false.
	 */
	private boolean isCompilePermitted(Object receiver, Object[] args, Object expectedValue)
	{
		// Without arguments the command checked is "Check"; otherwise the first argument's string
		// form is used.
		String compileCommand = "Check";
		if (args.length > 0)
		{
			compileCommand = args[0].toString();
		}


		boolean isCompileSource = false;
		boolean isAllowed = true;

		// For editors, checkCommand is not consulted, so isAllowed stays true and the result rests
		// on isCompileSource alone.
		if (receiver instanceof INaturalEditor)
		{
			// if the source is invalid, compile is not permitted
			INaturalEditor naturalEditor = (INaturalEditor)receiver;
			if(naturalEditor.isInvalidSource())
			{
				return false;
			}
			INaturalObject naturalObject = (INaturalObject) naturalEditor.getAdapter(INaturalObject.class);
			// An editor's object compiles only when it belongs to a temporary project and is
			// neither copycode nor text.
			if (naturalObject != null && naturalObject.getNaturalProject().isTemporary() && naturalObject.getType() != ENaturalObjectType.COPYCODE
					&& naturalObject.getType() != ENaturalObjectType.TEXT)
			{
				isCompileSource = true;
			}
		}
		else if (receiver instanceof INdvObject)
		{

			INdvObject ndvObject = (INdvObject) receiver;
			isCompileSource = ndvObject.isCompileSource();
			if (isCompileSource)
			{
				// The command check runs first, and the system file kind is read only if it
				// passes; kind 3 then refuses compilation.
				isAllowed = NdvViewSelectionUtil.checkCommand(ndvObject, compileCommand, ndvObject.getType(), "");//$NON-NLS-1$
				if (isAllowed)
				{
					isAllowed = ndvObject.getSystemFile().getKind() != 3;
				}
			}
		}

		return isAllowed && isCompileSource;
	}

	/**
	 * True only for server objects that report themselves as profiler resources.
	 */
	private boolean isOpenWithProfilerPermitted(Object receiver, Object[] args, Object expectedValue)
	{
		boolean isOpenPermitted = false;

		if (receiver instanceof INdvObject)
		{
			INdvObject ndvObject = (INdvObject) receiver;
			if (ndvObject.isProfilerResource())
			{
				isOpenPermitted = true;
			}
		}

		return isOpenPermitted;
	}

	/**
	 * True only for server objects that report themselves as code coverage resources.
	 */
	private boolean isCodeCoverageNdvFile(Object receiver, Object[] args, Object expectedValue)
	{
		boolean isOpenPermitted = false;

		if (receiver instanceof INdvObject)
		{
			INdvObject ndvObject = (INdvObject) receiver;
			if (ndvObject.isCoverageResource())
			{
				isOpenPermitted = true;
			}
		}

		return isOpenPermitted;
	}
}
