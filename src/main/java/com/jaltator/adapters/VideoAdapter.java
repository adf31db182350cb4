/*
 * Feeds a GridView with tiles for categories, episodes, favourites, recently added and in-progress
 * items, and a Mode set by selectCategory and the show* methods decides which of these it lists.
 * The constructor and showAllVideos split each category's videos at titles beginning with "=" into
 * a per-category header list (videosToDisplay) and a flat list of sub-category contents
 * (subCategories). showAllCategories instead builds one list of synthetic entries, one per
 * category. getCount, getItem and getView all read the same mode and indexes, so a caller must
 * pick a category before EPISODES is used and supply the favourite list before FAVOURITE_EPISODES.
 * Each mode change calls notifyDataSetChanged so the grid asks the adapter again.
 */
package com.jaltator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.playerTVPRO.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.VodVo;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Category list behind the category modes; the show* methods either replace this reference or
	 * clear and refill the list object currently held, which may be the caller's own list.
	 */
	public List<CategoryVo> categoryVos = null;
	private Context context;
	/**
	 * Read only in the favourite and last-added episode modes, where it is checked against
	 * getCount before it is used as an index.
	 */
	private int selectedIndex = 0 ;

	
	ViewHolder holder;
    
	/**
	 * -1 means no category is chosen; EPISODES mode indexes videosToDisplay with this value, so
	 * selectCategory has to run first.
	 */
	private int selectedCategoryIndex = -1;

    /**
     * -1 shows the chosen category's top-level list; any other value indexes subCategories
     * directly.
     */
    public int selectedSubCategory = -1;
	private List<VodVo> favouriteVideos;
	public boolean seriesMode = false;
	
	public enum Mode {
		CATEGORIES
		, EPISODES
		, FAVOURITE_EPISODES	
		, FAVOURITE_CATEGORIES
		, LAST_ADDED
		, IN_PROGRESS
	}
	
	private Mode mode = Mode.CATEGORIES;

	private List<VodVo> lastAddedVideos;

	/**
	 * One list per "=" header across all categories in order, so its indexes are global rather
	 * than per category; after showAllCategories it holds one list per kept category.
	 */
	public List<List<VodVo>> subCategories;
    /**
     * One list per category (a single list after showAllCategories), holding either the header
     * entries or, when there are no headers, the plain videos.
     */
    public List<List<VodVo>> videosToDisplay;

	public VideoAdapter(Context context, List<CategoryVo> categoryVos, int selectedIndex)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.categoryVos = categoryVos;
		this.context = context;
		this.selectedIndex  = selectedIndex;

        subCategories = new ArrayList<>();
        videosToDisplay = new ArrayList<>();

        // Example: videos "=A", v1, v2, "=B", v3 give the videosToDisplay entry [=A, =B] and
        // append [v1, v2] and [v3] to subCategories; videos before the first header are skipped
        // because currentVideos is still empty.
        for (final CategoryVo category: categoryVos){
            List<VodVo> currentVideos = new ArrayList<>();
            for (VodVo vo : category.getVideos()){
                // titles starting with "=" are sub-category headers; following videos belong to the last header
                if ((vo.getTitle().startsWith("=") && !category.getName().equals("All") && !category.getName().toLowerCase().equals("primafila")
                        && !category.getName().toLowerCase().equals("oggi al cinema") &&
                        !category.getName().toLowerCase().equals("ondemand film"))){
                    currentVideos.add(vo);
                    subCategories.add(new ArrayList<VodVo>());

                } else {
                    if (!currentVideos.isEmpty() && !vo.getTitle().startsWith("=") ){
                        // A video without a cover starting with "http" borrows the cover of its
                        // header, which is the last one added.
                        if (vo.getCover() == null || vo.getCover().isEmpty() || !vo.getCover().startsWith("http")){
                            vo.setCover(currentVideos.get(currentVideos.size()-1).getCover());
                        }
                        subCategories.get(subCategories.size()-1).add(vo);
                    }
                }
            }
            // With no headers found, the category lists all its videos, "=" titles included.
            if (currentVideos.isEmpty()){
                currentVideos.addAll(category.getVideos());
            }
            videosToDisplay.add(currentVideos);
        }
	}
	
	/**
	 * Does not notify, so the grid only sees the new value on its next refresh.
	 */
	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex = selectedIndex;
	}
    
    public void setSelectedSubCategory(int selectedSubCategory){
        this.selectedSubCategory = selectedSubCategory;
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
        System.out.println("size" + categoryVos.size());
		if (mode == Mode.EPISODES){
            if (selectedSubCategory == -1){
                return videosToDisplay.get(selectedCategoryIndex).size();
            } else {
                return subCategories.get(selectedSubCategory).size();
            }
		} else if (mode == Mode.FAVOURITE_EPISODES){
			return favouriteVideos.size();
		} else if (mode == Mode.LAST_ADDED && lastAddedVideos != null){
			return lastAddedVideos.size();
		}
			
		// In CATEGORIES, FAVOURITE_CATEGORIES and IN_PROGRESS modes, and LAST_ADDED given categories,
		// position 0 is the Favorites tile, hence one more than the category count.
		return categoryVos.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (mode == Mode.EPISODES){
			return selectedSubCategory == -1 ? videosToDisplay.get(selectedCategoryIndex).get(position) : subCategories.get(selectedSubCategory).get(position);
		} else if (mode == Mode.FAVOURITE_EPISODES){
			return favouriteVideos.get(position);
		} else if (mode == Mode.LAST_ADDED && lastAddedVideos != null){
			return lastAddedVideos.get(position);
		}
		// Position 0 is the Favorites tile, so category rows are shifted by one.
		return categoryVos.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
		// A recycled row is reused only if it carries a holder; otherwise a new row is inflated
		// and the holder is attached as its tag.
		if (view != null && view.getTag() != null){
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.video_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		
		String videoName = null;
		String imageUrl = null;
		
		
		if (mode == Mode.EPISODES){

            VodVo videoVo;
            if (selectedSubCategory == -1){
                videoVo= videosToDisplay.get(selectedCategoryIndex).get(position);
            } else {
                videoVo = subCategories.get(selectedSubCategory).get(position);
            }
			videoName = videoVo.getTitle();
			imageUrl = videoVo.getCover();

			holder.fav.setVisibility(videoVo.isFavorite() ? View.VISIBLE : View.GONE);
			holder.watched.setVisibility(videoVo.isWatched()? View.VISIBLE : View.GONE);
		} else if (mode == Mode.FAVOURITE_EPISODES){
			
			final VodVo videoVo = favouriteVideos.get(position);
			videoName = videoVo.getTitle();
			imageUrl = videoVo.getCover();
			
				// The watched mark appears only when selectedIndex falls inside the favourite list
				// and the row's video is watched; the favourite mark is always shown in this mode.
				VodVo selectedVideo = selectedIndex >= 0 && selectedIndex < getCount() ? 
						favouriteVideos.get(selectedIndex) : null;

				holder.fav.setVisibility(View.VISIBLE);
					
				
				holder.watched.setVisibility(selectedVideo != null && videoVo.isWatched() ? View.VISIBLE : View.GONE);
		} else if (mode == Mode.LAST_ADDED && lastAddedVideos != null){
			
			final VodVo videoVo = lastAddedVideos.get(position);;
			videoName = videoVo.getTitle();
			imageUrl = videoVo.getCover();
			
			if (selectedIndex >= 0 && selectedIndex < getCount()){
                VodVo selectedVideo = lastAddedVideos.get(selectedIndex);
			}
			holder.fav.setVisibility(videoVo.isFavorite() ? View.VISIBLE : View.GONE);
			holder.watched.setVisibility(videoVo.isWatched() ? View.VISIBLE : View.GONE);
		} else {
		
			if (position == 0){
				videoName = "Favorites";
				// INVISIBLE rather than GONE keeps the icon's space in the layout.
				holder.fav.setVisibility(View.INVISIBLE);
				holder.watched.setVisibility(View.GONE);
				imageUrl = "no";
			} else {
				CategoryVo vo = categoryVos.get(position - 1);
				videoName = vo.getName();
				// The tile cover comes from the category's first video, so each category shown
				// here needs at least one video.
				imageUrl = vo.getVideos().get(0).getCover();
				view.setBackgroundResource(R.drawable.list_item_selector_normal);
				holder.fav.setVisibility(vo.isFavorite() ? View.VISIBLE : View.GONE);
				holder.watched.setVisibility(vo.isWatched() ? View.VISIBLE : View.GONE);
			}
		}
		
		int verticalSpacing = (int)context.getResources().getDimension(R.dimen.gv_vertical_spacing);
		
		// Tile width is three quarters of the smallest screen width in pixels, minus the gaps
		// between columns, divided by the column count: 600dp at density 2 gives 900px, less
		// 2×10px spacing for 3 columns is 880, so tiles are 293px wide and 366px tall. parent must
		// be a GridView for these casts.
		int width = (int)((context.getResources().getConfiguration().smallestScreenWidthDp * context.getResources().getDisplayMetrics().density / 4f * 3) - verticalSpacing * (((GridView)parent).getNumColumns() -1)) / (((GridView)parent).getNumColumns());

		// an empty url is passed as null so Picasso shows the placeholder
		String loadUrl = imageUrl == null || !imageUrl.isEmpty() ? imageUrl : null;
		RequestCreator creator = Picasso.with(context).load(loadUrl);
		// Resizing and centre-cropping to a 4:5 box gives every tile the same size whatever the
		// source image.
		creator.resize(width, (int)(width * 1.25)).centerCrop()
												.placeholder(R.drawable.no_image)
												.into(holder.videoIcon);
		
	
		holder.videoName.setText(videoName);
		
		return view;
		
	}
	
	
	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		TextView videoName;
		ImageView videoIcon, fav, watched;
		
		ViewHolder(View view){
			videoIcon = (ImageView) view.findViewById(R.id.video_icon);
			videoName = (TextView) view.findViewById(R.id.video_name);
			fav = (ImageView) view.findViewById(R.id.fav);
			watched = (ImageView) view.findViewById(R.id.watched_imageView);
		}
	}

	/**
	 * Enters EPISODES for the given category index and refreshes; the top-level list is shown only
	 * if selectedSubCategory is also -1.
	 */
	public void selectCategory(int index) {
		this.selectedCategoryIndex = index;
		mode = Mode.EPISODES;
		notifyDataSetChanged();
	}
	
	public int getSelectedCategory(){
		return this.selectedCategoryIndex;
	}
	
	 public Mode getMode(){
		 return mode;
	 }

    /**
     * Replaces the held categories with a single one and rebuilds the split lists for it; unlike
     * the constructor, a category without headers lists only its videos whose titles do not start
     * with "=".
     */
    public void showAllVideos(CategoryVo allCategory) {
        seriesMode = false;
        categoryVos.clear();
        categoryVos.add(allCategory);

        mode = Mode.EPISODES;
        selectCategory(0);
        selectedSubCategory = -1;

        subCategories = new ArrayList<>();
        videosToDisplay = new ArrayList<>();

        for (final CategoryVo category: categoryVos){
            List<VodVo> currentVideos = new ArrayList<>();
            for (VodVo vo : category.getVideos()){
                if ((vo.getTitle().startsWith("=") && !category.getName().equals("All") && !category.getName().toLowerCase().equals("primafila")
                        && !category.getName().toLowerCase().equals("oggi al cinema") &&
                        !category.getName().toLowerCase().equals("ondemand film"))){
                    currentVideos.add(vo);
                    subCategories.add(new ArrayList<VodVo>());

                } else {
                    if (!currentVideos.isEmpty() && !vo.getTitle().startsWith("=") ){
                        if (vo.getCover() == null || vo.getCover().isEmpty() || !vo.getCover().startsWith("http")){
                            vo.setCover(currentVideos.get(currentVideos.size()-1).getCover());
                        }
                        subCategories.get(subCategories.size()-1).add(vo);
                    }
                }
            }
            if (currentVideos.isEmpty()){
                for (VodVo video : category.getVideos()){
                    if (!video.getTitle().startsWith("=")){
                        currentVideos.add(video);
                    }
                }
            }
            videosToDisplay.add(currentVideos);
        }
    }
    
    /**
     * Shows every category as one synthetic entry in a single list, with subCategories holding
     * each kept category's videos at the same index as its entry. Example: a non-series category
     * with 3 videos, a non-series one with none and a series give two entries and two sub-lists,
     * because the empty one is dropped. seriesMode ends up matching the last kept category.
     */
    public void showAllCategories(List<CategoryVo> categories) {
        categoryVos.clear();
        categoryVos.addAll(categories);

        mode = Mode.EPISODES;
        selectCategory(0);
        selectedSubCategory = -1;
        
        subCategories = new ArrayList<>();
        videosToDisplay = new ArrayList<>();
        List<VodVo> currentVideos = new ArrayList<>();
        
        for (CategoryVo category : categories) {
        	// Non-series entries take the cover of their first video, while series entries use the
        	// category image and carry the category id.
        	if (!category.isSeries() && !category.getVideos().isEmpty()) {
        		seriesMode = false;
        		VodVo vTmp = new VodVo();
        		vTmp.setUrl("");
        		vTmp.setTitle(category.getName());
        		vTmp.setCover(category.getVideos().get(0).getCover());
        		vTmp.setFavorite(category.isFavorite());
        		currentVideos.add(vTmp);
        		subCategories.add(category.getVideos());
        	} else if (category.isSeries()){
        		seriesMode = true;
        		VodVo vTmp = new VodVo();
        		vTmp.setUrl("");
        		vTmp.setTitle(category.getName());
        		vTmp.setCover(category.getImage());
        		vTmp.setId(category.getCategoryId());
        		vTmp.setFavorite(category.isFavorite());
        		currentVideos.add(vTmp);
        		subCategories.add(category.getVideos());
        	}
        }
        videosToDisplay.add(currentVideos);
    }

	public void showFavouriteCategories(List<CategoryVo> categoryVos) {
		
		// Replaces the held reference, so later clear-and-refill calls act on this list.
		this.categoryVos = categoryVos;
		selectedCategoryIndex = -1;
		mode = Mode.FAVOURITE_CATEGORIES;
		notifyDataSetChanged();
	}
	
	public void showCategories(){
		selectedCategoryIndex = -1;
		mode = Mode.CATEGORIES;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list itself; getCount and getView read it directly.
	 */
	public void showFavouriteVideos(List<VodVo> allFavs) {
		
		favouriteVideos = allFavs;
		mode = Mode.FAVOURITE_EPISODES;
		notifyDataSetChanged();
	}

	/**
	 * Categories show in LAST_ADDED only while lastAddedVideos is null; once showLastAddedVideos
	 * has run, its videos decide every count and row.
	 */
	public void showLastAddedCategories(List<CategoryVo> last) {
		this.categoryVos = last;
		mode = Mode.LAST_ADDED;
		notifyDataSetChanged();
	}

	public void showInProgressCateories(List<CategoryVo> inProgress) {
		this.categoryVos = inProgress;
		mode = Mode.IN_PROGRESS;
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the given videos into a new list so later changes to the caller's list do not alter
	 * the grid.
	 */
	public void showLastAddedVideos(List<VodVo> latest) {
		mode = Mode.LAST_ADDED;
		lastAddedVideos = new ArrayList<VodVo>();
		lastAddedVideos.addAll(latest);
		notifyDataSetChanged();
	}
}
