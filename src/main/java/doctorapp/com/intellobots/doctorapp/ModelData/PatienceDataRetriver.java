/*
 * Plain holder for one appointment's text fields, filled one setter at a time by the list screen
 * from one JSON element.
 */
package doctorapp.com.intellobots.doctorapp.ModelData;

/**
 * One appointment of the doctor's list.
 */
public class PatienceDataRetriver {
    /**
     * Filled from the reply keys appointmentid, firstname, middlename, lastname, date, time and
     * status. Every value stays a string, so date and time keep the server's formatting; an unset
     * field is null.
     */
    private String ids, name, middleName, lastNAme, date, time, mStatusOne;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastNAme() {
        return lastNAme;
    }

    public void setLastNAme(String lastNAme) {
        this.lastNAme = lastNAme;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getmStatusOne() {
        return mStatusOne;
    }

    public void setmStatusOne(String mStatusOne) {
        this.mStatusOne = mStatusOne;
    }
}
