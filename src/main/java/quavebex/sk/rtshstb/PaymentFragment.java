/*
 * Shows the payment screen by inflating its layout into the container without attaching it, and
 * holds no state or logic of its own.
 */
package quavebex.sk.rtshstb;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PaymentFragment extends Fragment {

    public PaymentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_payment, container, false);
    }
}
