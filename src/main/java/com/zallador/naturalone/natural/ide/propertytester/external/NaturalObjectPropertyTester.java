/*
 * Answers a set of named Eclipse expression properties about workspace resources belonging to
 * Natural projects. test compares the property name with each constant in turn and hands the
 * receiver to one private predicate; unknown names yield false. The predicates share helpers:
 * getNaturalProject resolves the owning Natural project, getNaturalObject and getNaturalLibrary
 * wrap factory calls and turn their exceptions into null, and isNaturalLibrary validates a folder
 * by actually creating the library. Several predicates build on others, for instance
 * isLibraryFolder on isFolderWithinLibraryRootFolder and isNaturalExecutable on isNaturalSource.
 * No state is kept between calls, and only serverType reads the expected value.
 */
package com.zallador.naturalone.natural.ide.propertytester.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Property tester for general Natural objects.
 * <p>
 * Property tester for general Natural objects.
 * 
 */

public class NaturalObjectPropertyTester extends PropertyTester {

    /**
     * Each constant must equal the property name used by the expression that invokes this tester;
     * test matches them case-sensitively, so a misspelt name silently evaluates to false.
     */
    private static final String ISNATURALPROJECT_PROPERTY                        = "isNaturalProject";                      //$NON-NLS-1$
    private static final String ISNATURALPROJECTFILE_PROPERTY                    = "isNaturalProjectFile";                  //$NON-NLS-1$
    private static final String ISWITHINNATURALPROJECT_PROPERTY                  = "isWithinNaturalProject";                //$NON-NLS-1$
    private static final String ISPROJECTOPEN_PROPERTY                           = "isProjectOpen";                         //$NON-NLS-1$
    private static final String ISNATURALLIBRARY_PROPERTY                        = "isNaturalLibrary";                      //$NON-NLS-1$
    private static final String ISNATURALLIBRARY_SUBFOLDER_PROPERTY              = "isNaturalLibrarySubfolder";             //$NON-NLS-1$
    private static final String ISNATURALSOURCE_PROPERTY                         = "isNaturalSource";                       //$NON-NLS-1$
    private static final String ISNATURALRESOURCE_PROPERTY                       = "isNaturalResource";                     //$NON-NLS-1$
    private static final String ISNATURALERRORMESSAGE_PROPERTY                   = "isNaturalErrorMessage";                 //$NON-NLS-1$
    private static final String ISNATURALEXECUTABLE_PROPERTY                     = "isNaturalExecutable";                   //$NON-NLS-1$
    private static final String ISLIBRARYFOLDER_PROPERTY                         = "isLibraryFolder";                       //$NON-NLS-1$
    private static final String ISWITHINLIBRARYROOTFOLDER_PROPERTY               = "isFolderWithinLibraryRootFolder";       //$NON-NLS-1$
    private static final String ISLIBRARYROOTFOLDER_PROPERTY                     = "isLibraryRootFolder";                   //$NON-NLS-1$
    private static final String HASFULLEXCLUDES_PROPERTY                         = "hasFullExcludes";                       //$NON-NLS-1$
    /**
     * Unlike the other properties, this one is answered from a workspace preference and ignores
     * the receiver entirely.
     */
    private static final String ISCHECKFORTIMESTAMPENABLED                       = "isCheckForTimeStampEnabled";            //$NON-NLS-1$
    private static final String ISSECURITYSERVER_PROPERTY                        = "isSecurityServer";                      //$NON-NLS-1$
    private static final String HASSECURITYSERVERPRIVATEMODELIBSUPPORT_PROPERTY  = "hasSecurityServerPrivateModeLibrarySupport"; //$NON-NLS-1$
    /**
     * The only property whose answer depends on the expected value, which is compared with the
     * project's server type.
     */
    private static final String SERVERTYPE_PROPERTY                              = "serverType";                            //$NON-NLS-1$
    private static final String HASPRIVATELIBRARIES_PROPERTY                     = "hasPrivateLibraries";                   //$NON-NLS-1$
    private static final String ISPROFILERFILE                                   = "isProfilerFile";                        //$NON-NLS-1$
    private static final String ISCODECOVERAGEFILE                               = "isCodeCoverageFile";                    //$NON-NLS-1$

    /**
     * Only the project itself qualifies; folders and files inside a Natural project return false
     * here and are covered by isWithinNaturalProject instead.
     */
    private boolean isNaturalProject(Object receiver, Object[] args, Object expValue) {

        if (!(receiver instanceof IProject)) {
            return false;
        }

        return NaturalProject.isNaturalProject((IProject) receiver);
    }

