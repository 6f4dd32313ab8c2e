/*
 * Gson model of one team member read from JSON: the name, number and accepted fields, each kept as
 * a string and exposed only through getters.
 */
package pritanix.tech.eventsapp.API.models;

import com.google.gson.annotations.SerializedName;

public class TeamMemberRes {

    @SerializedName("name")
    private String name;

    @SerializedName("number")
    private String number;

    /**
     * Held as the raw JSON string rather than a boolean, so any comparison has to be done on its
     * text.
     */
    @SerializedName("accepted")
    private String accepted;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getAccepted() {
        return accepted;
    }

}
