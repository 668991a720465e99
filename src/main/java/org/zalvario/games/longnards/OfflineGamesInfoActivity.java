/*
 * Builds an offline score summary screen by data binding: it fills the layout with three stored
 * profiles, a fixed GameProfile, three AchieveManager entries and three per-index counts, then
 * adds a bonus for unlocked achievements and shows the grand total.
 */
package org.zalvario.games.longnards;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import org.zalvario.games.longnards.rest.ui.BaseRestActivity;
import app.game.GameProfile;
import app.settings.PreferenceUtils;
import org.zalvario.games.longnards.achieve.AchieveManager;

public class OfflineGamesInfoActivity extends BaseRestActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        PreferenceUtils.applyLocale(this);
        org.zalvario.games.longnards.databinding.StatsDetailBindingBase binding = DataBindingUtil.setContentView(this, R.layout.offlile_score_info);
        // Indices run 3, 2, 1 into details, secondary and primary; the achievement entries below
        // follow the same descending order.
        binding.setDetails(PreferenceUtils.getInstance().getProfile(3));
        binding.setSecondaryItem(PreferenceUtils.getInstance().getProfile(2));
        binding.setPrimaryItem(PreferenceUtils.getInstance().getProfile(1));

        // The summary holds fixed values, not stored data.
        GameProfile gameProfile = new GameProfile();
        gameProfile.health = 300;
        gameProfile.speed = 400;
        gameProfile.attack = 200;
        gameProfile.defense = 10;
        binding.setSummary(gameProfile);
        binding.setWeight(AchieveManager.forIndex(3));
        binding.setRate(AchieveManager.forIndex(2));
        binding.setPrice(AchieveManager.forIndex(1));

        // Indices 1, 2, 3 are treated as easy, medium and hard, and each count is shown as text.
        final int easyScore = AchieveManager.countFor(1);
        final int mediumScore = AchieveManager.countFor(2);
        final int hardScore = AchieveManager.countFor(3);

        binding.setSubtitle(String.valueOf(easyScore));
        binding.setLabel(String.valueOf(mediumScore));
        binding.setDescription(String.valueOf(hardScore));
        int unlockedCount = new AchieveManager(this).getUnlocked().size();
        // Each unlocked achievement is worth 2000 points; 3 give 6000.
        int offlineScore = unlockedCount * 2000;
        binding.setCount(offlineScore);
        // For example, counts 5, 3 and 1 with 3 unlocked achievements give 1 + 3 + 5 + 6000 =
        // 6009.
        int grandTotal = hardScore + mediumScore + easyScore + offlineScore;
        binding.setQuantity(grandTotal);
    }
}
