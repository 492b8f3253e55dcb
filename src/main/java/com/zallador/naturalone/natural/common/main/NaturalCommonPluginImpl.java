/*
 * Eclipse UI plug-in activator that holds a shared instance, a registry of icon descriptors and,
 * while running, a set of workspace and builder listeners. start runs in a fixed order: publish
 * the instance, read the launch arguments for time stamp conflict logging, register builder and
 * resource listeners plus a save participant, then queue a full builder job on the UI thread for
 * each open project with the nature. stop clears the instance and removes the listeners. When all
 * three logging arguments are given, a dependencies listener waits for the named project's build,
 * then schedules TSLogFileJob, which compares, logs conflict markers, may update, and closes the
 * workbench.
 */
package com.zallador.naturalone.natural.common.main;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderServerOperationFinishedListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderJob;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderSaveParticipant;
import com.zallador.naturalone.natural.common.builder.processor.internal.CompareForUploadProcessor;
import com.zallador.naturalone.natural.common.builder.processor.internal.UpdateProcessor;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;
import com.zallador.naturalone.natural.common.tools.LogFile;
import com.zallador.naturalone.natural.pal.external.PalTrace;
import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Main class of the Natural Common plug-in.
 */
public class NaturalCommonPluginImpl extends AbstractUIPlugin {

    /**
     * Built on the first call to getPalClientIdentification and reused after that; null until
     * then.
     */
    private static IPalClientIdentification palClientIdentification;

	/**
	 * IMG_PATH.
	 */
	private static final String IMG_PATH = "icons/";
    /**
     * Created and registered with the workspace in start. stop removes it only when it is
     * non-null, so a start that returned early because there was no workspace or root leaves
     * nothing to remove.
     */
    private NaturalWorkspaceResourceChangedListener naturalWorkspaceResourceChangedListener = null;

    /**
     * Set in start only when time stamp logging is active. start clears it again when the named
     * project is missing. The listener unregisters itself after its first match, but this field
     * keeps pointing at it until stop.
     */
    private NaturalBuilderDependenciesFinishedLister naturalBuilderDependenciesFinishedListener = null;

	/**
	 * The shared instance of this plug-in.
	 */
	private static NaturalCommonPluginImpl plugin;

	/**
	 * Hashtable_extensionImages.
	 */
	private static Hashtable<String, String> extensionImages = null;

	/**
	 * String_pluginPath.
	 */
	private static String pluginPath = null;
	
	/**
	 * Whether time stamp conflict logging is active.
	 */
	private boolean tsLoggingIsActive = false;
	/**
	 * String_tsLoggingProject.
	 */
	private String tsLoggingProject = null;
	/**
	 * String_tsLoggingLogFile.
	 */
	private String tsLoggingLogFile = null;	
	/**
	 * String_tsLoggingCommand.
	 */
	private String tsLoggingCommand = null;	
	
	/**
	 * tsLoggingProjectParameterName.
	 */
	private static final String tsLoggingProjectParameterName = "natural.TSProject"; //$NON-NLS-1$
	/**
	 * tsLoggingLogFileparameterName.
	 */
	private static final String tsLoggingLogFileparameterName = "natural.TSLogFile"; //$NON-NLS-1$
	/**
	 * tsLoggingCommandParamterName.
	 */
	private static final String tsLoggingCommandParamterName = "natural.TSCommand"; //$NON-NLS-1$
	/**
	 * tsLoggingCompareCommand.
	 */
	private static final String tsLoggingCompareCommand = "Compare"; //$NON-NLS-1$
	/**
	 * tsLoggingUpdateCommand.
	 */
	private static final String tsLoggingUpdateCommand = "CompareAndUpdate"; //$NON-NLS-1$	
	/**
	 * tsLogging_InvalidCommand.
	 */
	private static final String tsLogging_InvalidCommand = 
		"Command '%s' is not a valid argument for parameter " + tsLoggingCommandParamterName + "; use either '" + tsLoggingCompareCommand + "' or '" + tsLoggingUpdateCommand + "'."; //$NON-NLS-1$
	/**
	 * tsLogging_InvalidPath.
	 */
	private static final String tsLogging_InvalidPath = 
		"Path '%s' does not exist; the log file specified with parameter " + tsLoggingLogFileparameterName + " must be located in an existing directory."; //$NON-NLS-1$
	/**
	 * tsLogging_InvalidProject.
	 */
	private static final String tsLogging_InvalidProject = 
		"Project '%s' does not exist in workspace; specify an existing project for parameter " + tsLoggingProjectParameterName + "."; //$NON-NLS-1$
	/**
	 * tsLogging_ParameterMissing.
	 */
	private static final String tsLogging_ParameterMissing = 
		"Time stamp conflict logging was not activated because of missing parameters."; //$NON-NLS-1$	
	
	/**
	 * getExtensionImages.
	 * 
	 * @return Hashtable
	 */
	private static synchronized Hashtable<String, String> getExtensionImages() {
		// Built once, on first use. The method is synchronized, so two callers cannot both see
		// null and each build a table. Keys are upper-case three-character file extensions and
		// values are image registry keys: "NSP" yields NATIMG_NATOBJSRCP, which
		// initializeImageRegistry binds to src_p.gif. Hashtable.get is case-sensitive, so "nsp"
		// finds nothing.
		if (extensionImages == null) {
			extensionImages = new Hashtable<String, String>();
			extensionImages.put("NSH", NATIMG_NATOBJSRCH); //$NON-NLS-1$
			extensionImages.put("NSG", NATIMG_NATOBJSRCG); //$NON-NLS-1$
			extensionImages.put("NSL", NATIMG_NATOBJSRCL); //$NON-NLS-1$
			extensionImages.put("NSA", NATIMG_NATOBJSRCA); //$NON-NLS-1$
			extensionImages.put("NSD", NATIMG_NATOBJSRCD); //$NON-NLS-1$
			extensionImages.put("NSP", NATIMG_NATOBJSRCP); //$NON-NLS-1$
			extensionImages.put("NSN", NATIMG_NATOBJSRCN); //$NON-NLS-1$
			extensionImages.put("NSM", NATIMG_NATOBJSRCM); //$NON-NLS-1$
			extensionImages.put("NSC", NATIMG_NATOBJSRCC); //$NON-NLS-1$
			extensionImages.put("NSS", NATIMG_NATOBJSRCS); //$NON-NLS-1$
			extensionImages.put("NS4", NATIMG_NATOBJSRC4); //$NON-NLS-1$
			extensionImages.put("NS3", NATIMG_NATOBJSRC3); //$NON-NLS-1$
			extensionImages.put("NST", NATIMG_NATOBJSRCT); //$NON-NLS-1$
			extensionImages.put("NS5", NATIMG_NATOBJSRC5); //$NON-NLS-1$
			extensionImages.put("NS6", NATIMG_NATOBJSRC6); //$NON-NLS-1$
			extensionImages.put("NS7", NATIMG_NATOBJSRC7); //$NON-NLS-1$
			extensionImages.put("NS8", NATIMG_NATOBJSRC8); //$NON-NLS-1$
		}
		// Every later call returns this same shared static instance, so an entry added by any
		// caller is seen by all callers.
		return extensionImages;
	}

