/*
 * Finds the launcher through the package manager rather than naming a class, and starts it with
 * AppTestBase.start. It then prints the action bar title and walks the content view depth first.
 */
package com.renrarex.myzhuge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;

/**
 * The README's start command: launches the manifest's launcher activity in Robolectric, brings it
 * to resumed and prints what its screen shows. Run only by that command (not a *Test class).
 */
public class ShowMainScreen extends AppTestBase {

    @Test
    public void showMainScreen() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = start(launcher, launch);

        System.out.println("== " + launcher.getSimpleName() + " (resumed)");
        System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Button extends TextView, so buttons are told apart inside this branch.
            String kind = view instanceof android.widget.Button ? "button" : "text";
            System.out.println(kind + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are printed in layout order, so the output follows the screen's view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
