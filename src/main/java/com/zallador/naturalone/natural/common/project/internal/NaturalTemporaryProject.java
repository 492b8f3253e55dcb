/*
 * Runs save, check, catalog, stow and release on the Natural server for one object of a temporary
 * project, and cleans up the workspace afterwards. The static create factories return an instance
 * only for objects whose project is temporary, and each instance adds one to a per-file reference
 * count that release takes away again; the release job is scheduled only when the count reaches
 * zero. Save, check, catalog and release run as Eclipse Jobs that all take one static ILock, while
 * stow runs at once in the caller's thread without it. Each server operation connects, drops a
 * lock this connection holds, pushes the source and runs the command. It then takes the lock back
 * and disconnects. A static ShutdownMonitor records workbench shutdown, which makes save run
 * inline and release do nothing.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.internal.NaturalServerError;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalTypeLibIdFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeSystemFileFactory;
import com.zallador.naturalone.natural.paltransactions.external.EDownLoadOption;
import com.zallador.naturalone.natural.paltransactions.external.EObjectKind;
import com.zallador.naturalone.natural.paltransactions.external.IDownloadResult;
import com.zallador.naturalone.natural.paltransactions.external.ObjectProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Hashtable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * This class is used to handle operations like save, check, catalog, stow or release
 * on a temporary project.
 */
@SuppressWarnings("restriction")
public class NaturalTemporaryProject {

	/**
	 * Shared by every instance: each job's run acquires it before working and releases it in a
	 * finally, so at most one save, compile or release job runs at a time across all temporary
	 * objects. The synchronous stow path and the inline shutdown save do not take it.
	 */
	private static ILock lock = Job.getJobManager().newLock();

	/**
	 * Created by the first constructor call and null until then; getShutdownState reads null as
	 * "not shutting down".
	 */
	private static ShutdownMonitor shutdownMonitor;

    /**
     * Number of live instances per workspace file. The constructor adds one and release subtracts
     * one. Example: two instances for the same file give 2; the first release leaves 1 and
     * returns; the second removes the entry and schedules the release job.
     */
    private static Hashtable<IFile,Integer>refCounts=new Hashtable<IFile,Integer>();

    private INaturalObject naturalObject = null;
	/**
	 * Filled lazily by getCommandGuardInfo; null means either not fetched yet or the fetch failed,
	 * in which case the next call tries again.
	 */
	private IPalTypeCmdGuard commandGuardInfo = null;
	
	/**
	 * Marker type used both when compile errors are turned into markers and when removeMarkers
	 * deletes them, so both sides must use this same id.
	 */
	public static final String ERROR_TEMPORARYMARKER_ID = "com.zallador.naturalone.natural" +
	   ".ide.naturalBuilder.servermarker";
	
	/**
	 * Constructor.
	 * In an internal hash table the number of open references per file is counted.
	 * @param naturalObject  by Natural-object
	 */
	protected NaturalTemporaryProject(INaturalObject naturalObject) {
		super();
		
		this.naturalObject = naturalObject;

        if (naturalObject instanceof INaturalSource)
        {
            ((INaturalSource)naturalObject).getLongName();
        }
        // getFile reads naturalObject, so the field must be assigned before this line. Instances
        // whose objects return equal IFile handles share one count.
        IFile ifile=this.getFile();

        Integer ref=refCounts.get(ifile);

        if (ref==null)
        {
            ref=new Integer(0);
        }
        // Example: no entry yet gives 0 + 1 = 1; an existing count of 2 becomes 3.
        ref=new Integer(ref.intValue()+1);
        refCounts.put(ifile, ref);
		
        // The first instance creates the monitor, whose constructor registers with PlatformUI, so
        // a workbench must be running when the first temporary project is built.
        if (NaturalTemporaryProject.shutdownMonitor == null) {
			NaturalTemporaryProject.shutdownMonitor = new ShutdownMonitor();
		}
	}
	
	/**
	 * Return naturalObject.
	 * 
	 * @return INaturalObject naturalObject.
	 */
	protected INaturalObject getNaturalObject() {
		return this.naturalObject;
	}
	/**
	 * Pushes the edited text into the object before it is uploaded or compiled. Resources match
	 * neither branch, so for them the object's current contents go to the server unchanged.
	 */
	private void updateSource(String source) {
	    if (getNaturalObject() instanceof INaturalSource) {
            ((INaturalSource)getNaturalObject()).setSource(source);
        }
        else if (getNaturalObject() instanceof INaturalErrorMessage) {
            ((INaturalErrorMessage)getNaturalObject()).setSource(source);
        }
	}

