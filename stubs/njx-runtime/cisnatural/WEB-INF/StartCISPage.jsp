<%--
  Stand-in for the NJX start page (servlet/StartCISPage): not the product's runtime.
  It connects to the Natural I/O port named by xciParameters.natserver and xciParameters.natport,
  opens the Web I/O session (init and start packages), and shows each page that the runtime proxy
  sends as text. Enter sends the input line back as the next page; Exit sends an empty page, which
  ends the program's I/O.
--%><%@ page contentType="text/html; charset=UTF-8" import="java.io.*,java.net.*,java.nio.charset.StandardCharsets" %><%!
	/** The client Web I/O version this page speaks (4.2.1.1). */
	private static final int WEBIO_VERSION = 0x04020101;

	/** A short-length field of a package: data definition 1 (bytes), length, bytes. */
	private static void field(DataOutputStream out, String value) throws IOException {
		byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		out.writeShort(1);
		out.writeShort(bytes.length);
		out.write(bytes);
	}

	/** A number field of a package: data definition 5 (short) and the value. */
	private static void number(DataOutputStream out, int value) throws IOException {
		out.writeShort(5);
		out.writeShort(value);
	}

	/** Writes a package as its length (including the four length bytes) and its data. */
	private static void send(DataOutputStream out, byte[] data) throws IOException {
		out.writeInt(data.length + 4);
		out.write(data);
		out.flush();
	}

	/** Reads a package (a 4-byte length that includes itself, then the data); null at the end of the session. */
	private static byte[] receive(DataInputStream in) throws IOException {
		int length;
		try {
			length = in.readInt();
		} catch (EOFException e) {
			return null;
		}
		byte[] data = new byte[Math.max(0, length - 4)];
		in.readFully(data);
		return data;
	}

	/** Opens the Web I/O session on the Natural I/O port and returns its socket. */
	private static Socket open(String host, int port, String user, String session) throws IOException {
		Socket socket = new Socket(host, port);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// init package: eye catcher, length, P_INIT (18), client version, client type (3, NJX)
		ByteArrayOutputStream init = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(init);
		d.writeShort(18);
		d.writeShort(6);
		d.writeInt(WEBIO_VERSION);
		number(d, 3);
		number(d, 0);
		// the eye catcher goes in the same write as the package
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		first.write("NJXWEBIO".getBytes(StandardCharsets.US_ASCII));
		send(new DataOutputStream(first), init.toByteArray());
		out.write(first.toByteArray());
		out.flush();
		DataInputStream reply = new DataInputStream(new ByteArrayInputStream(receive(in)));
		reply.skipBytes(2);
		reply.skipBytes(reply.readShort() + 4);
		if (reply.readShort() == 2) {
			socket.close();
			throw new IOException("The Natural server refuses the Web I/O version " + Integer.toHexString(WEBIO_VERSION) + ".");
		}
		// start package: session id, P_START, domain, user, password, client address, application,
		// new password, parameters, language, two numbers, and for version 4.2.1.1 a number and the token
		ByteArrayOutputStream start = new ByteArrayOutputStream();
		d = new DataOutputStream(start);
		field(d, session);
		d.writeShort(16);
		field(d, "");
		field(d, user);
		field(d, "");
		field(d, socket.getLocalAddress().getHostAddress());
		field(d, "");
		field(d, "");
		field(d, "");
		field(d, "");
		number(d, 0);
		number(d, 0);
		number(d, 0);
		field(d, "");
		send(out, start.toByteArray());
		receive(in);
		return socket;
	}

	/** The page as text: the bytes as UTF-8 with control characters shown as blanks. */
	private static String text(byte[] page) {
		String text = new String(page, StandardCharsets.UTF_8).replaceAll("[\\p{Cntrl}&&[^\\n]]", " ");
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
%><%
	request.setCharacterEncoding("UTF-8");
	Socket socket = (Socket) session.getAttribute("natural.io");
	String message = null;
	byte[] screen = null;
	try {
		if (request.getParameter("xciParameters.natport") != null) {
			if (socket != null) {
				socket.close();
			}
			String host = request.getParameter("xciParameters.natserver");
			socket = open(host == null || host.isEmpty() ? "localhost" : host, Integer.parseInt(request.getParameter("xciParameters.natport")),
					request.getParameter("xciParameters.natuser"), request.getParameter("xciParameters.natsession"));
			session.setAttribute("natural.io", socket);
		} else if (socket == null) {
			message = "No Natural session: the page needs xciParameters.natserver and xciParameters.natport.";
		} else if (request.getParameter("exit") != null) {
			send(new DataOutputStream(socket.getOutputStream()), new byte[0]);
		} else {
			String input = request.getParameter("input");
			send(new DataOutputStream(socket.getOutputStream()), (input == null ? "" : input).getBytes(StandardCharsets.UTF_8));
		}
		if (socket != null && message == null && request.getParameter("exit") == null) {
			screen = receive(new DataInputStream(socket.getInputStream()));
		}
	} catch (IOException | NumberFormatException e) {
		message = "Natural I/O: " + e.getMessage();
	}
	if (screen == null && socket != null) {
		socket.close();
		session.removeAttribute("natural.io");
		if (message == null) {
			message = "The Natural application has ended.";
		}
	}
%><!DOCTYPE html>
<html><head><title>Natural I/O</title></head>
<body>
<% if (screen != null) { %>
<pre id="page"><%= text(screen) %></pre>
<form method="post" action="StartCISPage">
  <input type="text" name="input" size="80" autofocus>
  <input type="submit" name="enter" value="Enter">
  <input type="submit" name="exit" value="Exit">
</form>
<% } else { %>
<p id="message"><%= message.replace("&", "&amp;").replace("<", "&lt;") %></p>
<% } %>
</body></html>
