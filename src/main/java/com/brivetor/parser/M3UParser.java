/*
 * Reads a JSON array of stream entries from a local file, turns each into an M3UItem with a
 * playback URL, and then asks a player API over HTTP for the matching live or VOD category list,
 * attaching each item to the category whose id it carries. It then fetches the series categories
 * and, for each one, its series list, storing every series as a sub-category. The user name and
 * password come from preferences, are URL-encoded once, and go into every URL that is built. parse
 * returns the combined category list, or null when reading the file, a network read or JSON
 * parsing throws an IOException or JSONException.
 */
package com.brivetor.parser;

import android.content.Context;
import android.net.Uri;

import com.jaltator.gui.utils.PreferenceConnector;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M3UParser {
	private M3UHandler mHandler = null;
	/**
	 * Single shared instance, created lazily by getInstance and reused by every later call.
	 */
	private static M3UParser mInstance;
    private M3UItem mTempItem = null;

	private M3UParser() {
	}

	public static final M3UParser getInstance() {
		if (mInstance == null) {
			mInstance = new M3UParser();
		}

		return mInstance;
	}

	/**
	 * Gathers live/VOD categories first and series categories after them, so callers see them in
	 * that order in the returned list.
	 */
	public List<CategoryItem> parse(Context context, String inputPath){

		// Encoding makes the values safe inside URL paths and query strings; a missing preference
		// becomes an empty segment.
		String user = Uri.encode(PreferenceConnector.readString(context, "USER_NAME", ""));
		String pwd = Uri.encode(PreferenceConnector.readString(context, "PASSWORD", ""));

		BufferedReader reader = null;
		BufferedReader catReader = null;
		BufferedReader seriesReader = null;
        BufferedReader seriesCatReader = null;

        try {
            //helper to create array
			String line = "";
			StringBuilder builder = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputPath)));
			// shrink trims each line and passes null through, so the loop ends at end of file;
			// trimmed lines are rejoined with newlines, which JSON parsing treats as whitespace.
			while ((line = shrink(reader.readLine())) != null) {
				if (builder.length() != 0) {
					builder.append("\n");
				}
				builder.append(line);
			}

            // The file must hold a top-level JSON array; otherwise JSONException ends the method
            // with null.
            JSONArray jArray = new JSONArray(builder.toString());

            List<M3UItem> results = new ArrayList<>();

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject object = jArray.getJSONObject(i);

                // Create item...
                M3UItem item = new M3UItem();

                // optInt and optString give 0 or an empty string when a key is missing, so an
                // entry without stream_id gets id 0 and still becomes an item.
                int streamid = object.optInt("stream_id");
                item.setId(streamid);

                item.setChannelName(object.optString("name"));
                item.setLogoURL(object.optString("stream_icon"));
                item.setCategoryId(object.optInt("category_id"));
                //if null - optlong returns 0
                item.setAddedTimeStamp(object.optLong("added"));
                // Only an exact value of 1 marks an archive; a missing key falls back to 0 and so
                // to false.
                item.setHasArchive(object.optInt("tv_archive",0) == 1);
                item.setEpgChannelId(object.optString("epg_channel_id"));

                // 1 = live stream, 2 = anything else
                String stream_type = object.optString("stream_type");
                // Any stream_type other than "live", including an empty one, is stored as type 2.
                if(stream_type.equals("live")){
                    item.setType(1);
                } else {
                    item.setType(2);
                }

                String ratingStr = object.optString("rating", "0");
                // Drops a single trailing comparison sign, e.g. "7.5>" becomes "7.5"; empty text
                // and "Non" are read as "0" instead.
                if(ratingStr.endsWith(">") || ratingStr.endsWith("<")){
                    ratingStr = ratingStr.substring(0,ratingStr.length()-1);
                } else if(ratingStr.isEmpty() || ratingStr.equals("Non")){
                    ratingStr = "0";
                }

                Double ratingDouble;

                try {
                    // Any text that still is not a number, such as "abc", is caught below and
                    // counts as a rating of 0.
                    ratingDouble = Double.parseDouble(ratingStr);

                } catch (Exception e){
                    e.printStackTrace();
                    ratingDouble = 0D;
                }

                // The parsed value is doubled before storing, e.g. a rating of 3.5 is stored as
                // 7.0.
                item.setRating(ratingDouble * 2);

                // Path is type/user/password/id.extension; live streams always end in ".ts", e.g.
                // live id 42 gives ".../live/<user>/<pwd>/42.ts", while other types use the
                // entry's container_extension.
                String destStr = "http://media-portal.example:8000/" + stream_type + "/" + user + "/" + pwd + "/" + streamid + "." + (stream_type.equals("live") ? "ts" : object.optString("container_extension"));
                // stream_id . container_extension

                item.setStreamURL(destStr);

                results.add(item);

            }

            // The file is fully parsed by now; the finally block also closes it.
            reader.close();

            //fetch the categories json
            List<CategoryItem> categories = new ArrayList<>();

            // With no items, no live/VOD category request is made and only series categories can
            // end up in the result.
            if(!results.isEmpty()){
                String type = "live";

                // The first item alone decides whether live or VOD categories are requested, so a
                // mixed file is grouped against one category list only.
                if(results.get(0).getType() != 1){
                    type = "vod";
                }

                String urlString = "http://media-portal.example:8000/player_api.php?username=" + user + "&password=" + pwd + "&action=get_" + type + "_categories";

                // A failed connection or read throws IOException, which makes the whole call
                // return null.
                catReader = new BufferedReader(new InputStreamReader(new URL(urlString).openStream()));

                StringBuilder catBuilder = new StringBuilder();
                String catJson = "";
                while ((catJson = shrink(catReader.readLine())) != null) {
                    if (catBuilder.length() != 0) {
                        catBuilder.append("\n");
                    }
                    catBuilder.append(catJson);
                }

                catReader.close();


                JSONArray catArray = new JSONArray(catBuilder.toString());

                for(int i = 0; i < catArray.length(); i++){

                    // The cast assumes every array element is a JSON object.
                    JSONObject category = (JSONObject) catArray.get(i);
                    String cat_name = category.optString("category_name");
                    int id = category.optInt("category_id");

                    categories.add(new CategoryItem(id, cat_name, false));
                }

                // Each item is checked against each category, so the cost is categories times
                // items; items whose category id matches no fetched category end up in no
                // category.
                for(CategoryItem category : categories){
                    //add content to category
                    for(M3UItem item : results) {
                        if(item.getCategoryId() == category.getCategoryId()) {
                            category.addEpisode(item);
                        }
                    }
                }
            }

            //Manage Series categories
            String seriesUrlString = "http://media-portal.example:8000/player_api.php?username=" + user + "&password=" + pwd + "&action=get_series_categories";

            // Series categories are requested whether or not the file produced any items.
            seriesCatReader = new BufferedReader(new InputStreamReader(new URL(seriesUrlString).openStream()));

            StringBuilder seriesCatBuilder = new StringBuilder();
            String catJson = "";
            while ((catJson = shrink(seriesCatReader.readLine())) != null) {
                if (seriesCatBuilder.length() != 0) {
                    seriesCatBuilder.append("\n");
                }
                seriesCatBuilder.append(catJson);
            }

            seriesCatReader.close();

            // An empty response skips series entirely; a non-empty response that is not a JSON
            // array throws outside the inner try and returns null for the whole call.
            if(!seriesCatBuilder.toString().isEmpty()) {
                JSONArray seriesCatArray = new JSONArray(seriesCatBuilder.toString());


                for (int i = 0; i < seriesCatArray.length(); i++) {

                    // Each series category leads to a separate HTTP request for its series list,
                    // done one after another.
                    JSONObject category = (JSONObject) seriesCatArray.get(i);
                    String cat_name = category.optString("category_name");
                    int id = category.optInt("category_id");

                    CategoryItem catItem = new CategoryItem(id, cat_name, false);
                    catItem.setIsSeries(true);


                    //Retrieve subcategories for series
                    String seriesSubCatUrlString = "http://media-portal.example:8000/player_api.php?username=" + user + "&password=" + pwd + "&action=get_series&category_id=" + catItem.getCategoryId();

                    // Each loop pass reassigns this field, so the finally block only sees the
                    // reader from the latest request.
                    seriesReader = new BufferedReader(new InputStreamReader(new URL(seriesSubCatUrlString).openStream()));

                    StringBuilder seriesBuilder = new StringBuilder();
                    String seriesJson = "";
                    while ((seriesJson = shrink(seriesReader.readLine())) != null) {
                        if (seriesBuilder.length() != 0) {
                            seriesBuilder.append("\n");
                        }
                        seriesBuilder.append(seriesJson);
                    }

                    seriesReader.close();

                    List<CategoryItem> subCategories = new ArrayList<>();

                    JSONArray serArray;
                    try {
                        serArray = new JSONArray(seriesBuilder.toString());
                    } catch (Exception e) {
                        // a category whose series list can't be parsed is left out
                        continue;
                    }

                    // Every series becomes a CategoryItem keyed by its series_id and marked as a
                    // series, carrying its details instead of episodes.
                    for (int j = 0; j < serArray.length(); j++) {
                        JSONObject obj = (JSONObject) serArray.get(j);

                        String series_cat_name = obj.optString("name");
                        int series_id = obj.optInt("series_id");

                        String serImage = obj.optString("cover");

                        // The "Unknown" defaults only apply when a key is missing; plot and cast
                        // keep an empty string as sent.
                        String serPlot = obj.optString("plot", "Unknown");

                        String serCast = obj.optString("cast", "Unknown");

                        String serDirector = obj.optString("director", "Unknown");

                        String serGenre = obj.optString("genre", "Unknown");

                        int duration = obj.optInt("episode_run_time", 0);

                        long date = obj.optLong("releaseDate", 0);

                        double rating = obj.optDouble("rating", 0);


                        CategoryItem series = new CategoryItem(series_id, series_cat_name, false);
                        series.setImage(serImage);
                        series.setIsSeries(true);
                        series.setPlot(serPlot);
                        series.setCast(serCast);
                        // Director and genre also map an empty string to "Unknown", unlike plot
                        // and cast.
                        series.setDirector(serDirector.isEmpty() ? "Unknown" : serDirector);
                        series.setGenre((serGenre.isEmpty() ? "Unknown" : serGenre));
                        series.setDuration(duration);
                        series.setDate(date);
                        series.setRating(rating);

                        subCategories.add(series);
                    }

                    //Set the SubCategories for the category
                    catItem.setSubCategories(subCategories);

                    // Series categories are appended after the live/VOD ones in server order; a
                    // category skipped by the continue above is never added.
                    categories.add(catItem);

                }
            }

            // May be empty but not null when every request succeeds and returns no categories.
            return categories;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Each reader is closed independently, so a failure closing one still lets the others
            // be closed; close errors are printed, not rethrown.
            if(reader != null){
                try{
                    reader.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(catReader != null){
                try{
                    catReader.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(seriesCatReader != null){
                try{
                    seriesCatReader.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }

            if(seriesReader != null){
                try{
                    seriesReader.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * Trims surrounding whitespace and keeps null as null so the read loops can detect end of
	 * stream.
	 */
	private String shrink(String in){
		if(in == null){
			return null;
		}
		return in.trim();
	}
	

}
