/*
 * Reads fixed-width fields in sequence from a string, keeping a cursor index and a count of
 * remaining characters that each consuming method advances together. Lengths are clipped to what
 * remains, text is right-trimmed of blanks, numbers are parsed as decimal digits, and time fields
 * combine several parts into one number.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

public class StringReader {
	
	private String	content;
	private int		remaining;
	private int		index;
	private int		platform;
	
	public StringReader(String pContent) {
		content   = pContent;
		index     = 0;
		remaining = pContent.length();
	}

	public void skip(int pLength) {
		int num;
		num = Math.min(pLength,remaining);
		if(num > 0) {
			index     += num;
			remaining -= num;
		}
	}	
	
	public String read (int pLength) {
		String value;
		int num;

		value     = null;
		
		num = Math.min(pLength,remaining);
		if (num > 0) {
			int end = index + num;
			// Trailing blanks are dropped but the cursor still moves by the full width; for
			// example, "ab  " with length 4 yields "ab" and consumes 4 characters.
			while ((end > index) && (content.charAt(end - 1) == ' ')) {
				end--;
			}
			if (end > index) {
				value = content.substring(index,end);
			}
			index     += num;
			remaining -= num;
		}
		return (value != null ? value : String.valueOf(""));
	}

	public boolean readDelim(char pDelim) {
		boolean isdelim;
		
		isdelim = (remaining > 0 && content.charAt(index) == pDelim);
		if (isdelim) {
			index     += 1;
			remaining -= 1;
		}
		return (isdelim);
	}

	public char readChar() {
		char value;
		
		value = ' ';
		if(remaining > 0) {
			value     = content.charAt(index++);
			remaining -= 1;
		}
		return (value);
	}

	public int readInt(int pLength) {
		long value;

		value = readLong(pLength);
		if (value > (long)Integer.MAX_VALUE) {
			throw new NumberFormatException("Integer value out of range");
		}
		
		return((int) value);
	}

	public long readLong(int pLength) {
		long value;
		int num;
		int pos;
		int radix;
		int digit;
		
		value = 0;
		if(pLength > 0) {
			num   = Math.min(pLength,remaining);
			radix = 10;
			
			// Any non-digit raises a NumberFormatException that carries the whole field; "042"
			// gives 42, and a length of zero or less reads nothing and returns 0.
			for (pos = index; pos < index+num; pos++) {
				digit = Character.digit(content.charAt(pos),radix);
				if (digit < 0) {
					throw new NumberFormatException(content.substring(index,index+num));
				}
				value *= radix;
				value += digit;				
			}
			index     += num;
			remaining -= num;			
		}
		return (value);
	}

	public long readTime(int pLength) {
		long value;
		long praefix;
		int  num;
		int  pos;
		
		value = 0;
		if(pLength > 0) {
			// Three parts of up to two digits are combined base 60, skipping ':' after the first
			// two and '.' after the third if present; the rest adds single digits. For example,
			// "01:02:03.4" with length 10 gives ((1*60+2)*60+3)*10+4 = 37234.
			for(pos = 0; pos < 3; pos++) {
				value   *= 60;
				num      = Math.min(pLength,2);
				praefix  = readLong(num);
				value   += praefix;
				pLength -= num;
				if((pLength > 0) && (readDelim((pos < 2 ? ':' : '.')))) {
					pLength--;
				}
			}
			while (pLength-- > 0) {
				value = value * 10;
				praefix = readLong(1);
				value += praefix;
			}
		}
		return (value);
	}

	public int length() {
		return(remaining);
	}
	
	public String peek(int pOffset,int pLength) {
		String value;
		int    start;
		
		start = index + pOffset;
		value = content.substring(start,start+Math.min(pLength,remaining-pOffset));
		return(value);
	}		
		
	public void setPlatform(int pPlatform) {
		platform = pPlatform;
	}
	public int getPlatform() {
		return(platform);
	}
}
