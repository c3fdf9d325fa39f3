/*
 * Shows a three-column grid of promoted games from the same server, each cell an icon and name
 * that opens the game's link when tapped. onCreate sizes the grid, starts GridLoader with the
 * device language and sizes the title. GridLoader shows a cancelable spinner, posts the request,
 * keeps rows in that language or "no_locale" whose package is absent, downloads every icon in the
 * background, sorts by probability and hands the list to GridAdapter. Any network or JSON failure
 * shows an error toast and closes the activity.
 */
package com.sytazo.plumberconnect.housing_ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytazo.plumberconnect.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGames extends Activity {
    /**
     * Cleared only when loading fails; onCancelled reads it to decide whether to report an error
     * and finish.
     */
    private boolean loadSucceeded = true;
    public String packageName;
    private GridView gridView;
    /**
     * Square cell edge in pixels, one third of the screen width; static, so it is shared by every
     * instance.
     */
    private static int cellSize;
    private ProgressDialog progressDialog;
    private int spacing;
    private float titleTextSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_games_layout);
        packageName = getPackageName();
        gridView = (GridView) findViewById(R.id.imageGridView);
        setupGrid();
        String lang;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            lang = getResources().getConfiguration().locale.getLanguage();
        }
        // The loader's callbacks run only after onCreate returns, so layoutTitleLogo below still
        // sets titleTextSize before any cell is bound.
        new GridLoader(lang).execute();

        layoutTitleLogo();
    }

    private void layoutTitleLogo() {

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.titleLogoLayout).getLayoutParams();
        lp.height = ScreenUtil.heightPercent(25f);

        lp = (LinearLayout.LayoutParams) findViewById(R.id.titleLogo).getLayoutParams();
        lp.width = ScreenUtil.widthPercent(50f);
        lp.height = ScreenUtil.heightPercent(10f);
        lp.topMargin = ScreenUtil.heightPercent(3f);

        // Read by GridAdapter.getView for each title.
        titleTextSize = ScreenUtil.getPhysicalScale(getWindowManager(), 14);
    }

    private void setupGrid() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            spacing = 1;
        } else {
            spacing = gridView.getHorizontalSpacing();
        }
        // Integer division; a 1080-pixel-wide screen gives 360-pixel cells, and 1081 gives 360
        // with 1 pixel left over, which becomes spacing.
        cellSize = screenWidth / 3;
        spacing = screenWidth - (cellSize * 3);
        gridView.setNumColumns(3);
    }

    /**
     * Checks if application is installed on device or not.
     *
     * @param packageName package name of application package to check for.
     * @return true if given package name application is installed on device, false otherwise.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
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

    @Override
    public void onBackPressed() {
        // super finishes the activity; the spinner is then dismissed so its window does not
        // outlive it.
        super.onBackPressed();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * An asynchronous task for loading game names, pictures and links.
     */
    private class GridLoader extends AsyncTask<Void, Object, ArrayList<GameEntry>> {
        private HttpURLConnection connection;
        private String language;

        public GridLoader(String language) {
            super();
            this.language = language;
            // Built in the constructor, which runs on the UI thread, so the spinner shows as soon
            // as loading starts.
            progressDialog = new ProgressDialog(MoreGames.this);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.loading_game_list));
            // Cancelling the spinner, by back key or outside tap, closes the whole activity rather
            // than just the dialog.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
            progressDialog.show();
            try {
                connection = (HttpURLConnection) new URL(ServerUrl.baseUrl).openConnection();
                // Output is enabled so doInBackground can write the JSON body, making this a POST.
                connection.setDoOutput(true);
            } catch (IOException e) {
                loadSucceeded = false;
                cancel(true);
                e.printStackTrace();
            }
        }

        protected ArrayList<GameEntry> doInBackground(Void... params) {
            ArrayList<GameEntry> gameList = null;
            try {

                JSONObject postInfo = new JSONObject();
                postInfo.put("table_name", "com_mobiloids_plumber_new");

                Log.i("JSON__", postInfo.toString());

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
                Log.d("LOG__json", jsonString);

                JSONObject json = new JSONObject(jsonString);
                JSONArray rows = json.getJSONArray("game_images");
                gameList = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    String elementLanguage = row.getString("lang").trim();
                    // Unlike the install dialog, rows with probability 0 are kept and no coins are
                    // set.
                    if (elementLanguage.equals(language) || elementLanguage.equals("no_locale")) {
                        String link = row.getString("web_url").trim();
                        // The package name is the link text after the first "="; for "?id=a.b" it
                        // is "a.b", and without "=" the whole link is used.
                        String packageName = link.substring(link.indexOf('=') + 1).trim();
                        if (!isPackageInstalled(packageName)) {
                            GameEntry e = new GameEntry();

                            e.pictureUrl = row.getString("picture_url").trim();
                            e.largePictureUrl = row.getString("large_picture_url").trim();
                            e.link = link;
                            e.name = row.getString("game_name").trim();
                            e.probability = Integer.parseInt(row.getString("probability").trim());
                            // Each icon is fetched in turn over a new connection stored in the
                            // same field, so the finally block disconnects the connection opened
                            // last. One failed icon throws out of the loop and fails the whole
                            // load.
                            connection = (HttpURLConnection) new URL(e.pictureUrl).openConnection();
                            InputStream is = connection.getInputStream();
                            e.icon = BitmapFactory.decodeStream(is);
                            is.close();
                            gameList.add(e);
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                // Marks the failure and cancels, so onCancelled runs instead of onPostExecute.
                loadSucceeded = false;
                cancel(true);
                e.printStackTrace();
                gameList = null;
            } finally {
                connection.disconnect();
            }
            return gameList;
        }

        @Override
        protected void onPostExecute(ArrayList<GameEntry> games) {
            super.onPostExecute(games);
            // Descending by probability, the same order as GameEntry.compareProbability.
            Collections.sort(games, new Comparator<GameEntry>() {
                @Override
                public int compare(GameEntry lhs, GameEntry rhs) {
                    return rhs.probability - lhs.probability;
                }
            });

            GridAdapter adapter = new GridAdapter(games);
            gridView.setAdapter(adapter);

            // The spinner closes only after the adapter is set, so the grid is filled when it
            // disappears.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation without a load failure ends quietly.
            if (!loadSucceeded) {
                Toast.makeText(getApplicationContext(), getString(R.string.server_some_error), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /* An adapter for the full game list grid view. */
    private class GridAdapter extends BaseAdapter {

        /**
         * Kept in the order sorted by onPostExecute; the position in the grid is the index here.
         */
        private ArrayList<GameEntry> games;
        private LayoutInflater inflater;

        public GridAdapter(ArrayList<GameEntry> games) {
            this.games = games;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells are built straight from the list, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; every field below is reset on each bind so no data from
            // the old position remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_element_layout, parent, false);
            }

            AbsListView.LayoutParams gridParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Forces a square cell of cellSize on both fresh and recycled views.
            applyCellSize(gridParams);
            convertView.setLayoutParams(gridParams);

            // The typeface is loaded from assets on every bind.
            Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Helvetica.ttf");

            ImageView appIcon = (ImageView) convertView.findViewById(R.id.appIconImageView);
            TextView appTitleTextView = (TextView) convertView.findViewById(R.id.appTitleTxt);

            appTitleTextView.setText(games.get(position).name);
            appTitleTextView.setTypeface(tf, Typeface.BOLD);
            appTitleTextView.setTextSize(titleTextSize);
            appIcon.setImageBitmap(games.get(position).icon);


            // The listener is replaced on each bind, so a recycled cell opens the link for its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(games.get(position).link));
                    startActivity(i);
                }
            });
            return convertView;
        }

        private void applyCellSize(AbsListView.LayoutParams params) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Width and height both take the static cellSize, making every cell square.
            params.width = cellSize;
            params.height = cellSize;
        }
    }
}
