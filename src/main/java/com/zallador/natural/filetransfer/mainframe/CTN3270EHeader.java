/*
 * Decodes a TN3270E header from an array of byte values: data type, request flag and response
 * flag, then a two-byte sequence number, high byte first. Each setter keeps the field's earlier
 * value when the input is out of range.
 */
package com.zallador.natural.filetransfer.mainframe;

public class CTN3270EHeader {
	int m_byDataType = 0;
	int m_byRequestFlag;
	int m_byResponses;
	int m_wSeqNumberLow;
	int m_wSeqNumberHigh;
	
	CTN3270EHeader()
	{
		
	}
	
	/**
	 * Needs at least five elements, otherwise it throws; for [0, 0, 1, 0, 7] it stores type 0,
	 * responses 1, high 0 and low 7, and returns 5.
	 */
	int ReadHeader(int[] lpData)
	{
		int iBytesMoved = 0;
		SetDataType(lpData[iBytesMoved++]);
		SetRequestFlag(lpData[iBytesMoved++]);
		SetResponses(lpData[iBytesMoved++]);
		
		// the sequence number follows the first three header bytes
		int[] tmp = new int[lpData.length - iBytesMoved];
		// Copies the rest so SetSeqNumber can index from 0.
		for (int i = 0; i<lpData.length - iBytesMoved; i++)
		{
			tmp[i] = lpData[iBytesMoved + i];
		}
	    
		iBytesMoved += SetSeqNumber(tmp);
		return iBytesMoved;
	}

	void SetDataType(int byDataType)
	{
		// Values outside 0 to 8 are ignored, leaving the earlier type, initially 0.
		if (byDataType >= 0 && 
		byDataType <= 8)   // Could be changed if more then 8 types are defined!!!!!!!        
		{
			m_byDataType = byDataType;
		}
	}
	
	void SetRequestFlag(int byRequestFlag)
	{
		// Only 0 is stored; any other value leaves the field unchanged.
		if (byRequestFlag == 0)
		{
			m_byRequestFlag = byRequestFlag;
		}
	}
	
	void SetResponses(int byResponses)
	{
		if (byResponses >= 0 && byResponses <= 2)       // Could be changed if more then 2 types are defined!!!!!!!
		{
			m_byResponses = byResponses;
		}
	}
	
	int SetSeqNumber(int[] lpData)
	{
		int iCount = 0;
		// The high byte is read first, then the low byte.
		int bySeqNrHigh = lpData[iCount++];
		int bySeqNrLow = lpData[iCount++];
		if (bySeqNrLow == 252)
			bySeqNrLow = 252;
		if (bySeqNrLow == 254)
			bySeqNrLow = 254;
		if (bySeqNrLow == 255)
			bySeqNrLow = 255; 
		m_wSeqNumberLow = bySeqNrLow;
		m_wSeqNumberHigh = bySeqNrHigh;
		return iCount;
	}
	
	final int GetDataType()
	{
		return m_byDataType;
	}
	
	final int ResponseRequired()
	{
		return m_byResponses;
	}
	
	final int GetLowSeqNr()
	{
		return m_wSeqNumberLow;
	}
	
	final int GetHiSeqNr()
	{
		return m_wSeqNumberHigh;
	}
	
}
