package com.zallador.naturalone.natural.ide.dialogs.selection.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.dialogs.selection.NaturalObjectSelectionDialogImpl;

import java.util.Hashtable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Thin public type over NaturalObjectSelectionDialogImpl. All constructors and overrides only call
 * the superclass, so filtering and selection behaviour must be changed there.
 */
public class NaturalObjectSelectionDialog extends NaturalObjectSelectionDialogImpl {
    
    /**
     * {@value} init in 'Open' modus
     */
    public static final int OPENDIALOG = 0;

    /**
     * {@value} init in 'SaveAs' modus
     */
    public static final int SAVEASDIALOG = 1;
    
    /**
     * <p>
     * Constructor with selection type and a preselected
     * <code>INaturalProject</code>.
     * </p>
     * @param mySelectionType {@link Integer} type of selection
     * <p>Natural Object Selection Dialog Selection Type Codes</p>
     * <ul>
     * <li>0 : OPENDIALOG</li>
     * <li>1 : SAVEASDIALOG</li>
     * </ul>
     * @param parentShell {@link Shell}
     * @param myInitialNaturalProject preselected <code>INaturalProject</code>-project
     * @param myInitialNaturalObject selected <code>NaturalObject</code>
     * @param message {@link String} message
     * @param mySrcSelectionRestriction array of <code>ENaturalObjectTypes</code> - filters the src objects to display 
     * @param myResSelectionRestriction {@link Hashtable Hashtable<String, String>} filters the resources to display 
     */
    public NaturalObjectSelectionDialog(int mySelectionType,
            Shell parentShell, INaturalProject myInitialNaturalProject,
            INaturalObject myInitialNaturalObject, String message,
            ENaturalObjectType[] mySrcSelectionRestriction,
            Hashtable<String, String> myResSelectionRestriction) {
        // This constructor and the next differ only in INaturalProject versus INaturalLibrary as
        // the third argument. A bare null literal there cannot be resolved, so callers must cast
        // it to one type.
        super(mySelectionType, parentShell, myInitialNaturalProject,
                myInitialNaturalObject, message, mySrcSelectionRestriction,
                myResSelectionRestriction);
    }

    /**
     * <p>
     * Constructor with selection type and a preselected
     * <code>INaturalLibrary</code>.
     * </p>
     * @param mySelectionType {@link Integer} type of selection
     * <p>Natural Object Selection Dialog Selection Type Codes</p>
     * <ul>
     * <li>0 : OPENDIALOG</li>
     * <li>1 : SAVEASDIALOG</li>
     * </ul>
     * @param parentShell {@link Shell}
     * @param myInitialNaturalLibrary preselected <code>NaturalLibrary</code>
     * @param myInitialNaturalObject preselected <code>NaturalObject</code>
     * @param message {@link String} message
     * @param mySrcSelectionRestriction array of <code>ENaturalObjectTypes</code>. filters the displayed src objects 
     * @param myResSelectionRestriction {@link Hashtable Hashtable<String, String>} filters the displayed resources
     */
    public NaturalObjectSelectionDialog(int mySelectionType,
            Shell parentShell, INaturalLibrary myInitialNaturalLibrary,
            INaturalObject myInitialNaturalObject, String message,
            ENaturalObjectType[] mySrcSelectionRestriction,
            Hashtable<String, String> myResSelectionRestriction) {
        // The restriction array and Hashtable are handed to the superclass as they are. Hashtable
        // itself rejects null keys and values, so the resource restriction cannot hold null
        // entries.
        super(mySelectionType, parentShell, myInitialNaturalLibrary,
                myInitialNaturalObject, message, mySrcSelectionRestriction,
                myResSelectionRestriction);
    }

    /**
    * <p>Creates a new instance of this Dialog.</p>
    * @param parentShell {@link Shell}
    * @param myInitialNaturalProject preselected <code>INaturalProject</code>-project
    * @param myInitialNaturalObject selected <code>NaturalObject</code>
    * @param message {@link String} message
    * @param mySrcSelectionRestriction array of <code>ENaturalObjectTypes</code>; filters the selectable src objects
    * @param myResSelectionRestriction {@link Hashtable Hashtable<String, String>} filters the selectable resources
    */
    public NaturalObjectSelectionDialog(Shell parentShell,
            INaturalProject myInitialNaturalProject,
            INaturalObject myInitialNaturalObject, String message,
            ENaturalObjectType[] mySrcSelectionRestriction,
            Hashtable<String, String> myResSelectionRestriction) {
        // The same INaturalProject / INaturalLibrary overload pair exists without a selection
        // type. A bare null second argument does not compile unless it is cast.
        super(parentShell, myInitialNaturalProject, myInitialNaturalObject,
                message, mySrcSelectionRestriction, myResSelectionRestriction);
    }

