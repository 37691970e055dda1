/*
 * Binds a list of appointment rows into a RecyclerView, showing name, date, time and a
 * colour-coded status, and decides which action buttons a row shows by comparing its date with
 * today's midnight. Taps on refer or complete open a dialog, and taps on absent go straight to the
 * network. Each path then builds a parameter map and posts it through VolleyService to the same
 * setAppointmentStatus endpoint. Before each post, one of getCompleted, getAbsent or referal
 * replaces the shared iResult field, because the VolleyService built next takes whatever callback
 * is in that field. Results go back to the host through CustomItemClickListner with the server
 * message, or appear as a toast.
 */
package doctorapp.com.intellobots.doctorapp.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import doctorapp.com.intellobots.doctorapp.DialogInterface.CompletedDialog;
import doctorapp.com.intellobots.doctorapp.DialogInterface.ReferDialog;
import doctorapp.com.intellobots.doctorapp.Helperclass.HelperClass;
import doctorapp.com.intellobots.doctorapp.Interface.CustomItemClickListner;
import doctorapp.com.intellobots.doctorapp.Interface.IResult;
import doctorapp.com.intellobots.doctorapp.ModelData.PatienceDataRetriver;
import doctorapp.com.intellobots.doctorapp.R;
import doctorapp.com.intellobots.doctorapp.Service.VolleyService;
import doctorapp.com.intellobots.doctorapp.UtilityFile.PreferenceUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PatienceList extends RecyclerView.Adapter<PatienceList.GetPatience> {
    /**
     * Holds only the most recently opened refer dialog, whichever row opened it; the referral
     * success callback dismisses whatever this field points to.
     */
    ReferDialog referDialog;
    /**
     * Same pattern as referDialog: getCompleted's success callback dismisses the dialog stored
     * here last.
     */
    private CompletedDialog completedDialog;
    ArrayList<PatienceDataRetriver> patienceDataRetrivers;
    /**
     * Overwritten on every bind, so it holds the last bound row, not the tapped one; the click
     * handlers look rows up by getAdapterPosition instead.
     */
    PatienceDataRetriver patienceDataRetriver;
    private CustomItemClickListner customItemClickListner;
    Context context;
    private VolleyService volleyService;
    /**
     * Stays null until a call method installs a callback; it is replaced before every request, so
     * only the latest callback is kept here.
     */
    private IResult iResult = null;

    /**
     * Keeps the caller's list reference as given; getItemCount reads its size on each call, so the
     * caller must change the list and then notify the adapter.
     */
    public PatienceList(Context context, ArrayList<PatienceDataRetriver> patienceDataRetrivers, CustomItemClickListner customItemClickListner) {
        this.context = context;
        this.patienceDataRetrivers = patienceDataRetrivers;
        this.customItemClickListner = customItemClickListner;
    }
    @NonNull
    @Override
    public GetPatience onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.patience_layout, parent, false);
        return new GetPatience(view);
    }
    /**
     * date holds the parsed date of the row being bound; the catch sets it to null so a failed
     * parse never reuses the previous row's date.
     */
    Date date,dateOne;
    final Calendar c = Calendar.getInstance();
    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(@NonNull GetPatience holder, int position) {
        patienceDataRetriver = patienceDataRetrivers.get(position);
        holder.patient_name.setText(patienceDataRetriver.getName() + " " + patienceDataRetriver.getMiddleName() + " " + patienceDataRetriver.getLastNAme());
        holder.date_available.setText(patienceDataRetriver.getDate());
        holder.time_available.setText(patienceDataRetriver.getTime());
        holder.status.setText("Status " + patienceDataRetriver.getmStatusOne());
        // English locale makes the month abbreviation parse the same whatever the device language;
        // with no time in the pattern, the parsed Date falls at midnight, so it can be compared
        // exactly with getTodaysDate.
        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        try {
            date = formatter.parse(patienceDataRetriver.getDate());
            Log.i("ApiDAte", String.valueOf(date));
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        // Equality works only because both sides are midnight in the default time zone. Today's
        // rows show all three actions, past ones drop them with GONE, and future ones hide them
        // with INVISIBLE, which keeps their space. Every branch sets all three visibilities
        // because holders are recycled.
        if(date != null && getTodaysDate().compareTo(date)==0){
            holder.refer.setVisibility(View.VISIBLE);
            holder.refer_complete.setVisibility(View.VISIBLE);
            holder.absent.setVisibility(View.VISIBLE);
        }else if(date == null || getTodaysDate().after(date)){
            // Past appointments, and rows whose date can't be read, drop the actions with GONE
            // and set a minimum height of 450 px instead.
            holder.refer.setVisibility(View.GONE);
            holder.refer_complete.setVisibility(View.GONE);
            holder.absent.setVisibility(View.GONE);
            holder.card_colour.setMinimumHeight(450);
        }else {
            holder.refer.setVisibility(View.INVISIBLE);
            holder.refer_complete.setVisibility(View.INVISIBLE);
            holder.absent.setVisibility(View.INVISIBLE);
            holder.card_colour.setMinimumHeight(450);
        }
        Log.i("datesPatience", patienceDataRetriver.getDate());

        // These status checks run after the date branches, so they override them. Matches are
        // exact, case-sensitive strings, and each check is independent.
        if(patienceDataRetriver.getmStatusOne().equals("pending")){
            holder.status.setTextColor(Color.parseColor("#f8b133"));
        }
        if(patienceDataRetriver.getmStatusOne().equals("absent")){
            holder.status.setTextColor(Color.parseColor("#FFE42525"));
        }
        // A completed appointment loses its actions even when it is dated today.
        if(patienceDataRetriver.getmStatusOne().equals("completed")){
            holder.refer.setVisibility(View.GONE);
            holder.refer_complete.setVisibility(View.GONE);
            holder.absent.setVisibility(View.GONE);
            holder.status.setTextColor(Color.parseColor("#00CC99"));
        }
        if(patienceDataRetriver.getmStatusOne().equals("referral")){
            holder.status.setTextColor(Color.parseColor("#FF3A60B7"));
        }
        if(patienceDataRetriver.getmStatusOne().equals("cancelled")){
            holder.status.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    @Override
    public int getItemCount() {
        return patienceDataRetrivers.size();
    }

    /**
     * Listeners are attached once, when the holder is created. Each handler resolves its row
     * through getAdapterPosition at tap time, so it follows the holder when it is recycled for
     * another row.
     */
    public class GetPatience extends RecyclerView.ViewHolder {
        TextView patient_name,date_available,time_available,refer,
                close, refer_complete,absent, status, scan;
        RelativeLayout card_colour;
        public GetPatience(@NonNull View itemView) {
            super(itemView);
            patient_name = itemView.findViewById(R.id.patient_name);
            date_available = itemView.findViewById(R.id.date_available);
            time_available = itemView.findViewById(R.id.time_available);
            refer = itemView.findViewById(R.id.refer);
            close = itemView.findViewById(R.id.close);
            refer_complete = itemView.findViewById(R.id.refer_complete);
            absent = itemView.findViewById(R.id.absent);
            close = itemView.findViewById(R.id.close);
            status = itemView.findViewById(R.id.status);
            card_colour = itemView.findViewById(R.id.card_colour);
            scan = itemView.findViewById(R.id.scan);
            // Reports the scan tap to the host with the fixed string "21" instead of a server
            // message.
            scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customItemClickListner.onItemClick(v, "21");
                }
            });
            refer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The cast needs the adapter to be built with an Activity as its context; any
                    // other Context throws ClassCastException here.
                    FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                    referDialog = new ReferDialog();
                    referDialog.setItemClickedListner(new ReferDialog.ItemSelectedListner() {
                        @Override
                        public void onSelected(String items) {
                            // The dialog result must be "comments//clinic//hospitalId"; for
                            // example "ok//1//7" gives comments "ok", clinic "1" and hospital "7".
                            // split drops trailing empty strings, so "ok//1//" yields only two
                            // parts and indexing part 2 throws.
                            String[] divStr = items.split("//");
                            String mComments = divStr[0];
                            String mClinich = divStr[1];
                            String mHospitalId = divStr[2];
                            Log.i("GETDATA", mComments + "//" + mClinich + "//" +
                                    "" + mHospitalId);

                            String getApintmentId = patienceDataRetrivers.get(getAdapterPosition()).getIds();
                            // The tapped button view is passed along so that the host's listener
                            // receives it with the server message.
                            sendReferal(getApintmentId, mHospitalId, mClinich, mComments, v);
                        }
                    });
                    referDialog.show(fragmentManager, "");
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            refer_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                    completedDialog = new CompletedDialog();
                    completedDialog.setItemClickedListner(new CompletedDialog.ItemSelectedListner() {
                        @Override
                        public void onSelected(String items) {
                            Log.i("Items", items);
                            // The stored session value, with an empty default, is sent as the "id"
                            // parameter.
                            String mSession = PreferenceUtil.loadStringValue(context, "session", "");
                            String getApintmentId = patienceDataRetrivers.get(getAdapterPosition()).getIds();
                            String mStatus = "completed";
                            callCompleted(mSession, getApintmentId, items, mStatus, v);
                        }
                    });
                    completedDialog.show(fragmentManager, "");
                }
            });
            absent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Clcikced", "clicked");
                    String getApintmentId = patienceDataRetrivers.get(getAdapterPosition()).getIds();
                    String mSession = PreferenceUtil.loadStringValue(context, "session", "");
                    String mStatus = "absent";
                    callAbsentApi(mSession, getApintmentId, mStatus, v);
                }
            });
        }
    }

    /**
     * The first parameter carries the session value, not a row id. getCompleted must run first so
     * that iResult holds this request's callback when VolleyService captures it. The hospital_id
     * and ismh fields are sent empty.
     */
    public void callCompleted(String ids, String appointmentId, String comments, String mStatus, View v) {
        getCompleted(v);
        HashMap<String, String> jsonObjectParametersSubmit = new HashMap<String, String>();
        jsonObjectParametersSubmit.put("id", ids);
        jsonObjectParametersSubmit.put("appointmentid", appointmentId);
        jsonObjectParametersSubmit.put("comments", comments);
        jsonObjectParametersSubmit.put("status", mStatus);
        jsonObjectParametersSubmit.put("hospital_id", "");
        jsonObjectParametersSubmit.put("ismh", "");
        Log.i("JSON", String.valueOf(jsonObjectParametersSubmit));
        // A new VolleyService is built for each request, so each post carries the callback that
        // was installed just before it.
        volleyService = new VolleyService(iResult, context);
        volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/APPOINTMENT/ECHS/PatientController/setAppointmentStatus", jsonObjectParametersSubmit);
    }

    /**
     * Success means the "status" field equals exactly "Success". The message then goes to the host
     * and the complete dialog closes, while any other status shows the message as a toast. A
     * missing key throws JSONException, which is only logged, so nothing is shown.
     */
    public void getCompleted(final View view) {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.i("PatienceList", String.valueOf(response));
                try {
                    String mMessage = response.getString("message");
                    if (response.getString("status").equals("Success")) {
                        customItemClickListner.onItemClick(view, mMessage);
                        completedDialog.dismiss();
                    } else {
                        HelperClass.showToast(context, mMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError response) {
                // On network failure the user sees the VolleyError message as a toast.
                HelperClass.showToast( context, response.getMessage());
            }
        };
    }

    /**
     * Posts the absent status with no dialog and empty comments; getAbsent must run first for the
     * same reason as in callCompleted.
     */
    public void callAbsentApi(String ids, String appointmentId, String mStatus, final View view) {
        getAbsent(view);
        HashMap<String, String> jsonObjectParametersSubmit = new HashMap<String, String>();
        jsonObjectParametersSubmit.put("id", ids);
        jsonObjectParametersSubmit.put("appointmentid", appointmentId);
        jsonObjectParametersSubmit.put("comments", "");
        jsonObjectParametersSubmit.put("status", mStatus);
        jsonObjectParametersSubmit.put("hospital_id", "");
        jsonObjectParametersSubmit.put("ismh", "");
        volleyService = new VolleyService(iResult, context);
        volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/APPOINTMENT/ECHS/PatientController/setAppointmentStatus", jsonObjectParametersSubmit);
    }

    /**
     * Unlike the other callbacks, this one sends errors to the host as the VolleyError's string
     * form rather than a toast, and there is no dialog to dismiss.
     */
    public void getAbsent(final View view) {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.i("AbsentLocation", String.valueOf(response));
                try {
                    String mMessage = response.getString("message");
                    if (response.getString("status").equals("Success")) {
                        customItemClickListner.onItemClick(view, mMessage);
                    } else {
                        HelperClass.showToast(context, mMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError response) {
                customItemClickListner.onItemClick(view, String.valueOf(response));
            }
        };
    }

    /**
     * Loads the session itself, unlike the other two call methods. ismh carries the clinic segment
     * from the refer dialog and hospital_id carries the third segment.
     */
    public void sendReferal(String appointmentId,String hospitalId,String mClinich, String mComments, View v) {
        referal(v);
        HashMap<String, String> jsonObjectParametersSubmit = new HashMap<String, String>();
        String getMySession = PreferenceUtil.loadStringValue(context, "session", "");
        jsonObjectParametersSubmit.put("id", getMySession);
        jsonObjectParametersSubmit.put("appointmentid", appointmentId);
        jsonObjectParametersSubmit.put("comments", mComments);
        jsonObjectParametersSubmit.put("hospital_id", hospitalId);
        jsonObjectParametersSubmit.put("ismh", mClinich);
        jsonObjectParametersSubmit.put("status", "referral");
        Log.i("AppointmentList", String.valueOf(jsonObjectParametersSubmit));
        volleyService = new VolleyService(iResult, context);
        volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/APPOINTMENT/ECHS/PatientController/setAppointmentStatus", jsonObjectParametersSubmit);
    }

    /**
     * Both success and failure send the server message to the host. Only success dismisses the
     * refer dialog, so it stays open for another attempt on failure.
     */
    public void referal(final View view) {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.i("LISTAPPOINTMENT", String.valueOf(response));
                try {
                    String mMessage = response.getString("message");
                    if (response.getString("status").equals("Success")) {
                        customItemClickListner.onItemClick(view, mMessage);
                        referDialog.dismiss();
                    } else {
                        customItemClickListner.onItemClick(view, mMessage) ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError response) {
                HelperClass.showToast(context, response.getMessage());
            }
        };
    }
    // Today's date with the time set to midnight
    public Date getTodaysDate() {
        Date c = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        // All four time fields must be cleared; if even the milliseconds remained, compareTo
        // against a parsed midnight date would never return zero, and today's rows would be
        // treated as past. A call at any hour returns today at 00:00:00.000 in the default time
        // zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        c = cal.getTime();

        return c;
    }
}
