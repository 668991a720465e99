/*
 * Contract for running a named command with string parameters, reading properties and checking
 * feature support.
 */
package mraid;

import androidx.annotation.Nullable;

import java.util.Map;

public interface MraidCommandHandler {

    boolean handleCommand(String str, Map<String, String> map);

    String getProperty(String name);

    boolean isSupported(@Nullable String feature);

}
