/*
 * Lets the user add a comment and upload the app's log to the server, with the result shown only
 * as a toast. Send starts a background thread running LogsSenderRunnable and dismisses right away,
 * so the upload continues after the dialog is gone. The runnable prefixes the log with the app
 * version, the Android SDK level and the OpenGL setting. It then enqueues an asynchronous Retrofit
 * call through SessionService. Cancel and send both dismiss with state loss allowed.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import org.zalvario.games.longnards.L;
import org.zalvario.games.longnards.LongNardsApplication;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.GameSettings;
import org.zalvario.games.longnards.grafics.RoundedShadowDrawable;
import org.zalvario.games.longnards.rest.SessionService;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class LogSenderDialog extends DialogFragment {

	public static final String TAG = "LogSenderDialog";
	private EditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.aa_send_logs_dialog_layout, container, false);
		v.findViewById(R.id.send_log_dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		v.findViewById(R.id.send_log_dialog_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLogs();
				// The thread is started first, so the comment is read and the request launched
				// before the dialog closes.
				dismissAllowingStateLoss();
			}
		});

		editText = (EditText) v.findViewById(R.id.send_log_dialog_comment_edit);

		return v;
	}

	private void sendLogs() {
		String comment = editText.getText().toString();
		// Passing the application context keeps the runnable, which outlives the dialog, from
		// holding the activity, and the toasts use that context.
		LogsSenderRunnable runnable = new LogsSenderRunnable(comment, getActivity().getApplicationContext(), true);
		Thread sendThread = new Thread(runnable);
		sendThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialog dlg = getDialog();
		if (dlg != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern);
			int strokeWidth = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
			Drawable wakeDrawable = new RoundedShadowDrawable(bitmap, strokeWidth, getResources());
			dlg.getWindow().setBackgroundDrawable(wakeDrawable);
			dlg.setCanceledOnTouchOutside(true);
		}
	}

	public static class LogsSenderRunnable implements Runnable {

		private String mComment;
		private Context mContext;
		/**
		 * False sends silently, with no toast for either outcome.
		 */
		private boolean mShowToast;

		public LogsSenderRunnable(String comment, Context context, boolean showToast) {
			mComment = comment;
			mContext = context;
			mShowToast = showToast;
		}

		@Override
		public void run() {
			// Header lines are joined with HTML breaks in the order version, OS, OpenGL, e.g. "App
			// Version:V<br>Android:23<br>OpenGL:true<br>", followed by the log text.
			String versionOs = "Android:" + Build.VERSION.SDK_INT + "<br>";
			String openGL = "OpenGL:" + GameSettings.getInstance().isOpenGl() + "<br>";
			String appVersion = "App Version:" + LongNardsApplication.VERSION + "<br>";
			String logs = appVersion + versionOs + openGL + L.getLogs();

			// enqueue returns at once, so the thread ends right after; Retrofit on Android
			// delivers the callbacks on the main thread, where Toast can be shown.
			SessionService.get().getUserService().sendLogs(mComment, logs).enqueue(new Callback<okhttp3.ResponseBody>() {

				@Override
				public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
					if (mShowToast) {
						// isSuccessful covers only HTTP 2xx codes, so any other status, such as
						// 500, shows the same failure text as a network error.
						Toast.makeText(mContext, response.isSuccessful() ? R.string.send_log_dialog_sent : R.string.send_log_dialog_fail, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
					if (mShowToast) {
						Toast.makeText(mContext, R.string.send_log_dialog_fail, Toast.LENGTH_LONG).show();
					}
				}
			});

		}
	}

}
