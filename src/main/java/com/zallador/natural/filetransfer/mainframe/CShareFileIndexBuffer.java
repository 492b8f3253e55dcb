/*
 * Turns one raw index block of the shared file into a header object and a list of entry objects,
 * both decoded once in the constructor and then only read through the getters. The first 20 bytes
 * become the header and the remaining bytes are cut into fixed-size entries, in buffer order.
 * CShareFile builds a new instance after each full read of its index buffer, then walks the
 * entries up to the header's cur_idx and follows next_header to the next block.
 */
package com.zallador.natural.filetransfer.mainframe;

import com.zallador.natural.filetransfer.misc.FileTransferUtils;

import java.util.ArrayList;

public class CShareFileIndexBuffer implements IShareFileIndexBuffer {
	
	private byte[] indexbuffer;
	/**
	 * Holds every slot of the block in buffer order, including unused slots past cur_idx, so
	 * getSAGCDI(i) is simply the i-th slot.
	 */
	private ArrayList<SAGCDI> sagcdiList = new ArrayList<SAGCDI>();
	private SAGCDH sagcdh = new SAGCDH();
	
	public CShareFileIndexBuffer(byte[] indexbuffer)
	{
		this.indexbuffer = indexbuffer;
		
        convertToSAGCDH();
        convertAllToSAGCDI();
	}
	
	private void convertAllToSAGCDI()
	{
		int ilen = indexbuffer.length;
		// 20 byte header, followed by 118 byte index entries
		for (int i=SAGCDH.SIZE; i<ilen; i+=SAGCDI.SIZE)
		{
			SAGCDI current  = convertToSAGCDI(i);
			sagcdiList.add(current);
		}
	}
	
