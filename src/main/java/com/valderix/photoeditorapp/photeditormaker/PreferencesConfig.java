/*
 * Stores and reads one boolean, the splash status, in a private SharedPreferences file whose name
 * comes from a string resource. The key also comes from a string resource, so the writer and the
 * reader agree only while both resources keep their values.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesConfig {
    private Context context;
    private SharedPreferences sharedPreferences;

    //Constructor
    public PreferencesConfig (Context context){
        this.context = context;
        sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.pref_file), Context.MODE_PRIVATE);

    }

    //Write if first time launch status
    public void writeSplashStatus (boolean status){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(context.getString(R.string.pref_splash_status), status);
        // apply commits to memory at once and writes to disk in the background, so
        // readSplashStatus sees the new value right away.
        editor.apply();
    }

    //Read if first time launch status
    public boolean readSplashStatus (){
        // Returns false until writeSplashStatus has stored a value.
        return sharedPreferences.getBoolean(context.getString(R.string.pref_splash_status), false);
    }
}