    /**
     * <p>
     * Creates a new instance of this Dialog.
     * </p>
     * @param mySelectionType {@link Integer} type of selection
     * <p>Natural Object Selection Dialog Selection Type Codes</p>
     * <ul>
     * <li>0 : OPENDIALOG</li>
     * <li>1 : SAVEASDIALOG</li>
     * </ul>
     * @param parentShell {@link Shell}
     * @param myInitialNaturalProject preselected <code>INaturalProject</code>-project
     * @param myInitialNaturalObject selected <code>NaturalObject</code>
     * @param title {@link String} dialog title
     * @param mySrcSelectionRestriction filters the selectable src objects
     * @param myResSelectionRestriction  filters the selectable resources
     * @param myNatSelectionContentProvider {@link NaturalSelectionContentProvider} to preset, see
     * {@link NaturalObjectSelectionDialog#setNatSelectionContentProvider(NaturalSelectionContentProvider)}.
     */
    public NaturalObjectSelectionDialog(int mySelectionType,
            Shell parentShell, INaturalProject myInitialNaturalProject,
            INaturalObject myInitialNaturalObject, String title,
            ENaturalObjectType[] mySrcSelectionRestriction,
            Hashtable<String, String> myResSelectionRestriction,
            NaturalSelectionContentProvider myNatSelectionContentProvider) {
        // The last superclass argument is always null on this path. This constructor gives no way
        // to set it, whereas the content provider is preset here instead of through
        // setNatSelectionContentProvider.
        super(mySelectionType, parentShell, myInitialNaturalProject,
                myInitialNaturalObject, title, mySrcSelectionRestriction,
                myResSelectionRestriction, myNatSelectionContentProvider, null);
    }

    /**
     * <p>
     * returns a new instance of this Dialog
     * </p>
     * @param parentShell {@link Shell}
     * @param myInitialNaturalLibrary selected <code>NaturalLibrary</code>
     * @param myInitialNaturalObject selected <code>NaturalObject</code>
     * @param message {@link String} message
     * @param mySrcSelectionRestriction array of <code>ENaturalObjectTypes</code>; filters the selectable src objects
     * @param myResSelectionRestriction {@link Hashtable Hashtable<String, String>} filters the selectable resources
     */
    public NaturalObjectSelectionDialog(Shell parentShell,
            INaturalLibrary myInitialNaturalLibrary,
            INaturalObject myInitialNaturalObject, String message,
            ENaturalObjectType[] mySrcSelectionRestriction,
            Hashtable<String, String> myResSelectionRestriction) {
        // This and the next constructor differ only by the trailing wildcardSelection String.
        // Leaving it out calls the superclass form that takes no wildcard.
        super(parentShell, myInitialNaturalLibrary, myInitialNaturalObject,
                message, mySrcSelectionRestriction, myResSelectionRestriction);
    }

    /**
     * <p>
     *  returns a new instance of this Dialog
     * </p>
     * <p>
     * Advanced Constructor with wildcard filter which only displays those objects matching
     * the wildcard filter.
     * </p>
     * @param parentShell {@link Shell}
     * @param myInitialNaturalLibrary selected <code>NaturalLibrary</code>
     * @param myInitialNaturalObject selected <code>NaturalObject</code>
     * @param message {@link String} message
     * @param mySrcSelectionRestriction array of <code>ENaturalObjectTypes</code>; filters the selectable src objects
     * @param myResSelectionRestriction {@link Hashtable Hashtable<String, String>} filters the selectable resources
     * @param wildcardSelection {@link String} wildcard filter for the selectable objects
     */
    public NaturalObjectSelectionDialog(Shell parentShell,
            INaturalLibrary myInitialNaturalLibrary,
            INaturalObject myInitialNaturalObject, String message,
            ENaturalObjectType[] mySrcSelectionRestriction,
            Hashtable<String, String> myResSelectionRestriction,
            String wildcardSelection) {
        // wildcardSelection goes to the superclass unchanged. Matching and any handling of null or
        // empty patterns happen there.
        super(parentShell, myInitialNaturalLibrary, myInitialNaturalObject,
                message, mySrcSelectionRestriction, myResSelectionRestriction,
                wildcardSelection);
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        return super.createDialogArea(parent);
    }

    /**
     * The listener hooks below only call the superclass. A subclass overriding them must call
     * super to keep the default reaction to file name and object type changes.
     */
    @Override
    protected void fileNameModifyListener() {
        super.fileNameModifyListener();
    }

    @Override
    protected void objectTypeSelectionEventListener() {
        super.objectTypeSelectionEventListener();
    }

    @Override
    public Object[] getResult() {
        return super.getResult();
    }

    /**
     * The provider is stored by the superclass. Calling this after the dialog area exists is
     * handled, or not, by the superclass.
     */
    @Override
    public void setNatSelectionContentProvider(
            NaturalSelectionContentProvider myNatSelectionContentProvider) {
        super.setNatSelectionContentProvider(myNatSelectionContentProvider);
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }
}
