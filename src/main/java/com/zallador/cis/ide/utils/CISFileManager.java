/*
 * Deletes and refreshes generated resources inside one cisapplication folder, whose Natural source
 * subpath comes from the .cisapplication file loaded in the constructor. Each cleanup builds an
 * ApplicationResourceVisitor, calls init with the container to scan, then runs accept at
 * DEPTH_ONE, so the visitor sees the container and its direct members; these visitors return true
 * only for that container. doCleanAll runs marker cleanup, then Natural directory, accesspath,
 * protocol, wsdl and HTML cleanup in that order, reporting one work unit per step, while
 * cleanLayout removes the files generated for a single layout. A static factory supplies a visitor
 * that rewrites the Natural paths of application folders.
 */
package com.zallador.cis.ide.utils;

import com.zallador.cis.ide.builder.ResourceMarker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * This class manages cisapplication files. Among other functions the manager
 * can clean a cis application from derived resources.
 */
public class CISFileManager {

	private IFolder m_applicationFolder;
	private CISApplicationFile m_applicationFile;

	/**
	 * Base for the cleanup visitors; init must be called before accept, because visit compares
	 * resources against m_parent.
	 */
	abstract static class ApplicationResourceVisitor implements IResourceVisitor {
		protected IProgressMonitor m_monitor;
		protected IContainer m_parent;

		// Visitor pattern
		protected ApplicationResourceVisitor(IProgressMonitor monitor) {
			m_monitor = monitor;
		}

		void init(IContainer parent) {
			m_parent = parent;
		}
	}

	static class DerivedResourceVisitor extends ApplicationResourceVisitor {

		DerivedResourceVisitor(IProgressMonitor monitor) {
			super(monitor);
		}

		/**
		 * Deletes every file directly inside m_parent; a failed deletion is swallowed, so the
		 * remaining members are still visited.
		 */
		@Override
		public boolean visit(IResource resource) {
			try {
				if (resource instanceof IFile)
					if (resource.getParent().equals(m_parent))
						resource.delete(true, m_monitor);
			} catch (CoreException e) {
			}
			if (resource.equals(m_parent))
				return true;
			return false;
		}
	}

	/**
	 * oldpath and newpath are parallel arrays: the prefix at index i is replaced by the path at
	 * the same index.
	 */
	public static IResourceVisitor getCisapplicationResourceVisitor(IProgressMonitor monitor, String[] oldpath, String[] newpath,
			IContainer parent) {

		final ApplicationResourceVisitor visitor = new CisapplicationResourceVisitor(monitor, oldpath, newpath);
		visitor.init(parent);
		return visitor;
	}

	static class CisapplicationResourceVisitor extends ApplicationResourceVisitor {

		private String[] m_oldpath;
		private String m_newpath[];
		private IProgressMonitor m_monitor;

		CisapplicationResourceVisitor(IProgressMonitor monitor, String[] oldpath, String[] newpath) {
			super(monitor);
			m_oldpath = oldpath;
			m_newpath = newpath;
			m_monitor = monitor;
		}

		/**
		 * Only folders containing a .cisapplication file are changed. With prefix nat and
		 * replacement base, a natpath of nat/ui becomes base/ui and nat becomes base, while
		 * natural is rejected because the remainder ural does not start with a slash, which also
		 * ends the visit of that folder. Every prefix is checked against the natpath read before
		 * the loop, and each match writes the file.
		 */
		@Override
		public boolean visit(IResource resource) throws CoreException {
			if (resource != null) {
				if (resource.equals(m_parent))
					return true;
			}
			if (resource instanceof IFolder) {
				IFolder folder = (IFolder) resource;
				if (folder.findMember(".cisapplication") != null) { //$NON-NLS-1$
					CISApplicationFile appFile = new CISApplicationFile(folder);
					appFile.load(m_monitor);
					String oldPath = appFile.getNatpath();

					for (int i = 0; i < m_oldpath.length; i++) {
						if (oldPath.startsWith(m_oldpath[i])) {
							String newPath = m_newpath[i];
							int fulllength = oldPath.length();
							int length = m_oldpath[i].length();
							if (fulllength > length) {
								String postfix = oldPath.substring(length);
								if (postfix.startsWith("/")) { //$NON-NLS-1$
									newPath = newPath + postfix;
								} else {
									return false;
								}
							}
							appFile.setNatpath(newPath);
							appFile.write(m_monitor);
						}
					}

				}
				// Returning false keeps the traversal from descending into application folders.
				return false;
			}
			return false;
		}
	}

