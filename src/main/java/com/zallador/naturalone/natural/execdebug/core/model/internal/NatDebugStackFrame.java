/*
 * Represents one frame of a suspended Natural program and translates between the server's
 * statement numbers and the lines of the workspace source. The server reports a statement number
 * such as 0030; dividing it by the source's line increment and adding the number of header lines
 * gives the editor line, and setInstructionPointer applies the reverse before it asks the server
 * to move execution. getNaturalObject finds the workspace source this mapping depends on and
 * downloads it when asked. Run control is delegated to the owning thread, and equality uses
 * thread, position and statement, so the workbench sees when a frame moves.
 */
package com.zallador.naturalone.natural.execdebug.core.model.internal;

import com.zallador.natural.devenv.services.runtimeproxy.NatDebugRequest;
import com.zallador.natural.devenv.services.runtimeproxyclient.NextStatementFrame;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * A frame of the Natural stack: an object, its library and the current line. The Natural line
 * (e.g. 0010) is shown as the line of the workspace source, behind its source header.
 */
public class NatDebugStackFrame extends NatDebugElement implements IStackFrame {

	private final NatDebugThread thread;
	/**
	 * Replaced after a successful set-next-statement, so object, library and line always reflect
	 * the latest server reply.
	 */
	private IPalTypeDbgStackFrame palStackFrame;
	/**
	 * Counted from the top, while the server's list puts the top frame last; see
	 * setInstructionPointer.
	 */
	private final int id;

	/**
	 * @param thread the thread of the frame
	 * @param palStackFrame the frame as the server reports it
	 * @param id the position of the frame, 0 for the top frame
	 */
	public NatDebugStackFrame(NatDebugThread thread, IPalTypeDbgStackFrame palStackFrame, int id) {
		super(thread.getDebugTarget());
		this.thread = thread;
		this.palStackFrame = palStackFrame;
		this.id = id;
	}

	public IPalTypeDbgStackFrame getPalStackFrame() {
		return palStackFrame;
	}

	public String getObject() {
		return palStackFrame.getObject();
	}

	public String getLibrary() {
		return palStackFrame.getLibrary();
	}

	public int getLine() {
		return palStackFrame.getLine();
	}

	public int getLevel() {
		return palStackFrame.getLevel();
	}

	/**
	 * Finds the project library with the given name as the server knows it: the library itself or
	 * the library whose private name it is.
	 */
	public static INaturalLibrary findOriginalLibrary(INaturalProject naturalProject, String libraryName) {
		if (naturalProject == null || libraryName == null) {
			return null;
		}
		// The plain library name is tried first, so a library with that name wins over one whose
		// private name matches.
		INaturalLibrary library = naturalProject.getNaturalLibrary(libraryName);
		if (library == null) {
			library = naturalProject.getNaturalLibraryByPrivateName(libraryName);
		}
		return library;
	}

	/**
	 * @param download true to download the source from the server when the project does not hold
	 *            it (once per file and session), or always when the thread asks for it
	 * @return the workspace object of the frame, or null if the project does not hold it
	 */
	public INaturalObject getNaturalObject(boolean download) {
		NatDebugTarget target = getNatDebugTarget();
		INaturalLibrary library = findOriginalLibrary(target.getNaturalProject(), getLibrary());
		if (library == null) {
			return null;
		}
		try {
			INaturalObject naturalObject = library.getNaturalObject(getObject(), ENaturalObjectType.ANYSOURCE);
			// Without download, or when the object exists and the thread does not ask for a fresh
			// copy, the first lookup result is returned as it is.
			if (download && (naturalObject == null || thread.isAlwaysDownload())) {
				INaturalObject source = naturalObject != null ? naturalObject
						: NaturalObject.create(target.getNaturalProject(), library, getObject(), getObjectType());
				IFile file = source.getFile();
				// A file already marked handled is not downloaded again, even when the thread asks
				// to always download; a null file is always attempted.
				if (file == null || !target.isFileHandled(file)) {
					INaturalProjectConnection connection = target.getConnection();
					// Connects on demand. If no connection can be made, nothing is downloaded, but
					// the file is still marked handled and is not tried again in this session.
					if (connection.isConnected() || connection.connect()) {
						source.download(connection, false, false);
					}
					target.fileHandled(source.getFile());
				}
				// Looked up again so the caller gets the object as the library holds it after the
				// download.
				naturalObject = library.getNaturalObject(getObject(), ENaturalObjectType.ANYSOURCE);
			}
			return naturalObject;
		}
		catch (NaturalLibraryException | NaturalObjectException | PalResultException | RuntimeException e) {
			NaturalLog.logError(e);
			return null;
		}
	}

	/** The object type of the frame's Natural type. */
	private ENaturalObjectType getObjectType() {
		// Maps the server's numeric type codes to object types; any code not listed, 0 included,
		// falls back to PROGRAM.
		switch (palStackFrame.getNatType()) {
		case 32:
			return ENaturalObjectType.SUBPROGRAM;
		case 128:
			return ENaturalObjectType.COPYCODE;
		case 256:
			return ENaturalObjectType.SUBROUTINE;
		case 512:
			return ENaturalObjectType.HELPROUTINE;
		default:
			return ENaturalObjectType.PROGRAM;
		}
	}

