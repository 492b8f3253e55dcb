package com.zallador.naturalone.natural.navigator.filters;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterFile;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterGroupFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterLibrary;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterLibraryFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterNaturalObject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterProject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterResource;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterRootFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterSubFolder;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * The filter implementation.
 * 
 */
public class NaturalFilter implements INaturalFilter, Serializable {

    /** Needed for serializable classes. */
    private static final long serialVersionUID = 1L;

    /** The filter type string. */
    private static final String INCLUDE_ONLY_STRING = "Include only"; //$NON-NLS-1$

    /** The filter type string. */
    private static final String EXCLUDE_ALL_STRING = "Exclude all"; //$NON-NLS-1$

    /** The filter scope string. */
    private static final String NATURAL_OBJECTS_STRING = "Natural objects"; //$NON-NLS-1$

    /** The filter scope string. */
    private static final String NATURAL_LIBRARIES_STRING = "Natural libraries"; //$NON-NLS-1$

    /** The filter scope string. */
    private static final String FILES_STRING = "Files"; //$NON-NLS-1$

    /** The filter scope string. */
    private static final String FOLDERS_STRING = "Folders"; //$NON-NLS-1$

    /** The number of natural object types. */
    private static final int NUM_OBJECT_TYPES = ENaturalObjectType.getTypes().length;

    /** The number of filter scopes. */
    private static final int NUM_SCOPES = EFilterScope.values().length;

    /**
     * The filter type enumeration.
     * 
     */
    public enum EFilterType {
        /** Include only filter type. */
        INCLUDE_ONLY(INCLUDE_ONLY_STRING),

        /** Exclude all filter type. */
        EXCLUDE_ALL(EXCLUDE_ALL_STRING);

        /** The filter type name. */
        private String name = "";

        /**
         * Creates a new instance.
         * 
         * @param name the name
         */
        EFilterType(String name) {
            this.name = name;
        }

        /**
         * Returns a string presentation.
         * 
         * @return printable string
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            String msg = String.format("Type: %s", name); //$NON-NLS-1$
            return msg;
        }
    };

    /**
     * The filter scope enumeration.
     * 
     */
    public enum EFilterScope implements Serializable {
        /** Natural objects filter scope. */
        NATURAL_OBJECTS(NATURAL_OBJECTS_STRING),
        /** Natural libraries filter scope. */
        NATURAL_LIBRARIES(NATURAL_LIBRARIES_STRING),
        /** Files filter scope. */
        FILES(FILES_STRING),
        /** Folders filter scope. */
        FOLDERS(FOLDERS_STRING);

        /** The filter scope name. */
        private String name = ""; //$NON-NLS-1$

        /**
         * Creates a new instance.
         * 
         * @param name the scope name
         */
        EFilterScope(String name) {
            this.name = name;
        }

        /**
         * Returns a string presentation.
         * 
         * @return printable string
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            String msg = String.format("Scope: %s", name); //$NON-NLS-1$
            return msg;
        }
    };

    /**
     * The scopes of this filter and their check states.
     * 
     */
    private class FilterScopes implements Serializable {
        /** Needed for serializable classes. */
        private static final long serialVersionUID = 1L;

        /** The filter scope. */
        private EFilterScope scope[] = new EFilterScope[NUM_SCOPES];

        /** The check states of the scopes. */
        private Boolean checked[] = new Boolean[NUM_SCOPES];

        /**
         * Creates a new instance.
         */
        private FilterScopes() {
            // Slots follow EFilterScope.values() order, so slot i holds the scope whose ordinal is
            // i. hasScope and setScope index by ordinal and depend on this. New filters start with
            // Natural objects and files checked, and libraries and folders unchecked.
            int i = 0;
            for (EFilterScope filterScope : EFilterScope.values()) {
                scope[i] = filterScope;
                switch (filterScope) {
                case NATURAL_OBJECTS:
                case FILES:
                    checked[i] = true;
                    break;
                default:
                    checked[i] = false;
                    break;
                }
                i++;
            }
        }

        /**
         * Gets the checked object for the scope with the given index.
         * 
         * @param index scope index
         * @return checked boolean object
         */
        private boolean getChecked(int index) {
            // The stored Boolean is unboxed to a primitive here.
            return checked[index];
        }

        /**
         * Sets the checked object for the scope with the given index.
         * 
         * @param index scope index
         * @param newChecked boolean object
         */
        private void setChecked(int index, boolean newChecked) {
            checked[index] = newChecked;
        }

