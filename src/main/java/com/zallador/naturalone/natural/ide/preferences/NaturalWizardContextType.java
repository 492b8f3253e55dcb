package com.zallador.naturalone.natural.ide.preferences;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.SimpleTemplateVariableResolver;
import org.eclipse.jface.text.templates.TemplateContextType;

/**
 * Generic Context Type for Natural Object Wizards.
 */
public class NaturalWizardContextType extends TemplateContextType {

	/**
	 * Context Type ID for the context of the templates for the Natural
	 * Template Editor.
	 */
	public static final String NATURAL_WIZARD_CONTEXT_TYPE = "Natural Objects"; //$NON-NLS-1$

	/**
	 * Creates a new context type.
	 */
	public NaturalWizardContextType() {
		super();
		// Only this constructor registers the global and file name resolvers; the other two
		// constructors add none.
		addGlobalResolvers();
	}

	/**
	 * Creates a new context type.
	 * 
	 * @param id
	 *            the context type id
	 */
	public NaturalWizardContextType(String id) {
		super(id);
	}

	/**
	 * Creates a new context type.
	 * 
	 * @param id
	 *            the context type id
	 * @param name
	 *            the context type name
	 */
	public NaturalWizardContextType(String id, String name) {
		super(id, name);
	}

	/**
	 * Adds the global template variable resolvers and the file name resolver.
	 */
	private void addGlobalResolvers() {
		// from GlobalTemplateVariables
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
		
		addResolver(new Filename());
	}

	/**
	 * Resolver for the "filename" template variable.
	 */
	 static public class Filename extends SimpleTemplateVariableResolver{
		/**
		 * Name of the template variable that this resolver handles.
		 */
		public static final String NAME = "filename"; //$NON-NLS-1$

		/**
		 * Constructor calls superclass constructor with template's name and
		 * description
		 */
		public Filename() {
			super(NAME, Messages.NaturalWizardContextType_TheNameOfTheFile);
		}
	}
}
