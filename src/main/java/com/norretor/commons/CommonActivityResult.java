package com.norretor.commons;

import android.os.Bundle;

import unnamed.BaseActivity2;

/**
 * Adds no behaviour of its own; onCreate only calls BaseActivity2.
 */
public class CommonActivityResult extends BaseActivity2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
