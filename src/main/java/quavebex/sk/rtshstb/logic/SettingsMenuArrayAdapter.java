/*
 * Fills the rows of the settings category menu with an icon, a title and a description. The row
 * whose position equals selectedCategory shows a visible focus view. Colours are read from the
 * shared Colors values on each bind, so a change there shows on the next redraw.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.data.Colors;

import java.util.ArrayList;

public class SettingsMenuArrayAdapter extends ArrayAdapter<SettingsMenuItem> {

    private Context context;

    private int selectedCategory;

    public SettingsMenuArrayAdapter(Context context, ArrayList<SettingsMenuItem> itemsArrayList) {
        super(context, 0, itemsArrayList);
        this.context = context;
    }

    @Override
    public View getView(int pos, View customView, ViewGroup parent) {

        if (customView == null) {
            customView = LayoutInflater.from(context).inflate(R.layout.item_settings_menu, parent, false);
        }

        ImageView categoryImage = (ImageView) customView.findViewById(R.id.icon_imageView);
        TextView category = (TextView) customView.findViewById(R.id.category_textView);
        TextView categoryDesc = (TextView) customView.findViewById(R.id.category_description_textView);

        View focusView = customView.findViewById(R.id.focus_view);
        // A hover colour of 0 is treated as unset, which leaves the focus view with the background
        // from its layout.
        if(Colors.settingsBgHover != 0) {
            focusView.setBackgroundColor(Colors.settingsBgHover);
        }

        category.setTextColor(Colors.settingsTextDark);
        categoryDesc.setTextColor(Colors.settingsTextDark);


        SettingsMenuItem item = getItem(pos);

        categoryImage.setImageResource(item.getImageResource());
        category.setText(item.getCategory());
        categoryDesc.setText(item.getCategoryDesc());

        // Both branches set visibility because a recycled row may still carry the mark from
        // another position.
        if(selectedCategory == pos)
            focusView.setVisibility(View.VISIBLE);
        else
            focusView.setVisibility(View.INVISIBLE);

        return customView;
    }

    /**
     * Only stores the index; rows reflect it the next time getView runs. Until it is set the index
     * is 0, so the first row is marked.
     */
    public void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public int getSelectedCategory() {
        return this.selectedCategory;
    }
}
