/*
 * Supplies the onboarding pages to a ViewPager, inflating pager_item for each position and filling
 * it from three parallel arrays of image, heading and details text. The page count comes from the
 * list given to the second constructor, while the content at index i comes from the arrays, which
 * hold three entries each. Each page's root view is its own key, which isViewFromObject compares
 * by identity and destroyItem removes.
 */
package com.dorvolor.lettrix.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.model.OnBoardingBean;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private static final String TAG = "ViewPagerAdapter.class";
    private Context mContext;
    /**
     * Overwritten by every instantiateItem call, so they refer to the most recently built page.
     */
    private TextView tvHeading, tvDetails;
    private ImageView ivPic;
    private ArrayList<OnBoardingBean> onboardlist;

    int pageImages[] = {
            R.drawable.il_design, R.drawable.il_print, R.drawable.il_mail
    };

    String pageHeadings[] = {"You Design!", "We Print!", "We Mail It!"};

    String pageDetails[] = {"Choose a template and start to customize", "Our team prints your item in the USA", "We drop your mail at a US post office same or next day!"};

    public ViewPagerAdapter(Activity con, int[] images) {
        this.mContext = con;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public ViewPagerAdapter(Context context, ArrayList<OnBoardingBean> list) {
        this.mContext = context;
        this.onboardlist = list;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return onboardlist.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);

        ivPic = (ImageView) view.findViewById(R.id.ivPic);
        tvHeading = (TextView) view.findViewById(R.id.tvHeading);
        tvDetails = (TextView) view.findViewById(R.id.tvDetails);

        tvHeading.setText(pageHeadings[i]);
        tvDetails.setText(pageDetails[i]);
        ivPic.setImageResource(pageImages[i]);

        // The view must be added to the container here, since the pager only receives the returned
        // key.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of pager_item to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
