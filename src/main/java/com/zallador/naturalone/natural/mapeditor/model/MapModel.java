package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.renumber.internal.RenumberSource;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.parser.external.INaturalParsedSource;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.INaturalParserTerminate;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the map in an abstract syntax tree (AST) model.
 */
public class MapModel extends PropertyAwareObject implements IMapModel {
	
	private static final long serialVersionUID = 1L;

	private static final String IBM_930 = "IBM-930"; //$NON-NLS-1$
	private static final String IBM_939 = "IBM-939"; //$NON-NLS-1$
	private static final String DEFINE_DATA = "DEFINE DATA"; //$NON-NLS-1$
	private static final String PARAMETER = "PARAMETER"; //$NON-NLS-1$
	private static final String LOCAL = "LOCAL"; //$NON-NLS-1$
	private static final String END_DEFINE = "END-DEFINE"; //$NON-NLS-1$
	private static final String END = "END"; //$NON-NLS-1$
	/**
	 * Define the system variables which can trigger a database call
	 */
	private static final String[] DATABASE_SYSTEM_VARIABLES = {"*COUNTER", "*ISN", "*NUMBER"}; //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
	/**
	 * Define the statements which can trigger a database call
	 */
	private static final String[] DATABASE_STATEMENTS = {"FIND", "READ", "GET"}; //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
	/**
	 * Define the official end statements which describe a database call
	 */
	private static final String[] DATABASE_END_STATEMENTS = {"END-FIND", "END-READ"}; //$NON-NLS-1$ $NON-NLS-2$
	
	/**
	 * Default map version.
	 */
	private static final String DEFAULT_VERSION = "8.1.1"; //$NON-NLS-1$

	private HierarchyObject root;
	private transient String name = "";
	private transient String libraryName = "";
	private transient String version = DEFAULT_VERSION;
	private transient ETextDirection textDirection = ETextDirection.LOGICAL;
	
	private transient INaturalParserInternal naturalParser;
	private transient INaturalParserOptionsInternal parserOptions = new MapParserDefaultOptions();
	private transient EParserMode parserMode;
	private IMapModelElementFactory elementFactory;
	private ENaturalProjectConnectionType connectionType;
	
	private static class DefaultElementFactory implements IMapModelElementFactory {
		
		/**
		 * Reflection needs a public no-argument constructor on the class. If that fails, this
		 * trips an assertion when assertions are enabled and otherwise returns null, so callers
		 * must handle a null element.
		 */
		public <E extends IPropertyAwareObject> E createElement( final Class<E> klass ) {
			try {
				return klass.newInstance();
			} catch (InstantiationException e) {
				assert false;
			} catch (IllegalAccessException e) {
				assert false;
			}
			return null;
		}
	}

	/**
	 * Create new map model.
	 */
	public MapModel() {
		// A model may start without a root; one can be attached later through setRoot.
		this( null );
	}
	
	/**
	 * Create new map model.
	 */
	public MapModel( final HierarchyObject root ) {
		// Stored as given. Unlike setRoot, this does not call setModel on the new root.
		this.root = root;
		setElementFactory( new DefaultElementFactory() );
	}

	/** {@inheritDoc} */
	public IHierarchyObject getRoot() {
		return root;
	}
	
	/** {@inheritDoc} */
	public void setRoot( final IHierarchyObject root ) {
		// Identity check, so setting the current root again fires nothing. The old root is
		// detached before the new one is linked back to this model. The cast accepts only
		// HierarchyObject instances.
		if ( root != this.root ) {
			if ( this.root != null )
				this.root.setModel( null );
			this.root = ( HierarchyObject )root;
			if ( root != null )
				root.setModel( this );			
		}
	}
	
	/**
	 * Create natural parser instance.
	 */
	protected INaturalParserInternal createNaturalParser() {
		return NaturalParserInternalFactory.create();
	}

	/** {@inheritDoc} */
	public INaturalParserInternal getNaturalParser() {
		// Created lazily on first use, and again after setNaturalParser(null). Subclasses can
		// supply their own parser by overriding createNaturalParser.
		if ( naturalParser == null )
			naturalParser = createNaturalParser();
		return naturalParser;
	}

	/** {@inheritDoc} */
	public void setNaturalParser( final INaturalParserInternal naturalParser ) {
		this.naturalParser = naturalParser;
	}

	/** {@inheritDoc} */
	public INaturalParserOptionsInternal getParserOptions() {
		return parserOptions;
	}

