package com.zaltefen.ydzf.henan.jysb;

import android.support.v4.app.Fragment;

/**
 * 碎片基类
 */
public class BaseFragment extends Fragment {
}