	/**
	 * Not static, because it resolves layout files through the enclosing manager's
	 * m_applicationFolder.
	 */
	class HTMLResourceListener extends ApplicationResourceVisitor {

		HTMLResourceListener(IProgressMonitor monitor) {
			super(monitor);
		}

		@Override
		public boolean visit(IResource resource) {
			try {
				if (resource instanceof IFile) {
					if (resource.getParent().equals(m_parent)) {
						String upperName = resource.getName().toUpperCase();
						// Files matching these name patterns are deleted unconditionally; testing
						// the upper-cased name makes the match ignore case.
						if (upperName.startsWith("ZZZZZZZ") || upperName.endsWith("_SWT.XML") || upperName.endsWith("_JLIBS.HTML")) { //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
							resource.delete(true, m_monitor);
						} else if ("html".equals(resource.getFileExtension())) { //$NON-NLS-1$

							// The extension check is case-sensitive, so only .html reaches here;
							// dropping five characters turns Main.html into Main, whose source is
							// looked up as xml/Main.xml.
							String layoutName = resource.getName().substring(0, resource.getName().length() - 5);
							IPath layoutRelPath = new Path("xml").addTrailingSeparator().append(layoutName).addFileExtension("xml");
							IFile layoutFile = m_applicationFolder.getFile(layoutRelPath);
							// The HTML file is deleted only when its source layout exists, and
							// that layout's problem markers are cleared first.
							if (layoutFile != null && layoutFile.exists()) {
								layoutFile.deleteMarkers("com.zallador.cis.ide.layoutProblem", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
								resource.delete(true, m_monitor);
							}
						}
					}
				}
			} catch (CoreException e) {
			}
			if (resource.equals(m_parent))
				return true;
			return false;
		}
	}

	static class NatdirResourceVisitor extends ApplicationResourceVisitor {

		NatdirResourceVisitor(IProgressMonitor monitor) {
			super(monitor);
		}

		@Override
		public boolean visit(IResource resource) {
			try {
				if (resource instanceof IFile) {
					if (resource.getParent().equals(m_parent)) {
						// NS8 files are always removed; NSA files only when isGeneratedDataarea
						// finds the link line in their content.
						if ("NS8".equalsIgnoreCase(resource.getFileExtension())) { //$NON-NLS-1$
							resource.delete(true, m_monitor);
						}
						if ("NSA".equalsIgnoreCase(resource.getFileExtension())) { //$NON-NLS-1$
							if (isGeneratedDataarea((IFile) resource))
								resource.delete(true, m_monitor);
						}
					}
				}
			} catch (CoreException e) {
			}
			if (resource.equals(m_parent))
				return true;
			return false;
		}
	}

	/**
	 * Create a new CISFileManager set up for the given cisapplication
	 * folder
	 * 
	 * @param applicationFolder
	 *            the given (cisapplication) folder
	 */
	public CISFileManager(IFolder applicationFolder) {
		m_applicationFolder = applicationFolder;
		m_applicationFile = new CISApplicationFile(applicationFolder);
		try {
			// A CoreException from loading is swallowed, so construction does not fail on an
			// unreadable .cisapplication file.
			m_applicationFile.load(null);
		} catch (CoreException e) {
		}
	}

	/**
	 * Refreshes the application folder, the Natural directory and five fixed subfolders, each one
	 * level deep; a CoreException stops the remaining refreshes.
	 */
	public void refreshBuildFolders() {
		try {
			IFolder htmlFolder = m_applicationFolder;
			IFolder natFolder = m_applicationFolder.getFolder(new Path(m_applicationFile.getNatpath()));
			IFolder wsdlFolder = m_applicationFolder.getFolder("wsdl"); //$NON-NLS-1$
			IFolder protocolFolder = m_applicationFolder.getFolder("protocol"); //$NON-NLS-1$
			IFolder accesspathFolder = m_applicationFolder.getFolder("accesspath"); //$NON-NLS-1$
			IFolder xmlFolder = m_applicationFolder.getFolder("xml"); //$NON-NLS-1$
			IFolder stylesFolder = m_applicationFolder.getFolder("styles"); //$NON-NLS-1$
			if (htmlFolder != null && htmlFolder.exists())
				htmlFolder.refreshLocal(IResource.DEPTH_ONE, null);
			if (natFolder != null && natFolder.exists())
				natFolder.refreshLocal(IResource.DEPTH_ONE, null);
			if (wsdlFolder != null && wsdlFolder.exists())
				wsdlFolder.refreshLocal(IResource.DEPTH_ONE, null);
			if (protocolFolder != null && protocolFolder.exists())
				protocolFolder.refreshLocal(IResource.DEPTH_ONE, null);
			if (accesspathFolder != null && accesspathFolder.exists())
				accesspathFolder.refreshLocal(IResource.DEPTH_ONE, null);
			if (xmlFolder != null && xmlFolder.exists())
				xmlFolder.refreshLocal(IResource.DEPTH_ONE, null);
			if (stylesFolder != null && stylesFolder.exists())
				stylesFolder.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
		}
	}

