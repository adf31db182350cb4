/*
 * Shows a horizontal zoom carousel of film or series cards. The "mode" and "category_position"
 * intent extras pick which list it shows. A background area shows the image, title, watched mark
 * and favorite mark of the selected card. Items come from VodRepository and are sorted by the
 * "sort_alphabetically" preference, then marked watched and favorite. The adapter is built on that
 * same list object, so sorting, searching and reloading all change carouselItems in place and then
 * notify the adapter. Settled scrolls, D-pad keys and taps each resolve to a list position. That
 * position feeds updateBackgroundData or carouselItemClicked, with newPosition and itemClicked
 * carrying state between the listeners and onResume.
 */
package com.jaltator.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.playerTVPRO.R;
import com.squareup.picasso.Picasso;
import com.jaltator.adapters.CarouselRecyclerViewAdapter;
import com.jaltator.models.ICarouselItem;
import com.jaltator.repo.VodRepository;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.VodVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.videolan.vlc.util.Util;

public class VodCarouselActivity extends AppCompatActivity {
    /**
     * The list handed to the adapter in onCreate; later reloads clear and refill it instead of
     * assigning a new list, so the adapter keeps showing this object after notifyDataSetChanged.
     */
    private List<ICarouselItem> carouselItems;

    private ImageView backgroundImageView;
    private TextView titleTextView;
    private ImageView favoriteImageView;
    private ImageView watchedImageView;
    private RecyclerView recyclerView;
    private CarouselRecyclerViewAdapter adapter;
    private AlertDialog sortAlertDialog;

