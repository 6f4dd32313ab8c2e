/*
 * A plain mutable holder for one event's fields. Every field is kept as a string with its own
 * getter and setter, and there is no validation or conversion, so values such as budget,
 * attendance, date and time stay in whatever text form the setter received.
 */
package pritanix.tech.eventsapp.Old;

/**
 * One event row of the dashboard lists.
 */
public class customEventPojo {

    private String title;
    private String attendance;
    private String address;
    private String description;
    /**
     * Date and time are kept as separate strings, and nothing here parses or combines them.
     */
    private String date;
    private String shopping;
    private String tasks;
    private String eventid;
    private String type;
    /**
     * The admin value is stored and returned as given; nothing in this class compares it with the
     * logged-in user.
     */
    private String admin;
    private String time;
    /**
     * The budget is text, so callers have to parse it themselves before doing any arithmetic with
     * it.
     */
    private String budget;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getShopping() {
        return shopping;
    }

    public void setShopping(String shopping) {
        this.shopping = shopping;
    }

    public String getTasks() {
        return tasks;
    }

    public void setTasks(String tasks) {
        this.tasks = tasks;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }
}
