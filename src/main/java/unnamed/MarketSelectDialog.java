/*
 * Shows the given MarketApp entries by label in a list and, on a tap, hands this app's
 * package_name string and the chosen entry's package name to VBGApplication.openMarket, then
 * closes itself. The adapter and the click listener both read the same markets list, so a row
 * position is also an index into that list.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.VBGApplication;

import java.util.ArrayList;
import java.util.List;

public class MarketSelectDialog extends Dialog {
    /**
     * Shared with MarketAdapter; the click listener indexes it with the tapped row position.
     */
    private ArrayList<MarketApp> markets;

    public MarketSelectDialog(Context context, ArrayList<MarketApp> markets) {
        super(context);
        this.markets = markets;
        // initViews builds the adapter from markets, so the field must be assigned before this
        // call.
        initViews();
    }

    private ListView marketListView;
    private void initViews() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_selmarket, null);
        marketListView = dialogView.findViewById(R.id.market_lv);
        // getView below is overridden and inflates its own row layout, so this resource id is not
        // used to build rows.
        MarketAdapter adapter = new MarketAdapter(getContext(), 1, markets);
        marketListView.setAdapter(adapter);
        marketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // index is the tapped row's position, which matches the position in markets
                // because the adapter is backed by that list.
                VBGApplication.openMarket(getContext().getResources().getString(R.string.package_name), markets.get(index).getPackageName());
                dismiss();
            }
        });
        setContentView(dialogView);
    }

    class MarketAdapter extends ArrayAdapter<MarketApp>{
        public MarketAdapter(Context context, int resource, List<MarketApp> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the ListView supplies one; a new row is inflated only
            // when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.selmarket_list_item, null);
            }
            TextView marketNameText = convertView.findViewById(R.id.marketname_tv);
            marketNameText.setText(getItem(position).getLabel());

            return convertView;
        }
    }
}
