/*
 * Runs a two-player tap race on one screen: both players see the same number and must tap the
 * button showing that number plus one while a shared countdown runs. SetAnswer receives every tap
 * and acts on STATE. In "PAUSED", a left button starts a game through NewGame and NextScreen and a
 * right button leaves. In "PLAYING", a right answer scores and redraws through NextScreen, and a
 * wrong one ends the game at once as a loss for the tapper. When CustomCountdownTimer runs out,
 * EndGameCountdownTimer and then EndGame() decide by score. The click handler, the timers and the
 * pause/resume hooks share isLocked, STATE and timeRemaining.
 */
package com.obnelor.addoneplay2020;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

public class DualGameActivity extends Activity {

    LinearLayout gameScreenDual;
    ProgressBar progressBarCountdownDual;
    TextView textViewBannerPlayer1;
    TextView textViewBannerPlayer2;
    TextView textViewRecordPlayer1;
    TextView textViewRecordPlayer2;
    Button buttonLeftPlayer1;
    Button buttonLeftPlayer2;
    Button buttonRightPlayer1;
    Button buttonRightPlayer2;
    SharedPreferences sharedPreferences;
    // SharedPreferences stuff
    String MediaStatusKey = "MediaStatusKey";
    /**
     * Whether sounds play. onCreate reads it from the default shared preferences under
     * MediaStatusKey, with true as the default, and it is checked before every soundPool.play
     * call.
     */
    boolean MediaStatusValue = true;
    CustomCountdownTimer customCountdownTimer;
    /**
     * Milliseconds left in the current countdown, copied from each onTick. It is set to 0 when a
     * game ends so that onResume does not restart a timer.
     */
    long timeRemaining;
    /**
     * Raised by the first load-complete callback, for whichever of the three samples finishes
     * first.
     */
    boolean soundPoolLoaded = false;
    private SoundPool soundPool;
    private int soundPoint;
    private int soundEnd;
    private int soundNew;
    /**
     * Count of screens drawn in this game. NextScreen uses it as the low end of its random
     * numbers, so the numbers drift up by one per screen.
     */
    int gameCounter;
    /**
     * Holds either "PAUSED" (menu mode, where the buttons read FIGHT and MENU) or "PLAYING".
     * SetAnswer compares it ignoring case.
     */
    String STATE = "PAUSED";
    /**
     * Previous banner number. It carries over between games because NewGame does not reset it.
     */
    int lastValue = 0;
    /**
     * View id of each player's correct button. Both always point to the same side, left or right.
     */
    int trueButtonPlayer1;
    int trueButtonPlayer2;
    /**
     * Points for this game. NewGame resets them and EndGame() compares them.
     */
    int markPlayer1;
    int markPlayer2;
    /**
     * While true, SetAnswer ignores answers and menu taps. It is set during the end-of-game
     * timers.
     */
    boolean isLocked = false;

    /**
     * Decides the game by score once time is out, and equal scores (including 0 to 0) show DRAW on
     * both sides. The buttons then become FIGHT and MENU, and taps stay locked until
     * NextGameCountdownTimer finishes two seconds later.
     */
    private void EndGame() {
        if (markPlayer1 > markPlayer2) {
            textViewBannerPlayer1.setText("WIN");
            textViewBannerPlayer2.setText("LOST");
        } else if (markPlayer1 < markPlayer2) {
            textViewBannerPlayer1.setText("LOST");
            textViewBannerPlayer2.setText("WIN");
        } else {
            textViewBannerPlayer1.setText("DRAW");
            textViewBannerPlayer2.setText("DRAW");
        }
        buttonLeftPlayer1.setText("FIGHT");
        buttonLeftPlayer1.setTextSize(40);
        buttonLeftPlayer2.setText("FIGHT");
        buttonLeftPlayer2.setTextSize(40);
        buttonRightPlayer1.setText("MENU");
        buttonRightPlayer1.setTextSize(40);
        buttonRightPlayer2.setText("MENU");
        buttonRightPlayer2.setTextSize(40);
        isLocked = true;
        new NextGameCountdownTimer().start();
    }