	/** {@inheritDoc} */
	public void setParserOptions( final INaturalParserOptionsInternal parserOptions ) {
		this.parserOptions = parserOptions;
	}

	/** {@inheritDoc} */
	public EParserMode getParserMode() {
		return parserMode;
	}

	/** {@inheritDoc} */
	public void setParserMode( final EParserMode parserMode ) {
		this.parserMode = parserMode;
	}

	/**
	 * {@inheritDoc}
	 */
	public INaturalParsedSource parseSource( final String source, final INaturalParserTerminate terminationProvider ) {
		// A null source parses this model's own generated source. Any exception is swallowed and
		// the method returns null.
		try {
			if ( terminationProvider != null )
				getNaturalParser().setNaturalParserTerminationProvider( terminationProvider );			
			return getNaturalParser().parseSource( source != null ? source : toSource(), null, null, getParserOptions() );
		} catch ( final Exception e ) {
			//ignore
		} finally {
			// The termination provider applies to this call only and is cleared even when parsing
			// fails.
			if ( terminationProvider != null )
				getNaturalParser().setNaturalParserTerminationProvider( null );
		}
		return null;
	}

	/** {@inheritDoc} */
	public String getObjectName() {
		return name;
	}
	
	/** {@inheritDoc} */
	 public void setObjectName( final String name ) {
		// Null names throw here. An unchanged name fires no events; otherwise the order is
		// pre-change, assignment, change, post-change.
		final String oldName = this.name;
		if ( !name.equals( oldName ) ) {
			firePrePropertyChange( "NAME", oldName, name );
			this.name = name;
			firePropertyChange( "NAME", oldName, name );
			firePostPropertyChange( "NAME", oldName, name );					
		}
	}
	
	/** {@inheritDoc} */
	public String getLibraryName() {
		return libraryName;
	}
	
	/** {@inheritDoc} */
	public void setLibraryName( final String libraryName ) {
		final String oldLibraryName = this.libraryName;
		if ( !libraryName.equals( oldLibraryName ) ) {
			firePrePropertyChange( "LIBRARYNAME", oldLibraryName, libraryName );
			this.libraryName = libraryName;
			firePropertyChange( "LIBRARYNAME", oldLibraryName, libraryName );
			firePostPropertyChange( "LIBRARYNAME", oldLibraryName, libraryName );
		}
	}

	/**
     * Reset the modification status for the root element and propagate a change
     * notification.
	 */
	public void resetModifiedStatus() {
		final IHierarchyObject root = getRoot();
		if ( root != null ) {
			root.setModified( false );
			// Fired as TRUE to FALSE even when the root was not modified. Nothing is fired when
			// there is no root.
			firePropertyChange( "MODIFIED", Boolean.TRUE, Boolean.FALSE );						
		}
	}

