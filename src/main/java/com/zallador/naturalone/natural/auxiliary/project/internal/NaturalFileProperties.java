/*
 * Reads a project's ".natural" file into seven setting categories and tells whether the file has
 * changed since. create binds a new instance to a workspace structure and records the file's
 * modification time. If the file exists, create parses it and passes the document to
 * setFromXmlDoc, which hands it to each category in turn. A category getter that was never reached
 * by a read still answers with the category's defaults. isOutdated compares the file's current
 * modification time with the recorded one.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import com.zallador.naturalone.natural.auxiliary.structure.internal.WorkspaceStructure;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The Natural properties read from the project file ".natural" of a workspace project. Each
 * category is created with its defaults on first use; the project subclass replaces them by its
 * project-bound categories.
 */
public class NaturalFileProperties implements INaturalFileProperties {

	/**
	 * Assigned only in create. While it is null, isOutdated reports false.
	 */
	private WorkspaceStructure workspaceStructure;

	/**
	 * Modification time of the project file when it was read; 0 when there was no file.
	 */
	private long projectFileModified = 0;

	private NaturalFileConnectionProperties connectionProperties;
	private NaturalFileEnvironmentProperties environmentProperties;
	private INaturalFileParserProperties parserProperties;
	private NaturalFileGeneralProperties generalProperties;
	private INaturalFileLoggingProperties loggingProperties;
	private INaturalFileBuilderProperties builderProperties;
	private INaturalFileEditorProperties editorProperties;

	protected NaturalFileProperties() {
	}

	/**
	 * Reads the project file of the given workspace project. Without a readable file the
	 * categories keep their defaults.
	 */
	public static NaturalFileProperties create(WorkspaceStructure workspaceStructure) {
		NaturalFileProperties fileProperties = new NaturalFileProperties();
		fileProperties.workspaceStructure = workspaceStructure;
		File projectFile = fileProperties.getProjectFile();
		// Recorded before the existence check. File.lastModified gives 0 for a missing file, so a
		// file created later differs from the recorded 0 and isOutdated turns true.
		fileProperties.projectFileModified = projectFile.lastModified();
		if (!projectFile.exists()) {
			return fileProperties;
		}
		// Read here rather than through NaturalFileXmlProperties, whose project-bound reading would
		// tie the workspace structure to the Eclipse project model.
		try (InputStream inputStream = new FileInputStream(projectFile)) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off loading of external DTDs and expansion of entity references while parsing.
			// If the parser does not know the feature, setFeature throws
			// ParserConfigurationException, which the catch below turns into a printed message and
			// the defaults are kept.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			fileProperties.setFromXmlDoc(dbf.newDocumentBuilder().parse(inputStream));
		} catch (Exception ex) {
			System.err.println("Exception at NaturalFileProperties:<create>() :" + ex);
		}
		return fileProperties;
	}

	private File getProjectFile() {
		return new File(workspaceStructure.getProjectPath() + "/.natural"); //$NON-NLS-1$
	}

	/**
	 * True when the project file was changed, created or deleted since it was read.
	 */
	public boolean isOutdated() {
		if (workspaceStructure == null) {
			return false;
		}
		// Compares for inequality rather than for a newer time, so replacing the file with an
		// older copy also counts.
		return getProjectFile().lastModified() != projectFileModified;
	}

	public NaturalFileConnectionProperties getConnectionProperties() {
		if (connectionProperties == null) {
			connectionProperties = new NaturalFileConnectionProperties();
		}
		return connectionProperties;
	}

	public NaturalFileEnvironmentProperties getEnvironmentProperties() {
		if (environmentProperties == null) {
			// The only category that takes the workspace structure; it gets the one held at its
			// first call.
			environmentProperties = new NaturalFileEnvironmentProperties(workspaceStructure);
		}
		return environmentProperties;
	}

	public INaturalFileParserProperties getParserProperties() {
		if (parserProperties == null) {
			parserProperties = new NaturalFileParserProperties();
		}
		return parserProperties;
	}

	public NaturalFileGeneralProperties getGeneralProperties() {
		if (generalProperties == null) {
			generalProperties = new NaturalFileGeneralProperties();
		}
		return generalProperties;
	}

	public INaturalFileLoggingProperties getLoggingProperties() {
		if (loggingProperties == null) {
			loggingProperties = new NaturalFileLoggingProperties();
		}
		return loggingProperties;
	}

	public INaturalFileBuilderProperties getBuilderProperties() {
		if (builderProperties == null) {
			builderProperties = new NaturalFileBuilderProperties();
		}
		return builderProperties;
	}

	public INaturalFileEditorProperties getEditorProperties() {
		if (editorProperties == null) {
			editorProperties = new NaturalFileEditorProperties();
		}
		return editorProperties;
	}

	/**
	 * Reads the categories in the order the project writes them. The first error stops the read;
	 * categories read before keep their new values.
	 */
	public void setFromXmlDoc(Document document) throws Exception {
		// Each category finds its own element by name, so this order only decides which categories
		// have already changed when one of them throws.
		getConnectionProperties().setProjectDefaultFromXmlDoc(document);
		getParserProperties().setProjectDefaultFromXmlDoc(document);
		getGeneralProperties().setProjectDefaultFromXmlDoc(document);
		getEnvironmentProperties().setProjectDefaultFromXmlDoc(document);
		getLoggingProperties().setProjectDefaultFromXmlDoc(document);
		getBuilderProperties().setProjectDefaultFromXmlDoc(document);
		getEditorProperties().setProjectDefaultFromXmlDoc(document);
	}
}
