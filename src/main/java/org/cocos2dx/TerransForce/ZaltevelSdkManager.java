/*
 * Bridges the game's native side and the HTGameProxy SDK: static methods forward login, account
 * switch, exit, payment, role and level events to the SDK, and mProxyListener receives the SDK's
 * numeric result codes. The listener stores the logged-in user's fields in static strings and maps
 * each outcome to one of the result constants below. resultCallback queues that result onto the GL
 * thread and hands it to the native callBack together with fuctionID, so init(String, int) should
 * be called before results arrive, or the native side receives id 0. init(Activity) must also run
 * first, because mActivity backs the exit dialog, exitGame, the gallery broadcast and the
 * main-looper helper.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.zaltevel.api.HTGameProxy;
import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.model.HTAppUpdateInfo;
import com.zaltevel.model.HTBaseEntity;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTUser;
import com.zaltevel.model.HTWXBindInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaltevelSdkManager {
	
    public static String Tag = "XYJ";
    /**
     * Filled from the HTUser of a successful login in mProxyListener and read back through the
     * getters; these stay empty until the first login succeeds.
     */
    public static String userid = "";
    public static String platformUserId = "";
    public static String platformId = "";
    public static String token = "";
    public static String custom = "";

    /**
     * Set by init(String, int) and passed unchanged with every result, so all results go to one
     * native handler.
     */
    private static int fuctionID; //初始化回调id
    /**
     * Result codes passed as nResult to the native callBack; mProxyListener maps each SDK outcome
     * to one of them, e.g. SDK code 10 becomes 1 and SDK code 31 becomes 6.
     */
    private static int LOGIN_IN_SUCESS = 1; 
	private static int LOGIN_IN_FAIL = 2;
	private static int LOGIN_OUT_SUCESS = 3; 
	private static int LOGIN_OUT_FAIL = 4; 
    private static int PAY_SUCESS = 5; 
    private static int PAY_FAIL = 6; 
    private static int LOGIN_SHARE_SUCESS = 7;
    private static int LOGIN_SHARE_FAIL = 8;
    private static int ACCELEROMETER_NOTICE = 9;
    /**
     * Sent both when the player confirms the in-game exit dialog and on the channel exit path.
     */
    private static int EXIT_GAME = 100;

    //自动更新
    private static HTAppUpdateInfo UpdateInfo = null;

    public static void init(Activity activity)
    {
    	// Stored first because the SDK init below, and later the dialogs, finish and broadcasts,
    	// all use this activity.
    	mActivity = activity;

		System.out.println("-----初始化黑桃SDK----");
		HTGameInfo game_info = new HTGameInfo("真江湖HD巅峰福利版", "zjhbt", HTGameInfo.HTDirection.Landscape, "TW", "tw");
    	// Registers mProxyListener, so every later SDK result reaches onCallBack.
    	HTGameProxy.init(mActivity, game_info, mProxyListener); 	

    	// Log and debug output start off here; setLogEnable and setDebugEnable below can switch
    	// them on later.
    	HTGameProxy.setLogEnable(false);	
    	HTGameProxy.setDebugEnable(false);
    	
    	// Forwards the activity's creation to the SDK only after HTGameProxy.init has received the
    	// game info and listener.
    	HTGameProxy.onCreate(mActivity);

		System.out.println("----初始化黑桃SDK end----");

    }

    /**
     * 测试
     * @param callBackFunctionId
     * @return
     */
    public static String setTestFuctionID(int callBackFunctionId )
    {
        // Only echoes the id back; unlike init(String, int) it does not store it in fuctionID.
        System.out.println("callBackFunctionId2 = "+callBackFunctionId);
        return "fuctionid2 = "+callBackFunctionId;
    }

    /**
     * 初始化，获得fuctionID
     * @param desc
     * @param callBackFunctionId
     * @return
     */
    public static String init(String desc, final int callBackFunctionId )
    {
        System.out.println("callBackFunctionId = "+callBackFunctionId);
    	// Every later resultCallback reads this field, so calling this again sends all future
    	// results to the new native handler.
    	fuctionID = callBackFunctionId;
        return "desc = "+desc+"   fuctionid = "+callBackFunctionId;
    }

    public static boolean isLogined(boolean showTip)
    {
        Log.d(Tag, "isLogined...");
    	// showTip goes to the SDK unchanged; enterGame makes the same check with true.
    	return HTGameProxy.isLogined(showTip);
    }

    /**
     * May be called from SDK callbacks or dialog clicks on the UI thread; queueEvent defers the
     * native call to the GL renderer thread.
     */
    public static void resultCallback(final int nResult, final String desc)
    {
        Log.d(Tag, "result SDKCallBack ...." + nResult);

        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
        {
            public void run()
            {
                Log.d(Tag, "SDKCallBack....fuctionID:  " + nResult );
                // fuctionID is read when the event runs, not when it was queued.
                callBack(fuctionID, nResult,desc);
            }
        });
    }

    /**
     * Called from onCallBack for SDK code 50 directly on the calling thread, without going through
     * queueEvent.
     */
    private static native void updatecallBack();

    /**
     * Native receiver of all results; invoked only from the runnable queued in resultCallback.
     */
    private static native void callBack(int callBackFunctionId, int nResult,String desc);


    /**
     * 登录
     */
    public static void login()
    {
        Log.d(Tag, "start login...");  	
    	// The outcome arrives later in mProxyListener as code 10 or 11.
    	HTGameProxy.doLogin();
    }

    /**
     * 登出
     */
    public static void loginOut()
    {
        Log.d(Tag, "start switchAccount...");  	
    	// Switches account through the SDK; the outcome returns as code 20 or 21 and is reported
    	// as LOGIN_OUT_SUCESS or LOGIN_OUT_FAIL.
    	HTGameProxy.doSwitchAccount();
    }

    /**
     * 退出游戏
     */
    public static void loginExit()
    {
        Log.d(Tag, "start Exit Game...");
    	// The SDK answers with code 41, where the game shows its own confirm dialog, or code 40,
    	// where the channel exits and the process ends.
    	HTGameProxy.doExit();
    }

    /**
     * 角色名更新
     */
    public static void roleNameChanged(String newRoleName)
    {
        Log.d(Tag, "role Name Changed...");
    	// The first argument is always true here.
    	HTGameProxy.onPlayerRoleNameChanged(true, newRoleName);
    }

    
    /**
     * SDK支付
     */
    public static void pay(int price, int rate, int count, int fixedMoney, String unitName, String productId, String serverId, String cpExtendInfo,
    		String userBalance, String roleLevel, String vipLevel, String isPayMonth, String userParty,
    		String name, String description)
    {
    	// Extra player data is packed as JSON and passed as the custom field of HTPayInfo; the
    	// local custom below shadows the static field, which stays unchanged.
    	JSONObject jsonobj = new JSONObject();
    	try {
			jsonobj.put("user_balance", userBalance);
			jsonobj.put("vip_level", vipLevel);
			jsonobj.put("role_level", roleLevel);
			jsonobj.put("user_party", userParty);
			jsonobj.put("is_pay_month", isPayMonth);
        	jsonobj.put("coin_image_name", "");
    	} catch (JSONException e) {
			// A JSONException is only printed; the payment still goes ahead with the keys already
			// added.
			e.printStackTrace();
		}
    	String custom = jsonobj.toString();
    	
        Log.d(Tag, "start Exit pay...");
        Log.d(Tag, "pay data: price:" + price + " rate:" + rate + " count:" + count +
        		" fixedMoney:" + fixedMoney + " unitName:" + unitName +
        		" productId:" + productId + " serverId:" + serverId + " cpExtendInfo:" + cpExtendInfo +
        		" name:" + name + " description:" + description + " custom:" + custom);
    	// The ninth HTPayInfo argument is always an empty string; the result comes back as SDK
    	// code 30 or 31.
    	HTGameProxy.doPay(new HTPayInfo(price, rate, count, fixedMoney, unitName, productId, serverId, 
    			name, "", description, cpExtendInfo, custom));
    }

    /**
     * 游戏开始调用，类似登录调用
     */
    public static boolean startGame()
    {
        Log.d(Tag, "start startGame...");  	
    	return HTGameProxy.onStartGame();
    }

    /**
     * 进入游戏，类似登录调用
     * @param serverId
     * @param serverName
     * @param roleId
     * @param roleName
     * @param level
     * @param isNewRole
     */
    public static void enterGame(String serverId, String serverName, String roleId, String roleName, 
    		String level, String isNewRole)
    {
        Log.d(Tag, "start enterGame...");  	
        Log.d(Tag, "enterGame data: serverid:" + serverId + " servername:" + serverName + " roleid:" + roleId +
        		" rolename:" + roleName + " level:" + level + " isNewRole:" + isNewRole);
        
        // Passing true lets the SDK show its tip; when not logged in, the method returns without
        // reporting anything to the native side.
        if(!HTGameProxy.isLogined(true)){
    		Log.e(Tag, "未登录，不可以开始游戏");
    		return;
        }
        // Keys use the SDK's field names, and every value, including level and isNewRole, is
        // passed as the string given.
        Map<String, String> map = new HashMap<String, String>();
        map.put("cp_server_id", serverId);
        map.put("cp_server_name", serverName);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", level);
        map.put("is_new_role", isNewRole);

		HTGameProxy.onEnterGame(map);
    }

    public static void ShowFunctionMenu(boolean isShow)
    {
    	HTGameProxy.setShowFunctionMenu(isShow);
    }
     
    // 获取userid
    public static String getuserid()
    {
    	// The getters return the values stored at the last successful login, or empty strings
    	// before it; a successful account switch (code 20) does not clear them.
    	return userid;
    }
    
    public static String getplatformUserId(){
    	return platformUserId;
    }
    
    public static String getplatformId(){
    	return platformId;
    }
    
	/**
     *  获取token
     */
	public static String gettoken(){
		return token;
	}
	
	public static String getcustom()
	{
		return custom;
	}
	
    public static String getSDKVersion()
    {
    	return HTGameProxy.getSDKVersion();
    }
    
    public static String getChannelSDKVersion()
	{
    	return HTGameProxy.getChannelSDKVersion();
    }


    public static HTProxyListener mProxyListener = new HTProxyListener() {

        @Override
        public void onCallBack(int resultCode, HTBaseEntity retInfo) {

            // Codes 10 to 60 are SDK result codes; a code not listed here is ignored.
            switch (resultCode){
                case 10: {
                    HTUser user = (HTUser) retInfo;
                    // The user fields are stored before resultCallback, so once the native side
                    // receives LOGIN_IN_SUCESS it can read them through the getters.
                    userid = user.userId;
                    platformUserId = user.platformUserId;
                    platformId = user.platformId;
                    token = user.token;
                    custom = user.custom;

                    Log.d(Tag, "登录成功，user=" + user.toString());
                    resultCallback(LOGIN_IN_SUCESS,"登录成功");
                }
                    break;

                case 11: {
                    HTError err = (HTError) retInfo;
                    Log.e(Tag, "登录失败，message=" + err.message);
                    // The SDK's error message is forwarded as desc, whereas logout failure sends a
                    // fixed text.
                    resultCallback(LOGIN_IN_FAIL,err.message);
                }
                    break;

                case 20: {
                    Log.d(Tag, "切换账号成功");
                    resultCallback(LOGIN_OUT_SUCESS,"注销成功");
                }
                    break;

                case 21: {
                    HTError err = (HTError) retInfo;
                    resultCallback(LOGIN_OUT_FAIL,"注销失败");
                    Log.e(Tag, "切换账号失败，message=" + err.message);
                }
                    break;

                case 30: {
                    Log.d(Tag, "支付成功");
                    resultCallback(PAY_SUCESS, "支付成功");
                }
                    break;

                case 31: {
                    HTError err = (HTError) retInfo;
                    Log.e(Tag, "支付失败，message=" + err.message);
                    resultCallback(PAY_FAIL,err.message);
                }
                    break;

                case 41: {
                    // Only the dialog's positive button reports EXIT_GAME; this path does not end
                    // the process.
                    showExitGameDialog();
                    Log.d(Tag, "游戏自带退出");
                }
                    break;

                case 40: {
                    Log.d(Tag, "第三方渠道退出");
                    // exitGame finishes the activity and ends the process.
                    exitGame();
                    resultCallback(EXIT_GAME,"第三方 SDK 退出");
                }
                    break;

                case 50: {
                    HTAppUpdateInfo appUpdateInfo = (HTAppUpdateInfo) retInfo;
                    // Only the native updatecallBack is told; appUpdateInfo is logged but neither
                    // stored nor passed on.
                    updatecallBack();
                    Log.d(Tag, "APP需要更新，appUpdateInfo=" + appUpdateInfo.toString());
                }
                    break;

                case 60: {
                    HTWXBindInfo wxBindInfo = (HTWXBindInfo) retInfo;
                    // The bind result is only logged and never reaches the native side.
                    Log.d(Tag, "微信绑定查询完成，info=" + wxBindInfo.toString());
                }
                    break;

            }
        }
    };
    
  
    private static void showExitGameDialog() {
        // Needs mActivity from init(Activity); the cancel button has a null listener, so it only
        // closes the dialog and nothing is reported.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setMessage("确定要退出游戏吗？");
        alertDialog.setTitle("提示"); 

        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                resultCallback(EXIT_GAME,"第三方 SDK 退出");
            }
        });
        
        alertDialog.setNegativeButton("取消", null); 
        alertDialog.create().show();
    }
    
    private static void exitGame() {
    	// Confirms the exit to the SDK before finishing the activity and ending the process with
    	// status 0.
    	HTGameProxy.onConfirmExit();
    	
	    mActivity.finish();  
	    java.lang.System.exit(0);    
    }

    /**
     * Set only by init(Activity), and null until then.
     */
    private static Activity mActivity;
    
    /**
     * 添加发送数据接口
     */
    public static void onUseGiftCode(String cardno){
    	Map<String, String> params = new HashMap<String, String>();
        params.put("cardno", cardno);        
        // Sends the card number under the gamegiftuse action; mProxyListener has no case for a
        // reply to it.
        HTGameProxy.doSendData("gamegiftuse", params);
    }
    
    /**
     * 添加打开QQ接口
     */
    public static void openQQ(String IM) {
      // Uses the GL view's context rather than mActivity, so this works whenever the GL view
      // exists.
      Activity activity = (Activity) Cocos2dxGLSurfaceView.getInstance().getContext();
      String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + IM;
      System.out.println("-----openQQ---- url=" + url);
      // Android throws ActivityNotFoundException if no installed app handles the link.
      activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
    }
    
    public static void openUrl(String url){
    	Activity activity = (Activity) Cocos2dxGLSurfaceView.getInstance().getContext();
        System.out.println("-----openUrl---- url=" + url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	}
    
	/**
	 * 保存图片
	 * @param curpath 图片路径
	 */
    public static void saveImageToGallery(String curpath)
    {
		// Saves into a glshot folder at the root of external storage; mkdir creates only that last
		// folder level.
		File dir = new File(Environment.getExternalStorageDirectory(), "glshot");
		if (!dir.exists())
			dir.mkdir();
		Bitmap bm = BitmapFactory.decodeFile(curpath);
		// Named by the current time in milliseconds, so repeated saves get distinct names unless
		// they fall within the same millisecond.
		String picname = System.currentTimeMillis() + ".jpg";
		File file = new File(dir, picname);
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
			try {
				// Quality 100 is the highest the compressor accepts.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (FileNotFoundException e) {
			// A write failure is only printed, and no scan is asked for.
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// 刷新相册
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.parse("file://" + file.getAbsolutePath());
		mediaScanIntent.setData(contentUri);
		// The media scanner broadcast makes the gallery index the new file; it needs mActivity
		// from init(Activity).
		mActivity.sendBroadcast(mediaScanIntent);
    }
    /**
     * 设置是否开启SDK调试模式
     * 
     * @param enable
     */
    public static void setDebugEnable(boolean enable) {
        HTGameProxy.setDebugEnable(enable);
    }

    /**
     * 设置SDK日志是否可用
     * 
     * @param enable
     */
    public static void setLogEnable(boolean enable) {
        HTGameProxy.setLogEnable(enable);
    }

    /**
     * 玩家角色等级发生变化，改变其等级
     * @param level
     */
    public static void GameLevelChanged(int level)
    {
    	HTGameProxy.onGameLevelChanged(level);
    }
    


    private static void doRunnableOnMainLooper(Runnable action) {
    	// Posts the action to mActivity's main thread, so init(Activity) must have run.
    	new Handler(mActivity.getMainLooper()).post(action);
    }
}
