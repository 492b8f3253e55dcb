package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.misc.FileAccess;

import java.util.Arrays;

/**
 * Parses one command line into the parse code in m_cpcb.var.pcode, which holds at most 272 bytes
 * and is ended by byte 255. failure() stores the number of the failing token in m_cpcb.offset.
 */
public class CPccCp extends CPccCpBase {
	protected short m_cpx;
	public CPCB m_cpcb = new CPCB();
	public short lastError;
	public char[] m_errMsg = new char[1024];

	public CPccCp() {
		CPcbnorm();
	}

	/**
	 * @param siParseCondition
	 *            the m_cpx before parse
	 * @param bFrom
	 *            m_cpcb.fromCP before parse
	 */
	CPccCp(short siParseCondition, boolean bFrom) {
		CPcbnorm();
		// m_cpx holds the parse condition bits. cp_parse requires the upper nibble of each verb
		// attribute to share a bit with it, and '#' assignments need bit 0x20.
		m_cpx = siParseCondition;
		m_cpcb.fromCP = bFrom;
	}

	/*
	 * cp_pnext reads the next token and then processes it with cp_pcurr
	 */
	private int cp_pnext(int type, int error, int table)
	{
		/*
		 * get a token
		 */
		short cp_rc = cp_token(m_cpcb.var);

		/*
		 * if token return code is not 0 then return token return code
		 */
		if (cp_rc != 0) {
			// A tokenizer error (10031 on an unclosed quote) is returned as it is, not as the
			// caller's error code.
			return (cp_rc);
		/*
		 * if token return code is 0 then call cp_pcurr to process the token
		 */
		} else {
			return (cp_pcurr(type, error, table));
		}
	}

