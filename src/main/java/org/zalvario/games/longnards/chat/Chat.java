/*
 * Holds chat messages in one static Vector shared by all callers, newest first. add stamps each
 * message with the current hour and minute as HH:mm and inserts it at index 0; before that, the
 * oldest messages at the tail are dropped while more than MAX_MESSAGES are held.
 */
package org.zalvario.games.longnards.chat;

import java.util.Date;
import java.util.Vector;

public class Chat {
	public static final String STR_SYS_AUTHOR = "sys";
	public static Vector<Message> messages=new Vector<Message>();

	public static final int MAX_MESSAGES = 100;

	public static final int SEND_MESSAGE_DELAY=5000;
	
	public Chat(){
		messages=new Vector<Message>();
	}
	
	public static int getCount() {
		return messages.size();
	}
	
	public static Message getMsg(int no) {
		return messages.get(no);
	}

	public static void sort() {
	}
	
	/**
	 * Добавляет сообщение в окно чата
	 */
	public static void add(String author, String strmsg) {
		// Trimming runs before the insert, so the list can reach MAX_MESSAGES+1 entries: at 100
		// nothing is removed and the add makes 101.
		while (messages.size()>MAX_MESSAGES){
			messages.remove(messages.size()-1);
		}
		Date dt=new Date();
		int hour=dt.getHours();
		int min=dt.getMinutes();
		// The value passed as time is the list size plus one, so it follows list length, not the
		// clock.
		Message msg=new Message(messages.size()+1,author,strmsg);
		
		String shour="";
		String smin="";
		// Both parts are padded to two digits: hour 7 and minute 5 give "07:05".
		if (hour<10) shour="0"+hour; else shour=""+hour;
		if (min<10) smin="0"+min; else smin=""+min;
		msg.strtime=shour+":"+smin;
		
		messages.add(0,msg);
	}
	
	public static void clear(){
		messages.clear();
	}
}
