/*
 * Holds a player's synced progress under short JSON keys: achievements, an array of game profiles,
 * a total profile, score, avatar and position. merge folds another SyncData into this one in
 * place. It merges the profiles element by element, keeps the higher score, and has mergeAchieves
 * combine the achievement lists. merge leaves avatar and position unchanged.
 */
package org.zalvario.games.longnards.rest.model;

import com.google.gson.annotations.SerializedName;

import game.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncData {

    @SerializedName("a")
    public SyncAchieve[] achieves;

    @SerializedName("sg")
    public GameProfile[] scoreGames;

    @SerializedName("tg")
    public GameProfile totalGames;

    @SerializedName("s")
    public int score;

    @SerializedName("v")
    public String avatar;

    @SerializedName("p")
    public int position;

    /**
     * Expects both achievement arrays sorted by no in ascending order and walks them together like
     * a merge step. When an entry appears in both, the earlier timestamp is kept. Example: this
     * [1@50, 3@10] and the other [1@20, 2@30] give [1@20, 2@30, 3@10].
     */
    private void mergeAchieves(SyncData sync) {
        // An empty or null own list is replaced by the other's array reference, so both objects
        // then share one array.
        if (achieves == null || achieves.length == 0) {
            achieves = sync.achieves;
            return;
        }
        if (sync.achieves == null) {
            return;
        }

        List<SyncAchieve> achieveList = new ArrayList<>();
        int i = 0, j = 0;

        while (i < achieves.length && j < sync.achieves.length) {
            if (achieves[i].no == sync.achieves[j].no) {
                achieveList.add(new SyncAchieve(achieves[i].no,
                        Math.min(achieves[i].timestamp, sync.achieves[j].timestamp)));
                i++;
                j++;
            } else {
                if (achieves[i].no < sync.achieves[j].no) {
                    achieveList.add(achieves[i]);
                    i++;
                } else {
                    achieveList.add(sync.achieves[j]);
                    j++;
                }
            }
        }

        // At most one side still has entries here, and their numbers are above every number
        // already added, so appending them keeps the order.
        if (j < sync.achieves.length) {
            achieveList.addAll(Arrays.asList(sync.achieves)
                    .subList(j, sync.achieves.length));
        } else if (i < achieves.length) {
            achieveList.addAll(Arrays.asList(achieves)
                    .subList(i, achieves.length));
        }

        this.achieves = new SyncAchieve[achieveList.size()];
        achieveList.toArray(achieves);
    }

    /**
     * Compares score, scoreGames, totalGames and achievements, while avatar and position take no
     * part. hashCode uses the same four fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncData syncData = (SyncData) o;

        if (score != syncData.score) return false;
        if (!Arrays.equals(scoreGames, syncData.scoreGames)) return false;
        if (totalGames != null ? !totalGames.equals(syncData.totalGames) : syncData.totalGames != null)
            return false;
        return Arrays.equals(achieves, syncData.achieves);

    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(scoreGames);
        result = 31 * result + (totalGames != null ? totalGames.hashCode() : 0);
        result = 31 * result + score;
        result = 31 * result + Arrays.hashCode(achieves);
        return result;
    }

    public void merge(final SyncData sync) {

        //merge GameProfile
        if (scoreGames == null) {
            scoreGames = sync.scoreGames;
        } else if (sync.scoreGames != null) {
            // Indexes sync.scoreGames with this array's positions, so the other array has to be at
            // least as long. Empty slots here take the other's profile.
            for (int i = 0; i < scoreGames.length; ++i) {
                if (scoreGames[i] == null) {
                    scoreGames[i] = sync.scoreGames[i];
                } else {
                    scoreGames[i].merge(sync.scoreGames[i]);
                }
            }
        }
        if (totalGames == null) {
            totalGames = sync.totalGames;
        } else {
            totalGames.merge(sync.totalGames);
        }

        score = Math.max(score, sync.score);

        //merge Achieves
        mergeAchieves(sync);

    }

}
