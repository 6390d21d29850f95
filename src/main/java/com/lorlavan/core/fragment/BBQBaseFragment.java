package com.lorlavan.core.fragment;

import android.support.v4.app.Fragment;

public abstract class BBQBaseFragment extends Fragment {
    /**
     * Children should implement this to get the title to set to the header (if needed)
     * @return the title of their fragment
     */
    public abstract String getFragmentTitle();

    /**
     * Children should implement this to handle back press. If return true, do not call super, else
     * call super
     * @return true or false depending if you want to do additional handling
     */
    public boolean onBackPressed(){
        // Returning false reports the back press as not consumed. Override and return true to
        // handle it in the fragment.
        return false;
    }
}
