/*
 * Drives MainActivity through Robolectric by clicking its buttons and advancing the main looper's
 * clock, then checks both the shared GameState singleton and the drawable resource each LCD
 * ImageView was set from. GameState outlives every activity, so setUp resets its hiscore and
 * phase, and many tests write straight into its fields (slots, score, lives) to stage a scene
 * before idling. Timed steps are pinned by idling one millisecond short of a deadline, asserting
 * nothing happened, then idling one more. Most game tests start with playUntilInvadersMove so the
 * first invader is already on screen.
 */
package com.calvazo.digitalinvaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same instance the activity uses, so a field set here is what the activity's next timed
     * step reads.
     */
    private final GameState g = GameState.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() {
        // The host part: Robolectric's MediaPlayer opens any source as a 100 ms sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // GameState outlives each test; a new process would start it like this.
        g.hiscore = 0;
        g.phase = GameState.GamePhase.MENU;
    }

    private void start() {
        // setup() runs create, start, resume and visible, so the layouts are inflated before any
        // findViewById.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private static void idle(long ms) {
        // Runs every main-looper task due within ms while advancing the clock; the game's delays
        // only fire through this.
        shadowOf(Looper.getMainLooper()).idleFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private int sprite(int id) {
        // Returns the resource id the ImageView's drawable came from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertScreen(int shownId) {
        // Exactly the shown screen must be VISIBLE and the other two GONE.
        for (int id : new int[]{R.id.menu_layout, R.id.help_layout, R.id.game_layout}) {
            assertEquals(id == shownId ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
        }
    }

    private String hiscoreText() {
        return ((TextView) a.findViewById(R.id.hiscore)).getText().toString();
    }

    /** Play, then the 2000 ms wait, so that the first invader has entered. */
    private void playUntilInvadersMove() {
        start();
        click(R.id.play_button);
        idle(2000);
    }

    private void aimAt(int digit) {
        // aimDigit cycles through 0 to 10, so any of those digits is reached within 11 clicks.
        while (g.aimDigit != digit) {
            click(R.id.aim_button);
        }
    }

    /** The app starts at its main menu, showing the best score stored before the start. */
    @Test
    public void startsAtTheMenuWithTheStoredHiscore() {
        // Stored before start so the activity reads it while being created.
        HiscoreStore.saveHiscore(RuntimeEnvironment.getApplication(), 1280);
        start();
        assertScreen(R.id.menu_layout);
        assertEquals("HI-SCORE 1280", hiscoreText());
    }

    @Test
    public void helpShowsTheInstructionsAndBackReturnsToTheMenu() {
        start();
        click(R.id.help_button);
        assertScreen(R.id.help_layout);
        a.onBackPressed();
        assertScreen(R.id.menu_layout);
    }

    @Test
    public void playStartsAGameWhoseInvadersEnterAfterTheWait() {
        start();
        click(R.id.play_button);
        assertScreen(R.id.game_layout);
        assertEquals(R.drawable.lcd_0, sprite(R.id.lcd_aim));
        assertEquals(R.drawable.lcd_lives_3, sprite(R.id.lcd_lives));
        assertEquals(R.drawable.lcd_blank, sprite(R.id.lcd_invader5));
        // 1999 ms shows slot 5 still empty; one more millisecond makes the entry land at exactly
        // 2000 ms.
        idle(1999);
        assertEquals(-1, g.invaderSlots[5]);
        idle(1);
        int first = g.invaderSlots[5];
        assertEquals(GameState.digitSprites[first], sprite(R.id.lcd_invader5));
        // The next step comes 1500 ms after entry and moves the same digit from slot 5 to slot 4.
        idle(1499);
        assertEquals(-1, g.invaderSlots[4]);
        idle(1);
        assertEquals(first, g.invaderSlots[4]);
        assertEquals(GameState.digitSprites[first], sprite(R.id.lcd_invader4));
    }

    @Test
    public void aimStepsThroughTheDigitsAndTheBonusWhilePlaying() {
        playUntilInvadersMove();
        // Ten clicks step the aim from 1 to 10, and the value 10 is drawn as lcd_n; an eleventh
        // click wraps to 0.
        for (int digit = 1; digit <= 10; digit++) {
            click(R.id.aim_button);
            assertEquals(GameState.digitSprites[digit], sprite(R.id.lcd_aim));
        }
        assertEquals(R.drawable.lcd_n, sprite(R.id.lcd_aim));
        click(R.id.aim_button);
        assertEquals(R.drawable.lcd_0, sprite(R.id.lcd_aim));
        // With the phase forced to HIT, an aim click leaves aimDigit unchanged.
        g.phase = GameState.GamePhase.HIT;
        click(R.id.aim_button);
        assertEquals(0, g.aimDigit);
    }

    /** Hits, a miss, and the bonus that hit digits summing to 10 bring. */
    @Test
    public void fireRemovesTheFirstMatchingInvaderAndScores() {
        playUntilInvadersMove();
        // Slots run from the front, 0, to the entry side, 5, with -1 for empty; kills is preset so
        // this one hit completes the sum of 10 that the test's note says brings the bonus.
        g.invaderSlots = new int[]{-1, 3, 5, 3, -1, -1};
        g.kills = 7;
        aimAt(3);
        // Two invaders show 3; only the lowest-index one, slot 1, is removed.
        click(R.id.fire_button);
        assertArrayEquals(new int[]{-1, -1, 5, 3, -1, -1}, g.invaderSlots);
        assertEquals(R.drawable.lcd_blank, sprite(R.id.lcd_invader1));
        assertEquals(40, g.score);
        aimAt(7);
        click(R.id.fire_button);
        // No invader shows 7, so the shot misses and neither slots nor score change.
        assertArrayEquals(new int[]{-1, -1, 5, 3, -1, -1}, g.invaderSlots);
        assertEquals(40, g.score);
        idle(1500);
        assertEquals(10, g.invaderSlots[5]);
        assertEquals(R.drawable.lcd_n, sprite(R.id.lcd_invader5));
        aimAt(10);
        click(R.id.fire_button);
        // The bonus hit adds 300, taking the score from 40 to 340.
        assertEquals(340, g.score);
        assertEquals(-1, g.invaderSlots[5]);
    }

    @Test
    public void aFrontInvaderCostsALifeAndTheLastLifeEndsTheGame() {
        playUntilInvadersMove();
        // An invader in the front slot is what the next step turns into a lost life.
        g.invaderSlots = new int[]{7, -1, -1, -1, -1, -1};
        g.score = 340;
        g.roundHits = 5;
        idle(1500);
        assertEquals(2, g.lives);
        int[] display = {R.id.lcd_aim, R.id.lcd_lives, R.id.lcd_invader0, R.id.lcd_invader1,
                R.id.lcd_invader2, R.id.lcd_invader3, R.id.lcd_invader4, R.id.lcd_invader5};
        // While a life is lost, the score 340 is drawn right-aligned: 3, 4, 0 in the last three
        // invader views, every other view blank.
        int[] shown = {-1, -1, -1, -1, -1, 3, 4, 0};
        for (int i = 0; i < 8; i++) {
            assertEquals(shown[i] == -1 ? R.drawable.lcd_blank : GameState.digitSprites[shown[i]],
                    sprite(display[i]));
        }
        assertEquals(11, g.shotsLeft);
        // The life display drops to 2 only 2000 ms after the loss.
        idle(2000);
        assertEquals(R.drawable.lcd_lives_2, sprite(R.id.lcd_lives));
        assertEquals(-1, g.invaderSlots[5]);
        idle(2000);
        assertEquals(10, g.shotsLeft);

        // One life left and another front invader: the game ends, and after 4000 ms the menu shows
        // the saved 340.
        g.lives = 1;
        g.invaderSlots[0] = 7;
        idle(1500);
        assertEquals(GameState.GamePhase.ROUND_CLEAR, g.phase);
        idle(3999);
        assertScreen(R.id.game_layout);
        idle(1);
        assertScreen(R.id.menu_layout);
        assertEquals("HI-SCORE 340", hiscoreText());
    }

    @Test
    public void clearingARoundRaisesTheLevelAndSpeedsUp() {
        playUntilInvadersMove();
        // Preset so that this single hit clears the round.
        g.roundHits = 15;
        g.invaderSlots = new int[]{-1, -1, -1, -1, -1, 4};
        aimAt(4);
        click(R.id.fire_button);
        assertEquals(GameState.GamePhase.HIT, g.phase);
        // The score, 40, is drawn in the last two of the eight LCD views.
        assertEquals(R.drawable.lcd_4, sprite(R.id.lcd_invader4));
        // After the 1500 ms pause the next round starts with a raised level, a shorter shot delay
        // and roundHits reset to 0.
        idle(1500);
        assertEquals(1, g.level);
        assertEquals(1450, g.shotDelay);
        assertEquals(16, g.shotsLeft);
        assertEquals(0, g.roundHits);
        // Level 26 gives a delay of 250 ms, against 1450 at level 1.
        g.level = 26;
        g.setupRound();
        assertEquals(250, g.shotDelay);
    }

    @Test
    public void backLeavesTheGameWithTheHiscoreThenFinishesAtTheMenu() {
        playUntilInvadersMove();
        g.score = 500;
        // A copy, so the array can be compared after idling.
        int[] slots = g.invaderSlots.clone();
        a.onBackPressed();
        assertScreen(R.id.menu_layout);
        assertEquals("HI-SCORE 500", hiscoreText());
        // Ten seconds of idling with unchanged slots shows the game stopped advancing once the
        // menu was shown.
        idle(10000);
        assertArrayEquals(slots, g.invaderSlots);
        assertFalse(a.isFinishing());
        // Back at the menu finishes the activity, while back in the game only returned to the
        // menu.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theHiscoreOutlivesTheApp() {
        playUntilInvadersMove();
        g.score = 700;
        a.onBackPressed();
        // The whole lifecycle ends and the in-memory hiscore is zeroed, so the 700 shown next can
        // only come from HiscoreStore.
        controller.pause().stop().destroy();
        g.hiscore = 0;
        start();
        assertEquals("HI-SCORE 700", hiscoreText());
    }

    @Test
    public void aRecreatedActivityGoesOnWithTheGame() {
        playUntilInvadersMove();
        // The singleton survives recreation, so the new activity keeps the game running and moves
        // the entered invader on.
        controller.recreate();
        a = controller.get();
        assertScreen(R.id.game_layout);
        int entered = g.invaderSlots[5];
        idle(1500);
        assertEquals(entered, g.invaderSlots[4]);
        assertEquals(GameState.digitSprites[entered], sprite(R.id.lcd_invader4));
    }

    /** After the process died in a game, the restored activity returns to the menu. */
    @Test
    public void aGameLostWithTheProcessRestoresToTheMenu() {
        playUntilInvadersMove();
        Bundle saved = new Bundle();
        // The saved bundle still records the game screen.
        controller.pause().saveInstanceState(saved).stop().destroy();
        // The new process's GameState.
        g.newGame();
        g.phase = GameState.GamePhase.MENU;
        // Restored from the bundle, yet with GameState in MENU the activity must show the menu.
        controller = Robolectric.buildActivity(MainActivity.class)
                .create(saved).start().restoreInstanceState(saved).postCreate(saved).resume();
        a = controller.get();
        assertScreen(R.id.menu_layout);
    }
}