	private SAGCDI convertToSAGCDI(int startBlock)
	{
		SAGCDI sagcdi = new SAGCDI();
		
		int curr = startBlock;
		
		byte[] tmp = new byte[33];
		sagcdi.key = "";
  
		System.arraycopy(indexbuffer, startBlock, tmp, 0, 33);
		
		// The key is the bytes before the first zero in the 33-byte field, decoded with the
		// platform default charset; if none of the 33 bytes is zero, the key stays "".
		for (int k = 0; k<tmp.length; k++)
		{
			if (tmp[k] == 0x00)  //the string ends here
	{
				byte[] tmp1 = new byte[k];
				System.arraycopy(tmp, 0, tmp1, 0, k);
				sagcdi.key = new String(tmp1); 
				break;
			}
		}	
		
		// Skips the whole fixed key field whatever the key's length, so the next field always
		// starts at startBlock + 33.
		curr += 33;	
		
	  // One byte; CDaccess treats any nonzero value as a private record.
	  sagcdi.m_private = indexbuffer[curr];
	  curr++;
	  
	  tmp = new byte[2];
	  
	  tmp[0] = indexbuffer[curr++];
 
	  tmp[1] = indexbuffer[curr++];

	 // Byte order is whatever FileTransferUtils.fromByteArrayShort applies; every 2- and 4-byte
	 // field here goes through the same helpers.
	 sagcdi.id = FileTransferUtils.fromByteArrayShort(tmp);
	  
	  tmp = new byte[4];

	  tmp[0] = indexbuffer[curr++];

	  tmp[1] = indexbuffer[curr++];

	  tmp[2] = indexbuffer[curr++];

	  tmp[3] = indexbuffer[curr++];
	  
	  sagcdi.offset = FileTransferUtils.fromByteArrayInt(tmp);
	  
	  tmp = new byte[2];
	  
	  // 32 two-byte group ids, 64 bytes in all; CDaccess compares slot 0 with the owner uid or the
	  // system id.
	  for (int j=0; j<32; j++)
	  {
		  tmp[0] = indexbuffer[curr++];

		  tmp[1] = indexbuffer[curr++];
		  
		  short tmpGrpEntry = FileTransferUtils.fromByteArrayShort(tmp);

		  sagcdi.groups[j] = tmpGrpEntry;
	   }
	  
	  // The 2-byte tmp is reused, which is fine because both bytes are overwritten before each
	  // conversion.
	  tmp[0] = indexbuffer[curr++];

	  tmp[1] = indexbuffer[curr++];

	  sagcdi.len = FileTransferUtils.fromByteArrayShort(tmp);
	  
	  tmp[0] = indexbuffer[curr++];

	  tmp[1] = indexbuffer[curr++];

	  sagcdi.status = FileTransferUtils.fromByteArrayShort(tmp);
	  
	  tmp = new byte[4];

	  tmp[0] = indexbuffer[curr++];

	  tmp[1] = indexbuffer[curr++];

	  tmp[2] = indexbuffer[curr++];

	  tmp[3] = indexbuffer[curr++];
	  
	  sagcdi.time = FileTransferUtils.fromByteArrayInt(tmp);
	  
	  tmp = new byte[2];
	  
	  tmp[0] = indexbuffer[curr++];

	  tmp[1] = indexbuffer[curr++];

	  // The last three 2-byte fields end the entry, so curr finishes exactly 118 bytes after
	  // startBlock.
	  sagcdi.future1 = FileTransferUtils.fromByteArrayShort(tmp);
	  
	  
	  tmp[0] = indexbuffer[curr++];

	  tmp[1] = indexbuffer[curr++];

	  sagcdi.future2 = FileTransferUtils.fromByteArrayShort(tmp);
	  
	  tmp[0] = indexbuffer[curr++];

	  tmp[1] = indexbuffer[curr++];

	  sagcdi.future3 = FileTransferUtils.fromByteArrayShort(tmp);
	  
		return sagcdi;
	}
	
	
	/**
	 * Reads fixed offsets 0 to 19; bytes 4 and 5 are the same max_idx that CDinit reads straight
	 * from the raw buffer to size later reads.
	 */
	private void  convertToSAGCDH()
	{	 	
	  byte[] tmp = new byte[2];
	  
	  tmp[0] = indexbuffer[0];
	  tmp[1] = indexbuffer[1];
	  
	  sagcdh.version = FileTransferUtils.fromByteArrayShort(tmp); 
	  
	  tmp[0] = indexbuffer[2];
	  tmp[1] = indexbuffer[3];

	  // Bounds the entry loop in CShareFile.CDsearch.
	  sagcdh.cur_idx = FileTransferUtils.fromByteArrayShort(tmp);
	  
	  tmp[0] = indexbuffer[4];
	  tmp[1] = indexbuffer[5];

	  sagcdh.max_idx =  FileTransferUtils.fromByteArrayShort(tmp);
	  
	  tmp = new byte[4];

	  tmp[0] = indexbuffer[6];
	  tmp[1] = indexbuffer[7];
	  tmp[2] = indexbuffer[8];
	  tmp[3] = indexbuffer[9];
	  
	  sagcdh.data_ofs = FileTransferUtils.fromByteArrayInt(tmp);
	  
	  tmp[0] = indexbuffer[10];
	  tmp[1] = indexbuffer[11];
	  tmp[2] = indexbuffer[12];
	  tmp[3] = indexbuffer[13];

	  // Nonzero means another index block starts at this file offset; CDsearch seeks there after a
	  // miss.
	  sagcdh.next_header = FileTransferUtils.fromByteArrayInt(tmp);
	  
	  tmp = new byte[2];
	  
	  tmp[0] = indexbuffer[14];
	  tmp[1] = indexbuffer[15];
	  
	  sagcdh.size = FileTransferUtils.fromByteArrayShort(tmp);
	  tmp[0] = indexbuffer[16];
	  tmp[1] = indexbuffer[17];
	  
	  sagcdh.future1 = FileTransferUtils.fromByteArrayShort(tmp);
	  tmp[0] = indexbuffer[18];
	  tmp[1] = indexbuffer[19];
	  
	  sagcdh.future2 = FileTransferUtils.fromByteArrayShort(tmp);

	}
	
	@Override
	public SAGCDH getSAGCDH()
	{
		return sagcdh;
	}
	
	@Override
	public SAGCDI getSAGCDI(int index)
	{
		// An index outside the decoded slots throws IndexOutOfBoundsException.
		return sagcdiList.get(index);
	}

}
