/*
 * Callback whose success reads the JSESSIONID value from the Set-Cookie header and stores it as
 * SessionService's session id.
 */
package org.zalvario.games.longnards.rest.callback;

import okhttp3.ResponseBody;

import retrofit2.Response;

import org.zalvario.games.longnards.rest.SessionService;

public abstract class SessionCookieCallback extends BaseCallback<ResponseBody> {
    protected String username;
    protected String token;

    public SessionCookieCallback(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public final String getToken() {
        return token;
    }

    public final String getUsername() {
        return username;
    }

    @Override
    public void success(Response<ResponseBody> response) {
        for (String key : response.headers().names()) {
            if ("Set-Cookie".equals(key)) {
                String headerValue = response.headers().get(key);
                String cookie = "";

                // For example, with "JSESSIONID=abc; Path=/", the match is at index 0, i becomes
                // 10 (the '=') and j becomes 14. substring(11, 14) then gives "abc".
                int i = headerValue.indexOf("JSESSIONID=");
                if (i == -1) {
                    // With no JSESSIONID in the header, an empty session id is stored.
                    cookie = "";
                } else {
                    i += 10; // "JSESSIONID".length()
                    int j = headerValue.indexOf(";", i);
                    if (j == -1) {
                        // With no ';' after the value, it runs to the end of the header.
                        j = headerValue.length();
                    }
                    cookie = headerValue.substring(i + 1, j);
                }

                SessionService.get().setSessionId(cookie);
            }
        }
    }
}
