/*
 * An error code and description pair that logs itself at error level as soon as it is built. The
 * logged text is the same one toString returns.
 */
package com.yahoo.yadsdk;

import com.yahoo.yadsdk.util.YAdLog;

public class YAdError {
	
	private int errorCode;
	private String errorDescription;
	
	public YAdError(int errorCode, String errorDescription){
		super();
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
		
		// toString runs after both fields are set, so the log line shows the final values.
		YAdLog.e("yadsdk_log", toString(), Constants.LogSensitivity.WHOLE_WORLD);
	}
	
	public int getErrorCode(){
		return errorCode;
	}

	public String getErrorDescription(){
		return errorDescription;
	}

	@Override
	public String toString(){
		return "Error code: " + errorCode + ". Error description: " + errorDescription;
	}

}
