/*
 * Holds one product parsed from a JSON object: id, name and price type as strings, plus a nested
 * price and product type, each built by its own class from the matching sub-object. toJsonObject
 * writes the same five keys back and hands the two nested ones to their own toJsonObject.
 */
package com.ixlefen.interpayairtime.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOprProduct {

    /// <summary>
    /// id
    /// </summary>
    private String id;
    public String getId() {
        return this.id;
    }

    /// <summary>
    /// name
    /// </summary>
    private String name;
    public String getName() {
        return this.name;
    }

    /// <summary>
    /// priceType: "range" or a fixed price
    /// </summary>
    private String priceType;
    public String getPriceType() {
        return this.priceType;
    }

    /// <summary>
    /// price
    /// </summary>
    private Price price;
    public Price getPrice() {
        return this.price;
    }

    /// <summary>
    /// productType
    /// </summary>
    private ProductType productType;
    public ProductType getProductType() {
        return this.productType;
    }

    /// <summary>
    /// Constructor
    /// </summary>
    public GetOprProduct(JSONObject json) {
        // A null object leaves every field null; otherwise optString turns a missing key into an
        // empty string, and a missing nested object reaches Price or ProductType as null.
        if (json == null) {
            return;
        }
        this.id = json.optString("id");
        this.name = json.optString("name");
        this.priceType = json.optString("priceType");
        // In the tests a range product's price has Min and Max entries, while a fixed one has a
        // single user price.
        this.price = new Price(json.optJSONObject("price"));
        this.productType = new ProductType(json.optJSONObject("productType"));
    }
    /// <summary>
    /// Convert this model to JSON
    /// </summary>
    /// <returns>JSON Object</returns>
    public JSONObject toJsonObject() {
        // A JSONException is printed and swallowed, so the object returns with whatever keys were
        // put before it; a null string field leaves its key out.
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("priceType", this.priceType);
            json.put("price", this.price.toJsonObject());
            json.put("productType", this.productType.toJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
