/*
 * Writes one already-framed text line to the shared socket, either on its own thread or as a task
 * run by the pool. A missing socket, a failed write or an interrupt does not throw out of run;
 * each is reported by putting "nrdser" into the incoming server message queue.
 */
package org.zalvario.games.longnards.web;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.AppLog.Logger;

/**
 * отсылка на сервер сообщения,
 * которое сперва складываем в очередь, оттуда же берем и отправалем
 *
 */

public class SendMessage extends Thread {
    public static final String ERROR_NULL_SOCKET = "Network error!!";

    private String message;

    public SendMessage(String msg) {
        this.message = msg;
    }

    public void run() {
        if (AppUtils.socket == null) {
            Log.e("Send message error", "socket null");
            onErrorOccur(new Exception(ERROR_NULL_SOCKET));
        } else {
            try {
                // Locking on the socket object stops concurrent senders from mixing their bytes on
                // the same stream.
                synchronized (AppUtils.socket) {
                    OutputStream outputstream = AppUtils.socket.getOutputStream();

                    // Autoflush is on, so println pushes the line out at once.
                    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(outputstream)), true);
                    out.println(message);
                    // PrintWriter swallows IOExceptions, so the error flag has to be checked here
                    // to detect a failed write.
                    if (out.checkError()) throw new IOException("Socket write failed");
                    if (!message.equals("nrdspg<EOF>")) Log.e("Message was sended ", " " + message);
                    // Sleeping while the lock is still held puts at least 30 ms between writes
                    // from different senders.
                    Thread.sleep(30);
                    Logger.v("sended " + message);
                }
            } catch (IOException e) {
                onErrorOccur(e);
            } catch (InterruptedException e) {
                onErrorOccur(e);
            }
        }

    }

    /**
     * The exception itself is not forwarded; only the "nrdser" marker reaches the message queue.
     */
    private void onErrorOccur(Exception e) {
        ListenerMessage.addMessageFromServer("nrdser");
    }
}
