/*
 * Keeps the player's point total, the state of 560 numbered levels and the state of 8 daily levels
 * in one lazily created singleton backed by SharedPreferences. The two state arrays are stored as
 * Gson JSON strings and the points as an int. All three are read once in the constructor and then
 * served from memory. Every public mutator updates the in-memory value first and then writes it
 * back with apply(). setLevelPoints relies on the declared order of LevelState to decide whether a
 * new score replaces the stored one.
 */
package com.sytazo.plumberconnect;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class ProgressManager {
    /**
     * Holds the single shared instance, created on the first getInstance call.
     */
    private static ProgressManager instance;
    private SharedPreferences prefs;
    private Gson gson;
    private int points;
    private LevelState[] levelStates, dailyLevelStates;

    public static ProgressManager getInstance(Context context){
        // Only the first call's context is used. Later calls ignore their argument and return the
        // same object.
        if(instance == null) instance = new ProgressManager(context);
        return instance;
    }

    private ProgressManager(Context context){
        points = 0;
        gson = new Gson();
        prefs = context.getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE);
        points = prefs.getInt("com.waterpipe.plumber.POINTS_PREF", 0);
        // Both arrays are loaded in the constructor, so every getter and setter can index them
        // directly.
        levelStates = loadLevelStates();
        dailyLevelStates = loadDailyLevelStates();
    }

    /**
     * These return the live arrays rather than copies. Writes through them are not persisted until
     * some other method saves.
     */
    public LevelState[] getLevelStates() { return levelStates; }
    public LevelState[] getDailyLevelStates() { return dailyLevelStates; }

    private LevelState[] loadLevelStates(){
        String jsonString;
        // The level count of 560 is fixed here and is also the threshold in getLevelState.
        LevelState[] myLevelStates = new LevelState[560];
        if(prefs.contains("com.waterpipe.plumber.LEVELS_STATES_PREF")) {
            jsonString = prefs.getString("com.waterpipe.plumber.LEVELS_STATES_PREF", "");
            // A stored array longer than 560 is kept at its stored length; only a shorter one is
            // extended below.
            myLevelStates = gson.fromJson(jsonString, LevelState[].class);

            // If fewer states are stored, extend array
            if(myLevelStates.length < 560){
                System.out.println("states.length() = " + myLevelStates.length);
                // The slot right after the last stored entry becomes UNLOCKED if that entry has
                // points, and LOCKED if it was LOCKED or UNLOCKED; every later slot is LOCKED. For
                // example, 500 stored entries ending in POINTS2 give index 500 UNLOCKED and 501 to
                // 559 LOCKED.
                LevelState[] newStates = new LevelState[560];

                for(int i = 0; i < 560; i++){
                    if(i < myLevelStates.length) {
                        newStates[i] = myLevelStates[i]; // copy old states
                    } else if(i == myLevelStates.length){
                        switch (myLevelStates[i-1]){
                            case UNLOCKED:
                            case LOCKED:
                                newStates[i] = LevelState.LOCKED;
                                break;
                            case POINTS1:
                            case POINTS2:
                            case POINTS3:
                                newStates[i] = LevelState.UNLOCKED;
                                break;
                        }
                    } else {
                        newStates[i] = LevelState.LOCKED;
                    }
                }
                saveLevelStates(newStates);
                return newStates;
            }

        } else {
            // On a fresh install only level 0 is playable; every other level starts LOCKED.
            for(int i = 1; i < myLevelStates.length; i++){
                myLevelStates[i] = LevelState.LOCKED;
            }
            myLevelStates[0] = LevelState.UNLOCKED;
        }
        // Saves even when nothing changed, so the stored JSON always reflects the array just
        // returned.
        saveLevelStates(myLevelStates);
        return myLevelStates;
    }

    /**
     * Stars (1 to 3) become 10, 20 or 30 points, and any other value maps to POINTS3. The old
     * score is subtracted only when the new score is at least as high, and the new one is added
     * only if its state ranks no lower. For example, POINTS2 followed by 3 stars gives -20 + 30, a
     * net gain of 10. POINTS3 followed by 1 star changes nothing. Repeating the same score nets
     * zero.
     */
    public void setLevelPoints(int level, int points){
        points *= 10;
        // take back the level's previous points when the new score is not lower
        LevelState state = levelStates[level];
        if(state != LevelState.UNLOCKED) {
            switch (state) {
                case POINTS1:
                    if(points >= 10)
                        this.points -= 10;
                    break;
                case POINTS2:
                    if(points >= 20)
                        this.points -= 20;
                    break;
                case POINTS3:
                    if(points >= 30)
                        this.points -= 30;
                    break;
            }
        }
        LevelState stateToSet;
        if(points == 10)
            stateToSet = LevelState.POINTS1;
        else if (points == 20)
            stateToSet = LevelState.POINTS2;
        else stateToSet = LevelState.POINTS3;


        // UNLOCKED has the highest ordinal of the four, so it needs its own test for a first
        // completion to be recorded. LOCKED has ordinal 0 and passes the comparison for any score.
        if (state.ordinal() <= stateToSet.ordinal() || state == LevelState.UNLOCKED) {
            levelStates[level] = stateToSet;
            this.points += points;
        }
        savePoints();
        saveLevelStates(levelStates);
    }

    /**
     * Overwrites the state without checking it and leaves the points total unchanged.
     */
    public void setLevelState(int level, LevelState state){
        levelStates[level] = state;
        saveLevelStates(levelStates);
    }

    public int getPoints(){
        return points;
    }

    public LevelState getLevelState(int level){
        System.out.println("STATES__ levelNumber = "+level);
        // Any index of 560 or above returns the ALL_LEVELS_COMPLETED sentinel instead of reading
        // the array. A negative index still throws.
        if(level >= 560) return LevelState.ALL_LEVELS_COMPLETED;
        return levelStates[level];
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * reads made right after a save already see the new value.
     */
    private void saveLevelStates(LevelState[] myLevelStates){
        String jsonString = gson.toJson(myLevelStates, LevelState[].class);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.waterpipe.plumber.LEVELS_STATES_PREF", jsonString);
        editor.apply();
    }

    private void savePoints(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("com.waterpipe.plumber.POINTS_PREF", points);
        editor.apply();
    }

    /**
     * Adds 30 points on every call, whatever state the daily entry held before.
     */
    public void completeDailyLevel(int number){
        points += 30;
        dailyLevelStates[number] = LevelState.POINTS3;
        savePoints();
        saveDailyLevelStates(dailyLevelStates);
    }

    private LevelState[] loadDailyLevelStates(){
        String jsonString;
        // Unlike the main levels, the stored daily array is used at whatever length it has, and
        // defaults are not saved until a daily level is completed.
        LevelState[] dailyLevels = new LevelState[8];
        if(prefs.contains("com.waterpipe.plumber.DAILY_LEVELS_STATES_PREF")) {
            jsonString = prefs.getString("com.waterpipe.plumber.DAILY_LEVELS_STATES_PREF", "");
            dailyLevels = gson.fromJson(jsonString, LevelState[].class);
        } else {
            for(int i = 0; i < dailyLevels.length; i++)
                dailyLevels[i] = LevelState.UNLOCKED;
        }
        return dailyLevels;
    }

    public LevelState getDailyLevelState(int number){
        return dailyLevelStates[number];
    }

    private void saveDailyLevelStates(LevelState[] myDailyLevelStates){
        String jsonString = gson.toJson(myDailyLevelStates, LevelState[].class);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("com.waterpipe.plumber.DAILY_LEVELS_STATES_PREF", jsonString);
        editor.apply();
    }

    /**
     * The declaration order is significant: setLevelPoints compares ordinals, so LOCKED < POINTS1
     * < POINTS2 < POINTS3 < UNLOCKED. Gson stores each constant by name, so renaming one makes
     * previously saved entries unreadable.
     */
    public enum LevelState{
        LOCKED,
        POINTS1,
        POINTS2,
        POINTS3,
        UNLOCKED,
        ALL_LEVELS_COMPLETED
    }
}
