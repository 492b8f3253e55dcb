/*
 * Runs a one-shot loopback HTTP listener on a background thread that waits for the browser
 * redirect, takes the code query parameter from the request line and passes it to the callback.
 * start creates two latches and the thread. The thread binds, counts down latchServerUp, then
 * accepts connections until a code arrives, the accept timeout fires or stop interrupts it. Each
 * outcome hands a string to the same callback (the code, timeout_id or DEFAULT_ERROR_ID) and
 * counts down latchConsumed, which callers wait on through getLatch. Timeout settings must be made
 * before start, because the thread reads them when it binds.
 */
package com.zallador.natural.oidc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/**
 * Receives the authorization code from the redirect request
 */
public class AuthServer {

    /**
     * Sent verbatim to every connection: a status line, a blank line, then a plain-text body with
     * no headers, so closing the socket is what ends the body.
     */
    private static final String HTTP_RESPONSE             = "HTTP/1.1 200 OK\r\n\r\nAuthentication code received!";
    private static final String HTTP_GET_ID               = "GET";
    private static final String HTTP_AUTHCODE_KEY         = "code=";
    /**
     * A space character, which extractAuthCode uses to find both ends of the request target in the
     * request line, not the end of the code itself.
     */
    private static final char   HTTP_AUTHCODE_END_ID      = ' ';
    private static final String HTTP_QUERY_ID             = "?";
    private static final String QUERY_PARAM_DELIMITER     = "&";
    /**
     * Both latches are released by a single countDown, so the first signal wins and later
     * countDowns have no effect.
     */
    private static final int    LATCH_COUNT_DOWN_NR       = 1;

    private static final String DEFAULT_TIMEOUT_ID        = "Timeout";
    private static final String DEFAULT_ERROR_ID          = "";
    private static final int    SEC_PER_MIN               = 60;
    private static final int    MS_PER_MIN                = SEC_PER_MIN * 1000;
    /**
     * 5 * 60 * 1000 = 300000 ms, applied as the accept timeout, so it limits each wait for a
     * connection and not the whole session.
     */
    private static final int    DEFAULT_TIMEOUT_MS        = 5 * MS_PER_MIN;

    /**
     * Written by the server thread; a non-null value ends the accept loop.
     */
    private String authCode;
    private Thread authServerThread;
    /**
     * Volatile so that stop, running on another thread, sees the socket the server thread assigned
     * and can close it to break a blocking accept.
     */
    private volatile ServerSocket serverSocket;

    private String timeout_id = DEFAULT_TIMEOUT_ID;
    private int    timeout    = DEFAULT_TIMEOUT_MS;

    private Consumer<String> authCodeCallback;

    private CountDownLatch latchServerUp;
    private CountDownLatch latchConsumed;

    public AuthServer (Consumer<String> authCodeCallback) {
        this.authCodeCallback = authCodeCallback;
    }

