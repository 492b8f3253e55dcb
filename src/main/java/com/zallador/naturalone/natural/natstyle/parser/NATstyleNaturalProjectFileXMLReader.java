/*
 * Reuses the NATdoc project file reader unchanged and passes the file straight through.
 */
package com.zallador.naturalone.natural.natstyle.parser;

import com.zallador.naturalone.natural.natdoc.NATdocNaturalProjectFileXMLReader;

import java.io.File;

/**
 * Reads the settings of a Natural project file (.natural) for a NATstyle run, as NATdoc reads
 * them.
 */
public class NATstyleNaturalProjectFileXMLReader extends NATdocNaturalProjectFileXMLReader {

	public NATstyleNaturalProjectFileXMLReader(File projectFile) {
		super(projectFile);
	}
}
