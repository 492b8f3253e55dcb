package com.zallador.naturalone.natural.databrowser;

import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;
import com.zallador.naturalone.natural.ide.dialogs.internal.SQLAuthenticationHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {
	/**
	 * If the plugin is going to be referenced from other plugins, the plugin id has to be accessible.
	 * This constants holds the plugin id.
	 */
	public final static String PLUGIN_ID = "com.zallador.naturalone.natural.databrowser"; //$NON-NLS-1$
	/**
	 * The uniq id of the registered content type.
	 * This id can be referenced in an other plugin to identify this content type. 
	 */
	public final static String templateContentTypeId = PLUGIN_ID + ".template";
	/**
	 * The filter extensions a filedialog has to use to accept only valid file types. 
	 */	
	public final static String[] FILTER_EXTENSIONS = { "*.ndbt" };//$NON-NLS-1$
	
	/**
	 * Set in start and cleared in stop, so getDefault returns null before the bundle starts and
	 * after it stops.
	 */
	private static Activator plugin;
	
	// icons which appear in some trees
	private static Image targetimg;
	private static Image sysfileimg;
	private static Image libimg;
	private static Image ddmimg;
	
	/**
	 * Evaluated when the class is initialised, so the workbench must already be running then.
	 * Shared workbench images belong to the workbench and must not be disposed.
	 */
	public static final Image errorImage = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJS_ERROR_TSK");
	public static final Image warningImage = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJS_WARN_TSK");
	
	//for tracing
	private static boolean doDebugging=false;
	private static String verifyDdmTraceOption="";
	private static INaturalCommonConsole console=null;
	
	/**
	 * Get the icon for the DDM node.
	 * @return Image
	 */
	public static Image getDdmimg() {
		// Created on the first request and reused by every later call. The plug-in id passed here
		// must equal PLUGIN_ID or the icon is not found.
		if (ddmimg==null) {
			ddmimg = imageDescriptorFromPlugin("com.zallador.naturalone.natural.databrowser","icons/src_d.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ddmimg;
	}

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public static Image getLibimg() {
		if (libimg==null) {
			libimg = imageDescriptorFromPlugin("com.zallador.naturalone.natural.databrowser","icons/closefolder.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return libimg;
	}
	
	public static Image getSysfileimg() {
		if (sysfileimg==null) {
			sysfileimg = imageDescriptorFromPlugin("com.zallador.naturalone.natural.databrowser","icons/actsysf.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sysfileimg;
	}
	
	public static Image getTargetimg() {
		if (targetimg==null) {
			targetimg = imageDescriptorFromPlugin("com.zallador.naturalone.natural.databrowser","icons/rmtenv.gif").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return targetimg;
	}

	/**
	 * writes the given debug message to an output stream.
	 * the output will be prefixed with the current time <br />
	 * format: <code>[&lt;time&gt;] &lt;debug message&gt;</code>
	 * <br />
	 * e.g.: <code>[10:59:01.235] hello world</code>
	 * 
	 * @param msg
	 */
	public static void debug(String msg) {
		// With debugging off the message is dropped and no console is created.
		if (doDebugging) {
			// The trace console is looked up once, on the first message written while debugging is
			// on.
			if (console==null) {
				console = NaturalCommonConsole.getConsole("DataBrowserTrace");
			}
			// A fresh formatter per call because SimpleDateFormat is not thread-safe.
			DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
			console.messageOutLn("[" + df.format(new Date()) + "] " + msg);
		}
	}
	
	/**
	 * @return Returns the doDebugging.
	 */
	public static boolean isDoDebugging() {
		return doDebugging;
	}
	/**
	 * @param doDebugging The doDebugging to set.
	 */
	public static void setDoDebugging(boolean doDebugging) {
		Activator.doDebugging = doDebugging;
	}
	
	/**
	 * Returns the option on how the receivingmap shall be verified against RDDM.
	 *  
	 * @return the verifyDdmTraceOption
	 */
	public static String getVerifyDdmTraceOption() {
		return verifyDdmTraceOption;
	}

	/**
	 * Sets the option on how the receivingmap shall be verified against RDDM.
	 *  
	 * @param verifyDdmTraceOption the verifyDdmTraceOption to set
	 */
	public static void setVerifyDdmTraceOption(String verifyDdmTraceOption) {
		Activator.verifyDdmTraceOption = verifyDdmTraceOption;
	}	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after the superclass start returns, so a start that throws leaves
		// getDefault unchanged.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Secured SQL authentications are removed while this is still the default instance, before
		// super.stop tears down the bundle.
		SQLAuthenticationHandler.removeSecuredSQLAuthentications();
		plugin = null;
		super.stop(context);
	}
}
