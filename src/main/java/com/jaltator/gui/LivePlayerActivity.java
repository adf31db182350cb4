/*
 * Plays a live channel in the inherited video player and overlays a popup with two lists: the
 * categories on one side and, on the other, the channels of the chosen category, each tagged with
 * its current guide programme. onCreate fetches the live categories and keeps only those whose M3U
 * group holds real channels. initData then reads the channel passed in the intent and picks the
 * column root, and initPopupWindow builds both lists from that root. Live channel switches go
 * through showStream, which finishes this activity and starts a new launching activity. The chosen
 * category and channel indexes live in the "prefs" SharedPreferences under saved_category and
 * saved_channel, which the list listeners, showPopup and the password dialog all read and write.
 * Remote keys step up and down through the playing channel's category, open the popup, or type a
 * channel number that the handler plays after a short pause.
 */
package com.jaltator.gui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;

import com.google.gson.Gson;
import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UItem;
import com.playerTVPRO.R;
import com.jaltator.adapters.ChannelEPGAdapter;
import com.jaltator.adapters.ProgramCategoryAdapter;
import com.jaltator.adapters.ProgramChannelAdapter;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.models.AppModel;
import com.jaltator.models.Category;
import com.jaltator.models.EPGItem;
import com.jaltator.net.FetchLiveCategoriesAsyncTask;
import com.jaltator.net.GetAllEPGsAsyncTask;
import com.jaltator.net.GetArchiveEPGs;
import com.jaltator.net.GetEPGAsyncTask;
import com.jaltator.services.LiveRecordingService;
import com.jaltator.util.AdsUtil;
import com.jaltator.util.NetworkUtil;
import com.jaltator.vos.ChannelVo;
import com.jaltator.vos.ColumnRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.videolan.vlc.gui.video.VideoPlayerActivity;
import org.videolan.vlc.util.Constants;
import org.videolan.vlc.util.Util;

public class LivePlayerActivity extends VideoPlayerActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, PopupWindow.OnDismissListener {

