/*
 * Holds the Facebook and Google IDs read from the third-party SDK config, together with the JSON
 * keys the reader looks them up by; both IDs stay null until set.
 */
package com.zaltevel.channel;

/**
 * desc: 第三方SDK配置信息实体类
 */
public class HTThirdInfo {
    public static final String KEY_FACE_BOOK_ID = "face_book_id";
    public static final String KEY_GOOGLE_ID = "google_id";

    public String getFaceBookID() {
        return faceBookID;
    }

    public void setFaceBookID(String faceBookID) {
        this.faceBookID = faceBookID;
    }

    public String getGoogleID() {
        return googleID;
    }

    public void setGoogleID(String googleID) {
        this.googleID = googleID;
    }

    private String faceBookID;
    private String googleID;
}
