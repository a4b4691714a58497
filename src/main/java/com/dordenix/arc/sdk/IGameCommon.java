/*
 * Declares the two account actions GameCommonI implements: Facebook linking and guest login.
 */
package com.dordenix.arc.sdk;

import android.content.Context;

public interface IGameCommon {
    void connectFacebookAccount(final Context context, FaceBookHelper faceBookHelper);
    boolean guestUserQuickLogin(final Context context);
}
