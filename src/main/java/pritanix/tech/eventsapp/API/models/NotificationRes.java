/*
 * Gson target for the reply of sendPushNotification, binding four keys to String fields, so
 * numbers in the reply reach callers as text. Each getter name drops its key's _id or _ids suffix.
 */
package pritanix.tech.eventsapp.API.models;

import com.google.gson.annotations.SerializedName;

public class NotificationRes {

    @SerializedName("multicast_id")
    private String multicast_id;

    @SerializedName("success")
    private String success;

    @SerializedName("failure")
    private String failure;

    @SerializedName("canonical_ids")
    private String canonical_ids;

    public String getMulticast() {
        return multicast_id;
    }

    public String getSuccess() {
        return success;
    }

    public String getFailure() {
        return failure;
    }

    public String getCanonical() {
        return canonical_ids;
    }

}
