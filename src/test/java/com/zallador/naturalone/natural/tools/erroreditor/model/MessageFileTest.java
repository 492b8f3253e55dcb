/*
 * Checks MessageFile as the error message editor uses it. appendUpdateMessageItem adds a message,
 * or replaces it when the number is already present, and messages are kept sorted by number.
 * Changing or removing a message sets the modified flag, which can also be read through
 * ErrorEditorModel.
 */
package com.zallador.naturalone.natural.tools.erroreditor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The model of a Natural error message file as the error message editor fills, edits and deletes
 * its messages.
 */
class MessageFileTest {

	@Test
	void messagesStayInOrderOfNumberAndAreFoundByNumber() {
		MessageFile file = new MessageFile(null);
		file.appendUpdateMessageItem("0020", "Second", "", "", "", null);
		// This is added after 0020, yet it becomes the first message.
		file.appendUpdateMessageItem("0010", "First", "", "", "", null);
		// It has the same number as the first call, so the message is updated and the list stays
		// at two.
		file.appendUpdateMessageItem("0020", "Second changed", "Long", "", "", null);

		assertEquals(2, file.getMessageList().size());
		assertEquals("0010", file.getFirstMessageItem().getMNumber());
		// "20" finds "0020", so the lookup does not need the leading zeros; "ABCD" is not a number
		// and finds nothing.
		assertEquals("Second changed", file.getMessageItem("20").getSText());
		assertNull(file.getMessageItem("0030"));
		assertNull(file.getMessageItem("ABCD"));
	}

	@Test
	void deletingSelectsThePreviousMessageAndMarksTheFileModified() {
		MessageFile file = new MessageFile(null);
		ErrorEditorModel model = new ErrorEditorModel(file);
		file.appendUpdateMessageItem("0010", "First", "", "", "", null);
		file.appendUpdateMessageItem("0020", "Second", "", "", "", null);
		// The flag is reset after filling, so only the removal can set it again.
		file.setModified(false);

		MessageItem second = file.getMessageItem("0020");
		file.removeMessageItem(second);

		// getPreviousMessageItem still answers for an item that has already been removed from the
		// list.
		assertSame(file.getMessageItem("0010"), file.getPreviousMessageItem(second));
		// The first message has no previous one.
		assertNull(file.getPreviousMessageItem(file.getFirstMessageItem()));
		// The modified flag is read through the model's getMessageFile, cast to
		// PropertyAwareObject.
		assertTrue(((PropertyAwareObject) model.getMessageFile()).isModified());
	}

	@Test
	void changingAMessageMarksTheFileModified() {
		MessageFile file = new MessageFile(null);
		file.appendUpdateMessageItem("0010", "First", "", "", "", null);
		file.setModified(false);
		assertFalse(file.isModified());

		file.appendUpdateMessageItem("0010", "Changed", "", "", "", null);

		assertTrue(file.isModified());
	}
}
