/*
 * Logs the device in by its IUID. doInBackground sends a GET request, parses the JSON reply and
 * stores its name and best fields into nameUser and bestString on a SharedClass. onPostExecute
 * then hands control back to MainActivity.doAfterStart on the UI thread. That call happens whether
 * or not the request or parsing worked, so doAfterStart may see those fields unchanged.
 */
package com.dortelio.f1start;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Login to the server with the unique user ID, IUID.
 * It returns the name and the best time, if has been filled in before.
 */

public class FileUser extends AsyncTask<String, Void, Void> {

    public MainActivity myActivity;

    public FileUser(MainActivity activity) {
        super();
        myActivity = activity;
    }

    SharedClass shareData = new SharedClass();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("MB001: File PHP user login");
    }

    @Override
    protected Void doInBackground(String... params) {

        System.out.println("MB001: NSURL FILE USER FISRT");

        String myRequest = "http://www.startlights.example/aopf1start/aop_file_user.php?" +
                "user=admin&pwd=YOUR_PASSWORD&iuid=" + shareData.myIUID + "&type=2";

        // the password is masked in the log
        System.out.println("MB001: REQUEST F:"+myRequest.replaceAll("pwd=[^&]*", "pwd=***"));

        try {
            URL url = new URL(myRequest);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(150000); // milliseconds
            urlConnection.setConnectTimeout(150000); // milliseconds

            urlConnection.connect();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            while((line = reader.readLine()) != null){
                stringBuilder.append(line + "\n");

            }
            reader.close();
            urlConnection.disconnect();
            String reply = stringBuilder.toString().trim();
            System.out.println("MB001: RETURN:"+reply);

            if(reply != null) {
                System.out.println("MB001: in user login successfull");

                // The reply must be one JSON object; non-JSON text or a missing key throws into
                // the catch below, and a missing best key leaves nameUser set but bestString
                // unchanged.
                JSONObject jObject = new JSONObject(reply);
                shareData.nameUser = jObject.getString("name");
                shareData.bestString = jObject.getString("best");

                // A best value with no time comes back as the text "null", which is swapped for
                // "1000" so bestString holds a number string.
                if(shareData.bestString.equals("null")) {
                    shareData.bestString = "1000";
                }
                System.out.println("MB001: name is :" +shareData.nameUser);

                System.out.println("MB001: best is :" +shareData.bestString);

            }else{
                System.out.println("MB001: Something went wrong when filing user online");
            }
        } catch (Exception e) {
            // Errors are only logged; the task still completes and onPostExecute still runs.
            System.out.println("MB001: ERROR Exception filing S1");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void args) {
        System.out.println("MB001: Done filing User !");
        // AsyncTask runs this on the UI thread after doInBackground returns, so the activity may
        // update its views here.
        myActivity.doAfterStart();  // go back to MainActivity
    }
}
