/*
 * Runs one Robolectric test from a plain main method and prints the visible texts of the home
 * screen. It idles the main looper, walks the decor view tree, renders the same tree into an
 * ARGB_8888 bitmap and saves it as a PNG.
 */
package com.lantazo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/*
 * Starts the app as its host does (Robolectric builds ActivityMain from the manifest, TcApplication first),
 * prints the home screen's visible texts and writes target/home.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    public static void main(String[] args) {
        // The exit status is 0 only when the JUnit run of this class succeeds and 1 otherwise, so
        // a calling script can test it.
        System.exit(new JUnitCore().run(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ActivityMain main = AppRun.start();
        // Runs the queued main-thread work so that layout is finished before the tree is read.
        // Without it the decor view can still measure zero, and createBitmap rejects a width or
        // height of zero.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Try-with-resources closes the stream even when compress throws; the relative path needs
        // a target directory under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/home.png");
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so children of a hidden or gone group are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
