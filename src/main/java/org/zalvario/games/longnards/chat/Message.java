/*
 * Holds one chat message and builds its display form in the constructor. Each known smiley or meme
 * key in angle brackets is replaced with an img tag, and that HTML is parsed with this object as
 * the ImageGetter, so each img source is looked up through Smile into a drawable resource.
 * isprivate is set when the current user's id appears as a whole word in the text. compareTo puts
 * higher time values first.
 */
package org.zalvario.games.longnards.chat;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.web.AANetwork;

public class Message implements Comparable<Message>, Html.ImageGetter{
	public int time;
	public String author;
	public String msg;
	public String html; 
	public String cmd;
	public String strtime;
	public boolean isprivate=false;
	public Spanned smile_html;
	
	private Message(){};
	
	public Message(int t, String auth, String msg){
		this();
		this.time=t;
		this.author=auth;
		this.msg=msg;
		this.html=getMessageHTML(msg);
		this.isprivate=isPrivate(AppUtils.mUserId);
		smile_html = Html.fromHtml(html,this,null);
	}

	@Override
	public int compareTo(Message msg) {
        // Reversed difference: with this.time 5 and msg.time 3 the result is -2, so 5 sorts before
        // 3.
        return msg.time-this.time;
	}
	
	public boolean isPrivate(String login){
	      String msgStr = msg.toString();
	      
	      // The id is quoted so characters such as '.' match literally; the word boundaries make
	      // "ann" match "hi ann!" but not "joanna".
	      Pattern regex = Pattern.compile("\\b" + Pattern.quote(String.valueOf(login)) + "\\b");
	      Matcher match = regex.matcher(msgStr);
	      
	      boolean result = match.find();
	      return result;
	}	
	
	private String getMessageHTML(String msg){
        String htmlstr=new String(msg);
        
        Map<String,Integer> map=Smile.getSmiles();
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()){
        	String key=iter.next();
        	// Every occurrence of "<key>" becomes an img tag whose src is the key itself, which
        	// getDrawable later receives.
        	htmlstr=htmlstr.replace("<"+key+">", "<img src= \""+key+"\" >");
        }
        // Meme keys are applied after the smiley keys, on the already replaced text.
        map=Smile.getMems();
        iter = map.keySet().iterator();
        while (iter.hasNext()){
        	String key=iter.next();
        	htmlstr=htmlstr.replace("<"+key+">", "<img src= \""+key+"\"  >");
        }
        return htmlstr;		
	}

	@Override
	public Drawable getDrawable(String s) {
		int resid = Smile.getSmileID(s);
		Drawable d=null;
		// Returns null when the key has no resource id or no activity is current.
		if (resid!=0 && AANetwork.currentActivity!=null){
		    d = AANetwork.currentActivity.getResources().getDrawable(resid);
		    // Bounds at the intrinsic size are needed, since a drawable with empty bounds draws
		    // nothing inside the text.
		    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		
		return d;
	}
}
