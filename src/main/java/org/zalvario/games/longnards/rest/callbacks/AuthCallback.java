/*
 * Handles a login-style response by taking the JSESSIONID value out of the Set-Cookie header,
 * storing it in the shared SessionService and then resetting the private chat index to -1. The
 * username, password and device id given at construction are only held and exposed through
 * getters.
 */
package org.zalvario.games.longnards.rest.callbacks;

import okhttp3.ResponseBody;

import org.zalvario.games.longnards.rest.SessionService;

import retrofit2.Response;

public abstract class AuthCallback extends ResponseCallback<ResponseBody> {

    protected String username;
    protected String password;
    protected String deviceId;

    public AuthCallback(String username, String password, String deviceId) {
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void success(Response<ResponseBody> response) {
        String jsessionId = "";
        for (String header : response.headers().names()) {
            if ("Set-Cookie".equals(header)) {
                String cookie = response.headers().get(header);
                int sessionIdIndex = cookie.indexOf("JSESSIONID=");
                if (sessionIdIndex == -1) {
                    jsessionId = "";
                } else {
                    // Adding 10 lands on the '=' of "JSESSIONID=", and the increment below steps
                    // past it. For "JSESSIONID=abc; Path=/" the start goes 0 → 10 → 11 and the end
                    // is 14, which gives "abc".
                    sessionIdIndex += 10;
                    int endIndex = cookie.indexOf(";", sessionIdIndex);
                    if (endIndex == -1) {
                        endIndex = cookie.length();
                    }
                    sessionIdIndex++;
                    jsessionId = cookie.substring(sessionIdIndex, endIndex);
                }
                SessionService.get().setSessionId(jsessionId);
            }
        }

        SessionService service = SessionService.get();
        service.setPrivateChatIndex(-1);

    }

}
