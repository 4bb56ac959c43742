/*
 * Starts the local help server when its key callback fires. HelpServer is initialised with the
 * constructor's port and then started. hlp.css and hlp.js are read and wrapped into inline style
 * and script blocks kept in static fields.
 */
package app.ui;

import java.io.IOException;

import app.help.HelpServer;
import app.ledger.AppInfo;
import app.util.FileLogger;

public final class ServerStartAction extends KeyDispatchCallback {
	public final int port;
	public ServerStartAction(int key) {
		this.port = key;
	}
	
	@Override
	public void onResult(String msg) {
        String logStr = HelpServer.logTag + "/startServer";
        FileLogger.debug(logStr, "x");  
        try {
            // running is set before init, so it stays true even if a later step throws.
            HelpServer.running = true;
            HelpServer.init(port, AppInfo.prefsName);
            
            // Uses the port and host that init stored on HelpServer, not this object's port field.
            HelpServer s = new HelpServer(HelpServer.port, HelpServer.host);
            s.start();
            
            // The files are read only after start() returns.
            HelpServer.inlineCss = "<style>\n" + s.readFile("hlp.css") + "\n</style>";
            FileLogger.debug(logStr, "csscontent.len=" + HelpServer.inlineCss.length() + " " + HelpServer.inlineCss);
            HelpServer.inlineJs = "<script>\n" + s.readFile("hlp.js") + "\n</script>";
            FileLogger.debug(logStr, "jscontent.len=" + HelpServer.inlineJs.length() + " " + HelpServer.inlineJs);  
            
            FileLogger.debug(logStr, "Server started");
        } catch (IOException ioe) {
            FileLogger.errorWithException(logStr, "e1", ioe);
        } catch (Exception ex) {
            FileLogger.errorWithException(logStr, "e2", ex);        
        }
        FileLogger.debug(logStr, "-");
	}
}
