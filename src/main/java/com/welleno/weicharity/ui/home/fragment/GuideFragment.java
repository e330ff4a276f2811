/*
 * One onboarding page whose background is the drawable id passed to newInstance. Only the page
 * whose id equals R.mipmap.guide3 gets a working start button, which stores the first-install
 * flag, opens MainActivity and finishes the host activity.
 */
package com.welleno.weicharity.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welleno.weicharity.R;
import com.welleno.weicharity.ui.home.activity.MainActivity;
import com.welleno.weicharity.utils.SharedDataTool;

public class GuideFragment extends Fragment {
    /**
     * Background drawable id read back from the arguments on each view creation, so it survives
     * fragment recreation.
     */
    private int imageId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_guide, container, false);
        // "type" holds a drawable resource id used as the background. Arguments exist only when
        // the fragment was built with newInstance.
        imageId = getArguments().getInt("type");
        Button toStartBtn = (Button) layout.findViewById(R.id.toStartBtn);
        layout.setBackgroundResource(imageId);

        // Detects the final page by comparing its background id, so any other page never shows or
        // wires the button.
        if (imageId == R.mipmap.guide3) {
            toStartBtn.setVisibility(View.VISIBLE);
            toStartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before leaving, so the check on "isNotFirstInstall" can skip the
                    // guide on later launches.
                    SharedDataTool.setBoolean(getActivity(), "isNotFirstInstall", true);
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    // Finishing the host removes the guide from the back stack, so Back from
                    // MainActivity does not return here.
                    getActivity().finish();
                }
            });
        }


        return layout;
    }


    /**
     * Pass the drawable id to show as background; the arguments bundle lets onCreateView read it
     * after recreation.
     */
    public static GuideFragment newInstance(int imageId) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", imageId);
        fragment.setArguments(bundle);
        return fragment;
    }


}
