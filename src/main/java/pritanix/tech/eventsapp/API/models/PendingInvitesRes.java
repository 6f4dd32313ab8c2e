/*
 * One pending invitation from the list that getPendingInvites returns, filled by Gson from the
 * keys type, eventname, startdate, starttime, admin and eventid.
 */
package pritanix.tech.eventsapp.API.models;

import com.google.gson.annotations.SerializedName;

/**
 * Start date and time stay two separate strings in whatever form the server sends, and nothing
 * here parses them. An absent key makes its getter return null.
 */
public class PendingInvitesRes {

    @SerializedName("type")
    private String type;

    @SerializedName("eventname")
    private String eventname;

    @SerializedName("startdate")
    private String startdate;

    @SerializedName("starttime")
    private String starttime;

    @SerializedName("admin")
    private String admin;

    @SerializedName("eventid")
    private String eventid;

    public String getAdmin() {
        return admin;
    }

    public String getEventID() {
        return eventid;
    }

    public String getEventName() {
        return eventname;
    }

    public String getStartDate() {
        return startdate;
    }

    public String getStartTime() {
        return starttime;
    }

    public String getType() {
        return type;
    }

}
