/*
 * Binds the generic join workflow to the race service: the join request goes out with a
 * JoinRatingCallback, queue status polls use the callback handed in by the base class, and
 * cancellation sends an unregister call. It also supplies the tag that lets the base class find
 * its wait dialog, and marks the game intent as a race.
 */
package app.join;

import http.RawBody;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.ResponseCallback;
import org.zalvario.games.longnards.rest.model.UserProfile;

public class RaceJoinController extends AbstractJoinController {
    public RaceJoinController(FragmentActivity activity, Runnable finishAction) {
        super(activity, finishAction);
    }

    @Override
    protected String getWaitDialogTag() {
        // Must stay constant because the base class finds its existing dialog by this tag after
        // the activity is recreated.
        return "JoinRaceController_Wait_Tag";
    }

    @Override
    protected void joinRace2() {
        SessionService.get().getRaceService().joinRace()
                .enqueue( new JoinRatingCallback());
    }

    @Override
    public void cancelRequest(ResponseCallback<RawBody> callback) {
        SessionService.get().getRaceService().unregister().enqueue(callback);
    }

    @Override
    protected void observeQueueStatus(PendingRatingCallback pendingRatingCallback) {
        SessionService.get().getRaceService().getQueueStatus()
                .enqueue(pendingRatingCallback);
    }

    @Override
    protected void addRatingExtras(Intent intent) {
        UserProfile profile = SessionService.get().getCurrentProfile();
        if ( profile!= null ) {
            intent.putExtra("rating key", profile.rating);
        }
        // Added in every case, unlike the rating, which depends on a profile being present.
        intent.putExtra("is race key",true);
    }
}
