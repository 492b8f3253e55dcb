/*
 * Declares a getter and setter for the socket and for each channel's object streams, plus a
 * Throwable slot, so one object carries the whole connection. DebugChannels implements it with
 * plain fields.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * The open channels to the runtime proxy (request, event, file transfer and console) and the
 * error of the last failed step.
 */
public interface IDebugChannels {

	/**
	 * Only the request channel has a socket accessor; the other channels are reached through their
	 * streams.
	 */
	Socket getRequestSocket();

	void setRequestSocket(Socket socket);

	ObjectOutputStream getRequestWriter();

	void setRequestWriter(ObjectOutputStream writer);

	ObjectInputStream getRequestReader();

	void setRequestReader(ObjectInputStream reader);

	ObjectOutputStream getEventWriter();

	void setEventWriter(ObjectOutputStream writer);

	ObjectInputStream getEventReader();

	void setEventReader(ObjectInputStream reader);

	ObjectOutputStream getFileTransferWriter();

	void setFileTransferWriter(ObjectOutputStream writer);

	ObjectInputStream getFileTransferReader();

	void setfileTransferReader(ObjectInputStream reader);

	ObjectOutputStream getConsoleWriter();

	void setConsoleWriter(ObjectOutputStream writer);

	ObjectInputStream getConsoleReader();

	void setConsoleReader(ObjectInputStream reader);

	Throwable getThrowable();

	void setThrowable(Throwable throwable);
}
