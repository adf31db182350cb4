/*
 * Builds the live-channel browser: it fetches genres with FetchChannelsTask and turns each into a
 * ColumnRoot. It then appends four built-in columns (favorite channels "-1", favorite categories
 * "-2", recently added "-3", in progress "-4") and shows every column as a radio button. Checking
 * a button runs onCheckedChanged, which sets tempRoot and categoryVos and switches the
 * VideoAdapter mode shown in the grid. Clicks drill from categories into episodes and then start
 * LivePlayerActivity. Favorites and watched ids are kept as colon-joined strings in default
 * preferences and resolved through videoMap, so fillVideoMap must run before any of those lookups.
 * The lifecycle order is onCreate (preferences), onCreateView (views), then onActivityCreated
 * (fetch).
 */
package com.jaltator.gui.fragments;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.playerTVPRO.R;
import com.jaltator.adapters.VideoAdapter;
import com.jaltator.business.FetchChannelsTask;
import com.jaltator.business.NetworkTask;
import com.jaltator.gui.LivePlayerActivity;
import com.jaltator.gui.MainActivity;
import com.jaltator.gui.utils.callback.TipCallBack;
import com.jaltator.models.AppModel;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.ChannelVo;
import com.jaltator.vos.ColumnRoot;
import com.jaltator.vos.VodGenreVo;
import com.jaltator.vos.VodVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.videolan.vlc.util.Util;

/**
 * Fragment that lays out the column for the live screen
 */
public class LiveColumnFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemLongClickListener {
	/**
	 * Radio button i gets id 200 + i, so onCheckedChanged recovers the column index by subtracting
	 * this base; for example, id 202 is list index 2.
	 */
	public final int BASIC_MOIVE_PAC_ID = 200;

	/**
	 * Index of the last checked column, read in onResume as an integer string that defaults to
	 * "0".
	 */
	private static final String LAST_SEL_GEN = "last_gen_sel";
	/**
	 * Id of the last chosen video, used by initializeStreamItem to restore the grid selection.
	 */
	private static final String LAST_SEL_VOD = "last_vod_sel";
	/**
	 * Colon-separated ids of videos that have been played, for example "3:8:12".
	 */
	private static final String WATCHED_LIVE_VIDEOS = "watched_episodes_live";
	/**
	 * Colon-separated ids of favorite videos, matched against the keys of videoMap.
	 */
	private static final String FAVORITE_LIVE_VIDEOS = "FAVORITE_LIVE";
	/**
	 * Colon-separated positions into the first column's category list, not category ids.
	 */
	private static final String CATEGORY_FAVORITE_LIVE = "category_favorites_live";

	private RadioGroup group;
	private GridView gridView;
	private RecyclerView alphabeticalBar;
	private View rootView;
	private Button refreshBtn;
	private TextView empty;
	private MainActivity context;
	private TipCallBack changeCallBack;
	private VideoAdapter videoAdapter;
	private EditText searchEditText;
	/**
	 * Columns in display order: genre columns first, then the four built-in ones. Index 0 is
	 * treated as the full category source for favorites, recently added and in progress.
	 */
	private List<ColumnRoot> list;
	/**
	 * Backing list for FAVOURITE_EPISODES mode; grid positions index straight into it.
	 */
	private List<VodVo> favouriteItems;
	/**
	 * Category list handed to each new VideoAdapter. clear/addAll change what that adapter shows,
	 * but the built-in column branches replace it with a new list.
	 */
	private List<CategoryVo> categoryVos;
	/**
	 * Column currently checked; its id picks the branch in onCheckedChanged and is passed to the
	 * player as the category id.
	 */
	private ColumnRoot tempRoot;
	private FetchChannelsTask fetchChannelsTask;
	/**
	 * Video id as a string mapped to its VodVo. String keys match the ids split out of the
	 * preference strings.
	 */
	private HashMap<String, VodVo> videoMap = new HashMap<>();

	private int lastVodSel = 0;
	private int lastGenSel = 0;

