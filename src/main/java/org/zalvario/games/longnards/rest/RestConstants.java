/*
 * Constants for the REST layer, implicitly public static final because they are interface fields:
 * API version, server and avatar base URLs, cookie header names and the OS tag.
 */
package org.zalvario.games.longnards.rest;

public interface RestConstants {

    String API_VERSION = "1";
    String AVATAR_URL = "http://games.example/avas/";
    String COOKIE_HEADER_NAME = "Set-Cookie";
    String SESSION_HEADER_NAME = "JSESSIONID";
    String COOKIE = "Cookie";

    String SERVER_URL = "https://games.example:8443/longnards";

    String OS = "Android";

}
