package obroto.com.picmephotolivetest.adapter;

import android.view.View;

/**
 * SetupLiveRoomAdapter's title-and-field row holder, under the name its users outside that
 * adapter import.
 */
public class EditTextViewHolder extends SetupLiveRoomAdapter.EditTextViewHolder {
    public EditTextViewHolder(View view) {
        super(view);
    }
}
