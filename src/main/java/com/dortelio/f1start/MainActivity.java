/*
 * Runs a reaction-time game and shows a leader board, with all shared state held in the static
 * fields of SharedClass. onCreate keeps one IUID in shared preferences and then starts FileUser;
 * doAfterStart shows the name and best time held in SharedClass and starts GetLeadBoard;
 * doAfterReading rebuilds the board from leaderSorted. The light button is a three-state machine
 * driven by lightOn and lightOut: idle, red while a delayed goLightOut waits, and green while the
 * tap is timed. A faster time than bestString is stored and followed by FileBestTime and then
 * GetLeadBoard.
 */
package com.dortelio.f1start;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.UUID;

/**
 * The start: logs in with the unique user ID, IUID, plays the start light and shows the leader board.
 */

public class MainActivity extends Activity {

    /**
     * The fields of SharedClass are static, so reads through this instance see whatever other code
     * writes there.
     */
    SharedClass shareDataMain = new SharedClass();

    EditText nameEdit;
    TextView bestText;
    Button lightButton;
    TextView timeText;
    LinearLayout boardLayout;

    /**
     * Created with the activity on the main thread, so goLightOut runs on the main thread and
     * removeCallbacks can cancel it before it fires.
     */
    Handler lightHandler = new Handler();
    Random random = new Random();
    boolean lightOn = false;  // red, waiting to go out
    boolean lightOut = false; // out, waiting for the tap
    /**
     * Milliseconds of SystemClock.uptimeMillis, set when the light goes green and used only while
     * lightOut is true.
     */
    long lightOutTime;

    Runnable goLightOut = new Runnable() {
        @Override
        public void run() {
            lightOn = false;
            lightOut = true;
            lightOutTime = SystemClock.uptimeMillis();
            showLight(Color.rgb(0, 128, 0), "GO");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nameEdit = findViewById(R.id.nameEdit);
        bestText = findViewById(R.id.bestText);
        lightButton = findViewById(R.id.lightButton);
        timeText = findViewById(R.id.timeText);
        boardLayout = findViewById(R.id.boardLayout);

        // the IUID is made once and kept
        SharedPreferences preferences = getSharedPreferences("f1start", MODE_PRIVATE);
        // The random UUID is used only when no "iuid" is stored; writing it back saves it on first
        // run and rewrites the same value on later runs.
        shareDataMain.myIUID = preferences.getString("iuid", UUID.randomUUID().toString());
        preferences.edit().putString("iuid", shareDataMain.myIUID).apply();
        System.out.println("MB001: IUID is :" + shareDataMain.myIUID);

        // Started only after myIUID is set.
        new FileUser(this).execute();
    }

    /**
     * bestString starts as "1000", so a player with no time yet sees 1000 as the best.
     */
    public void doAfterStart() {
        nameEdit.setText(shareDataMain.nameUser);
        bestText.setText(shareDataMain.bestString);
        new GetLeadBoard(this).execute();
    }

    public void doAfterReading() {
        // Clears old rows so a repeated read does not add the board twice.
        boardLayout.removeAllViews();
        for (int i = 0; i < shareDataMain.sizeOfTable; i++) {
            SharedClass.userObject user = shareDataMain.leaderSorted[i];
            CustomRow row = new CustomRow(this);
            // Ranks count from 1, so index 0 shows "1".
            row.setrank(String.valueOf(i + 1));
            row.setname(user.name);
            row.settime(String.format("%.3f", user.besttime));
            if (user.iuid.equals(shareDataMain.myIUID)) {
                row.setColor(Color.BLUE);
            }
            boardLayout.addView(row);
        }
    }

    public void tapLight(View view) {
        if (lightOn) {
            // Cancels the pending green, so a jump start never turns green later.
            lightHandler.removeCallbacks(goLightOut);
            lightOn = false;
            timeText.setText("JUMP START");
            showLight(Color.DKGRAY, "START");
        } else if (lightOut) {
            lightOut = false;
            // For example, green at 10000 ms and a tap at 10250 ms give 0.25, shown as "0.250".
            double reactionTime = (SystemClock.uptimeMillis() - lightOutTime) / 1000.0;
            String reactionString = String.format("%.3f", reactionTime);
            System.out.println("MB001: reaction time is :" + reactionString);
            timeText.setText(reactionString);
            showLight(Color.DKGRAY, "START");
            // String.format follows the default locale and may write a comma, which is why the
            // comma is replaced before parsing; the starting "1000" makes any first real time a
            // new best.
            if (reactionTime < Double.parseDouble(shareDataMain.bestString.replace(",", "."))) {
                shareDataMain.bestString = reactionString;
                // The name in the edit box is taken only when a new best is set.
                shareDataMain.nameUser = nameEdit.getText().toString();
                bestText.setText(reactionString);
                new FileBestTime(this).execute();
                new GetLeadBoard(this).execute();
            }
        } else {
            lightOn = true;
            timeText.setText("");
            showLight(Color.RED, "WAIT");
            // The delay is 2000 plus 0 to 2999, so 2000 to 4999 ms.
            lightHandler.postDelayed(goLightOut, 2000 + random.nextInt(3000));
        }
    }

    void showLight(int color, String word) {
        lightButton.setBackgroundColor(color);
        lightButton.setText(word);
    }
}
