/*
 * Gives the drawer library's expandable item its own view-type id and layout resource, so these
 * entries inflate the Dari layout rather than sharing views with stock expandable items.
 */
package af.techsharks.rtaafghanistan.Utils.CustomDrawerItems;

import af.techsharks.rtaafghanistan.R;

import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;

public class DariExpandableDrawerItem extends ExpandableDrawerItem {

    @Override
    public int getType() {
        return R.id.dari_material_drawer_item_expandable;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dari_material_drawer_item_expandable;
    }
}
