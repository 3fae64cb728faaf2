/*
 * License record with no setters, read through checks that decide export and upload rights from
 * the edition, the support expiry and the template code.
 */
package com.gardelio.cloud.license;

import androidx.annotation.Keep;

import java.util.Date;

@Keep
public class License {
    private int id;
    private String edition;
    private Date expiration_datetime;
    private Date sup_and_upg_expiration_date;
    private String license_key;
    private String template_code;
    private Date first_activated_date;

    public int getId() {
        return id;
    }

    /**
     * edition must be non-null, and only the exact lowercase value "discovery" counts.
     */
    public boolean isDiscovery() {
        return edition.equals("discovery");
    }

    /**
     * Uses the support-and-upgrade date, not expiration_datetime; a null date counts as valid with
     * no end.
     */
    public boolean isValid() {
        final Date now = new Date();
        return sup_and_upg_expiration_date == null || sup_and_upg_expiration_date.after(now);
    }

    public boolean canExport() {
        return !isDiscovery() && isValid();
    }

    public boolean canUpload() {
        // template_code must be non-null, and "CLOUD" is matched case-sensitively anywhere in it.
        return !isDiscovery() && isValid() && getTemplateCode().contains("CLOUD");
    }

    public String getTemplateCode() {
        return template_code;
    }

    @Override
    public String toString() {
        return "{ id:" + id + ", edition:" + edition + ", start:" + first_activated_date + ", end:" + expiration_datetime + ", code:" + template_code + "}";
    }
}
