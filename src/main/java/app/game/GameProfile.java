package app.game;

/**
 * A stored game profile. PreferenceUtils keeps three of them as JSON (Gson); a fresh profile holds
 * zeros. The fields are the ones the offline score binding (databinding.StatsDetailBinding) reads.
 */
public class GameProfile {
    /**
     * Public fields so Gson and the binding read them directly; any field left unset stays 0.
     */
    public int health;
    public int speed;
    public int attack;
    public int defense;
    public int level;
    public int tier;
}
