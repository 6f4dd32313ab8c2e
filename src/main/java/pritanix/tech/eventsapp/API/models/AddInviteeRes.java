/*
 * Gson model of a response from which only the JSON "id" string is read.
 */
package pritanix.tech.eventsapp.API.models;

import com.google.gson.annotations.SerializedName;

public class AddInviteeRes {

    @SerializedName("id")
    private String id;

    public String getId() {  return id; }

}
