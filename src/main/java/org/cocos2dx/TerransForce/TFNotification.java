/*
 * Cocos2d-x activity that loads the TFNotification native library and keeps itself in the static
 * mNotificationObj, so that native code can schedule notifications through pushMessage.
 * pushMessage converts seconds to milliseconds, wraps the text, time and id in a
 * TFNotificationMessage, and hands it to SerializeMethod. SerializeMethod then starts
 * TFNotifitionService with the message in the intent extras. pushMessage therefore needs onCreate
 * to have run first.
 */
package org.cocos2dx.TerransForce;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TFNotification extends Cocos2dxActivity
{
    public static final String SER_KEY = "org.cocos2dx.mangEngine.TFNotification.message";
    public static TFNotification mNotificationObj = null;
    public static final int convert = 1000 ;
    static {
        System.loadLibrary("TFNotification");
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.e("com.ea.product.TFNotification", "onCreate");
        super.onCreate(savedInstanceState); 
        
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mNotificationObj = this;
    }

    public Cocos2dxGLSurfaceView onCreateView()
    {
        Log.e("com.ea.product.TFNotification", "onCreateView");
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void SerializeMethod(TFNotificationMessage msg)
	{
        Intent pushIntent = new Intent();
        pushIntent.setClass(this, TFNotifitionService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TFBroadcastReceiver.SER_KEY, msg);
        pushIntent.putExtras(bundle);
        startService(pushIntent);
        System.out.println("Push notify message.");
	}

    static public void pushMessage(String pushText, long pushTime, int notifyId)
  	{
  		System.out.println("TFNotification.passFromJni()" + pushTime);

  		// 推送时间由秒转为毫秒
  		TFNotificationMessage msg = new TFNotificationMessage();
  		msg.setMessage(pushText);
  		// The service compares the mark with System.currentTimeMillis, so pushTime counts seconds
  		// since the epoch; e.g. 60 becomes a mark of 60000.
  		msg.setMark(pushTime * convert);
  		msg.setId(notifyId);

  		// Relies on the instance stored in onCreate.
  		mNotificationObj.SerializeMethod(msg);
  	}

  	public static void removeNotification()
  	{
  		// Only prints; no notification is cancelled here.
  		System.out.println("TFNotification.removeNotification()");
  	}

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy ();
    }
}