	/*
	 * cp_pcurr determines what to do with the current token
	 */
	private int cp_pcurr(int type, int error, int table) {
		boolean isTag91 = true;
		int cp_rc = 0;
		short token_int = 0;

		while (isTag91) {
			switch (type) {
				/*
				 * any other type is tried again
				 */
				default:
					continue;

				/*
				 * keyword: check for the '#' and '+' prefixes and look the
				 * token up in the tables 18 and 17, then process it according
				 * to the table it was asked for
				 */
				case 8: {

					/*
					 * if the current token is a delimiter then return 10312
					 */
					if (m_cpcb.var.toktyp == 15) {
						return 10312;
					}

					// tag93 clears this again once a further token follows, for tables other than
					// 9, 10 and 11.
					first_token = 1;
					if (m_cpcb.var.toktyp == 14) {

						/*
						 * if token has the prefix # as in "#log"
						 */
						if (m_cpcb.var.tokbuf[0] == (byte) '#') {
							// Prefixed words are processed as types 20 and 19, which look the word
							// up in table 20 or 19.
							int our_type = 20;
							cp_rc = tag93(our_type, error, table);
							if (cp_rc != 0 || m_cpcb.var.toktyp == 15) {
								return (cp_rc);
							}
							continue;
						} else if (m_cpcb.var.tokbuf[0] == (byte) '+') {
							/*
							 * if token has the prefix + as in "+log"
							 */
							int our_type = 19;
							cp_rc = tag93(our_type, error, table);
							if (cp_rc != 0 || m_cpcb.var.toktyp == 15) {
								return (cp_rc);
							}
							continue;
						} else if (first_token != 0
								|| m_cpcb.command != 0) {

							/*
							 * look the current token up in table 18
							 */
							cp_rc = cp_table(m_cpcb, 18);
						}

						/*
						 * if the current token was found then process it
						 */
						if (cp_rc == 0) {
							int our_type = 18;
							cp_rc = tag93(our_type, error, table);
							if (cp_rc != 0 || m_cpcb.var.toktyp == 15) {
								return (cp_rc);
							}
							continue;
						}

						/*
						 * look the current token up in table 17
						 */
						cp_rc = cp_table(m_cpcb, 17);

						/*
						 * if the current token was found then process it
						 */
						if (cp_rc == 0) {
							int our_type = 17;
							cp_rc = tag93(our_type, error, table);
							if (cp_rc != 0 || m_cpcb.var.toktyp == 15) {
								return (cp_rc);
							}
							continue;
						}

						isTag91 = false;
					}

					int our_type;
					switch (table) {

						/*
						 * if table referenced is one of the tables 9, 10 or 11
						 */
						case 9:
						case 10:
						case 11:

							/*
							 * verify that the current token is the first one
							 */
							if (first_token == 0) {
								return 10311;
							}

							/*
							 * set the type of the current token equal to the
							 * table that it references
							 */
							our_type = table;
							// Forcing the keyword type lets the type check in cases 9 to 11 pass.
							m_cpcb.var.toktyp = 14;
							break;

						/*
						 * if the table is any other one
						 */
						default:

							/*
							 * set the type of the current token to INFO
							 */
							our_type = m_cpcb.var.toktyp = 13;
							// Forcing the quoted string type makes case 13 write any token as a
							// string, including a keyword.
							break;
					}

					cp_rc = tag93(our_type, error, table);
					if (cp_rc != 0 || m_cpcb.var.toktyp == 15) {
						return (cp_rc);
					}
					continue;
				}

				/*
				 * positional parameter
				 */
				case 9:

					/*
					 * verify that the current token is a keyword. If it is not
					 * then return the error code
					 */
					if (m_cpcb.var.toktyp != 14) {
						return (error);
					}

					/*
					 * convert the token to a position number
					 */
					IPCCLIB pcclib = FileAccess.getInstance().get(
							Thread.currentThread().getId());

					// cx_atopos turns the token text into a position number, which is written as
					// two bytes after the type byte 9.
					token_int = pcclib
							.cx_atopos(m_cpcb.var.tokbuf);

					/*
					 * write the positional type
					 */
					cp_rc = cp_pcbyt(m_cpcb, 9);
					if (cp_rc != 0) {
						return (error);
					}

					cp_rc = cp_pcint(m_cpcb, token_int);
					
					return cp_rc;

				case 10:

				case 11:
					/*
					 * verify the token is a keyword
					 */
					if (m_cpcb.var.toktyp != 14) {
						return (error);
					}

					/* table lookup */
					cp_rc = cp_table(m_cpcb, table);

					if (cp_rc != 0) {
						return (error);
					}

					/* write table type to parse code */
					cp_rc = cp_pcbyt(m_cpcb, table);

					if (cp_rc != 0) {
						return (error);
					}

					/* write token value */
					return (cp_pcbyt(m_cpcb, m_cpcb.var.ent));

				/*
				 * quoted string
				 */
				case 13:

					/*
					 * if the current token is not a quoted string, return the
					 * error code
					 */
					if (m_cpcb.var.toktyp != 13) {
						return (error);
					}

					/*
					 * add token type
					 */
					cp_rc = cp_pcbyt(m_cpcb, 13);

					// The string block is toklen + 1 bytes, so the terminating zero is kept. "abc"
					// is written as 13, 'a', 'b', 'c', 0, and next() relies on that zero to find
					// the last two characters.
					if (cp_rc != 0) {
						return (error);
					}

					/*
					 * add string
					 */
					return (cp_pcblk(m_cpcb, m_cpcb.var.tokbuf,
							m_cpcb.var.toklen + 1, false));

				/*
				 * keyword parameter of the given table
				 */
				case 14:

					/*
					 * verify token type
					 */
					if (m_cpcb.var.toktyp != 14) {
						return (error);
					}

					/* table lookup */
					cp_rc = cp_table(m_cpcb, table);
					if (cp_rc != 0) {
						return (error);
					}

					/* write table type */
					cp_rc = cp_pcbyt(m_cpcb, table);
					if (cp_rc != 0) {
						return (error);
					}

					/* write token value */
					if (table == 252) {
						// Entries of table 252 take two bytes, entries of all other tables take
						// one.
						return (cp_pcint(m_cpcb, m_cpcb.var.ent));
					} else {
						return (cp_pcbyt(m_cpcb, m_cpcb.var.ent));
					}

				/*
				 * if the entire command has been read (there is no more input)
				 */
				case 15:
					/*
					 * verify that the current token is a delimiter, if not
					 * return the error
					 */
					if (m_cpcb.var.toktyp != 15) {
						return (error);
					}

					/*
					 * nothing needs to be written to the parse code array
					 */
					return (0);

				// A table word is written as four bytes: 8, the requested table, the table it was
				// found in, and its entry.
				case 17:

				case 18:

					/* write info id */
					cp_rc = cp_pcbyt(m_cpcb, 8);
					if (cp_rc != 0) {
						return (error);
					}

					/* write original type to handle verb case right */
					cp_rc = cp_pcbyt(m_cpcb, table);
					if (cp_rc != 0) {
						return (error);
					}

					/* write our type */
					cp_rc = cp_pcbyt(m_cpcb, type);
					if (cp_rc != 0) {
						return (error);
					}

					/* write entry property */
					return (cp_pcbyt(m_cpcb, m_cpcb.var.ent));

				/*
				 * token with the prefix '+' or '#'
				 */
				case 19:

				// A prefixed word is written as 8, the requested table, then the table id and
				// entry found in table 19 or 20.
				case 20:

					/* write info id */
					cp_rc = cp_pcbyt(m_cpcb, 8);
					if (cp_rc != 0) {
						return (error);
					}

					/* write original type to handle verb case right */
					cp_rc = cp_pcbyt(m_cpcb, table);
					if (cp_rc != 0) {
						return (error);
					}

					/* table lookup for secondary token type */
					cp_rc = cp_table(m_cpcb, type);
					if (cp_rc != 0) {
						return (error);
					}

					/* write secondary token type */
					cp_rc = cp_pcbyt(m_cpcb, m_cpcb.var.toktyp);
					if (cp_rc != 0) {
						return (error);
					}

					/* write entry property */
					return (cp_pcbyt(m_cpcb, m_cpcb.var.ent));
			}
		}

		return cp_rc;
	}

