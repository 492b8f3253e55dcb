/*
 * Models a DDM field that adds Adabas 2 length handling and a format option (LA or LB) to the base
 * field, and converts it to and from DDM source text. toSource writes long or dynamic A, B and U
 * lengths on a separate LE= or DY line and then appends an OPTIONS= line. fromSource reads the
 * base line, then loops over the attribute lines that follow, picking up LE=, DY and OPTIONS=
 * alongside the inherited extended attributes. The length read from source is applied through
 * setLength only after that loop, so validation sees the format option already parsed. Whether a
 * length is accepted depends on both the format character from the base class and the current
 * format option.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.FormatOption;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IAdabas2Field;

/**
 * Class <code>Adabas2Field</code> implements
 * <code>IAdabas2Field</code>.
 */
public class Adabas2Field extends AdabasField implements IAdabas2Field {

  private static final long serialVersionUID = 1L;

  public static final String TOKEN_FORMAT_OPTION = "OPTIONS=";
  /**
   * toSource writes the option line as seven spaces plus OPTIONS=, so the option text starts at
   * column 7 + 8 = 15.
   */
  public static final int OFFSET_FORMAT_OPTION = 15;

  public static final String TOKEN_LE = "LE=";
  /**
   * toSource writes the length line as seven spaces plus LE=, so the value starts at column 7 + 3
   * = 10; fromSource reads from this absolute column, not from the name column.
   */
  public static final int OFFSET_LE = 10;

  /**
   * Matched only as the whole trimmed text after the name column, and read as length 0.
   */
  public static final String TOKEN_DY = "DY";


  /**
   * Field option.
   */
  private FormatOption formatOption = FormatOption.FORMAT_OPTION_UNDEFINED;

  /**
   * Constructor
   */
  public Adabas2Field() {
  }

  /**
   * @see com.zallador.naturalone.natural.auxiliary.ddm.external.IAdabas2Field#getFormatOption()
   * */
  @Override
  public FormatOption getFormatOption() {
    return formatOption;
  }

  /*
   * @see com.zallador.naturalone.natural.auxiliary.ddm.external.
   * IAdabas2Field#setFormatOption(com.zallador.naturalone.natural.auxiliary.
   * ddm.external.FormatOption)
   */
  @Override
  public void setFormatOption(FormatOption formatOption) {
    FormatOption oldFormatOption = this.formatOption;
    this.formatOption = formatOption;
    // The old value is captured before the assignment so listeners get both values under the name
    // FORMAT_OPTION.
    this.firePropertyChange("FORMAT_OPTION", oldFormatOption, formatOption);
  }

  /**
   * @see com.zallador.naturalone.natural.auxiliary.ddm.external.IAdabas2Field#setLength(int)
   * */
  @Override
  public void setLength(int length) throws DDMModelInvalidInputException {
    // An unchanged length skips validation and the update. validateLength returns true whenever it
    // completes, so an invalid length surfaces as DDMModelInvalidInputException and leaves the old
    // length in place.
    if (getLength() != length) {

      if (validateLength(length)) {
        setLengthImmediate(length);
      }

    }
  }

  /**
   * @see com.zallador.naturalone.natural.auxiliary.ddm.external.IAdabas2Field#validateLength(int)
   * */
  @Override
  public boolean validateLength(int length) throws DDMModelInvalidInputException {
    boolean bValid;

    // Length 0 stands for a dynamic (DY) length. A blank format accepts it. A, B and U accept it
    // with option LA, LB or undefined, and reject it with any other option such as
    // FORMAT_OPTION_NONE. Every other format is left to the base class check.
    if (length == 0) { // LE=0 and DY

      bValid = true;

      // blank format is always valid
      switch (super.getFormat()) {

        case ' ':
          bValid = true;
          break;

        case 'A':
        case 'B':
        case 'U':
          switch (formatOption) {
            case FORMAT_OPTION_LA:
            case FORMAT_OPTION_LB:
              bValid = true;
              break;

            case FORMAT_OPTION_UNDEFINED:
              bValid = true;
              break;

            default:
              bValid = false;
          }
          break;

        default:
          // bValid stays true here, so only an exception from the base check can reject the
          // length.
          super.validateLength(length);
      }

      if (!bValid) {
        throw new DDMModelInvalidInputException(Messages.getString("Adabas2Field.InvalidLength")); //$NON-NLS-1$
      }

    }

    // Nonzero lengths, negative ones included, are range-checked here only under LA or LB, and
    // under those options formats other than A, B and U get no bound; with any other option the
    // base class check decides. Example: format U with LB and length 600000000 exceeds 536870912,
    // so it is rejected.
    if (length != 0) {
      bValid = true;

      // default validation
      switch (formatOption) {
        case FORMAT_OPTION_LA:
          /*
           * check boundaries
           * 
           * With format option LA the maximum length is 16381 for formats A
           * and B, and 8190 for format U.
           */
          switch (super.getFormat()) {

            case 'A':
            case 'B':
              if (length < 1 || length > MAX_ALPHA_LEN_LA) {
                bValid = false;
              }
              break;

            case 'U':
              if (length < MIN_UNICODE_LEN || length > MAX_UNICODE_LEN_LA) {
                bValid = false;
              }
              break;

            default:
          }
          break;

        case FORMAT_OPTION_LB:
          /*
           * check boundaries
           * 
           * With format option LB the maximum length is 1073741824 for formats
           * A and B, and 536870912 for format U.
           */
          switch (super.getFormat()) {
            case 'A':
            case 'B':
              if (length < 1 || length > MAX_SIZE_DATA_BIG) {
                bValid = false;
              }
              break;

            case 'U':
              if (length < 1 || length > 536870912) {
                bValid = false;
              }
              break;

            default:
          }

          break;

        default:
          super.validateLength(length);
          break;
      }

      // Only the LA and LB branches can set bValid to false, so only they can throw here.
      switch (formatOption) {

        case FORMAT_OPTION_LA:
        case FORMAT_OPTION_LB:
          if (!bValid) {
            throw new DDMModelInvalidInputException(Messages
                .getString("Adabas2Field.InvalidLength")); //$NON-NLS-1$
          }
          break;
        default:
          // nothing to do
      }
    }
    // Reached only when no check threw, so a return always means the length was accepted.
    return true;

  }


