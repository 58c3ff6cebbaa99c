/*
 * Groups a Max and a Min model with an operator and a user string, read from and written to one
 * JSON object. The nested objects are parsed and serialized by their own classes, so the key names
 * are split across three types. Here the key is lowercase "user", while Max and Min use "User".
 */
package com.ixlefen.interpayairtime.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Price {

    private Max Max;
    public void setMax(Max value) {
        this.Max = value;
    }
    public Max getMax() {
        return this.Max;
    }

    /// <summary>
    /// Min
    /// </summary>
    private Min Min;
    public void setMin(Min value) {
        this.Min = value;
    }
    public Min getMin() {
        return this.Min;
    }

    /// <summary>
    /// operator
    /// </summary>
    private String operator;
    public void setOperator(String operator) {
        this.operator = operator;
    }
    public String getOperator() {
        return this.operator;
    }

    /// <summary>
    /// user
    /// </summary>
    private String user;
    public void setUser(String user) {
        this.user = user;
    }
    public String getUser() {
        return this.user;
    }

    /// <summary>
    /// Constructor
    /// </summary>
    public Price(JSONObject json) {
        if (json == null) {
            return;
        }
        // A Max and a Min are always created when json is non-null, even if the key is missing,
        // because their constructors accept null and leave their fields null.
        this.Max = new Max(json.optJSONObject("Max"));
        this.Min = new Min(json.optJSONObject("Min"));
        this.operator = json.optString("operator");
        this.user = json.optString("user");
    }
    /// <summary>
    /// Convert this model to JSON
    /// </summary>
    /// <returns>JSON Object</returns>
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // This needs Max and Min to be non-null. The constructor ensures that only when it was
            // given non-null json, or when the setters supplied them.
            json.put("Max", this.Max.toJsonObject());
            json.put("Min", this.Min.toJsonObject());
            json.put("operator", this.operator);
            json.put("user", this.user);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