	/**
	 * Processes the current token as our_type, then reads the next one. It returns 0 at the end of
	 * the command. For tables 9, 10 and 11 any further token is 10311, since those take a single
	 * token. A read error is reported as the caller's error code.
	 */
	private int tag93(int our_type, int error, int table) {
		int cp_rc = cp_pcurr(our_type, error, table);
		if (cp_rc != 0) {
			return cp_rc;
		}

		cp_rc = cp_token(m_cpcb.var);
		if (cp_rc != 0) {
			return error;
		}

		if (m_cpcb.var.toktyp == 15) {
			return 0;
		}

		/*
		 * if the table is not 9, 10 or 11 then set the first token flag to
		 * false
		 */
		if (table == 9 || table == 10
				|| table == 11) {
			return 10311;
		} else {
			first_token = 0;
		}

		return 0;
	}

	private short length = 0;

	private int our_bufOffset;

	/*
	 * our_char is the character currently being considered.
	 */
	byte our_char;

	/**
	 * The read position in our_next persists between cp_token calls. The input array is taken from
	 * cptok.next only while this is 0.
	 */
	private int our_nextOffset = 0;

	private byte[] our_buf;

	private byte[] our_next;

	/*
	 * cp_token breaks the command into tokens or strings
	 */
	private short cp_token(CPVAR cptok) {

		/*
		 * type is the current type of the token (delimiter, keyword or quoted
		 * string)
		 */
		short mode = 15;

		/*
		 * quote is the quote that closes the current string
		 */
		byte quote = 0;

		/*
		 * initialize length of the token to 0
		 */
		length = 0;

		/*
		 * position of the next character in the token buffer
		 */
		our_bufOffset = 0;

		/*
		 * the input is taken from the next pointer in the token structure
		 * when reading starts at its beginning
		 */
		if (our_nextOffset == 0) {
			our_next = cptok.next;
		}

		/*
		 * the token is written to the token buffer
		 */
		our_buf = cptok.tokbuf;

		/*
		 * increase the token counter by one
		 */
		cptok.toknum++;
		// Modes are 15 between tokens, 14 inside a keyword and 13 inside a quoted string. Each
		// pass advances one byte, except on return.
		while (true) {
			our_char = our_next[our_nextOffset];
			switch (our_char) {
			case '\000':
			case '\012':
				/*
				 * end of the command
				 */
				if (mode == 13) {
					return 10031; // quote mismatch
				}
				// The position stays on the terminator, so every later call ends here too and
				// returns a delimiter. toknum is restored so that an empty read is not counted.
				if (mode == 15) {
					cptok.toknum--;
				}

				done2(cptok, mode);
				return 0;
			case '/':
				/*
				 * symbol being moved through is a /
				 */
				if (mode != 15) {
					push_char();
				} else {
					if (our_next[our_nextOffset + 1] == '*') {
						cptok.toknum--;
						done2(cptok, mode);
						return 0;
					} else {
						push_char();
					}
				}
				break;
			case -46:
			case -45:
			case -44:
			case -43:
			case '"':
			case '\'':
				/*
				 * symbol being moved through is a quote: it opens a quoted
				 * string
				 */
				if (mode == 15) {
					// The opening quote is not stored in the token.
					mode = 13;
					quote = our_char;
					// the quotes 0xD2 and 0xD4 are closed by 0xD3 and 0xD5
					if (quote == (byte) 210) {
						quote = -45;
					}
					if (quote == (byte) 212) {
						quote = -43;
					}
					break;
				}

				/*
				 * the matching quote closes the quoted string
				 */
				if (mode == 13 && quote == our_char) {
					/*
					 * close the token
					 */
					done();

					// done() moved past the closing quote, so the quote is not stored and the next
					// call starts after it.
					done2(cptok, mode);
					return 0;
				}
				push_char();
				break;

			case ' ':

				/*
				 * symbol being moved through is a blank
				 */
				if (mode == 15) {

					/*
					 * don't do a thing
					 */
					break;
				} else if (mode == 13) {
					/*
					 * add symbol to token
					 */
					push_char();
					break;
				} else {
					/*
					 * close the token
					 */
					done();

					// done() skipped the blank that ends the keyword, so the next call starts
					// after it.
					done2(cptok, mode);
					return 0;
				}
			default:
				/*
				 * any other symbol starts or continues a keyword
				 */
				if (mode == 15) {
					mode = 14;
				}
				push_char();
				break;
			}
			our_nextOffset++;

		}

	}

