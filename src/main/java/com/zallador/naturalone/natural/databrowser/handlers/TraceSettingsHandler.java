/*
 * Toggles one of four debug switches, chosen by the id of the executed command. Two are
 * per-template server trace options on the active template editor's template. The other two, a
 * verify-DDM option and the debugging flag, live in Activator. After toggling, the new state is
 * reported in a warning message box and written through Activator.debug.
 */
package com.zallador.naturalone.natural.databrowser.handlers;

import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class TraceSettingsHandler extends AbstractHandler {

    /**
     * Ids compared against the executed command's id to pick the switch to toggle.
     */
    public static final String SAVE_REPORT = "com.zallador.naturalone.natural.databrowser.commands.saveReport"; //$NON-NLS-1$
    public static final String COMM_TRACE = "com.zallador.naturalone.natural.databrowser.commands.commTrace"; //$NON-NLS-1$
    public static final String SAVE_NUMBER = "com.zallador.naturalone.natural.databrowser.commands.saveNumber"; //$NON-NLS-1$
    public static final String SAVE_TESTDDM = "com.zallador.naturalone.natural.databrowser.commands.saveTestddm"; //$NON-NLS-1$

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        String name = "# not available #"; //$NON-NLS-1$
        String descr = "# not available #"; //$NON-NLS-1$
        String cmdid = ""; //$NON-NLS-1$
        Command cmd = event.getCommand();
        // The command accessors throw NotDefinedException for an undefined command, in which case
        // nothing is toggled or shown.
        try {
            name = cmd.getName();
            descr = cmd.getDescription();
            cmdid = cmd.getId();
        } catch (NotDefinedException e) {
            // do nothing, it's "not available"
            return null;
        }

        // This check applies to all four switches, including the two kept in Activator, so none
        // toggles unless a template editor is active.
        if (!(HandlerUtil.getActivePartChecked(event) instanceof TemplateEditor)) {
            return null;
        }
        TemplateEditor editor = (TemplateEditor) HandlerUtil.getActivePartChecked(event);

        String msgText = ""; //$NON-NLS-1$
        // Set only when a switch is turned on; it adds the key toggle hint to the message box.
        boolean setcmd = false;

        if (cmdid.equals(SAVE_REPORT)) {
            // An empty option means off and is set to "X". Any other value counts as on and is
            // cleared. For example, "" becomes "X" and the message is SaveOptionSet followed by
            // the quoted template name.
            if (editor.getTemplate().getServerTraceOption("GENREP").equals("")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                editor.getTemplate().setServerTraceOption("GENREP", "X"); //$NON-NLS-1$ //$NON-NLS-2$
                setcmd = true;
                msgText = Messages.TraceSettingsHandler_SaveOptionSet + " \"" //$NON-NLS-1$
                        + editor.getTemplate().getName() + "\"."; //$NON-NLS-1$
            } else {
                editor.getTemplate().setServerTraceOption("GENREP", ""); //$NON-NLS-1$ //$NON-NLS-2$
                msgText = Messages.TraceSettingsHandler_SaveOptionReset + " \"" //$NON-NLS-1$
                        + editor.getTemplate().getName() + "\"."; //$NON-NLS-1$
            }
        } else if (cmdid.equals(SAVE_NUMBER)) {
            if (editor.getTemplate().getServerTraceOption("RECNUM").equals("")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                editor.getTemplate().setServerTraceOption("RECNUM", "X"); //$NON-NLS-1$ //$NON-NLS-2$
                setcmd = true;
                msgText = Messages.TraceSettingsHandler_SaveOptionSet + " \"" //$NON-NLS-1$
                        + editor.getTemplate().getName() + "\"."; //$NON-NLS-1$
            } else {
                editor.getTemplate().setServerTraceOption("RECNUM", ""); //$NON-NLS-1$ //$NON-NLS-2$
                msgText = Messages.TraceSettingsHandler_SaveOptionReset + " \"" //$NON-NLS-1$
                        + editor.getTemplate().getName() + "\"."; //$NON-NLS-1$
            }
        } else if (cmdid.equals(SAVE_TESTDDM)) {
            if (Activator.getVerifyDdmTraceOption().equals("")) //$NON-NLS-1$
            {
                Activator.setVerifyDdmTraceOption("X"); //$NON-NLS-1$
                setcmd = true;
                msgText = Messages.TraceSettingsHandler_SaveFunctionON;
            } else {
                Activator.setVerifyDdmTraceOption(""); //$NON-NLS-1$
                msgText = Messages.TraceSettingsHandler_SaveFunctionOFF;
            }
        } else if (cmdid.equals(COMM_TRACE)) {
            // Here the switch is a boolean, so setcmd becomes true when debugging is enabled.
            if (Activator.isDoDebugging()) {
                Activator.setDoDebugging(false);
                msgText = Messages.TraceSettingsHandler_TraceReset;
            } else {
                Activator.setDoDebugging(true);
                setcmd = true;
                msgText = Messages.TraceSettingsHandler_TraceSet;
            }
        } else {
            // An unrecognised command id changes nothing and shows nothing.
            return null;
        }

        // open blocks until the user closes the box, so the console line follows the dialog.
        MessageBox traceSettingsBox = new MessageBox(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), SWT.ICON_WARNING);
        traceSettingsBox.setText(Messages.TraceSettingsHandler_DebugFunction + name);
        if (setcmd) {
            traceSettingsBox.setMessage(descr + "\n" + msgText + "\n\n" + Messages.TraceSettingsHandler_KeyToggleInfo); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            traceSettingsBox.setMessage(descr + "\n" + msgText); //$NON-NLS-1$
        }
        traceSettingsBox.open();

        String consoleMsg = Messages.TraceSettingsHandler_DebugFunction
                + name + "\n\t\t--> " + msgText; //$NON-NLS-1$
        // Debugging is switched on around the debug call and then set back to off. Activator
        // therefore sees the flag as true in both branches, including right after COMM_TRACE
        // turned it off.
        if (!Activator.isDoDebugging()) {
            Activator.setDoDebugging(true);
            Activator.debug(consoleMsg);
            Activator.setDoDebugging(false);
        }
        else {
            Activator.debug(consoleMsg);
        }

        return null;
    }
}
