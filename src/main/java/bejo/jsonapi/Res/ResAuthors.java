/*
 * Reads a response whose "authors" array becomes a list of Author objects, once the base Response
 * finds no error. The raw text is kept in StrJSON when built from a string.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Author;
import bejo.jsonapi.JConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResAuthors extends Response
{
    public List<Author> authors;


    public ResAuthors()
    {

    }

    public ResAuthors(String strJSON)
    {
        init(strJSON);
    }

    public ResAuthors(JSONObject jo)
    {
        init(jo);
    }
    public void init(String strJSON)
    {
        StrJSON=strJSON;
        init(JConfig.GetJsonObject(strJSON));

    }

    @Override
    public void init(JSONObject jo)
    {
        super.init(jo);
        // An error response skips the list, leaving authors null.
        if(!hasError())
        {

             authors=getListAuthors(JConfig.GetJsonArray(jo,"authors"));



        }
    }

    private List<Author> getListAuthors(JSONArray ja)
    {
        List<Author> L;
        // Null array gives a null list. Elements that GetJsonObject returns as null are skipped,
        // so the list can be shorter than the array.
        if(ja==null)
            L=null;
        else
        {
            L= new ArrayList<Author>();

            JSONObject jo;
            for(int i=0;i<ja.length();i++)
            {
                jo=JConfig.GetJsonObject(ja,i);
                if(jo!=null)
                    L.add(new Author(jo));
            }
        }

        return L;

    }
}
