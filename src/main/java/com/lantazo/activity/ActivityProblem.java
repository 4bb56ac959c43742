/*
 * Shows a problem-help screen whose buttons open local or web help, list the steps for a bug
 * report, switch file debug logging on or off, and mail the debug log as a zip attachment.
 * FileLogger.writeEnabled is the shared state: the click handler flips it, and updateNavVisibility
 * reads it to draw the debug icon, label and log size. onCreate must cache the three debug views
 * before its first updateNavVisibility call, because that method uses them without a null check.
 * onResume redraws labels and debug state when the task registry holds this screen's reset key.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ui.ColorTheme;
import app.ui.DialogUtil;
import app.ui.MessageUtil;
import app.ui.StringResources;
import app.ui.TaskRegistry;

import app.ledger.AppInfo;
import app.ledger.Record;

import app.util.FileLogger;
import app.util.SecureFileStore;

public class ActivityProblem extends BaseDataActivity {
	public static final String	TAG	= FileLogger.simpleClassName(ActivityProblem.class.getName());

	@Override public void back(final View view) {
		FileLogger.debug(TAG + "/back", "x");
		finish();
	}// back

	/**
	 * Assigned in onCreate and null until then; updateNavVisibility writes into all three.
	 */
	public ImageButton	debugButton;
	public TextView		debugLabel;
	public TextView		debugSizeView;

	/**
	 * No database record lies behind this screen, so there is none to hand back.
	 */
	@Override public final Record getDbData() {
		return null;
	}// getDbData

	/**
	 * Each action has a button id and a label id that share one case, so tapping the icon or its
	 * text does the same thing.
	 */
	public void mnclick(final View view) {
		final String tag = TAG + "/mnclick";
		final int id = view.getId();
		switch (id) {
			case R.id.pb_bdebug:
			case R.id.pb_ldebug: {
				final String logTag = TAG + "/setdebug";
				FileLogger.debug(logTag, "x");
				// Toggles file logging to its opposite state, then redraws the icon, label and
				// size to match.
				if (FileLogger.writeEnabled) {
					FileLogger.close();
				} else {
					FileLogger.open();
				}
				updateNavVisibility();
				break;
			}
			case R.id.pb_bhow:
			case R.id.pb_lhow: {
				FileLogger.debug(tag, "how to make a bug report");
				break;
			}
			case R.id.pb_blochelp:
			case R.id.pb_llochelp: {
				FileLogger.debug(tag, "local help");
				help(null);
				break;
			}
			case R.id.pb_bwebhelp:
			case R.id.pb_lwebhelp: {
				FileLogger.debug(tag, "web help");
				DialogUtil.openInBrowser(this, Uri.parse("https://www.support.example"));
				break;
			}
			case R.id.pb_bsend:
			case R.id.pb_lsend: {
				final String logTag = TAG + "/sendbugreport";
				FileLogger.debug(logTag, "x");
				// Logging is closed first so the log file is not written while it is zipped, and
				// the screen then shows debug as off.
				if (FileLogger.writeEnabled) {
					FileLogger.close();
					updateNavVisibility();
				}
				final String receiver = AppInfo.SUPPORT_EMAIL;
				final String sourceFilename = FileLogger.logFileName;
				final File file = new File(AppInfo.tempDir, sourceFilename);
				final boolean exists = file.exists();
				final long size = exists ? file.length() : 0;
				// A missing file and an empty file both give size 0, which shows a "nothing" toast
				// and sends no mail.
				if (size == 0) {
					MessageUtil.showErrorToast(this, StringResources.getString("nothing"));
					break;
				}
				final String logPath = AppInfo.tempDir + "/" + sourceFilename;
				final String zipName = SecureFileStore.logTag + "/zipfile";
				FileLogger.debug(zipName, "x");
				// Swaps a trailing ".log" for ".zip", or appends ".zip" otherwise: "dir/x.log"
				// becomes "dir/x.zip" and "dir/x.txt" becomes "dir/x.txt.zip".
				final String zipPath = logPath.endsWith(".log") ? logPath.substring(0, logPath.length() - 4) + ".zip" : logPath + ".zip";
				boolean zipExists = false;
				final File zipLogFile = new File(logPath);
				// The streams are closed below, and by the try also when a write fails.
				try (final FileOutputStream fos = new FileOutputStream(zipPath);
						final ZipOutputStream zos = new ZipOutputStream(fos);
						final FileInputStream in = new FileInputStream(zipLogFile.getAbsolutePath())) {
					// The single entry takes the log's bare file name, so the archive holds no
					// directory path.
					final ZipEntry ze = new ZipEntry(zipLogFile.getName());
					zos.putNextEntry(ze);
					int len;
					final byte[] buffer = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1 at end of file.
					while ((len = in.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}
					zos.closeEntry();
					in.close();
					zos.close();
					fos.close();
					// Set only when every write and close above succeeds; any IOException leaves
					// it false.
					zipExists = true;
				} catch (final IOException e) {
					FileLogger.errorWithException(zipName, "failed", e);
					zipExists = false;
				}
				if (!zipExists) {
					// Removes any partial zip left by a failed write, so a broken archive is never
					// attached.
					SecureFileStore.deleteFile(zipPath);
				}
				FileLogger.debug(zipName, "- ret=" + zipExists);
				final String zippedLogFilename = zipExists ? zipPath : null;
				if (zippedLogFilename == null) {
					MessageUtil.showErrorToast(this, StringResources.getString("failed"));
				} else {
					final String subject = "LantaZo bug report";
					final String body = "Here is the description of the bug:\n";
					// sendMail receives the recipient, subject and body in this array order, with
					// the zip path passed as the attachment.
					final String[] addresses = new String[] { receiver, subject, body };
					DialogUtil.sendMail(this, addresses, zippedLogFilename);
					FileLogger.debug(logTag, "-");
				}
				break;
			}
			default: {
				FileLogger.debug(tag, "?");
			}
		}
	}// mnclick

	@Override public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		handleActivityResult(requestCode, resultCode, resultIntent);
	}// onActivityResult

	/**
	 * Builds the title bar and tailer, labels, colours and the how-to text, then syncs the debug
	 * views with the logger state.
	 */
	@Override public final void onCreate(final Bundle savedInstanceState) {
		final String tag = TAG + "/onCreate";
		FileLogger.debug(tag, "x");
		super.onCreate(savedInstanceState);
		className = "Problem";
		new Handler();
		setContentView(R.layout.activity_problem);
		// common titlebar
		final ImageView firstButton = findViewById(R.id.tb_search);
		final ImageView secondButton = findViewById(R.id.tb_menu);
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.GONE);
		applyTitle(R.id.tb_problem, StringResources.getString("problem"));
		applyTailer(R.id.tt_problem);

		// setLabels always writes the "debugoff" text; the updateNavVisibility call at the end of
		// onCreate overwrites it when logging is on.
		setLabels();
		ColorTheme.applyBackground(this, ColorTheme.BACKGROUND, new int[] { R.id.pb_root, R.id.pb_lmain });
	ColorTheme.applyButtonStyle(this, R.id.pb_blochelp, R.id.pb_bwebhelp, R.id.pb_bhow, R.id.pb_bdebug, R.id.pb_bsend);
	ColorTheme.applyTextColor(this, ColorTheme.TEXT, new int[] { R.id.pb_ulochelp, R.id.pb_uwebhelp, R.id.pb_uhow, R.id.pb_udebug, R.id.pb_usend });
		ColorTheme.applyDivider(this, R.id.pb_line1);
		debugButton = findViewById(R.id.pb_bdebug);
		debugLabel = findViewById(R.id.pb_udebug);
		debugSizeView = findViewById(R.id.pb_debugsize);
		final TextView howText = findViewById(R.id.pb_uhowtxt);
	// Builds four numbered lines: switch debug on, reproduce the bug, switch debug off, send the
	// report.
	howText.setText("1. " + MessageUtil.joinMessage(StringResources.getString("set"), StringResources.getString("debugon")) + "\n" //
		+ "2. " + MessageUtil.joinMessage(StringResources.getString("make"), StringResources.getString("bugrep"), StringResources.getString("action")) + "\n" //
		+ "3. " + MessageUtil.joinMessage(StringResources.getString("set"), StringResources.getString("debugoff")) + "\n" //
		+ "4. " + MessageUtil.joinMessage(StringResources.getString("send"), StringResources.getString("bugrep")) + "\n");
		updateNavVisibility();
		FileLogger.debug(tag, "-");
	}// onCreate

	@Override public final void onResume() {
		String tag = TAG + "/onResume";
		super.onResume();
		FileLogger.debug(tag, "x");
		// Labels and debug state are reloaded only when the registry returns an item for this key;
		// otherwise the screen is left as it was.
		if (TaskRegistry.getItem("ActivityProblem-resetview", true) != null) {
			FileLogger.debug(tag, "got resetview");
			setLabels();
			updateNavVisibility();
		}
	}// onResume

	/**
	 * Fills the five row labels from string resources; the debug label starts as off and relies on
	 * updateNavVisibility for the true state.
	 */
	public final void setLabels() {
		final String tag = TAG + "/setUlabels";
		FileLogger.debug(tag, "x");
		setTextValue(R.id.pb_ulochelp, StringResources.getString("lochelp"));
		setTextValue(R.id.pb_uwebhelp, StringResources.getString("webhelp"));
		setTextValue(R.id.pb_uhow, StringResources.getString("howbugrep"));
		setTextValue(R.id.pb_udebug, StringResources.getString("debugoff"));
		setTextValue(R.id.pb_usend, MessageUtil.joinMessage(StringResources.getString("send"), StringResources.getString("bugrep")));
		FileLogger.debug(tag, "-");
	}// setLabels

	/**
	 * The screen holds no editable data, so saving has nothing to do and reports success.
	 */
	@Override public final boolean save() {
		return true;
	}// save

	@Override public final void updateNavVisibility() {
		super.updateNavVisibility();
		if (FileLogger.writeEnabled) {
			debugButton.setImageResource(R.drawable.ic_done_white_36dp);
			debugLabel.setText(StringResources.getString("debugon"));
			// Shows the log size in whole kB, rounded up, and 0 when the file is missing or empty:
			// 1500 bytes gives ceil(1500 / 1024.0) = 2, shown as "2 kB".
			debugSizeView.setText("" + (new File(AppInfo.tempDir, FileLogger.logFileName).exists() ? new File(AppInfo.tempDir, FileLogger.logFileName).length() > 0 ? (long) Math.ceil(new File(AppInfo.tempDir, FileLogger.logFileName).length() / 1024.0) : 0 : 0) + " kB");
		} else {
			debugButton.setImageResource(R.drawable.ic_close_white_36dp);
			debugLabel.setText(StringResources.getString("debugoff"));
			debugSizeView.setText("");
		}
		// Row colours are applied again after the debug row's icon and text change.
		applyRowColors(R.id.pb_lmain);
	}// updateNavVisibility

}// ActivityProblem