	/*
	 * adds a character to the text buffer, increases the character count and
	 * moves the end of token position forward by one:
	 */
	private void push_char() {

		// length becomes toklen; the zero written by done2 is not counted.
		length++;
		our_buf[our_bufOffset] = our_char;
		our_bufOffset++;

	}

	/*
	 * moves the input position past the current character
	 */
	private void done() {
		our_nextOffset++;
	}

	/*
	 * terminates the token with a zero and stores its length and type
	 */
	private void done2(CPVAR cptok, short mode) {
		// The zero after the last character marks the token end for cp_table and the string
		// comparisons.
		our_buf[our_bufOffset] = 0;

		cptok.next = our_next;
		cptok.toklen = length;
		cptok.toktyp = mode;
	}

	/**
	 * Fill the CPCB structure with the addresses of its own buffers. Please
	 * note that this does not modify CPCB.var.next.
	 */
	private void CPcbnorm() {
		// These fields refer to the same arrays as the CPCB's own buffers, so a write through
		// either name reaches the same bytes.
		m_cpcb.pinput = m_cpcb.input;
		m_cpcb.pcode = m_cpcb.code;
		m_cpcb.var.tokbuf = m_cpcb.varbuf;
		m_cpcb.codptr0 = null;
		m_cpcb.codptr1 = m_cpcb.codbuf;
		m_cpcb.codptr2 = m_cpcb.codbuf;
	}

	private short com_num = 0;

