package com.zallador.naturalone.natural.sourceeditor.reconcile;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;

import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

/**
 * eNatural standard damager/repairer implementation for reconciling or rather
 * formatting.<br>
 * <br>
 * A DamagerRepairer instance is created and registered
 * with setDamager and setRepairer methods of the NaturalPresentationReconciler
 * (install method) as Repairer and Damager for the default partition
 * content type. Damager and repairer are called by the PresentationReconciler to
 * update the document's Styles.
 *
 */
public class NaturalDamagerRepairer extends DefaultDamagerRepairer
{

    public NaturalDamagerRepairer(ITokenScanner scanner) {
        super(scanner);
    }

    /**
     * The same instance is registered as both damager and repairer, so calls can overlap on it.
     */
    @Override
    public void createPresentation(TextPresentation presentation, ITypedRegion damage) {
        if (NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", "Enter NaturalDamageRepairer::createPresentation");//$NON-NLS-1$ //$NON-NLS-2$
        }

        // Locks on this instance so that two presentation requests never run the shared token
        // scanner of DefaultDamagerRepairer at the same time.
        synchronized(this) {
            super.createPresentation(presentation, damage);
        }
    }
}
