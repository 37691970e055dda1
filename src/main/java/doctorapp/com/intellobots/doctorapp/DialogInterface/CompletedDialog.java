/*
 * Shows a dialog with no title bar and a text box. The add button passes the trimmed comment to
 * the listener registered through setItemClickedListner, which must be set before that button is
 * tapped. The cancel button only dismisses the dialog.
 */
package doctorapp.com.intellobots.doctorapp.DialogInterface;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import doctorapp.com.intellobots.doctorapp.Helperclass.HelperClass;
import doctorapp.com.intellobots.doctorapp.R;

public class CompletedDialog extends DialogFragment {

    ItemSelectedListner listner;
    TextView cancel, add_coment;
    EditText edit_text_one;
    /**
     * Overwritten with the box's trimmed text on each tap of the add button.
     */
    String mComment = "";

    public interface ItemSelectedListner {
        void onSelected(String s);
    }


    public void setItemClickedListner(ItemSelectedListner l) {
        listner = l;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // A window feature must be requested before any content is added, so this runs first in
        // onCreateView.
        getDialog().getWindow().
                requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.refer_dialog_layout, null, false);
        cancel = view.findViewById(R.id.cancel);
        add_coment = view.findViewById(R.id.add_coment);
        edit_text_one = view.findViewById(R.id.edit_text_one);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        add_coment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mComment = edit_text_one.getText().toString().trim();
                // Whitespace-only input trims to "", so it also gets the toast and the listener is
                // not called. The dialog is not dismissed in either branch.
                if (mComment.equals("")) {
                    HelperClass.showToast(getActivity(), "please add comment");
                } else {
                    listner.onSelected(mComment);
                }
            }
        });


        return view;
    }
}
