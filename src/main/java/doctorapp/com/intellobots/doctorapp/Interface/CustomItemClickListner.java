/*
 * One-method callback that the list adapter calls with a clicked view and a message to show.
 */
package doctorapp.com.intellobots.doctorapp.Interface;

import android.view.View;

/**
 * Lets the appointment rows tell the list screen what came of an action.
 */
public interface CustomItemClickListner {
    void onItemClick(View v, String message);
}
