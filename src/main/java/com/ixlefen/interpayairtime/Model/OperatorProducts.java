/*
 * Maps one JSON response holding country and operator identifiers, a flag and a logo value, a
 * status code and message, and a nested list of products. The constructor reads every scalar key
 * and turns the "Get_Opr_Products" array into a GetOprProduct array. toJsonObject writes the same
 * keys back, delegating each product to its own toJsonObject.
 */
package com.ixlefen.interpayairtime.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorProducts {


    /// <summary>
    /// Country_id
    /// </summary>
    private String country_id;
    public void setCountry_id(String Country_id) {
        this.country_id = Country_id;
    }
    public String getCountry_id() {
        return this.country_id;
    }
    /// <summary>
    /// Operator_id
    /// </summary>
    private String operator_id;
    public void setOperator_id(String Operator_id) {
        this.operator_id = Operator_id;
    }
    public String getOperator_id() {
        return this.operator_id;
    }

    /// <summary>
    /// Country_Flag
    /// </summary>
    private String Country_Flag;
    public void setCountry_Flag(String Country_Flag) {
        this.Country_Flag = Country_Flag;
    }
    public String getCountry_Flag() {
        return this.Country_Flag;
    }

    /// <summary>
    /// Get_Opr_Products
    /// </summary>
    private GetOprProduct[] Get_Opr_Products;

    public GetOprProduct[] getGet_Opr_Products() {
        return this.Get_Opr_Products;
    }

    public void setGet_Opr_Products(GetOprProduct[] value) {
        this.Get_Opr_Products = value;
    }

    /// <summary>
    /// operator_logo
    /// </summary>
    private String operator_logo;
    /**
     * The lowercase accessor names (setoperator_logo, getstatus_code and so on) are the names
     * other code must call.
     */
    public void setoperator_logo(String operator_logo) {
        this.operator_logo = operator_logo;
    }
    public String getoperator_logo() {
        return this.operator_logo;
    }

    /// <summary>
    /// status_code
    /// </summary>
    private int status_code;
    public void setstatus_code(int status_code) {
        this.status_code = status_code;
    }
    public int getstatus_code() {
        return this.status_code;
    }

    /// <summary>
    /// status_message
    /// </summary>
    private String status_message;
    public void setstatus_message(String status_message) {
        this.status_message = status_message;
    }
    public String getstatus_message() {
        return this.status_message;
    }

    /// <summary>
    /// Constructor
    /// </summary>

    public OperatorProducts(JSONObject json) {
        // With null json every field keeps its Java default: null strings and array, status_code
        // 0.
        if (json == null) {
            return;
        }
        this.Country_Flag = json.optString("Country_Flag");
        this.operator_logo = json.optString("operator_logo");
        // optInt returns 0 when the key is absent or not numeric, so 0 cannot be told apart from a
        // missing status.
        this.status_code = json.optInt("status_code");
        this.status_message = json.optString("status_message");
        this.country_id = json.optString("country_id");
        this.operator_id = json.optString("operator_id");
        // If the key is absent or is not an array, Get_Opr_Products stays null rather than
        // becoming an empty array.
        JSONArray list = json.optJSONArray("Get_Opr_Products");
        if (list != null) {
            ArrayList<GetOprProduct> models = new ArrayList<GetOprProduct>();
            for (int i = 0; i < list.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed to the GetOprProduct constructor as is.
                JSONObject result = list.optJSONObject(i);
                GetOprProduct model = new GetOprProduct(result);
                models.add(model);
            }
            // An empty JSON array gives a zero-length array here, not null.
            this.Get_Opr_Products = models.toArray(new GetOprProduct[0]);
        }
    }
    /// <summary>
    /// Convert this model to JSON
    /// </summary>
    /// <returns>JSON Object</returns>
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("Country_Flag", this.Country_Flag);
            json.put("operator_logo", this.operator_logo);
            json.put("status_code", this.status_code);
            json.put("status_message", this.status_message);
            json.put("country_id", this.country_id);
            json.put("operator_id", this.operator_id);
            // The array is written only when it has at least one product. An input with
            // "Get_Opr_Products": [] yields a zero-length array, drops the key on output, and
            // becomes null when that output is parsed again.
            if (this.Get_Opr_Products != null && this.Get_Opr_Products.length > 0) {
                JSONArray array = new JSONArray();
                for (GetOprProduct obj: this.Get_Opr_Products) {
                    array.put(obj.toJsonObject());
                }
                json.put("Get_Opr_Products", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