    /**
     * Ends the game after a wrong tap, where playerNumber is the player who missed: EndGame(1)
     * shows LOST for player 1 and WIN for player 2. Unlike EndGame(), it leaves isLocked as it is,
     * so FIGHT and MENU respond at once.
     */
    private void EndGame(int playerNumber) {
        if (playerNumber == 2) {
            textViewBannerPlayer1.setText("WIN");
            textViewBannerPlayer2.setText("LOST");
        } else {
            textViewBannerPlayer1.setText("LOST");
            textViewBannerPlayer2.setText("WIN");
        }
        buttonLeftPlayer1.setText("FIGHT");
        buttonLeftPlayer1.setTextSize(40);
        buttonLeftPlayer2.setText("FIGHT");
        buttonLeftPlayer2.setTextSize(40);
        buttonRightPlayer1.setText("MENU");
        buttonRightPlayer1.setTextSize(40);
        buttonRightPlayer2.setText("MENU");
        buttonRightPlayer2.setTextSize(40);
    }

    /**
     * Maps any non-negative colorIndex onto background_1..background_20 by colorIndex % 20 + 1, so
     * 20 and 40 both give background_1 and 22 gives background_3. Only a negative colorIndex
     * reaches the default case.
     */
    private int GetColorRandom(int colorIndex) {
        int color;
        switch (colorIndex % 20 + 1) {
            case 1:
                color = getResources().getColor(R.color.background_1);
                break;
            case 2:
                color = getResources().getColor(R.color.background_2);
                break;
            case 3:
                color = getResources().getColor(R.color.background_3);
                break;
            case 4:
                color = getResources().getColor(R.color.background_4);
                break;
            case 5:
                color = getResources().getColor(R.color.background_5);
                break;
            case 6:
                color = getResources().getColor(R.color.background_6);
                break;
            case 7:
                color = getResources().getColor(R.color.background_7);
                break;
            case 8:
                color = getResources().getColor(R.color.background_8);
                break;
            case 9:
                color = getResources().getColor(R.color.background_9);
                break;
            case 10:
                color = getResources().getColor(R.color.background_10);
                break;
            case 11:
                color = getResources().getColor(R.color.background_11);
                break;
            case 12:
                color = getResources().getColor(R.color.background_12);
                break;
            case 13:
                color = getResources().getColor(R.color.background_13);
                break;
            case 14:
                color = getResources().getColor(R.color.background_14);
                break;
            case 15:
                color = getResources().getColor(R.color.background_15);
                break;
            case 16:
                color = getResources().getColor(R.color.background_16);
                break;
            case 17:
                color = getResources().getColor(R.color.background_17);
                break;
            case 18:
                color = getResources().getColor(R.color.background_18);
                break;
            case 19:
                color = getResources().getColor(R.color.background_19);
                break;
            case 20:
                color = getResources().getColor(R.color.background_20);
                break;
            default:
                color = getResources().getColor(R.color.background_1);
                break;
        }
        return color;
    }

    /**
     * Resets the scores, screen count and score labels for a fresh game. The text size of 60 is
     * for the number labels NextScreen writes, larger than the 40 used for FIGHT and MENU.
     */
    private void NewGame() {
        textViewRecordPlayer1.setText("0 vs 0");
        textViewRecordPlayer2.setText("0 vs 0");
        buttonLeftPlayer1.setTextSize(60);
        buttonLeftPlayer2.setTextSize(60);
        buttonRightPlayer1.setTextSize(60);
        buttonRightPlayer2.setTextSize(60);
        gameCounter = 0;
        markPlayer1 = 0;
        markPlayer2 = 0;

    }

