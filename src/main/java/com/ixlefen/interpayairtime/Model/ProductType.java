/*
 * Wraps the single name of a product type, read from and written back to a JSON object under the
 * key "name".
 */
package com.ixlefen.interpayairtime.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductType {

    /// <summary>
    /// name
    /// </summary>
    private String name;
    public String getName() {
        return this.name;
    }

    /// <summary>
    /// Constructor
    /// </summary>
    public ProductType(JSONObject json) {
        // A null object leaves name null, and toJsonObject then writes an empty object; a present
        // object without the key gives an empty string.
        if (json == null) {
            return;
        }
        this.name = json.optString("name");
    }
    /// <summary>
    /// Convert this model to JSON
    /// </summary>
    /// <returns>JSON Object</returns>
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", this.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
