/*
 * Runs a number game in which a banner shows a number and the player must tap whichever of two
 * buttons holds that number plus one. A correct tap adds a point and, after a 100 ms timer, draws
 * the next round; a wrong tap or, in classic mode, an expired countdown ends the game after
 * another 100 ms timer and shows the result panel. The shared isLocked flag blocks taps from the
 * moment one is accepted until the follow-up timer fires. Best scores per mode and the sound
 * on/off choice are kept in default SharedPreferences. Kids mode drops the countdown and loops
 * background music that follows the sound toggle and the activity lifecycle.
 */
package com.obnelor.addoneplay2020;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class GameActivity extends Activity {
    TextView ScoreCount;
    Button buttonLeft, buttonRight;
    LinearLayout gameScreen, panelGame;
    ProgressBar progressBarCountdown;

    LinearLayout panelResult;
    RelativeLayout panelAdv;
    ImageView imageViewCloseAdv;
    Button buttonReplay, buttonBacktoMenu, buttonShare;
    TextView textViewBanner, labelResult, labelScore, textViewScore;
    TextView labelBest, textViewBest;
    private AdView mAdView;
    CustomCountdownTimer customCountdownTimer;
    /**
     * gameCounter is the running score, and trueButton holds the view id of the button showing the
     * correct answer, which SetAnswer compares against the tapped view.
     */
    int gameCounter, trueButton, whichflag = 1;
    Context context = this;
    ImageView imageViewMediaGame;
    /**
     * Preference keys and their cached values; the best scores also widen the random number range
     * in NextScreen.
     */
    String BestKidsModeKey = "BestKidsModeKey";
    int BestKidsModeValue = 0;
    String BestClassicModeKey = "BestClassicModeKey";
    int BestClassicModeValue = 0;
    String MediaStatusKey = "MediaStatusKey";
    boolean MediaStatusValue = true;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    StringBuilder shareFolderPath;
    /**
     * Set true on the first load-complete callback, whatever sample finished or its status, so
     * sound effects play only once at least one sample has loaded.
     */
    boolean soundPoolLoaded = false;
    MediaPlayer mPlayer;
    private SoundPool soundPool;
    private int soundPoint;
    private int soundEnd;
    private int soundNew;

    String gameMode;
    /**
     * The banner number from the previous round, used so two rounds in a row don't show the same
     * banner.
     */
    int lastValue = 0;
    /**
     * True from an accepted tap or a countdown finish until the 100 ms follow-up timer fires;
     * SetAnswer ignores taps while it is set.
     */
    boolean isLocked=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // The GameMode extra must be present; "KidsMode" matches ignoring case, and any other
        // value plays as classic mode.
        gameMode=this.getIntent().getExtras().get("GameMode").toString();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        BestKidsModeValue = sharedPreferences.getInt(BestKidsModeKey, 0);
        BestClassicModeValue = sharedPreferences.getInt(BestClassicModeKey, 0);
        imageViewMediaGame = (ImageView) this.findViewById(R.id.imageViewMediaGame);
        shareFolderPath = new StringBuilder();
        // The folder for shared score images is the external storage root plus the app name.
        shareFolderPath.append(Environment.getExternalStorageDirectory().toString()).append(File.separator).append(getString(R.string.app_name));
        imageViewMediaGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Kids mode has music to pause or resume; in classic mode the toggle only
                // affects sound effects and the icon.
                MediaStatusValue = !MediaStatusValue;
                if (!MediaStatusValue) {
                    imageViewMediaGame.setImageResource(R.drawable.mute);
                    if (gameMode.equalsIgnoreCase("KidsMode")) {
                        mPlayer.pause();
                    }
                }
                else {
                    imageViewMediaGame.setImageResource(R.drawable.sound);
                    if (gameMode.equalsIgnoreCase("KidsMode")) {
                        mPlayer.start();
                    }
                }
                editor.putBoolean(MediaStatusKey, MediaStatusValue);
                editor.commit();
            }
        });

        // The player is created in every mode but only started in Kids mode; it is released in
        // onDestroy.
        mPlayer = MediaPlayer.create(this, R.raw.dream_english_lets_count);
        mPlayer.setLooping(true);
        mPlayer.setVolume(100, 100);
        // The saved sound choice defaults to on when nothing has been stored yet.
        MediaStatusValue = sharedPreferences.getBoolean(MediaStatusKey, true);
        if (!MediaStatusValue) {
            imageViewMediaGame.setImageResource(R.drawable.mute);
            if (gameMode.equalsIgnoreCase("KidsMode")) {
                mPlayer.pause();
            }
        }
        else {
            imageViewMediaGame.setImageResource(R.drawable.sound);
            if (gameMode.equalsIgnoreCase("KidsMode")) {
                mPlayer.start();
            }
        }
        gameScreen = (LinearLayout) this.findViewById(R.id.gameScreen);
        panelGame = (LinearLayout) this.findViewById(R.id.panelGame);
        textViewBanner = (TextView) this.findViewById(R.id.textViewBanner);
        textViewBanner.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        buttonLeft = (Button) this.findViewById(R.id.buttonLeft);
        buttonLeft.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        buttonRight = (Button) this.findViewById(R.id.buttonRight);
        buttonRight.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        progressBarCountdown = (ProgressBar) this.findViewById(R.id.progressBarCountdown);
        panelResult = (LinearLayout) this.findViewById(R.id.panelResult);
        labelResult = (TextView) this.findViewById(R.id.labelResult);
        labelResult.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        labelScore = (TextView) this.findViewById(R.id.labelScore);
        labelScore.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        labelBest = (TextView) this.findViewById(R.id.labelBest);
        labelBest.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        textViewScore = (TextView) this.findViewById(R.id.textViewScore);
        textViewScore.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        textViewBest = (TextView) this.findViewById(R.id.textViewBest);
        textViewBest.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        buttonReplay = (Button) this.findViewById(R.id.buttonReplay);
        buttonReplay.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        buttonBacktoMenu = (Button) this.findViewById(R.id.buttonBacktoMenu);
        buttonBacktoMenu.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        buttonShare = (Button) this.findViewById(R.id.buttonShare);
        buttonShare.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));
        ScoreCount = (TextView) this.findViewById(R.id.socre_count);
        ScoreCount.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/relay-black.ttf"));

        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()

                .build();

        mAdView.loadAd(adRequest);


        //Replay Button
        buttonReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replay resets the score, swaps the panels and draws a round; the classic
                // countdown is not started here and only begins when a correct tap runs
                // NextScreenCountdownTimer.
                if (soundPoolLoaded && MediaStatusValue) {
                    soundPool.play(soundNew, 1, 1, 1, 0, 1f);
                }

                NewGame();
                NextScreen();
            }
        });

        buttonBacktoMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundPoolLoaded && MediaStatusValue) {
                    soundPool.play(soundNew, 1, 1, 1, 0, 1f);
                }
                if (gameMode.equalsIgnoreCase("KidsMode")) {
                    // Music is stopped before leaving so it doesn't keep playing behind the menu.
                    mPlayer.stop();

                }
                onBackPressed();
            }
        });
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "For Share Score Long Tap Button", Toast.LENGTH_SHORT).show();
                // The first short tap only registers the context menu; a later long press then
                // opens it through onCreateContextMenu.
                registerForContextMenu(buttonShare);
            }
        });
        buttonLeft.setOnClickListener(new SetAnswer());
        buttonRight.setOnClickListener(new SetAnswer());

        // The countdown length is parsed as milliseconds from a string resource and ticks every 20
        // ms; the first round drawn here runs without it.
        customCountdownTimer = new CustomCountdownTimer();
        NextScreen();

        //create soundpool
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPoolLoaded = true;
            }
        });


        //load the sounds
        soundPoint = soundPool.load(this, R.raw.sfx_point, 1);
        soundEnd = soundPool.load(this, R.raw.sfx_end, 2);
        soundNew = soundPool.load(this, R.raw.sfx_new, 3);

    }

    //Share Buttons
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.score_contextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Image sharing saves the result panel first; a null path ends the action quietly while
        // still reporting the item as handled.
        switch (item.getItemId()) {
            case R.id.menu_shareimage_Intent:
                String filenames = SaveBackground();
                if (filenames == null) return true;
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // The saved file is passed as a file Uri.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filenames)));
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                return true;
            case R.id.menu_sharetext_Intent:
                Intent sharetextIntent = new Intent(Intent.ACTION_SEND);
                sharetextIntent.setType("text/plain");
                // After EndGame, gameCounter holds the final score of the finished game.
                sharetextIntent.putExtra(Intent.EXTRA_SUBJECT, "Can you pass my  " + String.valueOf(gameCounter) + " pts in Next Number?");
                sharetextIntent.putExtra(Intent.EXTRA_TEXT, "\nAndroid: " + "https://play.google.com/store/apps/details?id=" + this.getPackageName());
                startActivity(Intent.createChooser(sharetextIntent, "Share"));
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Renders the result panel, stretches it to the full display size, and writes it as a PNG
     * named next_number_ plus the current millis; returns the plain file path, or null when the
     * file cannot be created.
     */
    public String SaveBackground() {
        // The drawing cache gives a bitmap of the panel's current contents; it is copied before
        // the cache is disabled again.
        panelResult.invalidate();
        panelResult.setDrawingCacheEnabled(true);
        panelResult.buildDrawingCache();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int mTargetHeight = dm.heightPixels;
        final int mTargetWidth = dm.widthPixels;
        // The copy is stretched to the display size without keeping its aspect ratio, so a
        // 1080x1920 display always yields a 1080x1920 image whatever the panel's size.
        Bitmap mTargetBitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(panelResult.getDrawingCache()), mTargetWidth, mTargetHeight, true);
        panelResult.setDrawingCacheEnabled(false);
        File mainfolder = new File(shareFolderPath.toString());
        // The mkdir result is ignored; if the folder is still missing, opening the stream fails
        // and the method returns null.
        mainfolder.mkdir();
        String fileName = "next_number_" + System.currentTimeMillis() + ".png";
        FileOutputStream fileOutStream = null;
        try {
            fileOutStream = new FileOutputStream(new File(mainfolder, fileName));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
        // PNG is lossless, so the quality value of 100 has no effect.
        mTargetBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStream);
        StringBuilder filePath = new StringBuilder();
        filePath.append(shareFolderPath.toString()).append(File.separator).append(fileName);
        // Flush or close errors are only printed, and the path is still returned.
        try {
            fileOutStream.flush();
            fileOutStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath.toString();
    }

    @Override
    protected void onPause() {
        // Kids-mode music pauses while the screen is hidden and starts again in onResume while
        // sound is on.
        if (gameMode.equalsIgnoreCase("KidsMode")){
            mPlayer.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Music resumes only when sound is switched on, mirroring the pause in onPause.
        if (gameMode.equalsIgnoreCase("KidsMode") && MediaStatusValue){
            mPlayer.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mPlayer.release();
        soundPool.release();
        super.onDestroy();
    }

    private void NextScreen() {
        Random rand = new Random();
        // Color index 1 to 20; the text colors below use offsets of 5 and 10 so the three colors
        // differ.
        int color = rand.nextInt(20) + 1;

        if(! gameMode.equalsIgnoreCase("KidsMode")){
            // Classic mode refills the countdown bar and changes the background each round; Kids
            // mode hides the bar instead.
            progressBarCountdown.setProgress(100);
            gameScreen.setBackgroundColor(GetColorRandom(color));
        }else{
            progressBarCountdown.setVisibility(View.GONE);
        }
        // With color 17, the background is background_18 (1 + 17 % 20), the left text background_3
        // (1 + 22 % 20) and the right text background_8 (1 + 27 % 20).
        buttonLeft.setTextColor(GetColorRandom(color+5));
        buttonRight.setTextColor(GetColorRandom(color+10));
        ScoreCount.setText(Integer.toString(gameCounter));
        // The modulo applies to the random value, so the offset is 0 to at most 99; with score 4
        // and best scores 0 and 12 the bound is 42 and the banner lies between 4 and 45.
        int nextAnswer = gameCounter + rand.nextInt(BestKidsModeValue + 30 + BestClassicModeValue) % 100;
        // A repeat of the last banner is shifted by 7, so consecutive banners differ.
        if (nextAnswer == lastValue) nextAnswer += 7;
        lastValue = nextAnswer;
        textViewBanner.setText(Integer.toString(nextAnswer));
        // The correct answer is always the banner plus one.
        nextAnswer += 1;

        // A coin flip decides which button carries the correct answer.
        if (rand.nextBoolean()) {
            trueButton = R.id.buttonLeft;
            buttonLeft.setText(Integer.toString(nextAnswer));
           // The wrong number comes from the same range; if it hits the correct answer it is moved
           // by 10, so the two buttons never show the same number.
           int  wrongNumber = gameCounter + rand.nextInt(BestKidsModeValue+30 + BestClassicModeValue) % 100;
            if (wrongNumber == nextAnswer) wrongNumber += 10;
            buttonRight.setText(Integer.toString(wrongNumber));
        } else {
            trueButton = R.id.buttonRight;
            buttonRight.setText(Integer.toString(nextAnswer));
            int  wrongNumber = gameCounter + rand.nextInt(BestKidsModeValue+30 + BestClassicModeValue) % 100;
            if(wrongNumber== nextAnswer) wrongNumber += 10;
            buttonLeft.setText(Integer.toString(wrongNumber));
        }
    }

    private void EndGame() {
        // Ending the game empties the bar, swaps the game panel for the result panel, and writes a
        // new best for the current mode only when the score is strictly higher.
        progressBarCountdown.setProgress(0);
        panelGame.setVisibility(View.GONE);
        panelResult.setVisibility(View.VISIBLE);
        textViewScore.setText(Integer.toString(gameCounter));
        if (gameMode.equalsIgnoreCase("KidsMode")) {
            if (gameCounter > BestKidsModeValue) {
                BestKidsModeValue = gameCounter;
                editor.putInt(BestKidsModeKey, BestKidsModeValue);
                editor.commit();
                textViewBest.setText(Integer.toString(gameCounter));
            } else {
                textViewBest.setText(Integer.toString(BestKidsModeValue));
            }
        } else {
            if (gameCounter > BestClassicModeValue) {
                BestClassicModeValue = gameCounter;
                editor.putInt(BestClassicModeKey, BestClassicModeValue);
                editor.commit();
                textViewBest.setText(Integer.toString(gameCounter));
            } else {
                textViewBest.setText(Integer.toString(BestClassicModeValue));
            }
        }
    }

    private void NewGame() {
        // Only the score and panels are reset; isLocked and timers are left as they are.
        gameCounter = 0;
        panelGame.setVisibility(View.VISIBLE);
        panelResult.setVisibility(View.GONE);
    }
    //Set Random Background
    private int GetColorRandom(int colorIndex) {
        int Color;
        // Taking the index modulo 20 and adding 1 maps any non-negative index into 1 to 20, so the
        // default branch is reached only for negative input.
        switch (1 + colorIndex % 20) {
            case 1:
                Color = getResources().getColor(R.color.background_1);
                break;
            case 2:
                Color = getResources().getColor(R.color.background_2);
                break;
            case 3:
                Color = getResources().getColor(R.color.background_3);
                break;
            case 4:
                Color = getResources().getColor(R.color.background_4);
                break;
            case 5:
                Color = getResources().getColor(R.color.background_5);
                break;
            case 6:
                Color = getResources().getColor(R.color.background_6);
                break;
            case 7:
                Color = getResources().getColor(R.color.background_7);
                break;
            case 8:
                Color = getResources().getColor(R.color.background_8);
                break;
            case 9:
                Color = getResources().getColor(R.color.background_9);
                break;
            case 10:
                Color = getResources().getColor(R.color.background_10);
                break;
            case 11:
                Color = getResources().getColor(R.color.background_11);
                break;
            case 12:
                Color = getResources().getColor(R.color.background_12);
                break;
            case 13:
                Color = getResources().getColor(R.color.background_13);
                break;
            case 14:
                Color = getResources().getColor(R.color.background_14);
                break;
            case 15:
                Color = getResources().getColor(R.color.background_15);
                break;
            case 16:
                Color = getResources().getColor(R.color.background_16);
                break;
            case 17:
                Color = getResources().getColor(R.color.background_17);
                break;
            case 18:
                Color = getResources().getColor(R.color.background_18);
                break;
            case 19:
                Color = getResources().getColor(R.color.background_19);
                break;
            case 20:
                Color = getResources().getColor(R.color.background_20);
                break;
            default:
                Color = getResources().getColor(R.color.background_1);
                break;
        }
        return Color;
    }


    class CustomCountdownTimer extends CountDownTimer {
        public CustomCountdownTimer() {
            // This constructor is the one the game uses.
            super(Long.parseLong(getString(R.string.classicmodetime)), 20);
        }

        public CustomCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Taps are locked during the 100 ms before the result panel appears.
            isLocked=true;
            EndGameCountdownTimer endGameCountdownTimer = new EndGameCountdownTimer();
            endGameCountdownTimer.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Progress is a percentage of one second, capped at 100, so for a 3000 ms timer the
            // bar stays full until one second remains: 2500 ms left gives 250, capped to 100, and
            // 500 ms left gives 50.
            int progress = (int) (100 * millisUntilFinished / 1000);
            if (progress > 100) progress = 100;
            progressBarCountdown.setProgress(progress);

        }
    }

    class NextScreenCountdownTimer extends CountDownTimer {

        public NextScreenCountdownTimer() {
            // A single 100 ms delay before the next round is drawn.
            super(100, 100);
        }

        public NextScreenCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Taps are unlocked before the new round is drawn; in classic mode the countdown then
            // restarts from its full length.
            isLocked=false;
            NextScreen();
            if (!gameMode.equalsIgnoreCase("KidsMode")) {
                customCountdownTimer.start();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }


    class EndGameCountdownTimer extends CountDownTimer {
        public EndGameCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public EndGameCountdownTimer() {
            // A single 100 ms delay before the result panel is shown.
            super(100, 100);
        }

        @Override
        public void onFinish() {
            // The lock is released, but the hidden game panel keeps the answer buttons out of
            // reach until Replay.
            isLocked=false;
            EndGame();

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    public class SetAnswer implements View.OnClickListener {
        public void onClick(View view) {
            // Only the first tap of a round is handled; taps during the follow-up delay are
            // dropped.
            if(!isLocked) {
                isLocked=true;
                // The countdown is cancelled so its onFinish cannot start a second end-of-game
                // timer after this tap.
                customCountdownTimer.cancel();
                // Any tap on the view that isn't trueButton counts as wrong and ends the game.
                if (view.getId() != trueButton) {
                    if (soundPoolLoaded && MediaStatusValue) {
                        soundPool.play(soundEnd, 1, 1, 1, 0, 1f);
                    }
                    EndGameCountdownTimer endGameCountdownTimer=new EndGameCountdownTimer();
                    endGameCountdownTimer.start();

                } else {
                    if (soundPoolLoaded && MediaStatusValue) {
                        soundPool.play(soundPoint, 1, 1, 1, 0, 1f);
                    }
                    // A correct tap adds one point before the next round is scheduled, so
                    // NextScreen builds that round from the new score.
                    gameCounter += 1;
                    NextScreenCountdownTimer nextScreenCountdownTimer = new NextScreenCountdownTimer();
                    nextScreenCountdownTimer.start();

                }
            }
        }
        }

}
