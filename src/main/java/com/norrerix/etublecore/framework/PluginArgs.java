package com.norrerix.etublecore.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over a JSONObject. get and put swallow JSON errors instead of throwing.
 */
public class PluginArgs {

    private JSONObject args;

    public PluginArgs(JSONObject args) {
        super();
        this.args = args;
    }

    /**
     * Returns the value mapped by name if it exists.
     */
    public Object get(String name) {

        // Returns null both for an absent key and when the lookup fails.
        Object obj = null;
        try {
            if (this.args.has(name)) obj = this.args.get(name);
        } catch (Exception e) {
        }

        return obj;
    }

    public JSONObject getArgs() {
        return this.args;
    }

    /**
     * Maps name to value, ignoring JSON errors.
     */
    public void put(String name, Object value) {

        try {
            this.args.put(name, value);
        } catch (JSONException e) {
        }
    }

    /**
     * Returns a serialized string version of this object.
     */
    @Override
    public String toString() {

        StringBuilder res = new StringBuilder();
        // A null wrapped object serializes to an empty string.
        if (this.args != null) {
            res.append(this.args);
        }

        return res.toString();
    }
}
