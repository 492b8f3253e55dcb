/*
 * Builds the template context whose id and display name are both "Natural", and registers the
 * standard global variable resolvers so that templates of this context can use those variables.
 * The resolvers are added in the constructor, so every instance offers the same set of variables
 * and needs no further setup call.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

/**
 * The template context "Natural" of the code templates, with the global variables (cursor, date,
 * time, year, user, word and line selection, dollar).
 */
public class NatContextType extends TemplateContextType {

	public static final String ID = "Natural";

	public NatContextType() {
		super(ID, "Natural");
		addResolver(new GlobalTemplateVariables.Cursor());
		addResolver(new GlobalTemplateVariables.WordSelection());
		addResolver(new GlobalTemplateVariables.LineSelection());
		addResolver(new GlobalTemplateVariables.Dollar());
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
	}
}
