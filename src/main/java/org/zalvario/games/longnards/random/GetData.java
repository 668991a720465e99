/*
 * Produces dice values and passes them to a GetRandomListener. When Lib.random is off, it takes
 * two values from Lib.rand at once on the caller's thread. Otherwise it starts itself as a thread,
 * asks IntegerGenerator for values and posts an empty message. The Handler then delivers the list
 * on the thread that built this object.
 */
package org.zalvario.games.longnards.random;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.zalvario.games.longnards.Lib;

@SuppressLint("HandlerLeak")
public class GetData extends Thread {

	public static final String TAG = "GetData";
	private ArrayList<Integer> records = new ArrayList<Integer>();;
	private GetRandomListener listener;
	/**
	 * A Handler built without a Looper binds to the creating thread's Looper, so the callback in
	 * handleMessage runs there rather than on the worker thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listener.onGetRandomComplete(records);
		}
	};

	public GetData(GetRandomListener listener) {
		this.listener = listener;
	}

	protected void onPostExecute() {
		listener.onGetRandomComplete(records);
	}

	public void execute() {
		// In the local path no thread is started and the listener is called before execute
		// returns.
		if (Lib.random == false) {
			records.add(1 + Lib.rand.nextInt(6));
			records.add(1 + Lib.rand.nextInt(6));
			listener.onGetRandomComplete(records);
		} else {
			start();
		}
	}

	@Override
	public void run() {
		records = callService();
		mHandler.sendEmptyMessage(0);
	}

	private ArrayList<Integer> callService() {
		IntegerGenerator integerGenerator = new IntegerGenerator();
		try {
			records = integerGenerator.generate(1, 6, 4);
			Log.e("ez", "Dice from RANDOM.ORG");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block runs on success and on every caught failure. After a failure the
			// list holds only these two local values; after success they are appended to whatever
			// generate returned.
			records.add(1 + Lib.rand.nextInt(6));
			records.add(1 + Lib.rand.nextInt(6));
		}
		return records;
	}
}
