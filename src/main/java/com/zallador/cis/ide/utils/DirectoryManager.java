/*
 * Copies or deletes whole directory trees with java.nio. A source and an optional destination are
 * given as strings at construction. doDeepCopy mirrors the source into the destination,
 * doDeepDelete removes the source, and the static doCopyFile copies a single file.
 */
package com.zallador.cis.ide.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Copies and deletes directory trees of the file system.
 */
public class DirectoryManager
{
  private final String m_source;
  private final String m_destination;

  public DirectoryManager(String source)
  {
    // The destination stays null, so an instance made this way suits doDeepDelete only.
    this(source, null);
  }

  public DirectoryManager(String source, String destination)
  {
    m_source = source;
    m_destination = destination;
  }

  /**
   * Copies the source tree into the destination; existing files are replaced.
   */
  public void doDeepCopy() throws IOException
  {
    Path source = new File(m_source).toPath();
    Path target = new File(m_destination).toPath();
    try (Stream<Path> paths = Files.walk(source))
    {
      // Files.walk lists each directory before its contents, so every folder exists before files
      // are copied into it; try closes the stream.
      for (Path path : (Iterable<Path>) paths::iterator)
      {
        // Resolving the relative path as a string lets source and target lie on different file
        // systems; the source itself maps to the target root.
        Path dest = target.resolve(source.relativize(path).toString());
        if (Files.isDirectory(path))
          Files.createDirectories(dest);
        else
          Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
  }

  /**
   * Deletes the source tree.
   */
  public void doDeepDelete() throws IOException
  {
    Path source = new File(m_source).toPath();
    if (!Files.exists(source))
      return;
    try (Stream<Path> paths = Files.walk(source))
    {
      // Reverse path order puts children before their parents, for example a/b/c.txt before a/b
      // before a, so each directory is empty when it is deleted.
      for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
        Files.delete(path);
    }
  }

  /**
   * Copies a file, keeping its modification time, and creates the target folder if needed.
   */
  public static void doCopyFile(File source, File destination) throws IOException
  {
    // A bare file name has no parent, so no folder is created for it.
    if (destination.getParentFile() != null)
      Files.createDirectories(destination.getParentFile().toPath());
    Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
  }
}