    /**
     * Resolves the Natural project owning any resource. It returns null for non-resources, for the
     * workspace root (whose getProject is null), and for projects that are not Natural projects.
     */
    private INaturalProject getNaturalProject(Object receiver) {

        if (!(receiver instanceof IResource)) {
            return null;
        }

        final IProject project = ((IResource) receiver).getProject();
        if ((project != null) && NaturalProject.isNaturalProject(project)) {
            return NaturalProject.getNaturalProject(project);
        }

        return null;
    }

    /**
     * True for a Natural project itself and for every folder or file inside one.
     */
    private boolean isWithinNaturalProject(Object receiver, Object[] args, Object expValue) {
        return getNaturalProject(receiver) != null;
    }

    /**
     * This method checks whether a file having Natural Profiler
     * (.nprf/.nprc) extension.
     * 
     * @param receiver : Object whose type is
     *            <code>org.eclipse.core.resources.IFile</code>
     * @return <code>true</code> if the receiver is a profiler file ,
     *         <code>false</code> otherwise.
     */
    private boolean isNaturalProfilerFile(Object receiver, Object[] args, Object exObject) {
        if (!(receiver instanceof IFile)) {
            return false;
        }
        IFile file = (IFile) receiver;
        // The extension comes from the full path, and a missing or empty extension is rejected.
        // For example, run.NPRC yields NPRC, which matches because the comparison ignores case.
        String fext = file.getFullPath().getFileExtension();
        if (fext == null || fext.isEmpty()) {
            return false;
        }
        if ((!fext.equalsIgnoreCase("nprf")) && (!fext.equalsIgnoreCase("nprc"))) {
            return false;
        }
        return true;
    }

    /***
     * This method checks whether a file having Natural Coverage Analyzer file
     * (.ncvf) extension.
     * 
     * @param receiver : Object whose type is
     *            <code>org.eclipse.core.resources.IFile</code>
     * @return <code>true</code> if the receiver is a coverage file ,
     *         <code>false</code> otherwise.
     */
    private boolean isNaturalCodeCoverageFile(Object receiver, Object[] args, Object exObject) {
        // Checked before the IFile test, so an INdvObject that reports itself as a profiler
        // resource counts even though it is not a workspace file.
        if (receiver instanceof INdvObject && ((INdvObject) receiver).isProfilerResource()) {
            return true;
        }
        if (!(receiver instanceof IFile)) {
            return false;
        }
        IFile file = (IFile) receiver;
        String fext = file.getFullPath().getFileExtension();
        if (fext == null || fext.isEmpty()) {
            return false;
        }
        // Only the ncvf extension matches, ignoring case; for example, cov.NCVF passes and
        // cov.nprf does not.
        if (fext.equalsIgnoreCase("ncvf")) {
            return true;
        }
        return false;
    }

    /**
     * True only for the Natural project's own configuration files sitting directly in the project
     * root.
     */
    private boolean isNaturalProjectFile(Object receiver, Object[] args, Object exObject) {
        if (!(receiver instanceof IFile)) {
            return false;
        }

        IFile file = (IFile) receiver;
        if (!NaturalProject.isNaturalProject(file.getProject())) {
            return false;
        }
        // Restricts the check to files directly under the project. For example, /P/.paths passes,
        // while /P/src/.paths fails because its parent is a folder.
        if (!(file.getParent() instanceof IProject)) {
            return false;
        }
        // Names are compared case-sensitively against the six configuration file names; any other
        // name is rejected.
        if (!file.getName().equals(".project") && !file.getName().equals(".natural")
                && !file.getName().equals(".paths") && !file.getName().equals(".excludes")
                && !file.getName().equals(".deploy") && !file.getName().equals("deploy.xml")) {
            return false;
        }
        return true;
    }

    /**
     * Non-project receivers give false rather than the open state of their containing project.
     */
    private boolean isProjectOpen(Object receiver, Object[] args, Object exObject) {

        if (!(receiver instanceof IProject)) {
            return false;
        }

        return ((IProject) receiver).isOpen();
    }

