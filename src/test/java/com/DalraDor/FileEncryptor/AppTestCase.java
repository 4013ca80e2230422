/*
 * Base for the Robolectric UI tests. Before each test it starts StartupActivity through the full
 * lifecycle, takes the editor field and presses new. After each test it destroys the activity.
 * Static helpers click views, drain the main looper, reach the latest AlertDialog and fill its
 * password fields. answer stands in for a real FileManager by returning a path to the pending
 * request.
 */
package com.DalraDor.FileEncryptor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts StartupActivity as the launcher does, unregistered, and drives it as a user: buttons, dialogs, results. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * The rule creates and deletes a fresh folder for each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	ActivityController<StartupActivity> controller;
	StartupActivity activity;
	EditText editor;

	@Before
	public void start() {
		// setup runs create, start, resume and visible, so views are laid out before any width is
		// checked.
		controller = Robolectric.buildActivity(StartupActivity.class).setup();
		activity = controller.get();
		editor = activity.findViewById(R.id.editText1);
		click(activity, R.id.file_new); // the current path is static: start each test from a new file
	}

	@After
	public void stop() {
		controller.destroy();
	}

	static void idle() {
		// Runs posted main-thread work so dialogs, toasts and result handling are in place before
		// an assertion; every acting helper calls it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity on, int id) {
		on.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		// Whatever dialog was shown last, so callers must act right after the step that opened it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void pressPositive() {
		Button positive = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
		// Guards against a dialog whose confirm button exists but is hidden.
		assertEquals("a user sees the button", View.VISIBLE, positive.getVisibility());
		positive.performClick();
		idle();
	}

	static void enterPasswords(String first, String second) {
		((EditText) dialog().findViewById(R.id.password1)).setText(first);
		((EditText) dialog().findViewById(R.id.password2)).setText(second);
		pressPositive();
	}

	/** Answers the FileManager request that a button just started with the path it would return. */
	void answer(String command, String path) {
		// The command check catches a button that launches the browser in the wrong mode;
		// receiveResult then hands "filePath" back to the activity's result handler.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(command, request.getStringExtra("command"));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("filePath", path));
		idle();
	}

	void open(File file) {
		click(activity, R.id.file_open);
		answer("openFile", file.getPath());
	}

	File write(File file, byte[] bytes) throws Exception {
		// Creates nested folders such as "docs/sub" before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}
}
