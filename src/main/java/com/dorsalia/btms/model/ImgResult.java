/*
 * Gson model for an image result, holding a status code and the image URL, written only through
 * its setters and serialized with @Expose.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImgResult extends BaseEntity {
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
