package de.belvevel.lib.basket;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.belvevel.R;
import de.belvevel.lib.ui.BelvevelFragmentActivity;

/**
 * Shows the basket count beside the cart icon of the toolbar; a count of 0 shows the plain icon.
 */
public class BasketCountViewController {

    public void updateBasketCount(final BelvevelFragmentActivity activity, final int count) {
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // With no toolbar, or no cart item in its menu, the view is left as it is.
        final MenuItem cart = toolbar == null ? null : toolbar.getMenu().findItem(R.id.action_basket);
        if (cart == null) {
            return;
        }
        // A negative count is treated like 0.
        if (count <= 0) {
            cart.setActionView(null);
            return;
        }
        final TextView countView = new TextView(activity);
        countView.setText(String.valueOf(count));
        countView.setCompoundDrawablesWithIntrinsicBounds(cart.getIcon(), null, null, null);
        // The action view takes over the item's clicks, so taps are forwarded as if the menu item
        // were chosen.
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onOptionsItemSelected(cart);
            }
        });
        cart.setActionView(countView);
    }

    /**
     * The menu is still being built when this is called, so the count is shown once it is laid
     * out.
     */
    public void updateBasketCountWhenReady(final BelvevelFragmentActivity activity, final int count) {
        // post queues the update behind the work already waiting on the main thread.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                updateBasketCount(activity, count);
            }
        });
    }
}
