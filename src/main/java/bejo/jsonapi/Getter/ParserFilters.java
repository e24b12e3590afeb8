/*
 * Parses the first argument into a ResAttribute in the background and dispatches the outcome on
 * the UI thread to OnFinish, OnLogin or OnError. If construction or init throws, the result is
 * null and a parse error is reported.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResAttribute;

public class ParserFilters 
    extends AsyncTask<String, String, ResAttribute>
{ 
	public ResAttribute Data = null;
	GetterInterface<ResAttribute> GetterEvents = null;
	public ParserFilters(GetterInterface<ResAttribute> Events)
	  {
		  GetterEvents = Events;
	  }	  
  @Override
  protected ResAttribute doInBackground(String... strData) {

	  ResAttribute res = null;
	  
	  try {	
		  res = new ResAttribute();
		  res.init(strData[0]);
		  // Reached only if init completes, so this one "100" update signals the end of parsing.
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
   protected void onPostExecute(ResAttribute result) {
	// Set on the public field before dispatch, so the parsed object remains available afterwards.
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
				// An error marked "login" goes to OnLogin with details instead of being reported
				// as an error.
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
