/*
 * Robolectric tests of the help and problem screens. The home screen's help button starts a local
 * HelpServer on the configured port and opens its index in a browser intent. The server is then
 * queried over real HTTP and must stop when home is destroyed. The problem screen is reached
 * through home and Maintenance, with each started screen built by AppRun.next. There it opens the
 * support address, toggles the debug log, and mails the log zipped. The static FileLogger is
 * closed after each test so its state does not carry over.
 */
package com.lantazo.activity;

import static com.lantazo.activity.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.help.HelpServer;
import app.ledger.AppInfo;
import app.ledger.CompanyManager;
import app.util.FileLogger;

import com.lantazo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class HelpProblemTest {

    @After
    public void stopLogging() {
        // FileLogger is static and would otherwise stay open across tests.
        FileLogger.close();
    }

    private static ActivityProblem openProblem() {
        ActivityMain main = AppRun.start();
        main.findViewById(R.id.mn_lmaintenance).performClick();
        ActivityMaintenance maint = next(main, ActivityMaintenance.class);
        maint.findViewById(R.id.st_lproblem).performClick();
        return next(maint, ActivityProblem.class);
    }

    /** Answers status, content type and body of one GET, bounded in time. */
    private static String[] get(int port, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // The timeouts make a hung server fail the test instead of blocking it.
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        // Closing the connection after each request leaves no kept-alive socket, so the check
        // after onDestroy is not answered by a pooled connection.
        c.setRequestProperty("Connection", "close");
        int code = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection throws from getInputStream for error codes such as 404, so the error
        // stream is read there. It may be null.
        InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
        if (in != null) {
            in.transferTo(body);
            in.close();
        }
        c.disconnect();
        return new String[] { "" + code, c.getContentType(), body.toString("UTF-8") };
    }

    @Test
    public void helpButtonStartsTheLocalServerWhichServesPagesUntilHomeCloses() throws Exception {
        ActivityMain main = AppRun.start();
        int port;
        // Binding port 0 picks a free port, and closing the socket frees it for the help server.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        CompanyManager.settings.port = port;
        // Resetting the field lets the wait below tell when the newly started server has set it.
        HelpServer.inlineJs = null;
        main.findViewById(R.id.tb_help).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost:" + port + "/Index.html"), view.getData());
        AppRun.until(() -> HelpServer.inlineJs != null);

        String[] page = get(port, "/Index.html");
        assertEquals("200", page[0]);
        assertEquals("text/html", page[1]);
        // The stylesheet and script are inlined into the page, and the link to hlp.css is removed.
        assertTrue(page[2].contains("<style>"));
        assertTrue(page[2].contains("<script>"));
        assertFalse(page[2].contains("href=\"hlp.css\""));
        assertEquals("text/css", get(port, "/hlp.css")[1]);
        assertEquals("404", get(port, "/Missing.html")[0]);
        // A known page name with another extension is still not found.
        assertEquals("404", get(port, "/Index.txt")[0]);
        // the root serves the index, a query string is no part of the page's name
        String[] root = get(port, "/");
        assertEquals("200", root[0]);
        assertTrue(root[2].contains("<style>"));
        // The query string is dropped, so the body equals the plain index page.
        assertEquals(page[2], get(port, "/Index.html?lang=en")[2]);
        assertEquals("404", get(port, "/Missing.png")[0]);

        // Destroying home stops the server and closes its socket.
        main.onDestroy();
        assertFalse(HelpServer.running);
        try {
            get(port, "/Index.html");
            throw new AssertionError("server still answers");
        } catch (IOException expected) { // refused, or reset while the closing server drops it
        }
    }

    @Test
    public void webHelpOpensTheSupportAddress() {
        ActivityProblem problem = openProblem();
        problem.findViewById(R.id.pb_lwebhelp).performClick();
        Intent view = shadowOf(problem).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.support.example"), view.getData());
    }

    @Test
    public void debugLogGrowsAndIsSentZippedByMail() throws Exception {
        ActivityProblem problem = openProblem();
        TextView how = problem.findViewById(R.id.pb_uhowtxt);
        // The instructions text is checked before anything is clicked.
        assertTrue(how.getText().toString().startsWith("1. Set debug log on\n2. Make bug report action"));

        problem.findViewById(R.id.pb_lsend).performClick();
        // Before any log exists, send only shows a toast and starts nothing.
        assertEquals("Nothing", ShadowToast.getTextOfLatestToast().toString());
        assertTrue(shadowOf(problem).getNextStartedActivity() == null);

        problem.findViewById(R.id.pb_ldebug).performClick();
        assertTrue(FileLogger.writeEnabled);
        assertEquals("Debug log on", ((TextView) problem.findViewById(R.id.pb_udebug)).getText().toString());
        File log = new File(AppInfo.tempDir, FileLogger.logFileName);
        long before = log.length();
        problem.findViewById(R.id.pb_lhow).performClick();
        // Clicking an entry while logging is on writes to the log file in tempDir.
        assertTrue(log.length() > before);
        problem.findViewById(R.id.pb_ldebug).performClick();
        assertEquals("Debug log off", ((TextView) problem.findViewById(R.id.pb_udebug)).getText().toString());
        problem.findViewById(R.id.pb_ldebug).performClick();
        // Turning logging on again shows the log's size in whole kB, which must be above zero.
        assertTrue(((TextView) problem.findViewById(R.id.pb_debugsize)).getText().toString().matches("[1-9]\\d* kB"));

        problem.findViewById(R.id.pb_lsend).performClick();
        // Sending ends logging first, so the zipped log is complete.
        assertFalse(FileLogger.writeEnabled);
        // The started activity is a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(problem).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppInfo.SUPPORT_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(zip);
        // The zip is written to tempDir as debug.zip and holds the log under its own file name.
        try (ZipFile z = new ZipFile(new File(AppInfo.tempDir, "debug.zip"))) {
            assertNotNull(z.getEntry(FileLogger.logFileName));
        }
    }
}
