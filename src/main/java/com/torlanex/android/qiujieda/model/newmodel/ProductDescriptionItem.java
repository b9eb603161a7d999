/*
 * Name and page address of one item in a package's contents; the setters let code build such rows
 * as well as read them.
 */
package com.torlanex.android.qiujieda.model.newmodel;

/**
 * One line of a package's contents: a name and the page that describes it.
 */
public class ProductDescriptionItem {
    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