    /**
     * The latches are recreated on every call, so getLatch and getLatchServerUp must be read after
     * start; before the first start they return null.
     */
    public void start(int port) {
        latchServerUp   = new CountDownLatch (LATCH_COUNT_DOWN_NR); // Used to confirm that the server is up
        latchConsumed   = new CountDownLatch (LATCH_COUNT_DOWN_NR); // Used to detect the end of the auth code reception

        authServerThread = new Thread(() -> {
            try (
                ServerSocket serverSocket = new ServerSocket(port, 0, LoopbackUtil.getPreferredLoopback())
            ) {
                this.serverSocket = serverSocket;
                // Must be set before the first accept; an accept that runs past it throws
                // SocketTimeoutException, which is handled below as a timeout.
                serverSocket.setSoTimeout(timeout); // Set the timeout
                latchServerUp.countDown(); // Signal that the server is up

                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Socket clientSocket = serverSocket.accept();
                        handleClientRequest(clientSocket);
                        if (authCode != null) {
                            break;
                        }

                    } catch (SocketTimeoutException e) {
                        handleTimeout(); // Handle timeout
                        break;

                    } catch (IOException e) {
                        if (!Thread.currentThread().isInterrupted()) { // not closed by stop()
                            handleError(); // Handle other I/O errors
                        }
                    }
                }
            } catch (IOException e) {
                // Reached when binding fails, for example when the port is already in use;
                // latchServerUp is then never counted down.
                handleError(); // Handle server socket errors
            }
        });

        // Register exception handler for the thread
        authServerThread.setUncaughtExceptionHandler((t, e) -> {
            // Both branches report through handleError, so any uncaught exception reaches the
            // callback as DEFAULT_ERROR_ID and releases latchConsumed.
            if (e instanceof RuntimeException && e.getCause() instanceof BindException) {   
                handleError();
            } else {
                handleError();
            }
        });

        if (authServerThread != null) {
            authServerThread.start();
        } 
    }

    public void stop() {
        if (authServerThread != null) {
            // Interrupting first sets the flag that the loop and its IOException handler check, so
            // closing the socket below ends the thread without reporting an error.
            authServerThread.interrupt();
        }
        // Read once into a local so the null check and the close use the same reference.
        ServerSocket socket = serverSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Reads only the request line, ignores headers and body, answers with the fixed response and
     * closes the connection. The latch has a count of one, so the first handled request releases
     * waiters whether or not it carried a code.
     */
    private void handleClientRequest(Socket clientSocket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        OutputStream out = clientSocket.getOutputStream();

        // Read the HTTP GET request (only the first line)
        String requestLine = in.readLine();
        // Overwritten on every request; null when this request had no code.
        authCode = extractAuthCode(requestLine);

        // If auth code found, send it to callback
        if (authCode != null) {
            authCodeCallback.accept(authCode);
        }

        // Send HTTP response to the browser
        String httpResponse = HTTP_RESPONSE;
        out.write(httpResponse.getBytes("UTF-8"));

        // Close streams and socket
        in.close();
        // Closing a socket stream also closes the client socket.
        out.close();

        // Signal that we received and stored the authentication code
        latchConsumed.countDown();
    }

    /**
     * Reports the configured timeout_id through the callback and releases latchConsumed.
     */
    private void handleTimeout() {
        if (authCodeCallback != null) {
            authCodeCallback.accept(timeout_id);
        }
        // Signal that the reception has ended
        latchConsumed.countDown();
    }

    /**
     * Reports DEFAULT_ERROR_ID through the callback and releases latchConsumed, the same end
     * signal a timeout gives.
     */
    private void handleError() {
        if (authCodeCallback != null) {
            authCodeCallback.accept(DEFAULT_ERROR_ID);
        }
        // Signal that the reception has ended
        latchConsumed.countDown();
    }

    /**
     * Example: 'GET /?state=s&code=a%2Fb HTTP/1.1' gives pathStart 4, pathWithQuery
     * '/?state=s&code=a%2Fb', params 'state=s' and 'code=a%2Fb', and returns 'a/b'. Returns null
     * for a null line, a non-GET line, a line without 'code=' or a target without '?'. Only a
     * parameter that starts with 'code=' matches, so 'xcode=1' is skipped.
     */
    private String extractAuthCode(String requestLine) {
        String result = null;
        if (requestLine != null && requestLine.startsWith(HTTP_GET_ID) && requestLine.contains(HTTP_AUTHCODE_KEY)) {
            // Find the start and end of the path and query string
            int pathStart = requestLine.indexOf(HTTP_AUTHCODE_END_ID) + 1;
            int pathEnd   = requestLine.indexOf(HTTP_AUTHCODE_END_ID, pathStart);
            if (pathEnd == -1) {
                pathEnd = requestLine.length(); // handle requests without HTTP version
            }
            String pathWithQuery = requestLine.substring(pathStart, pathEnd);

            // Extract the query string (after "?")
            int queryStart = pathWithQuery.indexOf (HTTP_QUERY_ID);
            if (queryStart == -1) return null; // No query string found

            String query = pathWithQuery.substring(queryStart + 1); // after "?"

            // Split query parameters by "&"
            String[] params = query.split(QUERY_PARAM_DELIMITER);
            for (String param : params) {
                if (param.startsWith(HTTP_AUTHCODE_KEY)) {
                    // Takes everything after 'code=' up to the next '&'; percent escapes are
                    // decoded as UTF-8 and '+' becomes a space.
                    String codeEnc = param.substring(HTTP_AUTHCODE_KEY.length());
                    // URL-decode the authorization code
                    return URLDecoder.decode(codeEnc, StandardCharsets.UTF_8);
                }
            }
        }
        return result;
    }

    public void setTimeout_id(String timeout_id) {
        this.timeout_id = timeout_id;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTimeout_id() {
        return timeout_id;
    }

    /**
     * Returns latchConsumed, which is released after the first handled request, timeout or error.
     */
    public CountDownLatch getLatch() {
        return latchConsumed;
    }

    public CountDownLatch getLatchServerUp() {
        return latchServerUp;
    }
}
