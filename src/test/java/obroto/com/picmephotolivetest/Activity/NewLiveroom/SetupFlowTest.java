package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.StandInTest;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

/** What the setup tests share: a signed-in user on the stand-in server and the steps of the flow. */
public abstract class SetupFlowTest extends StandInTest {
    protected int userId;

    /** Registers a user on the server and stores it as the app's login does. */
    protected void signIn() throws Exception {
        userId = signUp("13800000001", "摄影师", true).getInt("id");
    }

    protected JSONObject room(int id) throws Exception {
        return call("liveApi/live/info", "liveId", "" + id).getJSONObject("data");
    }

    /** The intent as the system hands it over: through a parcel, so its extras are copies. */
    protected static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Lays the list out around the row and hands back its holder. */
    protected static RecyclerView.ViewHolder row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycle);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Clicks the view showing this text in the latest dialog. */
    protected static void clickInDialog(String text) {
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no " + text + " in the dialog");
        found.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Whether the latest dialog shows this text. */
    protected static boolean dialogShows(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Step 1 for a new room: name, type (the type screen's answer), today's date; hands back step 2's intent. */
    protected Intent firstStep(SetupLiveRoomFlowFirstActivity first, String name) {
        ((SetupLiveRoomAdapter.EditTextViewHolder) row(first, 2)).editText.setText(name);
        ((SetupLiveRoomAdapter.JumpItemViewHolder) row(first, 3)).root.performClick();
        Intent typeScreen = shadowOf(first).getNextStartedActivity();
        shadowOf(first).receiveResult(typeScreen, 1, new Intent().putExtra("type", 5));
        row(first, 5).itemView.findViewById(R.id.title).performClick();
        clickInDialog("确定");
        first.findViewById(R.id.submit).performClick();
        return delivered(shadowOf(first).getNextStartedActivity());
    }

    /** Step 2 once its prices have loaded. */
    protected SetupLiveRoomFlowSecondActivity secondStep(Intent intent) throws Exception {
        SetupLiveRoomFlowSecondActivity second = Robolectric.buildActivity(SetupLiveRoomFlowSecondActivity.class, intent).setup().get();
        idleUntil(() -> !obroto.com.picmephotolivetest.Util.DialogUtil.isProgressShowing());
        return second;
    }
}
