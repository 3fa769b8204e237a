/*
 * Supplies ViewPager pages, one per template bean, each showing the template image that Picasso
 * loads with a placeholder. Tapping a page opens an editor activity chosen by the page position
 * and passes the template id and title. instantiateItem returns the page view itself, so
 * isViewFromObject compares by identity and destroyItem removes that same view from the container.
 */
package com.dorvolor.lettrix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.activity.BusinessLetterActivity;
import com.dorvolor.lettrix.activity.GreetingCardActivity;
import com.dorvolor.lettrix.activity.PostCardActivity;
import com.dorvolor.lettrix.activity.TypeLetterActivity;
import com.dorvolor.lettrix.model.ChooseTemplateBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChooseTemplateAdapter extends PagerAdapter {

    private Context mContext;
    private static final String TAG = "ChooseTemplateAdapter";
    private LayoutInflater mLayoutInflater;
    private DisplayImageOptions options;

    private ImageView ivPic;
    /**
     * These are overwritten by every instantiateItem call, so they hold the last page built; the
     * click listener reads from chooseTemplist by position rather than from them.
     */
    private ChooseTemplateBean bean;

    private ArrayList<ChooseTemplateBean> chooseTemplist;

    public ChooseTemplateAdapter(Activity acti, int[] images) {
        this.mContext = acti;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ChooseTemplateAdapter(Context context, ArrayList<ChooseTemplateBean> chooseTemplist_) {
        this.mContext = context;
        this.chooseTemplist = chooseTemplist_;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of choose_template_item to be a LinearLayout or a
        // subclass of it.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return chooseTemplist.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.choose_template_item, container, false);

        bean = chooseTemplist.get(position);

        ivPic = view.findViewById(R.id.ivPic);

        Picasso.get().load(bean.getImage_uri()).placeholder(R.drawable.ic_placeholder).into(ivPic);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = null;
                // The page position alone picks the activity: 0 opens the typed letter, 1 the
                // postcard, 2 the business letter and 3 the greeting card editor, whatever the
                // bean holds.
                if (position == 0) {
                    intent = new Intent(mContext, TypeLetterActivity.class);
                } else if (position == 1) {
                    intent = new Intent(mContext, PostCardActivity.class);
                } else if (position == 2) {
                    intent = new Intent(mContext, BusinessLetterActivity.class);
                } else if (position == 3) {
                    intent = new Intent(mContext, GreetingCardActivity.class);
                }
                intent.putExtra("from_screen", "ChooseTemplate");
                intent.putExtra("template_id", chooseTemplist.get(position).getTemplate_id());
                intent.putExtra("template_title", chooseTemplist.get(position).getTemplate_title());
                mContext.startActivity(intent);
            }
        });

        container.addView(view);
        return view;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