	/**
	 * Return the shutdown state of the Workbench
	 * @return true if the shutdown state is set
	 */
	protected boolean getShutdownState() {
		// False until the first instance has created the monitor, and after that false until
		// preShutdown has run.
		return NaturalTemporaryProject.shutdownMonitor != null
				&& NaturalTemporaryProject.shutdownMonitor.getShutdownState();
	}
	
	/**
	 * Returns IFile for this object.
	 * @return IFile the IFile for this object
	 */
	protected IFile getFile() {
		return getNaturalObject().getFile();
	}
	
	/**
	 * Asks the object's library for the guard settings of the object's type. Any exception is
	 * swallowed and leaves null, which isSaveAllowed reads as "save not allowed".
	 */
	protected IPalTypeCmdGuard getCommandGuardInfo() {
		if (this.commandGuardInfo == null) { 
			try {
				this.commandGuardInfo = getNaturalObject().getNaturalLibrary()
						.getCommandGuardInfo(getNaturalObject().getType());
			} catch (Exception e) {			
				this.commandGuardInfo = null;
			}
		}
		
		return this.commandGuardInfo;
	}

	/**
	 * This class records whether the workbench is being shut down.
	 */
	protected static final class ShutdownMonitor implements IWorkbenchListener {
						
		/**
		 * Set once in preShutdown and never reset, so the state lasts for the rest of the session.
		 */
		private boolean shutdown = false;

		/**
		 * Create the shutdown monitor and register as workbench listener
		 */
		public ShutdownMonitor() {
			PlatformUI.getWorkbench().addWorkbenchListener(this);
		}

		/**
		 * @see org.eclipse.ui.IWorkbenchListener#postShutdown(org.eclipse.ui.IWorkbench)
		 */
		public void postShutdown(IWorkbench workbench) {
		}

		/**
		 * @see org.eclipse.ui.IWorkbenchListener#preShutdown(org.eclipse.ui.IWorkbench, boolean)
		 */
		public boolean preShutdown(IWorkbench workbench, boolean forced) {
			// Returning true lets the shutdown go on; from here on save runs inline and release
			// returns without scheduling a job.
			this.shutdown = true;
			return true;
		}

		/**
		 * Return the shutdown state of the Workbench
		 * @return true if the shutdown state is set
		 */
		public boolean getShutdownState() {
			return this.shutdown;
		}
		
		/**
		 * Deregister  as workbench listener
		 */
		public void dispose() {
			PlatformUI.getWorkbench().removeWorkbenchListener(this);			
		}
	}

	/**
	 * @see INaturalProject#lock(INaturalProjectConnection connection)
	 */
	protected boolean lock(INaturalProjectConnection connection) 
					throws ConnectionException, NaturalObjectException, 
							NaturalProjectException, IOException, PalResultException {
		// Used by the jobs to take the server lock back after they dropped it for a save or
		// compile.
		return getNaturalObject().lock(connection);
	}
	
	/**
	 * @see INaturalProject#unlock(INaturalProjectConnection connection)
	 */
	protected boolean unlock(INaturalProjectConnection connection) 
			throws ConnectionException, NaturalObjectException, 
					NaturalProjectException, IOException, PalResultException {
		return getNaturalObject().unlock(connection);
	}
	
	/**
	 * Returns true, if this object is locked by the Id given by
	 * the connection.
	 * @param connection connection
	 * @return true if object is locked
	 */
	protected boolean isLocked(INaturalProjectConnection connection) 
			throws ConnectionException, NaturalObjectException, 
					NaturalProjectException, IOException, PalResultException {
		return getNaturalObject().isLocked(connection);
	}
	
	/**
	 * Natural compile commands
	 */	
	protected enum ECommand {CHECK, STOW, CAT};
	
	/**
	 * A compile job.
	 */
	protected final class CompileJob extends Job {
		
		/**
		 * Edited text handed in by check, catalog or stow; updateSource writes it into the object
		 * just before the command runs.
		 */
		private String source;		
		private ECommand command;
		private String title;
		/**
		 * Set by copyCodeExist, either to a new object for the failing copy code or to a clone of
		 * the one the builder already holds; copyCodeCreateFile and copyCodeEdit then work on it.
		 */
		private INaturalObject naturalCopyCodeObject = null;
		/**
		 * Library the server reported as holding the copy code. It stays null for a fresh job when
		 * the lookup finds nothing or fails, and copyCodeOpen then falls back to plain markers.
		 */
		private IPalTypeLibId libIdCopyCode;
		/**
		 * System file of that library, used for the server lock and the download in copyCodeOpen.
		 */
		private IPalTypeSystemFile systemFileCopyCode;
	
		CompileJob(final String source, final String title, 
				final ECommand command) {			
			super(title);		
			setSource(source);
			this.command = command;
			this.title = title;
		}

