/*
 * Serves help pages and media from the app's "help" asset folder over HTTP on a local port. run
 * accepts connections on a background thread and starts a RequestHandler for each socket.
 * handleRequest maps a request path to an asset and picks a MIME type by its extension. It then
 * writes either a text response through sendResponse or a binary one through constructHeaderImage.
 * Status and content type are held in fields rather than returned, and failure paths set them to
 * 404 and text/html. The accept loop stops itself and every handler once more than 60 minutes pass
 * since lastActivity.
 */
package app.help;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import app.ui.TaskRegistry;

import app.util.DateUtils;
import app.util.FileLogger;
import app.util.StringUtils;

/**
 * Runs as the single accept thread; most of its state is static, so all instances share the
 * socket, flags and MIME table.
 */
public final class HelpServer extends Thread
{
    /**
     * Prefix for every log source name, combined as logTag + "/method".
     */
    public static final String logTag = FileLogger.simpleClassName(HelpServer.class.getName());

    /**
     * Read by run on each accept timeout to decide whether to shut down.
     */
    public static Date lastActivity = new Date();
    /**
     * Text that readFile puts in place of the first hlp.css link tag; starts null.
     */
    public static String inlineCss = null;
    /**
     * Static, so one value is shared by every request: handleRequest and readFile set it, and both
     * response writers put it in the Content-Type header, leaving that header out when it is null.
     * inlineJs is the hlp.js counterpart of inlineCss.
     */
    public static String contentType = "text/html",
        inlineJs = null;

    /**
     * Bound by the constructor, accepted on by run, and closed by run once the idle limit passes.
     */
    public static ServerSocket serverSocket;
    public static final String notFoundCode="404";
    /**
     * run loops only while this is true; it starts false, so it has to be set before start() or
     * run returns at once.
     */
    public static boolean running=false;

    /**
     * Code written into the status line; failure paths in handleRequest and readFile set it to
     * 404.
     */
    public String statusCode="200";
    /**
     * Compared case-sensitively with "POST" when deciding whether to attach the request body.
     */
    public String requestType="GET";
    /**
     * Maps an extension without its dot to a MIME type; keys are lower case and lookups are
     * case-sensitive, so "A.PNG" finds nothing.
     */
    public static final Hashtable mimeTypes = new Hashtable();
    /**
     * Created by run and holding each started RequestHandler until stopHandlers clears it.
     */
    public static ArrayList handlers;
    public static String host = "localhost";

    public static int port = 8040;

    /**
     * Group 1 takes the leading blanks plus the header name and colon, and group 2 takes the rest
     * of the line; the patterns below match just a header-name prefix, all ignoring case.
     */
    public static final Pattern contentTypePattern = Pattern.compile("([ |\t]*content-type[ |\t]*:)(.*)", Pattern.CASE_INSENSITIVE);
    public static final Pattern contentLengthPattern = Pattern.compile("Content-Length:", Pattern.CASE_INSENSITIVE);
    public static final Pattern userAgentPattern = Pattern.compile("User-Agent:", Pattern.CASE_INSENSITIVE);
    public static final Pattern hostPattern = Pattern.compile("Host:", Pattern.CASE_INSENSITIVE);
    public static final Pattern connectionPattern = Pattern.compile("Connection:", Pattern.CASE_INSENSITIVE);
    public static final Pattern acceptEncodingPattern = Pattern.compile("Accept-Encoding:", Pattern.CASE_INSENSITIVE);


    /**
     * Records the port only; the second argument is just logged, and host is forced to
     * "localhost".
     */
    public static void init(int p, String h)
    {
        final String fn = logTag + "/init";
        FileLogger.debug(fn,"ip=localhost port=" + p + " public_dir="+ h);
        host = "localhost";
        port = p;

        FileLogger.debug(fn,"-");
    }


