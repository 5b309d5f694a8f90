/*
 * Model of a firmware release that gson fills from the server's JSON, with nested Notes; the
 * overrides name its REST collection, its older type name and its id field.
 */
package com.ralrevik.android.wink.api;

import java.util.List;

/**
 * A firmware release of a hub model on a channel, with its release notes.
 */
public class Version extends CacheableApiElement {
    public String version_id;
    public String version_number;
    public String manufacturer_device_model;
    public String channel;
    public Notes notes;

    public static class Notes extends ApiElement {
        public String manufacturer_device_model;
        public String model_name;
        public String short_description;
        public String long_description;
        /**
         * Entries have the same shape as these notes, so gson builds them recursively.
         */
        public List<Notes> critical_manufacturer_device_models;
    }

    @Override
    public String getPluralType() {
        return "versions";
    }

    @Override
    public String getDeprecatedType() {
        return "version";
    }

    @Override
    public String getDeprecatedId() {
        return version_id;
    }
}
