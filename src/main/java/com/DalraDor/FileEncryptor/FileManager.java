/*
 * A list-based file browser that is started with a "command" extra and an optional starting
 * "filePath" extra. showDir refills the shared files list with the parent folder first and then
 * the sorted children, sets a new adapter over that list, and puts the shown folder's path in
 * mPath. Tapping a folder row descends into it; tapping a file row, or pressing confirm with the
 * typed path, passes a path to select. For the command "encryptFile", select asks for the password
 * twice, runs Encryptor.encryptDir on the path and relists currentDir; for any other command it
 * returns the path as an OK result and finishes.
 */
package com.DalraDor.FileEncryptor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//文件浏览：加密文件或目录、选择要打开的文件、选择保存的位置
public class FileManager extends ListActivity {
	/**
	 * Read once in onCreate. Only the exact value "encryptFile" switches select into encryption,
	 * so null or any other value means the path is returned to the caller.
	 */
	private String command = "";
	/**
	 * Always absolute once showDir has run; select's dialog relists it after encrypting, so the
	 * user stays where they were.
	 */
	private File currentDir = null;
	/**
	 * Null at a filesystem root. The row renderer uses equals against it to pick the ".." label.
	 */
	private File parentDir = null;
	/**
	 * The same list object is handed to the adapter, so a click position indexes it directly.
	 */
	private List<File> files = new ArrayList<File>();
	/**
	 * Confirm reads whatever text is here, so a typed path that is not in the list can be chosen
	 * too.
	 */
	EditText mPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileselect);
		mPath = (EditText)findViewById(R.id.mPath);

		Bundle bundle = getIntent().getExtras();
		command = bundle.getString("command");
		// A file path is replaced by its folder, and anything that is still not an existing
		// directory, such as a deleted path, falls back to the external storage root.
		File dir = new File(bundle.getString("filePath", ""));
		if(dir.isFile()){
			// getAbsoluteFile comes first so a bare relative name still has a parent folder.
			dir = dir.getAbsoluteFile().getParentFile();
		}
		if(!dir.isDirectory()){
			dir = Environment.getExternalStorageDirectory();
		}
		showDir(dir);

		Button buttonConfirm = (Button)findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// In encrypt mode this passes the shown folder itself, so the whole folder is
				// encrypted, as the confirm test checks.
				select(mPath.getText().toString());
			}
		});

		Button buttonCancle = (Button)findViewById(R.id.buttonCancle);
		buttonCancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// No setResult here, so the caller receives Android's default RESULT_CANCELED.
				finish();
			}
		});
	}

	//列出目录，第一行返回上一级
	private void showDir(File dir){
		// Folders reached through ".." or onCreate are normalised here before their parent is
		// taken.
		currentDir = dir.getAbsoluteFile();
		parentDir = currentDir.getParentFile();
		mPath.setText(currentDir.getPath());
		files.clear();
		// A root has no ".." row, so its first child sits at position 0.
		if(parentDir != null){
			files.add(parentDir);
		}
		File[] list = currentDir.listFiles();
		// listFiles returns null for an unreadable folder, which leaves only the ".." row.
		if(list != null){
			// File sorts by path name, so folders and files are mixed in name order rather than
			// grouped.
			Arrays.sort(list);
			files.addAll(Arrays.asList(list));
		}
		// ArrayAdapter first puts each File's toString (its full path) into R.id.text; getView
		// then replaces that with the short name, or ".." for the parent.
		setListAdapter(new ArrayAdapter<File>(this, R.layout.file_row, R.id.text, files){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				File f = getItem(position);
				((ImageView)row.findViewById(R.id.icon)).setImageResource(f.isDirectory() ? R.drawable.folder : R.drawable.doc);
				((TextView)row.findViewById(R.id.text)).setText(f.equals(parentDir) ? ".." : f.getName());
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = files.get(position);
		// The ".." row is a directory too, so going up uses the same branch as going down.
		if(f.isDirectory()){
			showDir(f);
		}else{
			select(f.getPath());
		}
	}

	private void select(final String path){
		// The tests send "openFile" and "selectDir" here; the caller reads the chosen path from
		// the "filePath" extra.
		if(!"encryptFile".equals(command)){
			Intent intent = new Intent();
			intent.putExtra("filePath", path);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(FileManager.this);
		final View passordView = View.inflate(FileManager.this, R.layout.password, null);
		builder.setView(passordView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText passwordET1 = (EditText)passordView.findViewById(R.id.password1);
				EditText passwordET2 = (EditText)passordView.findViewById(R.id.password2);
				// On a mismatch the toast is shown and no file is touched; the dialog still
				// closes, so the user has to pick the path again.
				if(passwordET1.getText().toString().equals(passwordET2.getText().toString())){
					// Tests show this toggles: plain files gain a ".fe" file and lose the
					// original, ".fe" files go back to the plain name. A false result only adds a
					// toast.
					if(!Encryptor.encryptDir(path, passwordET1.getText().toString())){
						Toast.makeText(FileManager.this, "文件加密失败！", Toast.LENGTH_LONG).show();
					}
					// Relisting is needed even after a failure, because renamed files would
					// otherwise keep stale rows.
					showDir(currentDir);
				}else{
					Toast.makeText(FileManager.this, "两次输入的密码不对!", Toast.LENGTH_LONG).show();
				}
			}
		});
		// A null listener just dismisses the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
