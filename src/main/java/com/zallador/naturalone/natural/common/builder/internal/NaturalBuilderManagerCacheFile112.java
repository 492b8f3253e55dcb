/*
 * Reads and writes the version 1.1.2 build cache, which stores each Natural object's library,
 * name, state flags, sizes, long name, inline subroutines and callees. save first builds one text
 * entry per object in memory. Building the entries fills the library list, so save writes the
 * header, names table and libraries table only after that, then the entries, each as a serialized
 * string. load reads those strings in the same order and rebuilds the objects, their manager
 * registrations and parser results. It reads until the stream ends. Objects that fail on either
 * side are recorded through setFailedNaturalObject.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResult;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultInlineSubroutine;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultPosition;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectStructure;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The format of the cache file.
 * 
 */
public class NaturalBuilderManagerCacheFile112 extends NaturalBuilderManagerCacheFile111 {
	/**
	 * Written at the start of the header string, followed by the separator and the number of
	 * entries.
	 */
	private static final String CACHEFILE_VERSION = "1.1.2";

	/**
	 * Markers around the tab-separated library table that save writes as the third serialized
	 * object.
	 */
	protected static final String LIBRARIESTABLE_START = "{L}";
	protected static final String LIBRARIESTABLE_END = "{/L}";

	/**
	 * Libraries in first-seen order; an entry stores a library by its position in this list, so
	 * the order must match the table that is written.
	 */
	private List<String> libraryNames = new ArrayList<String>();

	/**
	 * Builds the libraries table as the start marker, the names joined by tabs, then the end
	 * marker. For example, LIB1 and LIB2 give "{L}LIB1\tLIB2{/L}", and an empty list gives
	 * "{L}{/L}".
	 */
	protected String getLibrariesTable() {
		StringBuilder librariesTable = new StringBuilder(LIBRARIESTABLE_START);
		for (String libraryName : libraryNames) {
			librariesTable.append(libraryName);
			librariesTable.append("\t");
		}
		// Drops the trailing tab, but only when at least one name was appended; otherwise the last
		// marker character would be cut.
		if (librariesTable.length() > LIBRARIESTABLE_START.length()) {
			librariesTable.setLength(librariesTable.length() - 1);
		}
		librariesTable.append(LIBRARIESTABLE_END);

		return librariesTable.toString();
	}

	/**
	 * Reverses getLibrariesTable by cutting both markers off the data and splitting the rest on
	 * tabs. The position of each name in the returned array is the library index that entries
	 * refer to.
	 */
	protected String[] extractLibraryNames(String data) {
		if (!data.startsWith(LIBRARIESTABLE_START) && !data.endsWith(LIBRARIESTABLE_END)) {
			return new String[0];
		}

		List<String> libraryNames = new ArrayList<String>();
		String tablePart = NaturalStringHelper.xsubstring(data, LIBRARIESTABLE_START.length(), data.length()
						- LIBRARIESTABLE_END.length());
		for (String libraryName : NaturalStringHelper.xsplit(tablePart, "\t")) {
			libraryNames.add(libraryName);
		}
		return libraryNames.toArray(new String[0]);
	}

