/*
 * Plain holder for one hospital name and its id, both kept as strings.
 */
package doctorapp.com.intellobots.doctorapp.ModelData;

/**
 * An empanelled hospital of the chosen city, with its serial number.
 */
public class GetSubHospitalList {
    /**
     * Both stay null until set; the getters return them unchanged.
     */
    private String hospitalName, hospitalIds;

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalIds() {
        return hospitalIds;
    }

    public void setHospitalIds(String hospitalIds) {
        this.hospitalIds = hospitalIds;
    }
}
