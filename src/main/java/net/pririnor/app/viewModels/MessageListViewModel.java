/*
 * Builds the message list from data.list, then appends a system message summary and a person
 * message summary as extra rows. Each summary is bound into a MessageModel held in a field, tagged
 * with msgType 1 for system or 2 for person, and marked new when its unread count is nonzero. The
 * resulting order is regular entries, then the system summary, then the person summary.
 */
package net.pririnor.app.viewModels;

import net.pririnor.app.models.MessageModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListViewModel extends ListViewModel<MessageModel> {

    public MessageModel personMessage = new MessageModel();
    public int personMessageIsNotReadCount;
    public MessageModel systemMessage = new MessageModel();
    public int sysMessageIsNotReadCount;

    @Override
    public void bind(JSONObject data) {
        super.bind(data);
        if (data != null) {
            JSONObject jdata = data.optJSONObject("data");
            if (jdata == null)
                return;
            try {
                // A non-array list or a non-object entry throws and skips both summaries.
                if (jdata.has("list")) {
                    JSONArray array = jdata.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        MessageModel model = new MessageModel();
                        model.bind(obj);
                        list.add(model);
                    }
                }
                // The unread count is read before the summary so that the new-message flag can
                // depend on it; optInt gives 0 when the key is absent.
                sysMessageIsNotReadCount = jdata.optInt("sysMessageIsNotReadCount");
                if (jdata.has("systemMessage")) {
                    JSONObject json = jdata.optJSONObject("systemMessage");
                    if (json != null) {
                        systemMessage.bind(json);
                        systemMessage.msgType = 1;
                        // isNewMsg is only raised to 1 here; with a count of 0 it keeps whatever
                        // bind set.
                        if (sysMessageIsNotReadCount != 0) {
                            systemMessage.isNewMsg = 1;
                        }
                        list.add(systemMessage);
                    }

                }

                // The person summary follows the same steps as the system one, with its own count
                // and msgType 2.
                personMessageIsNotReadCount = jdata.optInt("personMessageIsNotReadCount");
                if (jdata.has("personMessage")) {
                    JSONObject json = jdata.optJSONObject("personMessage");
                    if (json != null) {
                        personMessage.bind(json);
                        personMessage.msgType = 2;
                        if (personMessageIsNotReadCount != 0) {
                            personMessage.isNewMsg = 1;
                        }
                        list.add(personMessage);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
