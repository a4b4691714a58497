/*
 * Shows the arc home page in a WebView and lets that page upload a new thumbnail picture. For a
 * logged-in user, ScanLocalTask fetches a ':'-separated list of package names, checks which of
 * them are installed, and opens a home URL that carries a matching string of "1" and "0" flags;
 * otherwise the plain home URL opens. A special link caught in handleMessageUrl stores an upload
 * URL and shows a camera/album/cancel dialog, and the chosen option starts another activity.
 * onActivityResult then chains a capture or pick into a 53x53 crop and hands the result to
 * UploadImageTask, with the upload URL and camera file kept in fields between these steps.
 */
package com.dordenix.arc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.dordenix.arc.business.DeviceInfo;
import com.dordenix.arc.business.GameScanner;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.Constants;
import com.dordenix.arc.sdk.RuntimeData;
import com.dordenix.arc.storage.ArcSharedPreference;
import com.dordenix.arc.utils.HttpUtil;
import com.dordenix.arc.utils.LogUtils;
import com.dordenix.arc.utils.NetworkUtil;
import com.dordenix.arc.utils.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * arc首页
 */
public class HomeFragment extends DistinctFragment {
    private static final String TAG = "HomeFragment";

    /**
     * Request codes that onActivityResult uses to tell camera, album and crop results apart.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CUT = 2;

    /**
     * These equal the item positions in the list that showUploadChooseDialog shows, so the dialog
     * listener can switch on the clicked index.
     */
    private static final int UPLOAD_FROM_CAMERA = 0;
    private static final int UPLOAD_FROM_ALBUM = 1;
    private static final int UPLOAD_CANCEL = 2;

    /**
     * File the camera app is told to write to; it is set just before the capture intent starts and
     * read again when that result comes back.
     */
    private File mCameraImageAbsoluteDir;
    private ProgressDialog mProgressDialog;

    /**
     * Upload endpoint built from the last editthumbnail link; UploadImageTask reads it when it
     * runs, so a later link replaces it.
     */
    private String mUploadThumbnailUrl = "";

    /*
     * inflates the home layout, binds its views and loads the first page;
     * 加载首页布局并打开首页
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Layout and views are looked up by name through getResId rather than by generated R
        // constants.
        View layout = inflater.inflate(getResId("arc_home_fragment", "layout"), container, false);

        mBackButton = (ImageButton) layout.findViewById(getResId("back_button", "id"));

        mTitleText = (TextView) layout.findViewById(getResId("title_text", "id"));

        mCloseButton = (ImageButton) layout.findViewById(getResId("close_button", "id"));

        webView = (WebView) layout.findViewById(getResId("webview", "id"));

        mWebWaitProgress = (ProgressBar) layout.findViewById(getResId("webWaitProgress", "id"));

        mLogoutButton = (Button) layout.findViewById(getResId("logout_button", "id"));

        mTitleText.setText(getResId("home", "string"));

        setViewsActions();

        // Logged-in users get the home URL built from the installed-game scan; everyone else gets
        // the plain home URL.
        if (RuntimeData.getInstance().isLoggedIn()) {
            getGamesKey();
        } else {
            loadWebView(ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_HOME_TO_OPEN, getActivity()));
        }

        // The upload dialog is created here, after the first page request, and is shown only later
        // by UploadImageTask.
        initProgressDialog();

        return layout;
    }

    /*
     * subclass implements, which returns an instance of webview in the subclass.
     * 子类实现，返回子类中webview实例
     */
    @Override
    protected WebView getWebView() {
        return webView;
    }

    /*
     * subclass implements, which returns an instance of waitProgress in the subclass.
     * 子类实现，返回子类中waitProgress实例
     */
    @Override
    protected ProgressBar getProgressView() {
        return mWebWaitProgress;
    }