	/**
	 * initializeImageRegistry.
	 * 
	 * @param reg -> ImageRegistry
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		// AbstractUIPlugin calls this hook the first time getImageRegistry is used. The inherited
		// getter stores the new registry before calling the hook, so getImageRegistry() here
		// returns the same object as reg. Only descriptors are registered; each image is created
		// when its key is first fetched. Each key constant is paired with a file under IMG_PATH in
		// this plug-in's bundle, resolved through getImageDescriptor.
		getImageRegistry().put(NATIMG_RESOURCES, getImageDescriptor(IMG_PATH + "res.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL, getImageDescriptor(IMG_PATH + "natural.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL16, getImageDescriptor(IMG_PATH + "natural-16.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL1, getImageDescriptor(IMG_PATH + "new-type-banner.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURALBANNER, getImageDescriptor(IMG_PATH + "natural_banner.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURALLOGO, getImageDescriptor(IMG_PATH + "natural_logo.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_ACTIVESYSTEMFILES, getImageDescriptor(IMG_PATH + "actsysf.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_ARROWDOWN, getImageDescriptor(IMG_PATH + "arrowdown.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_ARROWUP, getImageDescriptor(IMG_PATH + "arrowup.gif")); //$NON-NLS-1$                
		getImageRegistry().put(NATIMG_COLLAPSED, getImageDescriptor(IMG_PATH + "treecoll.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_EXPANDED, getImageDescriptor(IMG_PATH + "treeexpd.gif")); //$NON-NLS-1$
		// NATIMG_CLOSELOGON and NATIMG_LOGONLIB both load closedfolder6.gif, just as NATIMG_GP and
		// NATIMG_SOURCEGP share folder-source-gp.gif. The keys stay distinct, so either icon can
		// be changed by editing one line.
		getImageRegistry().put(NATIMG_CLOSELOGON, getImageDescriptor(IMG_PATH + "closedfolder6.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_FOLDER, getImageDescriptor(IMG_PATH + "closefolder.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_GP, getImageDescriptor(IMG_PATH + "folder-source-gp.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_OPENFOLDER, getImageDescriptor(IMG_PATH + "openfolder.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_LOGONLIB, getImageDescriptor(IMG_PATH + "closedfolder6.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_SOURCE, getImageDescriptor(IMG_PATH + "folder-source.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_SOURCEGP, getImageDescriptor(IMG_PATH + "folder-source-gp.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_INACTIVESYSTEMFILE, getImageDescriptor(IMG_PATH + "inactsysf.gif")); //$NON-NLS-1$
		// The srcgp_ family has one key per type suffix. NATOBJ3RES uses srcgpres.gif, and
		// NATOBJERR breaks the naming pattern and loads errmsg.gif.
		getImageRegistry().put(NATIMG_NATOBJ3, getImageDescriptor(IMG_PATH + "srcgp_3.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJ3RES, getImageDescriptor(IMG_PATH + "srcgpres.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJ4, getImageDescriptor(IMG_PATH + "srcgp_4.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJ5, getImageDescriptor(IMG_PATH + "srcgp_5.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJ6, getImageDescriptor(IMG_PATH + "srcgp_6.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJ7, getImageDescriptor(IMG_PATH + "srcgp_7.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJ8, getImageDescriptor(IMG_PATH + "srcgp_8.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJA, getImageDescriptor(IMG_PATH + "srcgp_a.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJD, getImageDescriptor(IMG_PATH + "srcgp_d.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJERR, getImageDescriptor(IMG_PATH + "errmsg.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJG, getImageDescriptor(IMG_PATH + "srcgp_g.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJH, getImageDescriptor(IMG_PATH + "srcgp_h.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJL, getImageDescriptor(IMG_PATH + "srcgp_l.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJM, getImageDescriptor(IMG_PATH + "srcgp_m.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJN, getImageDescriptor(IMG_PATH + "srcgp_n.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJP, getImageDescriptor(IMG_PATH + "srcgp_p.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJS, getImageDescriptor(IMG_PATH + "srcgp_s.gif")); //$NON-NLS-1$
		// The gp_ family repeats the suffix set of the srcgp_ lines above with its own files.
		// NATOBJGP3RES loads gp_res.gif rather than a numbered file.
		getImageRegistry().put(NATIMG_NATOBJGP3, getImageDescriptor(IMG_PATH + "gp_3.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGP3RES, getImageDescriptor(IMG_PATH + "gp_res.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGP4, getImageDescriptor(IMG_PATH + "gp_4.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGP5, getImageDescriptor(IMG_PATH + "gp_5.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGP6, getImageDescriptor(IMG_PATH + "gp_6.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGP7, getImageDescriptor(IMG_PATH + "gp_7.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGP8, getImageDescriptor(IMG_PATH + "gp_8.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPA, getImageDescriptor(IMG_PATH + "gp_a.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPD, getImageDescriptor(IMG_PATH + "gp_d.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPG, getImageDescriptor(IMG_PATH + "gp_g.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPH, getImageDescriptor(IMG_PATH + "gp_h.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPL, getImageDescriptor(IMG_PATH + "gp_l.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPM, getImageDescriptor(IMG_PATH + "gp_m.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPN, getImageDescriptor(IMG_PATH + "gp_n.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPP, getImageDescriptor(IMG_PATH + "gp_p.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPS, getImageDescriptor(IMG_PATH + "gp_s.gif")); //$NON-NLS-1$
		// The src_ family is the one getExtensionImages points into: "NS4" maps to
		// NATIMG_NATOBJSRC4 and so to src_4.gif. Keys here that have no entry in that table, such
		// as NATIMG_NATOBJSRC3RES and NATIMG_NATOBJSRCE, can only be fetched by key.
		getImageRegistry().put(NATIMG_NATOBJSRC3, getImageDescriptor(IMG_PATH + "src_3.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRC3RES, getImageDescriptor(IMG_PATH + "src_res.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRC4, getImageDescriptor(IMG_PATH + "src_4.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRC5, getImageDescriptor(IMG_PATH + "src_5.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRC6, getImageDescriptor(IMG_PATH + "src_6.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRC7, getImageDescriptor(IMG_PATH + "src_7.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRC8, getImageDescriptor(IMG_PATH + "src_8.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCA, getImageDescriptor(IMG_PATH + "src_a.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCC, getImageDescriptor(IMG_PATH + "src_c.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCD, getImageDescriptor(IMG_PATH + "src_d.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCG, getImageDescriptor(IMG_PATH + "src_g.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCH, getImageDescriptor(IMG_PATH + "src_h.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCL, getImageDescriptor(IMG_PATH + "src_l.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCM, getImageDescriptor(IMG_PATH + "src_m.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCN, getImageDescriptor(IMG_PATH + "src_n.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCP, getImageDescriptor(IMG_PATH + "src_p.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCS, getImageDescriptor(IMG_PATH + "src_s.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJSRCT, getImageDescriptor(IMG_PATH + "src_t.gif")); //$NON-NLS-1$		
		getImageRegistry().put(NATIMG_NATOBJSRCE, getImageDescriptor(IMG_PATH + "error_messages.gif")); //$NON-NLS-1$		
		getImageRegistry().put(NATIMG_NATOBJPAGELAYOUT, getImageDescriptor(IMG_PATH + "layout.gif")); //$NON-NLS-1$
		// Three filter overlays under separate keys and files. NATIMG_FILTER uses the lws variant,
		// NATIMG_FILTER2 the plain one, and inherited filters have their own image.
		getImageRegistry().put(NATIMG_FILTER, getImageDescriptor(IMG_PATH + "ovllwsfilter.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_FILTER2, getImageDescriptor(IMG_PATH + "ovlfilter.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_INHERITEDFILTER, getImageDescriptor(IMG_PATH + "ovlinheritedfilter.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_SUPPRLN1, getImageDescriptor(IMG_PATH + "ovllwssuprln1.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_SUPPRLN2, getImageDescriptor(IMG_PATH + "ovllwssuprln2.gif")); //$NON-NLS-1$
		// Remote environments come in a plain and an SSL variant under two keys. The local
		// environment and the mapper each have their own key and file.
		getImageRegistry().put(NATIMG_RMTENV, getImageDescriptor(IMG_PATH + "ndvserverview.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_RMTENVSSL, getImageDescriptor(IMG_PATH + "ndvserverviewssl.gif")); //$NON-NLS-1$		
		getImageRegistry().put(NATIMG_LOCALENV, getImageDescriptor(IMG_PATH + "localenv.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_RMTMAPPER, getImageDescriptor(IMG_PATH + "mapper.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_PGMEDIT, getImageDescriptor(IMG_PATH + "pgmedit.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_DLGEDIT, getImageDescriptor(IMG_PATH + "dlgedit.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_MAPEDIT, getImageDescriptor(IMG_PATH + "mapedit.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_DAEEDIT, getImageDescriptor(IMG_PATH + "daeedit.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_DDMEDIT, getImageDescriptor(IMG_PATH + "ddmedit.gif")); //$NON-NLS-1$
		// Decorator overlays. NATIMG_WARNINGDECORATOR and NATIMG_SSLWARNINGDECORATOR both load
		// ovr_warning.gif, so they look alike until one line is pointed at another file.
		getImageRegistry().put(NATIMG_ERRORDECORATOR, getImageDescriptor(IMG_PATH + "ovr_error.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_SERVERERRORDECORATOR, getImageDescriptor(IMG_PATH + "servererror.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVSOURCEDECORATOR, getImageDescriptor(IMG_PATH + "ovl_server.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_WARNINGDECORATOR, getImageDescriptor(IMG_PATH + "ovr_warning.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_SSLWARNINGDECORATOR, getImageDescriptor(IMG_PATH + "ovr_warning.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_INFODECORATOR, getImageDescriptor(IMG_PATH + "info_tsk.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_CONFLICTDECORATOR, getImageDescriptor(IMG_PATH + "conflict_ov.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_COLLAPSE_ALL, getImageDescriptor(IMG_PATH + "collapseall.gif")); //$NON-NLS-1$
		// Both refresh keys load refresh.gif, so the enabled and disabled entries show the same
		// picture.
		getImageRegistry().put(NATIMG_NDVVIEW_REFRESH_DISABLED, getImageDescriptor(IMG_PATH + "refresh.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVVIEW_REFRESH_ENABLED, getImageDescriptor(IMG_PATH + "refresh.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVVIEW_OPEN, getImageDescriptor(IMG_PATH + "edit.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVVIEW_CHECK, getImageDescriptor(IMG_PATH + "check.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVVIEW_CAT, getImageDescriptor(IMG_PATH + "catalog.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVVIEW_STOW, getImageDescriptor(IMG_PATH + "stow.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_UNMAP_RMTENV, getImageDescriptor(IMG_PATH + "delete.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVVIEW_ADDTONEWPROJECT, getImageDescriptor(IMG_PATH + "addtonewproject.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVVIEW_ADDTOEXISTINGPROJECT, getImageDescriptor(IMG_PATH + "addtoexistingproject.gif")); //$NON-NLS-1$
		// Project, library and folder icons; the virtual library and virtual library folder have
		// files next to the plain ones. The constant names read LIBARY while their string values
		// read LIBRARY. The string value is the key used at runtime.
		getImageRegistry().put(NATIMG_NATURAL_PROJECT, getImageDescriptor(IMG_PATH + "project.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_PROJECTOLD, getImageDescriptor(IMG_PATH + "projectold.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_PROJECTFILE, getImageDescriptor(IMG_PATH + "projectfile.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_LIBARY, getImageDescriptor(IMG_PATH + "library.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_VIRTUALLIBARY, getImageDescriptor(IMG_PATH + "virtuallibrary.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_LIBRARYFOLDER, getImageDescriptor(IMG_PATH + "libraryfolder.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_VIRTUALLIBRARYFOLDER, getImageDescriptor(IMG_PATH + "virtuallibraryfolder.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_SRCFOLDER, getImageDescriptor(IMG_PATH + "library-src.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_RESFOLDER, getImageDescriptor(IMG_PATH + "library-res.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_ERRFOLDER, getImageDescriptor(IMG_PATH + "library-err.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_UNKNOWN, getImageDescriptor(IMG_PATH + "unknown.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATURAL_EXCLUDED, getImageDescriptor(IMG_PATH + "excluded.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_XREFACTIVE, getImageDescriptor(IMG_PATH + "xref-acts.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_XREFPASSIVE, getImageDescriptor(IMG_PATH + "xref-pass.gif")); //$NON-NLS-1$
		// Content assist keys: NATIMG_CA_KEY loads system.gif, while NATIMG_CA_TEMPLATE and
		// NATIMG_CA_STMNT load the two contentassist_key images.
		getImageRegistry().put(NATIMG_CA_TEMPLATE, getImageDescriptor(IMG_PATH + "contentassist_key.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_CA_KEY, getImageDescriptor(IMG_PATH + "system.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_CA_STMNT, getImageDescriptor(IMG_PATH + "contentassist_key1.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_CA_LOCAL, getImageDescriptor(IMG_PATH + "contentassist_local.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_BUILDERCONSOLE, getImageDescriptor(IMG_PATH + "naturalbuilderconsole.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVVIEW_EXECUTE, getImageDescriptor(IMG_PATH + "execute.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NDVVIEW_DEBUG, getImageDescriptor(IMG_PATH + "debug.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NEW_OBJECT_BANNER, getImageDescriptor(IMG_PATH + "new-object-banner.gif")); //$NON-NLS-1$
		// Outline and variable images start here. Every IMG_VAR_ key shares field.gif, so local,
		// global, AIV, context and system variables carry the same icon.
		getImageRegistry().put(IMG_OUT_STATEMENT, getImageDescriptor(IMG_PATH + "statement1.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VAR_LOCAL, getImageDescriptor(IMG_PATH + "field.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VAR_AIV, getImageDescriptor(IMG_PATH + "field.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VAR_CTX, getImageDescriptor(IMG_PATH + "field.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VAR_GLOBAL, getImageDescriptor(IMG_PATH + "field.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VAR_SYSTEM, getImageDescriptor(IMG_PATH + "field.gif")); //$NON-NLS-1$
		// Each scope folder (system, AIV, context, local, global) has its own file.
		getImageRegistry().put(IMG_FOLDER_SYSTEM, getImageDescriptor(IMG_PATH + "folder-system.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_FOLDER_AIV, getImageDescriptor(IMG_PATH + "folder-aiv.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_FOLDER_CONTEXT, getImageDescriptor(IMG_PATH + "folder-context.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_FOLDER_LOCAL, getImageDescriptor(IMG_PATH + "folder-variable.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_FOLDER_GLOBAL, getImageDescriptor(IMG_PATH + "folder-global.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_REDEFBASE, getImageDescriptor(IMG_PATH + "redefbase.gif")); //$NON-NLS-1$
		// X-array and V-array images exist for each of the five scopes, each with a file named
		// after its scope.
		getImageRegistry().put(IMG_XARRAY_LOCAL, getImageDescriptor(IMG_PATH + "x-array-variable.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_XARRAY_GLOBAL, getImageDescriptor(IMG_PATH + "x-array-global.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_XARRAY_AIV, getImageDescriptor(IMG_PATH + "x-array-aiv.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_XARRAY_CONTEXT, getImageDescriptor(IMG_PATH + "x-array-context.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_XARRAY_SYSTEM, getImageDescriptor(IMG_PATH + "x-array-system.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VARRAY_LOCAL, getImageDescriptor(IMG_PATH + "v-array-variable.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VARRAY_GLOBAL, getImageDescriptor(IMG_PATH + "v-array-global.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VARRAY_AIV, getImageDescriptor(IMG_PATH + "v-array-aiv.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VARRAY_SYSTEM, getImageDescriptor(IMG_PATH + "v-array-system.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VARRAY_CONTEXT, getImageDescriptor(IMG_PATH + "v-array-context.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_VARRAY_CONTEXT, getImageDescriptor(IMG_PATH + "v-array-context.gif")); //$NON-NLS-1$                                
		// Plain arrays of the AIV, context, global and local scopes share array.gif.
		getImageRegistry().put(IMG_ARRAY_AIV, getImageDescriptor(IMG_PATH + "array.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAY_CONTEXT, getImageDescriptor(IMG_PATH + "array.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAY_GLOBAL, getImageDescriptor(IMG_PATH + "array.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAY_LOCAL, getImageDescriptor(IMG_PATH + "array.gif")); //$NON-NLS-1$
		// Redefinitions get one file per scope, following the same scope naming as the arrays
		// above.
		getImageRegistry().put(IMG_REDEF_LOCAL, getImageDescriptor(IMG_PATH + "redefine-local.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_REDEF_GLOBAL, getImageDescriptor(IMG_PATH + "redefine-global.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_REDEF_AIV, getImageDescriptor(IMG_PATH + "redefine-aiv.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_REDEF_SYSTEM, getImageDescriptor(IMG_PATH + "redefine-system.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_REDEF_CONTEXT, getImageDescriptor(IMG_PATH + "redefine-context.gif")); //$NON-NLS-1$
		// All five group keys share group.gif.
		getImageRegistry().put(IMG_GROUP_AIV, getImageDescriptor(IMG_PATH + "group.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_GROUP_LOCAL, getImageDescriptor(IMG_PATH + "group.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_GROUP_GLOBAL, getImageDescriptor(IMG_PATH + "group.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_GROUP_SYSTEM, getImageDescriptor(IMG_PATH + "group.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_GROUP_CONTEXT, getImageDescriptor(IMG_PATH + "group.gif")); //$NON-NLS-1$
		// Array element images have one file per scope. The read-only variants follow with the
		// readonly infix in their file names.
		getImageRegistry().put(IMG_ARRAYEL_SYSTEM, getImageDescriptor(IMG_PATH + "array-element-system.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYEL_CONTEXT, getImageDescriptor(IMG_PATH + "array-element-context.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYEL_LOCAL, getImageDescriptor(IMG_PATH + "array-element-variable.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYEL_GLOBAL, getImageDescriptor(IMG_PATH + "array-element-global.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYEL_AIV, getImageDescriptor(IMG_PATH + "array-element-aiv.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYEL_CONTEXT, getImageDescriptor(IMG_PATH + "array-element-context.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYELRDO_SYSTEM, getImageDescriptor(IMG_PATH + "array-element-readonly-system.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYELRDO_CONTEXT, getImageDescriptor(IMG_PATH + "array-element-readonly-context.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYELRDO_LOCAL, getImageDescriptor(IMG_PATH + "array-element-readonly-variable.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYELRDO_GLOBAL, getImageDescriptor(IMG_PATH + "array-element-readonly-global.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_ARRAYELRDO_AIV, getImageDescriptor(IMG_PATH + "array-element-readonly-aiv.gif")); //$NON-NLS-1$		
		// Read-only variable icons have one file per scope, named scope-readonly.
		getImageRegistry().put(IMG_READONLY_SYSTEM, getImageDescriptor(IMG_PATH + "system-readonly.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_READONLY_LOCAL, getImageDescriptor(IMG_PATH + "variable-readonly.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_READONLY_GLOBAL, getImageDescriptor(IMG_PATH + "global-readonly.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_READONLY_AIV, getImageDescriptor(IMG_PATH + "aiv-readonly.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_READONLY_CONTEXT, getImageDescriptor(IMG_PATH + "context-readonly.gif")); //$NON-NLS-1$
		// Watch expressions and watchpoints each have an enabled and a disabled key, each pair
		// with two separate files.
		getImageRegistry().put(IMG_WATCH_EXPRESSION, getImageDescriptor(IMG_PATH + "watch_exp_enabled.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_WATCH_EXPRESSION_DISABLED, getImageDescriptor(IMG_PATH + "watch_exp_disabled.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_TOGGLE_WATCHPOINT, getImageDescriptor(IMG_PATH + "readwrite_obj.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_TOGGLE_WATCHPOINT_DISABLED, getImageDescriptor(IMG_PATH + "readwrite_obj_disabled.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_FILTERS, getImageDescriptor(IMG_PATH + "filter_ps.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_CONTENT_ASSIST, getImageDescriptor(IMG_PATH + "metharg_obj.gif")); //$NON-NLS-1$
		getImageRegistry().put(IMG_BLOCK_STATEMENT, getImageDescriptor(IMG_PATH + "push_button.gif")); //$NON-NLS-1$
		// The two construct user exit keys have separate files.
		getImageRegistry().put(NATIMG_CST_UE, getImageDescriptor(IMG_PATH + "cst_ue.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_CST_O_UE, getImageDescriptor(IMG_PATH + "cst_o_ue.gif")); //$NON-NLS-1$
		// Stack view images: command, command element, data, formatted data and data element each
		// have their own file.
		getImageRegistry().put(NATIMG_NATSTACK_COMMAND, getImageDescriptor(IMG_PATH + "naturalstack-command.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATSTACK_COMMAND_ELEMENT, getImageDescriptor(IMG_PATH + "naturalstack-command-element.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATSTACK_DATA, getImageDescriptor(IMG_PATH + "naturalstack-data.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATSTACK_DATA_FORMATTED, getImageDescriptor(IMG_PATH + "naturalstack-data-formatted.gif")); //$NON-NLS-1$		
		getImageRegistry().put(NATIMG_NATSTACK_DATA_ELEMENT, getImageDescriptor(IMG_PATH + "naturalstack-data-element.gif")); //$NON-NLS-1$
		// NATIMG_TIMESTAMP_CONFLICT loads conflict.gif, separate from the overlay
		// NATIMG_CONFLICTDECORATOR, which uses conflict_ov.gif.
		getImageRegistry().put(NATIMG_TIMESTAMP_CONFLICT, getImageDescriptor(IMG_PATH + "conflict.gif")); //$NON-NLS-1$
		// Link variants of the D suffix exist for the src_, gp_ and srcgp_ families, each with a
		// _lnk file.
		getImageRegistry().put(NATIMG_NATOBJSRCD_LNK, getImageDescriptor(IMG_PATH + "src_d_lnk.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJGPD_LNK, getImageDescriptor(IMG_PATH + "gp_d_lnk.gif")); //$NON-NLS-1$
		getImageRegistry().put(NATIMG_NATOBJD_LNK, getImageDescriptor(IMG_PATH + "srcgp_d_lnk.gif")); //$NON-NLS-1$
        // Filter state icons: exclude, include and mixed, plus the file and checkbox images that
        // follow.
        getImageRegistry().put(NATIMG_EXCLUDEFILTER, getImageDescriptor(IMG_PATH + "excludefilter.gif")); //$NON-NLS-1$
        getImageRegistry().put(NATIMG_INCLUDEFILTER, getImageDescriptor(IMG_PATH + "includefilter.gif")); //$NON-NLS-1$        
        getImageRegistry().put(NATIMG_MIXEDFILTER, getImageDescriptor(IMG_PATH + "mixed_filter.gif")); //$NON-NLS-1$
        getImageRegistry().put(NATIMG_FILE, getImageDescriptor(IMG_PATH + "file.gif")); //$NON-NLS-1$
        getImageRegistry().put(NATIMG_CHKBOX_CHECKED, getImageDescriptor(IMG_PATH + "checked.gif")); //$NON-NLS-1$
        getImageRegistry().put(NATIMG_CHKBOX_UNCHECKED, getImageDescriptor(IMG_PATH + "unchecked.gif")); //$NON-NLS-1$
        getImageRegistry().put(NATIMG_SELECTED_FILTER, getImageDescriptor(IMG_PATH + "selected_filter.gif")); //$NON-NLS-1$
        getImageRegistry().put(NATIMG_LASTMSG_MARKER, getImageDescriptor(IMG_PATH + "lastmsg.gif")); //$NON-NLS-1$
				getImageRegistry().put(NATIMG_LASTMSG_WRN, getImageDescriptor(IMG_PATH + "warning.gif")); //$NON-NLS-1$
        // The only entry loaded from a .png; the file name, extension included, is passed
        // unchanged to getImageDescriptor.
        getImageRegistry().put(NATIMG_NDVSEARCH, getImageDescriptor(IMG_PATH + "ndvsearch.png")); //$NON-NLS-1$

		// Also hands the registry to the inherited hook, after all keys of this class have been
		// put.
		super.initializeImageRegistry(reg);
	}

    /**
     * Handles the three event kinds the workspace sends to a listener registered without a mask
     * (PRE_CLOSE, PRE_DELETE, POST_CHANGE). start registers it that way, so these are the only
     * branches needed.
     */
    private class NaturalWorkspaceResourceChangedListener implements IResourceChangeListener {
        public void resourceChanged(IResourceChangeEvent event) {

            // PRE_CLOSE and PRE_DELETE arrive before a project goes away and carry the resource
            // rather than a delta, so this branch reads event.getResource().
            if ((event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE)) {
                IResource resource = event.getResource();
                // Only projects are handled here; any other resource ends the call.
                if (!(resource instanceof IProject)) {
                    return;
                }

                IProject project = resource.getProject();
                // A project that is already closed is skipped, so the unlink is attempted only
                // while the project is still open.
                if (!project.isOpen()) {
                    return;
                }

                // Projects that NaturalProject.isNaturalProject rejects are left alone.
                if (!NaturalProject.isNaturalProject(project)) {
                    return;
                }

                // Unlinks the project before the close or delete goes ahead. A
                // NaturalProjectException is swallowed, so the workspace operation is not
                // interrupted by a failure here.
                try {
                    NaturalProject.unlinkNaturalProject(project);
                } catch (NaturalProjectException e) {
                    // Silently ignored
                }
                return;
            } else if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
                // POST_CHANGE carries a delta tree of what changed in one workspace operation; the
                // visitor below walks it.
                IResourceDelta delta = event.getDelta();

                IResourceDeltaVisitor listener = new IResourceDeltaVisitor() {

                    // Returns true on every path, so the walk descends into every changed child,
                    // including children of removed folders.
                    public boolean visit(IResourceDelta delta) throws CoreException {
                        try {
                            IResource resource = delta.getResource();
                            // Projects are passed through only so the walk can reach their direct
                            // children.
                            if (resource instanceof IProject) {
                                return true;
                            } else if (resource instanceof IFolder && delta.getKind() == IResourceDelta.REMOVED
                                    && resource.getParent() instanceof IProject
                                    && ((IProject) resource.getParent()).isOpen()) {
                                // Acts only on a folder that was removed and sat directly under a
                                // project that is still open, that is, a top-level folder deleted
                                // from an open project. A removed project or a nested folder
                                // triggers nothing.
                                try {
                                    // Creates a library handle for the removed folder and sets its
                                    // private name to the empty string. A NaturalLibraryException
                                    // is swallowed and the walk continues.
                                    INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) resource);
                                    naturalLibrary.setPrivateName(""); //$NON-NLS-1$
                                } catch (NaturalLibraryException e) {
                                    // Silently ignored
                                }
                                return true;
                            }
                        } catch (Exception e) {
                            // Any other exception is printed to standard error. The visitor still
                            // returns true, so one bad entry does not stop the rest of the walk.
                            e.printStackTrace();
                        }
                        return true;
                    }
                };