  /*
   * @see com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMField#
   * toSource()
   */
  @Override
  public String toSource() {
    StringBuffer adabas2Field = new StringBuffer();

    boolean bDynamic = false;
    boolean bLongVariable = false;

    // Only A, B and U can need the separate length line. A length of zero or less means dynamic,
    // and a length outside the format's normal MIN/MAX range means long variable. Any other format
    // leaves both flags false and is printed by the base class.
    switch (this.getFormat()) {
      case 'A':
        bDynamic = getLength() <= 0;
        bLongVariable = getLength() < MIN_ALPHA_LEN || getLength() > MAX_ALPHA_LEN;
        break;
      case 'B':
        bDynamic = getLength() <= 0;
        bLongVariable = getLength() < MIN_BINARY_LEN || getLength() > MAX_BINARY_LEN;
        break;
      case 'U':
        bDynamic = getLength() <= 0;
        bLongVariable = getLength() < MIN_UNICODE_LEN || getLength() > MAX_UNICODE_LEN;
        break;
    }

    if (bDynamic || bLongVariable) {
      // print first line without length

      if (this.getType() == '*' && !this.isOutCommentedLine()) {
        // A *-comment field that is not an out-commented line is printed without level or format,
        // and gets no LE= or DY line.
        adabas2Field.append(String.format("%c   %-2s %-32s          %c %c %s%n", this.getType(), //$NON-NLS-1$
            this.getShortName(), this.getName(), this.getSuppression(), this.getDescriptor(),
            this.getRemarks()));
      } else {
        // The length column stays blank on this line because the length follows on a line of its
        // own.
        adabas2Field.append(String.format(
            "%c %d %-2s %-32s  %c       %c %c %s%n", this.getType(), //$NON-NLS-1$
            this.getLevel(), this.getShortName(), this.getName(), this.getFormat(), this
                .getSuppression(), this.getDescriptor(), this.getRemarks()));

        // print length or DY
        if (!bDynamic) {
          // Example: a positive out-of-range length such as 20000 is written as seven spaces and
          // LE=20000, so its digits begin at column 10, where fromSource reads them back.
          adabas2Field.append(String.format("       LE=%-10s%n", this.getLength())); //$NON-NLS-1$
        } else {
          // DYnamic length
          adabas2Field.append(String.format("       DY%n")); //$NON-NLS-1$
        }
      }

      // Extended attributes and sub-/superdescriptor lines follow the length line.
      adabas2Field.append(super.printExtendedAttributes());
      adabas2Field.append(super.printSubSuperLines());

    } else { // print as usual

      adabas2Field.append(super.toSource());

    }

    // if has format option
    switch (this.getFormatOption()) {
      // The OPTIONS= line is appended after everything else in both branches. An undefined or NONE
      // option writes nothing.
      case FORMAT_OPTION_LA:
      case FORMAT_OPTION_LB:
        adabas2Field.append(String.format("       OPTIONS=%s%n", this.getFormatOption().toString())); //$NON-NLS-1$
        break;

      default:
    }

    return adabas2Field.toString();

  }