    /**
     * Remove all tags of this model and, if requested, of the whole hierarchy below the root.
     * 
     * @param recurse
     *            <code>true</code> to visit all children of the node
     */
    public void removeAllTags(final boolean recurse) {
         if (recurse && (root != null)) {
             root.removeAllTags(true);
         }
         super.removeAllTags(recurse);
    }
	
	
	/**
	 * Render the DEFINE DATA statement source and the statement itself for the specified rule into
	 * a source document.
	 * 
	 * @param rule the rule for which the DEFINE DATA statement source is to be rendered.
	 */
	public static String generateRuleDocument( final Rule rule ) {
		// Output order: the upper-cased DEFINE DATA section, the FORMAT statement, then the inline
		// rules that precede the given rule, the rule itself, a blank line and END. A null rule,
		// or one outside a Map, yields an empty string.
		final StringBuffer sb = new StringBuffer();

		if ( rule != null ) {
			final Map map = rule.find( Map.class );
			if ( map != null ) {

				// Reset the cached partial source
				map.resetPartialMapSourceBuffer();
				sb.append( String.format( "%s%n", map.generateDefineDataSection().toUpperCase() ));
				sb.append( String.format( "%s%n", map.generateFormatStatement() ));
				map.addPartialMapSourceBuffer( sb );

				// Special: we append all rule sources
				final List<IRule> allrules = new ArrayList<IRule>();
				// Map-level rules come first, then the inline rules of data fields in field order.
				// This decides which rules count as preceding the given one.
				for ( final IRule iRule : map.getRules() ) {
					allrules.add( iRule );
				}
				// Special: we also append all inline rules
				for ( final IField field : map.getFields() ) {
					if ( field instanceof IDataField ) {
						for ( final IRule iRule : ( ( IDataField )field ).getRules() ) {
							allrules.add( iRule );
						}							
					}
				}
				final StringBuffer ruleBuffer = new StringBuffer();
				for ( final IRule iRule : allrules ) {				
					// At this point ruleBuffer holds only the inline rules before the given rule,
					// which is never added to it.
					if ( iRule == rule ) {
						map.addPartialMapSourceBuffer( ruleBuffer );
					}
					// Special: we only include the source for inline rules
					if ( iRule == rule || iRule.getType() == EMapRuleType.INLINE_RULE ) {
						sb.append( String.format( "%s%n", iRule.toSource() ));	
						// Collect the sources of all rules other than the specified one
						if ( iRule != rule ) {
							ruleBuffer.append( String.format( "%s%n", iRule.toSource() ) );															
						}
					}

					if ( iRule == rule ) {
						sb.append( String.format( "%n" ));
						// Rules after the given one are left out. If the rule is not found, every
						// inline rule is appended and there is no blank line before END.
						break;
					}
				}
				sb.append( END );
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Render the DEFINE DATA sections for the specified the section into a source document.
	 * 
	 * @param section the section for which the DEFINE DATA statement source is to be rendered.
	 */
	public static String generateDataDocument( final IMapDataSection section ) {
		final StringBuffer sb = new StringBuffer();
		
		sb.append( String.format(
			"%s %s%n",
			DEFINE_DATA, section != null && section.getType() == MapDataSection.DataType.PARAMETER_DATA ? PARAMETER : LOCAL )); 
		if ( section == null || section.getDatas().isEmpty() ) {
			sb.append( String.format( "%s%n", Map.MAP_DATA_DEFINITON_TODO ));	
		}
		if ( section != null ) {
			// Only the MapDataSection implementation is accepted here.
			sb.append( ( ( MapDataSection )section ).toSource() );
			for ( final IMapData data : section.getDatas() ) {
				// Side effect: every data item rendered is tagged as edited.
				data.setTag( "EDITED", Boolean.TRUE );
			}									
		}
		sb.append( END_DEFINE );
		sb.append( "/*<RO>" ); //$NON-NLS-1$
		sb.append( String.format( "%n" ));
		sb.append( END );
		return sb.toString();
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return String.format( "[%s]", root != null ? root.toString() : "" );
	}

	/** {@inheritDoc} */	
	public String toSource() {
		final IHierarchyObject root = getRoot();
		return root != null ? root.toSource() : "";
	}

	/** {@inheritDoc} */
	public void setElementFactory( final IMapModelElementFactory elementFactory ) {
		this.elementFactory = elementFactory;
	}

	/** {@inheritDoc} */
	public IMapModelElementFactory getElementFactory() {
		return elementFactory;
	}

	/** {@inheritDoc} */
	public void setVersion( final String version ) {
		final String oldVersion = this.version;
		// A null version throws. An unchanged version fires no events.
		if ( !version.equals( oldVersion ) ) {
			firePrePropertyChange( "VERSION", oldVersion, version );
			this.version = version;
			firePropertyChange( "VERSION", oldVersion, version );
			firePostPropertyChange( "VERSION", oldVersion, version );
		}
	}
	
	/** {@inheritDoc} */
	public String getVersion() {
		return version;
	}
	
	/**
	 * Answers <code>true</code> if the map version is {@link #DEFAULT_VERSION}
	 * 
	 * @return <code>true</code> if the map version is {@link #DEFAULT_VERSION}
	 */
	boolean isDefaultVersion() {
		return version.equals( DEFAULT_VERSION );
	}
	
	/** {@inheritDoc} */
	public void setTextDirection( final ETextDirection textDirection ) {
		this.textDirection = textDirection;
	}

	/** {@inheritDoc} */
	public ETextDirection getTextDirection() {
		return this.textDirection;
	}

	/** {@inheritDoc} */
	public boolean isJapaneseCodePage() {
		final INaturalParserInternal naturalParser = getNaturalParser();
		if ( naturalParser != null ) {
			final String cp = naturalParser.getNaturalParserPropertiesInternal().getCp();
			// Exact, case-sensitive match against the two code page names.
			return cp.equals( IBM_930 ) || cp.equals( IBM_939 ); 
		}
		return false;
	}
	
	/** {@inheritDoc} */
	public void propagateArrayModifications() {
		// Requires a Map root; no root throws. This only sets modified flags and never clears
		// them.
		final Map map = ( Map )getRoot();
		for ( final IField field : map.getFields()) {
			if ( field instanceof DataField ) {
				final boolean modified = field.getTag( "ARRAY_LOWER_BOUNDS_ADAPTED_TAG" ) != null && field.getTag( "ARRAY_LOWER_BOUNDS_ADAPTED_TAG" ).equals( Boolean.TRUE );
				if ( modified ) {
					field.setModified( true );
				}
			}			
		}	
	}
	
	/**
	 * Return the line number that contains the next potential database reference (such as "*ISN")
	 * from a rule after a given start line.
	 * 
	 * @return int linenumber
	 */
	public int getRuleDatabaseReferenceLineNumber(int start, String[] lines) {
        int refLine = -1;

        // An empty array, or a start at or past the end, gives -1.
        if (lines.length == 0) {
        	return refLine;
        }

  		int refStart = -1;
  		boolean found = false;
		// The search starts at start itself and returns the first qualifying line.
		for (int i=start; i < lines.length && !found; i++) {
			if (isDatabaseReference(lines[i])) {
				refStart = lines[i].indexOf("("); //$NON-NLS-1$			
				if (refStart != -1) {
					// Tries every "(" on the line in turn. The parenthesis need not follow the
					// matched system variable; any one counted as an uncommented line reference is
					// enough.
					for (; refStart!=-1 && !found; refStart = lines[i].indexOf("(", refStart+1)) { //$NON-NLS-1$
						if (RenumberSource.isLineReference(refStart, lines[i]) && !RenumberSource.isCommentedReference(refStart, lines[i], false)) {
							refLine = i;
							found = true;
						}
					}
				}
			}
		}

        return refLine;
	}

	/**
	 * Return the line number that contains the previous potential database reference (such as FIND, 
	 * READ) from a rule before a given start line.
	 * 
	 * @return int linenumber
	 */
	public int getRuleDatabaseReferencedLineNumber(int refLine, String[] lines) {
        int lineRef = -1;

		// Scans backwards from refLine inclusive, stopping above index 0, so the first line is
		// never checked. refLine must be below lines.length.
		for (int i=refLine; i>0; i--) {
			if (isDatabaseStatement(lines[i])) {
				lineRef = i;
				break;
			}
		}
		
        return lineRef;
	}

	private boolean isDatabaseReference(String line) {
		boolean found = false;
		String testLine = line.toUpperCase();
		// Plain substring match on the first occurrence only. If that occurrence is commented,
		// later ones on the same line are not tried.
		for (String keyword : DATABASE_SYSTEM_VARIABLES) {
			int refStart = testLine.indexOf(keyword);
			if (refStart != -1 && !RenumberSource.isCommentedReference(refStart, testLine, false)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private boolean isDatabaseStatement(String line) {
		boolean found = false;
		String testLine = line.toUpperCase();
		// This must run first. END-READ contains READ and END-FIND contains FIND, so loop-closing
		// lines would otherwise count as statements. The match is checked even inside comments.
		for (String keyword : DATABASE_END_STATEMENTS) {
			int refStart = testLine.indexOf(keyword);
			if (refStart != -1) {
				return false;
			}
		}
		
		// Substring match, so identifiers that contain FIND, READ or GET also match.
		for (String keyword : DATABASE_STATEMENTS) {
			int refStart = testLine.indexOf(keyword);
			if (refStart != -1 && !RenumberSource.isCommentedReference(refStart, testLine, false)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Return the position after the line reference of a rule database reference. Otherwise
	 * return -1.
	 * 
	 * @return int position
	 */
	public int getRuleDatabaseRefPosition(String line, int start) {
        int pos = -1;
     		int refStart = -1;
     		// start must not exceed line.length().
     		String testLine = line.substring(start);
     		boolean found = false;
   
			if (isDatabaseReference(testLine)) {
				// Only the first "(" after start is checked, unlike the line search, which tries
				// every one.
				refStart = testLine.indexOf("("); //$NON-NLS-1$	
            if (refStart != -1) {
		    if (RenumberSource.isLineReference(refStart, testLine) && !RenumberSource.isCommentedReference(refStart, testLine, false)) {
		    	found = true;
            	}
			}
        }
			if (found) {
			// Converts back to a position in the whole line, just past the parenthesis. For
			// example, start 4 with "(" at offset 6 of the substring gives 11.
			pos = start+refStart+1;
		}

        return pos;
	}

	public ENaturalProjectConnectionType getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(ENaturalProjectConnectionType connectionType) {
		this.connectionType = connectionType;
	}
}
