/*
 * Collects device identifiers into static fields shared across the app. The constructor stores the
 * context, sets DEVICEID and ANDROID_VERSION at once, then starts a background task for the
 * advertising ID. ADID stays "" until that task finishes with a non-empty value.
 */
package com.dordenix.arc.business;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.dordenix.arc.utils.AdvertisingIDUtil;
import com.dordenix.arc.utils.DeviceUtil;

public class DeviceInfo
{
    public static int ANDROID_VERSION;
    public static String DEVICEID = "";

    private static Context mContext;
    public static String ADID = "";

    public DeviceInfo(Context context)
    {
        mContext = context;
        initDeviceInfo();
    }

    public void initDeviceInfo() {
        DEVICEID = DeviceUtil.getUniqueId(mContext);
        ANDROID_VERSION = getAndroidSdkVersion();
        new GetAdIDTask().execute();
    }

    /**
     * 获取系统Android SDK版本号
     */
    public static int getAndroidSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private class GetAdIDTask  extends AsyncTask<Void , Void , String>
    {

        @Override
        protected String doInBackground(Void... voids) {
            return new AdvertisingIDUtil().getIdThread(mContext);
        }

        @Override
        protected void onPostExecute(String adID) {
            // A null or empty result leaves the earlier ADID in place rather than clearing it.
            if(!TextUtils.isEmpty(adID))
            {
                ADID=adID;
            }
            super.onPostExecute(adID);
        }
    }

}
