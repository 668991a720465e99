/*
 * Exposes two LiveData streams to the UI, each backed by its own AdsLoadedRunnable or
 * PriceLoadFailedRunnable object built from the same SavedStateHandle. Each getter calls
 * startUpdates before returning that object's data, and onPause stops both, so updates start again
 * only when a getter is called again.
 */
package org.zalvario.games.longnards.presenters;

import racedata.AdsLoadedRunnable;
import racedata.PriceLoadFailedRunnable;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import org.zalvario.games.longnards.rest.model.RaceStatus;
import org.zalvario.games.longnards.rest.model.TopRacePlayer;

public class RaceViewModel extends ViewModel implements DefaultLifecycleObserver {
    private final AdsLoadedRunnable topPlayersRepository;
    private final PriceLoadFailedRunnable raceStatusRepository;

    public RaceViewModel(SavedStateHandle savedStateHandle) {
        topPlayersRepository = new AdsLoadedRunnable(savedStateHandle);
        raceStatusRepository = new PriceLoadFailedRunnable(savedStateHandle);
    }

    public LiveData<TopRacePlayer[]> getTopPlayers() {
        // The argument works out to 20000, and startUpdates runs again on every call of this
        // getter.
        topPlayersRepository.startUpdates(20 * 1000);
        return topPlayersRepository.getData();
    }

    public LiveData<RaceStatus> getRaceStatus() {
        raceStatusRepository.startUpdates();
        return raceStatusRepository.getData();
    }

    /**
     * Only pause is handled here; nothing in this class restarts the updates on resume.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        topPlayersRepository.stopUpdates();
        raceStatusRepository.stopUpdates();
    }
}