		private void setSource(final String source) {
			this.source = source;
		}
		
		private String getSource() {
			return this.source;
		}
	
		/**
		 * Create failure markers on server errors and warnings.
		 * @param compileException the compile exception from server
		 */
		private void createMarkers(final PalCompileResultException compileException) {
			try {
				// Markers go on the parent object's file under the temporary marker id; any
				// failure is only logged, so the compile still ends normally.
				NaturalBuilderManager.getMarkerFromPalException(NaturalTemporaryProject.this.getNaturalObject(),
						  compileException, 
						  NaturalTemporaryProject.ERROR_TEMPORARYMARKER_ID);
			} catch (Exception e) {
				com.zallador.naturalone.natural.common.main.internal.NaturalLog.logError(e.getMessage(), e);
			}
		}

		private void runCommand(IProgressMonitor monitor) {
			// No work units are reported, only the task name, so the progress shows activity
			// without a percentage.
			monitor.beginTask(title + " in progress...", 0);
			try {
				performCompileCommand();
			} finally {
				monitor.done();
			}		
		}
		/**
		 * Always returns OK, even when the command failed; failures are reported through the log,
		 * error dialogs or markers instead.
		 */
		public IStatus run(IProgressMonitor monitor) {
			try {
				NaturalTemporaryProject.lock.acquire();
				runCommand(monitor);
				return Status.OK_STATUS;
			} finally {
				NaturalTemporaryProject.lock.release();
			}
		}

		/**
		 * The function performs the command on the Natural server.
		 * @return a flag to indicate, if compile passes or fails
		 */
		boolean performCompileCommand() {
			// Stays false unless the command dispatch finishes without an exception. An object
			// that is not an INaturalSource runs no command yet still reports true.
			boolean success = false;
			INaturalProjectConnection connection;
			try {
				// If no connection can be obtained, the method returns false without contacting
				// the server.
				connection = NaturalTemporaryProject.this.getNaturalObject()
													.getNaturalProject().getConnection();
			} catch (ConnectionException e) {
				NaturalLog.logError(e);
				return success;
			}
	
			try {
				connection.connect();
				
				// True only when this run dropped a lock the connection held, so the finally block
				// relocks exactly in that case.
				boolean isLockPossible = false;
				try {
					// a check does not unlock the object
					if (command != ECommand.CHECK && isLocked(connection)) {						
						unlock(connection);						
						isLockPossible = true;
					}	
					// The source is pushed and old server markers are cleared before the command,
					// so the markers left afterwards come only from this run.
					updateSource(getSource());			
					removeMarkers();
					if (command == ECommand.CHECK)  {
						if (NaturalTemporaryProject.this.getNaturalObject() instanceof INaturalSource) {
			 				((INaturalSource )NaturalTemporaryProject.this.getNaturalObject()).check(connection, true);
						}
					} else if (command == ECommand.STOW) {
						if (NaturalTemporaryProject.this.getNaturalObject() instanceof INaturalSource) {
			 				((INaturalSource )NaturalTemporaryProject.this.getNaturalObject()).stow(connection, true);
						}
					} else if (command == ECommand.CAT) {
						if (NaturalTemporaryProject.this.getNaturalObject() instanceof INaturalSource) {
			 				((INaturalSource )NaturalTemporaryProject.this.getNaturalObject()).catalog(connection, true);
						}
					}
					success = true;
				} catch (NaturalProjectException | NaturalObjectException | IOException e) {
					NaturalLog.logError(e);
				} catch(PalCompileResultException e) {	
				// A compile error flagged as copy code opens that copy code in an editor instead
				// of marking the parent file. The cast relies on the compile commands above
				// running only for INaturalSource objects. success stays false here.
				if (e.getType() == 0x80 /* COPYCODE */) {
					copyCodeOpen(connection, (INaturalSource) NaturalTemporaryProject.this.getNaturalObject(), e);
				} else createMarkers(e);				
				} catch (PalResultException e) {
					// Other server errors are shown in a dialog titled with the type description
					// and object name; success stays false.
					FeedBack.displayError(NaturalTemporaryProject.this.getNaturalObject().getType().getDesc() 
						+ " " + NaturalTemporaryProject.this.getNaturalObject().getName(),
						e.getShortText());
				} finally {
					try {
						// Relock errors are reported like command errors, but they never change
						// success.
						if (isLockPossible) {
						    try {
						        NaturalTemporaryProject.this.lock(connection);
						    }
						    catch (NaturalProjectException | NaturalObjectException | IOException  e) {
						        NaturalLog.logError(e);							            
						    }
						    catch (PalResultException e)
						    {
						        FeedBack.displayError(NaturalTemporaryProject.this.getNaturalObject().getType().getDesc() 
									+ " " + NaturalTemporaryProject.this.getNaturalObject().getName(),
									e.getShortText());
						    }							
						}				
					}
					finally {
						// The disconnect sits in an inner finally, so it runs even when relocking
						// throws.
						connection.disconnect();
						// Inform builder, that run was finished
						INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(NaturalTemporaryProject.this.getNaturalObject().getNaturalProject());
						if (naturalBuilder!=null)
						{

							// Lookup key for the builder. For types with long names a non-empty
							// long name is used, otherwise the short name; the result is
							// upper-cased, with '~' added for long-name types. Example: long name
							// "calcTax" gives "CALCTAX~"; a type without long names and name
							// "prog1" gives "PROG1". The cast assumes long-name types are sources.
							String objectName = NaturalTemporaryProject.this.getNaturalObject().getType().hasLongName() 
									&& ((INaturalSource)(NaturalTemporaryProject.this.getNaturalObject())).getLongName().length() > 0
									? ((INaturalSource)(NaturalTemporaryProject.this.getNaturalObject())).getLongName()
									: NaturalTemporaryProject.this.getNaturalObject().getName();
							INaturalObject natObject = naturalBuilder.getNaturalBuilderManager().getNaturalObject(
									NaturalTemporaryProject.this.getNaturalObject().getNaturalLibrary(),									
									objectName.toUpperCase() + 
											(NaturalTemporaryProject.this.getNaturalObject().getType().hasLongName() ? '~' : ""),
									NaturalTemporaryProject.this.getNaturalObject().getType());
							// Only an object the builder already knows is handed to the
							// processed-files manager and announced to the finished listeners.
							if (natObject!=null)
							{
								naturalBuilder.getNaturalBuilderManager().getProcessedFilesManager().listen(natObject);
								naturalBuilder.callBuilderFinishedListeners();	
							}
						}		
					}
				}
			} catch (ConnectionException e) {
				// A failed connect is only logged and the method returns false.
				NaturalLog.logError(e);
			}
			
			return success;
		}

