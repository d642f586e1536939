/* Stand-in for the Appodeal ad SDK's targeting settings (see Appodeal). */
package com.appodeal.ads;

public class UserSettings {
    private String interests;

    public UserSettings setInterests(String interests) {
        this.interests = interests;
        return this;
    }
}