	public LiveColumnFragment() {
		// Created up front so the clear() calls made before the first load have a list to work on.
		categoryVos = new ArrayList<>();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
							   int position, long id) {
		// The position check stops a selection that lands past the adapter's items from indexing
		// the lists.
		if (changeCallBack == null || position >= videoAdapter.getCount()) {
			return;
		}
		// Only episode modes have a video under the cursor; category modes leave the tip
		// unchanged.
		if(videoAdapter.getMode().equals(VideoAdapter.Mode.EPISODES)) {
			VodVo vo = categoryVos.get(videoAdapter.getSelectedCategory()).getVideos().get(position);
			changeCallBack.changeTipsVod(vo);
		} else if(videoAdapter.getMode().equals(VideoAdapter.Mode.FAVOURITE_EPISODES)) {
			VodVo vo = favouriteItems.get(position);
			changeCallBack.changeTipsVod(vo);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (changeCallBack != null
				&& ((categoryVos != null && !categoryVos.isEmpty()) ||
				(favouriteItems != null && !favouriteItems.isEmpty()))) {
			// In episode modes the position indexes videos; in category modes it indexes cells
			// where cell 0 is the favorites entry.
			if (videoAdapter.getMode().equals(VideoAdapter.Mode.EPISODES)
					|| videoAdapter.getMode().equals(VideoAdapter.Mode.FAVOURITE_EPISODES)) {
				VodVo vo;
				if (videoAdapter.getMode().equals(VideoAdapter.Mode.EPISODES)) {
					int categoryPosition = videoAdapter.getSelectedCategory();
					vo = categoryVos.get(categoryPosition).getVideos().get(position);
				} else {
					vo = favouriteItems.get(position);
				}

				changeCallBack.changeTipsVod(vo);
				// Records the play before launching, so the watched flag is already set when the
				// grid is shown again.
				updateWatchedVideos(vo);

				ChannelVo channelVo = new ChannelVo();
				channelVo.setName(vo.getTitle());
				channelVo.setLive(vo.getUrl());
				channelVo.setLogo(vo.getCover());
				channelVo.setId(vo.getId());
				// The built-in favorites column has id "-1", so a play started from there reports
				// category -1 and passes true as the last argument.
				channelVo.setIdcategory(Integer.valueOf(tempRoot.getId()));
				LivePlayerActivity.start(context, channelVo, tempRoot.getId().equals("-1"));
			} else if(position == 0) {
				//SHOW ALL FAVOURITE CHANNELS
				favouriteItems = new ArrayList<>();
				// getFavoriteVideos also drops ids no longer present in videoMap, so this list
				// holds only resolvable videos.
				favouriteItems.addAll(getFavoriteVideos());
				if (favouriteItems == null || favouriteItems.isEmpty()) {
					Toast.makeText(getContext(), "No favorite channels found", Toast.LENGTH_SHORT).show();
				} else {
					videoAdapter.showFavouriteVideos(favouriteItems);
				}
			} else {
				// Episodes are shown three per row; this changes the grid for the category chosen
				// below.
				gridView.setNumColumns(3);
				hideAlphabeticalBar();
				// Cell 0 is the favorites entry, so cell n opens category n - 1; for example, cell
				// 3 opens category index 2.
				videoAdapter.selectCategory(position - 1);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles a video's favorite flag in episode modes and returns true in every case, so the
		// long click is consumed.
		VodVo vo;
		if(videoAdapter != null && (videoAdapter.getMode().equals(VideoAdapter.Mode.EPISODES) ||
				videoAdapter.getMode().equals(VideoAdapter.Mode.FAVOURITE_EPISODES))) {
			if(videoAdapter.getMode().equals(VideoAdapter.Mode.EPISODES)) {
				int categoryPosition = videoAdapter.getSelectedCategory();
				vo = categoryVos.get(categoryPosition).getVideos().get(position);
			} else {
				vo = favouriteItems.get(position);
			}

			// The icon of the pressed cell is changed directly, so the cell updates without
			// waiting for the adapter to redraw.
			ImageView favImg = (ImageView) view.findViewById(R.id.fav);
			if(vo.isFavorite()) {
				favImg.setVisibility(View.GONE);
				vo.setFavorite(false);
			} else {
				favImg.setVisibility(View.VISIBLE);
				vo.setFavorite(true);
			}

			//update the favourite settings
			updateFavoriteVideos(vo);

			//refresh the channel and favourite list
			if(tempRoot.getId().equals("-1")) {
				// favouriteItems is the list given to the adapter, so it is refilled in place; an
				// un-favorited video then drops out of the favorites grid at once.
				favouriteItems.clear();
				favouriteItems.addAll(getFavoriteVideos());
				videoAdapter.notifyDataSetChanged();
				if(favouriteItems.isEmpty() || favouriteItems.size() == 0) {
					empty.setVisibility(View.VISIBLE);
				} else {
					empty.setVisibility(View.GONE);
				}
			}

		}
		return true;
	}


	/**
	 * Rebuilds the stored favorite set with the video's id added or removed, then writes it back
	 * joined by ":".
	 */
	private void updateFavoriteVideos(VodVo vo) {
		String channels = mSettings.getString(FAVORITE_LIVE_VIDEOS, "");
		String[] array = TextUtils.isEmpty(channels) ? null : channels.split(":");	//retrieve from settings

		Set<String> set = new HashSet<>();
		if(array != null && array.length > 0) {
			for(int i = 0; i < array.length; i ++) {
				set.add(array[i]);
			}
		}

		// If the id is already stored, the method returns before writing, so an unchanged set is
		// not saved again.
		if(vo.isFavorite()) {
			if(set.contains("" + vo.getId())) {
				return;
			} else {
				set.add("" + vo.getId());
			}
		} else {
			set.remove("" + vo.getId());
		}

		// The ids are written in set iteration order, so the stored order can change;
		// getFavoriteVideos sorts by title when reading. An empty set is saved as "".
		Object[] keyList = set.toArray();	//retrieve keyList
		StringBuilder builder = new StringBuilder("");
		if(keyList != null && keyList.length > 0) {
			int i = 0;
			for(i = 0; i < keyList.length - 1; i ++) {
				builder.append(((String)keyList[i]) + ":");
			}
			builder.append((String)keyList[keyList.length - 1]);
		}
		Util.savePreference(mSettings, FAVORITE_LIVE_VIDEOS, builder.toString());
	}

	/**
	 * Appends the id only when it is absent. For example, "3:8" plus id 12 becomes "3:8:12", and
	 * an empty value becomes just "12".
	 */
	private void updateWatchedVideos(VodVo vo) {
		String str = mSettings.getString(WATCHED_LIVE_VIDEOS, "");
		String[] items;
		if (str.isEmpty()) {
			items = new String[0];
		} else {
			items = str.split(":");
		}

		List<String> list = new ArrayList<>(Arrays.asList(items));
		String add = String.valueOf(vo.getId());
		if (!list.contains(add)) {
			list.add(add);

			String delimeter = (!str.isEmpty()) ? ":" : "";
			// Expects the id to be present in videoMap, which fillVideoMap fills from the same
			// fetched data the clicked video came from.
			videoMap.get(add).setWatched();

			str += delimeter + add;
			Util.savePreference(mSettings, WATCHED_LIVE_VIDEOS, str);
		}
	}

	public void hideAlphabeticalBar() {
		alphabeticalBar.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement TipCallBack; the selection and click handlers send tip
		// updates to it.
		if (!(activity instanceof TipCallBack)) {
			throw new IllegalStateException("1.0.0");
		}
		changeCallBack = (TipCallBack) activity;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mSettings is inherited and set here, before any method that reads or writes preferences
		// can run.
		context = (MainActivity) getActivity();
		mSettings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vod_column_mobile, null);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Aborts an unfinished fetch so its listeners do not update views of a destroyed fragment.
		if (fetchChannelsTask != null && !fetchChannelsTask.isComplete()) {
			fetchChannelsTask.abort();
		}
		fetchChannelsTask = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fetch starts only after initView has set progressBar and container, which the task's
		// listeners use.
		getVideoList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Integer.valueOf throws if a stored value is not numeric.
		lastGenSel = Integer.valueOf(mSettings.getString(LAST_SEL_GEN, "0"));
		lastVodSel = Integer.valueOf(mSettings.getString(LAST_SEL_VOD, "0"));
		// Reloads from the inherited model when its items are missing.
		if (model.getM3UVideosItems() == null || model.getM3UChannelsItems().isEmpty()) {
			reloadM3UChannels();
		}

		// Reapplies the watched flags from preferences so the episode grid shows plays recorded
		// while the fragment was paused.
		if (videoAdapter != null && (videoAdapter.getMode().equals(VideoAdapter.Mode.EPISODES) ||
				videoAdapter.getMode().equals(VideoAdapter.Mode.FAVOURITE_EPISODES))) {
			getWatchedVideos();
			videoAdapter.notifyDataSetChanged();
		}
	}

	private void initView(View view) {
		container = (LinearLayout) view.findViewById(R.id.container);

		group = (RadioGroup) view.findViewById(R.id.package_list);
		// Focus ids let a directional pad move between the refresh button, the column buttons and
		// the grid.
		group.setNextFocusUpId(R.id.refreshBtn);
		group.setNextFocusRightId(R.id.chanel_list);

		gridView = (GridView) view.findViewById(R.id.vod_list);
		gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		gridView.setSelector(R.drawable.list_selector);
		gridView.setDrawSelectorOnTop(false);
		gridView.setNextFocusUpId(R.id.head_bar);
		gridView.setNextFocusRightId(R.id.package_list);
		gridView.setNextFocusLeftId(R.id.package_list);

		refreshBtn = (Button)view.findViewById(R.id.refreshBtn);
		refreshBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_refresh, 0, 0);
		// The refresh icon is sized from integer resources converted from dip to px and moved to
		// the right side, replacing the top drawable set just before.
		Drawable img = getResources().getDrawable(R.drawable.ic_menu_refresh);
		img.setBounds(0, 0, Util.dip2px(getContext(), getResources().getInteger(R.integer.refresh_img_width)), Util.dip2px(getContext(), getResources().getInteger(R.integer.refresh_img_height)));
		refreshBtn.setCompoundDrawables(null, null, img, null);
		refreshBtn.setGravity(Gravity.CENTER);


		refreshBtn.setNextFocusUpId(R.id.head_bar);
		refreshBtn.setNextFocusDownId(R.id.package_list);
		refreshBtn.setNextFocusRightId(R.id.chanel_list);

		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The column list is emptied before reloading; onCheckedChanged ignores any button
				// whose index falls outside the shorter list.
				list.clear();
				reloadM3UChannels();
			}
		});

		empty = (TextView) view.findViewById(R.id.package_empty_tv);
		progressBar = (LinearLayout) view.findViewById(R.id.loading);

		//initialize the searchEditText
		searchEditText = (EditText) view.findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing filters only in CATEGORIES mode; episode and built-in modes ignore the
				// text.
				if(videoAdapter == null || !videoAdapter.getMode().equals(VideoAdapter.Mode.CATEGORIES)) {
					return;
				}

				getRefinedSearchItems();
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		alphabeticalBar = (RecyclerView) view.findViewById(R.id.alphabetical_bar_recyclerView);

	}

	/**
	 * Both the query and the category names have spaces and dots removed and are lowercased before
	 * a substring test; for example, "B.B.C one" becomes "bbcone" and matches "BBC One".
	 */
	private void getRefinedSearchItems() {
		String searchString = searchEditText.getText().toString().replace(" ", "").replace(".", "").toLowerCase();
		if(searchString.equals("") || tempRoot == null) {
			// With an empty query, the list is refilled from tempRoot only when it is empty, so a
			// list that is already shown is not rebuilt.
			if(categoryVos.isEmpty() && tempRoot != null) {
				List<CategoryVo> filteredList = tempRoot.getMovieItems();
				categoryVos.addAll(filteredList);
				videoAdapter = new VideoAdapter(getContext(), categoryVos, 0);
				gridView.setAdapter(videoAdapter);
				showAlphabeticalBar();
			}
		} else {
			List<CategoryVo> filteredList = new ArrayList<>();
			List<CategoryVo> movieList = tempRoot.getMovieItems();

			if(categoryVos != null) {
				for (int i = 0; i < movieList.size(); ++i) {
					if (movieList.get(i).getName().replace(" ", "").replace(".", "").toLowerCase().contains(searchString)) {
						filteredList.add(movieList.get(i));
					}
				}

				categoryVos.clear();
				categoryVos.addAll(filteredList);
				// Each filter pass installs a new adapter over categoryVos. The grid listeners
				// stay on gridView, so clicks keep working.
				videoAdapter = new VideoAdapter(getContext(), categoryVos, 0);
				gridView.setAdapter(videoAdapter);
				showAlphabeticalBar();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void doNextTask() {
		// Reruns the fetch.
		getVideoList();
	}

	private void getVideoList() {
		// Only one fetch runs at a time; an unfinished previous task is aborted first.
		if (fetchChannelsTask != null && !fetchChannelsTask.isComplete()) {
			fetchChannelsTask.abort();
		}
		fetchChannelsTask = new FetchChannelsTask();
		fetchChannelsTask
				.setOnCompleteListener(new NetworkTask.OnCompleteListener<List<VodGenreVo>>() {
					@Override
					public void onComplete(List<VodGenreVo> result) {
						// On success the container is shown and the column menu is built from the
						// result.
						progressBar.setVisibility(View.GONE);
						container.setVisibility(View.VISIBLE);
						fillVideoMenu(result);
					}
				});
		fetchChannelsTask
				.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
					@Override
					public void onException(Exception result) {
						// On failure only the progress bar is hidden and a toast is shown; the
						// container stays hidden.
						progressBar.setVisibility(View.GONE);
						Util.toaster(
								context,
								getString(R.string.error_generic));
					}
				});
		fetchChannelsTask
				.setOnNetworkUnavailableListener(new NetworkTask.OnNetworkUnavailableListener() {
					@Override
					public void onNetworkException(NetworkErrorException result) {
						progressBar.setVisibility(View.GONE);
						Util.toaster(
								context,
								getString(R.string.error_internet_connection));
					}
				});
		// The content stays hidden until a fetch succeeds.
		progressBar.setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);
		fetchChannelsTask.execute();
	}

	private void fillVideoMenu(List<VodGenreVo> vodGenreVos) {
		// Rebuilt on every fetch, with genres in result order, so index 0 is the first genre
		// returned.
		list = new ArrayList<ColumnRoot>();

		//get the basic sorting column
		for (VodGenreVo vodGenreVo : vodGenreVos) {
			ColumnRoot root = new ColumnRoot();
			root.setCaption(vodGenreVo.getName());
			root.setId("" + vodGenreVo.getId());
			root.setMovieItems(vodGenreVo.getCategoryVos());
			list.add(root);
		}

		// The map is filled before addFilmSortView, because checking the restored button calls
		// onCheckedChanged, whose favorites branch reads videoMap.
		fillVideoMap(vodGenreVos);

		//add favourite sorting column
		ColumnRoot allFavRoot = new ColumnRoot();
		allFavRoot.setCaption("FAVORITE");
		allFavRoot.setIcon_url("1.0.0");
		allFavRoot.setId("-1");
		allFavRoot.setMovieItems(new ArrayList<CategoryVo>());
		list.add(allFavRoot);

		//add category favorite column
		ColumnRoot categoryFavRoot = new ColumnRoot();
		categoryFavRoot.setCaption("CATEGORY FAVOURITES");
		categoryFavRoot.setIcon_url("1.0.0");
		categoryFavRoot.setId("-2");
		categoryFavRoot.setMovieItems(new ArrayList<CategoryVo>());
		list.add(categoryFavRoot);

		//add last added column
		ColumnRoot lastAddedRoot = new ColumnRoot();
		lastAddedRoot.setCaption("RECENTLY ADDED");
		lastAddedRoot.setIcon_url("1.0.0");
		lastAddedRoot.setId("-3");
		lastAddedRoot.setMovieItems(new ArrayList<CategoryVo>());
		list.add(lastAddedRoot);

		//add in progress column
		ColumnRoot inProgressRoot = new ColumnRoot();
		inProgressRoot.setCaption("IN PROGRESS");
		inProgressRoot.setIcon_url("1.0.0");
		inProgressRoot.setId("-4");
		inProgressRoot.setMovieItems(new ArrayList<CategoryVo>());
		list.add(inProgressRoot);

		// Publishes the columns on the shared AppModel under "live".
		AppModel.getInstance().getColumnMap().put("live", list);
		addFilmSortView();

		/**
		 * LOAD FAVORITE LIVE VIDEOS
		 */
		getFavouriteCategoryVos();
		getFavoriteVideos();

		//Update all videos played history
		getWatchedVideos();
	}

	/**
	 * Resolves each stored id through videoMap, flags the videos as favorite and returns them
	 * sorted by title.
	 */
	private List<VodVo> getFavoriteVideos() {
		List<VodVo> videoList = new ArrayList<>();
		String channels = mSettings.getString(FAVORITE_LIVE_VIDEOS, "");
		String[] array = TextUtils.isEmpty(channels) ? null : channels.split(":");	//retrieve from settings
		if(array != null && array.length > 0) {
			for(int i = 0; i < array.length; i ++) {
				VodVo vo = videoMap.get(array[i]);
				if(vo != null) {
					vo.setFavorite(true);
					videoList.add(vo);
				} else {
					// An unresolved id is nulled so the rewrite below leaves it out; for example,
					// "4:99:7" with 99 unknown returns videos 4 and 7.
					array[i] = null;
				}
			}
			//update the settings
			StringBuilder builder = new StringBuilder("");
			int i = 0;
			for(i = 0; i < array.length - 1; i ++) {
				if(array[i] != null) {
					builder.append(array[i] + ":");
				}
			}
			if(array[array.length - 1] != null) {
				builder.append(array[array.length - 1]);
			}
			// When no stored id resolves, the stored string is left unchanged.
			if(builder.length() > 0) {
				Util.savePreference(mSettings, FAVORITE_LIVE_VIDEOS, builder.toString());
			}
		}

		Collections.sort(videoList, new Comparator<VodVo>() {
			@Override
			public int compare(VodVo o1, VodVo o2) {
				return o1.getTitle().compareTo(o2.getTitle());
			}
		});

		return videoList;
	}

	/**
	 * Stored values are positions in list.get(0)'s categories; for example, "0:5" returns
	 * categories 0 and 5, flagged favorite and sorted by name.
	 */
	private List<CategoryVo> getFavouriteCategoryVos() {
		String str = mSettings.getString(CATEGORY_FAVORITE_LIVE, "");
		String[] items;
		if (str.isEmpty()) {
			items = new String[0];
		} else {
			items = str.split(":");
		}

		List<CategoryVo> catVos = new ArrayList<>();
		List<CategoryVo> videoList = list.get(0).getMovieItems();//the first item is the basic column that saves the list of all movie items;

		if(items.length > 0) {
			for (int i = 0, size = items.length; i < size; ++i) {
				int pos = Integer.valueOf(items[i]);
				CategoryVo vo = videoList.get(pos);
				vo.setFavorite(true);
				catVos.add(vo);
			}
		}
		Collections.sort(catVos, new Comparator<CategoryVo>() {
			@Override
			public int compare(CategoryVo o1, CategoryVo o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		return catVos;
	}

	/**
	 * Copies the first column's categories, sorts them by ascending categoryId and takes up to 15
	 * from the end, highest id first.
	 */
	private List<CategoryVo> getLastAddedCategoryVos() {
		List<CategoryVo> videoList = new ArrayList<>();
		List<CategoryVo> originList = list.get(0).getMovieItems();

		videoList.addAll(originList);
		Collections.sort(videoList, new Comparator<CategoryVo>() {
			@Override
			public int compare(CategoryVo o1, CategoryVo o2) {
				return o1.getCategoryId() - o2.getCategoryId();
			}
		});

		//display last 15
		List<CategoryVo> catVos = new ArrayList<>();
		// For example, with 20 categories whose ids run 1 to 20, the result holds ids 20 down to
		// 6; with 4 categories, all 4 are returned in reverse.
		int size = videoList.size() > 15 ? 15 : videoList.size();
		for(int i = videoList.size() - 1; i >= videoList.size() - size; i --) {
			catVos.add(videoList.get(i));
		}
		return catVos;
	}

	/**
	 * Keeps the first column's categories whose isInProgress is true, in their original order.
	 */
	private List<CategoryVo> getInProgressCategoryVos() {
		List<CategoryVo> cats = list.get(0).getMovieItems();
		List<CategoryVo> newCats = new ArrayList<>();
		for (CategoryVo cat : cats) {
			if(cat.isInProgress()) {
				newCats.add(cat);
			}
		}
		return newCats;
	}

	/**
	 * Marks each stored id found in videoMap as watched and skips unknown ids; no flag is ever
	 * cleared here.
	 */
	private void getWatchedVideos() {
		String watched_str = mSettings.getString(WATCHED_LIVE_VIDEOS, "");
		if (!watched_str.equals("")) {
			String[] items = watched_str.split(":");
			List<String> list = new ArrayList<>(Arrays.asList(items));
			for(String str : list) {
				if(videoMap.containsKey(str)) {
					videoMap.get(str).setWatched();
				}
			}
		}
	}

	/**
	 * Rebuilt from scratch on every fetch; if an id appears in several categories, the last one
	 * visited wins.
	 */
	private void fillVideoMap(List<VodGenreVo> videoGenreVo) {
		videoMap = new HashMap<>();
		for(VodGenreVo vo : videoGenreVo) {
			for(int i = 0; i < vo.getCategoryVos().size(); ++ i) {
				for(VodVo videoVo : vo.getCategoryVos().get(i).getVideos()) {
					videoMap.put(videoVo.getId() + "", videoVo);
				}
			}
		}
	}

	private void addFilmSortView() {
		// The listener is detached while buttons are removed and added so the rebuild does not
		// trigger onCheckedChanged. It is reattached before initializeGen checks a button.
		group.setOnCheckedChangeListener(null);
		group.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			RadioButton button = (RadioButton) LayoutInflater.from(context).inflate(
					R.layout.package_item, group, false);
			button.setText(list.get(i).getCaption().toUpperCase());
			// Each button's id encodes its position in list, which onCheckedChanged relies on.
			button.setId(BASIC_MOIVE_PAC_ID + i);
			button.setGravity(Gravity.CENTER);
			button.setPadding(Util.dip2px(context, 16.0f), Util.dip2px(context, 8.0f),
					Util.dip2px(context, 16.0f), Util.dip2px(context, 8.0f));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT,
					1.0f);
			group.addView(button, params);

		}
		group.setOnCheckedChangeListener(this);

		initializeGen();
	}

	private void initializeGen() {
		// A saved index past the end falls back to the first column. A value of -1 selects the
		// last column; with 5 columns that is id 204.
		if (lastGenSel >= list.size()) {
			lastGenSel = 0;
		}
		int lastSelID = (lastGenSel == -1) ? (list.size() + BASIC_MOIVE_PAC_ID - 1)
				: (BASIC_MOIVE_PAC_ID + lastGenSel);
		final RadioButton rb = (RadioButton) group.findViewById(lastSelID);
		// Checking this button calls onCheckedChanged, which loads the column's content.
		rb.setChecked(true);

		group.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 100);
	}


	/**
	 * On the first call no adapter exists, so one is built through getRefinedSearchItems and the
	 * grid listeners are attached once; later calls only move the selection.
	 */
	private void initializeStreamItem() {
		final int index = getVodIndexById(lastVodSel);
		if (videoAdapter == null) {
			getRefinedSearchItems();
			gridView.setAdapter(videoAdapter);
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setOnItemSelectedListener(this);
		} else {
			// An id not found in the selected category, or any non-episode mode, selects position
			// 0.
			videoAdapter.setSelectedIndex((index == -1) ? 0 : index);
			videoAdapter.notifyDataSetChanged();
		}
		gridView.clearFocus();
		gridView.requestFocusFromTouch();
		gridView.requestFocus();
		// The scroll is posted 100 ms later so it runs after the grid has laid out the new
		// adapter.
		gridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				gridView.smoothScrollToPosition((index == -1) ? 0 : index);
			}
		}, 100);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A refresh that failed leaves the buttons of the columns it cleared.
		if (checkedId - BASIC_MOIVE_PAC_ID >= list.size()) return;
		// Maps the button id back to its column; the built-in ids "-1" to "-4" switch adapter
		// modes, and any other id is a genre.
		tempRoot = list.get(checkedId - BASIC_MOIVE_PAC_ID);


		//favourite list
		if(tempRoot.getId().equals("-1")) {
			hideAlphabeticalBar();

			//favourite channels
			categoryVos.clear();
			favouriteItems = new ArrayList<>();
			favouriteItems.addAll(getFavoriteVideos());
			if(videoAdapter != null) {
				videoAdapter.showFavouriteVideos(favouriteItems);
			}
		} else if(tempRoot.getId().equals("-2")) {
				hideAlphabeticalBar();
				//favourite categories
				categoryVos = getFavouriteCategoryVos();
				videoAdapter.showFavouriteCategories(categoryVos);
		} else if(tempRoot.getId().equals("-3")) {
				//last added
				hideAlphabeticalBar();
				categoryVos = getLastAddedCategoryVos();
				videoAdapter.showLastAddedCategories(categoryVos);
		} else if(tempRoot.getId().equals("-4")) {
			hideAlphabeticalBar();
			//inprogress categories
			categoryVos = getInProgressCategoryVos();
			videoAdapter.showInProgressCateories(categoryVos);
		} else {	//normal channel list
			// On the first check there is no adapter yet; initializeStreamItem below then creates
			// one from tempRoot.
			if(videoAdapter != null) {
				if(favouriteItems != null) {
					favouriteItems.clear();
				}
				categoryVos.clear();
				// Refills from tempRoot with the current search text, so a typed filter carries
				// over to the new column.
				getRefinedSearchItems();
			}
		}

		// The empty label shows only in the favorites, favorite categories, in-progress and
		// recently-added modes when their list is empty.
		if(videoAdapter != null && (
				(videoAdapter.getMode().equals(VideoAdapter.Mode.FAVOURITE_EPISODES) && (favouriteItems == null || favouriteItems.isEmpty())) ||
			(
				(videoAdapter.getMode().equals(VideoAdapter.Mode.FAVOURITE_CATEGORIES) ||
					videoAdapter.getMode().equals(VideoAdapter.Mode.IN_PROGRESS) ||
					videoAdapter.getMode().equals(VideoAdapter.Mode.LAST_ADDED)
				)
				&&
				(
					categoryVos == null || categoryVos.isEmpty()
				)
			)
		)) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}

		// Moving left from the grid returns focus to the checked column button.
		gridView.setNextFocusLeftId(checkedId);
		initializeStreamItem();
	}

	/**
	 * Returns the position of the video with the given id in the selected category; it returns -1
	 * outside EPISODES mode or when no video matches.
	 */
	private int getVodIndexById(int vodId) {
		if (videoAdapter == null || !videoAdapter.getMode().equals(VideoAdapter.Mode.EPISODES)) {
			return -1;
		}
		int categoryPosition = videoAdapter.getSelectedCategory();

		for (int i = 0; i < categoryVos.get(categoryPosition).getVideos().size(); ++ i) {
			if (categoryVos.get(categoryPosition).getVideos().get(i).getId().equals(vodId)) {
				return i;
			}
		}
		return -1;
	}

	public boolean backPressed() {
		// Returns false in category mode or before any adapter exists, leaving the back press to
		// the host. Otherwise it goes back to the category list and consumes the press.
		if (videoAdapter == null || videoAdapter.getMode() == VideoAdapter.Mode.CATEGORIES) {
			return false;
		}
		videoAdapter.showCategories();
		showAlphabeticalBar();
		return true;
	}

	public void showAlphabeticalBar() {

	}
}