		 /**
		  * Finds the library that holds the copy code named in the compile error. If the builder
		  * does not know it yet, the copy code is locked and downloaded into the workspace. Either
		  * way it is then opened in an editor with the error shown. The connection serves as the
		  * server here.
		  */
		 private void copyCodeOpen(INaturalServer naturalServer, INaturalSource naturalSourceParent,
				 PalCompileResultException compileResultException) {
			 IDownloadResult downloadResult;
			 try {
				String copyCode = compileResultException.getObject();

				copyCodeSetEnvironment(copyCode, naturalServer, naturalSourceParent);
				// With no library found, the error is shown as markers on the parent instead.
				if (libIdCopyCode == null) {
					createMarkers(compileResultException);
					return;
				}

				// Only copy code the builder does not know is locked on the server and downloaded;
				// a known one is reused as it stands.
				if (copyCodeExist(copyCode) == false) {
					naturalServer.lock(systemFileCopyCode, libIdCopyCode.getLibrary(),
									 copyCode, 1, 0x80);
					IFileProperties properties = new ObjectProperties.Builder(copyCode, 0x80).build();			
					downloadResult = naturalServer.downloadSource(
							 null, systemFileCopyCode, libIdCopyCode.getLibrary(), properties,
							 EnumSet.of(EDownLoadOption.NONE));
					copyCodeCreateFile(downloadResult);
				}
				
				// The editor is opened for both new and already known copy code.
				copyCodeEdit(compileResultException);
			 } catch (IOException | PalResultException e) {
					NaturalLog.logError(e);
			 }
		 }

		/**
		 * Starts from the parent's library, database id and file number, logs on to that library
		 * and asks the server which library holds a source of the copy code's name. If no system
		 * file is found for that library, one is built from the starting database id and file
		 * number. Errors are only logged, so for a fresh job libIdCopyCode may stay null.
		 */
		private void copyCodeSetEnvironment(String copyCode, 
				INaturalServer naturalServer, INaturalSource naturalSourceParent) {
			String library = naturalSourceParent.getNaturalLibrary().getName();
			int dbid = naturalSourceParent.getNaturalLibrary().getDatabaseID();
			int fnr = naturalSourceParent.getNaturalLibrary().getFileNumber();
			try {
				systemFileCopyCode = naturalServer.getPalTypeSystemFile(library, 
						dbid, fnr, false);
				IPalTypeLibId libId = PalTypeLibIdFactory.newInstance(
						systemFileCopyCode.getDatabaseId(), 
						systemFileCopyCode.getFileNumber(), 
						library, systemFileCopyCode.getPassword(),
						 systemFileCopyCode.getCipher());
				naturalServer.logon(libId.getLibrary());
				libIdCopyCode = naturalServer.getLibraryOfObject(libId, copyCode, 
						EnumSet.of(EObjectKind.SOURCE));
				if (libIdCopyCode != null) {
					systemFileCopyCode = naturalServer.getPalTypeSystemFile(libIdCopyCode.getLibrary(),
							libIdCopyCode.getDatabaseId(), libIdCopyCode.getFileNumber(), false);
					if (systemFileCopyCode == null) {
						systemFileCopyCode = PalTypeSystemFileFactory.newInstance(
						libId.getDatabaseId(), libId.getFileNumber(), 3);
					}
				}
			} catch (IOException | PalResultException e) {
				NaturalLog.logError(e);
			}
			
		}

