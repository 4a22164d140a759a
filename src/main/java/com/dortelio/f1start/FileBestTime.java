/*
 * Sends the user's best reaction time to the server in the background. doInBackground builds a GET
 * query from myIUID, bestString and the URL-encoded nameUser of its SharedClass, reads the whole
 * reply and logs it. onPostExecute only logs, so nothing is handed back to MainActivity, and every
 * failure is caught and printed.
 */
package com.dortelio.f1start;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * This class has the sole purpose of filing the best time to the server.
 */

public class FileBestTime extends AsyncTask<String, Void, Void> {

    public MainActivity myActivity;

    public FileBestTime(MainActivity activity) {
        super();
        myActivity = activity;
    }

    SharedClass shareDataTime = new SharedClass();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("MB001: File PHP user login");

    }

    @Override
    protected Void doInBackground(String... params) {

        System.out.println("MB001: NSURL FILE USER FISRT");

        // Stays "-" if encoding fails, so the query always carries a name; encoding turns spaces
        // into plus signs, e.g. "Ann Lee" becomes "Ann+Lee".
        String nameUserHere = "-";
        try {
            nameUserHere = URLEncoder.encode(shareDataTime.nameUser,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the name is encoded; iuid and reactime go into the query as they stand.
        String myRequest = "http://www.startlights.example/aopf1start/aop_update_time.php?" +
                "user=admin&pwd=YOUR_PASSWORD&iuid=" + shareDataTime.myIUID + "&reactime="+shareDataTime.bestString +
                "&name="+nameUserHere;

        // the password is masked in the log
        System.out.println("MB001: REQUEST F:"+myRequest.replaceAll("pwd=[^&]*", "pwd=***"));

        try {
            URL url = new URL(myRequest);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Both limits are 150 seconds, one for connecting and one for each read.
            urlConnection.setReadTimeout(150000); // milliseconds
            urlConnection.setConnectTimeout(150000); // milliseconds

            urlConnection.connect();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            while((line = reader.readLine()) != null){
                // Each line gets its newline back, and the trim below drops the final one and any
                // outer spaces.
                stringBuilder.append(line + "\n");

            }
            reader.close();
            urlConnection.disconnect();
            String reply = stringBuilder.toString().trim();
            System.out.println("MB001: RETURN:"+reply);

            if(reply != null) {
                System.out.println("MB001: in time update successfull");
            }else{
                System.out.println("MB001: Something went wrong when filing best time online");
            }
        } catch (Exception e) {
            System.out.println("MB001: ERROR Exception filing S2");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void args) {
        System.out.println("MB001: Done filing best time !");
    }
}
