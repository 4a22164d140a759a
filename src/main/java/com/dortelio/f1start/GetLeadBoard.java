/*
 * Downloads every user's best time as a JSON array and copies up to 900000 entries into
 * leaderDictionary in server order. It then insertion-sorts them by rising besttime into
 * leaderSorted and looks for this device's IUID in the sorted list to set myRank and bestTimeAll,
 * all on a SharedClass. sizeOfTable records how many entries were read. Any exception stops the
 * work where it happens, but onPostExecute still calls MainActivity.doAfterReading on the UI
 * thread.
 */
package com.dortelio.f1start;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class gets the complete list of best times from the server and sorts it.
 */

public class GetLeadBoard extends AsyncTask<String, Void, Void> {

    public MainActivity myActivity;

    public GetLeadBoard(MainActivity activity) {
        super();
        myActivity = activity;
    }

    SharedClass shareDataBoard = new SharedClass();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("MB001: File PHP user login");

    }

    @Override
    protected Void doInBackground(String... params) {

        System.out.println("MB001: NSURL FILE USER FISRT");

        String myRequest = "http://www.startlights.example/aopf1start/aop_get_times.php?" +
                "user=admin&pwd=YOUR_PASSWORD";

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
                System.out.println("MB001: in time get successfull");


                JSONArray jArrayUsers = new JSONArray(reply);

                // create two complete lists: one is not sorted and one is sorted, as the name suggests
                shareDataBoard.leaderDictionary = new SharedClass.userObject[900000];
                shareDataBoard.leaderSorted = new SharedClass.userObject[900000];

                int maxLead = jArrayUsers.length();
                // Caps the count at the array length so the fill loop never writes past index
                // 899999.
                if (maxLead>=900000) {
                    maxLead = 900000;
                }
                // read the real times and fill in the unsorted list
                for (int i = 0; i < maxLead; i++) {

                    JSONObject jObjectUser = jArrayUsers.getJSONObject(i);

                    shareDataBoard.leaderDictionary[i] = new SharedClass.userObject();
                    // id and besttime arrive as strings; a value that fails to parse throws and
                    // drops the whole table before sizeOfTable is set.
                    shareDataBoard.leaderDictionary[i].id = Integer.parseInt(jObjectUser.getString("id"));
                    shareDataBoard.leaderDictionary[i].name = jObjectUser.getString("name");
                    shareDataBoard.leaderDictionary[i].iuid = jObjectUser.getString("iuid");

                    // Commas become dots so a decimal comma still parses, e.g. "0,245" gives
                    // 0.245.
                    shareDataBoard.leaderDictionary[i].besttime = Double.parseDouble(jObjectUser.getString("besttime").replace(",","."));

                }

                System.out.println("MB201: I have found "+maxLead+" users and best times");
                shareDataBoard.sizeOfTable = maxLead;

                // insertion sort: each entry goes in before the first larger time of the sorted list,
                // or at its end when all times are smaller
                shareDataBoard.leaderSorted[0] = new SharedClass.userObject();
                shareDataBoard.leaderSorted[0] = shareDataBoard.leaderDictionary[0];
                for (int j=1; j<maxLead; j++) {
                    double newVal = shareDataBoard.leaderDictionary[j].besttime;
                    double here = 0;
                    int myPlace = 0;
                    // maxSorted, the count countSizeArray gives for leaderSorted, serves below as
                    // the index just past the sorted part.
                    int maxSorted = shareDataBoard.countSizeArray(shareDataBoard.leaderSorted);

                    // Reads sorted times until one is not below newVal; with times 1.2, 1.5, 2.0
                    // and newVal 1.6 it reads all three and stops with here 2.0 and myPlace 3.
                    for (int s = 0; (s < maxSorted && (here < newVal)); s++) {
                        here = shareDataBoard.leaderSorted[s].besttime;
                        myPlace = s + 1;
                    }
                    if (myPlace != 0) {
                        // Stepping back turns one-past-the-last-read into an index: in the example
                        // myPlace becomes 2, the slot of 2.0. A tie stops on the equal time, so
                        // the new entry goes before it.
                        myPlace--;
                    }
                    // Only when even the last sorted time was below newVal is the entry appended;
                    // e.g. newVal 2.5 ends with myPlace 2 and here 2.0, so it lands at index 3.
                    if (myPlace == maxSorted-1 && here < newVal) {
                        shareDataBoard.leaderSorted[maxSorted] = new SharedClass.userObject();
                        shareDataBoard.leaderSorted[maxSorted] = shareDataBoard.leaderDictionary[j];
                    }else{
                        shareDataBoard.leaderSorted[maxSorted] = new SharedClass.userObject();
                        // Shifts from the end backward so no entry is overwritten before it has
                        // moved up one slot.
                        for (int s=maxSorted-1; s>=myPlace; s--) {
                            shareDataBoard.leaderSorted[s+1] = shareDataBoard.leaderSorted[s];
                        }
                        shareDataBoard.leaderSorted[myPlace] = shareDataBoard.leaderDictionary[j];
                    }
                }

                // now check if I am within the table; the rank counts from 1
                int myCount = 0;
                int isInCheck = 0;
                // Stops at the first match, and because myCount is raised after the check it ends
                // one past the matching index.
                while (isInCheck == 0 && (myCount<shareDataBoard.countSizeArray(shareDataBoard.leaderSorted))){
                    if (shareDataBoard.myIUID.equals(shareDataBoard.leaderSorted[myCount].iuid)) {
                        isInCheck = 1;
                    }
                    myCount++;
                }
                if (isInCheck == 1) {
                    // A match at index 0 leaves myCount 1, so the fastest user gets rank 1 and
                    // index myCount - 1 holds their time.
                    shareDataBoard.myRank = myCount;
                    shareDataBoard.bestTimeAll = shareDataBoard.leaderSorted[myCount - 1].besttime;
                } else {
                    // bestTimeAll keeps whatever value it had before.
                    shareDataBoard.myRank = 0; // not in the table
                }

            }else{
                System.out.println("MB001: Something went wrong when getting best time online");
            }
        } catch (Exception e) {
            System.out.println("MB001: ERROR Exception getting S3");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void args) {
        System.out.println("MB001: Done filing best time !");
        System.out.println("MB002222222: CHECK rank: "+shareDataBoard.myRank);

        // Called even when the download or parsing failed, so doAfterReading must cope with an
        // unfilled table.
        myActivity.doAfterReading();
    }
}
