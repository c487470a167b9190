/*
 * Checks GameActivity in both single-player modes by launching it with the GameMode extra the menu
 * sends, then tapping the right or wrong answer and advancing the main looper. tap() picks the
 * button by comparing the activity's trueButton id with the left button. It then waits 100 ms so
 * the short lock after each tap has passed. Sound checks use Robolectric's shadow of the
 * activity's private SoundPool, and music checks use the activity's MediaPlayer. Share checks
 * follow the dialog and the chooser intent the activity starts. Several tests relaunch the
 * activity to show which settings outlive it.
 */
package com.obnelor.addoneplay2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() {
        // ShadowMediaPlayer needs media info registered for each data source it plays; the
        // Kids-mode music resource gets 1000 ms of length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obnelor.addoneplay2020/" + R.raw.dream_english_lets_count), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private GameActivity launch(String gameMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("GameMode", gameMode);
        // setup() runs create, start and resume, so a number is already dealt when this returns.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(GameActivity game, boolean right) {
        // trueButton holds the view id of the correct button, so comparing it with R.id.buttonLeft
        // tells which side is right.
        boolean leftIsRight = game.trueButton == R.id.buttonLeft;
        (leftIsRight == right ? game.buttonLeft : game.buttonRight).performClick();
        idle(100);
    }

    private static ShadowSoundPool loadedSounds(GameActivity game) {
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(game, "soundPool"));
        // Marking sfx_point loaded fires the pool's load-complete callback, and the sound
        // assertions come after it.
        sounds.notifyResourceLoaded(R.raw.sfx_point, true);
        return sounds;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void classicRoundScoresARightTapThenRunsTheBarUntilTimeUp() {
        GameActivity game = launch("ClassicMode");
        assertEquals(View.VISIBLE, game.progressBarCountdown.getVisibility());
        // A banner value n makes n + 1 the right answer, and that text must sit on the view whose
        // id is trueButton.
        int banner = Integer.parseInt(text(game.textViewBanner));
        View right = game.findViewById(game.trueButton);
        assertEquals(Integer.toString(banner + 1), text((TextView) right));

        right.performClick();
        right.performClick(); // inside the 100 ms lock: ignored
        idle(100);
        assertEquals("1", text(game.ScoreCount));
        // Counted from the right tap, the bar is near 50 at 600 ms and has run out by 1200 ms. At
        // that point the result panel replaces the game panel.
        idle(500);
        assertEquals(50, game.progressBarCountdown.getProgress(), 2);
        idle(600);
        assertEquals(View.VISIBLE, game.panelResult.getVisibility());
        assertEquals(View.GONE, game.panelGame.getVisibility());
        // The result panel's score shows the count of right taps made before time ran out.
        assertEquals("1", text(game.textViewScore));
    }

    @Test
    public void aWrongTapEndsTheGameAndEachModeKeepsItsOwnBest() {
        GameActivity game = launch("ClassicMode");
        ShadowSoundPool sounds = loadedSounds(game);
        tap(game, true);
        tap(game, false);
        // The wrong tap plays the end sound, and neither of the two taps played sfx_new.
        assertTrue(sounds.wasResourcePlayed(R.raw.sfx_end));
        assertFalse(sounds.wasResourcePlayed(R.raw.sfx_new));
        assertEquals(View.VISIBLE, game.panelResult.getVisibility());
        // The best score is kept per mode and outlives the activity. Kids mode keeps its own best,
        // 0 here. A later Classic game scoring 0 still shows the earlier best of 1.
        assertEquals("1", text(game.textViewBest));
        controller.pause().stop().destroy();

        game = launch("KidsMode");
        tap(game, false);
        assertEquals("0", text(game.textViewBest));
        controller.pause().stop().destroy();

        game = launch("ClassicMode");
        tap(game, false);
        assertEquals("0", text(game.textViewScore));
        assertEquals("1", text(game.textViewBest));
    }

    @Test
    public void kidsModeHasNoBarAndLoopsMusicOnlyWhileSoundIsOn() {
        GameActivity game = launch("KidsMode");
        // Kids mode hides the bar, and the 5 s wait after a tap still finds the game panel, so
        // there is no time limit.
        assertEquals(View.GONE, game.progressBarCountdown.getVisibility());
        assertTrue(game.mPlayer.isPlaying());
        assertTrue(game.mPlayer.isLooping());
        tap(game, true);
        idle(5000);
        assertEquals(View.VISIBLE, game.panelGame.getVisibility());
        controller.pause().stop().destroy();

        // With MediaStatusKey set false in the default shared preferences before launch, the music
        // stays silent, even through pause and resume.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("MediaStatusKey", false).commit();
        game = launch("KidsMode");
        assertFalse(game.mPlayer.isPlaying());
        controller.pause().resume();
        assertFalse(game.mPlayer.isPlaying());
    }

    @Test
    public void replayStartsAgainFromZero() {
        GameActivity game = launch("ClassicMode");
        ShadowSoundPool sounds = loadedSounds(game);
        tap(game, true);
        tap(game, false);
        sounds.clearPlayed();
        // Replay plays sfx_new, sets the score to 0 and swaps the panels back without relaunching
        // the activity.
        game.buttonReplay.performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.sfx_new));
        assertEquals("0", text(game.ScoreCount));
        assertEquals(View.VISIBLE, game.panelGame.getVisibility());
        assertEquals(View.GONE, game.panelResult.getVisibility());
        tap(game, true);
        assertEquals("1", text(game.ScoreCount));
    }

    @Test
    public void backToMenuStopsTheKidsMusicAndLeaves() {
        GameActivity game = launch("KidsMode");
        tap(game, false);
        // Leaving from the result panel stops the Kids music and finishes the activity.
        game.buttonBacktoMenu.performClick();
        assertFalse(game.mPlayer.isPlaying());
        assertTrue(game.isFinishing());
    }

    @Test
    public void theSoundToggleSwitchesIconAndMusicAndIsKeptForBothScreens() {
        GameActivity game = launch("KidsMode");
        // getCreatedFromResId tells which drawable resource the icon was built from.
        assertEquals(R.drawable.sound, shadowOf(game.imageViewMediaGame.getDrawable()).getCreatedFromResId());
        game.imageViewMediaGame.performClick();
        assertEquals(R.drawable.mute, shadowOf(game.imageViewMediaGame.getDrawable()).getCreatedFromResId());
        assertFalse(game.mPlayer.isPlaying());
        controller.pause().stop().destroy();

        // The mute choice carries into a new launch and also silences DualGameActivity, whose
        // fight tap plays no sfx_new even with that sound loaded.
        game = launch("KidsMode");
        assertEquals(R.drawable.mute, shadowOf(game.imageViewMediaGame.getDrawable()).getCreatedFromResId());
        assertFalse(game.mPlayer.isPlaying());
        DualGameActivity dual = Robolectric.buildActivity(DualGameActivity.class).setup().get();
        ShadowSoundPool dualSounds = shadowOf((SoundPool) ReflectionHelpers.getField(dual, "soundPool"));
        dualSounds.notifyResourceLoaded(R.raw.sfx_new, true);
        dual.buttonLeftPlayer1.performClick();
        assertFalse(dualSounds.wasResourcePlayed(R.raw.sfx_new));

        // Toggling back restores the sound icon and restarts the music.
        game.imageViewMediaGame.performClick();
        assertEquals(R.drawable.sound, shadowOf(game.imageViewMediaGame.getDrawable()).getCreatedFromResId());
        assertTrue(game.mPlayer.isPlaying());
    }

    private Intent share(GameActivity game, int item) {
        // Only a long click opens the share dialog. Item 0 saves the result as an image and item 1
        // shares text. Either way the activity starts a chooser that wraps the real intent.
        game.buttonShare.performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSavesTheResultAsAnImageOrSendsTheScoreAsText() throws Exception {
        GameActivity game = launch("ClassicMode");
        tap(game, true);
        tap(game, false);
        // A plain click shows only a hint toast and starts nothing.
        game.buttonShare.performClick();
        assertEquals("For Share Score Long Tap Button", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // The image goes into an "Add One" folder on external storage. With a plain file blocking
        // that path, choosing the image starts nothing.
        File folder = new File(Environment.getExternalStorageDirectory(), "Add One");
        assertTrue(folder.createNewFile()); // a file where the folder goes: no image can be written
        game.buttonShare.performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertNull(shadowOf(game).getNextStartedActivity());
        // Removing the blocking file lets the next attempt write the image inside that folder.
        folder.delete();

        Uri image = share(game, 0).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", image.getScheme());
        File file = new File(image.getPath());
        assertEquals(folder, file.getParentFile());
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(magic);
        }
        // PNG files begin with the byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
        // read "PNG".
        assertEquals("PNG", new String(magic, 1, 3));

        Intent text = share(game, 1);
        // The text share carries the score in the subject and the package id in the body.
        assertTrue(text.getStringExtra(Intent.EXTRA_SUBJECT).contains(" 1 pts"));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.obnelor.addoneplay2020"));
    }
}