                try {
                    // A CoreException from the walk is printed and not rethrown, so
                    // resourceChanged always returns normally.
                    delta.accept(listener);
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used only by TSLogFileJob.writeTSLogFile for the "created" header line, with milliseconds
     * after the seconds. SimpleDateFormat keeps state while formatting, so a caller on another
     * thread needs its own instance or outside synchronization.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S"); //$NON-NLS-1$
	
    /**
	 * The plug-in ID of the Natural IDE plug-in.
	 */
	public static final String IDEPLUGIN_ID = "com.zallador.naturalone.natural.ide"; //$NON-NLS-1$

	/**
	 * The Natural nature ID.
	 */
	public static final String NATURAL_NATURE_ID = IDEPLUGIN_ID + ".naturalNature"; //$NON-NLS-1$

	/**
	 * The Natural builder ID.
	 */
	public static final String NATURAL_BUILDER_ID = IDEPLUGIN_ID + ".naturalBuilder"; //$NON-NLS-1$

	/**
	 * The Natural perspective ID.
	 */
	public static final String NATURAL_PERSPECTIVE_ID = IDEPLUGIN_ID + ".NaturalPerspective"; //$NON-NLS-1$

	/**
	 * The plug-in ID of the Natural Common plug-in.
	 */
	public static final String PLUGIN_ID = "com.zallador.naturalone.natural.common"; //$NON-NLS-1$

	/**
	 * Debug option keys, read once through Platform.getDebugOption when the class loads. Each key
	 * is PLUGIN_ID followed by a path, e.g. PLUGIN_ID + "/debug/builder". The flags built from
	 * them are static final, so a changed option takes effect only after a restart.
	 */
	private static final String OPTION_DEBUG =
		"" + PLUGIN_ID + "/debug"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Names the trace file. It is read only when DEBUG is on; otherwise DEBUG_LOGFILE is the empty
	 * string.
	 */
	private static final String OPTION_DEBUG_LOGFILE =
		"" + PLUGIN_ID + "/debug/file"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Gate for all builder flags: DEBUG_BUILDER needs both this option and DEBUG, and each builder
	 * sub-flag needs DEBUG_BUILDER.
	 */
	private static final String OPTION_DEBUG_BUILDER =
		"" + PLUGIN_ID + "/debug/builder"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Level 1 is also switched on by level 2. With debug, debug/builder and debug/builder/level2
	 * all "true" and level1 absent, DEBUG_BUILDER_LEVEL1 still evaluates to true. Level1 set
	 * without debug/builder stays false.
	 */
	private static final String OPTION_DEBUG_BUILDER_LEVEL1 =
		"" + PLUGIN_ID + "/debug/builder/level1"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String OPTION_DEBUG_BUILDER_LEVEL2 =
		"" + PLUGIN_ID + "/debug/builder/level2"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The nocache and tracecache flags follow the same rule. A missing option returns null and
	 * "true".equalsIgnoreCase(null) is false, so an absent entry means off; "true" in any case
	 * means on.
	 */
	private static final String OPTION_DEBUG_BUILDER_NOCACHE =
		"" + PLUGIN_ID + "/debug/builder/nocache"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String OPTION_DEBUG_BUILDER_TRACECACHE =
		"" + PLUGIN_ID + "/debug/builder/tracecache"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Whether debug mode is active.
	 */
	public static final boolean DEBUG = "true".equalsIgnoreCase(Platform //$NON-NLS-1$
			.getDebugOption(OPTION_DEBUG));

	/**
	 * Whether builder debug mode is active.
	 */
	public static final boolean DEBUG_BUILDER = DEBUG
			&& "true".equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_BUILDER)); //$NON-NLS-1$

	/**
	 * Whether builder debug level 2 is active.
	 */
	public static final boolean DEBUG_BUILDER_LEVEL2 = DEBUG_BUILDER
			&& "true".equalsIgnoreCase(Platform //$NON-NLS-1$
					.getDebugOption(OPTION_DEBUG_BUILDER_LEVEL2));

	/**
	 * Whether builder debug level 1 is active (implied by level 2).
	 */
	public static final boolean DEBUG_BUILDER_LEVEL1 = (DEBUG_BUILDER && "true"
			.equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_BUILDER_LEVEL1))) || DEBUG_BUILDER_LEVEL2;

	/**
	 * Whether caching in the builder is disabled.
	 */
	public static final boolean DEBUG_BUILDER_NOCACHE = DEBUG_BUILDER
			&& "true".equalsIgnoreCase(Platform //$NON-NLS-1$
					.getDebugOption(OPTION_DEBUG_BUILDER_NOCACHE));

	/**
	 * Whether builder cache tracing is active.
	 */
	public static final boolean DEBUG_BUILDER_TRACECACHE = DEBUG_BUILDER
			&& "true".equalsIgnoreCase(Platform //$NON-NLS-1$
					.getDebugOption(OPTION_DEBUG_BUILDER_TRACECACHE));

	/**
	 * Debug file name.
	 */
	public static final String DEBUG_LOGFILE = DEBUG ? Platform
			.getDebugOption(OPTION_DEBUG_LOGFILE) : ""; //$NON-NLS-1$
	static {
		// Runs once at class load, after the static fields declared above it, so DEBUG_LOGFILE
		// already holds its value. Moved above that field, the block would pass null. With DEBUG
		// on but no file option, getDebugOption yields null, and that is what reaches init.
		NaturalPluginTrace.init(NaturalCommonPluginImpl.PLUGIN_ID, NaturalCommonPluginImpl.DEBUG_LOGFILE);
	}//NOPMD

	/**
	 * The Constant NATIMG_NATURAL.
	 */
	public static final String NATIMG_NATURAL = "NATURAL"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATURAL16.
	 */
	public static final String NATIMG_NATURAL16 = "NATURAL16"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATURAL1.
	 */
	public static final String NATIMG_NATURAL1 = "NATURAL1"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATURALBANNER.
	 */
	public static final String NATIMG_NATURALBANNER = "NATURALBANNER"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATURALLOGO.
	 */
	public static final String NATIMG_NATURALLOGO = "NATURALLOGO"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_RESOURCES.
	 */
	public static final String NATIMG_RESOURCES = "RESOURCES"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_ACTIVESYSTEMFILES.
	 */
	public static final String NATIMG_ACTIVESYSTEMFILES = "ACTIVESYSTEMFILES"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_ARROWDOWN.
	 */
	public static final String NATIMG_ARROWDOWN = "ARROWDOWN"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_ARROWUP.
	 */
	public static final String NATIMG_ARROWUP = "ARROWUP"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_COLLAPSED.
	 */
	public static final String NATIMG_COLLAPSED = "COLLAPSED"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_EXPANDED.
	 */
	public static final String NATIMG_EXPANDED = "EXPANDED"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_CLOSELOGON.
	 */
	public static final String NATIMG_CLOSELOGON = "CLOSELOGON"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_FOLDER.
	 */
	public static final String NATIMG_FOLDER = "FOLDER"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_GP.
	 */
	public static final String NATIMG_GP = "GP"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_LOGONLIB.
	 */
	public static final String NATIMG_LOGONLIB = "LOGONLIB"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_OPENFOLDER.
	 */
	public static final String NATIMG_OPENFOLDER = "OPENFOLDER"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_SOURCE.
	 */
	public static final String NATIMG_SOURCE = "SOURCE"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_SOURCEGP.
	 */
	public static final String NATIMG_SOURCEGP = "SOURCEGP"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_INACTIVESYSTEMFILE.
	 */
	public static final String NATIMG_INACTIVESYSTEMFILE = "INACTIVESYSTEMFILE"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJ3.
	 */
	public static final String NATIMG_NATOBJ3 = "NATOBJ3"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJ3RES.
	 */
	public static final String NATIMG_NATOBJ3RES = "NATOBJ3RES"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJ4.
	 */
	public static final String NATIMG_NATOBJ4 = "NATOBJ4"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJ5.
	 */
	public static final String NATIMG_NATOBJ5 = "NATOBJ5"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJ6.
	 */
	public static final String NATIMG_NATOBJ6 = "NATOBJ6"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJ7.
	 */
	public static final String NATIMG_NATOBJ7 = "NATOBJ7"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJ8.
	 */
	public static final String NATIMG_NATOBJ8 = "NATOBJ8"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJA.
	 */
	public static final String NATIMG_NATOBJA = "NATOBJA"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJD.
	 */
	public static final String NATIMG_NATOBJD = "NATOBJD"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJERR.
	 */
	public static final String NATIMG_NATOBJERR = "NATOBJERR"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJG.
	 */
	public static final String NATIMG_NATOBJG = "NATOBJG"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJH.
	 */
	public static final String NATIMG_NATOBJH = "NATOBJH"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJL.
	 */
	public static final String NATIMG_NATOBJL = "NATOBJL"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJM.
	 */
	public static final String NATIMG_NATOBJM = "NATOBJM"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJN.
	 */
	public static final String NATIMG_NATOBJN = "NATOBJN"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJP.
	 */
	public static final String NATIMG_NATOBJP = "NATOBJP"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJS.
	 */
	public static final String NATIMG_NATOBJS = "NATOBJS"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGP3.
	 */
	public static final String NATIMG_NATOBJGP3 = "NATOBJGP3"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGP3RES.
	 */
	public static final String NATIMG_NATOBJGP3RES = "NATOBJGP3RES"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGP4.
	 */
	public static final String NATIMG_NATOBJGP4 = "NATOBJGP4"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGP5.
	 */
	public static final String NATIMG_NATOBJGP5 = "NATOBJGP5"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGP6.
	 */
	public static final String NATIMG_NATOBJGP6 = "NATOBJGP6"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGP7.
	 */
	public static final String NATIMG_NATOBJGP7 = "NATOBJGP7"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGP8.
	 */
	public static final String NATIMG_NATOBJGP8 = "NATOBJGP8"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGPA.
	 */
	public static final String NATIMG_NATOBJGPA = "NATOBJGPA"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGPD.
	 */
	public static final String NATIMG_NATOBJGPD = "NATOBJGPD"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGPG.
	 */
	public static final String NATIMG_NATOBJGPG = "NATOBJGPG"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGPH.
	 */
	public static final String NATIMG_NATOBJGPH = "NATOBJGPH"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGPL.
	 */
	public static final String NATIMG_NATOBJGPL = "NATOBJGPL"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGPM.
	 */
	public static final String NATIMG_NATOBJGPM = "NATOBJGPM"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGPN.
	 */
	public static final String NATIMG_NATOBJGPN = "NATOBJGPN"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGPP.
	 */
	public static final String NATIMG_NATOBJGPP = "NATOBJGPP"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJGPS.
	 */
	public static final String NATIMG_NATOBJGPS = "NATOBJGPS"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRC3.
	 */
	public static final String NATIMG_NATOBJSRC3 = "NATOBJSRC3"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRC3RES.
	 */
	public static final String NATIMG_NATOBJSRC3RES = "NATOBJSRC3RES"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRC4.
	 */
	public static final String NATIMG_NATOBJSRC4 = "NATOBJSRC4"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRC5.
	 */
	public static final String NATIMG_NATOBJSRC5 = "NATOBJSRC5"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRC6.
	 */
	public static final String NATIMG_NATOBJSRC6 = "NATOBJSRC6"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRC7.
	 */
	public static final String NATIMG_NATOBJSRC7 = "NATOBJSRC7"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRC8.
	 */
	public static final String NATIMG_NATOBJSRC8 = "NATOBJSRC8"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCA.
	 */
	public static final String NATIMG_NATOBJSRCA = "NATOBJSRCA"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCC.
	 */
	public static final String NATIMG_NATOBJSRCC = "NATOBJSRCC"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCD.
	 */
	public static final String NATIMG_NATOBJSRCD = "NATOBJSRCD"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCG.
	 */
	public static final String NATIMG_NATOBJSRCG = "NATOBJSRCG"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCH.
	 */
	public static final String NATIMG_NATOBJSRCH = "NATOBJSRCH"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCL.
	 */
	public static final String NATIMG_NATOBJSRCL = "NATOBJSRCL"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCM.
	 */
	public static final String NATIMG_NATOBJSRCM = "NATOBJSRCM"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCN.
	 */
	public static final String NATIMG_NATOBJSRCN = "NATOBJSRCN"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCP.
	 */
	public static final String NATIMG_NATOBJSRCP = "NATOBJSRCP"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCS.
	 */
	public static final String NATIMG_NATOBJSRCS = "NATOBJSRCS"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCT.
	 */
	public static final String NATIMG_NATOBJSRCT = "NATOBJSRCT"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NATOBJSRCE.
	 */
	public static final String NATIMG_NATOBJSRCE = "NATOBJSRCE"; //$NON-NLS-1$
	
	/**
	 * The Constant NATIMG_FILTER.
	 */
	public static final String NATIMG_FILTER = "FILTER"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_FILTER2.
	 */
	public static final String NATIMG_FILTER2 = "FILTER2"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_INHERITEDFILTER.
	 */
	public static final String NATIMG_INHERITEDFILTER = "INHERITEDFILTER"; //$NON-NLS-1$
	
        /**
         * The Constant NATIMG_SUPPRLN1.
         */
        public static final String NATIMG_SUPPRLN1 = "SUPPRLN1"; //$NON-NLS-1$

        /**
         * The Constant NATIMG_SUPPRLN2.
         */
        public static final String NATIMG_SUPPRLN2 = "SUPPRLN2"; //$NON-NLS-1$
        
	/**
	 * The Constant NATIMG_RMTENV.
	 */
	public static final String NATIMG_RMTENV = "RMTENV"; //$NON-NLS-1$
	
	/**
	 * The Constant NATIMG_RMTENVSSL.
	 */
	public static final String NATIMG_RMTENVSSL = "RMTENVSSL"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_LOCALENV.
	 */
	public static final String NATIMG_LOCALENV = "LOCALENV"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_RMTMAPPER.
	 */
	public static final String NATIMG_RMTMAPPER = "RMTMAPPER"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_PGMEDIT.
	 */
	public static final String NATIMG_PGMEDIT = "PGMEDIT"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_DLGEDIT.
	 */
	public static final String NATIMG_DLGEDIT = "DLGEDIT"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_MAPEDIT.
	 */
	public static final String NATIMG_MAPEDIT = "MAPEDIT"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_DAEEDIT.
	 */
	public static final String NATIMG_DAEEDIT = "DAEEDIT"; //$NON-NLS-1$
	
	/**
	 * The Constant NATIMG_DDMEDIT.
	 */
	public static final String NATIMG_DDMEDIT = "DDMEDIT"; //$NON-NLS-1$
	
	/**
	 * The Constant NATIMG_ERRORDECORATOR.
	 */
	public static final String NATIMG_ERRORDECORATOR = "ERRORDECORATOR"; //$NON-NLS-1$
	
	/**
	 * The Constant NATIMG_SERVERERRORDECORATOR.
	 */
	public static final String NATIMG_SERVERERRORDECORATOR = "SERVERERRORDECORATOR"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_NDVSOURCEDECORATOR.
	 */
	public static final String NATIMG_NDVSOURCEDECORATOR = "NDVSOURCEDECORATOR"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_WARNINGDECORATOR.
	 */
	public static final String NATIMG_WARNINGDECORATOR = "WARNINGDECORATOR"; //$NON-NLS-1$
	
	 /**     
     * The Constant NATIMG_SSLWARNINGDECORATOR.    
     */    
    public static final String NATIMG_SSLWARNINGDECORATOR = "SSLWARNINGDECORATOR"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_INFODECORATOR.
	 */
	public static final String NATIMG_INFODECORATOR = "INFODECORATOR"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_CONFLICTDECORATOR.
	 */
	public static final String NATIMG_CONFLICTDECORATOR = "CONFLICTDECORATOR"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_COLLAPSE_ALL.
	 */
	public static final String NATIMG_COLLAPSE_ALL = "COLLAPSE_ALL"; //$NON-NLS-1$

	/**
	 * The Constant NATIMG_FILTERS.
	 */
	public static final String NATIMG_FILTERS = "FILTERS"; //$NON-NLS-1$
	
	/**
	 * The Constant NATIMG_NATOBJPAGELAYOUT.
	 */
	public static final String NATIMG_NATOBJPAGELAYOUT = "NATOBJPAGELAYOUT"; //$NON-NLS-1$
	
    /**
     * The Constant NATIMG_NDVVIEW_REFRESH_DISABLED.
     */
    public static final String NATIMG_NDVVIEW_REFRESH_DISABLED = "NDVVIEW_REFRESH_DISABLED"; //$NON-NLS-1$
    
    
    /**
     * The Constant NATIMG_NDVVIEW_REFRESH_ENABLED.
     */
    public static final String NATIMG_NDVVIEW_REFRESH_ENABLED = "NDVVIEW_REFRESH_ENABLED"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NDVVIEW_OPEN.
     */
    public static final String NATIMG_NDVVIEW_OPEN            = "NDVVIEW_OPEN"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NDVVIEW_CHECK.
     */
    public static final String NATIMG_NDVVIEW_CHECK           = "NDVVIEW_CHECK"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NDVVIEW_CAT.
     */
    public static final String NATIMG_NDVVIEW_CAT             = "NDVVIEW_CAT"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NDVVIEW_STOW.
     */
    public static final String NATIMG_NDVVIEW_STOW            = "NDVVIEW_STOW"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_UNMAP_RMTENV.
     */
    public static final String NATIMG_UNMAP_RMTENV            = "UNMAP_RMTENV"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NDVVIEW_EXECUTE.
     */
    public static final String NATIMG_NDVVIEW_EXECUTE            = "NDVVIEW_EXECUTE"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NDVVIEW_DEBUG.
     */ 
    public static final String NATIMG_NDVVIEW_DEBUG            = "NDVVIEW_DEBUG"; //$NON-NLS-1$
    
    
	/**
	 * The Constant NATIMG_NEW_OBJECT_BANNER.
	 */
	public static final String NATIMG_NEW_OBJECT_BANNER = "NEW_OBJECT_BANNER"; //$NON-NLS-1$
	
    /**
     * The Constant NATIMG_NDVVIEW_ADDTONEWPROJECT.
     */
    public static final String NATIMG_NDVVIEW_ADDTONEWPROJECT = "NDVVIEW_ADDTONEWPROJECT"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_NDVVIEW_ADDTOEXISTINGPROJECT.
     */
    public static final String NATIMG_NDVVIEW_ADDTOEXISTINGPROJECT = "NDVVIEW_ADDTOEXISTINGPROJECT"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_NATURAL_PROJECT.
     */
    public static final String NATIMG_NATURAL_PROJECT            = "NATURAL_PROJECT"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_PROJECTOLD.
     */
    public static final String NATIMG_NATURAL_PROJECTOLD            = "NATURAL_PROJECTOLD"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_PROJECTFILE.
     */
    public static final String NATIMG_NATURAL_PROJECTFILE            = "NATURAL_PROJECTFILE"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_LIBARY.
     */
    public static final String NATIMG_NATURAL_LIBARY         = "NATURAL_LIBRARY"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_VIRTUALLIBARY.
     */
    public static final String NATIMG_NATURAL_VIRTUALLIBARY         = "NATURAL_VIRTUALLIBRARY"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_LIBRARYFOLDER.
     */
    public static final String NATIMG_NATURAL_LIBRARYFOLDER         = "NATURAL_LIBRARYFOLDER"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_NATURAL_VIRTUALLIBRARYFOLDER.
     */
    public static final String NATIMG_NATURAL_VIRTUALLIBRARYFOLDER         = "NATURAL_VIRTUALLIBRARYFOLDER"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_SRCFOLDER.
     */
    public static final String NATIMG_NATURAL_SRCFOLDER         = "NATURAL_SRCFOLDER"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_RESFOLDER.
     */
    public static final String NATIMG_NATURAL_RESFOLDER         = "NATURAL_RESFOLDER"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_ERRFOLDER.
     */
    public static final String NATIMG_NATURAL_ERRFOLDER         = "NATURAL_ERRFOLDER"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_UNKNOWN.
     */
    public static final String NATIMG_NATURAL_UNKNOWN           = "NATURAL_UNKNOWN"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATURAL_EXCLUDED.
     */
    public static final String NATIMG_NATURAL_EXCLUDED           = "NATURAL_EXCLUDED"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_XREFACTIVE.
     */
    public static final String NATIMG_XREFACTIVE           = "XREF-ACTIVE"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_XREFPASSIVE.
     */
    public static final String NATIMG_XREFPASSIVE           = "XREF-PASSIVE"; //$NON-NLS-1$
	
    /**
     * The Constant NATIMG_CA_KEY.
     */
    public static final String NATIMG_CA_KEY		= "CA_KEY"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_CA_STMNT.
     */
    public static final String NATIMG_CA_STMNT		= "CA_STMNT"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_CA_TEMPLATE.
     */
    public static final String NATIMG_CA_TEMPLATE	= "CA_TEMPLATE"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_CA_LOCAL.
     */
    public static final String NATIMG_CA_LOCAL	= "CA_LOCAL"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_BUILDERCONSOLE.
     */
    public static final String NATIMG_BUILDERCONSOLE	= "BUILDERCONSOLE"; //$NON-NLS-1$
	

	/**
	 * The Constant IMG_OUT_STATEMENT.
	 */
	public static final String IMG_OUT_STATEMENT = "OUTLINE STATEMENT"; //$NON-NLS-1$

	/**
	 * The Constant IMG_VAR_LOCAL.
	 */
	public static final String IMG_VAR_LOCAL = "LOCAL VARIABLE"; //$NON-NLS-1$

	/**
	 * The Constant IMG_VAR_GLOBAL.
	 */
	public static final String IMG_VAR_GLOBAL = "GLOBAL VARIABLE"; //$NON-NLS-1$

	/**
	 * The Constant IMG_VAR_AIV.
	 */
	public static final String IMG_VAR_AIV = "AIV VARIABLE"; //$NON-NLS-1$

	/**
	 * The Constant IMG_VAR_SYSTEM.
	 */
	public static final String IMG_VAR_SYSTEM = "SYSTEM VARIABLE"; //$NON-NLS-1$

	/**
	 * The Constant IMG_VAR_CTX.
	 */
	public static final String IMG_VAR_CTX = "CONTEXT VARIABLE"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_GROUP_LOCAL.
	 */
	public static final String IMG_GROUP_LOCAL = "LOCAL GROUP"; //$NON-NLS-1$

	/**
	 * The Constant IMG_GROUP_GLOBAL.
	 */
	public static final String IMG_GROUP_GLOBAL = "GLOBAL GROUP"; //$NON-NLS-1$

	/**
	 * The Constant IMG_GROUP_AIV.
	 */
	public static final String IMG_GROUP_AIV = "AIV GROUP"; //$NON-NLS-1$

	/**
	 * The Constant IMG_GROUP_CONTEXT.
	 */
	public static final String IMG_GROUP_CONTEXT = "CONTEXT GROUP"; //$NON-NLS-1$

	/**
	 * The Constant IMG_GROUP_SYSTEM.
	 */
	public static final String IMG_GROUP_SYSTEM = "SYSTEM GROUP"; //$NON-NLS-1$

	/**
	 * The Constant IMG_FOLDER_SYSTEM.
	 */
	public static final String IMG_FOLDER_SYSTEM = "SYSTEM FOLDER"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_FOLDER_AIV.
	 */
	public static final String IMG_FOLDER_AIV = "AIV FOLDER"; //$NON-NLS-1$

	/**
	 * The Constant IMG_FOLDER_LOCAL.
	 */
	public static final String IMG_FOLDER_LOCAL = "LOCAL FOLDER"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_FOLDER_GLOBAL.
	 */
	public static final String IMG_FOLDER_GLOBAL = "GLOBAL FOLDER"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_FOLDER_CONTEXT.
	 */
	public static final String IMG_FOLDER_CONTEXT = "CONTEXT FOLDER"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_REDEFBASE.
	 */
	public static final String IMG_REDEFBASE = "REDEFINITION_BASE"; //$NON-NLS-1$
	
	
	/**
	 * The Constant IMG_XARRAY_LOCAL.
	 */
	public static final String IMG_XARRAY_LOCAL = "LOCAL XARRAY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_XARRAY_GLOBAL.
	 */
	public static final String IMG_XARRAY_GLOBAL = "GLOBAL XARRAY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_XARRAY_AIV.
	 */
	public static final String IMG_XARRAY_AIV = "AIV XARRAY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_XARRAY_CONTEXT.
	 */
	public static final String IMG_XARRAY_CONTEXT = "CONTEXT XARRAY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_XARRAY_SYSTEM.
	 */
	public static final String IMG_XARRAY_SYSTEM = "SYSTEM XARRAY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_VARRAY_LOCAL.
	 */
	public static final String IMG_VARRAY_LOCAL = "LOCAL VARRAY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_VARRAY_GLOBAL.
	 */
	public static final String IMG_VARRAY_GLOBAL = "GLOBAL VARRAY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_VARRAY_AIV.
	 */
	public static final String IMG_VARRAY_AIV = "AIV VARRAY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_VARRAY_SYSTEM.
	 */
	public static final String IMG_VARRAY_SYSTEM = "SYSTEM VARRAY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_VARRAY_CONTEXT.
	 */
	public static final String IMG_VARRAY_CONTEXT = "CONTEXT VARRAY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_REDEF_LOCAL.
	 */
	public static final String IMG_REDEF_LOCAL = "LOCAL REDEF"; //$NON-NLS-1$

	/**
	 * The Constant IMG_REDEF_GLOBAL.
	 */
	public static final String IMG_REDEF_GLOBAL = "GLOBAL REDEF"; //$NON-NLS-1$

	/**
	 * The Constant IMG_REDEF_AIV.
	 */
	public static final String IMG_REDEF_AIV = "AIV REDEF"; //$NON-NLS-1$

	/**
	 * The Constant IMG_REDEF_SYSTEM.
	 */
	public static final String IMG_REDEF_SYSTEM = "SYSTEM REDEF"; //$NON-NLS-1$

	/**
	 * The Constant IMG_REDEF_CONTEXT.
	 */
	public static final String IMG_REDEF_CONTEXT = "CONTEXT REDEF"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAY_AIV.
	 */
	public static final String IMG_ARRAY_AIV = "AIV ARRAY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_ARRAY_LOCAL.
	 */
	public static final String IMG_ARRAY_LOCAL = "LOCAL ARRAY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_ARRAY_GLOBAL.
	 */
	public static final String IMG_ARRAY_GLOBAL = "GLOBAL ARRAY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAY_SYSTEM.
	 */
	public static final String IMG_ARRAY_SYSTEM = "SYSTEM ARRAY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAY_CONTEXT.
	 */
	public static final String IMG_ARRAY_CONTEXT = "CONTEXT ARRAY"; //$NON-NLS-1$
	
	
	/**
	 * The Constant IMG_ARRAYEL_AIV.
	 */
	public static final String IMG_ARRAYEL_AIV = "AIV ARRAYEL"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAYEL_LOCAL.
	 */
	public static final String IMG_ARRAYEL_LOCAL = "LOCAL ARRAYEL"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAYEL_GLOBAL.
	 */
	public static final String IMG_ARRAYEL_GLOBAL = "GLOBAL ARRAYEL"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAYEL_SYSTEM.
	 */
	public static final String IMG_ARRAYEL_SYSTEM = "SYSTEM ARRAYEL"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAYEL_CONTEXT.
	 */
	public static final String IMG_ARRAYEL_CONTEXT = "CONTEXT ARRAYEL"; //$NON-NLS-1$
		
   
    /**
     * The Constant IMG_READONLY_SYSTEM.
     */
    public static final String IMG_READONLY_SYSTEM = "SYSTEM READONLY"; //$NON-NLS-1$
    
	/**
	 * The Constant IMG_READONLY_GLOBAL.
	 */
	public static final String IMG_READONLY_GLOBAL = "GLOBAL READONLY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_READONLY_AIV.
	 */
	public static final String IMG_READONLY_AIV = "AIV READONLY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_READONLY_LOCAL.
	 */
	public static final String IMG_READONLY_LOCAL = "LOCAL READONLY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_READONLY_CONTEXT.
	 */
	public static final String IMG_READONLY_CONTEXT = "CONTEXT READONLY"; //$NON-NLS-1$
    
    
	/**
	 * The Constant IMG_READONLY_ARRSYSTEM.
	 */
	public static final String IMG_READONLY_ARRSYSTEM = "ARRAY SYSTEM READONLY"; //$NON-NLS-1$
    
	/**
	 * The Constant IMG_READONLY_ARRGLOBAL.
	 */
	public static final String IMG_READONLY_ARRGLOBAL = "ARRAY GLOBAL READONLY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_READONLY_ARRAIV.
	 */
	public static final String IMG_READONLY_ARRAIV = "ARRAY AIV READONLY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_READONLY_ARRLOCAL.
	 */
	public static final String IMG_READONLY_ARRLOCAL = "ARRAY LOCAL READONLY"; //$NON-NLS-1$

	/**
	 * The Constant IMG_READONLY_ARRCTX.
	 */
	public static final String IMG_READONLY_ARRCTX = "ARRAY CTX READONLY"; //$NON-NLS-1$
    
	/**
	 * The Constant IMG_ARRAYELRDO_SYSTEM.
	 */
	public static final String IMG_ARRAYELRDO_SYSTEM = "ARRAY ELEMENT SYSTEM READONLY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAYELRDO_CONTEXT.
	 */
	public static final String IMG_ARRAYELRDO_CONTEXT = "ARRAY ELEMENT CONTEXT READONLY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAYELRDO_LOCAL.
	 */
	public static final String IMG_ARRAYELRDO_LOCAL = "ARRAY ELEMENT LOCAL READONLY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAYELRDO_GLOBAL.
	 */
	public static final String IMG_ARRAYELRDO_GLOBAL = "ARRAY ELEMENT GLOBAL READONLY"; //$NON-NLS-1$
	
	/**
	 * The Constant IMG_ARRAYELRDO_AIV.
	 */
	public static final String IMG_ARRAYELRDO_AIV = "ARRAY ELEMENT AIV READONLY"; //$NON-NLS-1$
	
    /**
     * The Constant IMG_WATCH_EXPRESSION.
     */
    public static final String IMG_WATCH_EXPRESSION = "WATCH EXPRESSION"; //$NON-NLS-1$

    /**
     * The Constant IMG_WATCH_EXPRESSION_DISABLED.
     */
    public static final String IMG_WATCH_EXPRESSION_DISABLED = "WATCH EXPRESSION DISABLED"; //$NON-NLS-1$

	/**
	 * The Constant IMG_TOGGLE_WATCHPOINT.
	 */
	public static final String IMG_TOGGLE_WATCHPOINT = "TOGGLE WATCHPOINT"; //$NON-NLS-1$

	/**
	 * The Constant IMG_TOGGLE_WATCHPOINT_DISABLED.
	 */
	public static final String IMG_TOGGLE_WATCHPOINT_DISABLED = "TOGGLE WATCHPOINT DISABLED"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_CONTENT_ASSIST.
     */
    public static final String NATIMG_CONTENT_ASSIST		= "CONTENT ASSIST"; //$NON-NLS-1$

    /**
     * The Constant IMG_BLOCK_STATEMENT.
     */
    public static final String IMG_BLOCK_STATEMENT		= "BLOCK STATEMENT"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_CST_UE.
     */
    public static final String NATIMG_CST_UE			= "CONSTRUCT USER EXIT"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_CST_O_UE.
     */
    public static final String NATIMG_CST_O_UE		= "OLD CONSTRUCT USER EXIT"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_NATSTACK_COMMAND.
     */
    public static final String NATIMG_NATSTACK_COMMAND		= "NATSTACK_COMMAND"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_NATSTACK_COMMAND_ELEMENT.
     */
    public static final String NATIMG_NATSTACK_COMMAND_ELEMENT		= "NATSTACK_COMMAND_ELEMENT"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_NATSTACK_DATA.
     */
    public static final String NATIMG_NATSTACK_DATA		= "NATSTACK_DATA"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_NATSTACK_DATA_FORMATTED.
     */
    public static final String NATIMG_NATSTACK_DATA_FORMATTED		= "NATSTACK_DATA_FORMATTED"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NATSTACK_DATA_ELEMENT.
     */
    public static final String NATIMG_NATSTACK_DATA_ELEMENT		= "NATSTACK_DATA_ELEMENT"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_TIMESTAMP_CONFLICT.
     */
    public static final String NATIMG_TIMESTAMP_CONFLICT		= "TIMESTAMP_CONFLICT"; //$NON-NLS-1$
    
    
    /**
     * The Constant NATIMG_NATOBJSRCD_LNK.
     */
    public static final String NATIMG_NATOBJSRCD_LNK		= "NATIMG_NATOBJSRCD_LNK"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_NATOBJGPD_LNK.
     */
    public static final String NATIMG_NATOBJGPD_LNK		= "NATIMG_NATOBJGPD_LNK"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_NATOBJD_LNK.
     */
    public static final String NATIMG_NATOBJD_LNK		= "NATIMG_NATOBJD_LNK"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_EXCLUDEFILTER.
     */
    public static final String NATIMG_EXCLUDEFILTER		= "EXCLUDEFILTER"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_INCLUDEFILTER.
     */
    public static final String NATIMG_INCLUDEFILTER		= "INCLUDEFILTER"; //$NON-NLS-1$
    /**
     * The Constant NATIMG_MIXEDFILTER.
     */
    public static final String NATIMG_MIXEDFILTER		= "MIXEDFILTER"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_FILE.
     */
    public static final String NATIMG_FILE		= "FILE"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_CHKBOX_UNCHECKED.
     */
    public static final String NATIMG_CHKBOX_UNCHECKED		= "UNCHECKED"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_CHKBOX_CHECKED.
     */
    public static final String NATIMG_CHKBOX_CHECKED		= "CHECKED"; //$NON-NLS-1$

    /**
     * The Constant NATIMG_SELECTED_FILTER.
     */
    public static final String NATIMG_SELECTED_FILTER		= "SELECTED_FILTER"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_LASTMSG_MARKER.
     */
    public static final String NATIMG_LASTMSG_MARKER		= "LASTMSG_MARKER"; //$NON-NLS-1$
	
		/**
     * The Constant NATIMG_LASTMSG_WRN.
     */
    public static final String NATIMG_LASTMSG_WRN		= "LASTMSG_WRN"; //$NON-NLS-1$
    
    /**
     * The Constant NATIMG_NDVSEARCH.
     */
    public static final String NATIMG_NDVSEARCH  = "NDVSEARCH"; //$NON-NLS-1$
		
	/**
	 * Returns the shared instance.
	 *
	 * @return Natural plug-in instance
	 */
	public static NaturalCommonPluginImpl getDefault() {
		// Set in start and cleared in stop, so callers outside that window get null.
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path.
	 *
	 * @param path -> the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Resolves the path against this plug-in's bundle through AbstractUIPlugin. A path that
		// cannot be found gives null rather than an exception.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Returns an extension image.
	 *
	 * @param extension -> the extension
	 * @return the image
	 */
	public static Image getExtensionImage(String extension) {
		// Turns the extension into a registry key through the shared table, then fetches the image
		// from the registry of NaturalCommonPlugin.getDefault(). For "NSC" the key is
		// NATIMG_NATOBJSRCC, so the image comes from src_c.gif.
		Hashtable<String, String> extensionImages = NaturalCommonPluginImpl.getExtensionImages();
		ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault()
				.getImageRegistry();
		// An extension not in the table gives a null key, so no image is found for it.
		return imageRregistry.get(extensionImages.get(extension));
	}

	/**
	 * This method is called upon plug-in activation.
	 *
	 * @param context -> BundleContext
	 */
	@Override
	public void start(BundleContext context) throws Exception {//NOPMD
		// Records whether the project named by the logging argument was found among the open
		// projects in the loop below.
		boolean TSCheckProjectExists = false;
		// The inherited start runs first, before this instance is published through plugin.
		super.start(context);
		// Published before any listener is registered, so callbacks that use getDefault find the
		// instance.
		plugin = this;
		// Must run before the isTsLoggingActive checks below, since it is the only place that
		// switches logging on.
		evaluateArguments(Platform.getApplicationArgs());
		// The dependencies listener is registered only when all three logging arguments were
		// given.
		if( isTsLoggingActive()){
		    naturalBuilderDependenciesFinishedListener = new NaturalBuilderDependenciesFinishedLister();
		    NaturalBuilder.addDependenciesFinishedListener(naturalBuilderDependenciesFinishedListener);
		}
		
		// Registered on every start, whether or not logging is active. The listener object is not
		// kept in a field.
		NaturalBuilder.addServerOperationFinishedListener(new INaturalBuilderServerOperationFinishedListener()
		{

        @Override
        public void listen(INaturalBuilder naturalBuilder, ENaturalBuilderServerOperationType serverOperationType)
        {
         // The four build and update operation types share one path by falling through; every
         // other type does nothing.
         switch (serverOperationType)
         {
         case BUILDAUTOMATICALLY:
         case BUILDPROJECT: 
         case REBUILDPROJECT:
         case UPDATE:
           // Reloads the project's AIVs only when the processed-files manager reports
           // isCatalogObjectTypeAffected. The next line then prints the project name and operation
           // type to standard output.
           if((naturalBuilder.getNaturalBuilderManager().getProcessedFilesManager()).isCatalogObjectTypeAffected())
           {
             naturalBuilder.getNaturalProject().reloadAivsAfterBuilderOperation(naturalBuilder, serverOperationType);
             System.out.println(("INaturalBuilderServerOperationFinishedListener: <project='" + naturalBuilder.getNaturalProject().getName() + "'>,<serverOperationType='" + serverOperationType) + "'>");
           }
          break;
         default:
          break;
         }
        }});
		
		// Without a workspace or root, start returns here and skips everything after: the resource
		// listeners, the save participant, the startup builds and PalTrace.open.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace == null) {
			return;
		}
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		if (workspaceRoot == null) {
			return;
		}
		// The loop only looks for the logging project among open projects that pass
		// isNaturalProject; it does no other work per project.
		IProject[] projects = workspaceRoot.getProjects();
		for (IProject project : projects) {
			if (!project.isOpen()) {
				continue;
			}
			if (!NaturalProject.isNaturalProject(project)) {
				continue;
			}
			// The match is exact and case-sensitive against the value given with the project
			// argument.
			if ((isTsLoggingActive())
				&& project.getName().equals(tsLoggingProject)) {
				TSCheckProjectExists = true;
			}
		}
		// If logging is active but the project was not found, the dependencies listener is removed
		// and an error is logged. tsLoggingIsActive stays true, but with no listener no
		// TSLogFileJob is ever scheduled. A closed project, or one rejected by isNaturalProject,
		// counts as missing.
		if ( (isTsLoggingActive()) && (!TSCheckProjectExists)) {
			if( (null != naturalBuilderDependenciesFinishedListener)){
				NaturalBuilder.removeDependenciesFinishedListener(naturalBuilderDependenciesFinishedListener);
				naturalBuilderDependenciesFinishedListener = null;
			}
			NaturalLog.logError(
				String.format(tsLogging_InvalidProject, this.tsLoggingProject), null);
		}
        // Registered without an event mask, so it receives PRE_CLOSE, PRE_DELETE and POST_CHANGE
        // events.
        naturalWorkspaceResourceChangedListener = new NaturalWorkspaceResourceChangedListener();
        ResourcesPlugin.getWorkspace().addResourceChangeListener(naturalWorkspaceResourceChangedListener);
		NaturalProject.addResourceChangeListener();
		// The window listener needs a running workbench, so a headless start skips it; stop checks
		// the same condition before removing it.
		if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench() != null) {
			NaturalProject.addWindowListener();
		}
		NaturalBuilder.addResourceChangeListener();
		// The save participant is registered under PLUGIN_ID.
		ResourcesPlugin.getWorkspace().addSaveParticipant(PLUGIN_ID,new NaturalBuilderSaveParticipant());
		IWorkbench workbench;
		if (PlatformUI.isWorkbenchRunning()
				&& (workbench = PlatformUI.getWorkbench()) != null) {
			// asyncExec posts the runnable to the UI thread, so the startup builds are queued
			// later, outside start, when the display loop runs it.
			workbench.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						IWorkspace workspace = ResourcesPlugin.getWorkspace();
						if (workspace == null) {
							return;
						}
						IWorkspaceRoot workspaceRoot = workspace.getRoot();
						if (workspaceRoot == null) {
							return;
						}
						IProject[] projects = workspaceRoot.getProjects();
						for (IProject project : projects) {
							// isOpen is checked first because getNature throws a CoreException for
							// a closed project. A null result means the project lacks the nature.
							if (project.isOpen()
									&& project
											.getNature(NATURAL_NATURE_ID) != null) {
								// Creates one FULL_BUILD job per matching project. The jobs are
								// scheduled rather than run, so they proceed in the background.
								NaturalBuilderJob job = new NaturalBuilderJob(
										NaturalProject
												.getNaturalProject(project),
										NaturalBuilder.FULL_BUILD);
								job.schedule();
							}
						}
					} catch (Exception e) {
						// An exception ends the loop, so projects after the failing one get no
						// startup build; the error goes to NaturalLog.
						NaturalLog.logError(e);
					} 
				}
			});
		}
		// Opened as the last step of a start that passed the workspace checks; stop closes it.
		PalTrace.open(true);
	}

	/**
	 * Scans the launch arguments for name/value pairs, matching each name with equals, so case and
	 * spelling must be exact. Example: {"-data", "ws", "natural.TSProject", "P1",
	 * "natural.TSLogFile", "ts.log", "natural.TSCommand", "Compare"} skips the first two entries,
	 * then consumes three pairs. That leaves project P1, file ts.log and command Compare, and
	 * logging becomes active.
	 */
	private void evaluateArguments(String[] applicationArgs) {
		if ((applicationArgs != null) && (applicationArgs.length > 0)){
			int index = 0;
			while (index < applicationArgs.length) {
				if (applicationArgs[index].equals(tsLoggingProjectParameterName)) {
					// A name that is the last argument has no value; the index moves one step and
					// the field keeps its previous value. A value is taken verbatim even if it is
					// another parameter name: "natural.TSProject natural.TSLogFile x" sets the
					// project to "natural.TSLogFile" and then skips x.
					if (index + 1 < applicationArgs.length) {
						this.tsLoggingProject = applicationArgs[index + 1];
						// A repeated name overwrites the earlier value, so the last occurrence
						// wins.
						index = index + 2;
					} else {
						index++;
					}
				} else if (applicationArgs[index].equals(tsLoggingLogFileparameterName)) {
					if (index + 1 < applicationArgs.length) {
						this.tsLoggingLogFile = applicationArgs[index + 1];
						index = index + 2;
					} else {
						index++;
					}
				} else if (applicationArgs[index].equals(tsLoggingCommandParamterName)) {
					if (index + 1 < applicationArgs.length) {
						this.tsLoggingCommand = applicationArgs[index + 1];
						index = index + 2;
					} else {
						index++;
					}
				} else {
					// Any unrelated argument moves the index one step.
					index++;
				}
			}
		}
		// All three values set turns logging on. None set leaves it off silently. A partial set,
		// such as only project and file, logs tsLogging_ParameterMissing and leaves logging off.
		// The command's value is not checked here but in TSLogFileJob.run.
		if ( (null != this.tsLoggingProject)
				&& (null != this.tsLoggingLogFile)
				&& (null != this.tsLoggingCommand)) {
			this.setTsLoggingActive(true);
		} else if ( !( (null == this.tsLoggingProject)
				&& (null == this.tsLoggingLogFile)
				&& (null == this.tsLoggingCommand))) {
			NaturalLog.logError(tsLogging_ParameterMissing, null);
		}
	}

	/**
	 * This method is called when the plug-in is stopped.
	 *
	 * @param context -> BundleContext
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared first, so getDefault returns null for the rest of
		// shutdown.
		plugin = null;
		NaturalPluginTrace.unInit(PLUGIN_ID);
		super.stop(context);
		// PalTrace is closed after the inherited stop has run.
		PalTrace.close();
		// The field is set only when logging was active and the project was found; the listener
		// may already have removed itself after its first match.
		if (null != naturalBuilderDependenciesFinishedListener) {
			NaturalBuilder.removeDependenciesFinishedListener(naturalBuilderDependenciesFinishedListener);
		}
        // Null when start returned before registering it.
        if (null != naturalWorkspaceResourceChangedListener) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(naturalWorkspaceResourceChangedListener);
        }
		// Also removes the NaturalProjectStructure and NaturalProjectExcludes listeners and
		// NaturalBuilder's excludes listener, none of which start registers itself.
		NaturalProject.removeResourceChangeListener();
		NaturalProjectStructure.removeResourceChangeListener();
		NaturalProjectExcludes.removeResourceChangeListener();
		NaturalBuilder.removeResourceChangeListener();
		NaturalBuilder.removeExcludesChangeListener();

		// Uses the same condition as start, so the window listener is removed only where it could
		// have been added.
		if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench() != null) {
			NaturalProject.removeWindowListener();
		}
	}

    /**
     * Called when the builder of any project finishes its dependencies; only the project whose
     * name equals tsLoggingProject is acted on.
     */
    private class NaturalBuilderDependenciesFinishedLister implements INaturalBuilderListener {
        @Override
        public void listen(INaturalBuilder naturalBuilder) {
            if (naturalBuilder.getNaturalProject().getName().equals(
														NaturalCommonPluginImpl.this.tsLoggingProject)) {
            	// Removes itself before scheduling, so one registration yields at most one
            	// TSLogFileJob, even if the project builds again.
            	NaturalBuilder.removeDependenciesFinishedListener(this);
                // Schedules a background job named "Time Stamp Conflicts" for the project that
                // just finished.
                TSLogFileJob tsJob = new TSLogFileJob("Time Stamp Conflicts", naturalBuilder.getNaturalProject());
                tsJob.schedule();
            }
        }
    }
    
    /**
     * Identify Plug-in availability
     * 
     * @param  pluginId name of the plugin to be checked: without version number
     * @return true if plugin with <code>pluginId</code> is available otherwise false.
     */
    public static boolean isPluginAvailable (String pluginId) {
    	// Checks the plug-ins directory by file name prefix: the entries are listed, and the first
    	// one that starts with pluginId counts. So "org.example.ui" is also satisfied by an entry
    	// "org.example.ui.editors.jar". The directory is cached in pluginPath; a null result is
    	// looked up again on the next call.
    	boolean pluginAvailable = false;
    	if (pluginPath == null) {
    		pluginPath = getPluginPath();
    	}
    	// File.list yields null when the path is not a readable directory, and the method then
    	// returns false.
    	String[] allPlugins = (pluginPath == null) ? null : (new File(pluginPath)).list();
    	for (int i=0; allPlugins != null && i < allPlugins.length; i++){
    		if (allPlugins[i].startsWith(pluginId)) {
    				pluginAvailable = true;
    				break;
    		}
    	}
    	return pluginAvailable;
    } 

    /**
     * Prefers the osgi.syspath system property. Otherwise it reads osgi.framework and, only if
     * that starts with "file:/", strips the prefix and drops the last segment (the framework file)
     * to get its folder. "file:/C:/app/plugins/fw.jar" becomes "C:/app/plugins/fw.jar" and then
     * "C:/app/plugins" in OS form. Any other form of osgi.framework leaves the result null.
     */
    private static String getPluginPath() {
    	String OSGIFILEPREFIX = "file:/"; //$NON-NLS-1$
    	String pathToPlugins = System.getProperty("osgi.syspath"); //$NON-NLS-1$
		if (pathToPlugins == null) {
			String osgipath = System.getProperty("osgi.framework"); //$NON-NLS-1$
			if (osgipath.startsWith(OSGIFILEPREFIX)) {
				// extract path after osgi.framework(file:/)
				pathToPlugins = osgipath.substring(OSGIFILEPREFIX.length());
				IPath p = new Path(pathToPlugins).removeLastSegments(1);
				pathToPlugins = p.toOSString();
			}
		}
		return pathToPlugins;
    }

    /**
     * Background job that makes one time stamp conflict pass over a single project and then closes
     * the workbench. It reads tsLoggingLogFile and tsLoggingCommand from the enclosing plug-in
     * instance.
     */
    private class TSLogFileJob extends Job {
    	
        /**
         * The project whose libraries are processed and whose markers are logged.
         */
        private final INaturalProject project;

        public TSLogFileJob(String message, INaturalProject project) {
        	super(message);
            this.project = project;
        }

    	/**
    	 * Writes one report of conflict markers to tsLoggingLogFile. It returns true only if at
    	 * least one marker was found, and run uses that result to decide whether the update may
    	 * proceed.
    	 */
    	private boolean writeTSLogFile() throws Exception{
    		boolean fileWritten = false;
    		LogFile logFile = LogFile.create(tsLoggingLogFile, false);
    		// The folder of the log file must already exist. Otherwise an Exception carrying
    		// tsLogging_InvalidPath and the path is thrown, which run turns into CANCEL_STATUS
    		// with no update.
    		if (!logFile.pathExists()) {
    			throw new Exception(String.format(tsLogging_InvalidPath, logFile.getPath()));
    		}
    		// deleteFile runs before the marker search, whatever the search then finds.
    		logFile.deleteFile();
    		//look for markers
    		IMarker[] markers = null;
    		try {
				// Searches the whole project tree for the conflict marker type, subtypes included
				// (true). A CoreException leaves markers null, and the method returns false as if
				// there were no conflicts.
				markers = this.project.getProject().findMarkers(
						"com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
			} catch (CoreException e) {
				// ignore
			}
    		if (markers != null && markers.length > 0){
    			fileWritten = true;// a log file will be written
    			// The report begins with a star rule, a header with the project name, a creation
    			// line from formatter, another rule and a blank line. Then five lines follow per
    			// marker.
    			String header = 
    				String.format("** Time stamp conflicts of project '%s'", this.project.getName());
				String time = String.format("** created %s", formatter.format(new Date()));
				logFile.write("*****************************************************************************************************");
				logFile.write(header);
				logFile.write(time);
				logFile.write("*****************************************************************************************************");
				logFile.write("");
				for (IMarker marker: markers){
					String conflictLocation = String.format("Resource '%s' in '%s'", marker.getResource().getName(), marker.getResource().getLocation());
					String conflictReason = String.format("Conflict reason '%s'", marker.getAttribute(IMarker.MESSAGE, ""));
					String conflictTimeStamp1 = String.format("Local time stamp\t%s ", marker.getAttribute("wstimestamp", "").equals("")?"<none>":marker.getAttribute("wstimestamp", ""));
					String conflictTimeStamp2 = String.format("Server time stamp\t%s last changed from user '%s'", marker.getAttribute("svtimestamp", ""), marker.getAttribute("userid", ""));
					logFile.write(conflictLocation);
					logFile.write(conflictReason);
					logFile.write(conflictTimeStamp1);
					logFile.write(conflictTimeStamp2);
					logFile.write("");
				}
    		}
			return fileWritten;
    	}

    	/**
    	 * Steps run in a fixed order: decide the command, refresh from disk, set the preference
    	 * default, collect objects, compare, write the log, maybe update, then close the
    	 * workbench.
    	 */
    	@Override
    	protected IStatus run(IProgressMonitor monitor) {
    		boolean doUpdate = false;
    		boolean doCompare = false;
			IStatus returnCode = Status.OK_STATUS;
    		// Command matching ignores case: "compareandupdate" turns on compare and update,
    		// "COMPARE" compare only. Any other value logs tsLogging_InvalidCommand and sets
    		// CANCEL_STATUS. The rest of run still refreshes, writes the log from existing markers
    		// and closes the workbench.
    		if (tsLoggingCommand.equalsIgnoreCase(tsLoggingUpdateCommand)) {
    			doUpdate = true;
    			doCompare = true;
    		}else if (tsLoggingCommand.equalsIgnoreCase(tsLoggingCompareCommand)) {
    			doCompare = true;
    		}else {
    			NaturalLog.logError(String.format(tsLogging_InvalidCommand, tsLoggingCommand), null);
    			returnCode = Status.CANCEL_STATUS;
    		}
    		// always refresh the project first
    		try {
				// Refreshes to infinite depth so the workspace reflects files changed on disk
				// before anything is compared. A CoreException is ignored and the run continues.
				this.project.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			} catch (CoreException e) {
				// ignore
			}
			// default the builder time stamp check to enabled
			NaturalPreferenceContext.getPreferenceStore().setDefault(
					"builder.check.timestamp", true); //$NON-NLS-1$
    		
    		// The preference default set just above applies only when no explicit value is stored.
    		// Every object of every library of this one project goes into a single list under the
    		// project key, and both processors receive that same map.
    		HashMap<INaturalProject, List<INaturalObject>> objectsToProcess = new HashMap<INaturalProject, List<INaturalObject>>();
    		List<INaturalObject> objectList = new ArrayList<INaturalObject>();
    		for (INaturalLibrary library : project.getNaturalLibraries()) {
    			for (INaturalObject object : library.getNaturalObjects()) {
    				objectList.add(object);
    			}
    		}
    		objectsToProcess.put(project, objectList);
    		// CompareForUploadProcessor gets this job and the map. writeTSLogFile afterwards reads
    		// whatever conflict markers are on the project once it returns.
    		if (doCompare) {
    			CompareForUploadProcessor processor = new CompareForUploadProcessor(this);
    			processor.process(objectsToProcess, monitor);
    		}
            boolean logFileCreated = false;
            // no update if conflicts were written to the log file
            try{            	
            	// The log is written even when compare was skipped because the command was
            	// invalid; it then reports markers already on the project.
            	logFileCreated = writeTSLogFile();
            }catch(Exception e){
            	NaturalLog.logError(e.getMessage(), null);
				returnCode = Status.CANCEL_STATUS;
				doUpdate = false;
            }
            // The update runs only when no conflicts were written to the log. An exception while
            // writing skips the update, and the returned status becomes CANCEL_STATUS.
            if (doUpdate && !logFileCreated) {
            	// UpdateProcessor receives the same object map that was compared.
            	UpdateProcessor updateProcessor = new UpdateProcessor(this);
            	updateProcessor.process(objectsToProcess, monitor);
            }
    		// syncExec blocks this job until the UI thread has run the close. Closing the
    		// workbench ends the IDE session, so the IDE shuts down after this single pass.
    		Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
					if (PlatformUI.isWorkbenchRunning()){
                    PlatformUI.getWorkbench().close();
					}
                }
            });
			// Only the command and log checks change the status; the processors' results are not
			// consulted.
			return returnCode;
    	}
    }

	/**
	 * Set only by evaluateArguments; nothing in this class resets it to false.
	 */
	private boolean isTsLoggingActive() {
		return tsLoggingIsActive;
	}

	private void setTsLoggingActive(boolean tsLoggingIsActive) {
		this.tsLoggingIsActive = tsLoggingIsActive;
	}
	
	/**
	 * @return the PalClientIdentification for the current running Natural IDE
	 */
	public static IPalClientIdentification getPalClientIdentification() {
		// Built on the first call and cached in palClientIdentification. Each getter returns a
		// fixed literal that nothing here derives or checks.
		if (palClientIdentification == null) {
			palClientIdentification = new IPalClientIdentification() {

				@Override
				public int getNdvClientId() {
					return 32;
				}

				@Override
				public int getNdvClientVersion() {
					return 0x03A5;
				}

				@Override
				public int getWebIOVersion() {
					return 67240193;
				}
			};
		}
		return palClientIdentification;
	}
    
}
