/*
 * Lays out a given number of items. getItemWidth sizes each item as a fraction of the screen
 * width, and createPointsForCount gives each item a position as a pair of fractions between 0 and
 * 1. Both switch on the same counts from 1 to 9, with items getting narrower and positions forming
 * denser grids as the count grows. Outside that range the width falls back to a quarter of the
 * screen, while the point list comes back empty.
 */
package app.config;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;

import app.neon.editor.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class PointLayout {
    /**
     * Example with a screen width of 1080: count 1 gives 720, 2 gives 540, 3 to 6 give 360, and 7,
     * 8, 9 or any other count give 270.
     */
    public static int getItemWidth(Context context, int count) {
        Point screenSize = BitmapHelper.getInstance(context).getScreenSize();
        switch (count) {
            case 1:
                // Integer division runs before the doubling, so a screen width of 1000 gives 333
                // times 2, which is 666.
                return (screenSize.x / 3) * 2;
            case 2:
                return (screenSize.x / 2);
            case 3:
            case 4:
            case 5:
            case 6:
                return (screenSize.x / 3);
            case 7:
            case 8:
            case 9:
                return (screenSize.x / 4);
        }
        // Used for 0, negative counts and counts over 9.
        return (screenSize.x / 4);

    }

    /**
     * Returns exactly count pairs for counts 1 to 9, in the order items should be placed, and an
     * empty list for any other count.
     */
    public static List<Pair<Float, Float>> createPointsForCount(int count) {
        List<Pair<Float, Float>> listPoint = new ArrayList<>();
        switch (count) {
            case 1: {
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.5f));
                break;
            }
            case 2: {
                // Two items sit on a diagonal through the center, offset 0.1 and 0.2 from it.
                listPoint.add(
                        new Pair<>(
                                0.4f, 0.3f));
                listPoint.add(
                        new Pair<>(
                                0.6f, 0.7f));
                break;
            }
            case 3: {
                // Three items sit evenly on the main diagonal, with the middle one at the center.
                listPoint.add(
                        new Pair<>(
                                0.25f, 0.25f));
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.75f, 0.75f));
                break;
            }
            case 4: {
                // Four items form a 2 by 2 grid, using first components 0.25 and 0.75 and second
                // components 0.3 and 0.7.
                listPoint.add(
                        new Pair<>(
                                0.25f, 0.3f));
                listPoint.add(
                        new Pair<>(
                                0.25f, 0.7f));
                listPoint.add(
                        new Pair<>(
                                0.75f, 0.3f));
                listPoint.add(
                        new Pair<>(
                                0.75f, 0.7f));
                break;
            }
            case 5: {
                listPoint.add(
                        new Pair<>(
                                0.25f, 0.3f));
                listPoint.add(
                        new Pair<>(
                                0.25f, 0.7f));
                listPoint.add(
                        new Pair<>(
                                0.75f, 0.3f));
                listPoint.add(
                        new Pair<>(
                                0.75f, 0.7f));
                // Five items use the 2 by 2 grid of count 4 plus one item at the center, added
                // last.
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.5f));
                break;
            }
            case 6: {
                // Six items form two columns of three, with first components 0.25 and 0.75 and
                // second components 0.2, 0.5 and 0.8.
                listPoint.add(
                        new Pair<>(
                                0.25f, 0.2f));
                listPoint.add(
                        new Pair<>(
                                0.25f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.25f, 0.8f));
                listPoint.add(
                        new Pair<>(
                                0.75f, 0.2f));
                listPoint.add(
                        new Pair<>(
                                0.75f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.75f, 0.8f));
                break;
            }
            case 7: {
                // Seven items are a 3 by 3 grid at 0.2, 0.5 and 0.8 with only the middle item of
                // the last row, so the first six keep the full-grid order.
                listPoint.add(
                        new Pair<>(
                                0.2f, 0.2f));
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.2f));
                listPoint.add(
                        new Pair<>(
                                0.8f, 0.2f));

                listPoint.add(
                        new Pair<>(
                                0.2f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.8f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.8f));

                break;
            }
            case 8: {
                listPoint.add(
                        new Pair<>(
                                0.2f, 0.2f));
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.2f));
                listPoint.add(
                        new Pair<>(
                                0.8f, 0.2f));

                listPoint.add(
                        new Pair<>(
                                0.2f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.8f, 0.5f));
                // For eight items, the last row holds two items at 0.33 and 0.67, splitting the
                // width into thirds.
                listPoint.add(
                        new Pair<>(
                                0.33f, 0.8f));
                listPoint.add(
                        new Pair<>(
                                0.67f, 0.8f));
                break;
            }
            case 9: {
                // Nine items fill the whole 3 by 3 grid, row by row.
                listPoint.add(
                        new Pair<>(
                                0.2f, 0.2f));
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.2f));
                listPoint.add(
                        new Pair<>(
                                0.8f, 0.2f));

                listPoint.add(
                        new Pair<>(
                                0.2f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.5f));
                listPoint.add(
                        new Pair<>(
                                0.8f, 0.5f));

                listPoint.add(
                        new Pair<>(
                                0.2f, 0.8f));
                listPoint.add(
                        new Pair<>(
                                0.5f, 0.8f));
                listPoint.add(
                        new Pair<>(
                                0.8f, 0.8f));
                break;
            }
        }
        return listPoint;
    }
}
