/*
 * Holds three raw text values (an expiry date, an expiry value and a point total) and gives number
 * views of the last two. Each numeric getter takes the first substring matched by the shared
 * pattern in UserListFragment. It then tries Java's locale-free number syntax, and if that fails
 * it uses a locale chosen from WApplication.languageCode. Both getters return -1 when the text is
 * empty, nothing matches or neither parse succeeds, so -1 doubles as the failure marker.
 */
package gr.selmetix.common.model;

import app.ui.users.UserListFragment;

import app.text.StringUtils;

import gr.selmetix.common.WApplication;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FUP extends WModel {

    /**
     * Kept as the raw strings received; the getClear methods parse them again on every call and
     * never store the result.
     */
    private String ClosestExpiryDate;
    private String ClosestExpiryValue;
    private String TotalFUPPoints;

    /**
     * @return the numeric part of ClosestExpiryValue, or -1 when it is missing or cannot be parsed
     */
    public double getClearClosestExpiryValue() {

        // Failure marker, returned unchanged when the text is empty or the pattern finds no match.
        double value = -1.0;

        if (!StringUtils.isEmpty(ClosestExpiryValue))
        {
            Pattern pattern = UserListFragment.pattern;

            Matcher matcher = pattern.matcher(ClosestExpiryValue);

            // Only the first match is parsed; any later numbers in the text are ignored.
            if (matcher.find()) {
                try {
                    // Double.parseDouble accepts only a dot as decimal point and no grouping
                    // marks, so a match such as "12,5" throws and falls through to the locale
                    // parse.
                    value = Double.parseDouble(matcher.group());
                } catch (Exception e) {
                    try {
                        NumberFormat format = null;
                        // Language code "1" picks the Greek locale, where a comma is the decimal
                        // separator; any other code uses English, where a comma groups thousands.
                        if (WApplication.languageCode.equals("1")) {
                            format = NumberFormat.getInstance(new Locale("el"));
                        } else {
                            format = NumberFormat.getInstance(new Locale("en"));
                        }
                        // NumberFormat.parse reads the number at the start of the match, so with
                        // the Greek locale "12,5" gives 12.5.
                        value = format.parse(matcher.group()).doubleValue();
                    } catch (Exception e2) {
                        value = -1.0;
                    }
                }
            }
        }

        return value;
    }

    /**
     * @return the numeric part of TotalFUPPoints, or -1 when it is missing or cannot be parsed
     */
    public double getClearTotalFUPPoints() {

        double value = -1.0;

        // Same steps as getClearClosestExpiryValue, applied to TotalFUPPoints.
        if (!StringUtils.isEmpty(TotalFUPPoints))
        {
            Pattern pattern = UserListFragment.pattern;

            Matcher matcher = pattern.matcher(TotalFUPPoints);

            if (matcher.find()) {
                try {
                    value = Double.parseDouble(matcher.group());
                } catch (Exception e) {
                    try {
                        NumberFormat format = null;
                        if (WApplication.languageCode.equals("1")) {
                            format = NumberFormat.getInstance(new Locale("el"));
                        } else {
                            format = NumberFormat.getInstance(new Locale("en"));
                        }
                        value = format.parse(matcher.group()).doubleValue();
                    } catch (Exception e2) {
                        value = -1.0;
                    }
                }
            }
        }

        return value;
    }

    /**
     * @return the ClosestExpiryDate
     */
    public String getClosestExpiryDate() {
        return ClosestExpiryDate;
    }

    /**
     * @return the ClosestExpiryValue
     */
    public String getClosestExpiryValue() {
        return ClosestExpiryValue;
    }

    /**
     * @return the TotalFUPPoints
     */
    public String getTotalFUPPoints() {
        return TotalFUPPoints;
    }

    /**
     * @param ClosestExpiryDate the ClosestExpiryDate to set
     */
    public void setClosestExpiryDate(String ClosestExpiryDate) {
        this.ClosestExpiryDate = ClosestExpiryDate;
    }

    /**
     * @param ClosestExpiryValue the ClosestExpiryValue to set
     */
    public void setClosestExpiryValue(String ClosestExpiryValue) {
        this.ClosestExpiryValue = ClosestExpiryValue;
    }

    /**
     * @param TotalFUPPoints the TotalFUPPoints to set
     */
    public void setTotalFUPPoints(String TotalFUPPoints) {
        this.TotalFUPPoints = TotalFUPPoints;
    }
}
