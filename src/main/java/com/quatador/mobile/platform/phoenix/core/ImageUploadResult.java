/*
 * Parses an image-upload JSON response into the image URL and the width part of its size string.
 */
package com.quatador.mobile.platform.phoenix.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadResult {
    public String imageUrl = "";
    public int size;

    public ImageUploadResult(String imageUrl, int size) {
        this.imageUrl = imageUrl;
        this.size = size;
    }

    public static ImageUploadResult parse(String jsonString) throws JSONException {
        // {"imageupload":{"size":"200x200","imageUrl":"https://abc/123/200x200/456.jpg"}}

        JSONObject userPhotoObj = (new JSONObject(jsonString)).getJSONObject("imageupload");
        String imageUrl = userPhotoObj.getString("imageUrl");

        String size = userPhotoObj.getString("size");
        // For "640x480" the x sits at index 3, so width is 640; a size without x is rejected, and
        // a non-numeric prefix makes parseInt throw NumberFormatException.
        int postion = size.indexOf('x');
        if (postion < 0) {
            throw new JSONException("Unexpected format for size field");
        }
        int width = Integer.parseInt(size.substring(0, postion));

        return new ImageUploadResult(imageUrl, width);
    }
}
