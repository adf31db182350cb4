/*
 * Builds the VOD genre list from the video categories in AppModel. Every category that has videos,
 * or is marked as a series, goes into a single "Misc" group. execute therefore returns at most one
 * VodGenreVo, with id 1 and the localized default category name. Along the way it replaces each
 * video's id with the number taken from its stream URL. The map is an instance field, so reusing
 * one object adds the categories again.
 */
package com.jaltator.net;

import com.brivetor.parser.CategoryItem;
import com.playerTVPRO.R;
import com.jaltator.IPTVApplication;
import com.jaltator.models.AppModel;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.VodGenreVo;
import com.jaltator.vos.VodVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class LoadVideosCommand {

    private HashMap<String, List<CategoryVo>> generoHashMap = new HashMap<String, List<CategoryVo>>();

    public List<VodGenreVo> execute() throws IOException{
        AppModel app = AppModel.getInstance();
        List<VodGenreVo> vosList = new ArrayList<VodGenreVo>();

        int catIdx = 0;
        for (CategoryItem catItem : app.getM3UVideosItems()) {
            CategoryVo catVo = new CategoryVo(catIdx, catItem);
            addCategoryVoToGenero(catVo);
            catIdx++;
        }

        String defaultGenero = IPTVApplication.getAppResources().getString(
                R.string.default_Category);
        int genreId = 0;
        TreeSet<String> generos = new TreeSet<String>(generoHashMap
                .keySet());
        for (String generoName : generos) {

            VodGenreVo vodGenreVo = new VodGenreVo();
            vodGenreVo.setName(generoName.equals("Misc") ? defaultGenero
                    : generoName);
            vodGenreVo.setId(++genreId);
            vodGenreVo.setCategoryVos(generoHashMap.get(generoName));


            // The video id is the file name at the end of the stream URL, without its extension.
            for(CategoryVo catVo : vodGenreVo.getCategoryVos())
                for(int i =0;i<catVo.getVideos().size();i++){
                    VodVo originalVo = catVo.getVideos().get(i);
                    // For ".../movie/12345.mp4" the text between the last slash and the last dot
                    // is "12345", so the id becomes 12345. A non-numeric name makes
                    // Integer.valueOf throw NumberFormatException, and a URL with no dot after its
                    // last slash makes substring throw StringIndexOutOfBoundsException. Neither is
                    // caught, so both end execute.
                    int lastBar = originalVo.getUrl().lastIndexOf("/");
                    int lastDot = originalVo.getUrl().lastIndexOf(".");
                    String encodedId = originalVo.getUrl().substring(lastBar + 1, lastDot);
                    originalVo.setId(Integer.valueOf(encodedId));
                }



            vosList.add(vodGenreVo);
        }

        return vosList;
    }

    private void addCategoryVoToGenero(CategoryVo catVo){
        final String defaultGenero = "Misc";

        // Series categories are kept even when their video list is empty; every other category
        // needs at least one video.
        if (catVo.getVideos().size() > 0 || catVo.isSeries()) {

            List<CategoryVo> catVoList = generoHashMap.get(defaultGenero);
            if (catVoList == null) {
                catVoList = new ArrayList<CategoryVo>();
            }
            catVoList.add(catVo);
            generoHashMap.put(defaultGenero, catVoList);

        }
    }
}
