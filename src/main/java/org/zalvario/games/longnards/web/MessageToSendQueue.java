/*
 * Holds outgoing messages in one shared instance, tagging each with a rising integer id. The
 * sender loop blocks in getNewMessage until a message is added and then gets the head without
 * removing it. The head stays in place until deleteMessage drops it, which the listener calls when
 * the server answers "ok" for that id. So an unconfirmed message is fetched and sent again on each
 * turn of the sender loop. The list and the counter are shared by the callers that add messages,
 * the sender thread and the listener thread.
 */
package org.zalvario.games.longnards.web;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Очередь сообщений для отправки на сервер, обработка очереди
 * и удаление из очереди - только singleton
 *
 */
public class MessageToSendQueue {
    /**
     * Read and post-incremented only inside the sync lock in addMessage; clear22 is the only place
     * that resets it to zero.
     */
    private volatile int mIdentity = 0;//identity of message
    private List<SocketMessage> mMessageQueue;

    /**
     * Сообщение для отправки на сервер
     */
    public static class SocketMessage {
        public SocketMessage(String msg, int id) {
            text = msg;
            time = System.currentTimeMillis();
            this.id = id;
        }

        public String text;
        public long time;
        public int id;

        public String idToString() {
            return intTo6Str(id);
        }

        /**
         * Builds the six-character id used in the wire format: 42 becomes "000042", and an id
         * above 999999 keeps only its last six digits, so 1234567 becomes "234567".
         */
        public static String intTo6Str(int id) {
            String strid = "";
            if (id > 999999) {
                strid = String.valueOf(id % 1000000);
            } else {
                strid = String.valueOf(id);
                int countzeros = 6 - strid.length();
                // Left-pads with zeros up to six characters, so "42" gets four zeros.
                if (countzeros != 0) {
                    char[] zeros = new char[countzeros];
                    Arrays.fill(zeros, '0');
                    strid = new String(String.copyValueOf(zeros)) + strid;
                }
            }
            return strid;

        }
    }

    private MessageToSendQueue() {
        mMessageQueue = new Vector<SocketMessage>();
    }

    /**
     * добавление сообщения в очередь
     * @param msg
     */
    public void addMessage(String msg) {
        synchronized (sync) {
            Log.e("ADD " + mIdentity, msg);
            // The id is taken before the increment, so the first message gets 0 and the next gets
            // 1.
            mMessageQueue.add(new SocketMessage(msg, mIdentity++));
            // Wakes one thread waiting in getNewMessage.
            sync.notify();
        }
    }

    /**
     * взятие нового сообщения из очереди для его отправки на сервер
     * @return
     * @throws InterruptedException
     */
    public SocketMessage getNewMessage() throws InterruptedException {
        synchronized (sync) {
            // The loop checks the list again after each wake-up, so a spurious or early wake-up
            // cannot return from an empty list.
            while (mMessageQueue.isEmpty()) {
                sync.wait();
            }
            // Returns the head but leaves it in the list, so a message that is never confirmed is
            // returned again on every call.
            return mMessageQueue.get(0);
        }
    }

    private Object sync = new Object();


    /**
     * удаление сообщения из очереди, когда оно уже наверняка дошло, подверждено сервером
     * @param id
     */
    public void deleteMessage(int id) {
        // Linear scan that removes only the first matching id; an unknown or already removed id,
        // such as a repeated "ok", changes nothing.
        for (int i = 0; i < mMessageQueue.size(); i++) {
            if (mMessageQueue.get(i).id == id) {
                mMessageQueue.remove(i);
                break;
            }
        }
    }


    private static volatile MessageToSendQueue instance;

    /**
     * The field is volatile, so a thread that reads a non-null value also sees a fully built
     * instance; the lock is taken only on first creation.
     */
    public static MessageToSendQueue getInstance() {//double-checked synchronization
        MessageToSendQueue localInstance = instance;
        if (localInstance == null) {
            synchronized (MessageToSendQueue.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MessageToSendQueue();
                }
            }
        }
        return localInstance;
    }

    /**
     * Unlike clearMessages, this also resets the id counter, so the next added message gets id 0
     * again.
     */
    public void clear22() {
        mMessageQueue.clear();
        mIdentity = 0;
    }

    public void clearMessages() {
        mMessageQueue.clear();
    }
}
