package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user as the page hands it over; also the body of the sts request.
 */
public class UserInfo extends BaseEntity {
    /**
     * Read with plain Gson from the page as user_id and token; sent to sts with only the token
     * set.
     */
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("token")
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
