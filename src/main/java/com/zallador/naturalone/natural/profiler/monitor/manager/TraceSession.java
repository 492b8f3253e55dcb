/*
 * Opens and closes one profiling trace session on a server connection. start fills the
 * connection's parameter map with the monitor session id, a hexadecimal event-filter mask, a
 * rich-gui flag and, for a non-empty session id, server-specific profiling parameters. It then
 * connects and stores a session id taken from the connection. stop can first print the LASTMSG
 * records to the "Natural Execution" console, then closes the connection, while disconnect only
 * disconnects. start must run first, because it sets the serverAccess field that stop and
 * disconnect use.
 */
package com.zallador.naturalone.natural.profiler.monitor.manager;

import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;
import com.zallador.naturalone.natural.common.marker.internal.LastMsgProcessor;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsg;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgCallBack;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/**
 * Implements the ITraceSession interface which provides the access to
 * the trace session handling.
 */
public class TraceSession implements ITraceSession {

    /**
     * Fixed parameter string used for servers whose session id lacks the "OSSERVER-" prefix; it
     * ignores the flags argument.
     */
    private static final String MF_PROFILING_PARMS          = "RDC=(ON,SIZE=2,EXIT=NATRDC1)"; //$NON-NLS-1$
    /**
     * The %d takes the flags int, so flags 64 gives "RDCSIZE=2 PROFILER=(FLAGS=64)".
     */
    private static final String OS_PROFILING_PARMS          = "RDCSIZE=2 PROFILER=(FLAGS=%d)";   //$NON-NLS-1$
    
    /**
     * Null until start has connected, so getSessionId returns null before then.
     */
    private String traceSessionID;

    private IServerAccess serverAccess;
    
    /**
     * Perform LASTMSG retrieval.
     * @param naturalProject the selected natural project.
     */
    private void performLastMsg(INaturalProject naturalProject){
        // The project is set on the shared processor before getLastMsg, so the callback already
        // has it when records arrive.
        ILastMsgCallBack lastMsgCallBack = LastMsgProcessor.getInstance();
        
        ((LastMsgProcessor)lastMsgCallBack).setNaturalProject(naturalProject);
        
        // Needs the connection still open, which is why stop calls this before close.
        ILastMsg lastMsg = serverAccess.getConnection().getLastMsg(lastMsgCallBack);
        INaturalCommonConsole fExecutionconsole = NaturalCommonConsole.getConsole("Natural Execution"); //$NON-NLS-1$
        // Each console line gets a timestamp prefix from showDataTime.
        fExecutionconsole.messageOut(showDataTime());
        fExecutionconsole.messageOutLn("Retrieve LASTMSG..."); //$NON-NLS-1$        
        for (ILastMsgRecord record : lastMsg.getErros()) {
            fExecutionconsole.messageOut(showDataTime());
            fExecutionconsole.messageOutLn(record.toString());
        }
        fExecutionconsole.messageOut(showDataTime());
        fExecutionconsole.messageOutLn("...finished"); //$NON-NLS-1$
    }

    /**
     * Builds a fresh formatter on each call and returns the local time plus a tab, for example
     * "[14:03:07.215]\t".
     */
    private String showDataTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("[HH:mm:ss.SSS]"); //$NON-NLS-1$
        String out = formatter.format(new Date()) + "\t"; //$NON-NLS-1$
        return out;
    }

    /**
     * Maps each event's bit number to a bit counted from the most significant end: bit 1 sets 1L
     * << 63 and gives "8000000000000000", and bit 4 sets 1L << 60 and gives "1000000000000000".
     */
    private String generateEventFilter(Set<EEventType> eventFilter) {
        long mask = 0;
        for (EEventType event : eventFilter){
            int bit = event.getBitNumber();
            // Events with a bit number of zero or less add nothing, and an empty set yields
            // "0000000000000000".
            if (bit > 0){
                // Subtraction binds tighter than the shift, so this reads as 1L << (64 - bit).
                mask |= 1L << 64 - bit; 
            }
        }
        // Always 16 uppercase hex digits with zero padding, so the full 64-bit mask is kept.
        String format = String.format("%016X", mask); //$NON-NLS-1$
        return format;
    }

    private void setSessionId(String s) {
        this.traceSessionID = s;
    }

    @Override
    public void start(IServerAccess serverAccess, final String monitorSessionId, Set<EEventType> serverFilter, final int flags) throws Exception {
        this.serverAccess = serverAccess;
        boolean isOpenSystemsServer = monitorSessionId.startsWith("OSSERVER-"); //$NON-NLS-1$
        
        // An empty id puts no session id entry into the map.
        if ((monitorSessionId != null) && !monitorSessionId.isEmpty()){
            serverAccess.getConnectionParameter().put("monitor session ID", monitorSessionId); //$NON-NLS-1$
        }
        
        String format = generateEventFilter(serverFilter);
        serverAccess.getConnectionParameter().put("monitor event filter", format);  //$NON-NLS-1$
        serverAccess.getConnectionParameter().put("rich gui", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        // The profiling parameters are only sent along with a session id, and flags only reach the
        // server in the open-systems form.
        if (!monitorSessionId.isEmpty())
            serverAccess.getConnectionParameter().put("internal session parameters", isOpenSystemsServer ? String.format(OS_PROFILING_PARMS, flags) : MF_PROFILING_PARMS); //$NON-NLS-1$
        // The parameter map must be complete before connect, because connect is handed the whole
        // map.
        serverAccess.getConnection().connect(serverAccess.getConnectionParameter());
        String sid = serverAccess.getConnection().getSessionId();
        // For open-systems servers the first nine characters of the connection's id are dropped
        // and the rest is parsed as a decimal long, then zero-padded to 16 digits, so a remainder
        // of "1234" becomes "0000000000001234". A non-numeric remainder throws
        // NumberFormatException out of start.
        setSessionId(isOpenSystemsServer ? String.format("%016d", Long.valueOf(sid.substring(9))) : sid); //$NON-NLS-1$
    }
    
    @Override
    public void start(IServerAccess serverAccess, final String monitorSessionId, Set<EEventType> serverFilter) throws Exception {
        // Passes flags 0, so an open-systems server gets "FLAGS=0".
        start(serverAccess, monitorSessionId, serverFilter, 0);
    }

    @Override
    public void stop(boolean isRetrieveLastmsg, Object natProject) {
        try {
            if (isRetrieveLastmsg) {
                // The cast requires natProject to be an INaturalProject when retrieval is asked
                // for.
                performLastMsg((INaturalProject)natProject);
            }
            serverAccess.getConnection().close();            
        } catch (Exception e) {
            // Checked failures from the LASTMSG retrieval or close are rethrown unchecked, since
            // the method declares no exceptions.
            throw new RuntimeException(e);
        }       
    }

    @Override
    public void disconnect() {
        try {
            serverAccess.getConnection().disconnect();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getSessionId() {
        return traceSessionID;
    }
    
}