	/**
	 * Given Main.xml, the name becomes Main and eleven candidates are built relative to the
	 * application folder, such as accesspath/Main.access, wsdl/MainService.wsdl, Main_SWT.xml and
	 * Main.html, plus NS8 and NSA files in the Natural directory named after the layout and after
	 * its natsource and natdataarea values. Existing files are deleted one by one, and a failing
	 * deletion does not stop the others.
	 */
	public void cleanLayout(String layoutname, String layoutcontent, IProgressMonitor monitor) {

		if (layoutname == null || layoutname.length() == 0)
			return;

		if (layoutname.endsWith(".xml")) //$NON-NLS-1$
			layoutname = layoutname.substring(0, layoutname.length() - 4);

		// Names are upper-cased to match the NS8 and NSA file names and are at most eight
		// characters, because findPropertyInXML truncates them.
		String natsourceName = findPropertyInXML(layoutname, layoutcontent, "natsource").toUpperCase(); //$NON-NLS-1$
		String natdataareaName = findPropertyInXML(layoutname, layoutcontent, "natdataarea").toUpperCase(); //$NON-NLS-1$

		ArrayList<IPath> pathList = new ArrayList<IPath>();
		pathList.add(new Path("accesspath").addTrailingSeparator().append(layoutname).addFileExtension("access"));
		pathList.add(new Path("protocol").addTrailingSeparator().append(layoutname).addFileExtension("protocol"));
		pathList.add(new Path("wsdl").addTrailingSeparator().append(layoutname).addFileExtension("wsdl"));
		pathList.add(new Path("wsdl").addTrailingSeparator().append(layoutname + "Service").addFileExtension("wsdl"));
		pathList.add(new Path("wsdl").addTrailingSeparator().append(layoutname).addFileExtension("xsd"));
		pathList.add(new Path(layoutname + "_SWT.xml"));
		pathList.add(new Path(layoutname + "_JLIBS.html"));
		pathList.add(new Path(layoutname).addFileExtension("html"));
		pathList.add(new Path(m_applicationFile.getNatpath()).addTrailingSeparator().append(layoutname).addFileExtension("NS8"));
		pathList.add(new Path(m_applicationFile.getNatpath()).addTrailingSeparator().append(natsourceName).addFileExtension("NS8"));
		pathList.add(new Path(m_applicationFile.getNatpath()).addTrailingSeparator().append(natdataareaName).addFileExtension("NSA"));

		for (IPath path : pathList) {
			IFile file = m_applicationFolder.getFile(path);
			try {
				if (file != null && file.exists())
					file.delete(true, monitor);
			} catch (CoreException e) {
			}
		}
	}

