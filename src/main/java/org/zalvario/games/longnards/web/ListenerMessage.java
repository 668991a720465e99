package org.zalvario.games.longnards.web;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.zalvario.games.longnards.InetActivity;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.AppLog.Logger;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.RecieveMessages;

/**
 * Класс для прослушивания сообщений приходящих с сервара по сокетному соединению
 *
 */
public class ListenerMessage extends Thread {
    private final static String TAG = "ListenerMessage";
    private final static boolean LOG = true;

    private static final int RECONNECT_ATTEMP = 12;
    public static volatile boolean allRight = true;//конкретное объявление связи, что все хорошо с соединением


    private String rest;//остаток строки после разбора сообщения от сервера по <EOF> лексемам


    /**
     * выполняем прослушивание присылаемых сервером сообщений,
     * в случае потери связи пытаемся восстановить связь
     * в случае если не удалось предаем упарвление на нижний уровень
     */
    @Override
    public void run() {
        // The set is rebuilt on each run, so duplicate detection covers only ids received since
        // this listener thread started.
        mAllreadyRecievCommands = Collections.synchronizedSet(new HashSet<Integer>());
        Log.e("ListenerMessage start", "socket " + (AppUtils.socket == null ? "=null" : "!=null"));
        // The connection is reused only if it exists, is open and connected; otherwise up to
        // RECONNECT_ATTEMP reconnects are tried before giving up silently.
        if (AppUtils.socket != null && !AppUtils.socket.isClosed() && AppUtils.socket.isConnected() || tryRestoreConnect()) {
            final int CHAR_COUNT = 8 * 1024;//размер буфера для получения сообщения от сервера за один раз
            //если все получится оно должно поместится,
            //если нет, менять размер буфера и искать причину
            final char[] mData = new char[CHAR_COUNT];
            BufferedReader in;
            // The loop ends when reconnection fails (allRight becomes false) or the thread is
            // interrupted.
            while (allRight && !interrupted()) {
                try {
                    in = new BufferedReader(new InputStreamReader(AppUtils.socket.getInputStream()));
                    int read = -1;
                    //читаем сообщение от сервера
                    while ((read = in.read(mData)) >= 0 && !isInterrupted()) {
                        if (read > 0) {//если прочли > 0 эл, отсылаем их для обработки
                            // Only the first read chars are valid; the rest of mData still holds
                            // older data.
                            publishProgress(String.valueOf(mData).substring(0, read));
                        }
                    }

                    in.close();
                } catch (Exception e1) {
                    Log.e("priem", e1.toString());
                    // Cleared before the "nrdsdd" signal so other threads see the link as down
                    // while reconnection runs.
                    allRight = false;
                    addMessageFromServer("nrdsdd"); //сигнал что выключилось
                    allRight = tryRestoreConnect();
                    if (!interrupted()) {
                        if (allRight) {
                            addMessageFromServer("nrdsdr"); //сигнал что включилось
                        } else {
                            onErrorOccur();//обрабатываем ошибку
                        }
                    }
                }
            }
            Log.e("ListenerMessage stop", "socket " + (AppUtils.socket == null ? "=null" : "!=null") + " interupted=" + (isInterrupted() ? "yes" : "no"));
        }
    }


