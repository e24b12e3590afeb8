/*
 * Downloads the URL given as the first task argument into a file named by the second argument,
 * inside a markets folder under the app's external files directory. The background step streams
 * the body in 4096-byte chunks and publishes a percentage when the server reports a length.
 * onProgressUpdate turns that percentage back into an int for the callback. The filename field is
 * set on the worker thread and read in onPostExecute on the UI thread: an existing file goes to
 * OnFinish, otherwise OnError fires. With setCheckExistOffline(true), a file whose size already
 * equals the reported length is reused without downloading.
 */
package bejo.jsonapi.Getter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import bejo.jsonapi.ApiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsync extends AsyncTask<String, String, File> {
   private GetterInterface<File> Event;
   private Context context;
   private boolean checkOffline=false;
   /**
    * Written in doInBackground and read in onPostExecute; it stays null when the request fails
    * before the target file is named, which leads to OnError.
    */
   private File filename;
    public DownloadAsync(Context context , GetterInterface<File> event) {
      this.context = context;
      this.Event = event;
    }
public void setCheckExistOffline(boolean check)
{
	this.checkOffline=check;
}
public boolean checkExistOffline(File file,int size){

	// True only on an exact size match, e.g. 1024 bytes on disk against a Content-Length of 1024;
	// an unknown length of -1 never matches.
	return (file.exists() && file.length() == size);
}
   @Override
   protected File doInBackground(String... sUrl) {
      InputStream input = null;
      OutputStream output = null;
      HttpURLConnection connection = null;
      try {
          URL url = new URL(sUrl[0]);
          connection = (HttpURLConnection) url.openConnection();
          connection.connect();

          // expect HTTP 200 OK, otherwise nothing is saved
          if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
           return null;
          }

          // this will be useful to display download percentage
          // might be -1: server did not report the length
          int fileLength = connection.getContentLength();

          // download the file
         
          File directory = context.getExternalFilesDir(null);
          File dir_markets = new File(directory.getPath() + "/markets/");

          if (!dir_markets.exists()) {
            dir_markets.mkdir();
          }
          // The directory is executable and readable by every user but writable only by the owner.
          dir_markets.setExecutable(true, false);
          dir_markets.setReadable(true, false);
          dir_markets.setWritable(true, true);
       
      filename = new File (dir_markets,sUrl[1]);

		// Returning here keeps the existing file, so onPostExecute reports it through OnFinish as
		// if it had just been downloaded.
		if (this.checkOffline && this.checkExistOffline(filename, fileLength))
		{
			return null;
		}else
{
	if (filename.exists())
   filename.delete();
   
      
  		filename.createNewFile(); 
       

	filename.setExecutable(true, true);
    filename.setReadable(true, false);
    filename.setWritable(true, true);
   
          
          input = connection.getInputStream();
          output = new FileOutputStream(filename);

          byte data[] = new byte[4096];
          long total = 0;
          int count;
          while ((count = input.read(data)) != -1) {
              // stop when the task is cancelled
              if (isCancelled()) {
                  // A cancelled AsyncTask does not reach onPostExecute, so no callback reports
                  // this early exit.
                  input.close();
                 return null;
              }
              // The percentage uses the long total, so total*100 cannot overflow an int; e.g. 2048
              // of 8192 bytes publishes "25".
              total += count;
              // publishing the progress....
              if (fileLength > 0) // only if total length is known
                  publishProgress("" + (int) (total * 100 / fileLength));
             
              output.write(data, 0, count);
          }
}
      } catch (Exception e) {
          Log.i("Error Download APK", e.toString()); 
          // a partial file is not handed on as the download
          if (filename != null)
              filename.delete();
      } finally {
          try {
              if (output != null)
                  output.close();
              if (input != null)
                  input.close();
          } catch (IOException ignored) {
              return null;
          }

          if (connection != null)
              connection.disconnect();
      }
      return null;
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      Event.OnStrat();
   }

   @Override
   protected void onProgressUpdate(String... progress) {
      super.onProgressUpdate(progress);
      try
      {
      // A non-numeric progress string is silently dropped instead of reaching OnRecive.
      int p=Integer.parseInt(progress[0]);
      Event.OnRecive(p);
      }catch (Exception e) {
		
	}
   }

   @Override
   protected void onPostExecute(File result) {
	   if (result != null)
          {
			  Event.OnError("Err", new ApiError(ApiError.ErrorType.ERROR_EMPTY_DATA,"Data Is Empty:" + result));
		  }
		else
		{
		  try {
			  // Success is judged by the file on disk, since doInBackground returns null on every
			  // path.
			  if (filename != null && filename.exists())
			  {
			  filename.setExecutable(true);
			  filename.setReadable(true);
			  Event.OnFinish(filename);
			  }else
			  {
				  Event.OnError("Err", new ApiError(ApiError.ErrorType.ERROR_EMPTY_DATA,"Error File:" + result));
			  }
		  }catch(Exception e)
		  {
			  Event.OnError("Permission Error", new ApiError(ApiError.ErrorType.ERROR_EMPTY_DATA,"Permission Error"));
		  }
		}
	 
   }
}
