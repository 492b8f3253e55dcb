/*
 * Wraps the Eclipse secure preferences, opened lazily from the default factory, under one root
 * node with a child node per category such as server, SQL or Adabas credentials. Callers get a
 * category node from init and pass it to the store, read and remove methods; stores are encrypted
 * and flushed at once. Char-array values travel as byte arrays whose temporary copies are zeroed
 * after use. The constructor registers the instance as a workbench listener, and at shutdown it
 * removes the three credential categories when the sec.pwds.del.shutdown preference is set.
 */
package com.zallador.naturalone.natural.common.security.internal;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;

import java.io.IOException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class NaturalSecureStorage implements IWorkbenchListener {
    public static final String NATURAL_SECURE_ROOT = "com.zallador.natural/";
    public static final String NATURAL_SECURE_SERVERNODE = "Server";
    public static final String NATURAL_SECURE_SQLAuthorisation = "SQLDB";
    public static final String NATURAL_SECURE_AdabasPSWForDDM = "AdabasPassword";
    public static final String NATURAL_SECURE_TRUSTSTORE = "Truststore";
    public static final String NATURAL_SECURE_TRUSTSTORE_PWD = "Password";

    /**
     * Bounds of printable ASCII, space through tilde.
     */
    private static final char PRINTABLE_CHAR_MIN = 0x20;
    private static final char PRINTABLE_CHAR_MAX = 0x7E;

    /**
     * Created on the first getInstance call; creating it registers the shutdown listener, so the
     * workbench must already be running.
     */
    private static NaturalSecureStorage INSTANCE = null;

	private ISecurePreferences root;

	private NaturalSecureStorage() {
	    PlatformUI.getWorkbench().addWorkbenchListener(this);
	}

	public static NaturalSecureStorage getInstance() {
		if (INSTANCE == null)
			INSTANCE = new NaturalSecureStorage();
		return INSTANCE;
	}

	protected synchronized ISecurePreferences getRoot() {
		if (root == null)
			root = SecurePreferencesFactory.getDefault();
		return root;
	}

	public synchronized boolean categoryExists(String category) {
		// All categories live under NATURAL_SECURE_ROOT, e.g.
		// "com.zallador.natural/AdabasPassword".
		return getRoot().nodeExists(NATURAL_SECURE_ROOT + category);
	}

	/**
	 * Returns the category node and creates it if absent, unlike categoryExists, which only
	 * checks; the shutdown removal tests existence first so it does not create empty nodes.
	 */
	public synchronized ISecurePreferences init(String category) {
		return getRoot().node(NATURAL_SECURE_ROOT + category);
	}

	private static byte[] charArrayToByteArray(char[] charArray) {
		byte[] byteArray = new byte[charArray.length];
		for (int i = 0; i < charArray.length; ++i) {
			byteArray[i] = (byte) charArray[i];
		}
		return byteArray;
	}

	private static void overwriteByteArray(byte[] byteArray, byte filler) {
		for (int i = 0; i < byteArray.length; ++i) {
			byteArray[i] = filler;
		}
	}

    public static boolean isPrintableChar(char c) {
        return PRINTABLE_CHAR_MIN <= c  &&  c <= PRINTABLE_CHAR_MAX;
    }

	/**
	 * Turns stored bytes back into chars. Any byte outside 0x20 to 0x7E makes the whole result
	 * null rather than a partial array; for example, bytes 0x41 0x0A give null.
	 */
	private static char[] byteArryToCharArray(byte[] byteArray) {
		char[] charArray = new char[byteArray.length];
		for (int i = 0; i < byteArray.length; ++i) {
			char convertedChar = (char) (byteArray[i] & 0xFF);
			if (!isPrintableChar(convertedChar)) return null;
			charArray[i] = convertedChar;
		}
		return charArray;
	}

	/**
	 * An empty value is not written, so an existing entry under the key stays as it was.
	 */
	public synchronized  void storeKey( ISecurePreferences node,
										String key, 
										String value) {
		try {
			if (value.length() > 0) {
				node.put(key, value, true);
				node.flush();
			}
		} catch (StorageException e) {
			NaturalLog.logError(e);
		} catch (IOException e) {
			NaturalLog.logError(e);
		}
	}

    /**
     * Applies the same empty-value rule to char arrays; the temporary byte copy is zeroed after
     * the store, including after a logged storage or I/O failure.
     */
    public synchronized  void storeKey(ISecurePreferences node, 
									   String key, 
                                       char[] value) {
        byte[] valueAsByteArray = charArrayToByteArray(value);
        try {
            if (valueAsByteArray.length > 0) {
                node.putByteArray(key, valueAsByteArray, true);
                node.flush();
            }
        } catch (StorageException e) {
            NaturalLog.logError(e);
        } catch (IOException e) {
            NaturalLog.logError(e);
        }
    	overwriteByteArray(valueAsByteArray, (byte)0x00);
    }

	public synchronized void removeKey(ISecurePreferences node, String key) {
		node.remove(key);
	}

	/**
	 * A missing key and a storage failure both yield an empty string; failures are logged.
	 */
	public synchronized String getValue(ISecurePreferences node, String key) {
		String value = "";
		try {
			value = node.get(key , "");
		} catch (StorageException e) {
			NaturalLog.logError(e);
		}
		return value;
	}

    /**
     * A missing key reads as an empty byte array and so gives an empty char array; a null result
     * means the stored bytes held non-printable content.
     */
    public synchronized char[] getValueCharArray(ISecurePreferences node, String key) {
        byte[] tmp = new byte[0];
        try {
            tmp = node.getByteArray(key, new byte[0]);
        } catch (StorageException e) {
            NaturalLog.logError(e);
        }
        char[] result = byteArryToCharArray(tmp);
        overwriteByteArray(tmp, (byte)0x00);
        return result;
    }

    /**
     * The TLS truststore password, which the SSL preference page keeps here. Preferences saved
     * before that still hold it as plain text, which is read until the page saves it again.
     */
    public synchronized String getTrustStorePassword() {
        // The fallback is also taken when the secure read failed, because getValue then returns an
        // empty string.
        String value = getValue(init(NATURAL_SECURE_TRUSTSTORE), NATURAL_SECURE_TRUSTSTORE_PWD);
        return value.isEmpty() ? NaturalPreferenceContext.getPreferenceStore().getString("natural.ssl.truststore.pwd") : value;
    }

	public synchronized void removeCategory(ISecurePreferences node) {
		node.removeNode();
	}

	public synchronized String[] getAllKeys(ISecurePreferences node) {
		return node.keys();
	}

	@Override
	public boolean preShutdown(IWorkbench workbench, boolean forced) {
        // The finally block unregisters the listener even if reading the preference or removing a
        // category throws; returning true never vetoes the shutdown.
        try {
            if (NaturalPreferenceContext.getPreferenceStore().getBoolean(
                    "sec.pwds.del.shutdown")) {
                if (categoryExists(NATURAL_SECURE_SERVERNODE)) {
    				removeCategory(init(NATURAL_SECURE_SERVERNODE));
                }
                if (categoryExists(NATURAL_SECURE_SQLAuthorisation)) {
                    removeCategory(init(NATURAL_SECURE_SQLAuthorisation));
                }
                if (categoryExists(NATURAL_SECURE_AdabasPSWForDDM)) {
                    removeCategory(init(NATURAL_SECURE_AdabasPSWForDDM));
                }
            }
        }
        finally {
            PlatformUI.getWorkbench().removeWorkbenchListener(this);
        }
		return true;
	}

	@Override
	public void postShutdown(IWorkbench workbench) {
		// nothing here
	}
}
