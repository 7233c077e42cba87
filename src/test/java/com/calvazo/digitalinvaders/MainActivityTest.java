package com.calvazo.digitalinvaders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final GameState g = GameState.getInstance();

    @Before
    public void setUp() {
        // The host part: Robolectric's MediaPlayer opens any source as a 100 ms sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        g.hiscore = 0;
        g.phase = GameState.GamePhase.MENU;
    }

    private static int visibility(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** J1: the app starts at its main menu, showing the best score stored before the start. */
    @Test
    public void startsAtTheMenuWithTheStoredHiscore() {
        HiscoreStore.saveHiscore(RuntimeEnvironment.getApplication(), 1280);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(a, R.id.menu_layout));
        assertEquals(View.GONE, visibility(a, R.id.help_layout));
        assertEquals(View.GONE, visibility(a, R.id.game_layout));
        assertEquals("HI-SCORE 1280", ((TextView) a.findViewById(R.id.hiscore)).getText().toString());
    }
}
