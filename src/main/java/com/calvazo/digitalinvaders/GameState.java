/*
 * Holds the state of one game as a process-wide singleton and drives it with a tick that reposts
 * itself on a Handler. Each tick reads phase and moves the game through WAITING, PLAYING, HIT,
 * GAME_OVER and ROUND_CLEAR, shifting invaders toward slot 0 and spawning new ones at slot 5.
 * MainActivity's button handlers write aimDigit, score, kills and roundHits, and can set phase to
 * HIT. The activity and the sounds must be assigned before startLoop or any update*Display call.
 */
package com.calvazo.digitalinvaders;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Random;

public final class GameState {
    //storage for digit sprite ids

    private static final int[] lifeSprites
            = {R.drawable.lcd_blank, R.drawable.lcd_lives_1,
                R.drawable.lcd_lives_2, R.drawable.lcd_lives_3};

    /**
     * Indexes 0 to 9 draw that digit, and index 10 draws lcd_n, which is how the bonus invader and
     * aim value 10 appear.
     */
    static final int[] digitSprites = {
            R.drawable.lcd_0,
            R.drawable.lcd_1,
            R.drawable.lcd_2,
            R.drawable.lcd_3,
            R.drawable.lcd_4,
            R.drawable.lcd_5,
            R.drawable.lcd_6,
            R.drawable.lcd_7,
            R.drawable.lcd_8,
            R.drawable.lcd_9,
            R.drawable.lcd_n};

    /**
     * The eight cells the score is spread over: the aim cell, the lives cell, then the six invader
     * cells.
     */
    private static final int[] displayIds = {
            R.id.lcd_aim,
            R.id.lcd_lives,
            R.id.lcd_invader0, R.id.lcd_invader1,
            R.id.lcd_invader2, R.id.lcd_invader3,
            R.id.lcd_invader4, R.id.lcd_invader5};

    /**
     * Index i is the view for invaderSlots[i].
     */
    private static final int[] invaderIds = {
            R.id.lcd_invader0, R.id.lcd_invader1,
            R.id.lcd_invader2, R.id.lcd_invader3,
            R.id.lcd_invader4, R.id.lcd_invader5};

    private static final GameState instance = new GameState();

    int lives;
    int level;
    int score;
    int aimDigit;
    /**
     * Makes the next spawn a 10, and that spawn clears it.
     */
    boolean bonusReady;
    /**
     * Sum of the digit values hit this round, not a count of hits.
     */
    int kills;
    int roundShots;
    /**
     * Invaders still to spawn; once it reaches 0, spawns leave slot 5 empty.
     */
    int shotsLeft;
    int roundHits;
    int shotDelay;
    Activity activity;

    MediaPlayer missSound;
    MediaPlayer hitSound;
    MediaPlayer bonusSound;
    MediaPlayer roundSound;
    MediaPlayer negativeSound;

    /**
     * values() returns a copy, so callers cannot change ALL_VALUES.
     */
    static final class GamePhase {
        public static final int MENU = 1;
        public static final int WAITING = 2;
        public static final int PLAYING = 3;
        public static final int HIT = 4;
        public static final int GAME_OVER = 5;
        public static final int ROUND_CLEAR = 6;

        private static final int[] ALL_VALUES =
                new int[]{ MENU, WAITING, PLAYING, HIT, GAME_OVER, ROUND_CLEAR};

        public static int[] values() {
            return ALL_VALUES.clone();
        }
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that first initializes
     * GameState.
     */
    private Handler handler = new Handler();
    private Runnable tick;

    /**
     * -1 marks an empty slot; other values run from 0 to 10.
     */
    int[] invaderSlots = new int[6];

    int hiscore = 0;
    int phase;
    int delay;

    /**
     * newGame leaves phase at WAITING, so MENU is set after it.
     */
    private GameState() {
        newGame();
        phase = GamePhase.MENU;
    }

    public static GameState getInstance() {
        return instance;
    }

    /**
     * Only raises the best, so a lower score changes nothing.
     */
    public final void updateHiscore(int h) {
        if(h > hiscore) {
            hiscore = h;
        }
    }

