/*
 * Names the keys a SET KEY statement can assign, with _NONE standing for no key.
 */
package com.zallador.naturalone.natural.parser.userdef.key.internal;

/**
 * The keys a SET KEY statement assigns.
 */
public enum ENaturalKey {
	_NONE,
	PF1,
	PF2,
	PF3,
	PF4,
	PF5,
	PF6,
	PF7,
	PF8,
	PF9,
	PF10,
	PF11,
	PF12,
	PF13,
	PF14,
	PF15,
	PF16,
	PF17,
	PF18,
	PF19,
	PF20,
	PF21,
	PF22,
	PF23,
	PF24,
	PF25,
	PF26,
	PF27,
	PF28,
	PF29,
	PF30,
	PF31,
	PF32,
	PF33,
	PF34,
	PF35,
	PF36,
	PF37,
	PF38,
	PF39,
	PF40,
	PF41,
	PF42,
	PF43,
	PF44,
	PF45,
	PF46,
	PF47,
	PF48,
	PA1,
	PA2,
	PA3,
	CLR,
	ENTR;

	/**
	 * @return the key of that name in either case, _NONE when there is none
	 */
	public static ENaturalKey fromName(final String name) {
		// Linear scan over all constants ignoring case, so "pf3" gives PF3; an unknown or null
		// name matches nothing and gives _NONE, never null.
		for (ENaturalKey key : values()) {
			if (key.name().equalsIgnoreCase(name)) {
				return key;
			}
		}
		return _NONE;
	}
}