        /**
         * Is the given scope used in this scope set ?
         * 
         * @param scope scope
         * @return true if the scope is used, false otherwise
         */
        public boolean hasScope(EFilterScope scope) {
            // The ordinal is used directly as the slot index, matching the fill order of the
            // constructor.
            int index = scope.ordinal();
            return checked[index];
        }
    }

    /**
     * Sets the filter scope with the given scope.
     * 
     * @param scope the filter scope
     * @param value the checked value
     */
    public void setScope(EFilterScope scope, boolean value) {
        int index = scope.ordinal();
        // With no scope set, the call is ignored. hasScope then reports false for every scope.
        if (scopes != null) {
            boolean checked = scopes.getChecked(index);
            checked = value;
            scopes.setChecked(index, checked);
        }
    }

    /**
     * The types of Natural objects, which will be displayed in the resource view.
     * 
     */
    public class FilterObjectTypes implements Serializable {
        /** Needed for serializable classes. */
        private static final long serialVersionUID = 1L;

        /** The check states of the natural object types. */
        private Boolean checked[] = new Boolean[NUM_OBJECT_TYPES];

        /** The natural object types. */
        private ENaturalObjectType objectType[] = new ENaturalObjectType[NUM_OBJECT_TYPES];

        /**
         * Creates a new instance.
         */
        private FilterObjectTypes() {
            // The arrays are filled in getGroupNames() order and every type starts checked, so a
            // new filter admits all object types.
            int i = 0;
            for (String groupName : ENaturalObjectType.getGroupNames()) {
                objectType[i] = ENaturalObjectType.getTypeByGroupName(groupName);
                checked[i] = true;
                i++;
            }
        }

        /**
         * Gets all checked object types.
         * 
         * @return object types list array
         */
        public boolean[] getChecked() {
            // Returns a primitive copy, so changing the result does not alter this filter.
            boolean newChecked[] = new boolean[NUM_OBJECT_TYPES];
            for (int i = 0; i < checked.length; i++) {
                newChecked[i] = checked[i];
            }
            return newChecked;
        }

        /**
         * Sets the checked object for the given object type.
         * 
         * @param objectType the Natural object type
         * @param value the checked value
         */
        public void setChecked(ENaturalObjectType objectType, boolean value) {
            // The slot is the ordinal minus one, so the type with ordinal 1 sits in slot 0. This
            // must agree with the fill order of the constructor; hasObjectType uses the same
            // mapping.
            int index = objectType.ordinal() - 1;
            checked[index] = value;
        }

        /**
         * Gets a copy of all object types.
         * 
         * @return object types list array
         */
        public ENaturalObjectType[] getObjectType() {
            // Returns a copy of the array, so callers cannot replace entries held by this filter.
            ENaturalObjectType copyOfObjectType[] = objectType.clone();
            return copyOfObjectType;
        }

        /**
         * Is the given object type used in this object type set ?
         * 
         * @param objectType the object type
         * @return true if the object type is used, false otherwise
         */
        private boolean hasObjectType(ENaturalObjectType objectType) {
            int index = objectType.ordinal() - 1;
            return checked[index];
        }

