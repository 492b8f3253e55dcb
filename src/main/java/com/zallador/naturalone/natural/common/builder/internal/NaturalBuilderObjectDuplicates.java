/*
 * Detects and records conflicts between Natural objects in the builder's path-to-object map, and
 * clears those records again when an object goes away. The handle methods look up an object under
 * three keys: its own path, the path it would have under each other source type, and its long-name
 * path. Stored objects whose files no longer exist are ignored; on a hit, both files get a builder
 * marker with a specific source ID and the same message, and the message is echoed to the build
 * console. The remove methods find the partners of a scratched object by scanning marker source
 * IDs under the library root, drop markers left without a partner, re-point the path map at a
 * surviving duplicate and set the scratched object's don't-scratch flag. The has methods rebuild
 * the expected message text and ask whether the file carries it, so the message formats must stay
 * in step across marking, removing and checking.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.NaturalMarkerSupport;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Handle problems with duplicate objects.
 */

public class NaturalBuilderObjectDuplicates
{
    /**
     * The Natural builder manager that is associated with this duplicates handler
     */

    private NaturalBuilderManager naturalBuilderManager = null;

    /**
     * Handle problems with duplicate objects
     * 
     * @param storedNaturalObject
     * @param duplicateNaturalObject
     * @param message
     * @param severity
     * @param sourceID
     */