	/**
	 * Function that uses to fill CP parsing structure. The user buffer uses as
	 * input
	 * 
	 * @return int - 0 for success, or error code otherwise
	 */
	int cp_parse(String szInput) {
		int error = 0;

		/*
		 * command verb of the string
		 */
		short command;

		/*
		 * type of the keyword parsed earlier
		 */
		short keytype;

		if (szInput != null) {
			/*
			 * set the input array to the string
			 */
			short work1 = (short) szInput.length();

			if (szInput.length() >= 192) {
				m_cpcb.pinput = Arrays.copyOf(szInput.getBytes(), szInput.getBytes().length + 1);
			} else {
				System.arraycopy(szInput.getBytes(), 0, m_cpcb.pinput, 0,
						szInput.getBytes().length);
				m_cpcb.pinput[szInput.getBytes().length] = 0;
			}
		}

		/*
		 * go from string to array
		 */
		m_cpcb.var.next = m_cpcb.pinput;
		our_nextOffset = 0;

		/*
		 * set var.pcode from the address it was initialised to as part of
		 * CPcbnorm
		 */
		m_cpcb.var.pcode = m_cpcb.pcode;

		/*
		 * set var.toknum and var.pclen to 0
		 */
		m_cpcb.var.toknum = 0;
		m_cpcb.var.pclen = 0;

		command = keytype = 0;
		// com_num counts the verbs read in this command; 1 marks the first.
		com_num = 0;
		error = 0;

		/*
		 * The first character is an asterisk ("*") treat the rest of the string
		 * as a comment anyway.
		 */
		if (m_cpcb.var.next[0] == '*') {
			// A line starting with '*' is a comment. Nothing is written, and offset becomes the
			// parse code length, which is 0 here.
			done(error);
			return error;
		}

		/*
		 * infinite loop, will continue looping until encounters return
		 */
		while (true) {

			/*
			 * add one to the command number count
			 */
			com_num++;

			/*
			 * reads the command from the input, breaks up string into tokens
			 * in the process
			 */
			error = cp_pnext(14, 10000, 16);
			// cp_pnext(14, 10000, 16) returns 10000 when the token is not a keyword or not in
			// table 16. command takes ent even then.
			m_cpcb.command = m_cpcb.var.ent;

			if (error == 10000) {
				// Reaching the end after a verb is accepted, except for commands 136, 137 and 152,
				// which give 10116.
				if (m_cpcb.var.toktyp == 15) {
					switch (command) {
					case 136:
					case 137:
					case 152:
						error = 10116;
						failure(error);
						return error;
					default:
						error = 0;
						end_command(error);
						return error;
					}
				}

				if (m_cpcb.var.toktyp == 14) {
				}
				// An unknown word after the first verb becomes 10117; on the first verb it stays
				// 10000.
				if (error == 10000 && com_num > 1) {
					/*
					 * the command just parsed was not found in the table
					 */
					error = 10117;
				}
			}
			if (error != 0) {
				failure(error);
				return error;
			}

			/*
			 * type field of the attribute
			 */
			short work1 = (short) (m_cpcb.var.att & 0xf0);

			/*
			 * if com_num == 1 then this must be beginning of the string
			 */
			if (com_num == 1) {
				command = m_cpcb.var.ent;
				if (command == 2 || command == 46) {
					if (m_cpx == 19) {
						error_10118(error);
						return error;
					}
				} else if (command != 43) {
					/*
					 * if attributes do not match parse conditions then show
					 * the errors code -> not the right type of command fed to
					 * command line
					 */
					if ((work1 & m_cpx) == 0) {
						error = 10118;
						failure(error);
						return error;
					}
				}
			}
			/*
			 * else if com_num > 1 then this is beginning of second - nth item
			 */
			else {
				/*
				 * check the item against the keyword type parsed earlier
				 */
				switch (keytype) {
				case 1:

					/*
					 * verify that this part of the string is of type 0x40
					 */
					if ((work1 & 0x40) == 0) {
						error_10118(error);
						return error;
					}
					break;

				case 2:

					/*
					 * verify that this part of the string is of type 0x10
					 */
					if ((work1 & 0x10) == 0) {
						error_10118(error);
						return error;
					}
					break;

				case 4:

					if (m_cpcb.var.ent != 46) {
						error_10118(error);
						return error;
					}
					break;
				default:

					switch (command) {
					case 136:
					case 137:
					case 152:
						if ((m_cpcb.var.att & 0xf) == 11) {
							error_10118(error);
							return error;
						}
						break;
					default:
						break;
					}
					if ((work1 & m_cpx) == 0) {
						/*
						 * if the attribute type does not match the corresponding
						 * parse conditional type, then the parse code must not
						 * be accepted. Go to error.
						 */
						error = 10118;
						failure(error);
						return error;
					}
					break;
				}
			}

			/*
			 * get the next token
			 */
			error = cp_token(m_cpcb.var);
			// cp_token does not change ent, so the tests below still see the verb while tokbuf
			// holds the word after it.
			if (error != 0) {
				failure(error);
				return error;
			}

			/*
			 * if the current token is an assignment
			 */

			if (m_cpcb.var.ent == 43) {

				/*
				 * if the token is a delimiter, then return error
				 */
				if (m_cpcb.var.toktyp == 15) {
					error = 10312;
					failure(error);
					return error;
				}
				/*
				 * if token does not begin with '+', then it must be an
				 * assignment to a variable of some other kind
				 */
				if (m_cpcb.varbuf[0] != '+') {
					// '+' targets are handled below; every other target goes through set_loc_var.
					error = set_loc_var(error);
					done(error);
					return error;
				}
				/*
				 * if token does begin with '+', it is an assignment to a
				 * variable of table 19
				 */
				else {
					/*
					 * verify the variable name
					 */
					error = cp_pcurr(14, 10120, 19);
					if (error != 0) {
						failure(error);
						return error;
					}
					error = cp_pscr();
					if (error == -1) {
						// The parameter table is the low nibble of the attribute, and its error
						// code is 10100 plus that nibble. Nibble 9 gives table 9 and error 10109.
						work1 = (short) (m_cpcb.var.att & 0xf);
						error = cp_pnext(8, (work1 + 10100), work1);
					}
					end_command(error);
					return error;
				}
			}

			// For these verbs the loop goes on to read another verb, which again passes the class
			// checks.
			if (m_cpcb.var.ent == 139 || m_cpcb.var.ent == 46
					|| m_cpcb.var.ent == 151 || m_cpcb.var.ent == 154
					|| m_cpcb.var.ent == 155 || m_cpcb.var.ent == 156
					|| m_cpcb.var.ent == 157 || m_cpcb.var.ent == 158) {
				continue;
			}

			// The low nibble of the attribute picks the parameter handling. 7 and 11 continue with
			// another verb, 9 and 13 take parameters, 15 takes none, and any other value is 10119.
			switch (m_cpcb.var.att & 0xf) {

			case 7:
			case 11:
				continue;

			case 9:
			case 13:

				switch (m_cpcb.var.ent) {
				case 38:
				case 39:
					// Verbs 38 and 39 end the parse without writing any parse code.
					done(error);
					return 0;
				case 131:
				case 134: 
				case 150:
					// Verbs 131, 134 and 150 may stand without parameters.
					if (m_cpcb.var.toktyp == 15) {
						end_command(error);
						return error;
					}
					break;
				default:
					break;
				}

				switch (m_cpcb.var.ent) {
				case 38:
				case 39:
				case 41:
				case 42:
				case 135:
				case 147:
				case 148:
				case 165:
					/*
					 * these keys have no command verb: reset the command
					 */
					if (m_cpcb.var.ent == 42)
						m_cpcb.var.toknum--;
					m_cpcb.command = 0;
					break;
				}

				work1 = (short) (m_cpcb.var.att & 0xf);
				error = cp_pcurr(8,
						(10100 + work1), work1);

				// With 42 in parse code byte 1, more than 10 tokens is 10025.
				if (m_cpcb.var.pcode[1] == 42
						&& m_cpcb.var.toknum > 10) {
					error = 10025;
					failure(error);
					return error;
				}

				end_command(error);
				return error;

			case 15:

				// A class 15 verb takes no parameter: the next token must be the end, else 10311.
				error = cp_pcurr(15,
						10311,
						0);
				end_command(error);
				return error;
			default:
				error = 10119;
				failure(error);
				return error;
			} // Switch END

		} /* endfor */

	}

