/*
 * Supplies a three-level tree of event types: the root name, then fixed sections, then each
 * section's event types. Sections are either strings that map through section2EventType to their
 * event types, or single EEventType values that appear as leaves. getChildren and hasChildren
 * answer by comparing against the root with equals and by looking the element up in the map;
 * parents are not tracked.
 */
package com.zallador.naturalone.natural.profiler.ui;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class EventTypeContentProvider implements ITreeContentProvider
    {
        protected String rootName;

        /**
         * c'tor.
         * 
         * @param rootName
         */
        public EventTypeContentProvider (final String rootName)
            {
                this.rootName = rootName;
                // The map is already created by its field initializer when the constructor body
                // runs, so initSections can fill it here.
                initSections ();
            }

        /**
         * Order here is display order; string entries need a matching key in initSections to get
         * children, while EEventType entries have no key and show as leaves.
         */
        protected static final Object[] sections = {
                "Session", "Program", "Database", EEventType.NATURAL_STATEMENT, "Terminal I/O", "External Program Calls",
                EEventType.RUNTIME_ERROR, EEventType.USER_DEFINED, EEventType.MONITOR_PAUSE };
        
        /**
         * Filled once per instance by initSections; each value is the varargs array passed to
         * initSection.
         */
        protected Map<Object, EEventType[]> section2EventType = new HashMap<Object, EEventType[]> ();

        /**
         * Create sections of the event type tree.
         */
        protected void initSections ()
            {
                initSection ("Session", EEventType.SESSION_INITIALIZATION, EEventType.SESSION_TERMINATION);
                initSection ("Program", EEventType.PROGRAM_LOAD, EEventType.PROGRAM_START, EEventType.PROGRAM_TERMINATION,
                        EEventType.PROGRAM_RESUME);
                initSection ("Database", EEventType.BEFORE_DATABASE_CALL, EEventType.AFTER_DATABASE_CALL);
                initSection ("Terminal I/O", EEventType.BEFORE_TERMINAL_IO, EEventType.AFTER_TERMINAL_IO);
                initSection ("External Program Calls", EEventType.BEFORE_EXTERNAL_PROGRAM_CALL,
                        EEventType.AFTER_EXTERNAL_PROGRAM_CALL);
            }

        /**
         * Initialize the section with the given event types.
         * 
         * @param section
         *            the section key
         * @param types
         */
        private void initSection (final Object section, final EEventType... types)
            {
                this.section2EventType.put (section, types);
            }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose() */
        public void dispose ()
            {

            }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object) */
        public void inputChanged (final Viewer viewer, final Object oldInput, final Object newInput)
            {

            }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object) */
        public Object[] getElements (final Object inputElement)
            {
                return new Object[] { this.rootName };
            }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object) */
        public Object[] getChildren (final Object parentElement)
            {
                if (parentElement.equals (this.rootName))
                    {
                        return sections;
                    }
                // Elements without a key, such as event types, get null.
                return this.section2EventType.get (parentElement);
            }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object) */
        public Object getParent (final Object element)
            {
                // Parents are not tracked, so every element reports null.
                return null;
            }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object) */
        public boolean hasChildren (final Object element)
            {
                // The root always has children; other elements only when they are section keys, so
                // "Session" yields true and RUNTIME_ERROR false.
                if (element.equals (this.rootName))
                    {
                        return true;
                    }
                return this.section2EventType.containsKey (element);
            }
    }
