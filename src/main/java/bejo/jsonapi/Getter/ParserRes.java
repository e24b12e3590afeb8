/*
 * Parses a JSON string into a plain ResResponse, which carries only what it inherits from
 * Response. The outcome goes through GetterInterface callbacks: OnRecive first, then one of
 * OnFinish, OnLogin or OnError after the background work ends.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResResponse;

public class ParserRes extends  AsyncTask<String, String, ResResponse>
{

    /**
     * Filled in onPostExecute with the parsed response, or null when init threw.
     */
    public ResResponse Data=null;

    GetterInterface<ResResponse> GetterEvents=null;


    public ParserRes(GetterInterface<ResResponse> Events)
    {
        GetterEvents=Events;

    }

    @Override
    protected ResResponse doInBackground(String... str_data) {

        ResResponse res;

        try {
             res=new ResResponse();
             // Only str_data[0] is read; extra arguments are ignored.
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
            // The only value published is "100", so OnRecive always receives 100.
            GetterEvents.OnRecive(Integer.parseInt(values[0]));
        }
        super.onProgressUpdate(values);
    }



    @Override
    protected void onPostExecute(ResResponse result) {

        Data=result;

        try {

            if(GetterEvents !=null)
            {
                if (Data != null) {

                    // Without an error the response goes straight to OnFinish. With an error, its
                    // status decides between login handling and a state error.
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
            // Exceptions thrown by callbacks end up here and are reported as a parsing error.
            GetterEvents.OnError(Data==null?"DATA NULL":Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "ERROR PARS DATA"));
        }


    }
}
