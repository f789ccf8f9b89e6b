/*
 * Carries everything a chat share card may show for any share kind. The common fields are
 * identifiers, url and module; the card fields are title, content and image; the goods fields are
 * name, text, prices and stock counts. shareType alone chooses the kind. Prices and counts are
 * kept as strings, so any arithmetic on them needs a parse first.
 */
package com.briretia.weichat.bean;

/**
 * A service, goods or page shared to a chat friend (shareType 91 goods, 93 service, 94 page).
 */
public class SKShareGoodsBean {
    private String id;
    private String id_sub;
    private String url;
    private String title;
    private String content;
    private String imageUrl;
    private String module;
    /**
     * shareType is the only int field, so a bean that was never set reads 0, which matches none of
     * the listed kinds.
     */
    private int shareType;
    private String goodsname;
    private String goodscontent;
    /**
     * price and oldprice are strings as the backend sends them. Comparing them, such as "9.9"
     * against "12", needs parsing, because string order puts "12" before "9.9".
     */
    private String price;
    private String oldprice;
    /**
     * saledNum and totalNum are strings too, so a null from an absent value must be handled before
     * any parse.
     */
    private String saledNum;
    private String totalNum;
    private String goodsType;
    /**
     * isDuowangHeyi is typed String, not boolean. A check on it is a string comparison, and an
     * absent value is null rather than false.
     */
    private String isDuowangHeyi;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getId_sub() { return id_sub; }
    public void setId_sub(String id_sub) { this.id_sub = id_sub; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getModule() { return module; }
    public void setModule(String module) { this.module = module; }
    public int getShareType() { return shareType; }
    public void setShareType(int shareType) { this.shareType = shareType; }
    public String getGoodsname() { return goodsname; }
    public void setGoodsname(String goodsname) { this.goodsname = goodsname; }
    public String getGoodscontent() { return goodscontent; }
    public void setGoodscontent(String goodscontent) { this.goodscontent = goodscontent; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getOldprice() { return oldprice; }
    public void setOldprice(String oldprice) { this.oldprice = oldprice; }
    public String getSaledNum() { return saledNum; }
    public void setSaledNum(String saledNum) { this.saledNum = saledNum; }
    public String getTotalNum() { return totalNum; }
    public void setTotalNum(String totalNum) { this.totalNum = totalNum; }
    public String getGoodsType() { return goodsType; }
    public void setGoodsType(String goodsType) { this.goodsType = goodsType; }
    public String getIsDuowangHeyi() { return isDuowangHeyi; }
    public void setIsDuowangHeyi(String isDuowangHeyi) { this.isDuowangHeyi = isDuowangHeyi; }
}
