package org.zalvario.games.longnards;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import org.zalvario.games.longnards.chat.SmilesDialog;
import org.zalvario.games.longnards.web.AANetwork;
import org.zalvario.games.longnards.web.ListenerMessage;
import org.zalvario.games.longnards.web.MessageToSendQueue;
import org.zalvario.games.longnards.web.NetworkErrorDialog;
import org.zalvario.games.longnards.web.SocketMessageSender;

/**
 * Base of the screens on the raw socket server. While one is in front it is AANetwork.currentActivity
 * and gets the server's messages in onRecievMsg; the listener, sender and receiver threads are shared by
 * all such screens and started by the first one.
 */
public abstract class InetActivity extends FragmentActivity implements SmilesDialog.SmileListener {
	/**
	 * Static, so every screen shares the same threads; a thread that has ended is replaced on the
	 * next resume of any screen.
	 */
	private static ListenerMessage listener;
	private static SocketMessageSender sender;
	private static RecieveMessages receiver;
	private boolean inFront;

	public abstract void onRecievMsg(String msg);

	public abstract void showLoginActivity();

	/** An avatar loaded by web.DownLoadImage. */
	public abstract void onImageDownLoad(String imagename, Bitmap bitmap);

	@Override
	protected void onResume() {
		super.onResume();
		inFront = true;
		// Set on every resume, so messages go to the screen that came to the front last; onPause
		// does not clear it.
		AANetwork.currentActivity = this;
		if (listener == null || !listener.isAlive()) {
			// Set before the new listener starts, so the new thread sees it true.
			ListenerMessage.allRight = true;
			listener = new ListenerMessage();
			listener.start();
		}
		if (sender == null || !sender.isAlive()) {
			sender = new SocketMessageSender();
			sender.start();
		}
		if (receiver == null || !receiver.isAlive()) {
			receiver = new RecieveMessages();
			receiver.start();
		}
	}

	@Override
	protected void onPause() {
		inFront = false;
		super.onPause();
	}

	public boolean isInFront() {
		return inFront;
	}

	/** Queued; SocketMessageSender sends it as "nrds" + id + msg + "<EOF>" until the server acks it. */
	public void addMessageToServer(String msg) {
		MessageToSendQueue.getInstance().addMessage(msg);
	}

	public void onNetworkError(int resId) {
		// Only one error dialog at a time; an error that comes while one is shown is dropped.
		if (getSupportFragmentManager().findFragmentByTag(NetworkErrorDialog.TAG) == null)
			NetworkErrorDialog.newInstance(resId).show(getSupportFragmentManager(), NetworkErrorDialog.TAG);
	}
}
