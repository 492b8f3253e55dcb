/*
 * Models one Natural stack entry, classified as data, formatted data or command. It provides that
 * kind's label and image and lazily parses the raw string into child items for the tree. Entries
 * form a doubly linked chain built by NaturalDebugNaturalStack. equals compares the raw string and
 * the kind, then checks neighbours along the chain so that identical entries at different
 * positions can be told apart between snapshots. hashCode uses only the string and the kind, so
 * entries that are equal always share a hash.
 */
package com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgNatStack;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Image;

public class NaturalDebugNaturalStackEntry {
	private static final String STR_DATA = "Data";
	private static final String STR_DATA_FORMATTED = "Formatted data";
	private static final String STR_COMMAND = "Command";
	private static final String STR_STACK_ENTRY = "Stack entry";
	private enum ENaturalStackEntryType {
		_NONE,
		DATA,
		DATA_FORMATTED,
		COMMAND
	}
	private IPalTypeDbgNatStack palNatStackEntry;
	private ArrayList<NaturalDebugNaturalStackEntryItem> data = null; 
	private byte inputDelimiter;
	private INaturalThread.ENdvType ndvType;
	/**
	 * Stays _NONE when the PAL entry reports none of the three kinds. The label is then "Stack
	 * entry", there is no image and there are no children.
	 */
	private ENaturalStackEntryType entryType = ENaturalStackEntryType._NONE;
	private NaturalDebugNaturalStackEntry next = null;
	private NaturalDebugNaturalStackEntry prev = null;
	/**
	 * Size of the snapshot this entry belongs to. Past half of it, a mismatch while walking
	 * neighbours no longer fails equality.
	 */
	private int numEntries = 0;
	/**
	 * Cached result of toString.
	 */
	private String outString = null;
	private boolean top;
	

	public NaturalDebugNaturalStackEntry(IPalTypeDbgNatStack palNatStackEntry, boolean top, byte inputDelimiter, INaturalThread.ENdvType ndvType, 
	                                     NaturalDebugNaturalStackEntry prev, NaturalDebugNaturalStackEntry next, int numEntries) {
		this.top = top;
		this.palNatStackEntry = palNatStackEntry;
		this.inputDelimiter = inputDelimiter;
		this.ndvType = ndvType;
		// The checks run in order, so an entry reporting several kinds takes the first one
		// matched.
		if (palNatStackEntry.isData()) {
			entryType = ENaturalStackEntryType.DATA;
		} else if (palNatStackEntry.isDataFormatted()) {
			entryType = ENaturalStackEntryType.DATA_FORMATTED;
		} else if (palNatStackEntry.isCommand()) {
			entryType = ENaturalStackEntryType.COMMAND;
		}
		this.prev = prev;
		this.next = next;
		this.numEntries = numEntries;
	}

	public boolean isTop() {
		return top;
	}

	public void setNext(NaturalDebugNaturalStackEntry next) {
		this.next = next;
	}
	
	public String getLabel() {
 		switch (entryType) {
		    case DATA:
  			    return STR_DATA;
		    case DATA_FORMATTED:
			    return STR_DATA_FORMATTED;
 		    case COMMAND:
			    return STR_COMMAND;
		    default:
		    	return STR_STACK_ENTRY;
		}
	}
	
	public Image getImage() {
		switch (entryType) {
		    case DATA:
    		    return NaturalCommonPlugin.getDefault().getImageRegistry().get("NATSTACK_DATA");
		    case DATA_FORMATTED:
			    return NaturalCommonPlugin.getDefault().getImageRegistry().get("NATSTACK_DATA_FORMATTED");
 		    case COMMAND:
			    return NaturalCommonPlugin.getDefault().getImageRegistry().get("NATSTACK_COMMAND");
		    default:
			    return null;
		}
	}	

	/**
	 * Parses once and caches the list. Each later call returns a new array holding the same item
	 * objects.
	 */
	public NaturalDebugNaturalStackEntryItem[] getDataEntries() {
		if (data == null) {
			data = new ArrayList<NaturalDebugNaturalStackEntryItem>();
			String entry = palNatStackEntry.getStackEntry();
			byte[] delimiterByteArray = new byte[1];
			delimiterByteArray[0] = inputDelimiter;
			// The delimiter byte is turned into a one-character String using the platform default
			// charset.
			String delimiter = new String(delimiterByteArray);
			if (palNatStackEntry.isData()) {
				// Pattern.quote makes the delimiter match literally even if it is a regex
				// metacharacter. split drops trailing empty fields but keeps leading ones: with
				// ';', "A;B;;" gives A and B, while ";A" gives "" and A.
				String[] fields = entry.split(Pattern.quote(delimiter));
				for (String dataEntry : fields) {
					data.add(new NaturalDebugNaturalStackEntryDataItem(dataEntry,this));
				}
			} else if (palNatStackEntry.isDataFormatted()) {
				// Formatted data: each field is a decimal length, a NUL character and the field data
				int currentIndex = 0;
				// Worked example: "3\0abc2\0xy". The length "3" moves the index to 2, "abc" is
				// read and the index becomes 5. Then "2" moves it to 7, "xy" is read and the index
				// reaches 9, which ends the loop.
				while (currentIndex < entry.length()) {
					String lengthStr = entry.substring(currentIndex);
					// Looks for the character with code 0 that ends the length digits.
					int eosIndex = lengthStr.indexOf(0);
					if (eosIndex < 0) {
						break;
					}
					int fieldLength;
					lengthStr = lengthStr.substring(0,eosIndex);
					try {
						fieldLength = Integer.parseInt(lengthStr);
						currentIndex+=lengthStr.length();
						currentIndex++;
					} catch (NumberFormatException e) {
						// Text that does not parse as a length gives 0, which stops the scan
						// below.
						fieldLength = 0; 
					}
					if (fieldLength <= 0) {
						break;
					}
					// If the declared length runs past the end of the string, that field is not
					// added.
					if ((currentIndex + fieldLength) <= entry.length()) {
						String field = entry.substring(currentIndex,currentIndex + fieldLength);
						currentIndex+=fieldLength;
						data.add(new NaturalDebugNaturalStackEntryDataItem(field,this));
					}
				}
			} else if (palNatStackEntry.isCommand()) {
				String[] dataFields = null;
				dataFields = entry.split(Pattern.quote(delimiter));
				// The part before the first delimiter becomes the command item. Everything after
				// it stays unsplit as a command data item, which splits it itself: "CMD;a;b" gives
				// "CMD" plus "a;b". With "CMD;", split returns only "CMD", so no data item is
				// made.
				data.add(new NaturalDebugNaturalStackEntryCommandItem(dataFields[0],this));
				if (dataFields.length > 1) {
					String dataString = entry.substring(dataFields[0].length() + 1);
					data.add(new NaturalDebugNaturalStackEntryCommandDataItem(dataString,this,inputDelimiter));
				}
			}
		}
		return data.toArray(new NaturalDebugNaturalStackEntryItem[0]);
	}

