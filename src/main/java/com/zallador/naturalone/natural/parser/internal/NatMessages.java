/*
 * Holds one parser message: the EMsg that gives its number and text template, the source it lies
 * in, a range and the arguments. getShortText fills the template, and getLongText puts the number
 * in front and, for an included source, the source's name after it. toString adds a one-based line
 * and column.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.external.INaturalMessage;

/**
 * A message of the parser: what it is, where it is and the values filled into its text.
 */
public class NatMessages implements INaturalMessage, Cloneable {

	private final EMsg message;
	private final ISourceDescription sourceDescription;
	private Position position;
	private final String[] arguments;

	/**
	 * @param message the message
	 * @param sourceDescription the source the range lies in, or null for the parsed source
	 * @param position the range
	 * @param arguments the values filled into the text
	 */
	public NatMessages(final EMsg message, final ISourceDescription sourceDescription, final Position position,
			final String[] arguments) {
		this.message = message;
		this.sourceDescription = sourceDescription;
		this.position = position;
		// null arguments become an empty array, so formatting and getArguments never meet null.
		this.arguments = arguments == null ? new String[0] : arguments;
	}

	public EMsg getMessage() {
		return message;
	}

	public int getMsgNumber() {
		return message.getMsgNumber();
	}

	public ISourceDescription getSourceDescription() {
		return sourceDescription;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(final Position position) {
		this.position = position;
	}

	public String[] getArguments() {
		return arguments;
	}

	@Override
	public String getShortText() {
		// The cast hands the array to String.format as its argument list rather than as a single
		// argument, so a text with one %s and the arguments {"X"} gives that text with X in place.
		return String.format(message.getText(), (Object[]) arguments);
	}

	/**
	 * @return the number and text, and for a message in an included source, its name
	 */
	@Override
	public String getLongText() {
		// %04d pads the number to four digits: message number 12 starts with NAT0012.
		final String text = String.format("NAT%04d %s", message.getMsgNumber(), getShortText()); //$NON-NLS-1$
		if (sourceDescription != null && sourceDescription.getNestedLevel() > 0) {
			return text + " (" + sourceDescription.getSourceName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return text;
	}

	@Override
	public int getOffset() {
		return position.getOffset();
	}

	@Override
	public int getLength() {
		return position.getLength();
	}

	@Override
	public int getLine() {
		return position.getLine();
	}

	@Override
	public NatMessages clone() {
		try {
			// Object.clone is shallow, so the copy shares the arguments array and the Position
			// until setPosition gives it another one.
			return (NatMessages) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		return (position.getLine() + 1) + ":" + (position.getColumn() + 1) + " " + getLongText(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
