/*
 * Mutable holder for one spinner entry: an id, a category name, an image reference stored as an
 * int, and a URL. The defaults are 0 and empty strings.
 */
package com.lansano.android.globeussdtdtigocash.entities;

public class SpinnerModel {

    private int id = 0;

    public int getImage() {
        return Image;
    }

    public String getUrl() {
        return Url;
    }

    private String CategoryName = "";
    private int Image = 0;
    private String Url = "";

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setImage(int image) {
        Image = image;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


}
