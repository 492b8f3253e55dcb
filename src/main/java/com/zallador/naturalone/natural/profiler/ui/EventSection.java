/*
 * Builds a check-box tree for choosing event types: createControls creates a titled group holding
 * a ContainerCheckedTreeViewer, fed by EventTypeContentProvider under the given root name and
 * labelled through EEventType.getLabel. The choice is written and read as the viewer's checked
 * elements, and getSelectedEventTypes keeps only EEventType values. createControls must run before
 * every other method here, since each of them dereferences viewer.
 */
package com.zallador.naturalone.natural.profiler.ui;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class EventSection
    {
        protected List<EEventType> collectableEventTypes = EEventType.collectableEvents ();

        /**
         * Created in createControls and null before that.
         */
        protected ContainerCheckedTreeViewer viewer;

        /**
         * Label of the tree's single root element, also used to clear all checks beneath it.
         */
        protected String rootName;

        /**
         * c'tor
         * 
         * @param rootName
         */
        public EventSection (final String rootName)
            {
                this.rootName = rootName;
            }

        /**
         * Disable section.
         */
        public void disable ()
            {
                this.viewer.getControl ().setEnabled (false);
            }

        /**
         * Enable section.
         */
        public void enable ()
            {
                this.viewer.getControl ().setEnabled (true);
            }

        /**
         * Create graphical elements.
         * 
         * @param parent
         */
        public void createControls (final Composite parent)
            {
                Group group = new Group (parent, SWT.NONE);
                group.setLayout (new GridLayout (1, false));
                group.setText ("Event types to be collected");

                // The group fills and takes spare space in both directions of the parent's grid.
                GridData gd = new GridData (GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL | GridData.FILL_VERTICAL
                        | GridData.GRAB_VERTICAL);
                gd.horizontalSpan = 1;
                group.setLayoutData (gd);

                this.viewer = new ContainerCheckedTreeViewer (group);
                // The tree fills vertically only, with a preferred height of 100 pixels.
                GridData gd2 = new GridData (GridData.FILL_VERTICAL);
                gd2.heightHint = 100;
                this.viewer.getTree ().setLayoutData (gd2);

                this.viewer.setContentProvider (new EventTypeContentProvider (this.rootName));
                this.viewer.setLabelProvider (createLabelProvider ());
                // The input value is irrelevant: the content provider ignores it and always
                // returns the root name as the only top element.
                this.viewer.setInput ("");
                // A level of -1 expands the whole tree, so every event type is visible at once.
                this.viewer.expandToLevel (-1);
            }

        /**
         * Create label provider.
         * 
         * @return
         */
        protected LabelProvider createLabelProvider ()
            {
                // Event types show their label; root and section strings fall back to the default
                // text, which is the element's toString.
                return new LabelProvider ()
                    {
                        @Override
                        public String getText (final Object element)
                            {
                                if (element instanceof EEventType)
                                    {
                                        return ((EEventType)element).getLabel ();
                                    }
                                else
                                    {
                                        return super.getText (element);
                                    }
                            }
                    };
            }

        /**
         * Set checked event types in section.
         * 
         * @param eventTypes
         */
        public void setSelectedEventTypes (final Collection<EEventType> eventTypes)
            {
                // All checks under the root are cleared before the given types are checked; the
                // container viewer then derives section and root states from their children, so
                // checking only SESSION_INITIALIZATION leaves "Session" grayed.
                this.viewer.setSubtreeChecked (this.rootName, false);
                this.viewer.setCheckedElements (eventTypes.toArray ());
            }

        /**
         * Set selected elements in section.
         * 
         * @param eventTypes
         */
        public void setSelectedEventTypes1 (final Object[] eventTypes)
            {
                // Takes a raw array, so sections, the root and event types can all be passed; no
                // subtree is cleared first.
                this.viewer.setCheckedElements (eventTypes);
            }

        /**
         * Returns the selected event types.
         * 
         * @return
         */
        public Collection<EEventType> getSelectedEventTypes ()
            {
                Set<EEventType> result = new HashSet<EEventType> ();
                // Checked elements include the root and section strings, which are skipped here;
                // the result is a set, so its order is unspecified.
                for (Object element : this.viewer.getCheckedElements ())
                    {
                        if (element instanceof EEventType)
                            {
                                result.add ((EEventType)element);
                            }
                    }
                return result;
            }

        /**
         * Add ICheckStateListener
         * @param listener
         */
        public void addCheckStateListener (final ICheckStateListener listener) 
        {
            // Registers the listener on the viewer, which only exists after createControls.
            this.viewer.addCheckStateListener (listener);
        }
    }