    /**
     * A folder is a Natural library only if all four gates pass in order: it belongs to a Natural
     * project, lies within the library root folder, has a name accepted by the library name check,
     * and can be created as a library.
     */
    private boolean isNaturalLibrary(Object receiver, Object[] args, Object expectedValue) {
        if (!(receiver instanceof IFolder)) {
            return false;
        }

        INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFolder) receiver).getProject());
        if (naturalProject == null) {
            return false;
        }

        if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) receiver)) {
            return false;
        }

        if (!NaturalLibrary.checkName(naturalProject, ((IFolder) receiver).getName())) {
            return false;
        }

        // Creating the library is the last validation. Its result is discarded, and any exception,
        // checked or not, counts as not a library.
        try {
            NaturalLibrary.create((IFolder) receiver);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Requires library validity first, which also guarantees an IFolder for the cast; the folder
     * must then be classified as a library subfolder.
     */
    private boolean isNaturalLibrarySubfolder(Object receiver, Object[] args, Object expectedValue) {
        if (!isNaturalLibrary(receiver, args, expectedValue)) {
            return false;
        }

        if (!NaturalLibrary.isSubFolder((IFolder) receiver)) {
            return false;
        }

        return true;
    }

    /**
     * True for a folder inside the library root that is neither a library nor a library subfolder,
     * and that the project structure still maps to a library name. The IFolder casts are
     * guaranteed by the first check.
     */
    private boolean isLibraryFolder(Object receiver, Object[] args, Object expectedValue) {
        if (!this.isFolderWithinLibraryRootFolder(receiver, args, expectedValue)) {
            return false;
        }

        INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFolder) receiver).getProject());
        if (naturalProject == null) {
            return false;
        }

        if (((IFolder) receiver).getName().startsWith(".")) {
            return false;
        }

        // An empty library name means the project structure assigns the folder to no library.
        if (naturalProject.getProjectStructure().getLibraryName((IFolder) receiver).length() == 0) { // NOSONAR - Does not recommend using String.isEmpty()
            return false;
        }

        return true;
    }

    /**
     * Accepts a project, which must resolve to a Natural project, or a folder that passes the
     * library check. Any other receiver leaves the project null and yields false.
     */
    private boolean isSecurityServer(Object receiver, Object[] args, Object expectedValue) {
        INaturalProject naturalProject = null;
        if (receiver instanceof IProject) {
            naturalProject = NaturalProject.getNaturalProject((IProject) receiver);
        } else if (receiver instanceof IFolder) {
            if (!isNaturalLibrary(receiver, args, expectedValue)) {
                return false;
            }
            naturalProject = NaturalProject.getNaturalProject(((IFolder) receiver).getProject());
        }
        if (naturalProject == null) {
            return false;
        }

        // Missing connection properties are treated as no security server.
        NaturalProjectConnectionProperties connectionProperties = naturalProject.getConnectionProperties();
        if (connectionProperties == null) {
            return false;
        }

        if (!connectionProperties.isSecurityServer()) {
            return false;
        }

        return true;
    }

    /**
     * Compares with equals, so the expected value from the expression must be an equal object of
     * the same type as the server type. Receivers without a Natural project give false.
     */
    private boolean serverType(Object receiver, Object[] args, Object expectedValue) {
        final INaturalProject naturalProject = getNaturalProject(receiver);
        if (naturalProject == null) {
            return false;
        }
        return naturalProject.getConnectionProperties().getConnectionType().getServerType().equals(expectedValue);
    }

    /**
     * Receivers that are not resources of a Natural project yield false before the project is
     * asked.
     */
    private boolean hasPrivateLibraries(Object receiver, Object[] args, Object expectedValue) {
        final INaturalProject naturalProject = getNaturalProject(receiver);
        if (naturalProject == null) {
            return false;
        }

        return naturalProject.hasPrivateLibraries();
    }

    /**
     * Limited to project receivers, so a library folder gives false here even when
     * isSecurityServer would accept it. For a Natural project the answer equals isSecurityServer.
     */
    private boolean hasSecurityServerPrivateModeLibrarySupport(Object receiver, Object[] args, Object expectedValue) {

        INaturalProject naturalProject = null;
        if (receiver instanceof IProject) {
            naturalProject = NaturalProject.getNaturalProject((IProject) receiver);
        }

        if (naturalProject == null) {
            return false;
        }

        if (isSecurityServer(receiver, args, expectedValue)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for a folder such as an intermediate grouping folder below the library root that is not
     * itself a library. The cheaper name and location checks run before the library probe, which
     * creates the library.
     */
    private boolean isFolderWithinLibraryRootFolder(Object receiver, Object[] args, Object expectedValue) {
        if (!(receiver instanceof IFolder)) {
            return false;
        }

        INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFolder) receiver).getProject());
        if (naturalProject == null) {
            return false;
        }

        if (((IFolder) receiver).getName().startsWith(".")) {
            return false;
        }

        if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) receiver)) {
            return false;
        }

        // A folder that is a valid library is excluded, so this property separates plain folders
        // from libraries.
        if (isNaturalLibrary(receiver, args, expectedValue)) {
            return false;
        }

        if (isNaturalLibrarySubfolder(receiver, args, expectedValue)) {
            return false;
        }

        return true;
    }

    /**
     * Matches a container of a Natural project whose name is exactly Natural-Libraries, case
     * included. For example, /P/Natural-Libraries passes and /P/natural-libraries fails.
     */
    private boolean isLibraryRootFolder(Object receiver, Object[] args, Object expectedValue) {
        if (!(receiver instanceof IContainer)) {
            return false;
        }

        final INaturalProject naturalProject = NaturalProject.getNaturalProject(((IContainer) receiver).getProject());
        if (naturalProject == null) {
            return false;
        }
        if (((IContainer) receiver).getName().equals("Natural-Libraries") &&  //$NON-NLS-1$
            ((IContainer) receiver).getProject() instanceof IProject) {
                return true;
        }

        return false;
    }

    // IFile
    private INaturalObject getNaturalObject(Object receiver, Object[] args, Object expectedValue) {
        // Returns null for non-files and whenever either factory exception is thrown; every
        // predicate below treats null as not a Natural object.
        if (!(receiver instanceof IFile)) {
            return null;
        }
        try {
            return NaturalObject.create((IFile) receiver);
        } catch (NaturalObjectException e) {
            return null;
        } catch (NaturalLibraryException e) {
            return null;
        }
    }

    /**
     * Returns null for non-folders and when library creation fails, mirroring getNaturalObject for
     * folders.
     */
    private INaturalLibrary getNaturalLibrary(Object receiver, Object[] args, Object expectedValue) {
        if (!(receiver instanceof IFolder)) {
            return null;
        }
        try {
            return NaturalLibrary.create((IFolder) receiver);
        } catch (NaturalLibraryException e) {
            return null;
        }
    }

    /**
     * True when the file converts to a Natural object that is a source.
     */
    private boolean isNaturalSource(Object receiver, Object[] args, Object expectedValue) {
        INaturalObject naturalObject = getNaturalObject(receiver, args, expectedValue);
        if (naturalObject == null) {
            return false;
        }

        if (!(naturalObject instanceof INaturalSource)) {
            return false;
        }

        return true;
    }

    /**
     * Same path as isNaturalSource, but it requires a resource object instead.
     */
    private boolean isNaturalResource(Object receiver, Object[] args, Object expectedValue) {
        INaturalObject naturalObject = getNaturalObject(receiver, args, expectedValue);
        if (naturalObject == null) {
            return false;
        }

        if (!(naturalObject instanceof INaturalResource)) {
            return false;
        }

        return true;
    }

    /**
     * Same path as isNaturalSource, but it requires an error-message object.
     */
    private boolean isNaturalErrorMessage(Object receiver, Object[] args, Object expectedValue) {
        INaturalObject naturalObject = getNaturalObject(receiver, args, expectedValue);
        if (naturalObject == null) {
            return false;
        }

        if (!(naturalObject instanceof INaturalErrorMessage)) {
            return false;
        }

        return true;
    }

    /**
     * Requires a source whose type is an executable type. isNaturalSource creates the object a
     * second time, and the first instance is used for the type check.
     */
    private boolean isNaturalExecutable(Object receiver, Object[] args, Object expectedValue) {
        INaturalObject naturalObject = getNaturalObject(receiver, args, expectedValue);
        if (naturalObject == null) {
            return false;
        }

        if (!isNaturalSource(receiver, args, expectedValue)) {
            return false;
        }

        if (!naturalObject.getType().isExecType()) {
            return false;
        }

        return true;
    }

    /**
     * Chooses the exclusion test by receiver kind: the whole project, a single Natural object, the
     * library root, a library, or a plain folder. Kinds not handled below yield false.
     */
    private boolean hasFullExcludes(Object receiver, Object[] args, Object expectedValue) {

        // The receiver is cast to IResource without a type check, so callers must supply a
        // workspace resource.
        INaturalProject naturalProject = NaturalProject.getNaturalProject(((IResource) receiver).getProject());
        if (naturalProject == null) {
            return false;
        }

        NaturalProjectExcludes projectExcludes = naturalProject.getProjectExcludes();
        if (projectExcludes == null) {
            return false;
        }

        // For a project, the answer is whether the whole project is excluded.
        if (receiver instanceof IProject) {
            return projectExcludes.isFullyExcluded();
        }

        // getNaturalObject yields null when the file is not a Natural object, and any exception
        // from the exclusion lookup is reported as false.
        if (receiver instanceof IFile) {
            try {
                return projectExcludes.hasExcludes(getNaturalObject(receiver, args, expectedValue));
            } catch (Exception exception) {
                return false;
            }
        }

        if (receiver instanceof IFolder) {
            final IFolder folder = (IFolder) receiver;

            // The library root folder stands for all libraries, so it uses the whole-project flag.
            if (naturalProject.getProjectStructure().isLibraryRootFolder(folder)) {
                return projectExcludes.isFullyExcluded();
            }

            if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder(folder)) {
                return false;
            }

            // A library folder that is not a library subfolder is checked at library level; any
            // other folder within the root is checked as a plain folder.
            if (isNaturalLibrary(receiver, args, expectedValue) && !NaturalLibrary.isSubFolder(folder)) {
                return projectExcludes.hasFullExcludes(getNaturalLibrary(receiver, args, expectedValue));
            }

            return projectExcludes.hasFullExcludes(folder);
        }

        return false;
    }

    /**
     * Reads the boolean preference builder.check.timestamp from the Natural preference store.
     */
    private boolean isCheckForTimeStampEnabled() {
        return NaturalPreferenceContext.getPreferenceStore().getBoolean("builder.check.timestamp");
    }

    /**
     * Tests the content of a receiver object.
     * 
     * @param receiver Object to test
     * @param property name to test against
     * @param args parameters further characterizing the property
     * @param expectedOptionValue expected result evaluated for equality
     * 
     * @return boolean value depending on the value of receiver's property
     */

    public boolean test(Object receiver, String property, Object[] args, Object expectedOptionValue) {
        // Checks each property constant in turn; the first match decides, and the args are passed
        // along but never read.
        if (property.equals(ISNATURALPROJECT_PROPERTY)) {
            return isNaturalProject(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISNATURALPROJECTFILE_PROPERTY)) {
            return isNaturalProjectFile(receiver, args, expectedOptionValue);
        }
        if (property.equals(ISPROFILERFILE)) {
            return isNaturalProfilerFile(receiver, args, expectedOptionValue);
        }
        if (property.equals(ISCODECOVERAGEFILE)) {
            return isNaturalCodeCoverageFile(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISWITHINNATURALPROJECT_PROPERTY)) {
            return isWithinNaturalProject(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISPROJECTOPEN_PROPERTY)) {
            return isProjectOpen(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISNATURALLIBRARY_PROPERTY)) {
            return isNaturalLibrary(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISNATURALLIBRARY_SUBFOLDER_PROPERTY)) {
            return isNaturalLibrarySubfolder(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISNATURALSOURCE_PROPERTY)) {
            return isNaturalSource(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISNATURALRESOURCE_PROPERTY)) {
            return isNaturalResource(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISNATURALERRORMESSAGE_PROPERTY)) {
            return isNaturalErrorMessage(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISNATURALEXECUTABLE_PROPERTY)) {
            return isNaturalExecutable(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISLIBRARYFOLDER_PROPERTY)) {
            return isLibraryFolder(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISWITHINLIBRARYROOTFOLDER_PROPERTY)) {
            return isFolderWithinLibraryRootFolder(receiver, args, expectedOptionValue);
        }

        if (property.equals(ISLIBRARYROOTFOLDER_PROPERTY)) {
            return isLibraryRootFolder(receiver, args, expectedOptionValue);
        }

        if (property.equals(HASFULLEXCLUDES_PROPERTY)) {
            return hasFullExcludes(receiver, args, expectedOptionValue);
        }

        // This branch passes no receiver, so the answer is the same for every element tested.
        if (property.equals(ISCHECKFORTIMESTAMPENABLED)) {
            return isCheckForTimeStampEnabled();
        }

        if (property.equals(ISSECURITYSERVER_PROPERTY)) {
            return isSecurityServer(receiver, args, expectedOptionValue);
        }

        if (property.equals(HASSECURITYSERVERPRIVATEMODELIBSUPPORT_PROPERTY)) {
            return hasSecurityServerPrivateModeLibrarySupport(receiver, args, expectedOptionValue);
        }

        if (property.equals(SERVERTYPE_PROPERTY)) {
            return serverType(receiver, args, expectedOptionValue);
        }

        if (property.equals(HASPRIVATELIBRARIES_PROPERTY)) {
            return hasPrivateLibraries(receiver, args, expectedOptionValue);
        }

        // Unmatched property names yield false.
        return false;
    }

}
