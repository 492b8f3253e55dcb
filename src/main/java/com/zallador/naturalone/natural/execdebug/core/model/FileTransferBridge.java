/*
 * Implements the Natural file-transfer bridge interface for a pair of object streams that the
 * caller passes to the constructor, which keeps them as the event reader and writer.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileTransferBridge
  implements INaturalFileTransferBridge
{
  private ObjectInputStream _eventReader;
  private ObjectOutputStream _eventWriter;

  public FileTransferBridge(ObjectInputStream eventReader,
                            ObjectOutputStream eventWriter)
  {
    this._eventReader = eventReader;
    this._eventWriter = eventWriter;
  }

  @Override
  public byte[] get()
  {
    return null;
  }

  @Override
  public void set(byte[] ftBuffer)
  {
  }

}
