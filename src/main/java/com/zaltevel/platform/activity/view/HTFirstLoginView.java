/*
 * Builds the first-login page, where the user picks between the platform's own login and the
 * layouts tied to customer, Google and Facebook messages. createView inflates the layout once,
 * loads the logo, and wires each button or layout to send one empty message to the activity's
 * Handler, which does the actual navigation. getActive then decides which of the three login
 * layouts to show, reading the JSON stored in HTPDataCenter.mLoginType.
 */
package com.zaltevel.platform.activity.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltevel.platform.activity.HTPPlatformLoginActivity;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.common.HTPFileReader;
import com.zaltevel.platform.common.HTPJSONHelper;
import com.zaltevel.platform.common.HTPUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTFirstLoginView {
	private HTPPlatformLoginActivity context = null;
	private ImageView htLogo = null;
	private Handler activityHandler = null;
	private View baseView = null;
	
	public HTFirstLoginView(HTPPlatformLoginActivity activity,Handler handler) {
		context = activity;
		activityHandler = handler;
	}
	
	public View getFrameBound() {
		return baseView;
	}
	
	public void createView() {
		if(baseView == null) {
			// Inflated only on the first call; later calls reuse the same view and attach fresh
			// listeners to it.
			baseView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_first_login_view"), null);
		}
		
		try {
			// The logo is read from a file rather than a resource. If the file is absent or cannot
			// be decoded, the layout keeps whatever image it already declares; an IOException is
			// only printed.
			InputStream in = HTPFileReader.openFile(context, "ht_heartsnet_log.png");
			if (in != null) {
				Bitmap bm = BitmapFactory.decodeStream(in);
				in.close();
				if (bm != null){
					htLogo = (ImageView)baseView.findViewById(HTPUtils.getViewByR(context, "htp_ht_logo"));
					htLogo.setImageBitmap(bm);
					htLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Button loginNow = (Button)baseView.findViewById(HTPUtils.getViewByR(context, "first_login_ht_login_btn"));
		// Clicks do no work here; each one only posts a message code, and HTPPlatformLoginActivity
		// decides what happens next.
		loginNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.ENTER_HT_LOGIN);
			}
		});
		
		RelativeLayout customerLayout = (RelativeLayout)baseView.findViewById(HTPUtils.getViewByR(context, "htp_customer_login"));
		customerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.ENTER_HT_COUSTOMER);
			}
		});
		
		// The layout with id htp_phone_login is the one that sends LOGIN_GOOGLE.
		RelativeLayout googleLayout = (RelativeLayout)baseView.findViewById(HTPUtils.getViewByR(context, "htp_phone_login"));
		googleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.LOGIN_GOOGLE);
			}
		});
		
		RelativeLayout facebookLayout = (RelativeLayout)baseView.findViewById(HTPUtils.getViewByR(context, "htp_wx_login"));
		facebookLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.LOGIN_FACEBOOK);
			}
		});
		
		// Runs after the listeners are set, so a layout made visible here is already clickable.
		getActive(customerLayout, googleLayout, facebookLayout);
	}
	
	/**
	 * This method only ever sets VISIBLE and never hides anything, so a layout not named in the
	 * config keeps the visibility it has in the layout file.
	 */
	private void getActive(RelativeLayout customerLayout,RelativeLayout googleLayout,RelativeLayout facebookLayout) {
		if(!HTPUtils.isNullOrEmpty(HTPDataCenter.getInstance().mLoginType)) {
			try {
				JSONObject json = new JSONObject(HTPDataCenter.getInstance().mLoginType);
				JSONArray array = HTPJSONHelper.getJSONArray(json, "login_info");
				// Each entry's id picks one layout: 1 shows customer, 6 shows the Facebook layout
				// and 5 shows the Google layout. Any other id is ignored, and a repeated id just
				// sets VISIBLE again; for example, ids [1,5] show customer and Google.
				for(int i =0 ;i < array.length(); i++) {
					JSONObject obj = HTPJSONHelper.getJSONObject(array, i);
					int id = HTPJSONHelper.getInt(obj, "id");
					if(id == 1){
						customerLayout.setVisibility(View.VISIBLE);
					} else if(id == 6) {
						facebookLayout.setVisibility(View.VISIBLE);
					} else if(id == 5) { 
						googleLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// If the stored string is not valid JSON, the code falls back to showing only the
				// customer option.
				customerLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// The customer option is also the default when no login type is stored.
			customerLayout.setVisibility(View.VISIBLE);
		}
	}
}