  /*
   * @see com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMField#
   * fromSource(com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMSource)
   */
  @Override
  public boolean fromSource(DDMSource ddmSource) throws DDMModelInvalidInputException {
    boolean parsed = false;
    int length = 0;
    boolean setExtendedLength = false;
    String line;

    // These column offsets are used to test lines for a *-comment marker at the type column and
    // for attribute tokens at the name column.
    int offsetType = ddmSource.getColumn(DDMSource.DDMColumn.TYPE.ordinal());
    int offsetName = ddmSource.getColumn(DDMSource.DDMColumn.NAME.ordinal());

    // check external field definition (no extended attribute line)
    if (ddmSource.peekSubSuperCommentLine() == null) {
      // With no pending self-defined comment line, the field is read from the next source line.
      // Otherwise the else branch parses a comment line saved earlier on the sub-/superdescriptor
      // stack.
      line = ddmSource.getLine(true);

      // parse base attributes
      super.parseBaseAttributes(ddmSource, line);

      // check index line for *-comment attributes
      boolean subSuperDescriptors =
          getDescriptor() == 'S'
              || getDescriptor() == 'U'
              || getDescriptor() == 'P'
              || getDescriptor() == 'H';

      // check for *-comment attributes of sub- or superdescriptors
      if (subSuperDescriptors) {

        // Descriptor types S, U, P and H may be followed by attribute lines. This lookahead reads
        // past them only to see whether the next line carries the SOURCE FIELD(S) marker, then
        // rewinds so the main loop reads them again.
        boolean subSuperAttributes = false;
        // save line counter
        int lineIndex = ddmSource.getCurrentDDMLine();

        do {

          // parse sub-/superdescriptor source fields
            line = ddmSource.getLine(false);

            subSuperAttributes = super.isSubSuperAttribute(ddmSource, line);
        } while (subSuperAttributes);
        // Set true only when the first non-attribute line holds the marker; it tells the main loop
        // to collect *-comment lines.
        subSuperDescriptors = line.contains("- SOURCE FIELD(S) -"); //$NON-NLS-1$

        // restore line counter
        ddmSource.setCurrentDDMLine(lineIndex);
      }

      // scan rest of field's attributes
      int count = 0;
      // Reset on every parse and set again only when an EM= attribute is found in the first loop
      // pass.
      setEMfst(false);
      boolean extendedAttributes;
      do {

        // The line is only peeked here; it is consumed when it is an extended attribute, or by the
        // comment loop below.
        line = ddmSource.peekLine();
        // we found an extended attribute
        if (isExtendedAttribute(ddmSource, line)) {
          line = ddmSource.getLine(true);
        } else if (subSuperDescriptors) {

          // we found self defined *-comment
          do {
            // Consumes *-comment lines up to and including the first line that is either not a
            // comment or carries the SOURCE FIELD(S) marker; that last line is the one passed on
            // for attribute parsing.
            line = ddmSource.getLine(true);
            // push to sub-/superdescriptor stack
            if (line.length() > offsetType && line.charAt(offsetType) == '*'
                && !line.contains("- SOURCE FIELD(S) -")) { //$NON-NLS-1$
              ddmSource.pushSubSuperCommentLine(line);
            }
          } while (line.length() > offsetType && line.charAt(offsetType) == '*'
              && !line.contains("- SOURCE FIELD(S) -")); //$NON-NLS-1$
        }
        // parse extended Attributes
        extendedAttributes = parseExtendedAttributes(ddmSource, line, subSuperDescriptors);
        // count lets the EM check recognise the first pass only.
        count++;

        // correct list if EM=FST is the first attribute
        if (extendedAttributes && getLineLengthEM() > 0 && count == 1) {
          setEMfst(true);
        }

        if (line.length() > offsetName) {
          String compareLine;
          try {
            compareLine = line.substring(offsetName).trim();
          } catch (IndexOutOfBoundsException e) {
            throw new DDMModelInvalidInputException(Messages.getString("Adabas2Field.InvalidLength")); //$NON-NLS-1$
          }

          boolean leOrDy = false;
          // parse extended length
          if (compareLine.startsWith(Adabas2Field.TOKEN_LE)) {
            extendedAttributes = true;
            setExtendedLength = true;
            leOrDy = true;

            // An empty value keeps the previous length, which is 0 if none was read.
            String lengthStr = line.substring(OFFSET_LE);
            lengthStr = lengthStr.trim();
            if (lengthStr.length() > 0) {
              try {
                length = Integer.parseInt(lengthStr);
              } catch (NumberFormatException e) {
                throw new DDMModelInvalidInputException(Messages
                    .getString("Adabas2Field.InvalidLength")); //$NON-NLS-1$
              }
            }

          }

          // parse dynamic length
          if (compareLine.equals(Adabas2Field.TOKEN_DY)) {
            leOrDy = true;

            extendedAttributes = true;
            setExtendedLength = true;
            // Length 0 is what validateLength treats as dynamic.
            length = 0;
          }

          if (leOrDy) {
            // The stored line length adds DDMSource.LT, as the format option line does.
            setLineLengthLeDy(line.length() + DDMSource.LT);
          }

        }

        if (line.length() > offsetName) {

          String compareLine;
          try {
            // Unlike the LE= and DY check, this text is not trimmed, so OPTIONS= must start
            // exactly at the name column.
            compareLine = line.substring(offsetName);
          } catch (IndexOutOfBoundsException e) {
            throw new DDMModelInvalidInputException(Messages
                .getString("Adabas2Field.InvalidField")); //$NON-NLS-1$
          }

          // parse format option
          if (compareLine.startsWith(Adabas2Field.TOKEN_FORMAT_OPTION)) {
            extendedAttributes = true;

            try {
              setLineLengthFormatOption(line.length() + DDMSource.LT);
              // Text other than exactly LA or LB becomes FORMAT_OPTION_NONE.
              setFormatOption(parseFormatOption(line.substring(OFFSET_FORMAT_OPTION).trim()));
            } catch (IndexOutOfBoundsException e) {
              throw new DDMModelInvalidInputException(Messages
                  .getString("Adabas2Field.InvalidField")); //$NON-NLS-1$
            }

          }
        }

      } while (extendedAttributes); // repeat if we found an extended
      // attribute

      if (setExtendedLength) {
        // Applied after the loop so that an OPTIONS= line following the LE= line, in the order
        // toSource writes them, is already in effect when setLength validates; an invalid value
        // throws here.
        setLength(length);
      }

      // check if self defined *-comment in DDM
      // get previous line
      line = ddmSource.getPreviousLine();
      if (subSuperDescriptors) {
        boolean different = false;
        // check if lines are different = self defined commentary
        do {
          // save line counter
          int lineIndex = ddmSource.getCurrentDDMLine();

          // A *-comment line is pushed as self-defined unless its text from the name column equals
          // the source of the last parsed sub-/superdescriptor. With no descriptors, or a line
          // that ends before the name column, it is always pushed.
          if (line.length() > offsetType && line.charAt(offsetType) == '*') {
            // check if self defined (different lines)
            int index = getSubSuperDescriptors().size() - 1;
            if (index >= 0 && line.length() > offsetName) {
              different =
                  !((SubSuperDescriptor) getSubSuperDescriptors().get(index)).toSource().equals(
                      line.substring(offsetName).trim());
            } else {
              different = true;
            }
            if (different) {
              ddmSource.pushSubSuperCommentLine(line);
            }
          }

          // get next line
          line = ddmSource.getLine(false);
          // stop at the first line that is no *-comment
          if (line.length() <= offsetType || line.charAt(offsetType) != '*') {
            // restore previous line counter
            ddmSource.setCurrentDDMLine(lineIndex);
            // The line counter goes back to where it stood before the non-comment line was read,
            // so that line is left for the next field.
            break;
          }

        } while (true);

      }

      parsed = true;

    } else {
      // Comment lines pushed during an earlier parse are handed out one at a time, and each is
      // parsed as a field of its own.
      line = ddmSource.popSubSuperCommentLine();
      // parse self defined field attribute
      parsed = parseBaseAttributes(ddmSource, line);
    }

    return parsed;
  }

