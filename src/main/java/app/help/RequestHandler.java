package app.help;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Date;

import app.util.FileLogger;

/**
 * Serves one connection of the help server: reads each request (line, headers, body of
 * Content-Length characters) and answers it through the server. The connection is kept open
 * until the client closes it.
 */
public final class RequestHandler extends Thread {
    public final HelpServer server;
    public final Socket socket;

    public RequestHandler(HelpServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        final String fn = HelpServer.logTag + "/handler";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty())
                    continue;
                HelpServer.lastActivity = new Date();
                // A line such as "GET /index.html HTTP/1.1" splits on spaces. If there is no path,
                // an empty path is passed on.
                String[] request = line.split(" ");
                int len = 0;
                // Headers run to the first blank line. 15 is the length of "Content-Length:". A
                // later Content-Length header replaces an earlier one, and a value that is not a
                // number throws, which ends the connection.
                while ((line = in.readLine()) != null && !line.isEmpty())
                    if (HelpServer.contentLengthPattern.matcher(line).lookingAt())
                        len = Integer.parseInt(line.substring(15).trim());
                // With no Content-Length header the body is empty.
                char[] body = new char[len];
                for (int n = 0; n < len; ) {
                    // A short read is repeated until the body is full. End of stream leaves the
                    // rest of the array as zero chars.
                    int r = in.read(body, n, len - n);
                    if (r < 0)
                        break;
                    n += r;
                }
                // One server serves all connections, so a request is answered under its lock.
                synchronized (server) {
                    // The size before handling shows whether handleRequest wrote any bytes.
                    int written = os.size();
                    server.statusCode = "200";
                    server.setRequestType(request[0]);
                    server.handleRequest(os, request.length > 1 ? request[1] : "", new String(body));
                    // A request the server did not answer (not found) gets an empty 404.
                    if (os.size() == written) {
                        server.statusCode = HelpServer.notFoundCode;
                        server.sendResponse(os, "0", "");
                    }
                }
            }
        } catch (Exception e) {
            // The connection ends on a read error or a failed request.
            FileLogger.debug(fn, "closed " + e);
        }
        // Reached both at end of stream and after a caught exception.
        stopHandler();
    }

    public void stopHandler() {
        try {
            socket.close();
        } catch (IOException e) {
            FileLogger.errorWithException(HelpServer.logTag + "/stopHandler", "er", e);
        }
    }
}
