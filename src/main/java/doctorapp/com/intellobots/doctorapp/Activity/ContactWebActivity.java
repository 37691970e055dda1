/*
 * Shows a fixed contact web page in a WebView with JavaScript enabled, plus a back control that
 * acts like the system back button.
 */
package doctorapp.com.intellobots.doctorapp.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import doctorapp.com.intellobots.doctorapp.R;

public class ContactWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_web);
        String call = "http://echs.gov.in/img/contact/hyd.html";
        // This second layout replaces activity_contact_web, so the back control and WebView below
        // are looked up in activity_privacy_policy.
        setContentView(R.layout.activity_privacy_policy);
        RelativeLayout relative_backarrow = findViewById(R.id.relative_backarrow);
        relative_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.loadUrl(call);
    }
}
