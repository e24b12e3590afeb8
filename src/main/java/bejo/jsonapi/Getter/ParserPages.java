/*
 * Parses a JSON string into a ResPages on a background thread and reports the outcome to a
 * GetterInterface. A single progress value of 100 goes to OnRecive, then onPostExecute stores the
 * result in Data and picks OnFinish, OnLogin or OnError.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResPages;

public class ParserPages extends  AsyncTask<String, String, ResPages>
{

    /**
     * Null until onPostExecute runs, and still null afterwards when parsing threw.
     */
    public ResPages Data=null;

    GetterInterface<ResPages> GetterEvents=null;


    public ParserPages(GetterInterface<ResPages> Events)
    {
        GetterEvents=Events;

    }

    @Override
    protected ResPages doInBackground(String... str_data) {

        ResPages res;

        // Any exception becomes a null result instead of leaving the worker thread, including the
        // one thrown when the task is executed with no arguments.
        try {
             res=new ResPages();
             res.init(str_data[0]);


             publishProgress("100");

        }
        catch(Exception e)
        {
            res=null;
        }

        return  res;
    }


    @Override
    protected void onProgressUpdate(String... values) {

        if(values.length>0)
        {
            GetterEvents.OnRecive(Integer.parseInt(values[0]));
        }
        super.onProgressUpdate(values);
    }



    @Override
    protected void onPostExecute(ResPages result) {

        Data=result;

        try {

            if(GetterEvents !=null)
            {
                if (Data != null) {

                    if (!Data.hasError())
                        GetterEvents.OnFinish(Data);
                    else
                    {
                        // An error response whose status is "login" goes to OnLogin with its
                        // details, not to OnError.
                        if(Data.status.equals("login")) {
                            GetterEvents.OnLogin(Data.details);
                        }
                        else
                        GetterEvents.OnError(Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_STATE, Data.error));
                    }
                }
                else
                    GetterEvents.OnError(null, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "ERROR PARS DATA"));
            }
        }
        catch(Exception e)
        {
            // Reached when a callback or the status check throws; the literal text "DATA NULL" is
            // passed as the raw text when nothing was parsed.
            GetterEvents.OnError(Data==null?"DATA NULL":Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "ERROR PARS DATA"));
        }


    }
}
