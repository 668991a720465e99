/*
 * Runnable that uploads the activity's achievements as JSON through the session service's
 * offline-score call.
 */
package org.zalvario.games.longnards;

import org.zalvario.games.longnards.rest.SessionService;

class OfflineScoreSender implements Runnable {
    final OfflineProfileActivity activity;

    OfflineScoreSender(OfflineProfileActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SessionService service = SessionService.get();
        OfflineProfileActivity.SyncCallback callback = activity.new SyncCallback(null);
        // The callback is stored on the activity before the request is sent, so the activity
        // already holds it when the send begins.
        activity.syncCallback = callback;
        service.sendOfflineScore(callback, activity.achievements.toJson());
    }
}
