/*
 * Decorates workspace resources of Natural projects with overlay icons, label prefix and suffix
 * text and a gray color for excluded items, and, as a label provider, also supplies full images
 * for them. The label text comes from three preference format strings, for projects, folders and
 * files. The set*String methods split each format at {name} into a prefix and suffix template and
 * record which placeholders occur in it. decorate dispatches by resource kind to handleProjects,
 * handleFolders or handleFiles, which compute a value for each recorded placeholder from builder
 * manager state and substitute it with replaceValue. Builder-finished and project-change
 * notifications reach the listen overloads, which fire label-changed events asynchronously on the
 * UI thread so viewers redecorate; one static preference listener re-reads changed formats and
 * flags and refreshes every label.
 */
package com.zallador.naturalone.natural.ide.workspace;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.StringTrimmer;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorGroupFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorLibrary;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectConnectionPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEnvironmentPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectExcludesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectStructureChangedListener;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * One instance both renders decorations and learns when they become stale: the constructor
 * registers it with the builder, connection, environment, structure and excludes notifiers, and
 * dispose unregisters it from all of them.
 */
public class NaturalObjectDecorator extends LabelProvider implements ILightweightLabelDecorator,
		INaturalBuilderListener, INaturalProjectConnectionPropertiesChangedListener, INaturalProjectEnvironmentPropertiesChangedListener,
		INaturalProjectStructureChangedListener, INaturalProjectExcludesChangedListener
{

	/**
	 * Shared by all instances. Only a constructor call that finds it null creates and registers a
	 * listener, and dispose unregisters it and resets it to null, so the next instance constructed
	 * installs a new one.
	 */
	private static IPropertyChangeListener globalPropertyChangedListener = null;

	/**
	 * Flag strings read from the preference store. Each is appended to a placeholder value when
	 * its builder state applies; the update, private-mode and consolidate strings are also the
	 * markers that the getBuilder*Suffix results are searched for.
	 */
	private String uploadSuffix;
	private String catalogSuffix;
	private String stowSuffix;
	private String updateSuffix;
	private String scratchSuffix;
	private String privateModeSuffix;
	private String consolidateSuffix;
	/**
	 * Text before and after the {name} placeholder of each format, set by the set*String methods.
	 * The handle methods copy these into fresh builders for each element and substitute into the
	 * copies, so the templates themselves never change between decorations.
	 */
	private String prefixProjectString;
	private String suffixProjectString;
	private String prefixFolderString;
	private String suffixFolderString;
	private String prefixFileString;
	private String suffixFileString;
	/**
	 * Binding keys whose placeholder occurs in the current format in any bracket style. Values are
	 * always null and only the key set is used; each handle method loops over just these keys, so
	 * placeholders absent from the format are never computed.
	 */
	private HashMap<String, String> fileComponents;
	private HashMap<String, String> folderComponents;
	private HashMap<String, String> projectComponents;
	
	/**
	 * Assigned later on the UI thread by a runnable the constructor schedules, so decorations
	 * computed before that runnable runs pass null to setForegroundColor.
	 */
	private Color excludedColor;

	/**
	 * Placeholder names setProjectString looks for in the project format; only the keys are read.
	 */
	protected static final HashMap<String, String> PROJECT_BINDINGS = new HashMap<String, String>();
	static
	{
		PROJECT_BINDINGS.put("update_flag", null);
		PROJECT_BINDINGS.put("private_mode_flag", null);
		PROJECT_BINDINGS.put("consolidate_flag", null);
		PROJECT_BINDINGS.put("exclude_flag", null);
		PROJECT_BINDINGS.put("target_name", null);
		PROJECT_BINDINGS.put("host_name", null);
		PROJECT_BINDINGS.put("port_num", null);
		PROJECT_BINDINGS.put("name", null);
		PROJECT_BINDINGS.put("files_num", null);
	}
	/**
	 * Placeholder names setFolderString looks for in the folder format; only the keys are read.
	 */
	protected static final HashMap<String, String> FOLDER_BINDINGS = new HashMap<String, String>();
	static
	{
		FOLDER_BINDINGS.put("update_flag", null);
		FOLDER_BINDINGS.put("private_mode_flag", null);
		FOLDER_BINDINGS.put("consolidate_flag", null);
		FOLDER_BINDINGS.put("exclude_flag", null);
		FOLDER_BINDINGS.put("name", null);
		FOLDER_BINDINGS.put("library_name", null);
		FOLDER_BINDINGS.put("private_name", null);
		FOLDER_BINDINGS.put("files_num", null);
	}
	/**
	 * Placeholder names setFileString looks for in the file format; only the keys are read.
	 */
	protected static final HashMap<String, String> FILE_BINDINGS = new HashMap<String, String>();
	static
	{
		FILE_BINDINGS.put("catalog_flag", null);
		FILE_BINDINGS.put("stow_flag", null);
		FILE_BINDINGS.put("upload_flag", null);
		FILE_BINDINGS.put("scratch_flag", null);
		FILE_BINDINGS.put("private_mode_flag", null);
		FILE_BINDINGS.put("consolidate_flag", null);
		FILE_BINDINGS.put("exclude_flag", null);
		FILE_BINDINGS.put("name", null);
		FILE_BINDINGS.put("long_name", null);
		FILE_BINDINGS.put("object_name", null);
		FILE_BINDINGS.put("type", null);
		FILE_BINDINGS.put("src_lines", null);
		FILE_BINDINGS.put("size", null);
		FILE_BINDINGS.put("SM_mode", null);
		FILE_BINDINGS.put("code_page", null);
		FILE_BINDINGS.put("ddm_dbid_fnr", null);
	}
	/**
	 * Bracket styles a placeholder may use inside its braces. The empty entry matches plain {key};
	 * the others match forms such as {(key)} or {[key]}. When a bracketed placeholder gets a
	 * non-empty value, replaceValue wraps the value in the same pair, so {(size)} with size 120
	 * becomes (120), and with no value it disappears.
	 */
	protected static final ArrayList<String> BRACKET_LIST = new ArrayList<String>();
	static
	{
		BRACKET_LIST.add("");
		BRACKET_LIST.add("()");
		BRACKET_LIST.add("[]");
		BRACKET_LIST.add("<>");
		BRACKET_LIST.add("{}");
	}

	/**
	 * Image keys resolved lazily against the common plugin's image registry; each constant fetches
	 * its descriptor and its image on first request and then reuses them.
	 */
	public enum EImage
	{
		PROJECT("NATURAL_PROJECT"), PROJECTOLD("NATURAL_PROJECTOLD"), PROJECTFILE("NATURAL_PROJECTFILE"), LIBRARY(
				"NATURAL_LIBRARY"), LIBRARYFOLDER("NATURAL_LIBRARYFOLDER"), SRCFOLDER("NATURAL_SRCFOLDER"), RESFOLDER("NATURAL_RESFOLDER"), ERRFOLDER(
				"NATURAL_ERRFOLDER"), UNKNOWN("NATURAL_UNKNOWN");

		/**
		 * Evaluated when each constant is created on enum class loading, so the plugin default
		 * instance and its registry must exist by then.
		 */
		private ImageRegistry registry = NaturalCommonPlugin.getDefault().getImageRegistry();
		private String imageType;
		private Image image = null;
		private ImageDescriptor imageDescriptor = null;

		EImage(String imageType)
		{
			this.imageType = imageType;
		}

		public ImageDescriptor getImageDescriptor()
		{
			if (imageDescriptor == null)
			{
				imageDescriptor = registry.getDescriptor(imageType);
			}
			return imageDescriptor;
		}

		public Image getImage()
		{
			if (image == null)
			{
				image = registry.get(imageType);
			}
			return image;
		}
	}

	/**
	 * Hands the event to the default display with asyncExec, so viewers receive it on the UI
	 * thread even when the caller is a builder or other background thread, and the caller does not
	 * wait for the repaint.
	 */
	private void fireLabelEvent(final LabelProviderChangedEvent event)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				fireLabelProviderChanged(event);
			}
		});
	}

	/**
	 * Returns true, so the private-mode and consolidate branches in the three handle methods are
	 * evaluated whenever their key is present.
	 */
	private static boolean isUnderDevelopment()
	{
		return true;
	}

	/**
	 * An empty affected set refreshes the whole project tree through listen(project, true).
	 * Otherwise only the affected resources are refreshed, plus the .project and .natural files
	 * when they are found directly under the project, each as a single resource.
	 */
	private void processAffectedResources(INaturalBuilder naturalBuilder, IResource[] affectedResources)
	{
		if (affectedResources.length == 0)
		{
			listen(naturalBuilder.getNaturalProject().getProject(), true);
		}
		else
		{
			fireLabelEvent(new LabelProviderChangedEvent(this, affectedResources));

			// Also refresh the project meta data files.
			IResource resource = naturalBuilder.getNaturalProject().getProject().findMember(".project");
			if (resource != null && resource.getParent() instanceof IProject)
			{
				listen(resource, false);
			}
			resource = naturalBuilder.getNaturalProject().getProject().findMember(".natural");
			if (resource != null && resource.getParent() instanceof IProject)
			{
				listen(resource, false);
			}
		}
	}

	/**
	 * Collects current, each file directly inside it and, when includeSubfolders is true, each
	 * subfolder recursively with its own contents, in member order. Results are appended to
	 * inChildren, or to a new list when it is null. A CoreException from members() is logged and
	 * the list gathered so far is returned. Example: project P holding file a and folder f, where
	 * f holds b, gives [P, a, f, b].
	 */
	private List<IResource> getChildren(List<IResource> inChildren, IContainer current, boolean includeSubfolders)
	{
		List<IResource> children = inChildren;
		if (children == null)
		{
			children = new ArrayList<IResource>();
		}
		children.add(current);

		try
		{
			for (IResource member : current.members())
			{
				if (member instanceof IFile)
				{
					children.add(member);
				}
				else if (includeSubfolders && member instanceof IFolder)
				{
					// The recursive call appends to the same list and returns it, so reassigning
					// children keeps the one accumulating list.
					children = getChildren(children,(IContainer)member, includeSubfolders);
				}
			}
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}

		return children;
	}

	/**
	 * The three component maps must exist before the set*String calls, which clear and refill
	 * them. The flag fields are read first so that decorate has all its strings before any event
	 * arrives.
	 */
	public NaturalObjectDecorator()
	{
		NaturalBuilder.addBuilderFinishedListener(this);
		NaturalProjectConnectionProperties.addPropertiesChangedListener(this);
		NaturalProjectEnvironmentProperties.addPropertiesChangedListener(this);
		NaturalProjectStructure.addChangedListener(this);
		NaturalProjectExcludes.addChangeListener(this);
		fileComponents = new HashMap<String, String>();
		folderComponents = new HashMap<String, String>();
		projectComponents = new HashMap<String, String>();
		setUpdateSuffix();
		setUploadSuffix();
		setCatalogSuffix();
		setStowSuffix();
		setScratchSuffix();
		setPrivateModeSuffix();
		setConsolidateSuffix();
		setProjectString();
		setFolderString();
		setFileString();
		
		// The anonymous listener calls the set methods of the instance that created it, so later
		// preference changes update that instance's fields and then refresh labels through it.
		if (globalPropertyChangedListener == null)
		{
			globalPropertyChangedListener = new IPropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent event)
				{
					boolean isLabelDecorationProperty = false;
					
					// Each recognized property re-reads only its own field. An event carries one
					// property name and the names compared are distinct, so at most one branch
					// matches.
					if (event.getProperty().equals("decorations.fileformat"))
					{
						setFileString();
						isLabelDecorationProperty = true;
					}
					if (event.getProperty().equals("decorations.folderformat"))
					{
						setFolderString();
						isLabelDecorationProperty = true;
					}
					if (event.getProperty().equals("decorations.projectformat"))
					{
						setProjectString();
						isLabelDecorationProperty = true;
					}
					if (event.getProperty().equals("decorations.uploadflag"))
					{
						setUploadSuffix();
						isLabelDecorationProperty = true;
					}
					if (event.getProperty().equals("decorations.catalogflag"))
					{
						setCatalogSuffix();
						isLabelDecorationProperty = true;
					}
					if (event.getProperty().equals("decorations.stowflag"))
					{
						setStowSuffix();
						isLabelDecorationProperty = true;
					}
					if (event.getProperty().equals("decorations.updateflag"))
					{
						setUpdateSuffix();
						isLabelDecorationProperty = true;
					}
					if (event.getProperty().equals("decorations.scratchflag"))
					{
						setScratchSuffix();
						isLabelDecorationProperty = true;
					}
					if (event.getProperty().equals("decorations.privatemodeflag"))
					{
						setPrivateModeSuffix();
						isLabelDecorationProperty = true;
					}
					if (event.getProperty().equals("decorations.consolidateflag"))
					{
						setConsolidateSuffix();
						isLabelDecorationProperty = true;
					}
					// Changes to any other preference key leave labels as they are.
					if (isLabelDecorationProperty)
					{
						refreshAll();
					}
				}
			};
			NaturalPreferenceContext.addPropertyChangeListener(globalPropertyChangedListener);
		}
		
		// The color is fetched inside asyncExec because SWT rejects Display access from non-UI
		// threads. If the display is already disposed, asyncExec raises SWTError with
		// ERROR_DEVICE_DISPOSED, which is swallowed; every other SWT error is rethrown.
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed())
		{
	        try
	        {
	        	display.asyncExec(new Runnable()
				{
					public void run()
					{
						excludedColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
					}
				});
	        }
	        catch (SWTError err)
	        {
	        	if (err.code != SWT.ERROR_DEVICE_DISPOSED)
	        	{
	        		throw err;
	        	}
	        }
		}
	}

	/**
	 * Removes the shared preference listener and resets the static field, so the next instance
	 * constructed registers a fresh one.
	 */
	@Override
	public void dispose()
	{
		NaturalBuilder.removeBuilderFinishedListener(this);
		NaturalPreferenceContext.removePropertyChangeListener(globalPropertyChangedListener);
		globalPropertyChangedListener = null;
		NaturalProjectConnectionProperties.removePropertiesChangedListener(this);
		NaturalProjectEnvironmentProperties.removePropertiesChangedListener(this);
		NaturalProjectStructure.removeChangedListener(this);
		NaturalProjectExcludes.removeChangeListener(this);
	}

	/**
	 * Resolves the element to a resource directly or through its IResource adapter and ignores
	 * anything that is not a resource. Resources of a Natural project whose builder is missing or
	 * not yet initialized are skipped. Resources of other projects still reach the handlers, which
	 * apply their own checks; handleProjects, for example, still marks projects of the older kind.
	 * Any exception is logged and not propagated to the decorator framework.
	 */
	public void decorate(Object element, IDecoration decoration)
	{
		try
		{
			IResource resource = null;
			if (element instanceof IResource)
			{
				resource = (IResource) element;
			}
			else if (element instanceof IAdaptable)
			{
				resource = ((IAdaptable) element).getAdapter(IResource.class);
			}

			if (resource == null)
			{
				return;
			}

			// A null result means the resource belongs to no Natural project; in that case the
			// builder check is skipped rather than the element.
			INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
			if (naturalProject != null)
			{
				INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
				if (naturalBuilder == null || naturalBuilder.isInitialized() == false)
				{
					return;
				}
			}

			if (resource instanceof IProject)
			{
				// true XOR isNavigatorResource equals !isNavigatorResource, so overlays are added
				// only for elements that are not INaturalNavigatorResource; getImage takes the
				// image of such elements from the element itself.
				handleProjects(element, decoration, true ^ (element instanceof INaturalNavigatorResource ? true : false));
			}
			else if (resource instanceof IFolder)
			{
				handleFolders(element, decoration, true ^ (element instanceof INaturalNavigatorResource ? true : false));
			}
			else if (resource instanceof IFile)
			{
				// Files are always handled with overlays, whatever kind of element they come from.
				handleFiles(element, decoration);
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
	}

	/**
	 * Adds the project overlay (PROJECTOLD for a project of the older kind, which gets nothing
	 * else), grays a fully excluded project, and builds the label from the project templates by
	 * substituting each placeholder recorded in projectComponents.
	 */
	private void handleProjects(Object element, IDecoration decoration, boolean getImage)
	{
		IProject project = ((IAdaptable) element).getAdapter(IProject.class);

		if (project == null)
		{
			return;
		}
		if (project.isOpen() == false)
		{
			return;
		}
		// Projects that are neither Natural nor of the older kind get no decoration.
		if (NaturalProject.isNaturalProject(project) == false)
		{
			if (NaturalProject.isNaturalOldProject(project) == false)
			{
				return;
			}
			if (getImage)
			{
				decoration.addOverlay(EImage.PROJECTOLD.getImageDescriptor());
			}
			return;
		}

		if (getImage)
		{
			decoration.addOverlay(EImage.PROJECT.getImageDescriptor());
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
		if (naturalProject == null)
		{
			return;
		}

		INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
		// Stays null when the project has no builder; the flag placeholders then resolve to empty
		// text, while the connection and count placeholders are still filled.
		NaturalBuilderManager naturalBuilderManager = null;
		if (naturalBuilder != null)
		{
			naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();
		}
		
		if (naturalProject.getProjectExcludes().isFullyExcluded())
		{
			decoration.setForegroundColor(excludedColor);
		}

		String suffix;
		String prefix;
		StringBuilder value;
		
		// When the format shows consolidate flags, the private-mode flag is suppressed while any
		// object is marked for consolidation, so only one of the two marks shows.
		boolean showConsolidateFlags = projectComponents.containsKey("consolidate_flag");
		
		StringBuilder prefixProjectSb = new StringBuilder(prefixProjectString);
		StringBuilder suffixProjectSb = new StringBuilder(suffixProjectString);

		for (Iterator<String> iter = projectComponents.keySet().iterator(); iter.hasNext();)
		{
			String key = iter.next();
			// A fresh, empty value for each key; keys without a branch, such as name, keep it
			// empty and are removed from the templates.
			value = new StringBuilder("");

			if (key.equals("update_flag"))
			{
				if (naturalBuilderManager != null)
				{
					suffix = "";
					// The helper returns either updateSuffix or an empty string, and the contains
					// test adds the flag only in the first case.
					suffix = suffix + getBuilderUpdateSuffix(naturalBuilderManager);
					if (suffix.contains(updateSuffix))
					{
						value.append(updateSuffix);
					}
				}
			}
			else if (key.equals("private_mode_flag") && NaturalObjectDecorator.isUnderDevelopment())
			{
				if (naturalBuilderManager != null)
				{
					suffix = "";
					if (showConsolidateFlags == false || getBuilderConsolidateSuffix(naturalBuilderManager).length() == 0)
					{
						suffix = suffix + getBuilderPrivateModeSuffix(naturalBuilderManager);
					}
					if (suffix.contains(privateModeSuffix))
					{
						value.append(privateModeSuffix);
					}
				}
			}
			else if (key.equals("consolidate_flag") && NaturalObjectDecorator.isUnderDevelopment())
			{
				if (naturalBuilderManager != null)
				{
					suffix = "";
					suffix = suffix + getBuilderConsolidateSuffix(naturalBuilderManager);
					if (suffix.contains(consolidateSuffix))
					{
						value.append(consolidateSuffix);
					}
				}
			}
			else if (key.equals("target_name"))
			{
				// With a host and a positive port, a native port of 0 shows the fixed text
				// natural-runtime; otherwise it shows host-port, so host h with port 2700 gives
				// h-2700. An empty host, or a port of 0 or below, gives <unknown>.
				NaturalProjectConnectionProperties naturalProjectConnectionProperties = naturalProject.getConnectionProperties();
				String hostName = naturalProjectConnectionProperties.getHost();
				if (hostName.length() > 0)
				{
					int portNumber = naturalProjectConnectionProperties.getPort();
					if (portNumber > 0)
					{
						if (naturalProjectConnectionProperties.getNativePort() == 0)
						{
							value.append("natural-runtime");
						}
						else
						{
							value.append(hostName);
							value.append("-");
							value.append(portNumber);
						}
					}
					else
					{
						value.append("<unknown>");
					}
				}
				else
				{
					value.append("<unknown>");
				}
			}
			else if (key.equals("files_num"))
			{
				// files_num at project level is filled with the number of Natural libraries in the
				// project.
				value.append(getNumberOfNaturalLibraries(project));
			}
			else if (key.equals("host_name"))
			{
				NaturalProjectConnectionProperties naturalProjectConnectionProperties = naturalProject.getConnectionProperties();
				value.append(naturalProjectConnectionProperties.getHost());
			}
			else if (key.equals("port_num"))
			{
				NaturalProjectConnectionProperties naturalProjectConnectionProperties = naturalProject.getConnectionProperties();
				value.append(naturalProjectConnectionProperties.getPort());
			}

			// Called for every recorded key even when value is empty, so the placeholder is
			// removed from the copies instead of being left as literal text.
			replaceValue(prefixProjectSb, suffixProjectSb, key, value);
		}

		prefix = new StringTrimmer(prefixProjectSb.toString()).trimLeading();
		if (prefix.isEmpty() == false)
		{
			// Each run of whitespace collapses to one space, so an empty placeholder between two
			// others leaves a single gap; nothing is added when the text is empty.
			decoration.addPrefix(prefix.replaceAll("\\s+", " "));
		}
		suffix = new StringTrimmer(suffixProjectSb.toString()).trimTrailing();
		if (suffix.isEmpty() == false)
		{
			decoration.addSuffix(suffix.replaceAll("\\s+", " "));
		}
	}

	/**
	 * Classifies the folder within the project structure. The library root, or a folder named
	 * Natural-Libraries directly under the project, gets the LIBRARY overlay. Folders inside the
	 * root get the source, resource or error subfolder overlay, LIBRARY when their name is a valid
	 * library name, or LIBRARYFOLDER otherwise. Any other folder is left undecorated, and only
	 * classified folders go on to label text from the folder templates.
	 */
	private void handleFolders(Object element, IDecoration decoration, boolean getImage)
	{
		// The adapter type is tested before the cast, so elements whose resource adapter is not a
		// folder return without an exception.
		if ((((IAdaptable) element).getAdapter(IResource.class) instanceof IFolder) == false)
		{
			return;
		}
		IFolder folder = (IFolder) ((IAdaptable) element).getAdapter(IResource.class);
		if (folder == null)
		{
			return;
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(folder.getProject());
		if (naturalProject == null)
		{
			return;
		}

		// isLibrary marks a folder that is itself a library. naturalLibrary stays null for the
		// library root and when NaturalLibrary.create throws; the placeholder branches below test
		// for that.
		boolean isLibrary = false;
		INaturalLibrary naturalLibrary = null;

		if (naturalProject.getProjectStructure().isLibraryRootFolder(folder) || (folder.getParent() instanceof IProject && folder.getName().equals("Natural-Libraries")))
		{
			if (getImage)
			{
				decoration.addOverlay(EImage.LIBRARY.getImageDescriptor());
			}
			// The root is grayed only when the whole project is excluded.
			if (naturalProject.getProjectExcludes().isFullyExcluded())
			{
				decoration.setForegroundColor(excludedColor);
			}
		}
		else if (naturalProject.getProjectStructure().isWithinLibraryRootFolder(folder))
		{
			// When create throws NaturalLibraryException, the folder is grayed only if it is
			// excluded, and the label text is still built with naturalLibrary null.
			try
			{
				naturalLibrary = NaturalLibrary.create(folder);
				if (NaturalLibrary.isSubFolder(folder))
				{
					// Kinds 0, 1 and 2 select the source, resource and error folder overlays. A
					// subfolder matching none of them gets no overlay but is still grayed when
					// excluded.
					if (NaturalLibrary.isSubFolder(folder, 0))
					{
						if (getImage)
						{
							decoration.addOverlay(EImage.SRCFOLDER.getImageDescriptor());
						}
					}
					else if (NaturalLibrary.isSubFolder(folder, 1))
					{
						if (getImage)
						{
							decoration.addOverlay(EImage.RESFOLDER.getImageDescriptor());
						}
					}
					else if (NaturalLibrary.isSubFolder(folder, 2))
					{
						if (getImage)
						{
							decoration.addOverlay(EImage.ERRFOLDER.getImageDescriptor());
						}
					}
					if (naturalProject.getProjectExcludes().isFullyExcluded(folder))
					{
						decoration.setForegroundColor(excludedColor);
					}
				}
				else if (NaturalLibrary.checkName(naturalProject, folder.getName()))
				{
					isLibrary = true;
					if (getImage)
					{
						decoration.addOverlay(EImage.LIBRARY.getImageDescriptor());
					}
					// A library folder is grayed by its library-level exclusion; other folders are
					// grayed by folder-level exclusion.
					if (naturalProject.getProjectExcludes().isFullyExcluded(naturalLibrary))
					{
						decoration.setForegroundColor(excludedColor);
					}
				}
				else
				{
					if (getImage)
					{
						decoration.addOverlay(EImage.LIBRARYFOLDER.getImageDescriptor());
					}
					if (naturalProject.getProjectExcludes().isFullyExcluded(folder))
					{
						decoration.setForegroundColor(excludedColor);
					}
				}
			}
			catch (NaturalLibraryException e)
			{
				if (naturalProject.getProjectExcludes().isFullyExcluded(folder))
				{
					decoration.setForegroundColor(excludedColor);
				}
			}
		}
		else
		{
			return;
		}

		// Without a builder or builder manager the folder keeps its overlay and color but gets no
		// label text.
		INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
		if (naturalBuilder == null)
		{
			return;
		}
		NaturalBuilderManager naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();

		if (naturalBuilderManager == null)
		{
			return;
		}

		boolean showConsolidateFlags = folderComponents.containsKey("consolidate_flag");

		String suffix;
		String prefix;
		StringBuilder value;
		
		StringBuilder prefixFolderSb = new StringBuilder(prefixFolderString);
		StringBuilder suffixFolderSb = new StringBuilder(suffixFolderString);
		
		for (Iterator<String> iter = folderComponents.keySet().iterator(); iter.hasNext();)
		{
			String key = iter.next();
			value = new StringBuilder("");

			if (key.equals("update_flag"))
			{
				suffix = "";
				// A virtual navigator library is judged by whether the upload, catalog or scratch
				// manager uses the library. Any other element is judged by its container or, for a
				// virtual group folder, by its child files.
				if (isLibrary && element instanceof INaturalNavigatorLibrary && ((INaturalNavigatorLibrary) element).isVirtual())
				{
					suffix = getBuilderUpdateSuffix(naturalBuilderManager, naturalLibrary);
				}
				else
				{
					suffix = getBuilderUpdateSuffix(naturalBuilderManager, naturalLibrary, element);
				}
				if (suffix.contains(updateSuffix))
				{
					value.append(updateSuffix);
				}
			}
			else if (key.equals("private_mode_flag") && NaturalObjectDecorator.isUnderDevelopment())
			{
				if (naturalBuilderManager != null)
				{
					suffix = "";
					// The condition groups as (showConsolidateFlags && naturalLibrary == null) ?
					// project-wide check : (non-library folder that does not exist) ? library
					// check : folder-container check. The private-mode suffix is looked up only
					// when the chosen consolidate suffix is empty.
					if (showConsolidateFlags && naturalLibrary == null ? getBuilderConsolidateSuffix(naturalBuilderManager).length() == 0
							: (isLibrary == false && folder.exists() == false) ? getBuilderConsolidateSuffix(naturalBuilderManager, naturalLibrary)
									.length() == 0 : getBuilderConsolidateSuffix(naturalBuilderManager, naturalLibrary, folder).length() == 0)
					{
						if (isLibrary && element instanceof INaturalNavigatorLibrary && ((INaturalNavigatorLibrary) element).isVirtual())
						{
							suffix = suffix + getBuilderPrivateModeSuffix(naturalBuilderManager, naturalLibrary);
						}
						else
						{
							suffix = suffix + getBuilderPrivateModeSuffix(naturalBuilderManager, naturalLibrary, element);
						}
					}
					if (suffix.contains(privateModeSuffix))
					{
						value.append(privateModeSuffix);
					}
				}
			}
			else if (key.equals("consolidate_flag") && NaturalObjectDecorator.isUnderDevelopment())
			{
				if (naturalBuilderManager != null)
				{
					suffix = "";
					if (isLibrary && element instanceof INaturalNavigatorLibrary && ((INaturalNavigatorLibrary) element).isVirtual())
					{
						suffix = suffix + getBuilderConsolidateSuffix(naturalBuilderManager, naturalLibrary);
					}
					else
					{
						suffix = suffix + getBuilderConsolidateSuffix(naturalBuilderManager, naturalLibrary, element);
					}
					if (suffix.contains(consolidateSuffix))
					{
						value.append(consolidateSuffix);
					}
				}
			}
			else if (key.equals("library_name"))
			{
				// Shown only when the structure reports a library name that differs from the
				// folder's own name, so a folder already named after its library does not repeat
				// it.
				String libraryName = naturalProject.getProjectStructure().getLibraryName(folder);
				if (libraryName.length() > 0 && folder.getName().equals(libraryName) == false)
				{
					value.append(libraryName);
				}
			}
			else if (key.equals("private_name"))
			{
				// Shown for a library folder itself, or for a folder whose reported library name
				// is non-empty and differs from its own name; && binds tighter than ||, so
				// isLibrary alone is enough.
				if (naturalLibrary != null && naturalLibrary.getPrivateName().length() > 0)
				{
					String libraryName = naturalProject.getProjectStructure().getLibraryName(folder);
					if (isLibrary || libraryName.length() > 0 && folder.getName().equals(libraryName) == false)
					{
						value.append(naturalLibrary.getPrivateName());
					}
				}
			}
			else if (key.equals("files_num"))
			{
				// Counts, recursively, the files below this folder that form Natural objects; left
				// empty when no library could be created.
				if (naturalLibrary != null)
				{
					value.append(getNumberOfNaturalObjects(folder, naturalLibrary));
				}
			}
			
			replaceValue(prefixFolderSb, suffixFolderSb, key, value);
		}
		
		prefix = new StringTrimmer(prefixFolderSb.toString()).trimLeading();
		if (prefix.isEmpty() == false)
		{
			decoration.addPrefix(prefix.replaceAll("\\s+", " "));
		}
		suffix = new StringTrimmer(suffixFolderSb.toString()).trimTrailing();
		if (suffix.isEmpty() == false)
		{
			decoration.addSuffix(suffix.replaceAll("\\s+", " "));
		}
	}

	/**
	 * Project metadata files at the project root get the PROJECTFILE overlay and nothing else.
	 * Files inside the library root get label text and graying from their Natural object and the
	 * builder manager. Other files whose type counts as a source type get the UNKNOWN overlay. Any
	 * exception while building the label adds the UNKNOWN overlay instead of propagating.
	 */
	private void handleFiles(Object element, IDecoration decoration)
	{
		IFile file = ((IAdaptable) element).getAdapter(IFile.class);
		if (file == null)
		{
			return;
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(file.getProject());
		if (naturalProject == null)
		{
			return;
		}

		// Only dot files directly in the project are checked here: .project, .natural, .paths,
		// .excludes and any name starting with .deploy get the overlay. Other dot files fall
		// through to the checks below.
		if (file.getParent() instanceof IProject && file.getName().startsWith("."))
		{
			if (file.getName().equals(".project"))
			{
				decoration.addOverlay(EImage.PROJECTFILE.getImageDescriptor());
				return;
			}
			if (file.getName().equals(".natural"))
			{
				decoration.addOverlay(EImage.PROJECTFILE.getImageDescriptor());
				return;
			}
			if (file.getName().startsWith(".deploy"))
			{
				decoration.addOverlay(EImage.PROJECTFILE.getImageDescriptor());
				return;
			}
			if (file.getName().equals(".paths"))
			{
				decoration.addOverlay(EImage.PROJECTFILE.getImageDescriptor());
				return;
			}
			if (file.getName().equals(".excludes"))
			{
				decoration.addOverlay(EImage.PROJECTFILE.getImageDescriptor());
				return;
			}
		}

		// The instanceof test guards the cast, so a file directly inside the project never takes
		// the library branch.
		if (file.getParent() instanceof IFolder
				&& (naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) file.getParent()) || naturalProject
						.getProjectStructure().isLibraryRootFolder(file.getParent())))
		{
			INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
			if (naturalBuilder == null)
			{
				return;
			}
			NaturalBuilderManager naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();
			if (naturalBuilderManager == null)
			{
				return;
			}

			try
			{
				INaturalObject naturalObject = naturalBuilder.getNaturalObject(file);
				if (naturalObject == null)
				{
					// File is not known to the builder, create the Natural object directly.
					naturalObject = NaturalObject.create(file);
				}
				
				// Wrapper the flag, size and line-count branches read builder state from.
				NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);

				// As for projects, a shown consolidate flag suppresses the private-mode flag of
				// the same object.
				boolean showConsolidateFlags = fileComponents.containsKey("consolidate_flag");
				
				StringBuilder prefixFileSb = new StringBuilder(prefixFileString);
				StringBuilder suffixFileSb = new StringBuilder(suffixFileString);
				
				for (Iterator<String> iter = fileComponents.keySet().iterator(); iter.hasNext();)
				{
					// Reset for each key. Branches that read the source header set it, and the
					// header is released right after that key's substitution, so every header read
					// is paired with a release within the same iteration.
					boolean releaseSourceHeader = false;
					
					String key = iter.next();
					StringBuilder value = new StringBuilder("");

					if (key.equals("upload_flag"))
					{
						if (naturalBuilderManager.getUploadManager().contains(naturalObject))
						{
							value.append(uploadSuffix);
						}
					}
					else if (key.equals("catalog_flag"))
					{
						// Catalog and stow share the catalog manager. An object queued there shows
						// the stow flag when it requires stowing and the catalog flag otherwise,
						// never both.
						if (naturalBuilderManager.getCatalogManager().contains(naturalObject)
								&& naturalBuilderObject.isStowRequired() == false)
						{
							value.append(catalogSuffix);
						}
					}
					else if (key.equals("stow_flag"))
					{
						if (naturalBuilderManager.getCatalogManager().contains(naturalObject) && naturalBuilderObject.isStowRequired())
						{
							value.append(stowSuffix);
						}
					}
					else if (key.equals("scratch_flag"))
					{
						if (naturalBuilderManager.getScratchManager().contains(naturalObject))
						{
							value.append(scratchSuffix);
						}
					}
					else if (key.equals("private_mode_flag") && NaturalObjectDecorator.isUnderDevelopment())
					{
						if (naturalBuilderManager != null)
						{
							String suffix = "";
							if (showConsolidateFlags == false
									|| getBuilderConsolidateSuffix(naturalBuilderManager, naturalObject).length() == 0)
							{
								suffix = suffix + getBuilderPrivateModeSuffix(naturalBuilderManager, naturalObject);
							}
							if (suffix.contains(privateModeSuffix))
							{
								value.append(privateModeSuffix);
							}
						}
					}
					else if (key.equals("consolidate_flag") && NaturalObjectDecorator.isUnderDevelopment())
					{
						if (naturalBuilderManager != null)
						{
							String suffix = "";
							suffix = suffix + getBuilderConsolidateSuffix(naturalBuilderManager, naturalObject);
							if (suffix.contains(consolidateSuffix))
							{
								value.append(consolidateSuffix);
							}
						}
					}
					else if (key.equals("long_name"))
					{
						String longName = "";
						if (naturalObject instanceof INaturalSource)
						{
							// A source without a long name yields null and shows nothing; an error
							// message object uses its language name. The value appears only when
							// it differs from the file name without extension.
							longName = ((INaturalSource) naturalObject).hasLongName() ? ((INaturalSource) naturalObject).getLongName() : null;
						}
						else if (naturalObject instanceof INaturalErrorMessage)
						{
							longName = ((INaturalErrorMessage) naturalObject).getLanguage().getName();
						}
						if (longName != null && longName.equals(naturalObject.getFileNameWithoutFileExtension()) == false)
						{
							value.append(longName);
						}
					}
					else if (key.equals("object_name"))
					{
						// The name from the source header is used only when the file name is not a
						// valid object name for the object's type, so a valid file name is not
						// shown twice.
						if (NaturalObject.checkName(naturalProject, naturalObject.getFileNameWithoutFileExtension(), naturalObject.getType()) == false)
						{
							INaturalSourceHeaderData naturalSourceHeaderData = naturalObject instanceof INaturalSource ? ((INaturalSource) naturalObject).getHeaderData() : null;
							if (naturalSourceHeaderData != null)
							{ 
								String objectName = naturalSourceHeaderData.getName();
								if (objectName != null && objectName.length() > 0)
								{
									value.append(objectName);
								}
								releaseSourceHeader = true;
							}
						}
					}
					else if (key.equals("type"))
					{
						ENaturalObjectType enumType = naturalObject.getType();
						if(enumType != null)
						{
							value.append(enumType.name());
						}
					}
					else if (key.equals("size"))
					{
						// Size and line count come from the builder object's parser result and are
						// shown only for source types.
						if (naturalBuilderObject != null && naturalObject.getType().isSrcType())
						{
							value.append(naturalBuilderObject.getParserResult().getSourceSize());
						}
					}
					else if (key.equals("src_lines"))
					{
						if (naturalBuilderObject != null && naturalObject.getType().isSrcType())
						{
							value.append(naturalBuilderObject.getParserResult().getLineCount());
						}
					}
					else if (key.equals("SM_mode"))
					{
						if (naturalObject instanceof INaturalSource)
						{
							INaturalSource naturalSource = (INaturalSource)naturalObject;
							// The header marks the source as structured or not; the placeholder
							// becomes S or R accordingly.
							if (naturalSource.getHeaderData().isStructured())
							{
								value.append("S");
							}
							else
							{
								value.append("R");
							}
						}
						// Set even for non-source objects; the release after substitution is
						// limited to INaturalSource.
						releaseSourceHeader = true;
					}
					else if (key.equals("code_page"))
					{
						if (naturalObject instanceof INaturalSource)
						{
							INaturalSource naturalSource = (INaturalSource)naturalObject;
							String codePage = naturalSource.getHeaderData().getCodepage();
							value.append(codePage);
						}
						releaseSourceHeader = true;
					}
					else if (key.equals("ddm_dbid_fnr"))
					{
						// Both checks are needed: getDdmDbidFnr parses source lines, which only
						// INaturalSource provides.
						if (naturalObject instanceof INaturalSource && naturalObject.getType().isDDMType())
						{
							String ddmDbidAndFnr = getDdmDbidFnr(naturalObject);
							if (ddmDbidAndFnr != null)
							{
								value.append(ddmDbidAndFnr);
							}
						}
						releaseSourceHeader = true;
					}

					// Runs before the header release, so every value computed above is already
					// final.
					replaceValue(prefixFileSb, suffixFileSb, key, value);
					
					// Release the parsed source header data of the INaturalSource instance
					if (releaseSourceHeader && naturalObject instanceof INaturalSource) 
					{
						((INaturalSource)naturalObject).releaseSourceHeader();
					}
				}
				
				String prefix = new StringTrimmer(prefixFileSb.toString()).trimLeading();
				if (prefix.isEmpty() == false)
				{
					decoration.addPrefix(prefix.replaceAll("\\s+", " "));
				}
				String suffix = new StringTrimmer(suffixFileSb.toString()).trimTrailing();
				if (suffix.isEmpty() == false)
				{
					decoration.addSuffix(suffix.replaceAll("\\s+", " "));
				}
				
				// Graying uses object-level exclusion and is applied after the text, so an
				// excluded object still shows its flags.
				if (naturalProject.getProjectExcludes().isExcluded(naturalObject))
				{
					decoration.setForegroundColor(excludedColor);
				}
			}
			catch (Exception e)
			{
				decoration.addOverlay(EImage.UNKNOWN.getImageDescriptor());
			}
			return;
		}

		// Reached for files in a Natural project that are neither metadata files nor inside the
		// library root.
		if (NaturalObjectTypes.getTypeByFile(file).isSrcType())
		{
			decoration.addOverlay(EImage.UNKNOWN.getImageDescriptor());
		}
	}

	/**
	 * Parses the DDM source lines into a model and formats the header's DBID and FNR as dbid/fnr,
	 * so DBID 10 and FNR 25 give 10/25. Returns null for non-DDM types and for non-source objects,
	 * and also when reading or parsing throws.
	 */
	private String getDdmDbidFnr(INaturalObject naturalObject)
	{
		String ddmDbidFnr = null;
		if (naturalObject.getType().isDDMType() == false)
		{
			return ddmDbidFnr;
		}

		if (naturalObject instanceof INaturalSource)
		{
			INaturalSource naturalSource = (INaturalSource)naturalObject;
			try
			{
				String[] ddmSourceLines = naturalSource.getSourceLines();
				DDM ddm = DDMSourceManager.sourceToModel(ddmSourceLines, false);
				int dbid = ddm.getHeader().getDbid();
				int fnr = ddm.getHeader().getFnr();
				ddmDbidFnr = String.format("%d/%d", dbid, fnr).toString();
			}
			catch (Exception e)
			{
				// no DBID/FNR available
			}
		}
		return ddmDbidFnr;
	}

	/**
	 * Project-wide update state: updateSuffix when the manager counts anything to upload or to
	 * catalog, otherwise an empty string.
	 */
	private String getBuilderUpdateSuffix(NaturalBuilderManager naturalBuilderManager)
	{
		if (naturalBuilderManager.getNumberToUpload() > 0)
		{
			return updateSuffix;
		}
		if (naturalBuilderManager.getNumberToCatalog() > 0)
		{
			return updateSuffix;
		}
		if (naturalBuilderManager.getNumberToCatalog() > 0)
		{
			return updateSuffix;
		}
		return "";
	}

	/**
	 * For a virtual group folder, the flag is shown when any child file is stored in the upload,
	 * catalog or scratch manager. For any other container, the flag is shown when one of those
	 * managers reports the container as used. A null container adapter gives an empty string.
	 */
	private String getBuilderUpdateSuffix(NaturalBuilderManager naturalBuilderManager, INaturalLibrary naturalLibrary, Object element)
	{
		IContainer container = ((IAdaptable) element).getAdapter(IContainer.class);
		
		if(container == null)
		{
			return "";
		}
		
		if(container instanceof IFolder && element instanceof INaturalNavigatorGroupFolder && ((INaturalNavigatorGroupFolder)element).isVirtual())
		{
			for(IResource resource : ((INaturalNavigatorFolder)element).getChildResources())
			{
				if(resource instanceof IFile && hasBuilderUpdateSuffix(naturalBuilderManager, (IFile)resource))
				{
					return updateSuffix;
				}
			}
			return "";
		}
		
		if (naturalBuilderManager.getUploadManager().isContainerUsed(container))
		{
			return updateSuffix;
		}
		if (naturalBuilderManager.getCatalogManager().isContainerUsed(container))
		{
			return updateSuffix;
		}
		if (naturalBuilderManager.getScratchManager().isContainerUsed(container))
		{
			return updateSuffix;
		}
		return "";
	}

	/**
	 * True when the file is stored in any of the three managers; they are asked in upload,
	 * catalog, scratch order and the first hit returns.
	 */
	private boolean hasBuilderUpdateSuffix(NaturalBuilderManager naturalBuilderManager, IFile file)
	{
		if (naturalBuilderManager.getUploadManager().isFileStored(file))
		{
			return true;
		}
		if (naturalBuilderManager.getCatalogManager().isFileStored(file))
		{
			return true;
		}
		if (naturalBuilderManager.getScratchManager().isFileStored(file))
		{
			return true;
		}
		return false;
	}

	/**
	 * Library-level update state: updateSuffix when the upload, catalog or scratch manager uses
	 * the library.
	 */
	private String getBuilderUpdateSuffix(NaturalBuilderManager naturalBuilderManager, INaturalLibrary naturalLibrary)
	{
		if (naturalBuilderManager.getUploadManager().isLibraryUsed(naturalLibrary))
		{
			return updateSuffix;
		}
		if (naturalBuilderManager.getCatalogManager().isLibraryUsed(naturalLibrary))
		{
			return updateSuffix;
		}
		if (naturalBuilderManager.getScratchManager().isLibraryUsed(naturalLibrary))
		{
			return updateSuffix;
		}
		return "";
	}

	/**
	 * Project-wide: the flag applies while the private-mode manager holds any element.
	 */
	private String getBuilderPrivateModeSuffix(NaturalBuilderManager naturalBuilderManager)
	{
		return naturalBuilderManager.getPrivateModeManager().getElements().size() > 0 ? privateModeSuffix : "";
	}

	private boolean hasBuilderPrivateModeSuffix(NaturalBuilderManager naturalBuilderManager, IFile file)
	{
		if (naturalBuilderManager.getPrivateModeManager().isFileStored(file))
		{
			return true;
		}
		return false;
	}

	/**
	 * Compares each private-mode object's library with equals, so naturalLibrary may be null, but
	 * each object's getNaturalLibrary result must not be.
	 */
	private String getBuilderPrivateModeSuffix(NaturalBuilderManager naturalBuilderManager, INaturalLibrary naturalLibrary)
	{
		for (INaturalObject naturalObject : naturalBuilderManager.getPrivateModeManager().getElements())
		{
			if (naturalObject.getNaturalLibrary().equals(naturalLibrary))
			{
				return privateModeSuffix;
			}
		}
		return "";
	}

	/**
	 * Same shape as the container update lookup, but asks only the private-mode manager: child
	 * files for a virtual group folder, otherwise container use.
	 */
	private String getBuilderPrivateModeSuffix(NaturalBuilderManager naturalBuilderManager, INaturalLibrary naturalLibrary, Object element)
	{
		IContainer container = ((IAdaptable) element).getAdapter(IContainer.class);
		
		if(container == null)
		{
			return "";
		}
		
		if(container instanceof IFolder && element instanceof INaturalNavigatorGroupFolder && ((INaturalNavigatorGroupFolder)element).isVirtual())
		{
			for(IResource resource : ((INaturalNavigatorFolder)element).getChildResources())
			{
				if(resource instanceof IFile && hasBuilderPrivateModeSuffix(naturalBuilderManager, (IFile)resource))
				{
					return privateModeSuffix;
				}
			}
			return "";
		}
		
		if (naturalBuilderManager.getPrivateModeManager().isContainerUsed(container))
		{
			return privateModeSuffix;
		}

		return "";
	}

	/**
	 * Membership of the object among the private-mode elements, decided by the elements' contains.
	 */
	private String getBuilderPrivateModeSuffix(NaturalBuilderManager naturalBuilderManager, INaturalObject naturalObject)
	{
		return naturalBuilderManager.getPrivateModeManager().getElements().contains(naturalObject) ? privateModeSuffix : "";
	}

	/**
	 * Consolidate counterpart of the project-wide private-mode check, using the consolidate
	 * elements.
	 */
	private String getBuilderConsolidateSuffix(NaturalBuilderManager naturalBuilderManager)
	{
		return naturalBuilderManager.getPrivateModeManager().getConsolidateElements().size() > 0 ? consolidateSuffix : "";
	}

	/**
	 * True when the consolidate objects manager stores the file.
	 */
	private boolean hasBuilderConsolidateSuffix(NaturalBuilderManager naturalBuilderManager, IFile file)
	{
		if (naturalBuilderManager.getPrivateModeManager().getConsolidateObjectsManager().isFileStored(file))
		{
			return true;
		}
		return false;
	}

	/**
	 * Same null rules as the private-mode library lookup, applied to the consolidate elements.
	 */
	private String getBuilderConsolidateSuffix(NaturalBuilderManager naturalBuilderManager, INaturalLibrary naturalLibrary)
	{
		for (INaturalObject naturalObject : naturalBuilderManager.getPrivateModeManager().getConsolidateElements())
		{
			if (naturalObject.getNaturalLibrary().equals(naturalLibrary))
			{
				return consolidateSuffix;
			}
		}
		return "";
	}

	/**
	 * Consolidate counterpart of the container lookup: child files for a virtual group folder,
	 * otherwise container use in the consolidate objects manager.
	 */
	private String getBuilderConsolidateSuffix(NaturalBuilderManager naturalBuilderManager, INaturalLibrary naturalLibrary, Object element)
	{
		IContainer container = ((IAdaptable) element).getAdapter(IContainer.class);
		
		if(container == null)
		{
			return "";
		}
		
		if(container instanceof IFolder && element instanceof INaturalNavigatorGroupFolder && ((INaturalNavigatorGroupFolder)element).isVirtual())
		{
			for(IResource resource : ((INaturalNavigatorFolder)element).getChildResources())
			{
				if(resource instanceof IFile && hasBuilderConsolidateSuffix(naturalBuilderManager, (IFile)resource))
				{
					return consolidateSuffix;
				}
			}
			return "";
		}
		
		if (naturalBuilderManager.getPrivateModeManager().getConsolidateObjectsManager().isContainerUsed(container))
		{
			return consolidateSuffix;
		}

		return "";
	}

	/**
	 * Membership of the object among the consolidate elements.
	 */
	private String getBuilderConsolidateSuffix(NaturalBuilderManager naturalBuilderManager, INaturalObject naturalObject)
	{
		return naturalBuilderManager.getPrivateModeManager().getConsolidateElements().contains(naturalObject) ? consolidateSuffix : "";
	}

	/**
	 * Called when a build finishes. It refreshes the resources the build affected in its own
	 * project, then does the same for each referencing Natural project that has a builder. A
	 * referencing project with no affected resources is skipped, whereas an empty set for the
	 * built project refreshes its whole tree.
	 */
	public void listen(INaturalBuilder inNaturalBuilder)
	{
		INaturalBuilder naturalBuilder = inNaturalBuilder;
		processAffectedResources(naturalBuilder, naturalBuilder.getAffectedResources());
		IProject[] projects = naturalBuilder.getNaturalProject().getProject().getReferencingProjects();
		for (IProject project : projects)
		{
			INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
			if (naturalProject != null)
			{
				// Changes in a Natural project may affect referencing Natural projects.
				naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
				if (naturalBuilder != null)
				{
					IResource[] affectedResources = naturalBuilder.getAffectedResources();
					if (affectedResources.length != 0)
					{
						processAffectedResources(naturalBuilder, affectedResources);
					}
				}
			}
		}
	}

	/**
	 * Refreshes only the project resource itself, because full is false; null is ignored.
	 */
	public void listen(INaturalProject naturalProject)
	{
		if (naturalProject != null)
		{
			listen(naturalProject.getProject(), false);
		}
	}

	/**
	 * Fires one event per folder that getFolders(null) returns for the library.
	 */
	public void listen(INaturalLibrary naturalLibrary)
	{
		for (IFolder folder : naturalLibrary.getFolders(null))
		{
			fireLabelEvent(new LabelProviderChangedEvent(this, folder));
		}
	}
	
	/**
	 * A null resource refreshes every label through an event without elements. An existing
	 * container with full set refreshes itself and its whole subtree as collected by getChildren.
	 * Anything else, including a container that does not exist, refreshes just that resource.
	 */
	public void listen(IResource resource, boolean full)
	{
		if (resource == null)
		{
			fireLabelEvent(new LabelProviderChangedEvent(this));
		}
		else if (resource instanceof IContainer && ((IContainer) resource).exists() && full)
		{
			fireLabelEvent(new LabelProviderChangedEvent(this, getChildren(null, (IContainer) resource, true).toArray(new IResource[0])));
		}
		else
		{
			fireLabelEvent(new LabelProviderChangedEvent(this, resource));
		}
	}

	/**
	 * Each flag setter re-reads one preference string. They are called by the constructor and by
	 * the shared preference listener, which then calls refreshAll.
	 */
	public void setUploadSuffix()
	{
		uploadSuffix = NaturalPreferenceContext.getPreferenceStore().getString("decorations.uploadflag");
	}

	public void setCatalogSuffix()
	{
		catalogSuffix = NaturalPreferenceContext.getPreferenceStore().getString("decorations.catalogflag");
	}

	public void setStowSuffix()
	{
		stowSuffix = NaturalPreferenceContext.getPreferenceStore().getString("decorations.stowflag");
	}

	public void setUpdateSuffix()
	{
		updateSuffix = NaturalPreferenceContext.getPreferenceStore().getString("decorations.updateflag");
	}

	public void setScratchSuffix()
	{
		scratchSuffix = NaturalPreferenceContext.getPreferenceStore().getString("decorations.scratchflag");
	}

	public void setPrivateModeSuffix()
	{
		privateModeSuffix = NaturalPreferenceContext.getPreferenceStore().getString("decorations.privatemodeflag");
	}

	public void setConsolidateSuffix()
	{
		consolidateSuffix = NaturalPreferenceContext.getPreferenceStore().getString("decorations.consolidateflag");
	}

	/**
	 * Returns 0 for a project that does not exist or is not a Natural project.
	 */
	private int getNumberOfNaturalLibraries(IProject project)
	{
		if (project.exists() == false)
		{
			return 0;
		}

		INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
		if (naturalProject == null)
		{
			return 0;
		}

		return naturalProject.getNaturalLibraries().length;
	}

	/**
	 * Counts the files below folder, recursively, for which NaturalObject.create succeeds. A file
	 * whose creation throws NaturalObjectException or NaturalLibraryException is not counted. A
	 * CoreException from members() is logged and the count gathered so far is returned; a folder
	 * that does not exist gives 0.
	 */
	private int getNumberOfNaturalObjects(IFolder folder, INaturalLibrary naturalLibrary)
	{
		if (folder.exists() == false)
		{
			return 0;
		}

		IResource[] folderMemberList;
		INaturalObject naturalObject;

		int numberOfNaturalObjects = 0;
		try
		{
			folderMemberList = folder.members();
			for (int i = 0; i < folderMemberList.length; i++)
			{
				if (folderMemberList[i].getType() == IResource.FILE)
				{
					naturalObject = null;
					try
					{
						naturalObject = NaturalObject.create((IFile) folderMemberList[i]);
					}
					catch (NaturalObjectException e)
					{
					}
					catch (NaturalLibraryException e)
					{
					}
					if (naturalObject != null)
					{
						numberOfNaturalObjects++;
					}
				}
				else
				{
					// A folder's members other than files are folders, so the cast holds and
					// subfolders add their own counts.
					numberOfNaturalObjects += getNumberOfNaturalObjects((IFolder) folderMemberList[i], naturalLibrary);
				}
			}
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}
		return numberOfNaturalObjects;
	}

	/**
	 * For each bracket style, builds the search text, so key size with [] gives {[size]}, and
	 * replaces each occurrence in the prefix and suffix copies with value. Plain {key} uses the
	 * value as it is. An empty value removes the placeholder. Every style is tried, so the same
	 * key written in two styles is replaced in both.
	 */
	private void replaceValue(StringBuilder prefixSb, StringBuilder suffixSb, String key, StringBuilder value)
	{
		StringBuilder searchString;
		String keyvar;
		for (int i = 0; i < BRACKET_LIST.size(); i++)
		{
			searchString = new StringBuilder("{");
			if (BRACKET_LIST.get(i).length() != 0)
			{
				searchString.append(BRACKET_LIST.get(i).charAt(0));
			}
			searchString.append(key);
			if (BRACKET_LIST.get(i).length() != 0)
			{
				searchString.append(BRACKET_LIST.get(i).charAt(1));
			}
			searchString.append("}");
			keyvar = searchString.toString();
			int start, end;
			
			while (prefixSb.indexOf(keyvar) >= 0)
			{
				start = prefixSb.indexOf(keyvar);
				end = start + keyvar.length();
				// Wrapping happens only for a non-empty value in a bracketed style, so {(size)}
				// with no value vanishes instead of leaving ().
				if (value.length() > 0 && BRACKET_LIST.get(i).length() >= 2)
				{
					value.insert(0, BRACKET_LIST.get(i).charAt(0));
					value.append(BRACKET_LIST.get(i).charAt(1));
				}
				prefixSb.replace(start, end, value.toString());
			}
			
			while (suffixSb.indexOf(keyvar) >= 0)
			{
				start = suffixSb.indexOf(keyvar);
				end = start + keyvar.length();
				if (value.length() > 0 && BRACKET_LIST.get(i).length() >= 2)
				{
					value.insert(0, BRACKET_LIST.get(i).charAt(0));
					value.append(BRACKET_LIST.get(i).charAt(1));
				}
				suffixSb.replace(start, end, value.toString());
			}
		}
	}

	/**
	 * Splits the project format at its first {name}: text before it becomes the prefix template
	 * and text after it the suffix template. Without {name}, the prefix is empty and the whole
	 * format is the suffix. It then records in projectComponents each binding key found in any
	 * bracket style. Example: {update_flag}{name} {(files_num)} gives prefix {update_flag}, suffix
	 * " {(files_num)}" and components update_flag and files_num.
	 */
	public void setProjectString()
	{
		String keyvar;
		StringBuilder searchString;
		
		StringBuilder sb = new StringBuilder(NaturalPreferenceContext.getPreferenceStore().getString("decorations.projectformat"));
		keyvar = "{name}";
		int start = sb.indexOf(keyvar);
		int end;
		if (start < 0)
		{
			start = 0;
			end = 0;
		}
		else
		{
			end = start + keyvar.length();
		}
		prefixProjectString = sb.substring(0, start);
		suffixProjectString = sb.substring(end, sb.length());
		// Cleared before scanning so keys removed from the format stop being computed; the name
		// key is recorded as well whenever {name} occurs.
		projectComponents.clear();
		for (Iterator<String> iter = PROJECT_BINDINGS.keySet().iterator(); iter.hasNext();)
		{
			String key = iter.next();
			for (int i = 0; i < BRACKET_LIST.size(); i++)
			{
				searchString = new StringBuilder("{");
				if (BRACKET_LIST.get(i).length() != 0)
				{
					searchString.append(BRACKET_LIST.get(i).charAt(0));
				}
				searchString.append(key);
				if (BRACKET_LIST.get(i).length() != 0)
				{
					searchString.append(BRACKET_LIST.get(i).charAt(1));
				}
				searchString.append("}");
				keyvar = searchString.toString();
				if (sb.indexOf(keyvar) >= 0)
				{
					projectComponents.put(key, null);
					// One match in any style is enough to record the key, so the remaining styles
					// are not searched.
					break;
				}
			}
		}
	}

	/**
	 * Same splitting and key scan as setProjectString, applied to the folder format and
	 * folderComponents.
	 */
	public void setFolderString()
	{
		String keyvar;
		StringBuilder searchString;
		
		StringBuilder sb = new StringBuilder(NaturalPreferenceContext.getPreferenceStore().getString("decorations.folderformat"));
		keyvar = "{name}";
		int start = sb.indexOf(keyvar);
		int end;
		if (start < 0)
		{
			start = 0;
			end = 0;
		}
		else
		{
			end = start + keyvar.length();
		}
		prefixFolderString = sb.substring(0, start);
		suffixFolderString = sb.substring(end, sb.length());
		folderComponents.clear();
		for (Iterator<String> iter = FOLDER_BINDINGS.keySet().iterator(); iter.hasNext();)
		{
			String key = iter.next();
			for (int i = 0; i < BRACKET_LIST.size(); i++)
			{
				searchString = new StringBuilder("{");
				if (BRACKET_LIST.get(i).length() != 0)
				{
					searchString.append(BRACKET_LIST.get(i).charAt(0));
				}
				searchString.append(key);
				if (BRACKET_LIST.get(i).length() != 0)
				{
					searchString.append(BRACKET_LIST.get(i).charAt(1));
				}
				searchString.append("}");
				keyvar = searchString.toString();
				if (sb.indexOf(keyvar) >= 0)
				{
					folderComponents.put(key, null);
					break;
				}
			}
		}
	}

	/**
	 * Same splitting and key scan as setProjectString, applied to the file format and
	 * fileComponents.
	 */
	public void setFileString()
	{
		String keyvar;
		StringBuilder searchString;
		
		StringBuilder sb = new StringBuilder(NaturalPreferenceContext.getPreferenceStore().getString("decorations.fileformat"));
		keyvar = "{name}";
		int start = sb.indexOf(keyvar);
		int end;
		if (start < 0)
		{
			start = 0;
			end = 0;
		}
		else
		{
			end = start + keyvar.length();
		}
		prefixFileString = sb.substring(0, start);
		suffixFileString = sb.substring(end, sb.length());
		fileComponents.clear();
		for (Iterator<String> iter = FILE_BINDINGS.keySet().iterator(); iter.hasNext();)
		{
			String key = iter.next();
			for (int i = 0; i < BRACKET_LIST.size(); i++)
			{
				searchString = new StringBuilder("{");
				if (BRACKET_LIST.get(i).length() != 0)
				{
					searchString.append(BRACKET_LIST.get(i).charAt(0));
				}
				searchString.append(key);
				if (BRACKET_LIST.get(i).length() != 0)
				{
					searchString.append(BRACKET_LIST.get(i).charAt(1));
				}
				searchString.append("}");
				keyvar = searchString.toString();
				if (sb.indexOf(keyvar) >= 0)
				{
					fileComponents.put(key, null);
					break;
				}
			}
		}
	}

	/**
	 * An event with a null element array marks all labels as changed; the cast selects the
	 * array-taking constructor.
	 */
	public void refreshAll()
	{
		fireLabelEvent(new LabelProviderChangedEvent(this, (Object [])null));
	}

	/**
	 * Image counterpart of handleProjects: PROJECTOLD for the older kind, PROJECT for Natural
	 * projects, and null for closed or unrelated projects so getImage falls back.
	 */
	private Image getProjectImage(Object element)
	{
		IProject project = ((IAdaptable) element).getAdapter(IProject.class);

		if (project == null)
		{
			return null;
		}
		if (project.isOpen() == false)
		{
			return null;
		}
		if (NaturalProject.isNaturalProject(project) == false)
		{
			if (NaturalProject.isNaturalOldProject(project) == false)
			{
				return null;
			}
			return EImage.PROJECTOLD.getImage();
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
		if (naturalProject == null)
		{
			return null;
		}

		return EImage.PROJECT.getImage();
	}

	/**
	 * Same classification as handleFolders, returning the full image. A library subfolder of no
	 * known kind, a failed library creation, or a folder outside the library root yields null, so
	 * getImage uses the workbench image.
	 */
	private Image getFolderImage(Object element)
	{
		if ((((IAdaptable) element).getAdapter(IResource.class) instanceof IFolder) == false)
		{
			return null;
		}
		IFolder folder = (IFolder) ((IAdaptable) element).getAdapter(IResource.class);
		if (folder == null)
		{
			return null;
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(folder.getProject());
		if (naturalProject == null)
		{
			return null;
		}

		if (naturalProject.getProjectStructure().isLibraryRootFolder(folder) || (folder.getParent() instanceof IProject && folder.getName().equals("Natural-Libraries")))
		{
			return EImage.LIBRARY.getImage();
		}
		else if (naturalProject.getProjectStructure().isWithinLibraryRootFolder(folder))
		{
			try
			{
				NaturalLibrary.create(folder);
				if (NaturalLibrary.isSubFolder(folder))
				{
					if (NaturalLibrary.isSubFolder(folder, 0))
					{
						return EImage.SRCFOLDER.getImage();
					}
					
					if (NaturalLibrary.isSubFolder(folder, 1))
					{
						return EImage.RESFOLDER.getImage();
					}

					if (NaturalLibrary.isSubFolder(folder, 2))
					{
						return EImage.ERRFOLDER.getImage();
					}
					return null;
				}
				
				if (NaturalLibrary.checkName(naturalProject, folder.getName()))
				{
					return EImage.LIBRARY.getImage();
				}
				
				return EImage.LIBRARYFOLDER.getImage();
			}
			catch (NaturalLibraryException e)
			{
				return null;
			}
		}

		return null;
	}

	/**
	 * Returns PROJECTFILE for the same metadata files as handleFiles. Files inside the library
	 * root return null so the workbench image is used. Other files of a source type return
	 * UNKNOWN.
	 */
	private Image getFileImage(Object element)
	{
		IFile file = ((IAdaptable) element).getAdapter(IFile.class);
		if (file == null)
		{
			return null;
		}
		INaturalProject naturalProject = NaturalProject.getNaturalProject(file.getProject());
		if (naturalProject == null)
		{
			return null;
		}

		if (file.getParent() instanceof IProject && file.getName().startsWith("."))
		{
			if (file.getName().equals(".project"))
			{
				return EImage.PROJECTFILE.getImage();
			}
			if (file.getName().equals(".natural"))
			{
				return EImage.PROJECTFILE.getImage();
			}
			if (file.getName().startsWith(".deploy"))
			{
				return EImage.PROJECTFILE.getImage();
			}
			if (file.getName().equals(".paths"))
			{
				return EImage.PROJECTFILE.getImage();
			}
			if (file.getName().equals(".excludes"))
			{
				return EImage.PROJECTFILE.getImage();
			}
		}

		if (file.getParent() instanceof IFolder
				&& (naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) file.getParent()) || naturalProject
						.getProjectStructure().isLibraryRootFolder(file.getParent())))
		{
			return null;
		}
		else if (NaturalObjectTypes.getTypeByFile(file).isSrcType())
		{
			return EImage.UNKNOWN.getImage();
		}

		return null;
	}

	/**
	 * Shared by all instances for the fallback images of plain resources.
	 */
	private static final WorkbenchLabelProvider workbenchLabelProvider = new WorkbenchLabelProvider();

	/**
	 * Returns null for elements that are not adaptable or have no resource adapter.
	 */
	private Image getWorkbenchImage(Object element)
	{
		if (!(element instanceof IAdaptable))
		{
			return null;
		}

		IResource resource = ((IAdaptable) element).getAdapter(IResource.class);
		if (resource == null)
		{
			return null;
		}

		return workbenchLabelProvider.getImage(resource);
	}

	/**
	 * Navigator elements supply their own image. Others are resolved to a resource and routed to
	 * the project, folder or file lookup; a null result falls back to the workbench image. An
	 * element that is not IAdaptable makes the first cast throw, which is logged, and the fallback
	 * then returns null for it.
	 */
	public Image getImage(Object element)
	{
		Image image = null;

		try
		{
			INaturalNavigatorResource naturalNavigatorResource = ((IAdaptable) element).getAdapter(INaturalNavigatorResource.class);
			if (naturalNavigatorResource != null)
			{
				return naturalNavigatorResource.getImage();
			}

			IResource resource = null;
			if (element instanceof IResource)
			{
				resource = (IResource) element;
			}
			else if (element instanceof IAdaptable)
			{
				resource = ((IAdaptable) element).getAdapter(IResource.class);
			}

			if (resource != null)
			{
				if (resource instanceof IProject)
				{
					image = getProjectImage(element);
				}
				else if (resource instanceof IFolder)
				{
					image = getFolderImage(element);
				}
				else if (resource instanceof IFile)
				{
					image = getFileImage(element);
				}
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// Fall back to the workbench image of the resource
		return (image == null) ? getWorkbenchImage(element) : image;
	}
}
