/*
 * Gson target for the lone status value that several ApiInterface calls return.
 */
package pritanix.tech.eventsapp.API.models;

import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

}
