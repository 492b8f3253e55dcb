/*
 * Two helpers replay undo records on a string. undo replaces getLength characters at getPosition
 * with getText. undoBoth first offers the second record to the first through mergeObject: if the
 * merge is taken it undoes the single merged record, and otherwise it undoes the second record and
 * then the first.
 */
package com.zallador.naturalone.natural.ide.views.rtl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Undo in the RTL view: two edits are recorded as the undo manager records them (start, replaced
 * text, new length), merged where the manager merges them, and undone as it undoes them.
 */
class RtlViewUndoObjectTest {

	/** Undoes the second edit and then the first, or the merged entry once. */
	private static String undoBoth(String text, RtlViewUndoObject first, RtlViewUndoObject second) {
		if (first.mergeObject(second)) {
			return undo(text, first);
		}
		return undo(undo(text, second), first);
	}

	private static String undo(String text, RtlViewUndoObject info) {
		// On the unmerged path, (2, "bc", 1) applied to "aXYdef" gives "aX" + "bc" + "def" =
		// "aXbcdef", and then (1, "", 1) gives "a" + "" + "bcdef" = "abcdef".
		return text.substring(0, info.getPosition()) + info.getText()
				+ text.substring(info.getPosition() + info.getLength());
	}

	@Test
	void typingOverASelectionIsUndoneWithTheSelectedText() {
		// "abcdef": "X" typed at 1, then "bc" selected and overtyped with "Y".
		RtlViewUndoObject first = new RtlViewUndoObject(1, "", 1);
		RtlViewUndoObject second = new RtlViewUndoObject(2, "bc", 1);
		assertEquals("abcdef", undoBoth("aXYdef", first, second));
	}

	@Test
	void deletingASelectionBeforeADeletedCharacterIsUndoneInOrder() {
		// "abcdef": "d" deleted at 3, then the selection "ce" deleted at 2.
		RtlViewUndoObject first = new RtlViewUndoObject(3, "d", 0);
		RtlViewUndoObject second = new RtlViewUndoObject(2, "ce", 0);
		assertEquals("abcdef", undoBoth("abf", first, second));
	}
}
