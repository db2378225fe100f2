/*
 * Turns a recorded gesture, given as a list of direction codes, into a dash-joined string. It then
 * runs the first stored gesture command whose summary matches that string and records the use in
 * statistics.
 */
package com.mx.garralia;

import com.mx.garralia.statistics.StatisticsManager;

import java.util.Iterator;
import java.util.List;

final class GestureCommandHandler extends GestureHandler {
    private MainViewController owner;

    GestureCommandHandler(MainViewController viewController) {
        this(viewController, (byte) 0);
    }

    private GestureCommandHandler(MainViewController viewController, byte unused) {
        super();
        owner = viewController;
    }

    /**
     * Puts a dash before every letter except the first, so R followed by D gives "R-D".
     */
    private static void appendDirection(StringBuffer buffer, char c) {
        if (buffer.length() > 0) {
            buffer.append('-');
        }

        buffer.append(c);
    }

    public final void handleGesture(List gestureList) {
        StringBuffer direction = new StringBuffer();
        int length = 0;
        for (Iterator iterator = gestureList.iterator(); iterator.hasNext();) {
            // Codes 0 to 3 map to R, L, D and U; any other code is ignored and does not count
            // toward length.
            switch (((Integer) iterator.next()).intValue()) {
            case 0:
                appendDirection(direction, 'R');
                length++;
                break;

            case 1:
                appendDirection(direction, 'L');
                length++;
                break;

            case 2:
                appendDirection(direction, 'D');
                length++;
                break;

            case 3:
                appendDirection(direction, 'U');
                length++;
                break;
            }
        }

        // Single-stroke gestures are ignored, since at least two recognised strokes are required.
        // Matching is case-insensitive and stops at the first stored gesture; if none match, the
        // method returns without acting.
        if (length >= 2) {
            Iterator iterator1 = GestureStore.getGestures().iterator();
            ItemData itemData;
            do {
                if (!iterator1.hasNext())
                    return;
                itemData = (ItemData) iterator1.next();
            } while (!direction.toString().equalsIgnoreCase(itemData.summary));
            owner.activity.handleCommand(itemData.type, owner.gestureView);
            StatisticsManager.getInstance().recordUiButton(5, itemData.type);
        }
    }
}
