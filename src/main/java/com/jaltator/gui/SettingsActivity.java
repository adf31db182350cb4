/*
 * Settings screen built from public View-taking handlers, plus an onCreate that requests external
 * storage write permission. blockedMedia shows a dialog guarded by the stored "blocked_password".
 * After a correct entry, it fetches channels, then videos, then VOD categories on a worker thread,
 * and opens BlockedMediaActivity with the live category names and the top-level VOD category
 * names. The same dialog can save a new password. changeUser closes this screen and reopens login
 * for new credentials. changePath lists the storage volumes and saves the chosen one under
 * "recording_path" in the "prefs" preferences, with "/RecordedVideos" appended.
 */
package com.jaltator.gui;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.playerTVPRO.R;
import com.jaltator.business.FetchChannelsTask;
import com.jaltator.business.FetchVideosTask;
import com.jaltator.business.NetworkTask;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.gui.utils.callback.StorageUtils;
import com.jaltator.models.Category;
import com.jaltator.net.FetchVodCategoriesAsyncTask;
import com.jaltator.vos.CategoryVo;
import com.jaltator.vos.VodGenreVo;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.videolan.vlc.util.Util;

public class SettingsActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
	}

	/**
	 * The dialog first shows only the password field and check button. A correct check reveals the
	 * change-password fields, and the dialog's Enter button repeats the password check itself, so
	 * it works whether or not the check button was used.
	 */
	public void blockedMedia(final View view)
	{
		final View customView = getLayoutInflater().inflate(R.layout.dialog_change_password,null,false);
		final EditText editText = customView.findViewById(R.id.editText);
		final Button button = customView.findViewById(R.id.change_button);
		final View layout = customView.findViewById(R.id.change_layout);
		final EditText editText1 = customView.findViewById(R.id.change_1_editText);
		final EditText editText2 = customView.findViewById(R.id.change_2_editText);

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Compares against the stored password, or the default passed to readString when
				// none has been saved.
				if (editText.getText().toString().equals(PreferenceConnector.readString(SettingsActivity.this, "blocked_password", "0000")))
				{
					layout.setVisibility(View.VISIBLE);
					button.setVisibility(View.GONE);
					editText.setVisibility(View.GONE);
				}
				else
				{
					Toast.makeText(SettingsActivity.this, "Password incorrect", Toast.LENGTH_SHORT).show();
					editText.setText("");
					// The button is disabled after a wrong attempt and is enabled again only by
					// the text watcher once the field matches.
					button.setEnabled(false);
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Runs on every edit, so the check button is enabled exactly while the typed text
				// equals the stored password.
				if (s.toString().equals(PreferenceConnector.readString(SettingsActivity.this, "blocked_password", "0000")))
				{
					button.setEnabled(true);
				}
				else
				{
					button.setEnabled(false);
				}
			}
		});

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("Confirm password")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Enter", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The check is repeated here because Enter can be pressed without ever
						// using the check button.
						if (editText.getText().toString().equals(PreferenceConnector.readString(SettingsActivity.this, "blocked_password", "0000")))
						{
							FetchChannelsTask fetchChannelsTask = new FetchChannelsTask();
							// The tasks are chained: videos are fetched only after channels
							// complete, and categories only after videos complete. The error
							// listeners are set on the channel task only.
							fetchChannelsTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<List<VodGenreVo>>() {
								@Override
								public void onComplete(final List<VodGenreVo> generos) {
									FetchVideosTask fetchVideosTask = new FetchVideosTask();
									fetchVideosTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<List<VodGenreVo>>() {
										@Override
										public void onComplete(List<VodGenreVo> generosV) {
											// Live category names come from the first genre
											// returned by the channel fetch, so that list must
											// hold at least one genre.
											String[] liveCategories = new String[generos.get(0).getCategoryVos().size()];
											int x = 0;
											for (CategoryVo categoryVo :  generos.get(0).getCategoryVos())
											{
												liveCategories[x] = categoryVo.getName();
												x++;
											}

											// The film categories are fetched off the main thread; the screen opens on it.
											new Thread(new Runnable() {
												@Override
												public void run() {
													List<Category> vodCategories = null;
													try {
														// execute().get() blocks until the async task
														// finishes, which is why this runs on its own thread
														// and not on the main thread.
														vodCategories = new FetchVodCategoriesAsyncTask(SettingsActivity.this).execute().get();
														String[] vodCategoriesNames = new String[generosV.get(0).getCategoryVos().size()];
														int z = 0;

														// keep only top-level VOD categories
														for (CategoryVo categoryVo : generosV.get(0).getCategoryVos())
														{
															for (Category category : vodCategories)
															{
																if (categoryVo.getCategoryId() == category.getId() && category.getParentId() == 0)
																{
																	vodCategoriesNames[z] = categoryVo.getName();
																	z++;
																	break;
																}
															}

														}

														// Trims the array to the z names actually kept. For
														// example, with 5 VOD categories of which 3 are
														// top-level, z is 3 and the last two slots are
														// dropped.
														String[] vodCategoriesNodes = new String[z];
														System.arraycopy(vodCategoriesNames, 0, vodCategoriesNodes, 0, z);

														final Intent intent = new Intent(SettingsActivity.this, BlockedMediaActivity.class);
														intent.putExtra("liveCategories", liveCategories);
														intent.putExtra("vodCategories", vodCategoriesNodes);
														// startActivity is posted back to the UI thread from
														// the worker thread.
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																startActivity(intent);
															}
														});
													} catch (InterruptedException e) {
														e.printStackTrace();
													} catch (ExecutionException e) {
														e.printStackTrace();
													}
												}
											}).start();

										}
									});
									fetchVideosTask.execute();
								}
							});
							fetchChannelsTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
								@Override
								public void onException(Exception ex)
								{
									Util.toaster(SettingsActivity.this, SettingsActivity.this.getString(R.string.error_generic));
								}
							});

							fetchChannelsTask.setOnNetworkUnavailableListener(new NetworkTask.OnNetworkUnavailableListener() {
								@Override
								public void onNetworkException(NetworkErrorException ex)
								{
									Util.toaster(SettingsActivity.this, SettingsActivity.this.getString(R.string.error_internet_connection));
								}
							});

							// The fetch runs asynchronously, so the password-change branch below
							// runs right away without waiting for it.
							fetchChannelsTask.execute();

							// A new password is saved only when the first field is non-empty and
							// equals the confirmation field.
							if (!editText1.getText().toString().equals("") && editText1.getText().toString().equals(editText2.getText().toString()))
							{
								PreferenceConnector.writeString(SettingsActivity.this, "blocked_password", editText1.getText().toString());
								Toast.makeText(SettingsActivity.this, "Password changed successfully", Toast.LENGTH_SHORT).show();
							}
							else
							{
								// A failure toast is shown only if the change fields were
								// revealed, so a plain entry without a change attempt gives no
								// message.
								if (layout.getVisibility() == View.VISIBLE)
								{
									Toast.makeText(SettingsActivity.this, "Password could not be changed", Toast.LENGTH_SHORT).show();
								}
							}
						}
						else
						{
							Toast.makeText(SettingsActivity.this, "Password incorrect", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setView(customView)
				.create();

		alertDialog.show();

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// On Done, focus moves to the check button if it is enabled, and the soft keyboard
				// is hidden. Returning true consumes every editor action, not only Done.
				if (i == EditorInfo.IME_ACTION_DONE) {
					editText.clearFocus();
					if (button.isEnabled()) {
						editText.setFocusable(false);
						button.requestFocus();
					}
					try {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (mgr != null)
							mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
	}

	public void changeUser(View view) {
		// The screen is finished before login starts, so going back from login does not return
		// here.
		this.finish();

		Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
		intent.putExtra("change_credentials", true);

		startActivity(intent);
	}

	public void changePath(View view) {
		final View customView = getLayoutInflater().inflate(R.layout.dialog_storage,null);
		final RadioGroup radioGroup = customView.findViewById(R.id.storage_radioGroup);
		SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);
		// The stored path is expected to contain "/RecordedVideos". indexOf returns -1 otherwise,
		// and the substring call below would throw.
		String currentRecordingPath = preferences.getString("recording_path",  "/storage/emulated/0/RecordedVideos");

		List<StorageUtils.StorageInfo> storageInfos = StorageUtils.getStorageList();
		for (StorageUtils.StorageInfo storageInfo : storageInfos)
		{
			RadioButton button = new RadioButton(this);
			button.setText(storageInfo.getDisplayName());
			button.setTag(storageInfo.getPath());

			radioGroup.addView(button);

			// The stored path minus its suffix selects the matching volume. For example,
			// "/storage/emulated/0/RecordedVideos" becomes "/storage/emulated/0", and the button
			// tagged with that path is checked.
			if (storageInfo.getPath().equals(currentRecordingPath.substring(0, currentRecordingPath.indexOf("/RecordedVideos"))))
			{
				button.setChecked(true);
			}
		}

		new androidx.appcompat.app.AlertDialog.Builder(this)
				.setView(customView)
				.setTitle("Select storage")
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The whole group is scanned, and the checked button's tag path is saved
						// with "/RecordedVideos" appended. If no button is checked, nothing is
						// saved.
						for (int i=0;i<radioGroup.getChildCount();i++)
						{
							RadioButton button = (RadioButton) radioGroup.getChildAt(i);
							if (button.isChecked())
							{
								SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("recording_path", button.getTag() + "/RecordedVideos");

								editor.apply();
							}
						}
					}
				})
				.create()
				.show();


	}
}