	private short first_token;

	/**
	 * A '#' target is looked up in table 20 and needs parse condition bit 0x20, else 10022. Any
	 * other target is tried in tables 18, 28 and 21, in that order.
	 */
	private int set_loc_var(int error) {
		if (m_cpcb.varbuf[0] != '#') {
			error = set_sys_var(error);
			return error;
		} else {
			/*
			 * verify the variable of table 20
			 */
			error = cp_pcurr(14,
					10120,
					20);
			if (error != 0) {
				failure(error);
				return error;
			}

			/*
			 * the assignment is only allowed with the parse condition 0x20
			 */
			if ((m_cpx & 0x20) == 0) {
				error = 10022;
				failure(error);
				return error;
			}

			return set_glo_var2(error);
		}

	}

	/**
	 * Writes the end marker 255 and records in offset the number of the token where parsing
	 * stopped.
	 */
	private void failure(int error) {
		/*
		 * write the end of the parse code
		 */
		cp_pcbyt(m_cpcb, 255);

		/*
		 * set the offset to the number of the token
		 */
		m_cpcb.offset = m_cpcb.var.toknum;
	}

	/**
	 * If writing the end byte overflows, 12060 is returned and passed to failure().
	 */
	private int end_command(int error) {
		/*
		 * write the end of the parse code if there was no error and the parse
		 * code is not empty
		 */
		if (error == 0 && m_cpcb.var.pclen != 0)
			error = cp_pcbyt(m_cpcb, 255);

		if (error != 0)
			failure(error);

		return error;
	}

	private void error_10118(int error) {
	}

	private int set_glo_var2(int error) {
		error = cp_pscr();
		if (error == -1) {
			int work1 = (short) (m_cpcb.var.att & 0xf);
			error = cp_pnext(8, (work1 + 10100),
					work1);
		}
		return end_command(error);
	}

	/**
	 * Each lookup that fails falls back to the next table: 18, then 28, then 21.
	 */
	private int set_sys_var(int error) {
		error = cp_pcurr(14,
				10120,
				18);
		if (error != 0) {
			error = set_key_var(error);
		}
		return error;
	}

	private int set_key_var(int error) {
		error = cp_pcurr(14,
				10120,
				28);
		if (error != 0) {
			error = set_pcf_var(error);
		}
		return error;
	}

