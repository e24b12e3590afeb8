/*
 * Sends a POST request built from a map of form fields and returns the response body as one
 * string, with an optional file cache keyed by the URL plus the encoded fields. The cache mode
 * picks the path: ALWAYS and OFFLINE_READ return a cached copy without touching the network, while
 * ALWAYS and OFFLINE_WRITE store each successful answer. While reading, the running line count is
 * published as progress. onPostExecute passes a non-null body to OnFinish and reports OnError for
 * null.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.JConfig;
import bejo.jsonapi.JsonAPI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class GetterAsync 
  	    extends AsyncTask<String, String, String>
  { 
  	ApiError Error = new ApiError();
  	/**
  	 * Holds the final result once onPostExecute runs, null on failure.
  	 */
  	public String Data = null;
  	GetterInterface<String> GetterEvents = null;
  	String LastProgress = "0";
  	HashMap<String, String> POST;
	CacheMode cacheMode ;
  	  public GetterAsync(GetterInterface<String> Events,CacheMode cachemode,HashMap<String, String> post)
  	  {
  		  this.cacheMode = cachemode;
  		  GetterEvents = Events;
		  this.POST = post;
  		  
  	  }
  	  public GetterAsync(GetterInterface<String> Events,HashMap<String, String> post)
  	  {
  		  // Without a cache mode the request goes to the network and nothing is cached.
  		  this.cacheMode = CacheMode.OFF_CACHE;
  		  GetterEvents = Events;
		  this.POST = post;
  		  
  	  }
  	  protected String doInBackground(String... sUrl) {

  		    String res = "";
  		    // set once the whole answer is read; a failure after that (the cache write) keeps it
  		    boolean answered = false;

  		    try {
  		    	
  		    	URL U = new URL(sUrl[0]);
				String params = JsonAPI.getPostDataString(POST);
  		    	if (this.cacheMode == CacheMode.ALWAYS || this.cacheMode == CacheMode.OFFLINE_READ){
					// The cache file name is the md5 of url+"?"+params, so the same URL with
					// different fields maps to a different file; the write path below builds the
					// identical key.
					String UrlCode=JsonAPI.DatasCachePath+ File.separator +JConfig.md5(sUrl[0]+"?"+params); 
		    	
					File file = new File(UrlCode);
					if (file.exists())
					{
						res=JConfig.getStringFromFile(UrlCode);
				        return res;
					}		
  		    	}
  		        HttpURLConnection conn = (HttpURLConnection) U.openConnection();
  		        // Both connect and read give up after 15 seconds, which lands in the catch and
  		        // yields null.
  		        conn.setReadTimeout(15000 /* milliseconds */);
  		        conn.setConnectTimeout(15000 /* milliseconds */);
  		        conn.setRequestMethod("POST");
  		        conn.setDoInput(true);
  		        conn.setDoOutput(true);

  		        OutputStream os = conn.getOutputStream();
  		        BufferedWriter writer = new BufferedWriter(
  		                new OutputStreamWriter(os, "UTF-8"));
  		        // The encoded fields form the request body, written as UTF-8 before the response
  		        // code is read.
  		        writer.write(params);
  		        writer.flush();
  		        writer.close();
  		        os.close();

  		        int responseCode=conn.getResponseCode();

  		        if (responseCode == HttpURLConnection.HTTP_OK) {
  		     
  		            BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
  		            int i=0;
  		            String inputLine;
  		            while ((inputLine = br.readLine()) != null) {
  		                i++;
  		                // readLine strips line breaks, so the lines are joined without them; e.g.
  		                // a three-line body publishes progress 1, 2, 3.
  		                res += inputLine;
						 LastProgress=i+"";
  		                if (GetterEvents != null)
  		               this.publishProgress(LastProgress);
  		            }
  		            br.close();
  		            answered = true;
					if (this.cacheMode == CacheMode.ALWAYS || this.cacheMode == CacheMode.OFFLINE_WRITE){
						String UrlCode=JsonAPI.DatasCachePath+ File.separator +JConfig.md5(sUrl[0]+"?"+params); 
							File file = new File(UrlCode);
						// Any older cached copy is removed before the fresh body is written.
						if (file.exists()){
							file.delete();
						}
					
    FileOutputStream stream = new FileOutputStream(UrlCode);
    try {
        stream.write(res.getBytes());
    } finally {
        stream.close();
    }
					}

  		        }/*end Response=200*/
  		        else
  		        	res = null;
  		    } catch (Exception e) {
  		    	if (!answered)
  		    		res = null;
  		    }

  		       return res;
  		  }



       @Override
       protected void onPreExecute() {
    	   GetterEvents.OnStrat();
           super.onPreExecute();
       }

       @Override
       protected void onProgressUpdate(String... progress) {
    	   if (progress.length > 0)
    	   {
    		   // Progress strings here are only line counts built from an int, so parsing them
    		   // back succeeds.
    		   GetterEvents.OnRecive(Integer.parseInt(progress[0]));
    	   }
    	   else
    	   {
    		   GetterEvents.OnRecive(0);
    	   }
           super.onProgressUpdate(progress);
       }

       @Override
       protected void onPostExecute(String result) {
    	   Data=result;
    	   if (GetterEvents != null )
    	   {
          // Null covers non-200 answers and exceptions thrown before the whole body was read.
          if (Data!=null)
          {
        	  GetterEvents.OnFinish(Data);
          }
		else
		{
			  GetterEvents.OnError(Data, new ApiError(ApiError.ErrorType.ERROR_EMPTY_DATA,"Empty Recived Data"));
		}
    	   }
       }

  }
