/*
 * Parses a JSON string into a single ResPost off the main thread and reports progress 100 through
 * OnRecive. onPostExecute then keeps the result in Data and sends it to OnFinish, OnLogin or
 * OnError.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResPost;

public class ParserPost extends  AsyncTask<String, String, ResPost>
{

    /**
     * Set from the task result in onPostExecute; null before then, or when parsing threw.
     */
    public ResPost Data=null;

    GetterInterface<ResPost> GetterEvents=null;


    public ParserPost(GetterInterface<ResPost> Events)
    {
        GetterEvents=Events;

    }

    @Override
    protected ResPost doInBackground(String... str_data) {

        ResPost res;

        // A failure in init, or a missing argument, is swallowed and returned as null.
        // onPostExecute reports that null as a parsing error tagged "2".
        try {
             res=new ResPost();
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
    protected void onPostExecute(ResPost result) {

        Data=result;

        try {

            if(GetterEvents !=null)
            {
                if (Data != null) {

                    if (!Data.hasError())
                        GetterEvents.OnFinish(Data);
                    else
                    {
                        // Status "login" on an error response is routed to OnLogin with its
                        // details instead of OnError.
                        if(Data.status.equals("login")) {
                            GetterEvents.OnLogin(Data.details);
                        }
                        else
                        GetterEvents.OnError(Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_STATE, Data.error));
                    }
                }
                else
                    GetterEvents.OnError(null, new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "ERROR PARS DATA 2"));
            }
        }
        catch(Exception e)
        {
            // This message appends the caught exception's toString, so a throwing callback or
            // status check shows its cause next to the raw text.
            GetterEvents.OnError(Data==null?"DATA NULL":Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "ERROR PARS DATA 1 \n"+e.toString()));
        }


    }
}
