/*
 * Exercises the editor activity through its buttons and dialogs. It checks the launcher entry and
 * button labels, new, the about dialog and the registration dialog. Opening is covered for plain
 * files with or without the BOM, encrypted files behind the password dialog, files over 10000
 * bytes and missing paths. Saving is covered for plain and encrypted files, write failures, and a
 * folder path that asks where to write. File choice always goes through answer, not a real
 * browser.
 */
package com.DalraDor.FileEncryptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartupActivityTest extends AppTestCase {
	/**
	 * The three BOM bytes that plain files start with when saved, per the save tests.
	 */
	static final byte[] BOM = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};

	/**
	 * Prepends the BOM to the text's bytes in the platform default charset; for example "text"
	 * gives 3 + 4 = 7 bytes.
	 */
	static byte[] withBom(String text) {
		byte[] body = text.getBytes();
		byte[] all = new byte[3 + body.length];
		System.arraycopy(BOM, 0, all, 0, 3);
		System.arraycopy(body, 0, all, 3, body.length);
		return all;
	}

	@Test
	public void launcherStartsTheEditorWithFiveLabelledButtons() {
		assertEquals(StartupActivity.class.getName(),
				activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
		int[] buttons = {R.id.file_encrypt, R.id.file_open, R.id.file_new, R.id.file_save, R.id.about_us};
		String[] labels = {"加密", "打开", "新建", "保存", "关于"};
		for (int i = 0; i < buttons.length; i++) {
			Button button = activity.findViewById(buttons[i]);
			assertEquals(labels[i], button.getText().toString());
			// A width above zero exists only after layout, which setup performed.
			assertTrue("fits on the screen", button.isShown() && button.getWidth() > 0);
		}
		assertTrue(editor.isShown());
	}

	@Test
	public void newClearsTheEditorAndTheCurrentPath() throws Exception {
		File file = write(tmp.newFile("a.txt"), withBom("text"));
		open(file);
		click(activity, R.id.file_new);
		assertEquals("", editor.getText().toString());
		editor.setText("other");
		click(activity, R.id.file_save);
		// After new, saving must not write to the previously opened file, so its bytes are
		// unchanged.
		assertArrayEquals(withBom("text"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		click(activity, R.id.about_us);
		assertEquals("关于我们", shadowOf(dialog()).getTitle().toString());
		assertEquals("文件加密器 版本 1.0", ((TextView) shadowOf(dialog()).getView()).getText().toString());
	}

	@Test
	public void registrationDialogLeadsToRegDialogAndRefusesAWrongCode() {
		// Sends message 0 with an empty object straight to the handler to bring up the dialog
		// without its normal trigger.
		activity.handler.sendMessage(activity.handler.obtainMessage(0, ""));
		idle();
		assertEquals(activity.getString(R.string.tip_charge), ((TextView) shadowOf(dialog()).getView()).getText().toString());
		// The first confirm leads on to the code dialog; a wrong code must leave "isReg" unset in
		// the "data" preferences.
		pressPositive();
		((EditText) dialog().findViewById(R.id.reg_edit)).setText("123456");
		pressPositive();
		assertFalse(activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isReg", false));
		assertFalse(activity.register(""));
	}

	@Test
	public void opensPlainFilesByByteOrderMarkOrAsGbk() throws Exception {
		open(write(tmp.newFile("bom.txt"), withBom("你好")));
		assertEquals("你好", editor.getText().toString());
		// These bytes carry no BOM, so the editor must decode them as GBK to show the text.
		open(write(tmp.newFile("gbk.txt"), "中文".getBytes("GBK")));
		assertEquals("中文", editor.getText().toString());
	}

	@Test
	public void opensAnEncryptedFileOnlyWithEqualPasswords() throws Exception {
		File plain = write(tmp.newFile("secret.txt"), "secret text".getBytes());
		Encryptor.encryptFile(plain.getPath(), "pw");
		open(new File(plain.getPath() + ".fe"));
		enterPasswords("pw", "px");
		// The editor was cleared by new in setup, so empty means nothing was loaded.
		assertEquals("", editor.getText().toString());
		assertEquals("两次输入的密码不对!", ShadowToast.getTextOfLatestToast());
		open(new File(plain.getPath() + ".fe"));
		enterPasswords("pw", "pw");
		assertEquals("secret text", editor.getText().toString());
	}

	@Test
	public void anEncryptedFileThatCannotBeReadIsReportedAndNotKeptAsThePath() throws Exception {
		File plain = write(tmp.newFile("secret.txt"), "secret text".getBytes());
		Encryptor.encryptFile(plain.getPath(), "pw");
		File encrypted = new File(plain.getPath() + ".fe");
		editor.setText("kept");
		open(encrypted);
		// Deleting the file after choosing it, but before the password, makes the read fail.
		assertTrue(encrypted.delete());
		enterPasswords("pw", "pw");
		assertEquals("打开文件失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("kept", editor.getText().toString());
		click(activity, R.id.file_save);
		assertFalse("save asks for no password for the unread file", dialog().isShowing());
	}

	@Test
	public void refusesFilesOver10000BytesBeforeRegistration() throws Exception {
		editor.setText("kept");
		// One byte over the 10000 limit; the editor keeps its text.
		open(write(tmp.newFile("big.txt"), new byte[10001]));
		assertEquals("kept", editor.getText().toString());
		assertEquals("打开文件失败！注册前只能打开最大10KB的文件！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openingAMissingPathCreatesTheFile() {
		// The path does not exist yet; opening it must create the file.
		File file = new File(tmp.getRoot(), "typed.txt");
		open(file);
		assertTrue(file.isFile());
	}

	@Test
	public void savesPlainAndEncryptedFiles() throws Exception {
		File plain = write(tmp.newFile("plain.txt"), withBom("old"));
		open(plain);
		editor.setText("新的");
		click(activity, R.id.file_save);
		assertArrayEquals(withBom("新的"), Files.readAllBytes(plain.toPath()));

		File secret = write(tmp.newFile("secret.txt"), "old".getBytes());
		Encryptor.encryptFile(secret.getPath(), "pw");
		open(new File(secret.getPath() + ".fe"));
		enterPasswords("pw", "pw");
		editor.setText("changed");
		click(activity, R.id.file_save);
		// Unequal passwords on save show the mismatch toast; the save is then repeated with equal
		// ones.
		enterPasswords("pw", "px");
		assertEquals("两次输入的密码不对!", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.file_save);
		enterPasswords("pw", "pw");
		assertEquals("changed", Encryptor.readFileData(secret.getPath() + ".fe", "pw"));
		// The plain name must not come back; only the ".fe" file holds the new text.
		assertFalse(secret.exists());
	}

	@Test
	public void aSaveThatCannotWriteIsReported() throws Exception {
		File folder = tmp.newFolder("gone");
		open(write(new File(folder, "plain.txt"), withBom("old")));
		// Removing the file and its folder makes every later write into that folder fail.
		assertTrue(new File(folder, "plain.txt").delete() && folder.delete());
		click(activity, R.id.file_save);
		assertEquals("保存文件失败！", ShadowToast.getTextOfLatestToast());
		// Without a reset the second assertion could pass on the first toast.
		ShadowToast.reset();
		// With the folder gone this ".fe" file cannot be created, yet save still asks for the
		// password before reporting the failure.
		open(new File(folder, "secret.txt.fe"));
		click(activity, R.id.file_save);
		enterPasswords("pw", "pw");
		assertEquals("保存文件失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savingWhenThePathIsAFolderAsksWhereAndWritesThere() throws Exception {
		File folder = tmp.newFolder("notes");
		// A folder as the current path makes save ask for a location through a "selectDir"
		// request.
		open(folder);
		editor.setText("text");
		click(activity, R.id.file_save);
		answer("selectDir", folder.getPath() + "/new.txt");
		assertArrayEquals(withBom("text"), Files.readAllBytes(new File(folder, "new.txt").toPath()));
		// Exactly one request is started; writing to the answered path must not ask again.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
