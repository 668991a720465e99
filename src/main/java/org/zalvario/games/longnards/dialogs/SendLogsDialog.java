/*
 * Collects a user comment and sends it to the server together with device settings and the app
 * log, limited to one send per five minutes. The Send button builds a LogSendTask, runs it on a
 * new thread and closes the dialog. The task records the send time, assembles the report and
 * enqueues either a plain log upload or a multipart report with a screenshot. LogSendCallback then
 * shows the result as a toast unless the task is silent, and the static helpers read the shared
 * timestamp so callers can check the limit before showing the dialog.
 */
package org.zalvario.games.longnards.dialogs;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.io.File;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.LongNardsApplication;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.GameSettings;
import org.zalvario.games.longnards.grafics.WoodBackgroundDrawable;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.settings.AppSettings;

public final class SendLogsDialog extends DialogFragment {

	private static final long SEND_LOGS_PERIOD_MILLIS = 5 * 60 * 1000;//5 minutes

	/**
	 * Rounds the remaining wait up to whole minutes: with the last send 90 seconds ago, (300000 -
	 * 90000) / 60000 = 3.5, giving 4. Once the period has passed, the result is zero or negative.
	 */
	public static int minutesUntilNextSend() {
		float minutes = (SEND_LOGS_PERIOD_MILLIS - System.currentTimeMillis() + lastSendTimeMillis) / (60 * 1000F);
		return (int) Math.ceil(minutes);
	}

	/**
	 * The check is strict, so exactly five minutes after the last send it still returns false.
	 * Before any send the timestamp is 0, so it returns true.
	 */
	public static boolean canSendLogs() {
		return System.currentTimeMillis() - lastSendTimeMillis > SEND_LOGS_PERIOD_MILLIS;
	}

	/**
	 * Volatile because it is read and written from different threads; LogSendTask sets it.
	 */
	public static volatile long lastSendTimeMillis;

	private EditText commentEdit;

	public static final class LogSendTask implements Runnable {
		private Context mContext;
		private String message;
		private File screenshot;
		/**
		 * When false, the callback shows success and failure toasts.
		 */
		private boolean silent;

		/**
		 * Sends without showing result toasts.
		 */
		public LogSendTask(String message, Context context, File screenshot) {
			this.message = message;
			this.mContext = context.getApplicationContext();
			this.screenshot = screenshot;
			silent = true;
		}

		/**
		 * The byte argument is ignored; it only selects this overload, which leaves silent false
		 * so the result is shown as a toast.
		 */
		public LogSendTask(String message, Context context, File screenshot, byte b) {
			this.message = message;
			this.mContext = context.getApplicationContext();
			this.screenshot = screenshot;
		}

		@Override
		public void run() {
			// Stamped when the task starts, before the request is enqueued, so the limit applies
			// even if the upload later fails.
			lastSendTimeMillis = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			sb.append("App Version:").append(LongNardsApplication.VERSION).append("<br>");
			sb.append("Android:").append(Build.VERSION.SDK_INT).append("<br>");
			sb.append("OpenGL:").append(GameSettings.getInstance().isOpenGl()).append("<br>");
			sb.append("Button:").append(AppSettings.getInstance().isDiceButtonEnabled()).append("<br>");
			sb.append("Hits:").append(AppSettings.getInstance().isHintsEnabled()).append("<br>");

			sb.append(AppLog.getLogText());

			// Without a screenshot the plain log endpoint is used; with one, the file is attached
			// as a multipart part named "screenshot" under the file's own name.
			if (screenshot == null) {
				SessionService.get().getUserService().sendLogs(message, sb.toString()).enqueue(new LogSendCallback(mContext, silent));
			} else {
				RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), screenshot);
				MultipartBody.Part file = MultipartBody.Part.createFormData("screenshot", screenshot.getName(), image);
				SessionService.get().getUserService().sendReport(message, sb.toString(), file).enqueue(new LogSendCallback(mContext, silent));
			}
		}
	}

	public static final class LogSendCallback implements Callback<ResponseBody> {

		private Context mContext;
		private boolean silent;

		public LogSendCallback(Context context, boolean silent) {
			// The application context is kept so the callback does not hold on to the dialog's
			// activity.
			mContext = context.getApplicationContext();
			this.silent = silent;
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			if (!silent)
				Toast.makeText(mContext, R.string.send_log_dialog_fail, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			if (!silent) {
				// A non-2xx response counts as a failure and gets the same toast as a network
				// error.
				if (response.isSuccessful()) {
					Toast.makeText(mContext, R.string.send_log_dialog_sent, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.send_log_dialog_fail, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.aa_send_logs_dialog_layout, container, false);
		result.findViewById(R.id.send_log_dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		result.findViewById(R.id.send_log_dialog_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = commentEdit.getText().toString();
				Bundle arguments = getArguments();
				// The screenshot is optional and comes from the "Screenshot file" argument; the
				// byte overload makes this send non-silent.
				LogSendTask task = new LogSendTask(message, getActivity().getApplicationContext(), arguments == null ? null : (File) arguments.getSerializable("Screenshot file"), (byte) 0);
				new Thread(task).start();
				dismissAllowingStateLoss();
			}
		});
		commentEdit = (EditText)result.findViewById(R.id.send_log_dialog_comment_edit);
		commentEdit.setTextColor(0xFF000000);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		Dialog dialog = getDialog();
		if (dialog != null) {
			Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern);
			int width = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
			WoodBackgroundDrawable background = new WoodBackgroundDrawable(bg, width, getResources());
			dialog.getWindow().setBackgroundDrawable(background);
			dialog.setCanceledOnTouchOutside(true);
		}
	}

}
