/*
 * Base for JSON-backed models: each subclass copies the fields it needs from a JSONObject in bind.
 */
package net.pririnor.app.models;

import org.json.JSONObject;

public abstract class ModelBase {
    public abstract void bind(JSONObject obj);
}