		/**
		 * Always builds a new object for the copy code in the parent's project and the library
		 * that was found. If the project's builder already holds an object with that name and
		 * copy-code type, that object is cloned and the method returns true. It returns false when
		 * there is no builder, no stored object, or an error.
		 */
		private boolean copyCodeExist(String copyCodeName) {
			boolean exists = false;
        	INaturalProject naturalProject = NaturalTemporaryProject.this.naturalObject.getNaturalProject();
        	ENaturalObjectType currentType = NaturalObjectTypes.getTypeByPalType(0x80);
        	try {
	        	naturalCopyCodeObject = NaturalObject.create(naturalProject,
	        		libIdCopyCode.getLibrary(), copyCodeName,  currentType);
	        	naturalCopyCodeObject.setFileName(copyCodeName);

	        	INaturalBuilder currentNaturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
				if (currentNaturalBuilder != null) {
					INaturalObject storedNaturalObject = currentNaturalBuilder.getNaturalObjectByName( 
						naturalCopyCodeObject.getNaturalLibrary(), copyCodeName, currentType);
					if (storedNaturalObject != null) {
						naturalCopyCodeObject = storedNaturalObject.clone();
						exists = true;
					}
				}
        	} catch (NaturalLibraryException | NaturalObjectException e) {
				NaturalLog.logError(e);
			}
			return exists;
		}

		/**
		 * Fills the new copy-code object with the downloaded lines and header settings, including
		 * the server's line increment and '!' as substitution character, then saves it to the
		 * workspace; a failed save is only logged.
		 */
		private void copyCodeCreateFile(final IDownloadResult downloadResult) {
			INaturalSource naturalSource = (INaturalSource) naturalCopyCodeObject;

			naturalSource.setSourceLines(downloadResult.getSource());
			INaturalSourceHeaderData headerData = naturalSource.getHeaderData();
			headerData.setCodepage("");
			headerData.setLineIncrement(downloadResult.getLineIncrement());
			headerData.setSubstitutionChar('!');
			try {
				naturalCopyCodeObject.save(true);			
			} catch (NaturalObjectException | IOException | CoreException e) {
				NaturalLog.logError(e);
			}
		}

