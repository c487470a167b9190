/*
 * Drives DualGameActivity under Robolectric, where main-looper time moves only when idle()
 * advances it. Each test starts from a freshly set-up activity and calls fight() to start a round.
 * It then checks both players' banners, answer buttons and records. The answer() helper finds
 * which of a player's two buttons holds the banner plus one, so tests can tap right or wrong
 * without knowing the layout. Together the tests pin down a 10 s round, a 2 s input lock after a
 * round, and pause keeping the time left.
 */
package com.obnelor.addoneplay2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DualGameActivityTest {
    private ActivityController<DualGameActivity> controller;
    private DualGameActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(DualGameActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs every main-looper task due within the given span, so countdowns and delayed posts fire
     * as if that much time had passed.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String banner(int player) {
        return (player == 1 ? activity.textViewBannerPlayer1 : activity.textViewBannerPlayer2).getText().toString();
    }

    /** The player's button that shows the banner plus one, or with right false the other one. */
    private Button answer(int player, boolean right) {
        Button left = player == 1 ? activity.buttonLeftPlayer1 : activity.buttonLeftPlayer2;
        Button other = player == 1 ? activity.buttonRightPlayer1 : activity.buttonRightPlayer2;
        // For example, banner 7 makes "8" the right answer, so a left button reading 8 is returned
        // for right true and the other button for right false.
        boolean leftIsRight = left.getText().toString().equals(Integer.toString(Integer.parseInt(banner(player)) + 1));
        return leftIsRight == right ? left : other;
    }

    /**
     * Player 1's left button starts a round when none is running; before the first round player
     * 2's left button is also labelled FIGHT.
     */
    private void fight() {
        activity.buttonLeftPlayer1.performClick();
    }

    @Test
    public void fightDealsTheSameNumbersAndARightTapScoresAndDealsTheNext() {
        // Reaches the activity's private soundPool by reflection; marking sfx_point loaded fires
        // the pool's load-complete callback before any play is checked.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
        sounds.notifyResourceLoaded(R.raw.sfx_point, true);
        assertEquals("FIGHT", activity.buttonLeftPlayer2.getText().toString());
        fight();
        assertTrue(sounds.wasResourcePlayed(R.raw.sfx_new));
        String first = banner(1);
        // Both players are dealt the same number, and their right answers match too.
        assertEquals(first, banner(2));
        int banner = Integer.parseInt(first);
        assertEquals(Integer.toString(banner + 1), answer(1, true).getText().toString());
        assertEquals(answer(1, true).getText(), answer(2, true).getText());
        assertFalse(answer(1, false).getText().toString().equals(Integer.toString(banner + 1)));

        answer(1, true).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.sfx_point));
        // Each record lists that player's own score first, so one point for player 1 reads 1 vs 0
        // for them and 0 vs 1 for player 2.
        assertEquals("1 vs 0", activity.textViewRecordPlayer1.getText().toString());
        assertEquals("0 vs 1", activity.textViewRecordPlayer2.getText().toString());
        assertFalse(first.equals(banner(1)));
        answer(2, true).performClick();
        assertEquals("1 vs 1", activity.textViewRecordPlayer1.getText().toString());
    }

    @Test
    public void aWrongTapMakesTheOtherPlayerWinAtOnce() {
        fight();
        answer(1, false).performClick();
        assertEquals("LOST", banner(1));
        assertEquals("WIN", banner(2));
        assertEquals("MENU", activity.buttonRightPlayer2.getText().toString());
        // Waiting past the whole round shows the wrong-tap result is final: the round's time-up
        // does not overwrite it.
        idle(11000);
        assertEquals("LOST", banner(1));

        fight();
        answer(2, false).performClick();
        assertEquals("WIN", banner(1));
        assertEquals("LOST", banner(2));
    }

    @Test
    public void timeUpComparesTheScoresThenLocksInputForTwoSeconds() {
        fight();
        answer(2, true).performClick();
        // 10.1 s covers the full round; player 2 leads 1 to 0, so time-up gives player 2 the win.
        idle(10100);
        assertEquals("LOST", banner(1));
        assertEquals("WIN", banner(2));

        // Still inside the 2 s lock after the round, so this tap is ignored and the banner keeps
        // LOST.
        fight();
        assertEquals("LOST", banner(1));
        idle(2000);
        fight();
        // A new round resets both records, and with no taps the time-up compares 0 with 0.
        assertEquals("0 vs 0", activity.textViewRecordPlayer1.getText().toString());
        idle(10100);
        assertEquals("DRAW", banner(1));
        assertEquals("DRAW", banner(2));
    }

    @Test
    public void pauseAndResumeKeepTheRemainingTime() {
        fight();
        idle(4000);
        // 4 s into the 10 s round the bar reads about 60, so it drops 10 points per second.
        assertEquals(60, activity.progressBarCountdownDual.getProgress(), 1);
        controller.pause();
        // The 20 s spent paused must not count: 6 s remain after resume, so 5 s later there is no
        // result yet, and 1.5 s more ends the round as DRAW.
        idle(20000);
        controller.resume();
        assertFalse(banner(1).equals("DRAW"));
        idle(5000);
        assertFalse(banner(1).equals("DRAW"));
        idle(1500);
        assertEquals("DRAW", banner(1));

        // After the lock, the next round must again last longer than 7 s rather than inherit the
        // time left before the pause.
        idle(2000);
        fight();
        idle(7000);
        assertFalse(banner(1).equals("DRAW"));
    }

    @Test
    public void menuLeavesTheScreen() {
        // Before any round, player 2's right button already leaves the screen.
        activity.buttonRightPlayer2.performClick();
        assertTrue(activity.isFinishing());
    }
}