	/**
	 * Loads the cache.
	 * 
	 * @param monitor
	 *            the progress monitor to report progress on.
	 * @param cacheFile
	 *            the cache file.
	 * @return <code>true</code>, if successfully loaded the cache.
	 */
	@Override
	boolean load(IProgressMonitor monitor, File cacheFile) {
		// A missing cache counts as a successful load with nothing to restore.
		if ((cacheFile == null) || !cacheFile.exists()) {
			return true;
		}

		NaturalBuilderManager naturalBuilderManager = getNaturalBuilderManager();
		INaturalBuilder naturalBuilder = naturalBuilderManager.getNaturalBuilder();
		INaturalProject naturalProject = naturalBuilderManager.getNaturalBuilder().getNaturalProject();
		INaturalProjectStructure projectStructure = naturalProject.getProjectStructure();

		NaturalBuilderProgress progress = naturalBuilder.getProgress();
		boolean success = true;
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String
							.format("load from cache"));
		ObjectInputStream ois = null;
		// Clears failures from any earlier run, so the list only reflects this load.
		resetFailedNaturalObjectList();
		try {
			ois = new ObjectInputStream(new FileInputStream(cacheFile));
			// version header, not evaluated here
			ois.readObject().toString();
			// Callee elements hold indices into this names list instead of full names.
			List<String> calleeNames = extractNames(ois.readObject().toString());
			String[] libraryNames = extractLibraryNames(ois.readObject().toString());

			// Ends only through cancellation, an error, or the EOFException thrown once every
			// entry has been read.
			while (true) {
				if (progress.checkCancel()) {
					return false;
				}

				// An entry has the form path=values;callee;callee..., where values holds library
				// index, object name, flags, source size, line count, long name, then inline
				// subroutines.
				String[] properties = NaturalStringHelper.xsplit(ois.readObject().toString(), "=");
				IFile file = projectStructure.makeFile("/" + properties[0]);

				String[] elements = NaturalStringHelper.xsplit(properties[1], ";");

				String[] values = NaturalStringHelper.xsplit(elements[0], ",");

				ENaturalObjectType type = NaturalObject.getTypeFromFile(file);
				// Parse errors from here until the inner try, such as a bad index, are not caught
				// per object and make the whole load return false.
				String libraryName = libraryNames[Integer.valueOf(values[0]).intValue()];
				String objectName;
				// An empty stored name means the name comes from the file, with the extension
				// stripped unless the type is a resource type. For example, PGM1.NSP has length 8,
				// minus 3+1, leaving PGM1.
				if (values[1].length() == 0) {
					objectName = file.getName();
					if (!type.isResType()) {
						objectName = NaturalStringHelper.xsubstring(objectName, 0, objectName.length()
										- (file.getFileExtension() == null ? 0 : file.getFileExtension().length() + 1));
					}
				} else {
					objectName = values[1];
				}

				if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
					NaturalPluginTrace.write("com.zallador.naturalone.natural.common",
									String.format("load object, library %s %s", objectName, libraryName));
				// Entries without a flags field get 0 and are restored with no manager
				// registrations.
				int flags = values.length > 2 ? Integer.valueOf(values[2]).intValue() : 0;
				INaturalObject naturalObject = null;
				// Flags exactly 4 mark a scratch-only object, which is created with a builder
				// object but is not added to the builder manager's files.
				if (flags == 4) {
					naturalObject = NaturalObject.create(naturalProject, libraryName, objectName, type);
					NaturalBuilderObject.createBuilderObject(naturalObject);
				} else {
					naturalObject = naturalBuilderManager.addFile(file, NaturalObject.create(naturalProject,
									libraryName, objectName, type));
					((NaturalObject) naturalObject).setFileInternal(file);
					naturalObject.setFileName(file.getName());
				}
				try {
					NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
					// Flag bits: 1 upload, 2 catalog, 4 scratch, 8 stow, 0x10 excluded, 0x20
					// modified, which is only applied together with 0x10. For example, 9 means
					// upload plus stow.
					if ((flags & 1) != 0) {
						naturalBuilderManager.getUploadManager().add(naturalObject);
					}
					if ((flags & 2) != 0) {
						naturalBuilderManager.getCatalogManager().add(naturalObject);
					}
					if ((flags & 4) != 0) {
						naturalBuilderManager.getScratchManager().add(naturalObject);
					}
					if ((flags & 8) != 0) {
						// A stow on an excluded object becomes a stow command instead of a stow
						// requirement.
						if (naturalBuilderObject.isExcludedFlag()) {
							naturalBuilderObject.setStowCommand(true);
						} else {
							naturalBuilderObject.setStowRequired(true);
						}
					}
					if ((flags & 0x10) != 0) {
						naturalBuilderObject.setExcluded();
						if ((flags & 0x20) != 0) {
							naturalBuilderObject.setModifiedFlag(true);
						}
					}

					NaturalObjectParserResult parserResult = naturalBuilderObject.getParserResult();

					// Missing trailing fields default to 0, so shorter entries still load.
					parserResult.setSourceSize(values.length > 3 ? Integer.valueOf(values[3]).intValue() : 0);
					parserResult.setLineCount(values.length > 4 ? Integer.valueOf(values[4]).intValue() : 0);

					if (naturalObject instanceof INaturalSource) {
						((INaturalSource) naturalObject).setLongName((values.length > 5) && (values[5].length() > 0) ? values[5] : null);
						// Long names are registered with the manager under the object's path so
						// they can be looked up later.
						if (((INaturalSource) naturalObject).hasLongName()) {
							naturalBuilderManager.addLongName(naturalObject,
											naturalBuilderManager.getObjectPath(naturalObject, false));
						}
						if (values.length > 6) {
							List<NaturalObjectParserResultInlineSubroutine> subroutines = new ArrayList<NaturalObjectParserResultInlineSubroutine>();
							// Each subroutine field is name or name:line/col; without a position
							// it gets 0/0, and empty fields are skipped.
							for (int index = 6; index < values.length; index++) {
								String[] subroutineValues = NaturalStringHelper.xsplit(values[index], ":");
								if (subroutineValues.length == 0) {
									continue;
								}
								NaturalObjectParserResultPosition position = null;
								if (subroutineValues.length > 1) {
									String[] positionValues = NaturalStringHelper.xsplit(subroutineValues[1], "/");
									position = new NaturalObjectParserResultPosition(Integer.valueOf(positionValues[0]),
													Integer.valueOf(positionValues[1]));
								} else {
									// entry without a stored position
									position = new NaturalObjectParserResultPosition(0, 0);
								}
								subroutines.add(new NaturalObjectParserResultInlineSubroutine(subroutineValues[0], position));
							}
							parserResult.setInlineSubroutines(subroutines.toArray(new NaturalObjectParserResultInlineSubroutine[0]));
						}
					}

					List<NaturalObjectParserResultCallee> callees = new ArrayList<NaturalObjectParserResultCallee>();
					// Element 0 holds the object's values, and each later element is index:type. A
					// malformed callee is skipped on its own, without failing the object.
					for (int index = 1; index < elements.length; index++) {
						try {
							String[] entries = NaturalStringHelper.xsplit(elements[index], ":");
							String calleeName = calleeNames.get(Integer.valueOf(entries[0]).intValue());
							ENaturalObjectType calleeType = ENaturalObjectType.getType(entries[1]);

							NaturalObjectParserResultCallee callee = new NaturalObjectParserResultCallee(calleeName, null, calleeType);
							callees.add(callee);

						} catch (Exception ex) {
							// ignore
						}
					}
					if (callees.size() > 0) {
						parserResult.setCallees(callees.toArray(new NaturalObjectParserResultCallee[0]));
					}

				} catch (Exception ex) {
					setFailedNaturalObject(naturalObject);
					success = false;
				} finally {
					// Progress is advanced once per entry, even when it failed.
					naturalBuilder.getProgress().worked();
				}
			}
		} catch (EOFException ex) {
			// ignore
		} catch (Exception ex) {
			return false;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException ex) {
					NaturalLog.logError(ex);
				}
			}
		}

		// Only reached after the end of the stream. Cancellation and aborted loads return earlier
		// without requesting a full dependency rebuild.
		naturalBuilderManager.setRebuildFullDependencies(true);
		return success;
	}

	/**
	 * Saves the cache.
	 * 
	 * @param cacheFile
	 *            the cache file.
	 * @return <code>true</code>, if successfully saved the cache file.
	 */
	@Override
	boolean save(File cacheFile) {
		NaturalBuilderManager naturalBuilderManager = getNaturalBuilderManager();
		INaturalProjectStructure projectStructure = naturalBuilderManager.getNaturalBuilder().getNaturalProject()
						.getProjectStructure();
		INaturalBuilder naturalBuilder = naturalBuilderManager.getNaturalBuilder();

		// The segment count of the library root is passed to getFilePath for every entry.
		int numRootSegments = projectStructure.getLibraryRootContainer().getFullPath().segmentCount();

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String
							.format("number of segments the root container consists of %d", numRootSegments));
		boolean success = true;
		ObjectOutputStream oos = null;
		resetFailedNaturalObjectList();
		try {
			oos = new ObjectOutputStream(new FileOutputStream(cacheFile));

			List<StringBuilder> entries = new ArrayList<StringBuilder>();

			// Objects that belong to files are written first; scratched objects that are not in
			// that map follow.
			Collection<INaturalObject> c = naturalBuilderManager.getNaturalObjectByFile().values();
			Iterator<INaturalObject> i = c.iterator();
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
				NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String
								.format("Iterate over the NaturalObjects in the collection"));
			while (i.hasNext()) {
				// A failing object makes save return false, but the other entries are still
				// written.
				if (!saveNaturalObject(naturalBuilder, entries, i.next(), numRootSegments)) {
					success = false;
				}
			}

			if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
				NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String
								.format("Iterate over the list of scratched objects"));
			for (INaturalObject naturalObject : naturalBuilderManager.getScratchManager().getNaturalObjects()) {
				if (!naturalBuilderManager.getNaturalObjectByFile().containsValue(naturalObject)) {
					NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
					if (naturalBuilderObject == null) {
						naturalBuilderObject = NaturalBuilderObject.createBuilderObject(naturalObject);
					}
					// Flags are reset before only the scratch command is set, so the entry carries
					// no other pending state.
					naturalBuilderObject.resetFlags();
					naturalBuilderObject.setScratchCommand(true);
					if (!saveNaturalObject(naturalBuilder, entries, naturalObject, numRootSegments)) {
						success = false;
					}
				}
			}
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
				NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String
								.format("end of Iterate %s", CACHEFILE_VERSION));
			// Header and tables come after building all entries, because the count and the library
			// table are only known then.
			oos.writeObject(CACHEFILE_VERSION + VERSION_COUNT_SEPARATOR + entries.size());
			oos.writeObject(getNamesTable());

			if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
				NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String
								.format("names table to the file %s written", getNamesTable()));
			oos.writeObject(getLibrariesTable());
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
				NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String
								.format("libraries table to the file %s written", getLibrariesTable()));
			for (StringBuilder writeEntry : entries.toArray(new StringBuilder[0])) {
				oos.writeObject(writeEntry.toString());
			}
			entries.clear();

			oos.flush();
		} catch (Exception ex) {
			NaturalLog.logError(ex);
			success = false;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException ex) {
					NaturalLog.logError(ex);
				}
			}
		}

		return success;
	}

	/**
	 * Appends one entry for the object to entries. It returns false without marking a failure when
	 * no file path is produced. It also returns false, this time recording the object as failed,
	 * on any exception.
	 */
	private boolean saveNaturalObject(INaturalBuilder naturalBuilder, List<StringBuilder> entries,
					INaturalObject naturalObject, int numRootSegments) {
		try {
			StringBuilder entry = new StringBuilder();
			entry.append(getFilePath(naturalObject, numRootSegments));
			if (entry.length() == 0) {
				return false;
			}
			entry.append("=");

			String libraryName = naturalObject.getNaturalLibrary().getName();
			// A library seen for the first time gets the next index. For example, with [LIB1]
			// already present, LIB2 gets index 1.
			int index = libraryNames.indexOf(libraryName);
			if (index < 0) {
				index = libraryNames.size();
				libraryNames.add(libraryName);
			}
			entry.append(index);
			entry.append("," + getObjectName(naturalObject) + ",");

			entry.append(getFlags(naturalObject) + ",");

			entry.append(getSourceSize(naturalObject) + ",");
			entry.append(getLineCount(naturalObject) + ",");
			// No separator follows the long name, because getInlineSubroutines supplies its own
			// leading comma.
			entry.append(getLongName(naturalObject));
			// The semicolon ends the object values, so load can split the callees off as the later
			// elements.
			entry.append(getInlineSubroutines(naturalObject) + ";");

			entry.append(getCallees(naturalObject));

			entries.add(entry);
			return true;
		} catch (Exception ex) {
			setFailedNaturalObject(naturalObject);
			return false;
		}
	}

	/**
	 * Only copycode contributes inline subroutines. The result is empty otherwise, or when there
	 * is no builder object, no parser result or no subroutine. Errors while getting the builder
	 * object are ignored.
	 */
	protected String getInlineSubroutines(INaturalObject naturalObject) {
		if (naturalObject.getType() != ENaturalObjectType.COPYCODE) {
			return "";
		}
		NaturalBuilderObject naturalBuilderObject = null;
		try {
			naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
		} catch (Exception ex) {
			// ignore
		}
		if (naturalBuilderObject == null || naturalBuilderObject.getParserResult() == null) {
			return "";
		}
		NaturalObjectParserResultCallee[] inlineSubroutines = naturalBuilderObject.getParserResult().getInlineSubroutines();
		if (inlineSubroutines.length == 0) {
			return "";
		}

		// Each subroutine is written as name:line/col, using only its first position, or as the
		// name alone. For example, A at 3/5 and B without positions give ",A:3/5,B".
		StringBuilder entries = new StringBuilder(",");
		for (NaturalObjectParserResultCallee inlineSubroutine : inlineSubroutines) {
			entries.append(inlineSubroutine.getName());
			NaturalObjectParserResultPosition[] positions = inlineSubroutine.getPositions();
			if (positions.length > 0) {
				entries.append(":" + positions[0].getLine() + "/" + positions[0].getColumn());
			}
			entries.append(",");
		}
		// Always true, because the builder starts with a comma. It removes the comma left after
		// the last subroutine.
		if (entries.length() > 0) {
			entries.setLength(entries.length() - 1);
		}
		return entries.toString();
	}

	/**
	 * Only adds a trace line to the superclass setup.
	 */
	NaturalBuilderManagerCacheFile112(NaturalBuilderManager naturalBuilderManager) {
		super(naturalBuilderManager);
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String
							.format("NaturalBuilderManagerCacheFile112"));
	}
}