	/*
	 * Sets the offset to the length of the parse code and clears the error
	 * message.
	 */
	private void done(int error) {
		/*
		 * set the offset to the length of the pcode array
		 */
		m_cpcb.offset = m_cpcb.var.pclen;
		/*
		 * if offset not equal to zero then clear the error message
		 */
		if (m_cpcb.offset != 0 || m_cpcb.fromCP)
			m_errMsg[0] = 0;
	}

	/****************************************************************************
	 * Function that parses an assignment to the screen: it writes the
	 * assignment code followed by three operands and expects the end of the
	 * command afterwards.
	 * 
	 * @return <B>0 if parse is successful</B> <br>
	 *         <B>the error code otherwise</B>
	 * 
	 ****************************************************************************/
	private int cp_pscr() {
		int error = 0;
		String tmp = new String ("*screen");
		byte[] cpsetscr = tmp.getBytes();

		/*
		 * read the next token
		 */
		error = cp_token(m_cpcb.var);

		if (error != 0) {
			return error;
		}

		System.arraycopy(cpsetscr, 0, m_cpcb.var.tokbuf, 0, cpsetscr.length);

		// if it is the parser from the Command line, we should not add
		// parameters to the buffer
		if (m_cpcb.fromCP == false) {
			return 10083;
		}
		/*
		 * create the assignment code
		 */
		error = cp_pcbyt(m_cpcb, 6);
		if (error != 0) {
			return error;
		}

		/*
		 * verify that the next three tokens are a variable ('+myvar' or
		 * '#myvar') or a positional value
		 */
		for (short i = 0; i < 3; i++) {
			// Each operand is tried as a '+' variable in table 19, then a '#' variable in table
			// 20, then a position. A failed table lookup writes nothing and falls through to the
			// position check, whose error is 10181.
			error = cp_token(m_cpcb.var);

			if (error != 0) {
				return error;
			}

			// Fewer than three operands is 10180.
			if (m_cpcb.var.toktyp == 15) {
				return 10180;
			}

			/*
			 * a token beginning with '+' is looked up in table 19
			 */
			if ((m_cpcb.var.tokbuf[0] == '+')
					&& (error = cp_pcurr(14,
							999, 19)) == 0) {
				continue;
			}

			/*
			 * a token beginning with '#' is looked up in table 20
			 */
			if ((m_cpcb.var.tokbuf[0] == '#')) {
				if ((error = cp_pcurr(14,
						999, 20)) == 0)
					continue;
			}
			if ((error = cp_pcurr(9,
					10181, 0)) != 0)
				return error;
		}

		/*
		 * the next token must be the end of the command
		 */
		error = cp_token(m_cpcb.var);
		// Anything after the third operand is 10084.
		if (error != 0) {
			return error;
		} else if (m_cpcb.var.toktyp == 15) {
			return 0;
		}

		else
			return 10084;

	}

	private int set_pcf_var(int error) {
		/*
		 * verify that the token is a member of table 21
		 */
		error = cp_pcurr(14,
				10120,
				21);

		if (error != 0) {
			failure(error);
			return error;
		}

		/*
		 * verify that the rest of the syntax is right
		 */
		error = cp_ppcf(com_num);

		if (error != 0) {
			failure(error);
		}

		error = end_command(error);
		return error;
	}

	/**
	 * Parses the operand after a table 21 word: a '+' or '#' variable, the word "natfile" from
	 * table 18, or a position. next() then reads the direction and type words.
	 */
	private int cp_ppcf(short com_num) {
		int error;
		String szCommand = "natfile", expected;

			/*
			 * verify that the next word is either a variable or a positional
			 * value
			 */
			error = cp_token(m_cpcb.var);

			if (error != 0) {
				return error;
			}

			if (m_cpcb.var.toktyp == 15) {
				return 10170;
			}

			// '#' variables are accepted only when fromCP is set; otherwise 10050.
			if (m_cpcb.var.tokbuf[0] == '#' && m_cpcb.fromCP == false) {
				return 10050;
			}

			if (m_cpcb.var.tokbuf[0] == '+') {
				error = cp_pcurr(14,
						999, 19);
				if (error == 0) {
					error = next(error);
					return error;
				}
			}

			if (m_cpcb.var.tokbuf[0] == '#') {
				error = cp_pcurr(14,
						999, 20);
				if (error == 0) {
					error = next(error);
					return error;
				}
			}

			// check the word natfile
			expected = new String(szCommand);
			String token = new String(m_cpcb.var.tokbuf, 0, m_cpcb.var.toklen).trim();
			if (expected.equals(token)) {
				error = cp_pcurr(14, 999,
						18);
				if (error == 0) {
					error = next(error);
					return error;
				}
			}

			/*
			 * otherwise the token must be a positional value
			 */
			error = cp_pcurr(9,
					10071, 0);

			if (error != 0) {
				return error;
			}
			error = next(error);
			return error;
	}

