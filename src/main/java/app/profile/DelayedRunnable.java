/*
 * Deferred action posted to a Handler, dispatching on kind. Kind 0 retries global chat
 * registration, 1 runs MenuFragment's scheduled task, and every other value runs
 * MenuFragmentRegistration's. Each branch casts the target unchecked, so the target must match the
 * kind.
 */
package app.profile;

public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((GlobalChatFragment) this.target).registerGlobalChat();
                return;
            case 1:
                MenuFragment.runScheduledTask((MenuFragment) this.target);
                return;
            default:
                MenuFragmentRegistration.runScheduledTask((MenuFragmentRegistration) this.target);
                return;
        }
    }
}
