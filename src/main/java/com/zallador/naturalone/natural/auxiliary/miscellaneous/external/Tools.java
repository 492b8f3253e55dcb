/*
 * Gathers stateless helpers shared through one instance: platform and file checks, whole-file text
 * reading and writing, key=value file access, and a free port search. getValue and setValue both
 * get their lines from readLines, which reads through readSource, and both match lines with
 * valueOf. setValue then writes the whole file back through writeSource. The outcomes of
 * readSource steer the callers: the "" of a missing file reads as no lines, while the null of an
 * unreadable file makes getValue return "" and setValue do nothing.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous.external;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * File, port and platform tools.
 */
public final class Tools {

    /**
     * The only instance; the class has no other fields, so threads that share it share no state.
     */
    private static final Tools INSTANCE = new Tools();

    private Tools() {
    }

    public static Tools getInstance() {
        return INSTANCE;
    }

    public boolean isWindows() {
        // The "" default makes a missing os.name property count as not Windows instead of
        // throwing.
        return System.getProperty("os.name", "").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean fileExists(String path) {
        // A null path gives false rather than an exception.
        return path != null && new File(path).exists();
    }

    /**
     * @return true if the name is not empty and can be a file name: no character that a file name
     *         must not hold and no reserved device name
     */
    public boolean isValidFileName(String fileName) {
        // The trim check makes a blank name such as "   " invalid, while the NameProvider checks
        // get the name untrimmed.
        return fileName != null && fileName.trim().length() > 0
            && !NameProvider.isFilenameWithInvalidCharacters(fileName)
            && !NameProvider.isInvalidFilename(fileName);
    }

    /**
     * @return the path itself when it is absolute, else the path resolved against the base
     *         folder; "" for an empty path
     */
    public String getAbsolutePath(String path, String basePath) {
        // A null or empty path gives "" without looking at basePath.
        if (path == null || path.length() == 0) {
            return ""; //$NON-NLS-1$
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            // A relative path is joined onto the base folder: path "src/A.txt" with base "/work"
            // gives "/work/src/A.txt" on a Unix-like system. A relative basePath is in turn
            // resolved against the working folder by getAbsolutePath below.
            file = new File(basePath, path);
        }
        return file.getAbsolutePath();
    }

    /**
     * Reads a text file.
     *
     * @return the content; "" when the file does not exist; null when it cannot be read
     */
    public String readSource(File file) {
        if (!file.exists()) {
            return ""; //$NON-NLS-1$
        }
        try {
            // Any IOException ends in null, for example when the path names a folder, so callers
            // must tell null apart from the "" of a missing file.
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes a text file, replacing its content; missing parent folders are created.
     *
     * @return false when the file cannot be written
     */
    public boolean writeSource(File file, String source) {
        try {
            // getAbsoluteFile comes first so that a bare name such as "a.ini" still has a parent,
            // the working folder, instead of null.
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                // The result of mkdirs is not checked; if the folder could not be made,
                // Files.write throws and the method returns false.
                parent.mkdirs();
            }
            Files.write(file.toPath(), source.getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the value of a key from a file of "key=value" lines (a properties or ini file). Blanks
     * around key and value are ignored, as are lines starting with # or ; and [section] lines.
     *
     * @return the value; "" when the file or the key is missing
     */
    public String getValue(String fileName, String key) {
        List<String> lines = readLines(fileName);
        if (lines == null) {
            return ""; //$NON-NLS-1$
        }
        for (String line : lines) {
            // The first line that sets the key wins; later lines with the same key are never read.
            String value = valueOf(line, key);
            if (value != null) {
                return value;
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Sets the value of a key in a file of "key=value" lines. The line of the key is replaced, or a
     * line is added at the end; all other lines stay as they are.
     */
    public void setValue(String fileName, String key, String value) {
        // A missing file gives an empty list here, so the key line is added and the file is
        // created; only an unreadable file stops the method.
        List<String> lines = readLines(fileName);
        if (lines == null) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            if (valueOf(lines.get(i), key) != null) {
                lines.set(i, key + "=" + value); //$NON-NLS-1$
                found = true;
                // Only the first matching line is rewritten, as key=value with no blanks; later
                // lines with the same key stay.
                break;
            }
        }
        if (!found) {
            lines.add(key + "=" + value); //$NON-NLS-1$
        }
        StringBuilder source = new StringBuilder();
        for (String line : lines) {
            // Every line, the last included, ends with the platform separator, so the written file
            // ends with a line break and its old separators are replaced.
            source.append(line).append(System.lineSeparator());
        }
        writeSource(new File(fileName), source.toString());
    }

    private List<String> readLines(String fileName) {
        List<String> lines = new ArrayList<String>();
        String source = readSource(new File(fileName));
        if (source == null) {
            return null;
        }
        // Without this check an empty text would split into one empty line.
        if (source.length() > 0) {
            // \r\n comes first in the alternation, so a Windows line break counts as one break,
            // not two; split also drops trailing empty lines.
            for (String line : source.split("\r\n|\n|\r")) { //$NON-NLS-1$
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * @return the value when the line sets the key, else null
     */
    private static String valueOf(String line, String key) {
        String trimmed = line.trim();
        // Only the first = splits the line, so the value may hold more = signs: "  a = b=c " gives
        // key "a" and value "b=c".
        int separator = trimmed.indexOf('=');
        if (separator < 0 || trimmed.startsWith("#") || trimmed.startsWith(";")) { //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        // Keys are compared case-sensitively after trimming.
        return trimmed.substring(0, separator).trim().equals(key) ? trimmed.substring(separator + 1).trim() : null;
    }

    /**
     * @return true if no server socket can be opened on the port of this machine
     */
    public boolean isPortInUse(int port) {
        // try-with-resources closes the socket again, so the check leaves the port free. A port
        // outside 0 to 65535 makes ServerSocket throw IllegalArgumentException, which is not
        // caught here.
        try (ServerSocket socket = new ServerSocket(port)) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * @return the first port from minPort on, of range ports, that is not in use; 0 when all are
     */
    public int determineUnusedPort(int minPort, int range) {
        // Tries minPort up to minPort + range - 1, so minPort 8080 with range 3 checks 8080, 8081
        // and 8082. A range of 0 or less checks nothing and gives 0.
        for (int port = minPort; port < minPort + range; port++) {
            if (!isPortInUse(port)) {
                return port;
            }
        }
        return 0;
    }
}
