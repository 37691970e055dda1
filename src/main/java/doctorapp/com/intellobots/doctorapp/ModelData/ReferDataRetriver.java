/*
 * Plain holder for a display name and a polyclinic id, both strings.
 */
package doctorapp.com.intellobots.doctorapp.ModelData;

/**
 * A city, or a polyclinic with its id, in the referral dialog's location spinner.
 */
public class ReferDataRetriver {
    /**
     * Unset fields are null; the getters do no conversion.
     */
    private String hospitalNAme, pk_intpolyclinicid;

    public String getHospitalNAme() {
        return hospitalNAme;
    }

    public void setHospitalNAme(String hospitalNAme) {
        this.hospitalNAme = hospitalNAme;
    }

    public String getPk_intpolyclinicid() {
        return pk_intpolyclinicid;
    }

    public void setPk_intpolyclinicid(String pk_intpolyclinicid) {
        this.pk_intpolyclinicid = pk_intpolyclinicid;
    }
}
