/*
 * Lists the current VK user's followers and bans the ones the user picks, with an optional filter
 * by sex and account status. onCreate looks up the current user's id and hands it to
 * loadFollowers. loadFollowers fills four parallel lists on a worker thread and posts the row
 * count to stateHandler, which sets up the list and its buttons on the main thread. Row taps and
 * the select button flip 0/1 flags in selectedFlags, and the delete button opens a confirmation
 * dialog whose OK starts deleteSelectedFollowers. That second worker bans each flagged id and
 * reports through progressHandler, which reloads at the end, and the filter dialog writes the
 * filter fields and also reloads.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * Worker threads in loadFollowers and deleteSelectedFollowers write these fields, and handlers on
 * the main thread read them; each worker finishes its writes before it posts the message that
 * triggers the read.
 */
public class FollowerDelActivity extends Activity {

    TextView progressText;
    ProgressBar progressBar;
    LinearLayout emptyPanel;
    LinearLayout listContainer;
    LinearLayout loadingContainer;
    ListView listView;
    FollowerListAdapter adapter;
    TextView titleText;
    TextView listHint;
    int itemCount;
    Button backButton;
    Button selectButton;
    Button deleteButton;
    Button filterButton;

    String userId;

    /**
     * Parallel lists: index i of userIds, userNames, photoUrls and selectedFlags all describe the
     * same row. Every add in loadFollowers appends to all four together, so a ListView position
     * indexes each of them directly.
     */
    ArrayList<String> userIds = new ArrayList<>();
    ArrayList<String> userNames = new ArrayList<>();
    ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * Holds 0 or 1 per row, where 1 means the row is picked for banning.
     */
    ArrayList<Integer> selectedFlags = new ArrayList<>();

    /**
     * The tap and select-all handlers keep selectedCount equal to the number of 1 flags;
     * deletedCount counts completed bans, and totalToDelete counts the rows flagged when a run
     * starts.
     */
    int selectedCount = 0;
    int deletedCount = 0;
    int totalToDelete = 0;
    /**
     * 0 accepts every follower; 1 or 2 accepts only followers whose sex field equals it, set by
     * the filter dialog's second and third buttons.
     */
    int sexFilter = 0;

    /**
     * Tells the select button whether its next press selects every row or clears them all.
     */
    boolean allSelected = false;
    /**
     * Set from the filter dialog's checkboxes and read by loadFollowers when it decides which
     * followers to keep.
     */
    boolean filterDeleted = false;
    boolean filterBanned = false;

    AdController adController;
    /**
     * Localized arrays chosen in onCreate from the saved language; all visible text is taken from
     * them by fixed index.
     */
    String[] menuStrings;
    String[] contentStrings;

    private AdView bannerView;
    private InterstitialAd interstitialAd;
    AdRequest adRequest;

    // VK API permission scopes requested on first auth
    String[] scopes = new String[]{
            "groups", "friends", "video", "wall",
            "photos", "notifications", "pages", "status", "stats"
    };

