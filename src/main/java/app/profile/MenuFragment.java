/*
 * Main menu panel for races: a countdown, a status label, points toward the next threshold with a
 * medal and a progress bar, lost lives drawn as hearts, and lists of top racers and recent races.
 * A RaceViewModel, registered as a lifecycle observer, publishes top players and race status; each
 * update goes to showTopRacers or showRaceStatus, which fill the adapters and views bound in
 * onCreateView. A RaceJoinController built in onActivityCreated receives the pause, resume, save,
 * restore and destroy calls, and calls enableRefresh back. Other buttons open messages, race rules
 * and full-list screens.
 */
package app.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.join.MedalsLoader;
import app.join.RaceJoinController;
import app.ui.adapters.RaceGameAdapter;
import app.ui.adapters.TopPlayerAdapter;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.presenters.RaceViewModel;
import org.zalvario.games.longnards.rest.model.RaceStatus;
import org.zalvario.games.longnards.rest.model.TopRacePlayer;
import org.zalvario.games.longnards.rest.ui.LastRacesActivity;
import org.zalvario.games.longnards.rest.ui.TopRacersActivity;

public class MenuFragment extends Fragment {

    private TextView timerText;
    private ProgressBar progressBar;
    private TextView pointsText;
    private TextView statusText;
    private ImageView medalImage;
    private LinearLayout livesContainer;
    private View refreshButton;

    private TopPlayerAdapter topRacersAdapter;
    private RaceGameAdapter lastRacesAdapter;

    private RaceViewModel viewModel;
    private RaceJoinController raceController;

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created once the activity exists; onPause, onResume, onSaveInstanceState and onDestroy
        // all dereference this field, and the callback passed here re-enables the refresh button.
        raceController = new RaceJoinController(getActivity(), this::enableRefresh);
        // Hands the controller whatever onSaveInstanceState stored; on a first launch the bundle
        // passed is null.
        raceController.restore(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the same view model instance outlives configuration changes.
        viewModel = new ViewModelProvider(this).get(RaceViewModel.class);

        // Registration lets the view model follow this fragment's lifecycle events.
        getLifecycle().addObserver(viewModel);
    }

    @Override
    public @Nullable View onCreateView(@NonNull final LayoutInflater inflater,
                                       @Nullable final ViewGroup container,
                                       @Nullable final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View fragmentView = inflater.inflate(R.layout.layout_main_menu_slider,
            container, false);

        fragmentView.findViewById(R.id.mainMessageBtn)
            .setOnClickListener(view -> navigateToMessages());

        // Kept as a field so clicks, enableRefresh and onResume can toggle its enabled state.
        refreshButton = fragmentView.findViewById(R.id.refreshBtn);
        refreshButton.setOnClickListener(view -> onRefreshClick());

        final ListView topRacers = fragmentView.findViewById(R.id.topPlayersList);
        topRacersAdapter = new TopPlayerAdapter();
        topRacers.setAdapter(topRacersAdapter);

        livesContainer = fragmentView.findViewById(R.id.livesLayout);

        final ListView lastRaces = fragmentView.findViewById(R.id.lastGamesList);
        lastRacesAdapter = new RaceGameAdapter();
        lastRaces.setAdapter(lastRacesAdapter);

        progressBar = fragmentView.findViewById(R.id.progressBar);
        timerText = fragmentView.findViewById(R.id.timerText);
        pointsText = fragmentView.findViewById(R.id.pointsText);
        statusText = fragmentView.findViewById(R.id.statusText);
        medalImage = fragmentView.findViewById(R.id.imageView1);

        fragmentView.findViewById(R.id.topPlayersTitleBtn)
            .setOnClickListener(view -> onTopRacersClick());

        fragmentView.findViewById(R.id.mainHelpBtn)
            .setOnClickListener(view -> navigateToRaceRules());
        fragmentView.findViewById(R.id.raceRulesBtn)
            .setOnClickListener(view -> navigateToRaceRules());

        fragmentView.findViewById(R.id.lastPlayersTitleBtn)
            .setOnClickListener(view -> onLastRacesClick());

        return fragmentView;
    }

