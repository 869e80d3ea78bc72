/*
 * Binds a response whose data is either an object of advert lists or a plain value stored as
 * jxw_url. In the object case, myAdverts and myGames entries both go into myAdverts, and adverts
 * and games entries both go into adverts. They are read in that key order, so each list holds its
 * first source followed by its second.
 */
package net.pririnor.app.viewModels;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.models.JXWAdvert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JXWAdvertViewModel extends ViewModelBase {

    public List<JXWAdvert> adverts = new ArrayList<>();
    public List<JXWAdvert> myAdverts = new ArrayList<>();
    public String jxw_url = "";

    @Override
    public void bind(JSONObject jobj) {
        super.bind(jobj);
        try {
            // get throws when data is missing; the exception is caught and every field is left
            // unchanged.
            Object data = jobj.get("data");
            if (data instanceof JSONObject) {
                JSONObject jdata = jobj.getJSONObject("data");
                if (jdata == null)
                    return;
                // Each key is optional. A present key that is not an array, or an entry that is
                // not an object, throws and stops the keys after it.
                if (jdata.has("myAdverts")) {
                    JSONArray array = jdata.getJSONArray("myAdverts");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        JXWAdvert model = new JXWAdvert();
                        model.bind(obj);
                        myAdverts.add(model);
                    }
                }
                if (jdata.has("myGames")) {
                    JSONArray array = jdata.getJSONArray("myGames");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        JXWAdvert model = new JXWAdvert();
                        model.bind(obj);
                        myAdverts.add(model);
                    }
                }
                if (jdata.has("adverts")) {
                    JSONArray array = jdata.getJSONArray("adverts");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        JXWAdvert model = new JXWAdvert();
                        model.bind(obj);
                        adverts.add(model);
                    }
                }
                if (jdata.has("games")) {
                    JSONArray array = jdata.getJSONArray("games");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        JXWAdvert model = new JXWAdvert();
                        model.bind(obj);
                        adverts.add(model);
                    }
                }
            } else {
                // Any data value that is not an object lands here and is read as text with
                // getString.
                jxw_url = jobj.getString("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
