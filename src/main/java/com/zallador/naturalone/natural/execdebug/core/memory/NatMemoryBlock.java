/*
 * Presents a debugger variable's current value as a read-only block of bytes for the workbench
 * memory views. getContent recomputes the bytes from the variable's value string on every query,
 * so length, end address and contents follow the latest value without any caching. Addresses only
 * frame the display: the base address is an arbitrary start, and every requested address is turned
 * into an offset into the encoded value. Writes are refused, and connections from views are only
 * recorded in a list.
 */
package com.zallador.naturalone.natural.execdebug.core.memory;

import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugElement;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * The memory of a Natural variable for the memory view: the bytes of its current value in the
 * code page of the server. A variable that was not found gives an empty block.
 */
public class NatMemoryBlock extends NatDebugElement implements IMemoryBlockExtension {

	private final String expression;
	private final Object context;
	private final NatDebugVariable variable;
	/**
	 * Replaced by setBaseAddress; all address arithmetic in this class is relative to it.
	 */
	private BigInteger baseAddress;
	/**
	 * Clients registered through connect; the list exists only so that getConnections can report
	 * them, and dispose clears it.
	 */
	private final List<Object> connections = new ArrayList<Object>();

	/**
	 * @param target the debug target
	 * @param expression the expression of the block
	 * @param context the element the block was asked for
	 * @param variable the variable of the expression, may be null
	 * @param baseAddress the address shown for the first byte
	 */
	public NatMemoryBlock(NatDebugTarget target, String expression, Object context, NatDebugVariable variable,
			int baseAddress) {
		super(target);
		this.expression = expression;
		this.context = context;
		this.variable = variable;
		// Widened to BigInteger so that the extension API's address arithmetic can work on it
		// directly.
		this.baseAddress = BigInteger.valueOf(baseAddress);
	}

	/**
	 * @return the bytes of the current value of the variable
	 */
	private byte[] getContent() throws DebugException {
		if (variable == null) {
			return new byte[0];
		}
		// The value string is encoded afresh on each call, so a changed variable changes both the
		// length and the bytes.
		String value = variable.getValue().getValueString();
		IPalProperties palProperties = getNatDebugTarget().getThread().getPalProperties();
		// Falls back to the platform default charset in three cases: the thread has no PAL
		// properties, no code page is reported, or Charset.isSupported rejects the named code
		// page.
		String codePage = palProperties != null ? palProperties.getDefaultCodePage() : null;
		Charset charset = codePage != null && Charset.isSupported(codePage) ? Charset.forName(codePage)
				: Charset.defaultCharset();
		// A null value string gives an empty block, the same as a missing variable.
		return value == null ? new byte[0] : value.getBytes(charset);
	}

	public Object getContext() {
		return context;
	}

	@Override
	public String getExpression() {
		return expression;
	}

	@Override
	public BigInteger getBigBaseAddress() throws DebugException {
		return baseAddress;
	}

	@Override
	public BigInteger getMemoryBlockStartAddress() throws DebugException {
		return baseAddress;
	}

	@Override
	public BigInteger getMemoryBlockEndAddress() throws DebugException {
		// The end address is one past the last byte: base 0x1000 with a 5-byte value gives 0x1005.
		return baseAddress.add(getBigLength());
	}

	@Override
	public BigInteger getBigLength() throws DebugException {
		return BigInteger.valueOf(getContent().length);
	}

	@Override
	public int getAddressSize() throws DebugException {
		// Addresses are shown as 4 bytes wide.
		return 4;
	}

	@Override
	public boolean supportBaseAddressModification() throws DebugException {
		return false;
	}

	@Override
	public boolean supportsChangeManagement() {
		return false;
	}

	@Override
	public void setBaseAddress(BigInteger address) throws DebugException {
		baseAddress = address;
	}

	@Override
	public MemoryByte[] getBytesFromOffset(BigInteger unitOffset, long addressableUnits) throws DebugException {
		// An offset in addressable units equals a byte offset here, because getAddressableSize is
		// 1.
		return getBytesFromAddress(baseAddress.add(unitOffset), addressableUnits);
	}

	@Override
	public MemoryByte[] getBytesFromAddress(BigInteger address, long units) throws DebugException {
		byte[] content = getContent();
		// The result always has exactly the requested number of entries; the cast assumes that
		// units fits in an int.
		MemoryByte[] bytes = new MemoryByte[(int) units];
		// With base 100, address 98, units 4 and a 3-byte value, the indices run from -2 to 1, so
		// the first two entries are filler and the last two carry bytes 0 and 1.
		long offset = address.subtract(baseAddress).longValue();
		for (int i = 0; i < bytes.length; i++) {
			long index = offset + i;
			if (index >= 0 && index < content.length) {
				bytes[i] = new MemoryByte(content[(int) index]);
			}
			else {
				// Positions outside the value get a zero byte with flags 0, which leaves every
				// MemoryByte flag clear, READABLE included.
				bytes[i] = new MemoryByte((byte) 0, (byte) 0);
			}
		}
		return bytes;
	}

	@Override
	public void setValue(BigInteger offset, byte[] bytes) throws DebugException {
		// Every write path ends here, so any modification fails with a DebugException.
		notSupported("The memory of a Natural variable cannot be changed", null); //$NON-NLS-1$
	}

	@Override
	public void connect(Object client) {
		connections.add(client);
	}

	@Override
	public void disconnect(Object client) {
		connections.remove(client);
	}

	@Override
	public Object[] getConnections() {
		return connections.toArray();
	}

	@Override
	public void dispose() throws DebugException {
		connections.clear();
	}

	@Override
	public IMemoryBlockRetrieval getMemoryBlockRetrieval() {
		// Returns the debug target, which therefore serves as the IMemoryBlockRetrieval for this
		// block.
		return getNatDebugTarget();
	}

	@Override
	public int getAddressableSize() throws DebugException {
		return 1;
	}

	@Override
	public long getStartAddress() {
		return baseAddress.longValue();
	}

	@Override
	public long getLength() {
		// This interface method cannot throw, so a failure while reading the value reports length
		// 0.
		try {
			return getContent().length;
		}
		catch (DebugException e) {
			return 0;
		}
	}

	@Override
	public byte[] getBytes() throws DebugException {
		return getContent();
	}

	@Override
	public boolean supportsValueModification() {
		return false;
	}

	@Override
	public void setValue(long offset, byte[] bytes) throws DebugException {
		// Delegates to the BigInteger overload, which always refuses.
		setValue(BigInteger.valueOf(offset), bytes);
	}
}
