/*
 * Holds a top-up offer: amount limits and presets, display texts, terms, and two URL templates.
 * The setters fill the fields. getTopupPostURL and getScheduledTopupPostURL then build request
 * URLs by replacing '#' placeholders in their template with this object's msisdn, activationDate,
 * amounts and type. They also insert the caller's token and email, and for a one-off top-up the
 * chosen amount. Both builders read several fields at once, so all of those fields must be set
 * first.
 */
package gr.selmetix.common.model;

import java.util.ArrayList;

public class Response extends WModel {

    private String activationDate;
    private String disclaimer;
    private boolean fixed;
    private boolean hasScheduledTopup;
    private long highlightedAmount;
    private long maxAmount;
    private long minAmount;
    private String msisdn;
    private String personalizedMessage;
    /**
     * The getter hands out this same list, so changes callers make to it show up here.
     */
    private ArrayList<Long> predefinedAmounts;
    private String promoScheduledTopupText;
    private String promoTopupText;
    /**
     * Template read by getScheduledTopupPostURL; that method fills no #selectedAmount, so such a
     * placeholder would stay as literal text.
     */
    private String scheduledTopupPostURL;
    private String termsMessage;
    private String termsUrl;
    private String topupErrorMessage;
    /**
     * Template read by getTopupPostURL, which also fills #selectedAmount.
     */
    private String topupPostURL;
    private String transactionCode;
    private String type;

    public String getActivationDate() {
        return activationDate;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public long getHighlightedAmount() {
        return highlightedAmount;
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    public long getMinAmount() {
        return minAmount;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getPersonalizedMessage() {
        return personalizedMessage;
    }

    public ArrayList<Long> getPredefinedAmounts() {
        return predefinedAmounts;
    }

    public String getPromoScheduledTopupText() {
        return promoScheduledTopupText;
    }

    public String getPromoTopupText() {
        return promoTopupText;
    }

    /**
     * String.replace swaps every occurrence and throws NullPointerException on a null argument, so
     * the template, msisdn, activationDate, type, token and email must all be non-null. Amounts go
     * in as plain decimal text: with minAmount 5 and maxAmount 50, "min=#minTopUp&max=#maxTopUp"
     * becomes "min=5&max=50". #mobileApp always becomes the fixed text "Android".
     */
    public String getScheduledTopupPostURL(String token, String email) {
        return this.scheduledTopupPostURL.replace("#msisdn", msisdn).replace("#activationDate", activationDate)
                .replace("#token", token).replace("#minTopUp", Long.toString(minAmount))
                .replace("#maxTopUp", Long.toString(maxAmount)).replace("#email", email)
                .replace("#type", type).replace("#mobileApp", "Android");
    }

    public String getTermsMessage() {
        return termsMessage;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getTopupErrorMessage() {
        return topupErrorMessage;
    }

    /**
     * Works like getScheduledTopupPostURL but on the topupPostURL template, and also fills
     * #selectedAmount with the given text. For example, "amt=#selectedAmount" with "10" gives
     * "amt=10". The same non-null rule covers selectedAmount.
     */
    public String getTopupPostURL(String token, String email, String selectedAmount) {
        String str = this.topupPostURL;
        return str.replace("#msisdn", msisdn).replace("#activationDate", activationDate).replace("#token", token)
                .replace("#minTopUp", Long.toString(minAmount)).replace("#maxTopUp", Long.toString(maxAmount))
                .replace("#email", email).replace("#type", type).replace("#selectedAmount", selectedAmount)
                .replace("#mobileApp", "Android");
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the flag as set; it does not check that scheduledTopupPostURL is present.
     */
    public boolean hasScheduledTopup() {
        return hasScheduledTopup;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setHasScheduledTopup(boolean hasScheduledTopup) {
        this.hasScheduledTopup = hasScheduledTopup;
    }

    public void setHighlightedAmount(long highlightedAmount) {
        this.highlightedAmount = highlightedAmount;
    }

    public void setMaxAmount(long maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setPredefinedAmounts(ArrayList<Long> predefinedAmounts) {
        this.predefinedAmounts = predefinedAmounts;
    }

    public void setPromoScheduledTopupText(String promoScheduledTopupText) {
        this.promoScheduledTopupText = promoScheduledTopupText;
    }

    public void setPromoTopupText(String promoTopupText) {
        this.promoTopupText = promoTopupText;
    }

    public void setScheduledTopupPostURL(String scheduledTopupPostURL) {
        this.scheduledTopupPostURL = scheduledTopupPostURL;
    }

    public void setTermsMessage(String termsMessage) {
        this.termsMessage = termsMessage;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public void setTopupErrorMessage(String topupErrorMessage) {
        this.topupErrorMessage = topupErrorMessage;
    }

    public void setTopupPostURL(String topupPostURL) {
        this.topupPostURL = topupPostURL;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setType(String type) {
        this.type = type;
    }
}
