/*
 * Holds one invitee row from fetchInvitees, with Gson copying each JSON value into the field whose
 * SerializedName matches its key.
 */
package pritanix.tech.eventsapp.API.models;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, so any numeric value arrives as text for the caller to parse, and a key
 * missing from the JSON leaves its field null.
 */
public class InviteesRes {

    @SerializedName("id")
    private String id;

    @SerializedName("male")
    private String male;

    @SerializedName("female")
    private String female;

    @SerializedName("kids")
    private String kids;

    @SerializedName("name")
    private String name;

    @SerializedName("number")
    private String number;

    @SerializedName("going")
    private String going;

    @SerializedName("plus")
    private String plus;

    @SerializedName("plus_allowed")
    private String plus_allowed;

    public String getID() {
        return id;
    }

    public String getMale() {
        return male;
    }

    public String getFemale() {
        return female;
    }

    public String getKids() {
        return kids;
    }

    public String getName() { return name; }

    public String getNumber() { return number; }

    public String getGoing() { return going; }

    public String getPlus() { return plus; }

    public String getPlusAllowed() { return plus_allowed; }

}
