package pritanix.tech.eventsapp.Old;

/**
 * One task row: the date holds the task's description and the admin the person it is assigned to.
 */
public class customTaskPOJO {

    private String title;
    private String date;
    private String admin;
    private String completed;
    private String id;

    public String getTaskTitle() {
        return title;
    }

    public void setTaskTitle(String title) {
        this.title = title;
    }

    public String getTaskDate() {
        return date;
    }

    public void setTaskDate(String date) {
        this.date = date;
    }

    public String getTaskAdmin() {
        return admin;
    }

    public void setTaskAdmin(String admin) {
        this.admin = admin;
    }

    public String getTaskcompleted() {
        return completed;
    }

    public void setTaskcompleted(String completed) {
        this.completed = completed;
    }

    public void setTaskId(String id) {
        this.id = id;
    }
}
