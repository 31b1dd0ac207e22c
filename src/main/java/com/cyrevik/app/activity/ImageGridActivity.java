/*
 * Hosts an ImageGridFragment that fills the content area; the activity only adds the fragment once
 * and passes activity results on.
 */
package com.cyrevik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * This class is to display all the images.
 * 
 */
public class ImageGridActivity extends FragmentActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing the result to super lets the support library route it to the fragment that made
		// the request.
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag lookup keeps a recreated activity, whose fragment the manager restores, from
		// adding a second copy.
		if (getSupportFragmentManager().findFragmentByTag("ImageGridActivity") == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content,new ImageGridFragment(),"ImageGridActivity");
			ft.commit();
		}
	}
}
