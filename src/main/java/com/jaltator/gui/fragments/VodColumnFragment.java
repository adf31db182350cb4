/*
 * Builds a browsable video-on-demand screen: a row of tab radio buttons, a grid of categories or
 * videos, a search box and an alphabetical jump bar. getVideoList runs a category fetch and a
 * video fetch, and fillVideoMenu turns the result into the ColumnRoot tabs in list; checking a tab
 * in onCheckedChanged picks what VideoAdapter shows. The first tab check creates the adapter
 * through initializeStreamItem and getRefinedSearchItems, which fill categoryVos from tempRoot.
 * Clicks drill from categories to subcategories to videos, load series episodes on a background
 * thread, and open MovieInfoActivity. Favourite videos, favourite categories and watched episodes
 * are kept as colon-separated ID strings in the default shared preferences and are matched to live
 * objects through videoMap.
 */
package com.jaltator.gui.fragments;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.playerTVPRO.R;
import com.jaltator.adapters.AlphabeticalBarAdapter;
import com.jaltator.adapters.VideoAdapter;
import com.jaltator.business.FetchVideosTask;
import com.jaltator.business.NetworkTask;
import com.jaltator.gui.MainActivity;
import com.jaltator.gui.MovieInfoActivity;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.gui.utils.callback.StorageUtils;
import com.jaltator.gui.utils.callback.TipCallBack;
import com.jaltator.models.AppModel;
import com.jaltator.models.Category;
import com.jaltator.models.EPGItem;
import com.jaltator.net.FetchVodCategoriesAsyncTask;
import com.jaltator.net.GetArchiveEPGs;
import com.jaltator.net.GetEPGAsyncTask;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.ChannelVo;
import com.jaltator.vos.ColumnRoot;
import com.jaltator.vos.VodGenreVo;
import com.jaltator.vos.VodVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.gui.video.VideoItem;
import org.videolan.vlc.util.Util;

