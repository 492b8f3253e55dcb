package com.zallador.naturalone.natural.natstyle.parser;

import com.zallador.naturalone.natural.natdoc.NATdocNaturalParserProperties;

/**
 * The Natural parameters of a NATstyle run (decimal character, input assign, ...), read from the
 * project file as NATdoc reads them.
 */
public class NATstyleNaturalParserProperties extends NATdocNaturalParserProperties {
}
