/*
 * Main editor screen: an EditText holds the document, and buttons hand off to FileManager with a
 * command string (encryptFile, openFile, selectDir), getting the chosen path back in
 * onActivityResult. Plain files are read with an encoding sniffed from their first bytes. ".fe"
 * files are decrypted through Encryptor after a doubled password prompt, and saving re-encrypts
 * them. The static filePath and the charSet field carry state from open to save. Unregistered
 * installs may open only files up to 10000 bytes, and a Timer periodically shows a registration
 * prompt.
 */
package com.DalraDor.FileEncryptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends Activity {
	public final static int FILE_MANAGER = 0;
	public final static int FILE_OPEN = 1;
	public final static int FILE_SELECT_DIR = 2;
	/**
	 * Static, so the current path is shared by all instances and survives activity recreation in
	 * the same process; empty means no file, which makes Save do nothing.
	 */
	private static String filePath = "";
	EditText et;
	/**
	 * Encoding of the open document, set when a plain file is opened and reused by saveFile;
	 * "utf-8" also makes saving prepend a byte order mark.
	 */
	String charSet = "utf-8";

	private int tryout = 0;
	private final int tryoutTimes = 30;
	Handler handler;
	Timer mTimer = new Timer(); 
	
	File chargeFile = null;
	/**
	 * Keeps validateCharge from opening a second prompt while one is showing; the prompt's buttons
	 * and cancel listener clear it.
	 */
	boolean isShowCharge = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		et=(EditText)findViewById(R.id.editText1);
		
		// Encrypt starts FileManager without waiting for a result.
		Button button = (Button)findViewById(R.id.file_encrypt);   
        button.setOnClickListener(new OnClickListener() {  
                  public void onClick(View v) {  
                	    Intent intent = new Intent(StartupActivity.this, FileManager.class); 
                	    Bundle bundle = new Bundle(); 
                	    bundle.putString("command","encryptFile");
                	    bundle.putString("filePath", filePath);
                	    intent.putExtras(bundle); 
                	    startActivity(intent); 
                  }  
	            });  
        
        Button button2 = (Button)findViewById(R.id.file_open);   
        button2.setOnClickListener(new OnClickListener() {  
                  public void onClick(View v) {  
                	    Intent intent = new Intent(StartupActivity.this, FileManager.class); 
                	    Bundle bundle = new Bundle(); 
                	    bundle.putString("command","openFile");
                	    bundle.putString("filePath", filePath);
                	    intent.putExtras(bundle); 
                	    // Open waits for a result: onActivityResult with FILE_MANAGER receives the
                	    // chosen path.
                	    startActivityForResult(intent, FILE_MANAGER);
                }  
	            });  
        
        Button button3 = (Button)findViewById(R.id.file_new);   
        button3.setOnClickListener(new OnClickListener() {  
                  public void onClick(View v) {  
                	    // New only clears state; nothing is written until Save.
                	    filePath = "";
                	    et.setText("");
                }  
	            });  
        
        Button button4 = (Button)findViewById(R.id.file_save);   
        button4.setOnClickListener(new OnClickListener() {  
                  public void onClick(View v) {  
                	  try{
                		  // With no path chosen, Save does nothing. For a directory, FileManager
                		  // is asked to pick the target, and the save finishes in onActivityResult
                		  // under FILE_SELECT_DIR.
                		  if(!"".equals(filePath)){
	                		  File f = new File(filePath);
	                		  if(f.isDirectory()){
	                			    Intent intent = new Intent(StartupActivity.this, FileManager.class); 
			                	    Bundle bundle = new Bundle(); 
			                	    bundle.putString("command","selectDir");
			                	    bundle.putString("filePath", filePath);
			                	    intent.putExtras(bundle); 
			                	    startActivityForResult(intent, FILE_SELECT_DIR);
	                		  }else{
	                			 saveFile(filePath);
	                		  }
	                	  }
                	  }catch(Exception e){
                		  e.printStackTrace();
                	  }
                }  
	            });  
        // One builder serves every About click, so each click reconfigures and shows it again.
        AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this);  
        Button button5 = (Button)findViewById(R.id.about_us);   
        button5.setOnClickListener(new OnClickListener() {  
                  public void onClick(View v) {  
                	  TextView tv = new TextView(StartupActivity.this);
                	    builder.setTitle(R.string.about_us_title);
                	  
                	    try {
							PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
							// The about text is a format string that receives the app's version
							// name; if the package lookup fails, the view stays empty.
							tv.setText(String.format(StartupActivity.this.getResources().getString(R.string.about_us_content), info.versionName));
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
                	  
                	    builder.setView(tv);
					    
                	    builder.show();
                }  
	            });
        
        et=(EditText)findViewById(R.id.editText1);
        
		// The handler is created on the main thread, so validateCharge runs there even though the
		// timer fires on its own thread.
		handler = new Handler(){  
	            @Override  
	            public void handleMessage(Message msg) {  
	                super.handleMessage(msg);  
	                switch(msg.what){  
		                case 0:  
		                	validateCharge();
		                	break;
	                }
	                 
	            }  
		}; 
		
		// First check after 30 seconds, then one every 60 seconds until onDestroy cancels the
		// timer.
		mTimer.schedule(new TimerTask() {  

			@Override
			public void run() {

				handler.sendMessage(handler.obtainMessage(0, ""));  

				}  
			}, 1000*30, 1000*60); 
    }
	/**
	 * Walks a directory tree depth first; chargeFile ends up holding the last regular file the
	 * walk reaches, since every name ends with the empty string.
	 */
	private void getFile(File file){ 
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(int i =0; i<files.length; i++){
				if(files[i].isDirectory() && files[i].getName().split("").length >0){
					getFile(files[i]);
				}else{
					if(files[i].isFile()){
						if(files[i].getName().endsWith("")){
							chargeFile = files[i];
						}
					}
				}
	    	}
		}
	}

	/**
	 * The expected code is the MD5 digest of the package name followed by the device ID, written
	 * as each byte's signed decimal value concatenated: bytes {-17, 5, 100} give "-175100". The
	 * trimmed input must match exactly. A match stores isReg in the "data" preferences, which the
	 * size limit and the periodic prompt both read.
	 */
	public boolean register(String password){
		try {
			String imei =((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			byte[] type = MessageDigest.getInstance("MD5").digest(("com.DalraDor.FileEncryptor" + imei).getBytes());
			String localPasswd = "";
			for(int i=0;i<type.length;i++){
				localPasswd += type[i];
			}
			if(password.trim().equals(localPasswd)){
				SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
				sp.edit().putBoolean("isReg", true).commit();
				Toast.makeText(this, "", Toast.LENGTH_LONG).show();
				return true;
			}else{
				Toast.makeText(this, "", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
		// Any exception also returns false without storing anything.
		return false;
	}
	
	private void validateCharge() {
		// Shows nothing once registered or while a prompt is already open.
		if(!getSharedPreferences("data", MODE_PRIVATE).getBoolean("isReg", false) && !isShowCharge){
			isShowCharge = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this);  
    		builder.setTitle("");
    		TextView textView = new TextView(this);
    		textView.setText(R.string.tip_charge);
    		textView.setTextColor(Color.RED);
    		// Register reuses the same builder, so the follow-up dialog keeps the Cancel button
    		// and cancel listener set below, plus the new OK button and input view; each of these
    		// clears isShowCharge.
    		builder.setPositiveButton("注册", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) { 
					View view = View.inflate(StartupActivity.this, R.layout.reg_dialog, null);
		    		builder.setTitle("");
		    		builder.setView(view);
		    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int whichButton) {  
							isShowCharge = false;
							EditText button_edit = (EditText)view.findViewById(R.id.reg_edit);
							// The boolean from register is not used here; success shows only
							// through the stored flag.
							register(button_edit.getText().toString());
		                    }  
		                });  	
		    		builder.show();
                }  
            });  
		    
		    builder.setView(textView);
		    
		    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) { 
					isShowCharge = false;
                }  
            });  
		    builder.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isShowCharge = false;
				}
			});
		    builder.show();
    	}
	}
	
	/**
	 * An encrypted target needs the password typed twice. The text is written in plain form to the
	 * path without ".fe", then encryptFile, seeing no suffix, writes it back to the ".fe" path and
	 * deletes the plain copy. For example, "a.txt.fe" is saved by way of "a.txt".
	 */
	private void saveFile(final String filePath){
		try{
			if(filePath.endsWith(".fe")){
		  		AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this);  
		    	final View passordView = View.inflate(StartupActivity.this, R.layout.password, null);
		    	builder.setTitle("");
		    	builder.setView(passordView);
		    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						EditText passwordET1 = (EditText)passordView.findViewById(R.id.password1);
						EditText passwordET2 = (EditText)passordView.findViewById(R.id.password2);
						// Mismatched entries only show a toast; nothing is written.
						if(passwordET1 != null && passwordET1.getText().toString().equals(passwordET2.getText().toString())){
			              	 FileOutputStream fos;
							try {
			              	 fos = new FileOutputStream(filePath.substring(0, filePath.length()-3));
			              	 // For utf-8 the three-byte byte order mark goes first, then the text
			              	 // in the default charset, which is UTF-8 on Android; opening relies
			              	 // on that mark to detect UTF-8 again.
			              	 if(charSet.equals("utf-8")){
			              		   fos.write(0xef);  
			                	   fos.write(0xbb); 
			                	   fos.write(0xbf);
			                	   fos.write(et.getText().toString().getBytes());
			              	 }else{
			              		fos.write(et.getText().toString().getBytes(charSet));
			              	 }
			                 
			                 fos.close();	
			                 // A false result from encryptFile is turned into an exception so it
			                 // reaches the same failure toast.
			                 if(!Encryptor.encryptFile(filePath.substring(0, filePath.length()-3), passwordET1.getText().toString())){
			                	 throw new IOException();
			                 }
							}catch (Exception e) {
								Toast.makeText(StartupActivity.this, "保存文件失败！", Toast.LENGTH_LONG).show();
							}
						}else{
					    	
					    	Toast.makeText(StartupActivity.this, "两次输入的密码不对!", Toast.LENGTH_LONG).show();
					    }
				    }  
			        });  	
	    		builder.setNegativeButton("取消", null);
				builder.show(); 	
	  	  	 }else{
	  	  		 // Plain files are overwritten directly in the current charSet.
	  	  		 FileOutputStream fos;
					fos = new FileOutputStream(filePath);
	              	 if(charSet.equals("utf-8")){
	              		   fos.write(0xef);  
	                	   fos.write(0xbb); 
	                	   fos.write(0xbf);
	                	   fos.write(et.getText().toString().getBytes());
	              	 }else{
	              		fos.write(et.getText().toString().getBytes(charSet));
	              	 }
	                 fos.close();
	  	  	 }
		}catch (Exception e) {
			Toast.makeText(StartupActivity.this, "保存文件失败！", Toast.LENGTH_LONG).show();
		}
	}

	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if(requestCode == FILE_MANAGER){
			if(null != data ){
				if(null != data.getExtras())
				{	
					Bundle extras = data.getExtras(); 
					// The returned path becomes the current document before any check; the failure
					// branches reset it to empty.
					filePath  = extras.getString("filePath");
					File file = new File(filePath);
					int[] tmp=new int[3];  
					try {
						if(file.exists()){
							// Unregistered installs reject files over 10000 bytes and forget the
							// path.
							if(file.length() > 10000 && !getSharedPreferences("data", MODE_PRIVATE).getBoolean("isReg", false)){
								filePath = "";
								Toast.makeText(StartupActivity.this, "打开文件失败！注册前只能打开最大10KB的文件！", Toast.LENGTH_LONG).show();
							}else{
								// Encrypted files are decrypted with the entered password, and a
								// null from readFileData clears the path. charSet is left
								// unchanged here, so a later save uses the encoding detected
								// earlier (initially utf-8).
								if(filePath.endsWith(".fe")){
					           		AlertDialog.Builder builder = new AlertDialog.Builder(StartupActivity.this);  
							    	final View passordView = View.inflate(StartupActivity.this, R.layout.password, null);
							    	builder.setTitle("");
							    	builder.setView(passordView);
							    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
										public void onClick(DialogInterface dialog, int which) {  
											EditText passwordET1 = (EditText)passordView.findViewById(R.id.password1);
											EditText passwordET2 = (EditText)passordView.findViewById(R.id.password2);
											if(passwordET1 != null && passwordET1.getText().toString().equals(passwordET2.getText().toString())){
									    		String text = Encryptor.readFileData(filePath, passwordET1.getText().toString());
									    		if(text == null){
									    			filePath = "";
									    			Toast.makeText(StartupActivity.this, "打开文件失败！", Toast.LENGTH_LONG).show();
									    		}else{
									    			et.setText(text);
									    		}
											}else{
										    	Toast.makeText(StartupActivity.this, "两次输入的密码不对!", Toast.LENGTH_LONG).show();
										    }
									    }  
								        });  	
						    		builder.setNegativeButton("取消", null);
						    		
									builder.show();
								}else{
									FileInputStream disInt = new FileInputStream(file);  
				                    int offset;
				                    try  
				                    {  
				                    	// read returns -1 at end of file, so files shorter than
				                    	// two bytes fall through to GBK. The detected charSet is
				                    	// kept for saving, and offset 3 skips the UTF-8 mark.
				                    	tmp[0] = disInt.read();  
				                    	tmp[1] = disInt.read();
				                    	disInt.close();
				                    	if(tmp[0] == 239 && tmp[1] == 187){
				                    		charSet = "utf-8";
				    	                  	offset = 3;
				                    	}else if(tmp[0] == 255 && tmp[1] == 254){
				                    		charSet = "utf-16";
				                    		offset = 0;
				                    	}else{
				                    		charSet = "GBK";
				                    		offset = 0;
				                    	}
				                    }  
				                    catch (Exception e1)  
				                    {  
				                    	charSet = "GBK";
				                    	offset = 0;
				                    }  
				                    
				                    FileInputStream dis = new FileInputStream(file);
				                    // Reads the whole file with one call into a buffer of its
				                    // length.
				                    byte[] buf = new byte[(int)file.length()];
				                    dis.read(buf);
				                    dis.close();
				                    et.setText(new String(buf, offset, buf.length - offset, charSet));
								}
								
								
							}
						}else{
							//创建文件
							file.createNewFile();
						}
						
					}catch(IOException e){
						
					}
				}
			}
		}else if(FILE_SELECT_DIR == requestCode){
			// The path picked in the directory chooser is saved directly.
			if(null != data ){
				if(null != data.getExtras())
				{	
					Bundle extras = data.getExtras(); 
					filePath  = extras.getString("filePath");
					saveFile(filePath);
				}
			}
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer so it schedules no further registration checks.
		mTimer.cancel();
		super.onDestroy();
	}
}
