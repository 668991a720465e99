package org.zalvario.games.longnards;

import org.zalvario.games.longnards.web.AANetwork;

/**
 * Takes the server's messages from AANetwork.mMessageQueue (put there by ListenerMessage) and hands
 * each to the screen in front, on its UI thread.
 */
public class RecieveMessages extends Thread {
	/** Time of the server's last ping. */
	public static volatile long pingTime;

	public static void updatePingTimeOut() {
		pingTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			final String msg;
			try {
				// Blocks until a message arrives; an interrupt ends the thread.
				msg = AANetwork.mMessageQueue.take();
			} catch (InterruptedException e) {
				return;
			}
			// Read once, so the screen checked for null is the same one that handles the message.
			final InetActivity curr = AANetwork.currentActivity;
			// With no screen set, the message is dropped.
			if (curr != null) {
				curr.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						curr.onRecievMsg(msg);
					}
				});
			}
		}
	}
}
