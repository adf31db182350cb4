package com.jaltator.vos;

import java.io.Serializable;

/**
 * Contains data for a live channel. It is passed to the player as an intent extra.
 */
public class ChannelVo implements Serializable {

    private Integer id;
    private String name;
    private String live;
    private String logo;
    /**
     * The id of the column the channel was opened from.
     */
    private Integer idcategory;
    /**
     * The id of the panel category the channel is in.
     */
    private int categoryId;
    private String epgChannelId;
    private boolean hasArchive;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The stream URL.
     */
    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getIdcategory() {
        return idcategory;
    }

    public void setIdcategory(Integer idcategory) {
        this.idcategory = idcategory;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public void setEpgChannelId(String epgChannelId) {
        this.epgChannelId = epgChannelId;
    }

    public boolean hasArchive() {
        return hasArchive;
    }

    public void setHasArchive(boolean hasArchive) {
        this.hasArchive = hasArchive;
    }

    /**
     * The channel list shows this as the channel's name.
     */
    @Override
    public String toString() {
        return name;
    }
}
