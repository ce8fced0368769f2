/*
 * Shows the logged-in VK user's videos in a selectable grid and deletes the chosen ones through
 * the VK API. onCreate asks for the current user's id, then loadVideos fetches up to 200 videos on
 * a worker thread and fills five parallel lists indexed by grid position. loadingHandler hands the
 * result back to the main thread, where setupUi wires the grid and buttons. Confirming the dialog
 * starts deleteSelectedVideos on another thread, which reports through progressHandler and reloads
 * the list when it finishes. A banner ad loads at start, and an interstitial loads and shows when
 * the activity is destroyed.
 */
package ru.talrolor.vkclean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class VideoActivity extends Activity {
	TextView titleText;
	TextView progressText;
	TextView hintText;
	
	Button backButton;
	Button selectButton;
	Button deleteButton;
	
	GridView gridView;
	
	PhotoAdapter adapter;
	AdController adController;
	
	LinearLayout listPanel;
	LinearLayout loadingPanel;
	LinearLayout emptyPanel;
	
	ProgressBar progressBar;
	
	private AdView bannerView;
	private InterstitialAd interstitialAd;
	
	AdRequest adRequest;
	
	/**
	 * These lists share indexes: entry i of each describes the video at grid position i. selected
	 * holds 1 for a chosen video and 0 otherwise. titles, thumbnailUrls and selected are the same
	 * objects passed to PhotoAdapter, so in-place edits show after notifyDataSetChanged.
	 */
	ArrayList<String> videoIds = new ArrayList<String>();
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> thumbnailUrls = new ArrayList<String>();
	ArrayList<Integer> selected = new ArrayList<Integer>();
	ArrayList<String> ownerIds = new ArrayList<String>();
	
	String[] scopes = new String[] { "groups", "friends", "video", "wall", "photos", "notifications", "pages", "status", "stats" };
	String[] menuStrings;
	String[] contentStrings;
	
	String ownerId;
	String targetIdKey;
	String ownerIdKey;
	String videoIdKey;
	String deleteMethod;
	
	/**
	 * selectedCount is the current number of chosen videos. selectedTotal is counted when a
	 * deletion pass starts, and deletedCount goes up once for each delete call that completes.
	 * loadVideos resets all three.
	 */
	int selectedCount = 0;
	int deletedCount = 0;
	int selectedTotal = 0;
	
	/**
	 * Set from the length of the returned items array. It stays 0 when the request fails, so the
	 * empty panel is shown.
	 */
	int itemCount;
	
	boolean allSelected = false;
	
	// msg.what carries the number of loaded videos
	Handler loadingHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// An empty result disables select-all and shows emptyPanel instead of hiding it.
			if(msg.what == 0)
			{
				selectButton.setEnabled(false);
				emptyPanel.setVisibility(View.VISIBLE);
			}
			else
			{
				selectButton.setEnabled(true);
				emptyPanel.setVisibility(View.INVISIBLE);
			}
			
			// setupUi runs after every load, so the adapter and all listeners are attached again
			// each time the list is refreshed.
			setupUi();
		}
	};
	
	/**
	 * what 0 reports progress, with arg1 holding the deleted count so far. what 1 marks the end of
	 * the pass: it shows the total in a toast and reloads, which resets every counter and the
	 * selection.
	 */
	Handler progressHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				try 
				{
					progressText.setText(contentStrings[61] + "\n" + deletedCount + "/" + selectedTotal);
					progressText.setText(contentStrings[61] + "\n" + msg.arg1 + "/" + selectedTotal);
				}
				catch (Exception e) { }
				
				break;
				
			case 1:
				Toast.makeText(VideoActivity.this, contentStrings[62] + " " + deletedCount + " " + contentStrings[63], Toast.LENGTH_LONG).show();
				loadVideos(ownerId);
				
				break;
			}
		}
	};
	
	/**
	 * Runs on the main thread from loadingHandler. It swaps the loading panel for the grid and
	 * attaches the click handlers that edit the shared selection state.
	 */
	public void setupUi()
	{
		listPanel.setVisibility(View.VISIBLE);
		loadingPanel.setVisibility(View.INVISIBLE);
		
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap flips the 0/1 flag at this position and keeps selectedCount in step with
				// it.
				if (selected.get(position) == 0)
				{
					selectedCount++;
					selected.set(position, 1);
				}
				else
				{
					selectedCount--;
					selected.set(position, 0);
				}
				
				// Stops at the first selected entry and shows the count. If it reaches the last
				// index without finding one, nothing is selected, so the title and delete button
				// are reset and select-all is re-armed.
				for (int i = 0; i < selected.size(); i++)
				{
					if (selected.get(i) == 1)
					{
						titleText.setText(selectedCount + "");
						deleteButton.setVisibility(View.VISIBLE);
						
						break;
					}
					else if (i == selected.size() - 1)
					{
						titleText.setText(menuStrings[5]);
						deleteButton.setVisibility(View.INVISIBLE);
						allSelected = false;
					}
				}
				
				adapter.notifyDataSetChanged();
				adController.onUserAction();
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/video" + ownerIds.get(position) + "_" + videoIds.get(position))));
				
				return true;
			}
		});
		
		selectButton.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
		        // Acts as a toggle: the first press marks every entry and sets the count to the
		        // list size, and the next press clears them all.
		        if (!allSelected)
		        {
		        	selectedCount = 0;
		        	
		        	for (int i = 0; i < selected.size(); i++)
		        	{
		        		selected.set(i, 1);
		        		selectedCount++;
		        	}
		        	
		            titleText.setText(selectedCount + "");
		            deleteButton.setVisibility(View.VISIBLE);
		            allSelected = true;
		        }
		        else
		        {
		        	for (int i = 0; i < selected.size(); i++)
		        	{
		        		selected.set(i, 0);
		        	}
		        	
		        	selectedCount = 0;
		            titleText.setText(menuStrings[5]);
		            deleteButton.setVisibility(View.INVISIBLE);
		            allSelected = false;
		        }
		        
		        adapter.notifyDataSetChanged();
		        adController.onUserAction();
		    }
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Calling setTitle is what fills the dialog's message text, because ConfirmDialog
				// overrides it.
				ConfirmDialog dialog = new ConfirmDialog(VideoActivity.this);
				dialog.setTitle("");
				dialog.show();
				
				adController.onUserAction();
			}
		});
	}
	
	/**
	 * Clears every list and counter before a new fetch, so indexes from an earlier load never mix
	 * with new ones. It shows the loading panel while the worker thread runs.
	 */
	public void loadVideos(String ownerId)
	{
		itemCount = 0;
		selectedTotal = 0;
		deletedCount = 0; 
		selectedCount = 0;
		allSelected = false;
		
		videoIds.clear();
		titles.clear();
		thumbnailUrls.clear();
		selected.clear();
		ownerIds.clear();
		
		selectButton.setEnabled(true);
		
		listPanel.setVisibility(View.INVISIBLE);
		loadingPanel.setVisibility(View.VISIBLE);
		
		deleteButton.setVisibility(View.INVISIBLE);
		
		progressText.setText(contentStrings[10]);
		
		Runnable loadVideos = new Runnable()
		{
			@Override
			public void run()
			{
				// Asks for at most 200 videos in one call. It reads the activity's ownerId field,
				// which onCreate sets before the first load.
				VKRequest req = new VKRequest(
					"video.get", 
					VKParameters.from("owner_id", VideoActivity.this.ownerId, "extended", "0", "count", 200));
				
				req.executeSyncWithListener(new VKRequest.VKRequestListener() 
				{
				    @Override
				    public void onError(VKError error) { }
				    
				    @Override
				    public void onComplete(VKResponse response) 
				    {
				    	super.onComplete(response);
				    	
				    	try
				    	{
				    		JSONObject jsonObject = new JSONObject(response.responseString).getJSONObject("response");
				    		JSONArray jsonArray = jsonObject.getJSONArray("items");
				    		
				    		itemCount = jsonArray.length();
				    		
				    		for (int i = 0; i < jsonArray.length(); i++)
				    		{
				    			JSONObject video = jsonArray.getJSONObject(i);
				    			
				    			String id = video.getString("id");
				    			String ownerId = video.getString("owner_id");
				    			String thumbnailUrl = video.getString("photo_320");
				    			
				    			videoIds.add(id);
				    			titles.add("");
				    			ownerIds.add(ownerId);
				    			thumbnailUrls.add(thumbnailUrl);
				    			selected.add(0);
				    		}
				    	}
				    	catch (Exception e) { }
				    }
				});
				
				// Sent after the synchronous request returns, whether it succeeded or not. This
				// moves the UI update to the main looper.
				loadingHandler.sendEmptyMessage(itemCount);
			}
		};
		
		Thread loadingThread = new Thread(loadVideos);
		loadingThread.start();
	}
	
	/**
	 * The listener shows the ad as soon as it has loaded, so the ad appears right after the load
	 * instead of being kept for later.
	 */
	public void loadInterstitial()
	{
		interstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener()
		{
			@Override
			public void onInterstitialLoaded()
			{
				interstitialAd.show();
			}
		});
		
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Reads the shared selection from a worker thread. The confirm handler disables the select
	 * button first, so select-all can't change the selection mid-pass, but the grid stays
	 * clickable.
	 */
	public void deleteSelectedVideos()
	{
		Runnable deleteVideos = new Runnable()
		{
			@Override
			public void run()
			{
				// Counts the chosen videos first, so progress can be shown as done/total. For
				// example, 3 selected out of 10 gives a total of 3.
				for (int i = 0; i < selected.size(); i++)
	    		{
	    			if (selected.get(i) == 1)
	    				selectedTotal++;
	    		}
	    		
				for (int i = 0; i < selected.size(); i++)
				{
					if (selected.get(i) == 1)
					{
						// Puts at least 250 ms between delete calls. For example, 8 selected
						// videos take at least 2 s of sleeping.
						try { Thread.sleep(250); } catch (Exception e) { }
						VKRequest req = new VKRequest(
							deleteMethod,
							VKParameters.from(targetIdKey, ownerId, ownerIdKey, ownerIds.get(i), videoIdKey, videoIds.get(i)));
						
						req.executeSyncWithListener(new VKRequest.VKRequestListener() 
						{
						    @Override
						    public void onError(VKError error) { }
						    
						    @Override
						    public void onComplete(VKResponse response) 
						    {
						    	super.onComplete(response);
						    	// Counted per confirmed deletion; a failed call leaves the counter.
						    	deletedCount++;
						    }
						});
						
						// The request ran through the synchronous call, so deletedCount already
						// includes this video when it is copied into arg1.
						Message msg = progressHandler.obtainMessage(0, deletedCount, 0);
						progressHandler.sendMessage(msg);
					}
				}
				
				// Sent once after the loop, even when no video was selected or every call failed.
				progressHandler.sendEmptyMessage(1);
			}
		};
		
		Thread deletingThread = new Thread(deleteVideos);
		deletingThread.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		SharedPreferences displayPrefs = getSharedPreferences("Pref_display", MODE_PRIVATE);
		// Keeps the screen on unless the stored flag is false; a missing key counts as true.
		boolean keepScreenOn = displayPrefs.getBoolean("true", true);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_video);
		
		adapter = new PhotoAdapter(this, titles, thumbnailUrls, selected, true);
		adController = new AdController(this);
		
		targetIdKey = "target_id";
		ownerIdKey = "owner_id";
		videoIdKey = "video_id";
		deleteMethod = "video.delete";
		
		// Starts a login with the listed scopes when no session exists. The user lookup below is
		// still sent at once.
		if (!VKSdk.isLoggedIn())
			VKSdk.login(this, scopes);
		
		SharedPreferences  langPrefs = getSharedPreferences("Pref_lang", MODE_PRIVATE);
		int langID = langPrefs.getInt("lang", 0);
		
		// Language id 0 picks the default string arrays, and any other value picks the English
		// ones. Later code reads menuStrings and contentStrings by fixed index.
		if (langID == 0)
		{
			menuStrings = getResources().getStringArray(R.array.MENU);
			contentStrings = getResources().getStringArray(R.array.CONTENT);
			getResources().getStringArray(R.array.SETING_DIALOG);
		}
		else
		{
			menuStrings = getResources().getStringArray(R.array.MENU_ENG);
			contentStrings = getResources().getStringArray(R.array.CONTENT_ENG);
			getResources().getStringArray(R.array.SETING_DIALOG_ENG);
		}
		
		gridView = (GridView) findViewById(R.id.gridView);
		
		backButton = (Button) findViewById(R.id.nazadView);
		deleteButton = (Button) findViewById(R.id.delView);
		selectButton = (Button) findViewById(R.id.selectView);
		
		titleText = (TextView) findViewById(R.id.titleView);
		progressText = (TextView) findViewById(R.id.progresText);
		hintText = (TextView) findViewById(R.id.listText);
		
		listPanel = (LinearLayout) findViewById(R.id.linearLayout_1);
		loadingPanel = (LinearLayout) findViewById(R.id.linearLayout_2);
		emptyPanel = (LinearLayout) findViewById(R.id.linearLayout_3);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		gridView.setDrawSelectorOnTop(true);
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		
		selectButton.setBackgroundResource(R.drawable.btn_galka);
		
		listPanel.setVisibility(View.INVISIBLE);
		loadingPanel.setVisibility(View.VISIBLE);
		
		emptyPanel.setVisibility(View.INVISIBLE);
		deleteButton.setVisibility(View.INVISIBLE);
		
		titleText.setText(menuStrings[5]);
		hintText.setText(contentStrings[15]);
		progressText.setText(contentStrings[10]);
		
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				adController.onUserAction();
			}
		});
		
		bannerView = (AdView) findViewById(R.id.banner_view);
		bannerView.setBlockId(AdBlockIds.BANNER_BLOCK_ID);
		bannerView.setAdSize(AdSize.BANNER_320x50);
		
		adRequest = new AdRequest.Builder() .build();
		
		bannerView.setAdEventListener(new AdEventListener.SimpleAdEventListener()
		{
			@Override
			public void onAdLoaded()
			{
			}
		});
		bannerView.loadAd(adRequest);
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setBlockId(AdBlockIds.INTERSTITIAL_BLOCK_ID);
		
		// Requests several profile fields, but only id is read from the reply.
		VKParameters params = VKParameters.from("fields", "id, photo_id, verified, sex, city, country, home_town, has_photo, photo_50, photo_100, photo_200, online, followers_count, trending");
		
		// fetch the current user's id, then load that user's videos
		VKApi.users().get(params).executeWithListener(new VKRequest.VKRequestListener() {
		    @Override
		    public void onError(VKError error)
		    {
		    	progressText.setText(contentStrings[11]);
		    }
		    
		    @Override
		    public void onComplete(VKResponse response) 
		    {
		        super.onComplete(response);
		        
		        try
		        {
		        	// users.get returns an array, and its first element is the current user. A
		        	// parse failure shows the error string in place of loading.
		        	JSONArray jsonArray = new JSONObject(response.responseString).getJSONArray("response");
		        	ownerId = jsonArray.getJSONObject(0).getString("id");
		        	loadVideos(ownerId);
		        }
		        catch (Exception e)
		        {
		        	progressText.setText(contentStrings[11]);
		        }
		    }
		});
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Starts loading an interstitial after the activity has been destroyed. The listener shows
		// it once the load finishes.
		loadInterstitial();
		finish();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		overridePendingTransition(R.anim.activ, 0);
	}
	
	/**
	 * Confirmation dialog for deletion. Its message is set only through setTitle, so callers must
	 * call setTitle before show.
	 */
	class ConfirmDialog extends Dialog
	{
		TextView closeText;
		TextView okText;
		TextView messageText;
		
		LinearLayout okPanel;
		LinearLayout closePanel;
		
		ConfirmDialog(Context context)
		{
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_market);
			
			getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
			
			closeText = (TextView) findViewById(R.id.close);
			okText = (TextView) findViewById(R.id.ok);
			messageText = (TextView) findViewById(R.id.message);
			
			okPanel = (LinearLayout) findViewById(R.id.liner_ok);
			closePanel = (LinearLayout) findViewById(R.id.liner_close);
			
			closeText.setText(contentStrings[4]);
			okText.setText(contentStrings[5]);
			
			okPanel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dismiss();
					
					titleText.setText(menuStrings[5]);
					selectButton.setEnabled(false);
					deleteButton.setVisibility(View.INVISIBLE);
					
					// Starts the background pass before the panels switch to loading. Its
					// completion message later reloads the list, which restores the grid.
					deleteSelectedVideos();
					
					listPanel.setVisibility(View.INVISIBLE);
					loadingPanel.setVisibility(View.VISIBLE);
					
					adController.onUserAction();
				}
			});
			
			closePanel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dismiss();
					adController.onUserAction();
				}
			});
		}
		
		@Override
		public void setTitle(CharSequence title) 
		{
			super.setTitle(title);
			messageText.setText(contentStrings[60]);
		}
	}
}
