/*
 * Fragment titled Payments that inflates the virtual ID card layout and wires the shared home icon
 * so a tap swaps the Dashboard fragment back into the container.
 */
package com.soltarex.angloindianassociation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Payments extends Fragment {


    private FragmentManager fManager;
    private FragmentTransaction fTransaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       View root= inflater.inflate(R.layout.activity_virtualidcard, container, false);
        // Util.txt_title and Util.img_home are static views shared by the fragments; each fragment
        // sets them when its view is created.
        Util.txt_title.setText("Payments");
        Util.img_home.setVisibility(View.VISIBLE);
        Util.img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever fragment_container holds with a new Dashboard; the transaction
                // is not added to the back stack, so Back does not return to this fragment.
                Dashboard dashboard = new Dashboard();
                fManager = getActivity().getSupportFragmentManager();
                fTransaction = fManager.beginTransaction();
                fTransaction.replace(R.id.fragment_container, dashboard);
                Util.txt_title.setText("Dashboard");
                fTransaction.commit();
            }
        });
       return root;

    }

}