    /**
     * The what code is the number of loaded followers. 0 disables select and filter and shows
     * the empty panel; any other count enables them and hides it. Both paths rebuild the list, and
     * this runs on the main looper because it touches views.
     */
    Handler stateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                selectButton.setEnabled(false);
                filterButton.setEnabled(false);
                emptyPanel.setVisibility(View.VISIBLE);
            } else {
                selectButton.setEnabled(true);
                filterButton.setEnabled(true);
                emptyPanel.setVisibility(View.INVISIBLE);
            }
            refreshFollowerList();
        }
    };

    /**
     * Code 0 is a progress tick, with arg1 as the number of confirmed bans so far. Code 1 means
     * the run finished: it shows a toast with that number and reloads, and the reload resets every
     * counter and the selection.
     */
    Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any exception while building the progress text is swallowed, and that tick
                    // simply shows nothing new.
                    try {
                        progressText.setText(contentStrings[44] + "\n" + deletedCount + "/" + totalToDelete);
                        progressText.setText(contentStrings[44] + "\n" + msg.arg1 + "/" + totalToDelete);
                    } catch (Exception ignored) {
                    }
                    break;
                case 1:
                    // The toast reads the deletedCount field rather than a message argument; this
                    // message is sent only after the worker's last synchronous ban call has
                    // returned.
                    Toast.makeText(FollowerDelActivity.this,
                            contentStrings[45] + " " + deletedCount + " " + contentStrings[46],
                            Toast.LENGTH_LONG).show();
                    loadFollowers(userId);
                    break;
            }
        }
    };

    /**
     * Run by stateHandler after each load. It shows the list, reattaches the adapter and sets all
     * four listeners again; each set call replaces the earlier listener, so repeated loads do not
     * stack handlers.
     */
    public void refreshFollowerList() {
        listContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the row's flag and moves selectedCount by one; for example, a row
                // at 0 becomes 1 and the count goes from 2 to 3.
                if (selectedFlags.get(position) == 0) {
                    selectedCount++;
                    selectedFlags.set(position, 1);
                } else {
                    selectedCount--;
                    selectedFlags.set(position, 0);
                }
                // If any flag is 1, the title shows the count and the delete button appears. Only
                // if none is 1 (the loop reaches the last row) do the default title and
                // allSelected return and the delete button hide. An empty list changes nothing.
                for (int i = 0; i < selectedFlags.size(); i++) {
                    if (selectedFlags.get(i) == 1) {
                        titleText.setText("" + selectedCount);
                        deleteButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    if (i == selectedFlags.size() - 1) {
                        titleText.setText(menuStrings[1]);
                        deleteButton.setVisibility(View.INVISIBLE);
                        allSelected = false;
                    }
                }
                adapter.notifyDataSetChanged();
                adController.onUserAction();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the follower's VK profile through an ACTION_VIEW intent, and
                // returning true consumes the press so it does not also toggle the row.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://vk.com/id" + userIds.get(position)));
                startActivity(intent);
                return true;
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all recounts from zero instead of trusting selectedCount, so with 5 rows
                // the title reads 5 whatever was picked before. The clear branch zeroes every flag
                // and restores the default title.
                if (!allSelected) {
                    selectedCount = 0;
                    for (int i = 0; i < selectedFlags.size(); i++) {
                        selectedFlags.set(i, 1);
                        selectedCount++;
                    }
                    titleText.setText("" + selectedCount);
                    deleteButton.setVisibility(View.VISIBLE);
                    allSelected = true;
                } else {
                    for (int i = 0; i < selectedFlags.size(); i++) {
                        selectedFlags.set(i, 0);
                    }
                    selectedCount = 0;
                    titleText.setText(menuStrings[1]);
                    deleteButton.setVisibility(View.INVISIBLE);
                    allSelected = false;
                }
                adapter.notifyDataSetChanged();
                adController.onUserAction();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each press. Its overridden setTitle is what fills in
                // the confirmation message, so the setTitle call below is needed before show.
                DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(FollowerDelActivity.this);
                deleteDialog.setTitle("");
                deleteDialog.show();
                adController.onUserAction();
            }
        });
    }

    /**
     * Resets every counter, list and selection flag on the calling thread, shows the loading view,
     * then fetches on a new thread. The request itself names no user, so the API answers for the
     * logged-in account.
     */
    public void loadFollowers(String userId) {
        itemCount = 0;
        totalToDelete = 0;
        deletedCount = 0;
        selectedCount = 0;
        allSelected = false;
        userIds.clear();
        userNames.clear();
        photoUrls.clear();
        selectedFlags.clear();
        // Select is enabled again here, but stateHandler turns it off if the reload finds no rows.
        selectButton.setEnabled(true);
        listContainer.setVisibility(View.INVISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        progressText.setText(contentStrings[10]);
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                // Запрос фолловеров
                VKParameters params = VKParameters.from(
                        "count", 1000,
                        "fields", "first_name, last_name, photo_id, verified, sex, city, " +
                                "country, home_town, has_photo, photo_50, online, followers_count, trending"
                );
                // A single call asks for up to 1000 followers and sends no offset, so no further
                // pages are fetched.
                VKRequest request = VKApi.users().getFollowers(params);
                // Synchronous on this worker thread, so itemCount is final before the message below
                request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onError(VKError error) {
                    }

                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        try {
                            // Each item must have id, first_name, last_name, photo_50 and sex. A
                            // missing field throws, the catch ends the loop, and the rows added
                            // before it remain.
                            JSONObject root = new JSONObject(response.responseString);
                            JSONArray items = root.getJSONObject("response").getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                String uid = item.getString("id");
                                String firstName = item.getString("first_name");
                                String lastName = item.getString("last_name");
                                String photo50 = item.getString("photo_50");
                                int sex = item.getInt("sex");
                                // deactivated is optional, and when it is absent neither isDeleted
                                // nor isBanned is set.
                                String deactivated = item.optString("deactivated");
                                boolean isDeleted = "deleted".equals(deactivated);
                                boolean isBanned = "banned".equals(deactivated);

                                // Deleted profiles are dropped before either filter is checked.
                                if (isDeleted) {
                                    // пропускаем удалённых
                                } else if (!filterDeleted && !filterBanned) {
                                    // Without a status filter only sex decides. For example,
                                    // sexFilter 2 keeps a follower with sex 2 and drops one with
                                    // sex 1, while sexFilter 0 keeps both: the first test catches
                                    // sex 0 and the second catches the rest.
                                    if (sex == sexFilter) {
                                        userIds.add(uid);
                                        userNames.add(firstName + " " + lastName);
                                        photoUrls.add(photo50);
                                        selectedFlags.add(0);
                                    } else if (sexFilter == 0) {
                                        userIds.add(uid);
                                        userNames.add(firstName + " " + lastName);
                                        photoUrls.add(photo50);
                                        selectedFlags.add(0);
                                    }
                                } else {
                                    // With a status box checked, a follower is kept only when its
                                    // deactivated value matches a checked box and it passes the
                                    // same sex test; a follower with no deactivated value is
                                    // dropped.
                                    if (filterDeleted && isDeleted) {
                                        if (sex == sexFilter) {
                                            userIds.add(uid);
                                            userNames.add(firstName + " " + lastName);
                                            photoUrls.add(photo50);
                                            selectedFlags.add(0);
                                        } else if (sexFilter == 0) {
                                            userIds.add(uid);
                                            userNames.add(firstName + " " + lastName);
                                            photoUrls.add(photo50);
                                            selectedFlags.add(0);
                                        }
                                    }
                                    if (filterBanned && isBanned) {
                                        if (sex == sexFilter) {
                                            userIds.add(uid);
                                            userNames.add(firstName + " " + lastName);
                                            photoUrls.add(photo50);
                                            selectedFlags.add(0);
                                        } else if (sexFilter == 0) {
                                            userIds.add(uid);
                                            userNames.add(firstName + " " + lastName);
                                            photoUrls.add(photo50);
                                            selectedFlags.add(0);
                                        }
                                    }
                                }
                                // Updated after each item, so after a parse failure it still
                                // equals the number of rows added so far.
                                itemCount = userIds.size();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                // If onError fired, itemCount keeps the 0 set by loadFollowers, so the empty panel
                // is shown.
                stateHandler.sendEmptyMessage(itemCount);
            }
        };
        new Thread(loadRunnable).start();
    }

    /**
     * Registers a listener that shows the interstitial as soon as it has loaded, then starts
     * loading it with the shared adRequest.
     */
    public void loadInterstitialAd() {
        interstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
            @Override
            public void onInterstitialLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Runs on a new thread: it counts the flagged rows, then bans each flagged id in list order
     * with one synchronous account.ban call each. After each call it posts a progress tick, and it
     * posts a finish message at the end. The confirmation dialog disables select and filter first,
     * so the flags it reads do not change during the run.
     */
    public void deleteSelectedFollowers() {
        Runnable deleteRunnable = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < selectedFlags.size(); i++) {
                    if (selectedFlags.get(i) == 1) {
                        // First pass: totalToDelete is the denominator in the progress text. It
                        // only grows here; loadFollowers is what resets it to 0.
                        totalToDelete++;
                    }
                }
                for (int i = 0; i < selectedFlags.size(); i++) {
                    if (selectedFlags.get(i) == 1) {
                        try {
                            // Waits 250 ms before every ban, so 40 selected followers take at
                            // least 10 seconds.
                            Thread.sleep(250);
                        } catch (Exception ignored) {
                        }
                        // Блокировка пользователя
                        VKParameters params = VKParameters.from(
                                "owner_id", userIds.get(i)
                        );
                        // owner_id is the follower's id as text, taken from the same index as the
                        // flag.
                        VKRequest request = new VKRequest("account.ban", params);
                        request.executeSyncWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onError(VKError error) {
                            }

                            @Override
                            public void onComplete(VKResponse response) {
                                super.onComplete(response);
                                // Only a confirmed ban counts; a failed call leaves the counter.
                                deletedCount++;
                            }
                        });
                        // arg1 carries deletedCount after this call returns, so a failed ban
                        // repeats the previous number. With 3 flagged rows and the second ban
                        // failing, the ticks read 1/3, 1/3, 2/3.
                        Message msg = progressHandler.obtainMessage(0, deletedCount, 0);
                        progressHandler.sendMessage(msg);
                    }
                }
                // Sent once after the loop, even when nothing was flagged; the handler then shows
                // a toast and reloads.
                progressHandler.sendEmptyMessage(1);
            }
        };
        new Thread(deleteRunnable).start();
    }

    /**
     * Picks the string arrays before any view text is set, because the titles, hints and dialogs
     * all index menuStrings and contentStrings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences displayPrefs = getSharedPreferences("Pref_display", MODE_PRIVATE);
        // Keep-screen-on is true when nothing has been saved.
        boolean keepScreenOn = displayPrefs.getBoolean("true", true);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_vsefriends);
        // The adapter receives these very list objects; the activity only clears and refills them
        // and never reassigns the fields.
        adapter = new FollowerListAdapter(this, userNames, photoUrls, selectedFlags, true);
        adController = new AdController(this);

        // Проверка авторизации
        if (!VKSdk.isLoggedIn()) {
            VKSdk.login(FollowerDelActivity.this, scopes);
        }

        SharedPreferences langPrefs = getSharedPreferences("Pref_lang", MODE_PRIVATE);
        // 0, which is also the value when nothing is saved, picks the default arrays; any other
        // value picks the _ENG ones.
        int lang = langPrefs.getInt("lang", 0);
        if (lang == 0) {
            getResources().getStringArray(R.array.MENU);
            menuStrings = getResources().getStringArray(R.array.MENU_FOLLOWER);
            contentStrings = getResources().getStringArray(R.array.CONTENT);
            getResources().getStringArray(R.array.SETING_DIALOG);
        } else {
            getResources().getStringArray(R.array.MENU_ENG);
            menuStrings = getResources().getStringArray(R.array.MENU_FOLLOWER_ENG);
            contentStrings = getResources().getStringArray(R.array.CONTENT_ENG);
            getResources().getStringArray(R.array.SETING_DIALOG_ENG);
        }
        listView = (ListView) findViewById(R.id.listView);
        backButton = (Button) findViewById(R.id.nazadView);
        deleteButton = (Button) findViewById(R.id.delView);
        selectButton = (Button) findViewById(R.id.selectView);
        filterButton = (Button) findViewById(R.id.nastroiView);
        titleText = (TextView) findViewById(R.id.titleView);
        listHint = (TextView) findViewById(R.id.listText);
        progressText = (TextView) findViewById(R.id.progresText);
        listContainer = (LinearLayout) findViewById(R.id.linearLayout_1);
        loadingContainer = (LinearLayout) findViewById(R.id.linearLayout_2);
        emptyPanel = (LinearLayout) findViewById(R.id.linearLayout_3);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView.setDrawSelectorOnTop(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        selectButton.setBackgroundResource(R.drawable.btn_galka);
        listContainer.setVisibility(View.INVISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);
        emptyPanel.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        titleText.setText(menuStrings[1]);
        listHint.setText(contentStrings[15]);
        progressText.setText(contentStrings[10]);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                adController.onUserAction();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each press, and its constructor resets the filter
                // fields.
                FilterDialog filterDialog = new FilterDialog(FollowerDelActivity.this);
                filterDialog.setTitle("");
                filterDialog.show();
                adController.onUserAction();
            }
        });
        bannerView = (AdView) findViewById(R.id.banner_view);
        bannerView.setBlockId(AdBlockIds.BANNER_BLOCK_ID);
        bannerView.setAdSize(AdSize.BANNER_320x50);
        // Kept in a field because loadInterstitialAd reuses it for the interstitial.
        adRequest = new AdRequest.Builder().build();
        bannerView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
            @Override
            public void onAdLoaded() {
            }
        });
        bannerView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        // The interstitial is only configured here; it is loaded, and shown once loaded, from
        // onDestroy.
        interstitialAd.setBlockId(AdBlockIds.INTERSTITIAL_BLOCK_ID);
        // Получение ID текущего пользователя
        VKParameters userParams = VKParameters.from("fields",
                "id, photo_id, verified, sex, city, country, home_town, " +
                "has_photo, photo_50, photo_100, photo_200, online, followers_count, trending");
        VKRequest userRequest = VKApi.users().get(userParams);
        // Asynchronous: onCreate returns before the id arrives, and the follower load starts from
        // this callback.
        userRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                // On a request error the loading view stays on screen with the failure text, and
                // no list is loaded.
                progressText.setText(contentStrings[11]);
            }

            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    JSONObject root = new JSONObject(response.responseString);
                    // The first element of the response array is the current user, and its id
                    // drives the follower load. If the request or parsing fails, loadFollowers is
                    // never called and the loading view says the data could not be loaded.
                    JSONArray arr = root.getJSONArray("response");
                    JSONObject userObj = arr.getJSONObject(0);
                    userId = userObj.getString("id");
                    loadFollowers(userId);
                } catch (Exception ignored) {
                    progressText.setText(contentStrings[11]);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Starts an interstitial load as the activity goes away; the listener set in
        // loadInterstitialAd shows it if the load completes.
        loadInterstitialAd();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the activ enter animation whenever the activity comes to the front, with no exit
        // animation.
        overridePendingTransition(R.anim.activ, 0);
    }

    /**
     * Confirmation dialog for a ban run, drawn over a transparent window background.
     */
    class DeleteConfirmDialog extends Dialog {
        TextView closeText;
        TextView messageText;
        TextView okText;
        LinearLayout closeLayout;
        LinearLayout okLayout;

        DeleteConfirmDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_market);
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            closeText = (TextView) findViewById(R.id.close);
            okText = (TextView) findViewById(R.id.ok);
            messageText = (TextView) findViewById(R.id.message);
            okLayout = (LinearLayout) findViewById(R.id.liner_ok);
            closeLayout = (LinearLayout) findViewById(R.id.liner_close);
            closeText.setText(contentStrings[4]);
            okText.setText(contentStrings[5]);
            okLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK restores the title and turns off select, filter and delete before the run
                    // starts; stateHandler turns select and filter back on after the reload.
                    dismiss();
                    titleText.setText(menuStrings[1]);
                    selectButton.setEnabled(false);
                    filterButton.setEnabled(false);
                    deleteButton.setVisibility(View.INVISIBLE);
                    // The selection is still intact at this point, and the filter stays off until
                    // the reload, so the run's lists are not refilled under it. Progress then
                    // appears in the loading view shown below.
                    deleteSelectedFollowers();
                    listContainer.setVisibility(View.INVISIBLE);
                    loadingContainer.setVisibility(View.VISIBLE);
                    adController.onUserAction();
                }
            });
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close only dismisses; the selection and counters stay as they were.
                    dismiss();
                    adController.onUserAction();
                }
            });
        }

        @Override
        public void setTitle(CharSequence title) {
            super.setTitle(title);
            // Sets the confirmation text whenever a title is set, which is how the caller fills in
            // the message.
            messageText.setText(contentStrings[43]);
        }
    }

    /**
     * Filter dialog with a hidden deleted-profile box, a banned box and three sex buttons. Each
     * choice writes straight into the activity's filter fields and takes effect only when apply
     * reloads the list.
     */
    class FilterDialog extends Dialog {
        TextView profileText;
        CheckBox deleteCheck;
        CheckBox blockCheck;
        TextView sexText;
        TextView applyText;
        LinearLayout applyLayout;
        Button anySexButton;
        Button femaleButton;
        Button maleButton;

        FilterDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_filter_foll);
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            profileText = (TextView) findViewById(R.id.profilText);
            deleteCheck = (CheckBox) findViewById(R.id.delCheck);
            blockCheck = (CheckBox) findViewById(R.id.blockCheck);
            sexText = (TextView) findViewById(R.id.polText);
            applyText = (TextView) findViewById(R.id.textPrimenit);
            applyLayout = (LinearLayout) findViewById(R.id.liner_primenit);
            anySexButton = (Button) findViewById(R.id.butt_1);
            femaleButton = (Button) findViewById(R.id.butt_2);
            maleButton = (Button) findViewById(R.id.butt_3);
            // The deleted-profile box is hidden, so this dialog leaves filterDeleted false.
            deleteCheck.setVisibility(View.INVISIBLE);
            profileText.setText(contentStrings[25]);
            deleteCheck.setText(contentStrings[26]);
            blockCheck.setText(contentStrings[27]);
            sexText.setText(contentStrings[28]);
            anySexButton.setText(contentStrings[29]);
            femaleButton.setText(contentStrings[30]);
            maleButton.setText(contentStrings[31]);
            applyText.setText(contentStrings[55]);
            // Each opening resets the filter to any sex and no status filter, matching the
            // highlighted first button, so choices from an earlier opening are not carried over.
            sexFilter = 0;
            filterDeleted = false;
            filterBanned = false;
            // btn_start2 marks the chosen sex button and btn_start the others; each button's click
            // handler repeats this for its own choice.
            anySexButton.setBackgroundResource(R.drawable.btn_start2);
            femaleButton.setBackgroundResource(R.drawable.btn_start);
            maleButton.setBackgroundResource(R.drawable.btn_start);
            deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    filterDeleted = isChecked;
                }
            });
            blockCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    filterBanned = isChecked;
                }
            });
            anySexButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowerDelActivity.this.sexFilter = 0;
                    anySexButton.setBackgroundResource(R.drawable.btn_start2);
                    femaleButton.setBackgroundResource(R.drawable.btn_start);
                    maleButton.setBackgroundResource(R.drawable.btn_start);
                    adController.onUserAction();
                }
            });
            femaleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowerDelActivity.this.sexFilter = 1;
                    anySexButton.setBackgroundResource(R.drawable.btn_start);
                    femaleButton.setBackgroundResource(R.drawable.btn_start2);
                    maleButton.setBackgroundResource(R.drawable.btn_start);
                    adController.onUserAction();
                }
            });
            maleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowerDelActivity.this.sexFilter = 2;
                    anySexButton.setBackgroundResource(R.drawable.btn_start);
                    femaleButton.setBackgroundResource(R.drawable.btn_start);
                    maleButton.setBackgroundResource(R.drawable.btn_start2);
                    adController.onUserAction();
                }
            });
            applyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apply reloads at once with the current filter fields, then closes. Select
                    // stays off until stateHandler sees a non-zero row count.
                    loadFollowers(userId);
                    dismiss();
                    adController.onUserAction();
                    titleText.setText(menuStrings[1]);
                    selectButton.setEnabled(false);
                }
            });
        }

        @Override
        public void setTitle(CharSequence title) {
            super.setTitle(title);
        }
    }
}
