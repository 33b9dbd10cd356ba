/*
 * Base class for ad placements. The constructor stores the context, placement and unit ids,
 * parameter map, container and view listener in protected fields that subclasses read when
 * `showAd` runs, and `setAdListener` can attach an internal listener later. A static initializer
 * decodes a three-entry string table once per class load. Entries 1 and 2 become `AD_SMALL` and
 * `AD_MEDIUM`, and entry 0 is every instance's starting `adSize`.
 */
package com.appsflyer.adx;

import android.content.Context;
import android.widget.LinearLayout;

import com.appsflyer.adx.utils.InternalAdListerner;

import java.util.HashMap;

public abstract class BaseAd {

    private static final String[] stringTable = new String[3];
    public static final String AD_SMALL, AD_MEDIUM;

    static {
        // Decoding starts at index 0 with a first segment of 6 chars; each later segment's length
        // is read from the packed string itself.
        unpack("", (char) 6, stringTable, 0);
        AD_SMALL = stringTable[1];
        AD_MEDIUM = stringTable[2];
    }

    /**
     * Static, so one count is shared by every instance of every subclass; nothing here
     * synchronizes updates.
     */
    public static int impressionCount;
    /**
     * `adSize` starts at table entry 0, not at either public constant.
     */
    protected String adUnitId, adSize = stringTable[0];
    protected LinearLayout adContainer;
    protected HashMap<String, String> adParams;
    protected OnAdViewListener viewListener;
    protected InternalAdListerner adListener;
    protected String placementId;
    protected Context context;

    public BaseAd(Context context, String placementId, String adUnitId, HashMap<String, String> adParams, LinearLayout adContainer, OnAdViewListener viewListener) {
        this.context = context;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.adParams = adParams;
        this.adContainer = adContainer;
        this.viewListener = viewListener;
    }

    /**
     * Subclasses start loading and displaying the ad here, using the fields set by the
     * constructor.
     */
    public abstract void showAd();

    /**
     * set the adListener
     */
    public void setAdListener(InternalAdListerner adListener) {

        this.adListener = adListener;
    }

    /**
     * Decodes the length-prefixed, XOR-masked segments of packed into out from index on
     * and returns the next free index.
     */
    private static int unpack(String packed, char firstLength, String[] out, int index) {
        int length = packed.length();
        int start = 0;
        char segmentLength = firstLength;
        // Each pass XOR-decodes one segment. If the segment ends at or past the end of the packed
        // string, the method returns; otherwise the char right after the segment holds the next
        // length. For example, with `firstLength` 6 the first segment is chars 0–5, char 6 gives
        // the next length, and that segment starts at 7.
        while (true) {
            char[] chars = packed.substring(start, start + segmentLength).toCharArray();
            int position = 0;
            do {
                chars[position] = (char) (chars[position] ^ mask(position));
                position++;
            } while (position < chars.length);
            // Interned so equal decoded strings share one instance.
            out[index++] = new String(chars).intern();
            int end = start + segmentLength;
            if (end >= length) {
                return index;
            }
            segmentLength = packed.charAt(end);
            start = end + 1;
        }
    }

    /**
     * The key repeats every 7 positions; for example, position 9 gives 9 % 7 = 2, so key 114.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 106;
            case 1:
                return 123;
            case 2:
                return 114;
            case 3:
                return 11;
            case 4:
                return 46;
            case 5:
                return 95;
            default:
                return 31;
        }
    }
}
