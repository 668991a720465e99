package com.yahoo.yadsdk.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.yahoo.yadsdk.view.YAdView;

/**
 * This is an invalid ad type => we create such ads when we have some errors while building the ads...
 * It comes with information as to if the error was transient or non-transient.
 */

public class YInvalidAd extends YAd 
{
	private static final long serialVersionUID = 106L;

	/**
	 * True means a retry may succeed; false means the error will recur.
	 */
	public boolean mIsTransientError;
	
	public YInvalidAd(boolean isTransientError) 
	{
		// Tags the ad so it can be told apart from real ads by type.
		mActualAdType = "invalid";
		this.mIsTransientError = isTransientError;
	}
	
	@Override
	public String toString() 
	{
		String value = super.toString()+ "Is Transient Error: " + mIsTransientError;
		return value;
	}
	
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ (mIsTransientError ? 1231 : 1237);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The cast is reached only after super.equals returns true for obj.
		YInvalidAd other = (YInvalidAd) obj;
		if (mIsTransientError != other.mIsTransientError)
			return false;
		return true;
	}

	@Override
	public void constructView(Context context, AttributeSet attrs, YAdView.YAdViewReadyCallback adViewReadyCallback, boolean isInline) 
	{
		/*
		 * An invalid ad has no view => report null to the callback...
		 */
		callAdViewReadySafely(adViewReadyCallback, null, this);
	}
}