	/**
	 * Uses only the raw string and the kind. equals needs both to match, so hashes stay consistent
	 * with it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((palNatStackEntry == null)?0:palNatStackEntry.getStackEntry().hashCode());
		result = prime * result + entryType.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NaturalDebugNaturalStackEntry other = (NaturalDebugNaturalStackEntry)obj;
		if (!equalsData(other)) {
			return false;
		}
		// A head entry is checked forwards and a tail entry backwards. A middle entry matches if
		// either direction agrees.
		if (prev == null) {
			if (!equalsNextEntry(other,1)) {
				return false;
			}
		} else if (next == null) {
			if (!equalsPrevEntry(other,1)) {
				return false;
			}
		} else if (!equalsPrevEntry(other,1) && !equalsNextEntry(other,1)) {
			return false;
		}
		return true;
	}

	/**
	 * Compares raw strings (two nulls count as equal) and then the kinds. Neighbours are not
	 * considered.
	 */
	private boolean equalsData(NaturalDebugNaturalStackEntry other) {
		if (palNatStackEntry == null) {
			if (other.palNatStackEntry != null) {
				return false;
			}
			return true;
		}
		if (palNatStackEntry.getStackEntry() == null) {
			if (other.palNatStackEntry.getStackEntry() != null) {
				return false;
			}
		} else if (!palNatStackEntry.getStackEntry().equals(other.palNatStackEntry.getStackEntry())) {
			return false;
		}
		if (entryType != other.entryType) {
			return false;
		}
		return true;
	}

	/**
	 * Walks both prev chains together. When this chain reaches its start, the result is true if
	 * both entries have a next, or neither does. When only the other chain ends, that is accepted
	 * only after at least one step. A differing neighbour is tolerated once numEntry exceeds half
	 * the count: with 6 entries, step 4 gives true and step 3 gives false.
	 */
	private boolean equalsPrevEntry(NaturalDebugNaturalStackEntry other, int numEntry) {
		if (prev == null) {
			if ((next != null) && (other.next != null)) {
				return true;
			} else if ((next == null) && (other.next == null)) {
				return true;
			} else {
				return false;
			}
		}
		if (other.prev == null) {
			if ((numEntry > 1) && (next != null) && (other.next != null)) {
				return true;
			} else if ((next == null) && (other.next == null)) {
				return true;
			} else {
				return false;
			}
		}
		if (!prev.equalsData(other.prev)) {
			if (numEntry > (numEntries / 2)) {
				return true;
			} else {
				return false;
			}
		}
		if (!prev.equalsPrevEntry(other.prev,numEntry + 1)) {
			return false;
		}				
		return true;
	}

	/**
	 * Mirror of equalsPrevEntry that walks the next chains, with the roles of prev and next
	 * swapped.
	 */
	private boolean equalsNextEntry(NaturalDebugNaturalStackEntry other, int numEntry) {
		if (next == null) {
			if ((prev != null) && (other.prev != null)) {
				return true;
			} else if ((prev == null) && (other.prev == null)) {
				return true;
			} else {
				return false;
			}
		}
		if (other.next == null) {
			if ((numEntry > 1) && (prev != null) && (other.prev != null)) {
				return true;
			} else if ((prev == null) && (other.prev == null)) {
				return true;
			} else {
				return false;
			}
		}
		if (!next.equalsData(other.next)) {
			if (numEntry > (numEntries / 2)) {
				return true;
			} else {
				return false;
			}
		}
		if (!next.equalsNextEntry(other.next,numEntry + 1)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Formatted data is shown as each field's length followed by its text, without the NUL:
		// "abc" and "xy" give "3abc2xy". Other kinds show the raw string.
		if (outString == null) {
			switch (entryType) {
			    case DATA_FORMATTED:
			    	StringBuffer buffer = new StringBuffer();
					NaturalDebugNaturalStackEntryItem dataEntries[] = getDataEntries();
					for (NaturalDebugNaturalStackEntryItem item: dataEntries) {
						buffer.append(item.getData().length());
						buffer.append(item.getData());
					}
					outString = buffer.toString();
					break;
				default:
					outString = palNatStackEntry.getStackEntry();
					break;
			}
		}
		return outString;
	}
}
