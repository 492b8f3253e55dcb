/*
 * Provides a read-only property page for a folder of a Natural library, built on
 * AbstractProjectProperties. It lays out a three-column grid with a type row and a name row, both
 * derived from the library and folder held by the superclass. When the library is in private mode
 * and the folder is the library itself, rather than a subfolder or group name folder, it adds the
 * superclass's private mode section below a separator. The remaining overrides supply that
 * section's texts and deletion hook. setValid moves the shell's default button to the private-mode
 * creation button while the page is invalid.
 */
package com.zallador.naturalone.natural.ide.properties.workspace;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderPrivateModeManager;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.ide.properties.AbstractProjectProperties;
import com.zallador.naturalone.natural.ide.properties.Messages;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NaturalLibraryPropertyPage extends AbstractProjectProperties {

    /**
     * Default button saved when the page turned invalid, restored and cleared when it turns valid
     * again; null when nothing is pending.
     */
    private Button prevDefaultButton = null;
        
    private void createHeaderGroup(Composite parent) {
                
        createControlPair(parent, Messages.LibraryPropertyTab_Type + ":", getFolderType());     //$NON-NLS-1$
        // For a library the second row is labelled Name; for a source, resource or error message
        // subfolder it is labelled Library. Either way it shows the library name.
        createControlPair(parent, (getFolderType().equals(Messages.LibraryPropertyTab_Library) ? 
                Messages.LibraryPropertyTab_Name : Messages.LibraryPropertyTab_Library) + ":", getFolderName()); //$NON-NLS-1$
        createPrivateModeControlPair(parent);
    }
    
    private void addSeparator(Composite parent){
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        // Spans all three columns so the separator runs across the whole row.
        gridData.horizontalSpan = 3;
        separator.setLayoutData(gridData);
    }
        
    private String getFolderName() {
        INaturalLibrary library = getNaturalLibrary();
        if (library != null) return library.getName();
        else
            return ""; //$NON-NLS-1$
    }
    
    /**
     * A null library gives Unknown and a folder that is not a subfolder is the library itself.
     * Among subfolders, SRC is tested first, then RES, and every other subfolder is reported as an
     * error message folder.
     */
    private String getFolderType() {
        INaturalLibrary library = getNaturalLibrary();
        if (library != null) {
            if (NaturalLibrary.isSubFolder(getFolder())) {
                if (NaturalLibrary.isSRCFolder(getFolder()))
                    return Messages.LibraryPropertyTab_SourceFolder;
                else
                    if (NaturalLibrary.isRESFolder(getFolder()))
                        return Messages.LibraryPropertyTab_ResourceFolder;
                    else
                        return Messages.LibraryPropertyTab_ErrorMessageFolder;
            } else
                return Messages.LibraryPropertyTab_Library;
        } else
            return Messages.LibraryPropertyTab_Unknown;
    }
    
    private void createControlPair(Composite parent, String name, String value) {
        
        Font font = parent.getFont();
        Label labelType = new Label(parent, SWT.LEFT);
        labelType.setText(name);
        GridData gridData = new GridData();
        gridData.verticalAlignment = SWT.CENTER;
        labelType.setLayoutData(gridData);
        labelType.setFont(font);

        Text textType = new Text(parent, SWT.LEFT | SWT.READ_ONLY);
        textType.setText(value);
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = SWT.CENTER;
        textType.setLayoutData(gridData);
        textType.setBackground(textType.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        textType.setFont(font);
        
        // fills the third column of the row
        new Label(parent, SWT.LEFT);
    }
    
    @Override
    protected NaturalLibraryPropertyPage getPropertyPage() {
        return this;
    }
    
    @Override
    protected Control createContents(Composite parent) {
        noDefaultAndApplyButton();
        Composite myComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        myComposite.setLayout(layout);
        GridData data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.BEGINNING;
        myComposite.setLayoutData(data);
        myComposite.setFont(parent.getFont());
        createHeaderGroup(myComposite);
        // Attaches the help context to the page control so the help key opens the matching
        // documentation topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl() , "com.zallador.naturalone.natural.doc.core.90034"); 
        return myComposite;
    }

    @Override
    protected void createPrivateModeControlPair(Composite parent) {
        INaturalLibrary library = getNaturalLibrary();
        // Library-level folders in private mode get the section; subfolders and group name folders
        // return early without even a separator.
        if (library == null || !library.isPrivateMode() || NaturalLibrary.isSubFolder(getFolder()) || NaturalLibrary.isGroupNameFolder(getFolder())) return;
        addSeparator(parent);
        super.createPrivateModeControlPair(parent);
    }

    @Override
    protected void postDeletePrivateLibrary() {
        // After the private library is deleted, the builder's counterpart of every object in the
        // library is removed from the private mode manager.
        INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(getNaturalLibrary().getNaturalProject());
        NaturalBuilderPrivateModeManager privateModeManager = naturalBuilder.getNaturalBuilderManager().getPrivateModeManager();
        for (INaturalObject naturalObject : getNaturalLibrary().getNaturalObjects())
            privateModeManager.remove(naturalBuilder.getNaturalObject(naturalObject));
    }

    @Override
    protected String getPrivateLabel(){
        return Messages.LibraryPropertyTab_PrivateModeName;
    }

    @Override
    protected String getPrivateCreationText(){
        return Messages.LibraryPropertyTab_GeneratePrivateModeName;
    }

    @Override
    protected String getPrivateDeletionText(){
        return Messages.LibraryPropertyTab_DeletePrivateModeLibrary;
    }

    @Override
    protected boolean containsLSOSetting() {
        return false;
    }

    @Override
    protected String getPrivateLibraryName(){
        // Empty when there is no library or it is not in private mode; otherwise the library's
        // private name.
        String temp=""; //$NON-NLS-1$
        INaturalLibrary library = getNaturalLibrary();
        if(library!=null){
            if(!library.isPrivateMode()) return temp;
            temp = library.getPrivateName();
        }
        return temp;
    }

    /**
     * While invalid, the create button becomes the shell default, so Enter triggers it. The
     * earlier default is saved only when the create button is not already the default, so repeated
     * invalid calls keep the first saved button. The next valid call restores that button.
     */
    public void setValid(boolean valid){
        super.setValid(valid);
        if(valid){
            if(prevDefaultButton != null){
                getShell().setDefaultButton(prevDefaultButton);
                prevDefaultButton = null;
            }
        }
        else if(createPrivateModeNameButton != getShell().getDefaultButton()) {
            prevDefaultButton = getShell().getDefaultButton();
            getShell().setDefaultButton(createPrivateModeNameButton);
        }
    }
    
    public void setElement(IAdaptable element){
        // The folder is handed to the superclass before super.setElement so getNaturalLibrary and
        // getFolder can use it when the contents are built.
        setFolder(element.getAdapter(IFolder.class));
        super.setElement(element);
    }

}