    /**
     * Opens the full list only when the adapter holds items; the games travel under the "items"
     * extra, so their type must be storable in an Intent.
     */
    private void onLastRacesClick() {
        if (lastRacesAdapter.getCount() > 0) {
            final Intent actIntent = new Intent(getActivity(), LastRacesActivity.class);
            actIntent.putExtra("items", lastRacesAdapter.getGames());

            startActivity(actIntent);
        }
    }

    private void onTopRacersClick() {
        if (topRacersAdapter.getCount() > 0) {
            final Intent actIntent = new Intent(getActivity(), TopRacersActivity.class);
            actIntent.putExtra("items", topRacersAdapter.getPlayers());

            startActivity(actIntent);
        }
    }

    /**
     * Stays disabled until the controller reports back through enableRefresh or the fragment
     * resumes, so repeated taps cannot stack refresh requests.
     */
    private void onRefreshClick() {
        refreshButton.setEnabled(false);

        raceController.refresh();
    }

    /**
     * Replaces the shared content container with a MessagesFragment and pushes the profile
     * back-stack entry so Back returns here; commitAllowingStateLoss lets the switch proceed even
     * after state was saved, at the risk of it being lost on restore.
     */
    private void navigateToMessages() {

        final FragmentManager manager = getParentFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();

        final Fragment messageFragment = new MessagesFragment();
        transaction.replace(R.id.contentFragment, messageFragment, FragmentTags.MESSAGES);
        transaction.addToBackStack(FragmentTags.BACK_STACK_PROFILE);

        transaction.commitAllowingStateLoss();
    }

    private void navigateToRaceRules() {
        final Intent intent = new Intent(getActivity(), SlideFragmentsActivity.class);
        startActivity(intent);
    }

    private void enableRefresh() {
        refreshButton.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The controller is released after the fragment's own teardown.
        raceController.destroy();
    }

