/*
 * Builds a landing screen of three six-column grids: fixed shortcut tiles, film category tiles and
 * series category tiles. The shortcut grid is filled at once from getHomeItems, while the film and
 * series grids are filled only when the shared VodRepository runs the callback passed to load,
 * using the category names it then returns. Every tile carries a click listener that starts
 * VodCarouselActivity with a "mode" extra, and category tiles also pass a "category_position"
 * extra. The repository taken in onCreate is disposed in onDestroy.
 */
package com.jaltator.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.playerTVPRO.R;
import com.jaltator.adapters.MoviesLandingRecyclerViewAdapter;
import com.jaltator.models.AppModel;
import com.jaltator.models.MoviesLandingItem;
import com.jaltator.repo.VodRepository;

import java.util.ArrayList;
import java.util.List;

public class MoviesLandingActivity extends AppCompatActivity
{
	/**
	 * The three grids get the same column count and the same item decoration, so the tiles in all
	 * three sections line up the same way.
	 */
	private RecyclerView homeRecyclerView;
	private RecyclerView seriesRecyclerView;
	private RecyclerView filmsRecyclerView;

	private MoviesLandingRecyclerViewAdapter homeAdapter;
	private MoviesLandingRecyclerViewAdapter seriesAdapter;
    private MoviesLandingRecyclerViewAdapter filmAdapter;

	/**
	 * Kept in a field so that onDestroy can reach the same instance that load was called on in
	 * onCreate.
	 */
	private VodRepository vodRepository;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_movies_landing);

		homeRecyclerView = findViewById(R.id.movies_landing_home_recyclerView);
		seriesRecyclerView = findViewById(R.id.movies_landing_series_recyclerView);
		filmsRecyclerView = findViewById(R.id.movies_landing_films_recyclerView);

		// With six columns, the five tiles from getHomeItems fit on one row and leave one cell
		// empty.
		homeRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));
		seriesRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));
		filmsRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));

		homeRecyclerView.addItemDecoration(new MoviesLandingRecyclerViewAdapter.ItemDecoration(this));
		seriesRecyclerView.addItemDecoration(new MoviesLandingRecyclerViewAdapter.ItemDecoration(this));
		filmsRecyclerView.addItemDecoration(new MoviesLandingRecyclerViewAdapter.ItemDecoration(this));

		// Shortcut tiles need no loaded data, so their adapter is attached before the repository
		// load starts.
		List<MoviesLandingItem> items = getHomeItems();
		homeAdapter = new MoviesLandingRecyclerViewAdapter(this, items);
		homeRecyclerView.setAdapter(homeAdapter);

		vodRepository = VodRepository.getInstance();
		// The film and series adapters are only created inside this callback, so those two grids
		// stay empty until load runs it. The films grid is filled first, then the series grid.
		vodRepository.load(this, new Runnable() {
			@Override
			public void run() {

                // i counts tiles as they are added. Each listener copies it into the final
                // currentPosition, because an anonymous class can only capture final locals.
                int i = 0;
                List<String> names = vodRepository.getFilmsNames();
                final List<MoviesLandingItem> itemsFilms = new ArrayList<>();
                for (String category : names)
                {
                    // For films, the first name from getFilmsNames gets position 0, the second
                    // gets 1, and so on.
                    final int currentPosition = i;
                    // Category tiles pass 0 as their icon resource, whereas shortcut tiles pass a
                    // drawable id.
                    itemsFilms.add(new MoviesLandingItem(category, 0, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(MoviesLandingActivity.this, VodCarouselActivity.class);
                            // Film and series tiles open the same activity, and only this mode
                            // string tells them apart.
                            intent.putExtra("mode", "mode_film");
                            intent.putExtra("category_position", currentPosition);
                            startActivity(intent);
                        }
                    }));
                    i++;
                }
                filmAdapter = new MoviesLandingRecyclerViewAdapter(MoviesLandingActivity.this, itemsFilms);
                filmsRecyclerView.setAdapter(filmAdapter);

				// names is reused for the series list, and the tiles are built the same way but
				// with mode_series.
				names = vodRepository.getSeriesNames();
				final List<MoviesLandingItem> items = new ArrayList<>();
				for (String category : names)
				{
					final int currentPosition = i;
					items.add(new MoviesLandingItem(category, 0, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(MoviesLandingActivity.this, VodCarouselActivity.class);
							intent.putExtra("mode", "mode_series");
							intent.putExtra("category_position", currentPosition);
							startActivity(intent);
						}
					}));
					i++;
				}
				seriesAdapter = new MoviesLandingRecyclerViewAdapter(MoviesLandingActivity.this, items);
				seriesRecyclerView.setAdapter(seriesAdapter);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Paired with the load started in onCreate.
		vodRepository.dispose();
	}

	/**
	 * Builds the shortcut tiles in display order. Four of the five check AppModel.isVodLoaded
	 * before opening and show an offline toast otherwise.
	 */
	private List<MoviesLandingItem> getHomeItems()
	{
		List<MoviesLandingItem> items = new ArrayList<>();
		items.add(new MoviesLandingItem("Favorites", R.drawable.ic_star_filled, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AppModel.getInstance().isVodLoaded())
				{
					Intent intent = new Intent(MoviesLandingActivity.this, VodCarouselActivity.class);
					intent.putExtra("mode", "mode_favorite_films");
					startActivity(intent);
				}
				else
				{
					Toast.makeText(MoviesLandingActivity.this, "You can't enter in offline mode", Toast.LENGTH_SHORT).show();
				}
			}
		}));
		items.add(new MoviesLandingItem("Favorite Series", R.drawable.ic_star_filled, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AppModel.getInstance().isVodLoaded())
				{
					Intent intent = new Intent(MoviesLandingActivity.this, VodCarouselActivity.class);
					intent.putExtra("mode", "mode_favorite_series");
					startActivity(intent);
				}
				else
				{
					Toast.makeText(MoviesLandingActivity.this, "You can't enter in offline mode", Toast.LENGTH_SHORT).show();
				}
			}
		}));
		// Downloads has no isVodLoaded check, so it opens even when VOD data is not loaded.
		items.add(new MoviesLandingItem("Downloads", R.drawable.ic_downloads, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MoviesLandingActivity.this, VodCarouselActivity.class);
				intent.putExtra("mode", "mode_downloaded");
				startActivity(intent);
			}
		}));
		items.add(new MoviesLandingItem("New Films", R.drawable.ic_movie, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AppModel.getInstance().isVodLoaded())
				{
					Intent intent = new Intent(MoviesLandingActivity.this, VodCarouselActivity.class);
					intent.putExtra("mode", "mode_new_films");
					startActivity(intent);
				}
				else
				{
					Toast.makeText(MoviesLandingActivity.this, "You can't enter in offline mode", Toast.LENGTH_SHORT).show();
				}
			}
		}));
		items.add(new MoviesLandingItem("New Series", R.drawable.ic_live_tv, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AppModel.getInstance().isVodLoaded())
				{
					Intent intent = new Intent(MoviesLandingActivity.this, VodCarouselActivity.class);
					intent.putExtra("mode", "mode_new_series");
					startActivity(intent);
				}
				else
				{
					Toast.makeText(MoviesLandingActivity.this, "You can't enter in offline mode", Toast.LENGTH_SHORT).show();
				}
			}
		}));

		return items;
	}

}
