package com.dortedex.acc.whatsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.R;
import com.dortedex.acc.host.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class WhatsNewActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ProgramHost host = new ProgramHost();

    @Test
    public void pagesThroughTheFeaturesWithDotsAndGotItClosesIt() {
        Activity screen = host.start(new Intent(context, WhatsNewActivity.class), false);
        RecyclerView pages = screen.findViewById(R.id.whats_new_recyclerView);
        int[] titles = {R.string.whats_new_feature_tv_title, R.string.whats_new_feature_door_station_title,
                R.string.whats_new_feature_multiview_title};

        for (int page = 0; page < titles.length; page++) {
            if (page > 0) {
                pages.scrollBy(pages.getWidth(), 0);
                host.pass(50);
            }
            ViewGroup shown = (ViewGroup) pages.getLayoutManager()
                    .findViewByPosition(((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());
            assertEquals(context.getString(titles[page]), ((TextView) shown.getChildAt(1)).getText().toString());
            assertEquals(page, highlightedDot(pages, titles.length));
        }

        screen.findViewById(R.id.whats_new_got_it_button).performClick();
        host.pass(100);
        assertNull(host.current());
    }

    /**
     * Draws the list and gives which of its dots is filled in.
     */
    private int highlightedDot(RecyclerView pages, int pageCount) {
        List<Float> dots = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
        pages.draw(new Canvas(bitmap) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(cx);
                colours.add(paint.getColor());
            }
        });
        assertEquals(pageCount + 1, dots.size());
        int highlight = context.getColor(R.color.whats_new_circle_page_indicator_highlight_color);
        assertEquals(highlight, (int) colours.get(pageCount));
        return dots.indexOf(dots.get(pageCount));
    }
}
