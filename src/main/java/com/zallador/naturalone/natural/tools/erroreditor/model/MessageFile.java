/*
 * Holds the messages of one file in a list that appendUpdateMessageItem keeps in ascending numeric
 * order, together with the library and the number range. Numbers are compared as integers, so "12"
 * and "0012" name the same message. The file subscribes to every message it adds and also to the
 * editor model, and any event from them sets its modified flag.
 */
package com.zallador.naturalone.natural.tools.erroreditor.model;

import com.zallador.naturalone.natural.tools.erroreditor.editors.ErrorEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a Natural error message file: its library, its range of message numbers, its
 * language and its messages in ascending order of number. Any change of a message marks the file
 * as modified.
 */
public class MessageFile extends PropertyAwareObject implements PropertyChangeListener {

	private final ErrorEditor ee;
	/**
	 * getMessageList returns this list itself, so callers see the live list.
	 */
	private final List<MessageItem> messageList = new ArrayList<MessageItem>();
	private String library = "";
	private String startRange = "0";
	private String endRange = "0";
	private int language;

	public MessageFile(ErrorEditor ee) {
		this.ee = ee;
	}

	public ErrorEditor getEe() {
		return ee;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String getStartRange() {
		return startRange;
	}

	public void setStartRange(String startRange) {
		this.startRange = startRange;
	}

	public String getEndRange() {
		return endRange;
	}

	public void setEndRange(String endRange) {
		this.endRange = endRange;
	}

	public List<MessageItem> getMessageList() {
		return messageList;
	}

	public void clear() {
		messageList.clear();
	}

	public MessageItem getFirstMessageItem() {
		return messageList.isEmpty() ? null : messageList.get(0);
	}

	/**
	 * @return the message with this number ("12" finds 0012), null when there is none
	 */
	public MessageItem getMessageItem(String number) {
		// Non-numeric input gives -1, and the wanted >= 0 test then matches nothing, so an invalid
		// number never finds an item whose number also fails to parse.
		int wanted = toNumber(number);
		for (MessageItem item : messageList)
			if (wanted >= 0 && toNumber(item.getMNumber()) == wanted)
				return item;
		return null;
	}

	/**
	 * @return the message with the highest number below the given message's, null when there is
	 *         none
	 */
	public MessageItem getPreviousMessageItem(MessageItem messageItem) {
		MessageItem previous = null;
		// Because the list is ascending, the last smaller number met is the highest one below: for
		// 0010, 0020 and 0030 with 0030 given, 0020 is returned. A null message gives null.
		if (messageItem != null)
			for (MessageItem item : messageList)
				if (toNumber(item.getMNumber()) < toNumber(messageItem.getMNumber()))
					previous = item;
		return previous;
	}

	/**
	 * Changes the message with this number, or adds it at its place in the ascending order.
	 */
	public void appendUpdateMessageItem(String number, String sText, String lTextText, String lTextExpl,
			String lTextActn, ISourcePosition sourcePosition) {
		MessageItem item = getMessageItem(number);
		if (item != null) {
			// update fires an event that reaches propertyChange and sets modified as well.
			item.update(sText, lTextText, lTextExpl, lTextActn, sourcePosition);
		} else {
			item = new MessageItem(number, sText, lTextText, lTextExpl, lTextActn, sourcePosition);
			int index = 0;
			// The insertion point keeps the order: with 0010 and 0030 present, 0020 goes to index
			// 1, and a number higher than all is appended.
			while (index < messageList.size() && toNumber(messageList.get(index).getMNumber()) < toNumber(number))
				index++;
			messageList.add(index, item);
			// The new item fired its constructor event before this listener existed, which is why
			// modified is set explicitly below.
			item.addPropertyChangeListener(this);
		}
		setModified(true);
	}

	public void removeMessageItem(MessageItem messageItem) {
		// Only an item that was in the list is unsubscribed and marks the file as changed.
		if (messageList.remove(messageItem)) {
			messageItem.removePropertyChangeListener(this);
			setModified(true);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		setModified(true);
	}

	private static int toNumber(String number) {
		try {
			// Trimming lets " 12" parse; -1 is never a valid message number, so it marks input
			// that cannot be parsed.
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public String toString() {
		return library + " (" + startRange + " - " + endRange + ")";
	}
}