	private int next(int error) {
		short dr = 0;
		short ud = 0;
		/*
		 * verify that the next word is UPLOAD or DOWNLOAD
		 */
		error = cp_token(m_cpcb.var);

		if (error != 0) {
			return error;
		}

		if (m_cpcb.var.toktyp == 15) {
			return 10172;
		}

		error = cp_pcurr(14, 10172,
				21);
		if (error != 0) {
			return error;
		}

		/*
		 * get retrieve type of direction from the pcode bytearray
		 */
		m_cpcb.var.pclen--;
		// cp_pcurr wrote 21 and then the entry. Dropping the last byte and writing the entry over
		// the 21 leaves only the entry. For example ..., 21, 2 with pclen n+2 becomes ..., 2 with
		// pclen n+1.
		ud = m_cpcb.var.pcode[m_cpcb.var.pclen];
		m_cpcb.var.pcode[m_cpcb.var.pclen - 1] = (byte) ud;

		/*
		 * if ud is not upload or download then set error to parse failure
		 */
		if (ud != 1 && ud != 2) {
			// Only direction entries 1 and 2 are accepted; anything else is 10172.
			return 10172;
		}

		error = cp_token(m_cpcb.var);

		if (error != 0) {
			return error;
		}

		if (m_cpcb.var.toktyp == 15) {
			return 10174;
		}

		error = cp_pcurr(14, 10174,
				21);

		if (error != 0) {
			return error;
		}

		m_cpcb.var.pclen--;
		// This is the same collapse as for the direction, so only the type entry stays.
		dr = m_cpcb.var.pcode[m_cpcb.var.pclen];
		m_cpcb.var.pcode[m_cpcb.var.pclen - 1] = (byte) dr;

		// The type must be 3, 4 or 8, else 10174.
		if (dr != 3 && dr != 4 && dr != 8) {
			return 10174;
		}

		/*
		 * direction 1 only allows the transfer type 3
		 */
		if (ud == 1 && dr != 3) {
			return 10077;
		}

		error = cp_token(m_cpcb.var);

		if (error != 0) {
			return error;
		}

		// The trailing string may be left out; error is 0 here.
		if (m_cpcb.var.toktyp == 15) {
			return error;
		}

		error = cp_pcurr(8,
				10178,
				13);

		if (error != 0) {
			return error;
		}

		// toknum counts all tokens read in the line. When it equals the count of a complete
		// command, the line delimiter check is skipped. For the first command that count is 6, and
		// more than 7 tokens is 10182. Later commands add 4 to both counts, or 3 when parse code
		// byte 6 is not 13.
		if (com_num == 1) {
			if (m_cpcb.var.toknum == 6) {
				return error;
			} else if (m_cpcb.var.toknum > 7) {
				return 10182;
			}
		} else {
			if (m_cpcb.var.pcode[6] == 13) {
				if (m_cpcb.var.toknum == 10) {
					return error;
				} else if (m_cpcb.var.toknum > 11) {
					return 10182;
				}
			} else {
				if (m_cpcb.var.toknum == 9) {
					return error;
				} else if (m_cpcb.var.toknum > 10) {
					return 10182;
				}
			}
		}

		/*
		 * unless the transfer type is 8 the line delimiter must be given
		 */
		if (dr != 8) {

			// The string ends with its zero at pclen - 1, so its last two characters are at pclen
			// - 3 and pclen - 2. "x/b" is written as ..., 'x', '/', 'b', 0 and passes.
			byte[] slash_b = "/b".getBytes();
			byte[] slash_t = "/t".getBytes();

			// if the (line delimiter) command is not (/b OR /t) then error
			if ((m_cpcb.var.pcode[m_cpcb.var.pclen - 3] != slash_b[0] || m_cpcb.var.pcode[m_cpcb.var.pclen - 2] != slash_b[1])
					&& (m_cpcb.var.pcode[m_cpcb.var.pclen - 3] != slash_t[0] || m_cpcb.var.pcode[m_cpcb.var.pclen - 2] != slash_t[1])) {
				return 10179;
			}
		}
		return error;
	}

}
