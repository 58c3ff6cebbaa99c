/*
 * Holds a user's first and last name, USSD entity code, entity id and PIN, all as strings, and
 * exposes them only through getters.
 */
package com.ixlefen.interpayairtime.Model;

public class HTUser {

    /// <summary>
    /// first_name
    /// </summary>
    private String first_name;
    public String getFirst_name() {
        return this.first_name;
    }

    /// <summary>
    /// last_name
    /// </summary>
    private String last_name;
    public String getLast_name() {
        return this.last_name;
    }

    /// <summary>
    /// ussd_entity_code
    /// </summary>
    private String ussd_entity_code;
    public String getUssd_entity_code() {
        return this.ussd_entity_code;
    }

    /// <summary>
    /// ussdEntityId
    /// </summary>
    private String ussdEntityId;
    /**
     * The id is a string; the tests read it back as "7".
     */
    public String getUssdEntityId() {
        return this.ussdEntityId;
    }

    /// <summary>
    /// Pin
    /// </summary>
    private String Pin;
    public String getPin() {
        return this.Pin;
    }

}
