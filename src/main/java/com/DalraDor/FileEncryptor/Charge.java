/*
 * Static hook that takes an activity; its body does nothing.
 */
package com.DalraDor.FileEncryptor;

import android.app.Activity;

public class Charge {
	public static void tipCharge(Activity activity){
	}
}
