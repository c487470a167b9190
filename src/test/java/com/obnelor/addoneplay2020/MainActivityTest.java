/*
 * Walks the app from the launcher: it resolves the package's launch intent, builds MainActivity
 * from it and taps each mode button in turn. Each started intent is taken from the menu's shadow
 * and used to build the next activity. That way the targets and extras the menu sends are exactly
 * what the games receive. A Classic game is played to its result and left, checking that only the
 * game finishes while the menu stays.
 */
package com.obnelor.addoneplay2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theLauncherOpensEachModeAndAGameGoesBackToIt() {
        // Kids mode starts its music on launch, so this media info must be registered before that
        // activity is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obnelor.addoneplay2020/" + R.raw.dream_english_lets_count), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obnelor.addoneplay2020");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        menu.buttonClassicMode.performClick();
        Intent classic = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), classic.getComponent().getClassName());
        assertEquals("ClassicMode", classic.getStringExtra("GameMode"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, classic).setup().get();
        game.findViewById(game.trueButton).performClick();
        // 1.3 s runs out the Classic bar after the right tap, so the result panel shows a score of
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("1", game.textViewScore.getText().toString());
        game.buttonBacktoMenu.performClick();
        assertTrue(game.isFinishing());
        assertFalse(menu.isFinishing());

        menu.buttonKidsMode.performClick();
        Intent kids = shadowOf(menu).getNextStartedActivity();
        assertEquals("KidsMode", kids.getStringExtra("GameMode"));
        game = Robolectric.buildActivity(GameActivity.class, kids).setup().get();
        assertEquals(View.GONE, game.progressBarCountdown.getVisibility());

        menu.buttonDualMode.performClick();
        Intent dual = shadowOf(menu).getNextStartedActivity();
        assertEquals(DualGameActivity.class.getName(), dual.getComponent().getClassName());
        // Dual mode receives no extra, and a fight tap on the activity built from that intent must
        // run without error.
        Robolectric.buildActivity(DualGameActivity.class, dual).setup().get().buttonLeftPlayer1.performClick();
    }
}
