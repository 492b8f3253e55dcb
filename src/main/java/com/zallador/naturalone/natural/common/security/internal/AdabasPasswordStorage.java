package com.zallador.naturalone.natural.common.security.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.equinox.security.storage.ISecurePreferences;

/**
 * This class manages storage of passwords used to access Adabas files. These
 * encrypted passwords are stored in the Secure Storage Service. <br>
 * An encrypted password is retrieved by passing in the project, library, and
 * object name (e.g. DDM) name of the item that requires it.
 * 
 */
public class AdabasPasswordStorage {
    /**
     * Storage key format: project P, library LIB and DDM EMP give
     * "project:P;library:LIB;object:EMP".
     */
    private static final String PROJECT = "project:";
    private static final String LIBRARY = "library:";
    private static final String OBJECT = "object:";
    private static final String SEPARATOR = ";";

    private static boolean adabasCategoryExists() {
        return NaturalSecureStorage.getInstance().categoryExists(
                NaturalSecureStorage.NATURAL_SECURE_AdabasPSWForDDM);
    }

    private static ISecurePreferences getSecureStorage() {
        return NaturalSecureStorage.getInstance().init(
                NaturalSecureStorage.NATURAL_SECURE_AdabasPSWForDDM);
    }

    /**
     * Add an encrypted password to secure storage.
     * 
     * @param projectName  Natural project name
     * @param libraryName  Natural library name
     * @param ddmName  DDM name 
     * @param password  DDM password  
     */
    private static void addPassword(String projectName, String libraryName,
            String ddmName, String password) {
        // storeKey skips empty values, so an empty password leaves any stored one in place.
        NaturalSecureStorage.getInstance().storeKey(getSecureStorage(),
                getStorageId(projectName, libraryName, ddmName), password);
    }

    private static String getStorageId(String projectName, String libraryName,
            String ddmName) {
        StringBuilder storageId = new StringBuilder(PROJECT);
        storageId.append(projectName);
        storageId.append(SEPARATOR);
        storageId.append(LIBRARY);
        storageId.append(libraryName);
        storageId.append(SEPARATOR);
        storageId.append(OBJECT);
        storageId.append(ddmName);
        return storageId.toString();
    }

    /**
     * Add an encrypted password to secure storage.
     * 
     * @param naturalObject DDM object  
     * @param password   DDM password  
     */
    public static void addPassword(INaturalObject naturalObject, String password) {
        addPassword(naturalObject.getNaturalProject().getName(),
                naturalObject.getNaturalLibrary().getName(),
                naturalObject.getName(), password);
    }

    /**
     * Retrieve the specified Adabas password
     * 
     * @param naturalObject DDM object
     * @return The password of the specified DDM
     */
    public static String retrievePassword(INaturalObject naturalObject) {
        // Returns "" when the category is absent or no entry exists. The check comes first because
        // getSecureStorage creates the category node.
        if (!adabasCategoryExists()) { return ""; }
        String storageId = getStorageId(naturalObject.getNaturalProject()
                .getName(), naturalObject.getNaturalLibrary().getName(),
                naturalObject.getName());
        return NaturalSecureStorage.getInstance().getValue(getSecureStorage(),
                storageId);
    }

    /**
     * Remove the password of a DDM from secure storage.
     * 
     * @param naturalObject A DDM object
     */
    public static void removePassword(INaturalObject naturalObject) {
        // Only DDM objects have entries; other types return without touching storage.
        if (!adabasCategoryExists() || 
            !naturalObject.getType().equals(ENaturalObjectType.DDM)) { return; }
        NaturalSecureStorage.getInstance().removeKey(
                getSecureStorage(),
                getStorageId(naturalObject.getNaturalProject().getName(),
                        naturalObject.getNaturalLibrary().getName(),
                        naturalObject.getName()));
    }

    /**
     * Remove all passwords for the DDMs of a Natural Adabas project.
     * 
     * @param project  Natural project whose DDMs' passwords are to be removed  
     */
    public static void removePasswordsForProject(IProject project) {
        if (!adabasCategoryExists()) { return; }

        ISecurePreferences node = getSecureStorage();
        // Removes every key that starts with "project:" followed by the project name and ";".
        Arrays.stream(NaturalSecureStorage.getInstance().getAllKeys(node))
                .filter(key -> key.startsWith(PROJECT + project.getName() + SEPARATOR))
                .forEach(key -> NaturalSecureStorage.getInstance().removeKey(node, key));
    }

    /**
     * Removes the Adabas password category
     */
    public static void removeCategory() {
        // getSecureStorage creates the category node if it is missing, so this also works before
        // any password was stored.
        NaturalSecureStorage.getInstance().removeCategory(getSecureStorage());
    }
}
