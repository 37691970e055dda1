/*
 * Builds a referral dialog in which the user picks a clinic type, then a clinic, and types a
 * comment; the add button joins the three and passes the result to the listener. Choosing General
 * or Dental posts for a clinic list shown in spinner_select. Choosing Empanelled posts for cities
 * shown in that same spinner, and choosing a city posts for that city's hospitals shown in
 * spinner_sub_select. Each get method builds its IResult into iResult before creating the
 * VolleyService that receives it. referDataRetrivers and selectedHospitalId are shared across
 * these paths, so the list picked from last decides the id that is sent.
 */
package doctorapp.com.intellobots.doctorapp.DialogInterface;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;

import doctorapp.com.intellobots.doctorapp.Helperclass.HelperClass;
import doctorapp.com.intellobots.doctorapp.Interface.IResult;
import doctorapp.com.intellobots.doctorapp.ModelData.GetSubHospitalList;
import doctorapp.com.intellobots.doctorapp.ModelData.ReferDataRetriver;
import doctorapp.com.intellobots.doctorapp.R;
import doctorapp.com.intellobots.doctorapp.Service.VolleyService;
import doctorapp.com.intellobots.doctorapp.UtilityFile.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferDialog extends DialogFragment {


    /**
     * Set by the caller through setItemClickedListner. It is called once per valid tap of the add
     * button, and the dialog stays open afterwards.
     */
    ItemSelectedListner listner;
    Spinner spinner, spinner_select;
    TextView get_selected, add_coment, get_selected_two;
    EditText edit_text_one;
    /**
     * Holds the last real type label chosen. Picking the placeholder again leaves it unchanged.
     */
    String SelectHospital;
    String mdh;
    TextView get_selected_two_sub;
    private Spinner spinner_sub_select;
    /**
     * Filled by both the city and the clinic callbacks. Each CustomerAdapter built here wraps this
     * same list object, so clearing it empties whatever spinner_select is showing.
     */
    ArrayList<ReferDataRetriver> referDataRetrivers = new ArrayList<>();
    ArrayList<GetSubHospitalList> getSubHospitalLists = new ArrayList<>();
    private VolleyService volleyService;
    /**
     * Replaced by each get*List method just before a request. Each VolleyService takes the value
     * current at its construction, so a later replacement does not change where an earlier
     * request's response goes.
     */
    private IResult iResult = null;
    String hospital;
    /**
     * Stays "" until a clinic or an empanelled hospital is picked. While it is "", the add button
     * refuses to submit.
     */
    String selectedHospitalId = "";
    String referClinih = "";
    String mCommnet = "";
    String mSelectClinich = "";

    /**
     * Shown only together with spinner_sub_select, for the Empanelled type.
     */
    View phoneno_four;


    public interface ItemSelectedListner {
        void onSelected(String s);

    }


    public void setItemClickedListner(ItemSelectedListner l) {
        listner = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.refer_dialog_org, null, false);
        spinner = view.findViewById(R.id.spinner);
        spinner_select = view.findViewById(R.id.spinner_select);

        get_selected = view.findViewById(R.id.get_selected);
        add_coment = view.findViewById(R.id.add_coment);
        edit_text_one = view.findViewById(R.id.edit_text_one);
        get_selected_two = view.findViewById(R.id.get_selected_two);
        spinner_sub_select = view.findViewById(R.id.spinner_sub_select);
        get_selected_two_sub = view.findViewById(R.id.get_selected_two_sub);
        phoneno_four = view.findViewById(R.id.phoneno_four);


        // Checks run in a fixed order (comment, then id, then type label), and only the first
        // failure is toasted.
        add_coment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommnet = edit_text_one.getText().toString().trim();
                mSelectClinich = get_selected.getText().toString().trim();
                // selectedHospitalId holds the id from the list picked last. That is a polyclinic id
                // for the General and Dental types, or a serial number for an empanelled hospital.
                referClinih = selectedHospitalId;

                if (mCommnet.equals("")) {
                    HelperClass.showToast(getActivity(), "Please add Comment");
                } else if (referClinih.equals("")) {
                    HelperClass.showToast(getActivity(), "Please Select referral type");
                } else if (mSelectClinich.equals("")) {
                    HelperClass.showToast(getActivity(), "Please Select referral clinic");

                } else {
                    // comment, clinic type and selected clinic id, separated by "//"
                    String Conccat = mCommnet + "//" + mSelectClinich + "//" + referClinih;
                    Log.i("CONCAT", Conccat);
                    // For example, comment "fever", type "General Hospital" and clinic id "12"
                    // reach the listener as "fever//General Hospital//12". A comment that itself
                    // contains "//" produces more than three parts.
                    listner.onSelected(Conccat);
                }


            }
        });

        ArrayList<String> clinicType = new ArrayList<>();
        // Position 0 holds a placeholder that the selection listener ignores by its exact text.
        clinicType.add("Select Clinic Type");
        clinicType.add("General Hospital");
        clinicType.add("Empanelled Hospital");
        clinicType.add("Military Dental Hospital");

        ArrayAdapter<String> arrayAdapterOne = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, clinicType);

        arrayAdapterOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(arrayAdapterOne);
        spinner.setPrompt("Choose referral type !");
        // A Spinner reports its initial position 0 once it is shown, so this listener fires for
        // the placeholder before the user acts. That first call does nothing because of the check
        // below.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String item = adapterView.getItemAtPosition(i).toString();
                Log.i("Items", item);
                if (!item.equals("Select Clinic Type")) {

                    SelectHospital = item;
                    // The id picked under the previous type no longer applies.
                    selectedHospitalId = "";
                    Log.i("check23", SelectHospital);
                    // Empanelled shows the second spinner and its row, then requests the city
                    // list. The choice of hospital comes later, from the city's sub-list.
                    if (SelectHospital.equals("Empanelled Hospital")) {

                        hospital = "GH";

                        get_selected.setText(SelectHospital);
                        spinner_sub_select.setVisibility(View.VISIBLE);
                        phoneno_four.setVisibility(View.VISIBLE);
                        getCities(hospital);
                    } else if (SelectHospital.equals("General Hospital")) {

                        hospital = "MH";
                        get_selected.setText(SelectHospital);
                        spinner_sub_select.setVisibility(View.INVISIBLE);
                        phoneno_four.setVisibility(View.INVISIBLE);
                        getMh(hospital);
                    } else if (SelectHospital.equals("Military Dental Hospital")) {
                        mdh = "MDH";
                        get_selected.setText(SelectHospital);
                        spinner_sub_select.setVisibility(View.INVISIBLE);
                        phoneno_four.setVisibility(View.INVISIBLE);
                        getMh(mdh);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    /**
     * getCitiesList must run before the VolleyService is built, because the service is handed the
     * iResult field as it stands at construction.
     */
    public void getCities(String SelectHospital) {

        getCitiesList();
        HashMap<String, String> jsonObjectParametersSubmit = new HashMap<>();
        PreferenceUtil.loadStringValue(getActivity(), "session", "");

        jsonObjectParametersSubmit.put("", "");

        Log.i("AppointmentList", String.valueOf(jsonObjectParametersSubmit));
        volleyService = new VolleyService(iResult, getActivity());
        // The response arrives in the notifySuccess callback built by getCitiesList.
        volleyService.postMethodWithParameters("POSTCALL",
                "https://clinic-portal.example/APPOINTMENT/ECHS/ACCController/citiesList", jsonObjectParametersSubmit);

    }

    /**
     * Expects a response shaped like {"status": ..., "content": [{"city": ...}, ...]}. Only the
     * city name is stored; no id comes with it.
     */
    public void getCitiesList() {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.i("GETGH", String.valueOf(response));
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String mContent = jsonObject.getString("content");
                    String mStatus = jsonObject.getString("status");
                    // The adapter on screen wraps this same list, so it is told of the clear
                    // before refilling. The clear happens before the status check, which leaves
                    // the spinner empty when the status is not "Success".
                    if (!referDataRetrivers.isEmpty()) {
                        referDataRetrivers.clear();
                        ((BaseAdapter) spinner_select.getAdapter()).notifyDataSetChanged();
                    }
                    if (mStatus.equals("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String city = jsonArray.getJSONObject(i).getString("city");
                            Log.i("NAMEOF", city);
                            ReferDataRetriver referDataRetriver = new ReferDataRetriver();
                            referDataRetriver.setHospitalNAme(city);
                            referDataRetrivers.add(referDataRetriver);

                        }

                        // A fresh adapter is set on each response. Setting it selects position 0,
                        // so the first city is chosen automatically and its hospitals are
                        // requested at once.
                        CustomerAdapter customerAdapter = new CustomerAdapter(getActivity(), referDataRetrivers);
                        spinner_select.setAdapter(customerAdapter);
                        spinner_select.setPrompt("Choose Location ");
                        spinner_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The position indexes the shared list directly, which matches the
                                // rows because the adapter wraps that same list.
                                String selectedCity = referDataRetrivers.get(position).getHospitalNAme();
                                Log.i("GETIDS", selectedCity);
                                get_selected_two.setText(selectedCity);
                                // Clears any serial number from the previous city. When the new
                                // sub-list loads, its automatic first selection fills
                                // selectedHospitalId again.
                                selectedHospitalId = "";
                                getsubHospital(selectedCity);


                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }
                } catch (JSONException e) {
                    // A malformed response is only logged. The list may already be cleared at this
                    // point, so the spinner can show fewer or no rows.
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError response) {
                HelperClass.showToast(getActivity(), response.getMessage());
            }
        };
    }


    /**
     * Shows each ReferDataRetriver's name in a custom_dialog_ref row. getItemId returns the
     * position, so ids carry no server meaning.
     */
    private class CustomerAdapter extends BaseAdapter {
        private ArrayList<ReferDataRetriver> listData;
        private LayoutInflater layoutInflater;


        CustomerAdapter(Context context, ArrayList<ReferDataRetriver> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);


        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and inflation happens only when there is none. The text is
            // set on every call, so recycled rows never show a stale name.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.custom_dialog_ref, null);

            }

            TextView text = convertView.findViewById(R.id.text);
            // Reads the outer referDataRetrivers rather than listData. Every adapter here is built
            // with that same list, so the two agree.
            text.setText(referDataRetrivers.get(position).getHospitalNAme());

            return convertView;


        }
    }

    /**
     * Sends the stored session value as "doctorid" with the type code. For example, General sends
     * {"doctorid": session, "ismh": "MH"}. The request is made only after getMhLIst has installed
     * its callback.
     */
    public void getMh(String SelectHospital) {

        getMhLIst();
        HashMap<String, String> jsonObjectParametersSubmit = new HashMap<>();
        String getMySession = PreferenceUtil.loadStringValue(getActivity(), "session", "");

        jsonObjectParametersSubmit.put("doctorid", getMySession);
        jsonObjectParametersSubmit.put("ismh", SelectHospital);


        Log.i("AppointmentList", String.valueOf(jsonObjectParametersSubmit));
        volleyService = new VolleyService(iResult, getActivity());
        volleyService.postMethodWithParameters("POSTCALL",
                "https://clinic-portal.example/APPOINTMENT/ECHS/PCController/getMHList", jsonObjectParametersSubmit);

    }

    /**
     * Expects "content" to be an array of objects carrying "strpolyclinicname" and
     * "pk_intpolyclinicid". Unlike the city callback, no status is checked.
     */
    public void getMhLIst() {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.i("GETMHLIST", String.valueOf(response));
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String mContent = jsonObject.getString("content");

                    JSONArray jsonArray = jsonObject.getJSONArray("content");

                    // No notify is needed here, because a new adapter replaces the old one after
                    // the loop.
                    if (!referDataRetrivers.isEmpty()) {
                        referDataRetrivers.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String nameofhospital = jsonObject1.getString("strpolyclinicname");
                        String pk_intpolyclinicid = jsonObject1.getString("pk_intpolyclinicid");
                        Log.i("NAMEOF", nameofhospital);
                        ReferDataRetriver referDataRetriver = new ReferDataRetriver();
                        referDataRetriver.setHospitalNAme(nameofhospital);
                        referDataRetriver.setPk_intpolyclinicid(pk_intpolyclinicid);
                        referDataRetrivers.add(referDataRetriver);

                    }

                    // Setting a new adapter selects position 0, which triggers the listener below.
                    CustomerAdapter customerAdapter = new CustomerAdapter(getActivity(), referDataRetrivers);
                    spinner_select.setAdapter(customerAdapter);
                    spinner_select.setPrompt("Choose Location ");
                    spinner_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Because position 0 is selected automatically, selectedHospitalId is
                            // filled as soon as the list loads, before the user picks anything.
                            selectedHospitalId = referDataRetrivers.get(position).getPk_intpolyclinicid();
                            String getName = referDataRetrivers.get(position).getHospitalNAme();
                            Log.i("getIds", selectedHospitalId);
                            get_selected_two.setText(getName);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError response) {
                // The error's message is shown as is, and the spinners keep their previous
                // contents.
                HelperClass.showToast(getActivity(), response.getMessage());


            }
        };
    }

    /**
     * Posts the chosen city name as "city". The reply fills spinner_sub_select through the
     * callback installed by getSubHospitalLIst.
     */
    public void getsubHospital(String selected) {
        getSubHospitalLIst();
        HashMap<String, String> jsonObjectParametersSubmit = new HashMap<>();


        jsonObjectParametersSubmit.put("city", selected);


        Log.i("SubHospital", String.valueOf(jsonObjectParametersSubmit));
        volleyService = new VolleyService(iResult, getActivity());
        volleyService.postMethodWithParameters("POSTCALL",
                "https://clinic-portal.example/APPOINTMENT/ECHS/ACCController/empanelListByCity", jsonObjectParametersSubmit);

    }

    /**
     * Expects "content" to be an array of objects carrying "nameofhospital" and "serno". The
     * serial number becomes the id sent on submit.
     */
    public void getSubHospitalLIst() {

        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.i("GETSUBLIST", String.valueOf(response));
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String mContent = jsonObject.getString("content");

                    JSONArray jsonArray = jsonObject.getJSONArray("content");

                    // The old CustomerAdapterTwo is replaced below, so clearing alone is enough.
                    if (!getSubHospitalLists.isEmpty()) {
                        getSubHospitalLists.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String nameofhospital = jsonObject1.getString("nameofhospital");
                        String mserialNo = jsonObject1.getString("serno");
                        Log.i("NAMEOF", nameofhospital);
                        GetSubHospitalList subHospital = new GetSubHospitalList();
                        subHospital.setHospitalName(nameofhospital);
                        subHospital.setHospitalIds(mserialNo);
                        getSubHospitalLists.add(subHospital);

                    }

                    CustomerAdapterTwo customerAdapter = new CustomerAdapterTwo(getActivity(), getSubHospitalLists);
                    // Setting the adapter selects position 0, so the first hospital's serial
                    // number becomes selectedHospitalId as soon as the list arrives.
                    spinner_sub_select.setAdapter(customerAdapter);
                    spinner_sub_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String subHospitalName = getSubHospitalLists.get(position).getHospitalName();
                            // The id sent is the serial number of the last empanelled hospital
                            // picked.
                            selectedHospitalId = getSubHospitalLists.get(position).getHospitalIds();
                            Log.i("getIds", subHospitalName);
                            get_selected_two_sub.setText(subHospitalName);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                } catch (JSONException e) {
                    // On a parse failure the previous sub-spinner adapter stays, while the list
                    // behind it may already be cleared.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError response) {
                HelperClass.showToast(getActivity(), response.getMessage());
            }
        };

    }


    /**
     * Same role as CustomerAdapter, for empanelled hospitals, drawn with the platform's
     * single-line list row.
     */
    private class CustomerAdapterTwo extends BaseAdapter {
        private ArrayList<GetSubHospitalList> listData;
        private LayoutInflater layoutInflater;


        CustomerAdapterTwo(Context context, ArrayList<GetSubHospitalList> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);


        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            if (convertView == null) {
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);

            }
            // text1 is the TextView id inside android.R.layout.simple_list_item_1. Like
            // CustomerAdapter, it reads the outer list, which is the same object as listData.
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(getSubHospitalLists.get(position).getHospitalName());

            // bind data
            return convertView;


        }
    }

}
