/*
 * Parses a shipping response string into a ResShippings on a worker thread. The progress value
 * goes to OnRecive, then onPostExecute stores the result in Data and chooses OnFinish, OnLogin or
 * OnError.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResShippings;

public class ParserShippings extends  AsyncTask<String, String, ResShippings>
{

    /**
     * Stays null until onPostExecute; null afterwards means parsing threw.
     */
    public ResShippings Data=null;

    GetterInterface<ResShippings> GetterEvents=null;


    public ParserShippings(GetterInterface<ResShippings> Events)
    {
        GetterEvents=Events;

    }

    @Override
    protected ResShippings doInBackground(String... str_data) {

        ResShippings res;

        // Exceptions from ResShippings.init, or from a call without arguments, are caught and
        // turned into a null result.
        try {
             res=new ResShippings();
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
            // parseInt turns the published "100" into 100 before it reaches OnRecive.
            GetterEvents.OnRecive(Integer.parseInt(values[0]));
        }
        super.onProgressUpdate(values);
    }



    @Override
    protected void onPostExecute(ResShippings result) {

        Data=result;

        try {

            if(GetterEvents !=null)
            {
                if (Data != null) {

                    if (!Data.hasError())
                        GetterEvents.OnFinish(Data);
                    else
                    {
                        // An error response with status "login" is passed to OnLogin with its
                        // details. Any other error status becomes an ERROR_STATE ApiError carrying
                        // the response's error.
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
            // Runs when any callback throws, so OnError can be called after OnFinish has already
            // started.
            GetterEvents.OnError(Data==null?"DATA NULL":Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "ERROR PARS DATA"));
        }


    }
}