    /**
     * Binds the listening socket to the address resolved from the host argument, with a backlog of
     * 100; a failed lookup or bind throws IOException out of the constructor. The static MIME
     * table is refilled on each construction, which only overwrites the same keys.
     */
    public HelpServer (int port, String host) throws IOException
    {
        super();
        // fill default mime types
        mimeTypes.put("js","application/javascript");
        mimeTypes.put("php","text/html");
        mimeTypes.put("java","text/html");
        mimeTypes.put("json", "application/json");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("ico","image/ico");
        mimeTypes.put("html","text/html");
        mimeTypes.put("css","text/css");
        mimeTypes.put("mp4","video/mp4");
        mimeTypes.put("mov","video/quicktime");
        mimeTypes.put("wmv","video/x-ms-wmv");

        final String fn = logTag + "/TinyHelpServer";
        FileLogger.debug(fn,"x");
        InetAddress addr = InetAddress.getByName(host);
        serverSocket = new ServerSocket( port, 100, addr );
        // 3,660,000 ms is 61 minutes, so accept wakes at least that often and run can make its
        // idle check.
        serverSocket.setSoTimeout(3660000);
        FileLogger.debug(fn,"-");
    }

    /**
     * SocketTimeoutException is the only point at which the idle limit is checked.
     */
    @Override
    public final void run()
    {
        final String fn = logTag + "/run";
        FileLogger.debug(fn, "x running...");
        handlers = new ArrayList();

        while (running)
        {
            try
            {
                Socket clientSocket = serverSocket.accept();
                FileLogger.debug(fn, "new conn");
                // Each connection gets its own handler thread, which is given this server
                // instance.
                RequestHandler reqHandler = new RequestHandler( this, clientSocket );
                reqHandler.start();
                handlers.add(reqHandler);
                FileLogger.debug(fn, "added " + reqHandler.getId()+ " size=" +handlers.size());
            }
            catch (SocketTimeoutException e)
            {
                FileLogger.debug(fn, "Socket timeout -> check reqtimeout");
                FileLogger.debug(logTag + "/reqDateTimeout", "x");
                // lastActivity is set when the class loads and by RequestHandler on each request;
                // an idle period of 60 minutes or less keeps the loop running.
                if (DateUtils.getDifferenceInMinutes(new Date(), lastActivity) > 60) //inactivity time is 1 h
                {
                    // Clearing running first ends the loop after this pass; closing the socket
                    // then releases the port before every handler is told to stop.
                    running = false;
                    try {serverSocket.close();}
                    catch (IOException ioException)
                    {
                        FileLogger.debugWithException(fn, "e3", ioException);
                    }
                    stopHandlers();
                }
                else
                {
                    FileLogger.debug(fn, "continue");
                }
            }
            catch(SocketException x)
            {
                // A closed server socket makes accept throw SocketException; with running false
                // that is the expected end, and otherwise it is logged as an error and the loop
                // goes on.
                if (!running)
                    FileLogger.debug(fn, "socket closed -> stopping");
                else
                {
                    FileLogger.errorWithException(fn, "e2", x);
                }
            }
            catch (IOException e)
            {
                FileLogger.errorWithException(fn, "e3", e);
            }
        }

        FileLogger.debug(fn,"- stopped");
    }

    // Stops all request handler threads
    public static void stopHandlers()
    {
        final String fn = logTag + "/stopThreads";
        FileLogger.debug(fn,"x");

        // Calls stopHandler on each registered handler in list order, then empties the list.
        for (int i=0; i< handlers.size(); i++)
        {
            RequestHandler rh = (RequestHandler) handlers.get(i);
            FileLogger.debug(fn,"i="+i+" id="+rh.getId());
            rh.stopHandler();
        }
        handlers.clear();
        FileLogger.debug(fn,"-");
    }