    /*
     * send request to get the key of used game;
     * 获取该用户用的游戏的key
     */
    private void getGamesKey() {
        // Without network nothing is loaded, and only the net_error toast appears.
        if (NetworkUtil.getInstance(mActivity).isNetworkOK()) {
            new ScanLocalTask().execute();
        } else {
            Toast.makeText(mActivity, getString(getResId("net_error", "string")), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * to parse the html source code and get the contents of some spec contained label.
     * 解析html源码，获取指定标签包含的内容。只解析最后一个,例如多个<span></span>标签
     */
    private String getContent(String str) {
        // The greedy pattern is matched within each line and the loop keeps the last match, so
        // "<span>a</span><span>b</span>" yields "b". Text with no span yields null, and so does
        // any exception, such as the one from a null input.
        String reg = "<span.*>(.*)</span>";
        String content = null;
        try {
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(str);
            while (m.find()) {
                content = m.group(1);
            }
        } catch (Exception e) {
            content = null;
        }
        return content;
    }

    /**
     * Runs the installed-game check off the UI thread with the progress bar showing, then loads
     * the resulting page on the UI thread.
     */
    private class ScanLocalTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mWebWaitProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            // The network call and the package checks both run here in the background; a null or
            // empty list leaves result empty.
            String[] packageNames = getAllPackageNames();
            GameScanner gameScanner = new GameScanner(mActivity);
            boolean installed;
            if (packageNames != null && packageNames.length > 0) {
                // one "1" or "0" per package, separated by ':'
                for (String packageName : packageNames) {
                    installed = gameScanner.isAvilible(packageName);
                    if (installed) {
                        result += "1:";
                    } else {
                        result += "0:";
                    }
                }
            }
            // Drops the trailing separator: for packages a, b and c with a and c installed,
            // "1:0:1:" becomes "1:0:1".
            if (result.endsWith(":")) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String url;
            // An empty result, meaning no package list was received, falls back to the plain home
            // URL instead of the check-result URL.
            if (!TextUtils.isEmpty(result)) {
                // The format is filled, in order, with the install flags, DeviceInfo.ADID, the
                // game ID, DeviceInfo.DEVICEID and the device ID kept in shared preferences.
                url = String.format(Constants.PW_URL_HOME_RETURN_CHECK_REAULT, result, DeviceInfo.ADID, arcSDK.getGameId(), DeviceInfo.DEVICEID,ArcSharedPreference.getDeviceId(getActivity()));
            } else {
                url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_HOME_TO_OPEN, getActivity());
            }
            LogUtils.d("result", url);
            loadWebView(url);
        }

        /**
         * Posts to the game-id URL, takes the text of the last span in the reply and splits it on
         * ':'; for example "com.a:com.b" gives two names, and a reply with no span text gives
         * null.
         */
        private String[] getAllPackageNames() {
            String url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_HOME_GET_GAMEID, getActivity());
            String result = HttpUtil.postData(url);
            result = getContent(result);
            LogUtils.d("result", result);
            String[] arrstr = null;
            if (!StringUtil.isNullOrEmpty(result)) {
                arrstr = result.split(":");
            }
            return arrstr;
        }
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage("uploading...");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook session sees every result first, whatever the request code.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The camera wrote its image to mCameraImageAbsoluteDir, so the returned
                    // intent is not read; the crop starts only while external storage is mounted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Uri uri = Uri.fromFile(mCameraImageAbsoluteDir);
                        startPhotoZoom(uri);
                    }
                    break;
                case REQUEST_CODE_ALBUM:
                    // The album picker returns the chosen image URI as the intent data.
                    startPhotoZoom(data.getData());
                    break;
                case REQUEST_CODE_CUT:
                    // The cropped bitmap comes back inline because startPhotoZoom asks for
                    // return-data.
                    Bitmap avatarBitmap = getPicBitmap(data);
                    new UploadImageTask(avatarBitmap).execute();
                    break;
            }
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Opens the system crop action on the given image; the result returns to onActivityResult
        // under REQUEST_CODE_CUT with the bitmap in the "data" extra that getPicBitmap reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 53);
        intent.putExtra("outputY", 53);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CUT);
    }

    /**
     * 返回裁剪之后的图片数据
     */
    private Bitmap getPicBitmap(Intent picdata) {
        // Returns null when the crop result has no extras.
        Bitmap photo = null;
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
        }
        return photo;
    }

    private void setViewsActions() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the hosting activity with the fade/hold animations and then calls
                // closeArcNotification.
                mActivity.finish();
                mActivity.overridePendingTransition(getResId("fade", "anim"), getResId("hold", "anim"));
                closeArcNotification();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This back button only moves within WebView history; it never leaves the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                }

            }
        });
    }

    private DialogInterface.OnClickListener mDialogItemClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
            // The clicked index matches the UPLOAD_ constants.
            switch (item) {
                case UPLOAD_FROM_CAMERA:
                    // Camera capture needs mounted external storage; otherwise the tap does
                    // nothing.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        mCameraImageAbsoluteDir = new File(getCameraImagePath());
                        // The parent folder is created before the path is handed to the camera
                        // app.
                        if (!mCameraImageAbsoluteDir.getParentFile().exists()) {
                            mCameraImageAbsoluteDir.getParentFile().mkdirs();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri = Uri.fromFile(mCameraImageAbsoluteDir);
                        // 指定照片保存路径（SD卡）
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, REQUEST_CODE_CAMERA);
                    }
                    break;

                case UPLOAD_FROM_ALBUM:
                    // Album picking is limited to images; the picked URI arrives in
                    // onActivityResult under REQUEST_CODE_ALBUM.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//调用系统的相册
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_ALBUM);//启动跳转
                    break;
                case UPLOAD_CANCEL:
                    break;
            }
        }
    };

    private void showUploadChooseDialog() {
        // This item order must stay in step with UPLOAD_FROM_CAMERA, UPLOAD_FROM_ALBUM and
        // UPLOAD_CANCEL.
        CharSequence[] items = new CharSequence[]{"Photograph", "From the album", "Cancel"};
        new AlertDialog.Builder(mActivity).setItems(items, mDialogItemClickListener).show();
    }

    @Override
    protected boolean handleMessageUrl(String url) {
        // Returns true for the home, message and thumbnail links handled here; any other URL goes
        // to the parent's handling, and its answer is returned.
        boolean result = true;
        if (url.equals(Constants.PW_URL_HOMES) || url.contains(Constants.PW_URL_MESSAGE)) {
            loadWebView(ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_HOME_TO_OPEN, getActivity()));
        } else if (url.contains("pwearc://editthumbnail-")) {
            mUploadThumbnailUrl = url.replace("pwearc://editthumbnail-", Constants.PW_URL_HOME_TO_REPLACE);
            LogUtils.d("mUploadThumbnailUrl", mUploadThumbnailUrl);
            showUploadChooseDialog();
        } else {
            result = super.handleMessageUrl(url);
        }
        return result;
    }

    /**
     * Shows the upload dialog, uploads the cropped bitmap in the background, then dismisses the
     * dialog and reports the JSON "result" flag; on success the page is reloaded.
     */
    private class UploadImageTask extends AsyncTask<Integer, Void, String> {
        private Bitmap mAvatarBitmap;

        public UploadImageTask(Bitmap avatarBitmap) {
            mAvatarBitmap = avatarBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // mUploadThumbnailUrl is read here, when the task runs, not when the task was created.
            return uploadUserImage(mAvatarBitmap, mUploadThumbnailUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result, as when there is no network, fails JSON parsing and is shown as a
            // failed upload. A missing "result" field reads as false.
            mProgressDialog.cancel();
            LogUtils.d("result", result);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                Boolean bResult = jsonObject.optBoolean("result");
                if (bResult) {
                    Toast.makeText(mActivity, "Upload Success!", Toast.LENGTH_SHORT).show();
                    webView.reload();
                } else {
                    Toast.makeText(mActivity, "Upload Failed!", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "Upload Failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the server's reply text, or an empty string when there is no network; the request
     * carries the bitmap and no other form fields.
     */
    public String uploadUserImage(Bitmap bitmap, String requestUrl) {
        String result;
        NetworkUtil networkUtil = NetworkUtil.getInstance(mActivity);
        // -1 means no network
        if (networkUtil.getNetworkType() == -1) {
            result = "";
        } else {
            HttpUtil webHelper = new HttpUtil();
            HashMap<String, String> params = new HashMap<String, String>();
            result = webHelper.uploadImage(requestUrl, params, bitmap, mActivity);
        }
        return result;
    }

    private String getCameraImagePath() {
        // The name is the seconds since the epoch plus ".jpg"; for example, 12345678 ms gives
        // "12345.jpg".
        String fileName = System.currentTimeMillis() / 1000 + ".jpg";
        return Constants.UPLOAD_CAMERA_IMAGE_PATH + "/" + fileName;
    }

    @Override
    public int getShownIndex() {
        // Tells the host activity which tab this fragment is.
        return FunctionActivity.TAB_HOME;
    }

    @Override
    public boolean goBack() {
        // Returns true only when WebView history took the back action, so the caller can handle
        // the false case itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void logInSucceed() {
        // After login the plain home URL loads, not the installed-game check.
        loadWebView(ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_HOME_TO_OPEN, getActivity()));
    }
}
