package com.zallador.naturalone.natural.natstyle.parser;

import com.zallador.naturalone.natural.natdoc.NATdocNaturalParserOptions;

/**
 * The parser options of a NATstyle run (object type, parser and programming mode), read from the
 * project file as NATdoc reads them.
 */
public class NATstyleNaturalParserOptions extends NATdocNaturalParserOptions {
}