	/**
	 * Only sets a subtask; the caller owns beginTask and done.
	 */
	public void cleanAll(IProgressMonitor monitor) {
		monitor.subTask("Clean User Interface Component " + m_applicationFolder.getName() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		doCleanAll(monitor);
	}

	public void cleanAll() {
		try {
			// Runs in the calling thread (fork false) without a cancel button; the total of six
			// matches the six worked calls in doCleanAll. Errors from the operation are swallowed.
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(new Shell());
			dialog.run(false, false, new WorkspaceModifyOperation() {

				@Override
				public void execute(IProgressMonitor monitor) {
					monitor.beginTask("Clean User Interface Component " + m_applicationFolder.getName() + "...", 6); //$NON-NLS-1$ //$NON-NLS-2$
					doCleanAll(monitor);
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}

	}

	public void cleanHTMLDir(IProgressMonitor monitor) {
		try {
			ApplicationResourceVisitor visitor = new HTMLResourceListener(monitor);
			// Only direct members of the application folder are inspected, not its subfolders.
			visitor.init(m_applicationFolder);
			m_applicationFolder.accept(visitor, IResource.DEPTH_ONE, false);
		} catch (CoreException e) {
		}
	}

	public void cleanWsdls(IProgressMonitor monitor) {
		cleanSubFolder(new DerivedResourceVisitor(monitor), "wsdl"); //$NON-NLS-1$
	}

	public void cleanProtocols(IProgressMonitor monitor) {
		cleanSubFolder(new DerivedResourceVisitor(monitor), "protocol"); //$NON-NLS-1$
	}

	public void cleanAccesspath(IProgressMonitor monitor) {
		cleanSubFolder(new DerivedResourceVisitor(monitor), "accesspath"); //$NON-NLS-1$
	}

	public void cleanNatdir(IProgressMonitor monitor) {
		try {
			IFolder folder = m_applicationFolder.getFolder(new Path(m_applicationFile.getNatpath()));
			if (folder != null && folder.exists()) {
				ApplicationResourceVisitor listener = new NatdirResourceVisitor(monitor);
				listener.init(folder);
				folder.accept(listener, IResource.DEPTH_ONE, false);
			}
		} catch (CoreException e) {
		}
	}

	// attr="value" or attr='value'
	public static String findPropertyInXML(String layoutName, String xmlContent, String searchproperty) {
		// Takes the first occurrence of the property name anywhere in the text; a match at index 0
		// counts as not found. For natsource='MYPROGRAMX' the start skips the equals sign, quotes
		// and spaces to M, the end stops at the next quote, and the value is cut to MYPROGRA.
		int inatsource = xmlContent.indexOf(searchproperty);
		int length = xmlContent.length();
		String natsourceName = "";
		if (inatsource > 0) {
			inatsource = inatsource + searchproperty.length();
			for (; inatsource < length; inatsource++) {
				char theChar = xmlContent.charAt(inatsource);
				if (theChar != ' ' && theChar != '\'' && theChar != '=' && theChar != '"') {
					break;
				}
			}
			// find end
			int inatsourceEnd = inatsource + 1;
			for (; inatsourceEnd < length; inatsourceEnd++) {
				char theChar = xmlContent.charAt(inatsourceEnd);
				if (theChar == '\'' || theChar == '"') {
					break;
				}
			}
			natsourceName = xmlContent.substring(inatsource, inatsourceEnd).trim();
			if (natsourceName.length() > 0)
				if (natsourceName.length() > 8)
					natsourceName = natsourceName.substring(0, 8);
		}
		return natsourceName;
	}

	/**
	 * Returns the text between the property and the next terminator on a line of the UTF-8 content
	 * that contains the property, or an empty string when no line matches or reading fails. For
	 * the line layout <:link abc> with terminator >, the result is ' abc'.
	 */
	private static String getPropertyValueFromLayoutFile(IFile inputFile, String property, String terminator) {
		String propertyValue = ""; //$NON-NLS-1$
		String propertyLine = null;
		try (InputStream stream = inputFile.getContents()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8")); //$NON-NLS-1$
			propertyLine = reader.lines().filter((str) -> {
				return str.contains(property);
			}).findAny().orElse(null);
		} catch (Exception e) {
			return propertyValue;
		}
		if (propertyLine == null)
			return propertyValue;

		int start = propertyLine.indexOf(property) + property.length();
		int end = propertyLine.indexOf(terminator, start);
		propertyValue = propertyLine.substring(start, end);
		return propertyValue;
	}

	private static boolean isGeneratedDataarea(IFile inputFile) {
		if (inputFile == null)
			return false;
		// A data area counts as generated when a line contains layout <:link with some text before
		// the following >.
		return !getPropertyValueFromLayoutFile(inputFile, "layout <:link", ">").isEmpty();//$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * init must run before accept; a missing folder is skipped.
	 */
	private void cleanSubFolder(ApplicationResourceVisitor visitor, String name) {
		try {
			IFolder folder = m_applicationFolder.getFolder(name);
			if (folder != null && folder.exists()) {
				visitor.init(folder);
				folder.accept(visitor, IResource.DEPTH_ONE, false);
			}
		} catch (CoreException ex) {
		}
	}

	private void doCleanAll(IProgressMonitor monitor) {
		// Markers are cleared before any files are deleted, and each step reports one of the six
		// work units.
		ResourceMarker resourceMarker = new ResourceMarker(m_applicationFolder, null);
		resourceMarker.cleanMarkersForCisProject();
		monitor.worked(1);
		cleanNatdir(monitor);
		monitor.worked(1);
		cleanAccesspath(monitor);
		monitor.worked(1);
		cleanProtocols(monitor);
		monitor.worked(1);
		cleanWsdls(monitor);
		monitor.worked(1);
		cleanHTMLDir(monitor);
		monitor.worked(1);
	}
}
