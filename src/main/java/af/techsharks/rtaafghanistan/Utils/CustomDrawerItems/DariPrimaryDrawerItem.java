/*
 * Gives the drawer library's primary item its own view-type id and layout resource, so these
 * entries inflate the Dari layout rather than sharing views with stock primary items.
 */
package af.techsharks.rtaafghanistan.Utils.CustomDrawerItems;

import af.techsharks.rtaafghanistan.R;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class DariPrimaryDrawerItem extends PrimaryDrawerItem {

    @Override
    public int getType() {
        return R.id.dari_material_drawer_item_primary;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dari_material_drawer_item_primary;
    }
}
