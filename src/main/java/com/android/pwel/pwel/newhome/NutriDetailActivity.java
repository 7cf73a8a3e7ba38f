/*
 * Shows a nutrient's name and text, both sent by NutriActivity as intent extras. Tapping the
 * "known" view behaves like the back button and closes the page.
 */
package com.android.pwel.pwel.newhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;

public class NutriDetailActivity extends BaseActivity{
	
	private String mynutriName;
	private String mywords;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nutri_layout);
		
		Intent intent=getIntent();
		mynutriName=intent.getStringExtra(Name);
		mywords=intent.getStringExtra(Words);
		
		initviews();
	}
	
	/**
	 * These key strings must match NutriActivity's Name and Words keys, or both extras read as
	 * null.
	 */
	private static String Name= "Name";
	private static String Words= "words";
	private void initviews(){
		TextView nutriName=(TextView)findViewById(R.id.nutriName);
		nutriName.setText(mynutriName);
		
		TextView words=(TextView)findViewById(R.id.words);
		words.setText(mywords);
		
		TextView known = (TextView)findViewById(R.id.known);
		known.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
