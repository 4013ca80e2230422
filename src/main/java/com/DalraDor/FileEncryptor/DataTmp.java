/*
 * Static, process-wide holders for a data file name, current path and password.
 */
package com.DalraDor.FileEncryptor;

public class DataTmp{
	final static protected String regFile = "regData"; 
	protected static String currentFilePath = "";
	protected static String password = "";
}
