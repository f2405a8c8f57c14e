/*
 * Passes each extension call on to every plugin handler listed in a configuration file. The shared
 * instance from getInstance exposes extensionApi, and each of its methods loops over
 * mExtensionHandlerList, forwarding the same call and arguments to each handler in list order.
 * onCreate fills that list by reading the extension entries, then loading and instantiating each
 * class by name, so it must run before the other calls. Until then the list is empty and every
 * call does nothing.
 */
package com.zaltevel.extension;

import android.content.Context;

import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTUtils;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTExtension;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HTExtensionDispatcher {
	/**
	 * Created on the first getInstance call and reused after that, so all callers share one
	 * handler list.
	 */
	private static HTExtensionDispatcher mInstance = null;
	
	public static HTExtensionDispatcher getInstance(){
		if (mInstance == null) {
			mInstance = new HTExtensionDispatcher();
		}
		return mInstance;
	}
	
	/**
	 * Callers drive the plugins through this object rather than through the handlers directly; it
	 * is built once in the constructor and holds no state of its own beyond the enclosing list.
	 */
	public HTExtensionApi extensionApi = null;

	/**
	 * Filled only by initExtensionClass, in the order the entries appear in the file, which is
	 * also the order in which handlers receive every forwarded call.
	 */
	private List<HTExtensionHandler> mExtensionHandlerList = new ArrayList<HTExtensionHandler>();
	
	public HTExtensionDispatcher() {
		extensionApi = new HTExtensionApi() {
			@Override
			public void onStart() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onStart();
				}
			}
			
			@Override
			public void onStop() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onStop();
				}
			}
			
			@Override
			public void onResume() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onResume();
				}
			}
			
			@Override
			public void onRestart() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onRestart();
				}
			}
			
			@Override
			public void onPause() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onPause();
				}
			}
			
			@Override
			public void onHTThirdPartyExit() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onHTThirdPartyExit();
				}
			}

			
			@Override
			public void onHTPayFailed(HTError error) {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onHTPayFailed(error);
				}
			}
			
			@Override
			public void onHTPayCompleted(HTPayResult payResult, String extraInfo) {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onHTPayCompleted(payResult, extraInfo);
				}
			}

			
			@Override
			public void onHTLogoutFailed(HTError error) {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onHTLogoutFailed(error);
				}
			}
			
			@Override
			public void onHTLogoutCompleted() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onHTLogoutCompleted();
				}
			}
			
			
			@Override
			public void onHTLoginFailed(HTError error) {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onHTLoginFailed(error);
				}
			}
			
			@Override
			public void onHTLoginCompleted(HTUser user) {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onHTLoginCompleted(user);
				}
			}

			
			@Override
			public void onHTGameExit() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onHTGameExit();
				}
			}
			
			@Override
			public void onGameLevelChanged(int level) {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onGameLevelChanged(level);
				}
			}
			
			@Override
			public void onEnterGame(Map<String, String> paramMap) {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onEnterGame(paramMap);
				}
			}

			
			@Override
			public void onDestroy() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onDestroy();
				}
			}
			
			@Override
			public void onCreate(Context context) {
				// Each call loads the handlers afresh, so a recreated activity keeps one of each.
				mExtensionHandlerList.clear();
				initExtensionClass(context);
				// Handlers receive onCreate only after the whole list is built, so each one
				// already has its mExtension entry when it gets the context.
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.onCreate(context);
				}
			}

			
			@Override
			public void doPay(HTPayInfo payInfo) {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.doPay(payInfo);
				}
			}
			
			@Override
			public void doLogout() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.doLogout();
				}
			}
			
			@Override
			public void doLogin() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.doLogin();
				}
				
			}
			
			@Override
			public void doExit() {
				for (HTExtensionHandler plugin : mExtensionHandlerList) {
					plugin.doExit();
				}
			}
		};
		
	}
	
	/**
	 * 初始化扩展类
	 * @param context
	 */
	private void initExtensionClass(Context context){
		// A null or empty result from the reader leaves the list empty, which turns every later
		// forwarded call into a no-op.
		List<HTExtension> extensionLists = new HTExtensionInfoReader().getExtensionInfoFromFile(context);
		if (extensionLists == null || extensionLists.size() <= 0) {
			return;
		}
		for (HTExtension extension : extensionLists) {
			// Entries without a class name are skipped silently; any exception from Class.forName
			// leaves extensionClass null, and that entry is logged and skipped.
			if (HTUtils.isNullOrEmpty(extension.className)) {
				continue;
			}
			Class<?> extensionClass = null;
			try {
				extensionClass = Class.forName(extension.className);
			} catch (Exception e) {
			}
			if (extensionClass == null) {
				HTLog.e("扩展路径："+extension.className+"获取Class错误");
				continue;
			}
			String errorMessage = null;
			Object instance = null;
			try {
				// newInstance needs an accessible no-argument constructor; when instantiation
				// fails, the exception message is kept for the failure log below.
				instance = extensionClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}
			if (instance != null) {
				// The loaded class must extend HTExtensionHandler, because the instance is cast to
				// it and given its file entry before being added.
				HTExtensionHandler extensionHandler = (HTExtensionHandler) instance;
				extensionHandler.mExtension = extension;
				mExtensionHandlerList.add(extensionHandler);
				HTLog.i("插件《"+extension.name+"》加载成功");
			}else{
				HTLog.e("插件《"+extension.name+"》加载失败，error="+errorMessage);
				HTLog.e("错误插件信息："+extension.toString());
			}
		}
	}
	
}
