/*
 * Gson model of a response carrying one JSON "name" string.
 */
package pritanix.tech.eventsapp.API.models;

import com.google.gson.annotations.SerializedName;

public class NameRes {

    @SerializedName("name")
    private String name;

    public String getName() {  return name; }

}
