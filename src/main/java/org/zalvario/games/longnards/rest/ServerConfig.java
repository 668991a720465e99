package org.zalvario.games.longnards.rest;

import java.net.URI;

/**
 * The one server setting: the system property "longnards.server", a base URL such as
 * http://127.0.0.1:8080/longnards/ (runs and tests point it at the game-server stand-in). Every
 * server address the code names is read through here, and while the property is not set each one
 * keeps the value the code names.
 * <ul>
 * <li>{@link #url(String)}: a REST base (SessionService.init, the medals loader) is the setting
 * itself;</li>
 * <li>{@link #resource(String)}: an address on another host (avatars, ad rates) keeps its path
 * under the setting, e.g. http://avatars.example/avas/ becomes &lt;setting&gt;avas/;</li>
 * <li>{@link #host(String)}: the socket host is the setting's host (the port stays the code's).</li>
 * </ul>
 */
public final class ServerConfig {
    public static final String PROPERTY = "longnards.server";

    private ServerConfig() {
    }

    /**
     * The setting with a trailing '/', or null when it is not set.
     */
    public static String base() {
        String value = System.getProperty(PROPERTY);
        // A blank value counts as not set.
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        value = value.trim();
        return value.endsWith("/") ? value : value + "/";
    }

    public static String url(String codeDefault) {
        String base = base();
        return base == null ? codeDefault : base;
    }

    public static String resource(String codeDefault) {
        String base = base();
        if (base == null) {
            return codeDefault;
        }
        // getRawPath keeps percent escapes. URI.create throws IllegalArgumentException if
        // codeDefault is not a valid URI.
        String path = URI.create(codeDefault).getRawPath();
        // Null for an opaque URI, which then maps to the setting itself.
        if (path == null) {
            return base;
        }
        // Leading slashes are dropped so that one slash joins the two parts, e.g. /avas/ gives
        // <setting>avas/.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + path;
    }

    public static String host(String codeDefault) {
        String base = base();
        if (base == null) {
            return codeDefault;
        }
        String host = URI.create(base).getHost();
        return host == null ? codeDefault : host;
    }
}