    /**
     * Draws one question, identical for both players: random background and text colours, a banner
     * number, the answer (banner plus one) on a randomly chosen side and a distractor on the
     * other.
     */
    private void NextScreen() {
        Random rand = new Random();
        // color is in 1..20, and the offsets 5 and 10 make GetColorRandom pick three different
        // colours. For example, color 17 gives background_18, 22 gives background_3 and 27 gives
        // background_8.
        int color = rand.nextInt(20) + 1;
        int newColor = GetColorRandom(color);
        gameScreenDual.setBackgroundColor(newColor);
        newColor = GetColorRandom(color + 5);
        buttonLeftPlayer1.setTextColor(newColor);
        buttonLeftPlayer2.setTextColor(newColor);
        newColor = GetColorRandom(color + 10);
        buttonRightPlayer1.setTextColor(newColor);
        buttonRightPlayer2.setTextColor(newColor);

        // The banner falls in gameCounter..gameCounter+69. Adding 7 on a repeat means two screens
        // in a row never show the same number.
        int temp = gameCounter + rand.nextInt(70);
        if (temp == lastValue)
            temp += 7;
        lastValue = temp;
        // Incremented before the distractor is drawn, so the distractor range starts one higher
        // than the banner range.
        gameCounter++;
        textViewBannerPlayer1.setText(Integer.toString(temp));
        textViewBannerPlayer2.setText(Integer.toString(temp));
        // Example: gameCounter 0 and a draw of 5 give banner 5 and answer 6. The distractor is 1
        // plus a draw below 70, and a draw of 5 would give 6, which is bumped to 16.
        temp++;
        int answer = temp;
        // A coin flip puts the answer on the left or right for both players at once, and the other
        // side gets a distractor that never equals the answer.
        if (rand.nextBoolean()) {
            trueButtonPlayer1 = R.id.buttonLeftPlayer1;
            trueButtonPlayer2 = R.id.buttonLeftPlayer2;
            buttonLeftPlayer1.setText(Integer.toString(temp));
            buttonLeftPlayer2.setText(Integer.toString(temp));
            temp = gameCounter + rand.nextInt(70);
            if (temp == answer)
                temp += 10;
            buttonRightPlayer1.setText(Integer.toString(temp));
            buttonRightPlayer2.setText(Integer.toString(temp));
        } else {
            trueButtonPlayer1 = R.id.buttonRightPlayer1;
            trueButtonPlayer2 = R.id.buttonRightPlayer2;
            buttonRightPlayer1.setText(Integer.toString(temp));
            buttonRightPlayer2.setText(Integer.toString(temp));
            temp = gameCounter + rand.nextInt(70);
            if (temp == answer)
                temp += 10;
            buttonLeftPlayer1.setText(Integer.toString(temp));
            buttonLeftPlayer2.setText(Integer.toString(temp));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_game);

        gameScreenDual = (LinearLayout) findViewById(R.id.gameScreenDual);
        progressBarCountdownDual = (ProgressBar) findViewById(R.id.progressBarCountdownDual);

        // Each view gets the same asset font, loaded again for each call.
        textViewBannerPlayer1 = (TextView) findViewById(R.id.textViewBannerPlayer1);
        textViewBannerPlayer1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));
        textViewBannerPlayer2 = (TextView) findViewById(R.id.textViewBannerPlayer2);
        textViewBannerPlayer2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));
        textViewRecordPlayer1 = (TextView) findViewById(R.id.textViewRecordPlayer1);
        textViewRecordPlayer1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));
        textViewRecordPlayer2 = (TextView) findViewById(R.id.textViewRecordPlayer2);
        textViewRecordPlayer2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));
        buttonLeftPlayer1 = (Button) findViewById(R.id.buttonLeftPlayer1);
        buttonLeftPlayer1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));
        buttonRightPlayer1 = (Button) findViewById(R.id.buttonRightPlayer1);
        buttonRightPlayer1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));
        buttonLeftPlayer2 = (Button) findViewById(R.id.buttonLeftPlayer2);
        buttonLeftPlayer2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));
        buttonRightPlayer2 = (Button) findViewById(R.id.buttonRightPlayer2);
        buttonRightPlayer2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/relay-black.ttf"));

        // All four buttons use the same handler class, which tells them apart by view id.
        buttonLeftPlayer1.setOnClickListener(new SetAnswer());
        buttonRightPlayer1.setOnClickListener(new SetAnswer());
        buttonLeftPlayer2.setOnClickListener(new SetAnswer());
        buttonRightPlayer2.setOnClickListener(new SetAnswer());

        // Created here but not started. FIGHT replaces it with a fresh timer, and onPause cancels
        // whichever instance is current.
        customCountdownTimer = new CustomCountdownTimer();

        // The screen starts in menu mode because STATE begins as "PAUSED", so the left buttons
        // read FIGHT and the right ones MENU.
        textViewBannerPlayer1.setText("+1");
        textViewBannerPlayer2.setText("+1");
        textViewRecordPlayer1.setText("0 vs 0");
        textViewRecordPlayer2.setText("0 vs 0");
        buttonLeftPlayer1.setText("FIGHT");
        buttonLeftPlayer1.setTextSize(40);
        buttonLeftPlayer2.setText("FIGHT");
        buttonLeftPlayer2.setTextSize(40);
        buttonRightPlayer1.setText("MENU");
        buttonRightPlayer1.setTextSize(40);
        buttonRightPlayer2.setText("MENU");
        buttonRightPlayer2.setTextSize(40);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
