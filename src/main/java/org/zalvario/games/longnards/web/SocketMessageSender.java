/*
 * Sends queued messages one at a time, about once per MILLIS_DELAY. It frames the queue head as
 * "nrds", the six-digit id, the text and "<EOF>", then starts a SendMessage for it. The head stays
 * queued until it is confirmed, so it is resent each second.
 */
package org.zalvario.games.longnards.web;

public class SocketMessageSender extends Thread {
    public static final int MILLIS_DELAY = 1000;//should be 1 sec

    public void run() {
        MessageToSendQueue queue = MessageToSendQueue.getInstance();
        while (!isInterrupted()) {
            MessageToSendQueue.SocketMessage msg = null;
            try {
                msg = queue.getNewMessage();
            } catch (InterruptedException e) {

                e.printStackTrace();
                // An interrupt while waiting for a message ends the loop.
                break;
            }
            if (msg != null) {
                StringBuilder buider = new StringBuilder();
                buider.append("nrds").append(msg.idToString()).append(msg.text).append("<EOF>");
                new SendMessage(buider.toString()).start();
            }
            long starttime = System.currentTimeMillis();

            while (System.currentTimeMillis() < starttime + MILLIS_DELAY && !isInterrupted()) {
                try {
                    Thread.sleep(MILLIS_DELAY);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag lets the outer loop condition see it and stop.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

        }
    }
}
