/*
 * Static helpers that start a StringBuilder with given text and test a service description's
 * friendly name or manufacturer for a substring.
 */
package util;

import com.connectsdk.service.config.ServiceDescription;

/** Small helpers for building URLs and matching a discovered service's description. */
public class ServiceDescriptionMatcher {

    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }

    public static boolean descriptionContains(ServiceDescription description, String text) {
        // A null friendly name is no match; text must be lowercase, because only the name is
        // lowercased.
        return description.getFriendlyName() != null && description.getFriendlyName().toLowerCase().contains(text);
    }

    public static boolean manufacturerContains(ServiceDescription description, String text) {
        return description.getManufacturer().toLowerCase().contains(text);
    }
}