    /**
     * Writes the status line, headers and text body in one buffered pass; len is used as given and
     * is not checked against content. The writer is flushed but not closed, so the connection's
     * stream stays open, matching the keep-alive header. PrintWriter does not throw on I/O errors,
     * so a broken connection is not reported here.
     */
    public final void sendResponse(final DataOutputStream os, final String len, final String content)
    {
        // A formatter is built for each call because SimpleDateFormat is not safe to share between
        // threads; GMT with a US locale gives English day and month names.
        SimpleDateFormat sdf = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US );
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)), false);

        // The status line has no reason phrase, only the code and a trailing space.
        pw.append("HTTP/1.1 ").append(statusCode).append(" \r\n");
        if (contentType != null) writeHeader(pw, "Content-Type", contentType);

        writeHeader(pw, "Date", sdf.format(new Date()));
        writeHeader(pw, "Connection", "keep-alive");
        writeHeader(pw, "Content-Length", len);
        writeHeader(pw, "Server", "TinyClerk http help server v1.0");
        pw.append("\r\n");

        pw.append(content);
        // The callers give Content-Length as the byte count of content in the platform default
        // charset, which the writer encodes with.
        pw.flush();
    }

    /**
     * Maps a request path to a help asset and writes the response to os. Invalid, unknown or
     * unreadable targets write nothing and leave statusCode at 404 and contentType at text/html,
     * so the caller learns of the failure only through those fields.
     */
    public final void handleRequest(final DataOutputStream os, final String location, final String postString)
    {
        final String fn = logTag + "/processLocation";
        FileLogger.debug(fn,"x location=" + location);

        String res="";

        // Rejects a blank path or one that does not start with a slash, such as a full URL.
        if (StringUtils.isBlank(location) || !location.startsWith("/"))
        {
            FileLogger.error(fn, "illegal error");
            statusCode=HelpServer.notFoundCode;
            contentType="text/html";
            return;
        }

        // Everything after the leading slash and before any query string is the asset name, so
        // "/a.html?x=1" opens "help/a.html".
        final String helpfname = location.substring(1).split("\\?", -1)[0].trim();

        FileLogger.debug(fn,"helpfname=" + helpfname);

        // check for file name
        if (StringUtils.isBlank(helpfname))
        {
            FileLogger.debug(fn,"root");
            // A bare "/" or "/?q" serves Index.html, which also goes through the CSS and script
            // inlining in readFile.
            res =  readFile("Index.html");
            sendResponse(os, "" + res.getBytes().length, res);
            return;
        }

        java.net.URL url = null;
        final String scheme = "http://";
        StringBuilder urlb = new StringBuilder("localhost".length() + scheme.length() + location.length());
        urlb.append(scheme);
        urlb.append("localhost");
        urlb.append(location);
        String locat = urlb.toString();

        final String urlFn = logTag + "/getDecodedUrl";

        try
        {
            url = new java.net.URL(locat);
        }
        catch (Exception uex)
        {
            FileLogger.errorWithException(urlFn, "er", uex);
        }

        String[] segments = url.getPath().split("/");

        String fullFilePath = url.getPath();

        // A path of exactly "/" splits into zero elements; the root is answered above.
        if (segments.length <= 1)
        {
            return;
        }

        // For "/img/a.png" the split gives "", "img" and "a.png"; the last part chooses the type,
        // while helpfname keeps the subfolder.
        String filename = segments[segments.length-1];

        //arguments providing for Get & Post Methods
        HashMap parts = null;
        {
            // For "a=1&b=&c" the map ends as a to "1", b to null and c to null, because a value is
            // decoded only when at least one character follows "="; a pair with "=" at index 0 is
            // kept whole as a name. The empty placeholder is always overwritten, so a repeated
            // name keeps its last value.
            String query = url.getQuery();
            final String queryFn = logTag + "/splitQuery";

            if (query != null)
            {
                try
                {
                    parts = new HashMap();
                    for (String p: query.split("&"))
                    {
                        int i = p.indexOf("=");
                        String name = (0<i) ? URLDecoder.decode(p.substring(0,i), "UTF-8") : p;
                        if (!parts.containsKey(name)) parts.put(name, "");

                        String value = ((0<i) && (p.length() > (++i))) ? URLDecoder.decode(p.substring(i), "UTF-8") : null;
                        parts.put(name, value);
                    }
                }
                catch (Exception x)
                {
                    // A decoding failure drops the whole map rather than keeping the pairs already
                    // read.
                    FileLogger.errorWithException(queryFn, "er", x);
                    parts = null;
                }
            }

            // The POST body is stored under "_POST", and the map is created if the query was
            // absent or failed to parse.
            if(requestType.equals("POST") )
            {
                if (parts == null) parts = new HashMap();
                parts.put("_POST", postString);
            }
        }

        FileLogger.debug(fn, "File name " + filename);
        FileLogger.debug(fn, "url parms "+parts);

        // No extension, or one missing from mimeTypes, gives null and then "text/plain", which is
        // not in the table; so "notes.txt" gets 404.
        String type = tryGetContentType(filename);
        contentType = (type == null) ? "text/plain" : type;
        if(contentType.equals("text/plain"))
        {
            FileLogger.debug(fn,"getResultByName!?");
            statusCode=HelpServer.notFoundCode;
            contentType="text/html";
            return;
        }

        FileLogger.debug(fn, "Full file path - >" + fullFilePath +" "+ contentType);

        // A missing image or video is answered as not found.
        if((contentType.equals("image/jpeg")) ||(contentType.equals("image/png")) ||(contentType.equals("video/mp4")))
        {
            // Only jpeg, png and mp4 are sent as raw bytes; every other known type, including ico,
            // mov and wmv, goes through readFile and is sent as decoded text.
            byte[] bytes = readImageFiles(contentType, helpfname);
            if (bytes == null)
            {
                statusCode=HelpServer.notFoundCode;
                contentType="text/html";
                return;
            }

            FileLogger.debug(fn,"bytdata.length=" + bytes.length);
            constructHeaderImage(os, "" + bytes.length, bytes);
        }
        else
        {
            // An empty result counts as not found, so an asset that exists but is empty also gets
            // 404.
            res =  readFile(helpfname);
            if (!res.equals(""))
                sendResponse(os, "" + res.getBytes().length, res);
            else
            {
                statusCode=HelpServer.notFoundCode;
                contentType="text/html";
            }
        }
    }

    // Looks up the mime type by file extension, null if unknown
    private static String tryGetContentType(String filename)
    {
        final String fn = logTag + "/tryGetContentType";
        // The extension is whatever follows the last dot: "a.tar.gz" looks up "gz" and "file."
        // looks up the empty string, and both give null.
        int i = filename.lastIndexOf(".");
        if (i != -1)
        {
            String type = (String) mimeTypes.get(filename.substring(i + 1));
            FileLogger.debug(fn, "content type: " + type);
            return type;
        }
        return null;
    }

    // Reads an image or mp4 asset as raw bytes, null for other types or on error
    private byte[] readImageFiles(String type, String helpfname)
    {
        final String fn = logTag + "/readImageFiles";
        FileLogger.debug(fn, "x filename=" + helpfname);

        try
        {
            if (type.equalsIgnoreCase("image/png") || type.equalsIgnoreCase("image/jpeg")
                || type.equalsIgnoreCase("image/gif") || type.equalsIgnoreCase("image/jpg")
                || type.equalsIgnoreCase("video/mp4"))
            {
                // The Context comes from TaskRegistry under "context", and the path is relative to
                // the help folder, so "img/a.png" opens help/img/a.png.
                InputStream is = ((Context)TaskRegistry.getItem("context", false)).getAssets().open("help" + "/" + helpfname);
                // The returned array is sized from available() when the asset opens.
                int size = is.available();
                byte[] buffer = new byte[size];
                int read;

                while((read = is.read(buffer)) >= 0)
                {
                    new String(buffer, 0, read);
                }
                is.close();

                FileLogger.debug(fn, "buffer.len=" + size);
                return buffer;
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing asset, ends in null, which handleRequest turns into
            // 404.
            FileLogger.errorWithException(fn, "er", e);
        }

        return null;
    }

    // Writes the response header followed by the binary body
    private void constructHeaderImage(final DataOutputStream os, final String len, final byte[] data)
    {
        final String fn = logTag + "/constructHeaderImage";

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US );
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)), false);

            pw.append("HTTP/1.1 ").append(statusCode).append(" \r\n");
            if (contentType != null) writeHeader(pw, "Content-Type", contentType);

            writeHeader(pw, "Date", sdf.format(new Date()));
            writeHeader(pw, "Connection", "keep-alive");
            writeHeader(pw, "Content-Length", len);
            writeHeader(pw, "Server", "TinyClerk http help server v1.0");
            pw.append("\r\n");
            // The writer must be flushed before the raw bytes go to os; otherwise its buffers
            // would still hold the header text and the body would reach the socket first.
            pw.flush();

            os.write(data);
            os.flush();
            FileLogger.debug(fn, "data sent success");
        }
        catch (Exception e)
        {
            // Errors are only logged, and the status fields stay as they were.
            FileLogger.errorWithException(fn, "er", e);
        }
    }

    /**
     * Reads a help asset as text and replaces the first hlp.css link tag with inlineCss and the
     * first hlp.js script tag with inlineJs. Any failure sets 404 and text/html and returns the
     * empty string, which handleRequest also reads as not found.
     */
    public final String readFile(String helpfname)
    {
        final String fn =logTag + "/readFile";
        FileLogger.debug(fn, "x fileName=" + helpfname);
        InputStream is = null;

        try
        {
            is = ((Context)TaskRegistry.getItem("context", false)).getAssets().open("help" + "/" + helpfname);  //throws exception
            // The asset is copied in 1 KB chunks, so its size need not be known in advance.
            byte[] buffer = new byte[1024];
            int read;
            java.io.ByteArrayOutputStream bu = new java.io.ByteArrayOutputStream();

            while((read = is.read(buffer)) >= 0)
            {
                bu.write(buffer, 0, read);
            }
            is.close();

            // Bytes are decoded with the platform default charset, the same charset the writer in
            // sendResponse encodes with.
            String cont = bu.toString();

            cont = replaceOnce(cont,
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"hlp.css\">",
                inlineCss);

            cont = replaceOnce(cont,
                "<script src=\"hlp.js\" type=\"text/javascript\"></script>",
                inlineJs);

            FileLogger.debug(fn,"content.len=" + cont.length());
            return cont;
        }
        catch (Exception e)
        {
            FileLogger.errorWithException(fn, "er", e);
            statusCode=HelpServer.notFoundCode;
            contentType="text/html";
        }

        return "";
    }

    // Sets the HTTP request type
    public final void setRequestType(String type)
    {
        final String fn = logTag + "/setRequestType";
        FileLogger.debug(fn, "REQUEST TYPE "+type);
        // Read by handleRequest on this instance.
        requestType = type;
    }

    //Print common header
    public static void writeHeader (PrintWriter pw, String name, String value)
    {
        // Emits one header line ending in CRLF, so "Content-Length" with "42" gives
        // "Content-Length: 42\r\n".
        pw.append(name).append(": ").append(value).append("\r\n");
    }

    /**
     * Replaces only the first occurrence: ("a<x>b<x>", "<x>", "Y") gives "aYb<x>", and a source
     * without from comes back unchanged. The buffer capacity is only an initial size hint.
     */
    public static String replaceOnce(String src, String from, String to)
    {
        int i = src.indexOf(from);

        if (i >= 0)
        {
            final String fn = logTag + "/replaceinc";
            FileLogger.debug(fn, "x");

            int lsrc = src.length();
            int lfrom = from.length();
            StringBuffer sb = new StringBuffer(lsrc + lfrom);
            sb.append(src.substring(0, i));
            sb.append(to);
            sb.append(src.substring(i + from.length()));
            src = sb.toString();
        }
        return src;
    }

}
