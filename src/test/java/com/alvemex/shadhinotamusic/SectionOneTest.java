/*
 * Drives SectionOne under Robolectric through its song list, toggle and seek bar, checking the
 * static player, the shown times and the notification. The shadow player is told each track's
 * length before setup, so preparing a track reports 04:05 for the first and 12:34 for the others.
 * Time moves only when idle advances the paused main looper, which fires the per-second updates
 * and each completion. assertPlaying checks index, title, player state, data source and
 * notification together.
 */
package com.alvemex.shadhinotamusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SectionOneTest {
    /** The first track lasts 04:05; every other track 12:34. */
    private static final int FIRST_MS = 245_000, OTHER_MS = 754_000;

    private ActivityController<SectionOne> controller;
    private SectionOne activity;
    private Application app;

    @Before
    public void openPlayer() {
        // The player and the track index are static and outlive each test's activity.
        SectionOne.mediaPlayer = new MediaPlayer();
        SectionOne.POSITION = 0;
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(SectionOne.class);
        // get() gives the instance before any lifecycle call, so songIds is already filled once
        // the object is built.
        Integer[] songIds = controller.get().songIds;
        for (int k = 0; k < songIds.length; k++) {
            // Needed before setup(), which already prepares track 0; the shadow player finds a
            // length by matching the data source.
            ShadowMediaPlayer.addMediaInfo(dataSource(songIds[k]),
                    new ShadowMediaPlayer.MediaInfo(k == 0 ? FIRST_MS : OTHER_MS, 0));
        }
        activity = controller.setup().get();
    }

    @Test
    public void openingShowsTheListAndTheFirstTrack() {
        ListView list = activity.findViewById(R.id.sec1list);
        assertEquals(16, list.getAdapter().getCount());
        for (int k = 0; k < 16; k++) {
            assertEquals(activity.values[k], list.getAdapter().getItem(k));
        }
        assertEquals(activity.values[0], text(R.id.songName));
        // 245000 ms is 245 s, or 4 min 5 s.
        assertEquals("04:05", text(R.id.totalDuration));
        assertEquals("00:00", text(R.id.elapsedtime));
        assertEquals("স্বাধীনতার গান", activity.getSupportActionBar().getTitle());
        assertFalse(SectionOne.mediaPlayer.isPlaying());
    }

    @Test
    public void pickingARowPlaysThatTrack() {
        // Track 3 first, then back to 0, so the second pick also changes the length and releases
        // the player that the first pick made.
        for (int k : new int[] {3, 0}) {
            MediaPlayer old = SectionOne.mediaPlayer;
            pick(k);
            // Each pick ends the previous player and puts a new one into SectionOne.mediaPlayer.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
            ListView list = activity.findViewById(R.id.sec1list);
            assertEquals(activity.values[k],
                    ((TextView) list.getAdapter().getView(k, null, list)).getText().toString());
            assertPlaying(k);
            // The seek bar counts seconds: 754000 ms gives a maximum of 754.
            assertEquals((k == 0 ? FIRST_MS : OTHER_MS) / 1000, seekBar().getMax());
        }
    }

    @Test
    public void toggleStartsPausesAndResumes() {
        toggle().performClick();
        assertPlaying(0);
        StatusBarNotification posted = notificationManager().getActiveNotifications()[0];
        assertEquals(1, posted.getId());
        Notification notification = posted.getNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(SectionOne.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(BoundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The shadow player's position advances with the looper clock while it plays.
        idle(Duration.ofSeconds(10));
        toggle().performClick();
        assertFalse(SectionOne.mediaPlayer.isPlaying());
        assertFalse(toggle().isChecked());
        assertEquals(0, notificationManager().getActiveNotifications().length);
        assertEquals(BoundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        int pausedAt = SectionOne.mediaPlayer.getCurrentPosition();
        assertTrue(pausedAt >= 10_000);

        idle(Duration.ofSeconds(5));
        toggle().performClick();
        assertPlaying(0);
        // Checked before any idling: resuming continues from the paused position instead of
        // restarting the track.
        assertEquals(pausedAt, SectionOne.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void onlyAUserDragSeeks() {
        toggle().performClick();
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar()).getOnSeekBarChangeListener();
        // fromUser true stands for a drag: progress 90 s becomes a seek to 90000 ms.
        listener.onProgressChanged(seekBar(), 90, true);
        // Runs tasks already due without moving the clock, so play time cannot add to the
        // position.
        idle(Duration.ZERO);
        assertEquals(90_000, SectionOne.mediaPlayer.getCurrentPosition());
        // fromUser false, as for a progress set by code, must leave the position at 90 s.
        listener.onProgressChanged(seekBar(), 10, false);
        idle(Duration.ZERO);
        assertEquals(90_000, SectionOne.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void timesFollowThePlayerEachSecond() {
        idle(Duration.ofMillis(500));
        toggle().performClick();
        idle(Duration.ofMillis(65_500));
        // 65.5 s of play shows in whole seconds: 65 s is 01:05.
        assertEquals("01:05", text(R.id.elapsedtime));
        assertEquals(65, seekBar().getProgress());

        pick(1);
        // 754 s is 12 min 34 s.
        assertEquals("12:34", text(R.id.totalDuration));
    }

    @Test
    public void aTrackThatEndsIsFollowedByTheNext() {
        // Started from the toggle, then from the list: each installs its own completion listener.
        toggle().performClick();
        // One second past the track's end lets the completion fire and track 1 start.
        idle(Duration.ofMillis(FIRST_MS + 1000));
        assertPlaying(1);

        pick(14);
        idle(Duration.ofMillis(OTHER_MS + 1000));
        assertPlaying(15);
        // After the last of the 16 tracks, play wraps round to index 0.
        idle(Duration.ofMillis(OTHER_MS + 1000));
        assertPlaying(0);

        pick(15);
        idle(Duration.ofMillis(OTHER_MS + 1000));
        assertPlaying(0);
    }

    @Test
    public void aNewPlayerScreenJoinsThePlayingTrack() {
        pick(2);
        idle(Duration.ofSeconds(10));
        MediaPlayer playing = SectionOne.mediaPlayer;

        // A second screen over the same static state: the player keeps playing, and the screen
        // takes its title and toggle state from it.
        activity = Robolectric.buildActivity(SectionOne.class).setup().get();
        assertSame(playing, SectionOne.mediaPlayer);
        assertTrue(playing.isPlaying());
        assertTrue(playing.getCurrentPosition() >= 10_000);
        assertEquals(activity.values[2], text(R.id.songName));
        assertTrue(toggle().isChecked());

        toggle().performClick();
        int pausedAt = playing.getCurrentPosition();
        activity = Robolectric.buildActivity(SectionOne.class).setup().get();
        idle(Duration.ZERO);
        // Opening a screen while paused ends the old player; the new one starts from the paused
        // position with track 2 still shown.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertEquals(pausedAt, SectionOne.mediaPlayer.getCurrentPosition());
        assertEquals(activity.values[2], text(R.id.songName));
    }

    @Test
    public void backLeavesThePlayer() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        idle(Duration.ofSeconds(2));
        // Robolectric reports Duration.ZERO when nothing is scheduled, so the periodic update must
        // have stopped with the activity.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private void assertPlaying(int k) {
        assertEquals(k, SectionOne.POSITION);
        assertEquals(activity.values[k], text(R.id.songName));
        assertTrue(SectionOne.mediaPlayer.isPlaying());
        assertEquals(dataSource(activity.songIds[k]), shadowOf(SectionOne.mediaPlayer).getDataSource());
        Notification notification = notificationManager().getActiveNotifications()[0].getNotification();
        assertEquals("Now Playing " + activity.values[k],
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private void pick(int k) {
        ListView list = activity.findViewById(R.id.sec1list);
        // Calls the list's item-click listener with a fresh row view, position k and id k.
        list.performItemClick(list.getAdapter().getView(k, null, list), k, k);
    }

    private static DataSource dataSource(int resId) {
        // Must exactly equal the URI the activity hands the player, since the shadow matches media
        // info by data source.
        return DataSource.toDataSource("android.resource://com.alvemex.shadhinotamusic/" + resId);
    }

    private static void idle(Duration duration) {
        // Advances the paused main looper's clock by the duration, running every task that falls
        // due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seekBar);
    }

    private ToggleButton toggle() {
        return activity.findViewById(R.id.tog);
    }
}
