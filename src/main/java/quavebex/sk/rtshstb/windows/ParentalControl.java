/*
 * Gates channel changes behind TvActivity's PIN dialog. Each parentalControl overload stores the
 * pending change in TvActivity fields and shows a ParentalControlDialog built with the stored PIN.
 * passParentalControl then sets playAdult and replays that change, either a step up or down or a
 * jump to a channel-list position. One of the overloads must run first, because
 * passParentalControl reads the fields they set.
 */
package quavebex.sk.rtshstb.windows;

import android.content.Context;

import quavebex.sk.rtshstb.ParentalControlDialog;
import quavebex.sk.rtshstb.TvActivity;

public class ParentalControl {

    private Context context;

    public ParentalControl(Context context) {
        this.context = context;
    }

    /**
     * Records a step up or down as the pending change. fromChannelList false tells
     * passParentalControl to step channels instead of jumping to a position.
     */
    public void parentalControl(boolean isUp) {
        ((TvActivity) context).fromChannelList = false;
        ((TvActivity) context).isUp = isUp;
        ParentalControlDialog parentalControlDialog = new ParentalControlDialog(context, ((TvActivity) context).PIN, false);
        parentalControlDialog.show();
    }

    /**
     * Records a jump to a channel-list position as the pending change, with fromChannelList true.
     */
    public void parentalControl(int position) {
        ((TvActivity) context).fromChannelList = true;
        ((TvActivity) context).adultPosition = position;
        ParentalControlDialog parentalControlDialog = new ParentalControlDialog(context, ((TvActivity) context).PIN, false);
        parentalControlDialog.show();
    }

    /**
     * playAdult is set before changeChannel runs, so the flag is already true during the change.
     */
    public void passParentalControl() {
        ((TvActivity) context).playAdult = true;
        if (!((TvActivity) context).fromChannelList) {
            ((TvActivity) context).changeChannel(((TvActivity) context).isUp);
        } else {
            ((TvActivity) context).changeChannel(((TvActivity) context).adultPosition);
        }
    }
}
