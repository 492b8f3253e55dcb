/*
 * Gives NATstyle runs the NATdoc object provider unchanged under their own type; every lookup
 * comes from the superclass.
 */
package com.zallador.naturalone.natural.natstyle.parser;

import com.zallador.naturalone.natural.natdoc.NATdocNaturalParserObjectProvider;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;

import java.io.File;

/**
 * Finds the objects that a source checked by NATstyle uses (copycodes, data areas, DDMs) in the
 * library folders and steplibs of the project file, as NATdoc finds them.
 */
public class NATstyleNaturalParserObjectProvider extends NATdocNaturalParserObjectProvider {

	/**
	 * All arguments go to the NATdoc provider as they are.
	 */
	public NATstyleNaturalParserObjectProvider(IWorkspaceAccess workspaceAccess, String workspacePath,
			String workspaceProject, String workspaceRoot, File projectFile) {
		super(workspaceAccess, workspacePath, workspaceProject, workspaceRoot, projectFile);
	}
}
