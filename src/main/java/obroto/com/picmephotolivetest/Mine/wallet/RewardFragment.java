/*
 * Shows a reward page whose single button opens InvitationCodeActivity. The view is inflated and
 * wired once, and the cached rootView is returned on every later onCreateView call.
 */
package obroto.com.picmephotolivetest.Mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Objects;

import obroto.com.picmephotolivetest.Activity.InvitationCodeActivity;
import obroto.com.picmephotolivetest.R;

public class RewardFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_reward, container, false);
            Button rewardBtn = rootView.findViewById(R.id.reward_text);
            rewardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), InvitationCodeActivity.class);
                    // getContext is null once the fragment is detached, and requireNonNull then
                    // throws instead of starting the activity.
                    Objects.requireNonNull(getContext()).startActivity(intent);
                }
            });
        }
        return rootView;
    }
}