		/**
		 * Opening editors must happen on the SWT display thread, so this runs there with syncExec.
		 * The job thread waits for it and keeps the static lock meanwhile.
		 */
		private void copyCodeEdit(final PalCompileResultException compileResultException) {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				
				public void run() {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    				IEditorPart editor;
    				try {
    					// Opens the copy-code file in the active page and activates it, then hands
    					// the editor, the object and the compile result to NaturalServerError for
    					// display.
    					editor = IDE.openEditor(page, naturalCopyCodeObject.getFile(), true);
					    try {
							NaturalServerError.displayInSourceEditor(editor, naturalCopyCodeObject, compileResultException);
					    } 
					    catch (Exception e) {
					        NaturalLog.logError(e.getMessage(), e);
					    }
    				} catch (PartInitException e) {
    					NaturalLog.logError(e);
    				}
            
				}
			});
		}
	}
	
	/**
	 * A save job. 
	 */
	private final class SaveJob extends Job {

		/**
		 * Text to push before the upload.
		 */
		private String source = null;

		SaveJob(final String source, final String title) { 
			super(title);
			setSource(source);
		}

		private void setSource(final String source) {
			this.source = source;
		}
		
		private String getSource() {
			return this.source;
		}
				
		private void runCommand(IProgressMonitor monitor) {
			monitor.beginTask("Save in progress...", 0);
			try {
				save();		 
			} finally {
				monitor.done();
			}		
		}

		/**
		 * Same locking scheme as CompileJob.run: one save, compile or release job at a time, and
		 * always an OK status.
		 */
		public IStatus run(IProgressMonitor monitor) {
			try {
				NaturalTemporaryProject.lock.acquire();
				runCommand(monitor);
				return Status.OK_STATUS;
			} finally {
				NaturalTemporaryProject.lock.release();
			}
		}

		/**
		 * Saves the object on the server. It is also called directly,
		 * outside the Job framework, while the workbench is shutting down.
		 */
		public void save() {

            // If no connection can be obtained, nothing is saved and the failure is only logged.
            INaturalProjectConnection connection;
            try {
                connection = NaturalTemporaryProject.this.getNaturalObject().getNaturalProject().getConnection();
            } catch (ConnectionException e) {
                com.zallador.naturalone.natural.common.main.internal.NaturalLog.logError(e);
                return;
            }
		    
			try {
				connection.connect();
				
				boolean isLockPossible = false;
				try {
		             // Unlike a check, a save always drops a lock held by this connection before
		             // the upload and takes it back in the finally block.
		             if (isLocked(connection)) 
		             {
		                 unlock(connection);                         
		                 isLockPossible = true;
		             }
	                 // The source is written into the object first so that upload sends the edited
	                 // text.
	                 updateSource(getSource());
			         NaturalTemporaryProject.this.getNaturalObject().upload(connection);
				} catch (NaturalProjectException | NaturalObjectException | IOException e) {
					NaturalLog.logError(e); 			
				} catch (PalResultException e) {
					FeedBack.displayError(NaturalTemporaryProject.this.getNaturalObject().getType().getDesc() 
							+ " " + NaturalTemporaryProject.this.getNaturalObject().getName(),
							e.getShortText());
				} finally {
					try {
						if (isLockPossible) {
							try {
							    NaturalTemporaryProject.this.getNaturalObject().lock(connection);
							}
							catch (NaturalObjectException | NaturalProjectException  | IOException e) {
							    NaturalLog.logError(e);							            
							}
							catch (PalResultException e)
							{
							    FeedBack.displayError(NaturalTemporaryProject.this.getNaturalObject().getType().getDesc() 
										+ " " + NaturalTemporaryProject.this.getNaturalObject().getName(),
										e.getShortText());
							}
						}				
					} finally {
						// Only copy code has its server markers cleared after a save; other types
						// keep theirs until their next compile.
						if (NaturalTemporaryProject.this.getNaturalObject().getType() == ENaturalObjectType.COPYCODE) {
		        			removeMarkers();
						}
						// Disconnects only after the relock and marker cleanup, and even when
						// those throw.
						connection.disconnect();
					}
				}	                
			} catch (ConnectionException e) {
				NaturalLog.logError(e);
			}
		}			
	}
	
	/**
	 * A release job.	
	 */
	private final class ReleaseJob extends Job {

		ReleaseJob(INaturalObject naturalObject, final String title) {
			super(title);
		}
		
		/**
		 * Does nothing during shutdown. Deletes the object's file if it still exists, then walks
		 * up through empty folders deleting them. If the walk reaches the project, the project is
		 * deleted when none of its libraries holds objects. Example: for project/LIB/SRC/X, X is
		 * removed, SRC and then LIB if they are empty, and finally the project if every library is
		 * empty.
		 */
		private void handleFolderDelete() throws CoreException {
			if (NaturalTemporaryProject.this.getShutdownState()) return;
			// delete just existent workspace files
			IFile file = NaturalTemporaryProject.this.getNaturalObject().getFile();
			if (file != null) {	
				if (file.exists()) {
					NaturalLog.logInfo("Delete temporary object: " + file.getFullPath().toOSString());
					file.delete(true, false, null);
				}
			}
			// Delete folders which are empty except project folder.
			IContainer parent = file.getParent();
			while (parent instanceof IFolder) {
				try {
					if (parent.exists()) {
						// A non-empty folder stops the walk; parent is then a folder, so the
						// project check below returns early.
						if (parent.members().length > 0) break;
						parent.delete(true, null);
					}
				} finally {
					// Moving up in finally also skips folders that no longer exist, and it still
					// moves up when a delete throws.
					parent = parent.getParent();
				}
			}
			if (!(parent instanceof IProject) || !parent.exists()) return;
			// delete the project if no library contains objects
			boolean objectsFound = false;
			// The project is kept as long as any one library still lists an object.
			for (INaturalLibrary naturalLibrary : 
						NaturalTemporaryProject.this.naturalObject.getNaturalProject().getNaturalLibraries())
			{
				if (naturalLibrary.getNaturalObjects().length > 0) 
					{objectsFound = true; break;}
			} 
			if (objectsFound == false) parent.delete(true, null);
		}
		
		/**
		 * Members of a closed project cannot be reached through the workspace API, so the
		 * directory is removed on disk with java.io before the project is deleted from the
		 * workspace.
		 */
		private void handleDeleteClosedProject() throws CoreException
		{
			IProject project = NaturalTemporaryProject.this.getNaturalObject().getNaturalProject().getProject();
			if (project.exists() && project.isOpen() == false) {
				deleteFullPath(new File(project.getLocation().toOSString()));
				project.delete(true, null);
			}
		}
		/**
		 * Recursive delete, children first, since File.delete removes only empty directories; the
		 * boolean results are ignored.
		 */
		private void deleteFullPath(File f)
		{
			if (f.isDirectory() == false) {
				f.delete();
				return;
			}
			for (File c : f.listFiles())
				deleteFullPath(c);
			f.delete();		 
		}
			
		private void runCommand(IProgressMonitor monitor) {
			monitor.beginTask("Release in progress...", 0);
			// read-only objects are not unlocked on the server, only the workspace is cleaned up
			if (NaturalTemporaryProject.this.getFile() != null	&&
				NaturalTemporaryProject.this.getFile().isReadOnly()) {
				// The workspace cleanup also runs for read-only files, only the server unlock is
				// skipped.
				try {
					IProject project = NaturalTemporaryProject.this.getNaturalObject()
													.getNaturalProject().getProject();
					if (project.exists()) {
						if (project.isOpen()) handleFolderDelete();
						else handleDeleteClosedProject();
					}
				} catch (CoreException e) {
					NaturalLog.logError(e);
				}
				return;
			}
			
			// Otherwise the job connects, drops the lock if this connection holds it and
			// disconnects. The workspace cleanup runs in the finally even when the unlock fails;
			// if the connection cannot be obtained or opened, no cleanup happens.
			INaturalProjectConnection connection;
			try {
				connection = NaturalTemporaryProject.this.getNaturalObject()
													.getNaturalProject().getConnection();
			
				connection.connect();
			
				try {
					if (NaturalTemporaryProject.this.isLocked(connection)) {
						NaturalTemporaryProject.this.unlock(connection);
					}
				} catch (NaturalProjectException | NaturalObjectException | IOException e) {
					NaturalLog.logError(e);
				} catch (PalResultException e) {
					FeedBack.displayError(NaturalTemporaryProject.this.getNaturalObject().getType().getDesc() 
						+ " " + NaturalTemporaryProject.this.getNaturalObject().getName(),
						e.getShortText());
				} finally {
					connection.disconnect();				
					try {
						IProject project = NaturalTemporaryProject.this.getNaturalObject()
													.getNaturalProject().getProject();
						// A project that no longer exists needs no cleanup.
						if (!project.exists()) return;
						if (project.isOpen()) handleFolderDelete();
						else handleDeleteClosedProject();
					} catch (CoreException e) {
						NaturalLog.logError(e);
					}
				}
			} catch (ConnectionException e) {
				NaturalLog.logError(e);
			}
		}

		/**
		 * Same locking scheme as the other jobs.
		 */
		public IStatus run(IProgressMonitor monitor) {
			try {
				NaturalTemporaryProject.lock.acquire();
				runCommand(monitor);
				return Status.OK_STATUS;
			} finally {
				NaturalTemporaryProject.lock.release();
			}
		}
	}

	/**
	 * Remove the server markers of the object's file.
	 */
	private void removeMarkers() {
		try {
			// Removes markers of the temporary type and its subtypes, only on this file
			// (DEPTH_ZERO); a missing file is skipped and errors are only logged.
			IFile file = getNaturalObject().getFile();
			if (file != null && file.exists()) 
				file.deleteMarkers(
						NaturalTemporaryProject.ERROR_TEMPORARYMARKER_ID, 
						true, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
            com.zallador.naturalone.natural.common.main.internal.NaturalLog.logError(e.getMessage(), e);
		}
	}
	
	/**
	 *  Create a temporary project for the given Natural source. 
	 *  The temporary project is used for check, stow, catalog
	 *  object save and release.
	 * @param naturalSource the natural source file
	 * @return the temporary project
	 */
	public static NaturalTemporaryProject create(final INaturalSource naturalSource) {
				
		// Returns null for a null source or a project that is not temporary, so callers must
		// check. Each instance counts as one reference and should be paired with one release.
		if (naturalSource == null || naturalSource.getNaturalProject().isTemporary() == false) {
			return null;
		}
		
		return new NaturalTemporaryProject(naturalSource);
	}
	
	/**
     *  Create a temporary project for the given Natural error message. 
     *  The temporary project is used for check, stow, catalog
     *  object save and release.
     * @param naturalErrorMessage the natural error message
     * @return the temporary project
     */
	public static NaturalTemporaryProject create(final INaturalErrorMessage naturalErrorMessage) {
				
		// Same rule as for sources: null input or a non-temporary project gives null.
		if (naturalErrorMessage == null || naturalErrorMessage.getNaturalProject().isTemporary() == false) {
			return null;
		}
		
		return new NaturalTemporaryProject(naturalErrorMessage);
	}	
	
    /**
     *  Create a temporary project for the given Natural resource. 
     *  The temporary project is used for check, stow, catalog
     *  object save and release.
     * @param naturalResource the natural resource
     * @return the temporary project
     */

	public static NaturalTemporaryProject create(final INaturalResource naturalResource) {
		
		// Same rule for resources; a new instance again adds one reference to the file.
		if (naturalResource == null || naturalResource.getNaturalProject().isTemporary() == false) {
			return null;
		}
		return new NaturalTemporaryProject(naturalResource);
	}

	/**
	 * Releases the cached contents of the object and saves it on the server.
	 */
	public void save() {
	    // The object's cached text or contents are released first, and then save(String) is called
	    // with an empty string.
	    if (getNaturalObject() instanceof INaturalSource) {
	        ((INaturalSource)naturalObject).releaseSource();	        
		}
        else if (getNaturalObject() instanceof INaturalErrorMessage) {
            ((INaturalErrorMessage)naturalObject).releaseSource();            
        }
        else if (getNaturalObject() instanceof INaturalResource) {
            ((INaturalResource)naturalObject).releaseContents();            
        }
	    save("");
	}
	/**
	 * Creates and executes a job which will do a save on the server. The save
	 * could be executed directly if the shutdown flag set, which means that the
	 * workbench should be shutdown.
	 * @param source source of the edited file.
	 */
	public void save(final String source) {

		// During shutdown the save runs at once in the calling thread without the static lock;
		// otherwise it is scheduled as a user job, which shows progress to the user.
		SaveJob saveJob = new SaveJob(source, "Save Object on server");
		if (getShutdownState()) {
			saveJob.save();
		} else {			 
			saveJob.setUser(true);
			saveJob.schedule();	
		}
	}

	/**
	 * Creates and executes a check job which will do a check on the server.
	 * @param source source of the edited file.
	 */
	public void check(final String source) {
		// Runs later as a job that is not marked as a user job; results appear only as markers,
		// dialogs or log entries.
		final CompileJob compileJob = new CompileJob(source, "Check Object on server", ECommand.CHECK);
		compileJob.schedule();
	}

	/**
	 * Creates and executes a cat job which will do a cat on the server.
	 * @param source source of the edited file.
	 */
	public void catalog(final String source) {
		// Same as check, but the job catalogs the object.
		final CompileJob compileJob = new CompileJob(source, "Catalog Object on server", ECommand.CAT);
		compileJob.schedule();
	}

	/**
	 * Performs a stow on the server.
	 * @param source source of the edited file.
	 * @return a flag to indicate, if stow passes or fails
	 */
	public boolean stow(final String source) {
		// Runs in the caller's thread and returns performCompileCommand's result, without the
		// static lock used by the jobs.
		CompileJob stowJob = new CompileJob(source, "Stow Object on server", ECommand.STOW);
		return stowJob.performCompileCommand();			
	}

	/**
	 * Handle a release call only if it is the last open reference to the file.
	 * This is necessary to do not release objects which are still
	 * opened elsewhere.
	 */
	public void release() {
	    IFile ifile=this.getFile();
		if (ifile == null)
		{
			return;
		}
		
        // With no entry the count is taken as 0, so the release goes ahead. Example: count 1
        // becomes 0, the entry is removed and the job is scheduled; count 3 becomes 2 and the
        // method returns.
        Integer ref=this.refCounts.get(ifile);
        if (ref==null)
        {
            ref=new Integer(0);
        }
        else
        {
            ref=new Integer(ref.intValue()-1);
            if (ref.intValue()<=0)
            {
                this.refCounts.remove(ifile);
            }
            else
            {
                this.refCounts.put(ifile, ref);
            }
        }
        if (ref.intValue()>0)
        {
            return;
        }
		// During shutdown the counter is still updated, but no release job is scheduled.
		if (getShutdownState()) {
			return;
		}

		ReleaseJob releaseJob = new ReleaseJob(getNaturalObject(), "Release Object on server");
		releaseJob.setUser(true);
		// The job starts after a 250 ms delay.
		releaseJob.schedule(250);
	}
	
	/**
	 * Returns true, if it is allowed to save changes to the this source.
	 * The server checks from guarding list, that it is allowed to save this Natural source.
	 * @return true if allowed
	 */
	public boolean isSaveAllowed() {
	
		// No guard information, because it is not available or the fetch failed, means saving is
		// not allowed.
		if (this.getCommandGuardInfo() == null) 
			return  false;

		return this.getCommandGuardInfo().isSaveAllowed();	
	}
}
