/*
 * Gives the drawer library's secondary item its own view-type id and layout resource, so these
 * entries inflate the Dari layout rather than sharing views with stock secondary items.
 */
package af.techsharks.rtaafghanistan.Utils.CustomDrawerItems;

import af.techsharks.rtaafghanistan.R;

import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

public class DariSecondaryDrawerItem extends SecondaryDrawerItem {

    @Override
    public int getType() {
        return R.id.dari_material_drawer_item_secondary;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dari_material_drawer_item_secondary;
    }
}
