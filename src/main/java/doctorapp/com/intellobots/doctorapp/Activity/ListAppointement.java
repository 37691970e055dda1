/*
 * Loads the signed-in doctor's appointments and shows them as a list whose rows call back into
 * this screen. onCreate wires the account and contact buttons and starts the first fetch.
 * getAppointmentList checks the network, rebuilds the IResult handler and posts the stored session
 * id through a new VolleyService. The handler turns a successful reply into PatienceDataRetriver
 * items and swaps in a new PatienceList adapter, so every reload replaces the whole list.
 * onItemClick is the route back from a row: it shows the row's message and fetches again, which is
 * how a changed status appears.
 */
package doctorapp.com.intellobots.doctorapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import doctorapp.com.intellobots.doctorapp.Adapter.PatienceList;
import doctorapp.com.intellobots.doctorapp.Helperclass.HelperClass;
import doctorapp.com.intellobots.doctorapp.Interface.CustomItemClickListner;
import doctorapp.com.intellobots.doctorapp.Interface.IResult;
import doctorapp.com.intellobots.doctorapp.ModelData.PatienceDataRetriver;
import doctorapp.com.intellobots.doctorapp.R;
import doctorapp.com.intellobots.doctorapp.Service.VolleyService;
import doctorapp.com.intellobots.doctorapp.UtilityFile.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: the doctor's appointments, with the ways to the account and contact screens. The rows
 * report what came of their actions through onItemClick.
 */
public class ListAppointement extends AppCompatActivity implements CustomItemClickListner {
    private RecyclerView recyclerView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Replaced with a fresh handler on every fetch, and stays null if the device was offline at
     * every fetch so far.
     */
    private IResult iResult = null;
    /**
     * Replaced by a new instance on every fetch; the old one is simply dropped.
     */
    private VolleyService volleyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_appointement);
        coordinatorLayout = findViewById(R.id.coordinate_layout);
        recyclerView = findViewById(R.id.recycler_view);
        TextView account = findViewById(R.id.account);
        TextView contact = findViewById(R.id.contact);
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ListAppointement.this, AccountActivity.class));
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ListAppointement.this, ContactWebActivity.class));
            }
        });
        // Runs on every creation, so a recreated screen fetches the list again rather than keeping
        // old rows.
        getAppointmentList();
    }

    private void getAppointmentList() {
        // When offline no request is made and the rows already shown stay as they are; only the
        // snackbar appears.
        boolean connectionStatus = HelperClass.isNetworkConnected(ListAppointement.this);
        if (connectionStatus) {
            // Sets the list handler before VolleyService captures iResult.
            setAppointmentList();
            // With no stored session the empty default is posted as the id, and the server's reply
            // decides what is shown.
            final String getSessionID = PreferenceUtil.loadStringValue(this, "session", "");
            HashMap<String, String> jsonObjectParametersList = new HashMap<>();
            jsonObjectParametersList.put("id", getSessionID);
            volleyService = new VolleyService(iResult, ListAppointement.this);
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/APPOINTMENT/ECHS/PatientController/getAppointmentList", jsonObjectParametersList);
        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }
    }

    private void setAppointmentList() {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.i("ListAppointement", String.valueOf(response));
                try {
                    // Only the exact, case-sensitive value Success builds the list; any other
                    // status shows the reply's message instead. A reply without a status key
                    // throws and ends in the catch below.
                    if (response.getString("status").equals("Success")) {
                        JSONArray jsonArray = response.getJSONArray("content");
                        ArrayList<PatienceDataRetriver> patienceDataRetrivers = new ArrayList<>();
                        // Every field is read with getString, so one element missing any of these
                        // keys aborts the loop, no adapter is set and the rows already shown stay.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PatienceDataRetriver patienceDataRetriver = new PatienceDataRetriver();
                            patienceDataRetriver.setIds(jsonObject.getString("appointmentid"));
                            patienceDataRetriver.setName(jsonObject.getString("firstname"));
                            patienceDataRetriver.setMiddleName(jsonObject.getString("middlename"));
                            patienceDataRetriver.setLastNAme(jsonObject.getString("lastname"));
                            patienceDataRetriver.setDate(jsonObject.getString("date"));
                            patienceDataRetriver.setTime(jsonObject.getString("time"));
                            patienceDataRetriver.setmStatusOne(jsonObject.getString("status"));
                            patienceDataRetrivers.add(patienceDataRetriver);
                        }
                        // A new adapter each time, with this activity as its click listener, so
                        // row actions report back through onItemClick.
                        recyclerView.setAdapter(new PatienceList(ListAppointement.this, patienceDataRetrivers, ListAppointement.this));
                    } else {
                        HelperClass.showSnackBar(coordinatorLayout, response.getString("message"));
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the user sees no message and the list is not
                    // changed.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError response) {
                // Network and HTTP failures arrive here, and so do replies that VolleyService
                // could not parse as JSON.
                HelperClass.showSnackBar(coordinatorLayout, response.getMessage());
            }
        };
    }

    @Override
    public void onItemClick(View v, String message) {
        // For example, after the absent action the row's result message is shown here, and the
        // reload below brings the row's new status.
        HelperClass.showSnackBar(coordinatorLayout, message);
        getAppointmentList();
    }
}
