/*
 * Shows a fullscreen dialog listing promoted games not yet on the device, each with a coin reward
 * and an install button that opens its link. ListLoader posts a request to the games server and
 * keeps rows in the device language or "no_locale" whose package is absent. It prices each row
 * against the highest probability, then merges the result with the list stored in
 * SharedPreferences, sorts by probability, saves it and builds one view per uninstalled entry.
 * ImageLoader then downloads icons in that same order into those views. Dismissing cancels both
 * tasks.
 */
package com.sytazo.plumberconnect.housing_ad;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytazo.plumberconnect.MyApplication;
import com.sytazo.plumberconnect.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListDialog extends DialogFragment {

    /**
     * The merged, sorted list last saved to preferences; set only in ListLoader.onPostExecute.
     */
    private GameEntry[] games;
    private LinearLayout entriesLayout;
    private View loadingLayout;
    private Gson gson;
    private Typeface font;
    /**
     * Cleared only when the list request fails; onCancelled reads it to tell a failed load from a
     * cancel caused by dismissal.
     */
    private boolean loadOk = true;
    private SharedPreferences prefs;
    /**
     * Parallel to the array passed to ImageLoader: position i here is the view for icon i there.
     */
    private View[] entryViews;
    private ImageLoader imageLoader;
    private ListLoader listLoader;
    private Tracker tracker;
    private View dialogView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.game_list_dialog, null);
        tracker = ((MyApplication) getActivity().getApplication()).getTracker();
        // Tracker is fetched just above because logEvent sends through it; calling logEvent
        // earlier would use a null tracker.
        logEvent("Install for coins", "Opened", null, 1);

        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GROBOLD.ttf");

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x88265B6A));

        loadingLayout = dialogView.findViewById(R.id.loadingLayout);
        entriesLayout = (LinearLayout) dialogView.findViewById(R.id.entriesLayout);

        gson = new Gson();
        // The stored list lives under "games_links_for_install" in this private preferences file
        // and survives between openings.
        prefs = getActivity().getSharedPreferences("housing_ad_pref_name", Context.MODE_PRIVATE);

        dialogView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("Install for coins", "Closed", null, 1);
                dismiss();
            }
        });

        // Views are sized before the load starts, since the entry views built later take their
        // sizes from the same ScreenUtil helpers.
        layoutViews();

        loadGames();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling here means a task still running after dismissal gets onCancelled instead of
        // onPostExecute, so it does not touch the dismissed dialog's views; true also interrupts
        // the worker thread.
        if (imageLoader != null && !imageLoader.isCancelled()) {
            imageLoader.cancel(true);
        }

        if (listLoader != null && !listLoader.isCancelled()) {
            listLoader.cancel(true);
        }
        // Super is called last so both tasks are stopped before the fragment finishes dismissing.
        super.onDismiss(dialog);
    }

    private void loadGames() {
        String lang;
        // From Android N on, the first of the user's preferred locales is used; earlier versions
        // have only the single configuration locale. The two-letter language code is later
        // compared with each row's "lang".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            lang = getResources().getConfiguration().locale.getLanguage();
        }
        listLoader = new ListLoader(lang);
        listLoader.execute();
    }

    private void layoutViews() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The display's pixel size goes to ScreenUtil first; every percent-based size in this
        // class comes from its helpers.
        ScreenUtil.initScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);

        ViewGroup.LayoutParams lp = dialogView.findViewById(R.id.dialogLayout).getLayoutParams();
        lp.width = ScreenUtil.widthPercent(80f);
        lp.height = ScreenUtil.heightPercent(100f);

        int btnSize = ScreenUtil.heightPercent(13f);
        dialogView.findViewById(R.id.closeButton).getLayoutParams().width = btnSize;
        dialogView.findViewById(R.id.closeButton).getLayoutParams().height = btnSize;

        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) dialogView.findViewById(R.id.progress_bar).getLayoutParams();
        // The spinner is square, sized from the screen diagonal.
        mlp.height = mlp.width = ScreenUtil.diagonalPercent(5f);

        TextView tv = (TextView) dialogView.findViewById(R.id.loadingText);
        tv.setTextSize(ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 18));
    }

    /**
     * Creates an onscreen entry for the game.
     *
     * @param entry game that will have onscreen representation.
     */
    private View createEntryView(final GameEntry entry) {
        // Each entry is inflated without a parent, then given explicit LinearLayout params below
        // before being added to entriesLayout.
        View v = getActivity().getLayoutInflater().inflate(R.layout.game_list_entry_layout, null);
        v.findViewById(R.id.installBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game's name is the event label, so clicks can be told apart per game.
                logEvent("Install for coins", "Clicked", entry.name, 1);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(entry.link));
                startActivity(i);
                // The dialog closes once the store or browser is opened.
                dismiss();
            }
        });

        // Entries are 74% of screen width, inside the dialog's 80%.
        int entryWidth = ScreenUtil.widthPercent(74f);
        int entryHeight = ScreenUtil.heightPercent(20f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(entryWidth, entryHeight);
        lp.topMargin = ScreenUtil.heightPercent(3f);

        v.setLayoutParams(lp);

        ImageView iconImageView = ((ImageView) v.findViewById(R.id.gameImage));
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) iconImageView.getLayoutParams();
        imgParams.width = ScreenUtil.heightPercent(15f);
        imgParams.height = ScreenUtil.heightPercent(15f);
        imgParams.leftMargin = ScreenUtil.widthPercent(3f);

        TextView nameTextView = (TextView) v.findViewById(R.id.gameNameText);
        nameTextView.setText(entry.name);
        nameTextView.setTextSize(ScreenUtil.getPhysicalScale(getActivity().getWindowManager(), 16));
        nameTextView.setTypeface(font);

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) v.findViewById(R.id.installLayout).getLayoutParams();
        rp.width = ScreenUtil.widthPercent(40f);

        v.findViewById(R.id.installBtn).getLayoutParams().width = ScreenUtil.widthPercent(20f);
        v.findViewById(R.id.installBtn).getLayoutParams().height = ScreenUtil.heightPercent(10f);


        ImageView textImageView = ((ImageView) v.findViewById(R.id.coinsTextImage));
        rp = (RelativeLayout.LayoutParams) textImageView.getLayoutParams();
        rp.width = ScreenUtil.widthPercent(17f);
        rp.height = ScreenUtil.heightPercent(8f);

        // coinsFor only returns 10, 15, 20 or 25; any other stored value leaves the badge blank.
        switch (entry.coins) {
            case 10:
                textImageView.setBackgroundResource(R.drawable.plus_10_coins);
                break;
            case 15:
                textImageView.setBackgroundResource(R.drawable.plus_15_coins);
                break;
            case 20:
                textImageView.setBackgroundResource(R.drawable.plus_20_coins);
                break;
            case 25:
                textImageView.setBackgroundResource(R.drawable.plus_25_coins);
                break;
            default:
                textImageView.setBackgroundResource(0);
                break;
        }

        // Views are appended in call order, so the screen shows entries in the order of the sorted
        // array.
        entriesLayout.addView(v);

        return v;
    }

    /**
     * Creates on screen representation of all game entries.
     *
     * @param gameEntries an array of game entries.
     */
    private void showEntries(GameEntry[] gameEntries) {
        ArrayList<View> views = new ArrayList<>();
        ArrayList<GameEntry> games = new ArrayList<>();

        // Installed entries stay in the stored list but get no view; views and games grow in step,
        // so their indices match.
        for (GameEntry entry : gameEntries) {
            if (!entry.installed) {
                View v = createEntryView(entry);
                views.add(v);
                games.add(entry);
            }
        }
        entryViews = new View[views.size()];
        entryViews = views.toArray(entryViews);

        // The icon task gets exactly the entries that received views, in the same order, which
        // onProgressUpdate relies on.
        imageLoader = new ImageLoader();
        imageLoader.execute(games.toArray(new GameEntry[games.size()]));
    }

    /**
     * Logs an event in the tracker with given category, action, event
     * label and value.
     *
     * @param category event category name or null if no category should be specified.
     * @param action   event action name or null if no event action should be specified.
     * @param label    event label name or null if no event label should be specified.
     * @param value    event value.
     */
    private void logEvent(String category, String action, String label, int value) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // Each of the three strings is set only when given; the value is always sent.
        if (category != null) {
            eventBuilder.setCategory(category);
        }
        if (action != null) {
            eventBuilder.setAction(action);
        }
        if (label != null) {
            eventBuilder.setLabel(label);
        }
        eventBuilder.setValue(value);
        tracker.send(eventBuilder.build());
    }

    /**
     * Calculates coin reward for a game with given probability, based on probabilities
     * of other games loaded from server.
     *
     * @param selfProbability probability of a game which coins should be calculated.
     * @param maxProbability  maximum probability among all games loaded from server.
     * @return a coin amount for given select probability.
     */
    private int coinsFor(int selfProbability, int maxProbability) {
        // The ratio becomes a whole percentage of the maximum; a maximum of 0 is divided as 1.
        // Example: 30 of 80 gives 37.5, cast to 37.
        int p = (int) ((float) selfProbability / (maxProbability == 0 ? 1 : maxProbability) * 100f);
        // Quartile tiers: under 25 pays 10, under 50 pays 15, under 75 pays 20, and 75 or more
        // pays 25; 37 from the example gives 15.
        int coinTier = (p < 25) ? 10 : (p < 50) ? 15 : (p < 75) ? 20 : 25;
        return coinTier;
    }

    /**
     * Checks if application is installed on device or not.
     *
     * @param packageName package name of application package to check for.
     * @return true if given package name application is installed on device, false otherwise.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean installed;
        try {
            // The lookup result is unused; only whether it throws decides the answer.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * An asynchronous task for loading game icons.
     */
    private class ImageLoader extends AsyncTask<GameEntry, Bitmap, Void> {

        /**
         * Position of the next entry view to fill; advanced once per published item on the UI
         * thread.
         */
        private int index = 0;

        @Override
        protected Void doInBackground(GameEntry... games) {
            for (GameEntry e : games) {
                Bitmap bm = null;
                // Installed entries publish null without a download, still keeping the index in
                // step.
                if (!e.installed) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(e.pictureUrl).openConnection();
                        InputStream is = connection.getInputStream();
                        bm = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (IOException ex) {
                        // A failed download leaves bm null, so the entry keeps its placeholder and
                        // the remaining icons still load.
                        ex.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                // Published even when null, so each entry advances the index exactly once.
                publishProgress(bm);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);

            Bitmap bm = values[0];
            if (bm != null) {
                // Without the parallel order from showEntries this would put an icon in the wrong
                // entry.
                ImageView igv = (ImageView) entryViews[index].findViewById(R.id.gameImage);
                // The placeholder background is removed so only the downloaded icon shows.
                igv.setBackgroundResource(0);
                igv.setImageBitmap(bm);
            }
            index++;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * An asynchronous task for loading game names, pictures and links.
     */
    private class ListLoader extends AsyncTask<Void, Object, ArrayList<GameEntry>> {

        private HttpURLConnection connection;
        private String language;

        /**
         * Runs on the UI thread; openConnection only prepares the request and does no network work
         * here.
         */
        public ListLoader(String language) {
            super();
            this.language = language;
            try {
                connection = (HttpURLConnection) new URL(ServerUrl.baseUrl).openConnection();
                // Output is enabled so doInBackground can write a request body, which makes it a
                // POST.
                connection.setDoOutput(true);
            } catch (IOException e) {
                // On failure the task is cancelled before it runs, and onCancelled then shows the
                // error and closes the dialog.
                loadOk = false;
                cancel(true);
                e.printStackTrace();
            }
        }

        protected ArrayList<GameEntry> doInBackground(Void... params) {
            ArrayList<GameEntry> gameList = null;
            try {

                // The body is a single JSON object naming the server table to read.
                JSONObject postInfo = new JSONObject();
                postInfo.put("table_name", "com_mobiloids_plumber_new");

                OutputStream os = connection.getOutputStream();
                os.write(postInfo.toString().getBytes());
                os.flush();

                BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
                String jsonString = "";
                String line;
                // Lines are joined with their line breaks dropped; JSON parsing does not need
                // them.
                while ((line = br.readLine()) != null) {
                    jsonString += line;
                }

                JSONObject json = new JSONObject(jsonString);
                JSONArray rows = json.getJSONArray("game_images");
                gameList = new ArrayList<>();
                // Taken over every row with nonzero probability, including rows for other
                // languages and installed games, so rewards are relative to the whole server list.
                int maxProbability = 0;
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);

                    int currentProbability = Integer.parseInt(row.getString("probability").trim());
                    // Rows with probability 0 are skipped entirely and never shown.
                    if (currentProbability != 0) {
                        maxProbability = (currentProbability > maxProbability) ? currentProbability : maxProbability;

                        String elementLanguage = row.getString("lang").trim();
                        if (elementLanguage.equals(language) || elementLanguage.equals("no_locale")) {
                            String link = row.getString("web_url").trim();
                            // The package name is the link text after the first "="; for a link
                            // ending in "?id=a.b" it is "a.b". Without "=", indexOf gives −1 and
                            // the whole link is used.
                            String packageName = link.substring(link.indexOf('=') + 1).trim();
                            if (!isPackageInstalled(packageName)) {
                                GameEntry e = new GameEntry();

                                e.pictureUrl = row.getString("picture_url").trim();
                                e.link = link;
                                e.name = row.getString("game_name").trim();
                                e.probability = Integer.parseInt(row.getString("probability").trim());
                                gameList.add(e);
                            }
                        }
                    }
                }
                // Coins are set only after the loop, once the maximum over all rows is known.
                for (GameEntry e : gameList) {
                    e.coins = coinsFor(e.probability, maxProbability);
                }
            } catch (IOException | JSONException e) {
                loadOk = false;
                cancel(true);
                e.printStackTrace();
                gameList = null;
            } finally {
                // Disconnects on success and failure alike.
                connection.disconnect();
            }
            return gameList;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancel from onDismiss leaves loadOk true, so no toast; isAdded guards against a
            // fragment already detached.
            if (!loadOk && isAdded()) {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.server_some_error), Toast.LENGTH_LONG).show();
                // The state-loss variant allows dismissing even after the activity has saved its
                // state.
                dismissAllowingStateLoss();
            }
        }


        @Override
        protected void onPostExecute(ArrayList<GameEntry> gameList) {
            super.onPostExecute(gameList);

            // First run: the fresh server list is used as is.
            if (!prefs.contains("games_links_for_install")) {
                games = new GameEntry[gameList.size()];
                games = gameList.toArray(games);
            } else {
                String jsonGames = prefs.getString("games_links_for_install", "");
                // Stored entries come back without icons, since the icon field is transient.
                GameEntry[] oldGames = gson.fromJson(jsonGames, GameEntry[].class);
                ArrayList<GameEntry> elements = new ArrayList<>();
                // Installed games stay stored, hidden, so their coins are not paid twice; the
                // others stay only while the server still lists them.
                for (GameEntry e : oldGames) {
                    if (e.installed) {
                        elements.add(e);
                    }
                }
                // Each server entry matching a stored link by link text reuses the stored object
                // and its saved coins and installed flag, with the probability refreshed. Stored
                // uninstalled entries the server no longer returns are dropped; new links are
                // added as loaded.
                for (GameEntry e : gameList) {
                    boolean found = false;
                    for (GameEntry oe : oldGames) {
                        if (oe.link.equals(e.link)) {
                            found = true;
                            oe.probability = e.probability;
                            // Installed matches were already added above, so they are skipped here
                            // to avoid duplicates.
                            if (!oe.installed) {
                                elements.add(oe);
                            }
                        }
                    }
                    if (!found) {
                        elements.add(e);
                    }
                }

                games = new GameEntry[elements.size()];
                games = elements.toArray(games);

            }

            // Uses GameEntry's comparison, so the highest probability comes first.
            Arrays.sort(games);

            String jsonGames = gson.toJson(games);
            // apply writes asynchronously; the in-memory games array is what the views use.
            prefs.edit().putString("games_links_for_install", jsonGames).apply();
            // The spinner is hidden only on success; on failure the dialog is dismissed instead.
            loadingLayout.setVisibility(View.GONE);
            showEntries(games);
        }
    }
}
