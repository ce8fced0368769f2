/*
 * Shows the signed-in VK user's photos in a selectable grid and deletes the chosen ones through
 * the VK API. onCreate fetches the user id with users.get and passes it to loadPhotos. loadPhotos
 * fills five parallel lists on a worker thread and posts the count to updateHandler, which shows
 * the grid and installs the selection and delete listeners through setupListeners. Confirming
 * ConfirmDialog starts deleteSelected on another worker thread, which reports progress and its end
 * through deleteHandler; the final message reloads the list. The lists and the counters are shared
 * by the main thread and these worker threads.
 */
package ru.talrolor.vkclean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoActivity extends Activity {

	Button backButton, deleteButton, selectButton, filterButton;
	TextView progressText, titleText, listText;
	VKRequest apiRequest;
	ProgressBar progressBar;
	GridView gridView;
	LinearLayout listPanel, loadingPanel;
	
	private AdView bannerView;	
	private InterstitialAd interstitialAd;
	AdRequest adRequest;
	
	AdController adController;
	
	String ownerId;
	
	String[] menuStrings;
	String[] contentStrings;
	/**
	 * Permission scopes requested by VKSdk.login in onCreate, used only when no session exists
	 * yet.
	 */
	String scopes[] = { "groups", "friends", "video",	"wall", "photos", "notifications", "pages",	"status", "stats" };

	/**
	 * Parallel lists: index i in each list describes the same photo. loadPhotos appends to all
	 * five together and clears them together, and the adapter reads captions, photoUrls and
	 * selections at the same positions.
	 */
	ArrayList<String> photoIds = new ArrayList<String>();
	ArrayList<String> captions = new ArrayList<String>();	
	ArrayList<String> photoUrls = new ArrayList<String>();
	/**
	 * One entry per photo, 0 for unselected and 1 for selected; the click and select-all handlers
	 * write only these two values.
	 */
	ArrayList<Integer> selections = new ArrayList<Integer>();
	ArrayList<String> photoOwnerIds = new ArrayList<String>();

	PhotoAdapter photoAdapter;
	/**
	 * selectedCount tracks how many entries of selections are 1, totalToDelete is counted at the
	 * start of a deletion run, and deletedCount counts confirmed deletions in that run; loadPhotos
	 * resets all three to zero.
	 */
	int selectedCount = 0, deletedCount = 0, totalToDelete = 0;
	LinearLayout emptyPanel;
	/**
	 * Decides whether the select button selects every photo or clears every selection on its next
	 * press.
	 */
	boolean allSelected = false;
	int totalPhotos;
	
	/**
	 * False loads photos.getAll with up to 200 items; true loads the saved album with up to 1000.
	 * FilterDialog sets it, and the loading thread reads it when it runs.
	 */
	boolean useSavedAlbum = false;

	/**
	 * Bound to the main looper so the deletion thread can update views. what 0 is a progress step
	 * carrying the count in arg1, and what 1 marks the end of the run.
	 */
	Handler deleteHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Shows the count carried in arg1 over totalToDelete, e.g. "3/10" after three
				// confirmed deletions of ten selected photos; any exception from the update is
				// swallowed.
				try {
					progressText.setText(contentStrings[57] + "\n" + deletedCount + "/" + totalToDelete);
					progressText.setText(contentStrings[57] + "\n" + msg.arg1 + "/" + totalToDelete);
				} catch (Exception e) {
				}
				break;
			case 1:
				Toast.makeText(PhotoActivity.this, contentStrings[58] + " " + deletedCount + " " + contentStrings[59], Toast.LENGTH_LONG).show();
				// The run is over, so the filter may reload the lists again.
				filterButton.setEnabled(true);
				// loadPhotos clears the lists and counters, so the grid is rebuilt from what the
				// server still holds.
				loadPhotos(ownerId);
				break;
			}
		}
	};
	
	/**
	 * Receives totalPhotos as msg.what from the loading thread. Zero shows the empty panel and
	 * disables select-all; any other count hides the panel and enables it. Either way the grid is
	 * shown.
	 */
	Handler updateHandler = new Handler(Looper.getMainLooper()) { 
		@Override
		public void handleMessage(Message msg) {
			
			// update UI elements
			if (msg.what == 0){
				selectButton.setEnabled(false);
				emptyPanel.setVisibility(View.VISIBLE);
			}
			else {
				selectButton.setEnabled(true);
				emptyPanel.setVisibility(View.INVISIBLE);
			}
			
			setupListeners();
		
		}
};

	/**
	 * Called after each load finishes. The setOn... calls replace the previous listeners rather
	 * than adding to them, so repeated loads do not stack handlers.
	 */
	public void setupListeners(){
		// interact with user	
		listPanel.setVisibility(View.VISIBLE);
		loadingPanel.setVisibility(View.INVISIBLE);
		gridView.setAdapter(photoAdapter);
		photoAdapter.notifyDataSetChanged();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap flips the entry between 0 and 1 and moves selectedCount by one in the same
				// direction.
				if (selections.get(position) == 0) {
					selectedCount++;
					selections.set(position, 1);
				} else {
					selectedCount--;
					selections.set(position, 0);
				}
				// The loop stops at the first selected item. If any item is selected, the title
				// ends as the count and delete is visible; only if none are (the loop reaches the
				// last item) do the default title return and allSelected clear.
				for (int i = 0; i < selections.size(); i++) {
					if (selections.get(i) == 1) {
						titleText.setText("" + selectedCount);
						deleteButton.setVisibility(View.VISIBLE);
						break;
					} else if (i == selections.size() - 1) {
						titleText.setText(menuStrings[4]);
						deleteButton.setVisibility(View.INVISIBLE);
						allSelected = false;
					}
				}
				photoAdapter.notifyDataSetChanged();
				adController.onUserAction();
			}
		});
		// long click
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				// Opens the photo's VK page, whose path is "photo" followed by the owner id, an
				// underscore and the photo id; owner 5 and photo 42 give photo5_42.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/photo" + photoOwnerIds.get(pos) + "_" + photoIds.get(pos))));
				return true;
			}
		});
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all sets every entry to 1 and recounts selectedCount from zero, so 12
				// photos show "12" even if some were already selected. The other branch clears
				// every entry.
				if (!allSelected) {
					selectedCount = 0;
					for (int i = 0; i < selections.size(); i++) {
						selections.set(i, 1);
						selectedCount++;
					}
					titleText.setText("" + selectedCount);
					deleteButton.setVisibility(View.VISIBLE);
					allSelected = true;
				} else {
					for (int i = 0; i < selections.size(); i++) {
						selections.set(i, 0);
					}
					selectedCount = 0;
					titleText.setText(menuStrings[4]);
					deleteButton.setVisibility(View.INVISIBLE);
					allSelected = false;
				}
				photoAdapter.notifyDataSetChanged();
				adController.onUserAction();

			}
		});

		// Only opens the confirmation; deletion starts from ConfirmDialog's confirm button.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog dialog = new ConfirmDialog(PhotoActivity.this);
				dialog.setTitle("");
				dialog.show();
				adController.onUserAction();
			}
		});
	}
	
	/**
	 * Must run on the main thread, because it resets views before starting the worker. The lists
	 * are cleared here, before the worker appends the new items.
	 */
	public void loadPhotos(final String ownerId){
		
		// reset variables
		totalPhotos = 0;
		totalToDelete = 0;
		deletedCount = 0;
		selectedCount = 0;
		allSelected = false;
		photoIds.clear();
		captions.clear();
		photoUrls.clear();
		selections.clear();
		photoOwnerIds.clear();
		selectButton.setEnabled(true);
		listPanel.setVisibility(View.INVISIBLE);
		loadingPanel.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.INVISIBLE);
		progressText.setText(contentStrings[10]);
		
		// start thread
		Runnable runnable = new Runnable() {			
					@Override
					public void run() {
						
						// create api request
						if (!useSavedAlbum) {
							apiRequest = new VKRequest("photos.getAll", VKParameters.from("owner_id", ownerId, "count", 200));											
						} else {
							apiRequest = new VKRequest("photos.get", VKParameters.from(
											"owner_id", ownerId, 
											"album_id", "saved",
											"count", 1000));
						}									
						
						// wait for reply
						apiRequest.executeSyncWithListener(new VKRequest.VKRequestListener() {							
							// On failure nothing is appended, so totalPhotos stays 0 and the empty
							// panel is shown.
							@Override
							public void onError(VKError error) {
							}

							@Override
							public void onComplete(VKResponse response) {
								super.onComplete(response);
								// Reads response.items. Each item needs id, owner_id and
								// photo_604; a missing field throws and ends the loop, and items
								// appended before it stay in the lists.
								try {
									// parse the response
									JSONObject obj = new JSONObject(response.responseString);
									JSONArray array = obj.getJSONObject("response").getJSONArray("items");
									totalPhotos = array.length();
									for (int i = 0; i < array.length(); i++) {
										obj = array.getJSONObject(i);
										String photoId = obj.getString("id");
										String ownerId = obj.getString("owner_id");
										String photoUrl = obj.getString("photo_604");
										// add to arrays
										photoIds.add(photoId);
										captions.add("");
										photoOwnerIds.add(ownerId);
										photoUrls.add(photoUrl);
										selections.add(0);
									}									
								
								} catch (Exception e) {
								}
							}
						});
						// Sent once the synchronous request has returned, so the count reflects
						// the parsed reply, or 0 if nothing was parsed.
						updateHandler.sendEmptyMessage(totalPhotos);
					}
				};
		Thread mThread = new Thread(runnable);
		mThread.start();
	}

	 /**
	  * Registers a listener that shows the interstitial as soon as it loads, then loads it with
	  * the adRequest built in onCreate; it needs interstitialAd and adRequest to have been created
	  * there.
	  */
	 public void loadInterstitial() {
		 interstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
	            @Override
	            public void onInterstitialLoaded() {
	                // The interstitial ad is loaded and ready to be displayed
	            	interstitialAd.show();
	            }
	        });
	        // load the ad
	        interstitialAd.loadAd(adRequest);
	    }
	
	// delete selected media
	public void deleteSelected() {
		
		// Runs off the main thread because each delete call is synchronous and the loop sleeps
		// between calls.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				
				// get amount
				for (int i = 0; i < selections.size(); i++) {
					if (selections.get(i) == 1) {						
						totalToDelete++;
					}
				}
				
				// start deleting
				for (int i = 0; i < selections.size(); i++) {
					if (selections.get(i) == 1) {
						try {
							// Waits 250 ms before each delete call, so eight selected photos take
							// at least two seconds in pauses alone.
							Thread.sleep(250);
						} catch (Exception e) {
							
						}
						// api request for deleting
						VKRequest request = new VKRequest("photos.delete", VKParameters.from("owner_id", photoOwnerIds.get(i), "photo_id", photoIds.get(i)));
						// Uses the owner id and photo id at the same index as the selection, which
						// is why the lists must stay aligned.
						request.executeSyncWithListener(new VKRequest.VKRequestListener() {
							@Override
							public void onError(VKError error) {
							}

							@Override
							public void onComplete(VKResponse response) {
								super.onComplete(response);
								// Only a confirmed deletion counts; a failed call leaves the counter.
								deletedCount++;
							}
						});			
	
						// update view
						Message msg = deleteHandler.obtainMessage(0, deletedCount, 0);
						// The progress message carries deletedCount as read after the synchronous
						// call has returned.
						deleteHandler.sendMessage(msg);
					}
				}
				// Sent after the loop whether or not every call succeeded; the toast reports
				// deletedCount, not totalToDelete.
				deleteHandler.sendEmptyMessage(1);
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep-screen-on preference, defaulting to true when nothing is stored.
		boolean keepScreenOn = getSharedPreferences("Pref_display",MODE_PRIVATE).getBoolean("true", true);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_photo);
		// The adapter holds the same list instances that loadPhotos clears and appends to, so
		// changes appear after notifyDataSetChanged.
		photoAdapter = new PhotoAdapter(this, captions, photoUrls, selections, true);
		adController = new AdController(this);
		// initialize vk api
		if (!VKSdk.isLoggedIn()) {
			VKSdk.login(this, scopes);
		}
		// vk api end
		// get list by language preference
		int langIndex = getSharedPreferences("Pref_lang", MODE_PRIVATE).getInt("lang", 0);
		// A language index of 0 picks the first string arrays; any other value picks the _ENG
		// arrays.
		if (langIndex == 0) {
			menuStrings = getResources().getStringArray(R.array.MENU);
			contentStrings = getResources().getStringArray(R.array.CONTENT);
			getResources().getStringArray(R.array.SETING_DIALOG);
		} else {
			menuStrings = getResources().getStringArray(R.array.MENU_ENG);
			contentStrings = getResources().getStringArray(R.array.CONTENT_ENG);
			getResources().getStringArray(R.array.SETING_DIALOG_ENG);
		}
		// initialize ui elements
		gridView = (GridView) findViewById(R.id.gridView);
		backButton = (Button) findViewById(R.id.nazadView);
		deleteButton = (Button) findViewById(R.id.delView);
		selectButton = (Button) findViewById(R.id.selectView);
		titleText = (TextView) findViewById(R.id.titleView);
		progressText = (TextView) findViewById(R.id.progresText);
		listText = (TextView) findViewById(R.id.listText);
		filterButton = (Button) findViewById(R.id.nastroiView);
		listPanel = (LinearLayout) findViewById(R.id.linearLayout_1);
		loadingPanel = (LinearLayout) findViewById(R.id.linearLayout_2);
		emptyPanel = (LinearLayout) findViewById(R.id.linearLayout_3);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// setup ui elements
		gridView.setDrawSelectorOnTop(true);
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		selectButton.setBackgroundResource(R.drawable.btn_galka);
		listPanel.setVisibility(View.INVISIBLE);
		loadingPanel.setVisibility(View.VISIBLE);
		emptyPanel.setVisibility(View.INVISIBLE);
		deleteButton.setVisibility(View.INVISIBLE);
		// menuStrings[4] is the default title, restored whenever nothing is selected.
		titleText.setText(menuStrings[4]);
		listText.setText(contentStrings[15]);
		progressText.setText(contentStrings[10]);

		// back button handler
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				adController.onUserAction();
			}
		});

		// filter button handler
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterDialog dialog = new FilterDialog(PhotoActivity.this);
				dialog.setTitle("");
				dialog.show();
				adController.onUserAction();
			}
		});
		
		// ads
		bannerView = (AdView) findViewById(R.id.banner_view);
		bannerView.setBlockId(AdBlockIds.BANNER_BLOCK_ID);
		bannerView.setAdSize(AdSize.BANNER_320x50);		
		// One request object is shared by the banner here and the interstitial in
		// loadInterstitial.
		adRequest = new AdRequest.Builder().build();		
        bannerView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
			@Override
			public void onAdLoaded() {
			}
        });
        bannerView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setBlockId(AdBlockIds.INTERSTITIAL_BLOCK_ID);
        
		// get this user's owner id
		VKParameters params = VKParameters.from("fields","id, photo_id, verified, sex, city, country, home_town, has_photo, photo_50, photo_100, photo_200, online, followers_count, trending");
		// Fetches the current user; the first entry's id becomes ownerId and triggers the first
		// load. If the request or parsing fails, no photos are loaded and the loading view says so.
		VKApi.users().get(params).executeWithListener(new VKRequest.VKRequestListener() {
			
					@Override
					public void onError(VKError error) {					
						progressText.setText(contentStrings[11]);
					}

					@Override
					public void onComplete(VKResponse response) {
						super.onComplete(response);					
						try {		
							JSONObject obj = new JSONObject(response.responseString);
							// The id of the first entry in the response array becomes the owner
							// for every later load and filter.
							ownerId = obj.getJSONArray("response").getJSONObject(0).getString("id");
							loadPhotos(ownerId);
						} catch (Exception e) {
							progressText.setText(contentStrings[11]);
						}

				}
			});

	}

	/**
	 * Confirmation shown before deletion. Its message is filled only in setTitle, so callers call
	 * setTitle after construction, as the delete handler does.
	 */
	class ConfirmDialog extends Dialog {
		TextView okText, closeText, messageText;
		LinearLayout okLayout, closeLayout;

		ConfirmDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_market);
			getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
			closeText = (TextView) findViewById(R.id.close);
			okText = (TextView) findViewById(R.id.ok);
			messageText = (TextView) findViewById(R.id.message);
			okLayout = (LinearLayout) findViewById(R.id.liner_ok);
			closeLayout = (LinearLayout) findViewById(R.id.liner_close);
			// Labels for the cancel and confirm options.
			closeText.setText(contentStrings[4]);
			okText.setText(contentStrings[5]);
			// Confirm hides delete and disables select-all and the filter before the background
			// deletion starts, so neither the selection nor the lists can change while it runs.
			okLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					titleText.setText(menuStrings[4]);
					selectButton.setEnabled(false);
					filterButton.setEnabled(false);
					deleteButton.setVisibility(View.INVISIBLE);
					deleteSelected();
					listPanel.setVisibility(View.INVISIBLE);
					loadingPanel.setVisibility(View.VISIBLE);
					adController.onUserAction();
				}
			});
			closeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling only dismisses; the selection and counters stay as they were.
					dismiss();
					adController.onUserAction();
				}
			});
		}

		@Override
		public void setTitle(CharSequence title) {
			super.setTitle(title);
			messageText.setText(contentStrings[56]);
		}
	}
	
	/**
	 * Chooses the photo source. Each time the dialog is built, useSavedAlbum returns to false, and
	 * apply reloads using whatever the checkboxes last set.
	 */
	class FilterDialog extends Dialog {
		TextView profileText, applyText;
		CheckBox wallCheck, repostCheck;
		LinearLayout applyLayout;

		FilterDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_filter_photo);
			getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
			profileText = (TextView) findViewById(R.id.profilText);
			wallCheck = (CheckBox) findViewById(R.id.wallCheck);
			repostCheck = (CheckBox) findViewById(R.id.repostCheck);
			applyText = (TextView) findViewById(R.id.textPrimenit);
			applyLayout = (LinearLayout) findViewById(R.id.liner_primenit);
			profileText.setText(contentStrings[68]);
			wallCheck.setText(contentStrings[69]);
			repostCheck.setText(contentStrings[70]);
			useSavedAlbum = false;
			applyText.setText(contentStrings[55]);
			
			wallCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// Unchecking the wall box switches to the saved album. Checking it switches
					// back and unchecks the repost box, whose listener then also sets false.
					if (!isChecked) {
						useSavedAlbum = true;
					} else {
						useSavedAlbum = false;
						repostCheck.setChecked(false);
					}
				}
			});
			
			repostCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// Mirror of the wall box. Checking repost sets true and unchecks wall, whose
					// listener also sets true, so the two boxes act as a choice of one.
					if (!isChecked) {
						useSavedAlbum = false;
					} else {
						useSavedAlbum = true;
						wallCheck.setChecked(false);
					}
				}
			});
			
			applyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// loadPhotos reads useSavedAlbum on its worker thread. Select stays disabled
					// until updateHandler sees a non-zero count.
					loadPhotos(ownerId);
					dismiss();
					adController.onUserAction();
					selectButton.setEnabled(false);
					titleText.setText(menuStrings[4]);
				}
			});
		}

		@Override
		public void setTitle(CharSequence title) {
			super.setTitle(title);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loadInterstitial();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		 // Applies the enter animation on every resume, not only on the first start.
		 overridePendingTransition(R.anim.activ, 0); 
	}
	
}
