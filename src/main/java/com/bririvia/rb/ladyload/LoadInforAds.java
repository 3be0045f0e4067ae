package com.bririvia.rb.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.bririvia.rb.AppConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the ads list from the server in the background and fills the static adsList, skipping
 * this app's own entry.
 */
public class LoadInforAds extends AsyncTask<String, String, String> {

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	// products JSONArray
	JSONArray table_ads = null;

	Activity context;
	// url to get all products list
	private static String url_all_products;

	// JSON Node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_TABLE_ADS = "table_ads";
	public static final String TAG_PID = "pid";
	public static final String TAG_NAME = "name";
	public static final String TAG_IMAGE = "image";
	public static final String tag_link = "link";
	GridView lv;

	boolean show;
	FrameLayout layoutLoad;
	LazyAdapter adapter;

	/**
	 * Shared with AllProductsActivity, which reads it to decide whether to load again.
	 */
	public static ArrayList<HashMap<String, String>> adsList;

	public LoadInforAds(Activity context) {
		this.context = context;
		// Static URL, rewritten by each constructor with the same value.
		url_all_products = AppConst.URL_SERVER
				+ "/public_html/android_ads/get_all_ads.php";
	}

	public LoadInforAds(Activity context, GridView v, FrameLayout loadFrame,
			boolean show, LazyAdapter adapter) {
		this.context = context;
		this.lv = v;
		this.layoutLoad = loadFrame;
		this.show = show;
		this.adapter = adapter;

		url_all_products = AppConst.URL_SERVER
				+ "/public_html/android_ads/get_all_ads.php";

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * getting All products from url
	 * */
	protected String doInBackground(String... args) {
		// Building Parameters
		adsList = new ArrayList<HashMap<String, String>>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// getting JSON string from URL
		JSONObject json = jParser.makeHttpRequest(url_all_products, "GET",
				params);

		// Check your log cat for JSON reponse
		if (json == null)
			return "";
		// json is known to be non-null here because of the return above.
		Log.d("All Products: ", json.toString());

		try {
			// Checking for SUCCESS TAG
			int success = json.getInt(TAG_SUCCESS);

			// Any other success value leaves adsList empty and shows an error toast.
			if (success == 1) {
				// products found
				// Getting Array of products
				table_ads = json.getJSONArray(TAG_TABLE_ADS);
				String namePackage = context.getPackageName();
				// looping through All products
				for (int i = 0; i < table_ads.length(); i++) {
					JSONObject c = table_ads.getJSONObject(i);

					// Storing each json item in variable
					String id = c.getString(TAG_PID);
					String name = c.getString(TAG_NAME);
					String image = c.getString(TAG_IMAGE);
					String link = c.getString(tag_link);
					// Excludes the running app so it never advertises itself.
					if(link.equals(namePackage)) continue;
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put(TAG_PID, id);
					map.put(TAG_NAME, name);
					map.put(TAG_IMAGE, image);
					map.put(tag_link, link);

					// adding HashList to ArrayList
					adsList.add(map);
				}
			} else {

				// a Toast must be shown on the UI thread
				context.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT).show();
					}
				});

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void onPostExecute(String file_url) {

		// updating UI
		try {
			// Empty list leaves the loading overlay in place; the first constructor leaves show
			// false, so nothing is touched.
			if (show && adsList.size() != 0) {
				lv.setVisibility(View.VISIBLE);
				layoutLoad.setVisibility(View.INVISIBLE);

				// set GridView
				String[] links = new String[adsList.size()];
				String[] name = new String[adsList.size()];
				for (int i = 0; i < adsList.size(); i++) {
					links[i] = AppConst.URL_SERVER
							+ "/public_html/android_ads/image/icon/"
							+ adsList.get(i).get("image");
					name[i] = adsList.get(i).get("name");

				}

				// Sizes given here are ignored by LazyAdapter.
				adapter = new LazyAdapter(context, links, name, (int) (AllProductsActivity.widthScreen*0.32),
						(int) ((AllProductsActivity.widthScreen*0.32) * 1.31));
				lv.setAdapter(adapter);
			}
		} catch (Exception e) {
		}

	}

}
