package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserDefaultOptions;

/**
 * Implementation of the <code>INaturalParserOptions</code> interface as metadata object for
 * specifying properties of a Natural source parser to be used with a map.
 * 
 */
public class MapParserDefaultOptions extends NaturalParserDefaultOptions implements INaturalParserOptionsInternal {

	private static final long serialVersionUID = 1L;

	/**
     * Construct a new options object instance for the natural map parser.
	 */
	public MapParserDefaultOptions() {
		super();

		// Defaults for a new options object. The getters below override both values anyway.
		setNaturalObjectType( ENaturalObjectType.MAP );
		setProgrammingMode( EProgrammingMode.STRUCTURED_MODE );
	}

	/**
	 * Construct a new options object instance for the natural map parser from the
	 * provided options object.
	 * 
	 * @param naturalParserOptions the properties object to be used to initialize the new object.
	 */
	public MapParserDefaultOptions( final INaturalParserOptionsInternal naturalParserOptions ) {
		super( naturalParserOptions );
	}

	/** {@inheritDoc} */
	@Override
	public ENaturalObjectType getNaturalObjectType() {
		// Always MAP, whatever was set or copied from other options, so parsing with these options
		// is always treated as a map.
		return ENaturalObjectType.MAP;
	}

	/** {@inheritDoc} */
	@Override
	public EProgrammingMode getProgrammingMode() {
		return EProgrammingMode.STRUCTURED_MODE;
	}
}
