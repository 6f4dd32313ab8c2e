/*
 * Declares the server's endpoints for Retrofit, which can build a working implementation from this
 * interface. Every method is a GET to a PHP script under the base URL. Each String parameter
 * becomes a URL query pair named by its @Query annotation, e.g. getName("7") requests
 * getname.php?id=7. Each method returns a Call that sends nothing until it is executed or
 * enqueued. Gson then turns the JSON body into the named model, or into a list of models for the
 * four list endpoints.
 */
package pritanix.tech.eventsapp.API.services;

import pritanix.tech.eventsapp.API.models.AddInviteeRes;
import pritanix.tech.eventsapp.API.models.InviteesRes;
import pritanix.tech.eventsapp.API.models.NameRes;
import pritanix.tech.eventsapp.API.models.NotificationRes;
import pritanix.tech.eventsapp.API.models.PendingInvitesRes;
import pritanix.tech.eventsapp.API.models.Response;
import pritanix.tech.eventsapp.API.models.SearchUserRes;
import pritanix.tech.eventsapp.API.models.TeamMemberRes;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("getname.php")
    Call<NameRes> getName(@Query("id") String id);

    @GET("updatetoken.php")
    Call<Response> updateFirebaseToken(@Query("token") String token, @Query("number") String number);

    /**
     * The member's answer goes in the response parameter as plain text, and eventid and memberid
     * name which invitation it answers.
     */
    @GET("updateinvite.php")
    Call<Response> updateInvite(@Query("eventid") String eventid, @Query("memberid") String memberid, @Query("response") String response);

    @GET("deletecategory.php")
    Call<Response> deleteCategory(@Query("eventid") String eventid, @Query("title") String title);

    @GET("deleteevent.php")
    Call<Response> deleteEvent(@Query("eventid") String eventid, @Query("userid") String userid);

    /**
     * Takes the same eight values as addEvent but is keyed by eventid instead of userid. All
     * values, long description text included, travel URL-encoded in the query string.
     */
    @GET("updateevent.php")
    Call<Response> updateEvent(@Query("eventid") String eventid, @Query("eventname") String eventname, @Query("description") String description, @Query("address") String address, @Query("startdate") String startdate, @Query("enddate") String enddate, @Query("budget") String budget, @Query("type") String type);

    @GET("addevent.php")
    Call<Response> addEvent(@Query("userid") String userid, @Query("eventname") String eventname, @Query("description") String description, @Query("address") String address, @Query("startdate") String startdate, @Query("enddate") String enddate, @Query("budget") String budget, @Query("type") String type);

    @GET("checkinvites.php")
    Call<List<PendingInvitesRes>> getPendingInvites(@Query("memberid") String memberid);

    @GET("addteammember.php")
    Call<Response> addTeamMember(@Query("eventid") String eventid, @Query("number") String number);

    @GET("fetchteammembers.php")
    Call<List<TeamMemberRes>> fetchTeamMembers(@Query("eventid") String eventid);

    /**
     * All invitees travel packed into the single array parameter, whose format the caller and
     * server share. The reply parses as a list of AddInviteeRes.
     */
    @GET("addinvitee.php")
    Call<List<AddInviteeRes>> addInvitee(@Query("eventid") String eventid, @Query("array") String array);

    /**
     * Gson maps each element of the returned array onto an InviteesRes by key.
     */
    @GET("fetchinviteesv2.php")
    Call<List<InviteesRes>> fetchInvitees(@Query("eventid") String eventid);

    @GET("notificationtoone.php")
    Call<NotificationRes> sendPushNotification(@Query("userid") String userid, @Query("title") String title, @Query("body") String body);

    /**
     * Looks up a user by the number parameter and returns the result as SearchUserRes.
     */
    @GET("searchuser.php")
    Call<SearchUserRes> searchUser(@Query("number") String number);

}
