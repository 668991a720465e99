package com.yahoo.yadsdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.view.YAdView;

import java.io.Serializable;
import java.util.Map;

/**
 * This class is the base of every ad entity: the data the ad server gave for it, its bookkeeping
 * in the ad store, and the view built for it...
 */

public abstract class YAd implements Serializable
{
	/**
	 * Kept fixed so that ads serialized earlier still deserialize; changing it makes them fail to
	 * read back.
	 */
	private static final long serialVersionUID = 101L;

	/**
	 * The view built ahead of time for this ad; never serialized.
	 */
	public transient View mPreLoadedView = null;
	/**
	 * Transient, so after deserialization this is false and mPreLoadedView is null.
	 */
	public transient boolean mIsPreLoadingInProgress = false;

	public String mActualAdType;
	public String mFormat;
	public String mAdId;
	public String mMatchId;
	public String mSectionId;
	public String mSpaceId;
	public String mCscBeaconURL;
	public String mPixelTrackURL;

	/**
	 * Times in epoch seconds.
	 */
	public long mInsertionTime;
	public long mExpiryTime;

	/**
	 * The ad counts as expired once mNumImpressionsServed reaches mMaxCount.
	 */
	public int mMaxCount = 1;
	/**
	 * With the default mMaxCount of 1, a single served impression expires the ad.
	 */
	public int mNumImpressionsServed = 0;

	/**
	 * Builds the view of this ad and hands it to the callback (null when it can't be built).
	 */
	public abstract void constructView(Context context, AttributeSet attrs, YAdView.YAdViewReadyCallback adViewReadyCallback, boolean isInline);

	/**
	 * The ad script for a hybrid (JS bridge) container; null for ads that have none.
	 */
	public String getHybridScript(Context context, Map<String, String> additionalConfigData)
	{
		return null;
	}

	/**
	 * Same form as MiscUtils.getAdTypeUniqueId: "<first three chars of format>-MAS-<SpaceId>",
	 * "-RMX-<SectionId>" or "-UNKNOWN".
	 */
	public String getAdTypeUniqueId()
	{
		// SpaceId wins over SectionId. Example: format "banner" with SpaceId "123" gives
		// "ban-MAS-123". A format "ab" is kept whole. A null format with no ids gives "-UNKNOWN".
		String format = "";
		if (mFormat != null && mFormat.length() >= 3)
		{
			format = mFormat.substring(0, 3);
		}
		else if (mFormat != null)
		{
			format = mFormat;
		}
		if (mSpaceId != null && !mSpaceId.equalsIgnoreCase(""))
		{
			return format + "-MAS-" + mSpaceId;
		}
		else if (mSectionId != null && !mSectionId.equalsIgnoreCase(""))
		{
			return format + "-RMX-" + mSectionId;
		}
		return format + "-UNKNOWN";
	}

	/**
	 * Drops (and destroys, for a web view) the pre-loaded view.
	 */
	public void removePreLoadedView()
	{
		// Only a WebView is destroyed; any other view is just dropped. Both fields are cleared
		// even when destroy throws.
		if (mPreLoadedView instanceof WebView)
		{
			try
			{
				((WebView) mPreLoadedView).destroy();
			}
			catch (Exception e)
			{
				YAdLog.w("yadsdk_log", "YAd: Unable to destroy the pre-loaded view!", LogSensitivity.YAHOO_SENSITIVE, e);
			}
		}
		mPreLoadedView = null;
		mIsPreLoadingInProgress = false;
	}

	/**
	 * Reports the view to the callback; a failing callback is only logged.
	 */
	protected void callAdViewReadySafely(YAdView.YAdViewReadyCallback adViewReadyCallback, View view, YAd ad)
	{
		if (adViewReadyCallback != null)
		{
			try
			{
				// Exceptions from the callback stop here; an Error still propagates.
				adViewReadyCallback.onViewReady(view, ad);
			}
			catch (Exception e)
			{
				YAdLog.e("yadsdk_log", "YAd: The view ready callback failed!", LogSensitivity.YAHOO_SENSITIVE, e);
			}
		}
	}

	@Override
	public String toString()
	{
		String value = "Ad Type: " + mActualAdType + "\n" +
				"Format: " + mFormat + "\n" +
				"Ad Id: " + mAdId + "\n" +
				"Match Id: " + mMatchId + "\n" +
				"Section Id: " + mSectionId + "\n" +
				"Space Id: " + mSpaceId + "\n" +
				"Insertion Time: " + mInsertionTime + "\n" +
				"Expiry Time: " + mExpiryTime + "\n";
		return value;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, so ads differing only in mMatchId, URLs, expiry or
		// impression counts hash and compare equal.
		result = prime * result + ((mActualAdType == null) ? 0 : mActualAdType.hashCode());
		result = prime * result + ((mFormat == null) ? 0 : mFormat.hashCode());
		result = prime * result + ((mAdId == null) ? 0 : mAdId.hashCode());
		result = prime * result + ((mSectionId == null) ? 0 : mSectionId.hashCode());
		result = prime * result + ((mSpaceId == null) ? 0 : mSpaceId.hashCode());
		// Folds the 64-bit time into 32 bits by XOR of its two halves.
		result = prime * result + (int) (mInsertionTime ^ (mInsertionTime >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so two different subclasses are never equal, even
		// with the same field values.
		if (obj == null || getClass() != obj.getClass())
			return false;
		YAd other = (YAd) obj;
		return mInsertionTime == other.mInsertionTime
				&& equalStrings(mActualAdType, other.mActualAdType)
				&& equalStrings(mFormat, other.mFormat)
				&& equalStrings(mAdId, other.mAdId)
				&& equalStrings(mSectionId, other.mSectionId)
				&& equalStrings(mSpaceId, other.mSpaceId);
	}

	private static boolean equalStrings(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}
}