//sound
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPoolLoaded = true;
            }
        });
        // The returned sample ids are what play() takes later, and the last argument is the load
        // priority.
        soundPoint = soundPool.load(this, R.raw.sfx_point, 1);
        soundEnd = soundPool.load(this, R.raw.sfx_end, 2);
        soundNew = soundPool.load(this, R.raw.sfx_new, 3);
//mediastatus
        MediaStatusValue = sharedPreferences.getBoolean(MediaStatusKey, true);
    }

    @Override
    protected void onPause() {
        // Stops the countdown, while timeRemaining keeps its last tick value for onResume.
        customCountdownTimer.cancel();
        if (timeRemaining > 500) {
            customCountdownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The timer is rebuilt only if more than 500 ms remain, so nothing starts on first launch
        // or after a game has ended (0). Below 30 s, 300 ms are added: pausing at 12000 ms resumes
        // with 12300. The rebuilt timer ticks every 300 ms instead of 20.
        if (timeRemaining > 500) {
            if (timeRemaining < 30000) {
                customCountdownTimer = new CustomCountdownTimer(300 + timeRemaining, 300);
            } else {
                customCountdownTimer = new CustomCountdownTimer(timeRemaining, 300);
            }
            customCountdownTimer.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }

    class NextScreenCountdownTimer extends CountDownTimer {
        public NextScreenCountdownTimer() {
            super(100, 100);
        }

        public NextScreenCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Unlocks and draws the next question 100 ms after being started.
            isLocked = false;
            NextScreen();
        }
    }

    class NextGameCountdownTimer extends CountDownTimer {
        public NextGameCountdownTimer() {
            super(2000, 1000);
        }

        public NextGameCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Ends the two-second lock that EndGame() set, so FIGHT and MENU work again.
            isLocked = false;
        }
    }

    class EndGameCountdownTimer extends CountDownTimer {
        public EndGameCountdownTimer() {
            super(100, 100);
        }

        public EndGameCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Runs 100 ms after time is out. It returns to menu state and decides the game by
            // score, and EndGame() then locks taps again.
            isLocked = false;
            STATE = "PAUSED";
            EndGame();
        }
    }

    class CustomCountdownTimer extends CountDownTimer {
        public CustomCountdownTimer() {
            // Game length comes from the twoplayertime string resource, parsed as milliseconds,
            // with a tick every 20 ms. A value that is not a number throws NumberFormatException
            // here.
            super(Long.parseLong(getString(R.string.twoplayertime)), 20);
        }

        public CustomCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timeRemaining = millisUntilFinished;
            // The bar only shows the last 10 s: 4300 ms gives 43, while 25000 ms gives 250, which
            // is capped at 100.
            int progress = (int) ((100 * millisUntilFinished) / 10000); //Translate to percentage
            if (progress > 100) {
                progress = 100;
            }
            progressBarCountdownDual.setProgress(progress);
        }

        @Override
        public void onFinish() {
            timeRemaining = 0;
            // Locks taps so no answer lands between the time-out and the score result.
            isLocked = true;
            new EndGameCountdownTimer().start();
        }
    }


    public class SetAnswer implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int butClicked = v.getId();
            if (STATE.equalsIgnoreCase("PLAYING")) {
                if (!isLocked) {
                    // Taps on player 1's buttons are checked against trueButtonPlayer1. Any other
                    // button is treated as player 2's.
                    if ((butClicked == R.id.buttonLeftPlayer1) || (butClicked == R.id.buttonRightPlayer1)) {
                        if (trueButtonPlayer1 == butClicked) {
                            if (soundPoolLoaded && MediaStatusValue){
                            soundPool.play(soundPoint, 1, 1, 1, 0, 1f);}
                            markPlayer1++;
                            NextScreen();
                        } else {
                            if (soundPoolLoaded && MediaStatusValue){
                            soundPool.play(soundEnd, 1, 1, 1, 0, 1f);}
                            // Zeroing timeRemaining keeps onResume from restarting the cancelled
                            // countdown.
                            timeRemaining = 0;
                            STATE = "PAUSED";
                            customCountdownTimer.cancel();
                            EndGame(1);
                        }
                    } else if (trueButtonPlayer2 == butClicked) {
                        if (soundPoolLoaded && MediaStatusValue){
                            soundPool.play(soundPoint, 1, 1, 1, 0, 1f);}
                            markPlayer2++;
                            NextScreen();

                    } else {if (soundPoolLoaded && MediaStatusValue){
                        soundPool.play(soundEnd, 1, 1, 1, 0, 1f);}
                        timeRemaining = 0;
                        customCountdownTimer.cancel();
                        STATE = "PAUSED";
                        EndGame(2);
                    }
                }
                // Runs on every tap while playing, even while locked. Each player sees their own
                // score first, so a 3 to 1 game shows "3 vs 1" to player 1 and "1 vs 3" to player
                // 2.
                textViewRecordPlayer1.setText(Integer.toString(markPlayer1) + " vs " + Integer.toString(markPlayer2));
                textViewRecordPlayer2.setText(Integer.toString(markPlayer2) + " vs " + Integer.toString(markPlayer1));

            } else {
                // In menu mode, taps during the end-of-game lock are ignored, sound included.
                if (!isLocked) {
                    if (soundPoolLoaded && MediaStatusValue){
                    soundPool.play(soundNew, 1, 1, 1, 0, 1f);}

                    // Either player's left button (FIGHT) starts a game, and either right button
                    // (MENU) leaves through onBackPressed.
                    if (butClicked == R.id.buttonLeftPlayer1 || butClicked == R.id.buttonLeftPlayer2) {
                        // STATE is set before the timer starts. Each round gets a full-length
                        // timer, not one rebuilt from leftover time on resume. NewGame resets
                        // scores and sizes before NextScreen fills the buttons, so the first round
                        // starts from zero.
                        STATE = "PLAYING";
                        customCountdownTimer = new CustomCountdownTimer();
                        customCountdownTimer.start();
                        NewGame();
                        NextScreen();

                    } else {
                        onBackPressed();
                    }
                }
            }
        }
    }
}
