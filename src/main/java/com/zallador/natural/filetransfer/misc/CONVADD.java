/*
 * Lists extra conversion steps: none, UTF-16 source or target in either byte order, or UTF-8 to
 * codepage.
 */
package com.zallador.natural.filetransfer.misc;

public enum CONVADD {
	NONE,
	SOURCE_UTF16LE,
	SOURCE_UTF16BE,
	TARGET__UTF16LE,
	TARGET__UTF16BE,
	UTF8_TO_CODEPAGE;
}
