/*
 * Runs Robolectric tests that drive MainActivity against StandInServer, with the JVM's HTTP proxy
 * settings sending every request to it. The AsyncTasks are held on a PausedExecutorService, so no
 * background work runs until settle() loops between the paused main looper and the executor.
 * play() moves the looper's clock to get an exact reaction time. Each test checks both the views
 * and the record the server holds.
 */
package com.dortelio.f1start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    StandInServer server;
    PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void startStandIn() throws Exception {
        // A new server for each test, bound to a free port that is read back from its address.
        server = new StandInServer();
        // the app's URLs stay as written: the proxy sends them to the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        // Background work of AsyncTasks then runs only when settle() calls executor.runAll().
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopStandIn() {
        // Stops at once, with no wait for open exchanges.
        server.http.stop(0);
    }

    // a request to the stand-in through its own paths, as the app makes them
    String call(String pageAndQuery) throws Exception {
        // Used both to file records before a test and to read afterwards what the app stored.
        URL url = new URL("http://www.startlights.example/aopf1start/" + pageAndQuery);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    void file(String iuid, String time, String name) throws Exception {
        // The values go into the query as given, so a test can file a time written with a comma.
        call("aop_update_time.php?user=admin&pwd=x&iuid=" + iuid + "&reactime=" + time + "&name=" + name);
    }

    MainActivity start(String iuid) {
        // A null iuid leaves the preferences as they are, so the activity makes or keeps its own.
        if (iuid != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("f1start", Context.MODE_PRIVATE)
                    .edit().putString("iuid", iuid).commit();
        }
        // commit() writes synchronously before setup() runs onCreate, so the activity reads this
        // IUID.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    // runs the tasks and what they post on the main looper until none is left
    void settle() {
        // Runs the looper at least once and loops again while tasks ran, because a finished task
        // posts to the main looper, which can start another task, as doAfterStart starts
        // GetLeadBoard.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // taps the light, lets it go out and taps again after reactionMillis
    void play(MainActivity activity, long reactionMillis) {
        activity.lightButton.performClick();
        assertEquals("WAIT", text(activity, R.id.lightButton));
        // Runs the delayed goLightOut whatever its 2 to 5 s delay was.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertEquals("GO", text(activity, R.id.lightButton));
        // Moves the uptime clock by exactly reactionMillis, so 250 is measured as "0.250".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(reactionMillis));
        activity.lightButton.performClick();
        assertEquals("START", text(activity, R.id.lightButton));
    }

    @Test
    public void startShowsTheNameAndBestTimeThatTheServerHolds() throws Exception {
        // Filed before the start, so the lookup at start finds this name and time.
        file("player-1", "0.321", "Ann");
        MainActivity activity = start("player-1");
        assertEquals("Ann", text(activity, R.id.nameEdit));
        assertEquals("0.321", text(activity, R.id.bestText));
    }

    @Test
    public void aNewPlayerGetsAnIuidThatItKeepsNoNameAndBest1000() {
        MainActivity activity = start(null);
        String iuid = SharedClass.myIUID;
        assertEquals("", text(activity, R.id.nameEdit));
        assertEquals("1000", text(activity, R.id.bestText));
        // A second start with no IUID given must keep the stored one.
        start(null);
        assertEquals(iuid, SharedClass.myIUID);
    }

    @Test
    public void aFasterStartIsFiledWithTheNameAndShownOnTheBoardASlowerOneIsNot() throws Exception {
        MainActivity activity = start("player-1");
        activity.nameEdit.setText("Ann Lee");
        play(activity, 250);
        assertEquals("0.250", text(activity, R.id.timeText));
        assertEquals("0.250", text(activity, R.id.bestText));
        // Runs the queued FileBestTime and GetLeadBoard before the server is read.
        settle();
        assertEquals("{\"name\":\"Ann Lee\",\"best\":\"0.250\"}", call("aop_file_user.php?iuid=player-1"));
        CustomRow row = (CustomRow) activity.boardLayout.getChildAt(0);
        assertEquals("0.250", row.rowTime.getText().toString());

        // 0.400 is not below 0.250, so nothing is filed and the best stays.
        play(activity, 400);
        assertEquals("0.400", text(activity, R.id.timeText));
        assertEquals("0.250", text(activity, R.id.bestText));
        settle();
        assertEquals("{\"name\":\"Ann Lee\",\"best\":\"0.250\"}", call("aop_file_user.php?iuid=player-1"));
    }

    @Test
    public void aJumpStartShowsJumpStartAndFilesNothing() throws Exception {
        MainActivity activity = start("player-1");
        activity.lightButton.performClick();
        // The second tap comes while the light is red.
        activity.lightButton.performClick();
        assertEquals("JUMP START", text(activity, R.id.timeText));
        // Ten seconds is past the longest delay, so a "START" button shows that the green was
        // cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("START", text(activity, R.id.lightButton));
        settle();
        // The lookup at start made an empty record, and no time was ever filed into it.
        assertEquals("{\"name\":\"\",\"best\":null}", call("aop_file_user.php?iuid=player-1"));
    }

    @Test
    public void theBoardShowsEveryBestTimeSortedWithThePlayersRowInItsColour() throws Exception {
        file("a", "0.400", "Ann");
        // Filed with a comma, yet expected on the board as 0.300.
        file("player-1", "0,300", "Me");
        file("b", "0.200", "Bob");
        file("c", "0.400", "Cid");
        file("d", "0.350", "Dan");
        MainActivity activity = start("player-1");

        // of two equal times, the one read later goes first
        String[] expected = {"1 Bob 0.200", "2 Me 0.300", "3 Dan 0.350", "4 Cid 0.400", "5 Ann 0.400"};
        LinearLayout board = activity.boardLayout;
        assertEquals(expected.length, board.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            CustomRow row = (CustomRow) board.getChildAt(i);
            assertEquals(expected[i], row.rowRank.getText() + " " + row.rowName.getText() + " " + row.rowTime.getText());
            // Only the player's own row, at index 1, is blue.
            assertEquals(i == 1, row.rowName.getCurrentTextColor() == Color.BLUE);
        }
        assertEquals(2, SharedClass.myRank);
        assertEquals(0.3, SharedClass.bestTimeAll, 0);

        // a player with no time yet is not in the table: no rank, and no one else's time
        SharedClass.bestTimeAll = 1000;
        start("player-2");
        assertEquals(0, SharedClass.myRank);
        assertEquals(1000, SharedClass.bestTimeAll, 0);
    }
}
