/*
 * Serves as the mode menu: on creation it inflates the menu layout, gives the three mode buttons
 * one asset font and wires their taps. Classic and Kids taps go through StartGame, which opens
 * GameActivity with the mode string in an extra. The Dual tap opens DualGameActivity directly with
 * no extra. The menu does not finish itself, so a game that finishes comes back here.
 */
package com.obnelor.addoneplay2020;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {
    Button buttonClassicMode, buttonKidsMode, buttonDualMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        buttonClassicMode = (Button) findViewById(R.id.buttonClassicMode);
        // Each of the three buttons loads the font from the asset path separately rather than
        // sharing one Typeface object.
        buttonClassicMode.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));
        buttonKidsMode = (Button) findViewById(R.id.buttonKidsMode);
        buttonKidsMode.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));
        buttonDualMode = (Button) findViewById(R.id.buttonDualMode);
        buttonDualMode.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));

        buttonClassicMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode string is passed through unchanged, and MainActivityTest expects
                // exactly "ClassicMode" and "KidsMode" in the extra.
                StartGame("ClassicMode");
            }
        });
        buttonKidsMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartGame("KidsMode");
            }
        });
        buttonDualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, DualGameActivity.class));
            }
        });
    }

    // GameActivity reads the mode from the "GameMode" extra.
    private void StartGame(String gameMode) {
        Intent intent = new Intent(MainActivity.this, GameActivity.class);
        intent.putExtra("GameMode", gameMode);
        startActivity(intent);
    }
}
