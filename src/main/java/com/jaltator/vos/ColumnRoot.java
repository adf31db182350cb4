/*
 * Holds one column's id, caption and movie list, and builds that column's channel list on demand.
 * getList reads the channel categories from the AppModel singleton rather than from this object's
 * own fields, and flattens every category's episodes into ChannelVo objects.
 */
package com.jaltator.vos;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.jaltator.models.AppModel;

import java.util.ArrayList;
import java.util.List;

public class ColumnRoot {
    private String id;
    private String caption;
    private String icon_url;
    private List<CategoryVo> movieItems;

    public List<CategoryVo> getMovieItems() {
        return movieItems;
    }

    public void setMovieItems(List<CategoryVo> movieItems) {
        this.movieItems = movieItems;
    }




    /**
     * Builds a new list on each call, so edits to it don't reach the shared model. id must hold a
     * decimal integer string before this runs; otherwise Integer.valueOf throws
     * NumberFormatException on the first channel. If no category has episodes, the list comes back
     * empty.
     */
    public List<ChannelVo> getList() {
        ArrayList<ChannelVo> channelVos = new ArrayList<>();
        for(CategoryItem categoryItem : AppModel.getInstance().getM3UChannelsItems()) {
            for(M3UItem channel : categoryItem.getEpisodes()) {
                ChannelVo channelVo = new ChannelVo();
                channelVo.setLive(channel.getStreamURL());
                channelVo.setId(channel.getId());
                channelVo.setLogo(channel.getLogoURL());
                channelVo.setName(channel.getChannelName());
                // The column's own id is stamped on every channel, while setCategoryId keeps the
                // channel's original category from the playlist.
                channelVo.setIdcategory(Integer.valueOf(id));
                channelVo.setCategoryId(channel.getCategoryId());
                channelVo.setEpgChannelId(channel.getEpgChannelId());
                channelVo.setHasArchive(channel.hasArchive());
                channelVos.add(channelVo);
            }
        }

        return channelVos;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getId() {
        return id;
    }

    public void setId(String moduleId) {
        this.id = moduleId;
    }


    public void setIcon_url(String url) {
        icon_url=url;
    }

    /**
     * Shows the root by its caption; this returns null when no caption has been set.
     */
    @Override
    public String toString() {
        return getCaption();
    }


}