    /**
     * пытаемся восстановить соединение
     * @return true если удалось, false иначе
     */
    private boolean tryRestoreConnect() {
        boolean res = false;
        // With 12 attempts and a 3 s pause after each failure, giving up takes at least about 36 s
        // plus connect timeouts.
        for (int i = 0; i < RECONNECT_ATTEMP && !interrupted(); i++) {
            try {
                InetAddress serverAddr = InetAddress.getByName(org.zalvario.games.longnards.rest.ServerConfig.host("game-server.example"));
                AppUtils.socket = new Socket(serverAddr, 6667);
                res = true;
                break;
            } catch (Exception e1) {
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    Log.e("priem " + i, e.toString());
                    e.printStackTrace();
                    // An interrupt during the pause stops retrying at once and reports failure.
                    break;
                }
            }
        }
        return res;
    }


    /**
     * Обрабатываем сообщение, полученное нами от сервера
     * @param resdata
     */
    public void publishProgress(String resdata) {
        Logger.v("received " + resdata);
        if (!resdata.equals("nrds ping<EOF>")) {//пинг лучше не показывать, а то сумбур
            Log.e("INcoming message", " " + " " + resdata);
        }
        String res;
        // A chunk starting with "nrds" is taken as the start of a new message, and any unfinished
        // tail is dropped.
        if (rest != null && !resdata.startsWith("nrds")) {
            res = rest + resdata;//присоединяем остаток оставшийся от пред сообщения
        } else {
            res = resdata;//это начало сбщ
        }
        int indexLastEOF = res.lastIndexOf("<EOF>");//последний разделитель сообщений
        // No separator yet: the whole text is kept and joined with the next chunk.
        if (indexLastEOF == -1) {//если нет разделителей, то надо еще партию ждать и складывать их
            rest = res;
        } else {
            // Text after the last "<EOF>" is an incomplete message. For "nrdsA<EOF>nrdsB", rest
            // becomes "nrdsB" and only "nrdsA" is handled now.
            if (indexLastEOF + "<EOF>".length() < res.length()) { //остались хвосты сбщ которые надо сложить с следующим
                rest = res.substring(indexLastEOF + "<EOF>".length(), res.length());//это остаток сбщ
                res = res.substring(0, indexLastEOF);//отделяем хвосты и остаток уже обрбатываем
            } else {
                rest = null;//хвостов нема
            }
            int i = 0;
            // Empty pieces from adjacent separators are skipped below.
            String[] arrStr = res.split("<EOF>");//обрабатываем текущие сообщения
            for (i = 0; i < arrStr.length; i++) {
                if (arrStr[i].length() > 0) {
                    if (arrStr[i].equals("nrdsping")) {//пинг от сервака
                        RecieveMessages.updatePingTimeOut();//обновили время пинга
                        //запишем ответный пинг
                        new SendMessage("nrds000000pg<EOF>").start();
                    } else {
                        String message = arrStr[i];
                        // Layout: 4-char prefix, 6-digit id at 4..9, 2-char command at 10..11,
                        // payload after. Shorter messages are ignored.
                        if (message.length() >= 12) {
                            //дописываем к команде пришедшей от сервера ok, означающий что мы пришли
                            int idmgs = getMessageID(message);
                            // A non-numeric id gives -1, and the message is dropped without an
                            // acknowledgement.
                            if(idmgs > -1) {
                                String cmd = message.substring(10, 12);
                                // "ok" confirms one of our messages, so it leaves the resend
                                // queue.
                                if ("ok".equals(cmd)) {
                                    MessageToSendQueue.getInstance().deleteMessage(idmgs);
                                } else {
                                    // Every received command is acknowledged, even a repeat,
                                    // because the server may resend until it gets "ok".
                                    new SendMessage("nrds" + MessageToSendQueue.SocketMessage.intTo6Str(idmgs) + "ok<EOF>").start();

                                    // Repeated ids are acknowledged but not posted a second time.
                                    if (!mAllreadyRecievCommands.contains(idmgs)) {
                                        addMessageFromServer("nrds" + message.substring(10, message.length()));
                                        mAllreadyRecievCommands.add(idmgs);
                                        if (LOG)
                                            Log.e("mAllreadyRecievCommands", "not exists");
                                    } else {
                                        if (LOG)
                                            Log.e("mAllreadyRecievCommands", "exists");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Static, so clearAllreadySet() can reset it from outside; it stays null until the first
     * run().
     */
    private static volatile Set<Integer> mAllreadyRecievCommands;

    public static void clearAllreadySet() {
        if (mAllreadyRecievCommands != null)
            mAllreadyRecievCommands.clear();
    }

    /**
     * Returns -1 when the id field is not a number.
     */
    private static int getMessageID(String message) {
        int res = -1;
        try {
            res = Integer.parseInt(message.substring(4, 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * добавление сообщений в очередь сообщений приходящих от сервера
     * @param msg
     */
    public static void addMessageFromServer(String msg) {
        try {
            // put() may block if the queue is bounded; on interrupt the message is lost.
            AANetwork.mMessageQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * в случае неустранимой ошибки открываем активити Логина - первоначальное окно
     */
    public void onErrorOccur() {
        //выводим сообщение пользователю и открываем первоначальное окно работы с сетью
        final InetActivity curr = AANetwork.currentActivity;
        if (curr != null) {
            curr.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    curr.onNetworkError(R.string.networkerror);
                }
            });
        }
    }
}
