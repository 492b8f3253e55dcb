/*
 * Contract for reading a template file into a ReportTemplate and exposing its DDM name and
 * identifier.
 */
package com.zallador.naturalone.natural.databrowser.gui.wizards.importtemplates;

import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import org.eclipse.core.resources.IFile;

public interface IXMLReader {
	public ReportTemplate read(IFile res) throws Exception;
	public String getDDMName();
	public String getDDMIdentifier();
	
}
