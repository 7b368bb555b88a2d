/*
 * Carries two Gson-mapped fields: a terms link and whether to show the email input field.
 */
package gr.selmetix.common.model;

import com.google.gson.annotations.SerializedName;

public class OtpLogin extends WModel {
    @SerializedName("acceptTermsLink")
    public String acceptTermsLink;
    @SerializedName("displayEmailInputField")
    public boolean displayEmailInputField;

}
