/*
 * Finds the package's launcher activity through the package manager and starts it with that launch
 * intent. It then lets 3.5 s of main-looper time run the launch sequence and prints the activity
 * class name and the visible screen, walking the view tree from view_sudoku depth first.
 */
package com.cysavo.doku;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts DOKU in its host here, Robolectric: launches the manifest's launcher activity as Android
 * does, runs its launch sequence and prints what the screen shows. Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cysavo.doku");
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // The resolved class name goes on the intent and is loaded by reflection, so the run
        // follows whichever activity the manifest marks as launcher.
        intent.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        System.out.println("Launched " + info.name);
        print(activity.findViewById(R.id.view_sudoku));
    }

    /** Prints each shown text, and the board as a grid where it shows. */
    static void print(View v) {
        // A view that is not shown or is fully transparent is skipped along with all its children,
        // so faded-out layers print nothing.
        if (!v.isShown() || v.getAlpha() == 0) {
            return;
        }
        // The board is matched before the ViewGroup branch, so its cells print once as a grid
        // instead of one line each.
        if (v.getId() == R.id.puzzle_board) {
            StringBuilder grid = new StringBuilder();
            for (int i = 0; i < 81; i++) {
                CharSequence num = ((TextView) v.findViewById(v.getResources().getIdentifier("num" + i, "id", "com.cysavo.doku"))).getText();
                // Empty cells print as '.', and a newline follows each cell where i % 9 == 8,
                // giving nine rows of nine.
                grid.append(num.length() == 0 ? "." : num).append(i % 9 == 8 ? "\n" : " ");
            }
            System.out.print(grid);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Each other non-empty text prints as its view's id entry name, a colon and the text.
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
        }
    }
}
