/*
 * Builds a full-screen page that shows other apps as a two-column grid of icons and names, with a
 * title bar and a bottom bar holding Exit, RATE and Back. The grid reads the shared static
 * LoadInforAds.adsList. If that list already has entries, the adapter is built at once. Otherwise
 * a spinning loading frame covers the grid while a LoadInforAds task fills the list and attaches
 * its own LazyAdapter. Tapping a cell opens the store page named by that entry's "link" value, so
 * grid positions must stay in the same order as adsList.
 */
package com.bririvia.rb.ladyload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.rb.AppConst;
import com.bririvia.rb.R;
import com.bririvia.rb.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AllProductsActivity extends Activity {

	GridView lv;
	LazyAdapter adapter;

	FrameLayout layoutRoot;
	/**
	 * Static so LoadInforAds can size its cells from them; they stay 0 until onCreate runs, and
	 * each is 90% of the display, e.g. 1080x1920 gives 972x1728.
	 */
	public static int widthScreen,heightScreen;
	FrameLayout layoutLoad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.all_products);

		Display display = getWindowManager().getDefaultDisplay();
		widthScreen=(int) (display.getWidth()*0.9);
		heightScreen=(int) (display.getHeight()*0.9);
		layoutRoot=findViewById(R.id.frameRoot);
		layoutRoot.setBackgroundColor(Color.WHITE);


		// The grid band starts at 10% of heightScreen and is 80% tall, leaving room for the title
		// and bottom bars; with heightScreen 1728 it is at y=172 and 1382 px high.
		FrameLayout layoutGrid=Util.createLayerTop(this, 0, (int) (heightScreen*0.1),
				widthScreen, (int) ((heightScreen-(heightScreen*0.2)) ));
		layoutGrid.setBackgroundColor(Color.WHITE);
		layoutRoot.addView(layoutGrid);
		// grid view
		lv = new GridView(this);


		LayoutParams pagri=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		pagri.gravity=Gravity.CENTER;
		lv.setNumColumns(2);
		lv.setLayoutParams(pagri);
		layoutGrid.addView(lv);

		FrameLayout title=new FrameLayout(this);
		LayoutParams paTitle=new LayoutParams(widthScreen, (int) (heightScreen*0.1));
		paTitle.gravity=Gravity.TOP;
		title.setLayoutParams(paTitle);
		title.setBackgroundResource(R.drawable.item_title_ad);
		layoutRoot.addView(title);


		LayoutParams parText=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		parText.gravity=Gravity.CENTER;
		TextView text=new TextView(this);
		text.setTextAppearance(this, android.R.style.TextAppearance_Large);
		text.setLayoutParams(parText);
		text.setText("PHOTO APP STUDIO");
		text.setTextColor(Color.parseColor("#7a7979"));
		title.addView(text);
		
		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Taps are ignored while the list is null or empty, which is the case during
				// loading because the else branch below puts an empty list in place first.
				if (LoadInforAds.adsList != null
						&& LoadInforAds.adsList.size() != 0) {
					try {

						// The position indexes adsList directly; this works only because the links
						// and names arrays given to the adapter were filled in adsList order.
						String url = "https://play.google.com/store/apps/details?id="
								+ LoadInforAds.adsList.get(position).get("link");
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					} catch (Exception ex) {
						Toast.makeText(AllProductsActivity.this,
								"Can't open Google Play", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		});
		
		
		// The grid stays hidden and the loading frame stays on top until data is available;
		// LoadInforAds.onPostExecute swaps these two visibilities once it has entries.
		lv.setVisibility(View.INVISIBLE);
		layoutLoad=new FrameLayout(this);
		LayoutParams parLoad=new LayoutParams(widthScreen, heightScreen);
		layoutLoad.setLayoutParams(parLoad);
		layoutRoot.addView(layoutLoad);
		
		ImageView imageLoading=new ImageView(this);
		layoutLoad.addView(imageLoading);
		imageLoading.getLayoutParams().width=(int) (widthScreen*0.3);
		imageLoading.getLayoutParams().height=(int) (widthScreen*0.3);
		// Two full turns every 4000 ms, repeated forever, pivoting on the image centre.
		Animation animation=new RotateAnimation(
				0.0f, 720.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation.setDuration(4000);
		animation.setRepeatCount(Animation.INFINITE);
		imageLoading.setAnimation(animation);
		
		
		// layout bottom
		FrameLayout bottom=new FrameLayout(this);
		LayoutParams parBottom=new LayoutParams(widthScreen, (int) (heightScreen*0.1));
		// The bar is pinned by Gravity.BOTTOM, and the top margin places it at 88% of
		// heightScreen.
		parBottom.topMargin=(int) (heightScreen*0.88);
		parBottom.leftMargin=0;
		parBottom.gravity=Gravity.BOTTOM;
		bottom.setLayoutParams(parBottom);
		bottom.setBackgroundColor(Color.parseColor("#ebebeb"));
		layoutRoot.addView(bottom);

		TextView Exit=new TextView(this);
		LayoutParams parExt=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		parExt.gravity=Gravity.CENTER_VERTICAL;
		parExt.leftMargin=(int) (widthScreen*0.1);
		Exit.setText("Exit");
		Exit.setLayoutParams(parExt);
		Exit.setTextAppearance(this, android.R.style.TextAppearance_Large);
		Exit.setTextColor(Color.parseColor("#494949"));
		bottom.addView(Exit);

		TextView RATE=new TextView(this);
		LayoutParams parRate=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		parRate.gravity=Gravity.CENTER;
		RATE.setText("RATE");
		RATE.setLayoutParams(parRate);
		RATE.setTextAppearance(this, android.R.style.TextAppearance_Large);
		RATE.setTextColor(Color.parseColor("#494949"));
		bottom.addView(RATE);

		TextView Back=new TextView(this);
		LayoutParams parBACK=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		parBACK.gravity=Gravity.RIGHT|Gravity.CENTER;
		parBACK.rightMargin=(int) (widthScreen*0.1);
		Back.setText("Back");
		Back.setLayoutParams(parBACK);
		Back.setTextAppearance(this, android.R.style.TextAppearance_Large);
		Back.setTextColor(Color.parseColor("#494949"));
		bottom.addView(Back);

		Back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Exit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Closes this activity and every activity below it in the same task affinity, not
				// just this page.
				finishAffinity();

			}

		});
		// rate
		RATE.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Builds the store URL from this app's own package name, so RATE always points to
				// the running app; unlike the grid taps, this has no catch around startActivity.
				String url = "https://play.google.com/store/apps/details?id="
						+ getPackageName();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}

		});

		// Use already loaded ads, otherwise load them in a background thread
		if (LoadInforAds.adsList != null
				&& LoadInforAds.adsList.size() != 0) {
			

			lv.setVisibility(View.VISIBLE);
			layoutLoad.setVisibility(View.INVISIBLE);
			// Stops the infinite rotation, because the loading frame is hidden straight away in
			// this branch.
			imageLoading.clearAnimation();

			// set GridView
			String[] links = new String[LoadInforAds.adsList.size()];
			String[] name = new String[LoadInforAds.adsList.size()];
			for (int i = 0; i < LoadInforAds.adsList.size(); i++) {
				links[i] = AppConst.URL_SERVER
						+ "/public_html/android_ads/image/icon/"
						+ LoadInforAds.adsList.get(i).get("image");
				name[i] = LoadInforAds.adsList.get(i).get("name");

			}

		
			// Cells are half of widthScreen wide, and the height is 1.31 times that; with
			// widthScreen 972 this gives 486 and (int)(486*1.31)=636.
			adapter = new LazyAdapter(this, links, name, widthScreen/2, (int) ((widthScreen/2)*1.31));
			lv.setAdapter(adapter);
			

		} else {

			// Installing an empty list before the task starts lets the click guard above reject
			// taps during loading.
			LoadInforAds.adsList = new ArrayList<HashMap<String, String>>();

			// adapter is still null here; the task builds its own LazyAdapter with cells 0.32 of
			// widthScreen and sets it on lv when the download finishes.
			new LoadInforAds(this, lv, layoutLoad, true, adapter).execute();

		}

	}
	
}
