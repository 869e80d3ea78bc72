/*
 * Here data is an array rather than an object. Each element is bound into a new TaskModel that is
 * appended to mTaskModels.
 */
package net.pririnor.app.viewModels;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.models.TaskModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's open tasks; data is an array of tasks.
 */
public class TaskListViewModel extends ViewModelBase {
    public List<TaskModel> mTaskModels = new ArrayList<>();

    @Override
    public void bind(JSONObject root) {
        super.bind(root);
        // optJSONArray gives null when data is an object, number or absent, so nothing is added.
        JSONArray array = root == null ? null : root.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            TaskModel model = new TaskModel();
            model.bind(array.optJSONObject(i));
            mTaskModels.add(model);
        }
    }
}
