package peltefen.magicphotolab.aview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import peltefen.magicphotolab.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startScreenShowsItsViews() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        for (int id : new int[]{R.id.bg, R.id.start, R.id.more, R.id.rate, R.id.share, R.id.ad_container}) {
            assertNotNull(activity.findViewById(id));
        }
        RecyclerView strip = activity.findViewById(R.id.ad_recyler);
        assertNotNull(strip.getAdapter());
        assertEquals(View.GONE, strip.getVisibility());
    }
}
