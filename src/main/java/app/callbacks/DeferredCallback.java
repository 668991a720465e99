/*
 * A deferred call is packed into a Runnable: the target, two arguments and a type are captured at
 * construction, and nothing runs until run is called. Run uses the type to pick one static helper.
 * It passes that helper the target and both arguments, each cast to the parameter type the helper
 * declares. Because everything is stored as Object, the argument types are checked only when run
 * executes.
 */
package app.callbacks;

import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.my.target.b3;
import com.my.target.i;
import com.my.target.l3;
import com.my.target.x8;
import com.my.tracker.campaign.CampaignService;
import com.my.tracker.obfuscated.l0;
import com.my.tracker.obfuscated.m;
import com.my.tracker.obfuscated.p0;
import com.ogury.ed.internal.cw;
import com.ogury.ed.internal.mb;
import com.yandex.mobile.ads.impl.iw;
import com.yandex.mobile.ads.impl.jw;

import java.util.List;

public final class DeferredCallback
implements Runnable {
    public final Object target;
    public final Object firstArgument;
    public final Object secondArgument;
    /**
     * Cases 0 to 6 are explicit; any other value runs the default branch.
     */
    public final int type;

    public DeferredCallback(Object object, Object object2, Object object3, int n) {
        this.type = n;
        this.target = object;
        this.firstArgument = object2;
        this.secondArgument = object3;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                i.AKshyI((i)this.target, (l3)this.firstArgument, (Context)this.secondArgument);
                break;
            }
            case 1: {
                x8.MYEc9S((x8)this.target, (b3)this.firstArgument, (Context)this.secondArgument);
                break;
            }
            case 2: {
                // The second argument is itself a Runnable handed on to the helper, so one
                // deferred call can carry another.
                CampaignService.bjzzJV((CampaignService)this.target, (String)this.firstArgument, (Runnable)this.secondArgument);
                break;
            }
            case 3: {
                l0.MYEc9S((l0)this.target, (BillingResult)this.firstArgument, (List)this.secondArgument);
                break;
            }
            case 4: {
                m.Xt0ODP((m)this.target, (m.b)this.firstArgument, (List)this.secondArgument);
                break;
            }
            case 5: {
                p0.MYEc9S((p0)this.target, (String)this.firstArgument, (String)this.secondArgument);
                break;
            }
            case 6: {
                // The second argument is passed uncast, so any object or null is accepted in this
                // branch.
                cw.bjzzJV((cw)this.target, (mb)this.firstArgument, this.secondArgument);
                break;
            }
            default: {
                jw.a.MYEc9S((jw.a)this.target, (jw)this.firstArgument, (iw.a)this.secondArgument);
            }
        }
    }
}
