/*
 * Loads the replacement table of a project once, in the constructor, and answers every lookup from
 * that copy in memory; flush writes the table back to the same file. Each key starts with a user
 * name, so one file can hold the replacements of several users, while an instance only looks up
 * keys of its own user.
 */
package com.zallador.naturalone.natural.auxiliary.structure.internal;

import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The replacements of a project for one user, kept in the file .replacements of the project: each
 * line "USER/LIBRARY/FILE=LIBRARY/FILE" says that for that user the object in the key is replaced
 * by the object in the value.
 */
public class WorkspaceReplacements {

    public static final String REPLACEMENTS_FILENAME = ".replacements"; //$NON-NLS-1$

    private final String projectPath;
    private final String userName;
    private final PropertiesEx properties = new PropertiesEx();

    /**
     * Reads the replacements file of the project, if there is one.
     *
     * @param projectPath the project folder
     * @param projectName the name of the project
     * @param userName the user whose replacements apply
     */
    protected WorkspaceReplacements(String projectPath, String projectName, String userName) {
        this.projectPath = projectPath;
        this.userName = userName;
        // A missing or unreadable file leaves the table empty, so replace then returns null for
        // every object.
        File file = getReplacementsFile();
        if (file.exists()) {
            try (InputStream inputStream = new FileInputStream(file)) {
                properties.load(inputStream);
            } catch (IOException e) {
                // An unreadable file counts as no replacements.
            }
        }
    }

    private File getReplacementsFile() {
        return new File(projectPath, REPLACEMENTS_FILENAME);
    }

    /**
     * @return the object that replaces the given object for the user, or null when it has no
     *         replacement (or no object is given)
     */
    public IWorkspaceObject replace(IWorkspaceObject workspaceObject) {
        if (workspaceObject == null) {
            return null;
        }
        // The key is rebuilt from the object: user USER1 asking for PGM1 of library LIB1, whose
        // type has extension NSP, looks up USER1/LIB1/PGM1.NSP.
        String key = userName + '/' + workspaceObject.getLibraryName() + '/' + workspaceObject.getObjectName()
                + '.' + workspaceObject.getType().getExt();
        String replacement = properties.getProperty(key);
        // The first slash divides the value into library and file, so LIB2/PGM2.NSP gives library
        // LIB2 and file PGM2.NSP. A missing key, a value without a slash, or a value starting with
        // one gives null.
        int separator = replacement == null ? -1 : replacement.indexOf('/');
        if (separator <= 0) {
            return null;
        }
        return new WorkspaceObject(replacement.substring(0, separator), replacement.substring(separator + 1));
    }

    /**
     * Writes the replacements file; where there are no replacements, no file is created.
     */
    public void flush() {
        File file = getReplacementsFile();
        // An existing file is rewritten even when the table is empty, so after a successful flush
        // the file on disk matches the table.
        if (properties.isEmpty() && !file.exists()) {
            return;
        }
        try (OutputStream outputStream = new FileOutputStream(file)) {
            properties.store(outputStream, "Natural Replacements"); //$NON-NLS-1$
        } catch (IOException e) {
            // ignore, as the other workspace files do
        }
    }
}
