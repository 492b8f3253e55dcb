package com.zallador.naturalone.natural.execdebug.core.preferences;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preference page for the Natural I/O port. It reads and writes the instance scope of the plug-in's
 * preference node under PreferenceConstants.NATURALIO_PORT, falling back to the default scope.
 */
public class DebuggerPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {
	
	private IntegerFieldEditor lowerPort;
	
	public DebuggerPreferencePage() {
		super(GRID);
		setDescription("The port which is used on this machine to be accessed by the application/web server in case of Natural I/O.\n" +
				"\n" +
				"If the Natural application currently running performs web-based I/O,"+
				" the application/web server connects to this port to exchange "+
				"the Natural screens between the web browser and the Natural program.\n"+
				"\n" +
				"If this port is set to zero, the Natural Execution and Debugging plug-in searches for a free port on this machine. As a consequence, the application/web server must be capable of accessing any port on this machine.\n"+
				"\n" +
				"Recommendation: In case your application/web server is runnning remotely, always set this port to a value not equal to zero.\n"+
				"\n"+
				"\n");
	}
	

	public void createFieldEditors() {
		
		
		// Reads the instance scope, then the default scope. If the key has no value there,
		// NATURALIO_PORTVALUE (3500) is used.
		IEclipsePreferences prefs = new DefaultScope().getNode("com.zallador.naturalone.natural.execdebug.core");
		int portValue = prefs.getInt(PreferenceConstants.NATURALIO_PORT, PreferenceConstants.NATURALIO_PORTVALUE);
		portValue = new InstanceScope().getNode("com.zallador.naturalone.natural.execdebug.core").getInt(PreferenceConstants.NATURALIO_PORT, portValue);
		lowerPort = new IntegerFieldEditor(PreferenceConstants.NATURALIO_PORT, "&Natural I/O port:", getFieldEditorParent());
		lowerPort.setStringValue(Integer.toString(portValue));

		addField(lowerPort);
	}


	public void init(IWorkbench workbench) {}
	
	/**
	 * Writes the editor's integer into the instance scope before the superclass stores its field
	 * editors.
	 */
	public boolean performOk() {
		 IEclipsePreferences prefs = new InstanceScope().getNode("com.zallador.naturalone.natural.execdebug.core");
		 prefs.putInt(PreferenceConstants.NATURALIO_PORT, lowerPort.getIntValue());
		 try {
			 prefs.flush();
		 } catch (BackingStoreException e) {
			 // value stays in memory for this session
		 }
		return super.performOk();
	}
	
	protected void checkState() {
		super.checkState();
		if (!isValid())
			return;
	}
	
	/**
	 * Re-checks page validity only for value changes that come from the port editor. Other events
	 * go only to the superclass.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (event.getProperty().equals(FieldEditor.VALUE)) {	
			if (event.getSource() == lowerPort)
				checkState();
		}
	}
	
	/**
	 * Puts the default-scope value back into the editor text, then lets the superclass restore
	 * field-editor defaults.
	 */
	protected void performDefaults() {
			
		 IEclipsePreferences prefs = new DefaultScope().getNode("com.zallador.naturalone.natural.execdebug.core");
		 int portValue    =  prefs.getInt(PreferenceConstants.NATURALIO_PORT, PreferenceConstants.NATURALIO_PORTVALUE);
		lowerPort.setStringValue(Integer.toString(portValue));
		super.performDefaults();
	}
}
