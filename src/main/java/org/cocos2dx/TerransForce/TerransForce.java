/*
 * Main game activity: it loads the native libraries before the engine starts, pads the screen with
 * a background image when the display is taller than the 960x640 design, and forwards lifecycle
 * events to the game SDK. Static methods called from native code reach the activity through
 * mContext and mNotificationObj, set in onCreateView and onCreate, to toggle screen-on,
 * orientation and local notifications. Notifications are scheduled as AlarmManager broadcasts to
 * TFBroadcastReceiver carrying a serialized TFNotificationMessage. As expansion-file downloader
 * client, checkGoogleObbIsReady starts ObbDownloaderService when the file is missing, and the
 * callbacks report state and progress to the engine through Cocos2dxHelper as strings.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.getkeepsafe.relinker.ReLinker;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.heartsnet.cch.gptwo.R;
import com.zaltevel.api.HTGameProxy;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.ObbDownlaod.ObbDownloaderService;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;

public class TerransForce extends Cocos2dxActivity implements IDownloaderClient {

    private static final String TAG = "[ixbetra]" + TerransForce.class.getSimpleName();


    /**
     * Bundle key under which SerializeMethod stores the serialized message for the broadcast.
     */
    public final static String SER_KEY = "org.cocos2dx.TerransForce.TerransForce.message";
    /**
     * Set in onCreate; pushMessage calls through it, so notifications can be scheduled only after
     * the activity has been created.
     */
    static public TerransForce mNotificationObj;
    private static View mView;
    /**
     * Milliseconds per second: notification delays arrive in seconds and are multiplied by this.
     */
    public static final int convert = 1000;
    /**
     * Set in onCreateView from the GL view's context; the static screen helpers return quietly
     * while it is null.
     */
    protected static Activity mContext;


    /**
     * Wraps the loader so any exception escaping it is logged instead of aborting onCreate.
     */
    public static void LoadLibs(Context cont) {
        try {
            LoadTerransForceLib(cont);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private static void LoadTerransForceLib(Context cont) {
        try {
            String curPackageName = cont.getApplicationInfo().packageName;
            String SDPath = getSDPath();
            String dir;
            // getSDPath returns an empty string when external storage is not mounted, so the
            // length test picks the fallback path. Example: with storage mounted at
            // /storage/emulated/0 the update library is looked for in
            // /storage/emulated/0/playmore/<package>/TFDebug/.
            if (SDPath.length() > 1)
                dir = SDPath + "playmore/" + curPackageName + "/TFDebug/";
            else
                dir = Environment.getExternalStorageDirectory().getPath() + "/" + curPackageName + "/";

            File externalFile = new File(dir + "libTerransForceUpdate.so");

            // App-private libs directory; the copied update library is kept here so System.load
            // reads it from private storage.
            File file = cont.getDir("libs", Context.MODE_PRIVATE);
            File internalFile = new File(file, "libTerransForceUpdate.so");
            // Shared storage is writable by other apps, so only a debuggable build takes an update
            // library from it, and only one newer than the installed app.
            boolean debuggable = (cont.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // Time of the last install or update in milliseconds; a library file older than this
            // is ignored, so an app update overrides a stale debug library.
            long installed = cont.getPackageManager().getPackageInfo(curPackageName, 0).lastUpdateTime;

            // 如果动态更新的动态库存在,拷贝到app私有目录
            if (debuggable && externalFile.exists() && externalFile.lastModified() >= installed) {
                FileInputStream in = new FileInputStream(externalFile);
                FileOutputStream out = new FileOutputStream(internalFile);
                Log.v(TAG, "FileOutputStream:" + out.toString() + ",soName:libTerransForceUpdate.so");
                // Reads the whole file into memory in 1 KB chunks, then writes it out in one call,
                // overwriting any earlier private copy.
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = in.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                byte[] data = outStream.toByteArray();
                out.write(data);
                outStream.close();
                out.close();
                in.close();
            }

            // 加载动态更新动态库或默认动态库
            if (debuggable && internalFile.exists() && internalFile.lastModified() >= installed) {
                // GCloudVoice is loaded first in both branches, ahead of the game library.
                ReLinker.loadLibrary(cont,"GCloudVoice");
                // Loads the update library by absolute path in place of the packaged TerransForce
                // library.
                System.load(internalFile.getAbsolutePath());
            }
            else {
                ReLinker.loadLibrary(cont,"GCloudVoice");
                ReLinker.loadLibrary(cont,"TerransForce");
            }


        } catch (Exception e) {
            // Failures here, such as a missing package entry or an I/O error, are logged and
            // swallowed, so LoadLibs' own catch only sees what escapes this method.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private static String getSDPath() {
        String path = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().toString() + "/";  //获取跟目录
        }
        return path;
    }

    //google下载obb分包
    private IDownloaderService mRemoteService = null;
    /**
     * Non-null only after checkGoogleObbIsReady has started a download; onResume and onStop
     * connect and disconnect it only in that case.
     */
    private IStub mDownloaderClientStub = null;

    /**
     * Last downloader state reported to onDownloadStateChanged.
     */
    private int mState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the native libraries are loaded before the engine
        // activity's own setup.
        LoadLibs(this);
        super.onCreate(savedInstanceState);

        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);

        // Adds the top and bottom padding images when the screen is taller than the design ratio.
        correctWinSize();

        mView = this.getWindow().getDecorView();
        // The screen may sleep by default; native code keeps it on through disableDeviceSleep.
        mView.setKeepScreenOn(false);
        // TFWebView needs this activity before any of its display calls.
        TFWebView.setActivity(this);
        mNotificationObj = this;
        //初始化合体SDK
        ZaltevelSdkManager.init(this);

        //初始化推送
        CCPushHelper.init(this);

        //增加Bugly统计
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Flips the source vertically, then stretches it to fill a new w by h ARGB bitmap; the top
     * padding uses it so it mirrors the unflipped bottom image.
     */
    private Bitmap convert(Bitmap source, int w, int h) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        Matrix m = new Matrix();
        m.postScale(1, -1);   //镜像垂直翻转
        Bitmap flipped = Bitmap.createBitmap(source, 0, 0, width, height, m, true);
        cv.drawBitmap(flipped, new Rect(0, 0, flipped.getWidth(), flipped.getHeight()), new Rect(0, 0, w, h), null);
        return newbmp;
    }

    private void correctWinSize() {
        WindowManager winMgr = this.getWindowManager();
        int winWidth = winMgr.getDefaultDisplay().getWidth();
        int winHeight = winMgr.getDefaultDisplay().getHeight();

        // Design resolution. Example: a 1280x960 window has ratio 0.75 against 640/960 ≈ 0.667, so
        // padding is added; a 2160x1080 window has 0.5 and the method returns.
        int resolutionWidth = 960;
        int resolutionHeight = 640;

        // 屏幕比设计分辨率更高时才需要上下补图
        if (!(winHeight / (float) winWidth > resolutionHeight / (float) resolutionWidth))
            return;


        // 准备超出画面的背景图
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds false the decode loads the pixels and also fills outWidth and
        // outHeight, which the scaling below reads.
        options.inJustDecodeBounds = false;
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.img_bg, options);

        // outWidth/outHeight为宽高
        float actualSceneHeight = resolutionHeight * (float) winWidth / resolutionWidth;
        // A scene scaled to the window width leaves equal bands above and below. Example: 1280x960
        // gives a scene height of 640*1280/960 = 853.33, so each band is (960-853.33)/2 = 53.33
        // px.
        float extraHeight = (winHeight - actualSceneHeight) * 0.5f;// 单边扩展的高度

        float widthScaleRatio = winWidth / (float) options.outWidth;
        float extraHeighRatio = extraHeight / options.outHeight;
        // The larger ratio makes the image at least as wide as the window and at least as tall as
        // one band. Example: a 1024x768 decode gives 1280/1024 = 1.25 against 53.33/768 ≈ 0.069,
        // so 1.25 wins and the image becomes 1280x960.
        float ratio = Math.max(widthScaleRatio, extraHeighRatio);

        int newWidth = (int) Math.ceil(ratio * options.outWidth);
        int newHeight = (int) Math.ceil(ratio * options.outHeight);
        int newExtraHeight = (int) Math.ceil(extraHeight);

        Bitmap cover = convert(background, newWidth, newHeight);

        // 创建布局
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(winWidth, newExtraHeight);
        topParams.height = newHeight;
        topParams.width = newWidth;
        // The negative top margin lifts the flipped image so only its bottom newExtraHeight pixels
        // show above the scene. Example: a band of 54 and an image height of 960 give a margin of
        // -906.
        topParams.setMargins(0, newExtraHeight - newHeight, 0, 0);// 设置上边距

        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(cover);
        addContentView(imageView, topParams);// 将布局放入屏幕中


        ImageView anotherImg = new ImageView(this);// 下面的覆盖图片
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(winWidth, newExtraHeight);
        // Starts at the top of the bottom band, so the image's upper part covers it and the rest
        // runs off screen; the unflipped resource mirrors the top image around the scene.
        bottomParams.setMargins(0, winHeight - newExtraHeight, 0, 0); // 底部扩展区位置
        bottomParams.height = newHeight;
        bottomParams.width = newWidth;
        anotherImg.setImageResource(R.drawable.img_bg);
        addContentView(anotherImg, bottomParams);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TerransForce should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        // mContext is set here rather than in onCreate, so the static screen helpers work only
        // once the GL view is built.
        mContext = (Activity) glSurfaceView.getContext();

        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(glSurfaceView);
        return glSurfaceView;
    }

    /**
     * disableDeviceSleep
     *
     * @param notSleep the flag
     */
    public static void disableDeviceSleep(final boolean notSleep) {
        // Does nothing until onCreate and onCreateView have stored the view and the activity.
        if (mView != null && mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.setKeepScreenOn(notSleep);
                }
            });
        }
    }

    /**
     * enableScreenAutoRotate
     *
     * @param enabled the enable flag
     */
    public static void enableScreenAutoRotate(boolean enabled) {
        if (mContext == null) {
            return;
        }

        if (enabled) {
            //SCREEN_ORIENTATION_FULL_SENSOR // 随重力感应方向
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            //SCREEN_ORIENTATION_NOSENSOR // 不随重力感应
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }


    public static void setScreenOrientation(float ori) {
        if (mContext == null) {
            return;
        }
        // Truncates the float: 0 means landscape, 1 reverse portrait, and any other value leaves
        // the orientation unchanged. Example: 1.7 becomes 1.
        int oriInt = (int) ori;
        if (oriInt == 0) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
        } else if (oriInt == 1) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); // 竖屏（反向)
        }


    }

    public void SerializeMethod(TFNotificationMessage TFMessage) {
        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setClass(this, TFBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SER_KEY, TFMessage);
        intent.putExtras(bundle);
        // One alarm per text and delay, so scheduling another message keeps the earlier ones.
        PendingIntent sender = PendingIntent.getBroadcast(this, (TFMessage.getMessage() + TFMessage.getMark()).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        long currentTime = System.currentTimeMillis();
        // Example: a delay of 30 gives a trigger time 30,000 ms from now.
        long triggerTime = currentTime + TFMessage.getMark() * convert; // 延时

        // A repeat count of 0 or 1 fires once; any larger count sets an alarm that repeats every
        // delay seconds, and the count is only compared here. RTC alarms do not wake a sleeping
        // device, so they fire when it next wakes.
        if (TFMessage.getRepeatTimes() <= 1) {
            Log.v("MyService", "alarmManager ");
            am.set(AlarmManager.RTC, triggerTime, sender);
        } else {
            Log.v("MyService", "alarmManager repeat");
            am.setRepeating(AlarmManager.RTC, triggerTime, TFMessage.getMark() * convert, sender);
        }

    }

    /**
     * Takes the delay in seconds; mNotificationObj has to be set by onCreate first. The repeat
     * count also fills the message id.
     */
    static public void pushMessage(String text, int delay, int repeatTimes) {

        System.out.println("TFNotification.passFromJni()" + delay);
        TFNotificationMessage message = new TFNotificationMessage();
        message.setMessage(text);
        message.setMark(delay);
        message.setId(repeatTimes);
        message.setRepeatTimes(repeatTimes);
        mNotificationObj.SerializeMethod(message);
    }

    static public void removeNotification() {
        // Only logs; scheduled alarms stay in place.
        System.out.println("TFNotification.removeNotification()");
    }

    @Override
    protected void onPause() {
        super.onPause();

        //接入合体SDK
        HTGameProxy.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Reconnects the downloader client only when a download was started; the client stub
            // connects before super.onResume.
            if (null != mDownloaderClientStub) {
                mDownloaderClientStub.connect(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();

        //接入合体SDK
        HTGameProxy.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //接入合体SDK
        HTGameProxy.onStart();
    }

    @Override
    protected void onStop() {
        try {
            if (null != mDownloaderClientStub) {
                // Disconnects before super.onStop, mirroring the connect in onResume.
                mDownloaderClientStub.disconnect(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();

        //接入合体SDK
        HTGameProxy.onStop();
    }

    @Override
    protected void onDestroy() {
        //接入合体SDK
        HTGameProxy.onDestroy();

        // The SDK proxy is told before the activity's own teardown, the reverse of the order in
        // the other callbacks.
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        //接入合体SDK
        HTGameProxy.onRestart();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //接入合体SDK
        HTGameProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //接入合体SDK
        HTGameProxy.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);

        //接入合体SDK
        HTGameProxy.onWindowFocusChanged(focus);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        //接入合体SDK
        HTGameProxy.onNewIntent(intent);
    }

    //接入合体SDK
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to the SDK's exit flow; every other key goes to the default
        // handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ZaltevelSdkManager.loginExit();
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    //google obb分包补丁下载
    private void checkGoogleObbIsReady()
    {
        // Nothing is started when the expansion file is already present.
        if (!isGoogleObbExists())
        {
            Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
            // Tapping the download notification reopens this activity, clearing any activities
            // above it.
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                // A non-zero result means a download is needed, so a client stub is created to
                // receive its callbacks; zero leaves the stub null.
                if(0 != DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ObbDownloaderService.class)) {
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);

                    return;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isGoogleObbExists()
    {
        boolean ret = false;

        try
        {
            ApplicationInfo appInfo = this.getApplicationInfo();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfo.packageName, 0);

            // Main expansion file for the current versionCode, with no patch file (0); a null
            // result means it is absent.
            ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, packageInfo.versionCode, 0);
            if(null != expansionFile){
                ret = true;
            }
            else{
                ret = false;
            }
        }
        catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void onServiceConnected(Messenger m) {
        try {
            mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
            // Allows downloading over mobile data as well as Wi-Fi.
            mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
            // Gives the service the stub's messenger so state and progress reach this client.
            mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        try {
            setObbDownloadState(newState);

            String stateName = getString(Helpers.getDownloaderStringResourceIDFromState(newState));
            Log.e(TAG, "<Google Obb State>  " + stateName);
            // The engine reads the state as a string: "0" after completion, when the file is also
            // reset, and "-1" for the failed states; other states leave it as it was.
            switch (newState) {
                case STATE_COMPLETED:
                    Cocos2dxHelper.setGooGleObbState("0");
                    Cocos2dxHelper.resetGoogleObbFile();
                    break;
                case STATE_FAILED_UNLICENSED:
                case STATE_FAILED_CANCELED:
                case STATE_FAILED_FETCHING_URL:
                case STATE_FAILED:
                    Cocos2dxHelper.setGooGleObbState("-1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setObbDownloadState(int newState) {
        if (mState != newState) {
            mState = newState;
        }

    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        try{
            // Progress goes to the engine as four comma-separated fields. Example: 52428800 done
            // of 104857600 with 60000 remaining at speed 1.5 gives
            // "52428800,104857600,60000,1.500000".
            Cocos2dxHelper.setGooGleObbState(
                    String.format("%d,%d,%d,%f",
                            (int)progress.mOverallProgress,
                            (int)progress.mOverallTotal,
                            (int)progress.mTimeRemaining,
                            progress.mCurrentSpeed)
            );
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
