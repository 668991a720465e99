/*
 * Holds app-wide static state and helpers for the game client: sound playback, preference flags,
 * view and bitmap utilities, and device and account lookups. init must run first with a Context.
 * It creates the SoundPool, loads every entry of soundResources into it and records the files
 * directory, which playSound and saveScreenshot then rely on. loadPreferences fills the boolean
 * flags from SharedPreferences, and playSound checks soundEnabled on each call. releaseSound frees
 * the pool when sound is no longer needed.
 */
package org.zalvario.games.longnards;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class AppUtils {

    public static final String[] labels = { "СНЕГУРОЧКА", "ДЕД МОРОЗ", "ЁЛКА" };
    public static boolean soundEnabled;
    public static boolean popupsEnabled;
    public static boolean dicesEnabled;
    public static boolean randomEnabled;
    public static boolean autoThrow;
    private static File filesDir;
    private static SoundPool soundPool;
    public static String fromText;
    public static String toText;

    /**
     * Raw sounds that init loads. playSound only plays a resource listed here, because any other
     * resource has no entry in soundIds.
     */
    private final static int[] soundResources = new int[] {
                    R.raw.looser,
                    R.raw.placed,
                    R.raw.playerin,
                    R.raw.roll,
                    R.raw.roll_hand3,
                    R.raw.roll_table,
                    R.raw.roll_table3,
                    R.raw.winner,
                    R.raw.achieve
    };

    /**
     * Maps a raw resource id to the id that SoundPool.load returned for it. It is filled by init.
     */
    private static Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

    public static String text = "";
    public static final int greenColor = Color.rgb(0, 255, 0);
    public static final int grassColor = Color.rgb(35, 159, 41);
	public static long startTime;

    /**
     * Volume is the music stream's current level divided by its maximum, applied to both channels;
     * at level 5 of 15 the sound plays at about 0.33. Nothing plays when sound is off or the
     * resource was never loaded. Otherwise it plays with priority 1, no loop and normal rate.
     */
    public static void playSound(Context context, int soundResource) {
        if (soundEnabled) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = actualVolume / maxVolume;

            if (soundIds.containsKey(soundResource)) {
                int soundId = soundIds.get(soundResource);
                soundPool.play(soundId, volume, volume, 1, 0, 1f);
            }
        }
    }

    /**
     * Reads a raw resource line by line and joins the lines with no separator, so line breaks are
     * dropped. A read error ends the loop, and the method returns whatever was read up to that
     * point.
     */
    public static String readRawResource(Context context, int resourceId) {

        InputStream inputStream = context.getResources().openRawResource(
                        resourceId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
        }
        return text.toString();
    }

    /**
     * Finds the named interface, matched case-insensitively, and writes each byte of its hardware
     * address as two uppercase hex digits of its unsigned value, joined by colons; the trailing
     * colon is cut, so six bytes give 17 characters. Returns an empty string when no interface
     * matches, when the address is null, or when any exception is thrown.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase(interfaceName)) {
                    
                    byte[] mac = intf.getHardwareAddress();
                    if (mac==null) return "";
                    
                    StringBuilder buf = new StringBuilder();
                    for (int idx=0; idx<mac.length; idx++)
                        buf.append(String.format("%02X:", mac[idx]));       
                    if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    
    /**
     * Calls setBackground on API 16 and up and the older setBackgroundDrawable below it. The lint
     * suppression covers the newer call.
     */
    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable drawable) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
    }
    
    
    /**
     * Turns the drawing cache on only if it was off, copies the cached bitmap so the result
     * outlives the cache, then restores the previous cache setting.
     */
    public static Bitmap captureView(View view) {
		boolean drawingCacheEnabled = view.isDrawingCacheEnabled();
		if(!drawingCacheEnabled) {
			view.setDrawingCacheEnabled(true);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		if(!drawingCacheEnabled) {
			view.setDrawingCacheEnabled(false);
		}
		return (bitmap);
    }

    /**
     * Takes the first account of type com.google and returns the text before its first @. Returns
     * null when the device lists no such account.
     */
    public static String getGoogleAccountName(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        String email = null;
        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            String[] parts = possibleEmails.get(0).split("@");

            if(parts.length > 0 && parts[0] != null)
                email = parts[0];
        }
        return email;
    }

	/**
	 * Must run before playSound and saveScreenshot. The pool allows 10 simultaneous streams on the
	 * music stream. Each sound is loaded with priority 1, and its returned id is stored against
	 * its raw resource id.
	 */
	public static void init(Context context) {
		filesDir = context.getFilesDir();
		
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		for (int i = 0; i < soundResources.length; i++) {
			int soundId = soundPool.load(context, soundResources[i], 1);
	        soundIds.put(soundResources[i], soundId);
		}

        fromText = context.getResources().getString(R.string.from);
        toText = context.getResources().getString(R.string.to);
	}
	
	/**
	 * When a key is absent, sound, popups and dices default to on, and random and auto throw
	 * default to off.
	 */
	public static void loadPreferences(SharedPreferences preferences) {
		soundEnabled = preferences.getBoolean("sound", true);
		popupsEnabled = preferences.getBoolean("popups", true);
		dicesEnabled = preferences.getBoolean("dices", true);
		randomEnabled = preferences.getBoolean("random", false);
        autoThrow = preferences.getBoolean("auto_throw", false);
	}

    /**
     * Replaces screenshot.jpg in the directory that init stored, compressing at JPEG quality 30.
     * Any failure is printed and swallowed, and the File is returned either way, so the result
     * alone does not show whether the write succeeded.
     */
    public static File saveScreenshot(Bitmap bitmap) {
    	File file = null;	
        try {
        	file = new File(filesDir, "screenshot.jpg");
        	if(file.exists())
        		file.delete();
        	
        	FileOutputStream out = new FileOutputStream(file);
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
        	out.flush();
        	out.close();

			AppLog.d("APAI", "Screenshot saved in " + file.getPath());
		} catch (Throwable e) {
			e.printStackTrace();
		}
        
		return (file);
	}
	
	public static String mUserId;
	public static float mUnits;
	/**
	 * Declared volatile, so a socket assigned on one thread is visible to reads on another.
	 */
	public static volatile java.net.Socket socket;

	/**
	 * Skips the release when init never created the pool.
	 */
	public static void releaseSound() {
		if(soundPool != null)
			soundPool.release();
	}
}
