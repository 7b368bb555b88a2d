package gr.selmetix.common.model;

/**
 * Holds user profile values as plain strings; each getter returns its field unchanged, or null
 * while unset.
 */
public class UserDetails extends WModel {

    private String Birthyear;
    private String Email;
    private String Sex;
    private String Username;
    private String msisdn;
    /**
     * Stores the one-time password as given; nothing here checks it or clears it.
     */
    private String otp;

    /**
     * @return the Birthyear
     */
    public String getBirthyear() {
        return Birthyear;
    }

    /**
     * @return the Email
     */
    public String getEmail() {
        return Email;
    }

    /**
     * @return the msisdn
     */
    public String getMsisdn() {
        return msisdn;
    }

    public String getOtp() {
        return otp;
    }

    /**
     * @return the Sex
     */
    public String getSex() {
        return Sex;
    }

    /**
     * @return the Username
     */
    public String getUsername() {
        return Username;
    }

    /**
     * @param Birthyear the Birthyear to set
     */
    public void setBirthyear(String Birthyear) {
        this.Birthyear = Birthyear;
    }

    /**
     * @param Email the Email to set
     */
    public void setEmail(String Email) {
        this.Email = Email;
    }

    /**
     * @param msisdn the msisdn to set
     */
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * @param Sex the Sex to set
     */
    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    /**
     * @param Username the Username to set
     */
    public void setUsername(String Username) {
        this.Username = Username;
    }
}