	public final int BASIC_CHANNEL_PAC_ID = 200;
	/**
	 * Handler message code that clears the typed channel number. It is sent three seconds after
	 * the last digit, popup show or resume.
	 */
	public final int HIDE_CHANNEL_BAR = 10;
	/**
	 * Handler message code whose arg1 holds a zero-based index into streamItems to play.
	 */
	public final int PLAY_CHANNEL_NO = 23;
	private PopupWindow popupWindow;
	private ListView listView, categoryListView;
	ChannelVo nextChannel;
	/**
	 * Replaced in initData by the "live" entry of AppModel's column map, so it may be null when
	 * that key is absent.
	 */
	private List<ColumnRoot> columnRoots = new ArrayList<>();
	/**
	 * Channels shown in the popup's channel list. It is cleared and refilled in place on each
	 * category change, and the same instance is passed once to ProgramChannelAdapter.
	 */
	private List<ChannelVo> streamItems = new ArrayList<>();
	/**
	 * Guide programmes keyed by a channel's EPG channel id, either taken from AppModel's cache or
	 * filled by GetAllEPGsAsyncTask.
	 */
	private Map<String, List<EPGItem>> epgItemMap;
	/**
	 * Column root whose list supplies every channel that is filtered by category in the popup and
	 * in the up/down key handling.
	 */
	private ColumnRoot tmpRoot = null;
	/**
	 * initData sets this to 1 in favorites mode, or else to the index of the channel's category in
	 * columnRoots, which is -1 when no id matches.
	 */
	private int tmpPacPos = 0; // current category
	private int tmpChaSel = 0; // channel selected
	private int tmpPacCheckPos = 0; // current category
	private MyHandler handler;
	private GestureDetectorCompat mGestureDetector = null;
	/**
	 * Index into categories of the last selected category. onItemClick reads it to decide whether
	 * the password lock applies.
	 */
	private int categorySelected;
	private CategoryState categoryState = CategoryState.ALL;
	/**
	 * Digits typed on the remote so far. Each digit appends to it, and HIDE_CHANNEL_BAR empties it
	 * again.
	 */
	private String channelNo = "";
	/**
	 * While true, the channel list's onItemSelected stores the selection even when the list has no
	 * focus. onDismiss sets it back to true.
	 */
	private boolean initialState = true;	//for onItemSelected purpose
	/**
	 * Channel passed in the intent as "stream_item"; it is the one this instance plays and
	 * reconnects to.
	 */
	private ChannelVo channelVo;
	private GetAllEPGsAsyncTask getAllEPGsAsyncTask;
	private List<Category> categories;
	private List<CategoryItem> categoryItems;
	private List<EPGItem> epgItems;
	/**
	 * Set while archive guide entries are being fetched, so further long presses are ignored until
	 * the dialog opens.
	 */
	private boolean isEPGsDialogBeingLoaded = false;
	/**
	 * Timer that polls the live URL after playback exits. It is replaced on each exit and
	 * cancelled on success or destroy.
	 */
	private Timer refreshTimer;
	/**
	 * Registered in onStart and unregistered in onStop for the "download_percentage_changed"
	 * action. Any such broadcast stops playback and closes the activity.
	 */
	private final BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast arriving while the activity is already closing is ignored, so it does
			// not toast or finish twice.
			if (LivePlayerActivity.this.isFinishing())
				return;
			Util.toaster(LivePlayerActivity.this, "You can't watch a channel while recording a video");
			stopPlayback();
			finish();
		}
	};
	/**
	 * Row of the open guide dialog that Download and Watch act on. openEpgsDialog sets it before
	 * either button can be pressed.
	 */
	private int selectedDialogEpgPosition = 0;
	/**
	 * Created on the first category selection. Many listeners call it directly and depend on that
	 * selection having run first.
	 */
	private ProgramChannelAdapter adapter;
	/**
	 * Default preferences, which showStream uses to store last_category_sel and last_channel_sel.
	 */
	private SharedPreferences mSettings;

	/**
	 * Plays the clicked channel. If the selected category's name maps to true in the "block_live"
	 * preferences, a password dialog comes first and checks the typed text against the stored
	 * blocked_password, from either the Enter button or the keyboard Done action. When a recording
	 * is running, a second dialog asks before stopping LiveRecordingService. Every successful path
	 * calls showStream and stores the position as saved_channel.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The lock is looked up by the category name at categorySelected, so it applies to every
		// channel of that category.
		if (getSharedPreferences("block_live", MODE_PRIVATE).getBoolean(categories.get(categorySelected).getName(), false)) {
			View layout = getLayoutInflater().inflate(R.layout.dialog_blocked_password, null, false);
			final EditText editText = layout.findViewById(R.id.editText);
			new AlertDialog.Builder(this)
					.setTitle("Confirm password to enter " + streamItems.get(position).getName())
					.setNegativeButton("Cancel", null)
					.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (editText.getText().toString().equals(PreferenceConnector.readString(LivePlayerActivity.this, "blocked_password", "0000"))) {
								if (!LiveRecordingService.isRecording) {
									ChannelVo stream = streamItems.get(position);
									showStream(stream);
									SharedPreferences stream1 = getSharedPreferences("prefs", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = stream1.edit();
									// saved_channel is a position within the filtered streamItems
									// of the current category, so it only makes sense together
									// with saved_category.
									editor.putInt("saved_channel", position);
									editor.apply();
								} else {
									new AlertDialog.Builder(LivePlayerActivity.this)
											.setTitle("Record in progress")
											.setMessage("Do you really want to stop the record and play this channel?")
											.setNegativeButton("Cancel", null)
											.setPositiveButton("yes", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(LivePlayerActivity.this, LiveRecordingService.class);
													stopService(intent);
													ChannelVo stream = streamItems.get(position);
													showStream(stream);
													SharedPreferences stream1 = getSharedPreferences("prefs", Context.MODE_PRIVATE);
													SharedPreferences.Editor editor = stream1.edit();
													editor.putInt("saved_channel", position);
													editor.apply();
												}
											})
											.create()
											.show();
								}
							} else {
								Toast.makeText(LivePlayerActivity.this, "Password incorrect", Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setView(layout)
					.create()
					.show();
			// The keyboard Done action runs the same check as the Enter button. A wrong password
			// clears the field, and the dialog stays open because no button was pressed.
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						if (editText.getText().toString().equals(PreferenceConnector.readString(LivePlayerActivity.this, "blocked_password", "0000"))) {
							if (!LiveRecordingService.isRecording) {
								ChannelVo stream = streamItems.get(position);
								showStream(stream);
								SharedPreferences stream1 = getSharedPreferences("prefs", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = stream1.edit();
								editor.putInt("saved_channel", position);
								editor.apply();
							} else {
								new AlertDialog.Builder(LivePlayerActivity.this)
										.setTitle("Record in progress")
										.setMessage("Do you really want to stop the record and play this channel?")
										.setNegativeButton("Cancel", null)
										.setPositiveButton("yes", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(LivePlayerActivity.this, LiveRecordingService.class);
												stopService(intent);
												ChannelVo stream = streamItems.get(position);
												showStream(stream);
												SharedPreferences stream1 = getSharedPreferences("prefs", Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = stream1.edit();
												editor.putInt("saved_channel", position);
												editor.apply();
											}
										})
										.create()
										.show();
							}
						} else {
							editText.setText("");
							Toast.makeText(LivePlayerActivity.this, "Password incorrect", Toast.LENGTH_SHORT).show();
						}
					}
					// Returning true consumes every editor action, not only Done.
					return true;
				}
			});
		} else {
			// Unlocked category: the channel plays at once unless a recording must be stopped
			// first.
			if (!LiveRecordingService.isRecording) {
				ChannelVo stream = streamItems.get(position);
				showStream(stream);
				SharedPreferences stream1 = getSharedPreferences("prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = stream1.edit();
				editor.putInt("saved_channel", position);
				editor.apply();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("Record in progress")
						.setMessage("Do you really want to stop the record and play this channel?")
						.setNegativeButton("Cancel", null)
						.setPositiveButton("yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(LivePlayerActivity.this, LiveRecordingService.class);
								stopService(intent);
								ChannelVo channelVo = streamItems.get(position);
								showStream(channelVo);
								SharedPreferences stream1 = getSharedPreferences("prefs", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = stream1.edit();
								editor.putInt("saved_channel", position);
								editor.apply();
							}
						})
						.create()
						.show();
			}
		}

	}

	/**
	 * A single tap on the video opens the channel popup when it exists and is hidden. Scrolls keep
	 * the default handling.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (popupWindow != null && !popupWindow.isShowing())
				showPopup();
			return super.onSingleTapUp(e);
		}

	}

	/**
	 * Channel-list selection handler. Other code also calls it directly with a null parent and
	 * view. After the first pass it ignores selections made while the list lacks focus. Otherwise
	 * it stores the position as saved_channel and highlights it through the adapter.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (!listView.isFocused() && !initialState)
			return;
		// A position of -1 (nothing chosen) is never written to saved_channel.
		if (position != -1) {
			SharedPreferences settings = getSharedPreferences("prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("saved_channel", position);
			editor.apply();
		}
		// From here on, only selections made while the list is focused are stored, until onDismiss
		// resets the flag.
		initialState = false;
		if (adapter != null) {
			adapter.setSelectedIndex(position);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the channel highlight and empties the per-channel guide list when the list loses its
	 * selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (adapter != null) {
			adapter.setSelectedIndex(-1);
			adapter.notifyDataSetChanged();
		}
		if (epgItems != null)
			epgItems.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		handler = new MyHandler();

		// getCategoryItemForId searches these M3U category items, so they must be loaded before
		// the filter loop below.
		categoryItems = AppModel.getInstance().getM3UChannelsItems();

		List<Category> liveCategories;
		try {
			// This blocks onCreate until the fetch finishes. On failure liveCategories is null, and
			// the activity ends with an error toast, as initData does without a channel.
			liveCategories = new FetchLiveCategoriesAsyncTask(this).execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			liveCategories = null;
		} catch (ExecutionException e) {
			e.printStackTrace();
			liveCategories = null;
		}
		categories = new ArrayList<>();
		if (liveCategories != null) {
			// Setting categories with channels in it
			for (Category category : liveCategories) {
				CategoryItem categoryItemForId = getCategoryItemForId(category.getId());
				if (categoryItemForId != null) {
					List<M3UItem> m3UItems = categoryItemForId.getEpisodes();
					// Example: a group with one item named "##News" is dropped, while a group
					// holding that item plus one real channel is kept. Empty or null groups are
					// dropped too.
					if (m3UItems != null && m3UItems.size() > 0 && !(m3UItems.size() == 1 && m3UItems.get(0).getChannelName().startsWith("##"))) {
						categories.add(category);
					}
				}
			}

			// initData must run first because it sets channelVo, columnRoots and tmpRoot, which
			// initPopupWindow reads. If initData calls finish, initPopupWindow still runs, and it
			// does nothing when columnRoots is null or empty.
			initData();
			initPopupWindow();
		} else {
			finish();
			Util.toaster(this, this.getString(R.string.error_generic));
		}
	}

	/**
	 * Returns null when no item matches. The category lookups in initPopupWindow index only into
	 * categories, and onCreate keeps only categories whose id matched here, so those lookups are
	 * non-null.
	 */
	private CategoryItem getCategoryItemForId(int categoryId) {
		// Linear scan in list order, so the first item with a matching id wins.
		for (CategoryItem categoryItem : categoryItems) {
			if (categoryItem.getCategoryId() == categoryId)
				return categoryItem;
		}
		return null;
	}

	/**
	 * Sets up the tap detector, loads the guide map and reads the intent's channel. The guide
	 * comes from AppModel's cache when it is non-empty. Otherwise GetAllEPGsAsyncTask fetches it
	 * and stores it back in AppModel for later instances. Without a "stream_item" extra, the
	 * activity finishes with an error toast.
	 */
	private void initData() {
		mGestureDetector = new GestureDetectorCompat(this, new MyGestureListener());

		if (AppModel.getEpgItemMap() == null || AppModel.getEpgItemMap().isEmpty()) {
			getAllEPGsAsyncTask = new GetAllEPGsAsyncTask(this, new GetAllEPGsAsyncTask.OnCompleteListener() {
				@Override
				public void onComplete(Map<String, List<EPGItem>> epgMap) {
					epgItemMap = epgMap;
					AppModel.setEPGItems(epgMap);
					// The guide may arrive after the popup has opened. In that case the channel
					// list's programme column is filled straight away.
					if (popupWindow != null && popupWindow.isShowing()) {
						populateEPGItems();
					}
				}
			});
			getAllEPGsAsyncTask.execute();
		} else {
			epgItemMap = AppModel.getEpgItemMap();
			if (popupWindow != null && popupWindow.isShowing()) {
				populateEPGItems();
			}
		}

		if (getIntent() != null) {
			channelVo = (ChannelVo) getIntent().getSerializableExtra("stream_item");

			if (channelVo != null) {
				// String form of the category id, because ColumnRoot ids are compared as strings
				// in getPositionByIdFromColumsRoot.
				String idCategory = channelVo.getIdcategory() + "";
				columnRoots = AppModel.getInstance().getColumnMap().get("live");
				if (columnRoots != null && columnRoots.size() > 0) {
					// tmpPacPos is still 0 here, so tmpRoot is the first column root.
					// initPopupWindow then filters its list by category.
					tmpRoot = columnRoots.get(tmpPacPos);
					columnRoots.get(columnRoots.size() - 1).getList().clear();

					// categoryState starts as ALL, so on creation tmpPacPos comes from the id
					// lookup and is -1 when no root matches.
					if (categoryState == CategoryState.FAVORITE) {
						tmpPacPos = 1;
					} else {
						tmpPacPos = getPositionByIdFromColumsRoot(idCategory);
					}
				}
				// Returning here skips the finish below, even when the column map had no "live"
				// roots.
				return;
			}
		}
		finish();
		Util.toaster(this, this.getString(R.string.error_generic));
	}

	/**
	 * The receiver is registered only between onStart and onStop, so the recording broadcast acts
	 * only while the activity is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("download_percentage_changed");
		registerReceiver(downloadBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(downloadBroadcastReceiver);
	}

	/**
	 * Returns the index of the first root whose id equals the given string, or -1 when the list is
	 * null, empty or has no match.
	 */
	private int getPositionByIdFromColumsRoot(String id) {
		if (columnRoots != null && columnRoots.size() > 0) {
			for (int i = 0; i < columnRoots.size(); i++) {
				if (columnRoots.get(i).getId().equals(id)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Back closes the activity directly instead of using the inherited player's handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Compares Integer ids with equals, so values outside the small-integer cache still match.
	 * Returns -1 when the channel is not in the list, for example when the intent's channel
	 * belongs to another category.
	 */
	private int getPositionByIdFromStreamItems(List<ChannelVo> streamItems, Integer idChannel) {
		int i = 0;
		for (ChannelVo tmp : streamItems) {
			if (tmp.getId().equals(idChannel)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Player exit hook. While a recording runs, the base exit proceeds. Otherwise the activity
	 * stays open, and a timer thread checks once a second whether the channel's live URL is
	 * reachable. On the first success it calls showStream for the same channel on the UI thread
	 * and stops polling.
	 */
	@Override
	public void exit(int resultCode) {
		if (LiveRecordingService.isRecording) {
			super.exit(resultCode);
			return;
		}
		if (isFinishing())
			return;
		// Cancelling the previous timer keeps at most one poller alive across repeated exits.
		if (refreshTimer != null)
			refreshTimer.cancel();
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (NetworkUtil.hasAccessToUrl(channelVo.getLive())) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The timer keeps firing until the UI thread cancels it, so several
							// runnables can be queued. The null check lets only the first one
							// restart the stream.
							if (refreshTimer != null) {
								showStream(channelVo);
								refreshTimer.cancel();
								refreshTimer = null;
							}
						}
					});
				}
			}
		}, 0, 1000);
	}

	/**
	 * Builds the popup with its category and channel lists, wires their selection, click, key and
	 * focus listeners, and loads streamItems for the saved category. It does nothing when
	 * columnRoots is null or empty.
	 */
	protected void initPopupWindow() {
		if (columnRoots != null && columnRoots.size() > 0) {
			LayoutInflater inflater = getLayoutInflater();
			View popView = inflater.inflate(R.layout.popupwindow, null, false);
			// The last argument makes the popup focusable, so D-pad keys reach its lists rather
			// than the player.
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			listView = (ListView) popView.findViewById(R.id.chn_list);
			categoryListView = (ListView) popView.findViewById(R.id.categories_listView);
			listView.setOnItemSelectedListener(this);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setSelector(R.drawable.list_selector);
			listView.setDrawSelectorOnTop(false);
			// Up and down focus targets point back at the list itself, so vertical D-pad moves
			// cannot leave it.
			listView.setNextFocusDownId(R.id.chn_list);
			listView.setNextFocusUpId(R.id.chn_list);
			listView.setOnItemClickListener(this);
			categoryListView.setSelector(R.drawable.list_selector);
			// A long press opens the guide dialog for that channel. If the per-channel guide list
			// is missing or empty, it toasts that the guide is unavailable. While an archive fetch
			// is pending, further presses are ignored silently.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					if (epgItems == null || epgItems.isEmpty() || isEPGsDialogBeingLoaded) {
						if (!isEPGsDialogBeingLoaded)
							Util.toaster(LivePlayerActivity.this, "EPG not available");
						return true;
					}
					final ChannelVo channelVo = streamItems.get(position);
					// This local list shadows the epgItems field. For channels with an archive it
					// holds archive entries first, then the schedule from epgItemMap.
					final List<EPGItem> epgItems = new ArrayList<>();
					if (streamItems.get(position).hasArchive()){
						isEPGsDialogBeingLoaded = true;
						new GetArchiveEPGs(LivePlayerActivity.this, new GetEPGAsyncTask.OnCompleteListener() {
							@Override
							public void onComplete(List<EPGItem> archiveItems) {
								// A null result from the archive fetch counts as no archive
								// entries, so the schedule alone can still open the dialog.
								if (archiveItems == null)
									archiveItems = new ArrayList<>();
								epgItems.addAll(archiveItems);
								List<EPGItem> value = epgItemMap.get(channelVo.getEpgChannelId());
								if (value != null && !value.isEmpty())
									epgItems.addAll(value);
								if (epgItems.isEmpty())
									Util.toaster(LivePlayerActivity.this, "No EPGs available");
								else
									openEpgsDialog(channelVo.getName(), epgItems, channelVo);
								isEPGsDialogBeingLoaded = false;
							}
						}).execute(streamItems.get(position).getId().toString());


					} else {
						List<EPGItem> value = epgItemMap.get(channelVo.getEpgChannelId());
						if (value != null && !value.isEmpty()) {
							epgItems.addAll(value);
							openEpgsDialog(channelVo.getName(), epgItems, channelVo);
						} else {
							Util.toaster(LivePlayerActivity.this, "No EPGs available");
						}
					}
					return true;
				}
			});
			// This fill with all named channels of tmpRoot is replaced a few lines below by the
			// saved category's channels.
			for (ChannelVo vo : tmpRoot.getList()) {
				if (!vo.getName().startsWith("---") && !vo.getName().startsWith("##")) {
					streamItems.add(vo);
				}
			}
			// The filter in onCreate can leave no categories at all, and the saved-category lookup
			// below needs at least one.
			if (categories.size() == 0) {
				Toast.makeText(this, "No TV channels available to watch", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			// A saved index past the filtered categories list (the server now returns fewer) is
			// stored again as the first category.
			int savedCategory = this.getSharedPreferences("prefs", MODE_PRIVATE).getInt("saved_category", 0);
			if (savedCategory >= categories.size())
				getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("saved_category", savedCategory = 0).apply();
			CategoryItem categoryItem = getCategoryItemForId(categories.get(savedCategory).getId());

			streamItems.clear();
			for (ChannelVo vo : tmpRoot.getList()) {
				if (vo.getCategoryId() == categoryItem.getCategoryId() && !vo.getName().startsWith("---") && !vo.getName().startsWith("##")) {
					streamItems.add(vo);
				}
			}

			// Becomes -1 when the intent's channel is not in the saved category. The delayed guide
			// clear in the category listener tests for a negative value.
			tmpChaSel = getPositionByIdFromStreamItems(streamItems, channelVo.getId());

			popupWindow.setOnDismissListener(this);
			final ProgramCategoryAdapter categoryAdapter = new ProgramCategoryAdapter(this, categories);
			categoryListView.setAdapter(categoryAdapter);
			// A category click starts at the first channel. A click on a row that is not the
			// focused child, such as a touch, gets no selection callback, so the listener is run
			// by hand to refill the channel list. The first channel is then focused and selected.
			categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tmpChaSel = 0;

					if (view != categoryListView.getFocusedChild()) {
						categoryListView.getOnItemSelectedListener().onItemSelected(null, null, position, id);
					}
					listView.requestFocus();
					listView.setItemChecked(0, true);
					listView.setSelection(0);
					listView.setSelectionFromTop(0, 0);
					adapter.setSelectedIndex(0);
					adapter.notifyDataSetChanged();
					// This call resolves to the activity's onItemSelected, because
					// OnItemClickListener declares no such method. It stores channel 0 and
					// highlights it.
					onItemSelected(null, null, 0, 0L);

				}
			});
			// The saved category is highlighted before the selection listener below is attached.
			categoryListView.setSelection(getSharedPreferences("prefs", MODE_PRIVATE).getInt("saved_category", 0));
			// Main category handler, also run by showPopup and by category clicks. It refills
			// streamItems with the category's named channels, creates the channel adapter on first
			// use, refreshes the guide column, and restores or resets the channel selection. It
			// then stores the category as saved_category.
			categoryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
					categorySelected = position;

					categoryListView.clearChoices();
					categoryListView.setItemChecked(-1, true);
					categoryAdapter.setSelectedIndex(position);
					categoryAdapter.notifyDataSetChanged();
					categoryState = CategoryState.CATEGORY;

					CategoryItem categoryItem = getCategoryItemForId(categories.get(position).getId());

					streamItems.clear();
					for (ChannelVo vo : tmpRoot.getList()) {
						if (vo.getCategoryId() == categoryItem.getCategoryId() && !vo.getName().startsWith("---") && !vo.getName().startsWith("##")) {
							streamItems.add(vo);
						}
					}
					// The adapter is built only once, around streamItems. Later categories rely on
					// the in-place refill and notifyDataSetChanged.
					if (adapter == null) {
						adapter = new ProgramChannelAdapter(LivePlayerActivity.this, streamItems, 0, true);
						listView.setAdapter(adapter);
					}

					// populateEPGItems uses the adapter, which is guaranteed to exist just above.
					populateEPGItems();

					SharedPreferences stream = getSharedPreferences("prefs", MODE_PRIVATE);

					int savedCategory = stream.getInt("saved_category", 0);

					// saved_category is overwritten below (and reset on open when out of range),
					// so this compares against the previously saved category. Switching category
					// resets the saved channel to 0, while re-selecting the same category restores
					// the saved channel.
					if (savedCategory != position) {
						SharedPreferences.Editor editor1 = getSharedPreferences("prefs", MODE_PRIVATE).edit();
						editor1.putInt("saved_channel", 0);
						editor1.apply();

						listView.clearChoices();
						listView.setItemChecked(0, true);
						adapter.setSelectedIndex(0);
						listView.clearFocus();
						listView.smoothScrollToPosition(0);
					} else {
						int savedChannel = getSharedPreferences("prefs", MODE_PRIVATE).getInt("saved_channel", 0);
						// Keeps tmpChaSel in step with the restored channel, so later popup shows
						// start from it.
						tmpChaSel = savedChannel;

						listView.requestFocus();
						listView.setItemChecked(savedChannel, true);
						listView.setSelection(savedChannel);
						adapter.setSelectedIndex(savedChannel);
						adapter.notifyDataSetChanged();
						// The qualifier is needed because an unqualified call here would resolve
						// to this listener's own onItemSelected, which has the same signature, and
						// would recurse.
						LivePlayerActivity.this.onItemSelected(null, null, savedChannel, 0L);
					}

					SharedPreferences.Editor editor = stream.edit();
					editor.putInt("saved_category", position);
					editor.apply();
					// After 100 ms, the field's guide entries are cleared when no channel matched
					// (tmpChaSel below 0) or when another category has been selected since this
					// call changed categorySelected.
					if (popupWindow.isShowing()) {
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if ((tmpChaSel < 0 || (categoryState == CategoryState.CATEGORY && position != categorySelected)) && epgItems != null)
									epgItems.clear();
							}
						}, 100);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// D-pad right on the category list moves focus to the first channel, using the same
			// steps as a category click. Consuming the key stops the default focus search.
			categoryListView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							listView.requestFocus();
							listView.setItemChecked(0, true);
							listView.setSelection(0);
							listView.setSelectionFromTop(0, 0);
							adapter.setSelectedIndex(0);
							adapter.notifyDataSetChanged();
							onItemSelected(null, null, 0, 0L);
							return true;
						}
					}
					return false;
				}
			});
			// When focus moves from the channel list to the category list, the channel highlight
			// is removed, so only one list shows a selection.
			listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus && categoryListView.isFocused()) {
						listView.setItemChecked(-1, true);
						adapter.setSelectedIndex(-1);
						adapter.notifyDataSetChanged();
					}
				}
			});

		}
	}

	/**
	 * Builds one entry per channel in streamItems, in the same order, so the adapter can match
	 * entries to rows by position. Each entry is the first programme that has not yet ended, or
	 * null for a channel with no guide data. It does nothing until both the guide map and the
	 * channel list are filled.
	 */
	private void populateEPGItems(){
		if (epgItemMap != null && !streamItems.isEmpty()) {
			epgItems = new ArrayList<>();

			for (ChannelVo channelVo : streamItems) {
				List<EPGItem> value = epgItemMap.get(channelVo.getEpgChannelId());
				if (value != null && !value.isEmpty()) {
					EPGItem epgItem = value.get(0);
					int index = 1;
					// skip programmes that have already ended, keeping the last one if all have
					while (epgItem.getEndTimeStamp() < System.currentTimeMillis() && index < value.size()) {
						epgItem = value.get(index);
						index++;
					}
					if (epgItem != null)
						epgItems.add(epgItem);
				} else {
					epgItems.add(null);
				}		//a null entry means the channel has no EPG item
			}
			adapter.updateEpgItems(epgItems);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows a dialog that lists the given programmes, with a title, description and time for the
	 * selected row. Download schedules or cancels a recording of the selected row, and Watch plays
	 * archive entries. Callers pass only non-empty lists.
	 */
	private void openEpgsDialog(String title, final List<EPGItem> epgItems, final ChannelVo channel){

		View layout = LayoutInflater.from(LivePlayerActivity.this).inflate(R.layout.dialog_epgs, null, false);
		final ListView listView = (ListView) layout.findViewById(R.id.dialog_epgs_listView);
		final TextView titleTextView = (TextView) layout.findViewById(R.id.dialog_epgs_title_textView);
		final TextView plotTextView = (TextView) layout.findViewById(R.id.dialog_epgs_plot_textView);
		final TextView timeTextView = (TextView) layout.findViewById(R.id.dialog_epgs_time_textView);

		final ChannelEPGAdapter channelEPGAdapter = new ChannelEPGAdapter(this, epgItems, false);
		listView.setAdapter(channelEPGAdapter);

		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setNegativeButton("Cancel", null)
				.setNeutralButton("Download",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final SharedPreferences sharedPreferences = getSharedPreferences("epg_items", Context.MODE_PRIVATE);
						// Acts on the row last chosen through the list's selection or click
						// listener.
						final EPGItem epgItem = epgItems.get(selectedDialogEpgPosition);
						// The key is the title followed by the end timestamp. The same key is
						// removed below when disabling.
						final boolean isAlreadyProgrammed = sharedPreferences.getAll().containsKey(epgItem.getTitle() + epgItem.getEndTimeStamp());
						new AlertDialog.Builder(LivePlayerActivity.this)
								.setTitle(epgItem.getTitle() + " (" + epgItem.getTimeFrame() + ")" + (isAlreadyProgrammed ? " (Scheduled)" : ""))
								.setMessage(epgItem.getDescription())
								.setNegativeButton("Cancel", null)
								.setPositiveButton(isAlreadyProgrammed ? "Disable" : "Download", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The recording service gets the programme title, the
										// channel's live URL and the end time, so it knows what to
										// record and when to stop.
										AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
										Intent intent = new Intent(LivePlayerActivity.this, LiveRecordingService.class);
										intent.putExtra(LiveRecordingService.NAME, epgItem.getTitle());
										intent.putExtra(LiveRecordingService.URL, channel.getLive());
										intent.putExtra(LiveRecordingService.END_TIME, epgItem.getEndTimeStamp());
										SharedPreferences.Editor editor = sharedPreferences.edit();
										// The request code is the hash of the stored key (title and
										// end time). PendingIntent matching ignores extras, so
										// cancel() finds the alarm by class plus this code.
										PendingIntent pendingIntent = PendingIntent.getService(LivePlayerActivity.this, (epgItem.getTitle() + epgItem.getEndTimeStamp()).hashCode(), intent, 0);


										// Disabling cancels the alarm, removes the stored key and
										// broadcasts "cancel" with the title, so a recording
										// already in progress can stop.
										if (isAlreadyProgrammed) {
											alarmManager.cancel(pendingIntent);
											editor.remove(epgItem.getTitle() + epgItem.getEndTimeStamp());
											Intent cancelIntent = new Intent("cancel");
											cancelIntent.putExtra(LiveRecordingService.NAME, epgItem.getTitle());
											sendBroadcast(cancelIntent);

										} else {
											// RTC uses wall-clock time and does not wake the
											// device, so the start timestamp is in milliseconds
											// since the epoch.
											alarmManager.set(AlarmManager.RTC, epgItem.getStartTimeStamp(), pendingIntent);
											Gson gson = new Gson();
											String jsonInString = gson.toJson(epgItem);
											// The programme is stored as JSON under its key, which
											// also marks it as scheduled the next time this dialog
											// opens.
											editor.putString(epgItem.getTitle() + epgItem.getEndTimeStamp(), jsonInString);
										}
										editor.apply();
									}
								})
								.create()
								.show();

					}
				})
				.setPositiveButton("Watch", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EPGItem epgItem = epgItems.get(selectedDialogEpgPosition);
						// Only items with a full start time can be played from the archive.
						// baseUrl and baseTitle come from the channel this activity was opened
						// with, not from the dialog's channel.
						if (epgItem.getFullStartTime() != null) {
							stopPlayback();
							finish();
							Intent intent = new Intent(LivePlayerActivity.this, VideoPlayerLaunchingActivity.class);
							intent.putExtra("url", epgItem.getArchiveUrl(LivePlayerActivity.this));
							intent.putExtra("title", epgItem.getTitle());
							intent.putExtra("baseUrl", channelVo.getLive());
							intent.putExtra("baseTitle", channelVo.getName());
							startActivity(intent);
						} else {
							Util.toaster(LivePlayerActivity.this, "Video not available");
						}
					}
				})
				.setView(layout)
				.create();
		// AlertDialog creates its buttons on show, so the listeners below that call getButton are
		// set afterwards.
		alertDialog.show();

		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedDialogEpgPosition = position;

				EPGItem epgItem = epgItems.get(position);
				titleTextView.setText(epgItem.getTitle());
				plotTextView.setText(epgItem.getDescription());
				timeTextView.setText(epgItem.getTimeFrame());
				// The Watch button is shown only for archive items.
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(epgItem.isArchive() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listView.setItemChecked(position, true);
				// A click runs the same update as a D-pad selection, then focuses Download so the
				// next key press acts on the chosen row.
				listView.getOnItemSelectedListener().onItemSelected(parent, view, position, id);
				alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).requestFocus();
			}
		});
		// setItemChecked does not fire the selection listener, so the listener is called directly
		// to fill the detail fields for the starting row.
		listView.setItemChecked(getFirstFutureEpgIndex(epgItems), true);
		selectedDialogEpgPosition = getFirstFutureEpgIndex(epgItems);
		listView.getOnItemSelectedListener().onItemSelected(listView, null, selectedDialogEpgPosition, 0L);
		listView.setSelection(selectedDialogEpgPosition);
	}

	/**
	 * Returns the index of the first non-null, non-archive item, for example 2 for archive,
	 * archive, upcoming. Returns 0 when every item is archive or null.
	 */
	private int getFirstFutureEpgIndex(List<EPGItem> epgItems) {
		for (int i = 0; i < epgItems.size(); i++) {
			EPGItem epgItem = epgItems.get(i);
			if (epgItem != null && !epgItem.isArchive()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Re-arms the first-selection rule for the next popup show. tmpRoot is reloaded from
	 * columnRoots when tmpPacPos differs from tmpPacCheckPos, which stays 0 in the code shown.
	 */
	@Override
	public void onDismiss() {
		initialState = true;
		if (tmpPacPos != tmpPacCheckPos) {
			tmpRoot = columnRoots.get(tmpPacPos);
		}
	}

	enum CategoryState {
		ALL, FAVORITE, CATEGORY
	}

	/**
	 * Back or gamepad B with the popup open closes it and empties the guide column. Up and down
	 * step through the playing channel's category. Left, right, Enter and centre open the popup.
	 * Number keys build a channel number that the handler plays two seconds after the last digit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				if (epgItems != null)
					epgItems.clear();
				return super.onKeyDown(keyCode, event);
			}
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP: {
				if (tmpRoot == null)
					break;
				List<ChannelVo> vos = new ArrayList<>();
				int position = -1;
				int i = 0;
				for (ChannelVo vo : tmpRoot.getList()) {
					// The list is built from the playing channel's category in tmpRoot, not from
					// the popup's current selection, and skips names starting with "-".
					if (vo.getCategoryId() == channelVo.getCategoryId()) {
						if (!vo.getName().startsWith("-")) {
							vos.add(vo);
							if (vo.getId().equals(channelVo.getId())) {
								position = i;
							}
							i++;
						}
					}
				}
				if (vos.isEmpty())
					break;
				// Wraps backwards. With 5 channels and the current one at 0 (or not found, -1),
				// position becomes 5 and then 4, the last channel.
				if (position <= 0) {
					position = vos.size();
				}
				position--;
				ChannelVo stream = vos.get(position);
				showStream(stream);
			}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				if (tmpRoot == null)
					break;
				List<ChannelVo> vos = new ArrayList<>();
				int position = -1;
				int i = 0;
				for (ChannelVo vo : tmpRoot.getList()) {
					if (vo.getCategoryId() == channelVo.getCategoryId()) {
						if (!vo.getName().startsWith("-")) {
							vos.add(vo);
							if (vo.getId().equals(channelVo.getId())) {
								position = i;
							}
							i++;
						}
					}
				}
				if (vos.isEmpty())
					break;
				// Wraps forwards. With 5 channels and the current one at 4, position becomes -1
				// and then 0. A channel that is not found (-1) also moves to 0.
				if (position >= vos.size() - 1) {
					position = -1;
				}
				position++;
				ChannelVo stream = vos.get(position);
				showStream(stream);
			}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (popupWindow != null && !popupWindow.isShowing()) {
					showPopup();
				}
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (popupWindow != null && !popupWindow.isShowing()) {
					showPopup();
				}
				// Enter and centre are consumed here and never reach the inherited player.
				return true;
			default:
				break;
		}
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// Example: pressing 1 then 2 within three seconds gives channelNo "12", which is
			// channel 12 at index 11.
			int currentPosition = keyCode - KeyEvent.KEYCODE_0;
			channelNo += currentPosition;

			showBarDelay(channelNo);

			int channelInt = Integer.parseInt(channelNo);
			int currentPositionInt = channelInt - 1;

			// One digit is accepted only when the list has at most 10 channels, and two or more
			// digits only when it has more than 9. Example: with 25 channels, "3" alone schedules
			// nothing, "12" schedules index 11, and "34" is out of range. With 8 channels, "3"
			// schedules index 2. "0" gives index -1 and is skipped.
			if ((channelInt < 10 && streamItems.size() <= 10) || (channelInt > 9 && streamItems.size() > 9)) {
				if (currentPositionInt >= 0 && currentPositionInt < streamItems.size()) {
					// A second digit replaces the switch that the first one scheduled.
					handler.removeMessages(PLAY_CHANNEL_NO);
					Message message = new Message();
					message.what = PLAY_CHANNEL_NO;
					message.arg1 = currentPositionInt;
					handler.sendMessageDelayed(message, 2000);
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the category index and channel id in the default preferences, closes this activity
	 * and starts VideoPlayerLaunchingActivity with the channel's URL, its name and the channel
	 * itself as "stream_item", which a new instance reads in initData.
	 */
	private void showStream(ChannelVo streamItem) {
		Util.savePreference(mSettings, "last_category_sel", tmpPacPos+"");
		Util.savePreference(mSettings, "last_channel_sel", streamItem.getId()+"");
		finish();
		Intent intent = new Intent(this, VideoPlayerLaunchingActivity.class);
		intent.putExtra("url", streamItem.getLive());
		intent.putExtra("title", streamItem.getName());
		intent.putExtra("stream_item", streamItem);
		AdsUtil.showInterstitial(this);
		startActivity(intent);
		nextChannel = streamItem;
	}

	/**
	 * Opens the popup over the player only while the activity is resumed. It then re-runs the
	 * category handler for saved_category, which refills the channels, refreshes the guide column
	 * and restores the saved channel.
	 */
	public void showPopup() {
		showBarDelay(tmpChaSel + 1 + "");

		if (resumed) {
			popupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, 0, 0);
		}

		if (categoryListView != null && streamItems.size() > 0) {
			int savedCategory = getSharedPreferences("prefs", MODE_PRIVATE).getInt("saved_category", 0);
			categoryListView.getOnItemSelectedListener().onItemSelected(null, null, savedCategory, 0L);
		}
	}

	/**
	 * Three seconds later, MyHandler empties channelNo, which ends the current number entry.
	 */
	private void hideChannelNumDelay() {
		handler.sendEmptyMessageDelayed(HIDE_CHANNEL_BAR, 3000);
	}

	/**
	 * Removing the pending message first restarts the three-second window, so each new digit or
	 * popup show extends it.
	 */
	private void showBarDelay(String msg) {
		handler.removeMessages(HIDE_CHANNEL_BAR);
		hideChannelNumDelay();
	}

	/**
	 * Passes touches to the tap detector created in initData. The event counts as handled whatever
	 * the detector returns.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		return true;
	}

	/**
	 * Created in onCreate on the main thread, so both messages are handled on the UI thread
	 * alongside the list listeners.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HIDE_CHANNEL_BAR:
					channelNo = "";
					break;
				case PLAY_CHANNEL_NO:
					final int position = msg.arg1;
					// The bounds are checked again because a category change during the two-second
					// delay can refill streamItems with fewer channels.
					if (position >= 0 && position < streamItems.size()) {
						ChannelVo streamItem = streamItems.get(msg.arg1);
						showStream(streamItem);
					}
					break;
			}
		}

	}

	/**
	 * Marks the activity as able to show the popup and restarts the channel-number window.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showBarDelay(tmpChaSel + 1 + "");
		resumed = true;
	}

	private boolean resumed = false;

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	/**
	 * Stores the opening channel's id in the "stream" preferences. It also dismisses the popup,
	 * stops the reconnect timer and the guide fetch, and removes pending handler messages, so none
	 * of them act after destroy.
	 */
	@Override
	protected void onDestroy() {

		SharedPreferences stream = getSharedPreferences("stream", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = stream.edit();
		// Stores the id of the channel this activity was opened with, when it had one.
		if (channelVo != null)
			editor.putInt("last_channel", channelVo.getId());
		editor.apply();

		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (refreshTimer != null)
			refreshTimer.cancel();

		if (getAllEPGsAsyncTask != null)
			getAllEPGsAsyncTask.cancel(true);

		handler.removeMessages(HIDE_CHANNEL_BAR);
		handler.removeMessages(PLAY_CHANNEL_NO);

		super.onDestroy();
	}

	/**
	 * Starts with no start-from-beginning request and -1 as the opened position.
	 */
	public static void start(Context context, ChannelVo streamItem, boolean chk_favorite) {
		start(context, streamItem, chk_favorite, false, -1);
	}

	/**
	 * Fills both the inherited player's extras (item_location, title, from_start, opened_position)
	 * and the "stream_item" that initData needs. A null channel gives null location and title, and
	 * initData then ends the activity.
	 */
	public static void start(Context context, ChannelVo streamItem, boolean chk_favorite, boolean fromStart, int openedPosition) {
		Intent intent = new Intent(context, LivePlayerActivity.class);
		intent.setAction(Constants.PLAY_FROM_VIDEOGRID);
		intent.putExtra("item_location", streamItem != null ? Uri.parse(streamItem.getLive()) : null);
		intent.putExtra("title", streamItem != null ? streamItem.getName() : null);
		intent.putExtra("from_start", fromStart);
		intent.putExtra("opened_position", openedPosition);
		intent.putExtra("stream_item", streamItem);
		intent.putExtra("chk_favorite", chk_favorite);
		// The recording service plays its file from outside an activity, which needs a new task.
		if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AdsUtil.showInterstitial(context);
		context.startActivity(intent);
	}

}
