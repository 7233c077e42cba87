/*
 * Runs the whole app in one activity that switches between the menu, instructions and game
 * layouts, tracked by menuState, which survives recreation through the saved-state bundle.
 * onCreate hands GameState this activity and its sounds. The play button resets the game and
 * starts the GameState loop, and the aim and fire buttons change GameState only while phase is
 * PLAYING. GameState calls onBackPressed to return to the menu when a game ends. onPause stops the
 * loop and saves the high score, and onResume restarts the loop.
 */
package com.calvazo.digitalinvaders;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private enum MenuState {MAIN_MENU, INSTRUCTIONS, IN_GAME}

    MenuState menuState;
    private Context appContext;
    private Activity activity;
    private AdView adView;

    /**
     * GONE, not INVISIBLE, so hidden layouts take no space.
     */
    private void setViewVisible(int id, boolean isVisible) {
        View v = findViewById(id);
        if(isVisible) {
            v.setVisibility(View.VISIBLE);
        }
        else {
            v.setVisibility(View.GONE);
        }
    }

    private void showMenu() {
        setViewVisible(R.id.help_layout, false);
        setViewVisible(R.id.game_layout, false);
        setViewVisible(R.id.menu_layout, true);
        String hiString = this.getString(R.string.hiscore) + " " + Integer.toString(GameState.getInstance().hiscore);
        ((TextView)findViewById(R.id.hiscore)).setText(hiString);
    }

    private void showInstructions() {
        setViewVisible(R.id.menu_layout, false);
        setViewVisible(R.id.game_layout, false);
        setViewVisible(R.id.help_layout, true);
    }

    private void showGame() {
        setViewVisible(R.id.menu_layout, false);
        setViewVisible(R.id.help_layout, false);
        setViewVisible(R.id.game_layout, true);
    }

    @Override
    public void onBackPressed() {
        if(menuState == MenuState.MAIN_MENU) {
            finish();
        }
        else if(menuState == MenuState.INSTRUCTIONS) {
            showMenu();
            menuState = MenuState.MAIN_MENU;
        }
        else if(menuState == MenuState.IN_GAME) {
            // Raised before showMenu so that the menu already shows a new best.
            GameState.getInstance().updateHiscore(GameState.getInstance().score);
            showMenu();
            GameState.getInstance().stopLoop();
            menuState = MenuState.MAIN_MENU;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_button) {
            // Reset comes before startLoop because the first tick runs at once and reads phase.
            GameState.getInstance().newGame();
            showGame();
            menuState = MenuState.IN_GAME;
            GameState.getInstance().startLoop();
        }
        else if (v.getId() == R.id.help_button) {
            showInstructions();
            menuState = MenuState.INSTRUCTIONS;
        }
        else if (v.getId() == R.id.aim_button) {
            GameState g = GameState.getInstance();
            if (g.phase == GameState.GamePhase.PLAYING) {
                // Cycles 0 to 10 and then wraps back to 0.
                if(++g.aimDigit >= 11) {
                    g.aimDigit = 0;
                }
                g.updateAimDisplay();
            }
        }
        else if (v.getId() == R.id.fire_button) {
            GameState g = GameState.getInstance();
            if (g.phase == GameState.GamePhase.PLAYING) {
                // Only the lowest slot holding the aimed value is hit.
                for (int i=0; i<6; i++) {
                    if (g.invaderSlots[i] == g.aimDigit) {
                        // Adds the digit value, so hits on 3 and 7 bring kills to 10 and arm the
                        // bonus below; a hit on 0 while kills is a multiple of 10 arms it too.
                        g.kills += g.aimDigit;
                        g.roundHits++;
                        int j = i;
                        // Shifts the invaders before slot i up by one to close the gap: slots
                        // -1,3,5 with 5 hit become -1,-1,3.
                        while (j>0) {
                            g.invaderSlots[j] = g.invaderSlots[j-1];
                            j--;
                        }
                        g.invaderSlots[0] = -1;
                        if(g.aimDigit == 10) {
                            g.score = g.score + 300;
                        }
                        else {
                            g.score = g.score + 40;
                        }
                        // Round cleared: phase HIT blocks further input, and the next tick starts
                        // the next level, so nothing is redrawn here.
                        if(g.roundHits == g.roundShots) {
                            g.updateScoreDisplay();
                            g.roundSound.start();
                            g.phase = GameState.GamePhase.HIT;
                            return;
                        }
                        g.updateInvaderDisplay();
                        if(g.aimDigit == 10) {
                            g.bonusSound.start();
                        }
                        else {
                            g.hitSound.start();
                            // Bonus hits skip this check, so only digit hits arm the bonus.
                            if((g.kills % 10) == 0) {
                                g.bonusReady = true;
                            }
                        }
                        return;
                    }
                }
                // Reached only when no slot matches the aim.
                g.missSound.start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);

        // Initialize the mobile ads settings manager with the app id
        String appId = getResources().getString(R.string.admob_app_id);
        MobileAds.initialize(this, appId);

        adView = findViewById(R.id.adView);

        // Request ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        GameState g = GameState.getInstance();
        // GameState draws views and plays sounds through this activity.
        g.activity = activity;

        // Create sound objects
        g.missSound = MediaPlayer.create(g.activity, R.raw.multimedia_rollover_069);
        g.hitSound = MediaPlayer.create(g.activity, R.raw.multimedia_rollover_068);
        g.bonusSound = MediaPlayer.create(g.activity, R.raw.multimedia_minimise_window_sound);
        g.roundSound = MediaPlayer.create(g.activity, R.raw.multimedia_menu_toggle_tone);
        g.negativeSound = MediaPlayer.create(g.activity, R.raw.multimedia_negative_tone);

        // Set the initial state of the main menu
        if(savedInstanceState == null) {
            menuState = MenuState.MAIN_MENU;
        }
        else {
            // Restores the layout saved in onSaveInstanceState after recreation.
            menuState = (MenuState)savedInstanceState.get("MENU_STATE");
        }
        // updateHiscore keeps whichever is higher, so a best from this process is not lowered.
        int hi = HiscoreStore.getInstance().loadHiscore(this);
        g.updateHiscore(hi);
        if (menuState == MenuState.MAIN_MENU) {
            showMenu();
        }
        else if(menuState == MenuState.INSTRUCTIONS) {
            showInstructions();
        }
        else if(menuState == MenuState.IN_GAME) {
            showGame();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending tick; onResume restarts the loop from the current phase.
        if(menuState == MenuState.IN_GAME) {
            GameState.getInstance().stopLoop();
        }
        // Saved on every pause, so the best is on disk before the process can be ended.
        HiscoreStore.getInstance().saveHiscore(this, GameState.getInstance().hiscore);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(menuState == MenuState.IN_GAME) {
            GameState.getInstance().startLoop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameState g = GameState.getInstance();
        // The sounds and the activity reference are this activity's; its successor's onCreate
        // makes its own.
        if (g.activity == activity) {
            g.missSound.release();
            g.hitSound.release();
            g.bonusSound.release();
            g.roundSound.release();
            g.negativeSound.release();
            g.activity = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MenuState is an enum and so Serializable, which lets onCreate cast it back.
        outState.putSerializable("MENU_STATE", menuState);
    }
}
