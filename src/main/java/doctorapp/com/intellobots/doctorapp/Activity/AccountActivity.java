/*
 * Shows the signed-in doctor's profile and lets the user replace its picture. On creation it
 * requests the profile with the stored session id. A successful reply fills the views and asks
 * whether to load the stored picture, which a second request returns as Base64. Tapping the image
 * checks permissions and offers camera or gallery; the chosen image is JPEG-encoded to Base64 and
 * posted, and the profile is then fetched again. Every reply arrives through the single iResult
 * field, which each request path overwrites with its own callback just before it builds the
 * VolleyService that will call it.
 */
package doctorapp.com.intellobots.doctorapp.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import doctorapp.com.intellobots.doctorapp.Helperclass.HelperClass;
import doctorapp.com.intellobots.doctorapp.Interface.IResult;
import doctorapp.com.intellobots.doctorapp.R;
import doctorapp.com.intellobots.doctorapp.Service.VolleyService;
import doctorapp.com.intellobots.doctorapp.UtilityFile.PermissionCheck;
import doctorapp.com.intellobots.doctorapp.UtilityFile.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {
    private ImageView user_image;
    /**
     * Camera captures are started with this code, but onActivityResult compares against
     * REQUEST_CAMERA; the two match only because both are 123.
     */
    private final static int MY_CAMERA_REQUEST_CODE = 123;
    private String userChoosenTask;
    private int REQUEST_CAMERA = 123, SELECT_FILE = 456;
    private CircleImageView profile_image;
    /**
     * Holds the last encoded image. Each capture or pick replaces it, and it is then passed to
     * sendImages.
     */
    private String base64EncodedString = "";
    /**
     * File path that getPath resolved for the last gallery pick; it can be the text "Not found".
     */
    private String galleryPath;
    /**
     * Callback given to each new VolleyService. postImages, setProfile and setUserProfile each
     * reassign it, so it must be set before the service is built, or the reply goes to the
     * previous handler.
     */
    private IResult iResult = null;
    private TextView editTextFullname, editTextPhoneNum, editTextEmailId, editTextEchsnum, editTextAadharnum, editTextDateofRetirement, textViewExp, textViewSex;
    private String FirstName, phoneNumber, EmailId, echsNumber, aAdharNumber, LastName, MiddleName, dateOfRetirement, Sex, Exp;
    private RelativeLayout relativeLayoutBackarrow;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Filled by sendImages and read by updateProfilePic, which runs straight after it.
     */
    JSONObject imagesDecode;
    private VolleyService volleyService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        coordinatorLayout = findViewById(R.id.coordinate_layout);
        user_image = findViewById(R.id.user_image);

        // If permission is missing it is only requested here; a later grant opens the picker from
        // onRequestPermissionsResult.
        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = PermissionCheck.checkPermission(AccountActivity.this);
                if (!result) {
                    PermissionCheck.requestPermission(AccountActivity.this);
                } else {
                    SelectImages();

                }

            }
        });

        textViewExp = findViewById(R.id.edit_text_exp);
        textViewSex = findViewById(R.id.edit_text_sex);
        profile_image = findViewById(R.id.profile_image);
        editTextFullname = findViewById(R.id.edit_text_fullname);
        editTextPhoneNum = findViewById(R.id.edit_text_phoneno);
        editTextEmailId = findViewById(R.id.edit_text_emailid);
        editTextEchsnum = findViewById(R.id.edit_text_echsnum);
        editTextAadharnum = findViewById(R.id.edit_text_aadharnum);
        editTextDateofRetirement = findViewById(R.id.edit_text_retirement);
        relativeLayoutBackarrow = findViewById(R.id.relative_backarrow);
        relativeLayoutBackarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new ListAppointement rather than finishing, so this screen stays
                // beneath it on the back stack.
                startActivity(new Intent(AccountActivity.this, ListAppointement.class));
            }
        });

        // Runs on every creation, so the profile is fetched again whenever the activity is
        // recreated.
        GetProfile();


    }


    public void SelectImages() {

        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by label text, so renaming an entry in items also means
                // changing the test that matches it.
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    // Any exception from launching the camera is caught and dropped; the dialog
                    // closes with no feedback.
                    try {
                        cameraIntent();
                    } catch (Exception e) {
                    }
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    try {

                        galleryIntent();
                    } catch (Exception e) {
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.cancel();
                }
            }
        });
        builder.show();
    }

    private void cameraIntent() {
        // With no output URI set, the camera app returns only a small thumbnail in the "data"
        // extra, which onCaptureImageResult reads.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, MY_CAMERA_REQUEST_CODE);
    }

    private void galleryIntent() {
        // Picks from internal media content, and setType limits the picker to images.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results fall through and change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                // Any exception from the gallery path lands here and shows a snackbar. This
                // includes a null bitmap when getPath yields no readable file.
                try {
                    onSelectFromGalleryResult(data);
                } catch (Exception e) {
                    HelperClass.showSnackBar(coordinatorLayout, "The picked image could not be read");
                }

            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }


        }

    }

    private void onSelectFromGalleryResult(Intent data) {
        Uri uri = data.getData();

        Bitmap bitmap = null;
        try {
            // The path is needed because the uploaded bytes come from decoding the file, while the
            // preview comes from the content URI.
            galleryPath = getPath(this, uri);
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bm = BitmapFactory.decodeFile(galleryPath);
            // Base64 turns 3 bytes into 4 characters, so a 300 KB JPEG becomes about 400 KB of
            // text, plus the line breaks that Base64.DEFAULT inserts.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] b = baos.toByteArray();
            base64EncodedString = Base64.encodeToString(b, Base64.DEFAULT);

            profile_image.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            HelperClass.showSnackBar(coordinatorLayout, "The picked image could not be read");
            // Returning here skips both the Glide reload and the upload.
            return;
        }
        // Loads the same image again with Glide, over the bitmap set above.
        Glide.with(this).load(galleryPath).into(profile_image);
        sendImages(base64EncodedString);
    }

    private void onCaptureImageResult(Intent data) {
        // The thumbnail is compressed at quality 90; the gallery path uses 100.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        byte[] b = bytes.toByteArray();

        base64EncodedString = Base64.encodeToString(b, Base64.DEFAULT);

        // Named by the current millisecond count, so successive captures get different file names.
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        // Write failures are only logged. Glide still loads destination, and the upload goes ahead
        // because it uses the in-memory bytes.
        try {
            destination.createNewFile();
            FileOutputStream fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Glide.with(this).load(destination).into(profile_image);
        sendImages(base64EncodedString);

    }

    /**
     * Wraps the Base64 text and starts the upload. A JSONException from updateProfilePic is
     * dropped without feedback.
     */
    public void sendImages(String imgString) {

        // Holds {"base64": imgString}. updateProfilePic nests this object under a second "base64"
        // key.
        imagesDecode = new JSONObject();


        try {
            imagesDecode.put("base64", imgString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            updateProfilePic();
        } catch (JSONException e) {

        }

    }

    /**
     * Order matters here: postImages must install the upload callback before the VolleyService is
     * built with iResult.
     */
    private void updateProfilePic() throws JSONException {
        boolean connectionStatus = HelperClass.isNetworkConnected(AccountActivity.this);
        if (connectionStatus) {
            postImages();
            final String getSessionID = PreferenceUtil.loadStringValue(this, "session", "");
            JSONObject jsonObjectParametersProfile = new JSONObject();
            jsonObjectParametersProfile.put("base64",imagesDecode);
            jsonObjectParametersProfile.put("id",getSessionID);
            volleyService = new VolleyService(iResult, AccountActivity.this);
            // The body has the shape {"base64":{"base64":"<jpeg text>"},"id":"<session>"}.
            volleyService.volleyRequestRegistration("POSTCALL", "https://appointments.example/APPOINTMENT/ECHS/ACCController/updateProfilePic", jsonObjectParametersProfile);

        } else {
            // When offline, no progress dialog is shown and no request is sent.
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }
    }

    /**
     * Posts nothing itself. It shows a non-cancelable progress dialog and installs the upload
     * callback, and only that callback dismisses the dialog, on success or on error.
     */
    private void postImages() {
        final ProgressDialog progressDialog = new ProgressDialog(AccountActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Profile Picture is Updating...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                progressDialog.dismiss();
                String status = null;
                String message = null;

                Log.i("imageupdated", String.valueOf(response));
                try {
                    status = response.getString("status");
                    message = response.getString("message");
                    // On success the server message is shown twice: first as it is, then prefixed
                    // with "Profile image ".
                    HelperClass.showSnackBar(coordinatorLayout, message);
                    if (status.equals("Success")) {
                        HelperClass.showSnackBar(coordinatorLayout, "Profile image " + message);
                        // Fetching again replaces iResult with the profile callback, whose success
                        // prompts once more about loading the picture.
                        GetProfile();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError response) {
                progressDialog.dismiss();
                HelperClass.showSnackBar(coordinatorLayout, response.getMessage());
            }
        };

    }


    /**
     * Resolves a content URI to a file path by reading its MediaStore DATA column from the first
     * row.
     */
    public static String getPath(Context context, Uri uri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        // A missing cursor, an empty result or a null column all produce "Not found";
        // BitmapFactory.decodeFile then returns null for it.
        if (result == null) {
            result = "Not found";
        }
        return result;
    }

    /**
     * setProfile must run before the VolleyService is created so that the new service receives the
     * profile callback.
     */
    private void GetProfile() {
        boolean connectionStatus = HelperClass.isNetworkConnected(AccountActivity.this);
        if (connectionStatus) {
            setProfile();
            final String getSessionID = PreferenceUtil.loadStringValue(AccountActivity.this, "session", "");
            HashMap<String, String> jsonObjectParametersProfile = new HashMap<>();
            jsonObjectParametersProfile.put("id", getSessionID);
            volleyService = new VolleyService(iResult, AccountActivity.this);
            // The session id is sent as a parameter map, not as a JSON body like the upload.
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/APPOINTMENT/ECHS/ACCController/getUserProfile", jsonObjectParametersProfile);

        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }
    }

    private void setProfile() {

        // On "Success", fills the fields and views from "content". Any other status shows the
        // server message.
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                Log.i("", String.valueOf(response));
                try {
                    String message = null;
                    if (response.getString("status").equals("Success")) {
                        // The picture prompt opens before any field is parsed, so it appears even
                        // if a later getString throws.
                        profilepicImage();
                        JSONObject jsonObject = response.getJSONObject("content");
                        FirstName = jsonObject.getString("doc_name");
                        phoneNumber = jsonObject.getString("mobilenumber");
                        EmailId = jsonObject.getString("email_id");
                        // The ECHS, Aadhar and retirement views show the doj, dol and
                        // qualification values, as mapped here.
                        echsNumber = jsonObject.getString("doj");
                        aAdharNumber = jsonObject.getString("dol");
                        dateOfRetirement = jsonObject.getString("qualification");
                        Sex = jsonObject.getString("sex");
                        Exp = jsonObject.getString("experience");
                        String mProfilePic = jsonObject.getString("profilepic");
                        // The profilepic value is loaded as a URI. setUserProfile later replaces
                        // it with the decoded Base64 picture if the user agrees.
                        Glide.with(AccountActivity.this).load(Uri.parse(mProfilePic)).into(profile_image);
                        editTextFullname.setText(FirstName);
                        editTextAadharnum.setText("" + aAdharNumber);
                        editTextPhoneNum.setText("" + phoneNumber);
                        editTextEchsnum.setText("" + echsNumber);
                        editTextDateofRetirement.setText("" + dateOfRetirement);
                        textViewSex.setText(Sex);
                        textViewExp.setText(Exp);
                        editTextEmailId.setText(EmailId);
                    } else {
                        message = response.getString("message");
                        HelperClass.showSnackBar(coordinatorLayout, message);
                    }

                } catch (JSONException e) {
                    // A missing key stops parsing there, so the views after that key keep their
                    // old text.
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError response) {
                HelperClass.showSnackBar(coordinatorLayout, response.getMessage());
            }
        };

    }

    /**
     * Non-cancelable prompt: Yes loads the stored picture, and No only closes the dialog.
     */
    private void profilepicImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Do you want to upload profile picture?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                boolean connectionStatus = HelperClass.isNetworkConnected(AccountActivity.this);
                if (connectionStatus) {
                    ProfileImage();
                } else {
                    HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
                }

            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();

    }

    /**
     * Same ordering rule as GetProfile: setUserProfile installs the picture callback before the
     * service is built.
     */
    private void ProfileImage() {
        boolean connectionStatus = HelperClass.isNetworkConnected(AccountActivity.this);
        if (connectionStatus) {
            setUserProfile();
            final String getSessionID = PreferenceUtil.loadStringValue(this, "session", "");
            HashMap<String, String> jsonObjectParametersProfile = new HashMap<>();
            jsonObjectParametersProfile.put("id", getSessionID);
            volleyService = new VolleyService(iResult, AccountActivity.this);
            volleyService.postMethodWithParameters("POSTCALL", "https://appointments.example/APPOINTMENT/ECHS/ACCController/getUserProfile_Pic", jsonObjectParametersProfile);

        } else {
            HelperClass.showSnackBar(coordinatorLayout, getString(R.string.internetCheck));
        }

    }

    private void setUserProfile() {
        iResult = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                try {
                    if (response.getString("status").equals("Success")) {
                        JSONObject JSONObjectContent = response.getJSONObject("content");
                        String mProfilePic = JSONObjectContent.getString("txtprofilepic");
                        // Decodes the Base64 text to bytes for Glide, using the application
                        // context rather than the activity. The placeholder shows until the bitmap
                        // is ready.
                        Glide.with(getApplicationContext())
                                .load(Base64.decode(mProfilePic, Base64.DEFAULT)).asBitmap()
                                .placeholder(R.drawable.ic_account_circle_black_100dp)
                                .into(profile_image);

                    } else {
                        String mMessage = response.getString("message");
                        HelperClass.showSnackBar(coordinatorLayout, mMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError response) {
                HelperClass.showSnackBar(coordinatorLayout, response.getMessage());
            }
        };

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, whatever the request code, and a grant opens the
        // picker at once.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SelectImages();
        } else {
            Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
        }
    }
}
