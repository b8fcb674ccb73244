package com.ixtefen.game.ftmtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FTMainTest {

    @Test
    public void startPutsSplashSurfaceOverEngineView() {
        Start.registerSplashClip(1000);
        FTMain main = Robolectric.buildActivity(FTMain.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        RelativeLayout splash = (RelativeLayout) content.getChildAt(1);
        assertTrue(splash.getChildAt(0) instanceof SurfaceView);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
    }
}
