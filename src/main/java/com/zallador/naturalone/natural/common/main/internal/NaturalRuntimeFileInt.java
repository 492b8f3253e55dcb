package com.zallador.naturalone.natural.common.main.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Implements the interface to the Natural Runtime Environment.
 */
public class NaturalRuntimeFileInt {

	/**
	 * Name of the INI file.
	 */
	protected static final String INIFILE_NAME = "natdvsrv.ini";

	/**
	 * Platform dependent file separator.
	 */
	protected static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * These caches are static, so all instances share them, and each value is computed at most
	 * once per loaded class.
	 */
	private static String LibraryFolder_Path = null;
	private static String IniFile_Path = null;
	private static String SHLibrary_Path = null;
	private static String ExxFolder_Path = null;
	private static String SampleFolder_Path = null;
	private static String brokerId = null;
	private static final String EXXUI_BUNDLE_ID ="com.zallador.entirex.ide.eclipse.entirex.ui";
	private static final String EXXUI_BUNDLE_CLASS = "Utilities";
	private static final String EXXUI_BUNDLE_CLASS_METHOD = "getDefaultBrokerId";

	/**
	 * Returns the default broker id provided by the EntireX UI bundle,
	 * or "localhost" if it cannot be determined.
	 * 
	 * @return the brokerId of the EntireX server
	 */
	public static String getEntireXRPCServerNode() {
		// "localhost" is stored before the lookup, so every failure keeps that default and the
		// lookup is never repeated. The method is invoked statically with no arguments, and a
		// non-String result is ignored.
		if (brokerId == null) {
			brokerId = "localhost";
			Bundle bundle = Platform.getBundle(EXXUI_BUNDLE_ID);
			if (bundle != null) {
				Class<?> clazz;
				try {
					clazz = bundle.loadClass(EXXUI_BUNDLE_ID+"."+EXXUI_BUNDLE_CLASS);
					Method getDefaultBrokerIdMethod = clazz.getMethod(EXXUI_BUNDLE_CLASS_METHOD, (Class[])null);
					Object result = getDefaultBrokerIdMethod.invoke(null, (Object[])null);
					if (result instanceof String) {
						brokerId = (String)result;
					}
				} catch (ClassNotFoundException e) {
					NaturalLog.logError(e);
				} catch (NoSuchMethodException e) {
					NaturalLog.logError(e);
				} catch (SecurityException e) {
					NaturalLog.logError(e);
				} catch (IllegalAccessException e) {
					NaturalLog.logError(e);
				} catch (IllegalArgumentException e) {
					NaturalLog.logError(e);
				} catch (InvocationTargetException e) {
					NaturalLog.logError(e);
				}
			}
			else {
				NaturalLog.logInfo("Bundle '" + EXXUI_BUNDLE_ID + "' not installed");
			}
		}
		return brokerId;
	}
	/**
	 * Defines if the natdvsrv.ini file exists (syntax errors ignored).
	 */
	private boolean iniFileExists = Tools.getInstance()
			.fileExists(getNatRunPath() + FILE_SEPARATOR + INIFILE_NAME);
	
	/**
	 * Defines if the naturalone.properties file exists.
	 */
	private boolean propsFileExits = Tools.getInstance()
			.fileExists(Platform.getInstallLocation().getURL().getFile() + "naturalone.properties");
	
	/**
	 * Returns true if the natdvsrv.ini file exists, otherwise false.
	 */
	public boolean iniFileExists() {
		// Fixed when the object is created. A file created later is not seen by this instance.
		return iniFileExists;
	}
	
	/**
	 * Returns true if the naturalone.properties file exists, otherwise false.
	 */
	public boolean propsFileExits() {
		return propsFileExits;
	}

	/**
	 * Returns the absolute path to Natural as configured in the property file. 
	 */
	public String getNaturalPath() {
		
		// Read from the "natural" key of naturalone.properties in the install location and
		// resolved against that location. Any non-null result, empty included, is cached.
		if (LibraryFolder_Path != null) {
			return LibraryFolder_Path;
		}
		
		LibraryFolder_Path = Tools.getInstance().getAbsolutePath(
				Tools.getInstance().getValue(
						Platform.getInstallLocation().getURL().getFile()
						+ 
						"naturalone.properties", "natural"),
						Platform.getInstallLocation().getURL().getFile()
		); 
		return LibraryFolder_Path;
	}
	
	/**
	 * Returns the complete path to Natural/bin. 
	 */
	public String getNatRunPath() {

		if (IniFile_Path != null) {
			return IniFile_Path;
		}
		
		String path = getNaturalPath();
		// An empty Natural path is not cached here and returns an empty string. A non-empty one
		// gives e.g. "/opt/nat/bin".
		if (path.length() == 0) {
			return new String();
		}
		else {
			IniFile_Path = path + FILE_SEPARATOR + "bin";
			return IniFile_Path;
		}
	}
	
	/**
	 * Returns the complete path to Natural/lib.
	 */
	public String getSharedLibraryPath() {
		
		if (SHLibrary_Path != null) {
			return SHLibrary_Path;
		}
		
		// Same rule as getNatRunPath, but ending in "lib".
		String path = getNaturalPath();
		if (path.length() == 0) {
			return new String();
		}
		else {
			SHLibrary_Path = path + FILE_SEPARATOR + "lib";
			return SHLibrary_Path;
		}
	}
	
	/**
	 * Returns the absolute path to the EntireX runtime library as configured in the property file. 
	 */
	public String getExxPath() {
				
		if (ExxFolder_Path != null) {
			return ExxFolder_Path;
		}
		
		// Uses the "entirex" key. Unlike getNatRunPath, no subfolder is appended.
		ExxFolder_Path = Tools.getInstance().getAbsolutePath(
				Tools.getInstance().getValue(
						Platform.getInstallLocation().getURL().getFile()
					  + 
						"naturalone.properties", "entirex"),
		Platform.getInstallLocation().getURL().getFile());
		return ExxFolder_Path;
	}
	
	/**
	 * Returns the complete path to the natural samples folder. 
	 */
	public String getSamplePath() {

		if (SampleFolder_Path != null) {
			return SampleFolder_Path;
		}
		
		SampleFolder_Path = Tools.getInstance().getAbsolutePath(
				Tools.getInstance().getValue(
						Platform.getInstallLocation().getURL().getFile()
					  + 
						"naturalone.properties", "samples"),
		Platform.getInstallLocation().getURL().getFile());
		return SampleFolder_Path;
	}

	/**
	 * Reads the natdvsrv.ini file. 
	 */
	public String readValue(String key) {
		// Keys are read from and written to natdvsrv.ini in the bin folder returned by
		// getNatRunPath.
		return Tools.getInstance().getValue(getNatRunPath() + FILE_SEPARATOR + INIFILE_NAME, key);
	}
	
	/**
	 * Writes the natdvsrv.ini file. 
	 */
	public void writeValue(String key, String value) {
		Tools.getInstance().setValue(getNatRunPath() + FILE_SEPARATOR + INIFILE_NAME, key, value);
	}
}
