/*
 * Shows the home screen, where the title text is given a custom font and an animation and three
 * cards are wired to navigation. The camera card opens MainActivity and the albums card opens
 * MyImagesActivity. The frames card only shows a short toast. All views are looked up once in
 * onCreate after setContentView, which must run first so that findViewById can find them in the
 * inflated layout.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

public class HomeActivity extends Activity {

    CardView camera;
    TextView AppName;
    CardView my_albums;
    CardView frames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        AppName = (TextView) findViewById(R.id.app_name);
        // The font is read from the app's assets on every onCreate, and a missing or unreadable
        // file makes createFromAsset throw, which stops the activity from starting.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/cacchampagne.ttf");
        AppName.setTypeface(typeface);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_animation);
        AppName.startAnimation(animation);
        // This replaces any text the layout gave the title; the animation started above keeps
        // running on the new text.
        AppName.setText("Photo Editor Maker");

        camera = (CardView) findViewById(R.id.Choose_Camera);
        my_albums = (CardView) findViewById(R.id.Choose_Albums);
        frames = (CardView) findViewById(R.id.Choose_Frames);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The application context is used as the launch context, so the started activity
                // is not tied to this activity's instance.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        my_albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MyImagesActivity.class);
                startActivity(intent);
            }
        });

        frames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "We will update soon", Toast.LENGTH_SHORT).show();

            }
        });


    }


}
