/*
 * Counts down on a TextView: each tick makes it unclickable and shows the whole seconds left, and
 * when the count ends it shows a fixed label and becomes clickable again.
 */
package com.zaltevel.platform.activity.view;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountDownBt extends CountDownTimer {
	private TextView mTextView;
    public MyCountDownBt(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }
 
    @Override
    public void onTick(long millisUntilFinished) {
    	mTextView.setClickable(false);
        // Integer division drops the remainder, so 59500 ms shows as 59.
        mTextView.setText("" + millisUntilFinished / 1000);
    }
 
    @Override
    public void onFinish() {
    	mTextView.setText("重新获取");
    	mTextView.setClickable(true);
    }
}
