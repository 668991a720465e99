package org.zalvario.games.longnards;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import org.zalvario.games.longnards.rest.ui.BaseRestActivity;
import profile.GameProfile;
import app.settings.PreferenceUtils;

/**
 * Binds three stored profiles, move info and point totals into the offline games layout.
 */
public class OfflineGamesInfoActivity extends BaseRestActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OfflineGamesInfoLayout.Binding binding = DataBindingUtil.setContentView(this, R.layout.offline_games_info_layout);
        binding.setProfile3(PreferenceUtils.getInstance().getProfile(3));
        binding.setProfile2(PreferenceUtils.getInstance().getProfile(2));
        binding.setProfile1(PreferenceUtils.getInstance().getProfile(1));

        GameProfile gameProfile = new GameProfile();
        gameProfile.width = 300;
        gameProfile.height = 400;
        gameProfile.depth = 200;
        gameProfile.count = 10;
        binding.setGameProfile(gameProfile);
        binding.setMoveThree(Move.MoveBuilder.forIndex(3));
        binding.setMoveTwo(Move.MoveBuilder.forIndex(2));
        binding.setMoveOne(Move.MoveBuilder.forIndex(1));

        // Each name is crossed with its index: profile3 holds the count for index 1, and profile1
        // for index 3.
        final int profile3 = Move.MoveBuilder.countFor(1);
        final int profile2 = Move.MoveBuilder.countFor(2);
        final int profile1 = Move.MoveBuilder.countFor(3);

        binding.setCountOne(String.valueOf(profile3));
        binding.setCountTwo(String.valueOf(profile2));
        binding.setCountThree(String.valueOf(profile1));
        int forOfflineMoves = new Move.MoveBuilder(this).getMoves().size();
        // Each offline move is worth 2000 points; 3 moves give 6000.
        int offlineScore = forOfflineMoves * 2000;
        binding.setTotal(offlineScore);
        // Grand total is the three counts plus the offline score, with int arithmetic and no
        // overflow check.
        int grandTotal = profile1 + profile2 + profile3 + offlineScore;
        binding.setGrandTotal(grandTotal);
    }
}