  /**
   * Maps the text of an OPTIONS= line to a format option.
   * 
   * @param s option text
   * @return the format option, FORMAT_OPTION_NONE if unknown
   */
  private FormatOption parseFormatOption(String s) {
    // Matching is exact and case-sensitive, so the caller must trim the text first.
    FormatOption fo = FormatOption.FORMAT_OPTION_NONE;

    if (s.compareTo("LA") == 0) { //$NON-NLS-1$
      fo = FormatOption.FORMAT_OPTION_LA;
    }

    if (s.compareTo("LB") == 0) { //$NON-NLS-1$
      fo = FormatOption.FORMAT_OPTION_LB;
    }

    return fo;
  }

  private boolean isExtendedAttribute(DDMSource ddmSource, String line) {
    boolean extendedAttribute = false;

    int offsetName = ddmSource.getColumn(DDMSource.DDMColumn.NAME.ordinal());

    // Lines that end at or before the name column are never attributes.
    if (line.length() > offsetName) {

      String compareLine = line.substring(offsetName).trim();

      // Tokens are tested on the trimmed text after the name column. DY must be the whole text,
      // the others are prefixes, and the SOURCE FIELD(S) marker may appear anywhere in it.
      extendedAttribute =
          (compareLine.startsWith("HD=") || compareLine.startsWith("EM=") //$NON-NLS-1$ //$NON-NLS-2$
              || compareLine.contains("- SOURCE FIELD(S) -")//$NON-NLS-1$
              || compareLine.startsWith(TOKEN_LE) || compareLine.equals(TOKEN_DY) || compareLine
              .startsWith(TOKEN_FORMAT_OPTION));

    }

    return extendedAttribute;
  }




}
