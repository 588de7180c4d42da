/*
 * Searches for places as the user types and returns the chosen one to the caller. Once the query
 * has at least two characters, each edit starts a getLocationInf task against the Places
 * autocomplete service. The task fills the list with prediction descriptions and keeps their place
 * ids in mPlaceIdList at the same indexes. Tapping a row fetches that place's details and returns
 * lat, lon and the row text with RESULT_OK. The cancel button finishes, and the delete icon
 * empties the field, which hides the icon and empties the list through the watcher.
 */
package com.mt.umbrella;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPeopleSerachActivity extends BaseAppActivity implements View.OnClickListener {

	private EditText etSearch;
	private ListView cityList;
	private Button cancle_btn;
	private ImageView ivDeleteText;
	private ArrayAdapter<String> aadapter;
	/**
	 * Holds place ids in the same order as the list rows. A row position indexes both, which holds
	 * only while the adapter and the ids come from the same response.
	 */
	private ArrayList<String> mPlaceIdList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchable_actvity);
		initView();
	}

	public void initView() {
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		etSearch = (EditText) findViewById(R.id.etSearch);
		cityList = (ListView) findViewById(R.id.citylist);
		cancle_btn = (Button) findViewById(R.id.btnCancle);

		cancle_btn.setOnClickListener(this);
		ivDeleteText.setOnClickListener(this);
		aadapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Under two characters the delete icon is hidden, the list is emptied and no
				// request is sent. For example "L" only clears, while "Lo" sends a request for
				// "Lo".
				if (s.length() < 2) {
					ivDeleteText.setVisibility(View.GONE);
					clearTextFilter();
				} else {
					clearTextFilter();
					ivDeleteText.setVisibility(View.VISIBLE);
					// A new task starts on every qualifying edit and earlier ones keep running, so
					// whichever response finishes last fills the list.
					new getLocationInf().execute(etSearch.getText().toString().trim());
				}
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped position. It gives both the shown description and the place
				// id at the same index.
				String content = (String) cityList.getItemAtPosition(arg2);
				getGeoInfo(mPlaceIdList.get(arg2),content);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == cancle_btn) {
			finish();
		} else if (v == ivDeleteText) {
			etSearch.setText("");
		}
	}

	/**
	 * Installs a new empty adapter instead of clearing the current one, so the list shows no rows
	 * until onPostExecute sets a filled adapter.
	 */
	public void clearTextFilter() {
		aadapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_expandable_list_item_1);
		aadapter.clear();
		cityList.setAdapter(aadapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fetches autocomplete predictions on a background thread and fills the list on the main
	 * thread in onPostExecute.
	 */
	private class getLocationInf extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String temp_city = "";
			try {
				temp_city = params[0];
				if (temp_city != null) {
					// URL-encodes the query as UTF-8 so spaces and non-ASCII text become escapes
					// in the query string; for example "New York" becomes "New+York".
					temp_city = URLEncoder.encode(temp_city, "UTF-8");
				}
				HttpGet httpGet = new HttpGet("https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=YOUR_GOOGLE_API_KEY&input=" + temp_city);
				HttpClient client = new DefaultHttpClient();
				// Both limits are 5000 ms: one for opening the connection, one for waiting on
				// data.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
				HttpResponse httpResponse = client.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				System.out.println("MalformedURLException->" + e.toString());
			} catch (ProtocolException e) {
				e.printStackTrace();
				System.out.println("ProtocolException->" + e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("IOException->" + e.toString());
			}
			// On a non-200 status or an I/O error, the raw query is returned instead of a response
			// body. onPostExecute treats it like any other string and catches the JSONException
			// from parsing it.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					// Expects an object with a "predictions" array whose elements carry
					// "description" and "place_id". Index i of tempStr and of mPlaceIdList refer
					// to the same prediction.
					JSONObject tJsonObject = new JSONObject(result);
					JSONArray js_array = tJsonObject.getJSONArray("predictions");
					String[] tempStr = new String[js_array.length()];
					// The ids are cleared only after the predictions array was read. If a later
					// getString throws, the ids added so far remain while the adapter is left
					// unchanged.
					mPlaceIdList.clear();
					for (int i = 0; i < js_array.length(); i++) {
						JSONObject tJSONO = js_array.getJSONObject(i);
						tempStr[i] = tJSONO.getString("description");
						mPlaceIdList.add(tJSONO.getString("place_id"));
					}
					aadapter =  new ArrayAdapter<String>(getApplicationContext(), R.layout.item_search_address_result, tempStr);
					cityList.setAdapter(aadapter);
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("JSONException->" + e.toString());
				}
			}
		}
	}
	private void getGeoInfo(String placeId,final String name){
		showProgressDialog();
		HttpUtils http = new HttpUtils();
		// The place id goes into the URL as given, with no encoding.
		String url = String.format("https://maps.googleapis.com/maps/api/place/details/json?placeid=%s&key=YOUR_GOOGLE_API_KEY",placeId);
		http.send(HttpRequest.HttpMethod.GET,url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only a status of "OK", in any letter case, ends the screen. Any other status
					// or a JSON error leaves it open, with the progress dialog already dismissed.
					if (jsonObject.has("status") && "OK".equalsIgnoreCase(jsonObject.getString("status"))){
						JSONObject locationObject = jsonObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
						Intent intent = new Intent();
						// The service names longitude "lng"; it is returned to the caller under
						// "lon".
						intent.putExtra("lon",locationObject.getDouble("lng"));
						intent.putExtra("lat",locationObject.getDouble("lat"));
						intent.putExtra("city",name);
						setResult(RESULT_OK,intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
			}
		});
	}
}
