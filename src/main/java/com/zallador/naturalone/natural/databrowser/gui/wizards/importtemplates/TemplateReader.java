/*
 * Hands template import to an XMLReaderv1 created anew on each read call. The DDM getters forward
 * to the reader from the last read, so read must run first.
 */
package com.zallador.naturalone.natural.databrowser.gui.wizards.importtemplates;

import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import org.eclipse.core.resources.IFile;

public class TemplateReader implements IXMLReader{
	
	XMLReader reader;

	public String getDDMIdentifier() {
		return reader.getDDMIdentifier();
	}

	public String getDDMName() {
		return reader.getDDMName();
	}
	
	public ReportTemplate read(IFile res)throws Exception{

		//only one version of XMLReader available
		reader = new XMLReaderv1();
		
		return reader.read(res);
	}
	
}
