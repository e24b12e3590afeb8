/*
 * Builds a ResPosts list response from a JSON string on a worker thread and delivers it to
 * GetterInterface callbacks on the UI thread. A single progress tick of 100 comes before the final
 * OnFinish, OnLogin or OnError.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResPosts;

public class ParserPosts extends  AsyncTask<String, String, ResPosts>
{

    /**
     * Holds the result handed to onPostExecute; null if parsing failed.
     */
    public ResPosts Data=null;

    GetterInterface<ResPosts> GetterEvents=null;


    public ParserPosts(GetterInterface<ResPosts> Events)
    {
        GetterEvents=Events;

    }

    @Override
    protected ResPosts doInBackground(String... str_data) {

        ResPosts res;

        try {
             res=new ResPosts();
             res.init(str_data[0]);


             // Only reached when init returned normally, so OnRecive is not called for a failed
             // parse.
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
    protected void onPostExecute(ResPosts result) {

        Data=result;

        try {

            if(GetterEvents !=null)
            {
                // A null result means doInBackground caught an exception. It becomes an
                // ERROR_PARSING_DATA error with null raw text.
                if (Data != null) {

                    if (!Data.hasError())
                        GetterEvents.OnFinish(Data);
                    else
                    {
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
            // A throwing callback lands here and is reported once more through OnError, with "DATA
            // NULL" as the raw text when Data is null.
            GetterEvents.OnError(Data==null?"DATA NULL":Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "ERROR PARS DATA"));
        }


    }
}
