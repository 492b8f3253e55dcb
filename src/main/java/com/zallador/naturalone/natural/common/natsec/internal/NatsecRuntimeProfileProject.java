/*
 * Keeps the NATSEC runtime profile libraries of one Natural project in an array that is read from
 * the project file's XML document and written back to it. The constructor and the getters that
 * find the array null build one NatsecRuntimeProfileLibrary per library name found in the file.
 * Insert and remove change the array and then rewrite the file through
 * updateNatsecPropertiesInXmlDoc, while setLibraryProfile changes only memory. Writing builds a
 * new element, drops duplicate names and lets each library add its own children. Lookups by name
 * ignore case.
 */
package com.zallador.naturalone.natural.common.natsec.internal;

import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.NaturalProjectXmlProperties;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is the implementation of a Natural NATSEC runtime profile of a
 * project.
 *
 * @see INatsecRuntimeProfileProject
 */
public class NatsecRuntimeProfileProject implements INatsecRuntimeProfileProject
{

    /** <code>propId</code> is the prefix of the qualified property names. */
    private static final String propId = "com.zallador.natural.common"; //$NON-NLS-1$

    /** <code>NATSEC_RUNTIME_PROFILE_LIBRARY</code>. */
    public final static QualifiedName NATSEC_RUNTIME_PROFILE_LIBRARY = new QualifiedName(propId
            + ".NATSEC_RUNTIME_PROFILE_LIBRARY", "NatsecRuntimeProfileLibrary"); //$NON-NLS-1$ //$NON-NLS-2$

    /** The underlying NaturalProject object */
    private INaturalProject naturalProject = null;

    /** All NATSEC runtime profile libraries associated with the project. */
    private INatsecRuntimeProfileLibrary[] libraryProfiles = null;

    /**
     * Creates a {@link NatsecRuntimeProfileProject} for the passed project.
     *
     * @param aNaturalProject
     *            the {@link INaturalProject} the {@link NatsecRuntimeProfileProject} belongs to.
     */
    public NatsecRuntimeProfileProject(INaturalProject aNaturalProject)
    {
        super();
        // The project must be stored before the read below, because
        // readNatsecRuntimePropertiesFromXmlDoc passes this field to every library it creates.
        naturalProject = aNaturalProject;
        NaturalProjectXmlProperties xmlProperties = new NaturalProjectXmlProperties();
        xmlProperties.readFromProjectFile(aNaturalProject);
        // The reader returns at least a zero-length array, so after construction libraryProfiles
        // is never null.
        libraryProfiles = readNatsecRuntimePropertiesFromXmlDoc(xmlProperties.getDocument());
    }

    /**
     * Gets the {@link INaturalProject} this property belongs to.
     *
     * @return the {@link INaturalProject}.
     */
    public INaturalProject getNaturalProject()
    {
        return naturalProject;
    }

