/*
 * Stand-in for Realm's RealmConfiguration (io.realm): names the in-memory store a Realm instance
 * opens; instances with the same file name share their objects.
 */
package io.realm;

public class RealmConfiguration {
    private final String realmFileName;

    private RealmConfiguration(Builder builder) {
        this.realmFileName = builder.name;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