	/**
	 * @return the number of source header lines in front of the Natural source of the workspace
	 *         file
	 */
	public int getSourceHeaderOffset() {
		INaturalSourceHeaderData headerData = getHeaderData();
		return headerData == null ? 0 : headerData.getNumberOfLines();
	}

	private INaturalSourceHeaderData getHeaderData() {
		// Passes false so that reading the header never starts a download.
		INaturalObject naturalObject = getNaturalObject(false);
		return naturalObject instanceof INaturalSource ? ((INaturalSource) naturalObject).getHeaderData() : null;
	}

	private int getLineIncrement() {
		INaturalSourceHeaderData headerData = getHeaderData();
		// A missing header or a non-positive increment falls back to 10, which also keeps the
		// division in getLineNumber from dividing by zero.
		return headerData == null || headerData.getLineIncrement() <= 0 ? 10 : headerData.getLineIncrement();
	}

	/**
	 * Makes the given line of the workspace file the next statement to run.
	 *
	 * @param lineNumber the 1-based line of the workspace file
	 */
	@SuppressWarnings("unchecked")
	public void setInstructionPointer(int lineNumber) throws DebugException {
		NextStatementFrame frame = new NextStatementFrame(palStackFrame,
				(lineNumber - getSourceHeaderOffset()) * getLineIncrement());
		// The reply is read as the new frame list; the unchecked cast relies on this request
		// returning such a list.
		List<IPalTypeDbgStackFrame> frames = (List<IPalTypeDbgStackFrame>) getNatDebugTarget()
				.sendRequest(new NatDebugRequest(23), frame);
		if (frames != null && !frames.isEmpty()) {
			// The server's list has the top frame last, so the frame at position id is at index
			// size - 1 - id; with 3 frames, id 0 takes index 2.
			palStackFrame = frames.get(frames.size() - 1 - id);
			// the thread stops anew at the line, so the views and the editor's instruction pointer move there
			thread.suspended(DebugEvent.CLIENT_REQUEST);
		}
	}

	@Override
	public IThread getThread() {
		return thread;
	}

	@Override
	public IVariable[] getVariables() throws DebugException {
		try {
			return thread.getVariables(this);
		}
		catch (DebugException e) {
			throw e;
		}
		catch (Exception e) {
			// requestFailed always throws a DebugException, so the empty array only satisfies the
			// compiler.
			requestFailed(e.getMessage(), e);
			return new IVariable[0];
		}
	}

	@Override
	public boolean hasVariables() throws DebugException {
		// Always true, so the variables view always asks the thread for this frame's variables.
		return true;
	}

	@Override
	public int getLineNumber() throws DebugException {
		return getLine() / getLineIncrement() + getSourceHeaderOffset();
	}

	@Override
	public int getCharStart() throws DebugException {
		// -1 for both character positions tells the workbench to highlight by line number only.
		return -1;
	}

	@Override
	public int getCharEnd() throws DebugException {
		return -1;
	}

	@Override
	public String getName() throws DebugException {
		// The statement number is zero-padded to four digits, so 30 is shown as 0030.
		return getObject() + " [" + getLibrary() + "] " + String.format("%04d", getLine()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		return new IRegisterGroup[0];
	}

	@Override
	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}

	@Override
	public boolean canStepInto() {
		return thread.canStepInto();
	}

	@Override
	public boolean canStepOver() {
		return thread.canStepOver();
	}

	@Override
	public boolean canStepReturn() {
		return thread.canStepReturn();
	}

	@Override
	public boolean isStepping() {
		return thread.isStepping();
	}

	@Override
	public void stepInto() throws DebugException {
		thread.stepInto();
	}

	@Override
	public void stepOver() throws DebugException {
		thread.stepOver();
	}

	@Override
	public void stepReturn() throws DebugException {
		thread.stepReturn();
	}

	@Override
	public boolean canResume() {
		return thread.canResume();
	}

	@Override
	public boolean canSuspend() {
		return thread.canSuspend();
	}

	@Override
	public boolean isSuspended() {
		return thread.isSuspended();
	}

	@Override
	public void resume() throws DebugException {
		thread.resume();
	}

	@Override
	public void suspend() throws DebugException {
		thread.suspend();
	}

	@Override
	public boolean canTerminate() {
		return thread.canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return thread.isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		thread.terminate();
	}

	/**
	 * A frame equals another of the same thread and level at the same statement: the workbench keeps
	 * the source position of an equal frame, so a frame at another line is another frame.
	 */
	@Override
	public boolean equals(Object obj) {
		// The thread is compared by identity.
		return obj instanceof NatDebugStackFrame && ((NatDebugStackFrame) obj).thread == thread
				&& ((NatDebugStackFrame) obj).id == id && palStackFrame.equals1(((NatDebugStackFrame) obj).palStackFrame);
	}

	@Override
	public int hashCode() {
		// Only thread and id are hashed, so frames that differ only in statement share a hash
		// code, which stays consistent with equals.
		return thread.hashCode() * 31 + id;
	}
}