    private void markDuplicates(INaturalObject storedNaturalObject,
        INaturalObject duplicateNaturalObject, String message, int severity, String sourceID)
    {
        // Both files get an identical marker (same builder marker type, severity, message and
        // source ID), so either side can later be found by source ID or by message text.
        NaturalMarkerSupport.createMarker(storedNaturalObject.getFile(),
            "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", severity, message, 0, sourceID);
        // Each file whose markers change is handed to listen on the processed-files manager; the
        // remove methods do the same after deleting markers.
        naturalBuilderManager.getProcessedFilesManager().listen(storedNaturalObject.getFile());

        NaturalMarkerSupport.createMarker(duplicateNaturalObject.getFile(),
            "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", severity, message, 0, sourceID);
        naturalBuilderManager.getProcessedFilesManager().listen(duplicateNaturalObject.getFile());

        // Any severity other than error, including info, is written to the console as a warning
        // line.
        if (severity == IMarker.SEVERITY_ERROR)
        {
            naturalBuilderManager.getNaturalBuilder().getConsole().errorOutLn(
                String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, message));
        } else
        {
            naturalBuilderManager.getNaturalBuilder().getConsole().warningOutLn(
                String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_warning, message));
        }
    }

    /**
     * Get the list of files that have a marker with a specific source ID
     * 
     * @param resource
     * @param depth
     * @param sourceID
     * 
     * @return List of files that have a marker with the specified source ID
     */

    private IFile[] getFilesWithSourceID(IResource resource, int depth, String sourceID)
    {
        // A CoreException from findMarkers ends the scan: the error is logged and null is returned
        // instead of an array.
        try
        {
            // Keys keep the files distinct and in the order of their markers
            LinkedHashMap<IFile, IFile> files = new LinkedHashMap<IFile, IFile>();

            // The false flag limits the search to the builder marker type itself, without
            // subtypes, down to the given depth; the remove methods pass DEPTH_INFINITE from the
            // library root container.
            IMarker[] resourceMarkers =
                resource.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", false,
                    depth);

            for (IMarker resourceMarker : resourceMarkers)
            {
                // Markers on folders or the project are skipped; only file resources are
                // collected.
                if (resourceMarker.getResource() instanceof IFile)
                {
                    if (sourceID.equals(resourceMarker.getAttribute(IMarker.SOURCE_ID)))
                    {
                        IFile file = (IFile) resourceMarker.getResource();

                        // A file carrying several matching markers is added once. Example: markers
                        // M1 on file A, M2 on B and M3 on A give the array [A, B].
                        if (files.get(file) == null)
                        {
                            files.put(file, file);
                        }
                    }
                }
            }

            // Yields an empty array when no marker matches.
            return files.keySet().toArray(new IFile[0]);
        } catch (CoreException e)
        {
            NaturalLog.logError(e);

            return null;
        }
    }

    /**
     * Get the message that is assigned to a marker with a specific source ID
     * 
     * @param file
     * @param sourceID
     * 
     * @return Message that is assigned to a marker with the specified source ID
     */

    private String getMessageWithSourceID(IFile file, String sourceID)
    {
        // Returns the message of the first marker on this file alone (DEPTH_ZERO) whose source ID
        // matches. The empty string stands for no such marker, both when none matches and when
        // reading markers fails, and callers test length() > 0 for that.
        try
        {
            IMarker[] resourceMarkers =
                file.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", false, IResource.DEPTH_ZERO);

            for (IMarker resourceMarker : resourceMarkers)
            {
                if (resourceMarker.getResource() instanceof IFile)
                {
                    if (sourceID.equals(resourceMarker.getAttribute(IMarker.SOURCE_ID)))
                    {
                        // Only the first match counts; if a file was marked several times with the
                        // same source ID, whichever marker findMarkers returns first supplies the
                        // message.
                        return (String) resourceMarker.getAttribute(IMarker.MESSAGE);
                    }
                }
            }

            return "";
        } catch (CoreException e)
        {
            // The failure is not logged here, unlike in getFilesWithSourceID.
            return "";
        }
    }

    /**
     * Constructor
     * 
     * @param naturalBuilderManager
     */

    public NaturalBuilderObjectDuplicates(NaturalBuilderManager naturalBuilderManager)
    {
        // The manager supplies everything the other methods use: the path and file maps, the
        // object-path computation, the project structure, the console and the processed-files
        // manager.
        this.naturalBuilderManager = naturalBuilderManager;
    }

    /**
     * Handle duplicate objects
     * 
     * @param naturalObject The to be checked object
     */

    public void handleDuplicateObject(INaturalObject naturalObject)
    {
        // A hit is the object already stored under the same path; it is marked together with the
        // new object, not replaced by it.
        INaturalObject storedNaturalObject = getDuplicateObject(naturalObject);

        if (storedNaturalObject != null)
        {
            markDuplicateObjects(storedNaturalObject, naturalObject);
        }
    }

    /**
     * Handle duplicate object names
     * 
     * @param naturalObject The to be checked object
     */

    public void handleDuplicateName(INaturalObject naturalObject)
    {
        INaturalObject storedNaturalObject = getDuplicateName(naturalObject);

        if (storedNaturalObject != null)
        {
            markDuplicateNames(storedNaturalObject, naturalObject);
        }
    }

    /**
     * Handle duplicate long names
     * 
     * @param naturalObject The to be checked object
     */

    public void handleDuplicateLongName(INaturalObject naturalObject)
    {
        // Objects that are not sources, and sources without a long name, have no long-name key and
        // are skipped before any lookup.
        if (!(naturalObject instanceof INaturalSource) || !((INaturalSource) naturalObject).hasLongName())
        {
            return;
        }

        INaturalObject storedNaturalObject = getDuplicateLongName(naturalObject);

        if (storedNaturalObject != null)
        {
            markDuplicateLongNames(storedNaturalObject, naturalObject);
        }
    }

    /**
     * Handle duplicate objects, duplicate object names and duplicate long names
     * 
     * @param naturalObject The to be checked object
     */

    public void handleDuplicates(INaturalObject naturalObject)
    {
        // The three checks are independent, so one call can give an object a duplicate-object
        // marker, a duplicate-name marker and a duplicate-long-name marker.
        handleDuplicateObject(naturalObject);
        handleDuplicateName(naturalObject);
        handleDuplicateLongName(naturalObject);
    }

    /**
     * Get the object that has the same path as naturalObject
     * 
     * @param naturalObject The to be checked object
     * 
     * @return The object that has the same path as naturalObject or null if the path is distinct (Please note that
     *         deleted files are treated as non existing objects.)
     */

    public INaturalObject getDuplicateObject(INaturalObject naturalObject)
    {
        // getObjectPath with true gives the key under which both objects collide. A stored entry
        // whose file was deleted counts as no duplicate, so stale map entries produce no markers.
        INaturalObject storedNaturalObject =
            naturalBuilderManager.getNaturalObjectByPath().get(naturalBuilderManager.getObjectPath(naturalObject, true));

        if (storedNaturalObject == null)
        {
            return null;
        } else
        {
            if (!storedNaturalObject.getFile().exists())
            {
                return null;
            } else
            {
                return storedNaturalObject;
            }
        }
    }

    /**
     * Get the object of another source type that has the same name as naturalObject
     * 
     * @param naturalObject The to be checked object
     * 
     * @return The object that has the same name as naturalObject or null if the name is distinct (Please note that
     *         deleted files are treated as non existing objects.)
     */

    public INaturalObject getDuplicateName(INaturalObject naturalObject)
    {
        // The lookup works on a clone, so switching its type leaves the caller's object untouched.
        INaturalObject clonedNaturalObject = naturalObject.clone();
        ENaturalObjectType type = naturalObject.getType();

        try
        {
            // For each source type except the object's own, the clone's path under that type is
            // looked up, and the first hit whose file exists is returned. Example: with source
            // types T1, T2 and T3 and an object of type T2, the clone's keys as T1 and then as T3
            // are tried.
            for (ENaturalObjectType srcType : ENaturalObjectType.getSrcTypes())
            {
                if (srcType != type)
                {
                    clonedNaturalObject.setType(srcType);

                    INaturalObject storedNaturalObject =
                        naturalBuilderManager.getNaturalObjectByPath().get(
                            naturalBuilderManager.getObjectPath(clonedNaturalObject, true));

                    if (storedNaturalObject != null)
                    {
                        if (storedNaturalObject.getFile().exists())
                        {
                            return storedNaturalObject;
                        }
                    }
                }
            }

            return null;
        } catch (Exception e)
        {
            // Any exception while cloning, changing the type or building a path is logged and
            // treated as no duplicate.
            NaturalLog.logError(e);

            return null;
        }
    }

    /**
     * Get the object that has a duplicate long name
     * 
     * @param naturalObject The to be checked object
     * 
     * @return The object that has a duplicate long name or null if the long name is distinct (Please note that deleted
     *         files are treated as non existing objects.)
     */

    public INaturalObject getDuplicateLongName(INaturalObject naturalObject)
    {
        if (!(naturalObject instanceof INaturalSource) || !((INaturalSource) naturalObject).hasLongName())
        {
            return null;
        }

        // The long-name key is the path computed with false instead of true; a stored object under
        // that key with an existing file is the duplicate.
        INaturalObject storedNaturalObject =
            naturalBuilderManager.getNaturalObjectByPath().get(
                naturalBuilderManager.getObjectPath(naturalObject, false));

        if (storedNaturalObject != null)
        {
            if (storedNaturalObject.getFile().exists())
            {
                return storedNaturalObject;
            } else
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    /**
     * Mark duplicate objects
     * 
     * @param storedNaturalObject
     * @param duplicateNaturalObject
     */

    public void markDuplicateObjects(INaturalObject storedNaturalObject, INaturalObject duplicateNaturalObject)
    {
        try
        {
            // The message is built from the stored object's kind in lower case, its name and its
            // library name, so both files carry text describing the stored object.
            // removeDuplicateObjectMarkers later reads this text back to delete the same markers.
            markDuplicates(
                storedNaturalObject,
                duplicateNaturalObject,
                String.format(
                    NaturalBuilderMessages.NaturalBuilderManager_duplicate_object,
                    storedNaturalObject.getType().getKind().toLowerCase(), storedNaturalObject.getName(),
                    storedNaturalObject.getNaturalLibrary().getName()), IMarker.SEVERITY_ERROR,
                "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_object");
        } catch (Exception e)
        {
            // Errors while formatting the message or creating markers are logged and swallowed, so
            // the caller carries on.
            NaturalLog.logError(e);
        }
    }

    /**
     * Mark duplicate object names
     * 
     * @param storedNaturalObject
     * @param duplicateNaturalObject
     */

    public void markDuplicateNames(INaturalObject storedNaturalObject, INaturalObject duplicateNaturalObject)
    {
        try
        {
            // Uses the same message fields as the object marker, but the duplicate_name format.
            // removeDuplicateNameMarkers and hasDuplicateNameMarker compare against text built the
            // same way.
            markDuplicates(storedNaturalObject, duplicateNaturalObject, String.format(
                NaturalBuilderMessages.NaturalBuilderManager_duplicate_name, storedNaturalObject.getType().getKind()
                    .toLowerCase(), storedNaturalObject.getName(), storedNaturalObject.getNaturalLibrary().getName()),
                IMarker.SEVERITY_ERROR,
                "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_name");
        } catch (Exception e)
        {
            NaturalLog.logError(e);
        }
    }

    /**
     * Mark duplicate long names
     * 
     * @param storedNaturalObject
     * @param duplicateNaturalObject
     */

    public void markDuplicateLongNames(INaturalObject storedNaturalObject, INaturalObject duplicateNaturalObject)
    {
        // Both objects must be sources, and the stored one must have a long name, because that
        // long name fills the message.
        if (!(storedNaturalObject instanceof INaturalSource) || !(duplicateNaturalObject instanceof INaturalSource)
            || !((INaturalSource) storedNaturalObject).hasLongName())
        {
            return;
        }

        try
        {
            // DDM types clash as errors, every other type only as a warning. Both use the
            // duplicate_longname source ID but different message formats, a choice that
            // hasDuplicateLongNameMarker mirrors.
            if (storedNaturalObject.getType().isDDMType())
            {
                markDuplicates(storedNaturalObject, duplicateNaturalObject,
                    String.format(NaturalBuilderMessages.NaturalBuilderManager_duplicate_ddmname,
                        storedNaturalObject.getType().getDesc().toLowerCase(),
                        ((INaturalSource) storedNaturalObject).getLongName(),
                        storedNaturalObject.getNaturalLibrary().getName()), IMarker.SEVERITY_ERROR,
                    "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_longname");
            } else
            {
                markDuplicates(storedNaturalObject, duplicateNaturalObject,
                    String.format(NaturalBuilderMessages.NaturalBuilderManager_duplicate_longname,
                        storedNaturalObject.getType().getDesc().toLowerCase(),
                        ((INaturalSource) storedNaturalObject).getLongName(),
                        storedNaturalObject.getNaturalLibrary().getName()), IMarker.SEVERITY_WARNING,
                    "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_longname");
            }
        } catch (Exception e)
        {
            NaturalLog.logError(e);
        }
    }

    /**
     * Reset markers with reference to duplicate objects
     * 
     * @param file
     */

    public void resetDuplicateMarkers(IFile file)
    {
        try
        {
            // The true flag removes every builder marker on this file, including subtypes, not
            // only the duplicate ones; DEPTH_ZERO keeps it to the file itself.
            file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", true,
                IResource.DEPTH_ZERO);
        } catch (CoreException e)
        {
            // The failure is logged only while the file still exists; a file that is already gone
            // failing to drop its markers is expected.
            if (file.exists())
            {
                NaturalLog.logError(e);
            }
        }
    }

    /**
     * Remove duplicate object marker that points to an object that has been scratched
     * 
     * @param naturalObject
     */

    public void removeDuplicateObjectMarkers(INaturalObject naturalObject)
    {
        // Step one drops this object's own duplicate_object marker, found by source ID and removed
        // by its message text.
        String duplicateMessage =
            getMessageWithSourceID(naturalObject.getFile(),
                "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_object");

        if (duplicateMessage.length() > 0)
        {
            NaturalMarkerSupport.removeMarker(naturalObject.getFile(),
                "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", duplicateMessage);
            naturalBuilderManager.getProcessedFilesManager().listen(naturalObject.getFile());
        }

        // Partners are found by comparing object paths, because object duplicates share a path by
        // definition.
        String objectPath = naturalBuilderManager.getObjectPath(naturalObject, true);
        List<IFile> filesWithSameMessage = new ArrayList<IFile>();

        // Scans every file under the library root that has a duplicate_object marker and keeps
        // those whose mapped object has the same path as this one; files without a mapped object
        // are skipped.
        for (IFile file : getFilesWithSourceID(naturalBuilderManager.getNaturalProject().getProjectStructure()
            .getLibraryRootContainer(), IResource.DEPTH_INFINITE,
            "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_object"))
        {
            INaturalObject otherNaturalObject = naturalBuilderManager.getNaturalObjectByFile().get(file);

            if (otherNaturalObject != null)
            {
                if (objectPath.equals(naturalBuilderManager.getObjectPath(otherNaturalObject, true)))
                {
                    filesWithSameMessage.add(file);
                }
            }
        }

        if (filesWithSameMessage.size() > 0)
        {
            // A single remaining file has lost its only partner, so its marker goes too. Example:
            // files A and C clash and C is scratched; only A is found, so A's marker is removed.
            // With A, B and C, both A and B are found and keep their markers, since they still
            // clash with each other.
            if (filesWithSameMessage.size() == 1)
            {
                NaturalMarkerSupport.removeMarker(filesWithSameMessage.get(0),
                    "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker",
                    getMessageWithSourceID(filesWithSameMessage.get(0),
                        "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_object"));
                naturalBuilderManager.getProcessedFilesManager().listen(filesWithSameMessage.get(0));
            }

            // If the path map has no entry, or still points at the object being removed, it is
            // re-pointed at the first remaining file's object, so the path resolves to a live
            // duplicate.
            INaturalObject storedNaturalObject = naturalBuilderManager.getNaturalObjectByPath().get(objectPath);

            if (storedNaturalObject == null || storedNaturalObject == naturalObject)
            {
                // Replace the stored object with one of the remaining duplicates
                for (IFile file : filesWithSameMessage.toArray(new IFile[0]))
                {
                    INaturalObject otherNaturalObject = naturalBuilderManager.getNaturalObjectByFile().get(file);

                    if (otherNaturalObject != null)
                    {
                        naturalBuilderManager.getNaturalObjectByPath().put(objectPath, otherNaturalObject);
                        break;
                    }
                }
            }

            // When two or more duplicates remain and this object's file is gone, its builder
            // object gets the don't-scratch flag. A NaturalObjectException while fetching the
            // builder object is ignored.
            if (filesWithSameMessage.size() > 1 && !naturalObject.getFile().exists())
            {
                try
                {
                    NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
                    naturalBuilderObject.setDontScratchFlag(true);
                } catch (NaturalObjectException e)
                {
                }
            }
        }
    }

    /**
     * Remove duplicate object name marker that points to an object that has been scratched
     * 
     * @param naturalObject
     */

    public void removeDuplicateNameMarkers(INaturalObject naturalObject)
    {
        // Name duplicates differ in type and thus in path, so partners are matched here by message
        // text instead of by path.
        String duplicateMessage =
            getMessageWithSourceID(naturalObject.getFile(),
                "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_name");

        if (duplicateMessage.length() > 0)
        {
            NaturalMarkerSupport.removeMarker(naturalObject.getFile(),
                "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", duplicateMessage);
            naturalBuilderManager.getProcessedFilesManager().listen(naturalObject.getFile());
        } else
        {
            // Without a marker on this file, the text is rebuilt from this object's own kind, name
            // and library, which is what markDuplicateNames writes when this object is the stored
            // one.
            duplicateMessage =
                String.format(NaturalBuilderMessages.NaturalBuilderManager_duplicate_name, naturalObject.getType()
                    .getKind().toLowerCase(), naturalObject.getName(), naturalObject.getNaturalLibrary().getName());
        }

        List<IFile> filesWithSameMessage = new ArrayList<IFile>();

        for (IFile file : getFilesWithSourceID(naturalBuilderManager.getNaturalProject().getProjectStructure()
            .getLibraryRootContainer(), IResource.DEPTH_INFINITE,
            "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_name"))
        {
            INaturalObject otherNaturalObject = naturalBuilderManager.getNaturalObjectByFile().get(file);

            if (otherNaturalObject != null)
            {
                // A file counts as a partner only when its first duplicate_name message equals the
                // text worked out above.
                if (duplicateMessage.equals(getMessageWithSourceID(file,
                    "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_name")))
                {
                    filesWithSameMessage.add(file);
                }
            }
        }

        // Unlike the object and long-name cases, the path map is not re-pointed here.
        if (filesWithSameMessage.size() > 0)
        {
            if (filesWithSameMessage.size() == 1)
            {
                NaturalMarkerSupport.removeMarker(filesWithSameMessage.get(0),
                    "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker",
                    getMessageWithSourceID(filesWithSameMessage.get(0),
                        "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_name"));
                naturalBuilderManager.getProcessedFilesManager().listen(filesWithSameMessage.get(0));
            }

            if (filesWithSameMessage.size() > 1 && !naturalObject.getFile().exists())
            {
                try
                {
                    NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
                    naturalBuilderObject.setDontScratchFlag(true);
                } catch (NaturalObjectException e)
                {
                }
            }
        }
    }

    /**
     * Remove duplicate long name marker that points to an object that has been scratched
     * 
     * @param naturalObject
     */

    public void removeDuplicateLongNameMarkers(INaturalObject naturalObject)
    {
        // Same guard as the other long-name methods: only sources with a long name can carry such
        // a marker.
        if (!(naturalObject instanceof INaturalSource) || !((INaturalSource) naturalObject).hasLongName())
        {
            return;
        }

        String duplicateMessage =
            getMessageWithSourceID(naturalObject.getFile(),
                "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_longname");

        if (duplicateMessage.length() > 0)
        {
            NaturalMarkerSupport.removeMarker(naturalObject.getFile(),
                "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", duplicateMessage);
            naturalBuilderManager.getProcessedFilesManager().listen(naturalObject.getFile());
        }

        // The single-argument getObjectPath is used both for this object and for each candidate,
        // so partners are the files whose objects yield the same value.
        String objectPath = naturalBuilderManager.getObjectPath(naturalObject);
        List<IFile> filesWithSameMessage = new ArrayList<IFile>();

        for (IFile file : getFilesWithSourceID(naturalBuilderManager.getNaturalProject().getProjectStructure()
            .getLibraryRootContainer(), IResource.DEPTH_INFINITE,
            "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_longname"))
        {
            INaturalObject otherNaturalObject = naturalBuilderManager.getNaturalObjectByFile().get(file);

            if (otherNaturalObject != null)
            {
                if (objectPath.equals(naturalBuilderManager.getObjectPath(otherNaturalObject)))
                {
                    filesWithSameMessage.add(file);
                }
            }
        }

        if (filesWithSameMessage.size() > 0)
        {
            if (filesWithSameMessage.size() == 1)
            {
                NaturalMarkerSupport.removeMarker(filesWithSameMessage.get(0),
                    "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker",
                    getMessageWithSourceID(filesWithSameMessage.get(0),
                        "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_longname"));
                naturalBuilderManager.getProcessedFilesManager().listen(filesWithSameMessage.get(0));
            }

            INaturalObject storedNaturalObject = naturalBuilderManager.getNaturalObjectByPath().get(objectPath);

            // Re-points the entry under this key to a surviving duplicate, as in
            // removeDuplicateObjectMarkers, when it is missing or still names the object being
            // removed.
            if (storedNaturalObject == null || storedNaturalObject == naturalObject)
            {
                for (IFile file : filesWithSameMessage.toArray(new IFile[0]))
                {
                    INaturalObject otherNaturalObject = naturalBuilderManager.getNaturalObjectByFile().get(file);

                    if (otherNaturalObject != null)
                    {
                        naturalBuilderManager.getNaturalObjectByPath().put(objectPath, otherNaturalObject);
                        break;
                    }
                }
            }

            // As in the other remove methods, the don't-scratch flag is set only when at least two
            // partners remain and this object's file is gone.
            if (filesWithSameMessage.size() > 1 && !naturalObject.getFile().exists())
            {
                try
                {
                    NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
                    naturalBuilderObject.setDontScratchFlag(true);
                } catch (NaturalObjectException e)
                {
                }
            }
        }
    }

    /**
     * Remove duplicate error markers that point to objects that have been scratched
     * 
     * @param naturalObject
     */

    public void removeDuplicateErrorMarkers(INaturalObject naturalObject)
    {
        // Follows the order of handleDuplicates; each step reads and deletes markers of its own
        // source ID only.
        removeDuplicateObjectMarkers(naturalObject);
        removeDuplicateNameMarkers(naturalObject);
        removeDuplicateLongNameMarkers(naturalObject);
    }

    /**
     * Has the associated file duplicate object markers?
     * 
     * @param naturalObject
     * @param severity
     * 
     * @return True when the associated file has duplicate object markers
     */

    public boolean hasDuplicateObjectMarker(INaturalObject naturalObject, int severity)
    {
        // The expected text is rebuilt from this object's kind, name and library, so a marker
        // written from a stored object with different values in these fields does not match.
        if (NaturalMarkerSupport.hasMarker(naturalObject.getFile(),
            "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker",
            String.format(NaturalBuilderMessages.NaturalBuilderManager_duplicate_object, naturalObject.getType()
                .getKind().toLowerCase(), naturalObject.getName(), naturalObject.getNaturalLibrary().getName()),
            severity))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Has the associated file duplicate name markers?
     * 
     * @param naturalObject
     * @param severity
     * 
     * @return True when the associated file has duplicate name markers
     */

    public boolean hasDuplicateNameMarker(INaturalObject naturalObject, int severity)
    {
        if (NaturalMarkerSupport.hasMarker(naturalObject.getFile(),
            "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker",
            String.format(NaturalBuilderMessages.NaturalBuilderManager_duplicate_name, naturalObject.getType()
                .getKind().toLowerCase(), naturalObject.getName(), naturalObject.getNaturalLibrary().getName()),
            severity))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Has the associated file duplicate long name markers?
     * 
     * @param naturalObject
     * @param severity
     * 
     * @return True when the associated file has duplicate long name markers
     */

    public boolean hasDuplicateLongNameMarker(INaturalObject naturalObject, int severity)
    {
        if (!(naturalObject instanceof INaturalSource) || !((INaturalSource) naturalObject).hasLongName())
        {
            return false;
        }

        // DDM types use the ddmname format and all others the longname format, matching the choice
        // in markDuplicateLongNames.
        if (NaturalMarkerSupport.hasMarker(
            naturalObject.getFile(),
            "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker",
            String.format(naturalObject.getType().isDDMType() ? NaturalBuilderMessages.NaturalBuilderManager_duplicate_ddmname
                : NaturalBuilderMessages.NaturalBuilderManager_duplicate_longname, naturalObject.getType().getDesc()
                .toLowerCase(), ((INaturalSource) naturalObject).getLongName(), naturalObject.getNaturalLibrary()
                .getName()), severity))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Has the associated file duplicate error markers?
     * 
     * @param naturalObject
     * 
     * @return True when the associated file has duplicate error markers
     */

    public boolean hasDuplicateErrorMarker(INaturalObject naturalObject)
    {
        // Checks stop at the first match. markDuplicateLongNames writes non-DDM long-name markers
        // with warning severity, while this method asks only for error severity.
        if (hasDuplicateObjectMarker(naturalObject, IMarker.SEVERITY_ERROR))
        {
            return true;
        }
        if (hasDuplicateNameMarker(naturalObject, IMarker.SEVERITY_ERROR))
        {
            return true;
        }
        if (hasDuplicateLongNameMarker(naturalObject, IMarker.SEVERITY_ERROR))
        {
            return true;
        }

        return false;
    }
}