        /**
         * Checks if this instance uses all Natural object types.
         * 
         * @return true if all Natural object types are used, false otherwise
         */
        private boolean hasAllObjectTypes() {
            for (int i = 0; i < NUM_OBJECT_TYPES; i++) {
                // A single unchecked type makes the result false.
                if (!checked[i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Checks if this instance uses all programming Natural object types.
         * 
         * @return true if all programming Natural object types are used, false otherwise
         */
        private boolean hasProgrammingObjectTypes() {
            for (int i = 0; i < NUM_OBJECT_TYPES; i++) {
                // Only types whose isPgmType() is true count here. Unchecked non-programming types
                // do not make the result false.
                if (objectType[i].isPgmType() && !checked[i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns a string presentation.
         * 
         * @return printable string
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < NUM_OBJECT_TYPES - 1; i++) {
                buffer.append(String.format("%s: %s\n", objectType[i].getGroupName(), //$NON-NLS-1$
                        checked[i] ? "ON" : "OFF")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return buffer.toString();
        }
    }

    /** The filter name. */
    private String name = "New Natural filter"; //$NON-NLS-1$

    /** The filter type. */
    private EFilterType type = EFilterType.INCLUDE_ONLY;

    /** The filter scopes. */
    private FilterScopes scopes = new FilterScopes();

    /** Inherited flag. */
    private Boolean inherited = true;

    /** The filter object types. */
    private FilterObjectTypes objectTypes = new FilterObjectTypes();

    /** The filter pattern. */
    private String pattern = ""; //$NON-NLS-1$

    /** The converted filter pattern as a regular expression. */
    private String regexPattern = ""; //$NON-NLS-1$

    /** Case sensitive flag. */
    private Boolean caseSensitive = false;

    /** Regular expression flag. */
    private Boolean regularExpression = false;

    /**
     * Sets the filter pattern as a regular expression.
     * 
     * @param pattern filter pattern
     */
    private void setRegexPattern(String pattern) {
        // In regex mode the pattern is taken verbatim; otherwise wildcards are converted. This
        // reads both flags, so it must run after caseSensitive and regularExpression hold their
        // new values.
        if (isRegularExpression()) {
            regexPattern = pattern;
        } else {
            regexPattern = toRegex(pattern).toString();
        }

        // Make the regex case insensitive.
        if (!isCaseSensitive()) {
            // The inline flag applies to the whole expression. For example, "ab*" without case
            // sensitivity becomes "(?i)\Qa\E\Qb\E.*".
            regexPattern = "(?i)" + regexPattern; //$NON-NLS-1$
        }
    }

    /**
     * Gets the converted filter pattern as a regular expression.
     * 
     * @return regular expression
     */
    private String getRegexPattern() {
        return regexPattern;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#setName(java.lang.String)
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#getType()
     */
    @Override
    public EFilterType getType() {
        return type;
    }

    /**
     * Sets the filter type.
     * 
     * @param type the filter type
     */
    public void setType(EFilterType type) {
        this.type = type;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#isInherited()
     */
    @Override
    public boolean isInherited() {
        return inherited;
    }

    /**
     * Sets the inherited flag.
     * 
     * @param inherited the inherited flag
     */
    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#getObjectTypes()
     */
    @Override
    public FilterObjectTypes getObjectTypes() {
        return objectTypes;
    }

    /**
     * Sets the filter object types.
     * 
     * @param objectTypes the filter object types
     */
    public void setObjectTypes(FilterObjectTypes objectTypes) {
        this.objectTypes = objectTypes;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#getNumberOfObjectTypes()
     */
    @Override
    public int getNumberOfObjectTypes() {
        return NUM_OBJECT_TYPES;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#getPattern()
     */
    @Override
    public String getPattern() {
        return pattern;
    }

    /**
     * Sets the filter pattern and updates the regular expression.
     * 
     * @param pattern the filter pattern
     */
    public void setPattern(String pattern) {
        // The field is set before the rebuild because setRegexPattern receives it. The stored
        // regex is rebuilt only by this setter and the two flag setters. Until one of them runs,
        // the regex stays empty, which match never reaches while the pattern is empty.
        this.pattern = pattern;
        setRegexPattern(pattern);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#isCaseSensitive()
     */
    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Sets the case sensitive flag and updates the regular expression.
     * 
     * @param caseSensitive the case sensitive flag
     */
    public void setCaseSensitive(boolean caseSensitive) {
        // The flag is set before the rebuild, since setRegexPattern reads it.
        this.caseSensitive = caseSensitive;
        setRegexPattern(pattern);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#isRegularExpression()
     */
    @Override
    public boolean isRegularExpression() {
        return regularExpression;
    }

    /**
     * Sets the regular expression flag and updates the regular expression.
     * 
     * @param regularExpression the regular expression flag
     */
    public void setRegularExpression(boolean regularExpression) {
        // The flag is set before the rebuild, since setRegexPattern reads it.
        this.regularExpression = regularExpression;
        setRegexPattern(pattern);
    }

    /**
     * Converts the generalized DOS filter search pattern to a regular expression. The characters "?" and "*" act like wildcards:
     * "?" equates to .?, and "*" equates to .*.
     * 
     * @param pattern filter search pattern
     * @return regular expression
     */
    private CharSequence toRegex(String pattern) {
        // Twice the pattern length is only the starting capacity. Each quoted character takes five
        // characters, for example "a" becomes "\Qa\E", so the builder grows as needed.
        StringBuilder regex = new StringBuilder(pattern.length() * 2);
        for (char c : pattern.toCharArray()) {
            switch (c) {
            case '*':
                // "*" becomes any run of characters, including none.
                regex.append(".*"); //$NON-NLS-1$
                break;
            case '?':
                // "?" becomes at most one character, so "AB?" also matches "AB".
                regex.append(".?"); //$NON-NLS-1$
                break;
            default:
                // Escape everything else.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#match(com.zallador.naturalone.natural.common.navigator.external.INaturalFilterResource)
     */
    @Override
    public boolean match(INaturalFilterResource naturalFilterResource) {
        // Container nodes always pass, so that their children are still reached and filtered.
        if (naturalFilterResource instanceof INaturalFilterProject || naturalFilterResource instanceof INaturalFilterRootFolder
                || naturalFilterResource instanceof INaturalFilterSubFolder
                || naturalFilterResource instanceof INaturalFilterGroupFolder) {
            // Allow to traverse sub-folders, since filters might apply here.
            return true;
        }

        boolean withinScope = false;

        // We accept Natural objects matching one of the scopes.
        if (hasScope(EFilterScope.NATURAL_OBJECTS) && (naturalFilterResource instanceof INaturalFilterNaturalObject)) {
            withinScope = true;

            // Check the object type (only available for Natural objects)
            if (!getObjectTypes().hasObjectType(((INaturalFilterNaturalObject) naturalFilterResource).getObjectType())) {
                // An unchecked object type decides before the pattern is looked at: include-only
                // rejects the object, exclude-all lets it through.
                return (getType() != EFilterType.INCLUDE_ONLY);
            }
        } else if (hasScope(EFilterScope.FILES) && (naturalFilterResource instanceof INaturalFilterFile)) {
            withinScope = true;
        } else if (hasScope(EFilterScope.FOLDERS)
                && ((naturalFilterResource instanceof INaturalFilterLibraryFolder)
                        || (naturalFilterResource instanceof INaturalFilterFolder))) {
            withinScope = true;
        } else if (hasScope(EFilterScope.NATURAL_LIBRARIES)
                && ((naturalFilterResource instanceof INaturalFilterLibraryFolder)
                        || (naturalFilterResource instanceof INaturalFilterLibrary))) {
            withinScope = true;
        }

        // Not within the scope, stop any processing.
        if (!withinScope) {
            // Resources outside every checked scope pass unchanged. The filter only judges what
            // its scopes cover.
            return true;
        }

        // Process the filter pattern (if any).
        String pattern = getPattern();
        if (pattern.length() == 0) {
            // With an empty pattern, include-only keeps every in-scope resource and exclude-all
            // drops every one.
            return (getType() == EFilterType.INCLUDE_ONLY);
        }

        // Go ahead with further verifications - try to match the definition values
        // with the available filter scopes.
        if (naturalFilterResource instanceof INaturalFilterNaturalObject) {
            INaturalFilterNaturalObject naturalFilterNaturalObject = (INaturalFilterNaturalObject) naturalFilterResource;

            String name = null;
            // Check the Natural object name and long name if provided
            if (hasScope(EFilterScope.NATURAL_OBJECTS)) {

                // Check the Natural object name
                name = naturalFilterNaturalObject.getObjectName();
                // String.matches needs the whole name to match, not a substring. For example,
                // "(?i)\Qa\E.*" matches "ABC" but not "XABC". Null and empty names are skipped. In
                // regex mode, a malformed pattern throws PatternSyntaxException here.
                if ((name != null) && (name.length() > 0) && name.matches(getRegexPattern())) {
                    return (getType() == EFilterType.INCLUDE_ONLY);
                }

                // Check the Natural object long name (if supported)
                if (naturalFilterNaturalObject.getObjectType().hasLongName()) {
                    name = naturalFilterNaturalObject.getLongName();
                    if ((name != null) && (name.length() > 0) && name.matches(getRegexPattern())) {
                        return (getType() == EFilterType.INCLUDE_ONLY);
                    }
                }
            }
            // Check the Natural object file name
            name = naturalFilterNaturalObject.getFileName();
            if ((name != null) && (name.length() > 0) && name.matches(getRegexPattern())) {
                return (getType() == EFilterType.INCLUDE_ONLY);
            }
        } else if (naturalFilterResource instanceof INaturalFilterFile) {
            String name = ((INaturalFilterFile) naturalFilterResource).getFileName();
            if ((name != null) && (name.length() > 0) && name.matches(getRegexPattern())) {
                return (getType() == EFilterType.INCLUDE_ONLY);
            }
        } else if (naturalFilterResource instanceof INaturalFilterLibraryFolder) {
            // A library folder can match under either the folders or the libraries scope; the
            // first match returns.
            if (hasScope(EFilterScope.FOLDERS)) {
                String name = ((INaturalFilterLibraryFolder) naturalFilterResource).getFolderName();
                if ((name != null) && (name.length() > 0) && name.matches(getRegexPattern())) {
                    return (getType() == EFilterType.INCLUDE_ONLY);
                }
            }
            if (hasScope(EFilterScope.NATURAL_LIBRARIES)) {
                String name = ((INaturalFilterLibraryFolder) naturalFilterResource).getLibraryName();
                if ((name != null) && (name.length() > 0) && name.matches(getRegexPattern())) {
                    return (getType() == EFilterType.INCLUDE_ONLY);
                }
            }
        } else if (naturalFilterResource instanceof INaturalFilterLibrary) {
            String name = ((INaturalFilterLibrary) naturalFilterResource).getLibraryName();
            if ((name != null) && (name.length() > 0) && name.matches(getRegexPattern())) {
                return (getType() == EFilterType.INCLUDE_ONLY);
            }
        } else if (naturalFilterResource instanceof INaturalFilterFolder) {
            String name = ((INaturalFilterFolder) naturalFilterResource).getFolderName();
            if ((name != null) && (name.length() > 0) && name.matches(getRegexPattern())) {
                return (getType() == EFilterType.INCLUDE_ONLY);
            }
        }

        // No name matched the pattern.
        return (getType() != EFilterType.INCLUDE_ONLY);
    }

    /**
     * Indicates whether some other object is equal to this one.
     * 
     * @param obj the reference object
     * @return true if this object is the same as the obj argument, false otherwise
     * @see java.lang.Object#equals(Object obj)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality depends only on the name and accepts any INaturalFilter. Two filters with the
        // same name compare equal whatever their pattern, type or scopes.
        if (!(obj instanceof INaturalFilter)) {
            return false;
        }
        if (!(getName().equals(((INaturalFilter) obj).getName()))) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string presentation.
     * 
     * @return the string object
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Unchecked scopes print as empty strings, so the scopes line can contain runs of spaces.
        String msg = String.format("%s\n%s\n%s\n%s\n%s\n%s\n%s\n", //$NON-NLS-1$
                String.format("Name: %s", name), //$NON-NLS-1$
                getType().toString(), String.format("Pattern: %s", pattern), //$NON-NLS-1$
                isCaseSensitive() ? "Case Sensitive: ON" : "case sensitive: OFF", //$NON-NLS-1$ //$NON-NLS-2$
                isInherited() ? "Inherited: ON" : "Inherited: OFF", //$NON-NLS-1$ //$NON-NLS-2$
                String.format("Scopes: %s %s %s %s", //$NON-NLS-1$
                        hasScope(EFilterScope.NATURAL_OBJECTS) ? EFilterScope.NATURAL_OBJECTS.toString() : "", //$NON-NLS-1$
                        hasScope(EFilterScope.NATURAL_LIBRARIES) ? EFilterScope.NATURAL_LIBRARIES.toString() : "", //$NON-NLS-1$
                        hasScope(EFilterScope.FILES) ? EFilterScope.FILES.toString() : "", //$NON-NLS-1$
                        hasScope(EFilterScope.FOLDERS) ? EFilterScope.FOLDERS.toString() : ""), //$NON-NLS-1$
                getObjectTypes().toString());
        return msg;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#hasObjectType(com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType)
     */
    @Override
    public boolean hasObjectType(ENaturalObjectType objectType) {
        return objectTypes.hasObjectType(objectType);
    }

    /**
     * Checks if this filter uses all Natural object types.
     * 
     * @return true if all Natural object types are used, false otherwise
     */
    public boolean hasAllObjectTypes() {
        return objectTypes.hasAllObjectTypes();
    }

    /**
     * Checks if this filter uses all programming Natural object types.
     * 
     * @return true if all programming Natural object types are used, false otherwise
     */
    public boolean hasProgrammingObjectTypes() {
        return objectTypes.hasProgrammingObjectTypes();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.filters.INaturalFilter#hasScope(com.zallador.naturalone.natural.navigator.filters.NaturalFilter.EFilterScope)
     */
    @Override
    public boolean hasScope(EFilterScope scope) {
        // Without a scope set, every scope reports false.
        if (scopes != null) {
            return scopes.hasScope(scope);
        } else {
            return false;
        }
    }

}
