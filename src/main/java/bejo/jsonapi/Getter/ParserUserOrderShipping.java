/*
 * Turns a JSON string into a ResUserOrderShipping in the background and hands it to a
 * GetterInterface on the UI thread. One progress update of 100 is sent before onPostExecute saves
 * the result in Data. It then calls OnFinish for a clean response, OnLogin for a "login" status
 * and OnError otherwise.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResUserOrderShipping;

public class ParserUserOrderShipping extends  AsyncTask<String, String, ResUserOrderShipping>
{

    /**
     * The result most recently delivered to onPostExecute; null when parsing failed.
     */
    public ResUserOrderShipping Data=null;

    GetterInterface<ResUserOrderShipping> GetterEvents=null;


    public ParserUserOrderShipping(GetterInterface<ResUserOrderShipping> Events)
    {
        GetterEvents=Events;

    }

    @Override
    protected ResUserOrderShipping doInBackground(String... str_data) {

        ResUserOrderShipping res;

        // Catching every exception here means a bad string never crashes the task; it only yields
        // null.
        try {
             res=new ResUserOrderShipping();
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
            // values holds the strings given to publishProgress, here just "100".
            GetterEvents.OnRecive(Integer.parseInt(values[0]));
        }
        super.onProgressUpdate(values);
    }



    @Override
    protected void onPostExecute(ResUserOrderShipping result) {

        Data=result;

        try {

            if(GetterEvents !=null)
            {
                if (Data != null) {

                    if (!Data.hasError())
                        GetterEvents.OnFinish(Data);
                    else
                    {
                        // Only the exact status "login" selects OnLogin; every other error status
                        // goes to OnError as ERROR_STATE.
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
            // Also covers exceptions from the callbacks themselves; the raw text passed is "DATA
            // NULL" when Data is null.
            GetterEvents.OnError(Data==null?"DATA NULL":Data.StrJSON(), new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA, "ERROR PARS DATA"));
        }


    }
}
