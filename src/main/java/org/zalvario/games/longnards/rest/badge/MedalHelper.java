/*
 * Works out which medals a player has and draws them as image spans in front of a name. One shared
 * instance holds the leaderboard thresholds set by updateThresholds and the red-dice users set by
 * setRedDiceUsers; until those are set the thresholds are 0 and no diamond, crown or red-dice
 * medal is given. buildNameWithMedals asks getMedalsFor for the list, adds PREMIUM when asked, and
 * turns each medal into an ImageSpan through medalDrawableId and createMedalSpan.
 */
package org.zalvario.games.longnards.rest.badge;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.model.TopListUser;
import org.zalvario.games.longnards.rest.model.SprinterInfo;

public final class MedalHelper {
    private int diamondThreshold;
    private int crownThreshold;
    /**
     * Keyed by lowercased username so lookups ignore case.
     */
    private Map<String, SprinterInfo> redDiceUsers;
    private static MedalHelper instance;
    private MedalHelper() {
        redDiceUsers = new HashMap<String, SprinterInfo>(15);
    }

    /**
     * Matches the medal's constant name ignoring case; returns 0 when no constant matches.
     */
    public static int medalDrawableId(String item) {
        for (Medal medal : Medal.values()) {
            if (medal.name().equalsIgnoreCase(item)) {
                return medal.getDrawableRes();
            }
        }
        return 0;
    }

    public static MedalHelper getInstance() {
        if (instance == null) {
            instance = new MedalHelper();
        }
        return instance;
    }

    private static ImageSpan createMedalSpan(int drawable, Resources resources) {
        Drawable res = resources.getDrawable(drawable);
        // ImageSpan draws the drawable within its bounds, so they are set to its intrinsic size;
        // the image sits on the text baseline.
        res.setBounds(0, 0, res.getIntrinsicWidth(), res.getIntrinsicHeight());
        return new ImageSpan(res, ImageSpan.ALIGN_BASELINE);
    }

    public static CharSequence applyMedalMarkers(Resources resources, String text, int... drawables) {
        String marker = "{}";

        SpannableString sb = new SpannableString(text);
        int position = 0;
        for (int i = 0; i <= 0; i++) {
            int drawable = drawables[i];
            // Covers both characters of the "{}" marker with the image; text without a marker
            // comes back with no spans.
            int next = text.indexOf(marker, position);
            if (next == -1) {
                break;
            }
            ImageSpan c = createMedalSpan(drawable, resources);
            sb.setSpan(c, next, next + marker.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            position = next + marker.length();
        }
        return sb;
    }

    /**
     * Replaces the whole set rather than merging; a later name differing only in case overwrites
     * an earlier one.
     */
    public void setRedDiceUsers(SprinterInfo[] result) {
        redDiceUsers.clear();
        for (SprinterInfo info : result) {
            redDiceUsers.put(info.username.toLowerCase(), info);
        }
    }

    public SprinterInfo.Period getPeriodFor(String username) {
        SprinterInfo info = redDiceUsers.get(username.toLowerCase());
        return info == null ? null : info.period;
    }

    /**
     * Diamond goes to ratings at or above the tenth entry (none with fewer than ten users), crown
     * to ratings at or above the last one.
     */
    public void updateThresholds(List<TopListUser> userList) {
        // An empty list fails at get(-1); with 25 users, diamond uses index 9 and crown index 24,
        // while with five users diamond stays 0, which getMedalsFor treats as no diamond.
        diamondThreshold = userList.size() > 9 ? userList.get(9).rating : 0;
        crownThreshold = userList.get(userList.size() - 1).rating;
    }

    public List<Medal> getMedalsFor(String username, int score) {
        List<Medal> result = new ArrayList<Medal>(4);
        // Medals are added in a fixed order: diamond, red dice, crown, then at most one rating
        // tier.
        if (diamondThreshold > 0 && score >= diamondThreshold) {
            result.add(Medal.DIAMOND);
        }
        if (redDiceUsers.containsKey(username.toLowerCase())) {
            result.add(Medal.RED_DICE);
        }
        if (score >= crownThreshold && crownThreshold > 0) {
            result.add(Medal.CROWN);
        }

        // star, cooper, silver, gold
        Medal r = null;
        // Tiers: below 1550 none, 1550 to 2049 star, 2050 to 2349 cooper, 2350 to 2549 silver,
        // 2550 and up gold; a score of 2400 gives SILVER.
        if (score >= 1550) {
            if (score < 2050) {
                r = Medal.STAR;
            } else if (score < 2350) {
                r = Medal.COOPER;
            } else if (score < 2550) {
                r = Medal.SILVER;
            } else {
                r = Medal.GOLD;
            }
        }

        if (r != null) {
            result.add(r);
        }
        return result;
    }

    public CharSequence buildNameWithMedals(String name, String username, int rating, boolean premium, Resources resources) {
        List<Medal> medalList = getMedalsFor(username, rating);
        if (medalList.isEmpty() && !premium) return name;

        // PREMIUM goes first; one space per medal is prepended and space i gets the i-th medal's
        // image, so premium plus DIAMOND gives two spaces before the name with images at 0 and 1.
        if (premium) medalList.add(0, Medal.PREMIUM);
        char[] spacing = new char[medalList.size()];
        Arrays.fill(spacing, ' ');
        SpannableString spannableName = new SpannableString(new String(spacing) + name);
        int i = 0;
        for (Medal medal : medalList) {
            spannableName.setSpan(MedalHelper.createMedalSpan(MedalHelper.medalDrawableId(medal.name()), resources), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            i++;
        }
        return spannableName;
    }

    /**
     * Constant names are what medalDrawableId matches, so renaming one changes which string
     * resolves to its drawable.
     */
    public static enum Medal {

        COOPER(R.drawable.medal_cooper),
        DIAMOND(R.drawable.medal_diamond),
        GOLD(R.drawable.medal_gold),
        SILVER(R.drawable.medal_silver),
        RED_DICE(R.drawable.medal_reddice),
        STAR(R.drawable.medal_star),
        CROWN(R.drawable.medal_crown),
        PREMIUM(R.drawable.vip);

        private int drawableRes;

        Medal(int drawable) {
            this.drawableRes = drawable;
        }

        public int getDrawableRes() {
            return drawableRes;
        }
    }
}