public class VodColumnFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Base view ID for the tab radio buttons: the tab at list index i gets ID 200 + i, so
	 * onCheckedChanged gets the index back as checkedId - 200 (index 3 gives ID 203 and back to
	 * 3).
	 */
	public final int BASIC_MOIVE_PAC_ID = 200;
	private Button refreshBtn;
	private TextView empty;
	private MainActivity context;
	/**
	 * Tab that is checked now, set in onCheckedChanged; an ID of "-1" selects the favourites path
	 * and "1" the Downloaded tab built by fillVideoMenu.
	 */
	private ColumnRoot tempRoot;
	/**
	 * Tabs in radio-button order as fillVideoMenu adds them: one "All" tab per genre, then series
	 * tabs, then top-level category tabs, then Downloaded.
	 */
	private List<ColumnRoot> list;
	private RadioGroup group;
	private GridView gridView;
	private EditText searchEditText;
	private TipCallBack changeCallBack;
	private VideoAdapter videoAdapter;
	/**
	 * Every known video keyed by its ID as a string, so IDs stored in preferences resolve to the
	 * same objects the adapter shows; fillVideoMap rebuilds it and fillVideoMapWithVideos adds
	 * fetched episodes.
	 */
	private HashMap<String, VodVo> videoMap = new HashMap<>();
	private int lastVodSel = 0;
	private int lastGenSel = 0;
	/**
	 * Tab to switch back to when the password dialog for a blocked category is cancelled or gets a
	 * wrong password.
	 */
	private int lastCheckedId;
	/**
	 * Video most recently opened in MovieInfoActivity; onActivityResult marks it watched when that
	 * activity returns RESULT_OK.
	 */
	private VodVo lastVodVo = null;
	private RecyclerView alphabeticalBar;
	/**
	 * Series category whose subcategory list backPressed restores after an episode list has been
	 * opened.
	 */
	private CategoryVo seriesCategoryVo;
	/**
	 * True while the episodes of one series are on screen; the episode fetch thread sets it and
	 * backPressed clears it.
	 */
	private boolean seriesOpen;
	/**
	 * One category per live channel with an archive, built only for the "tv_archive" filter; when
	 * it is non-null, backPressed treats the screen as the archive view.
	 */
	private List<CategoryVo> archiveCategories = null;
	/**
	 * Number of archive EPG requests that have completed; the grid is shown once it reaches
	 * archiveCategories.size().
	 */
	int countOfObtainedEPGs = 0;
	private List<CategoryVo> fullCategoryVos = new ArrayList<>();
	/**
	 * Categories the adapter was built on; getRefinedSearchItems fills it on the first tab check
	 * and replaces it while filtering, and the favourites tab clears it.
	 */
	private List<CategoryVo> categoryVos = new ArrayList<>();
	/**
	 * Backing list for LAST_ADDED mode, so a grid position indexes straight into it on click and
	 * long click.
	 */
	private List<VodVo> lastAddedVideos;
	private NetworkTask<Void, Void, List<VodGenreVo>> fetchVideosTask;
	private FetchVodCategoriesAsyncTask fetchCategoriesTask;
	private List<VodVo> favouriteItems;
	private View rootView;
	private ImageButton sortImageButton;
	private List<Category> categories;

	public VodColumnFragment() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Because && binds tighter than ||, this runs when a callback exists and either categories
		// or favourites are loaded.
		if (changeCallBack != null && categoryVos != null && !categoryVos.isEmpty() || changeCallBack != null && favouriteItems != null && !favouriteItems.isEmpty()) {

			// In category-list modes position 0 stands for the favourites entry, so category k
			// sits at grid position k + 1 and selectCategory gets position - 1.
			if (videoAdapter.getMode() != VideoAdapter.Mode.EPISODES && videoAdapter.getMode() != VideoAdapter.Mode.FAVOURITE_EPISODES && videoAdapter.getMode() != VideoAdapter.Mode.LAST_ADDED) {
				if (position == 0) {
					favouriteItems = new ArrayList<>();
					favouriteItems.addAll(getFavoriteVideos());
					if (favouriteItems != null && !favouriteItems.isEmpty()) {
						videoAdapter.showFavouriteVideos(favouriteItems);
					} else {
						Toast.makeText(getContext(), "No favorite episodes found", Toast.LENGTH_SHORT).show();
					}
				} else {
					gridView.setNumColumns(3);
					hideAlphabeticalBar();
					videoAdapter.selectCategory(position - 1);
				}
			} else {
				// In the video-list modes the clicked video must come from the same list that
				// backs the current mode, or the position points at the wrong item.
				int selectedCategory = videoAdapter.getSelectedCategory();

				CategoryVo categoryVo = categoryVos.get(selectedCategory);

				VodVo video;
				if (videoAdapter.getMode() == VideoAdapter.Mode.EPISODES) {
					// A selectedSubCategory of -1 means no subcategory is open, so the position
					// refers to the selected category's own videos.
					if (videoAdapter.selectedSubCategory == -1) {
						video = videoAdapter.videosToDisplay.get(videoAdapter.getSelectedCategory()).get(position);
					} else {
						video = videoAdapter.subCategories.get(videoAdapter.selectedSubCategory).get(position);
					}
				} else if (videoAdapter.getMode() == VideoAdapter.Mode.FAVOURITE_EPISODES) {
					video = favouriteItems.get(position);
				} else {
					video = lastAddedVideos.get(position);
				}

				// The callback is told about the video before any branch below runs, including the
				// series and subcategory cases.
				changeCallBack.changeTipsVod(video);

				// In series mode the grid shows series, so the position indexes the adapter's
				// categoryVos and is used as the series ID; the network read runs on its own
				// thread.
				if (videoAdapter.seriesMode) {
					final int finalCategoryId = videoAdapter.categoryVos.get(position).getCategoryId();
					new Thread(new Runnable() {

						private BufferedReader seriesEpisodesBufferedReader = null;

						@Override
						public void run() {
							// Credentials are URL-encoded because they go into both the query
							// string here and the stream URL path further down.
							String username = Uri.encode(PreferenceConnector.readString(context, "USER_NAME", ""));
							String password = Uri.encode(PreferenceConnector.readString(context, "PASSWORD", ""));

							try {
								URL episodesURL = new URL("http://iptv.example:8000/player_api.php?username=" + username + "&password=" + password +
										"&action=get_series_info&series_id=" + finalCategoryId);

								seriesEpisodesBufferedReader = new BufferedReader(new InputStreamReader(episodesURL.openStream()));
							} catch (Exception e) {
								if (seriesEpisodesBufferedReader != null)
									try {
										seriesEpisodesBufferedReader.close();
									} catch (IOException err) {
										err.printStackTrace();
									}
							}

							// Reads the whole response body, putting a newline between lines but
							// not before the first one.
							StringBuilder episodesJSONString = new StringBuilder();
							String line;

							try {
								while ((line = seriesEpisodesBufferedReader.readLine()) != null) {
									if (episodesJSONString.length() != 0) {
										episodesJSONString.append("\n");
									}
									episodesJSONString.append(line);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (seriesEpisodesBufferedReader != null)
									seriesEpisodesBufferedReader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

							JSONObject episodesJsonOB = null;

							JSONObject episodesMainObject = null;
							try {
								episodesMainObject = new JSONObject(episodesJSONString.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (episodesMainObject != null) {
								episodesJsonOB = episodesMainObject.optJSONObject("episodes");
							}

							// A body that does not parse, or has no "episodes" object, ends the
							// thread and leaves the grid as it was.
							if (episodesJsonOB == null) {
								return;
							}

							// Each key of the "episodes" object holds an array of episode objects;
							// all arrays are flattened into one list in key order.
							Iterator<String> episodeKeysIterator = episodesJsonOB.keys();
							List<VodVo> episodesVo = new ArrayList<>();

							while (episodeKeysIterator.hasNext()) {
								String key = episodeKeysIterator.next();

								JSONArray episodeJsonArray = null;
								try {
									episodeJsonArray = episodesJsonOB.getJSONArray(key);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								for (int i = 0; i < episodeJsonArray.length(); i++) {
									JSONObject episodeDetails = null;

									try {
										episodeDetails = (JSONObject) episodeJsonArray.get(i);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									// Each episode passes through an M3UItem first and is then
									// copied field by field into the VodVo the adapter shows.
									M3UItem episodeItem = new M3UItem();
									episodeItem.setId(episodeDetails.optInt("id"));
									episodeItem.setChannelName(episodeDetails.optString("title"));
									try {
										episodeItem.setLogoURL(episodeDetails.getJSONObject("info").getString("movie_image"));
									} catch (Exception e) {
										e.printStackTrace();
									}
									episodeItem.setCategoryId(finalCategoryId);
									episodeItem.setAddedTimeStamp(episodeDetails.optLong("added"));
									episodeItem.setHasArchive(false);

									// Stream URL is the series path plus the credentials, the
									// episode ID and its container extension; ID 123 with
									// extension "mkv" ends in "/123.mkv".
									String containerExtension = episodeDetails.optString("container_extension");
									String episodeStreamURL = "http://iptv.example:8000/series/" + username + "/" + password +
											"/" + episodeItem.getId() + "." + containerExtension;
									episodeItem.setStreamURL(episodeStreamURL);

									VodVo vodVo = new VodVo();
									vodVo.setId(episodeItem.getId());
									vodVo.setTitle(episodeItem.getChannelName());
									vodVo.setUrl(episodeItem.getStreamURL());
									vodVo.setAddedTimestamp(episodeItem.getAddedTimeStamp());
									vodVo.setCategoryId(episodeItem.getCategoryId());
									// Episodes without their own image take the cover of the
									// series that was clicked.
									if (episodeItem.getLogoURL() != null && !episodeItem.getLogoURL().isEmpty()) {
										vodVo.setCover(episodeItem.getLogoURL());
									} else {
										vodVo.setCover(videoAdapter.categoryVos.get(position).getImage());
									}

									episodesVo.add(vodVo);
								}
							}

							final CategoryVo categoryVo = videoAdapter.categoryVos.get(position);

							// List and view changes are posted to the main thread because this
							// runner is a background thread.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Episodes go into videoMap first, so getWatchedVideos below
									// and later favourite lookups find them by ID.
									fillVideoMapWithVideos(episodesVo);
									categoryVo.getVideos().clear();
									categoryVo.getVideos().addAll(episodesVo);

									// Setting an empty adapter and then videoAdapter again makes
									// the GridView drop its current views and rebind from the
									// updated data.
									gridView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, new String[] {}));

									gridView.setAdapter(videoAdapter);

									videoAdapter.showAllVideos(categoryVo);

									hideAlphabeticalBar();

									seriesOpen = true;

									getWatchedVideos();
								}
							});
						}
					}).start();
				} else if (videoAdapter.subCategories.size() > 0 && videoAdapter.selectedSubCategory == -1) {
					// A category with subcategories and none open: the click opens that
					// subcategory and scrolls to the top, with setSelectionFromTop on API 21 and
					// later, setSelection on older versions.
					seriesOpen = false;
					videoAdapter.setSelectedSubCategory(position);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) gridView.setSelectionFromTop(0, 0);
					else gridView.setSelection(0);
				} else {
					// Kept so onActivityResult can mark this video watched when the player
					// returns.
					lastVodVo = video;

					// Up to 50 videos after the clicked one are passed along as a play-next queue,
					// taken from the open subcategory when there is one.
					VideoItem[] nextVideoItems;
					if (videoAdapter.selectedSubCategory == -1) {
						nextVideoItems = getNextVideoItems(categoryVo, position);
					} else {
						nextVideoItems = getNextVideoItems(videoAdapter.subCategories.get(videoAdapter.selectedSubCategory), position);
					}

					Intent startVodIntent = new Intent(getContext(), MovieInfoActivity.class);
					startVodIntent.putExtra("movie_id", String.valueOf(video.getId()));
					startVodIntent.putExtra("movie_title", video.getTitle());
					startVodIntent.putExtra("movie_url", video.getUrl());
					startVodIntent.putExtra("image", video.getCover());
					if (nextVideoItems != null) {
						startVodIntent.putExtra("next_movie_items", nextVideoItems);
					}
					// The is_archive extra is only added when a filter argument exists, and it is
					// true only for "tv_archive".
					if (getArguments().getString("filter_videos") != null)
						startVodIntent.putExtra("is_archive", getArguments().getString("filter_videos").equals("tv_archive"));
					// Request code 111 is the one onActivityResult checks.
					startActivityForResult(startVodIntent, 111);
				}

			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result goes to the base class, and a cancelled player leaves the
		// watched state unchanged.
		if (requestCode == 111 && resultCode == Activity.RESULT_OK && lastVodVo != null) {
			updateWatchedVideos(lastVodVo);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Acts only in the episode, favourite-episode and last-added modes; the method returns
		// true in every case, so the long press is always consumed.
		if (videoAdapter != null && (videoAdapter.getMode() == VideoAdapter.Mode.EPISODES || videoAdapter.getMode() == VideoAdapter.Mode.FAVOURITE_EPISODES) || videoAdapter.getMode() == VideoAdapter.Mode.LAST_ADDED) {

			VodVo videoVo;
			if (videoAdapter.getMode() == VideoAdapter.Mode.EPISODES) {
				if (videoAdapter.selectedSubCategory == -1) {
					videoVo = videoAdapter.videosToDisplay.get(videoAdapter.getSelectedCategory()).get(position);
				} else {
					videoVo = videoAdapter.subCategories.get(videoAdapter.selectedSubCategory).get(position);
				}
			} else if (videoAdapter.getMode() == VideoAdapter.Mode.LAST_ADDED) {
				videoVo = lastAddedVideos.get(position);
			} else {
				videoVo = favouriteItems.get(position);
			}

			if (videoVo.getUrl().startsWith("file://")) {

				final VodVo selectedVodVo = videoVo;

				new AlertDialog.Builder(getContext()).setTitle("Delete")
					.setMessage("Do you really want to delete " + videoVo.getTitle() + "?")
					.setNegativeButton("Cancel", null)
					.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The video is removed from the shown category by position and from
							// the Downloaded tab's list by object, then the grid and the bar are
							// rebuilt from category 0.
							categoryVos.get(videoAdapter.getSelectedCategory()).getVideos().remove(position);
							tempRoot.getMovieItems().get(0).getVideos().remove(selectedVodVo);
							videoAdapter.showAllVideos(categoryVos.get(0));
							showAlphabeticalBar(categoryVos.get(0));

							// After the file is deleted, the preferences file named after its
							// title part is cleared; for "My_Show_12345.mp4" that key is "My
							// Show", the same one fillVideoMenu reads covers from.
							File file = new File(URI.create(selectedVodVo.getUrl()));
							if (file.exists()) {
								file.delete();
							}

							String key = file.getName().substring(0, file.getName().lastIndexOf("_")).replaceAll("_", " ");
							getContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit().clear().apply();

							Log.e("Title", key);
						}
					}).create()
					.show();
			} else {
				ImageView favIcon;
				// With subcategories listed and none open, a long press toggles the favourite
				// state of the series at that position instead of a video.
				if (videoAdapter.subCategories.size() > 0 && videoAdapter.selectedSubCategory == -1) {
					if (videoAdapter.selectedSubCategory == -1) {

						CategoryVo categoryVo = videoAdapter.categoryVos.get(position);
						favIcon = (ImageView) view.findViewById(R.id.fav);

						if (categoryVo.isFavorite()) {
							favIcon.setVisibility(View.GONE);
							categoryVo.setFavorite(false);
						} else {
							favIcon.setVisibility(View.VISIBLE);
							categoryVo.setFavorite(true);
						}
						updateCategoryFavourites(categoryVo);
					}

				} else {
					// The fav icon in the pressed cell is shown or hidden to match the new flag
					// right away, without waiting for a rebind.
					favIcon = (ImageView) view.findViewById(R.id.fav);
					if (videoVo.isFavorite()) {
						favIcon.setVisibility(View.GONE);
						videoVo.setFavorite(false);
					} else {
						favIcon.setVisibility(View.VISIBLE);
						videoVo.setFavorite(true);
					}
					updateFavoriteVideos(videoVo);

					// On the favourites tab the list is rebuilt from preferences, so an item just
					// unfavourited disappears and the empty text shows when none are left.
					if (tempRoot.getId().equals("-1")) {
						favouriteItems.clear();
						favouriteItems.addAll(getFavoriteVideos());
						videoAdapter.notifyDataSetChanged();

						if (favouriteItems.isEmpty()) {
							empty.setVisibility(View.VISIBLE);
						} else {
							empty.setVisibility(View.GONE);
						}
					}
				}

			}

		}
		return true;
	}

	/**
	 * Rewrites the "favorite" preference, a colon-separated list of video IDs; a HashSet merges
	 * duplicates, so the saved order follows the set's iteration order and not the order of
	 * insertion.
	 */
	private void updateFavoriteVideos(VodVo video) {
		String favoriteString = mSettings.getString("favorite", "");

		final String[] favoriteArray = !TextUtils.isEmpty(favoriteString) ? favoriteString.split(":") : null;

		Set<String> favoriteCollection = new HashSet<>();
		if (favoriteArray != null && favoriteArray.length > 0) {
			for (int i = 0; i < favoriteArray.length; ++i) {
				favoriteCollection.add(favoriteArray[i]);
			}
		}
		// Adding an ID that is already stored returns without saving; removing an ID that is
		// absent still saves the string again.
		if (video.isFavorite()) {
			if (favoriteCollection.contains("" + video.getId())) {
				return;
			}
			favoriteCollection.add("" + video.getId());
		} else {
			favoriteCollection.remove("" + video.getId());
		}
		final Object[] array = favoriteCollection.toArray();

		StringBuilder sb = new StringBuilder("");

		if (array != null && array.length > 0) {
			// Joins the IDs with ":" and no trailing colon; an empty set is saved as "". Starting
			// from "5:9" and favouriting video 7 saves the three IDs 5, 9 and 7.
			for (int i = 0; i < array.length - 1; ++i) {
				sb.append(array[i] + ":");
			}
			sb.append(array[array.length - 1]);
		}

		Util.savePreference(mSettings, "favorite", sb.toString());

	}

	/**
	 * Same storage scheme as updateFavoriteVideos under "category_favorite_video", but with a
	 * list, so insertion order is kept: "3:8" with category 3 unfavourited becomes "8".
	 */
	private void updateCategoryFavourites(CategoryVo categoryVo) {
		String favoriteCategories = mSettings.getString("category_favorite_video", "");

		final String[] favoriteCategoriesArray = favoriteCategories.isEmpty() ? new String[] {} : favoriteCategories.split(":");
		final List<String> favoriteCategoryList = new ArrayList<>(Arrays.asList(favoriteCategoriesArray));

		String categoryId = String.valueOf(categoryVo.getCategoryId());
		if (categoryVo.isFavorite()) {
			if (!favoriteCategoryList.contains(categoryId)) {
				favoriteCategoryList.add(categoryId);
			}
		} else {

			if (favoriteCategoryList.contains(categoryId)) {
				// remove is given a String, so it removes the matching element and does not treat
				// the argument as an index.
				favoriteCategoryList.remove(categoryId);
			}
		}
		StringBuilder sb = new StringBuilder();

		if (!favoriteCategoryList.isEmpty()) {
			sb.append(favoriteCategoryList.get(0));
			for (int i = 1; i < favoriteCategoryList.size(); i++) {
				sb.append(":");
				sb.append(favoriteCategoryList.get(i));
			}
		}
		Util.savePreference(mSettings, "category_favorite_video", sb.toString());
	}

	/**
	 * Appends the video's ID to "watched_episodes" only once; an ID already in the list returns
	 * before anything is saved. Starting from "" the first call stores "42", and the next one
	 * "42:57".
	 */
	private void updateWatchedVideos(VodVo vodVo) {
		String watchedEpisodes = mSettings.getString("watched_episodes", "");

		final String[] watchedEpisodesArray = watchedEpisodes.isEmpty() ? new String[] {} : watchedEpisodes.split(":");
		final List<String> watchedEpisodesList = new ArrayList<>(Arrays.asList(watchedEpisodesArray));
		String vodVoId = String.valueOf(vodVo.getId());
		if (!watchedEpisodesList.contains(vodVoId)) {
			watchedEpisodesList.add(vodVoId);
			if (!watchedEpisodes.isEmpty()) watchedEpisodes += ":";

			// The videoMap instance is preferred so the object the adapter shows is the one that
			// gets marked watched.
			VodVo video = videoMap.get(vodVoId);
			if (video != null) {
				video.setWatched();
			} else {
				vodVo.setWatched();
			}
		} else {
			return;
		}

		watchedEpisodes += vodVoId;

		Util.savePreference(mSettings, "watched_episodes", watchedEpisodes);

	}

	/**
	 * Builds jump points for a category list: one item per distinct first letter, holding the
	 * index of the first name that starts with it. Names that do not start with a letter are
	 * skipped but still counted, so "1917", "Alien", "Avatar", "Batman" give A at 1 and B at 3.
	 */
	public void showAlphabeticalBar(List<CategoryVo> categoryVos) {
		// The bar is only built when alphabetical sorting is on and no filter argument is set,
		// because only then does the list follow name order.
		if (mSettings.getBoolean("sort_alphabetically", true)) {
			if (alphabeticalBar == null || categoryVos == null || categoryVos.isEmpty() || getArguments().getString("filter_videos") != null && !getArguments().getString("filter_videos").isEmpty())
				return;

			alphabeticalBar.setVisibility(View.VISIBLE);

			List<AlphabeticalBarAdapter.Item> items = new ArrayList<>();
			int i = -1;
			for (CategoryVo category : categoryVos) {
				i++;
				Character character = category.getName().trim().charAt(0);
				if (!Character.isLetter(character)) continue;

				boolean doesContainCharacter = false;
				for (AlphabeticalBarAdapter.Item item : items) {
					// Characters are compared case-sensitively, so "a" and "A" get separate
					// entries.
					if (character.equals(item.getCharacter())) {
						doesContainCharacter = true;
						break;
					}
				}
				if (!doesContainCharacter) items.add(new AlphabeticalBarAdapter.Item(character, i));
			}
			alphabeticalBar.setLayoutManager(new LinearLayoutManager(getContext()));
			alphabeticalBar.setAdapter(new AlphabeticalBarAdapter(getContext(), items, new AlphabeticalBarAdapter.Scroller() {
				@Override
				public void scrollToPosition(int position) {
					gridView.smoothScrollToPositionFromTop(position, 0, 0);
				}
			}));
		}
	}

	/**
	 * Video-title version of the bar above; its guard checks the fragment's categoryVos field
	 * rather than the given category, so nothing is built while that field is empty.
	 */
	public void showAlphabeticalBar(CategoryVo categoryVo) {
		List<VodVo> vodVos = categoryVo.getVideos();
		if (mSettings.getBoolean("sort_alphabetically", true)) {
			if (alphabeticalBar == null || categoryVos == null || categoryVos.isEmpty() || getArguments().getString("filter_videos") != null && !getArguments().getString("filter_videos").isEmpty())
				return;

			alphabeticalBar.setVisibility(View.VISIBLE);

			List<AlphabeticalBarAdapter.Item> items = new ArrayList<>();
			int i = -1;
			for (VodVo vodVo : vodVos) {
				i++;
				Character character = vodVo.getTitle().trim().charAt(0);
				if (!Character.isLetter(character)) continue;

				boolean doesContainCharacter = false;
				for (AlphabeticalBarAdapter.Item item : items) {
					if (character.equals(item.getCharacter())) {
						doesContainCharacter = true;
						break;
					}
				}
				if (!doesContainCharacter) items.add(new AlphabeticalBarAdapter.Item(character, i));
			}
			alphabeticalBar.setLayoutManager(new LinearLayoutManager(getContext()));
			alphabeticalBar.setAdapter(new AlphabeticalBarAdapter(getContext(), items, new AlphabeticalBarAdapter.Scroller() {
				@Override
				public void scrollToPosition(int position) {
					gridView.smoothScrollToPositionFromTop(position, 0, 0);
				}
			}));
		}
	}

	public void hideAlphabeticalBar() {
		alphabeticalBar.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement TipCallBack; any other host makes attachment throw.
		if (activity instanceof TipCallBack) {
			this.changeCallBack = (TipCallBack) activity;
		} else {
			throw new IllegalStateException("1.0.0");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is cast to MainActivity, and mSettings is set here because everything from
		// initView onward reads preferences through it.
		context = (MainActivity) getActivity();
		mSettings = PreferenceManager.getDefaultSharedPreferences(context);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vod_column_mobile, null);
		initView(rootView);

		return rootView;
	}

	/**
	 * Initialize ui
	 */
	private void initView(View view) {

		// container and progressBar are inherited fields that getVideoList and its listeners
		// switch between during loading.
		container = (LinearLayout) view.findViewById(R.id.container);

		group = (RadioGroup) view.findViewById(R.id.package_list);
		group.setNextFocusUpId(R.id.refreshBtn);

		gridView = (GridView) view.findViewById(R.id.vod_list);
		gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		gridView.setSelector(R.drawable.list_selector);
		gridView.setDrawSelectorOnTop(false);

		refreshBtn = (Button) view.findViewById(R.id.refreshBtn);
		refreshBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_refresh, 0, 0);

		Drawable refreshIcon = getResources().getDrawable(R.drawable.ic_menu_refresh);
		// Icon size comes from integer resources in dp, converted to pixels for the bounds.
		refreshIcon.setBounds(0, 0, Util.dip2px(getContext(), getResources().getInteger(R.integer.refresh_img_width)), Util
			.dip2px(getContext(), getResources().getInteger(R.integer.refresh_img_height)));

		refreshBtn.setCompoundDrawables(null, null, refreshIcon, null);

		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Refresh empties the tab list before reloading; onCheckedChanged returns early
				// for buttons whose index is now past the end of list.
				list.clear();
				reloadM3UChannels();
			}
		});
		empty = (TextView) view.findViewById(R.id.package_empty_tv);

		progressBar = (LinearLayout) view.findViewById(R.id.loading);

		searchEditText = (EditText) view.findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Every keystroke reruns the filter once an adapter exists; before that the text is
			// ignored.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (videoAdapter != null) {
					getRefinedSearchItems();
				}
			}
		});

		alphabeticalBar = (RecyclerView) view.findViewById(R.id.alphabetical_bar_recyclerView);

		// The bar only hands focus to the sort button on D-pad right and returns true, so it
		// consumes every key.
		alphabeticalBar.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) sortImageButton.requestFocus();
				return true;
			}
		});

		sortImageButton = (ImageButton) view.findViewById(R.id.sort_imageButton);
		sortImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog preselects the current order; picking the other one saves it and
				// restarts the activity so all lists are sorted again.
				final int finalCheckedItem = mSettings.getBoolean("sort_alphabetically", true) ? 0 : 1;
				new AlertDialog.Builder(getContext()).setTitle("Sort")
					.setNegativeButton("Cancel", null)
					.setSingleChoiceItems(new CharSequence[] { "Alphabetically", "By Id" }, finalCheckedItem, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which != finalCheckedItem) {
								switch (which) {
								case 0:
									mSettings.edit().putBoolean("sort_alphabetically", true).apply();
									break;
								case 1:
									mSettings.edit().putBoolean("sort_alphabetically", false).apply();
									break;
								}
								getActivity().finish();
								startActivity(getActivity().getIntent());
							}
						}
					})
					.create()
					.show();
			}
		});

		sortImageButton.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// D-pad down moves from the sort button to the bar only when alphabetical sorting
				// is on; all keys are consumed here as well.
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) if (mSettings.getBoolean("sort_alphabetically", true)) alphabeticalBar.requestFocus();
				return true;
			}
		});

	}

	private void getRefinedSearchItems() {

		// Search text and titles are both normalised by removing spaces and dots and lowercasing,
		// then matched with contains: "Star Wars." becomes "starwars" and matches
		// "Star.Wars.Episode".
		String searchText = searchEditText.getText().toString().replace(" ", "");
		searchText = searchText.replace(".", "");
		searchText = searchText.toLowerCase();
		// First run, called from initializeStreamItem, fills categoryVos from the selected tab and
		// creates the adapter on that list.
		if (categoryVos.isEmpty() && tempRoot != null) { // no categories loaded yet: set up the adapter from the selected root

			List<CategoryVo> categoryVos = tempRoot.getMovieItems();
			this.categoryVos.addAll(categoryVos);
			videoAdapter = new VideoAdapter(getContext(), this.categoryVos, 0);
			gridView.setAdapter(videoAdapter);
			videoAdapter.showAllVideos(tempRoot.getMovieItems().get(0));
			showAlphabeticalBar(tempRoot.getMovieItems().get(0));
		} else if (tempRoot != null) {
			// Filtering always starts from tempRoot's full data, so deleting characters widens the
			// result again instead of narrowing an earlier match.
			if (!videoAdapter.seriesMode) {

				List<VodVo> filteredVideos = new ArrayList<>();
				if (tempRoot.getMovieItems() != null) {
					if (tempRoot.getMovieItems().size() == 1) {

						for (VodVo vodVo : tempRoot.getMovieItems().get(0).getVideos()) {
							String vodTitle = vodVo.getTitle();
							vodTitle = vodTitle.replace(" ", "");
							vodTitle = vodTitle.replace(".", "");
							vodTitle = vodTitle.toLowerCase();
							if (vodTitle.contains(searchText)) {
								filteredVideos.add(vodVo);
							}
						}

						// The matches go into a new category carrying the original ID and name,
						// and it replaces categoryVos, so click positions then index the filtered
						// list.
						String categoryName = tempRoot.getMovieItems().get(0).getName();
						int categoryId = tempRoot.getMovieItems().get(0).getId();
						CategoryVo filteredCategoryVo = new CategoryVo(categoryId, new CategoryItem(categoryId, categoryName, false));
						filteredCategoryVo.getVideos().addAll(filteredVideos);
						categoryVos.clear();
						categoryVos.add(filteredCategoryVo);
						videoAdapter.showAllVideos(categoryVos.get(0));
						showAlphabeticalBar(categoryVos.get(0));

					} else {

						// A tab with several categories is filtered on category names instead of
						// video titles.
						List<CategoryVo> filteredCategoryVos = new ArrayList<>();
						for (CategoryVo categoryVo : tempRoot.getMovieItems()) {
							String categoryName = categoryVo.getName();
							categoryName = categoryName.replace(" ", "");
							categoryName = categoryName.replace(".", "");
							categoryName = categoryName.toLowerCase();
							if (categoryName.contains(searchText)) {
								filteredCategoryVos.add(categoryVo);
							}
						}

						videoAdapter.showAllCategories(filteredCategoryVos);
					}
				}
			} else {

				// In series mode the series of the tab's first category are filtered by name.
				List<CategoryVo> filteredCategoryVos = new ArrayList<>();
				for (CategoryVo subCategoryVo : tempRoot.getMovieItems().get(0).getSubcategories()) {
					String categoryName = subCategoryVo.getName();
					categoryName = categoryName.replace(" ", "");
					categoryName = categoryName.replace(".", "");
					categoryName = categoryName.toLowerCase();
					if (categoryName.contains(searchText)) {
						filteredCategoryVos.add(subCategoryVo);
					}
				}

				videoAdapter.showAllCategories(filteredCategoryVos);
				showAlphabeticalBar(filteredCategoryVos);
			}

		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// An unfinished fetch is aborted so its listeners do not touch views of a destroyed
		// fragment.
		if (fetchVideosTask != null && !fetchVideosTask.isComplete()) {
			fetchVideosTask.abort();
		}
		fetchVideosTask = null;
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

		// Loading starts once the activity exists, after onCreateView has set up the views the
		// listeners use.
		getVideoList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both selections are stored as strings and parsed here; lastGenSel decides which tab
		// initializeGen checks.
		lastGenSel = Integer.valueOf(mSettings.getString("last_gen_sel", "0"));
		lastVodSel = Integer.valueOf(mSettings.getString("last_vod_sel", "0"));
		if (model.getM3UVideosItems() != null && model.getM3UVideosItems().isEmpty()) {
			reloadM3UChannels();
		}

		// Watched flags are read again in the video-list modes, because the player may have
		// changed them while this fragment was paused.
		if (videoAdapter != null && (videoAdapter.getMode() == VideoAdapter.Mode.EPISODES || videoAdapter.getMode() == VideoAdapter.Mode.FAVOURITE_EPISODES || videoAdapter.getMode() == VideoAdapter.Mode.LAST_ADDED)) {
			getWatchedVideos();
			videoAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void doNextTask() {
		getVideoList();
	}

	/**
	 * Any earlier fetch still running is aborted so only the newest result fills the menu.
	 */
	private void getVideoList() {
		if (fetchVideosTask != null && !fetchVideosTask.isComplete()) {
			fetchVideosTask.abort();
		}

		fetchVideosTask = new FetchVideosTask();
		fetchVideosTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<List<VodGenreVo>>() {
			@Override
			public void onComplete(List<VodGenreVo> result) {
				// fillVideoMenu builds the tabs and checks one, which creates videoAdapter and
				// fills categoryVos before the filter branches below use them.
				progressBar.setVisibility(View.GONE);
				container.setVisibility(View.VISIBLE);
				fillVideoMenu(result);

				// Without a "filter_videos" argument the normal tab view stays as it is; each
				// filter hides the tab menu and shows one fixed list.
				if (getArguments().getString("filter_videos") == null) return;

				rootView.findViewById(R.id.showtime_menu).setVisibility(View.GONE);

				if (getArguments().getString("filter_videos").equals("favorites")) {
					sortImageButton.setVisibility(View.GONE);

					favouriteItems = new ArrayList<>();
					favouriteItems.addAll(getFavoriteVideos());
					videoAdapter.showFavouriteVideos(favouriteItems);

				} else if (getArguments().getString("filter_videos").equals("favorite_subCategories")) {
					sortImageButton.setVisibility(View.GONE);
					videoAdapter.showAllCategories(getFavouriteCategoryVos());
				} else if (getArguments().getString("filter_videos").equals("last_films")) {
					sortImageButton.setVisibility(View.GONE);
					// "last_films": collects videos from non-series categories, skips titles
					// starting with "=" or "#", sorts newest first by added timestamp and keeps at
					// most 50.
					List<VodVo> allVodVos = new ArrayList<>();
					for (CategoryVo catVo : categoryVos) {
						if (!catVo.isSeries()) {
							for (VodVo vodVo : catVo.getVideos()) {
								if (!vodVo.getTitle().startsWith("=") && !vodVo.getTitle().startsWith("#")) {
									allVodVos.add(vodVo);
								}
							}
						}
					}
					Collections.sort(allVodVos, new Comparator<VodVo>() {
						@Override
						public int compare(VodVo lhs, VodVo rhs) {
							return (int) (rhs.getAddedTimestamp() - lhs.getAddedTimestamp());
						}
					});

					// subList is only a view of allVodVos, which is why the result is copied into
					// lastAddedVideos for click lookups.
					allVodVos = allVodVos.subList(0, allVodVos.size() < 50 ? allVodVos.size() : 50);

					lastAddedVideos = new ArrayList<>();
					lastAddedVideos.addAll(allVodVos);
					videoAdapter.showLastAddedVideos(allVodVos);

				} else if (getArguments().getString("filter_videos").equals("last_series")) {
					sortImageButton.setVisibility(View.GONE);
					// "last_series": all series from every series category, sorted by descending
					// category ID; the grid shows the first 10, while seriesCategoryVo keeps the
					// full list that backPressed returns to.
					List<CategoryVo> fullSeriesCategories = new ArrayList<>();
					for (CategoryVo categoryVo : fullCategoryVos) {
						if (categoryVo.isSeries()) {
							fullSeriesCategories.addAll(categoryVo.getSubcategories());
						}
					}

					Collections.sort(fullSeriesCategories, new Comparator<CategoryVo>() {
						@Override
						public int compare(CategoryVo lhs, CategoryVo rhs) {
							return rhs.getCategoryId() - lhs.getCategoryId();
						}
					});

					seriesCategoryVo = new CategoryVo(11111, new CategoryItem(11111, "latest", false));
					seriesCategoryVo.getSubcategories().addAll(fullSeriesCategories);

					List<CategoryVo> topNewCategories = fullSeriesCategories.subList(0, fullSeriesCategories.size() < 10 ? fullSeriesCategories.size() : 10);

					videoAdapter.showAllCategories(topNewCategories);

				} else if (getArguments().getString("filter_videos").equals("subcategory")) {
					// "subcategory": finds the video whose title equals the argument, then
					// collects the videos after it with that entry's cover. With titles "=A", "x",
					// "y", "=B", "z" and argument "=A", the result is "x" and "y".
					String subCategoryName = getArguments().getString("subcategory");
					List<VodVo> vodVoList = new ArrayList<>();

					categoriesLoop:
					for (CategoryVo catVo : categoryVos) {
						String image = null;
						boolean isAdd = false;
						for (VodVo vodVo : catVo.getVideos()) {

							if (vodVo.getTitle().equals(subCategoryName)) {
								image = vodVo.getCover();
								isAdd = true;
								continue;
							}

							// the next "=" header after the matched one ends the subcategory
							if (vodVo.getTitle().startsWith("=") && isAdd) {
								break categoriesLoop;
							}

							if (isAdd) {
								vodVo.setCover(image);
								vodVoList.add(vodVo);
							}
						}
					}

					lastAddedVideos = new ArrayList<>();
					lastAddedVideos.addAll(vodVoList);
					videoAdapter.showLastAddedVideos(lastAddedVideos);

				} else if (getArguments().getString("filter_videos").equals("tv_archive")) {
					// "tv_archive": uses channels with an archive from the first live root;
					// without any live roots the activity finishes and a toast is shown.
					sortImageButton.setVisibility(View.GONE);
					List<ChannelVo> listOfChannelVos;

					List<ChannelVo> channelVoList = new ArrayList<>();

					if (AppModel.getInstance().getColumnMap().get("live") == null || AppModel.getInstance().getColumnMap().get("live").size() == 0) {
						getActivity().finish();
						Toast.makeText(getContext(), "No TV Archive Found", Toast.LENGTH_SHORT).show();
						return;
					} else {
						listOfChannelVos = AppModel.getInstance().getColumnMap().get("live").get(0).getList();
					}

					for (ChannelVo channelVo : listOfChannelVos) {
						if (channelVo.hasArchive()) {
							channelVoList.add(channelVo);
						}
					}

					container.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);

					archiveCategories = new ArrayList<>();

					// One category per channel, with the loop index as its ID; each channel's EPG
					// request fills its category as it completes, and the list is shown once the
					// counter reaches the number of categories.
					int i = 0;
					for (final ChannelVo channelVo : channelVoList) {
						final CategoryItem categoryItem = new CategoryItem(i, channelVo.getName(), false);
						final CategoryVo categoryVo = new CategoryVo(i, categoryItem);
						final int finalI = i;
						GetArchiveEPGs getArchiveEPGs = new GetArchiveEPGs(getContext(), new GetEPGAsyncTask.OnCompleteListener() {
							@Override
							public void onComplete(List<EPGItem> epgItems) {
								countOfObtainedEPGs++;
								for (EPGItem epgItem : epgItems) {
									VodVo vodVo = new VodVo();
									// The title joins the programme title, its full start time and
									// its duration followed by "m".
									vodVo.setTitle(epgItem.getTitle() + " " + epgItem.getFullStartTime() + " " + epgItem.getDuration() + "m");
									vodVo.setUrl(epgItem.getArchiveUrl(getContext()));
									vodVo.setAddedTimestamp(epgItem.getStartTimeStamp());
									vodVo.setCategoryId(finalI);
									vodVo.setDescription(epgItem.getDescription());

									categoryVo.getVideos().add(vodVo);
								}
								if (countOfObtainedEPGs >= archiveCategories.size()) {
									container.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);

									videoAdapter.showAllCategories(archiveCategories);
								}
							}
						});
						getArchiveEPGs.execute(channelVo.getId().toString());
						archiveCategories.add(categoryVo);
						i++;
					}

				}

			}
		});
		fetchVideosTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
			@Override
			public void onException(Exception e) {
				// Either failure hides the progress bar and shows a toast; the container stays
				// hidden.
				progressBar.setVisibility(View.GONE);
				Util.toaster(context, getString(R.string.error_generic));
			}
		});
		fetchVideosTask.setOnNetworkUnavailableListener(new NetworkTask.OnNetworkUnavailableListener() {
			@Override
			public void onNetworkException(NetworkErrorException e) {
				progressBar.setVisibility(View.GONE);
				Util.toaster(context, getString(R.string.error_internet_connection));
			}
		});


		// The content container is hidden until onComplete makes it visible again.
		progressBar.setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);

		// Queued first on the same serial executor, so it has finished when fillVideoMenu reads it.
		fetchCategoriesTask = (FetchVodCategoriesAsyncTask) new FetchVodCategoriesAsyncTask(getContext()).execute();
		fetchVideosTask.execute();
	}

	/**
	 * Builds list in a fixed order (genre "All" tabs, series tabs, category tabs, Downloaded),
	 * stores it in AppModel and creates the radio buttons, which selects a tab.
	 */
	private void fillVideoMenu(List<VodGenreVo> result) {
		list = new ArrayList<>();
		for (VodGenreVo vodGenreVo : result) {
			ColumnRoot packageItem = new ColumnRoot();
			packageItem.setCaption("All");
			packageItem.setId("" + vodGenreVo.getId());
			// Each genre's "All" tab holds one merged category of the videos from every
			// non-blocked category, sorted by the current order.
			CategoryVo categoryVo = new CategoryVo(0, new CategoryItem(0, "All", false));

			for (CategoryVo tempCategoryVo : vodGenreVo.getCategoryVos()) {
				Collections.sort(tempCategoryVo.getVideos(), new Comparator<VodVo>() {
					@Override
					public int compare(VodVo lhs, VodVo rhs) {
						// The sort setting is read on every comparison, so one sort always uses a
						// single order.
						boolean sort_alphabetically = mSettings.getBoolean("sort_alphabetically", true);
						if (sort_alphabetically) {
							return lhs.getTitle().compareTo(rhs.getTitle());
						}
						return lhs.getId().compareTo(rhs.getId());
					}
				});
				// Blocked categories are named in the "block_vod" preferences; their videos stay
				// out of "All" and remain reachable only through their own tab and its password.
				if (!getContext().getSharedPreferences("block_vod", Context.MODE_PRIVATE).getBoolean(tempCategoryVo.getName(), false)) {
					categoryVo.getVideos().addAll(tempCategoryVo.getVideos());
				}
			}

			Collections.sort(categoryVo.getVideos(), new Comparator<VodVo>() {
				@Override
				public int compare(VodVo lhs, VodVo rhs) {
					boolean sort_alphabetically = mSettings.getBoolean("sort_alphabetically", true);
					if (sort_alphabetically) {
						return lhs.getTitle().compareTo(rhs.getTitle());
					}
					return lhs.getId().compareTo(rhs.getId());
				}
			});

			List<CategoryVo> movieItems = new ArrayList<>();
			movieItems.add(categoryVo);
			packageItem.setMovieItems(movieItems);
			list.add(packageItem);
		}

		// videoMap is filled before the early return so ID lookups work even when there are no
		// genres.
		fillVideoMap(result);

		// With no genres, no further tabs and no radio buttons are created.
		if (result.size() == 0) return;

		int packageItemCount = 0;

		List<String> favSubCategories = mSettings.getString("category_favorite_video", "").isEmpty() ? new ArrayList<String>() : Arrays.asList(mSettings.getString("category_favorite_video", "").split(":"));

		// Every series category of the first genre with subcategories becomes its own tab with IDs
		// "-2", "-3", and so on, and its stored favourites are flagged.
		for (CategoryVo categoryVo : result.get(0).getCategoryVos()) {
			if (categoryVo.isSeries() && categoryVo.getSubcategories().size() > 0) {
				Collections.sort(categoryVo.getSubcategories(), new Comparator<CategoryVo>() {
					@Override
					public int compare(CategoryVo lhs, CategoryVo rhs) {
						boolean sort_alphabetically = mSettings.getBoolean("sort_alphabetically", true);
						if (sort_alphabetically) {
							return lhs.getName().compareTo(rhs.getName());
						}
						// Sorting by ID compares the IDs as strings, so "10" sorts before "9".
						return String.valueOf(lhs.getId()).compareTo(String.valueOf(rhs.getId()));
					}
				});

				for (CategoryVo catVo : categoryVo.getSubcategories()) {
					if (favSubCategories.contains(String.valueOf(catVo.getCategoryId()))) catVo.setFavorite(true);
				}

				ColumnRoot packageItem = new ColumnRoot();
				packageItem.setCaption(categoryVo.getName());
				packageItem.setId("-" + (packageItemCount + 2));
				packageItem.setMovieItems(new ArrayList<CategoryVo>());
				packageItem.getMovieItems().add(categoryVo);
				list.add(packageItem);
				packageItemCount++;
			}
		}

		fullCategoryVos = result.get(0).getCategoryVos();

		try {
			// get blocks until the category task started in getVideoList has finished.
			categories = fetchCategoriesTask.get();

			// i is offset by the number of series tabs so IDs continue after them: with two series
			// tabs ("-2", "-3") the first category gets i = 2 and ID "-4".
			for (int i = packageItemCount; i < categories.size() + packageItemCount; i++) {
				Category category = categories.get(i - packageItemCount);
				// Only top-level categories with a matching CategoryVo become tabs; their child
				// categories are appended after the parent in the same tab.
				if (category.getParentId() != 0) continue;


				CategoryVo parentCategory = getCategoryVoForId(result.get(0).getCategoryVos(), category.getId());
				if (parentCategory == null) continue;

				ColumnRoot packageItem = new ColumnRoot();
				packageItem.setCaption(parentCategory.getName());
				packageItem.setId("-" + (i + 2));
				packageItem.setMovieItems(new ArrayList<CategoryVo>());
				packageItem.getMovieItems().add(parentCategory);

				for (Category catt : categories) {
					if (catt.getParentId() == category.getId()) {
						CategoryVo categoryVo = getCategoryVoForId(result.get(0).getCategoryVos(), catt.getId());
						if (categoryVo != null) packageItem.getMovieItems().add(categoryVo);
					}
				}

				list.add(packageItem);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// Downloaded tab with ID "1", filled from the RecordedVideos folder on each storage; empty
		// files are skipped.
		ColumnRoot packageItem = new ColumnRoot();
		packageItem.setId("1");
		CategoryVo downloadedVideoCategoryVo = new CategoryVo(1, new CategoryItem(1, "Downloaded", false));
		packageItem.setMovieItems(new ArrayList<CategoryVo>());
		packageItem.getMovieItems().add(downloadedVideoCategoryVo);
		packageItem.setCaption("Downloaded");
		for (StorageUtils.StorageInfo storage : StorageUtils.getStorageList()) {
			String recordedVideosFolderPath = storage.getPath() + "/RecordedVideos";
			File directory = new File(recordedVideosFolderPath);
			File[] files = directory.listFiles(); // list the files in the directory
			if (files == null) continue;
			Dictionary d = new Hashtable();
			for (File file : files) {
				if (file.length() > 0) { // ignore if file length is 0
					VodVo vod = new VodVo();
					// The title is the file name before its last "_", with underscores turned into
					// spaces; repeats get a counter: the second "X" becomes "X 2" and the third "X
					// 3".
					String name = file.getName().substring(0, file.getName().lastIndexOf("_")).replaceAll("_", " ");
					Integer count = (Integer) d.get(name);

					if (count == null) {
						count = 1;
					}

					for (VodVo vodVo : downloadedVideoCategoryVo.getVideos()) {
						if (vodVo.getTitle().equals(name)) {
							d.put(name, ++count);
						}
					}

					if (count > 1)
						name += " " + count;

					// A cover is looked up in the preferences file named after the final title,
					// the same file the delete dialog clears.
					String image = getContext().getSharedPreferences(name, Context.MODE_PRIVATE).getString("image", "");
					if (!image.isEmpty()) {
						vod.setCover(image);
					}
					vod.setTitle(name);
					vod.setUrl("file://" + file.getAbsolutePath());
					// The ID is the text between the last "_" and the last ".", cut at the first
					// "-", with its last three characters dropped: "Movie_12345.mp4" gives
					// "12345", then 12.
					String idStr = file.getName().substring(file.getName().lastIndexOf("_") + 1, file.getName().lastIndexOf("."));
					if (idStr.contains("-")) idStr = idStr.substring(0, idStr.indexOf("-"));
					vod.setId(Integer.valueOf(idStr.substring(0, idStr.length() - 3)));
					downloadedVideoCategoryVo.getVideos().add(vod);
				}
			}

		}
		list.add(packageItem);

		// The tabs are published under "vod" before the radio buttons are built, because
		// addFilmSortView checks a tab and that runs onCheckedChanged.
		AppModel.getInstance().getColumnMap().put("vod", list);
		addFilmSortView();

		// These calls are made only to set the favourite and watched flags on the loaded objects;
		// their return values are not used.
		getFavouriteCategoryVos();
		getFavoriteVideos();
		getWatchedVideos();
	}

	/**
	 * Linear search by category ID that returns the first match, or null when none matches.
	 */
	private CategoryVo getCategoryVoForId(List<CategoryVo> categoryVos, int id) {
		for (CategoryVo categoryVo : categoryVos) {
			if (categoryVo.getCategoryId() == id) {
				return categoryVo;
			}
		}
		return null;
	}

	private VideoItem[] getNextVideoItems(CategoryVo categoryVo, int position) {
		List<VodVo> vodVos = categoryVo.getVideos();

		// Count is the smaller of 50 and the videos after the position: size 10 at position 3
		// gives 6 items (indices 4 to 9), and the last position gives an empty array.
		int numberOfNextItems = vodVos.size() - position - 1 > 50 ? 50 : vodVos.size() - position - 1;
		VideoItem[] nextVideoItems = new VideoItem[numberOfNextItems];

		int j = 0;
		for (int i = position + 1; i < position + 1 + numberOfNextItems; i++) {
			VodVo vodVo = vodVos.get(i);
			nextVideoItems[j] = new VideoItem(String.valueOf(vodVo.getId()), vodVo.getUrl(), vodVo.getTitle());

			j++;
		}

		return nextVideoItems;
	}

	/**
	 * Same as the overload above, taking a plain video list such as an open subcategory.
	 */
	private VideoItem[] getNextVideoItems(List<VodVo> vodVos, int position) {

		int numberOfNextItems = vodVos.size() - position - 1 > 50 ? 50 : vodVos.size() - position - 1;
		VideoItem[] nextVideoItems = new VideoItem[numberOfNextItems];

		int j = 0;
		for (int i = position + 1; i < position + 1 + numberOfNextItems; i++) {
			VodVo vodVo = vodVos.get(i);
			nextVideoItems[j] = new VideoItem(String.valueOf(vodVo.getId()), vodVo.getUrl(), vodVo.getTitle());

			j++;
		}

		return nextVideoItems;
	}

	/**
	 * Turns the "favorite" IDs into videos through videoMap, setting their favourite flag; IDs not
	 * in the map are dropped and the preference is rewritten without them, so "5:9:7" with 9
	 * unknown becomes "5:7".
	 */
	private List<VodVo> getFavoriteVideos() {
		List<VodVo> favoriteVideos = new ArrayList<>();

		String favoriteString = mSettings.getString("favorite", "");
		final String[] array = !TextUtils.isEmpty(favoriteString) ? favoriteString.split(":") : null;

		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; ++i) {
				VodVo vod = videoMap.get(array[i]);
				if (vod != null) {
					vod.setFavorite(true);
					favoriteVideos.add(vod);
				} else
					array[i] = null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < array.length - 1; ++i) {
				if (array[i] != null)
					sb.append(array[i] + ":");
			}
			if (array[array.length - 1] != null)
				sb.append(array[array.length - 1]);
			// Nothing is saved when no IDs resolve, so the stored string is kept while the map is
			// still empty.
			if (sb.length() > 0)
				Util.savePreference(mSettings, "favorite", sb.toString());
		}

		// Favourites are returned sorted by title, whatever the stored order is.
		Collections.sort(favoriteVideos, new Comparator<VodVo>() {
			@Override
			public int compare(VodVo lhs, VodVo rhs) {
				return lhs.getTitle().compareTo(rhs.getTitle());
			}
		});
		return favoriteVideos;
	}

	/**
	 * Collects the series, across all tabs and series categories, whose IDs are in
	 * "category_favorite_video", sorted by name, and flags their parent category as favourite.
	 */
	private List<CategoryVo> getFavouriteCategoryVos() {
		String favoriteCategoriesString = mSettings.getString("category_favorite_video", "");
		List<String> favoriteCategoriesList = favoriteCategoriesString.isEmpty() ? new ArrayList<String>() : Arrays.asList(favoriteCategoriesString.split(":"));

		List<CategoryVo> favoriteCategories = new ArrayList<>();

		if (favoriteCategoriesList.size() > 0) {
			for (ColumnRoot root : list) {
				for (CategoryVo parentCategoryVo : root.getMovieItems()) {
					if (parentCategoryVo.isSeries() && parentCategoryVo.getSubcategories() != null) {
						for (CategoryVo subCategoryVo : parentCategoryVo.getSubcategories()) {
							if (favoriteCategoriesList.contains(String.valueOf(subCategoryVo.getCategoryId()))) {
								parentCategoryVo.setFavorite(true);
								favoriteCategories.add(subCategoryVo);
							}
						}
					}
				}
			}
		}

		Collections.sort(favoriteCategories, new Comparator<CategoryVo>() {
			@Override
			public int compare(CategoryVo lhs, CategoryVo rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		return favoriteCategories;
	}

	/**
	 * Marks every stored watched ID that videoMap knows as watched; unknown IDs are skipped and
	 * the preference stays as it is.
	 */
	private void getWatchedVideos() {
		String watchedEpisodesString = mSettings.getString("watched_episodes", "");

		if (!watchedEpisodesString.equals("")) {
			String[] watchedEpisodesArray = watchedEpisodesString.split(":");

			List<String> watchedEpisodesList = new ArrayList<>(Arrays.asList(watchedEpisodesArray));

			for (String episodeId : watchedEpisodesList) {
				if (videoMap.containsKey(episodeId)) {
					videoMap.get(episodeId).setWatched();
				}
			}
		}
	}

	/**
	 * Replaces videoMap with the videos of all categories and of series subcategories; a later
	 * video with the same ID overwrites an earlier one.
	 */
	private void fillVideoMap(List<VodGenreVo> vodGenreVos) {
		videoMap = new HashMap<>();

		for (VodGenreVo genreVo : vodGenreVos) {
			for (int i = 0; i < genreVo.getCategoryVos().size(); i++) {
				CategoryVo categoryVo = genreVo.getCategoryVos().get(i);

				for (VodVo vodVo : categoryVo.getVideos()) {
					videoMap.put("" + vodVo.getId(), vodVo);
				}

				if (categoryVo.isSeries()) {
					List<CategoryVo> subCategoryVos = categoryVo.getSubcategories();
					for (CategoryVo subcategoryVo : subCategoryVos) {
						for (VodVo vodVo : subcategoryVo.getVideos()) {
							videoMap.put("" + vodVo.getId(), vodVo);
						}
					}
				}
			}
		}
	}

	public void fillVideoMapWithVideos(List<VodVo> vodVos) {
		for (VodVo vodVo : vodVos) {
			videoMap.put("" + vodVo.getId(), vodVo);
		}
	}

	private void addFilmSortView() {
		// The listener is detached while the buttons are rebuilt so removing and adding views does
		// not run onCheckedChanged.
		group.setOnCheckedChangeListener(null);
		group.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.package_item, group, false);
			radioButton.setText(list.get(i).getCaption().toUpperCase());
			radioButton.setId(BASIC_MOIVE_PAC_ID + i);
			if (i == 0) {
				// The first tab starts as the fallback for the password dialog.
				lastCheckedId = BASIC_MOIVE_PAC_ID + i;
			}
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setPadding(Util.dip2px(context, 16), Util.dip2px(context, 8), Util.dip2px(context, 16),
				Util.dip2px(context, 8));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			radioButton.setNextFocusRightId(R.id.vod_list);
			group.addView(radioButton, params);
		}
		group.setOnCheckedChangeListener(this);

		initializeGen();
	}

	private void initializeGen() {
		// An out-of-range saved tab falls back to the first; -1 selects the last tab, so with 3
		// tabs it gives ID 202, and 5 with 3 tabs gives 200.
		if (lastGenSel >= list.size()) {
			lastGenSel = 0;
		}
		int genPos = lastGenSel;

		if (genPos == -1) {
			genPos = list.size() + BASIC_MOIVE_PAC_ID - 1;
		} else {
			genPos = BASIC_MOIVE_PAC_ID + genPos;
		}
		RadioButton btn = (RadioButton) group.findViewById(genPos);
		// Checking the button runs onCheckedChanged, since the listener is attached again by now.
		btn.setChecked(true);

		group.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 100);

	}

	private void initializeStreamItem() {
		// The index is computed before the adapter may exist; it only counts in EPISODES mode and
		// is -1 otherwise.
		int index = getVodIndexById(lastVodSel);
		// On the first call the adapter is created and the grid's click, long-click and selection
		// listeners are attached; later calls only move the selected index.
		if (videoAdapter == null) {
			getRefinedSearchItems();
			gridView.setAdapter(videoAdapter);
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setOnItemSelectedListener(this);
		} else {
			videoAdapter.setSelectedIndex(index == -1 ? 0 : index);
			videoAdapter.notifyDataSetChanged();
		}

		gridView.clearFocus();
		gridView.requestFocusFromTouch();
		gridView.requestFocus();

		// The scroll is posted with a 100 ms delay so it runs after the current pass; a -1 index
		// scrolls to the top.
		gridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				final int gridPosition = index == -1 ? 0 : index;
				gridView.smoothScrollToPosition(gridPosition);
			}
		}, 100);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, final int checkedId) {
		// A refresh that failed leaves the buttons of the columns it cleared.
		if (checkedId - BASIC_MOIVE_PAC_ID >= list.size()) return;
		tempRoot = list.get(checkedId - BASIC_MOIVE_PAC_ID);
		seriesOpen = false;

		// The favourites tab always rebuilds its list from preferences and clears categoryVos so
		// video-list lookups do not use old categories.
		if (tempRoot.getId().equals("-1")) { // Favorites
			hideAlphabeticalBar();
			categoryVos.clear();
			favouriteItems = new ArrayList<>();
			favouriteItems.addAll(getFavoriteVideos());

			if (videoAdapter != null)
				videoAdapter.showFavouriteVideos(favouriteItems);
		} else if (tempRoot.getId().equals("1")) {
			if (videoAdapter != null) {
				videoAdapter.showAllVideos(tempRoot.getMovieItems().get(0));
				showAlphabeticalBar(tempRoot.getMovieItems().get(0));
			}

		} else if (videoAdapter != null) {

			// Only the tab's first category is checked against the "block_vod" preferences; a
			// blocked tab asks for the password before showing anything.
			final CategoryVo categoryVo = tempRoot.getMovieItems().get(0);

			if (!getContext().getSharedPreferences("block_vod", Context.MODE_PRIVATE).getBoolean(categoryVo.getName(), false)) {

				// Series tabs list their series, single-category tabs list videos, and tabs with
				// several categories list the categories.
				if (categoryVo.isSeries()) {
					seriesCategoryVo = categoryVo;
					videoAdapter.showAllCategories(categoryVo.getSubcategories());
					showAlphabeticalBar(categoryVo.getSubcategories());
				} else if (tempRoot.getMovieItems().size() == 1) {

					videoAdapter.showAllVideos(categoryVo);
					showAlphabeticalBar(categoryVo);

				} else {
					videoAdapter.showAllCategories(tempRoot.getMovieItems());
					showAlphabeticalBar(tempRoot.getMovieItems());
				}
				// Saved only once the tab has actually been shown, so a refused password can
				// return to it.
				lastCheckedId = checkedId;

			} else { // password needed

				// Every refusal path detaches the listener before checking lastCheckedId, so going
				// back to the previous tab does not run this method again.
				View passwordEnterView = getLayoutInflater().inflate(R.layout.dialog_blocked_password, null, false);
				final EditText editText = (EditText) passwordEnterView.findViewById(R.id.editText);
				final AlertDialog alertDialog;

				alertDialog = new AlertDialog.Builder(getContext()).setTitle("Confirm password to enter " + categoryVo.getName())
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							group.setOnCheckedChangeListener(null);
							group.check(lastCheckedId);
							group.setOnCheckedChangeListener(VodColumnFragment.this);
						}
					})
					.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (editText.getText().toString().equals(PreferenceConnector.readString(getContext(), "blocked_password", "0000"))) {
								if (tempRoot.getMovieItems().size() == 1) {
									videoAdapter.showAllVideos(categoryVo);
									showAlphabeticalBar(categoryVo);
								} else {
									videoAdapter.showAllCategories(tempRoot.getMovieItems());
									showAlphabeticalBar(tempRoot.getMovieItems());
								}
								lastCheckedId = checkedId;
							} else {
								Toast.makeText(getContext(), "Password incorrect", Toast.LENGTH_SHORT).show();
								group.setOnCheckedChangeListener(null);
								group.check(lastCheckedId);
								group.setOnCheckedChangeListener(VodColumnFragment.this);
							}
						}
					})
					.setView(passwordEnterView)
					.create();

				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						group.setOnCheckedChangeListener(null);
						group.check(lastCheckedId);
						group.setOnCheckedChangeListener(VodColumnFragment.this);
					}
				});

				alertDialog.show();

				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							// Done on the keyboard does the same as the Enter button and also
							// clears the field after a wrong password.
							if (editText.getText().toString().equals(PreferenceConnector.readString(getContext(), "blocked_password", "0000"))) {
								alertDialog.dismiss();

								if (tempRoot.getMovieItems().size() == 1) {
									videoAdapter.showAllVideos(categoryVo);
									showAlphabeticalBar(categoryVo);
								} else {
									videoAdapter.showAllCategories(tempRoot.getMovieItems());
									showAlphabeticalBar(tempRoot.getMovieItems());
								}
								lastCheckedId = checkedId;
							} else {
								editText.setText("");
								Toast.makeText(getContext(), "Password incorrect", Toast.LENGTH_SHORT).show();
								group.setOnCheckedChangeListener(null);
								group.check(lastCheckedId);
								group.setOnCheckedChangeListener(VodColumnFragment.this);
							}
						}
						return true;
					}
				});

			}
		}
		// The empty label shows for favourite episodes with no favourites, or for the
		// category-list, in-progress and last-added modes when categoryVos is empty.
		if (videoAdapter != null && ((videoAdapter.getMode() == VideoAdapter.Mode.FAVOURITE_EPISODES && (favouriteItems == null || favouriteItems.isEmpty())) || ((videoAdapter.getMode() == VideoAdapter.Mode.FAVOURITE_CATEGORIES || videoAdapter.getMode() == VideoAdapter.Mode.IN_PROGRESS || videoAdapter.getMode() == VideoAdapter.Mode.LAST_ADDED) && (categoryVos == null || categoryVos.isEmpty())))) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);

		}
		// D-pad left from the grid returns to the checked tab; this and initializeStreamItem run
		// at once, even while a password dialog is still open.
		gridView.setNextFocusLeftId(checkedId);
		initializeStreamItem();
	}

	/**
	 * Returns the position of the video with this ID in the selected category, only in EPISODES
	 * mode; otherwise, or when it is not found, -1.
	 */
	private int getVodIndexById(int id) {
		if (videoAdapter != null && videoAdapter.getMode() == VideoAdapter.Mode.EPISODES) {
			int selectedCategory = videoAdapter.getSelectedCategory();
			for (int i = 0; i < categoryVos.get(selectedCategory).getVideos().size(); ++i) {
				if (categoryVos.get(selectedCategory).getVideos().get(i).getId().equals(id)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Steps back one level: from an archive channel to the channel list, from an open series to
	 * its series list (or to favourite series for that filter), or out of an open subcategory;
	 * false tells the caller nothing was handled.
	 */
	public boolean backPressed() {
		if (archiveCategories != null && videoAdapter.selectedSubCategory > -1) {
			videoAdapter.showAllCategories(archiveCategories);
			return true;
		} else if (seriesOpen) {
			seriesOpen = false;
			if (seriesCategoryVo != null) {
				videoAdapter.showAllCategories(seriesCategoryVo.getSubcategories());
				showAlphabeticalBar(seriesCategoryVo.getSubcategories());
			} else if (getArguments().getString("filter_videos").equals("favorite_subCategories")) {
				videoAdapter.showAllCategories(getFavouriteCategoryVos());
			}
			return true;
		} else if (videoAdapter.selectedSubCategory > -1) {
			videoAdapter.setSelectedSubCategory(-1);
			return true;
		}
		return false;
	}

	public void notifyIfCategoryWatched() {
		// When the selected category counts as watched, the view steps back one level as on a back
		// press.
		if (videoAdapter != null && categoryVos != null && !categoryVos.isEmpty() && categoryVos.get(videoAdapter.getSelectedCategory()).isWatched()) {
			backPressed();
		}
	}
}
