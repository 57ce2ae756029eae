/*
 * Shows a wallet page with two tappable rows: the first opens BrokerageDetailActivity and the
 * second opens DataOfLiveroomActivity. onCreateView inflates the layout once, binds both rows
 * through bindViews and attaches their click listeners, then keeps the view in rootView for later
 * calls.
 */
package obroto.com.picmephotolivetest.Mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Objects;

import obroto.com.picmephotolivetest.Mine.BrokerageDetailActivity;
import obroto.com.picmephotolivetest.Mine.DataOfLiveroomActivity;
import obroto.com.picmephotolivetest.R;

public class BrokerageFragment extends Fragment {

    private RelativeLayout serviceButton1;
    private RelativeLayout serviceButton3;
    private View  rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call. Later calls return the cached rootView, so the
        // listeners are attached once and the same view object is handed back each time.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_business, container, false);
            bindViews(rootView);

            serviceButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BrokerageDetailActivity.class);
                    // requireNonNull throws if the fragment is no longer attached to an activity
                    // when the row is tapped.
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                }
            });
            serviceButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DataOfLiveroomActivity.class);
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                }
            });
        }

        return rootView;
    }

    private void bindViews(View rootView) {
        this.serviceButton1 = rootView.findViewById(R.id.service_buttom_1);
        this.serviceButton3 = rootView.findViewById(R.id.service_buttom_3);

    }
}
