package com.dortelio.f1start;

/**
 * The values that MainActivity and the tasks share. Each of them makes its own new SharedClass(),
 * so the values are static.
 */

public class SharedClass {

    public static String myIUID;
    public static String nameUser;
    public static String bestString = "1000"; // no time yet
    public static userObject[] leaderDictionary;
    public static userObject[] leaderSorted;
    public static int sizeOfTable;
    public static int myRank;
    public static double bestTimeAll;

    /**
     * One entry of the leader board.
     */
    public static class userObject {
        public int id;
        public String name;
        public String iuid;
        public double besttime;
    }

    // the number of filled entries before the first null
    public int countSizeArray(userObject[] myArray) {
        int count = 0;
        while (count < myArray.length && myArray[count] != null) {
            count++;
        }
        return count;
    }
}