    /**
     * Runs one tick at once on the UI thread, then each tick reposts itself after delay ms until
     * stopLoop or the ROUND_CLEAR or MENU case.
     */
    public final void startLoop() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                switch (phase) {
                    // Set by the fire handler when a round is cleared; the next round is one level
                    // faster, after a 2000 ms pause.
                    case GamePhase.HIT:
                        updateScoreDisplay();
                        level++;
                        resetRound();
                        delay = 2000;
                        phase = GamePhase.WAITING;
                        break;
                    case GamePhase.PLAYING:
                        boolean shiftDown = false;
                        // An invader already in slot 0 has reached the end, so this tick costs a
                        // life instead of moving the invaders.
                        if (invaderSlots[0] != -1) {
                            shiftDown = true;
                        }
                        else {
                            int i = 0;
                            while (i < 5) {
                                invaderSlots[i] = invaderSlots[i + 1];
                                i++;
                            }
                            if (shotsLeft > 0) {
                                shotsLeft--;
                                if(bonusReady) {
                                    invaderSlots[5] = 10;
                                    bonusReady = false;
                                }
                                else {
                                    // nextInt(10) gives 0 to 9, so only the bonus path spawns a
                                    // 10.
                                    invaderSlots[5] = new Random().nextInt(10);
                                }
                            } else
                                invaderSlots[5] = -1;
                        }
                        if (shiftDown) {
                            // setupRound then respawns only the invaders not yet hit.
                            updateScoreDisplay();
                            negativeSound.start();
                            lives--;
                            // delay 0 makes the GAME_OVER case run on the very next tick.
                            if (lives <= 0) {
                                delay = 0;
                                phase = GamePhase.GAME_OVER;
                            }
                            else {
                                setupRound();
                                delay = 2000;
                                phase = GamePhase.WAITING;
                            }
                        } else {
                            updateAimDisplay();
                            updateLivesDisplay();
                            updateInvaderDisplay();
                            delay = shotDelay;
                        }
                        break;
                    // MENU here means a new process restored an activity that was in a game.
                    case GamePhase.MENU:
                    case GamePhase.ROUND_CLEAR:
                        activity.onBackPressed();
                        phase = GamePhase.MENU;
                        // the game has ended, so the loop is not scheduled again
                        return;
                    case GamePhase.WAITING:
                        delay = 2000;
                        phase = GamePhase.PLAYING;
                        updateAimDisplay();
                        updateLivesDisplay();
                        updateInvaderDisplay();
                        break;
                    // Shows the final score for 4000 ms; ROUND_CLEAR then returns to the menu.
                    case GamePhase.GAME_OVER:
                        updateScoreDisplay();
                        delay = 4000;
                        phase = GamePhase.ROUND_CLEAR;
                        break;
                }
                // Stored so that stopLoop can cancel this pending post.
                tick = this;
                handler.postDelayed(tick, delay);
            }
        });
    }

    public final void stopLoop() {
        handler.removeCallbacks(tick);
    }

    public final void newGame() {
        lives = 3;
        level = 0;
        score = 0;
        resetRound();
        delay = 0;
        phase = GamePhase.WAITING;
    }

    public final void resetRound() {
        bonusReady = false;
        kills = 0;
        roundShots = 16;
        shotsLeft = roundShots;
        roundHits = 0;
        aimDigit = 0;
        setupRound();
    }

    public final void setupRound() {
        // Respawns only the unhit invaders: with 16 per round and 5 hits, 11 remain.
        shotsLeft = roundShots - roundHits;
        // 50 ms faster per level: level 0 gives 1500 and level 10 gives 1000, and from level 25
        // on, the 250 floor holds.
        shotDelay = 1500 - (level*50);
        if(shotDelay < 250) {
            shotDelay = 250;
        }
        for (int i=0; i<6; i++) {
            invaderSlots[i] = -1;
        }
    }

    final void updateAimDisplay() {
        ImageView iv = activity.findViewById(R.id.lcd_aim);
        iv.setImageResource(digitSprites[aimDigit]);
    }


    final void updateLivesDisplay() {
        ImageView iv = activity.findViewById(R.id.lcd_lives);
        iv.setImageResource(lifeSprites[lives]);
    }

    final void updateInvaderDisplay() {
        ImageView iv;
        for(int i = 0; i<6; i++) {
            iv = activity.findViewById(invaderIds[i]);
            if(invaderSlots[i] == -1) {
                iv.setImageResource(R.drawable.lcd_blank);
            }
            else {
                iv.setImageResource(digitSprites[invaderSlots[i]]);
            }
        }
    }

    final void updateScoreDisplay() {
        int[] scoreDigits = {-1,-1,-1,-1,-1,-1,-1,-1};
        int i = 7;
        String s = Integer.toString(score);
        int si = s.length() - 1;
        // Copies digits from the right so the score is right-aligned: 1240 puts 1, 2, 4 and 0 in
        // cells 4 to 7 and leaves cells 0 to 3 blank.
        while(si >= 0) {
            scoreDigits[i] = s.charAt(si) - '0';
            i--;
            si--;
        }
        for(i = 0; i < 8; i++) {
            ImageView iv = activity.findViewById(displayIds[i]);
            if(scoreDigits[i] == -1) {
                iv.setImageResource(R.drawable.lcd_blank);
            }
            else {
                iv.setImageResource(digitSprites[scoreDigits[i]]);
            }
        }
    }
}
