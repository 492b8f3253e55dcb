package com.zallador.naturalone.natural.ide.attach.external;

import com.zallador.natural.devenv.services.attach.BQueue;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.pal.EDasRecordKind;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * The listener puts dbga records for added or removed breakpoints into the queue
 */
public class DebugAttachBreakpointListener implements IBreakpointListener {
    /** The attached project */
    private INaturalProject      project;
    /** the queue to write to */
    private BQueue<IPalTypeDbgaRecord> queue;

    /**
     * Creates an instance of <Code>DebugAttachBreakpointListener</Code>
     * 
     * @param project  the attached project
     * @param inqueue  the queue to write to
     */
    public DebugAttachBreakpointListener(INaturalProject project, BQueue<IPalTypeDbgaRecord> inqueue) {
        // The queue is shared with the DebugAttach installed in DebugAttachUtil.start, and records
        // put here go to that attach.
        this.project = project;
        this.queue   = inqueue;
    }

    /**
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointAdded(org.eclipse.debug.core.model.IBreakpoint)
     */
    @Override
    public void breakpointAdded(IBreakpoint breakpoint) {
        createBreakPointDebugRecords(breakpoint, EDasRecordKind.ADD);
    }

    /**
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(org.eclipse.debug.core.model.IBreakpoint,
     *      org.eclipse.core.resources.IMarkerDelta)
     */
    @Override
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
        createBreakPointDebugRecords(breakpoint, EDasRecordKind.REMOVE);
    }

    /**
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointChanged(org.eclipse.debug.core.model.IBreakpoint,
     *      org.eclipse.core.resources.IMarkerDelta)
     */
    @Override
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
    }

    /**
     * Creates BreakPointDebugRecords for a given Breakpoint
     * Puts the records in a queue
     * 
     * @param breakpoint the bp for which the records are created
     * @param kind the kind of the record
     */
    private void createBreakPointDebugRecords(IBreakpoint breakpoint, EDasRecordKind kind) {
        // The single breakpoint is wrapped in an array so the array-based record builder can be
        // reused.
        IBreakpoint[] breakpoints = {breakpoint};
        // No records come back for disabled or non-Natural breakpoints, so removing a disabled
        // breakpoint queues nothing. A source in a library with a private name yields two records.
        IPalTypeDbgaRecord[] dasRecords = DebugAttachUtil.getRelevantDbgaRecords(breakpoints, getNaturalProject(), kind)
                .toArray(new IPalTypeDbgaRecord[0]);
        for (IPalTypeDbgaRecord aDasRecord : dasRecords) {
            try {
                // put declares InterruptedException, so it can wait. If it is interrupted, that
                // record is dropped and the remaining records are still put.
                queue.put(aDasRecord);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return INaturalProject
     */
    private INaturalProject getNaturalProject() {
        return project;
    }
}
