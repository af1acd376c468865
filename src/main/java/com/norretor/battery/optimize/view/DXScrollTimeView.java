/*
 * Shows a duration as two scrolling number views, one for hours and one for minutes, both found
 * inside the inflated battery_scroll_time_view layout. setTime splits a seconds count into whole
 * hours and leftover whole minutes and pushes each into its view. The listener overload also fires
 * a completion callback after a fixed delay. Both setTime overloads rely on the view fields that
 * onFinishInflate fills in.
 */
package com.norretor.battery.optimize.view;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norretor.battery.optimize.R;

public class DXScrollTimeView extends LinearLayout{
	
		public ScrollNumberView scrollHourNumber;
		public ScrollNumberView scrollMinuteNumber;
		/**
		 * hour and minutes mirror the values last pushed to the number views, while currentSeconds
		 * keeps the raw input, including any part below a minute.
		 */
		public int hour;
		public int minutes;
		public int currentSeconds;
		public int timeIncrement;
		
		public DXScrollTimeView(Context context) {
			super(context);
			init(context);
			
		}

		public DXScrollTimeView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		public DXScrollTimeView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public DXScrollTimeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
			super(context, attrs, defStyle, defStyleRes);
			init(context);
		}
		
		/**
		 * The inflated children are attached to this layout, so onFinishInflate can look them up
		 * by id.
		 */
		private void init(Context context) {
			inflate(context, R.layout.battery_scroll_time_view, this);
		}
		
		public int getCurrentSeconds() {
			return currentSeconds;
		}
		
		@Override
		public void onFinishInflate() {
			super.onFinishInflate();
			hour = 0;
			minutes = 0;
			scrollHourNumber = findViewById(R.id.scroll_hour_number);
			scrollMinuteNumber = findViewById(R.id.scroll_minute_number);
		}
		
		public void setTime(int seconds){
			currentSeconds = seconds;
			int hour = 0;
			int minutes = 0;
			// Example: 3725 seconds gives hour 1 and a remainder of 125, which gives minutes 2.
			// The last 5 seconds are dropped, hours are not wrapped at 24, and a negative input
			// shows 0 and 0.
			if(seconds >= 60*60){
				hour = seconds /(60*60);
				seconds = seconds - (hour*60*60);
			}
			if(seconds >= 60){
				minutes = seconds/60;
			}
			scrollHourNumber.setNumber(hour);
			scrollMinuteNumber.setNumber(minutes);
			this.hour = hour;
			this.minutes = minutes;
		}
		
		public void setTime(int seconds, final Animator.AnimatorListener listener){
			currentSeconds = seconds;
			int hour = 0;
			int minutes = 0;
			if(seconds >= 60*60){
				hour = seconds /(60*60);
				seconds = seconds - (hour*60*60);
			}
			if(seconds >= 60){
				minutes = seconds/60;
			}
			scrollHourNumber.setNumber(hour);
			scrollMinuteNumber.setNumber(minutes);
			this.hour = hour;
			this.minutes = minutes;
			// The callback is timed by a fixed 500 ms post rather than by the number views' own
			// animation, and it passes a null Animator, so a listener must not use that argument.
			if (listener!= null) {
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listener.onAnimationEnd(null);
						
					}
				}, 500);
			}
		}
}
