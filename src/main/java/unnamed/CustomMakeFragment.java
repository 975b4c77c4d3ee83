/*
 * Hosts a BigMakerFragment for scene 2 in its container_fragment layout. onCreateView inflates the
 * layout, and onStart builds the child with the arguments scene and secondcategory and adds it.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iflytek.enterprise.R;

import java.util.ArrayList;
import java.util.List;

public class CustomMakeFragment extends Fragment {
    private static String TAG = CustomMakeFragment.class.getSimpleName();
    private View rootView;
    private LinearLayout containerLayout;
    public static String category;
    /**
     * Passed to the child as "scene", which the child appends to the category URL.
     */
    private int scene=2;
    public CustomMakeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_custom_make, container, false);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.container_fragment);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Runs on every start, and each run builds and adds another BigMakerFragment to the container.
     */
    @Override
    public void onStart() {
        super.onStart();
        List<Fragment> fragments = new ArrayList<>();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        BigMakerFragment bigMakerFragment=new BigMakerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("scene", scene);
            // AppConstants.childCategoryName is read at this moment and copied into the arguments.
            // The child works from this value and does not see later changes to the field.
            bundle.putString("secondcategory", AppConstants.childCategoryName);
        Log.d(TAG, "onActivityCreated: secondcategory="+AppConstants.childCategoryName);
        bigMakerFragment.setArguments(bundle);
        // commit is asynchronous; the child is attached when the manager runs its pending
        // transactions.
        transaction.add(R.id.container_fragment, bigMakerFragment).commit();
    }
}
