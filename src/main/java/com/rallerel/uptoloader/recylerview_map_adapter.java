/*
 * Holds one media list entry: file path, title and last-modified value, which the adapter treats
 * as seconds once it is cut to ten digits; only that value has a setter.
 */
package com.rallerel.uptoloader;

class recylerview_map_adapter {
    private String url;
    private String title;
    private Long lastModifed;

    recylerview_map_adapter(String url, String title,Long lastModifed) {
        this.url = url;
        this.title = title;
        this.lastModifed = lastModifed;

    }
    public String getFilePath() {
        return url;
    }
    public String getTitle() {
        return title;
    }
    public Long getLastModifed() {
        return lastModifed;
    }
    public void setLastModifed(Long lastModifed) {
        this.lastModifed = lastModifed;
    }


}
