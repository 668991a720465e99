/*
 * Counts down the current player's turn time and then game time on a background thread. Each
 * second it writes the remaining values through Table.setTimeLimit and sends MSG_TIMER_REFESH.
 * When both budgets run out without interruption it sends MSG_TIME_OVER.
 */
package org.zalvario.games.longnards.tasks;

import android.os.Handler;
import android.util.Log;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.Table;

public class GameCountDownTimer extends Thread {
	private Handler mHandler;
	private int playercolor;
	private int currentColor;

	public static final String TAG = "GameCountDownTimer";

	public static final int MSG_INVALIDATE = 0;
	public static final int MSG_TIME_OVER = 1;
	public static final int MSG_TIMER_REFESH = 7;

	public GameCountDownTimer(int curcolor, Handler handler) {
		playercolor = curcolor;
		mHandler = handler;
	}

	@Override
	public void run() {
		currentColor = Desc.currentColor;
		// Table stores the limits in seconds; the deadline math uses milliseconds while the
		// progress counters stay in seconds.
		int turnTime = Table.turn_time[currentColor] * 1000;
		int gameTime = Table.game_time[currentColor] * 1000;
		int turnTimeProgress = Table.turn_time[currentColor];
		int gameTimeProgress = Table.game_time[currentColor];

		long startTime = System.currentTimeMillis();
		while (!isInterrupted()) {
			long curTime = System.currentTimeMillis();

			if (curTime >= (startTime + turnTime + gameTime))
				break;

			// Values are published once per elapsed second. With 30 s turn and 300 s game time,
			// the first publish is immediate with (30, 300). The next comes after 1 s with (29,
			// 300), and so on. Turn time drains to 0 before game time starts decreasing.
			if (curTime > (startTime + turnTime + gameTime)
					- (turnTimeProgress + gameTimeProgress) * 1000) {
				publishProgress(turnTimeProgress, gameTimeProgress);

				if (turnTimeProgress > 0)
					turnTimeProgress--;
				else
					gameTimeProgress--;
			}
		}

		// Thread.interrupted() reads the flag, so time-over is sent only when the deadline ended
		// the loop.
		if (interrupted() != true)
			sendTimeOver();
	}

	private void sendTimeOver() {
		Log.e(TAG, "GameCountDownTimer");
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_TIME_OVER);
		}
	}

	private void publishProgress(int turn_time, int game_time) {
		Table.setTimeLimit(currentColor, turn_time, game_time);

		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_TIMER_REFESH);
		}

		Log.e(TAG, "sended refresh in thread");
	}
}
