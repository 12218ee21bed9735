/*
 * Runs the first screen under Robolectric from a plain main method and prints its visible views as
 * an indented text tree. main runs the single test method through JUnitCore, and that method
 * builds FirstScreenActivity and walks its decor view depth first. The process exits with 0 only
 * when the run had no failures, after printing the trace of each failure.
 */
package com.soltalio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltalio.activities.FirstScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command's host: Robolectric boots only through its JUnit runner, so main hands it one method. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Request.method limits the run to firstScreen, so the runner named on the class still
        // sets up the Android environment before the method runs.
        Result result = new JUnitCore().run(Request.method(Start.class, "firstScreen"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void firstScreen() {
        FirstScreenActivity activity = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Buttons and edit fields are TextView subclasses, so they print their text here;
        // ImageView is only checked when the view is not a TextView.
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView) {
            System.out.println(indent + "ImageView " + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // A child is indented one more step only under a parent that has a resource id, so
                // unnamed layout wrappers add no depth to the printout.
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
