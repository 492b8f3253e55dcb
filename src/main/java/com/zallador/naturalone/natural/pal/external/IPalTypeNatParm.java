/*
 * Six independent parameter holders under one Serializable marker interface. Each holder starts
 * with defaults and changes only through its setters. Most fields have no getter, so toString is
 * the only view of them. INatParm hands out one holder per group, and its get method returns the
 * groups that a server type takes.
 */
package com.zallador.naturalone.natural.pal.external;

import java.io.Serializable;

/**
 * A group of the Natural parameters of a session (character assignments, compiler options, field
 * appearance, limits, regional settings, report settings). Each group's toString lists its
 * values as NAME=value.
 */
public interface IPalTypeNatParm extends Serializable {

	/** Character assignments. */
	class CharAssign implements IPalTypeNatParm {
		private static final long serialVersionUID = 1L;
		/**
		 * Defaults hold until a setter runs; with no setter called, toString gives DC=. IA== ID=,
		 * CF=% THSEPCH=, in that order.
		 */
		private byte decimalChar = '.';
		private byte inputAssignment = '=';
		private byte inputDelimiter = ',';
		private byte termCommandChar = '%';
		private byte thousandSeperator = ',';

		public byte getInputDelimiter() {
			return inputDelimiter;
		}

		public void setDecimalChar(byte decimalChar) {
			this.decimalChar = decimalChar;
		}

		public void setInputAssignment(byte inputAssignment) {
			this.inputAssignment = inputAssignment;
		}

		public void setInputDelimiter(byte inputDelimiter) {
			this.inputDelimiter = inputDelimiter;
		}

		public void setTermCommandChar(byte termCommandChar) {
			this.termCommandChar = termCommandChar;
		}

		public void setThousandSeperator(byte thousandSeperator) {
			this.thousandSeperator = thousandSeperator;
		}

		@Override
		public String toString() {
			return String.format("DC=%c IA=%c ID=%c CF=%c THSEPCH=%c", decimalChar, inputAssignment, inputDelimiter, //$NON-NLS-1$
					termCommandChar, thousandSeperator);
		}
	}

	/** Compiler options, as flags. */
	class CompOpt implements IPalTypeNatParm {
		private static final long serialVersionUID = 1L;
		private int flags;

		public void setFlags(int flags) {
			// ORs the bits in, so bits set earlier stay set and only resetFlags clears them; for
			// example, setFlags(0x5), then setFlags(0x2), then resetFlags(0x1) leaves 0x6.
			this.flags |= flags;
		}

		public void resetFlags(int flags) {
			// Clears exactly the given bits and keeps all the others.
			this.flags &= ~flags;
		}

		@Override
		public String toString() {
			// Prints lower-case hex with no prefix and no leading zeros: 0x6 gives CMPO=6 and no
			// bits give CMPO=0, while a negative value prints all eight hex digits.
			return "CMPO=" + Integer.toHexString(flags); //$NON-NLS-1$
		}
	}

	/** Field appearance. */
	class FldApp implements IPalTypeNatParm {
		private static final long serialVersionUID = 1L;
		/**
		 * Until setDateFormat is called, toString gives DTFORM=I.
		 */
		private byte dateFormat = 'I';

		public void setDateFormat(byte dateFormat) {
			this.dateFormat = dateFormat;
		}

		@Override
		public String toString() {
			return String.format("DTFORM=%c", dateFormat); //$NON-NLS-1$
		}
	}

	/** Limits. */
	class Limit implements IPalTypeNatParm {
		private static final long serialVersionUID = 1L;
		/**
		 * Setters take any int without a range check; by default toString gives LT=99999999.
		 */
		private int processingLoopLimit = 99999999;

		public void setProcessingLoopLimit(int processingLoopLimit) {
			this.processingLoopLimit = processingLoopLimit;
		}

		@Override
		public String toString() {
			return "LT=" + processingLoopLimit; //$NON-NLS-1$
		}
	}

	/** Regional settings. */
	class Regional implements IPalTypeNatParm {
		private static final long serialVersionUID = 1L;
		/**
		 * Until setCodePage is called, toString yields CP= with nothing after it; a null code page
		 * prints as CP=null.
		 */
		private String codePage = ""; //$NON-NLS-1$

		public void setCodePage(String codePage) {
			this.codePage = codePage;
		}

		@Override
		public String toString() {
			return "CP=" + codePage; //$NON-NLS-1$
		}
	}

	/** Report settings. */
	class Report implements IPalTypeNatParm {
		private static final long serialVersionUID = 1L;
		/**
		 * By default toString gives LS=250 PS=60 SF=1; none of the setters checks its value.
		 */
		private int lineSize = 250;
		private int pageSize = 60;
		private int spacingFactor = 1;

		public void setLineSize(int lineSize) {
			this.lineSize = lineSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setSpacingFactor(int spacingFactor) {
			this.spacingFactor = spacingFactor;
		}

		@Override
		public String toString() {
			return "LS=" + lineSize + " PS=" + pageSize + " SF=" + spacingFactor; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