    /**
     * Sets the {@link INaturalProject} this {@link NatsecRuntimeProfileProject} belongs to.
     *
     * @param aNaturalProject
     *            the {@link INaturalProject} for the {@link NatsecRuntimeProfileProject}.
     */
    public void setNaturalProject(INaturalProject aNaturalProject)
    {
        naturalProject = aNaturalProject;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject#getLibraryProfile(java.lang.String)
     */
    public INatsecRuntimeProfileLibrary getLibraryProfile(String libraryName)
    {
        // This is a linear scan where the first case-insensitive match wins, so "lib1" finds a
        // profile named "LIB1"; no match, or a null name, gives null. Each call to
        // getLibraryProfiles may reload from the file if the field is null.
        for (int i = 0; i < getLibraryProfiles().length; i++)
        {
            if (getLibraryProfiles()[i].getsNaturalLibrary().equalsIgnoreCase(libraryName))
                return getLibraryProfiles()[i];
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject#insertNewLibraryProfile(java.lang.String)
     */
    public INatsecRuntimeProfileLibrary insertNewLibraryProfile(String sLibraryName)
    {
        // If the name already exists in any case, the existing profile is returned and the project
        // file is not rewritten.
        if (getLibraryProfile(sLibraryName) != null)
        {
            return getLibraryProfile(sLibraryName);
        }

        // This grows the array by one, so two entries become a length of three with the new
        // library at index 2. It relies on libraryProfiles being non-null.
        INatsecRuntimeProfileLibrary[] newNLibraryProfiles = new NatsecRuntimeProfileLibrary[libraryProfiles.length + 1];
        for (int i = 0; i < libraryProfiles.length; i++)
        {
            newNLibraryProfiles[i] = libraryProfiles[i];
        }
        newNLibraryProfiles[libraryProfiles.length] = new NatsecRuntimeProfileLibrary(naturalProject, sLibraryName);
        setLibraryProfiles(newNLibraryProfiles);
        // The whole list, not just the new entry, is written to the project file.
        updateNatsecPropertiesInXmlDoc();
        // The name is looked up again instead of returning the new object directly. No earlier
        // entry matched, so the result is the appended profile.
        return getLibraryProfile(sLibraryName);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject#removeLibraryProfile(java.lang.String)
     */
    public void removeLibraryProfile(String sLibraryName)
    {
        // An unknown name returns at once and leaves the file untouched.
        if (getLibraryProfile(sLibraryName) == null)
        {
            return;
        }
        // The filter drops every entry whose name matches ignoring case, not only the first one.
        this.setLibraryProfiles(Arrays.stream(libraryProfiles)
                .filter(prof -> !prof.getsNaturalLibrary().equalsIgnoreCase(sLibraryName))
                .toArray(NatsecRuntimeProfileLibrary[]::new));
        // For a temporary project, removing the last profile changes only memory, and the file is
        // not written.
        if (naturalProject.isTemporary() && libraryProfiles.length == 0)
        {
            return;
        }
        updateNatsecPropertiesInXmlDoc();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject#getLibraryProfiles()
     */
    public INatsecRuntimeProfileLibrary[] getLibraryProfiles()
    {
        // The array is reloaded from the project file whenever the field is null, for example
        // after setLibraryProfiles(null).
        if (libraryProfiles == null)
        {
            NaturalProjectXmlProperties xmlProperties = new NaturalProjectXmlProperties();
            xmlProperties.readFromProjectFile(naturalProject);
            libraryProfiles = readNatsecRuntimePropertiesFromXmlDoc(xmlProperties.getDocument());
        }
        return libraryProfiles;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject#setLibraryProfiles(com.zallador.naturalone.natural.common.natsec.
     * internal.NatsecRuntimeProfileLibrary[])
     */
    public void setLibraryProfiles(INatsecRuntimeProfileLibrary[] libraryProfiles)
    {
        // The array reference is stored as is and the file is not written. A null value makes the
        // next getLibraryProfiles or setLibraryProfile reload from disk.
        this.libraryProfiles = libraryProfiles;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject#setLibraryProfile(com.zallador.naturalone.natural.common.natsec.
     * internal.NatsecRuntimeProfileLibrary)
     */
    public void setLibraryProfile(NatsecRuntimeProfileLibrary aLibraryProfile)
    {
        // This is the same lazy reload as getLibraryProfiles, so the loop below never sees a null
        // field.
        if (libraryProfiles == null)
        {
            NaturalProjectXmlProperties xmlProperties = new NaturalProjectXmlProperties();
            xmlProperties.readFromProjectFile(naturalProject);
            libraryProfiles = readNatsecRuntimePropertiesFromXmlDoc(xmlProperties.getDocument());
        }

        // The first case-insensitive match is replaced in place and the method returns, so the
        // array length stays the same.
        for (int i = 0; i < libraryProfiles.length; i++)
        {
            if (libraryProfiles[i].getsNaturalLibrary().equalsIgnoreCase(aLibraryProfile.getsNaturalLibrary()))
            {
                libraryProfiles[i] = aLibraryProfile;
                return;
            }
        }

        // When there is no match, the profile is appended at the end; three entries become four
        // with the new one at index 3. Nothing is written to the file.
        INatsecRuntimeProfileLibrary[] newNLibraryProfiles = new NatsecRuntimeProfileLibrary[libraryProfiles.length + 1];
        for (int i = 0; i < libraryProfiles.length; i++)
        {
            newNLibraryProfiles[i] = libraryProfiles[i];
        }
        newNLibraryProfiles[newNLibraryProfiles.length - 1] = aLibraryProfile;

        setLibraryProfiles(newNLibraryProfiles);
    }

    /**
     * Creates a node for the property NatsecRuntimeProperties for the given XML document.
     *
     * @param document
     *            the {@link Document Dom} document.
     *
     * @return {@link Node} the new {@link Node} that was created and can be appended to the XML document.
     */
    public Node createNatsecRuntimePropertiesNode(Document document)
    {
        // The element name is the local part of NATSEC_RUNTIME_PROFILE_LIBRARY,
        // "NatsecRuntimeProfileLibrary".
        Node newNode = document.createElement(NatsecRuntimeProfileProject.NATSEC_RUNTIME_PROFILE_LIBRARY.getLocalName());
        // With a null array the element is still returned, but it has no children.
        if (libraryProfiles != null)
        {
            // Duplicates are removed from the field itself before writing, so the in-memory list
            // shrinks too.
            removeDuplicateNatsecLibraryEntries();
            for (int i = 0; i < libraryProfiles.length; i++)
            {
                // Null slots are skipped and add nothing to the node.
                if (libraryProfiles[i] != null)
                {
                    libraryProfiles[i].createNatsecRuntimeLibraryPropertiesInXmlDoc(document, newNode);
                }
            }
        }
        return newNode;
    }

    private void removeDuplicateNatsecLibraryEntries()
    {
        // With zero or one entry there is nothing to merge.
        if (this.libraryProfiles.length <= 1)
            return;
        // The LinkedHashMap keeps the position of a name's first occurrence, but put replaces the
        // value, so the last profile with that name wins. For example, [A1, B, A2] becomes [A2,
        // B]. The keys compare case-sensitively, so "LIB" and "lib" both stay.
        Map<String, INatsecRuntimeProfileLibrary> libraryProfilesMap = new LinkedHashMap<>();

        for (INatsecRuntimeProfileLibrary profile : this.libraryProfiles)
            libraryProfilesMap.put(profile.getsNaturalLibrary(), profile);

        this.libraryProfiles = libraryProfilesMap.values()
                .toArray(new INatsecRuntimeProfileLibrary[] {});

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject#createNatsecRuntimePropertiesInXmlDoc(org.w3c.dom.Document, org.w3c
     * .dom.Node)
     */
    public void createNatsecRuntimePropertiesInXmlDoc(Document document, Node element)
    {
        // Unlike createNatsecRuntimePropertiesNode, a null or empty list appends nothing, and no
        // duplicates are removed here.
        if (this.libraryProfiles != null && this.libraryProfiles.length > 0)
        {
            Element eNatsecProperties = document
                    .createElement(NatsecRuntimeProfileProject.NATSEC_RUNTIME_PROFILE_LIBRARY.getLocalName());
            // The element is attached to the caller's node first, then each library adds its
            // children into it.
            element.appendChild(eNatsecProperties);

            for (int i = 0; i < libraryProfiles.length; i++)
            {
                if (libraryProfiles[i] != null)
                {
                    libraryProfiles[i].createNatsecRuntimeLibraryPropertiesInXmlDoc(document, eNatsecProperties);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject#updateNatsecPropertiesInXmlDoc()
     */
    public void updateNatsecPropertiesInXmlDoc()
    {
        // The file is read fresh, so the other project settings come from disk while the NATSEC
        // part comes from memory.
        NaturalProjectXmlProperties xmlProperties = new NaturalProjectXmlProperties();
        xmlProperties.readFromProjectFile(this.naturalProject);
        Document naturalDocument = xmlProperties.getDocument();
        // The node is created from the same document it will be placed into.
        Node newNode = createNatsecRuntimePropertiesNode(naturalDocument);
        // The built node is handed to updateNatsecProperties before the document is written back
        // to the project file.
        xmlProperties.updateNatsecProperties(newNode);
        // Write failures are only printed. The caller gets no exception, and the in-memory list
        // keeps its changes even if the file was not updated.
        try
        {
            xmlProperties.writeToProjectFile(this.naturalProject);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            e.printStackTrace();
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The method reads the NATSEC library profiles from the given XML document.
     * <p>
     * If no library names are found, an empty array is returned.
     *
     * @param document
     *            the XML document of the project file
     */
    private NatsecRuntimeProfileLibrary[] readNatsecRuntimePropertiesFromXmlDoc(Document document)
    {
        // The result starts as an empty array, so a document without library names yields length
        // zero, not null.
        NatsecRuntimeProfileLibrary[] natsecLibraries = new NatsecRuntimeProfileLibrary[0];
        String[] libraryNames = null;
        libraryNames = NatsecRuntimeProfileLibrary.readNatsecLibraryNamesFromXmlDoc(document);
        if (libraryNames != null && libraryNames.length > 0)
        {
            natsecLibraries = new NatsecRuntimeProfileLibrary[libraryNames.length];

            for (int i = 0; i < libraryNames.length; i++)
            {
                // Each library is created in the order of the names read and then reads its own
                // settings from the same document.
                NatsecRuntimeProfileLibrary newNatsecLibrary = new NatsecRuntimeProfileLibrary(naturalProject,
                        libraryNames[i]);
                newNatsecLibrary.readFromXmlDoc(document);
                natsecLibraries[i] = newNatsecLibrary;
            }
        }
        return natsecLibraries;
    }
}
