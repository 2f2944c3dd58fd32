/*
 * Shows the current time and date in two TvActivity text views and reposts itself on the activity
 * handler every second.
 */
package quavebex.sk.rtshstb.runnable;

import android.content.Context;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.logic.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UpdateHospitalityDateTimeRunnable implements Runnable {

    private Context context;
    private TextView hospTimeTextView;
    private TextView hospDateTextView;

    public UpdateHospitalityDateTimeRunnable(Context context){
        this.context = context;
        // The views are looked up once here, so the activity's layout must already be set when
        // this is constructed.
        this.hospTimeTextView = (TextView)((TvActivity)context).findViewById(R.id.hosp_time_textView);
        this.hospDateTextView = (TextView)((TvActivity)context).findViewById(R.id.hosp_date_textView);
    }

    @Override
    public void run() {
        Date date = Calendar.getInstance().getTime();
        // A new formatter is built on each tick; its pattern gives a two-digit day, a short month
        // name and a four-digit year in the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        hospTimeTextView.setText(Constants.outputFormat.format(date));
        hospDateTextView.setText(dateFormat.format(date));

        ((TvActivity)context).handler.postDelayed(this, 1000);
    }
}
