/*
 * Adds string setters to the parser properties so that text read from a project file can be
 * applied; init reads ten keys and passes each one to its setter. Character settings use only the
 * first character of the text. Numeric settings are parsed, and text that does not parse leaves
 * the current value. A null value changes nothing.
 */
package com.zallador.naturalone.natural.natdoc;

import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserProperties;

import java.io.File;

public class NATdocNaturalParserProperties extends NaturalParserProperties {

	private static final long serialVersionUID = 1L;

	public void setCf( String acf ) {
		if( acf != null ) {
			setCf( acf.charAt( 0 ) );
		}
	}

	public void setDc( String sdc ) {
		if( sdc != null ) {
			setDc( sdc.charAt( 0 ) );
		}
	}

	public void setIa( String sia ) {
		if( sia != null ) {
			setIa( sia.charAt( 0 ) );
		}
	}

	public void setId( String sid ) {
		if( sid != null ) {
			setId( sid.charAt( 0 ) );
		}
	}

	/**
	 * Text such as "abc" fails to parse and the current value stays; the assignment in the catch
	 * only changes the local parameter.
	 */
	public void setLs( String sls ) {
		if( sls != null ) {
			try {
				setLs( Integer.parseInt( sls ) );
			} catch( NumberFormatException nfe ) {
				sls = "";
			}
		}
	}

	public void setLt( String slt ) {
		if( slt != null ) {
			try {
				// Parsed as a long, while the other numeric settings are parsed as int.
				setLt( Long.parseLong( slt ) );
			} catch( NumberFormatException nfe ) {
				slt = "";
			}
		}
	}

	public void setPs( String sps ) {
		if( sps != null ) {
			try {
				setPs( Integer.parseInt( sps ) );
			} catch( NumberFormatException nfe ) {
				sps = "";
			}
		}
	}

	public void setSf( String ssf ) {
		if( ssf != null ) {
			try {
				setSf( Integer.parseInt( ssf ) );
			} catch( NumberFormatException nfe ) {
				ssf = "";
			}
		}
	}

	public void setThsepch( String sthsepch ) {
		if( sthsepch != null ) {
			setThsepch( sthsepch.charAt( 0 ) );
		}
	}

	public void init( File projectFile ) {
		if( projectFile != null && projectFile.isFile() ) {
			NATdocNaturalProjectFileXMLReader pr = new NATdocNaturalProjectFileXMLReader( projectFile );
			setCf(pr.getValue("TerminalCommandChar"));
			setCp(pr.getValue("DefaultCodepage"));
			setDc(pr.getValue("DecimalCharacter"));
			setIa(pr.getValue("InputAssignCharacter"));
			setId(pr.getValue("InputDelimiterCharacter"));
			setLs(pr.getValue("LineSize"));
			setLt(pr.getValue("ProcessingLoopLimit"));
			setPs(pr.getValue("PageSize"));
			setSf(pr.getValue("SpacingFactor"));
			setThsepch(pr.getValue("ThousandSeparatorCharacter"));
		}
	}

}
