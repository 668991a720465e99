/*
 * Writes one line to the shared socket on its own thread; a null socket or failed write instead
 * queues "nrdser" through ListenerMessage.
 */
package org.zalvario.games.longnards.web;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.zalvario.games.longnards.AppUtils;

public class SendSocketMessage extends Thread {
	public static final String ERROR_NULL_SOCKET = "Network error!!";

	private String message = null;

	public SendSocketMessage(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		if (AppUtils.socket == null) {
			Log.e("Send message error", "socket null");
			onErrorOccur(new Exception(ERROR_NULL_SOCKET));
			return;
		}

		try {
			// Holding the socket's lock stops concurrent senders from interleaving lines, and
			// sleeping 30 ms inside it spaces out consecutive writes.
			synchronized (AppUtils.socket) {
				OutputStream os = AppUtils.socket.getOutputStream();
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(os)), true);
				out.println(message);
				// PrintWriter hides IOExceptions, so checkError is how a failed println is
				// detected.
				if (out.checkError()) {
					onErrorOccur(new IOException("write failed"));
					return;
				}
				if (!message.equals("nr dspg<EOF>"))
					Log.e("Message was sended ", " " + message);
				sleep(30);
			}
		} catch (IOException e) {
			onErrorOccur(e);
		} catch (InterruptedException e) {
			onErrorOccur(e);
		}
	}

	/**
	 * The exception itself is ignored.
	 */
	private void onErrorOccur(Exception e) {
		ListenerMessage.addMessageFromServer("nrdser");
	}
}
