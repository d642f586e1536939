/*
 * Handles one in-app product, Define.PRODUCT_ID, through BillingProcessor and shows its state in
 * an inflated purchase panel. With a layout, the panel is built before billing starts. Without
 * one, billing starts alone and the panel can be attached later via setPurchaseLayout. When
 * billing initializes with the product owned, or a purchase of it completes, getPaidContent stores
 * the paid flag, shows a toast, switches the panel to its paid state and calls the optional
 * fragment's onResume.
 */
package evgeny.videovk.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import evgeny.videovk.Define;
import evgeny.videovk.R;
import evgeny.videovk.preferences.AppPreferences;

public class PurchaseManager {

    private BillingProcessor bp;
    private Activity activity;
    private LinearLayout purchaseLayout;
    private Fragment fragment;
    private TextView packetTV;
    private LinearLayout dividerLL;
    private TextView helpTV;
    private Button buyBTN;
    private View purchaseView;

    public PurchaseManager(Activity act, LinearLayout purchaseLayout) {
        this.activity = act;
        this.purchaseLayout = purchaseLayout;
        initUI();
        initPurchase();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private void initPurchase() {

        bp = new BillingProcessor(getApplicationContext(), "YOUR_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // Purchases of any other product id are ignored.
                if (productId.equals(Define.PRODUCT_ID)) {
                    AppPreferences.setPaidVersion(getApplicationContext(), true);
                    getPaidContent();
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                // Owned purchases are reloaded before the isPurchased check. getPaidContent runs
                // on every initialization that finds the product, so its success toast appears
                // each time.
                bp.loadOwnedPurchasesFromGoogle();
                if (bp.isPurchased(Define.PRODUCT_ID)) {
                    getPaidContent();
                    AppPreferences.setPaidVersion(getApplicationContext(), true);
                }
            }
        });

    }

    /**
     * No panel exists after this constructor, so updatePacketTV does nothing until
     * setPurchaseLayout is called.
     */
    public PurchaseManager(Activity activity) {
        this.activity = activity;
        initPurchase();
    }

    public void setPurchaseLayout(LinearLayout purchaseLayout) {
        // Only the first layout is accepted; later calls are ignored, so the panel is never
        // inflated twice.
        if (this.purchaseLayout == null) {
            this.purchaseLayout = purchaseLayout;
            initUI();
        }
    }

    private void initUI() {
        // Inflated without a parent, then added to purchaseLayout with MATCH_PARENT in both
        // directions. purchaseLayout must be non-null here.
        purchaseView = LayoutInflater.from(activity).inflate(R.layout.layout_purchase, null);
        purchaseLayout.addView(purchaseView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // These lookups search inside purchaseView, not the activity's whole hierarchy.
        dividerLL = (LinearLayout) findViewById(R.id.dividerLL);
        packetTV = (TextView) findViewById(R.id.packetTV);
        helpTV = (TextView) findViewById(R.id.helpTV);
        buyBTN = (Button) findViewById(R.id.buyBTN);
        updatePacketTV();
        buyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the billing flow; a successful result arrives through onProductPurchased.
                bp.purchase(getActivity(), Define.PRODUCT_ID);
            }
        });
    }

    private Context getApplicationContext() {
        return this.activity.getApplicationContext();
    }

    private View findViewById(int id) {
        return purchaseView.findViewById(id);
    }

    private Activity getActivity() {
        return activity;
    }

    public void updatePacketTV() {
        // packetTV and buyBTN are null until initUI runs, so before that the method returns
        // without changes. helpTV and dividerLL are set in the same initUI.
        if (packetTV != null && buyBTN != null && AppPreferences.isPaidVersion(getActivity())) {
            packetTV.setText(R.string.purchase_paid_version);
            buyBTN.setVisibility(View.GONE);
            helpTV.setVisibility(View.GONE);
            dividerLL.setVisibility(View.GONE);
        }
    }

    public void getPaidContent() {
        Toast.makeText(activity, R.string.purchase_order_success, Toast.LENGTH_LONG).show();
        AppPreferences.setPaidVersion(getActivity(), true);
        updatePacketTV();
        // The fragment is optional. Its onResume is called directly, outside the normal fragment
        // lifecycle.
        if (fragment != null) {
            fragment.onResume();
        }
    }
}
