/*
 * Shows the returning-user login page, where a saved account is picked from the local database and
 * the fast-login button signs it in using either a stored token or a stored password. createView
 * inflates the layout, fills the account field through setAccount and wires the buttons. The
 * drop-down icon opens a popup built by initPopView, whose MyAdapter rows select or delete saved
 * accounts. The current selection lives in mUerName and local_user, which both login paths read. A
 * successful login rewrites the database row, notifies the activity's static listener and sends
 * ACTIVITY_FINISH to the handler.
 */
package com.zaltevel.platform.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaltevel.platform.activity.HTPPlatformLoginActivity;
import com.zaltevel.platform.common.HTPConsts;
import com.zaltevel.platform.common.HTPDBHelper;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.common.HTPFileReader;
import com.zaltevel.platform.common.HTPUtils;
import com.zaltevel.platform.listener.HTPRequestListener;
import com.zaltevel.platform.model.HTPDBUser;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPHttpEntity;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.request.HTPLoginParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTLoginView {

	private HTPPlatformLoginActivity context;
	private ImageView htLogo;
	
	/**
	 * Rebuilt by initPopView every time the drop-down is opened or an account is deleted.
	 */
	private PopupWindow mPopView;
	/**
	 * Name of the selected saved account; doQuickLogin checks it and the adapter uses it to place
	 * the selection mark.
	 */
	private String mUerName;		
	private EditText nameET;
	private View baseView = null;
	private Handler activityHandler = null;
	/**
	 * Database record of the selected account and the only source of credentials for both login
	 * paths; it is replaced by setAccount, by a row tap and by a delete.
	 */
	private HTPDBUser local_user = new HTPDBUser();
	
	public HTLoginView(HTPPlatformLoginActivity activity,Handler handler) {
		context = activity;
		activityHandler = handler;
	}
	
	public View getFrameBound() {
		return baseView;
	}
	
	@SuppressLint("InflateParams")
	public void createView() {
		// Inflated only on the first call, as in HTFirstLoginView.
		if(baseView == null) {
			baseView = context.getLayoutInflater().inflate(HTPUtils.getLayoutByR(context, "htp_login_view"), null);
		}
		
		try {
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
		
        nameET =(EditText)baseView.findViewById(HTPUtils.getViewByR(context, "htp_login_account_et"));
		
		// The field is read-only, so the account can be changed only through the saved-account
		// drop-down.
		nameET.setEnabled(false);
		
		// Called after nameET is assigned, so the default account's name lands in the field.
		setAccount();
		
		Button fastlogin = (Button)baseView.findViewById(HTPUtils.getViewByR(context, "ht_fast_login_btn"));
		fastlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
				// The path depends on the stored record: with no password but with both ltime and
				// ltoken it does a token login; with a password and a user name it does a password
				// login; otherwise it shows a toast. For example, a record saved by a past success
				// has password "" and a token, so it takes the first branch.
				if(HTPUtils.isNullOrEmpty(local_user.password) && !HTPUtils.isNullOrEmpty(local_user.ltime) && !HTPUtils.isNullOrEmpty(local_user.ltoken)) {
					doQuickLogin(nameET.getText().toString());
				} else if(!HTPUtils.isNullOrEmpty(local_user.password) && !HTPUtils.isNullOrEmpty(local_user.userName)) {
					doLoginGame();
				} else  {
					HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_account_cannot_null"));
				}
			}
		});
		
	 	 Button otherLoginBtn = (Button)baseView.findViewById(HTPUtils.getViewByR(context, "other_login_btn"));
	 	 otherLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.ENTER_FIRST_LOGIN_FROM_NOTFIRST_LOGIN);
			}
	    });
		
		 ImageView mDrpDown = (ImageView)baseView.findViewById(HTPUtils.getViewByR(context, "htp_drop_icon_image"));
		 mDrpDown.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
					// The saved list is read again on every tap, so the popup reflects deletions;
					// nothing opens when no accounts are stored.
					List<HTPDBUser> list = HTPDBHelper.getInstance().query();
					if(list != null && list.size() != 0) {
						initPopView(list);
						if(!mPopView.isShowing()){
							mPopView.showAsDropDown(nameET);
						}else{
							mPopView.dismiss();
						}
					}
				}
			}
		);
	}
	
	/**
	 * Sends a GET to user/quicklogin with the stored uid, user name, ltime and token; the token
	 * goes out under the key qltoken.
	 */
	private void doQuickLogin(String uerName){
		// The check reads mUerName, the selected account, and does not read the text passed in.
		if(HTPUtils.isNullOrEmpty(mUerName)){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_account_cannot_null"));
			return;
		}

		HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context, "htp_is_logining"));

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("uid", local_user.userId);
		parameters.put("username", local_user.userName);
		parameters.put("ltime", local_user.ltime);
		parameters.put("qltoken", local_user.ltoken);

		String url = HTPConsts.BASE_API_URL + "user/quicklogin";
		new HTPLoginParser().get(url, parameters, new HTPRequestListener(){
			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, error.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				// The progress dialog is cancelled first in both callbacks, so it never stays up
				// after a reply.
				HTPUtils.doCancelProgressDialog(context);
				if (entity.isCompleted) {
					HTPUser user = (HTPUser) entity.object;
					HTPDataCenter.getInstance().mUser = user;
					HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_login_sucess"));

					// The stored row is rewritten with the token pair the server returned and an
					// empty password, so the next fast-login tap goes down the token path again.
					HTPDBUser u = new HTPDBUser();
					u.userId = user.userId;
					u.userName = user.userName;
					u.password = "";
					u.ltime = user.ltime;
					u.ltoken = user.ltoken;
					u.mobile = user.mobile;
					HTPDBHelper.getInstance().update(u);

					//登录回调接口
	            	if (HTPPlatformLoginActivity.mLoginListener != null) {
	            		 HTPPlatformLoginActivity.mLoginListener.onLoginCompleted(user);
	            	}
	            	if(activityHandler != null) {
	            		activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.ACTIVITY_FINISH);
	            	}
				} else {
					HTPUtils.doShowToast(context, entity.message);
				}
			}
		});
	}
	
	/**
	 * Password login: sends a POST to user/login with the stored name and password after checking
	 * that each one is present. Its success handling matches doQuickLogin except that it shows no
	 * success toast.
	 */
	private void doLoginGame() {
		String uerName = local_user.userName;
		String pwd = local_user.password;
		
		if(HTPUtils.isNullOrEmpty(uerName)){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_account_cannot_null"));
			return;
		}
		
		if(HTPUtils.isNullOrEmpty(pwd)){
			HTPUtils.doShowToast(context, HTPUtils.getStringByR(context, "htp_pwd_cannot_null"));
			return;
		}

		HTPUtils.doShowProgressDialog(context, HTPUtils.getStringByR(context, "htp_is_logining"));

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("username", uerName);
		parameters.put("password", pwd);

		String url = HTPConsts.BASE_API_URL + "user/login";
		new HTPLoginParser().post(url, parameters, new HTPRequestListener(){
			@Override
			public void onFailed(HTPError error) {
				HTPUtils.doCancelProgressDialog(context);
				HTPUtils.doShowToast(context, error.message);
			}
			
			@Override
			public void onCompleted(HTPHttpEntity entity) {
				HTPUtils.doCancelProgressDialog(context);
				if (entity.isCompleted) {
					HTPUser user = (HTPUser) entity.object;
					HTPDataCenter.getInstance().mUser = user;
					HTPDBUser u = new HTPDBUser();
					u.userId = user.userId;
					u.userName = user.userName;
					// The password is blanked once login succeeds, so later fast logins for this
					// account rely on the returned ltime and ltoken.
					u.password = "";
					u.ltime = user.ltime;
					u.ltoken = user.ltoken;
					u.mobile = user.mobile;
					HTPDBHelper.getInstance().update(u);

					//登录回调接口
	            	if (HTPPlatformLoginActivity.mLoginListener != null) {
	            		 HTPPlatformLoginActivity.mLoginListener.onLoginCompleted(user);
	            	}
	            	if(activityHandler != null) {
	            		activityHandler.sendEmptyMessage(HTPPlatformLoginActivity.ACTIVITY_FINISH);
	            	}
				} else {
					HTPUtils.doShowToast(context, entity.message);
				}
			}
		});
	}

	/**
	 * Caches a drop-down row's three child views; it is stored as the row's tag so a recycled row
	 * skips the findViewById lookups.
	 */
	class ViewHolder{
		private ImageButton btn;
		private TextView tv;
		private ImageButton selected;
	}

	/**
	 * Keeps its own reference to the row maps, so getCount follows this list and getView binds
	 * each row by hand.
	 */
	class MyAdapter extends SimpleAdapter {
		private List<HashMap<String, Object>> data;

		public MyAdapter(Context context, List<HashMap<String, Object>>list,int resource, String[] from, int[] to) {
			super(context, list, resource, from, to);
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					LayoutInflater inflater = LayoutInflater.from(context);
					row = inflater.inflate(HTPUtils.getLayoutByR(context, "htp_dropdown_item"), null);
					
					holder.btn = (ImageButton)row.findViewById(HTPUtils.getViewByR(context, "htp_pop_delete"));
					holder.tv = (TextView) row.findViewById(HTPUtils.getViewByR(context, "htp_pop_textview"));
					holder.selected = (ImageButton)row.findViewById(HTPUtils.getViewByR(context, "htp_pop_selected"));
					row.setTag(holder);
				}else {
					holder = (ViewHolder)row.getTag();
				}
	
			// The mark is set visible or invisible on every bind, so a recycled row never keeps
			// the mark from its earlier account.
			if(data.get(position).get("name").toString().equals(mUerName)){
				holder.selected.setVisibility(View.VISIBLE);
			}else{
				holder.selected.setVisibility(View.INVISIBLE);
			}
			
			holder.tv.setText(data.get(position).get("name").toString());
			// Tapping a name loads that account's full record from the database into local_user
			// and mUerName, shows the name in the field, and closes the popup.
			holder.tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String account = ""+((TextView)v).getText().toString();
					HTPDBUser user = HTPDBHelper.getInstance().queryWithUserName(account);
					if(user != null) {
						mUerName = user.userName;
						local_user = user;
						
						nameET.setText(user.userName);
					}
					mPopView.dismiss();
					MyAdapter.this.notifyDataSetChanged();
				}
			});
			// Delete closes the popup first, then finds the record by the row's name. A result of
			// -1 from delete means failure; otherwise the list is read again and the popup
			// rebuilt, but it is not shown.
			holder.btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mPopView.dismiss();
					HTPDBUser user = HTPDBHelper.getInstance().queryWithUserName(data.get(position).get("name").toString());
					if(user != null) {
						int count = HTPDBHelper.getInstance().delete(user);
						if(count == -1) {
							HTPUtils.doShowToast(context,HTPUtils.getStringByR(context, "htp_del_account_failed"));
						} else {
							List<HTPDBUser> list = HTPDBHelper.getInstance().query();
							initPopView(list);
							HTPUtils.doShowToast(context,HTPUtils.getStringByR(context, "htp_del_account_success"));
							// When no accounts remain, the selection is cleared, so the fast-login
							// button falls through to the empty-account toast.
							if(list.size() == 0) {
								nameET.setText("");
								mUerName = "";
								local_user.userId = "";
								local_user.userName = "";
								local_user.ltime = "";
								local_user.ltoken = "";
								local_user.mobile  = "";
							} else {
								// Otherwise the last stored account becomes the selection, the
								// same default that setAccount picks.
								HTPDBUser lastUser = list.get(list.size() - 1);
								mUerName = lastUser.userName;
								local_user = lastUser;
								
								nameET.setText(lastUser.userName);
							}
						}
					}
					MyAdapter.this.notifyDataSetChanged();
				}
			});
			
			return row;
		}
	};
	
	/**
	 * Picks the last row of the query as the default account; a null or empty result leaves the
	 * current selection as it is. The null check on nameET lets this run before createView.
	 */
	public void setAccount(){
		List<HTPDBUser> list = HTPDBHelper.getInstance().query();
		if(list != null && list.size() != 0) {
			HTPDBUser lastUser = list.get(list.size() -1);
			local_user = lastUser;
			mUerName = lastUser.userName;
			
			if(nameET != null) {
				nameET.setText(lastUser.userName);
			}
		}
	}

	/**
	 * Each saved user becomes one map holding its name and the delete icon id. The list goes into
	 * a new ListView inside a new PopupWindow.
	 */
	private void initPopView(List<HTPDBUser> list) {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
        for(HTPDBUser user : list) {
        	HashMap<String, Object> item = new HashMap<String, Object>(); 
            item.put("name", user.userName);
            item.put("drawable", HTPUtils.getDrawByR(context,"htp_del_acount"));
            data.add(item);
        }
		MyAdapter adapter = new MyAdapter(context, data,HTPUtils.getLayoutByR(context, "htp_dropdown_item"),
				new String[] {"name","drawable" },
				new int[] {HTPUtils.getViewByR(context, "htp_pop_selected"),HTPUtils.getViewByR(context, "htp_pop_textview"),HTPUtils.getViewByR(context, "htp_pop_delete")});

		ListView listview = new ListView(context);
		listview.setAdapter(adapter);
		listview.setDivider(context.getResources().getDrawable(HTPUtils.getColorByR(context,"PopViewDividerColor")));
		listview.setDividerHeight(1);
		// A zero cache color hint is transparent, so scrolling does not paint a solid colour
		// behind the rows.
		listview.setCacheColorHint(0); 
		// The size is taken from the measured widths at call time: as wide as the account field
		// and half the page's height. Calls come from clicks, after layout has run.
		mPopView = new PopupWindow(listview,nameET.getWidth(), baseView.getHeight() / 2, true);
	    mPopView.setFocusable(true);
	    mPopView.setOutsideTouchable(true);	    
	    mPopView.setBackgroundDrawable(context.getResources().getDrawable(HTPUtils.getDrawByR(context,"htp_popview_bg")));
	}
}
