/*
 * Provides static helpers that copy, delete, create and write files and directories with java.nio,
 * all passing IOException to the caller. The private constructor prevents instances.
 */
package com.zallador.naturalone.natural.tomcat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * File operations used to copy the Tomcat installation into the workspace.
 */
public class TomcatServerFileIO {

  private TomcatServerFileIO() {
  }

  /**
   * Copies a directory with all its contents; existing files are replaced.
   */
  public static void copyDirectory(File from, File to) throws IOException {
    Path source = from.toPath();
    Path target = to.toPath();
    try (Stream<Path> paths = Files.walk(source)) {
      for (Path path : (Iterable<Path>) paths::iterator) {
        // Relativizing and then resolving the text rebuilds each path under the target; the walk
        // root itself maps to the target directory, so that directory is created first.
        Path dest = target.resolve(source.relativize(path).toString());
        // Files.walk visits a directory before its contents, so every parent exists before a file
        // is copied into it.
        if (Files.isDirectory(path)) {
          Files.createDirectories(dest);
        } else {
          Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /**
   * Copies a file, creating the parent directory of the target if needed.
   */
  public static void copyFile(File from, File to) throws IOException {
    if (to.getParentFile() != null) {
      // A bare file name has no parent, and then only the copy runs.
      Files.createDirectories(to.getParentFile().toPath());
    }
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Deletes a directory with all its contents; a missing directory is ignored.
   */
  public static void deleteDirectory(File dir) throws IOException {
    // A missing directory returns quietly; any other delete failure stops the loop with an
    // IOException and leaves the remaining entries in place.
    if (!dir.exists()) {
      return;
    }
    try (Stream<Path> paths = Files.walk(dir.toPath())) {
      // Reverse order puts each child before its parent, so every directory is empty when it is
      // deleted.
      for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
        Files.delete(path);
      }
    }
  }

  public static void deleteDirectory(String dir) throws IOException {
    deleteDirectory(new File(dir));
  }

  public static void createDirectory(String dir) throws IOException {
    Files.createDirectories(new File(dir).toPath());
  }

  /**
   * Writes the lines to the file, replacing its contents.
   */
  public static void writeStringListToFile(File file, List<String> lines) throws IOException {
    // Each line is written with a line separator after it, and an existing file is truncated
    // first.
    Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
  }
}