    @Override
    public void onPause() {
        // Pausing the controller before super means it stops while the fragment is still in the
        // resumed state.
        raceController.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        raceController.resume();

        // Observation is tied to this fragment as lifecycle owner, so updates are delivered only
        // while it is at least started.
        viewModel.getTopPlayers().observe(this, this::showTopRacers);
        viewModel.getRaceStatus().observe(this, this::showRaceStatus);

        // Re-enabled on every resume, even if an earlier refresh never called back.
        refreshButton.setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        raceController.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    public void showTopRacers(final TopRacePlayer[] topRacersList) {

        // Dense ranking: equal points share a rank and each new score value increments it, so
        // points 50, 50, 40, 30 give ranks 1, 1, 2, 3. Ranks are meaningful only if the array
        // arrives sorted by points. An empty array skips numbering but is still passed to the
        // adapter.
        if (topRacersList.length > 0) {

            int currentRank = 1;
            int lastPoints = topRacersList[0].points;
            topRacersList[0].no = currentRank;

            for (int i = 1; i < topRacersList.length; i++) {

                if (topRacersList[i].points != lastPoints) {
                    currentRank++;
                    lastPoints = topRacersList[i].points;
                }

                topRacersList[i].no = currentRank;
            }
        }

        topRacersAdapter.setPlayers(topRacersList);
        topRacersAdapter.notifyDataSetChanged();
    }

    public void showRaceStatus(final RaceStatus raceStatus) {

        final StringBuilder timerText = new StringBuilder();
        // A running race shows time remaining; any other state shows time until start.
        final int strRes = (raceStatus.state == RaceStatus.STATE.RUNNING)
            ? R.string.label_race_remaining : R.string.label_race_startsin;

        // Minutes are split into hours and remainder, for example 135 gives 2 h 15 min; zero or
        // negative leaves the timer text empty.
        if (raceStatus.endsInMin > 0) {
            final int min = raceStatus.endsInMin % 60;
            final int hours = raceStatus.endsInMin / 60;
            timerText.append(getString(strRes, hours, min));
        }

        this.timerText.setText(timerText.toString());

        int strStatus;

        // IDLE and WAIT share the waiting label; any state not listed falls to the finished label.
        switch (raceStatus.state) {
            case IDLE:
            case WAIT:
                strStatus = R.string.label_status_waiting;
                break;
            case RUNNING:
                strStatus = R.string.label_status_race_running;
                break;
            case FINISHING:
                strStatus = R.string.label_status_race_finishing;
                break;
            default:
                strStatus = R.string.label_status_race_finished;
                break;
        }

        statusText.setText(getString(strStatus));

        // Picks the first threshold still above the player's points, defaulting to the last one
        // when all are reached. Thresholds 100, 250, 500 with 180 points give index 1.
        int thresholdIdx = raceStatus.thresholds.length - 1;
        for (int i = 0; i < raceStatus.thresholds.length; ++i) {
            if (raceStatus.points < raceStatus.thresholds[i]) {
                thresholdIdx = i;
                break;
            }
        }

        pointsText.setText(getString(R.string.label_you_have_points,
            raceStatus.points, raceStatus.thresholds[thresholdIdx]));

        // The lower bound of the current band is 0 for the first threshold, otherwise the
        // threshold before it.
        final int prevThreshold = (thresholdIdx == 0) ? 0 : raceStatus.thresholds[thresholdIdx - 1];
        final int nextThreshold = raceStatus.thresholds[thresholdIdx];

        final MedalsLoader medalsLoader = MedalsLoader.getInstance();
        // medals is indexed like thresholds, so it needs at least as many entries.
        final Drawable medalDrawable = medalsLoader.getMedalDrawable(raceStatus.medals[thresholdIdx]);

        medalImage.setImageDrawable(medalDrawable);

        // Percentage through the current band, truncated: 180 points between 100 and 250 gives
        // 80*100/150 = 53. Past the last threshold, 600 points between 250 and 500 gives 140,
        // which the cap clamps to 100.
        progressBar.setProgress(Math.min(
            (raceStatus.points - prevThreshold) * 100 / (nextThreshold - prevThreshold), 100));

        // One heart more than the allowed losses.
        final int lifesBound = raceStatus.maxLoses + 1;

        // Only adds hearts, starting from the current heart count (children minus the title). With
        // the title plus 2 hearts and maxLoses 3, idx runs 2 and 3, adding 2 so there are 4
        // hearts.
        if (livesContainer.getChildCount() - 1 < lifesBound) { // child[0] -> title text view

            for (int idx = livesContainer.getChildCount() - 1; idx < lifesBound; ++idx) {

                final ImageView lifeView = new ImageView(livesContainer.getContext());
                final int size = getResources().getDimensionPixelSize(R.dimen.live_size);
                final int margin = getResources()
                    .getDimensionPixelSize(R.dimen.margin_small);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);

                layoutParams.setMargins(margin, 0, margin, 0);
                lifeView.setLayoutParams(layoutParams);
                lifeView.setBackgroundResource(R.drawable.heart);

                livesContainer.addView(lifeView);
            }
        }

        // Child 0 is the title, so heart l stands for loss l-1. With 2 losses, hearts 1 and 2 show
        // the lost image and every other heart has its image cleared, leaving only the heart
        // background.
        for (int l = 1; l < livesContainer.getChildCount(); ++l) {
            if (l - 1 < raceStatus.loses) {
                ((ImageView) livesContainer.getChildAt(l)).setImageResource(R.drawable.lostheart);
            } else {
                ((ImageView) livesContainer.getChildAt(l)).setImageDrawable(null);
            }
        }

        // Recent races arrive in the same status payload and refresh the second list.
        lastRacesAdapter.setGames(raceStatus.games);
        lastRacesAdapter.notifyDataSetChanged();
    }
}
