/*
 * Starts MainActivity under Robolectric, checks its toolbar title and side menu, then draws the
 * whole window into a bitmap and saves it as a PNG.
 */
package com.dalterel.ha.obstetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.dalterel.ha.obstetric.controllers.main.MainActivity;
import com.dalterel.ha.obstetric.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J1: the app starts as on a phone, and its first screen is written to target/main.png. It is
 * also the README's way to start the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsWithToolbarAndSideMenu() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before they are measured and drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(MyApplication.getInstance());
        // The toolbar's title must be the app_name string.
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        // The side menu must hold the nav_setting item.
        assertNotNull(navigationView.getMenu().findItem(R.id.nav_setting));

        View decor = activity.getWindow().getDecorView();
        // After setup the decor view has a real width and height, so the bitmap matches the
        // window's size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File file = new File("target/main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows the PNG was written.
        assertTrue(file.length() > 0);
    }
}
