/*
 * A mutable holder for the connection to the runtime proxy. It keeps the request socket, an object
 * output and input stream for each of the request, event, file transfer and console channels, and
 * one Throwable. Every field is null until its setter runs, and nothing is opened or closed here.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * The open channels to the runtime proxy.
 */
public class DebugChannels implements IDebugChannels {

	private Socket requestSocket;
	/**
	 * Only the request channel keeps its socket; the other channels are reached through their
	 * streams alone.
	 */
	private ObjectOutputStream requestWriter;
	private ObjectInputStream requestReader;
	private ObjectOutputStream eventWriter;
	private ObjectInputStream eventReader;
	private ObjectOutputStream fileTransferWriter;
	private ObjectInputStream fileTransferReader;
	private ObjectOutputStream consoleWriter;
	private ObjectInputStream consoleReader;
	private Throwable throwable;

	public Socket getRequestSocket() {
		return requestSocket;
	}

	public void setRequestSocket(Socket socket) {
		this.requestSocket = socket;
	}

	public ObjectOutputStream getRequestWriter() {
		return requestWriter;
	}

	public void setRequestWriter(ObjectOutputStream writer) {
		this.requestWriter = writer;
	}

	public ObjectInputStream getRequestReader() {
		return requestReader;
	}

	public void setRequestReader(ObjectInputStream reader) {
		this.requestReader = reader;
	}

	public ObjectOutputStream getEventWriter() {
		return eventWriter;
	}

	public void setEventWriter(ObjectOutputStream writer) {
		this.eventWriter = writer;
	}

	public ObjectInputStream getEventReader() {
		return eventReader;
	}

	public void setEventReader(ObjectInputStream reader) {
		this.eventReader = reader;
	}

	public ObjectOutputStream getFileTransferWriter() {
		return fileTransferWriter;
	}

	public void setFileTransferWriter(ObjectOutputStream writer) {
		this.fileTransferWriter = writer;
	}

	public ObjectInputStream getFileTransferReader() {
		return fileTransferReader;
	}

	public void setfileTransferReader(ObjectInputStream reader) {
		// Implements the interface method of the same name, so renaming it means changing
		// IDebugChannels too.
		this.fileTransferReader = reader;
	}

	public ObjectOutputStream getConsoleWriter() {
		return consoleWriter;
	}

	public void setConsoleWriter(ObjectOutputStream writer) {
		this.consoleWriter = writer;
	}

	public ObjectInputStream getConsoleReader() {
		return consoleReader;
	}

	public void setConsoleReader(ObjectInputStream reader) {
		this.consoleReader = reader;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		// The stored error stays until it is replaced. Nothing here clears it, so a caller that
		// reuses the object must reset it.
		this.throwable = throwable;
	}
}
