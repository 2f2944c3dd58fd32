/*
 * Fills the rows of a list of the user's packages, each showing a name, a valid-from text and a
 * valid-to text, all in the settings text colour.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.data.Colors;
import quavebex.sk.rtshstb.data.Package;

import java.util.ArrayList;

public class PackageInfoAdapter extends ArrayAdapter<Package> {

    private Context context;

    public PackageInfoAdapter(Context context, ArrayList<Package> displayPackages) {
        super(context, 0, displayPackages);
        this.context = context;
    }

    @Override
    public @NonNull View getView(int index, View convertView, @NonNull ViewGroup parent) {
        // Inflates the row layout only when there is no recycled view to reuse. A reused row has
        // all three of its text fields overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_package_detail, parent, false);
        }

        Package userPackage = getItem(index);

        if(userPackage != null) {
            TextView packageName = (TextView) convertView.findViewById(R.id.package_name_textView);
            packageName.setText(userPackage.name);
            packageName.setTextColor(Colors.settingsTextDark);

            TextView packageValidFrom = (TextView) convertView.findViewById(R.id.package_valid_from_textView);
            // The date text comes from validFromString and validToString on Package, so its format
            // is decided there rather than in this adapter.
            packageValidFrom.setText(userPackage.validFromString());
            packageValidFrom.setTextColor(Colors.settingsTextDark);

            TextView packageValidTo = (TextView) convertView.findViewById(R.id.package_valid_to_textView);
            packageValidTo.setText(userPackage.validToString());
            packageValidTo.setTextColor(Colors.settingsTextDark);
        }

        return convertView;
    }
}
