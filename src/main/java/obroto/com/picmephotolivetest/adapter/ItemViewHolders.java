package obroto.com.picmephotolivetest.adapter;

import android.view.View;

/**
 * SetupLiveRoomAdapter's shared row holders, under the names their users outside that adapter
 * import.
 */
public class ItemViewHolders {

    public static class EditTextViewHolder extends SetupLiveRoomAdapter.EditTextViewHolder {
        public EditTextViewHolder(View view) {
            super(view);
        }
    }

    public static class JumpItemViewHolder extends SetupLiveRoomAdapter.JumpItemViewHolder {
        public JumpItemViewHolder(View view) {
            super(view);
        }
    }
}
