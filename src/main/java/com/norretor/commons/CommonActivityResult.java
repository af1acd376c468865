package com.norretor.commons;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adds no behaviour of its own; onCreate only calls AppCompatActivity.
 */
public class CommonActivityResult extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
