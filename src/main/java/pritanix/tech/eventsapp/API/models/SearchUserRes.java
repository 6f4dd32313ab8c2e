/*
 * Gson binds the searchUser reply's id and status keys, and either is null when its key is absent.
 */
package pritanix.tech.eventsapp.API.models;

import com.google.gson.annotations.SerializedName;

public class SearchUserRes {

    @SerializedName("id")
    private String id;

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public String getId() {  return id; }

}
