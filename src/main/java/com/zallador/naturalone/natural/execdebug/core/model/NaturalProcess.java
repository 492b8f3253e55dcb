/*
 * Represents a Natural debug session as an Eclipse RuntimeProcess around either a NaturalProxyJob
 * or an ordinary Process. For a proxy job the process registers itself, so the job can hand over
 * PAL transactions through setPalTransactions. That call fires a change event, letting the label,
 * built from the PAL properties, be shown anew. Termination is refused, and no streams proxy is
 * created for a proxy job.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.RuntimeProcess;

public class NaturalProcess extends RuntimeProcess implements INaturalProcess {
	/**
	 * Null until setPalTransactions runs, so getName and getPalProperties both handle null.
	 */
	private IPalTransactions palTransactions;
	/**
	 * Stays null until PAL properties are available; once set, getLabel always uses it.
	 */
	private String processName;

	private static final String JOB_NAME = "NDV session";
	private static final String TERMINATE_NOT_SUPPORTED = "Terminate is not supported for NaturalProcess";

	public static INaturalProcess create(ILaunch launch, Process process,
			String name) {
		return new NaturalProcess(launch, process, name);
	}

	private NaturalProcess(ILaunch launch, Process process, String name) {
		super(launch, process, name, null); 		
		palTransactions=null;
		processName=null;
		// Registering with the proxy job lets PAL transactions that arrive later reach this
		// process; those that arrived before are handed on at once, so this comes last.
		if (process instanceof NaturalProxyJob)
			 ((NaturalProxyJob)process).setNaturalProcess(this);
	}

	protected boolean isProxyJob() {
		return getSystemProcess() instanceof NaturalProxyJob;
	}

	protected NaturalProxyJob getProxyJob() {
		if( isProxyJob() )
			return (NaturalProxyJob)getSystemProcess();
		
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.RuntimeProcess#getLabel()
	 */
	public String getLabel() {
		// A proxy-job process always shows the PAL-based name; other processes use the inherited
		// label until a name has been cached.
		if (isProxyJob()||processName!=null){
			return getName();
		}
		else {
			return super.getLabel();
		}
	}

	/*
	 * Builds the session label from the PAL properties; it is cached once they are known.
	 */
	private String getName()
	{
		// Until properties exist, the bare job name is returned without caching, so a later call
		// can still build the full label. Example: session 7, Ndv 1, Nat 9, Pal 3 and webio 26
		// give "NDV session: 7 (Ndv1 Nat9 Pal3 Chi1a)"; webio 0 leaves out the Chi part.
		if (processName==null) {
			String buffer;
			
			IPalProperties palProperties=null;
			if (palTransactions!=null) palProperties=palTransactions.getPalProperties();
			if (palProperties!=null) {
				buffer=JOB_NAME+": "+palProperties.getNdvSessionId()+" (Ndv"+palProperties.getNdvVersion()+" Nat"+palProperties.getNatVersion()+" Pal"+palProperties.getPalVersion();
				int chimeraVersion=palProperties.getWebioVersion();
				if (chimeraVersion!=0){
					buffer=buffer+" Chi"+Integer.toHexString(chimeraVersion);
				}
				buffer=buffer+")";
				processName=buffer;
			}
			else {
				buffer=JOB_NAME;
			}
			return buffer;
		}
		return processName;
	}

	/**
	 * Always false, in line with terminate, which only throws.
	 */
	public synchronized boolean canTerminate() {
		return false;
	}

	public void terminate() throws DebugException {
		IStatus status = new Status(IStatus.ERROR, DebugPlugin.getUniqueIdentifier(), 5011, TERMINATE_NOT_SUPPORTED, null);
		throw new DebugException(status);
	}

	/**
	 * Return a StreamsProxy for the process, or null if not supported.
	 *
	 * @see org.eclipse.debug.core.model.RuntimeProcess#createStreamsProxy()
	 */
	protected IStreamsProxy createStreamsProxy()
	{
		// The proxy job returns null for every stream, so no proxy is built for it.
		if( isProxyJob() )
			return null;
		
		return super.createStreamsProxy();
	}

	/**
	 * The change event lets listeners re-read getLabel, which can now include the PAL details.
	 */
	public void setPalTransactions(IPalTransactions palTransactions) {
		this.palTransactions=palTransactions;
		fireChangeEvent();
	}

	public IPalProperties getPalProperties(){
		if(palTransactions == null){
			return null;
		}else{
			return palTransactions.getPalProperties();
		}
	}

}
