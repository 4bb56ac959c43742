/*
 * Shows a report, fetched from TaskRegistry by the key passed in the intent, as a local HTML file
 * in a WebView. Menu handlers copy the report text to the clipboard, save it, print the WebView or
 * go back. The model is typed as ReportTask, but every use casts it to ReportBase to reach paths,
 * title, lines and file name.
 */
package com.lantazo.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantazo.R;

import app.base.BaseActivity;

import java.util.ArrayList;

import app.ledger.AppInfo;
import app.report.ReportBase;
import app.report.ReportTask;
import app.ui.DialogUtil;
import app.ui.MessageUtil;
import app.ui.StringResources;
import app.ui.TaskRegistry;
import app.util.FileLogger;
import app.util.StringUtils;

public class ActivityWebview extends BaseActivity {
    public ReportTask model;
    public WebView webView;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        FileLogger.debug("com.lantazo.activity.ActivityWebview/onActivityResult",
            "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, resultData);
        // Results with request code 99 are handed to writeFileResult together with the report's
        // output path.
        if (requestCode == 99) {
            BaseDataActivity.writeFileResult(this, resultCode, resultData, ((ReportBase) model).getOutputPath());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        String reportobKey = intent.getStringExtra("reportobkey");
        // The registry key comes from the "reportobkey" intent extra. If nothing is registered
        // under it, the later casts and calls fail.
        model = (ReportTask) TaskRegistry.getItem(reportobKey, false);
        FileLogger.debug("com.lantazo.activity.ActivityWebview/onCreate", "reportob=" + ((ReportBase) model).settings.toKeyString() + " fpath=" + ((ReportBase) model).getHtmlPath());
        //titlebar
        View titlebar = findViewById(R.id.rpab_webview);
        TextView textView = (TextView) titlebar.findViewById(R.id.rpab_title);
        textView.setText(((ReportBase) model).settings.buildTitle(2));
        //
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);//support js
        webView.getSettings().setAllowFileAccess(true);//load local file
        webView.loadUrl("file://".concat(((ReportBase) model).getHtmlPath()));
    }

    @Override
    public final void onRestart() {
        // Restarting finishes this instance and starts a fresh one with the same intent, so the
        // report is reloaded from the registry.
        FileLogger.debug("com.lantazo.activity.ActivityWebview/menuExec", "x");
        finish();
        startActivity(getIntent());
        super.onRestart();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    public void mncopy(View view) {
        ReportBase report = (ReportBase) model;
        String logmsg = ReportBase.logTag + "/copyToClipboard";
        // HTML reports copy their lines and other reports copy their CSV lines. Each line gets a
        // newline, so the text ends with one.
        ArrayList lines = report.isHtml() ? report.lines : report.csvLines;
        FileLogger.debug(logmsg, "lines.size=" + lines.size());
        StringBuilder builder = new StringBuilder();
        for (Object line : lines) {
            builder.append((String) line + "\n");
        }
        Context context = report.activity;
        // The clip label is the report's file name.
        String label = report.buildFileName();
        String text = builder.toString();
        String clipLogmsg = StringUtils.TAG + "/copyToClipboard";
        FileLogger.debug(clipLogmsg, "x");
        ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(label, text));
        FileLogger.debug(clipLogmsg, "-");
        FileLogger.debug(logmsg, "-");
        MessageUtil.showPlainToast(this, StringResources.getString("copytocb"));
    }

    public void mnsave(View view) {
        FileLogger.debug("com.lantazo.activity.ActivityWebview/mnsave", "x");
        // The MIME type follows the report format, and the output path is the file handed to
        // saveToCloud.
        String mstype = ((ReportBase) model).isHtml() ? "text/html" : "text/csv";
        DialogUtil.saveToCloud(this, mstype, ((ReportBase) model).getOutputPath());
        FileLogger.debug("com.lantazo.activity.ActivityWebview/mnsave", "-");
    }

    public void mnprint(View view) {
        String logmsg = "com.lantazo.activity.ActivityWebview/mnprint";
        FileLogger.debug(logmsg, "x");
        // Printing needs at least API level 19. Below that, an error toast is shown instead.
        if (AppInfo.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            if (printManager != null) {
                PrintDocumentAdapter printAdapter;
                // On API 21 and later the adapter takes the report's file name as its document
                // name. The print job itself is always named from the app name and the report
                // caption.
                if (AppInfo.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                    String jobName = ((ReportBase) model).buildFileName();
                    printAdapter = webView.createPrintDocumentAdapter(jobName);
                } else {
                    printAdapter = webView.createPrintDocumentAdapter();
                }
                String jobName = MessageUtil.joinMessage("LantaZo", StringResources.getString("report"));
                PrintAttributes attrs = new PrintAttributes.Builder().build();
                printManager.print(jobName, printAdapter, attrs);
                FileLogger.debug(logmsg, "print ok");
            } else {
                FileLogger.error(logmsg, "printManager is null");
            }
        } else {
            FileLogger.debug(logmsg, "mnprint: v18 not supported");
            MessageUtil.showErrorToast(this, StringResources.getString("illegal"));
        }
        FileLogger.debug(logmsg, "-");
    }

    public void mnback(View view) {
        onBackPressed();
    }
}
