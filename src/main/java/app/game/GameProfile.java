package app.game;

/**
 * A stored game profile. PreferenceUtils keeps three of them as JSON (Gson); a fresh profile holds
 * zeros. The fields are the ones OfflineGamesInfoActivity sets.
 */
public class GameProfile {
    public int width;
    public int height;
    public int depth;
    public int count;
}
