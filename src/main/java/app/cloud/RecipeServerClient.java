/*
 * Sends form-encoded POST requests to the app server over HTTPS on a background task and hands the
 * results to the hosting context. The context must implement ServerCallback. For the two handled
 * actions it must also be a RecipeListActivity: action 1 parses the body as recipe summaries and
 * appends them to the activity's adapter, and action 2 opens the body as a network recipe.
 * encodeParams builds the body, which a ServerRequestTask receives as params[0]. Connection
 * failures reach onError on the main thread.
 */
package app.cloud;

import android.content.Context;
import android.os.AsyncTask;

import app.recipe.list.RecipeList;

import com.google.gson.Gson;

import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.recipe_list.RecipeListActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RecipeServerClient {

    public String serverUrl;
    public final String appServerPath;
    public final ServerCallback callback;
    public Context context;
    public Gson gson;
    public ServerRequestTask task;
    public String encodedParams;
    
	public RecipeServerClient(Context context) {
		this.context = context;
		// The cast throws at construction if the context does not implement ServerCallback.
		callback = (ServerCallback)context;
		gson = new Gson();		
        serverUrl = "https://test";
        appServerPath = "appsrv";
	}

    public class ServerRequestTask extends AsyncTask<String, Integer, String>
   	{
       	public String responseBody;
       	/**
       	 * Becomes 1 after an IOException or a non-200 status; onPostExecute reads it.
       	 */
       	public int hasError = 0;
       	public String errorMessage = "";
       	/**
       	 * Chooses how onPostExecute handles the body: 1 is a recipe list, 2 is a network recipe,
       	 * and other values do nothing.
       	 */
       	public int action;
       	
   		@Override
   		public String doInBackground(String... params) 
   		{
   			try {
                // Every request waits one second before connecting.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
   			// Default body, replaced by the UTF-8 bytes of params[0].
   			byte[] postDataBytes = {0};
   			try {
   	   			postDataBytes = params[0].getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
   			
   			URL url = null;
			try {
				url = new URL(serverUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
	        HttpsURLConnection hConnection = null;
	        
    		try {
    	        // The cast requires serverUrl to use https; there is a 5-second connect timeout
    	        // and a 10-second read timeout.
    	        hConnection = (HttpsURLConnection) url.openConnection();
    	        hConnection.setConnectTimeout(5*1000);
    	        hConnection.setReadTimeout(10*1000);
    	        hConnection.setRequestMethod("POST");
    	        hConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    	        hConnection.setDoOutput(true);
    	        
    	        OutputStream outStream = hConnection.getOutputStream();
    	        // The body is written before getResponseCode, which sends the request and waits
    	        // for the status.
    	        outStream.write(postDataBytes);
    
    	        // A non-200 status leaves responseBody empty and sets hasError, so onPostExecute
    	        // reports it through onError.
    	        if (hConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
    	            BufferedReader reader = new BufferedReader(new InputStreamReader(hConnection.getInputStream()));
    	            StringBuilder builder = new StringBuilder();
    	            // readLine drops line breaks, so a multi-line body is joined without them.
    	            for (String line; (line = reader.readLine()) != null;) {
    	                builder.append(line);
    	            }
    	            responseBody = builder.toString();
    	            reader.close();
    	        } else {
    	            hasError = 1;
    	        }
    		} catch (IOException e) {
    			e.printStackTrace();
    			hasError = 1;
    			errorMessage = e.getMessage();
    		}
    		
    		hConnection.disconnect();
    		// onPostExecute decides from hasError, not from this returned message.
    		return errorMessage;
   		}
   		
   		@Override
   		public void onPostExecute(String result) 
   		{
   			super.onPostExecute(result);

   			// An IOException or a non-200 status during the request sets hasError; a parse error
   			// in action 1 is reported through onError too.
   			if(hasError == 1)
   			{
   				String message = context.getString(R.string.AppServerConectionFailed);
   				callback.onError(message);
   			}
   			else
   			{
   				switch(action) {
   					case 1:
   						try {
   							RecipeServerClient client = RecipeServerClient.this;
							// A body holding two summaries adds them after those already in the
							// adapter, then the list is refreshed.
							List<RecipeList.RecipeSummary> list = client.gson.fromJson(responseBody, new RecipeListType(client).getType());
							((RecipeListActivity)client.context).adapter.recipes.addAll(list);
           	 				((RecipeListActivity)client.context).refreshList();
   							
						} catch (Exception e) {
							e.printStackTrace();
							callback.onError(e.toString());
						}
   						break;
   					// Failures while opening the recipe are only logged, not passed to the
   					// callback.
   					case 2:
   						try {
   							((RecipeListActivity)context).openNetRecipe(responseBody, 0);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
   						break;
   				}
   			}
   		}
   	
   		/**
   		 * responseBody starts empty rather than null.
   		 */
   		public ServerRequestTask(int reason) {
           	this.action = reason;
           	responseBody = "";
      	}
   	}
    
	/**
	 * Joins the entries as key=value pairs separated by &, each part URL-encoded in UTF-8 and in
	 * the map's iteration order. Values go through String.valueOf, so a null value becomes the
	 * text null. For example, {a=1, b="x y"} gives a=1&b=x+y. The result is also kept in
	 * encodedParams.
	 */
	public String encodeParams(Map<String, Object> params) throws UnsupportedEncodingException{
	    StringBuilder postData = new StringBuilder();
	    for (Map.Entry<String, Object> param : params.entrySet()) {
	        if (postData.length() != 0) postData.append('&');
	        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
	        postData.append('=');
	        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
	    }
	    encodedParams = postData.toString();
	    return encodedParams;
	}
}
