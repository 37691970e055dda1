/*
 * Opens the contact screen through the launcher's contact button. It checks that the web view
 * loaded the expected page with JavaScript on, and that the back arrow finishes the screen.
 */
package doctorapp.com.intellobots.doctorapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import doctorapp.com.intellobots.doctorapp.AppTest;
import doctorapp.com.intellobots.doctorapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactWebActivityTest extends AppTest {

    @Test
    public void contactPageLoadsWithJavaScriptAndBackArrowGoesBack() {
        ListAppointement list = Robolectric.setupActivity(ListAppointement.class);
        list.findViewById(R.id.contact).performClick();
        ContactWebActivity activity = Robolectric.buildActivity(ContactWebActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://echs.gov.in/img/contact/hyd.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        activity.findViewById(R.id.relative_backarrow).performClick();
        // Unlike the account screen, whose back arrow starts the list, this screen only finishes.
        assertTrue(activity.isFinishing());
    }
}
