/*
 * Groups the channel categories held in AppModel by genre and turns each group into a VodGenreVo.
 * execute wraps each CategoryItem in a CategoryVo numbered by its position and files it under the
 * genre of its first video. It then emits one VodGenreVo per genre, in alphabetical order, with
 * ids starting at 1. The genre map is an instance field, so calling execute twice on one object
 * adds every category again.
 */
package com.jaltator.net;

import com.brivetor.parser.CategoryItem;
import com.playerTVPRO.R;
import com.jaltator.IPTVApplication;
import com.jaltator.models.AppModel;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.VodGenreVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class LoadChannelsCommand {

    /**
     * Maps a genre name to its categories; each list keeps the order in which categories were
     * added.
     */
    private HashMap<String, List<CategoryVo>> generoHashMap = new HashMap<String, List<CategoryVo>>();

    public List<VodGenreVo> execute() throws IOException{
        AppModel app = AppModel.getInstance();
        List<VodGenreVo> vosList = new ArrayList<VodGenreVo>();

        int catIdx = 0;
        for(CategoryItem catItem : app.getM3UChannelsItems()) {
            CategoryVo catVo = new CategoryVo(catIdx, catItem);
            addCategoryVoToGenero(catVo);
            catIdx++;
        }

        String defaultCategory = IPTVApplication.getAppResources().getString(R.string.default_Category);

        // TreeSet sorts the names in natural String order, so ids follow that order: "Movies",
        // "Kids" and "Sports" become Kids=1, Movies=2 and Sports=3.
        TreeSet<String> treeSet = new TreeSet<String>(generoHashMap.keySet());
        int genreId = 0;
        for(String generoName: treeSet){

            VodGenreVo vodGenreVo = new VodGenreVo();
            // "Misc" is shown under the localized default category name, but its id still comes
            // from where "Misc" falls in the sort.
            vodGenreVo.setName(generoName.equals("Misc") ? defaultCategory : generoName);
            vodGenreVo.setId(++genreId);
            vodGenreVo.setCategoryVos(generoHashMap.get(generoName));
            vosList.add(vodGenreVo);
        }

        return vosList;
    }

    private void addCategoryVoToGenero(CategoryVo catVo){
        // Categories with no videos are skipped and get no genre, though they still used up an
        // index in execute.
        if(catVo.getVideos().size()>0){

            String genero = catVo.getVideos().get(0).getGenre();
            List<CategoryVo> catVoList = generoHashMap.get(genero);
            if(catVoList == null){
                catVoList = new ArrayList<CategoryVo>();
            }
            catVoList.add(catVo);
            generoHashMap.put(genero, catVoList);

        }
    }
}
