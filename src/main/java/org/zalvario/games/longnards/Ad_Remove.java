package org.zalvario.games.longnards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Screen for earning coins through offers; the coin balance lives in AppUtils.mUnits.
 */
public class Ad_Remove extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_remove);
		int w = this.getResources().getDisplayMetrics().widthPixels;
		int h = this.getResources().getDisplayMetrics().heightPixels;

		// Background: the light tile (DrawMaster, whose shaded version took the screen size, is not built).
		AppUtils.setBackground(findViewById(R.id.ad_remove),getResources().getDrawable(R.drawable.light_tile_back));


		// A RuntimeException from the SDK is shown in a dialog instead of crashing the activity.
		try {
			// initialize the SDK
			SponsorPayAdvertiser.register(getApplicationContext(), "YOUR_APP_ID");

		} 
		catch (RuntimeException e) {
			showCancellableAlertBox("Exception from SDK", e
					.getMessage());
		}


	}

	public void onExit(View v)
	{
		finish();
	}

	public void showCancellableAlertBox(String title, String text) 
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title).setMessage(text).setCancelable(true);
		dialogBuilder.show();
	}
	public void onRequestNewCoinsClick(View view) 
	{
		Log.e("ez","coins uid: "+AppUtils.mUserId);

		SPCurrencyServerListener requestListener = new SPCurrencyServerListener() 
		{
			@Override
			public void onSPCurrencyServerError(
					CurrencyServerAbstractResponse response) 
			{
				showCancellableAlertBox("Ошибка запроса",String.format("%s\n%s\n%s\n", response.getErrorType(), response.getErrorCode(), response.getErrorMessage()));
			}

			@Override
			public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) 
			{
				// Only positive deltas are added, so a negative delta never reduces the balance.
				if(response.getDeltaOfCoins()>0)
					AppUtils.mUnits+=response.getDeltaOfCoins();
			}
		};

		try 
		{
			SponsorPayPublisher.requestNewCoins(getApplicationContext(), AppUtils.mUserId,requestListener, null, "YOUR_SECURITY_TOKEN", "YOUR_APP_ID");
		}

		catch (RuntimeException e) 
		{
			showCancellableAlertBox("Exception from SDK", e.getMessage());
		}
	}


	/**
	 * Triggered by a click on the "Launch offer wall" button. Launches the
	 * offer wall activity for the current user ID and expects a result with
	 * request code 255.
	 * 
	 * @param view
	 *            The button that has been clicked.
	 */
	public void onLaunchOfferwallClick(View view) 
	{
		Log.e("ez","offers uid: "+AppUtils.mUserId);
		Intent i = SponsorPayPublisher
		.getIntentForOfferWallActivity(getApplicationContext(), AppUtils.mUserId,false, "YOUR_APP_ID");
		// Request code 255 identifies the offer wall result.
		startActivityForResult(i, 255);
	}


	/**
	 * Stores the current coin balance in the advertiser state preferences.
	 */
	@Override
	protected void onPause() {
		// Saved before super.onPause so the balance written in onResume's counterpart is current.
		SharedPreferences state = getSharedPreferences("SponsorPayAdvertiserState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = state.edit();
		editor.putFloat("CURRENCY_BALANCE",AppUtils.mUnits);
		editor.commit();
		Log.e("ez","pause uid: "+AppUtils.mUserId);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences state = getSharedPreferences("SponsorPayAdvertiserState", Context.MODE_PRIVATE);
		// Overwrites the in-memory balance with the saved one, defaulting to 0 on first run.
		AppUtils.mUnits = state.getFloat("CURRENCY_BALANCE",0);
		Log.e("ez",String.valueOf(AppUtils.mUnits));
		Log.e("ez","resume uid: "+AppUtils.mUserId);
		
	}

	public void onCheckDate(View v)
	{
		Calendar cal = Calendar.getInstance();
		Date dt = new Date();
		Log.e("ez","before: "+dt);
		// Example: a date of Jan 31 becomes the last day of February, since Calendar clamps the
		// day.
		cal.add(Calendar.MONTH, 1);   // this calculates the date +1 month
		dt = cal.getTime();         // dt is now the new date
		Log.e("ez","after: "+dt);
	}


	public void onCheckStatus(View v)
	{
	}
	
}
