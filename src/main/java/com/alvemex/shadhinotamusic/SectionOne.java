/*
 * Plays a fixed list of bundled audio tracks. It shows their titles in a list, plays the chosen
 * one through one static MediaPlayer, and updates a seek bar and the elapsed and total time labels
 * once a second. The static player and POSITION outlive the activity, so onCreate either shows the
 * track already playing or prepares the track at POSITION. Every start goes through playMedia,
 * which posts an ongoing notification, starts BoundService and sets a completion listener that
 * moves to the next track, wrapping to the first after the last. Pausing or switching tracks stops
 * the service and clears notifications, and the old player is released before a new one is
 * created.
 */
package com.alvemex.shadhinotamusic;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SectionOne extends AppCompatActivity {
    /**
     * Drives the once-a-second refresh that handlerTime posts; onDestroy clears it.
     */
    private Handler mHandler = new Handler();
    /**
     * Works in whole seconds: its max is the duration in milliseconds divided by 1000.
     */
    private static SeekBar seekBar;
    /**
     * Static so playback survives this activity being recreated; every track change releases this
     * instance and assigns a new one.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Index of the current track into both values and songIds, kept in step by every track change.
     */
    public static int POSITION = 0;
    /**
     * Scratch strings reused for both the total and the elapsed time labels.
     */
    String min, sec;
    /**
     * Targets BoundService; started in playMedia and stopped whenever playback pauses or the track
     * changes.
     */
    Intent i;
    /**
     * Static; assigned only in sendNotification.
     */
    public static NotificationManager notificationManager;
    ListView listView;
    ToggleButton tg;
    TextView textView, tduration, telapsed;
    InterstitialAd mInterstitialAd;
    /**
     * Titles for the list and label; entry i names the audio at songIds[i], and both arrays hold
     * 16 entries.
     */
    String values[] = {"মোরা একটি ফুলকে বাঁচাবো", "এক সাগর ও রক্তের বিনিময়ে", "তীর হারা এই ঢেউয়ের সাগর ",
            "রক্তের প্রতিশোধ রক্তেই নেবো", "নোঙর তোল তোল সময় যে হোল হোল", "তবু ভয় নেই মা আমরা প্রতিবাদ করতে জানি",
            "জনতার সংগ্রাম চলবেই", "কারার ওই লৌহ কপাট", "সালাম সালাম হাজার সালাম", "জয় বাংলা বাংলার জয়",
            "দুর্গম গিরি কান্তার", "মোরা ঝঞ্ঝার মত উদ্দাম", "বিচারপতি তোমার বিচার", "সোনা সোনা সোনা লোকে বলে সোনা",
            "শোন একটি মুজিবরের থেকে", "পূর্ব দিগন্তে সূর্য উঠেছে"};
    /**
     * Raw audio resources in the same order as values.
     */
    Integer[] songIds = {R.raw.moraektifulke, R.raw.aksagor, R.raw.teer, R.raw.rokterproti, R.raw.nongor, R.raw.mago,
            R.raw.jonota, R.raw.kara, R.raw.salam, R.raw.joybangla, R.raw.durgom, R.raw.morajhonjhan, R.raw.bicharpoti,
            R.raw.sona, R.raw.sono, R.raw.purbo};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_one);
        listView = findViewById(R.id.sec1list);
        textView = findViewById(R.id.songName);
        tduration = findViewById(R.id.totalDuration);
        telapsed = findViewById(R.id.elapsedtime);
        seekBar = findViewById(R.id.seekBar);
        tg = findViewById(R.id.tog);
        // Selection is needed for the title label's marquee scrolling to run.
        textView.setSelected(true);
        textView.setFocusable(false);
        getSupportActionBar().setTitle("স্বাধীনতার গান");
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loads bangla.ttf from the assets, which is applied only to the vertical text view below.
        Typeface font = Typeface.createFromAsset(getAssets(), "bangla.ttf");
        requestNewInterstitial();
        i = new Intent(this, BoundService.class);
        TextView verticalMarqueeTextView = findViewById(R.id.textView2);
        verticalMarqueeTextView.setTypeface(font);
        // Lets the long text in that view scroll by touch.
        verticalMarqueeTextView.setMovementMethod(new ScrollingMovementMethod());
        Log.d("TAG", "Going to check whether Music is playing");


        Log.d("TAG", "Player Status " + mediaPlayer.isPlaying() + " Saved Instatus ");
        // A track started by an earlier instance is still playing, so only the UI is rebound to
        // it.
        if (mediaPlayer.isPlaying()) {
            Log.d("TAG", "Music is playing at time " + mediaPlayer.getCurrentPosition());
            textView.setText(values[POSITION]);
            handlerTime();
            tg.setChecked(true);
        } else {

            Log.d("TAG", "Music is not playing");
            // Prepared but not started; the toggle starts it through playMedia. The old player is
            // released, and a paused one's position carries over to the new one.
            int pausedAt = mediaPlayer.getCurrentPosition();
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, songIds[POSITION]);
            mediaPlayer.seekTo(pausedAt);
            textView.setText(values[POSITION]);
            textView.setSelected(true);
            // For example, a duration of 245,300 ms gives a max of 245.
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            handlerTime();
        }
        tg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Covers both a freshly prepared player and a paused one.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    playMedia();
                    Log.d("TAG", "Played " + mediaPlayer.isPlaying());
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    stopService(i);
                    notificationManager.cancelAll();
                    tg.setChecked(false);
                    Log.d("TAG", "Paused " + mediaPlayer.isPlaying());
                }
            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the programmatic setProgress in handlerTime also fires
                // this callback and must not seek back.
                if (mediaPlayer != null && fromUser) {
                    // Converts seconds back to milliseconds; progress 30 seeks to 30,000 ms.
                    mediaPlayer.seekTo(progress * 1000);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // ListAdapter is this package's adapter, fed the title array.
        ListAdapter listAdapter = new ListAdapter(SectionOne.this, 0, values);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView.setText(values[position]);
                textView.setSelected(true);
                // Set before playMedia so the notification text names the new track.
                POSITION = position;
                // Shows the playing state at once, since playMedia starts playback immediately.
                tg.setChecked(true);
                // The old player is stopped if playing, then released before being replaced.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    stopService(i);
                    notificationManager.cancelAll();
                }
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(SectionOne.this, songIds[position]);
                seekBar.setMax(mediaPlayer.getDuration() / 1000);
                Log.d("TAG", "Duration" + mediaPlayer.getDuration());
                playMedia();
                handlerTime();
                // Set after playMedia, so it replaces the listener playMedia put on this player;
                // both bodies act alike.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d("TAG", " Completion Listener. POSITION is " + POSITION + " and listview.getcount is  " + listView.getCount());
                        // With 16 rows, POSITION 14 advances to 15, while POSITION 15 wraps to 0.
                        if (POSITION < (listView.getCount() - 1)) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                stopService(i);
                                notificationManager.cancelAll();
                            }
                            mediaPlayer.release();
                            // The pre-increment moves POSITION before indexing, so the audio and
                            // the title stay matched.
                            mediaPlayer = MediaPlayer.create(SectionOne.this, songIds[++POSITION]);
                            textView.setText(values[POSITION]);
                            seekBar.setMax(mediaPlayer.getDuration() / 1000);
                            Log.d("TAG", " Completion if ");
                            playMedia();
                            handlerTime();
                        } else {
                            POSITION = 0;
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                stopService(i);
                                notificationManager.cancelAll();
                            }
                            mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(SectionOne.this, songIds[POSITION]);
                            seekBar.setMax(mediaPlayer.getDuration() / 1000);
                            textView.setText(values[POSITION]);
                            Log.d("TAG", "Completion else Position - 0");
                            playMedia();
                            handlerTime();
                        }
                    }
                });
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.d("TAG", " Completion Seek Listener ");
            }
        });

    }


    /**
     * Loaded up front so onBackPressed can show it if it is ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Fills the total label once, then starts a runnable that reposts itself each second. Example:
     * 245,300 ms is 245 s, which is 4 min 5 s and shows "04:05".
     */
    private void handlerTime() {
        Log.d("TAG", "Inside the handler");
        // Adding a leading zero below keeps both fields two digits wide.
        int seconds = (mediaPlayer.getDuration() / 1000) % 60;
        int minutes = (mediaPlayer.getDuration() / (1000 * 60)) % 60;
        if (minutes < 10) {
            min = "0" + Integer.toString(minutes);
        } else {
            min = Integer.toString(minutes);
        }
        if (seconds < 10) {
            sec = "0" + Integer.toString(seconds);
        } else {
            sec = Integer.toString(seconds);
        }
        tduration.setText(min + ":" + sec);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static field is read again on each tick, so after a track change the refresh
                // follows the new player.
                if (mediaPlayer != null) {
                    int elapsedSeconds = mediaPlayer.getCurrentPosition() / 1000;
                    // The max is reset on every tick so the bar matches whichever track is
                    // current.
                    seekBar.setMax(mediaPlayer.getDuration() / 1000);
                    seekBar.setProgress(elapsedSeconds);
                    int seconds = (mediaPlayer.getCurrentPosition() / 1000) % 60;
                    int minutes = (mediaPlayer.getCurrentPosition() / (1000 * 60)) % 60;
                    if (minutes < 10) {
                        min = "0" + Integer.toString(minutes);
                    } else {
                        min = Integer.toString(minutes);
                    }
                    if (seconds < 10) {
                        sec = "0" + Integer.toString(seconds);
                    } else {
                        sec = Integer.toString(seconds);
                    }
                    telapsed.setText(min + ":" + sec);
                }
                // Reposting sits outside the null check so the loop keeps going until onDestroy
                // removes it.
                mHandler.postDelayed(this, 1000);
            }
        });

    }


    /**
     * The notification goes first because it reads values[POSITION]. The player then starts, and
     * the completion listener and service follow.
     */
    private void playMedia() {
        sendNotification();
        mediaPlayer.start();
        // Each completion creates the next player and calls playMedia again, which sets this
        // listener on that player, so playback chains through the whole list.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("TAG", " Completion Listener. POSITION is " + POSITION);
                // The last valid index is one less than the list's row count.
                if (POSITION < (listView.getCount() - 1)) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        stopService(i);
                        notificationManager.cancelAll();
                    }
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(SectionOne.this, songIds[++POSITION]);
                    textView.setText(values[POSITION]);
                    seekBar.setMax(mediaPlayer.getDuration() / 1000);
                    Log.d("TAG", " Completion if ");
                    playMedia();
                    handlerTime();
                } else {
                    POSITION = 0;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        stopService(i);
                        notificationManager.cancelAll();
                    }
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(SectionOne.this, songIds[POSITION]);
                    seekBar.setMax(mediaPlayer.getDuration() / 1000);
                    textView.setText(values[POSITION]);
                    Log.d("TAG", "Completion else Position - 0");
                    playMedia();
                    handlerTime();
                }
            }
        });
        // The service runs for as long as playback does; every pause or track change stops it.
        startService(i);
    }

    public void sendNotification() {
        // The builder is created with a context only.
        NotificationCompat.Builder bldr = new NotificationCompat.Builder(this);
        bldr.setTicker("Now Playing! Shadhinotar Gaan");
        bldr.setSmallIcon(R.mipmap.ic_launcher);
        Intent playerIntent = new Intent(this, SectionOne.class);
        // Tapping the notification reopens this activity; the request code and flags are 0.
        PendingIntent pend = PendingIntent.getActivity(this, 0, playerIntent, 0);
        bldr.setContentIntent(pend);
        bldr.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        bldr.setContentTitle("Shadhinotar Gaan");
        bldr.setContentText("Now Playing " + values[POSITION]);
        bldr.setSubText("Tap to view player");
        // Ongoing, so it stays until cancelAll runs on pause or track change.
        bldr.setOngoing(true);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Reusing id 1 means each new track replaces the previous notification.
        notificationManager.notify(1, bldr.build());
    }


    @Override
    protected void onDestroy() {
        // Stops the per-second refresh, which would otherwise keep this screen and its views alive.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The ad shows only if it has loaded, and back navigation goes ahead either way.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        super.onBackPressed();


    }
}
