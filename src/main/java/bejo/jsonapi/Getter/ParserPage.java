/*
 * Parses the first string argument into a ResPage on a worker thread, then calls OnFinish, OnLogin
 * or OnError on the UI thread. Null results come from an exception during parsing.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResPage;

public class ParserPage 
    extends AsyncTask<String, String, ResPage>
{ 
	public ResPage Data = null;
	GetterInterface<ResPage> GetterEvents = null;
	public ParserPage(GetterInterface<ResPage> Events)
	  {
		  GetterEvents = Events;
	  }	  
  @Override
  protected ResPage doInBackground(String... strData) {

	  ResPage res = null;
	  
	  try {	
		  res = new ResPage();
		    res.init(strData[0]);
		  // Only a successful init reaches this, so the single "100" update means parsing
		  // finished.
		  publishProgress("100");
	} catch (Exception e) {res=null;}
  
      return res;
  }


   @Override
   protected void onProgressUpdate(String... progress) {
	   if (progress.length > 0)
	   {
		   GetterEvents.OnRecive(Integer.parseInt(progress[0]));
	   }
      super.onProgressUpdate(progress);
   }

   @Override
   protected void onPostExecute(ResPage result) {
	// Placed in the public field before dispatch, so the parsed page stays available on the task.
	Data=result;
	try
	{
	   if (GetterEvents != null )
	   {
	      if (Data!=null)
		  {
			if (!Data.hasError())
				GetterEvents.OnFinish(Data);
			else
			{
				// Status "login" triggers OnLogin with details; any other error status becomes an
				// ERROR_STATE error.
				if (Data.status.equals("login"))
				{
				   GetterEvents.OnLogin(Data.details);
				}
				else
				{
				   GetterEvents.OnError(Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_STATE,Data.error));
				}
			}
	      }else
		  {
			  GetterEvents.OnError(null, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA,"ERROR PARS DATA"));
		  }
	   }
	   
	 }catch(Exception e)
	{
	       GetterEvents.OnError(Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA,"ERROR PARS DATA"));
	}  
   }

}
