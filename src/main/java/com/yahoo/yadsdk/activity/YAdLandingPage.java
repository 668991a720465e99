package com.yahoo.yadsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.YAdLog;

/**
 * This class is a singleton class which opens the YAdActivity with the required URL
 * when an ad landing page has to be shown, and keeps track of whether it is open.
 */

public class YAdLandingPage 
{
	/**
	 * Created lazily under the class lock, so every caller gets the same object.
	 */
	private static YAdLandingPage instance = null;
	/**
	 * Volatile because open and close may run on different threads; true from a successful
	 * startActivity until close.
	 */
	private volatile boolean isOpen = false;

	protected YAdLandingPage()
	{
	};
	
	public static YAdLandingPage getInstance()
	{
		// The lock makes the null check and creation atomic, so two threads can never make two
		// instances.
		synchronized (YAdLandingPage.class) 
		{
		if(instance == null)
			{
				YAdLog.i("yadsdk_log", "YAdLandingPage: No instance of YAdLandingPage is available...Let's create one...",LogSensitivity.YAHOO_SENSITIVE);
				instance = new YAdLandingPage();
			}
		}
		return instance;
	}
	
	/*
	 * Starts the YAdActivity to display a Landing Page...
	 */
	public synchronized boolean open(String url, YAd ad, Context caller)
	{
		//Open a YAdActivity only if the landing page is not already open...
		if(!isOpen)
		{
			//Checking if we have a valid url...
			if((url!=null) && !url.equalsIgnoreCase(""))
			{
				YAdLog.i("yadsdk_log", "YAdLandingPage: Got URL for showing Landing Page: " + url,LogSensitivity.YAHOO_SENSITIVE);

				//Composing the data to be passed into the YAdActivity...
				Bundle b = new Bundle();
				b.putString("URL", url);
				if(ad!=null)
				{
					// Cleared before serializing so the view reference is not carried in the
					// intent extras.
					ad.mPreLoadedView = null;//Clearing this referrence so that YAdActivity does not get it when passed...
					b.putSerializable("YAd", ad);
				}
				
				//Creating the intent...
				Intent adLandingPageIntent = new Intent(caller, YAdActivity.class);
				adLandingPageIntent.putExtras(b);
				// Needed because caller may be a non-activity context, which cannot start an
				// activity without a new task.
				adLandingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					caller.startActivity(adLandingPageIntent);
					// Set only after startActivity returns, so a thrown exception leaves the page
					// closed.
					isOpen = true;
					YAdLog.i("yadsdk_log", "YAdLandingPage: Showing Ad Landing Page...",LogSensitivity.WHOLE_WORLD);
					return true;
				}
				catch(Exception e)
				{
					YAdLog.w("yadsdk_log", "YAdLandingPage: Some problem occured while starting YAdActivity!!!",LogSensitivity.YAHOO_SENSITIVE, e);
				}
			}
			else
			{
				YAdLog.w("yadsdk_log", "YAdLandingPage: Not able to load the landing page since url passed is null or empty!!!",LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		else
		{
			YAdLog.w("yadsdk_log", "YAdLandingPage: Not able to load the landing page because it is already open!!!",LogSensitivity.WHOLE_WORLD);
		}
		return false;
	}
	
	/*
	 * Marks the Ad Landing Page as closed...
	 */
	public synchronized void close()
	{
		isOpen = false;
		YAdLog.i("yadsdk_log", "YAdLandingPage: Landing Page Closed...", LogSensitivity.YAHOO_SENSITIVE);
	}
}
