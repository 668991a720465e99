/*
 * Constants shared by the REST code: an API version string, cookie and session names, server and
 * avatar locations, a banned-avatar file name and a rating threshold.
 */
package org.zalvario.games.longnards.rest.services;

public interface RestConstants {

	public static final String API_VERSION = "1";
	public static final String COOKIE_HEADER_NAME ="Set-Cookie";
	public static final String COOKIE = "Cookie"; 
	public static final String SESSION_HEADER_NAME ="JSESSIONID";
   	public static final String SERVER_URL = "https://games-host.example:8443/longnards/";
	public static final String AVATAR_URL = "http://games-host.example/avas/";
	public static final String AVATAR_BANNED = "banned.png";

	public static final int HIGH_LEAGUE_START_RATING = 1550;

	public static final String OS = "Android";
}
