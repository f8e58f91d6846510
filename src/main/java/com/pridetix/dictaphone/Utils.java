package com.pridetix.dictaphone;

public class Utils {
    /**
     * Function to convert milliseconds time to Timer Format
     * [Hours:]Minutes:Seconds
     * */
    public static String milliSecondsToTimer(double millisec){
        String timerString = "";

        // For example, 3,725,000 ms gives 1 h, then 2 min 5 s, printed as "1:2:05". Minutes are
        // not zero-padded.
        int hours = (int) (millisec / (1000*60*60));
        double remainder = millisec % (1000*60*60);
        int minutes = (int) remainder / (1000*60);
        int seconds = (int) (remainder % (1000*60) / 1000);
        timerString = hours > 0 ? hours + ":" : "";
        timerString += minutes;
        timerString += ":" + (seconds < 10 ? "0" + seconds : "" + seconds);

        // return timer string
        return timerString;
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        // Both values are cut to whole seconds first: 59,900 of 120,000 ms gives 59/120, which is
        // 49. If both are under one second, 0/0 is NaN and intValue turns it into 0.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     * @param progress -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The total is cut to whole seconds before scaling. Progress 50 on 61,500 ms gives 61 s,
        // then 30.5, truncated to 30, returned as 30,000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
