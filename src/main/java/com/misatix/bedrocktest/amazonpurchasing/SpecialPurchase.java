/*
 * Looks up a deal from an HTTP endpoint, reports the outcome to the Unity object
 * "AmazonChestManager" and, when the deal matches, opens a shop popup offer. CheckSpecialPurchase
 * stores the requested deal id and mode in fields and then starts GetIacDealAsyncTask on the UI
 * thread. That task's doInBackground fetches and parses the JSON and sends a callback through
 * StartCallBack, while its onPostExecute starts the popup activity. The popup's result comes back
 * through onActivityResult. The deal id and mode fields are read again while the task runs, so a
 * second CheckSpecialPurchase call before the first task finishes changes how that task reports.
 * Every lifecycle callback is also forwarded to Kiwi.
 */
package com.misatix.bedrocktest.amazonpurchasing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amazon.android.Kiwi;
import com.amazon.shop.service.AmazonShopItemLookupClient;
import com.amazon.shop.service.Item;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialPurchase extends UnityPlayerActivity {

	/**
	 * Set in onCreateSpecialPurchase to the most recently created activity; it stays null until
	 * onCreate has run once.
	 */
	public static SpecialPurchase SpecialPurchaseInstance;

	/**
	 * Request code given to startActivityForResult; onActivityResultSpecialPurchase ignores
	 * results that carry any other code.
	 */
	private static final int PURCHASE_RESULT = 1611516670;
	
	
	/**
	 * URL-encoded into the developerId query parameter in CheckSpecialPurchase.
	 */
	private static final String GAME_ID = "YOUR_DEVELOPER_ID";
	
	/**
	 * The deal service's address; the system property "specialpurchase.host" sets another one,
	 * read on each CheckSpecialPurchase call.
	 */
	private static final String HOST = "https://ags-ext.amazon.com/";
	private static final String PATH = "service/social/iac/getIacDeal";
	private static final String ERRORSTR = "Error+";

	/**
	 * Both keys are read with getString, so a response lacking either one throws JSONException and
	 * is reported as "Error+No Deal".
	 */
	private static final String DEAL_ID_JSON_KEY = "dealId";
	private static final String ASIN_JSON_KEY = "asin";

	// Popup offer parameters
	private static final String ACTION = "com.amazon.shop.POPUP_OFFER";
	private static final String OFFER_ID = "offerId";
	private static final String ASIN = "asin";
	private static final String REF = "ref";
	private static final String ASSOCIATE_TAG = "tag";
	private static final String CONTINUE_SHOPPING_OVERRIDE = "continue_shopping_override";
	private static final String VIEW_ID = "viewId";
	private static final String DEAL_ID = "dealId";
	/**
	 * Sent under the "tag" extra of the popup offer intent.
	 */
	private static final String TAGSTRING = "YOUR_ASSOCIATE_TAG"; 

	/**
	 * Replaced on each CheckSpecialPurchase call; the task reads this field when it runs, not when
	 * it was created.
	 */
	private HttpClient client; // An instance of HttpClient used to run the getIacDeals API

	/**
	 * Requested deal id; StartCallBack uses it as the callback suffix in query mode, and the task
	 * compares it with the returned dealId otherwise.
	 */
	private String m_dealidstr;
	private boolean m_querymode;

    private Activity m_Activity;


	/** Called when the activity is first created. */
	protected void onCreateSpecialPurchase(Bundle savedInstanceState) {
		// onCreate never calls super.onCreate itself, so this is the activity's only call to it;
		// without it Android throws SuperNotCalledException.
		super.onCreate(savedInstanceState);
		Log.i("SpecialPurchase", "(ewh) SpecialPurchase onCreate called!!!");
		SpecialPurchaseInstance = this;
	}
	
	/**
	 * Sends two separate messages in order: first the formatted price to "SpecialOfferPrice", then
	 * "Yes" or "No" for prime shipping to "SpecialOfferPrimestatus".
	 */
	public void GetAsinPrice(String asin) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The overridden callback receives the lookup result for asin.
                new AmazonShopItemLookupClient(getApplicationContext(), asin){
                	@Override
                	protected void onItemLookupResponseReceived(Item item){
                    			UnityPlayer.UnitySendMessage("AmazonChestManager", "SpecialOfferPrice", item.getFormattedPrice());

                    			String primestatusstr = "No";
                    			if (item.isEligibleForPrimeShipping()) primestatusstr = "Yes";

								UnityPlayer.UnitySendMessage("AmazonChestManager", "SpecialOfferPrimestatus", primestatusstr);
						}
					};
                }
        });
	}


	/**
	 * For example, dealidstr "7" sets query mode off; if the server then returns dealId "7",
	 * "SpecialOfferCallback3" receives "asin+7" and the popup opens.
	 */
	public void CheckSpecialPurchase(String dealidstr) {

		m_dealidstr = dealidstr;
		m_querymode = false;
		
		// Deal ids "1" and "2" only query the deal, no popup offer is shown
		if (m_dealidstr.equals("1") || m_dealidstr.equals("2")) m_querymode = true;
		
	
		// A new client per call, so the request never shares connection state with an earlier
		// check.
		this.client = new DefaultHttpClient();
    
    	// Yields HOST + PATH + "?developerId=" + the encoded id; the deal id is not sent, and
    	// matching happens locally after the response.
    	final String endpoint = System.getProperty("specialpurchase.host", SpecialPurchase.HOST) + SpecialPurchase.PATH + "?developerId=" + URLEncoder.encode(SpecialPurchase.GAME_ID);
        // The AsyncTask is created and executed on the UI thread, so onPostExecute also runs
        // there.
        runOnUiThread(new Runnable(){
            public void run() {
                new GetIacDealAsyncTask().execute(endpoint);
            }
        });

	}
	

	/**
	 * Parses the {@link HttpResponse} from {@link GetIacDealAsyncTask#doInBackground(String...)}
	 * and returns the JSON string from the response
	 * 
	 * @param response The {@link HttpResponse}
	 * @return The JSON string from the response
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IacException
	 */
	private String parseResponse(HttpResponse response) throws IllegalStateException, IOException, IacException {
		// Get the content from the entity
		HttpEntity entity = response.getEntity();
		// A missing entity or stream becomes IacException, which doInBackground reports as
		// "Error+No Deal".
		if (entity == null) throw new IacException("Entity cannot be null");
		InputStream inStream = entity.getContent();
		if (inStream == null) throw new IacException("Content cannot be null");
		
		// Read from the InputStream of the HttpEntity, populate the String and return it
		StringBuilder sb = new StringBuilder();
		InputStreamReader inStrReader = null;
		BufferedReader reader = null;
		// readLine strips line terminators, so a JSON body spread over several lines is joined
		// without newlines; this is harmless because newlines between JSON tokens are only
		// whitespace.
		try {
			inStrReader = new InputStreamReader(inStream, "UTF-8");
			reader = new BufferedReader(inStrReader);
			
			String line;
			while ((line = reader.readLine()) != null) sb.append(line);
		} finally {
			// Close the InputStream, InputStreamReader and BufferedReader
			inStream.close();
			// Closed in the finally block, so the stream is released even when reading throws.
			if (inStrReader != null) inStrReader.close();
			if (reader != null) reader.close();
		}
		
		return sb.toString();
	}


	/**
	 * Takes an ASIN and starts the Amazon shop popup offer activity
	 * 
	 * @param asin The ASIN of the offered item
	 */
	private void startPopupOfferActivity(String asin) {
		// Create the intent to start the activity
		Intent intent = new Intent(ACTION);
		intent.putExtra(ASIN, asin);
		// For an ASIN of ABC this gives the ref "atvi_ABC".
		intent.putExtra(REF, "atvi_" + asin);
		intent.putExtra(ASSOCIATE_TAG, TAGSTRING);
		intent.putExtra(CONTINUE_SHOPPING_OVERRIDE, "Patrol the Clouds with your new Skylander, now!");
		
		// Start the activity
		startActivityForResult(intent, PURCHASE_RESULT);
		
	}

	/**
	 * The AsyncTask that will query for available Instant Access IAC Deals for the specified game ID.
	 */
	private class GetIacDealAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Returns the ASIN only when a popup may follow; in query mode it still returns the ASIN,
         * and onPostExecute filters that case out.
         */
        @Override
        protected String doInBackground(String... params) {
            String output = null;
            
            try {
            	// Create an HttpGet and execute the HttpGet to get the results from the endpoint
            	HttpGet getRequest = new HttpGet(params[0]);
            	HttpResponse response = client.execute(getRequest);
            	
            	// Get the status code to determine whether to parse the response
            	int statusCode = response.getStatusLine().getStatusCode();
            	// Any status other than 204 or 200, such as 500 or 403, is reported as no deal and
            	// returns null.
            	if (statusCode == HttpStatus.SC_NO_CONTENT) {
            		// 204 No Content response means that there are no deals
            		Log.i("SpecialPurchase", "(ewh) no deal found");
            		
            		StartCallBack("Error+No Deal");
            		
            	} else if (statusCode == HttpStatus.SC_OK) {
            		// 200 OK means there is a deal, parse the response
            		String responseString = parseResponse(response);
					JSONObject responseJson = new JSONObject(responseString);
					
					String asin = responseJson.getString(ASIN_JSON_KEY);
					String dealid = responseJson.getString(DEAL_ID_JSON_KEY);
					// Set before the mode check so both query mode and a matching deal return the
					// ASIN.
					output = asin;
            		
            		Log.i("SpecialPurchase", "(ewh) Deal found, asin: " + asin + ", deal: " + dealid);
            		
            		if (m_querymode) {
       			       	
            			// In query mode the deal is reported whatever its id, as "asin+dealid".
            			StartCallBack(asin + "+" + dealid);
            			
            		} else {
            		
            			// An exact string comparison, so "07" does not match "7".
            			if (!dealid.equals(m_dealidstr)) {
            				Log.i("SpecialPurchase", "(ewh) Deals do not match!, no popup offer!");
            			
                    		StartCallBack("Error+No Deal");
                    		
                			// Cleared so onPostExecute opens no popup for a mismatched deal.
                			output = null;
            				
            			} else {
            			
                    		StartCallBack(asin + "+" + dealid);
                		}
            		}
            	} else {
            		StartCallBack("Error+No Deal");
            	}
            } catch (ClientProtocolException e) {
            	// Each caught failure logs its type and then sends the same "Error+No Deal"
            	// payload, so Unity cannot tell the causes apart.
            	Log.i("SpecialPurchase", "(ewh) ClientProtocolException");
                StartCallBack("Error+No Deal");
            }
            catch (IOException e) {
            	Log.i("SpecialPurchase", "(ewh) IOException");
                StartCallBack("Error+No Deal");
            }
            catch (JSONException e) {
            	Log.i("SpecialPurchase", "(ewh) JSONException");
                StartCallBack("Error+No Deal");
            }
            catch (IllegalStateException e) {
            	Log.i("SpecialPurchase", "(ewh) IllegalStateException");
                StartCallBack("Error+No Deal");
            }
            catch (IacException e) {
            	Log.i("SpecialPurchase", "(ewh) IacException");
                StartCallBack("Error+No Deal");
            }
            
            return output;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // m_querymode is read again here, after the background work has finished.
            if (result != null && !m_querymode) {
                // We have an ASIN to pop up the activity for
                startPopupOfferActivity(result);
            }
        }
    }


	/**
	 * Builds the Unity method name: in query mode with deal id "2" it is "SpecialOfferCallback2";
	 * in any other mode it is "SpecialOfferCallback3".
	 */
	private void StartCallBack(String strtosend) {
		String routinestr = "SpecialOfferCallback";
		if (m_querymode) {
			routinestr += m_dealidstr;
		} else {
			routinestr += "3";
		}
		UnityPlayer.UnitySendMessage("AmazonChestManager", routinestr, strtosend);
	}
	
	
	/**
	 * Any result code other than RESULT_OK, including a user-defined code, is reported as
	 * "Cancelled".
	 */
	protected void onActivityResultSpecialPurchase(int requestCode, int resultCode, Intent data) {

		if (PURCHASE_RESULT == requestCode) {
			String res;
			if (Activity.RESULT_OK == resultCode) {
				res = "Completed";
			} else {
				res = "Cancelled";
			}
			
			// Call back into Unity with the result of the popup offer
			UnityPlayer.UnitySendMessage("AmazonChestManager", "SpecialOfferCallback4", res);
		}
		
	}

	@Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Kiwi gets the first chance at the result; the popup result is handled here only when
		// Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultSpecialPurchase(requestCode, resultCode, data);
		}
	}

	/**
	 * The instance and super.onCreate are set up before Kiwi.onCreate runs.
	 */
	@Override public void onCreate(final Bundle savedInstanceState) {
		onCreateSpecialPurchase(savedInstanceState);
		Kiwi.onCreate(this, false);
	}

	@Override public Dialog onCreateDialog(final int dialogId) {
		// A dialog from Kiwi takes priority; the base class is asked only when Kiwi returns null.
		final Dialog dialog = Kiwi.onCreateDialog(this, dialogId);
		return (null != dialog) ? dialog : super.onCreateDialog(dialogId);
	}

	@Override public Dialog onCreateDialog(final int dialogId, final Bundle bundle) {
		// Kiwi receives only the id, while the Bundle goes on to the base class.
		final Dialog dialog = Kiwi.onCreateDialog(this, dialogId);
		return (null != dialog) ? dialog : super.onCreateDialog(dialogId, bundle);
	}

	/**
	 * In each lifecycle override the base class runs first, then Kiwi.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}

	@Override public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
	

}
