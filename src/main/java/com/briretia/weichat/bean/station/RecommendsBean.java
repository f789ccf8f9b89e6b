/*
 * Holds one recommended item, with a getter and setter per field and nothing checked or derived.
 * The number fields start at 0 and praiseOr at false. An item whose fields were never set
 * therefore reads as layoutType 0, the service case, with zero counts.
 */
package com.briretia.weichat.bean.station;

import java.util.List;

/**
 * A recommended item of the home page and the home search: its title, time, pictures, counts,
 * whether the user praises it, its layout in the search (layoutType: 0 service case, 1 picture right, 2 pictures, 3 video) and
 * on the home page (showType)
 * and where it leads (type, url).
 */
public class RecommendsBean {
    private String id;
    private String title;
    /**
     * Kept as ready-made text, not a number; nothing here parses or formats it.
     */
    private String timeSring;
    /**
     * The list is stored as given, so later changes the caller makes to it show through getImages;
     * it may be null.
     */
    private List<String> images;
    private int praiseNum;
    private int commentsNum;
    private int browseNum;
    private boolean praiseOr;
    private int layoutType;
    private int showType;
    /**
     * type and url together say where the item leads; nothing here requires url to be set for any
     * type.
     */
    private int type;
    private String url;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTimeSring() { return timeSring; }
    public void setTimeSring(String timeSring) { this.timeSring = timeSring; }
    public List<String> getImages() { return images; }
    public void setImages(List<String> images) { this.images = images; }
    public int getPraiseNum() { return praiseNum; }
    public void setPraiseNum(int praiseNum) { this.praiseNum = praiseNum; }
    public int getCommentsNum() { return commentsNum; }
    public void setCommentsNum(int commentsNum) { this.commentsNum = commentsNum; }
    public int getBrowseNum() { return browseNum; }
    public void setBrowseNum(int browseNum) { this.browseNum = browseNum; }
    public boolean isPraiseOr() { return praiseOr; }
    public void setPraiseOr(boolean praiseOr) { this.praiseOr = praiseOr; }
    public int getLayoutType() { return layoutType; }
    public void setLayoutType(int layoutType) { this.layoutType = layoutType; }
    public int getShowType() { return showType; }
    public void setShowType(int showType) { this.showType = showType; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
