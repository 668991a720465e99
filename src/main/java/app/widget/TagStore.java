/*
 * A process-wide set of tags, backed by SharedPreferences, with case-insensitive lookup.
 * getInstance builds the store lazily, and reset reloads it from the preferences. Loading reads a
 * comma-joined string under the first key if that key exists, and otherwise reads a string set
 * under the second key. Every change is followed by save, which always writes the comma-joined
 * string under the first key, so after the first save later loads ignore the string set.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.settings.PreferenceUtils;

public class TagStore {
    private static TagStore instance;

    /**
     * Keys are lowercased and values keep the spelling last stored. Loading "Foo,foo" leaves the
     * single entry foo -> "foo".
     */
    private Map<String, String> tags;

    private SharedPreferences prefs;

    private TagStore() {
        tags = new HashMap<>();
        prefs = PreferenceUtils.getInstance().getPrefs();

        if(prefs.contains("235dc90cd5745bbbded5")) {
            String serializedTags = prefs.getString("235dc90cd5745bbbded5", "");
            // An empty stored string yields no tags.
            if(!TextUtils.isEmpty(serializedTags)) {
                for(String tag : serializedTags.split(",")) {
                    tags.put(tag.toLowerCase(), tag);
                }
            }
        } else {
            Set<String> aSet = prefs.getStringSet("ce2c557e2409f0171e12", new HashSet<String>());
            if(aSet != null) {
                for(String tag : aSet) {
                    tags.put(tag.toLowerCase(), tag);
                }
            }

        }
        if(tags == null)
            tags = new HashMap<>();
    }

    /**
     * Discards the current instance and reads the preferences again.
     */
    public static void reset() { instance = new TagStore(); }

    public static TagStore getInstance() {
        if(instance == null)
            instance = new TagStore();
        return instance;
    }

    public boolean contains(String tag) {
        return tags.containsKey(tag.toLowerCase());
    }

    /**
     * Returns a copy, so callers cannot change the stored tags through it.
     */
    public Set<String> getTags() { return new HashSet<>(tags.values()); }

    /**
     * This method works on the shared instance's map rather than on this object's, and saves after
     * each change. The toast text is formatted with the tag as given.
     */
    public void toggleTag(Context context, String tag) {
        // string resource ids of the toast messages
        int messageId;
        if(TagStore.getInstance().tags.containsKey(tag.toLowerCase())) {
            TagStore.getInstance().tags.remove(tag.toLowerCase());
            TagStore.getInstance().save();
            messageId = 2131755852;
        } else {
            TagStore.getInstance().tags.put(tag.toLowerCase(), tag);
            TagStore.getInstance().save();
            messageId = 2131755851;
        }

        Toast.makeText(context, context.getString(messageId, tag), Toast.LENGTH_LONG).show();
    }

    public void removeTag(String tag) {
        tags.remove(tag.toLowerCase());
        save();
    }

    public void save() {
        StringBuilder sb = new StringBuilder();
        for(String tag : tags.values()) {
            sb.append(tag);
            sb.append(",");
        }
        // Drops the trailing comma. An empty store writes "", which reloads as no tags.
        if(sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        // apply() writes to disk asynchronously, while the in-memory preferences update at once.
        prefs.edit().putString("235dc90cd5745bbbded5", sb.toString()).apply();
    }
}
