/*
 * Shows a full-screen ad for another game. loadGames starts a GameLoader that downloads the game
 * list off the main thread, filters it, draws one game, fetches its pictures and passes it to the
 * main menu; onPostExecute then stores the game and calls showGame. onCreateDialog also calls
 * showGame, which fills the views only once both dialogView and game exist, so the picture and
 * name appear whichever of the two finishes last.
 */
package com.sytazo.plumberconnect.housing_ad;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytazo.plumberconnect.MainMenu;
import com.sytazo.plumberconnect.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertises one of our other games. loadGames fetches the game list in the background, picks one
 * game weighted by its probability and hands it to the main menu; shown as a dialog, it presents
 * that game's large picture and name with an install button.
 */
public class HousingAdDialog extends DialogFragment {

    /**
     * Null until the loader's onPostExecute delivers a game; while null, showGame leaves the views
     * empty and the install button only closes the dialog.
     */
    private GameEntry game;
    /**
     * Set in the background before game is assigned, so showGame can read it once game is
     * non-null.
     */
    private Bitmap largePicture;
    private View dialogView;

    /**
     * Each call starts a new AsyncTask, whose result reaches onPostExecute on the main thread.
     */
    public void loadGames(String language, MainMenu mainMenu) {
        new GameLoader(language, mainMenu).execute();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.housing_ad_dialog, null);

        dialogView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogView.findViewById(R.id.installBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a game has loaded there is no link to open, so the button just closes the
                // dialog.
                if (game != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.link)));
                }
                dismiss();
            }
        });

        // A translucent, title-less full-screen theme, so the menu stays visible behind the
        // darkened window background set next.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC222222));
        // Fills the views now if the loader has already delivered a game; otherwise onPostExecute
        // does it later.
        showGame();
        return dialog;
    }

    /**
     * The ad stands in for the splash on this launch, so closing it hands over to the main menu as
     * the splash does.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof MainMenu) {
            ((MainMenu) getActivity()).onUiReady();
        }
    }

    private void showGame() {
        // The views exist only after onCreateDialog, and the game only after onPostExecute, so
        // both checks are needed.
        if (dialogView != null && game != null) {
            ((ImageView) dialogView.findViewById(R.id.gameImage)).setImageBitmap(largePicture);
            ((TextView) dialogView.findViewById(R.id.gameNameText)).setText(game.name);
        }
    }

    /**
     * BitmapFactory returns null when the data cannot be decoded; network failures reach the
     * caller as IOException.
     */
    private static Bitmap loadBitmap(String url) throws IOException {
        InputStream is = new URL(url).openConnection().getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        return bitmap;
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is installed, which
     * is the only case that returns false.
     */
    private static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the games server for the list as GameListDialog does, keeps the games for the language
     * that are not installed and may be shown, and loads the chosen game's pictures.
     */
    private class GameLoader extends AsyncTask<Void, Void, GameEntry> {
        private String language;
        private MainMenu mainMenu;

        GameLoader(String language, MainMenu mainMenu) {
            this.language = language;
            this.mainMenu = mainMenu;
        }

        @Override
        protected GameEntry doInBackground(Void... params) {
            try {
                // setDoOutput(true) makes HttpURLConnection send a POST, with the JSON object
                // written below as its body.
                HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrl.baseUrl).openConnection();
                connection.setDoOutput(true);
                JSONObject postInfo = new JSONObject();
                postInfo.put("table_name", "com_mobiloids_plumber_new");
                OutputStream os = connection.getOutputStream();
                os.write(postInfo.toString().getBytes());
                os.flush();

                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder jsonString = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    jsonString.append(line);
                }
                br.close();

                // The reply must be an object whose game_images array holds one row per game with
                // the string fields read below; a missing key throws JSONException and the loader
                // returns null.
                JSONArray rows = new JSONObject(jsonString.toString()).getJSONArray("game_images");
                ArrayList<GameEntry> games = new ArrayList<>();
                int totalProbability = 0;
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    int probability = Integer.parseInt(row.getString("probability").trim());
                    String elementLanguage = row.getString("lang").trim();
                    String link = row.getString("web_url").trim();
                    // The package name is whatever follows the first '=' in the link, so a link
                    // ending in id=a.b.c gives a.b.c; a link without '=' is used whole, since
                    // indexOf returns -1.
                    String packageName = link.substring(link.indexOf('=') + 1).trim();
                    // A row is kept only when its probability is non-zero, its language is the
                    // requested one or no_locale, and its package is not installed here.
                    if (probability != 0 && (elementLanguage.equals(language) || elementLanguage.equals("no_locale"))
                            && !isPackageInstalled(mainMenu.getPackageManager(), packageName)) {
                        GameEntry e = new GameEntry();
                        e.pictureUrl = row.getString("picture_url").trim();
                        e.largePictureUrl = row.getString("large_picture_url").trim();
                        e.link = link;
                        e.name = row.getString("game_name").trim();
                        e.probability = probability;
                        games.add(e);
                        totalProbability += probability;
                    }
                }
                // No candidates means nothing to advertise; null makes onPostExecute dismiss the
                // ad.
                if (games.isEmpty()) {
                    return null;
                }

                // A game with twice the probability is twice as likely to be picked.
                int pick = new Random().nextInt(totalProbability);
                // The draw is below the total and each probability is subtracted in turn until it
                // goes negative: with probabilities 1 and 3, a draw of 0 picks the first game and
                // draws 1 to 3 pick the second.
                GameEntry chosen = games.get(games.size() - 1);
                for (GameEntry e : games) {
                    pick -= e.probability;
                    if (pick < 0) {
                        chosen = e;
                        break;
                    }
                }
                // Both pictures are fetched here, still off the main thread, before the choice is
                // handed to the main menu.
                chosen.icon = loadBitmap(chosen.pictureUrl);
                largePicture = loadBitmap(chosen.largePictureUrl);
                mainMenu.showHousingAd(chosen);
                return chosen;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(GameEntry entry) {
            if (entry != null) {
                game = entry;
                showGame();
            } else if (isAdded()) {
                // Nothing to advertise, so the ad steps aside.
                dismissAllowingStateLoss();
            }
        }
    }
}
