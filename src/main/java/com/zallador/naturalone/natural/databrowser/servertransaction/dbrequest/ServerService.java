/*
 * A mutable record of one service. The name is trimmed and fixed, program and version start empty
 * and can be set, and features collect in insertion order.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A service the data browser server reports as implemented, with its program, version and
 * features.
 */
public class ServerService {

	private final String name;
	private String program = ""; //$NON-NLS-1$
	private String version = ""; //$NON-NLS-1$
	private final List<String> features = new ArrayList<String>();

	public ServerService(String name) {
		// Null, empty or blank names are rejected, so "  " throws while " SQL " is stored as
		// "SQL".
		if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException(Messages.ServerService_ServiceNotEmpty);
		}
		this.name = name.trim();
	}

	public String getName() {
		return name;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void addFeature(String feature) {
		// Duplicates are kept; hasFeature matches exact, case-sensitive strings.
		features.add(feature);
	}

	public boolean hasFeature(String feature) {
		return features.contains(feature);
	}

	@Override
	public String toString() {
		// A new service X prints as "X program= version= features=[]".
		return String.format("%s program=%s version=%s features=%s", name, program, version, features); //$NON-NLS-1$
	}
}
