/*
 * Holds project-level fields, and exposes only the virtual currency name, which
 * Utils.getVirtualCurrencyName returns. toString prints every field and nests the components map
 * and the Eula through their own toString.
 */
package com.privonor.android.sdk.data.localization;

import java.util.Map;

class Project {

    private long id;
    private long merchantId;
    private boolean isDiscrete;
    private String name;
    private String logo;
    private String nameEn;
    private String virtualCurrencyName;
    private String virtualCurrencyImage;
    private String projectUrl;
    private String returnUrl;
    private String customSupportUrl;
    /**
     * Kept as a String rather than a boolean, so toString prints it quoted.
     */
    private String canRepeatPayment;
    private String paymentType;
    /**
     * This field is printed under the label isPurchaseInPrivonorNumber even though it is a String.
     */
    private String purchaseInPrivonorNumber;
    /**
     * Printed through the Map's own toString, with entries shown in the map's iteration order.
     */
    private Map<String, Object> components;
    /**
     * Printed through Eula.toString, or as null when unset.
     */
    private Eula eula;

    public String getVirtualCurrencyName() {
        return virtualCurrencyName;
    }

    @Override
    public String toString() {
        // String concatenation turns a null reference into the text "null", so an unset name
        // prints as name='null' instead of throwing.
        return "XProject{" +
                "id=" + id +
                ", merchantId=" + merchantId +
                ", isDiscrete=" + isDiscrete +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", virtualCurrencyName='" + virtualCurrencyName + '\'' +
                ", virtualCurrencyImage='" + virtualCurrencyImage + '\'' +
                ", projectUrl='" + projectUrl + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                ", customSupportUrl='" + customSupportUrl + '\'' +
                ", canRepeatPayment='" + canRepeatPayment + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", isPurchaseInPrivonorNumber='" + purchaseInPrivonorNumber + '\'' +
                ", components=" + components +
                ", eula=" + eula +
                '}';
    }
}
