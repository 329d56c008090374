/*
 * Runs MainActivity once under Robolectric with native graphics and saves a picture of its screen.
 * It registers the keystore, starts InviteServiceStandIn, trusts the server and points
 * synco.service.base at it before launching, so start-up requests reach that server. The decor
 * view is measured, laid out and drawn at 1080x2340 into an ARGB bitmap and written as a PNG. Then
 * the PNG path and the activity's settings are printed, and the finally block stops the server
 * even if launching fails.
 */
package com.sydero.synco;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.AndroidKeyStoreStandIn;
import stubs.InviteServiceStandIn;

/**
 * The start: runs the app in its host, Robolectric. It registers the keystore stand-in, starts the invite-service
 * stand-in and points the app at it, launches MainActivity, writes a PNG of its screen and prints the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class SyncoStart {
    @Test public void start() throws Exception {
        AndroidKeyStoreStandIn.register();
        InviteServiceStandIn server = InviteServiceStandIn.start();
        server.trust();
        System.setProperty("synco.service.base", server.base());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
            View root = activity.getWindow().getDecorView();
            // EXACTLY specs force the 1080x2340 size whatever screen Robolectric configured;
            // layout and the bitmap use the same size, so the whole view is drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2340);
            Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/synco-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png);
            System.out.println("bpm=" + activity.bpm + " beats=" + activity.beats + " division=" + activity.division
                    + " tone=" + activity.tone + " palette=" + activity.palette + " surface=" + activity.surface
                    + " style=" + activity.style);
        } finally {
            server.stop();
        }
    }
}
