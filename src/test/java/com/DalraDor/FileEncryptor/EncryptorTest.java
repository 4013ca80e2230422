/*
 * Tests Encryptor on its own against temporary files. Text written with writeFileData under a
 * ".fe" name reads back with the same password, and encryptFile on that ".fe" file leaves the
 * plain bytes under the name without the suffix. encryptDir recurses into subfolders, replacing
 * every file by its ".fe" file on the first pass and restoring them on the second.
 */
package com.DalraDor.FileEncryptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writeFileDataIsReadBackByReadFileDataAndEncryptFile() throws Exception {
		// Concatenating a File uses its path, giving root + "/note.txt.fe".
		String path = tmp.getRoot() + "/note.txt.fe";
		Encryptor.writeFileData(path, "secret text", "utf-8", "pw");
		assertEquals("secret text", Encryptor.readFileData(path, "pw"));
		Encryptor.encryptFile(path, "pw");
		assertArrayEquals("secret text".getBytes(), Files.readAllBytes(new File(tmp.getRoot(), "note.txt").toPath()));
	}

	@Test
	public void encryptDirTogglesEveryFileInSubFolders() throws Exception {
		File top = tmp.newFile("top.txt");
		File deep = new File(tmp.newFolder("a", "b"), "deep.txt");
		Files.write(top.toPath(), "top".getBytes());
		Files.write(deep.toPath(), "deep".getBytes());
		assertTrue(Encryptor.encryptDir(tmp.getRoot().getPath(), "pw"));
		assertFalse(top.exists() || deep.exists());
		assertEquals("deep", Encryptor.readFileData(deep.getPath() + ".fe", "pw"));
		// The second pass toggles back; its return value is not asserted.
		Encryptor.encryptDir(tmp.getRoot().getPath(), "pw");
		assertArrayEquals("deep".getBytes(), Files.readAllBytes(deep.toPath()));
		assertFalse(new File(deep.getPath() + ".fe").exists());
	}
}
