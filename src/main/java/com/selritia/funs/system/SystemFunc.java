/*
 * Runs the string in args[0] through Runtime.exec, waits for the process to end, and returns all
 * it wrote to standard output. Any failure is logged and gives a null result.
 */
package com.selritia.funs.system;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * SYSTEM_COMMAND: runs args[0] as a command line and returns its standard output.
 */
public class SystemFunc implements FREFunction {
	private static final String TAG = "SystemFunc";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			String command = args[0].getAsString();
			Log.d(TAG, "command:" + command);
			// Runtime.exec splits the string on whitespace and starts no shell, so pipes,
			// redirects and quotes are not interpreted.
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder output = new StringBuilder();
			String line;
			// readLine strips line endings, so each line gets "\n" back; standard error is not
			// read.
			while ((line = reader.readLine()) != null) {
				output.append(line).append("\n");
			}
			reader.close();
			// Reached only after standard output hits end of stream.
			process.waitFor();
			result = FREObject.newObject(output.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return result;
	}
}
