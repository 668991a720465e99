package com.yahoo.yadsdk;

import com.yahoo.yadsdk.view.YAdView;

/**
 * Ad call backs - on completion of ad download request or an Ad refresh and
 * when a YAdActivity surfaces or hides
 * 
 */
public interface YAdViewListener
{
    /**
     * Ad Dismiss Types. All possible values of dismissal are defined here.
     */
    public enum ReturnCode
    {
        /**
         * The numeric values are what getValue() reports. Keep each existing number unchanged, so
         * a reason always maps to the same integer.
         */
        VIEW_DISMISS_BY_AUTO_DISAPPEAR(1),
        
        /**
         * Still part of the enum, so listeners must accept this value in onViewDismissed even
         * though it is deprecated.
         */
        @Deprecated
        VIEW_DISMISS_BY_SWIPE_GESTURE(2),
        
        VIEW_DISMISS_BY_EXPLICIT_CALL(3),
        
        VIEW_DISMISS_BY_USER_CLOSE(4);
                
        /**
         * Set only by the constructor, from the constant's declaration.
         */
        private int value;
        
        /**
         * Enum constructors are implicitly private and run once per constant when the class is
         * loaded.
         */
        private ReturnCode(int value)
        {
            this.value = value;
        }
        
        /**
         * Returns the number declared with the constant, from 1 to 4.
         */
        public int getValue()
        {
            return value;
        }
    }
    
    /**
     * 
     * Invoked to inform the listener that a surfacing animation will appear
     * for this ad view.
     *
     * @param adView adView which invoked the listener
     */
    void onViewReadyToSurface(YAdView adView);

    /**
     * 
     * Invoked to inform the listener that the ad view has been dismissed from the screen.
     *
     * @param adView adView which invoked the listener
     * @param reason the reason for the dismiss action
     */
    void onViewDismissed(YAdView adView, ReturnCode reason);

    /**
     * 
     * Invoked to inform the listener that the ad view request failed to retrieve an Ad
     * which is renderable.
     *
     * @param adView the adView which invoked the listener
     * @param error Error describing the problem that occurred
     */
    void onAdNotAvailable(YAdView adView, YAdError error);

    /**
     * 
     * Invoked to inform the listener that the ad view was able to receive and render an Ad
     * that has been received.
     *
     * @param adView the adView which invoked the listener
     */
    void onAdRendered(YAdView adView);

    /**
     * 
     * Invoked to inform the listener that the ad view was able to receive and render an Ad
     * after an Ad refresh.
     *
     * @param adView the adView which invoked the listener
     */
    void onAdRefreshSuccessful(YAdView adView);

    /**
     * 
     * Invoked to inform the listener that the ad view was not able to receive an
     * Ad after an Ad refresh.
     *
     * @param adView the adView which invoked the listener
     * @param error Error describing the problem that occurred
     */
    void onAdRefreshFailed(YAdView adView, YAdError error);
}