    private VodRepository vodRepository;
    /**
     * -1 means no key press has chosen a target since scrolling last settled.
     */
    private int newPosition = -1;
    /**
     * Read once from the intent and reused each time the full list is fetched again, by the search
     * reset, by the search itself and by the reload in onResume.
     */
    int categoryPosition;
    /**
     * Set just before a detail screen is opened from a tap or the center key; onResume only
     * refreshes the cards when it is true.
     */
    boolean itemClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_carousel);

        // Set refs to views
        this.backgroundImageView = findViewById(R.id.vod_carousel_background_imageView);
        this.titleTextView = findViewById(R.id.vod_carousel_selected_title_textView);
        this.favoriteImageView = findViewById(R.id.vod_carousel_favorite_imageView);
        this.watchedImageView = findViewById(R.id.vod_carousel_watched_imageView);

        this.recyclerView = findViewById(R.id.vod_carousel_recyclerView);
        // The second argument turns on the library's circular layout, which is why positions read
        // from visible views can run past the end of the list and are wrapped by subtracting the
        // list size.
        CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        // CenterScrollListener snaps the nearest card to the center when scrolling stops; the
        // super call must stay first or that snapping is lost.
        this.recyclerView.addOnScrollListener(new CenterScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acting only when the scroll is idle keeps the background from changing for every
                // card that passes by during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position;
                    if (newPosition == -1) {
                        // no position set by a key press, get the centered item position
                        position = getCenteredItemPosition();
                        // Example: with 10 items, a computed position of 11 becomes 1; only one
                        // lap is subtracted, so the value is assumed to be below twice the size.
                        if (position >= carouselItems.size()) {
                            position = position - carouselItems.size();
                        }
                    } else {
                        // use the newPosition that has been set in the key listener, once
                        position = newPosition;
                        // Clearing the target here makes later touch drags fall back to measuring
                        // the centered card.
                        newPosition = -1;
                    }

                    updateBackgroundData(position);
                }
            }
        });
        this.recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down moves the carousel, so one press does not act twice, and only while
                // it shows cards. Returning true consumes the key so the default focus handling
                // does not move as well.
                if (event.getAction() == KeyEvent.ACTION_DOWN && !carouselItems.isEmpty()) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Example: with 5 items and card 4 centered, 4 + 1 = 5 wraps to 0, so
                        // right from the last card goes to the first.
                        int position = getCenteredItemPosition() + 1;
                        if (position >= carouselItems.size()) {
                            position = position - carouselItems.size();
                        }
                        // Stored before scrolling starts so that the idle callback above uses this
                        // exact target instead of reading view tags.
                        newPosition = position;
                        recyclerView.smoothScrollToPosition(position);

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // The result goes into newPosition and smoothScrollToPosition after only
                        // the upper-bound check.
                        int position = getCenteredItemPosition() - 1;
                        if (position >= carouselItems.size()) {
                            position = position - carouselItems.size();
                        }
                        newPosition = position;
                        recyclerView.smoothScrollToPosition(position);

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        int position = getCenteredItemPosition();

                        if (position >= carouselItems.size()) {
                            position = position - carouselItems.size();
                        }
                        // Marks that a detail screen is being opened, so onResume refreshes the
                        // cards on return.
                        itemClicked = true;
                        carouselItemClicked(position);
                        return true;
                    }
                }
                return false;
            }
        });

        this.vodRepository = VodRepository.getInstance();
        // Falls back to the first category when the extra is absent.
        this.categoryPosition = this.getIntent().getIntExtra("category_position", 0);
        // The returned list is already sorted by getCarouselItems.
        this.carouselItems = this.getCarouselItems(categoryPosition);
        // Marks are applied before the adapter is created, so the first bind already shows the
        // watched and favorite states.
        this.updateWatchedCarouselItems();
        this.updateFavoriteCarouselItems();
        // Taps reported by the adapter take the same path as the center key: flag the click, then
        // open the detail screen.
        this.adapter = new CarouselRecyclerViewAdapter(this, carouselItems, new CarouselRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemClicked = true;
                carouselItemClicked(position);
            }
        });
        this.recyclerView.setAdapter(adapter);

        // If there are items, update the background data
        if (this.carouselItems.size() > 0) {
            // Position 0 is used because the carousel starts with the first item before any scroll
            // has settled.
            this.updateBackgroundData(0);
        } else {
            // there are no items for that category, show a toast and go back
            Util.toaster(this, "No items found");
            // finish() does not return from onCreate, so the sort and search handlers below are
            // still set up on a closing screen.
            finish();
        }


        // Set sort button handler
        View sortImageButton = findViewById(R.id.vod_carousel_sort_imageButton);
        sortImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(VodCarouselActivity.this);
                // Maps the stored boolean to a dialog index: true (also the default) is 0
                // "Alphabetically", false is 1 "By server order".
                final int startValue = sharedPreferences.getBoolean("sort_alphabetically", true) ? 0 : 1;

                sortAlertDialog = new AlertDialog.Builder(VodCarouselActivity.this)
                        .setTitle("Sort")
                        .setNegativeButton("Cancel", null)
                        .setSingleChoiceItems(new CharSequence[]{"Alphabetically", "By server order"}, startValue,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Picking the option that is already stored does nothing,
                                        // and the dialog stays open until Cancel or another
                                        // choice.
                                        if (which != startValue) {
                                            switch (which) {
                                                case 0:
                                                    // The preference is written before sortData runs
                                                    // because the comparator reads it on each
                                                    // comparison; apply() updates the in-memory value at
                                                    // once, so the new order is used.
                                                    sharedPreferences.edit().putBoolean("sort_alphabetically", true).apply();
                                                    break;
                                                case 1:
                                                    sharedPreferences.edit().putBoolean("sort_alphabetically", false).apply();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            sortData(carouselItems);
                                            sortAlertDialog.dismiss();

                                            // After re-sorting, the carousel jumps to the first
                                            // card and the background is set to item 0, so the two
                                            // agree.
                                            recyclerView.scrollToPosition(0);
                                            adapter.notifyDataSetChanged();

                                            updateBackgroundData(0);
                                        }
                                    }
                                })
                        .create();
                sortAlertDialog.show();
            }
        });


        // Set search event handler
        SearchView searchView = findViewById(R.id.vod_carousel_searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Matches are gathered from a fresh full list rather than the current one, so each
                // search starts over instead of narrowing the previous result.
                List<ICarouselItem> filteredCarouselItems = new ArrayList<>();
                List<ICarouselItem> allCarouselItems = getCarouselItems(categoryPosition);
                // The query is normalized the same way as the titles below, so both sides are
                // compared in the same form.
                query = query.replace(" ", "").replace(".", "").toLowerCase();

                for (ICarouselItem item : allCarouselItems) {
                    // Spaces and dots are removed and the title and query are lowercased, so
                    // "Dr. No" is matched as "drno".
                    String title = item.getTitle().replace(" ", "").replace(".", "").toLowerCase();

                    if (title.contains(query)) {
                        filteredCarouselItems.add(item);
                    }
                }
                // only filter the category values if the carousel contains categories
                if (!allCarouselItems.isEmpty() && allCarouselItems.get(0) instanceof CategoryVo) {
                        for (CategoryVo categoryVo : (List<CategoryVo>) (List) allCarouselItems) {
                            String info;
                            if (filteredCarouselItems.contains(categoryVo))
                                continue;

                            info = categoryVo.getDirector().replace(" ", "").replace(".", "").toLowerCase();
                            if (info.contains(query)) {
                                filteredCarouselItems.add(categoryVo);
                                continue;
                            }

                            info = categoryVo.getCast().replace(" ", "").replace(".", "").toLowerCase();
                            if (info.contains(query)) {
                                filteredCarouselItems.add(categoryVo);
                                continue;
                            }

                            info = categoryVo.getGenre().replace(" ", "").replace(".", "").toLowerCase();
                            if (info.contains(query)) {
                                filteredCarouselItems.add(categoryVo);
                                continue;
                            }

                            info = categoryVo.getFormattedDate().replace(" ", "").replace(".", "").toLowerCase();
                            if (info.contains(query)) {
                                filteredCarouselItems.add(categoryVo);
                            }
                        }
                }
                // The contents are swapped in place so the adapter, which holds this list, sees
                // the filtered items.
                carouselItems.clear();
                carouselItems.addAll(filteredCarouselItems);

                if (filteredCarouselItems.size() > 0) {
                    updateBackgroundData(0);
                } else {
                    // Passing -1 clears the title and hides both marks when nothing matched; the
                    // last background image is left in place.
                    updateBackgroundData(-1);
                }

                adapter.notifyDataSetChanged();

                // Returning false lets SearchView carry out its default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an emptied query does anything here, restoring the full sorted list; typing
                // without submitting does not filter.
                if (newText.isEmpty()) {
                    carouselItems.clear();
                    carouselItems.addAll(getCarouselItems(categoryPosition));
                    adapter.notifyDataSetChanged();

                    recyclerView.scrollToPosition(0);
                    updateBackgroundData(0);
                }
                return false;
            }
        });

        // Give focus to the carousel so it receives key events
        recyclerView.requestFocus();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing only after a click means returning to this screen from anything other than a
        // detail screen leaves the cards untouched.
        if (this.carouselItems != null && !this.carouselItems.isEmpty() && itemClicked) {
            String mode = getIntent().getStringExtra("mode");
            // In favorites and downloaded modes the whole list is fetched again, so items added or
            // removed elsewhere show up. Marks are refreshed first on the old items, and
            // getCarouselItems returns items whose marks the repository supplies. An empty result
            // closes the screen.
            if (mode.equals("mode_downloaded") || mode.equals("mode_favorite_films") || mode.equals("mode_favorite_series")) {
                updateWatchedCarouselItems();
                updateFavoriteCarouselItems();

                this.carouselItems.clear();
                this.carouselItems.addAll(getCarouselItems(categoryPosition));
                adapter.notifyDataSetChanged();

                if (this.carouselItems.size() == 0) {
                    Util.toaster(this, "No items found");
                    finish();
                    return;
                }

                int position = getCenteredItemPosition();
                if (position >= carouselItems.size()) {
                    position = position - carouselItems.size();
                }

                recyclerView.scrollToPosition(position);
                updateBackgroundData(position);
            } else {
                updateWatchedCarouselItems();
                updateFavoriteCarouselItems();

                int position = getCenteredItemPosition();
                if (position >= carouselItems.size()) {
                    position = position - carouselItems.size();
                }

                updateBackgroundData(position);

                itemClicked = false;
            }

        }
    }


    /**
     * Reads the Integer tag on the first inner view of the first attached card and adds an offset.
     * With 7 or more items the offset is 3; otherwise it is half the size, so 5 items give 2. The
     * sum can reach or pass the list size, and callers wrap it once.
     */
    private int getCenteredItemPosition() {
        // the centered item is at most 3 positions after the first visible one
        int offset = (this.carouselItems.size() >= 7) ? 3 : this.carouselItems.size() / 2;

        ViewGroup viewGroup = (ViewGroup)this.recyclerView.getChildAt(0);
        View firstView = viewGroup.getChildAt(0);

        return ((Integer) firstView.getTag()).intValue() + offset;
    }

    /**
     * A negative position clears the title and hides both marks without touching the list; any
     * other value must be a valid index into carouselItems.
     */
    private void updateBackgroundData(int newPosition) {
        if (newPosition < 0) {
            this.titleTextView.setText("");
            this.watchedImageView.setVisibility(View.GONE);
            this.favoriteImageView.setVisibility(View.GONE);
            return;
        }


        ICarouselItem selectedItem = this.carouselItems.get(newPosition);
        String imageUrl = selectedItem.getImageUrl();
        // use a placeholder string when the url is null or empty
        if (imageUrl == null || imageUrl.isEmpty()) {
            // A non-empty string is passed to Picasso when an item has no image URL.
            imageUrl = "sample";
        }
        // Picasso loads the image asynchronously into the background view, so the title and marks
        // below may update before the picture does.
        Picasso.with(this).load(imageUrl).into(backgroundImageView);

        this.titleTextView.setText(selectedItem.getTitle());
        this.watchedImageView.setVisibility(selectedItem.isWatched() ? View.VISIBLE : View.GONE);
        this.favoriteImageView.setVisibility(selectedItem.isFavorite() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sorts the given list in place. The comparator reads the preference on every comparison, so
     * the order always follows the value stored at the time of the call.
     */
    private void sortData(List<ICarouselItem> carouselItems) {
        // Sort data
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(VodCarouselActivity.this);

        Collections.sort(carouselItems, new Comparator<ICarouselItem>() {
            @Override
            public int compare(ICarouselItem o1, ICarouselItem o2) {
                if (sharedPreferences.getBoolean("sort_alphabetically", true)) {
                    // String.compareTo is case-sensitive, so titles starting with an uppercase
                    // letter sort before those starting with a lowercase one.
                    return o1.getTitle().compareTo(o2.getTitle());
                }

                // Ascending server order by subtraction; for example orders 3 and 7 give -4, so 3
                // comes first.
                return o1.getServerOrder() - o2.getServerOrder();
            }
        });
    }

    /**
     * Each mode picks one repository source; for "mode_film" and "mode_series" categoryPosition
     * selects the category. A mode not listed leaves the empty ArrayList, which is then sorted and
     * returned.
     */
    private List<ICarouselItem> getCarouselItems(int categoryPosition) {
        List carouselItems = new ArrayList<>();
        Intent intent = getIntent();

        switch (intent.getStringExtra("mode")) {
            case "mode_film":
                carouselItems = this.vodRepository.getVideosAtPosition(categoryPosition);
                break;
            case "mode_series":
                carouselItems = this.vodRepository.getCategoryVosAtPosition(categoryPosition);
                break;
            case "mode_favorite_films":
                carouselItems = this.vodRepository.getFavoriteVideos(this);
                break;
            case "mode_favorite_series":
                carouselItems = this.vodRepository.getFavoriteSeries(this);
                break;
            case "mode_new_films":
                carouselItems = this.vodRepository.getLastFilms();
                break;
            case "mode_new_series":
                carouselItems = this.vodRepository.getLastSeries();
                break;
            case "mode_downloaded":
                carouselItems = this.vodRepository.getDownloadedVideos(this);
                break;
        }
        // Sorting happens here for every source, so every caller gets the list in the user's
        // chosen order.
        this.sortData(carouselItems);

        return carouselItems;
    }

    /**
     * The "watched_episodes" preference holds IDs joined by ':'. Each ID is compared with the
     * string form of an item's getID(), and the inner break marks only the first item with that
     * ID. For example "12:40" marks the items with IDs 12 and 40. Marks are only ever set here,
     * never cleared.
     */
    private void updateWatchedCarouselItems() {
        // check if there are watched items and update the carousel items
        if (this.carouselItems != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String watchedEpisodes = preferences.getString("watched_episodes", "");

            if (!watchedEpisodes.equals("")){
                // split the array of watched episodes
                String[] watchedEpisodesArray = watchedEpisodes.split(":");
                ArrayList<String> watchedEpisodesList = new ArrayList<>(Arrays.asList(watchedEpisodesArray));

                for (String watchedEpisode : watchedEpisodesList) {
                    for (ICarouselItem carouselItem : this.carouselItems) {
                        String id = String.valueOf(carouselItem.getID());
                        if (id.equals(watchedEpisode)) {
                            carouselItem.setWatched();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The type of the first item decides whether the film or the series favorites store is queried
     * for every item. setFavorite receives the current answer, so favorites removed elsewhere are
     * cleared as well. Lists of other item types are left unchanged.
     */
    private void updateFavoriteCarouselItems() {
        if (this.carouselItems != null && !this.carouselItems.isEmpty()) {
            if (this.carouselItems.get(0) instanceof VodVo) {
                for (ICarouselItem carouselItem : this.carouselItems) {
                    carouselItem.setFavorite(this.vodRepository.isVideoFavorite(this, String.valueOf(carouselItem.getID())));
                }
            } else if (this.carouselItems.get(0) instanceof CategoryVo) {
                for (ICarouselItem carouselItem : this.carouselItems) {
                    carouselItem.setFavorite(this.vodRepository.isSeriesFavorite(this, String.valueOf(carouselItem.getID())));
                }
            }
        }
    }

    /**
     * A VodVo opens MovieInfoActivity with its id, title, url, rating and cover as extras. Any
     * other item is cast to CategoryVo and opens SeriesInfoActivity with its category id.
     */
    private void carouselItemClicked(int position) {
        ICarouselItem carouselItem = this.carouselItems.get(position);
        if (carouselItem instanceof VodVo) {
            VodVo vodVo = (VodVo)carouselItem;

            Intent intent = new Intent(this, MovieInfoActivity.class);
            intent.putExtra("movie_id", String.valueOf(vodVo.getId()));
            intent.putExtra("movie_title", vodVo.getTitle());
            intent.putExtra("movie_url", vodVo.getUrl());
            intent.putExtra("movie_rating", vodVo.getRating());
            intent.putExtra("image", vodVo.getCover());

            startActivity(intent);
        } else {
            CategoryVo categoryVo = (CategoryVo)carouselItem;

            Intent intent = new Intent(this, SeriesInfoActivity.class);
            intent.putExtra("series_id", categoryVo.getCategoryId());

            startActivity(intent);
        }
    }
}
