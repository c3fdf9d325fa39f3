package com.sytazo.plumberconnect.daily;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.sytazo.plumberconnect.MainMenu;
import com.sytazo.plumberconnect.Wallet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * This gives a daily reward to the user.
 *
 */
public class DailyRewardManager {
    /* coins granted for each reward day */
    private static final int rewardAmounts[] = new int[]{10, 25, 50, 75, 100};
    /**
     * A new task is made on every check, because an AsyncTask can be executed only once.
     */
    private TimeFetchTask fetchTask;
    private Wallet rewardCallback;
    /* index into rewardAmounts for the next reward */
    private int rewardDay = 0;
    private SharedPreferences preferences;
    private Context context;
    private long serverTime;

    /**
     * Use {@link #checkDailyReward()} to check if there is a reward to be granted.
     *
     * @param context the context used for SharedPreferences and for updating the main menu
     * @param callback The reward will be granted via callback.addCoins().
     */
    public DailyRewardManager(Context context, Wallet callback) {
        // The preference file and key names must stay unchanged, or players lose their stored
        // reward progress.
        preferences = context.getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE);
        // rewardDay is read once here, so it must stay within 0 to 4 to index rewardAmounts.
        rewardDay = preferences.getInt("com.waterpipe.plumber.REWARD_DAY", 0);
        System.out.println("DATE__ currentDay = " + rewardDay);
        rewardCallback = callback;
        this.context = context;
    }

    /**
     * This checks if there is a daily reward to be granted to the user and grants it.
     * <p/>
     * There are two prerequisites for the reward to be granted
     * 1. The user didn't already collect a reward for today
     * 2. There is Internet connection.
     * <p/>
     * To check for internet connection we attempt to do a very light request to a remote server.
     */
    public void checkDailyReward() {
        fetchTask = new TimeFetchTask();
        fetchTask.execute();
    }

    /**
     * Actually grant the reward by giving the user coins.
     * Also advance the reward day unless the last one is reached.
     */
    private void grantReward() { // context must be a MainMenu here

        // Wallet coins are reloaded before adding, so that this addition is not lost over a stale
        // balance.
        rewardCallback.loadCoins(); // call this before adding coins, making sure the coins state is updated
        rewardCallback.addCoins(rewardAmounts[rewardDay]);
        ((MainMenu) context).setCurrentDay(rewardDay);
        // On the last day, rewardDay stays at its maximum, so every later consecutive day pays 100
        // again.
        if (rewardDay != rewardAmounts.length - 1) {
            System.out.println("dailyrewardDialog");
            rewardDay++;
            preferences.edit().putInt("com.waterpipe.plumber.REWARD_DAY", rewardDay).apply();
        }
    }

    /**
     * This class talks with a remote server to fetch the server time.
     */
    private class TimeFetchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Get the server time.
         */
        @Override
        protected Void doInBackground(Void... params) {

            OutputStream os = null; // request body
            BufferedReader br = null; // for receiving server response
            URL url;
            InputStream is;
            HttpURLConnection urlConnection;
            String reply; // read from server
            serverTime = 0; // a time from an earlier check must not count for this one
            try {
                url = new URL(System.getProperty("plumber.time.url", "http://www.timeserver.example/php/time.php"));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("GET");
                // Both connecting and reading the reply are limited, so a silent server cannot
                // hold up the tasks queued behind this one.
                urlConnection.setConnectTimeout(1000); // 1 secs
                urlConnection.setReadTimeout(1000); // 1 secs

                // This sends an empty JSON body. setDoOutput together with getOutputStream may
                // change the request method HttpURLConnection uses.
                byte data[] = new JSONObject().toString().getBytes("UTF-8"); // attach data

                os = urlConnection.getOutputStream();
                os.write(data);

                /* receive the reply from the server */
                is = urlConnection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));

                try {
                    /*
                     * JSON: {"time" : timeinmiliseconds}
                     */
                    reply = br.readLine();
                    // The reply is expected on a single line; readLine returns null on an empty
                    // stream, and the catch below then handles it.
                    JSONObject jso = new JSONObject(reply);

                    serverTime = jso.getLong("time");
                    Log.d("TIME_LOCAL", "from server: " + serverTime);
                } catch (Exception e) {
                    /* malformed server reply */
                    e.printStackTrace();
                }
            } catch (Exception e) {
                /* network / connectivity problems */
                e.printStackTrace();
            } finally {
                if (os != null) try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (br != null) try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // serverTime stays 0 after any failure, and onPostExecute then skips every reward
                // step.
                if (serverTime == 0) {
                    Log.d("TIME_LOCAL", "local: " + serverTime);
                }
            }
            return null;
        }

        /**
         * Update reward time and grant a reward if one is due.
         *
         * @param aVoid field is not used
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs on the UI thread, so it may touch the main menu and show the dialog flow.
            super.onPostExecute(aVoid);

            /* server time must have been successfully fetched */
            if (serverTime != 0) {
                Calendar today = Calendar.getInstance();
                today.setTimeInMillis(serverTime);

                // DAY_OF_YEAR is read in the device's local time zone, so the day boundary follows
                // the device and not the server.
                int current = today.get(Calendar.DAY_OF_YEAR);

                /* if daily levels were played on another day, reset their state */
                if (current != preferences.getInt("com.waterpipe.plumber.DAILY_DAYS_BETWEEN", -1)){
                    preferences.edit().remove("com.waterpipe.plumber.DAILY_LEVELS_STATES_PREF").apply();
                    preferences.edit().remove("com.waterpipe.plumber.DAILY_PUZZLES_COMPLETE").apply();
                    preferences.edit().putInt("com.waterpipe.plumber.DAILY_DAYS_BETWEEN", current).apply();
                }

                if (context instanceof MainMenu){
                    ((MainMenu)context).showDailyPuzzlesButton(current);
                }

                /* last time a rewardDialog has been given to the user */
                long lastRewardTime = preferences.getLong("com.waterpipe.plumber.LAST_REWARD_TIME", 0);
                // A stored time of 0 maps to the epoch's day; the first-login branch handles that
                // case before lastDate is used.
                Calendar lastRewardDay = Calendar.getInstance();
                lastRewardDay.setTimeInMillis(lastRewardTime); // attach time
                int date = today.get(Calendar.DAY_OF_YEAR),
                        lastDate = lastRewardDay.get(Calendar.DAY_OF_YEAR),
                        lastRewardDate = preferences.getInt("com.waterpipe.plumber.DAILY_LAST_REWARD_DAY", -1); // day of year of the last reward

                /**
                 * Is this the first login?
                 */
                if (lastRewardTime == 0 || lastRewardDate == -1) {
                    preferences.edit()
                            .putLong("com.waterpipe.plumber.LAST_REWARD_TIME", serverTime)
                            .putInt("com.waterpipe.plumber.DAILY_LAST_REWARD_DAY", date)
                            .apply();
                    grantReward();
                }
                /**
                 * User is playing on consecutive days i. e. is determined and deserve rewardDialog
                 */
                else if ((date - lastDate) == 1 || Math.abs(date - lastDate) >= 364) {
                    /* give reward ONLY if user hasn't been given a reward */
                    if (lastRewardDate != date) {
                        /* last time rewardDialog was given */
                        preferences.edit()
                                .putLong("com.waterpipe.plumber.LAST_REWARD_TIME", serverTime)
                                .putInt("com.waterpipe.plumber.DAILY_LAST_REWARD_DAY", date)
                                .apply();
                        grantReward();
                    }
                }
                /**
                 * Update last rewardDialog day IF reward day has been missed (longer than a day).
                 * Reset rewardDialog day to 0.
                 */
                else if (Math.abs(date - lastDate) > 1) {
                    // This resets to the first reward before granting, so a missed day pays 10
                    // coins.
                    rewardDay = 0;
                    preferences.edit()
                            .putLong("com.waterpipe.plumber.LAST_REWARD_TIME", serverTime)
                            .putInt("com.waterpipe.plumber.DAILY_LAST_REWARD_DAY", date)
                            .putInt("com.waterpipe.plumber.REWARD_DAY", 0) // reset the reward day
                            .apply();
                    grantReward();
                }
            }
        }
    }
}
