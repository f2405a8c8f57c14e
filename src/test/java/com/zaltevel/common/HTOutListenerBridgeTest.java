/*
 * Drives the singleton bridge through each callback shown, in one order, and checks that the
 * listener given to init hears each as a numeric action code with the matching entity. Codes pair
 * success with failure per feature: login 10/11, logout 20/21, pay 30/31, third-party exit 40,
 * game exit 41, app update 50 and WeiXin bind query 60.
 */
package com.zaltevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.model.HTAppUpdateInfo;
import com.zaltevel.model.HTBaseEntity;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each channel result reaches the game's listener under its code. */
@RunWith(RobolectricTestRunner.class)
public class HTOutListenerBridgeTest {

	/**
	 * Codes and entities are added in call order, so index i in one list belongs with index i in
	 * the other.
	 */
	final List<String> heard = new ArrayList<String>();
	final List<HTBaseEntity> data = new ArrayList<HTBaseEntity>();

	@Test
	public void resultsMapToProxyCodes() {
		HTOutListenerBridge bridge = HTOutListenerBridge.getInstance();
		bridge.init(new HTProxyListener() {
			@Override
			public void onCallBack(int action, HTBaseEntity d) {
				heard.add("" + action);
				data.add(d);
			}
		});
		// init also installs the bridge itself as the data center's app-update and WeiXin
		// listeners, so those callbacks reach it without being passed in.
		assertSame(bridge, HTDataCenter.getInstance().mAppUpdateListener);
		assertSame(bridge, HTDataCenter.getInstance().mWeiXinListener);

		HTUser user = new HTUser();
		HTError error = new HTError("1", "x");
		HTPayResult paid = HTPayResult.getPayCompleteResult(null);
		HTAppUpdateInfo update = new HTAppUpdateInfo();
		bridge.onHTLoginCompleted(user, null);
		bridge.onHTLoginFailed(error);
		bridge.onHTLogoutCompleted(user, null);
		bridge.onHTLogoutFailed(error);
		bridge.onHTPayCompleted(paid);
		bridge.onHTPayFailed(error);
		bridge.onHTThirdPartyExit();
		bridge.onHTGameExit();
		bridge.onHTAppUpdate(update);
		bridge.onHTWeiXinBindQueryCompleted(true, "wx1", null);

		assertEquals("[10, 11, 20, 21, 30, 31, 40, 41, 50, 60]", heard.toString());
		assertSame(user, data.get(0));
		assertSame(error, data.get(1));
		// Logout success hands on null where login success hands on the user.
		assertNull(data.get(2));
		assertSame(paid, data.get(4));
		assertSame(update, data.get(8));
		// The bind query has no entity of its own. What arrives prints as a query string, so it is
		// parsed without decoding and sorted by key so map order cannot matter; true appears as
		// is_bind=1 and the null extra as an empty extend.
		assertEquals("{extend=, is_bind=1, weixin_id=wx1}",
				new java.util.TreeMap<String, String>(HTUtils.parsStringToMap(data.get(9).toString(), false)).toString());
	}
}
