/*
 * Feeds a structured viewer with the fields of a DDM and keeps the viewer in step with edits to
 * the model. When the viewer's input changes, the provider removes itself as a property change
 * listener from the old input tree and adds itself to the new one. Each property event is then
 * dispatched by name to a handler. Most handlers refresh the whole viewer when the old and new
 * values differ, and every event ends with a label update of the changed element. The viewer and
 * input fields are set together in inputChanged and read while handling events.
 */
package com.zallador.naturalone.natural.ddmeditor.editor;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * A content provider providing the contents to the DDMEditor's viewers.
 * 
 */
public class DDMEditorContentProvider implements IStructuredContentProvider,
        PropertyChangeListener
{
    /**
     * Set in inputChanged and used by propertyChange and doRefresh to update or refresh; it stays
     * null until inputChanged runs with inputs that differ.
     */
    private StructuredViewer viewer;
    
    /**
     * Root object from the last inputChanged call whose new input differed by reference from the
     * old one.
     */
    private Object input;

    /**
     * Recursively hooks itself to all changes of the specified content.
     * 
     * @param content
     *            the content
     */
    private void hookPropertyChangeListener(Object content)
    {
        // A null content, such as the old input on the first input change, is skipped.
        if (content == null)
        {
            return;
        }

        // Objects that are not PropertyAwareObject get no listener, but their children are still
        // visited.
        if (content instanceof PropertyAwareObject)
        {
            ((PropertyAwareObject) content).addPropertyChangeListener(this);
        }

        // Hook listeners for child fields.
        for (Object field : getChildren(content))
        {
            // The recursion only descends through DDM nodes, since getChildren returns an empty
            // array for every other element.
            hookPropertyChangeListener(field);
        }
    }

    /**
     * Recursively removes itself from all changes of the specified content.
     * 
     * @param content
     *            the content
     */
    private void unhookPropertyChangeListener(Object content)
    {
        if (content == null)
        {
            return;
        }

        // Walks the same children as hookPropertyChangeListener, so a tree that has not changed
        // since it was hooked is fully unregistered.
        if (content instanceof PropertyAwareObject)
        {
            ((PropertyAwareObject) content).removePropertyChangeListener(this);
        }

        // Unhook listeners for child fields.
        for (Object field : getChildren(content))
        {
            unhookPropertyChangeListener(field);
        }
    }

    /**
     * @return the root element of the model
     */
    public Object getInput()
    {
        return input;
    }

    /**
     * Returns the children of the given object.
     * 
     * @param element
     *            the given parent element
     * @return the children array object
     */
    public Object[] getChildren(Object element)
    {
        if (element instanceof DDM)
        {
            DDM node = (DDM) element;
            // An empty field list and a non-DDM element both end in a fresh zero-length array.
            if (!node.getFields().isEmpty())
            {
                return ((DDM) element).getFields().toArray();
            }
        }

        // all other objects returns an empty array object
        return new Object[0];
    }

    /** {@inheritDoc} */
    public Object[] getElements(Object element)
    {
        // The viewer's input must be a DDM here; its fields become the top-level rows, in list
        // order.
        return ((DDM) element).getFields().toArray();
    }

    /** {@inheritDoc} */
    public void dispose()
    {
        // do nothing
    }

    /** {@inheritDoc} */
    public void inputChanged(Viewer iViewer, Object oldInput, Object newInput)
    {
        // The same input reference is ignored, so setting the same model twice does not register
        // the listener a second time.
        if (oldInput != newInput)
        {
            viewer = (StructuredViewer) iViewer;
            // Unhooking before the input is replaced, and hooking after, keeps the provider
            // registered on one input tree at a time.
            unhookPropertyChangeListener(oldInput);
            input = newInput;
            hookPropertyChangeListener(newInput);
        }
    }

    /** {@inheritDoc} */
    public void propertyChange(PropertyChangeEvent evt)
    {
        String property = evt.getPropertyName();

        // Each name is tested by its own if rather than else-if, so a known name runs exactly one
        // handler and an unknown name runs none; the final update runs in both cases.
        if (property.equals("PARENT"))
        {
            handleParentChange(evt);
        }

        if (property.equals("CHILD"))
        {
            handleChildChange(evt);
        }

        if (property.equals("TYPE"))
        {
            handleTypeChange(evt);
        }

        if (property.equals("LEVEL"))
        {
            handleLevelChange(evt);
        }

        if (property.equals("NAME"))
        {
            handleNameChange(evt);
        }

        if (property.equals("SHORTNAME"))
        {
            handleShortnameChange(evt);
        }

        if (property.equals("FORMAT"))
        {
            handleFormatChange(evt);
        }

        if (property.equals("LENGTH"))
        {
            handleLengthChange(evt);
        }

        if (property.equals("DESCRIPTOR"))
        {
            handleDescriptorChange(evt);
        }

        if (property.equals("HEADER"))
        {
            handleHeaderChange(evt);
        }

        if (property.equals("OPTION"))
        {
            handleOptionChange(evt);
        }

        if (property.equals("EDITMASK"))
        {
            handleEditMaskChange(evt);
        }

        if (property.equals("REMARKS"))
        {
            handleRemarksChange(evt);
        }

        if (property.equals("PRECISION"))
        {
            handlePrecisionChange(evt);
        }

        if (property.equals("SUPPRESSION"))
        {
            handleSuppressionChange(evt);
        }

        if (property.equals("FORMAT_OPTION"))
        {
            handleFormatOptionChange(evt);
        }

        if (property.equals("COUPLED_FILENAME"))
        {
            handleCoupledFileNameChange(evt);
        }

        if (property.equals("COUPLED_FILENUMBER"))
        {
            handleCoupledFilenumberChange(evt);
        }

        if (property.equals("COUPLED_FROM"))
        {
            handleCoupledFromChange(evt);
        }

        if (property.equals("COUPLED_TO"))
        {
        	handleCoupledToChange(evt);
        }
        
        if (property.equals("DEFAULT_SEQUENCE"))
        {
        	handleDefaultSequenceChange(evt);
        }

        if (property.equals("HEADER_NAME"))
        {
            handleHeaderNameChange(evt);
        }

        if (property.equals("HEADER_DBID"))
        {
            handleHeaderDbidChange(evt);
        }

        if (property.equals("HEADER_FNR"))
        {
            handleHeaderFnrChange(evt);
        }

        if (property.equals("HEADER_TYPE"))
        {
            handleHeaderTypeChange(evt);
        }

        // Runs for every event, including names with no handler or an empty one, so the viewer
        // refreshes the source element's labels for that property.
        viewer.update(evt.getSource(), new String[] { evt.getPropertyName() });
    }

    private void handleChildChange(PropertyChangeEvent evt)
    {
        // The old and new values are treated as the departing and arriving child; either may be
        // null, and only non-null ones are unhooked or hooked.
        Object newChild = evt.getNewValue();
        Object oldChild = evt.getOldValue();
        if (newChild != oldChild)
        {
            if (oldChild != null)
            {
                unhookPropertyChangeListener(oldChild);
            }
            if (newChild != null)
            {
                hookPropertyChangeListener(newChild);
            }
        }

        // The refresh lets the viewer rebuild its rows after the set of children changed.
        doRefresh(evt);
    }

    /**
     * This handler and the ones through handleFormatOptionChange all delegate to doRefresh; they
     * differ only in the property that triggered them.
     */
    private void handleParentChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleTypeChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleLevelChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleNameChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleShortnameChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleFormatChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleLengthChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleDescriptorChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }
    
    private void handleHeaderChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleOptionChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleEditMaskChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleRemarksChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handlePrecisionChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleSuppressionChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    private void handleFormatOptionChange(PropertyChangeEvent evt)
    {
        doRefresh(evt);
    }

    /**
     * The coupled, default sequence and header handlers do nothing, so those events only trigger
     * the label update at the end of propertyChange.
     */
    private void handleCoupledFileNameChange(PropertyChangeEvent evt)
    {
    }

    private void handleCoupledFilenumberChange(PropertyChangeEvent evt)
    {
    }

    private void handleCoupledFromChange(PropertyChangeEvent evt)
    {
    }

    private void handleCoupledToChange(PropertyChangeEvent evt)
    {
    }
    
    private void handleDefaultSequenceChange(PropertyChangeEvent evt)
    {
    }

    private void handleHeaderNameChange(PropertyChangeEvent evt)
    {
    }

    private void handleHeaderDbidChange(PropertyChangeEvent evt)
    {
    }

    private void handleHeaderFnrChange(PropertyChangeEvent evt)
    {
    }

    private void handleHeaderTypeChange(PropertyChangeEvent evt)
    {
    }

    private void doRefresh(PropertyChangeEvent evt)
    {
        // Values are compared by reference: a NAME change from "A" to a separate "A" String
        // instance still refreshes, while the same object in both slots, or two nulls, skips the
        // refresh.
        if ((evt != null) && (evt.getOldValue() != evt.getNewValue()))
        {
            viewer.refresh();
        }
    }
}
