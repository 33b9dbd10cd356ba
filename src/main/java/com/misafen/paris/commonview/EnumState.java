/*
 * Container for the camera screen's enums; TimeState pairs each timer choice with its delay in
 * seconds.
 */
package com.misafen.paris.commonview;

/**
 * The camera screen's states.
 */
public class EnumState {

    /**
     * The photo timer: none or its length in seconds.
     */
    public enum TimeState {
        TIME_NONE(0), TIME_1(1), TIME_2(2), TIME_3(3), TIME_5(5);

        public final int seconds;

        TimeState(int seconds) {
            this.seconds = seconds;
        }
    }
}
