/*
 * Scrambles files and text by XOR with the 16-byte MD5 digest of the password's bytes. XOR is its
 * own inverse, so one routine both encrypts and decrypts. encryptFile toggles a file between plain
 * and ".fe" form, and readFileData decrypts a file into a String with a sniffed charset.
 * writeFileData encodes, scrambles and writes text, and encryptDir runs encryptFile over a
 * directory tree.
 */
package com.DalraDor.FileEncryptor;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Encryptor {
	//文件加密
	public static boolean encryptFile(String filePath, String password){		
		 byte[] b = new byte[2048*1024];       
		 int offset  = 0;       
		 int len  = 0;
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes());
			File inFile = new File(filePath);
			File outFile = null;
			// The suffix decides the direction: "notes.txt.fe" becomes "notes.txt", while
			// "notes.txt" becomes "notes.txt.fe".
			if(filePath.endsWith(".fe")){
				outFile = new File(filePath.substring(0, filePath.length()-3));
			}else{
				outFile = new File(filePath+".fe");
			}
			FileInputStream ins = new FileInputStream(inFile);//要加密的源文件 
			FileOutputStream out = new FileOutputStream(outFile);//加密后的目标文件 
			// Streams in 2 MiB blocks, and each block restarts at key[0]; 2 MiB is a multiple of
			// 16, so a full block keeps the same alignment as a running i % 16.
			for(;;){           
				len = ins.read(b);
				//每块数据从密钥开头异或
				offset = 0;
				for(int i=0;i<len;i++){
					b[i] = (byte)(b[i] ^ key[offset++]);
					if(offset == key.length){
						offset = 0;       
					}    
				}  
				// At end of stream read returns -1, so the XOR loop above does nothing and the
				// loop exits before writing.
				if (len==-1){                
					break;           
				}
				out.write(b,0,len);       
			}
			out.flush(); 
			ins.close();
			// The source is deleted only after the whole copy is written; an earlier exception
			// returns false and leaves it in place.
			inFile.delete();
			out.close();
		} catch (Exception e) {
			return false;
		}    
		return true;
	}
	
	//文件解密
	public static String readFileData(String filePath, String password){		
	     int len  = 0;
	     int offset = 0;
	     byte[] buf;
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes());
			File inFile = new File(filePath);
			FileInputStream fis = new FileInputStream(inFile);//已加密的源文件 
			buf = new byte[(int)inFile.length()];
			len = fis.read(buf);//文件中实际的数据长度
			for(int i=0;i<len;i++){
				int j = i%key.length;
				buf[i] = (byte)(buf[i] ^ key[j]);
			}
			String encode = "";
			try {
				// Picks the charset from the first two decrypted bytes: EF BB (UTF-8 byte order
				// mark) skips three bytes, FF FE keeps them for the UTF-16 decoder, and anything
				// else is GBK. A file shorter than two bytes throws here and falls back to GBK
				// with offset 0.
				if(buf[0] == -17 && buf[1] == -69){
					encode = "utf-8";
					offset = 3;
				}else if(buf[0] == -1 && buf[1] == -2){
					encode = "utf-16";
					offset = 0;
				}else{
					encode = "GBK";
					offset = 0;
				}
			} catch (Exception e1) {
				encode = "GBK";
			}
			Log.w("-", "" + encode + "" + buf[0] + "" + buf[1]);
			fis.close();
			// Any failure yields null, which the caller treats as a failed open.
			return new String(buf, offset, buf.length - offset, encode);
			
		} catch (Exception e) {
		}    
		return null;
	}
	
	//破坏方式文件加密
	//参数说明：
	//文件原始路径
	//要写入的内容
	//编码
	//密码
	public static String writeFileData(String filePath, String content, String charSet, String password){
		byte[] buf = content.getBytes(Charset.forName(charSet));
		if(buf!=null){
			try {
				byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes());
				File outFile = new File(filePath);
				FileOutputStream fos = new FileOutputStream(outFile);//加密后的目标文件 
				
				for(int i=0; i<buf.length; i++){
					int j = i%key.length;
					buf[i] = (byte)(buf[i] ^ key[j]);
				}
				fos.write(buf);
				fos.close();
			} catch (Exception e) {
			}    
		}
		// Returns the scrambled bytes decoded with the default charset, or the plain encoded bytes
		// if setup failed before the XOR loop.
		return new String(buf);
	}
	
	//目录递归加密
	public static boolean encryptDir(String path, String password){
		File f = new File(path);
		if(f.isDirectory()){
			File[] paths = f.listFiles();
			// An unlistable directory fails without touching anything.
			if(paths == null){
				return false;
			}
			boolean done = true;
			for(int i =0; i<paths.length; i++){
				// &= keeps visiting the remaining entries after a failure, so the result is true
				// only if every file was encrypted.
				done &= encryptDir(paths[i].getAbsolutePath(), password);
			}
			return done;
		}else{
			return encryptFile(path, password);
		}
	}	
}
