package org.zalvario.games.longnards;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import org.zalvario.games.longnards.rest.ui.BaseRestActivity;
import app.game.GameProfile;
import app.settings.PreferenceUtils;
import org.zalvario.games.longnards.achieve.AchieveManager;

/**
 * Binds three stored profiles, move info and point totals into the offline games layout.
 */
public class OfflineGamesInfoActivity extends BaseRestActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceUtils.applyLocale(this);
        org.zalvario.games.longnards.databinding.StatsDetailBindingBase binding = DataBindingUtil.setContentView(this, R.layout.offlile_score_info);
        binding.setDetails(PreferenceUtils.getInstance().getProfile(3));
        binding.setSecondaryItem(PreferenceUtils.getInstance().getProfile(2));
        binding.setPrimaryItem(PreferenceUtils.getInstance().getProfile(1));

        GameProfile gameProfile = new GameProfile();
        gameProfile.health = 300;
        gameProfile.speed = 400;
        gameProfile.attack = 200;
        gameProfile.defense = 10;
        binding.setSummary(gameProfile);
        binding.setWeight(AchieveManager.forIndex(3));
        binding.setRate(AchieveManager.forIndex(2));
        binding.setPrice(AchieveManager.forIndex(1));

        // Each name is crossed with its index: profile3 holds the count for index 1, and profile1
        // for index 3.
        final int profile3 = AchieveManager.countFor(1);
        final int profile2 = AchieveManager.countFor(2);
        final int profile1 = AchieveManager.countFor(3);

        binding.setSubtitle(String.valueOf(profile3));
        binding.setLabel(String.valueOf(profile2));
        binding.setDescription(String.valueOf(profile1));
        int forOfflineMoves = new AchieveManager(this).getUnlocked().size();
        // Each offline move is worth 2000 points; 3 moves give 6000.
        int offlineScore = forOfflineMoves * 2000;
        binding.setCount(offlineScore);
        // Grand total is the three counts plus the offline score, with int arithmetic and no
        // overflow check.
        int grandTotal = profile1 + profile2 + profile3 + offlineScore;
        binding.setQuantity(grandTotal);
    }
}
