/*
 * Mirrors a JSON object with an operator and a User string: the constructor reads both keys and
 * toJsonObject writes them back under the same names. Max is the nested object read by Price from
 * its "Max" key.
 */
package com.ixlefen.interpayairtime.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Max {

    private String operator;
    public void setOperator(String operator) {
        this.operator = operator;
    }
    public String getOperator() {
        return this.operator;
    }

    /// <summary>
    /// User
    /// </summary>
    private String User;
    public void setUser(String User) {
        this.User = User;
    }
    public String getUser() {
        return this.User;
    }

    /// <summary>
    /// Constructor
    /// </summary>
    public Max(JSONObject json) {
        if (json == null) {
            return;
        }
        // optString gives an empty string for a missing key, so fields stay null only when json
        // itself is null.
        this.operator = json.optString("operator");
        this.User = json.optString("User");
    }
    /// <summary>
    /// Convert this model to JSON
    /// </summary>
    /// <returns>JSON Object</returns>
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value leaves the key out, so a model built from null json serializes
            // to an empty object.
            json.put("operator", this.operator);
            json.put("User", this.User);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
