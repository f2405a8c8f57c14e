/*
 * Lazily created, unsynchronized singleton that holds the Facebook login listener.
 * HTFacebookLoginController reads it when it is built and at each login, so set the listener
 * before calling login.
 */
package com.zaltevel.facebook;

public class HTFaceBook {

	private static HTFaceBook mInstance;

	private HTFaceBookLoginListener mLoginListener;


	public HTFaceBookLoginListener getmLoginListener() {
		return mLoginListener;
	}

	public void setmLoginListener(HTFaceBookLoginListener mLoginListener) {
		this.mLoginListener = mLoginListener;
	}

	public static HTFaceBook getInstance(){
		if(mInstance == null){
			mInstance = new HTFaceBook();
		}
		return mInstance;
	}

	public void setLoginListener(HTFaceBookLoginListener loginListener){
		setmLoginListener(loginListener);
	}

}
