/*
 * Drives the real FileManager as the encrypt and open buttons launch it. Each test takes the
 * intent that StartupActivity started, builds a FileManager from it, taps rows by file name and
 * answers the password dialog. The cases cover toggling a single file both ways, encrypting the
 * shown folder through confirm, the failure toast, unequal passwords, and an open result handed
 * back to the editor. Files go under external storage, the folder these tests find the browser
 * listing.
 */
package com.DalraDor.FileEncryptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FileManagerTest extends AppTestCase {
	final File storage = Environment.getExternalStorageDirectory();

	/**
	 * setup runs onCreate with the captured intent, so command and start folder come from the
	 * button's request.
	 */
	FileManager startFrom(Intent intent) {
		return Robolectric.buildActivity(FileManager.class, intent).setup().get();
	}

	/**
	 * Matches File.getName rather than the shown label, so the ".." row matches its folder's real
	 * name; the first match wins, and a null view is enough for onListItemClick.
	 */
	static void tap(FileManager manager, String name) {
		ListAdapter rows = manager.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (((File) rows.getItem(i)).getName().equals(name)) {
				manager.getListView().performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void encryptButtonTogglesATappedFile() throws Exception {
		File plain = write(new File(storage, "a.txt"), "plain".getBytes());
		click(activity, R.id.file_encrypt);
		FileManager manager = startFrom(shadowOf(activity).getNextStartedActivity());
		tap(manager, "a.txt");
		enterPasswords("pw", "pw");
		assertFalse(plain.exists());
		assertEquals("plain", Encryptor.readFileData(plain.getPath() + ".fe", "pw"));
		// This row exists only because select relists the folder after encrypting.
		tap(manager, "a.txt.fe");
		enterPasswords("pw", "pw");
		assertArrayEquals("plain".getBytes(), Files.readAllBytes(plain.toPath()));
		assertFalse(new File(plain.getPath() + ".fe").exists());
	}

	@Test
	public void confirmEncryptsTheShownFolderWhole() throws Exception {
		File top = write(new File(storage, "docs/x.txt"), "x".getBytes());
		File deep = write(new File(storage, "docs/sub/y.txt"), "y".getBytes());
		click(activity, R.id.file_encrypt);
		FileManager manager = startFrom(shadowOf(activity).getNextStartedActivity());
		tap(manager, "docs");
		// Tapping a folder moves the path field to it, which is what confirm passes on.
		assertEquals(top.getParent(), ((EditText) manager.findViewById(R.id.mPath)).getText().toString());
		click(manager, R.id.buttonConfirm);
		enterPasswords("pw", "pw");
		assertTrue(new File(top.getPath() + ".fe").exists() && new File(deep.getPath() + ".fe").exists());
		assertFalse(top.exists() || deep.exists());
	}

	@Test
	public void aFileThatCannotBeEncryptedIsReported() throws Exception {
		File plain = write(new File(storage, "a.txt"), "plain".getBytes());
		// A folder at "a.txt.fe" makes encrypting a.txt fail, so encryptDir returns false and
		// a.txt stays as written.
		assertTrue(new File(storage, "a.txt.fe").mkdir()); // the encrypted name is taken by a folder
		click(activity, R.id.file_encrypt);
		// Confirming without a tap passes the storage folder, so encryption runs over all of
		// storage.
		click(startFrom(shadowOf(activity).getNextStartedActivity()), R.id.buttonConfirm);
		enterPasswords("pw", "pw");
		assertEquals("文件加密失败！", ShadowToast.getTextOfLatestToast());
		assertArrayEquals("plain".getBytes(), Files.readAllBytes(plain.toPath()));
	}

	@Test
	public void unequalPasswordsChangeNoFile() throws Exception {
		File plain = write(new File(storage, "a.txt"), "plain".getBytes());
		click(activity, R.id.file_encrypt);
		tap(startFrom(shadowOf(activity).getNextStartedActivity()), "a.txt");
		enterPasswords("pw", "px");
		assertArrayEquals("plain".getBytes(), Files.readAllBytes(plain.toPath()));
		assertFalse(new File(plain.getPath() + ".fe").exists());
		assertEquals("两次输入的密码不对!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openFileReturnsTheTappedPathAndTheEditorShowsIt() throws Exception {
		write(new File(storage, "b.txt"), StartupActivityTest.withBom("打开的文字"));
		click(activity, R.id.file_open);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		FileManager manager = startFrom(request);
		tap(manager, "b.txt");
		// select called finish; the result is relayed by hand because Robolectric does not connect
		// the two activities.
		assertTrue(manager.isFinishing());
		shadowOf(activity).receiveResult(request, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
		assertEquals("打开的文字", editor.getText().toString());
	}
}
